package com.valbeza.runtime;

import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Launchers on Mac OS X: launch scripts, which Finder opens through a ".command" name, and
 * application bundles, with a link to each bundle in the package's folder on the Desktop.
 */
public class MacOS extends UnixOS {

	/**
	 * Finder opens a ".command" file by running it in Terminal.
	 */
	private static final String CommandExtension = ".command";
	private static final String BundleExtension = ".app";

	private Log log;
	/**
	 * This copy is kept for getLaunchDir, and the superclass gets the same name.
	 */
	private String launchDirName = "";

	/**
	 * The user's Desktop folder, which holds a folder of launchers for each package.
	 */
	public static File getDesktopDirectory() {
		// "." is used when user.home is unset.
		return new File(System.getProperty("user.home", "."), "Desktop");
	}

	public void setLaunchDirName(String dirName) {
		launchDirName = dirName;
		super.setLaunchDirName(dirName);
	}

	/**
	 * Writes the launch script shortName, and a ".command" link to it when shortName has no such
	 * extension, so Finder can open it.
	 *
	 * @param dontChangeLaunchPermissions true leaves the script runnable by its owner and group
	 *        only; false lets every user run it
	 * @return the script's name, relative to dir
	 */
	public String addLaunchScript(String menuName, String dir, String longName, String shortName,
								  boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing,
								  String javaCommandPrefix, String executableFile, String commandLineArguments,
								  String icon, boolean dontChangeLaunchPermissions) {
		// A Mac gets no KDE or GNOME menu entries.
		final boolean AddKdeMenu = false;
		final boolean AddGnomeMenu = false;
		addLaunchScript(menuName, dir, longName, shortName, useJavaCommandPrefix, useJavaConsole, useSwing,
						javaCommandPrefix, executableFile, commandLineArguments, icon, AddKdeMenu, AddGnomeMenu, "");
		// getLaunchDir picks the folder the superclass wrote the script to.
		File script = new File(getLaunchDir(dir), shortName);
		// With true, the permissions stay as the superclass set them.
		if (!dontChangeLaunchPermissions) {
			chmod("0755", script.getPath());
		}
		if (!shortName.endsWith(CommandExtension)) {
			File link = new File(script.getPath() + CommandExtension);
			// The old link is removed first, because ln -s fails when the link name already
			// exists.
			link.delete();
			// The target is the bare script name, so the link resolves within its own folder, e.g.
			// run.command points to run.
			symbolicallyLinkFile(script.getName(), link.getPath());
		}
		return shortName;
	}

	public String addMacLauncher(String menuName, String dir, String longName, String shortName,
								 boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing,
								 String commandPrefix, String executableFile, String commandLineArguments,
								 String iconFile, String appVersion, String classpath, String extraJvmParameters,
								 String jvmVersion, String appInfo, String installedBy) {
		// False gives the bundle executable 0755.
		final boolean DontChangeLaunchPermissions = false;
		return addMacLauncher(menuName, dir, longName, shortName, useJavaCommandPrefix, useJavaConsole, useSwing,
							  commandPrefix, executableFile, commandLineArguments, iconFile, appVersion, classpath,
							  extraJvmParameters, jvmVersion, appInfo, installedBy, DontChangeLaunchPermissions);
	}

