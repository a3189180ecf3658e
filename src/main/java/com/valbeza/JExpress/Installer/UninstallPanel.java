/*
 * Prepares the uninstaller for an installed application, as a wizard panel whose work runs on a
 * background thread started by setActive. run() derives the program name and registry ID from the
 * install properties, creates the per-application directory, then branches to Windows or Unix
 * setup; any Throwable there is caught and shown on the panel's labels. On Windows it copies the
 * WinCmds helper, extracts the uninstaller jar, builds either a patched Uninstall.exe launcher or
 * a batch file, records everything to remove in a CustomUninstaller, and writes the uninstall
 * command to the registry. On Unix it records launch scripts, menu entries, update files and menu
 * folders for removal, then writes a launch script or Mac launcher that runs the uninstaller jar.
 * The uninstallDone flag makes later activations skip straight to the next panel until reset()
 * clears it.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.MacOS;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.UnixOS;
import com.valbeza.runtime.WindowsCommands;
import com.valbeza.runtime.WindowsConstants;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.JLabel;

/**
 * Defines the PanelFrame that sets up the uninstaller for the installed
 * application.
 *
 */
public class UninstallPanel extends StatusPanel implements Runnable , JExpressConstants , WindowsConstants , InstallerConstants , InstallPropertyNames
{
    /**
     * Registry location Windows reads for its list of removable programs; each install adds a
     * subkey named programID beneath it.
     */
    static final String KeyPrefix = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
    static final String Quote = "\"";
    /**
     * Also names this panel's Log and the launcher that writeUnixUninstallScript creates in
     * appDir, which is why writeUnixCommandFile records files with this name for deletion.
     */
    static final String UninstallSpecFilename = UninstallInstructions;  // the file CustomUninstaller writes
    /**
     * Written into appDir only when createWinUninstallExe cannot produce an Uninstall.exe
     * launcher.
     */
    static final String UninstallBatchFilename = "Uninstall.bat";

    JLabel settingUpLabel;
    JLabel uninstallNoticeLabel;
    
    /**
     * Set at the end of run() whether setup succeeded or failed, so reactivating the panel moves
     * on instead of repeating the work; only reset() clears it.
     */
    boolean uninstallDone;
    JExpressInstaller installer;
    String programName;
    String programID;
    
    String appDir;
    String javaHomeDir;
    File jExpressDir;
    File commandFile;
    /**
     * Helper executable inside jExpressDir that writeWindowsCommandFile passes to runThirdPartyApp
     * with the registry and menu spec files.
     */
    File winPgmsExe;
    /**
     * Starts as a bare relative name; copyUninstallerJar replaces it with the jar's copied
     * location, so the command lines built later point at where the jar actually landed.
     */
    File uninstallFile;
    
    WindowsRegistry windowsRegistry;
    /**
     * log is named after the uninstall spec file and stopped at the end of run(); errorLog comes
     * from the constructor and is handed to StartAppPatcher.
     */
    Log log, errorLog;
    
    /**
     * Deactivation does nothing. The work runs on a new thread so the wizard stays responsive, and
     * that thread calls showNextPanel itself when finished.
     */
    public void setActive(boolean active)
    {
        if (active) {
            if (!uninstallDone) {
                new Thread(this).start();
            } else {
                showNextPanel();
            }
        } 
    }
    
    /**
     * The steps run in order: derive IDs, create jExpressDir, choose the JVM home, then do the
     * platform setup. Whatever the outcome, the flag is set, logging stops and the wizard
     * advances.
     */
    public void run()
    {
        startProgressBar();
        
        installer.logToInstaller("Installing uninstaller");
        
        programName = getPropertyList().getProperty("packageName");
        programID    = programName.trim();
        // With several components each install type gets its own ID after the product's name, so
        // uninstall entries for different types, or for the same type of two products, don't
        // share one key.
        if (installer.multipleComponents()) {
            // For example, package "Editor" with installType "Full" gives the ID "Editor Full",
            // which becomes the registry subkey and the CustomUninstaller save name.
            programID = programID + ' ' + getPropertyList().getProperty("installType").trim();
        }

        appDir = getPropertyList().getProperty("applicationDirectory");
        
        String msg = null;
        
        jExpressDir = new File(appDir, UserJExpressDirectory);
        // Created before any file is placed in it; both platform branches write or copy into this
        // directory.
        jExpressDir.mkdirs();
        
        commandFile = new File(jExpressDir, UninstallSpecFilename);
        winPgmsExe = new File(jExpressDir, "WinCmds.exe");
        javaHomeDir = JRE.getJavaHome();
        // With no Java home reported, jExpressDir is used instead, so getUninstallerJar's first
        // copy attempt goes into the application's own folder.
        if (javaHomeDir.length() <= 0) {
            javaHomeDir = jExpressDir.getPath();
        }
        
        String uninstallFilename = "JExpressUninstaller.jar";
        
        // Only the name of this relative File is used until copyUninstallerJar sets the real
        // location.
        uninstallFile = new File(uninstallFilename);
        log.write("uninstall filename " + uninstallFilename);

        // Catching Throwable turns any failure, errors included, into the localized NoUninstaller
        // notice rather than stopping the wizard thread.
        try {
            if (OS.isWindows()) {
                createWindowsUninstall();
            } else {
                createUnixUninstall();
            }
        } catch (Throwable t) {
            msg = this.getLocalizedString("NoUninstaller");
            installer.logException(this, msg, t);
        }
        
        uninstallDone = true;
        
        // The labels change only on failure; a successful run leaves the setting-up text showing
        // until the next panel appears.
        if (msg != null) {
            UiLayoutUtilities.update(settingUpLabel, "");
            UiLayoutUtilities.update(uninstallNoticeLabel, msg);
        }
        
        log.stopLogging();
        
        pauseProgressBar();

        showNextPanel();
    }
    
