/*
 * Queries Windows system facts by running the helper program named by
 * WindowsCmdFile.getCommandProgramFilename, or a shell set command, and then reading back the text
 * file the run leaves behind. Each query follows the same order: build the command, run it, open
 * the results file, take the first line (or every line for the environment), then close and delete
 * the file. getAncientShortPath is also used inside getSystemPath and getEnvironment to shorten
 * the temp directory before it goes on a command line. Failures inside the runs and reads are
 * caught, then logged or recorded, and the method returns its fallback value.
 */
package com.valbeza.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

public class WindowsCommands implements WindowsConstants
{
   /**
    * Name of the file that the set command's output is redirected into, inside the short-form temp
    * directory.
    */
   private static final String TempFilename = "zos.zos";

   /**
    * First helper argument in getSystemPath; the answer is then read from the winpath.txt temp
    * file.
    */
   private static final String PathCommand = "path";
   /**
    * Shell command whose output is redirected to TempFilename to capture the environment.
    */
   private static final String SetCommand = "set";

   /**
    *  Tries to get the system path.
    */
   public static String getSystemPath()
   {
      // Stays null if the run fails, the read fails or the results file is empty.
      String systemPath = null;

      // The temp directory is shortened to its 8.3 form and then passed as the third argument
      // without surrounding quotes.
      String tempDirname = getAncientShortPath(WindowsUtils.getTempDir());

      String [] command = new String[3];
      command[0] = WindowsCmdFile.getCommandProgramFilename();
      command[1] = PathCommand;
      command[2] = tempDirname;
      try
      {
         WindowsUtils.log("get system path command: " + Arrays.asList(command));
         WindowsUtils.runCommand(command);

         String resultsFilename = WindowsUtils.tempFilename("winpath.txt");

         // Read in the temp file.
         try
         {
            File sf = new File(resultsFilename);
            FileReader fr = new FileReader(sf);
            BufferedReader in = new BufferedReader(fr);

            // Only the first line is used, and it is trimmed, so surrounding whitespace never
            // reaches the caller.
            String line = in.readLine();
            if (line != null)
               systemPath = line.trim();
            else
               WindowsUtils.log("file was empty");

            fr.close();
            in.close();
            // Deleting the results file after reading stops a later run that writes nothing from
            // picking up this value.
            sf.delete();
         }
         catch (Throwable e)
         {
            // A read failure is recorded separately from a run failure, so the message names the
            // file rather than the command.
            WindowsUtils.rememberError("Unable to read " + resultsFilename, e);
         }
      }
      catch (Throwable e)
      {
         WindowsUtils.rememberError("Unable to execute command " + Arrays.asList(command), e);
      }

      WindowsUtils.log("system path: " + systemPath);
      return systemPath;
   }

   /**
    * Try to get the environment.
    */
   public static String [] getEnvironment()
   {
      // Starts empty, so a failed or silent run returns a zero-length array rather than null.
      String [] environment = new String[0];

      try
      {
         String tempDirname = getAncientShortPath(WindowsUtils.getTempDir());
         // The short temp directory also serves as the working directory passed to
         // Exec.runCommand.
         String tempFullname = tempDirname + File.separator + TempFilename;

         // For example, a temp dir of C:\TEMP gives "set >C:\TEMP\zos.zos", passed as one string
         // rather than as an argument array.
         String command = SetCommand + " >" + tempFullname;

         WindowsUtils.log("get environment command: " + command);
         Exec.runCommand(command, tempDirname);

         // Read in the temp file.
         File sf = new File(tempFullname);
         // A missing output file is checked for here and simply leaves the array empty, without
         // raising an error.
         if (sf.exists())
         {
            FileReader fr = new FileReader(sf);
            BufferedReader in = new BufferedReader(fr);

            String line = in.readLine();
            while (line != null)
            {
               // Each output line, normally NAME=value, becomes one element via OS.addArg, in file
               // order.
               environment = OS.addArg(environment, line);
               line = in.readLine();
            }

            fr.close();
            in.close();
            sf.delete();
         }

         // An empty result is only logged and is not passed to rememberError.
         if (environment.length <= 0)
            WindowsUtils.log("Unable to get environment");
      }
      catch (Throwable e)
      {
         // Failures here go only to the log, unlike the other methods in this class, which call
         // rememberError.
         WindowsUtils.log("Unable to get the environment");
         WindowsUtils.log(e);
      }

      return environment;
   }

