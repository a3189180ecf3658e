/*
 * Gives callers one object through which to manage Windows menu items, startup entries, desktop
 * shortcuts, services and registry values, and to query directories, paths and disk space. Menu,
 * startup and shortcut calls go to a WindowsMenus instance held for the object's lifetime.
 * Services get a fresh WindowsServices on each call. Everything else forwards to static methods on
 * WindowsCommands, WindowsDirs, WindowsRegistry, OS and WindowsUtils. Apart from choosing the
 * target and, for desktop shortcuts, swapping two arguments, the methods add no logic, and error
 * state lives statically in WindowsUtils.
 */
package com.valbeza.runtime;

public class WindowsOS
{
   /**
    * Created once in the constructor and reused by every menu, startup and desktop-shortcut
    * method, so anything it keeps persists across those calls on the same WindowsOS.
    */
   private WindowsMenus winMenus;

   public WindowsOS()
   {
      winMenus = new WindowsMenus();
   }

   /**
    * The simplest overload, with no Java launch flags; each overload here maps one to one onto the
    * WindowsMenus overload with the same parameters.
    */
   public boolean addMenuItem(String menuName, String itemName, String dir, String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      return winMenus.addMenuItem(menuName, itemName, dir, executableFile, commandLineArguments, windowStyle, icon);
   }

