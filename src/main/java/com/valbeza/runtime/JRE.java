package com.valbeza.runtime;

import com.valbeza.io.Log;

import java.io.File;

/**
 * JRE encapsulates all the JRE specific routines, to provide
 * better isolation between runtime versions and platforms.
 */
public class JRE {

	static final String Quote = "\"";
	static final String Dot = ".";
	static final String Space = " ";
	static final String ClasspathSwitch = "-cp";
	static final String OldJreCommand = "jre";
	static final String NewJreCommand = "java";
	public static final String SwingJarFilename = "swingall.jar";
	static final boolean debugging = false;

	/**
	 * Return the directory with the active (executing) jre.
	 * The name may not be a legal DOS or Windows filename.
	 * @see getJavaHome.
	 */
	public static String getActiveJavaHome() {
		String activeJavaHome = System.getProperty("java.home");
		File f = new File(activeJavaHome);
		// The canonical path resolves links and ".." parts. The absolute path is used if that
		// lookup throws.
		try {
			activeJavaHome = f.getCanonicalPath();
		} catch (Throwable e) {
			activeJavaHome = f.getAbsolutePath();
		}

		// The result always ends with a separator so callers can append "bin" or "lib" directly.
		if (!activeJavaHome.endsWith(File.separator)) {
			activeJavaHome += File.separator;
		}

		return activeJavaHome;
	}

	public static String getJavaHome() {
		// The active runtime is cached only when no home has been set. Its version is recorded at
		// the same time, so the version is null until this method or a setter has run.
		if (javaHome == null || javaHome.length() <= 0) {
			javaHome = getActiveJavaHome();	// e.g, c:\jdk1.3.1_01\jre\;
			javaVersion = System.getProperty("java.version");
		}
		return javaHome;
	}

	public static String getJavaVersion() {
		return javaVersion;
	}

	/**
	 * Set the JRE which will be used when execJRE() is called.
	 */
	public static void setJavaHome(String newJavaHome) {
		File f = new File(newJavaHome);
		// A path that does not exist or is not a directory is ignored, and the current home and
		// version stay unchanged.
		if (f.exists() && f.isDirectory()) {
			javaHome = newJavaHome;
			if (!javaHome.endsWith(File.separator)) {
				javaHome += File.separator;
			}
			// The version is not known for a home set this way, so it is cleared to "" rather than
			// kept from the earlier runtime.
			javaVersion = "";
		}
	}

	/**
	 * Set the JRE which will be used when execJRE() is called.
	 */
	public static void setJavaHome(String newJavaHome, String newJavaVersion) {
		File f = new File(newJavaHome);
		if (f.exists() && f.isDirectory()) {
			javaHome = newJavaHome;
			javaVersion = newJavaVersion;
			if (!javaHome.endsWith(File.separator)) {
				javaHome += File.separator;
			}
		}
	}

	/**
	 * Given a java command name like 'java' or 'jre', return the
	 * the associated executable name with the full path and extension.
	 */
	public static String getNativeExecutable(String baseName) {
		final boolean UseJavaConsole = false;
		return getNativeExecutable(baseName, UseJavaConsole);
	}

	/**
	 * Given a java command name like 'java' or 'jre', return the
	 * the associated executable name with the full path and extension.
	 */
	public static String getNativeExecutable(String baseName, boolean useJavaConsole) {
		String defaultName = baseName;
		if (defaultName == null || defaultName.length() <= 0) {
			defaultName = OldJreCommand;
		}

		String executable = getNativeExecBaseName(defaultName);

		// Only the "jre" command falls back to "java". If neither binary exists, the bare name
		// "jre" is returned, with no path, and is left for the system search path to resolve.
		if ((executable == null || executable.length() <= 0) && defaultName.equalsIgnoreCase(OldJreCommand)) {
			// No jre executable in the bin directory, so fall back to java
			executable = getNativeExecBaseName(NewJreCommand);
			if (executable == null || executable.length() <= 0) {
				executable = defaultName;
			}
		}

		// If applicable, check for console-less executable version ("javaw")
		if (OS.isWindows() && !useJavaConsole) {
			String filename = executable + 'w' + ".exe";
			File f = new File(filename);
			if (f.exists()) {
				executable += 'w';
			}
		}

		// Now add the extension
		if (OS.isWindows() && !executable.endsWith(".exe")) {
			executable += ".exe";
		}

		return executable;
	}

