/*
 * Collects uninstall instructions in three in-memory lists and writes them into uninstaller
 * command files inside the application's UserJExpressDirectory folder. Each public record method
 * adds one tab-separated line to one list. File and directory operations and third-party launches
 * go to the general list, registry edits to the Windows list, and menu removals to the menu list.
 * A caller records commands and then calls save, append or prepend, which writes all three lists
 * and then resets them. The registry and menu lists are written only when OS.isWindows() is true;
 * otherwise they are only reset.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsConstants;
import com.valbeza.util.StringArray;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Constants such as DelTreeCommand, UserJExpressDirectory, UninstallInstructions and
 * AppDirVariable are used unqualified through the implemented interfaces.
 */
public class CustomUninstaller implements JExpressConstants, WindowsConstants, InstallPropertyNames {

    /**
     * Holds one tab-separated line per file or directory operation or third-party launch, in
     * recording order. These lines go to the UninstallInstructions file, with the application
     * directory rewritten to AppDirVariable.
     */
    private static StringArray generalCommands;
    /**
     * Registry commands, each made of operation, key, entry name, the word String and data joined
     * by tabs, written unchanged to the specreg file.
     */
    private static StringArray windowsCommands;
    /**
     * Menu removals made of command, folder, item and user joined by tabs; printMenuCommand splits
     * each into four lines when writing the specmenu file.
     */
    private static StringArray menuCommands;

    /**
     * Every write path logs the target file, the command count and each command it writes.
     */
    private static Log log;

    /**
     * The fields are static, so each new instance replaces the lists and log for all instances and
     * discards commands recorded earlier. An instance must be constructed before any record method
     * runs, because until then the static lists are null.
     */
    public CustomUninstaller() {
        generalCommands = new StringArray();
        windowsCommands = new StringArray();
        menuCommands = new StringArray();
        log = new Log("uninstall");
    }

    /**
     *  Record the uninstaller commands in the existing uninstaller, after any existing commands
     */
    public boolean append(String applicationDirectory) {
        // All three writers run even if an earlier one fails, so one bad file does not stop the
        // others, and the result is true only when all three succeed. The general file is always
        // attempted; the Windows and menu files only on Windows.
        boolean ok = true;
        if (appendGeneralCommands(applicationDirectory) == false) {
            ok = false;
        }
        if (appendWindowsCommands(applicationDirectory) == false) {
            ok = false;
        }
        if (appendMenuCommands(applicationDirectory) == false) {
            ok = false;
        }
        // The reset runs whether or not any writer failed.
        resetUninstallerCommands();
        return ok;
    }

    /** Record the uninstaller commands in the existing uninstaller,
        before any existing commands
    */
    public boolean prepend(String applicationDirectory) {
        // Same sequence as append, but each writer places the new commands ahead of the file's
        // existing ones. In the general file the title and install-directory header lines stay on
        // top.
        boolean ok = true;
        if (prependGeneralCommands(applicationDirectory) == false) {
            ok = false;
        }
        if (prependWindowsCommands(applicationDirectory) == false) {
            ok = false;
        }
        if (prependMenuCommands(applicationDirectory) == false) {
            ok = false;
        }
        resetUninstallerCommands();
        return ok;
    }

    /**
     * Writes fresh files instead of adding to existing ones: each create method opens its file
     * without append mode, so an existing file is truncated. Only the general file gets header
     * lines, a title line holding productName and an install-directory line.
     */
    public boolean save(String applicationDirectory, String productName) {
        boolean ok = true;
        if (createGeneralUninstallerCommandFile(applicationDirectory, productName) == false) {
            ok = false;
        }
        if (createWindowsUninstallerCommandFile(applicationDirectory) == false) {
            ok = false;
        }
        if (createMenuUninstallerCommandFile(applicationDirectory) == false) {
            ok = false;
        }
        resetUninstallerCommands();
        return ok;
    }

    //-------------------------------------------------------------------------
    //
    //                       Uninstaller Commands
    //
    //-------------------------------------------------------------------------

