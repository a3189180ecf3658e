package com.valbeza.lang;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resource extraction, with an error memory shared by its callers: a failure is recorded and
 * can be read back with getLastError, never thrown.
 */
public class LangUtilities {

   /**
    * These fields are static and shared by all callers. Each error replaces the last, and a later
    * success clears nothing.
    */
   private static Throwable lastException;
   private static String lastError;

   /**
    * Writes the class path resource named like the file, e.g. WinCmds.exe for
    * /tmp/tmpjex1/WinCmds.exe, into that file.
    *
    * @param targetPath the file to write
    * @return whether the whole resource was written
    */
   public static boolean getResourceAsFile(String targetPath) {
      boolean ok = false;
      String name = new File(targetPath).getName();
      // The resource is looked up at the class path root by file name only, e.g. "/WinCmds.exe"
      // for "/tmp/tmpjex1/WinCmds.exe".
      InputStream in = LangUtilities.class.getResourceAsStream("/" + name);
      if (in == null) {
         rememberError("No resource named " + name);
      }
      else {
         try {
            OutputStream out = new FileOutputStream(targetPath);
            try {
               byte[] buffer = new byte[8192];
               int count = in.read(buffer);
               // The copy runs in 8192-byte chunks until read returns -1.
               while (count != -1) {
                  out.write(buffer, 0, count);
                  count = in.read(buffer);
               }
               ok = true;
            }
            finally {
               // Both streams are closed on success and on failure.
               out.close();
               in.close();
            }
         }
         catch (Throwable e) {
            rememberError("Unable to extract " + name + " to " + targetPath, e);
         }
      }
      return ok;
   }

   public static boolean isError() {
      // Either part counts, because rememberError(message) leaves the exception null.
      return lastError != null || lastException != null;
   }

   public static Throwable getLastException() {
      return lastException;
   }

   public static String getLastError() {
      return lastError;
   }

   public static void clearError() {
      lastError = null;
      lastException = null;
   }

   public static void rememberError(Throwable e) {
      rememberError(String.valueOf(e), e);
   }

   public static void rememberError(String message) {
      rememberError(message, null);
   }

   public static void rememberError(String message, Throwable e) {
      lastError = message;
      lastException = e;
   }
}
