package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Runs the Windows helper program and keeps the error state shared by every Windows class:
 * failures are remembered here and read back with isError and getLastError, never thrown to
 * callers of the Windows classes.
 */
public class WindowsUtils implements WindowsConstants
{
   /**
    * Created on first use, so nothing is logged until a message arrives.
    */
   private static Log log = null;
   private static String lastError = null;
   private static Throwable lastException = null;

   /**
    * Runs the helper program, command[0], with its subcommand and arguments and returns when it
    * is done. Arguments already wrapped in double quotes are passed as one argument each.
    * The helper writes its answers to files in getTempDir.
    */
   public static void runCommand(String[] command) throws Exception
   {
      if (command == null || command.length <= 0 || command[0] == null || command[0].length() <= 0)
         throw new IOException("No Windows command program");

      String[] words = new String[command.length];
      StringBuffer line = new StringBuffer();
      for (int i = 0; i < command.length; i++)
      {
         String word = command[i];
         // Quotes only mark a single argument. For example, "\"C:\Temp\"" is passed on as C:\Temp.
         // A lone quote character is left as it is.
         if (word.length() >= 2 && word.startsWith("\"") && word.endsWith("\""))
            word = word.substring(1, word.length() - 1);
         words[i] = word;
         // The logged line keeps the quotes, so it shows the argument boundaries.
         line.append(command[i]).append(' ');
      }
      log("running " + line);
      // A nonzero exit value is only logged, never treated as a failure.
      int exitValue = Exec.runCommand(words);
      log("exit value " + exitValue);
   }

   /**
    * Writes the lines to a spec file in the temporary folder and runs one subcommand of the
    * helper program on it, the way the uninstaller runs its specreg and specmenu files.
    *
    * @return whether the helper ran; a failure is remembered
    */
   static boolean runSpec(String subcommand, String specFilename, String[] lines)
   {
      boolean ok = false;
      File spec = new File(tempFilename(specFilename));
      String [] command = new String[3];
      command[0] = WindowsCmdFile.getCommandProgramFilename();
      command[1] = subcommand;
      // Quoted because the temporary folder may contain spaces.
      command[2] = '"' + spec.getPath() + '"';
      try
      {
         PrintWriter out = new PrintWriter(new FileOutputStream(spec));
         for (int i = 0; i < lines.length; i++)
            out.println(lines[i]);
         // Closing flushes the buffered lines; the helper must not run before the whole file is
         // written.
         out.close();
         runCommand(command);
         ok = true;
      }
      catch (Throwable e)
      {
         rememberError("Unable to execute command " + subcommand + ' ' + spec.getPath(), e);
      }
      // Deleted whether or not the helper ran.
      spec.delete();
      return ok;
   }

   /**
    * Reads the trimmed first line of the helper's answer file and deletes the file.
    *
    * @return the line, or null if the file is missing or empty; a failure is remembered
    */
   static String readResult(String name)
   {
      String line = null;
      File sf = new File(tempFilename(name));
      try
      {
         BufferedReader in = new BufferedReader(new FileReader(sf));
         // Only the first line is read; any later lines are ignored.
         line = in.readLine();
         in.close();
         if (line != null)
            line = line.trim();
      }
      catch (Throwable e)
      {
         rememberError("Unable to read " + sf.getPath(), e);
      }
      // Deleted even when reading fails, so no answer is ever read twice.
      sf.delete();
      return line;
   }

   /**
    * The full path of name in the folder where the helper writes its answers.
    */
   public static String tempFilename(String name)
   {
      return new File(getTempDir(), name).getPath();
   }

   /**
    * The installer's temporary folder, or the system's when none is set, without a trailing
    * separator.
    */
   public static String getTempDir()
   {
      File dir = TempFiles.getDefaultDirectory();
      String dirName = (dir != null) ? dir.getPath() : System.getProperty("java.io.tmpdir", ".");
      // The length check keeps a lone root such as "/" whole. For example, "C:\Temp\" becomes
      // "C:\Temp".
      if (dirName.length() > 1 && dirName.endsWith(File.separator))
         dirName = dirName.substring(0, dirName.length() - 1);
      return dirName;
   }

   public static void log(String s)
   {
      startLog();
      log.write(s);
   }

   public static void log(Throwable e)
   {
      startLog();
      log.write(e);
   }

   public static void rememberError(String message, Throwable e)
   {
      // A newer error replaces an older one; the error stays until clearError.
      lastError = message;
      lastException = e;
      log(message);
      if (e != null)
         log(e);
   }

   public static boolean isError()
   {
      // Either part alone counts as an error.
      return lastError != null || lastException != null;
   }

   public static Throwable getLastException()
   {
      return lastException;
   }

   public static String getLastError()
   {
      return lastError;
   }

   public static void clearError()
   {
      lastError = null;
      lastException = null;
   }

   private static void startLog()
   {
      if (log == null)
         log = new Log("wincmds");
   }
}
