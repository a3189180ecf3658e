/*
 * Keeps one set of default options in a properties file. By default this is default.options in the
 * current directory, optionally placed inside a directory set with setDefaultDirectory. load and
 * save build the same path each time and report failure only through the optional Log, never by
 * throwing.
 */
package com.valbeza.util;

import com.valbeza.io.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DefaultOptions extends PropertyList {

   String defaultDirName;
   String defaultOptionsFilename;
   Log errorLog;

   public void load() {
      try {
         File f;
         // A null or empty directory name means the filename alone, resolved against the current
         // directory.
         if (defaultDirName != null && defaultDirName.length() > 0) {
            f = new File(defaultDirName, defaultOptionsFilename);
         }
         else {
            f = new File(defaultOptionsFilename);
         }
         FileInputStream in = new FileInputStream(f);
         try {
            // PropertyList.load(InputStream) removes the existing keys before reading, so keys
            // absent from the file are dropped.
            super.load(in);
         }
         finally {
            in.close();
         }
      }
      catch (Throwable e) {
         logError("Unable to load options from file " + defaultOptionsFilename);
      }
   }

   public void save() {
      try {
         File f;
         if (defaultDirName != null && defaultDirName.length() > 0) {
            f = new File(defaultDirName, defaultOptionsFilename);
         }
         else {
            f = new File(defaultOptionsFilename);
         }
         FileOutputStream out = new FileOutputStream(f);
         // "Default Options" becomes the file's header comment; a write error is kept in lastError
         // by that method rather than thrown, so it does not reach errorLog here.
         super.save(out, "Default Options");
         out.close();
      }
      catch (Throwable e) {
         logError("Unable to save options to file " + defaultOptionsFilename);
      }
   }

   /**
    *  Looks for default options at this path.
    */
   public void setDefaultDirectory(String newDirName) {
      defaultDirName = newDirName;
   }

   /**
    *  A filename to use for loading and saving default options.
    */
   public void setDefaultOptionsFilename(String newFilename) {
      defaultOptionsFilename = newFilename;
   }

   //////////////////////////
   // Utility Routines
   //////////////////////////

   private final void logError(String msg) {
      // Without a Log, errors are dropped silently.
      if (errorLog != null) errorLog.write(msg);
   }

   private final void initDefaults() {
      defaultDirName = "";
      defaultOptionsFilename = "default.options";
   }

   //////////////////////////
   // Constructors
   //////////////////////////

   /**
    *  Will not log errors.
    */
   public DefaultOptions() {
      initDefaults();
   }

   /**
    *  Log errors to errorLog.
    */
   public DefaultOptions(Log errorLog) {
      initDefaults();
      this.errorLog = errorLog;
   }
}
