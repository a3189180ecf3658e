package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.lang.LangUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/*
 * Methods for launch scripts and menus (KDE, GNOME) in Unix and Linux.
 */
public class UnixMenus {

	public static final String UnixOsLogFilename = UnixOS.UnixOsLogFilename;

	public static final String KdeMenuExtension = ".desktop";

	private final static String Quote = "\"";
	private final static String BlankString = "";
	private final static String Space = " ";
	private final static String CloseParen = ")";

	private final static boolean debugging = false;

	private final static String LocalKdeSubmenuDir = ".kde";
	private final static String UsrLocalKdeDir = "/usr/local/kde";
	private final static String OptKdeDir = "/opt";
	private final static String UsrShareKdeDir = "/usr";

	private static Log log = null;

	private static String launchDirName = "";

	public static boolean isError() {
		return LangUtilities.isError();
	}

	public static Throwable getLastException() {
		return LangUtilities.getLastException();
	}

	public static String getLastError() {
		return LangUtilities.getLastError();
	}

	public static void clearError() {
		LangUtilities.clearError();
	}

	public void setLaunchDirName(String dirName) {
		launchDirName = dirName;
	}

	/*
	 * Adds a launch script for a native executable, with KDE and GNOME
	 * menus where their menu directories are found.
	 */
	public void addLaunchScript(String menuName, String dir,
							String longName, String shortName,
							String executableFile, String commandLineArguments,
							String icon) {
		addLaunchScript(menuName, dir, longName, shortName,
										false, // useJavaCommandPrefix
										false, // useJavaConsole
										false, // useSwing
										BlankString,
										executableFile,
										commandLineArguments,
										icon);

	}

	/**
	 * @param menuName name of directory to put these commands in
	 * @param dir directory for the launch scripts
	 * @param longName full menu name e.g. "My Accounting App"
	 * @param shortName short name of the app e.g. AcctApp - this is used in the command line and it must start with an alphabetic character
	 * @param useJavaCommandPrefix true if this app launches in Java
	 * @param useJavaConsole true if this app uses a console, i.e. requires a terminal window in Linux
	 * @param useSwing true if the Java app uses JVM version and libs suitable for Swing compatibility
	 * @param javaCommandPrefix e.g. com.example.app.AppName
	 * @param executableFile executable program to launch this app (required) e.g. AppName.jar
	 * @param commandLineArguments e.g. -v /dir
	 * @param icon passed to the KDE and GNOME menus
	 */
	public void addLaunchScript(String menuName, String dir,
							String longName, String shortName,
							boolean useJavaCommandPrefix,
							boolean useJavaConsole,
							boolean useSwing,
							String javaCommandPrefix,
							String executableFile, String commandLineArguments,
							String icon) {
		String kdeMenuDir = getKdeMenuDir();
		boolean kdeMenuFound = false;

		if (kdeMenuDir != null && kdeMenuDir.length() > 0) {
			kdeMenuFound = true;
		}

		boolean addKdeMenu = kdeMenuFound;
		String gnomeMenuDir = getGnomeMenuDir();
		boolean gnomeMenuFound = false;

		if (gnomeMenuDir != null && gnomeMenuDir.length() > 0) {
			gnomeMenuFound = true;
		}

		boolean addGnomeMenu = gnomeMenuFound;

		addLaunchScript(menuName, dir, longName, shortName,
											useJavaCommandPrefix, useJavaConsole, useSwing,
											javaCommandPrefix,
											executableFile,
											commandLineArguments,
											icon,
											addKdeMenu, addGnomeMenu,
											BlankString);
	}