    /**
     * Delete the manifest of the specified application directory.
     */
    public boolean deleteManifest(String applicationDirectory) {
        // The line is the DelManifestCommand keyword, a tab and the directory. Like every record
        // method, this returns addItem's result and writes nothing to disk until save, append or
        // prepend runs.
        boolean ok = generalCommands.addItem(DelManifestCommand + '\t' + applicationDirectory);
        return ok;
    }

    /**
     * Delete the specified directory and everything in it.
     */
    public boolean deleteDirTree(String directoryName) {
        // If directoryName starts with the directory later passed to save, append or prepend, it
        // is written relative to AppDirVariable.
        boolean ok = generalCommands.addItem(DelTreeCommand + '\t' + directoryName);
        return ok;
    }

    /**
     * Delete the specified directory if it is empty.
     */
    public boolean deleteDirIfEmpty(String directoryName) {
        boolean ok = generalCommands.addItem(DelDirIfEmptyCommand + '\t' + directoryName);
        return ok;
    }

    /**
     * Delete the specified file.
     */
    public boolean deleteFile(String filename) {
        boolean ok = generalCommands.addItem(DelFileCommand + '\t' + filename);
        return ok;
    }

    /**
     * Rename the specified file
     */
    public boolean renameFile(String fromFilename, String toFilename) {
        // Two-path commands carry both paths as tab-separated fields. stripAppDir replaces only
        // the first match, so when both paths lie under the application directory only
        // fromFilename is rewritten.
        boolean ok = generalCommands.addItem(RenFileCommand + '\t' + fromFilename + '\t' + toFilename);
        return ok;
    }

    /**
     * Copy the specified file
     */
    public boolean copyFileCommand(String fromFilename, String toFilename) {
        // Same three-field layout as renameFile, with the CopyFileCommand keyword.
        boolean ok = generalCommands.addItem(CopyFileCommand + '\t' + fromFilename + '\t' + toFilename);
        return ok;
    }

    /**
     * Copy the specified file, overwriting the target
     */
    public boolean overwriteFileCommand(String fromFilename, String toFilename) {
        // Same layout as copyFileCommand, with its own keyword.
        boolean ok = generalCommands.addItem(OverwriteFileCommand + '\t' + fromFilename + '\t' + toFilename);
        return ok;
    }

    //-------------------------------------------------------------------------
    //
    //                             Windows
    //
    //-------------------------------------------------------------------------

    /**
     * @param keyName    is the registry key
     * @param subKeyName is the entry name
     * @param subKeyData is the string data of the entry
     * @return whether the command was successfully added to the StringArray
     */
    public boolean addWindowsRegistryEntry(String keyName, String subKeyName, String subKeyData) {
        // Example: key K, entry E and data D give "add\tK\tE\tString\tD". The type field is fixed
        // to String, so this method can only record string-valued entries.
        boolean ok = windowsCommands.addItem(
            "add\t"
            + keyName
            + '\t'
            + subKeyName
            + "\tString"
            + '\t'
            + subKeyData
        );
        return ok;
    }

    /**
     * @param keyName    is the registry key
     * @param subKeyName is the entry name
     * @param subKeyData is the string data of the entry
     * @return whether the command was successfully added to the StringArray
     */
    public boolean replaceWindowsRegistryEntry(String keyName, String subKeyName, String subKeyData) {
        // Same five fields as addWindowsRegistryEntry, with the replace operation.
        boolean ok = windowsCommands.addItem(
            "replace\t"
            + keyName
            + '\t'
            + subKeyName
            + "\tString"
            + '\t'
            + subKeyData
        );
        return ok;
    }

    /**
     * @param keyName    is the registry key
     * @param subKeyName is the entry name
     * @return whether the command was successfully added to the StringArray
     */
    public boolean deleteWindowsRegistryEntry(String keyName, String subKeyName) {
        // Keeps the five-field layout by ending with a tab and an empty data field, e.g.
        // "delete\tK\tE\tString\t".
        boolean ok = windowsCommands.addItem(
            "delete\t"
            + keyName
            + '\t'
            + subKeyName
            + "\tString"
            + '\t'
        );
        return ok;
    }