	/**
	 * Given a java command name like 'java' or 'jre', return the
	 * the associated executable name with the full path but without the extension.
	 */
	public static String getNativeExecBaseName(String baseName) {
		String defaultName = baseName;
		if (defaultName == null || defaultName.length() <= 0) {
			defaultName = OldJreCommand;
		}

		// First the base version
		String executable = getJavaHome() + "bin" + File.separator + defaultName;
		File f = new File(executable);
		String filename;
		if (!f.exists()) {
			filename = executable + ".exe";
			f = new File(filename);
		}

		// Then try the .bin extension
		if (!f.exists()) {
			filename = executable + ".bin";
			f = new File(filename);
		}

		if (!f.exists()) {
			executable = "";
		}

		return executable;
	}

	public static String getCommandPrefix(String baseName) {
		return getCommandPrefix(baseName, null);
	}

	public static String getCommandPrefix(String baseName, String localClasspath) {
		final boolean UseJavaConsole = false;
		return getCommandPrefix(baseName, localClasspath, UseJavaConsole);
	}

	public static String getCommandPrefix(String baseName, String localClasspath, boolean useJavaConsole) {
		String JvmParameters = null;
		final boolean UseSwing = false;
		return getCommandPrefix(baseName, localClasspath, JvmParameters, useJavaConsole, UseSwing);
	}

	/**
	 * Return the first portion of a command line starting with the java command
	 * name, possible switches, and a -cp switch.
	 * Depending on the baseName and java version, it may use jre, java, or javaw.
	 */
	public static String getCommandPrefix(String baseName, String localClasspath, String jvmParameters, boolean useJavaConsole, boolean useSwing) {
		String swingPathname = getSwingPath();
		String classpath = localClasspath;
		String parameters = jvmParameters;

		String executable = getNativeExecutable(baseName, useJavaConsole);
		log("executable: " + executable);
		String cmd;
		if (executable.indexOf(Space) != -1) {
			cmd = Quote + executable + Quote;
		} else {
			cmd = executable;
		}

		if (parameters != null && parameters.length() > 0) {
			parameters = parameters.trim();
			cmd += Space;	 // e.g., "" or "-splash"
			cmd += parameters;
		}

		// "-cp" is always emitted, even when no classpath and no Swing jar are given.
		cmd += Space + ClasspathSwitch + Space;  // e.g., "-cp"

		// The Swing jar comes first on the classpath, ahead of the caller's entries.
		if (useSwing) {
			cmd += swingPathname;
			cmd += File.pathSeparator;  // e.g., ";" or ":"
		}

		if (classpath != null && classpath.length() > 0) {
			// A classpath wrapped in one pair of quotes is unwrapped here, because each entry with
			// spaces is quoted separately below.
			if (classpath.startsWith(Quote) && classpath.endsWith(Quote)) {
				// Since we're putting quotes around the whole classpath, strip out the individual quotes
				int endIndex = classpath.lastIndexOf(Quote);
				classpath = classpath.substring(1, endIndex);
			}

			// Put quotes around paths with spaces
			String newClasspath = "";
			int index = classpath.indexOf(File.pathSeparator);
			// Rebuilds the classpath entry by entry, quoting only entries that contain a space.
			// For example, "a b.jar;c.jar" gives "\"a b.jar\";c.jar" on Windows.
			while (index != -1) {
				String path = classpath.substring(0, index);

				if (path.indexOf(Space) != -1) {
					path = Quote + path + Quote;  // e.g., "\"helloclient com\""
				}

				// Add the possibly modified path to the new classpath
				if (newClasspath.length() > 0) {
					newClasspath += File.pathSeparator;
				}
				newClasspath += path;

				// Adjust for the next path
				if (index + 1 < classpath.length()) {
					classpath = classpath.substring(index + 1);
					index = classpath.indexOf(File.pathSeparator);
				} else {
					index = -1; // break out of this loop
				}
			}

			// Handle the final (or only) classpath
			if (classpath.indexOf(Space) != -1) {
				// Classpath with spaces must be put in quotes though
				classpath = Quote + classpath + Quote;
			}

			// Add the possibly modified path to the new classpath
			if (newClasspath.length() > 0) {
				newClasspath += File.pathSeparator;
			}
			newClasspath += classpath;

			// Finally, add the required classpath to the command
			cmd += newClasspath;
		}

		// The trailing space lets callers append the class name directly.
		cmd += Space;

		log("command prefix: " + cmd);

		return cmd;
	}