    public void reset()
    {
        uninstallDone = false;
    }
    
    /**
     * Needs WinCmds.exe; without it nothing is set up and the failure is only logged. Otherwise it
     * chooses the exe or batch uninstaller, then records and registers everything through one
     * CustomUninstaller.
     */
    void createWindowsUninstall()
    {
        File f = TempFiles.getFile("WinCmds.exe");
        // getWindowsExe extracts and copies the helper; a temp copy left from an earlier
        // extraction also counts, so setup continues even if getWindowsExe reported failure.
        if (getWindowsExe("WinCmds.exe") || f.exists()) {
            try {
                FileSystem.copyFile(f.getPath(), this.jExpressDir.getPath());
            } catch (Throwable t) {
                log.write("unable to copy " + "WinCmds.exe" + " to " + jExpressDir.getPath());
            }

            // The jar's result is not used to stop setup; a missing jar is only logged and the
            // launcher is still built.
            getUninstallerJar(uninstallFile.getName());
            f = new File(this.uninstallFile.getName());
            if (!f.exists()) {
                log.write("unable to extract uninstaller jar file " + uninstallFile.getName());
            }
            // A launcher exe is preferred; a null result switches to the batch file. In that case
            // the file recorded for deletion is the batch path instead of the exe path.
            String uninstallString = createWinUninstallExe(commandFile);
            String uninstallFilename = uninstallString;
            if (uninstallString == null) {
                uninstallString = createUninstallBatchFile(commandFile);
                uninstallFilename = new File(appDir, UninstallBatchFilename).getPath();
            }

            CustomUninstaller customUninstaller = new CustomUninstaller();
            if (customUninstaller != null) {
                // Clears a stale uninstall key for this programID before registerWindowsUninstall
                // writes it anew.
                customUninstaller.deleteWindowsRegistryEntry(KeyPrefix, programID);
                this.createWindowsMenusDeleteInfo(customUninstaller);
                writeWindowsCommandFile(customUninstaller);
                registerWindowsUninstall(uninstallString);
                customUninstaller.deleteFile(uninstallFilename);
                customUninstaller.deleteDirIfEmpty(appDir);
                // Called last, after every deletion above has been recorded.
                customUninstaller.save(appDir, programID);
            } else {
                log.write("Unable to configure JExpressUninstaller.");
            }
        } else {
            log.write("unable to get " + "WinCmds.exe");
        }
    }
    
    /**
     * The deletion list is written before the jar is fetched, so it is saved even when the jar
     * cannot be extracted; only the launch script depends on the jar.
     */
    void createUnixUninstall()
    {
        writeUnixCommandFile(commandFile);
        
        if (getUninstallerJar(uninstallFile.getName())) {
            writeUnixUninstallScript(commandFile);
        } else {
            log.write("unable to get " + uninstallFile.getName());
        }
    }

    String getApplicationDirectory()
    {
        return installer.getProperty("applicationDirectory");
    }
    
    /**
     * On Windows File.separator is a backslash, so programID "Editor Full" yields KeyPrefix
     * followed by "\Editor Full".
     */
    String getWindowsProgramKey()
    {
        return KeyPrefix + File.separator + programID;
    }
    