    /**
     * @param menuName is the programs menu folder
     * @param itemName is the menu item in the folder
     * @param user     is the user whose menu holds the item
     * @return whether the command was successfully added to the StringArray
     */
    public boolean deleteWindowsMenuItem(String menuName, String itemName, String user) {
        // The first field equals the default command that printMenuCommand falls back to. Each
        // field is later written on its own line of the menu file.
        boolean ok = menuCommands.addItem(
            "deleteProgramsMenu"
            + '\t'
            + menuName
            + '\t'
            + itemName
            + '\t'
            + user
        );
        return ok;
    }

    /**
     * Add a command to start a third party application.
     *
     * @param exec is the fully qualified path and file name of the executable
     * @param args is an array of strings, which can be null
     * @return whether the command was successfully added to the StringArray
     */
    public boolean runThirdPartyApp(String exec, String args[]) {
        // Unlike the other general commands, this line has no keyword and starts with the
        // executable path. Example: exec "/opt/tool" with args {"-q", "x"} gives
        // "/opt/tool\t-q\tx"; null args give "/opt/tool\t", ending in an empty field.
        String arguments = formatArguments(args);
        boolean ok = generalCommands.addItem(exec + '\t' + arguments);
        return ok;
    }

    //-------------------------------------------------------------------------
    //
    //                     Create Uninstaller Command Files
    //
    //-------------------------------------------------------------------------

    private final boolean createGeneralUninstallerCommandFile(String applicationDirectory, String title) {
        // ok stays true when the list is empty, so having nothing to save is not a failure.
        boolean ok = true;
        if (generalCommands.getCount() > 0) {
            // The directory is not created here. If it is missing, FileOutputStream throws, the
            // exception is caught, and the result becomes false.
            File directory = new File(applicationDirectory, UserJExpressDirectory);
            File commandFile = new File(directory, UninstallInstructions);
            log.write("appending general uninstaller commands to " + commandFile.getPath());
            try {
                // Opened without append mode, so an existing file is replaced.
                FileOutputStream outStream = new FileOutputStream(commandFile.getPath());
                PrintWriter pWriter = new PrintWriter(outStream);
                {
                    // The two header lines precede every command; prependGeneralCommands keeps
                    // leading lines with these keywords above the commands it inserts.
                    pWriter.println(TitleCommand + '\t' + title);
                    pWriter.println(InstallDirCommand + '\t' + applicationDirectory);
                    int count = generalCommands.getCount();
                    log.write("number of general uninstaller commands " + count);
                    for (int i = 0; i < count; i++) {
                        // The log shows the rewritten command, with AppDirVariable in place of the
                        // application directory.
                        String command = stripAppDir(generalCommands.getItem(i), applicationDirectory);
                        pWriter.println(command);
                        log.write("    " + command);
                    }
                }
                pWriter.close();
                outStream.close();
            }
            catch(Throwable e) {
                ok = false;
                CustomInstaller.logException("Unable to save general uninstaller commands.", e);
            }
        }
        else {
            log.write("No general uninstaller commands to save.");
        }
        return ok;
    }

    /**
     * Append the general uninstaller commands after any existing commands.
     */
    private final boolean appendGeneralCommands(String applicationDirectory) {
        // An empty list leaves the file untouched and counts as success.
        boolean ok = true;
        if (generalCommands.getCount() > 0) {
            File directory = new File(applicationDirectory, UserJExpressDirectory);
            File commandFile = new File(directory, UninstallInstructions);
            log.write("appending general uninstaller commands to " + commandFile.getPath());
            try {
                // Append mode adds the new commands after the existing lines and writes no header
                // lines. A file created here from nothing therefore has no title or
                // install-directory line.
                FileOutputStream outStream = new FileOutputStream(commandFile.getPath(), true);
                PrintWriter pWriter = new PrintWriter(outStream);
                {
                    int count = generalCommands.getCount();
                    log.write("number of general uninstaller commands " + count);
                    for (int i = 0; i < count; i++) {
                        String command = stripAppDir(generalCommands.getItem(i), applicationDirectory);
                        pWriter.println(command);
                        log.write("    " + command);
                    }
                }
                pWriter.close();
                outStream.close();
            }
            catch(Throwable e) {
                ok = false;
                CustomInstaller.logException("Unable to append general uninstaller commands.", e);
            }
        }
        else {
            log.write("No general uninstaller commands to append.");
        }
        return ok;
    }