	/**
	 * @param menuName name of directory to put these commands in
	 * @param dir directory for the launch scripts
	 * @param longName full menu name e.g. "My Accounting App"
	 * @param shortName short name of the app e.g. AcctApp - this is used in the command line and it must start with an alphabetic character
	 * @param useJavaCommandPrefix true if this app launches in Java
	 * @param useJavaConsole true if this app uses a console, i.e. requires a terminal window in Linux
	 * @param useSwing true if the Java app uses JVM version and libs suitable for Swing compatibility
	 * @param javaCommandPrefix e.g. com.example.app.AppName
	 * @param executableFile executable program to launch this app (required) e.g. AppName.jar
	 * @param commandLineArguments e.g. -v /dir
	 * @param icon passed to the KDE and GNOME menus
	 * @param addKdeMenu true if a KDE menu should be added
	 * @param addGnomeMenu true if a GNOME menu should be added
	 */
	public void addLaunchScript(String menuName, String dir,
							String longName, String shortName,
							boolean useJavaCommandPrefix,
							boolean useJavaConsole,
							boolean useSwing,
							String javaCommandPrefix,
							String executableFile, String commandLineArguments,
							String icon,
							boolean addKdeMenu,
							boolean addGnomeMenu) {
		addLaunchScript(menuName, dir, longName, shortName,
						useJavaCommandPrefix, useJavaConsole, useSwing,
						javaCommandPrefix,
						executableFile, commandLineArguments,
						icon,
						addKdeMenu, addGnomeMenu,
						BlankString);
	}

	/**
	 * @param menuName name of directory to put these commands in
	 * @param dir directory for the launch scripts
	 * @param longName full menu name e.g. "My Accounting App"
	 * @param shortName short name of the app e.g. AcctApp - this is used in the command line and it must start with an alphabetic character
	 * @param useJavaCommandPrefix true if this app launches in Java
	 * @param useJavaConsole true if this app uses a console, i.e. requires a terminal window in Linux
	 * @param useSwing true if the Java app uses JVM version and libs suitable for Swing compatibility
	 * @param javaCommandPrefix e.g. com.example.app.AppName
	 * @param executableFilename executable program to launch this app (required) e.g. AppName.jar
	 * @param commandLineArguments e.g. -v /dir
	 * @param icon passed to the KDE and GNOME menus
	 * @param addKdeMenu true if a KDE menu should be added
	 * @param addGnomeMenu true if a GNOME menu should be added
	 */
	public void addLaunchScript(String menuName, String dir,
							String longName, String shortName,
							boolean useJavaCommandPrefix,
							boolean useJavaConsole,
							boolean useSwing,
							String javaCommandPrefix,
							String executableFilename, String commandLineArguments,
							String icon,
							boolean addKdeMenu,
							boolean addGnomeMenu,
							String echoMessage) {
		String execFilename = executableFilename;
		String launchScriptDir = getLaunchScriptDir(dir);

		// A Java launch names a jar or class run through the prefix, so it is neither prefixed
		// with "./" nor made executable.
		if (!useJavaCommandPrefix) {
			execFilename = makeFileExecutable(dir, execFilename);
		}

		// if there is a space in the content, put it in quotes
		int spaceIndex = execFilename.indexOf(' ');
		// Quoting is skipped when the name already starts with a quote, so a caller-quoted name is
		// not wrapped twice. This runs after makeFileExecutable, so the "./" prefix ends up inside
		// the quotes.
		if (spaceIndex != -1
			&& !execFilename.startsWith(Quote)) {
			execFilename = new StringBuffer(Quote).append(execFilename).append('"').toString();
		}

		if (useJavaCommandPrefix) {
			// The Java prefix goes in front of the name after quoting, so only the executable part
			// is quoted and the prefix stays unquoted.
			execFilename = new StringBuffer().append(JRE.adjustJreClasspath(javaCommandPrefix, dir, false, useSwing)).append(execFilename).toString();
		}

		String command = execFilename;
		if (commandLineArguments != null && commandLineArguments.length() > 0) {
			// "$*" passes the script's own arguments on after any fixed arguments, e.g. "./App -v
			// /dir $*".
			command = new StringBuffer(command).append(' ').append(commandLineArguments).append(" $*").toString();
		} else {
			command = new StringBuffer(command).append(" $*").toString();
		}

		// log is static and set by the constructors, so these writes need an instance to have been
		// built first.
		log.write("adding launch script");
		log.write(new StringBuffer("    menu name ").append(shortName).toString());
		log.write(new StringBuffer("   launch dir ").append(launchScriptDir).toString());
		log.write(new StringBuffer("    start dir ").append(dir).toString());
		log.write(new StringBuffer("     use Java ").append(String.valueOf(useJavaCommandPrefix)).toString());
		log.write(new StringBuffer("  use console ").append(String.valueOf(useJavaConsole)).toString());
		log.write(new StringBuffer("    use Swing ").append(String.valueOf(useSwing)).toString());
		log.write(new StringBuffer("   cmd prefix ").append(javaCommandPrefix).toString());
		log.write(new StringBuffer("   executable ").append(execFilename).toString());
		log.write(new StringBuffer("     cmd args ").append(commandLineArguments).toString());
		log.write(new StringBuffer("      command ").append(command).toString());
		log.write(new StringBuffer("    icon file ").append(icon).toString());
		log.write(new StringBuffer(" add KDE menu ").append(String.valueOf(addKdeMenu)).toString());
		log.write(new StringBuffer("    add gnome ").append(String.valueOf(addGnomeMenu)).toString());
		log.write(new StringBuffer("         echo ").append(echoMessage).toString());

		// fall back to a different name for the launch script if
		// a directory already has this name
		File f;
		int MaxTries = 100;
		int i = 0;
		// Probe shortName first, then shortName0, shortName1 and so on, skipping only names held
		// by directories; an existing plain file with the name is overwritten. After 100 probes
		// the last candidate is used even if it is still a directory, and writing to it then
		// fails.
		for (f = new File(launchScriptDir, shortName);
					f.exists() && f.isDirectory() && i < MaxTries;
			 f = new File(launchScriptDir, new StringBuffer().append(shortName).append(String.valueOf(i)).toString()),
				 i++) {
		}

		// Menus are created only when the script was written, so a menu entry never points at a
		// missing script.
		if (writeLaunchScript(f, command, echoMessage)) {
			if (addKdeMenu) {
				createKdeMenu(menuName, longName, shortName, f.getPath(),
							  icon, useJavaConsole);
			}

			if (addGnomeMenu) {
				createGnomeMenu(menuName, longName, shortName, f.getPath(),
								icon, useJavaConsole);
			}
		}
	}

