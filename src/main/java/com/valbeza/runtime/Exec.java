package com.valbeza.runtime;

import java.io.File;
import java.util.Vector;

/**
 * Runs commands with the JDK's process API. The started program's output goes to this program's
 * own standard output and error, so it never blocks on a full pipe.
 */
public class Exec {

	private static final char Quote = '"';

	/**
	 * Runs the program with its arguments, one per element, and waits for it.
	 *
	 * @return the program's exit value
	 */
	public static int runCommand(String[] commandArray) throws Exception {
		// waitFor blocks until the program exits. Inherited output means no pipe can fill and
		// stall it.
		return start(commandArray, null).waitFor();
	}

	/**
	 * Runs one command line through the command interpreter, so redirection and built-in
	 * commands work, in the given working folder, and waits for it.
	 *
	 * @return the exit value of the command interpreter
	 */
	public static int runCommand(String commandLine, String workingDir) throws Exception {
		String[] command;
		// Windows 95 and 98 are tested first, since isWindows is also true for them, and they use
		// command.com.
		if (OS.isWindows95() || OS.isWindows98()) {
			command = new String[] {"command.com", "/c", commandLine};
		} else if (OS.isWindows()) {
			command = new String[] {"cmd", "/c", commandLine};
		} else {
			command = new String[] {"/bin/sh", "-c", commandLine};
		}
		return start(command, workingDir).waitFor();
	}

	/**
	 * Starts a program from one command line and returns without waiting. Double quotes keep
	 * words with blanks together and are not passed on.
	 */
	public static Process startAppWithoutWaiting(String commandLine) throws Exception {
		String[] words = getCommandArray(commandLine);
		for (int i = 0; i < words.length; i++) {
			// Quotes are removed only after splitting, so blanks inside them stay in one word,
			// e.g. .;"C:\a b\x.jar" becomes .;C:\a b\x.jar.
			words[i] = removeQuotes(words[i]);
		}
		return start(words, null);
	}

	/**
	 * Splits a command line at blanks outside double quotes. The quotes stay in the words, so
	 * "C:\Program Files\java.exe" -cp .;"C:\a b\x.jar" Main gives three words, the second -cp.
	 * Backslashes are kept as they are.
	 */
	public static String[] getCommandArray(String commandLine) {
		Vector words = new Vector();
		StringBuffer word = new StringBuffer();
		boolean inQuotes = false;
		boolean inWord = false;
		for (int i = 0; i < commandLine.length(); i++) {
			char c = commandLine.charAt(i);
			// A blank outside quotes ends a word, and a run of blanks gives no empty words. An
			// empty line gives an empty array.
			if (!inQuotes && Character.isWhitespace(c)) {
				if (inWord) {
					words.addElement(word.toString());
					word.setLength(0);
					inWord = false;
				}
			} else {
				// A quote toggles quoting and is kept in the word. A quote that is never closed
				// runs to the end of the line.
				if (c == Quote) {
					inQuotes = !inQuotes;
				}
				word.append(c);
				inWord = true;
			}
		}
		if (inWord) {
			words.addElement(word.toString());
		}
		String[] array = new String[words.size()];
		words.copyInto(array);
		return array;
	}

	private static final String removeQuotes(String word) {
		StringBuffer unquoted = new StringBuffer();
		for (int i = 0; i < word.length(); i++) {
			if (word.charAt(i) != Quote) {
				unquoted.append(word.charAt(i));
			}
		}
		return unquoted.toString();
	}

	private static final Process start(String[] command, String workingDir) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command);
		// A null or empty workingDir keeps this program's working folder.
		if (workingDir != null && workingDir.length() > 0) {
			builder.directory(new File(workingDir));
		}
		builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		return builder.start();
	}
}