    /**
     * Add the general uninstaller commands to the beginning of the existing
     * commands in the uninstaller.
     */
    private final boolean prependGeneralCommands(String applicationDirectory) {
        // The result is true when there is nothing to prepend.
        boolean ok = true;
        if (generalCommands.getCount() > 0) {
            File directory = new File(applicationDirectory, UserJExpressDirectory);
            File oldCommandFile = new File(directory, UninstallInstructions);
            // The merged content goes to a sibling file and replaces the original only after the
            // copy finishes, so a failure during the copy leaves the original unchanged.
            File newCommandFile = new File(directory, "uninstall.new");
            log.write("prepending general uninstaller commands to " + oldCommandFile.getPath());
            if (oldCommandFile.exists()) {
                try {
                    FileOutputStream outStream = new FileOutputStream(newCommandFile.getPath(), false);
                    {
                        PrintWriter pWriter = new PrintWriter(outStream);
                        {
                            DataInputStream in = new DataInputStream(new FileInputStream(oldCommandFile));
                            {
                                // keep the title and installdir header lines first
                                String line = in.readLine();
                                // The loop stops at the first line that is not a header but keeps
                                // it in line; the final loop writes it. Example: an old file with
                                // title, installdir, a, b and a new command x becomes title,
                                // installdir, x, a, b.
                                for(;
                                    (line  == null) == false
                                        && (line.startsWith(TitleCommand) || line.startsWith(InstallDirCommand));
                                    line = in.readLine())
                                {
                                    pWriter.println(line);
                                }
                                int count = generalCommands.getCount();
                                log.write("number of general uninstaller commands " + count);
                                for (int i = 0; i < count; i++) {
                                    String command = stripAppDir(generalCommands.getItem(i), applicationDirectory);
                                    pWriter.println(command);
                                    log.write("    " + command);
                                }
                                // Starts from the line held over from the header loop, so the
                                // first non-header line is not lost.
                                for(; line != null; line = in.readLine()) {
                                    pWriter.println(line);
                                }
                            }
                            // Closing before the length check and rename flushes the written data
                            // and releases both files.
                            pWriter.close();
                            outStream.close();
                            in.close();
                        }
                    }
                    // The new file holds the old content plus the new lines, so it can never be
                    // shorter unless the copy went wrong. If it is shorter, the old file is kept,
                    // the .new file is left behind and ok stays true.
                    if (newCommandFile.exists() && newCommandFile.length() >= oldCommandFile.length()) {
                        oldCommandFile.delete();
                        // A failed rename leaves the commands in the new file and reports false.
                        ok = newCommandFile.renameTo(oldCommandFile);
                    }
                }
                catch(Throwable e) {
                    ok = false;
                    CustomInstaller.logException("Unable to prepend general uninstaller commands.", e);
                }
            }
            else {
                // With no existing file there are no lines to keep, so a fresh file is written.
                // Its title is the fixed "Application" because no product name reaches this
                // method.
                log.write(oldCommandFile.getName() + " does not exist.");
                // default to creating the command file
                ok = createGeneralUninstallerCommandFile(applicationDirectory, "Application");
            }
        }
        else {
            log.write("No general uninstaller commands to prepend.");
        }
        return ok;
    }

    private final boolean createWindowsUninstallerCommandFile(String applicationDirectory) {
        boolean ok = true;
        // On other systems this writes nothing and returns true, leaving the registry commands to
        // the reset.
        if (OS.isWindows() && windowsCommands.getCount() > 0) {
            File directory = new File(applicationDirectory, UserJExpressDirectory);
            // Registry lines are written unchanged, without the AppDirVariable rewriting used for
            // the general file.
            File commandFile = new File(directory, "specreg");
            log.write("creating Windows uninstaller command file: " + commandFile.getPath());
            try {
                // No append flag, so an existing specreg file is replaced.
                FileOutputStream outStream = new FileOutputStream(commandFile.getPath());
                PrintWriter pWriter = new PrintWriter(outStream);
                {
                    int count = windowsCommands.getCount();
                    log.write("number of Windows uninstaller commands " + count);
                    for (int i = 0; i < count; i++) {
                        pWriter.println(windowsCommands.getItem(i));
                        log.write("    " + windowsCommands.getItem(i));
                    }
                }
                pWriter.close();
                outStream.close();
            }
            catch(Throwable e) {
                ok = false;
                CustomInstaller.logException("Unable to save Windows commands to uninstaller.", e);
            }
        }
        else if (windowsCommands.getCount() > 0) {
            log.write("No Windows uninstaller commands to save");
        }
        return ok;
    }