    /**
     * Returns true only when the copy into jExpressDir succeeds. An extraction failure is
     * tolerated if the temp file already exists. Copy failures are logged with their exception,
     * extraction failures as errors.
     */
    boolean getWindowsExe(String filename)
    {
        boolean ok = false;
        
        File f = TempFiles.getFile(filename);
        if (installer.extractFile(filename) || f.exists()) {
            try {
                FileSystem.copyFile(f.getPath(), jExpressDir);
                ok = true;
                log.write("copied " + filename + " to " + jExpressDir);
            } catch (Throwable t) {
                installer.logException(this, "Unable to copy " + f.getPath() + " to " + jExpressDir.getPath(), t);
            }
        } else {
            installer.logError("Unable to extract file " + filename);
        }
        
        return ok;
    }
        
    /**
     * The "menus" property holds a nested list whose values are serialized PropertyLists. Each
     * menu that passes MenuUtilities.menuOk has its item, named by longName or else shortName,
     * recorded for removal from the programName folder for the current user.
     */
    void createWindowsMenusDeleteInfo(CustomUninstaller customUninstaller)
    {
        PropertyList menus = getPropertyList().getPropertyListProperty("menus");
        
        for (Enumeration items = menus.propertyNames(); items.hasMoreElements();) {
            String name = (String) items.nextElement();
            String propsString = menus.getProperty(name);
            if (propsString != null) {
                PropertyList props = new PropertyList();
                props.fromString(propsString);
                String menuName = props.getProperty("longName");
                if (menuName == null || menuName.length() <= 0) {
                    menuName = props.getProperty("shortName");
                }
                if (MenuUtilities.menuOk(props, getPropertyList(), log)) {
                    customUninstaller.deleteWindowsMenuItem(programName, menuName, "currentUser");
                }
            }
        }
        
        // Remove the update menu item when updates run on demand.
        if (installer.getPropertyList().getBooleanProperty("autoupdateOnDemand")) {
            // The update item is named UpdateMenuPrefix followed by programName, so removal must
            // build the same name.
            customUninstaller.deleteWindowsMenuItem(programName, UpdateMenuPrefix + programName, "currentUser");
        }
    }
    
    /**
     * Each pass removes the first remaining space and searches again, so every space goes; "My
     * Cool App" becomes "MyCoolApp". The result names the launcher's .exe and .properties files.
     */
    String getLauncherName(String menuName)
    {
        String launcherName = menuName;
        
        for (int i = launcherName.indexOf(" "); i > -1; i = launcherName.indexOf(" ")) {
            launcherName = launcherName.substring(0, i) + launcherName.substring(i + 1);
        }
        
        return launcherName;
    }
    
    void writeWindowsCommandFile(CustomUninstaller customUninstaller)
    {
        // The WinCmds helper is run in "registry" and "programsMenu" modes, each given a spec file
        // path inside jExpressDir.
        File specReg = new File(this.jExpressDir, "specreg");
        String[] regArgs = { "registry", specReg.getPath() };
        customUninstaller.runThirdPartyApp(winPgmsExe.getPath(), regArgs);
        
        File specMenu = new File(this.jExpressDir, "specmenu");
        String[] menuArgs = { "programsMenu", specMenu.getPath() };
        customUninstaller.runThirdPartyApp(winPgmsExe.getPath(), menuArgs);

        // Remove the menu launcher files.
        boolean multiInstaller = false;
        String installType = "";
        if (CustomInstaller.multipleFileGroups() || CustomInstaller.multipleComponents() || CustomInstaller.multipleDirInstall()) {
            multiInstaller = true;
            installType = getPropertyList().getProperty("installType", "").trim();
        }
        
        PropertyList menus = getPropertyList().getPropertyListProperty("menus");
        
        for (Enumeration items = menus.propertyNames(); items.hasMoreElements();) {
            String name = (String) items.nextElement();
            String propsString = menus.getProperty(name);
            if (propsString != null) {
                PropertyList props = new PropertyList();
                props.fromString(propsString);
                String menuName = props.getProperty("longName");
                String associatedInstallType = props.getProperty("associatedInstallType", "").trim();
                if (menuName == null || menuName.length() <= 0) {
                    menuName = props.getProperty("shortName");
                }
                if (MenuUtilities.menuOk(props, getPropertyList(), log)) {
                    // Launchers sit in appDir as name.exe and their settings in jExpressDir as
                    // name.properties; both names come from the space-free menu name.
                    String launcherName = getLauncherName(menuName);
                    customUninstaller.deleteFile(appDir + File.separator + launcherName + ".exe");
                    customUninstaller.deleteFile(jExpressDir + File.separator + launcherName + ".properties");
                }
            }
        }
        // Delete the update control file unless updates are disabled.
        if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {
            File updatePropertiesFile = new File(jExpressDir, UserUpdatePropertiesFilename);
            customUninstaller.deleteFile(updatePropertiesFile.getPath());
        }
        
        // Delete the manifest file if it exists.
        customUninstaller.deleteManifest(appDir);
    }
    
