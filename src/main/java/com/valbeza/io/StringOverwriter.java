/*
 * Replaces each occurrence of a fixed string in a file, in place, with a replacement that is no
 * longer, padding with spaces so the file length and all offsets stay unchanged. The caller sets
 * the filename, the "from" and "to" strings and optionally an error log, then calls change. change
 * checks these with parametersOk, reads the file in 50,000-byte chunks, and writes each matched
 * span back at its own file position. Errors go to the error log if one is set.
 */
package com.valbeza.io;

import java.io.RandomAccessFile;

public class StringOverwriter {
    Log errorLog;

    String filename;
    String fromString;
    String toString;

    public StringOverwriter() {
    }

    public void setErrorLog(Log log) {
        errorLog = log;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFromString(String fromString) {
        this.fromString = fromString;
    }

    public void setToString(String toString) {
        this.toString = toString;
    }

    /**
     * Returns false when a parameter is missing or any read, seek or write throws, and true
     * otherwise, even if nothing matched.
     */
    public boolean change() {
        boolean ok = true;

        if (parametersOk()) {
            RandomAccessFile f = null;
            try {

                int MaxBytes = 50 * 1000;

                f = new RandomAccessFile(filename, "rw");
                byte[] bytes = new byte[MaxBytes];

                int offset = 0;
                int left = (int)f.length();
                int toRead = MaxBytes;
                int read = 0;

                // File position of the start of the buffer.
                int bufferBase = 0;

                while (left > 0) {
                    toRead = MaxBytes - offset;
                    if (toRead > left)
                        toRead = left;
                    read = f.read(bytes, offset, toRead);
                    // A -1 read leaves left unchanged; the loop relies on left reaching zero to stop.
                    if (read >= 0) {
                        left -= read;
                        int maxOffset = offset + read;
                        offset = 0;
                        // Scanning stops once fewer than fromString.length() bytes are left in the
                        // buffer, so a match split across two reads is found on the next pass;
                        // e.g. with "abc", 10 bytes in the buffer and no match, offset stops at 8.
                        while (offset + fromString.length() <= maxOffset) {
                            if (match(bytes, offset)) {
                                replace(bytes, offset);
                                // Saves the read position so the next chunk read continues where
                                // it left off after the write at bufferBase + offset.
                                long filePosition = f.getFilePointer();
                                f.seek(bufferBase + offset);
                                f.write(bytes, offset, fromString.length());
                                f.seek(filePosition);
                                // Jumping past the replaced bytes means overlapping matches are
                                // not replaced twice.
                                offset += fromString.length();
                            }
                            else {
                                ++offset;
                            }
                        }
                        // Keep the unscanned tail at the start of the buffer.
                        System.arraycopy(bytes, offset, bytes, 0, maxOffset - offset);
                        // Continuing the example, bufferBase grows by 8 and offset becomes 2, so
                        // the next read lands after the two carried bytes.
                        bufferBase += offset;
                        offset = maxOffset - offset;
                    }
                }

                f.close();

            }
            catch (Throwable e) {
                logError(e);
                ok = false;
                try {
                    if (f != null)
                        f.close();
                }
                catch (Throwable closeError) {
                }
            }
        }
        else
            ok = false;

        return ok;
    }

    /**
     * Reports only the first problem found. A longer "to" string is refused because each
     * replacement writes exactly fromString.length() bytes.
     */
    public boolean parametersOk() {
        boolean ok = true;

        if (filename == null) {
            logError("No filename specified in StringOverwriter");
            ok = false;
        }
        else if (fromString == null) {
            logError("No \"from\" string specified in StringOverwriter");
            ok = false;
        }
        else if (toString == null) {
            logError("No \"to\" string specified in StringOverwriter");
            ok = false;
        }
        else if (fromString.length() < toString.length()) {
            logError("\"To\" string is too long in StringOverwriter");
            ok = false;
        }

        return ok;
    }

    /**
     * Compares each char of fromString with the byte at the same position; the caller keeps offset
     * + length within the bytes read.
     */
    boolean match(byte[] bytes, int offset) {
        boolean match = true;

        for (int i = 0; match && (i < fromString.length()); ++i) {
            match = false;
            if (fromString.charAt(i) == bytes[offset + i])
                match = true;
        }
        return match;
    }

    /**
     * Writes the "to" chars cast to bytes, then spaces to fill fromString's length; e.g. from
     * "abcd" and to "xy" give "xy" followed by two spaces.
     */
    void replace(byte[] bytes, int offset) {
        for (int i = 0; i < fromString.length(); ++i) {
            if (i < toString.length())
                bytes[offset + i] = (byte)toString.charAt(i);
            else
                bytes[offset + i] = (byte)' ';
    }
    }

    void logError(String msg) {
        if (errorLog != null)
            errorLog.write(msg);
    }

    void logError(Throwable e) {
        if (errorLog != null)
            errorLog.write(e);
    }

    /**
     * Takes the filename, the "from" string and the "to" string in that order. No error log is
     * set, so failures leave no message, and change's result is discarded.
     */
    public static void main(String[] args) {
        StringOverwriter stringOverwriter = new StringOverwriter();
        stringOverwriter.setFilename(args[0]);
        stringOverwriter.setFromString(args[1]);
        stringOverwriter.setToString(args[2]);
        stringOverwriter.change();
    }
}
