/*
 * Feeds a two-line stream to StreamGobbler on its own thread and checks, with System.out captured,
 * that each line is printed after the given type and ">".
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StreamGobblerTest {

    @Test public void copiesEachLineWithItsType() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            StreamGobbler g = new StreamGobbler(new ByteArrayInputStream("one\ntwo\n".getBytes()), "OUT");
            g.start();
            g.join(5000);
        } finally {
            // Restored in finally so a failing run does not leave later tests printing into the
            // buffer.
            System.setOut(out);
        }
        String nl = System.getProperty("line.separator");
        assertEquals("OUT>one" + nl + "OUT>two" + nl, captured.toString());
    }
}