	public void deleteLaunchScript(String scriptName) {
		deleteLaunchScript(scriptName, null, null);
	}

	public void deleteLaunchScript(String scriptName,
							 String folderName, String menuName) {
		File f = new File(scriptName);

		if (f.exists()) {
			f.delete();
		}

		if (folderName != null
			&& folderName.length() > 0
			&& menuName != null
			&& menuName.length() > 0 ) {
			deleteKdeMenu(folderName, menuName);
			deleteGnomeMenu(folderName, menuName);
		}
	}

	public boolean createKdeMenu(String folderName, String longName, String shortName, String startCommand, String icon, boolean useConsole) {
		boolean ok = false;

		String kdeMenuDir = getKdeMenuDir();

		// was there a KDE menu directory?
		if (kdeMenuDir != null
			&& kdeMenuDir.length() > 0) {
			String menuName = getKdeMenuName(folderName, longName, shortName);
			if (menuName != null
				&& menuName.length() > 0) {
				// Any old entry is removed before writing, so a reinstall replaces it instead of
				// leaving a stale file. getKdeMenuName returns the entry's full path.
				new File(menuName).delete();
			}

			File kdeDir = new File(kdeMenuDir);
			if (kdeDir.exists()
				&& kdeDir.isDirectory()) {
				ok = createDesktopMenu(kdeDir.getPath(), folderName, longName, shortName, startCommand, icon, useConsole);
			} else {
				ok = false;
			}
		}
		return ok;
	}

	public void deleteKdeMenu(String folderName, String menuName) {
		String kdeMenuDir = getKdeMenuDir();

		if (kdeMenuDir != null
			&& kdeMenuDir.length() > 0) {
			File kdeAppDir = new File(kdeMenuDir, folderName);
			if (kdeAppDir.exists()
				&& kdeAppDir.isDirectory()) {
				File f = new File(kdeAppDir, new StringBuffer().append(menuName).append(KdeMenuExtension).toString());
				if (f.exists()) {
					f.delete();
				}
				// delete this only if it's empty
				kdeAppDir.delete();
			} else {
				log.write(new StringBuffer("no kde menu directory (").append(kdeAppDir.getPath()).append(CloseParen).toString());
			}
		}
	}