	/**
	 * Builds the application bundle longName.app, whose executable runs the program from dir, and
	 * links it into the menuName folder on the Desktop.
	 *
	 * @return the bundle's name, relative to dir
	 */
	public String addMacLauncher(String menuName, String dir, String longName, String shortName,
								 boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing,
								 String commandPrefix, String executableFile, String commandLineArguments,
								 String iconFile, String appVersion, String classpath, String extraJvmParameters,
								 String jvmVersion, String appInfo, String installedBy,
								 boolean dontChangeLaunchPermissions) {
		// Bundle layout: Contents/MacOS holds the executable, Contents/Resources the icon, and
		// Contents/Info.plist describes both.
		String bundleName = longName + BundleExtension;
		File bundle = new File(getLaunchDir(dir), bundleName);
		File contents = new File(bundle, "Contents");
		File macOsDir = new File(contents, "MacOS");
		File resources = new File(contents, "Resources");
		// mkdirs also creates the bundle and Contents folders. A failure here shows up as an
		// exception on writing and is logged.
		macOsDir.mkdirs();
		resources.mkdirs();

		String iconName = "";
		try {
			// A missing icon file leaves CFBundleIconFile empty.
			if (iconFile != null && iconFile.length() > 0 && new File(iconFile).exists()) {
				iconName = new File(iconFile).getName();
				FileSystem.copyFile(new File(iconFile), resources);
			}

			String command = executableFile;
			if (useJavaCommandPrefix) {
				// executableFile is appended with no blank of its own.
				command = JRE.adjustJreClasspath(commandPrefix, dir, false, useSwing) + executableFile;
			} else if (new File(dir, executableFile).exists()) {
				// As in UnixMenus' launch scripts: a shell finds a bare name only on the PATH.
				chmod("0754", new File(dir, executableFile).getPath());
				// The script runs after cd to dir, so a relative name gets "./", e.g. bin/app
				// becomes ./bin/app. Absolute, "./" and "../" names stay as they are.
				if (!executableFile.startsWith("." + File.separator) && !executableFile.startsWith(".." + File.separator)
					&& !executableFile.startsWith(File.separator)) {
					command = new StringBuffer(".").append(File.separator).append(executableFile).toString();
				}
				// Quoting comes after the "./" prefix, e.g. "./my app", so the shell sees one
				// word.
				if (command.indexOf(' ') != -1) {
					command = new StringBuffer("\"").append(command).append('"').toString();
				}
			}
			if (commandLineArguments != null && commandLineArguments.length() > 0) {
				// The arguments are appended as they are, and the shell splits them.
				command = command + ' ' + commandLineArguments;
			}
			File executable = new File(macOsDir, shortName);
			PrintWriter script = new PrintWriter(new FileOutputStream(executable));
			script.println("#!/bin/sh");
			// The script sits in Contents/MacOS, so two levels up is the .app folder. Its path is
			// exported to the program.
			script.println("APP_PACKAGE=\"$(cd \"$(dirname \"$0\")/../..\" && pwd)\"");
			script.println("export APP_PACKAGE");
			script.println(new StringBuffer("cd \"").append(dir).append('"').toString());
			// "$@" passes arguments given to the bundle after the fixed ones.
			script.println(command + " \"$@\"");
			script.close();
			// 0754 lets others read the script but not run it.
			chmod(dontChangeLaunchPermissions ? "0754" : "0755", executable.getPath());

			PrintWriter plist = new PrintWriter(new FileOutputStream(new File(contents, "Info.plist")));
			plist.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			plist.println("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
			plist.println("<plist version=\"1.0\">");
			plist.println("<dict>");
			entry(plist, "CFBundleName", longName);
			// This must match the file name written into Contents/MacOS.
			entry(plist, "CFBundleExecutable", shortName);
			entry(plist, "CFBundleIconFile", iconName);
			entry(plist, "CFBundlePackageType", "APPL");
			entry(plist, "CFBundleShortVersionString", appVersion);
			entry(plist, "CFBundleGetInfoString", appInfo + ", " + installedBy);
			plist.println("<key>Java</key>");
			plist.println("<dict>");
			entry(plist, "MainClass", executableFile);
			entry(plist, "ClassPath", classpath);
			entry(plist, "JVMVersion", jvmVersion);
			entry(plist, "VMOptions", extraJvmParameters);
			entry(plist, "WorkingDirectory", dir);
			plist.println("</dict>");
			plist.println("</dict>");
			plist.println("</plist>");
			plist.close();

			if (menuName != null && menuName.length() > 0) {
				File folder = new File(getDesktopDirectory(), menuName);
				folder.mkdirs();
				File link = new File(folder, bundleName);
				link.delete();
				// Unlike the launch script link, this one holds the bundle's full path, since it
				// lives in another folder.
				symbolicallyLinkFile(bundle.getPath(), link.getPath());
			}
		} catch (Throwable e) {
			// bundleName is returned even when building failed.
			log.write("Unable to create " + bundle.getPath());
			log.write(e);
		}
		return bundleName;
	}

	private final void entry(PrintWriter plist, String key, String value) {
		String text = (value == null) ? "" : value;
		// & is replaced first, so the & in &lt; and &gt; is not escaped again.
		text = text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		plist.println(new StringBuffer("<key>").append(key).append("</key><string>").append(text).append("</string>").toString());
	}

	/**
	 * The launch folder set by setLaunchDirName, if it exists, otherwise dir; the same choice
	 * UnixMenus makes for its scripts.
	 */
	private final String getLaunchDir(String dir) {
		String launchDir = dir;
		// launchDirName is used only when it names an existing folder.
		if (launchDirName != null && launchDirName.length() > 0 && new File(launchDirName).isDirectory()) {
			launchDir = launchDirName;
		}
		return launchDir;
	}

	public MacOS(Log log) {
		super(log);
		this.log = log;
	}
}
