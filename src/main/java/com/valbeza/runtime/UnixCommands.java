package com.valbeza.runtime;

import com.valbeza.io.Log;

/**
 * File permissions and links on Unix, done with the system's chmod and ln commands.
 */
public class UnixCommands {

	/**
	 * The log is static and shared by all calls. While it is null, nothing is logged.
	 */
	private static Log log = null;

	public static void setLog(Log newLog) {
		log = newLog;
	}

	/**
	 * @param permissions octal permissions, e.g. 0755
	 * @param fullpath the file or folder to change
	 * @return whether the permissions were changed
	 */
	public static boolean chmod(String permissions, String fullpath) {
		// The path is passed as one argument, with no shell, so blanks need no quoting.
		return run(new String[] {"chmod", permissions, fullpath});
	}

	/**
	 * Makes linkedFilename a hard link to existingFilename.
	 */
	public static boolean ln(String existingFilename, String linkedFilename) {
		return run(new String[] {"ln", existingFilename, linkedFilename});
	}

	/**
	 * Makes linkedFilename a symbolic link to existingFilename.
	 */
	public static boolean symbolicallyLinkFile(String existingFilename, String linkedFilename) {
		// existingFilename is stored in the link as given, so a relative name resolves against the
		// link's folder.
		return run(new String[] {"ln", "-s", existingFilename, linkedFilename});
	}

	/**
	 * The system search path, or null if it is not set.
	 */
	public static String getSystemPath() {
		return System.getenv("PATH");
	}

	private static final boolean run(String[] command) {
		boolean ok = false;
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < command.length; i++) {
			// The line exists only for the log. Its trailing blank separates it from "exit value".
			line.append(command[i]).append(' ');
		}
		try {
			int exitValue = Exec.runCommand(command);
			// Only exit value 0 counts as success. A command that cannot be started gives false.
			ok = (exitValue == 0);
			log(new StringBuffer().append(line).append("exit value ").append(exitValue).toString());
		} catch (Throwable e) {
			log(new StringBuffer("Unable to run ").append(line).toString());
			if (log != null) {
				log.write(e);
			}
		}
		return ok;
	}

	private static final void log(String s) {
		if (log != null) {
			log.write(s);
		}
	}
}
