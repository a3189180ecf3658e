/*
 * Installer wizard panel that creates the application's launch menus on a background thread and,
 * unless auto-update is disabled, prepares the updater's settings file and an update menu. Each
 * activation runs initMenus and then addMenus; okToAddMenus gates the work, and addItems parses
 * each entry of the "menus" property list and hands it to addItem, which builds the command
 * prefix, icon and start directory. addMenuItem then substitutes variables and dispatches to the
 * Windows, macOS or other-Unix builders. The builders record each Java launcher in javaMenus,
 * which addItems later writes into the update properties file through updateProperties. The
 * updated flag keeps the work from repeating until reset is called.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.Updater.UpdatePropertyNames;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarFile;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;
import com.valbeza.lang.TimeSharer;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.MacOS;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.UnixOS;
import com.valbeza.runtime.WindowsCommands;
import com.valbeza.runtime.WindowsMenus;
import com.valbeza.runtime.WindowsUtils;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * The constant interfaces supply the unqualified names used below, such as AppDirVariable,
 * UserJExpressDirectory and StartWinAppFilename, and Runnable lets setActive run the menu work off
 * the calling thread.
 */
public class SetupMenusPanel

  extends StatusPanel
  implements 

    InstallPropertyNames,
    JExpressConstants,
    InstallerConstants,
    UpdatePropertyNames,
    Runnable

