package com.valbeza.io;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens zip and jar files and finds their entries, answering null instead of throwing.
 */
public class Zipper {

	/**
	 * @return the open zip file, or null if path is not a readable zip or jar file
	 */
	public static ZipFile getZipFile(String path) {
		ZipFile zf = null;
		try {
			// Any failure, such as a missing file or a file that is not a zip, gives null. The
			// caller must close the ZipFile it gets.
			zf = new ZipFile(path);
		} catch (Throwable e) {
			zf = null;
		}
		return zf;
	}

	/**
	 * Finds the entry by name; a leading slash and backslashes are allowed in the name.
	 *
	 * @return the entry, or null if the zip file has none of that name
	 */
	public static ZipEntry getZipEntry(ZipFile zf, String name) {
		String entryName = name.replace('\\', '/');
		// Every leading slash is removed, e.g. "\\a\\b" becomes "a/b", because zip entry names use
		// forward slashes with no leading one.
		while (entryName.startsWith("/")) {
			entryName = entryName.substring(1);
		}
		return zf.getEntry(entryName);
	}
}