	public String getKdeMenuName(String folderName, String longName, String shortName) {
		String kdeMenuName = BlankString;
		String kdeMenuDir = getKdeMenuDir();

		if (kdeMenuDir != null
			&& kdeMenuDir.length() > 0) {
			File kdeDir = new File(kdeMenuDir);
			if (kdeDir.exists()
				&& kdeDir.isDirectory()) {
				File kdeAppDir = new File(kdeMenuDir, folderName);
				// Creates the app folder as a side effect even when only a name is wanted; the
				// path is returned only if the folder exists afterwards.
				kdeAppDir.mkdir();

				if (kdeAppDir.exists()) {
					String name = longName;
					if (name == null || name.length() <= 0) {
						name = shortName;
					}
					File f = new File(kdeAppDir, new StringBuffer().append(name).append(KdeMenuExtension).toString());
					kdeMenuName = f.getPath();
					log.write(new StringBuffer("kde menu's name: ").append(kdeMenuName).toString());
				} else {
					log.write("No kde directory");
				}
			} else {
				log.write(new StringBuffer("no kde menu directory (").append(kdeDir.getPath()).append(')').toString());
			}
		}
		return kdeMenuName;
	}

	public String getKdeMenuDir() {
		final String MenuSubdir = "share/applnk";

		String kdeMenuDirname = BlankString;
		File kdeDir = new File(System.getProperty("user.home", "."), LocalKdeSubmenuDir);
		File kdeMenuDir = new File(kdeDir, MenuSubdir);

		// Search order is the user's ~/.kde/share/applnk, then /opt/share/applnk, then
		// /usr/local/kde itself with no subfolder, then /usr/share/applnk. The first existing
		// directory wins.
		if (!kdeMenuDir.exists()
				|| !kdeMenuDir.isDirectory()) {
			kdeMenuDir = new File(OptKdeDir, MenuSubdir);
		}

		if (!kdeMenuDir.exists()
				|| !kdeMenuDir.isDirectory()) {
			kdeMenuDir = new File(UsrLocalKdeDir);
		}

		if (!kdeMenuDir.exists()
				|| !kdeMenuDir.isDirectory()) {
			kdeMenuDir = new File(UsrShareKdeDir, MenuSubdir);
		}

		if (kdeMenuDir.exists()
			&& kdeMenuDir.isDirectory()) {
			kdeMenuDirname = kdeMenuDir.getPath();
			log.write(new StringBuffer("kde menu dir: ").append(kdeMenuDirname).toString());
		} else {
			log.write("no private or public kde menu directory");
		}
		// Returns an empty string, never null, when no directory is found; callers test length.
		return kdeMenuDirname;
	}

	public String getKdeAutostartDir() {
		final String AutostartSubDir = "Autostart";

		String kdeAutostartDirname = BlankString;
		File kdeDir = new File(System.getProperty("user.home", "."), LocalKdeSubmenuDir);
		File kdeAutostartDir = new File(kdeDir, AutostartSubDir);

		// Autostart checks /usr/local/kde before /opt, the opposite of the menu search order.
		if (!kdeAutostartDir.exists()
				|| !kdeAutostartDir.isDirectory()) {
			kdeAutostartDir = new File(UsrLocalKdeDir, AutostartSubDir);
		}

		if (!kdeAutostartDir.exists()
				|| !kdeAutostartDir.isDirectory()) {
			kdeAutostartDir = new File(OptKdeDir, AutostartSubDir);
		}

		if (!kdeAutostartDir.exists()
				|| !kdeAutostartDir.isDirectory()) {
			kdeAutostartDir = new File(UsrShareKdeDir, AutostartSubDir);
		}

		if (kdeAutostartDir.exists()
			&& kdeAutostartDir.isDirectory()) {
			kdeAutostartDirname = kdeAutostartDir.getPath();
			log.write(new StringBuffer("autostart dir: ").append(kdeAutostartDirname).toString());
		} else {
			log.write("no private or public autostart directory");
		}
		return kdeAutostartDirname;
	}