	public static void execJRE(String javaClassname, String localClasspath, String jvmParameters, File directory,
							   boolean useJavaConsole, boolean useSwing)
		throws Exception {
		log("Classname: " + javaClassname);
		if (localClasspath != null) {
			log("Local classpath: " + localClasspath);
		}

		// Build up the command: [java runtime] -cp [classpath] [classname]
		String command = getCommandPrefix(OldJreCommand, localClasspath, jvmParameters, useJavaConsole, useSwing) + javaClassname;
		log("Command: " + command);

		if (directory == null) {
			Exec.startAppWithoutWaiting(command);
		} else {
			log("Directory: " + directory.getPath());
			// A working directory triggers a second pass that replaces "." classpath entries with
			// that directory. The pass always changes dots.
			String unixCmd = adjustJreClasspath(command, directory.getPath(), true, useSwing);
			log("Command after classpath adjustment: " + unixCmd);

			Exec.startAppWithoutWaiting(unixCmd);
		}
	}

	public static String getClasspath(String javaCommand) {
		String classpath = "";
		try {
			String[] cmdArray = Exec.getCommandArray(javaCommand);
			if (cmdArray != null && cmdArray.length > 0) {
				int index = 0;
				boolean found = false;

				// Get the classpath after -cp
				for (; index<cmdArray.length && !found; ++index) {
					if (cmdArray[index].equals(ClasspathSwitch)) {
						found = true;
					}
				}
				if (found) {
					if (index < cmdArray.length) {
						classpath = cmdArray[index];
					}
				}
			}
		} catch (Throwable e) {
			log(e);
		}
		log("getClasspath() = " + classpath);
		return classpath;
	}

	public static String adjustJreClasspath(String command, String currentDir, boolean changeDots) {
		return adjustJreClasspath(command, currentDir, changeDots, true);
	}

	public static String adjustJreClasspath(String command, String currentDir, boolean changeDots, boolean useSwing) {
		// Extract the classpath and convert dots to the current directory
		String programName = "";
		String[] cmdArray = null;
		String cmd = command;
		log("command before adjustment: \"" + cmd + '"');
		try {
			cmdArray = Exec.getCommandArray(cmd);
			if (cmdArray != null && cmdArray.length > 0) {
				int index = 0;
				programName = cmdArray[index];
				File programFile = new File(programName);
				if (programFile != null) {
					programName = programFile.getName().toLowerCase();
					// Only commands whose program file name starts with "jre" or "java" are
					// rewritten. Any other command, or a parse failure, is returned unchanged.
					if (programName.startsWith(OldJreCommand) || programName.startsWith(NewJreCommand)) {
						cmd = adjustJreClasspath(cmdArray, programName, currentDir, changeDots, useSwing);
					}
				} else {
					programName = "";
				}
			}
		} catch (Throwable e) {
			log(e);
		}
		log("command after adjustment: \"" + cmd + '"');
		return cmd;
	}

