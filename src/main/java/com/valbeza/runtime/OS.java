package com.valbeza.runtime;

/**
 * Tells which operating system this is, from the os.name system property.
 */
public class OS {

	private static String getName() {
		// An unset os.name gives "", so every test is false and isUnix is true.
		return System.getProperty("os.name", "");
	}

	/**
	 * Every Windows version, 95 to the latest.
	 */
	public static boolean isWindows() {
		return getName().startsWith("Windows");
	}

	public static boolean isWindows95() {
		return getName().equals("Windows 95");
	}

	public static boolean isWindows98() {
		return getName().equals("Windows 98");
	}

	/**
	 * The NT family: NT, 2000, XP and every later Windows.
	 */
	public static boolean isWindowsNT() {
		String name = getName();
		// Windows Me is excluded along with 95 and 98.
		return isWindows() && !isWindows95() && !isWindows98() && !name.equals("Windows Me");
	}

	public static boolean isMac() {
		// This is also true for Mac systems before OS X, while isMacOsX is narrower.
		return getName().startsWith("Mac");
	}

	public static boolean isMacOsX() {
		return getName().startsWith("Mac OS X");
	}

	public static boolean isLinux() {
		// The name must match exactly.
		return getName().equals("Linux");
	}

	/**
	 * Everything that is not Windows counts as Unix, Mac OS X included.
	 */
	public static boolean isUnix() {
		return !isWindows();
	}

	/**
	 * @return a new array, one longer, with arg added at the end
	 */
	public static String[] addArg(String[] args, String arg) {
		// args must not be null. It is left unchanged.
		String[] newArgs = new String[args.length + 1];
		System.arraycopy(args, 0, newArgs, 0, args.length);
		newArgs[args.length] = arg;
		return newArgs;
	}
}