	public boolean createGnomeMenu(String folderName, String longName, String shortName, String startCommand, String icon, boolean useConsole) {
		boolean ok = false;

		String gnomeMenuDir = getGnomeMenuDir();

		// was there a GNOME menu directory?
		if (gnomeMenuDir != null
			&& gnomeMenuDir.length() > 0) {

			String menuName = longName;
			if (menuName == null || menuName.length() <= 0) {
				menuName = shortName;
			}

			if (menuName != null
				&& menuName.length() > 0) {
				deleteGnomeMenu(folderName, menuName);
			}

			// Entries are written under the long name, or under the short name when the long name
			// is empty, matching the name deleted just above.
			ok = createDesktopMenu(gnomeMenuDir, folderName, longName, shortName, startCommand, icon, useConsole);
		}
		return ok;
	}

	public void deleteGnomeMenu(String folderName, String menuName) {
		String gnomeMenuDir = getGnomeMenuDir();

		if (gnomeMenuDir != null
			&& gnomeMenuDir.length() > 0) {
			File gnomeAppDir = new File(gnomeMenuDir, folderName);
			if (gnomeAppDir.exists()
				&& gnomeAppDir.isDirectory()) {
				// GNOME entries use the same ".desktop" extension as KDE ones.
				File f = new File(gnomeAppDir, new StringBuffer().append(menuName).append(KdeMenuExtension).toString());
				if (f.exists()) {
					f.delete();
				}
				// delete this only if it's empty
				gnomeAppDir.delete();
			} else {
				log.write(new StringBuffer("no kde menu directory (").append(gnomeAppDir.getPath()).append(CloseParen).toString());
			}
		}
	}

	public String getGnomeMenuDir() {
		final String LocalGnomeSubmenuDir = ".gnome-desktop";

		// Only the user's ~/.gnome-desktop is checked, with no system-wide fallback; an empty
		// string means no GNOME menus are written.
		File gnomeDir = new File(System.getProperty("user.home"), LocalGnomeSubmenuDir);
		String gnomeMenuDir = gnomeDir.getPath();
		if (!gnomeDir.exists()
			|| !gnomeDir.isDirectory()) {
			log.write(new StringBuffer("no gnome menu directory (").append(gnomeMenuDir).append(CloseParen).toString());
			gnomeMenuDir = BlankString;
		}
		return gnomeMenuDir;
	}

	private final boolean createDesktopMenu(String desktopMenuDir, String folderName, String longName, String shortName, String startCommand, String icon, boolean useConsole) {
		boolean ok = false;

		File desktopAppDir = createDesktopAppDir(desktopMenuDir, folderName);
		if (desktopAppDir != null) {
			String name = longName;
			if (name == null || name.length() <= 0) {
				name = shortName;
			}
			// The file name is the display name, so a name with "/" in it would create a path into
			// a subfolder instead of a single file.
			File menuFile = new File(desktopAppDir, new StringBuffer().append(name).append(KdeMenuExtension).toString());
			log.write(new StringBuffer("creating desktop menu in ").append(menuFile.getPath()).toString());

			try {
				FileOutputStream out = new FileOutputStream(menuFile);
				PrintWriter pWriter = new PrintWriter(out);
				pWriter.println("# Menu Config File");
				pWriter.println("[Desktop Entry]");

				pWriter.println(new StringBuffer("Name=").append(name).toString());
				pWriter.println(new StringBuffer("Exec=").append(startCommand).toString());
				pWriter.println(new StringBuffer("Icon=").append(icon).toString());
				pWriter.println("Type=Application");
				if (useConsole) {
					pWriter.println("Terminal=1");
					pWriter.println("TerminalOptions=");
				} else {
					pWriter.println("Terminal=0");
				}

				// localized name entry with an empty locale
				pWriter.println(new StringBuffer("Name[]=").append(name).toString());

				pWriter.close();
				out.close();
				ok = true;
			} catch (Throwable e) {
				log.write("Unable to create desktop menu");
				rememberError("Unable to create desktop menu", e);
			}
		}
		return ok;
	}

