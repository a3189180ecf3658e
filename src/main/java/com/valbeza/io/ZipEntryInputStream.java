package com.valbeza.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The uncompressed data of one entry of a zip or jar file. Closing it leaves the ZipFile open,
 * so many entries can be read from one file; closing it twice is harmless.
 */
public class ZipEntryInputStream extends InputStream {

	private InputStream in;

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public int available() throws IOException {
		return in.available();
	}

	public void close() throws IOException {
		if (in != null) {
			// Setting in to null makes a second close do nothing.
			in.close();
			in = null;
		}
	}

	/**
	 * The ZipFile stays open and belongs to the caller.
	 */
	public ZipEntryInputStream(ZipFile zf, ZipEntry ze) throws IOException {
		// Buffered, since the manifest parser reads one byte at a time.
		in = new BufferedInputStream(zf.getInputStream(ze));
	}
}