	/**
	 * Splits a tokenized command into the words up to and including "-cp", the single classpath
	 * word after it, and everything that follows. If no "-cp" is present, the whole command goes
	 * into the prefix and the classpath stays empty.
	 */
	public static String adjustJreClasspath(String[] cmdArray, String programName, String currentDir, boolean changeDots, boolean useSwing) {
		String command = "";
		String prefix = "";
		String remainder = "";
		String classpath = "";

		final boolean usingJava2 = programName.startsWith(NewJreCommand); // java, javaw, java.exe, etc

		// Get the parts
		boolean found = false;
		int index = 0;
		for (; index<cmdArray.length && !found; ++index) {
			// -cp
			if (cmdArray[index].equals(ClasspathSwitch)) {
				found = true;
			}
			prefix += cmdArray[index];
			prefix += ' ';
		}

		// After the loop, index points one past "-cp" when it was found, so cmdArray[index] is the
		// classpath. When "-cp" is the last word there is no classpath and no remainder.
		if (index < cmdArray.length) {
			if (found) {
				classpath = cmdArray[index];
				++index;
			}

			for (; index<cmdArray.length; ++index) {
				remainder += ' ';
				remainder += (cmdArray[index]);
			}
		}

		prefix = prefix.trim();
		remainder = remainder.trim();

		// Dots are replaced before Swing is appended and before short names are taken, so the
		// Windows conversion sees full directory paths instead of ".".
		if (changeDots) {
			classpath = changeDotsToCurrentDirectory(classpath, currentDir);
		}

		if (useSwing) {
			classpath = addSwingToClasspath(classpath, usingJava2);
		}

		// On Windows an empty result from getWindowsClasspath keeps the original classpath. That
		// happens for a classpath with no path separator, where the loop there never adds an
		// entry.
		if (OS.isWindows()) {
			String winClasspath = getWindowsClasspath(classpath);
			if (winClasspath.length() > 0) {
				classpath = winClasspath;
			}
		} else {
			// Quote paths with spaces
			if (classpath.indexOf(' ') != -1 && classpath.indexOf('\"') == -1) {
				classpath = Quote + classpath + Quote;
			}
		}

		// Put everything back together
		command = convertOnlyFileSeparators(prefix + ' ' + classpath + ' ' + remainder);

		command = adjustEscapedCharacters(prefix + ' ' + classpath + ' ' + remainder);

		return command;
	}

	private static final String getWindowsClasspath(String classpath) {
		// Modify the path for windows, using short names for each entry
		String winClasspath = "";
		int startIndex = 0;
		int endIndex = classpath.indexOf(File.pathSeparatorChar);
		// Walks the separator-delimited entries, converting each to its short form. A classpath
		// with no separator leaves startIndex at 0, so the final-entry step below is skipped as
		// well and "" is returned.
		while (endIndex != -1 && startIndex >= 0 && startIndex < classpath.length() && endIndex < classpath.length()) {
			// Extract the filename
			String filename = getWinShortName(classpath.substring(startIndex, endIndex));

			// Add the new filename to the classpath
			if (winClasspath.length() > 0) {
				winClasspath += File.pathSeparator;
				winClasspath += filename;
			} else {
				winClasspath = filename;
			}

			// Adjust for the next file
			startIndex = endIndex + 1;
			if (startIndex < classpath.length()) {
				endIndex = classpath.indexOf(File.pathSeparatorChar, startIndex);
			} else {
				endIndex = -1; // break
			}
		}

		// Extract the last filename
		if (startIndex > 0 && startIndex < classpath.length()) {
			String filename = getWinShortName(classpath.substring(startIndex));

			if (winClasspath.length() > 0) {
				winClasspath += File.pathSeparator;
				winClasspath += filename;
			} else {
				winClasspath = filename;
			}
		}
		return winClasspath;
	}

	private static final String addSwingToClasspath(String classpath, boolean usingJava2) {
		String newClasspath = classpath;
		String swingPathname = getSwingPath();  // shortened pathname in DOS

		if (swingPathname.length() > 0) {
			// Add swing to the classpath if it isn't already there
			if (newClasspath.indexOf(swingPathname) == -1) {
				log("classpath before swing: \"" + newClasspath + '"');
				newClasspath = newClasspath.trim() + File.pathSeparator + swingPathname;
				log("classpath after swing: \"" + newClasspath + '"');
			} else {
				log("classpath already contains swing");
			}
		} else if (!usingJava2) {
			log("no swing path found");
		}

		return newClasspath;
	}