	private final File createDesktopAppDir(String desktopMenuDir, String folderName) {
		File desktopAppDir = null;

		if (desktopMenuDir != null
			&& desktopMenuDir.length() > 0) {
			File desktopDir = new File(desktopMenuDir);
			if (desktopDir.exists()
				&& desktopDir.isDirectory()) {
				File appDir = new File(desktopMenuDir, folderName);
				// mkdir's result is ignored because an existing folder is also acceptable; only
				// existence afterwards matters.
				appDir.mkdir();
				if (appDir.exists()) {
					desktopAppDir = appDir;
				} else {
					log.write(new StringBuffer("Unable to create subdirectory").append(appDir.getPath()).toString());
				}
			}
		}
		return desktopAppDir;
	}

	private final boolean writeLaunchScript(File f, String command, String echoMessage) {
		boolean ok = true;

		try {
			FileOutputStream out = new FileOutputStream(f);
			PrintWriter pWriter = new PrintWriter(out);
			if (echoMessage != null && echoMessage.length() > 0) {
				// show the message when the script runs
				pWriter.println(new StringBuffer("echo ").append(echoMessage).toString());
			}
			// Every non-Linux system gets the open-file limit line, macOS included; Linux scripts
			// omit it.
			if (OS.isMacOsX() || !OS.isLinux()) {
				// raise the soft limit on open files
				pWriter.println("ulimit -S -n 2000");
			}
			// Be sure to run from the script's directory
			pWriter.println("dir=\"${0%/*}\"");
			pWriter.println("cd \"$dir\"");
			pWriter.println(command);
			pWriter.close();
			out.close();
			// PrintWriter keeps write errors to itself until asked.
			if (pWriter.checkError()) {
				throw new IOException("Unable to write " + f.getPath());
			}
			// Permissions are set only after the stream is closed, so the script is complete
			// before it becomes executable; 0754 lets the owner write, and owner and group run it.
			UnixCommands.chmod("0754", f.getPath());
		} catch (Throwable e) {
			ok = false;
			log.write("Unable to create script");
			rememberError("Unable to create script", e);
		}
		return ok;
	}

	/**
	Returns the launch dir name if it names an existing directory, otherwise dir.
	*/
	private final String getLaunchScriptDir(String dir) {
		String launchScriptDir = dir;
		// launchDirName is static, so a value set through any instance applies to all of them. It
		// is used only if it names an existing directory; otherwise dir is used.
		if (launchDirName != null && launchDirName.length() > 0) {
			File testDir = new File(launchDirName);
			if (testDir.exists()
				&& testDir.isDirectory()) {
				launchScriptDir = launchDirName;
			}
		}
		return launchScriptDir;
	}

	private final String makeFileExecutable(String dir, String executableFilename) {
		String execFilename = executableFilename;

		File execFile = new File(dir, execFilename);
		if (execFile.exists()) {
			// Turn this into an executable
			if (!execFilename.startsWith(new StringBuffer(".").append(File.separator).toString())
			&& !execFilename.startsWith(new StringBuffer("..").append(File.separator).toString())
			&& !execFilename.startsWith(File.separator)) {
				execFilename = new StringBuffer(".").append(File.separator).append(execFilename).toString();
			}
			UnixCommands.chmod("0754", execFile.getPath());
		}
		return execFilename;
	}

	private final void runCommand(String[] commandArray)
		throws Exception {
		Exec.runCommand(commandArray);
	}

	void rememberError(Throwable e) {
		LangUtilities.rememberError(e);
	}

	void rememberError(String s) {
		LangUtilities.rememberError(s);
	}

	void rememberError(String s, Throwable e) {
		LangUtilities.rememberError(s, e);
	}

	void debug(String s) {
	}

	public UnixMenus() {
		// Assigning the static log through this means every instance shares the most recently
		// supplied log.
		this.log = new Log(UnixOsLogFilename);
	}

	public UnixMenus(Log parentsLog) {
		this.log = parentsLog;
	}

}
