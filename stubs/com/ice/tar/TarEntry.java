/*
 * Stand-in for the javatar library's com.ice.tar.TarEntry (public domain, not served at the
 * version the installer uses): only what GZipper calls. See README.md.
 */
package com.ice.tar;

import java.io.File;

/**
 * A file to be written to a tar archive. Its name is the file's path with '/' separators,
 * without a drive letter or leading '/'.
 */
public class TarEntry {

	private File file;
	private String name;
	private boolean ustarFormat;

	/**
	 * Long names are then written in the POSIX ustar way rather than GNU tar's.
	 */
	public void setUSTarFormat() {
		ustarFormat = true;
	}

	boolean isUSTarFormat() {
		return ustarFormat;
	}

	File getFile() {
		return file;
	}

	String getName() {
		return name;
	}

	/**
	 * The name normalised as entry names are, so a root path can be compared with it.
	 */
	static String normalize(String path) {
		String name = path.replace('\\', '/');
		if (name.length() > 1 && name.charAt(1) == ':') {
			name = name.substring(2);
		}
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return name;
	}

	public TarEntry(File file) {
		this.file = file;
		this.name = normalize(file.getPath());
	}
}
