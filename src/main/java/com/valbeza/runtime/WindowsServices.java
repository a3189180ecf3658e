package com.valbeza.runtime;

/**
 * Installs and removes Windows services through the helper program's service subcommand, one
 * tab separated spec line per change.
 */
public class WindowsServices extends WindowsCmdFile implements WindowsConstants
{
   private static final String SpecFilename = "specsrv.tmp";

   /**
    * @param automatic true starts the service with Windows, false leaves it to be started by hand
    */
   public boolean installService(String serviceName, String serviceLabel, String executable, boolean automatic)
   {
      String startType = automatic ? "automatic" : "manual";
      // The fields are the action, name, label, executable and start type, separated by tabs.
      return change("installService\t" + serviceName + '\t' + serviceLabel + '\t' + executable + '\t' + startType);
   }

   public boolean removeService(String serviceName)
   {
      return change("removeService\t" + serviceName);
   }

   /**
    * Returns false without running anything when not on Windows.
    */
   private final boolean change(String line)
   {
      boolean ok = false;
      if (OS.isWindows())
         ok = WindowsUtils.runSpec("service", SpecFilename, new String[] { line });
      return ok;
   }

   public WindowsServices()
   {
   }
}