    /**
     * Creates the subkey, then sets DisplayName and UninstallString, the values Windows reads to
     * list the program and to run its uninstaller. DisplayName is programID, so it shows the
     * install type when there are multiple components.
     */
    void registerWindowsUninstall(String uninstallString)
    {
        String programsKey = getWindowsProgramKey();
        WindowsRegistry.addWindowsRegistry(KeyPrefix, programID, "");
        log.write("added key to registry: " + KeyPrefix);
        log.write("                       " + programID);
        
        WindowsRegistry.replaceWindowsRegistry(programsKey, "DisplayName", programID);
        log.write("added key to registry: " + programsKey + "\\DisplayName");
        log.write("                       " + programID);
        
        WindowsRegistry.replaceWindowsRegistry(programsKey, "UninstallString", uninstallString);
        log.write("added key to registry: " + programsKey + "\\UninstallString");
        log.write("                       " + uninstallString);
    }

    /**
     * Copies the launcher template to appDir/Uninstall.exe, writes its properties and patches it
     * with StartAppPatcher. Returns the exe's short path, or null when the template is unavailable
     * or any step fails, which makes the caller write the batch file.
     */
    private final String createWinUninstallExe(File commandFile)
    {
        String uninstallCommandLine = null;
        
        File startAppFile = null;
        try {
            startAppFile = TempFiles.getFile(StartWinAppFilename);
            // The template is kept if it is already in the temp files or can be extracted from
            // resources; otherwise it is cleared to null.
            if (startAppFile != null && !startAppFile.exists() && !LangUtilities.getResourceAsFile(startAppFile.getPath())) {
                startAppFile = null;
            }
        } catch (Throwable t) {
            log.write("using old style uninstaller because JavaApp.exe doesn't exist ");
        }
        if (startAppFile != null && startAppFile.exists()) {
            try {
                boolean ok = true;
                
                File exeFile = new File(appDir, "Uninstall.exe");
                String exeFilename = exeFile.getPath();
                // A launcher left from an earlier install is removed before the template is copied
                // in.
                if (exeFile.exists()) {
                    exeFile.delete();
                }
                FileSystem.copyFile(startAppFile, exeFile);
                
                String propertiesFilename = createPropertiesFile(commandFile);

                if (propertiesFilename != null) {
                    log.write("    creating the launcher " + propertiesFilename);
                    // The patching is done by the constructor; the object itself is not kept.
                    new StartAppPatcher(errorLog, exeFilename, propertiesFilename, appDir);
                } else {
                    log.write("    unable to create launcher");
                    ok = false;
                }
                
                if (ok) {
                    // The short path form avoids spaces in the command stored as UninstallString.
                    uninstallCommandLine = getWindowsShortName(exeFile);
                    log.write("launch command for uninstaller: " + uninstallCommandLine);
                }
            } catch (Throwable t) {
                // A null result makes the caller fall back to the batch file.
            } 
        }
        
        return uninstallCommandLine;
    }

    /**
     * Builds the launcher settings: program name, JVM executable, "-cp <jar> <uninstaller class>"
     * arguments and appDir as start directory. Saves them to Uninstall.properties in jExpressDir
     * and returns that path relative to appDir, or null if writing fails.
     */
    String createPropertiesFile(File commandFile)
    {        
        String jvmCommandName = installer.getProperty("jvmCommandName", "");
        
        String executable = JRE.getNativeExecutable(jvmCommandName);

        // The short path is used when WindowsCommands provides one; a null or empty result keeps
        // the full executable path.
        String exe = WindowsCommands.getAncientShortPath(executable);
        if (exe == null || exe.length() <= 0) {
            exe = executable;
        }

        log.write("jvm command name is " + jvmCommandName);
        log.write("jvm executable is " + executable);
        log.write("jvm exe is " + exe);

        // A long path with spaces is quoted unless it is already quoted.
        int spaceIndex = exe.indexOf(' ');
        // For example, C:\Program Files\Java\bin\javaw.exe becomes "C:\Program
        // Files\Java\bin\javaw.exe" with quotes, so the space does not split the command.
        if (spaceIndex != -1 && !exe.startsWith(Quote)) {
            exe = Quote + exe + '"';
        }
        String uninstallFilePath = this.getWinFilenameCommand(uninstallFile);
        String classpath = uninstallFilePath;
        String commandFilePath = getWinFilenameCommand(commandFile);
        String appPath = getWinFilenameCommand(appDir);
        // Runs the uninstaller class from the copied jar; the jar path is short-form and quoted if
        // it still holds a space.
        String arguments = "-cp " + classpath + ' ' + JExpressUninstallerClassName;

        PropertyList list = new PropertyList();
        list.setProperty(StartAppProgramName, "Uninstall");
        list.setProperty(StartAppExecutable, exe);
        list.setProperty(StartAppArguments, arguments);
        list.setProperty(StartAppStartDir, appPath);
        
        File f = new File(appDir, UserJExpressDirectory);
        f.mkdirs();

        // Kept relative to appDir, which is also passed to StartAppPatcher.
        String propertiesFilename = UserJExpressDirectory + File.separator + "Uninstall.properties";
        f = new File(appDir, propertiesFilename);
        try {
            FileOutputStream out = new FileOutputStream(f);
            list.save(out, "Menu for Uninstaller");
            out.close();
        } catch (Throwable t) {
            log.write("unable to create propropertiesFilename: " + propertiesFilename);
            propertiesFilename = null;
        }

        return propertiesFilename;
    }
    