	/**
	 * Replace / with File.separator (e.g., '/' on Unix),
	 * ; with File.pathSeparatorChar (e.g., ';' on Windows) and
	 * : with File.pathSeparator (e.g., ':' on Unix).
	 */
	public static String convertOnlyFileSeparators(String command) {
		String cmd = command;
		StringBuffer commandBuffer = new StringBuffer();

		log("command before convertOnlyFileSeparators: \"" + cmd + '"');

		for (int index=0; index<cmd.length(); ++index) {
			if (cmd.charAt(index) == '\\') {
				if (index + 1 < cmd.length()) {
					char nextChar = cmd.charAt(index + 1);
					// A backslash before '/' or ':' escapes it, so that character is kept
					// literally instead of being converted.
					if (nextChar == '/' || nextChar == ':') {
						// Escaped character that stays as is
						// e.g., '\/' or '\:'.
						++index;
						commandBuffer.append(cmd.charAt(index));
					} else {
						// Regular backslash character changed for the platform
						// e.g., c:\ on Windows.
						commandBuffer.append(File.separatorChar);
					}
				} else {
					commandBuffer.append(File.separatorChar);
				}
			} else if (cmd.charAt(index) == '/') {
				commandBuffer.append(File.separatorChar);
			} else if (cmd.charAt(index) == ':') {
				commandBuffer.append(File.pathSeparatorChar);
			} else if (cmd.charAt(index) == ';') {
				commandBuffer.append(File.pathSeparatorChar);
			} else {
				commandBuffer.append(cmd.charAt(index));
			}
		}

		if (commandBuffer.length() > 0) {
			cmd = commandBuffer.toString();
		}

		log("command after convertOnlyFileSeparators: \"" + cmd + '"');

		return cmd;
	}

	/**
	 * If a backslash is before a forward slash, replace the two with just a slash.
	 * E.g., convert "\/" to "/".
	 */
	public static String adjustEscapedCharacters(String command) {
		String cmd = command;
		StringBuffer commandBuffer = new StringBuffer();

		log("command before adjustEscapedCharacters: \"" + cmd + '"');

		for (int index=0; index<cmd.length(); ++index) {
			if (cmd.charAt(index) == '\\') {
				// Only the pair "\/" collapses to "/". Any other backslash is copied through
				// unchanged.
				if (!(index + 1 < cmd.length() && cmd.charAt(index + 1) == '/')) {
					commandBuffer.append(cmd.charAt(index));
				} else {
					++index;
					commandBuffer.append(cmd.charAt(index));
				}
			} else {
				commandBuffer.append(cmd.charAt(index));
			}
		}

		if (commandBuffer.length() > 0) {
			cmd = commandBuffer.toString();
		}

		log("command after adjustEscapedCharacters: \"" + cmd + '"');

		return cmd;
	}

	static String changeDotsToCurrentDirectory(String classpath, String currentDir) {
		String localClasspath = classpath;

		// On Windows use the short form of the current directory if there is one
		String currentDirectory = currentDir;
		if (OS.isWindows()) {
			String shortCurrentDir = WindowsCommands.getAncientShortPath(currentDirectory);
			if (shortCurrentDir != null && shortCurrentDir.length() > 0) {
				currentDirectory = shortCurrentDir;
			}
		}

		// First determine if the classpath starts with a '.'
		if (localClasspath.startsWith(Dot)) {
			// Strip the dot, but put quotes around the current dir if it contains spaces
			if (currentDirectory.indexOf(Space) != -1) {
				currentDirectory = Quote + currentDirectory + Quote;
			}

			// This doesn't include the dot
			localClasspath = currentDirectory + localClasspath.substring(Dot.length());
		}

		// Now determine if any of the other paths start with a '.'
		int pathIndex = localClasspath.indexOf(File.pathSeparator);
		while (pathIndex >= 0) {
			String restOfPath = localClasspath.substring(pathIndex + File.pathSeparator.length());
			if (restOfPath.startsWith(Dot)) {
				localClasspath = localClasspath.substring(0, pathIndex) + File.pathSeparator + currentDirectory + restOfPath.substring(Dot.length());
				// Moving by the directory length and then by the separator length skips the text
				// just inserted, so a directory that itself contains the separator is not searched
				// again.
				pathIndex += currentDirectory.length();
			}

			pathIndex += File.pathSeparator.length();
			pathIndex = localClasspath.indexOf(File.pathSeparator, pathIndex);
		}
		return localClasspath;
	}

