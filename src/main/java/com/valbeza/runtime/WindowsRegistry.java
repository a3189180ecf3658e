package com.valbeza.runtime;

/**
 * Reads and changes the registry through the helper program. Each change is one line of the
 * spec the uninstaller also writes, action, key, name, type and data separated by tabs, run with
 * the helper's registry subcommand.
 */
public class WindowsRegistry extends WindowsCmdFile implements WindowsConstants
{
   /**
    * The spec file is written to getTempDir, passed to the helper, and deleted after every change.
    */
   private static final String SpecFilename = "specreg.tmp";
   /**
    * The helper's queryRegistry answer is read from this name in getTempDir.
    */
   private static final String QueryFilename = "winreg.txt";
   private static final String StringType = "String";
   private static final String IntegerType = "Integer";

   /**
    * Creates the value, or the key subKeyName under keyName when there is no data, leaving an
    * existing value as it is.
    */
   public static boolean addWindowsRegistry(String keyName, String subKeyName, String subKeyData)
   {
      // With no data, the helper creates the key instead of a value.
      return change("add", keyName, subKeyName, StringType, subKeyData);
   }

   public static boolean addWindowsRegistry(String keyName, String subKeyName, Integer subKeyData)
   {
      // subKeyData must not be null; toString on a null Integer throws NullPointerException.
      return change("add", keyName, subKeyName, IntegerType, subKeyData.toString());
   }

   /**
    * Creates or overwrites the value, creating the key if needed.
    */
   public static boolean replaceWindowsRegistry(String keyName, String subKeyName, String subKeyData)
   {
      return change("replace", keyName, subKeyName, StringType, subKeyData);
   }

   public static boolean replaceWindowsRegistry(String keyName, String subKeyName, Integer subKeyData)
   {
      return change("replace", keyName, subKeyName, IntegerType, subKeyData.toString());
   }

   /**
    * Adds the data after what the value holds, separated by ';' as in a search path.
    */
   public static boolean appendWindowsRegistry(String keyName, String subKeyName, String subKeyData)
   {
      String oldData = queryWindowsRegistry(keyName, subKeyName);
      String newData = subKeyData;
      // A missing or empty old value gives just the new data, with no leading ';'. For example,
      // old "C:\a" and new "C:\b" give "C:\a;C:\b".
      if (oldData != null && oldData.length() > 0)
         newData = oldData + ';' + subKeyData;
      return replaceWindowsRegistry(keyName, subKeyName, newData);
   }

   /**
    * Adds the data before what the value holds, separated by ';' as in a search path.
    */
   public static boolean prependWindowsRegistry(String keyName, String subKeyName, String subKeyData)
   {
      String oldData = queryWindowsRegistry(keyName, subKeyName);
      String newData = subKeyData;
      // As in append, no ';' is added when there is no old data, so the result never starts with a
      // separator.
      if (oldData != null && oldData.length() > 0)
         newData = subKeyData + ';' + oldData;
      return replaceWindowsRegistry(keyName, subKeyName, newData);
   }

   public static boolean deleteWindowsRegistry(String keyName, String subKeyName)
   {
      // Every spec line has five fields, so delete still sends a type and empty data.
      return change("delete", keyName, subKeyName, StringType, "");
   }

   /**
    * Returns the value's data, "" for the key's default value when subKeyName is empty, or null
    * when not on Windows or the value cannot be read.
    */
   public static String queryWindowsRegistry(String keyName, String subKeyName)
   {
      String data = null;

      if (OS.isWindows())
      {
         String [] command = new String[5];
         command[0] = getCommandProgramFilename();
         command[1] = "queryRegistry";
         command[2] = '"' + keyName + '"';
         // The quotes keep each argument whole even with spaces. An empty subKeyName still becomes
         // one empty argument, which asks for the default value.
         command[3] = '"' + subKeyName + '"';
         command[4] = '"' + WindowsUtils.getTempDir() + '"';

         try
         {
            WindowsUtils.runCommand(command);
            // readResult deletes the answer file, so a query whose answer was never written gets
            // null rather than an earlier answer.
            data = WindowsUtils.readResult(QueryFilename);
         }
         catch (Throwable e)
         {
            WindowsUtils.rememberError("Unable to execute command " + command[1], e);
         }
      }

      return data;
   }

   /**
    * Runs the registry changes listed in the file, one spec line each.
    */
   public static boolean importWindowsRegistryEntries(String regFilename)
   {
      boolean ok = false;
      if (OS.isWindows())
      {
         String [] command = new String[3];
         command[0] = getCommandProgramFilename();
         command[1] = "registry";
         command[2] = '"' + regFilename + '"';
         try
         {
            WindowsUtils.runCommand(command);
            // True means only that the helper ran; its exit value is logged, not checked.
            ok = true;
         }
         catch (Throwable e)
         {
            WindowsUtils.rememberError("Unable to import " + regFilename, e);
         }
      }
      return ok;
   }

   /**
    * Does nothing and returns false when not on Windows.
    */
   private static final boolean change(String action, String keyName, String subKeyName, String type, String data)
   {
      boolean ok = false;
      if (OS.isWindows())
      {
         // The fields are tab separated in this order, matching the uninstaller's spec lines.
         String line = action + '\t' + keyName + '\t' + subKeyName + '\t' + type + '\t' + data;
         ok = WindowsUtils.runSpec("registry", SpecFilename, new String[] { line });
      }
      return ok;
   }

   public WindowsRegistry()
   {
   }
}
