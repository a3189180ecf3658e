package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.StringOverwriter;

import java.io.IOException;

/**
 * Points a copy of the Windows launcher, JavaApp.exe, at the properties file it must read: the
 * two space-padded placeholders in the program are overwritten with the properties path and the
 * folder it is relative to.
 */
public class StartAppPatcher implements JExpressConstants {

   /**
    * @param exeFilename the launcher copy to change
    * @param propertiesFilename the properties file, relative to baseDir
    * @param baseDir the folder the launcher finds the properties file in
    * @exception IOException the launcher could not be changed
    */
   public StartAppPatcher(Log errorLog, String exeFilename, String propertiesFilename, String baseDir) throws IOException {
      // Both placeholders are written into the same file, one after the other. If the second
      // fails, the first change stays in the file.
      patch(errorLog, exeFilename, StartAppPropertiesFilename, propertiesFilename);
      patch(errorLog, exeFilename, StartAppPropertiesAltDir, baseDir);
   }

   private final void patch(Log errorLog, String exeFilename, String placeholder, String value) throws IOException {
      StringOverwriter overwriter = new StringOverwriter();
      overwriter.setErrorLog(errorLog);
      overwriter.setFilename(exeFilename);
      overwriter.setFromString(placeholder);
      overwriter.setToString(value);
      // A change that fails throws, naming the value and the file.
      if (!overwriter.change()) {
         throw new IOException("Unable to set " + value + " in " + exeFilename);
      }
   }
}