   /**
    * Adds the useJavaCommandPrefix, useSwing and javaCommandPrefix flags but has no useJavaConsole
    * parameter, so that flag is never passed from this form.
    */
   public boolean addMenuItem(String menuName, String itemName, String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix,
                              String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      return winMenus.addMenuItem(menuName, itemName, dir, useJavaCommandPrefix, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean addMenuItem(String menuName, String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                              String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      return winMenus.addMenuItem(menuName, itemName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
   }

   /**
    * The trailing user argument is forwarded unchanged; the forms without it pass no user at all.
    */
   public boolean addMenuItem(String menuName, String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                              String executableFile, String commandLineArguments, String windowStyle, String icon, String user)
   {
      return winMenus.addMenuItem(menuName, itemName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, user);
   }

   public boolean deleteMenuItem(String menuName, String itemName)
   {
      return winMenus.deleteMenuItem(menuName, itemName);
   }

   /**
    * Same as the two-argument form, with the user forwarded to WindowsMenus.
    */
   public boolean deleteMenuItem(String menuName, String itemName, String user)
   {
      return winMenus.deleteMenuItem(menuName, itemName, user);
   }

   /**
    * The only startup overload that takes a menuName; the others begin with itemName.
    */
   public boolean addStartupMenuItem(String menuName, String itemName, String dir, String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      return winMenus.addStartupMenuItem(menuName, itemName, dir, executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon)
   {
      return winMenus.addStartupMenuItem(itemName, dir, useJavaCommandPrefix, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon)
   {
      return winMenus.addStartupMenuItem(itemName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon, String user)
   {
      return winMenus.addStartupMenuItem(itemName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, user);
   }

   /**
    * Removes by item name alone, matching the item name given to addStartupMenuItem.
    */
   public boolean deleteStartupMenuItem(String itemName)
   {
      return winMenus.deleteStartupMenuItem(itemName);
   }

   public boolean deleteStartupMenuItem(String itemName, String user)
   {
      return winMenus.deleteStartupMenuItem(itemName, user);
   }

   /**
    * This class takes shortcutName before folderName, but WindowsMenus takes folderName first, so
    * the two are swapped when forwarded; every desktop-shortcut method here swaps them the same
    * way.
    */
   public boolean addDesktopShortcut(String shortcutName, String folderName, String dir, String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      return winMenus.addDesktopShortcut(folderName, shortcutName, dir, executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean addDesktopShortcut(String shortcutName, String folderName, String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon)
   {
      return winMenus.addDesktopShortcut(folderName, shortcutName, dir, useJavaCommandPrefix, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean addDesktopShortcut(String shortcutName, String folderName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon)
   {
      return winMenus.addDesktopShortcut(folderName, shortcutName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean addDesktopShortcut(String shortcutName, String folderName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon, String user)
   {
      return winMenus.addDesktopShortcut(folderName, shortcutName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, user);
   }

   /**
    * Swaps the names into the folder-first order that WindowsMenus expects, as the add methods do.
    */
   public boolean deleteDesktopShortcut(String shortcutName, String folderName)
   {
      return winMenus.deleteDesktopShortcut(folderName, shortcutName);
   }

   public boolean deleteDesktopShortcut(String shortcutName, String folderName, String user)
   {
      return winMenus.deleteDesktopShortcut(folderName, shortcutName, user);
   }

   /**
    * Forwards to a static WindowsMenus method, so the held winMenus instance is not used and no
    * menu item is created.
    */
   public String getExecutable(String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, String executableFile)
   {
      return WindowsMenus.getExecutable(dir, useJavaCommandPrefix, useSwing, javaCommandPrefix, executableFile);
   }

   public String getExecutable(String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile)
   {
      return WindowsMenus.getExecutable(dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile);
   }

   /**
    * Also static: the held winMenus instance plays no part in building the arguments.
    */
   public String getArguments(String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments)
   {
      return WindowsMenus.getArguments(dir, useJavaCommandPrefix, useSwing, javaCommandPrefix, executableFile, commandLineArguments);
   }

   public String getArguments(String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments)
   {
      return WindowsMenus.getArguments(dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments);
   }

   /**
    *  Returns the ancient 8.3 short path name for the given path.
    */
   public String getAncientShortPath(String path)
   {
      // Returns the input path unchanged whenever shortening is not possible, as WindowsCommands
      // does.
      return WindowsCommands.getAncientShortPath(path);
   }

   /**
    *  Tries to get the system path.
    */
   public String getSystemPath()
   {
      // May return null; failures are passed to WindowsUtils.rememberError instead of being
      // thrown.
      return WindowsCommands.getSystemPath();
   }

   /**
    * Delegates to OS rather than running a Windows helper program.
    */
   public boolean windowsNT()
   {
      return OS.isWindowsNT();
   }

   public String windowsDirectory()
   {
      // Returns null off Windows or when the helper run or read fails.
      return WindowsDirs.getWindowsDirectory();
   }

   public String programManagerDirectory()
   {
      return WindowsDirs.getProgramManagerDirectory();
   }

   /**
    *  Returns the free disk space of the given path name.
    */
   public Long getFreeDiskSpace(String rootPath)
   {
      // Returns -1 when the space cannot be found, including on non-Windows systems and when the
      // output is not a number.
      return WindowsCommands.getFreeDiskSpace(rootPath);
   }

   public boolean installService(String serviceName, String serviceLabel, String executable, boolean automatic)
   {
      // A new WindowsServices is made for each call, so installService and removeService never
      // share an instance.
      WindowsServices winServices = new WindowsServices();
      return winServices.installService(serviceName, serviceLabel, executable, automatic);
   }

   public boolean removeService(String serviceName)
   {
      WindowsServices winServices = new WindowsServices();
      return winServices.removeService(serviceName);
   }

   public boolean addWindowsRegistry(String keyName, String subKeyName, String subKeyData)
   {
      // The String and Integer overloads forward to the matching WindowsRegistry overloads, so the
      // data type the caller chose is kept.
      return WindowsRegistry.addWindowsRegistry(keyName, subKeyName, subKeyData);
   }

   public boolean addWindowsRegistry(String keyName, String subKeyName, Integer subKeyData)
   {
      return WindowsRegistry.addWindowsRegistry(keyName, subKeyName, subKeyData);
   }

   /**
    * Replace, append and prepend differ only in which WindowsRegistry method is called.
    */
   public boolean replaceWindowsRegistry(String keyName, String subKeyName, String subKeyData)
   {
      return WindowsRegistry.replaceWindowsRegistry(keyName, subKeyName, subKeyData);
   }

   public boolean replaceWindowsRegistry(String keyName, String subKeyName, Integer subKeyData)
   {
      return WindowsRegistry.replaceWindowsRegistry(keyName, subKeyName, subKeyData);
   }

   public boolean appendWindowsRegistry(String keyName, String subKeyName, String subKeyData)
   {
      return WindowsRegistry.appendWindowsRegistry(keyName, subKeyName, subKeyData);
   }

   public boolean prependWindowsRegistry(String keyName, String subKeyName, String subKeyData)
   {
      return WindowsRegistry.prependWindowsRegistry(keyName, subKeyName, subKeyData);
   }

   public boolean deleteWindowsRegistry(String keyName, String subKeyName)
   {
      return WindowsRegistry.deleteWindowsRegistry(keyName, subKeyName);
   }

   /**
    * Returns whatever WindowsRegistry yields; getMenuDir treats null or an empty string from this
    * lookup as not found.
    */
   public String queryWindowsRegistry(String keyName, String subKeyName)
   {
      return WindowsRegistry.queryWindowsRegistry(keyName, subKeyName);
   }

   public boolean importWindowsRegistryEntries(String regFilename)
   {
      // regFilename is passed as given, with no path conversion here.
      return WindowsRegistry.importWindowsRegistryEntries(regFilename);
   }

   /**
    *  Determine whether WindowsUtils hit an error.
    */
   public static boolean isError()
   {
      // Static because the error state is read from WindowsUtils rather than stored per WindowsOS
      // instance.
      return WindowsUtils.isError();
   }

   /**
    *  Returns the last exception.
    */
   public static Throwable getLastException()
   {
      return WindowsUtils.getLastException();
   }

   /**
    *  Returns the last error string.
    */
   public static String getLastError()
   {
      // WindowsCommands and WindowsDirs pass their failures to WindowsUtils.rememberError instead
      // of throwing, so their null or -1 results carry no reason on their own.
      return WindowsUtils.getLastError();
   }

   /**
    *  Clears the last error to default values.
    */
   public static void clearError()
   {
      // The default values are whatever WindowsUtils.clearError sets; nothing is reset in this
      // class.
      WindowsUtils.clearError();
   }
}