	public static void setSwingPath(String path) {
		swingPath = path;
	}

	public static String getSwingPath() {
		// The result is computed once and cached. An empty string means the jar was not found, and
		// it stays cached so the lookup is not repeated. setSwingPath replaces the cached value,
		// including with null, which forces a new lookup.
		if (swingPath == null) {
			swingPath = getJavaHome() + "lib" + File.separator + SwingJarFilename;
			File f = new File(swingPath);
			if (f.exists()) {
				// On Windows the short 8.3 path is used when it is available, which usually avoids
				// spaces. The full path is kept otherwise and quoted below.
				if (OS.isWindows()) {
					// On windows convert the path to the short 8.3 format
					String shortSwingPath = WindowsCommands.getAncientShortPath(swingPath);
					if (shortSwingPath != null && shortSwingPath.length() > 0) {
						swingPath = shortSwingPath;
					}
				}
			} else {
				swingPath = "";
			}
			// Quote the swing path if it has any spaces
			if (swingPath.length() > 0 && swingPath.indexOf(Space) != -1) {
				swingPath = Quote + swingPath + Quote;
			}
		}
		return swingPath;
	}

	private static final String getWinShortName(String filename) {
		// Find the corresponding short name
		String fname = filename;
		// Entries starting with "." are left as they are, apart from quoting, because they are
		// relative.
		if (fname.length() > 0 && !fname.startsWith(".")) {
			// Remove the quotes
			if (fname.startsWith(Quote) && fname.endsWith(Quote)) {
				int endIndex = fname.length() - 1;
				if (endIndex < fname.length() && endIndex >= 0) {
					fname = fname.substring(1, endIndex);
				}
			}
			if (fname.length() > 0 && !fname.startsWith(Quote)) {
				String shortFilename = WindowsCommands.getAncientShortPath(fname);
				if (shortFilename != null && shortFilename.length() > 0) {
					fname = shortFilename;
				}
			}
		}

		// Put quotes around if needed, since Windows filenames with spaces need quotes
		if (fname.indexOf(Space) != -1) {
			fname = Quote + fname + Quote;
		}
		return fname;
	}

	static String getSwingpathname() {
		String swingPathname = "";
		File swingFile = new File(swingPathname);
		if (!swingFile.exists()) {
			swingPathname = swingFile.getPath();
		}
		return swingPathname;
	}

	public static void main(String[] args) {
		try {
			File dir = new File("\"C:\\Archivos de programa\\JavaSoft\\JRE1.3\\1.3\\bin\\install\"");
			execJRE("com.valbeza.JExpress.Installer.JExpressInstaller -a http://10.0.0.2:10637/Hello/platforms/PureJava/Web/jex.control",
					"\".;C:\\Archivos de programa\\JavaSoft\\JRE1.3\\1.3\\bin\\install\\JExpressInstaller.jar\"", "", dir, false, true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	static void log(String s) {
		String message = "JRE: " + s;
		startLogging();
		jreLog.write(message);
		debug(message);
	}

	static void log(Throwable e) {
		startLogging();
		jreLog.write(e);
	}

	/**
	 * The log is created on first use, so no log exists until something is logged.
	 */
	static void startLogging() {
		if (jreLog == null) {
			jreLog = new Log("jre");
		}
	}

	static void debug(String s) {
		if (debugging) {
			System.out.println(s);
		}
	}

	static Log jreLog = null;
	static String swingPath = null;
	static String javaHome = null;
	static String javaVersion = null;
}