    private final boolean appendWindowsCommands(String applicationDirectory) {
        boolean ok = true;
        // Like the create method, this skips non-Windows systems and an empty list and returns
        // true in both cases.
        if (OS.isWindows() && windowsCommands.getCount() > 0) {
            File directory = new File(applicationDirectory, UserJExpressDirectory);
            File commandFile = new File(directory, "specreg");
            log.write("appending Windows uninstaller commands to " + commandFile.getPath());
            try {
                // Append mode creates specreg if it is absent, provided the directory exists.
                FileOutputStream outStream = new FileOutputStream(commandFile.getPath(), true);
                PrintWriter pWriter = new PrintWriter(outStream);
                {
                    int count = windowsCommands.getCount();
                    log.write("number of Windows uninstaller commands " + count);
                    for (int i = 0; i < count; i++) {
                        pWriter.println(windowsCommands.getItem(i));
                        log.write("    " + windowsCommands.getItem(i));
                    }
                }
                pWriter.close();
                outStream.close();
            }
            catch(Throwable e) {
                ok = false;
                CustomInstaller.logException("Unable to append Windows commands to uninstaller.", e);
            }
        }
        else if (windowsCommands.getCount() > 0) {
            log.write("No Windows uninstaller commands to save");
        }
        return ok;
    }

    private final boolean prependWindowsCommands(String applicationDirectory) {
        boolean ok = true;
        // Same Windows and empty-list guard as the other registry writers.
        if (OS.isWindows() && windowsCommands.getCount() > 0) {
            File directory = new File(applicationDirectory, UserJExpressDirectory);
            File oldCommandFile = new File(directory, "specreg");
            // Same temporary-file swap as the general prepend. This file has no header section, so
            // the new commands go first, followed by every old line.
            File newCommandFile = new File(directory, "specreg.new");
            log.write("prepending Windows uninstaller commands to " + oldCommandFile.getPath());
            if (oldCommandFile.exists()) {
                try {
                    FileOutputStream outStream = new FileOutputStream(newCommandFile.getPath(), false);
                    {
                        PrintWriter pWriter = new PrintWriter(outStream);
                        {
                            DataInputStream in = new DataInputStream(new FileInputStream(oldCommandFile));
                            {
                                int count = windowsCommands.getCount();
                                log.write("number of Windows uninstaller commands " + count);
                                for (int i = 0; i < count; i++) {
                                    pWriter.println(windowsCommands.getItem(i));
                                    log.write("    " + windowsCommands.getItem(i));
                                }
                                for(String line = in.readLine(); line != null; line = in.readLine()) {
                                    pWriter.println(line);
                                }
                            }
                            pWriter.close();
                            outStream.close();
                            in.close();
                        }
                    }
                    // Same rule as the general prepend: the original is replaced only when the
                    // merged file is no shorter. A failed rename makes the result false.
                    if (newCommandFile.exists() && newCommandFile.length() >= oldCommandFile.length()) {
                        oldCommandFile.delete();
                        ok = newCommandFile.renameTo(oldCommandFile);
                    }
                }
                catch(Throwable e) {
                    ok = false;
                    CustomInstaller.logException("Unable to add Windows uninstaller commands to the beginning of the uninstaller.", e);
                }
            }
            else {
                log.write(oldCommandFile.getName() + " does not exist.");
                // default to creating the command file
                ok = createWindowsUninstallerCommandFile(applicationDirectory);
            }
        }
        else if (windowsCommands.getCount() > 0) {
            log.write("No Windows uninstaller commands to save");
        }
        return ok;
    }

