/*
 * Stand-in for the javatar library's com.ice.tar.TarArchive (public domain): the served
 * javatar 2.5 lacks members the installer's GZipper calls, so this class has those members and
 * only those, and hands the tar reading and writing on to Apache Commons Compress.
 * See README.md.
 */
package com.ice.tar;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.ui.TextDisplayable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * A tar archive read from or written to a stream. While extracting, each entry's name goes to
 * the text display's displayText, and the bytes written to its displayProgress as they are
 * written. With ASCII translation on, text entries, by LineEndingInputFilter's text list, get
 * the platform's line endings.
 */
public class TarArchive {

	private static final int BufferSize = 32 * 1024;

	private TarArchiveInputStream tarIn;
	private TarArchiveOutputStream tarOut;
	private boolean debug;
	private boolean verbose;
	private boolean asciiTranslation;
	private boolean keepOldFiles;
	private String rootPath;
	private TarProgressDisplay progressDisplay;
	private TextDisplayable textDisplay;

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Verbose archives tell the progress display, or else standard output, of every entry.
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setTarProgressDisplay(TarProgressDisplay display) {
		progressDisplay = display;
	}

	public void setAsciiTranslation(boolean asciiTranslation) {
		this.asciiTranslation = asciiTranslation;
	}

	/**
	 * Files under this folder are written with names relative to it.
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = TarEntry.normalize(rootPath);
		while (this.rootPath.endsWith("/")) {
			this.rootPath = this.rootPath.substring(0, this.rootPath.length() - 1);
		}
	}

	/**
	 * When true, files already in the target folder are not replaced.
	 */
	public void setKeepOldFiles(boolean keepOldFiles) {
		this.keepOldFiles = keepOldFiles;
	}

	public void setTextDisplay(TextDisplayable display) {
		textDisplay = display;
	}

	public TextDisplayable getTextDisplay() {
		return textDisplay;
	}

	/**
	 * Writes the file, or the folder and, with recurse, everything in it.
	 */
	public void writeEntry(TarEntry entry, boolean recurse) throws IOException {
		File f = entry.getFile();
		String name = entry.getName();
		if (rootPath != null && name.startsWith(rootPath + "/")) {
			name = name.substring(rootPath.length() + 1);
		}
		tarOut.setLongFileMode(entry.isUSTarFormat() ? TarArchiveOutputStream.LONGFILE_POSIX : TarArchiveOutputStream.LONGFILE_GNU);
		report(name);
		if (f.isDirectory()) {
			tarOut.putArchiveEntry(new TarArchiveEntry(f.toPath(), name + "/"));
			tarOut.closeArchiveEntry();
			String[] children = f.list();
			for (int i = 0; recurse && children != null && i < children.length; i++) {
				TarEntry child = new TarEntry(new File(f, children[i]));
				if (entry.isUSTarFormat()) {
					child.setUSTarFormat();
				}
				writeEntry(child, true);
			}
		} else {
			TarArchiveEntry tarEntry = new TarArchiveEntry(f.toPath(), name);
			tarEntry.setMode(f.canExecute() ? 0100755 : 0100644);
			InputStream in = new FileInputStream(f);
			try {
				if (asciiTranslation && LineEndingInputFilter.isTextFilename(name)) {
					// The header needs the size, so converted text is gathered first.
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					copy(new LineEndingInputFilter(name, in), text, false);
					tarEntry.setSize(text.size());
					in = new ByteArrayInputStream(text.toByteArray());
				}
				tarOut.putArchiveEntry(tarEntry);
				copy(in, tarOut, false);
				tarOut.closeArchiveEntry();
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Extracts every entry into the folder.
	 */
	public void extractContents(File destDir) throws IOException {
		for (TarArchiveEntry e = tarIn.getNextTarEntry(); e != null; e = tarIn.getNextTarEntry()) {
			extract(destDir, e);
		}
	}

	/**
	 * Reads on to the entry of that name and extracts it into the folder.
	 *
	 * @return false if the archive ends without it
	 */
	public boolean extractEntry(File destDir, String entryPath) throws IOException {
		String wanted = entryName(entryPath);
		for (TarArchiveEntry e = tarIn.getNextTarEntry(); e != null; e = tarIn.getNextTarEntry()) {
			if (entryName(e.getName()).equals(wanted)) {
				extract(destDir, e);
				return true;
			}
		}
		return false;
	}

	/**
	 * The number of entries still to be read; reads to the end of the archive.
	 */
	public int getCount() throws IOException {
		return getFilenames().size();
	}

	/**
	 * The names of the entries still to be read; reads to the end of the archive.
	 */
	public List getFilenames() throws IOException {
		List names = new Vector();
		for (TarArchiveEntry e = tarIn.getNextTarEntry(); e != null; e = tarIn.getNextTarEntry()) {
			names.add(e.getName());
		}
		return names;
	}

	public void closeArchive() throws IOException {
		if (tarOut != null) {
			tarOut.close();
		}
		if (tarIn != null) {
			tarIn.close();
		}
	}

	private final void extract(File destDir, TarArchiveEntry e) throws IOException {
		File target = new File(destDir, e.getName());
		String base = destDir.getCanonicalPath() + File.separator;
		if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
			throw new IOException("entry is outside of target directory: " + e.getName());
		}
		report(e.getName());
		if (e.isDirectory()) {
			target.mkdirs();
		} else if (e.isFile() && !(keepOldFiles && target.exists())) {
			target.getParentFile().mkdirs();
			InputStream in = new FilterInputStream(tarIn) {
				public void close() {
					// The archive stays open for the entries that follow.
				}
			};
			if (asciiTranslation && LineEndingInputFilter.isTextFilename(e.getName())) {
				in = new LineEndingInputFilter(e.getName(), in);
			}
			OutputStream out = new FileOutputStream(target);
			try {
				copy(in, out, true);
			} finally {
				out.close();
			}
			if ((e.getMode() & 0100) != 0) {
				target.setExecutable(true, false);
			}
			target.setLastModified(e.getModTime().getTime());
		} else if (debug) {
			System.err.println("TarArchive: skipped " + e.getName());
		}
	}

	private final void copy(InputStream in, OutputStream out, boolean showProgress) throws IOException {
		byte[] buffer = new byte[BufferSize];
		int count = in.read(buffer);
		while (count != -1) {
			out.write(buffer, 0, count);
			if (showProgress && textDisplay != null) {
				textDisplay.displayProgress(count);
			}
			count = in.read(buffer);
		}
	}

	private final void report(String name) {
		if (textDisplay != null && tarIn != null) {
			textDisplay.displayText(name);
		}
		if (verbose) {
			if (progressDisplay != null) {
				progressDisplay.showTarProgressMessage(name);
			} else {
				System.out.println(name);
			}
		}
		if (debug) {
			System.err.println("TarArchive: " + name);
		}
	}

	private static final String entryName(String name) {
		String n = TarEntry.normalize(name);
		while (n.startsWith("./")) {
			n = n.substring(2);
		}
		while (n.endsWith("/")) {
			n = n.substring(0, n.length() - 1);
		}
		return n;
	}

	public TarArchive(OutputStream out) {
		tarOut = new TarArchiveOutputStream(out);
		tarOut.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
	}

	public TarArchive(InputStream in, int blockSize) {
		tarIn = new TarArchiveInputStream(in, blockSize);
	}
}
