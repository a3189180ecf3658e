/*
 * Locates WinCmds.exe on Windows and caches it in a static field. getCommandProgramFilename
 * triggers getCommandProgram on first use, which asks getCommandFile for a copy in the default
 * temp directory or a freshly extracted one; later calls reuse the cached File.
 */
package com.valbeza.runtime;

import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.File;

/**
 * @internal
 */
public class WindowsCmdFile implements WindowsConstants {

	/**
	The WinCmds.exe file
	*/
	protected static File commandProgram = null;

	/**
	 * Returns an empty string when not on Windows or when no file was found; a failed lookup
	 * leaves the field null, so the next call searches again.
	 */
	protected static String getCommandProgramFilename() {
		String filename = "";

		if (OS.isWindows()) {
			if (commandProgram == null) {
				getCommandProgram();
			}
			if (commandProgram != null) {
				try {
					filename = commandProgram.getCanonicalPath();
				} catch (Throwable e) {
					filename = commandProgram.getAbsolutePath();
				}
			}
		}
		WindowsUtils.log(new StringBuffer("commandProgramFilename is ").append(filename).toString());
		return filename;
	}

	protected static File getCommandProgram() {
		if (OS.isWindows() && commandProgram == null) {
			commandProgram = getCommandFile();
		}
		return commandProgram;
	}

	/**
	Finds WinCmds.exe in the default temporary directory, or else extracts
	it from the resources to a temporary file that is deleted on exit.
	*/
	private final static File getCommandFile() {
		File commandFile = null;

		File f = new File(TempFiles.getDefaultDirectory(), "WinCmds.exe");
		if (f != null && !f.exists()) {
			WindowsUtils.log(new StringBuffer().append(f.getPath()).append(" doesn't exist").toString());
			f = TempFiles.getFile("WinCmds.exe");
			TempFiles.add(f);
			f.deleteOnExit();
			LangUtilities.getResourceAsFile(f.getPath());
			WindowsUtils.log(new StringBuffer("temporarily extracted ").append(f.getPath()).toString());
		}
		// Checked again because extraction may not have produced the file, in which case null is
		// returned.
		if (f != null && f.exists()) {
			commandFile = f;
			WindowsUtils.log(new StringBuffer("getCommandFile() is ").append(commandFile.getPath()).toString());
		} else {
			WindowsUtils.log("unable to getCommandFile()");
		}
		return commandFile;
	}

}
