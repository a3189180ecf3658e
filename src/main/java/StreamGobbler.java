/*
 * Drains an input stream on its own thread, printing each line to standard output prefixed with
 * the type text and ">".
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread {

    InputStream is;
    String type;

    StreamGobbler (InputStream is, String type) {
        this.is = is;
        this.type = type;
    }

    public void run() {
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            // readLine returns null at end of stream, which ends the loop and the thread.
            while ( (line = br.readLine()) != null) {
                    System.out.println(type + ">" + line);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