    /**
     * Writes a batch file that echoes a message, changes to appDir and runs the JVM command.
     * Returns a command line such as CMD.exe /c followed by the batch path. If writing fails, the
     * exception is logged and the initial empty command is returned.
     */
    private final String createUninstallBatchFile(File commandFile)
    {
        String uninstallCommand = "";
        
        File batchFile = new File(this.appDir, UninstallBatchFilename);
        try {
            FileOutputStream fOut = new FileOutputStream(batchFile);
            PrintWriter pWriter = new PrintWriter(fOut);
            pWriter.println("echo off");
            pWriter.println("echo Uninstalling " + programName);
            String command = getWinUninstallCommand(commandFile);
            File appDirFile = new File(this.appDir);
            String shortAppDir = getWinFilenameCommand(appDirFile);
            pWriter.println("cd " + shortAppDir);
            pWriter.println(command);
            
            pWriter.close();
            fOut.close();

            String batchFilename = this.getWinFilenameCommand(batchFile);
            String commandLauncher;
            // Windows 95 and 98 use command.com as their shell; later versions use CMD.exe.
            if (OS.isWindows95() || OS.isWindows98()) {
                commandLauncher = "command.com";
            } else {
                commandLauncher = "CMD.exe";
            }
            uninstallCommand = commandLauncher + " /c " + batchFilename;
        } catch (Throwable t) {
            installer.logException(this, "Unable to write to " + batchFile.getPath(), t);
        }
        
        return uninstallCommand;
    }

    /**
     * The canonical path is preferred, falling back to the absolute path if resolving fails, then
     * replaced by the short path when one is available.
     */
    private final String getWindowsShortName(File longFile)
    {
        String filename;
        try {
            filename = longFile.getCanonicalPath();
        } catch (Throwable t) {
            filename = longFile.getAbsolutePath();
        }
        String shortPath = WindowsCommands.getAncientShortPath(filename);
        if (shortPath != null && shortPath.length() > 0) {
            filename = shortPath;
        }
        
        return filename;
    }
    
    /**
     * Quotes the name only when it still contains a space and is not already quoted, so "C:\My
     * App" becomes "\"C:\My App\"" while C:\MYAPP~1 stays as it is.
     */
    private final String getWinFilenameCommand(File longFile)
    {
        String filename = getWindowsShortName(longFile);
        if (filename.indexOf(" ") != -1 && !filename.startsWith(Quote)) {
            filename = Quote + filename + '"';
        }
        
        return filename;
    }
    
    private final String getWinFilenameCommand(String longFilename)
    {
        File longFile = new File(longFilename);
        return getWinFilenameCommand(longFile);
    }
    
    /**
     * Produces a line such as <jvm> -cp <jar> <uninstaller class> for the batch file. The JVM path
     * uses the short form when available.
     */
    private final String getWinUninstallCommand(File commandFile)
    {
        
        String jvmCommandName = installer.getProperty("jvmCommandName", "");
        
        String executable = JRE.getNativeExecutable(jvmCommandName);
        String exe = WindowsCommands.getAncientShortPath(executable);
        if (exe == null || exe.length() <= 0) {
            exe = executable;
        }

        log.write("jvm command name is " + jvmCommandName);
        log.write("jvm executable is " + executable);
        log.write("jvm exe is " + exe);

        String uninstallFilePath = this.getWinFilenameCommand(uninstallFile);
        String classpath = uninstallFilePath;
        String commandFilePath = getWinFilenameCommand(commandFile);
        
        String uninstallString = exe + " -cp " + classpath + ' ' + JExpressUninstallerClassName;
        
        return uninstallString;
    }

