package com.valbeza.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders, so the user can move through them, and files whose extension, the text after
 * the last dot, is one of the given ones in any case.
 */
public class ExtensionFileFilter extends FileFilter {

	private String[] extensions;
	private String description;

	public boolean accept(File f) {
		// Folders are accepted whatever their name.
		boolean ok = f.isDirectory();
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// A name with no dot is refused. A name ending in a dot has an empty extension.
		if (!ok && dot >= 0) {
			// For example, "setup.tar.GZ" gives "GZ", which matches "gz".
			String extension = name.substring(dot + 1);
			for (int i = 0; i < extensions.length && !ok; i++) {
				ok = extension.equalsIgnoreCase(extensions[i]);
			}
		}
		return ok;
	}

	/**
	 * The description followed by the patterns, e.g. "Executables (*.exe, *.bat)".
	 */
	public String getDescription() {
		StringBuffer text = new StringBuffer(description).append(" (");
		for (int i = 0; i < extensions.length; i++) {
			if (i > 0) {
				text.append(", ");
			}
			text.append("*.").append(extensions[i]);
		}
		return text.append(')').toString();
	}

	/**
	 * @param extensions the extensions, without a dot, e.g. "exe"
	 * @param description what the files are, e.g. "Executables"
	 */
	public ExtensionFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}
}