   public static Long getFreeDiskSpace(String rootPath)
   {
      // -1 means unknown: it is returned on non-Windows systems, on a failed run, on an empty file
      // or on an unparseable number.
      Long freeDiskSpace = new Long(-1);

      if (OS.isWindows())
      {
         String [] command = new String[4];
         command[0] = WindowsCmdFile.getCommandProgramFilename();
         command[1] = "freespace";
         // Both paths are wrapped in double quotes so that paths containing spaces stay single
         // arguments.
         command[2] = '"' + rootPath + '"';
         command[3] = '"' + WindowsUtils.getTempDir() + '"';

         try
         {
            WindowsUtils.runCommand(command);

            String resultsFilename = WindowsUtils.tempFilename("winspace.txt");

            // Read in the temp file.
            try
            {
               File sf = new File(resultsFilename);
               FileReader fr = new FileReader(sf);
               BufferedReader in = new BufferedReader(fr);

               String line = in.readLine();

               fr.close();
               in.close();
               sf.delete();

               // Parsed after the file is closed and deleted, so a bad number leaves neither behind.
               if (line != null)
                  freeDiskSpace = new Long(Long.parseLong(line.trim()));
            }
            catch (Throwable e)
            {
               // A NumberFormatException from parsing lands here too, so a non-numeric line is
               // recorded as a read failure and -1 is returned.
               WindowsUtils.rememberError("Unable to read " + resultsFilename, e);
            }
         }
         catch (Throwable e)
         {
            WindowsUtils.rememberError("Unable to execute command " + Arrays.asList(command), e);
         }
      }

      return freeDiskSpace;
   }

   /**
    *  Returns the ancient 8.3 short path name for the given path.
    */
   public static String getAncientShortPath(String path)
   {
      // The input path is returned unchanged when the path does not exist, when the system is not
      // Windows, when there is no helper program, or when the output cannot be read.
      String ancientPath = path; // Hope for the best

      File f = new File(path);
      if (f.exists() && OS.isWindows())
      {
         boolean ok = false;

         // Get the short path, if we can
         String cmdFilename = WindowsCmdFile.getCommandProgramFilename();
         // If there is no helper program name, ok stays false and the input path is returned.
         if (cmdFilename != null && cmdFilename.length() > 0)
         {
            String [] command = new String[4];
            command[0] = cmdFilename;
            command[1] = "shortname";
            command[2] = '"' + path + '"';
            command[3] = '"' + WindowsUtils.getTempDir() + '"';

            try
            {
               WindowsUtils.runCommand(command);
               // ok only means runCommand returned without throwing; the winsname.txt file is read
               // afterwards whatever the helper wrote.
               ok = true;
            }
            catch (Throwable e)
            {
               WindowsUtils.rememberError("Unable to execute command " + Arrays.asList(command), e);
               ok = false;
            }
         }

         if (ok)
         {
            // Read the temp file.
            try
            {
               // An empty results file leaves ancientPath at the input path.
               File sf = new File(WindowsUtils.tempFilename("winsname.txt"));
               FileReader fr = new FileReader(sf);
               BufferedReader in = new BufferedReader(fr);

               String line = in.readLine();
               if (line != null)
                  ancientPath = line.trim();

               fr.close();
               in.close();
               sf.delete();
            }
            catch (Throwable e)
            {
               WindowsUtils.rememberError("Unable to read " + WindowsCmdFile.getCommandProgramFilename(), e);
            }
         }
      }
      else
      {
         ancientPath = path;
      }

      return ancientPath;
   }
}
