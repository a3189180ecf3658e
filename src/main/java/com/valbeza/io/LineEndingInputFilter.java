package com.valbeza.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Passes binary data through byte for byte. For text, a file whose extension is in the text list
 * or a stream set with setIsText(true), each CR, LF or CR LF line ending becomes the platform's
 * line separator.
 */
public class LineEndingInputFilter extends FilterInputStream {

	/**
	 * None is -2 so it cannot be confused with -1, the end of stream, or with any byte value 0 to
	 * 255.
	 */
	private static final int None = -2;
	private static final int CarriageReturn = '\r';
	private static final int LineFeed = '\n';

	/**
	 * Lower case extensions, without a dot, of the files that count as text.
	 */
	private static Vector textExtensions = new Vector();

	private boolean isText;
	private boolean closed;

	// The byte read after a lone CR, to be returned next; None if there is none.
	private int pending = None;

	/**
	 * The separator comes from line.separator, or "\n" when that is unset. With "\r\n" every line
	 * ending becomes two bytes.
	 */
	private byte[] separator = System.getProperty("line.separator", "\n").getBytes();
	// The next byte of the separator still to be returned, or the separator length if none.
	private int separatorIndex;

	/**
	 * Sets the extensions that count as text, e.g. "txt, html;.properties". Names may be separated
	 * by blanks, commas, semicolons or colons; a leading dot is optional and case is ignored.
	 */
	public static void setTextExtensions(String extensions) {
		Vector list = new Vector();
		StringTokenizer st = new StringTokenizer(extensions, " \t,;:");
		while (st.hasMoreTokens()) {
			String extension = st.nextToken().toLowerCase();
			if (extension.startsWith(".")) {
				extension = extension.substring(1);
			}
			list.addElement(extension);
		}
		textExtensions = list;
	}

	/**
	 * Whether the file's extension is in the text list.
	 */
	public static boolean isTextFilename(String filename) {
		boolean text = false;
		if (filename != null) {
			int dot = filename.lastIndexOf('.');
			if (dot >= 0) {
				text = textExtensions.contains(filename.substring(dot + 1).toLowerCase());
			}
		}
		return text;
	}

	public void setIsText(boolean text) {
		isText = text;
	}

	public int read() throws IOException {
		int b;
		if (!isText) {
			b = in.read();
		} else if (separatorIndex < separator.length) {
			b = separator[separatorIndex++];
		} else {
			if (pending != None) {
				b = pending;
				pending = None;
			} else {
				b = in.read();
			}
			// After a CR one more byte is read. An LF is swallowed, so CR LF gives one separator.
			// Any other byte, -1 included, is kept in pending for the next call.
			if (b == CarriageReturn) {
				int next = in.read();
				if (next != LineFeed) {
					pending = next;
				}
			}
			// The first separator byte is returned now, and separatorIndex 1 makes the next calls
			// return the rest. With "\r\n" this call gives CR and the next gives LF.
			if (b == CarriageReturn || b == LineFeed) {
				separatorIndex = 1;
				b = separator[0];
			}
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int count;
		if (!isText) {
			count = in.read(b, off, len);
		} else {
			count = 0;
			int c = 0;
			// Each byte goes through read() so that line endings are translated. The loop stops
			// when len bytes are read or the stream ends.
			while (count < len && c != -1) {
				c = read();
				if (c != -1) {
					b[off + count] = (byte)c;
					++count;
				}
			}
			// -1 is returned only when nothing was read and len > 0, so len 0 gives 0.
			if (count == 0 && len > 0) {
				count = -1;
			}
		}
		return count;
	}

	public long skip(long n) throws IOException {
		long skipped = 0;
		if (!isText) {
			skipped = in.skip(n);
		} else {
			// The count is of bytes after translation, not of bytes taken from the inner stream.
			while (skipped < n && read() != -1) {
				++skipped;
			}
		}
		return skipped;
	}

	public int available() throws IOException {
		// In text mode the output length differs from the input length, so no count is promised.
		return isText ? 0 : in.available();
	}

	public boolean markSupported() {
		return false;
	}

	public void close() throws IOException {
		if (!closed) {
			closed = true;
			in.close();
		}
	}

	/**
	 * A stream without a name is binary until setIsText(true).
	 */
	public LineEndingInputFilter(InputStream in) {
		super(in);
		isText = false;
		// A separatorIndex equal to the length means no separator bytes are waiting.
		separatorIndex = separator.length;
	}

	/**
	 * The extension of filename decides whether the stream is text.
	 */
	public LineEndingInputFilter(String filename, InputStream in) {
		this(in);
		isText = isTextFilename(filename);
	}
}