    /**
     * Menu folders are named after packageName, or "JavaApplications" when it is missing, under
     * the KDE and Gnome menu directories. On macOS a folder of that name is also on the desktop.
     * Deletions are recorded in a fixed order: individual files first, then folders, then the
     * uninstaller's own files, and finally the save.
     */
    void writeUnixCommandFile(File commandFile)
    {
        File macFolderDir = null;
        
        String folder = installer.getProperty("packageName", "JavaApplications");
        File kdeDir = new File(folder + "kde");
        File gnomeDir = new File(folder + "gnome");
        // Find the KDE, Gnome and Mac OS menu folders.
        UnixOS unixOS = new UnixOS();
        if (unixOS != null) {
            kdeDir = new File(unixOS.getKdeMenuDir(), folder);
            gnomeDir = new File(unixOS.getGnomeMenuDir(), folder);
        }
        if (OS.isMac()) {
            macFolderDir = new File(MacOS.getDesktopDirectory(), folder);
        }

        // Record the launcher, menu and folder files for the uninstaller to remove.
        CustomUninstaller customUninstaller = new CustomUninstaller();
        if (customUninstaller != null) {
            deleteUnixMenus(customUninstaller, macFolderDir, kdeDir, gnomeDir);
            deleteUnixUpdateCommand(customUninstaller, macFolderDir, kdeDir, gnomeDir, folder);
            deleteUnixFolder(customUninstaller, macFolderDir, kdeDir, gnomeDir);
            // The uninstaller's own launcher files are recorded so they are removed too; on macOS
            // these are the .command script, the .app bundle and the Finder .DS_Store file.
            File f = new File(this.appDir, UninstallSpecFilename);
            customUninstaller.deleteFile(f.getPath());
            if (OS.isMac()) {
                f = new File(appDir, UninstallSpecFilename + ".command");
                if (f.exists()) {
                    customUninstaller.deleteFile(f.getPath());
                }
                f = new File(appDir, UninstallSpecFilename + ".app");
                customUninstaller.deleteDirTree(f.getPath());
                f = new File(appDir, ".DS_Store");
                customUninstaller.deleteFile(f.getPath());
            }
            customUninstaller.deleteManifest(appDir);
            // Recorded after the files inside appDir, and followed only by the save.
            customUninstaller.deleteDirIfEmpty(appDir);
            customUninstaller.save(appDir, programID);
        } else {
            log.write("Unable to configure JExpressUninstaller.");
        }
    }
    
    /**
     * Only menus that pass MenuUtilities.menuOk are processed; each one's script and menu entries
     * are recorded by deleteUnixScript.
     */
    void deleteUnixMenus(CustomUninstaller customUninstaller, File macFolderDir, File kdeDir, File gnomeDir)
    {
        PropertyList menus = getPropertyList().getPropertyListProperty("menus");
        
        for (Enumeration items = menus.propertyNames(); items.hasMoreElements();) {
            String name = (String) items.nextElement();
            String propsString = menus.getProperty(name);
            if (propsString != null) {
                PropertyList props = new PropertyList();
                props.fromString(propsString);
                if (MenuUtilities.menuOk(props, getPropertyList(), log)) {
                    deleteUnixScript(customUninstaller, macFolderDir, kdeDir, gnomeDir, props);
                }
            }
        }
    }
    
    /**
     * shortName names the script in appDir; longName, falling back to shortName, names the .app
     * bundles and .desktop entries. Nothing is recorded when shortName is empty, even if longName
     * is set.
     */
    void deleteUnixScript(CustomUninstaller customUninstaller, File macFolderDir, File kdeDir, File gnomeDir, PropertyList props)
    {
        String scriptName = props.getProperty("shortName");
        String longName = props.getProperty("longName", "");
        if (longName.length() <= 0) {
            longName = scriptName;
        }

        if (scriptName != null && scriptName.length() > 0) {
            File f = new File(appDir, scriptName);
            customUninstaller.deleteFile(f.getPath());
            if (OS.isMac()) {
                File linkFile = new File(appDir, scriptName + ".command");
                customUninstaller.deleteFile(linkFile.getPath());

                // Delete the Mac application bundle.
                if ((props.getBooleanProperty("useJavaCommandPrefix") && !props.getBooleanProperty("useJavaConsole")) ||
                    !props.getBooleanProperty("useJavaCommandPrefix")) {

                    f = new File(macFolderDir, longName + ".app");
                    customUninstaller.deleteFile(f.getPath());
                    f = new File(appDir, longName + ".app");
                    customUninstaller.deleteDirTree(f.getPath());
                }
            }           
            // Desktop entries are recorded only if the menu folder and the file exist at install
            // time.
            if (kdeDir.exists()) {
                f = new File(kdeDir, longName + ".desktop");
                if (f.exists()) {
                    customUninstaller.deleteFile(f.getPath());
                }
            }
            if (gnomeDir.exists()) {
                f = new File(gnomeDir, longName + ".desktop");
                if (f.exists()) {
                    customUninstaller.deleteFile(f.getPath());
                }
            }
        }
    }
    