{

/**
 * Stripped from a Java class executable when the command prefix names a JVM, so the JVM receives a
 * class name such as "Main" rather than "Main.class".
 */
static final String ClassExtension = ".class";

/**
 * Used by addArguments to keep quoted words together, and by createPropertiesFile to detect
 * quoting.
 */
static final String Quote = "\"";

/**
 * Both separators are rewritten to File.separatorChar, so paths from the menu definitions work
 * whichever style they were written in.
 */
static final char BackSlash = '\\';
static final char ForwardSlash = '/';

/**
 * Set at the end of every run, whether or not the menus were added, so reactivating the panel only
 * moves on; reset clears it.
 */
boolean updated;

/**
 * In-memory copy of the updater's properties file under the JExpress directory. It must be
 * non-null before loadUpdatePropertyList is called; installUpdater and saveUpdaterMenuSettings
 * create it.
 */
PropertyList updateProperties;

JExpressInstaller installer;
Log log;
Log errorLog;
WindowsMenus windowsMenus;
/**
 * Lets installUpdater write its defaults only once per panel lifetime, until reset or clearFields.
 */
boolean updaterInstalled;
/**
 * Holds the TellUserHowToStart value read before addItems clears it; only adding a Windows menu
 * item writes it back.
 */
boolean tellUserHowToStart;
/**
 * Launcher names (Unix and macOS) or properties file names (Windows) for Java menu items, joined
 * into the "javaMenus" update property. A new list is made on each run.
 */
Vector javaMenus;

/**
 * Only activation does anything. A second activation after a run skips straight to the next panel,
 * so the menus are not created twice.
 */
public void setActive(boolean active) {
  if (active) {
    if (updated) {
      // Already set up menus
      logMessage("menus already configured");
      showNextPanel();
    } else {
      logMessage("starting to configure menus");
      new Thread(this).start();
    }
  }
}

/**
 * Any Throwable ends in the same state as addMenus returning false: an error message, a paused bar
 * and an enabled Next button, so the user can still leave the panel.
 */
public void run() {
  installer.logToInstaller("Creating menus");
  try {
    startProgressBar();

    initMenus();
    if (addMenus()) {
      logMessage("finished configuring menus");
      pauseProgressBar();
      showNextPanel();
    } else {
      logMessage("Unable to add menus.");
      updateUpperStatusLabel("");
      updateLowerStatusLabel("Unable to add menus. See errors.log.");
      pauseProgressBar();
      // Next is enabled by hand only on failure; on success showNextPanel moves on.
      getNextButton().setEnabled(true);
    }
  } catch (Throwable e) {
    logMessage("Unable to add menus.");
    installer.logException(this, "Unable to set up menus.", e);
    updateUpperStatusLabel("");
    updateLowerStatusLabel("Unable to add menus. See errors.log.");
    pauseProgressBar();
    getNextButton().setEnabled(true);
  }
  // Set after both outcomes, so a failed run is not retried on reactivation.
  updated = true;
}

/**
 * Makes the next activation redo both the menus and the updater defaults.
 */
public void reset() {
  updated = false;
  updaterInstalled = false;
}

public String getName() {
  return "MenusPanel";
}

/**
 * Called at the start of each run so launchers from an earlier run are not reported again.
 */
private final void initMenus() {
  javaMenus = new Vector();
}

/**
 * Returns false without touching any menu when the prerequisites fail; run treats that as a
 * failure.
 */
private final boolean addMenus() {
  boolean ok = okToAddMenus();
  if (ok) {
    addItems();
  }
  return ok;
}

/**
 * Installs the updater first so that saveUpdaterMenuSettings, called inside addItem, finds an
 * update properties file to load and update.
 */
private final void addItems() {
  if (needUpdater()) {
    installUpdater();
  }

  // The flag is cleared here and written back only when addMenuItem adds a Windows item, so it
  // ends up true only if a Windows menu was created and the flag was set on entry.
  tellUserHowToStart = getPropertyList().getBooleanProperty(TellUserHowToStart);
  getPropertyList().setBooleanProperty(TellUserHowToStart, false);

  // The package name becomes the menu folder; "Applications" is used when it is not set.
  String programName = installer.getProperty("packageName", "Applications");

  // Each value is a PropertyList serialized as a string and rebuilt with fromString; a name whose
  // value is null is skipped.
  PropertyList menus = getPropertyList().getPropertyListProperty("menus");
  for (Enumeration menusEnum = menus.propertyNames();
       menusEnum.hasMoreElements();
      ) {
    String menuName = (String)menusEnum.nextElement();
    String propsString = menus.getProperty(menuName);
    if (propsString != null) {
      logMessage("---- start menu ----");
      PropertyList props = new PropertyList();
      props.fromString(propsString);
      // MenuUtilities.menuOk decides whether this menu applies; a rejected menu is logged with the
      // folder name, not the menu name.
      if (MenuUtilities.menuOk(props, getPropertyList(), log)) {
        updateProgressBarLabel(getLocalizedString("ConfiguringMenus", menuName));
        logMessage("menu name: " + menuName);
        addItem(programName, menuName, props);
        logMessage("added menu: " + menuName);
      } else {
        logMessage("not ok to add menu: " + programName);
      }
      logMessage("---- end menu ----");
    }
    // Yields only between menus, not after the last, so the progress label can repaint during long
    // runs.
    if (menusEnum.hasMoreElements()) {
      // Let the UI update
      TimeSharer.yield();
    }
  }

  // The update menu is created after all application menus, so javaMenus is complete when the list
  // is written. With several components, the update menu takes the installType name, and the
  // version file's packageName is rewritten to match.
  if (needUpdater()) {
    String updateMenuName = programName;
    if (CustomInstaller.multipleComponents()) {
      updateMenuName = getPropertyList().getProperty("installType", programName);
      logMessage("creating updater for " + updateMenuName);
      configVersionInfo(updateMenuName);
    }
    createUpdateOnDemandMenu(programName, updateMenuName);
    Enumeration jEnum = javaMenus.elements();
    // The "javaMenus" property is written only when at least one Java launcher was recorded.
    if (jEnum.hasMoreElements()) {
      addJavaMenusToUpdater();
    }
  }

}

/**
 * Gathers one menu's settings, derives the command prefix, icon path and start directory, and
 * passes them all to addMenuItem.
 */
private final void addItem(String programName, String menuName, PropertyList props) {

  boolean UseJavaConsole = false;
  String dir = getApplicationDirectory();
  // Both prefixes use the same classpath; only the JVM executable differs, chosen by
  // JRE.getNativeExecutable from the console flag.
  String guiCommandPrefix = getCommandPrefix(dir, getClasspath(), UseJavaConsole);
  String consoleCommandPrefix = getCommandPrefix(dir, getClasspath(), !UseJavaConsole);
  String commandPrefix = guiCommandPrefix;

  String longName = props.getProperty("longName");
  String shortName = props.getProperty("shortName");
  boolean useJavaCommandPrefix = getUseJavaCommandPrefix(props);
  boolean useJavaConsole = getUseJavaConsole(props);
  boolean useSwing = getUseSwing(props);
  String executableFile = getExecutableFile(props);
  String commandLineArguments = getCommandLineArguments(props);
  String iconName = props.getProperty("iconFilename");

  if (needUpdater()) {
    // Called once per menu, and each call overwrites the same "useJavaConsole" update property, so
    // the last menu processed decides the value.
    saveUpdaterMenuSettings(useJavaConsole);
    // A Java menu that auto-updates on every start is launched through the updater, so Swing is
    // forced on for it.
    if (installer.getPropertyList().getBooleanProperty("autoupdateEveryStartup") &&
	useJavaCommandPrefix) {
      useSwing = true;
    }
  }

  if (useJavaConsole) {
    commandPrefix = consoleCommandPrefix;
  } else {
    commandPrefix = guiCommandPrefix;
  }

  String iconFilename;
  // Only the icon's base name is kept, placed in the JExpress directory under the application
  // directory. For example, "images/app" or "images\app" becomes
  // <dir>/<UserJExpressDirectory>/app.
  if (iconName != null && iconName.length() > 0) {

    // Normalize the file separators
    iconName = iconName.replace(ForwardSlash, File.separatorChar);
    iconName = iconName.replace(BackSlash, File.separatorChar);

    // Get the icon file location
    File nameFile = new File(iconName);
    File iconDir = new File(dir, UserJExpressDirectory);
    File iconFile = new File(iconDir, nameFile.getName());
    iconFilename = iconFile.getPath();
    logMessage("Path to local icon basename: " + iconFilename);
  } else {
    iconFilename = "";
    logMessage("No icon file specified for menu");
  }

  // The application directory is the start directory unless the executableFile property says
  // otherwise.
  String startDir = dir;
  if (executableFile != null) {
    executableFile = executableFile.replace(ForwardSlash, File.separatorChar);
    executableFile = executableFile.replace(BackSlash, File.separatorChar);

    // Is there an executableFile property?
    String exec = props.getProperty("executableFile", "");
    exec = exec.replace(ForwardSlash, File.separatorChar);
    exec = exec.replace(BackSlash, File.separatorChar);
    // A drive letter at index 1 ("d:\app") or a leading separator marks an absolute path; startDir
    // then becomes empty and executableFile keeps its full path.
    if (exec.indexOf(':') == 1 || // "d:\application"
	exec.indexOf(File.separatorChar) == 0) { // "\application"
      // Executable file contains the full path
      startDir = "";
      logMessage("executableFile contains the full path " + exec);
    } else {
      // Get the startDir from executableFile
      int index = exec.lastIndexOf(File.separator);
      // For a relative path such as "bin/run.exe", startDir becomes <dir>/bin and executableFile
      // is cut to "run.exe". A name with no separator leaves both unchanged.
      if (index != -1) {
        String subDir = exec.substring(0, index);
	startDir = dir + File.separator + subDir;

        // Get the executable file name
        index = executableFile.lastIndexOf(File.separator);
        if (index != -1) {
          executableFile = executableFile.substring(index+1);
        }
      }
    }
  }

  logMessage("add menu to folder: " + programName);
  // The window style is always passed as an empty string here.
  addMenuItem(programName, menuName, commandPrefix, getClasspath(), dir, 
              startDir, longName, shortName, useJavaCommandPrefix, 
              useJavaConsole, useSwing, executableFile, 
              commandLineArguments, "", iconFilename);
}

/**
 * On platforms other than Windows this always returns true. On Windows, WinCmds.exe must either be
 * extracted now or already exist in the temp directory from an earlier run.
 */
private final boolean okToAddMenus() {
  boolean ok = true;
  
  if (ok && OS.isWindows()) {
    String filename = "WinCmds.exe";
    File f = TempFiles.getFile(filename);
    boolean extracted = false;
    if (installer.extractFile(filename)) {
      extracted = true; // ok
    } else if (f.exists()) {
      // Past installer may have extracted it already
      extracted = true;
    }
    ok = extracted;
    if (!ok) {
      installer.logError("unable to extract " + f.getPath());
    }
  }

  return ok;
}

/**
 * Expands variables, adjusts the command prefix and dispatches to the builder for the current OS.
 * Windows needs a non-empty longName and other systems a non-empty shortName; otherwise nothing is
 * created and nothing is reported.
 */
private final void addMenuItem(String programName, String menuName, String commandPrefix, String classpath,
                         String installDir, String execDir, String longName, String shortName, 
                         boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, 
                         String executableFile, String commandLineArguments,
                         String windowStyle, String iconFilename) {

  if (commandLineArguments != null) {
    // AppDirVariable expands to execDir, the start directory, not installDir. Every occurrence is
    // replaced, one per loop pass.
    while (commandLineArguments.indexOf(AppDirVariable) != -1) {
      int index = commandLineArguments.indexOf(AppDirVariable);
      String newArguments = commandLineArguments.substring(0, index) + execDir + 
		            commandLineArguments.substring(index + AppDirVariable.length());
      commandLineArguments = newArguments;
    }

    String javaHome = getJavaHome();
    while (commandLineArguments.indexOf(JavaHomeVariable) != -1) {
      int index = commandLineArguments.indexOf(JavaHomeVariable);
      String newArguments = commandLineArguments.substring(0, index) + javaHome + 
		            commandLineArguments.substring(index + JavaHomeVariable.length());
      commandLineArguments = newArguments;
    }

    String userHome = getUserHome();
    while (commandLineArguments.indexOf(UserHomeVariable) != -1) {
      int index = commandLineArguments.indexOf(UserHomeVariable);
      String newArguments = commandLineArguments.substring(0, index) + userHome + 
		            commandLineArguments.substring(index + UserHomeVariable.length());
      commandLineArguments = newArguments;
    }

    // On systems whose separator is '/', every backslash in the arguments becomes '/', including
    // any that were not path separators.
    commandLineArguments = commandLineArguments.replace(BackSlash, File.separatorChar);
  }

  // Strip .class extension
  if (useJavaCommandPrefix && executableFile != null &&
      executableFile.indexOf(ClassExtension) != -1) {
    String cmdPrefix = commandPrefix.toLowerCase();
    int i = cmdPrefix.indexOf("jre");
    if (i < 0) {
      i = cmdPrefix.indexOf("java");
    }
    if (i >= 0) {
      i = executableFile.lastIndexOf(ClassExtension);
      executableFile = executableFile.substring(0, i); // remove .class
    }
  }

  // Fix up the classpath
  int cpIndex = commandPrefix.indexOf("-cp \".\" ");
  if (cpIndex == -1) {
    cpIndex = commandPrefix.indexOf("-cp . ");
  }
  if (cpIndex != -1 && !useSwing) {
    boolean changeDots = true;
    String newCommand = JRE.adjustJreClasspath(
            commandPrefix, execDir, changeDots, useSwing);
    if (newCommand != null && newCommand.length() > 0) {
      commandPrefix = newCommand;
    }
  }

  // The executable is appended after the prefix, so a trailing space keeps the two from running
  // together.
  if (!commandPrefix.endsWith(" ")) {
    commandPrefix += ' ';
  }

  // Trim off any leading and/or trailing white space
  programName = programName.trim();
  installDir = installDir.trim();
  execDir = execDir.trim();
  longName = longName.trim();
  shortName = shortName.trim();
  iconFilename = iconFilename.trim();
  iconFilename = iconFilename.replace(ForwardSlash, File.separatorChar);
  iconFilename = iconFilename.replace(BackSlash, File.separatorChar);
  executableFile = executableFile.trim();
  executableFile = executableFile.replace(ForwardSlash, File.separatorChar);
  executableFile = executableFile.replace(BackSlash, File.separatorChar);
  commandLineArguments = commandLineArguments.trim();

  logMessage("OS name is " + System.getProperty("os.name"));
  logMessage("Menu item long name is " + longName);
  logMessage("Menu item short name is " + shortName);
  logMessage("Path to icon basename is " + iconFilename);
  if (OS.isWindows()) {
    if (longName.length() > 0) {
      String windowsIconFilename = 
          getIconFilename(iconFilename, WindowsIconExtension, installDir);
      addWindowsMenuItem(programName, commandPrefix, installDir, execDir, 
                         longName, useJavaCommandPrefix, useJavaConsole, useSwing, 
                         executableFile, commandLineArguments, windowsIconFilename);
      // Adding a Windows item restores the TellUserHowToStart value that addItems cleared.
      getPropertyList().setBooleanProperty(TellUserHowToStart, tellUserHowToStart);
      saveMenuArguments(menuName, useJavaCommandPrefix, commandPrefix, 
                        executableFile, commandLineArguments);
    }
  } else if (shortName.length() > 0) {

    logMessage("OS is " + System.getProperty("os.name"));

    // Build a unix launcher? See if the OS can handle it
    // Linux must build a launcher
    // MacOS prefers to use a launcher for Java apps w/o a cl interface
    boolean buildUnixLauncher = false;
    if (OS.isMac()) {
      if (useJavaCommandPrefix && useJavaConsole) {
        buildUnixLauncher = true; // need a launcher script on MacOS for java console apps
      } else {
        buildUnixLauncher = false;
      }
    } else {
      buildUnixLauncher = true; // everthing on linux gets a launcher script
    }

    if (buildUnixLauncher) {
      String launchScriptName = shortName;
      if (OS.isMac()) {
	// On macOS the script name gets a ".command" suffix, while other Unix systems use shortName as
	// it is.
	launchScriptName = shortName + ".command"; // needs a ".command" extension
        MacOS macOS = new MacOS(log);
        macOS.setLaunchDirName(installDir);
        macOS.addLaunchScript(programName, execDir, longName, launchScriptName, 
                         useJavaCommandPrefix, useJavaConsole, useSwing, commandPrefix, 
			 executableFile, commandLineArguments, iconFilename, true);
      } else { // linux
	// On other Unix systems the icon is replaced by a KDE PNG, or XPM if the PNG cannot be had; it
	// is empty when neither is found.
	iconFilename = getKdeIconFilename(iconFilename, execDir);
        UnixOS unixOS = new UnixOS(log);
        unixOS.setLaunchDirName(installDir);
        unixOS.addLaunchScript(programName, execDir, longName, launchScriptName, 
                         useJavaCommandPrefix, useJavaConsole, useSwing, commandPrefix, 
			 executableFile, commandLineArguments, iconFilename);
      }
    } else { // Mac
      // Add a launcher application
      addMacOsLauncher(programName, commandPrefix, classpath, installDir, execDir, 
                      longName, shortName, useJavaCommandPrefix, useJavaConsole, 
		      useSwing, executableFile, commandLineArguments, iconFilename);
    }

    // Records the launcher only if a file named exactly shortName exists in execDir.
    if (useJavaCommandPrefix) {
      File f = new File(execDir, shortName); // for Unix and OS X, the shortname
      if (f.exists()) {
	javaMenus.addElement(f.getName());
      }
    }

    saveMenuArguments(menuName, useJavaCommandPrefix, commandPrefix, 
                      executableFile, commandLineArguments);

  }
}

// Save the menu's arguments as a property
void saveMenuArguments(String menuName, boolean useJavaCommandPrefix, String commandPrefix, 
                         String executableFile, String commandLineArguments) {
  // Stores the launch command as a list under "<menuName>MenuArguments": the prefix words (Java
  // menus only), then the executable, then the arguments.
  logMessage("saving menu arguments for " + menuName);
  List arguments = new Vector();
  if (useJavaCommandPrefix) { // java command
    arguments = addArguments(commandPrefix, arguments);
  }
  arguments.add(executableFile); // executable java class or application name
  logMessage("         arg: " + executableFile);
  arguments = addArguments(commandLineArguments, arguments);
  String menuArgsTitle = menuName + "MenuArguments";
  String allArguments = StringConversions.fromList(arguments);
  getPropertyList().setProperty(menuArgsTitle, allArguments);
  logMessage("saved " + menuArgsTitle + ": " + allArguments);
}

/**
 * Splits on spaces but keeps a double-quoted stretch in one word. Tracing -Dx="a b" Main: the
 * first space is at 6 and a quote at 4, so the closing quote is at 8 and the following space at 9;
 * the word is -Dx="a b", then "Main". The list passed in is appended to and returned.
 */
List addArguments(String argumentString, List arguments) {
  List list = arguments;
  String argString = argumentString;
  int spaceIndex = argString.indexOf(" ");
  while (spaceIndex != -1) {

    // Could be a quoted string, e.g. -Dapp.dir="foo bar"
    int endIndex = spaceIndex;
    int startQuoteIndex = argString.indexOf(Quote);
    // With no quote at all, startQuoteIndex is -1, which also passes this test; the end index then
    // works out to -1, so endIndex stays at the space.
    if (startQuoteIndex < spaceIndex) {
      int endQuoteIndex = argString.substring(startQuoteIndex + 1).indexOf(Quote) + startQuoteIndex + 1;
      if (endQuoteIndex != -1) {
        // When the closing quote is the last character, a space is appended so the step that
        // removes the first word ends with an empty remainder.
        if (endQuoteIndex + 1 < argString.length()) {
          if (argString.charAt(endQuoteIndex + 1) == ' ') {
            endQuoteIndex++; // include the space
          }
        } else { // endQuoteIndex is at the end of argString
          // Add a space to ensure correct behavior in the code below
          argString += ' ';
          endQuoteIndex++; // include the space ;-)
        }
        endIndex = endQuoteIndex;
      }
    }

    // grab the first word
    String arg = argString.substring(0, endIndex);
    // Consecutive spaces produce empty words, which are dropped.
    if (arg.length() > 0) {
      // Remove quotes, but not from quoted contents
      int start = 0;
      int end = arg.length() - 1;
      // Quotes are stripped only when they wrap the whole word: "a b" becomes a b, but -Dx="a b"
      // keeps its quotes.
      if (arg.charAt(start) == '"' && arg.charAt(end) == '"') {
        arg = arg.substring(start + 1, end);
      }
      list.add(arg);
      logMessage("         arg: " + arg);
    }

    // More to go?
    if (endIndex + 1 < argString.length()) {
      // Remove the first word
      argString = argString.substring(endIndex + 1);
    } else {
      argString = "";
    }

    // More to go?
    spaceIndex = argString.indexOf(" ");
  }

  // Whatever is left after the last space, such as the final word, is added here.
  if (argString.length() > 0) {
    list.add(argString);
    logMessage("         arg: " + argString);
  } 

  return list;
}

/**
 * Creates the macOS launcher for an item that needs no console script. AppDirVariable is
 * deliberately left in the JVM parameters so getExtraMacJvmParameters can replace it with a path
 * relative to the app package rather than the install directory.
 */
void addMacOsLauncher(String programName, String commandPrefix, String classpath,
                        String installDir, String execDir, 
                        String longName, String shortName, 
                        boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, 
                        String executableFile, String commandLineArguments, 
			String iconFilename) {
  boolean changeAppVariable = false;
  boolean changeJavaHomeVariable = true;
  boolean changeUserHomeVariable = true;
  String launchName = null;
  String macIconFilename = getIconFilename(iconFilename, 
		MacOsXIconExtension, installDir);
  String extraJvmParameters = getExtraMacJvmParameters(execDir,
          changeAppVariable, changeJavaHomeVariable, changeUserHomeVariable);
  String appInfo = installer.getProperty("packageName", "") 
          + " by " + installer.getProperty("author", "")
          + " (" + installer.getProperty("packageCopyright", "") + ")";
  String appVersion = installer.getProperty("packageVersion", "");
  String installedBy = installer.installerCreatedBy();
  classpath = JRE.convertOnlyFileSeparators(classpath);

  String jvmVersion = getValidJvmVersion();
  MacOS macOS = new MacOS(log);
  macOS.setLaunchDirName(installDir);
  // The installerCreatedBy string picks the builder: a value starting with "JExpress Developer"
  // uses addMacLauncher, and anything else, including null, uses addLaunchScript.
  if (installedBy != null && installedBy.startsWith("JExpress Developer")) {
    launchName = macOS.addMacLauncher(
        programName, execDir, 
        longName, shortName, 
        useJavaCommandPrefix, 
        useJavaConsole, useSwing,
        commandPrefix,
        executableFile,
        commandLineArguments,
        macIconFilename,
        appVersion,
        classpath,
        extraJvmParameters,
        jvmVersion,
        appInfo,
        installedBy);
  } else {
    launchName = macOS.addLaunchScript(
        programName, execDir, 
        longName, shortName, 
        useJavaCommandPrefix, 
        useJavaConsole, useSwing,
        commandPrefix,
        executableFile,
        commandLineArguments,
        macIconFilename,
        false);
  }

  // The returned launchName decides which file is checked and recorded for the updater.
  if (useJavaCommandPrefix) {
    File f = new File(execDir, launchName);
    if (f.exists()) {
      // Need an update menu item for each java menu item
      javaMenus.addElement(f.getName());
    }
  }
}

/**
 * Turns the installer's JVM settings into one version pattern. Required "1.4.2_05" gives "1.4.2",
 * required "1.4" gives "1.4+", and min "1.5.0" with max "1.6.0" gives "1.5.0*", because max is cut
 * to "1.", which prefixes min. With no settings, the running JVM's version is used, so "1.8.0_292"
 * gives "1.8.0+".
 */
String getValidJvmVersion() {
  String requiredVersion = installer.getProperty("jvmRequiredVersion", "");
  String minVersion = installer.getProperty("jvmMinVersion", "");
  String maxVersion = installer.getProperty("jvmMaxVersion", "");
  String jvmVersion;
  int index;
  // The required version wins over min/max. A version with two dots is exact; one with a single
  // dot or none gets '+'.
  if (requiredVersion.length() > 0) {
    jvmVersion = stripSubversion(requiredVersion);
    index = jvmVersion.indexOf(".");
    if (index != -1 && jvmVersion.length() > index) {
      // Look for a further minor version number
      index = jvmVersion.substring(index + 1).indexOf(".");
      if (index == -1) {
        // match later minor (sub) versions
        jvmVersion += '+';
      }
    } else {
      jvmVersion += '+';
    }
  } else if (minVersion.length() > 0) {
    // example: 1.4.1 - 1.4.2(*)
    jvmVersion = stripSubversion(minVersion);
    if (maxVersion.length() > 0) {
      // 1.5.0 - 1.6.0 = 1.5.*
      // 1.6.1 - 1.6.5 = 1.6.1+
      index = maxVersion.indexOf(".");
      if (index != -1 && index < maxVersion.length()) {
        // At least a major version
        maxVersion = maxVersion.substring(0, index + 1);
        // Look for patch releases
        if (minVersion.startsWith(maxVersion)) {
          jvmVersion += '*';
        } else {
          jvmVersion += '+';
        }
      } else {
        jvmVersion += '+';
      }
    } else {
      jvmVersion += '+';
    }
  } else {
    jvmVersion = stripSubversion(System.getProperty("java.version", "1.3"));
    jvmVersion += '+';
  }
  return jvmVersion;
}

/**
 * Cuts at the first underscore: "1.4.2_05" becomes "1.4.2". A version without one is returned
 * unchanged.
 */
String stripSubversion(String fullJvmVersion) {
  String strippedJvmVersion = fullJvmVersion;
  int index = fullJvmVersion.indexOf("_");
  if (index != -1) {
    strippedJvmVersion = fullJvmVersion.substring(0, index);
  }
  return strippedJvmVersion;
}

/**
 * Prefers a per-menu copy of the StartWinAppFilename launcher configured through a properties
 * file, used only for Java items. If the launcher cannot be had or any step throws, it falls back
 * to a shortcut that holds the full command.
 */
void addWindowsMenuItem(String programName, String commandPrefix, String installDir, String execDir,
                        String longName, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, 
                        String executableFile, String commandLineArguments, String iconFilename) {

  boolean needToAddMenu = true;
  logMessage("    menu name " + longName);
  logMessage("  install dir " + installDir);
  logMessage("    start dir " + execDir);
  logMessage("     use Java " + String.valueOf(useJavaCommandPrefix));
  logMessage("  use console " + String.valueOf(useJavaConsole));
  logMessage("    use Swing " + String.valueOf(useSwing));
  logMessage("   cmd prefix " + commandPrefix);
  logMessage("   executable " + executableFile);
  logMessage("     cmd args " + commandLineArguments);
  logMessage("    icon file " + iconFilename);

  File startAppFile = null;
  try {
    String filename = StartWinAppFilename;
    File f = TempFiles.getFile(filename);
    boolean ok = f.exists();
    if (!ok) {
      ok = LangUtilities.getResourceAsFile(f.getPath());
    }
    if (ok) {
      startAppFile = f;
    }
  } catch (Throwable e) {
    logMessage("using old style menus because JavaApp.exe doesn't exist ");
  }

  if (useJavaCommandPrefix && startAppFile != null && startAppFile.exists()) {
    // Use a copy of the JavaApp.exe launcher for this menu item
    String menuPrefix = longName;
    // Every space is removed from the long name to make the launcher name, so "My App" gives
    // <installDir>/MyApp.exe.
    for (int index = menuPrefix.indexOf(" "); 
         index > -1;
         index = menuPrefix.indexOf(" ")) {
      menuPrefix = menuPrefix.substring(0, index) + menuPrefix.substring(index + 1);
    }
    try {
      boolean ok = true;
      File menuFile = new File(installDir, menuPrefix + ".exe");
      String menuExecFilename = menuFile.getPath();
      // If "<exe path> <args>" fits in 120 characters, the arguments go on the shortcut; otherwise
      // they go into the properties file. For example, a 30-character path with 100 characters of
      // arguments is 131 characters, so the properties file gets them.
      int MaxWinCommand = 120;
      String menuCommandArgs = menuExecFilename + ' ' + commandLineArguments;
      String propCommandArgs;
      if (menuCommandArgs.length() <= MaxWinCommand) {
         menuCommandArgs = commandLineArguments;
         propCommandArgs = "";
      } else {
         // command line gets placed in the properties file
         menuCommandArgs = "";
         propCommandArgs = commandLineArguments;
      }
      // An existing copy is deleted first so the fresh launcher replaces it.
      if (menuFile.exists()) {
        menuFile.delete();
      }
      FileSystem.copyFile(startAppFile, menuFile);
      String propertiesFilename = createPropertiesFile(commandPrefix, installDir, execDir, longName,
                                        useJavaCommandPrefix, useJavaConsole, useSwing,
                                        executableFile, propCommandArgs, menuPrefix);
      if (propertiesFilename != null) {
	logMessage("    creating the launcher " + propertiesFilename);
        // Only the constructor is called; the object is not kept.
        new StartAppPatcher(errorLog, menuExecFilename, propertiesFilename, installDir);
	// Need an update menu item for each java menu item
	javaMenus.addElement(propertiesFilename);
      } else {
	logMessage("    unable to create launcher");
        ok = false; // something went wrong
      }
      if (ok) {
	logMessage("  menu folder " + programName);
	logMessage("    menu item " + longName);
	logMessage("  install dir " + installDir);
	logMessage("   executable " + menuFile.getName());
	logMessage("    icon file " + iconFilename);
        // Setting needToAddMenu to false afterwards stops the fallback from adding the item a
        // second time.
        windowsMenus.addMenuItem(programName, longName, installDir, menuFile.getName(), 
                             menuCommandArgs, "", iconFilename);
        needToAddMenu = false; // already added
      }
    } catch (Throwable e) {}
  }

  if (needToAddMenu) {
    // A failure is only logged from WindowsUtils.getLastError; the caller is not told.
    boolean ok = windowsMenus.addMenuItem(programName, longName, execDir, useJavaCommandPrefix, 
                         useJavaConsole, useSwing, commandPrefix, 
                         executableFile, commandLineArguments, "", iconFilename);
    if (!ok) {
      logMessage(WindowsUtils.getLastError());
    }
  }
}

/**
 * Writes the launcher's program name, executable, arguments and start directory to
 * <installDir>/<UserJExpressDirectory>/<menuPrefix>.properties. It returns that path relative to
 * installDir, or null if writing fails.
 */
String createPropertiesFile(String commandPrefix, String installDir, String execDir,
                            String longName, boolean useJavaCommandPrefix, boolean useJavaConsole, 
                            boolean useSwing, String executableFile, 
                            String commandLineArguments, String menuPrefix) {
  String propertiesFilename = null;
  String execFilename = WindowsMenus.getExecutable(execDir, useJavaCommandPrefix, useJavaConsole, 
                                                   useSwing, commandPrefix, executableFile);
  String arguments = WindowsMenus.getArguments(execDir, useJavaCommandPrefix, useJavaConsole, 
                                               useSwing, commandPrefix, 
                                               executableFile, commandLineArguments);
  // Quote the executable file if it has spaces in its name
  int spaceIndex = executableFile.indexOf(' ');
  if (spaceIndex != -1 && !executableFile.startsWith(Quote)) {
    executableFile = Quote + executableFile + Quote;
  }
  logMessage("   menuPrefix " + menuPrefix);
  logMessage(" product name " + longName);
  logMessage("   executable " + execFilename);
  logMessage("     cmd args " + arguments);
  logMessage("    start dir " + execDir);

  PropertyList list = new PropertyList();
  list.setProperty(StartAppProgramName, longName);
  list.setProperty(StartAppExecutable, execFilename);
  list.setProperty(StartAppArguments, arguments);
  list.setProperty(StartAppStartDir, execDir);

  File f = new File(installDir, UserJExpressDirectory);
  // Creates the JExpress directory first so the FileOutputStream can open the file.
  f.mkdirs();
  String filename = UserJExpressDirectory + File.separator + menuPrefix + ".properties";
  f = new File(installDir, filename);
  try {
    FileOutputStream out = new FileOutputStream(f);
    list.save(out, "Menu for "+longName);
    out.close();
    propertiesFilename = filename;
  } catch (Throwable e) {
    logMessage("unable to create propropertiesFilename: " + filename);
  }

  return propertiesFilename;
}

/**
 * Extracts the icon's base name into directory, first from <safePackageName>Jex.jar in the
 * directory's parent, then from installer resources. It returns false only when both fail.
 */
boolean extractIconFile(File f, File directory) {
  JarFile jarFile = null;
  boolean ok = true;
  String jarFilename = installer.getProperty("safePackageName") +
                       "Jex.jar";
  // The Jex.jar file is located in the parent of the JExpress directory
  File jarDir = new File(directory.getParent());
  try {
    jarFile = new JarFile(jarDir, jarFilename);
    jarFile.unarchiveFileToDirectory(f.getName(), directory);
    jarFile.close();
    jarFile = null;
    logMessage(f.getName() + " extracted from " + jarFilename
			    + " to " + directory);
  } catch (Throwable e) {
    log.write(e);
    if (installer.getResourceAsFile(f.getName(), directory.getPath())) {
      logMessage(f.getName() + " extracted from resources"
                              + " to " + directory);
    } else {
      String msg = "Unable to extract " + f.getName() 
                      + " from " + jarFilename;
      logMessage(msg);
      ok = false;
    }
  }

  // Make sure the jar file is closed
  if (jarFile != null) {
    try {
      jarFile.close();
    } catch (Throwable e) {
      log.write(e);
    }
  }
  return ok;
}

/**
 * Every setting except autoupdateNever counts as needing the updater.
 */
boolean needUpdater() {
  return !installer.getPropertyList().getBooleanProperty("autoupdateNever");
}

/**
 * Only with autoupdateOnDemand, adds an update menu item that runs the updater class through the
 * same addMenuItem path as the application menus. It is a Java, non-console, Swing item that
 * starts in the application directory and uses the updater classpath and a per-OS default icon.
 */
void createUpdateOnDemandMenu(String programName, String menuName) {
  if (installer.getPropertyList().getBooleanProperty("autoupdateOnDemand")) {
    String dir = getApplicationDirectory();
    String commandPrefix = getCommandPrefix(dir, getUpdaterClasspath());

    // Make sure the JExpress directory exists
    File updateDir = new File(dir, UserJExpressDirectory);
    updateDir.mkdirs();
    String updateIconFilename = "";
    if (OS.isWindows()) {
      updateIconFilename = getIconFilename(DefaultUpdaterIcon, WindowsIconExtension, dir);
    } else if (OS.isMac()) {
      updateIconFilename = getIconFilename(DefaultUpdaterIcon, MacOsXIconExtension, dir);
    } else {
      updateIconFilename = getKdeIconFilename(DefaultUpdaterIcon, dir);
    }
    logMessage("update icon filename " + updateIconFilename);

    String updateFilename = UpdateScriptName;
    addMenuItem(programName, menuName, commandPrefix, getUpdaterClasspath(), dir, dir,
		UpdateMenuPrefix + menuName, updateFilename, true, false, true,
		JExpressUpdaterClassName, "", "", updateIconFilename);
  }
}

/**
 * Changes only an existing settings file: if loading fails, nothing is written.
 */
void saveUpdaterMenuSettings(boolean useJavaConsole) {
  File toDir = getUpdaterDir();
  if (updateProperties == null) {
    updateProperties = new PropertyList();
  }
  if (loadUpdatePropertyList(toDir)) {
    updateProperties.setBooleanProperty("useJavaConsole", useJavaConsole);
    saveUpdatePropertyList(toDir);
  }
}

/**
 * Rewrites packageName in the version file under the JExpress directory; any failure is logged and
 * otherwise ignored.
 */
private final void configVersionInfo(String name) {
  logMessage("updating version info for " + name);
  try {
    String dir = getApplicationDirectory();
    File jexpressDir = new File(dir, UserJExpressDirectory);
    File f = new File(jexpressDir, VersionFilename);
    PropertyList versionInfo = new PropertyList();
    FileInputStream in = new FileInputStream(f);
    versionInfo.load(in); // load current properties
    in.close();
    versionInfo.setProperty("packageName", name);
    versionInfo.save(f.getPath());
    logMessage("new package name: " + versionInfo.getProperty("packageName", ""));
    logMessage("saved version info in " + f.getPath());
  } catch (Throwable e) {
    logMessage("unable to update version info for " + name);
  }
}

/**
 * Adds '.' plus the extension unless the name already ends with it, so "app" becomes "app.<ext>".
 * It extracts that base name into the JExpress directory and returns its full path only if the
 * file exists afterwards; otherwise it returns "".
 */
String getIconFilename(String iconFilename, String iconExtension, String installDir) {
  String fullIconFilename = "";
  if (iconFilename != null && iconFilename.length() > 0) {
    if (!iconFilename.endsWith(iconExtension)) {
      iconFilename = iconFilename + '.' + iconExtension;
    }
    // Get the icon file location
    File nameFile = new File(UserJExpressDirectory, iconFilename);
    File d = new File(installDir, UserJExpressDirectory);
    extractIconFile(nameFile, d);
    File iconFile = new File(d, nameFile.getName());
    if (iconFile.exists()) {
      fullIconFilename = iconFile.getPath();
    } else {
      logMessage("Unable to extract icon file: " + nameFile.getName());
      fullIconFilename = "";
    }
  } else {
    fullIconFilename = "";
  }
  logMessage("full icon filename:" + fullIconFilename);
  return fullIconFilename;
}

/**
 * PNG is tried first and XPM only when that yields an empty name.
 */
String getKdeIconFilename(String iconFilename, String installDir) {
  String kdeIconFilename = getIconFilename(iconFilename,
                                KdePngIconExtension, installDir);
  if (kdeIconFilename == null || kdeIconFilename.length() <= 0) {
    kdeIconFilename = getIconFilename(iconFilename,
                                KdeXpmIconExtension, installDir);
  }
  return kdeIconFilename;
}

/**
 * Starts from a fresh list, loads any saved settings, and fills in defaults only when no file
 * could be loaded. The JVM parameters, user classpath and download URL are refreshed either way.
 * updaterInstalled is set even after an exception, so a failure is not retried in this run.
 */
void installUpdater() {
  if (!updaterInstalled) {
    try {
      File toDir = getUpdaterDir();

      updateProperties = new PropertyList();
      if (!loadUpdatePropertyList(toDir)) {
        // No saved properties yet, so set defaults
        updateProperties.setProperty("maxMinsToDownloadFile", 15);
        updateProperties.setProperty("proxyPassword", "");
        updateProperties.setProperty("proxyUserName", "");
        updateProperties.setProperty("password", "");
        updateProperties.setProperty("userName", "");
      }
      boolean changeAppVariable = true;
      boolean changeJavaHomeVariable = true;
      boolean changeUserHomeVariable = true;
      String extraJvmParameters = getExtraJvmParameters(getApplicationDirectory(),
                           changeAppVariable, changeJavaHomeVariable, changeUserHomeVariable);
      updateProperties.setProperty("jvmParameters", extraJvmParameters);
      String userClasspath = installer.getUserClasspath();
      updateProperties.setProperty("userClasspath", userClasspath);
      String updateUrl = installer.getProperty("downloadUrl");
      updateProperties.setProperty("downloadUrl", updateUrl);
      saveUpdatePropertyList(toDir);
    } catch (Throwable e) {
      installer.logException(this, "Unable to install auto-update.", e);
    }
    updaterInstalled = true;
  }
}

/**
 * Convenience overload that loads from the default updater directory.
 */
private final boolean loadUpdatePropertyList() {
  boolean ok = false;
  File toDir = getUpdaterDir();
  ok = loadUpdatePropertyList(toDir);
  return ok;
}

/**
 * Loads into the existing updateProperties, so it must be non-null; any exception, including a
 * missing file, returns false.
 */
private final boolean loadUpdatePropertyList(File toDir) {
  boolean ok = false;
  try {
    FileInputStream in = new FileInputStream(updatePropertiesFilename(toDir));
    if (in != null) {
      updateProperties.load(in);
      in.close();
      ok = true;
    }
  } catch (Throwable pe) {
    ok = false;
  }
  return ok;
}

public boolean saveUpdatePropertyList() {
  boolean ok = false;
  File toDir = getUpdaterDir();
  ok = saveUpdatePropertyList(toDir);
  return ok;
}

/**
 * Writes the whole in-memory list, replacing the file; returns false and logs on failure.
 */
public boolean saveUpdatePropertyList(File toDir) {
  boolean ok = false;
  String updateFilename = updatePropertiesFilename(toDir);
  try {
    FileOutputStream out = new FileOutputStream(updateFilename);
    updateProperties.save(out, "JExpress Update Properties");
    out.close();
    ok = true;
  } catch (Throwable e) {
    ok = false;
    logMessage("unable to save update properties " + updateFilename);
  }
  return ok;
}

/**
 * Returns null if the directory cannot be formed; the exception is logged as an update failure.
 */
private final File getUpdaterDir() {
  File toDir = null;
  try {
    toDir = new File(getApplicationDirectory(), UserJExpressDirectory);
  } catch (Throwable e) {
    installer.logException(this, "Unable to install auto-update.", e);
  }
  return toDir;
}

private final String updatePropertiesFilename(File toDir) {
  File f = new File(toDir, UserUpdatePropertiesFilename);
  return f.getPath();
}

/**
 * Joins the names with commas, so ["A", "B"] gives "A,B". The file is reloaded first so settings
 * saved by earlier steps are kept, and nothing is written if the load fails.
 */
private final void addJavaMenusToUpdater() {
  String listOfFilenames = "";
  for (Enumeration menusEnum = javaMenus.elements();
       menusEnum.hasMoreElements();
      ) {
    if (listOfFilenames.length() > 0) {
      listOfFilenames += ',';
    }
    String filename = (String)menusEnum.nextElement();
    listOfFilenames += filename;
  }
  if (loadUpdatePropertyList()) {
    updateProperties.setProperty("javaMenus", listOfFilenames);
    saveUpdatePropertyList();
  }
}

/**
 * Uses the non-console JVM executable.
 */
private final String getCommandPrefix(String appDir, String classpath) {
  boolean UseJavaConsole = false;
  return getCommandPrefix(appDir, classpath, UseJavaConsole);
}

/**
 * Builds "<exe> <jvm params>-cp <classpath> ". The parameters already end with a space when
 * present, so empty parameters give "<exe> -cp <classpath> ". A classpath or executable with
 * spaces is quoted unless it already holds, or starts with, a quote.
 */
private final String getCommandPrefix(String appDir, String classpath, 
                                      boolean useJavaConsole) {
  String jvmCommandName = installer.getProperty("jvmCommandName", "");
  logMessage("jvm command name is " + jvmCommandName);
  String executable = JRE.getNativeExecutable(jvmCommandName, useJavaConsole);
  if (OS.isWindows()) {
    // Use the short form of the path
    String execCommand = WindowsCommands.getAncientShortPath(executable);
    if (execCommand != null && execCommand.length() > 0) {
      executable = execCommand;
    }
  }
  logMessage("executable is " + executable);
  boolean changeAppVariable = true;
  boolean changeJavaHomeVariable = true;
  boolean changeUserHomeVariable = true;
  String extraJvmParameters = getExtraJvmParameters(appDir,
          changeAppVariable, changeJavaHomeVariable, changeUserHomeVariable);
  if (classpath.indexOf(" ") != -1 && classpath.indexOf("\"") == -1) {
    classpath = "\"" + classpath + "\"";
  }
  logMessage("classpath is " + classpath);
  // Quote the executable if it contains spaces and isn't quoted yet
  if (executable.indexOf(" ") != -1 && !executable.startsWith("\"")) {
    executable = '\"' + executable + '\"';
  }
  return executable + ' ' + extraJvmParameters + "-cp " + classpath + ' ';
}

/**
 * Returns installJvmParameters with a trailing space, the selected variables expanded and
 * separators converted by JRE.convertOnlyFileSeparators. It returns "" when the property is empty,
 * and then nothing else is applied.
 */
String getExtraJvmParameters(String appDir, boolean changeAppVariable,
               boolean changeJavaHomeVariable, boolean changeUserHomeVariable) {
  String extraJvmParameters = installer.getProperty("installJvmParameters", "");
  if (extraJvmParameters.length() > 0) {
    if (!extraJvmParameters.endsWith(" ")) {
      extraJvmParameters = extraJvmParameters + ' ';
    }

    if (changeAppVariable) {
      while (extraJvmParameters.indexOf(AppDirVariable) != -1) {
        int index = extraJvmParameters.indexOf(AppDirVariable);
        String newArguments = extraJvmParameters.substring(0, index) + appDir + 
                              extraJvmParameters.substring(index + AppDirVariable.length());
        extraJvmParameters = newArguments;
      }
    }

    if (changeJavaHomeVariable) {
      String javaHome = getJavaHome();
      logMessage("javaHome is " + javaHome);
      while (extraJvmParameters.indexOf(JavaHomeVariable) != -1) {
        int index = extraJvmParameters.indexOf(JavaHomeVariable);
        String newArguments = extraJvmParameters.substring(0, index) + javaHome + 
                              extraJvmParameters.substring(index + JavaHomeVariable.length());
        extraJvmParameters = newArguments;
      }
    }

    if (changeUserHomeVariable) {
      String userHome = getUserHome();
      logMessage("userHome is " + userHome);
      while (extraJvmParameters.indexOf(UserHomeVariable) != -1) {
        int index = extraJvmParameters.indexOf(UserHomeVariable);
        String newArguments = extraJvmParameters.substring(0, index) + userHome + 
                              extraJvmParameters.substring(index + UserHomeVariable.length());
        extraJvmParameters = newArguments;
      }
    }

    extraJvmParameters = JRE.convertOnlyFileSeparators(extraJvmParameters);
  }
  logMessage("jvmParameters are " + extraJvmParameters);

  return extraJvmParameters;
}

/**
 * Replaces each AppDirVariable left by getExtraJvmParameters with the literal "$APP_PACKAGE/..".
 * Callers pass changeAppVariable as false so the variable survives to this step.
 */
String getExtraMacJvmParameters(String appDir, boolean changeAppVariable,
               boolean changeJavaHomeVariable, boolean changeUserHomeVariable) {
  String extraJvmParameters = getExtraJvmParameters(appDir, 
                  changeAppVariable, changeJavaHomeVariable, changeUserHomeVariable);
  if (extraJvmParameters.length() > 0) {
    if (!extraJvmParameters.endsWith(" ")) {
      extraJvmParameters = extraJvmParameters + ' ';
    }
    while (extraJvmParameters.indexOf(AppDirVariable) != -1) {
      int index = extraJvmParameters.indexOf(AppDirVariable);
      String newArguments = extraJvmParameters.substring(0, index) + 
                    "$APP_PACKAGE/.." + 
                    extraJvmParameters.substring(index + AppDirVariable.length());
      extraJvmParameters = newArguments;
    }
  }
  logMessage("mac jvmParameters are " + extraJvmParameters);
  return extraJvmParameters;
}

/**
 * For every-startup updates the updater jar replaces the user classpath for every menu.
 */
String getClasspath() {
  String classpath;
  if (installer.getPropertyList().getBooleanProperty("autoupdateEveryStartup")) {
    classpath = getUpdaterClasspath(); // ensure the updater is in the classpath
    logMessage("classpath with auto-update is " + classpath);
  } else {
    classpath = installer.getUserClasspath();
    logMessage("classpath is " + classpath);
  }
  return classpath;
}

/**
 * A relative path, "./<UserJExpressDirectory>/JExpressUpdater.jar" on Unix, so it resolves against
 * the launcher's start directory.
 */
String getUpdaterClasspath() {
  return "." + File.separator + UserJExpressDirectory +
                         File.separator + getUpdaterJarFilename();
}

/**
 * Returns the application directory, shortened on Windows and quoted when it contains spaces.
 */
String getCurrentDir() {
  String currentDir = getApplicationDirectory();
  if (OS.isWindows()) {
    // Use the short form of the path
    currentDir = WindowsCommands.getAncientShortPath(currentDir);
  }
  if (currentDir.indexOf(" ") != -1) {
    currentDir = '\"' + currentDir + '\"';
  }
  return currentDir;
}

boolean getUseJavaCommandPrefix(PropertyList props) {
  boolean useJavaPrefix = props.getBooleanProperty("useJavaCommandPrefix");
  return useJavaPrefix;
}

boolean getUseJavaConsole(PropertyList props) {
  // Menus without the property are treated as GUI apps without a console.
  boolean useJavaConsole = props.getBooleanProperty("useJavaConsole", false);
  return useJavaConsole;
}

boolean getUseSwing(PropertyList props) {
  // Swing is assumed when the menu does not say.
  boolean useSwing = props.getBooleanProperty("useSwing", true);
  return useSwing;
}

/**
 * True only when the installer setting is on and this menu launches Java.
 */
boolean autoupdateEveryStartup(PropertyList props) {
  boolean everyStartup = false;
  if (installer.getPropertyList().getBooleanProperty("autoupdateEveryStartup") &&
      getUseJavaCommandPrefix(props)) {
    // Only applies to Java applications
    everyStartup = true;
  }
  return everyStartup;
}

/**
 * For every-startup updates the updater class runs in place of the application, and the
 * application's executable moves into the arguments.
 */
String getExecutableFile(PropertyList props) {
  String exec;
  if (autoupdateEveryStartup(props)) {
    exec = JExpressUpdaterClassName;
  } else {
    exec = props.getProperty("executableFile");
  }
  return exec;
}

String getCommandLineArguments(PropertyList props) {
  String args;
  if (autoupdateEveryStartup(props)) {
    args = getUpdateEveryStartupCommandLineArguments(props);
  } else {
    args = props.getProperty("commandLineArguments", "");
  }
  return args;
}

/**
 * Puts the application's executable, quoted if it has spaces, before its own arguments so the
 * updater receives it. "My App" with "-x" gives "\"My App\" -x". The executableFile property must
 * be present.
 */
String getUpdateEveryStartupCommandLineArguments(PropertyList props) {
  String arguments = props.getProperty("commandLineArguments", "");
  String executableFile = props.getProperty("executableFile");
  if (executableFile.indexOf(" ") != -1) {
    executableFile = '\"' + executableFile + '\"';
  }
  return executableFile + ' ' + arguments;
}

String getUpdaterJarFilename() {
  return "JExpressUpdater.jar";
}

String getApplicationDirectory() {
  return installer.getProperty("applicationDirectory");
}

/**
 * Drops one trailing separator, so "/usr/java/" becomes "/usr/java", keeping substituted paths
 * from doubling the separator.
 */
private final String getJavaHome() {
  String javaHome = JRE.getJavaHome();
  if (javaHome.endsWith(File.separator)) {
    int i = javaHome.lastIndexOf(File.separator);
    javaHome = javaHome.substring(0, i);
  }
  return javaHome;
}

private final String getUserHome() {
  String userHome = System.getProperty("user.home", "");
  if (userHome.endsWith(File.separator)) {
    int i = userHome.lastIndexOf(File.separator);
    userHome = userHome.substring(0, i);
  }
  return userHome;
}

/**
 * Writes to this panel's own "menus" log, not errorLog.
 */
private final void logMessage(String message) {
  log.write(message);
}

/**
 * javaMenus stays null until initMenus runs at the start of a run.
 */
private final void clearFields() {
  updateProperties = null;
  updaterInstalled = false;
  tellUserHowToStart = false;
  javaMenus = null;
}

/**
 * Clears state before assigning the logs and installer; setActive must be called to start any
 * work.
 */
public SetupMenusPanel(PropertyList properties, Log errorLog) {
  super(properties, errorLog);
  clearFields();
  this.errorLog = errorLog;
  this.log = new Log("menus");
  this.installer = JExpressInstaller.getInstaller();
  this.updated = false;
  String configuringMessage = getLocalizedString("Configuring");
  String menusMessage = getLocalizedString("SettingUpMenus");
  String barMessage = configuringMessage + ' ' + menusMessage;
  initPanel(configuringMessage, menusMessage, barMessage);
  windowsMenus = new WindowsMenus();
}

}
