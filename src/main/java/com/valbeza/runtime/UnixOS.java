package com.valbeza.runtime;

import com.valbeza.io.Log;

public class UnixOS  {

	public static final String UnixOsLogFilename = "unixcmds";

	/**
	 * Static and replaced by every constructor, so all UnixOS instances delegate to the most
	 * recently created UnixMenus.
	 */
	private static UnixMenus unixMenus;

	public static boolean isError() {
		return UnixMenus.isError();
	}

	public static Throwable getLastException() {
		return UnixMenus.getLastException();
	}

	public static String getLastError() {
		return UnixMenus.getLastError();
	}

	public static void clearError() {
		UnixMenus.clearError();
	}

	/**
	 * Calls made before any UnixOS has been constructed find unixMenus null and throw
	 * NullPointerException.
	 */
	public void setLaunchDirName(String dirName) {
		unixMenus.setLaunchDirName(dirName);
	}

	/**
	 * @param menuName name of directory to put these commands in
	 * @param dir directory for the launch scripts
	 * @param longName full menu name e.g. "My Accounting App"
	 * @param shortName short name of the app e.g. AcctApp - this is used in the command line and it must start with an alphabetic character
	 * @param executableFile executable program to launch this app (required) e.g. AppName.jar
	 * @param commandLineArguments e.g. -v /dir
	 * @param icon passed to the KDE and GNOME menus
	 */
	public void addLaunchScript(String menuName, String dir,
								String longName, String shortName,
								String executableFile, String commandLineArguments,
								String icon) {
		unixMenus.addLaunchScript(menuName, dir, longName, shortName,
								  executableFile, commandLineArguments, icon);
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
		unixMenus.addLaunchScript(menuName, dir, longName, shortName,
		  useJavaCommandPrefix, useJavaConsole, useSwing,
		  javaCommandPrefix,
		  executableFile, commandLineArguments, icon);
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
		unixMenus.addLaunchScript(menuName, dir, longName, shortName,
		  useJavaCommandPrefix, useJavaConsole, useSwing,
		  javaCommandPrefix,
		  executableFile, commandLineArguments,
		  icon,
		  addKdeMenu, addGnomeMenu);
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
		unixMenus.addLaunchScript(menuName, dir, longName, shortName,
		  useJavaCommandPrefix, useJavaConsole, useSwing,
		  javaCommandPrefix,
		  executableFilename, commandLineArguments,
		  icon,
		  addKdeMenu, addGnomeMenu,
		  echoMessage);
	}

	/**
	 * Deletes the launch script file.
	 * @param scriptName pathname of the launch script
	 */
	public void deleteLaunchScript(String scriptName) {
		unixMenus.deleteLaunchScript(scriptName);
	}

	/**
	 * @param scriptName pathname of the launch script
	 * @param folderName logical folder for this menu
	 * @param menuName name for this menu (e.g. longName)
	 */
	public void deleteLaunchScript(String scriptName, String folderName, String menuName) {
		unixMenus.deleteLaunchScript(scriptName, folderName, menuName);
	}

	public boolean createKdeMenu(String folderName, String longName, String shortName, String startCommand, String icon, boolean useConsole) {
		return unixMenus.createKdeMenu(folderName, longName, shortName, startCommand, icon, useConsole);
	}

	public void deleteKdeMenu(String folderName, String menuName) {
		unixMenus.deleteKdeMenu(folderName, menuName);
	}

	public String getKdeMenuName(String folderName, String longName, String shortName) {
		return unixMenus.getKdeMenuName(folderName, longName, shortName);
	}

	public String getKdeMenuDir() {
		return unixMenus.getKdeMenuDir();
	}

	public boolean createGnomeMenu(String folderName, String longName, String shortName, String startCommand, String icon, boolean useConsole) {
		return unixMenus.createGnomeMenu(folderName, longName, shortName, startCommand, icon, useConsole);
	}

	public void deleteGnomeMenu(String folderName, String menuName) {
		unixMenus.deleteGnomeMenu(folderName, menuName);
	}

	public String getGnomeMenuDir() {
		return unixMenus.getGnomeMenuDir();
	}

	public String getSystemPath() {
		return UnixCommands.getSystemPath();
	}

	/*
	 * The specified file or directory has its permissions changed by this
	 * command.
	 * <p>
	 * <i>permissions</i> will most commonly be something like 0755
	 * @param permissions is Unix style file permissions
	 * @param fullpath will have its permissions changed
	 */
	public void chmod(String permissions, String fullpath) {
		if (UnixCommands.chmod(permissions, fullpath)) {
			// worked!
		} else {
			// Failure is recorded through the shared error state readable with getLastError, not
			// thrown.
			unixMenus.rememberError("Unable to change the permissions on " + fullpath);
		}
	}

	public void ln(String existingFilename, String linkedFilename) {
		UnixCommands.ln(existingFilename, linkedFilename);
	}

	public void symbolicallyLinkFile(String existingFilename, String linkedFilename) {
		UnixCommands.symbolicallyLinkFile(existingFilename, linkedFilename);
	}

	private final void init(Log log) {
		unixMenus = new UnixMenus(log);
		// Also routes UnixCommands logging, chmod included, to the same log.
		UnixCommands.setLog(log);
	}

	public UnixOS() {
		init(new Log(UnixOsLogFilename));
	}

	public UnixOS(Log parentsLog) {
		init(parentsLog);
	}

}