    /**
     * On macOS, update.command and the update bundles in the desktop folder and appDir are
     * recorded only if present. The update script, the update properties file and the KDE and
     * Gnome entries, named UpdateMenuPrefix plus the folder name, are recorded whenever the menu
     * folder exists.
     */
    void deleteUnixUpdateCommand(CustomUninstaller customUninstaller, File macFolderDir, File kdeDir, File gnomeDir, String folder)
    {
        // Remove the update launchers unless updates are disabled.
        if (!installer.getPropertyList().getBooleanProperty("autoupdateNever")) {
            File f;

            if (OS.isMac()) {
                String bundleName = UpdateMenuPrefix + programName + ".app";
                f = new File(appDir, "update.command");
                if (f.exists()) {
                    customUninstaller.deleteFile(f.getPath());
                }

                f = new File(macFolderDir, bundleName);
                if (f.exists()) {
                    customUninstaller.deleteFile(f.getPath());
                }

                f = new File(appDir, bundleName);
                if (f.exists()) {
                    customUninstaller.deleteDirTree(f.getPath());
                }
            }

            f = new File(appDir, UpdateScriptName);
            customUninstaller.deleteFile(f.getPath());

            f = new File(jExpressDir, UserUpdatePropertiesFilename);
            customUninstaller.deleteFile(f.getPath());

            if (kdeDir.exists()) {
                f = new File(kdeDir, UpdateMenuPrefix + folder + ".desktop");
                customUninstaller.deleteFile(f.getPath());
            }

            if (gnomeDir.exists()) {
                f = new File(gnomeDir, UpdateMenuPrefix + folder + ".desktop");
                customUninstaller.deleteFile(f.getPath());
            }
        }
    }
    
    /**
     * Whole folder trees are recorded only if they exist now, and after their individual files
     * have been recorded. The Mac folder is skipped off macOS, where it stays null.
     */
    void deleteUnixFolder(CustomUninstaller customUninstaller, File macFolderDir, File kdeDir, File gnomeDir)
    {
        if (OS.isMac() && macFolderDir != null) {
            if (macFolderDir.exists()) {
                customUninstaller.deleteDirTree(macFolderDir.getPath());
            }
        }
        if (kdeDir != null) {
            if (kdeDir.exists()) {
                customUninstaller.deleteDirTree(kdeDir.getPath());
            }
        }
        if (gnomeDir != null) {
            if (gnomeDir.exists()) {
                customUninstaller.deleteDirTree(gnomeDir.getPath());
            }
        }
    }
    
    /**
     * Resolves the jar's final path, builds a JVM command prefix with that jar as classpath, Swing
     * on and no console, then writes a macOS launcher or a Unix launch script named after
     * UninstallSpecFilename in appDir.
     */
    void writeUnixUninstallScript(File commandFile)
    {
        String uninstallFilePath;
        
        try {
            uninstallFilePath = uninstallFile.getCanonicalPath();
        } catch (Throwable t) {
            uninstallFilePath = uninstallFile.getAbsolutePath();
        }
        
        File uninstaller = new File(uninstallFilePath);
        
        // Save the path name of the uninstaller.
        getPropertyList().setProperty("uninstallerPathname", uninstallFilePath);
        
        boolean useJavaCommandPrefix = true;
        boolean useJavaConsole = false;
        boolean useSwing = true;
        String classpath = uninstaller.getPath();
        String commandPrefix = JRE.getCommandPrefix("", classpath, "", useJavaConsole, useSwing);        
        String commandFilePath = commandFile.getPath();
        
        log.write("commandPrefix " + commandPrefix);
        log.write("commandFilePath " + commandFilePath);
        log.write("classpath " + classpath);
        
        if (OS.isMac()) {
            addMacUninstaller(appDir, UninstallSpecFilename, useJavaCommandPrefix, useJavaConsole, useSwing,
                              commandPrefix, JExpressUninstallerClassName, "", classpath);

        } else {
            String uninstallReminder = this.getLocalizedString("StartingUninstaller");
            UnixOS unixOS = new UnixOS(log);
            unixOS.setLaunchDirName(appDir);
            boolean dontChangeLaunchPermissions = false;
            boolean neverExitOnClick = false;
            // The " & " suffix matches the one addMacUninstaller adds to the arguments for its
            // script variant. A localized reminder string is passed as the last argument.
            unixOS.addLaunchScript("", appDir, UninstallSpecFilename, UninstallSpecFilename, useJavaCommandPrefix, useJavaConsole, useSwing,
                                   commandPrefix, JExpressUninstallerClassName, " & ", "", dontChangeLaunchPermissions, neverExitOnClick, uninstallReminder);
        }
    }
    