    private final boolean createMenuUninstallerCommandFile(String applicationDirectory) {
        boolean ok = true;
        // Menu commands are written only on Windows and only when some were recorded; otherwise
        // the result stays true.
        if (OS.isWindows() && menuCommands.getCount() > 0) {
            File directory = new File(applicationDirectory, UserJExpressDirectory);
            File commandFile = new File(directory, "specmenu");
            log.write("appending menu uninstaller commands to " + commandFile.getPath());
            try {
                // No append flag, so an existing specmenu file is replaced.
                FileOutputStream outStream = new FileOutputStream(commandFile.getPath());
                PrintWriter pWriter = new PrintWriter(outStream);
                {
                    int count = menuCommands.getCount();
                    log.write("number of menu uninstaller commands " + count);
                    for (int i = 0; i < count; i++) {
                        // Each recorded command becomes four lines. A command lacking a folder or
                        // item is skipped in the file but still appears in the log.
                        printMenuCommand(pWriter, menuCommands.getItem(i));
                        log.write("    " + menuCommands.getItem(i));
                    }
                }
                pWriter.close();
                outStream.close();
            }
            catch(Throwable e) {
                ok = false;
                CustomInstaller.logException("Unable to save menu uninstaller commands.", e);
            }
        }
        else if (menuCommands.getCount() > 0) {
            log.write("No menu uninstaller commands to save");
        }
        return ok;
    }

    private final boolean appendMenuCommands(String applicationDirectory) {
        boolean ok = true;
        if (OS.isWindows() && menuCommands.getCount() > 0) {
            File directory = new File(applicationDirectory, UserJExpressDirectory);
            File commandFile = new File(directory, "specmenu");
            log.write("appending menu uninstaller commands to " + commandFile.getPath());
            try {
                // Append mode keeps the existing four-line groups and adds the new ones after
                // them.
                FileOutputStream outStream = new FileOutputStream(commandFile.getPath(), true);
                PrintWriter pWriter = new PrintWriter(outStream);
                {
                    int count = menuCommands.getCount();
                    log.write("number of menu uninstaller commands " + count);
                    for (int i = 0; i < count; i++) {
                        printMenuCommand(pWriter, menuCommands.getItem(i));
                        log.write("    " + menuCommands.getItem(i));
                    }
                }
                pWriter.close();
                outStream.close();
            }
            catch(Throwable e) {
                ok = false;
                CustomInstaller.logException("Unable to append menu uninstaller commands.", e);
            }
        }
        else if (menuCommands.getCount() > 0) {
            log.write("No menu uninstaller commands to save");
        }
        return ok;
    }

    private final boolean prependMenuCommands(String applicationDirectory) {
        boolean ok = true;
        // Same guard as the other menu writers: only on Windows and only with recorded commands.
        if (OS.isWindows() && menuCommands.getCount() > 0) {
            File directory = new File(applicationDirectory, UserJExpressDirectory);
            File oldCommandFile = new File(directory, "specmenu");
            // The new groups go to specmenu.new ahead of a verbatim copy of the old file. The copy
            // is swapped in under the same length check as the other prepend methods.
            File newCommandFile = new File(directory, "specmenu.new");
            log.write("appending menu uninstaller commands to " + oldCommandFile.getPath());
            if (oldCommandFile.exists()) {
                try {
                    FileOutputStream outStream = new FileOutputStream(newCommandFile.getPath(), false);
                    {
                        PrintWriter pWriter = new PrintWriter(outStream);
                        {
                            DataInputStream in = new DataInputStream(new FileInputStream(oldCommandFile));
                            {
                                int count = menuCommands.getCount();
                                log.write("number of menu uninstaller commands " + count);
                                for (int i = 0; i < count; i++) {
                                    // New groups are written first so they come before the
                                    // existing entries.
                                    printMenuCommand(pWriter, menuCommands.getItem(i));
                                    log.write("    " + menuCommands.getItem(i));
                                }
                                for(String line = in.readLine(); line != null; line = in.readLine()) {
                                    pWriter.println(line);
                                }
                            }
                            pWriter.close();
                            outStream.close();
                            in.close();
                        }
                    }
                    if (newCommandFile.exists() && newCommandFile.length() >= oldCommandFile.length()) {
                        oldCommandFile.delete();
                        ok = newCommandFile.renameTo(oldCommandFile);
                    }
                }
                catch(Throwable e) {
                    ok = false;
                    CustomInstaller.logException("Unable to prepend menu uninstaller commands.", e);
                }
            }
            else {
                log.write(oldCommandFile.getName() + " does not exist.");
                // default to creating the command file
                ok = createMenuUninstallerCommandFile(applicationDirectory);
            }
        }
        else if (menuCommands.getCount() > 0) {
            log.write("No menu uninstaller commands to save");
        }
        return ok;
    }

