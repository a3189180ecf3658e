/*
 * Locates Windows directories in two ways. The Windows directory and the program-manager directory
 * come from running the helper program with a directory keyword and reading back its output file.
 * The Start menu Programs folder comes from the current user's Shell Folders registry key. Both
 * helper lookups share getDirName and the same windir.txt results file, which each call reads and
 * deletes before the next call reuses it.
 */
package com.valbeza.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

/**
 * Extends WindowsCmdFile so that getDirName can call getCommandProgramFilename without
 * qualification.
 */
public class WindowsDirs extends WindowsCmdFile implements WindowsConstants
{
   /**
    *  Returns the windows directory, e.g. "C:\WINDOWS"
    */
   public static String getWindowsDirectory()
   {
      return getDirName("windir");
   }

   /**
    * Same lookup as getWindowsDirectory, using the progmandir keyword; returns null off Windows or
    * on failure.
    */
   public static String getProgramManagerDirectory()
   {
      return getDirName("progmandir");
   }

   /**
    * Returns the user's Programs directory, under the Start Menu, which includes all the items on the Start / Programs menu.
    */
   public static String getMenuDir()
   {
      String WindowsNtRegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows NT\\CurrentVersion\\Explorer\\Shell Folders";
      String WindowsRegKey = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";

      // The Programs value under the per-user Shell Folders key holds the Start menu Programs
      // path; the NT key is tried only if this yields null or an empty string.
      String menusDir = WindowsRegistry.queryWindowsRegistry(WindowsRegKey, "Programs");

      // If that didn't succeed, try Windows NT.
      if (menusDir == null || menusDir.length() <= 0)
         menusDir = WindowsRegistry.queryWindowsRegistry(WindowsNtRegKey, "Programs");

      // A null from both keys is returned as is; any other value, even an empty one, is given a
      // trailing separator so callers can append item names directly.
      if (menusDir != null && !menusDir.endsWith(File.separator))
         menusDir = menusDir + File.separator;

      return menusDir;
   }

   /**
    * Runs the helper with dirCommand and the quoted temp dir, then returns the trimmed first line
    * of windir.txt. Returns null off Windows, on failure or when the file is empty.
    */
   private final static String getDirName(String dirCommand)
   {
      String dirName = null;

      if (OS.isWindows())
      {
         String [] command = new String[3];
         command[0] = getCommandProgramFilename();
         command[1] = dirCommand;
         command[2] = '"' + WindowsUtils.getTempDir() + '"';

         try
         {
            WindowsUtils.runCommand(command);

            String resultsFilename = WindowsUtils.tempFilename("windir.txt");

            // Read in the temp file.
            try
            {
               File sf = new File(resultsFilename);
               FileReader fr = new FileReader(sf);
               BufferedReader in = new BufferedReader(fr);

               String line = in.readLine();
               if (line != null)
                  dirName = line.trim();

               fr.close();
               in.close();
               // Deleted after reading so the next directory lookup cannot read this lookup's
               // result.
               sf.delete();
            }
            catch (Throwable e)
            {
               WindowsUtils.rememberError("Unable to read " + resultsFilename, e);
            }
         }
         catch (Throwable e)
         {
            WindowsUtils.rememberError("Unable to execute command " + Arrays.asList(command), e);
         }
      }

      return dirName;
   }
}