    /**
     * shortName must be non-empty, since substring(0, 1) throws on an empty string. longName
     * capitalizes the first letter and lowercases the rest, so a name such as "unInstall" becomes
     * "Uninstall".
     */
    void addMacUninstaller(String installDir, String shortName, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing,
                           String commandPrefix, String executableFile, String commandLineArguments, String classpath)
    {
        String lowerName = shortName.toLowerCase();
        String upperName = shortName.toUpperCase();
        String longName = upperName.substring(0, 1) + lowerName.substring(1);
        String appInfo = installer.getProperty("packageName", "") + ' ' +
                         installer.getProperty("packageCopyright", "") + ' ' +
                         installer.getProperty("author", "");
        String appVersion = installer.getProperty("packageVersion", "");
        String installedBy = installer.installerCreatedBy();
        
        MacOS macOS = new MacOS(log);
        macOS.setLaunchDirName(installDir);
        boolean dontChangeLaunchPermissions = false;
        // An installer created by "JExpress Developer" gets a full launcher carrying the version,
        // package info and a "1.3+" JVM requirement. Any other creator, including a null one, gets
        // a plain launch script.
        if (installedBy != null && (installedBy.startsWith("JExpress Developer"))) {
            String jvmVersion = "1.3+";
            String iconFile = "";
            macOS.addMacLauncher("", installDir, longName, shortName, useJavaCommandPrefix, useJavaConsole, useSwing,
                                 commandPrefix, executableFile, commandLineArguments, "", appVersion, classpath,
                                 iconFile, jvmVersion, appInfo, installedBy, dontChangeLaunchPermissions);
        }  else {
            String iconFile = "";
            macOS.addLaunchScript("", installDir, longName, shortName, useJavaCommandPrefix, useJavaConsole, useSwing,
                                  commandPrefix, executableFile, commandLineArguments + " & ", iconFile, dontChangeLaunchPermissions);
        }
    }

    /**
     * After extraction the jar is copied to the first directory that works: the JVM home, then
     * user.home if set, then appDir. Each successful copy updates uninstallFile. If every copy
     * fails, the error is logged and false is returned.
     */
    boolean getUninstallerJar(String filename)
    {
        boolean ok = false;
        
        if (installer.extractFile(filename)) {
            ok = this.copyUninstallerJar(filename, javaHomeDir);
            if (!ok) {
                String userHomeDir = System.getProperty("user.home", "");
                if (userHomeDir.length() > 0) {
                    ok = copyUninstallerJar(filename, userHomeDir);
                }
            }
            if (!ok) {
                ok = copyUninstallerJar(filename, appDir);
            }
            if (!ok) {
                installer.logError("Unable to copy " + filename);
            }
            
        } else {
            installer.logError("Unable to extract file " + filename);
        }
        
        return ok;
    }
    
    /**
     * uninstallFile and the "uninstallerPathname" property change only when the copy succeeds; a
     * failure just logs and returns false.
     */
    boolean copyUninstallerJar(String filename, String targetDir)
    {
        boolean ok = false;
        
        try {
            File f = TempFiles.getFile(filename);
            FileSystem.copyFile(f.getPath(), targetDir);
            ok = true;
            uninstallFile = new File(targetDir, filename);
            getPropertyList().setProperty("uninstallerPathname", uninstallFile.getPath());
            log.write("extracted uninstaller: " + uninstallFile.getPath());
        } catch (Throwable t) {
            log.write("unable to copy " + filename + " to " + targetDir);
        }
        
        return ok;
    }
    
    public String getName()
    {
        return "UninstallPanel";
    }

    private final void initFields()
    {
        uninstallDone = false;
    }

    /**
     * Builds the panel with localized titles, the progress title being the two joined by a space.
     * It also caches the installer singleton and creates the log used by every later step.
     */
    public UninstallPanel(PropertyList properties, Log errorLog)
    {
        super(properties, errorLog);
        
        initFields();
        
        this.errorLog = errorLog;
        installer = JExpressInstaller.getInstaller();
        
        String title         = getLocalizedString("Configuring");
        String mainTitle     = getLocalizedString("SettingUpUninstaller");
        String progressTitle = title + ' ' + mainTitle;
        
        initPanel(title, mainTitle, progressTitle);
        
        // run() sets these again from the same properties, adding installType to the ID when
        // there are multiple components.
        programName = getPropertyList().getProperty("packageName");
        programID    = programName.trim();

        windowsRegistry = new WindowsRegistry();
        log = new Log(UninstallSpecFilename);
    }
}