    /**
     * Called at the end of save, append and prepend, whatever their outcome.
     */
    private final void resetUninstallerCommands() {
        generalCommands.setStrings(null);
        windowsCommands.setStrings(null);
        menuCommands.setStrings(null);
    }

    private final boolean printMenuCommand(PrintWriter pWriter, String command) {
        boolean ok = true;
        // Defaults used when a field is missing: the command falls back to deleteProgramsMenu and
        // the user to currentUser.
        String menuCommand = "deleteProgramsMenu";
        String menuFolder = "";
        String menuItem = "";
        String user = "currentUser";
        {
            int index = 0;
            index = command.indexOf("\t");
            if (index != -1) {
                menuCommand = command.substring(0, index);
                if (command.length() > index) {
                    command = command.substring(index + 1);
                    index = command.indexOf("\t");
                    if (index != -1) {
                        menuFolder = command.substring(0, index);
                        if (command.length() > index) {
                            command = command.substring(index + 1);
                            index = command.indexOf("\t");
                            if (index != -1) {
                                menuItem = command.substring(0, index);
                                if (command.length() > index) {
                                    user = command.substring(index + 1);
                                }
                            }
                            else {
                                // With only two tabs, everything after the second tab becomes the
                                // item.
                                menuItem = command; // probably not possible
                            }
                        }
                    }
                    else {
                        // With a single tab, everything after it becomes the folder and the item
                        // stays empty, so the check below rejects the command.
                        menuFolder = command; // probably not possible
                    }
                }
            }
        }
        // Folder and item must both be non-empty. Otherwise nothing is written and false is
        // returned, so the file holds only complete four-line groups. A command with no tab at all
        // also ends here.
        if (menuFolder.length() > 0 && menuItem.length() > 0) {
            pWriter.println(menuCommand);
            pWriter.println(menuFolder);
            pWriter.println(menuItem);
            pWriter.println(user);
        }
        else {
            ok = false;
        }
        return ok;
    }

    //-------------------------------------------------------------------------
    //
    //                     Support Methods
    //
    //-------------------------------------------------------------------------

    private final String formatArguments(String args[]) {
        // Returns "" for null or an empty array.
        String arguments = "";
        if (args != null) {
            StringArray stringArray = new StringArray();
            stringArray.setStrings(args);
            // Joins the items with single tabs and no trailing tab. Example: {"a", "b", "c"} gives
            // "a\tb\tc".
            for (int i = 0, count = stringArray.getCount(); i < count; i++) {
                if (i > 0) {
                    arguments += '\t';
                }
                arguments += stringArray.getItem(i);
            }
        }
        return arguments;
    }

    private final String stripAppDir(String command, String appDir) {
        String strippedCommand = command;
        // The match needs a preceding tab, so the first field is never rewritten: the keyword, or
        // the executable of a runThirdPartyApp line. Only the first match is replaced.
        int index = command.indexOf('\t' + appDir);
        if (index != -1) {
            int length = appDir.length();
            // Example: command "X\t/opt/app/lib" and appDir "/opt/app" (length 8) give index 1.
            // The result is "X\t", then AppDirVariable, then the text from position 10, "/lib".
            strippedCommand = command.substring(0, index + 1)
                + AppDirVariable
                + command.substring(index + 1 + length);
        }
        return strippedCommand;
    }

}
