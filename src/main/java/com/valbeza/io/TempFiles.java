package com.valbeza.io;

import java.io.File;
import java.util.Vector;

/**
 * The installer's temporary folder and the files and folders to remove when it ends.
 */
public class TempFiles {

	/**
	 * This stays null until setDefaultDirectory is called, and locate falls back to user.dir
	 * meanwhile.
	 */
	private static File defaultDirectory = null;
	private static Vector files = new Vector();
	private static boolean cleanupEnabled = true;

	/**
	 * @return the folder for temporary files, or null until one is set
	 */
	public static File getDefaultDirectory() {
		return defaultDirectory;
	}

	public static void setDefaultDirectory(String dir) {
		defaultDirectory = new File(dir);
	}

	/**
	 * The file of that name in the default folder, or in user.dir before one is set. The file is
	 * not created, but it is remembered for delete(), since whatever is put there is temporary.
	 */
	public static File getFile(String name) {
		File f = locate(name);
		add(f);
		return f;
	}

	/**
	 * Remembers a file or folder for delete(); a relative name is taken in the default folder.
	 */
	public static void add(String path) {
		add(new File(path));
	}

	public static synchronized void add(File f) {
		// A relative path is resolved now, so a later setDefaultDirectory does not move an entry
		// already added.
		if (!f.isAbsolute()) {
			f = locate(f.getPath());
		}
		// The same file may be added twice. The second delete of it fails and is ignored.
		files.addElement(f);
	}

	private static File locate(String name) {
		File dir = defaultDirectory;
		if (dir == null) {
			dir = new File(System.getProperty("user.dir", "."));
		}
		return new File(dir, name);
	}

	/**
	 * Removes the remembered files and folders, newest first so a folder's contents go before it;
	 * a folder that still holds other files stays. Failures are ignored. Does nothing while
	 * cleanup is disabled.
	 */
	public static synchronized void delete() {
		if (cleanupEnabled) {
			// Deletion runs in reverse order of adding.
			for (int i = files.size() - 1; i >= 0; i--) {
				try {
					((File)files.elementAt(i)).delete();
				} catch (Throwable e) {
				}
			}
			// The list is emptied even when deletions failed, so a second call does nothing.
			files.removeAllElements();
		}
	}

	public static boolean getCleanupEnabled() {
		return cleanupEnabled;
	}

	public static void setCleanupEnabled(boolean enabled) {
		cleanupEnabled = enabled;
	}
}
