package com.valbeza.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Smooths over inflater streams that return 0 bytes before the end of the data, or throw an
 * EOFException at the end of an entry: reads here return at least one byte, or -1 at the end.
 */
public class FixZipBugInputFilter extends FilterInputStream {

	public int read() throws IOException {
		int b;
		try {
			b = in.read();
		} catch (EOFException e) {
			b = -1;
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int count = 0;
		// A request for 0 bytes returns 0 without reading, as InputStream requires.
		if (len > 0) {
			try {
				// Zero-byte reads are retried until data or the end arrives.
				while (count == 0) {
					count = in.read(b, off, len);
				}
			} catch (EOFException e) {
				// An EOFException from the inflater is reported as the end of the stream.
				count = -1;
			}
		}
		return count;
	}

	public FixZipBugInputFilter(InputStream in) {
		super(in);
	}
}
