package com.valbeza.io;

import com.valbeza.util.DataFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.zip.CRC32;

/**
 * Fetches the installer's files from the host it was started from, and copies files and
 * streams.
 * <p>
 * Names are resolved against the host url: an empty url is the current folder, a folder path or
 * a file: url is that folder, and an http: or https: url gets the name after a '/'.
 */
public final class FileSystem {

	private static final int BufferSize = 32 * 1024;

	private static String hostUrl = "";

	public static void setHostUrl(String url) {
		// null is stored as "", so the startsWith checks never meet null.
		hostUrl = (url == null) ? "" : url;
	}

	/**
	 * Opens the named file at the host.
	 */
	public static InputStream getFileStream(String filename) throws IOException {
		InputStream in;
		if (isWebHost()) {
			in = getWebUrl(filename).openStream();
		} else {
			in = new FileInputStream(getHostFile(filename));
		}
		return in;
	}

	/**
	 * Copies the named file at the host into the file of that name in the current folder.
	 */
	public static boolean getFile(String filename) throws IOException {
		// The stream opened here is closed by save.
		return getFile(filename, getFileStream(filename));
	}

	/**
	 * Writes the stream, which is closed afterwards, into the named file.
	 *
	 * @return true if the whole stream was written
	 */
	public static boolean getFile(String filename, InputStream in) throws IOException {
		save(in, new File(filename));
		return true;
	}

	/**
	 * Get a url for a packaged resource, looked up from the class path root, or else the file of
	 * that name at the host.
	 *
	 * @return the url, or null if there is no such resource
	 */
	public static URL getResource(String name) {
		// classpathName adds a leading '/', so the lookup starts at the class path root rather
		// than this class's package.
		URL url = FileSystem.class.getResource(classpathName(name));
		try {
			if (url == null) {
				if (isWebHost()) {
					url = getWebUrl(name);
				} else if (getHostFile(name).exists()) {
					url = getHostFile(name).toURI().toURL();
				}
			}
		} catch (Throwable e) {
			url = null;
		}
		return url;
	}

	/**
	 * Get an InputStream for a packaged resource, looked up from the class path root, then by
	 * DataFinder, then at the host.
	 *
	 * @return the stream, or null if there is no such resource
	 */
	public static InputStream getResourceAsStream(String name) {
		InputStream in = FileSystem.class.getResourceAsStream(classpathName(name));
		try {
			if (in == null) {
				in = DataFinder.getStream(name);
			}
			if (in == null) {
				in = getFileStream(name);
			}
		} catch (Throwable e) {
			in = null;
		}
		return in;
	}

	/**
	 * Extract the named resource to a local file.
	 *
	 * @param name the resource, found as getResourceAsStream finds it
	 * @param pathname the file to write; a folder gets the file of that name in it, and null means
	 *        the file of that name in the temporary folder
	 * @return true if the whole resource was written
	 */
	public static boolean getResourceAsFile(String name, String pathname) throws IOException {
		boolean ok = false;
		File target;
		if (pathname == null) {
			// With no pathname given, the file goes to the temporary folder.
			target = TempFiles.getFile(name);
		} else {
			target = new File(pathname);
			if (target.isDirectory()) {
				target = new File(target, name);
			}
		}
		InputStream in = getResourceAsStream(name);
		if (in != null) {
			save(in, target);
			// Success is judged by the target existing after save.
			ok = target.exists();
		}
		return ok;
	}

	public static void copyFile(String from, String to) throws IOException {
		copyFile(new File(from), new File(to));
	}

	public static void copyFile(String from, File to) throws IOException {
		copyFile(new File(from), to);
	}

	/**
	 * Copies a file, replacing the target. A folder as target gets the file of the same name in
	 * it. Failure throws.
	 */
	public static void copyFile(File from, File to) throws IOException {
		if (to.isDirectory()) {
			to = new File(to, from.getName());
		}
		save(new FileInputStream(from), to);
	}

	/**
	 * Copies in to out until the end of in; neither stream is closed.
	 */
	public static void copyStreams(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BufferSize];
		// A read of 0 bytes is not the end; only -1 ends the copy.
		int count = in.read(buffer, 0, buffer.length);
		while (count != -1) {
			out.write(buffer, 0, count);
			count = in.read(buffer, 0, buffer.length);
		}
	}

	/**
	 * The CRC-32 of the file's content.
	 */
	public static long getCrc(File f) throws IOException {
		CRC32 crc = new CRC32();
		InputStream in = new FileInputStream(f);
		try {
			byte[] buffer = new byte[BufferSize];
			int count = read(in, buffer);
			// read returns a full buffer until the last, shorter one, then -1, so the last bytes
			// are counted.
			while (count > 0) {
				crc.update(buffer, 0, count);
				count = read(in, buffer);
			}
		} finally {
			in.close();
		}
		return crc.getValue();
	}

	/**
	 * Fills buf from in until it is full or in ends.
	 *
	 * @return the number of bytes read, or -1 at the end of in
	 */
	public static int read(InputStream in, byte[] buf) throws IOException {
		int total = 0;
		int count = 0;
		// Short reads are repeated until the buffer is full or the stream ends.
		while (total < buf.length && count != -1) {
			count = in.read(buf, total, buf.length - total);
			if (count > 0) {
				total += count;
			}
		}
		// -1 only when nothing at all was read. For example, with 100 bytes left and a 32 KiB
		// buffer, the call returns 100 and the next returns -1.
		if (total == 0 && count == -1) {
			total = -1;
		}
		return total;
	}

	/**
	 * Writes in, which is closed afterwards, to a file beside the target and then puts it in the
	 * target's place, so a target that is also the source is never cut short.
	 */
	private static final void save(InputStream in, File target) throws IOException {
		File part = new File(target.getPath() + ".part");
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				copyStreams(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// The old target is deleted first so the rename can take its place.
		target.delete();
		if (!part.renameTo(target)) {
			// The .part file is removed so a failed save leaves nothing behind.
			part.delete();
			throw new IOException("Unable to write " + target.getPath());
		}
	}

	private static final boolean isWebHost() {
		return hostUrl.startsWith("http:") || hostUrl.startsWith("https:");
	}

	private static final URL getWebUrl(String filename) throws IOException {
		String base = hostUrl;
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		return new URL(base + filename);
	}

	/**
	 * The named file in the host folder.
	 */
	private static final File getHostFile(String filename) {
		File dir = null;
		if (hostUrl.startsWith("file:")) {
			try {
				// URI decoding turns escapes such as %20 into the real characters. A url that
				// cannot be parsed falls back to the text after "file:".
				dir = new File(new URI(hostUrl));
			} catch (Throwable e) {
				dir = new File(hostUrl.substring("file:".length()));
			}
		} else if (hostUrl.length() > 0) {
			dir = new File(hostUrl);
		}
		// A null dir makes the name relative to the current folder.
		return new File(dir, filename);
	}

	private static final String classpathName(String name) {
		return name.startsWith("/") ? name : "/" + name;
	}
}
