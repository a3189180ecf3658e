package com.valbeza.io;

import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * For debugging or program execution history, a Log object
 * can be created to capture data flow during an application's
 * execution. Messages are only written if the log file already
 * exists or logging has been turned on with setLogging.
 * 
 * Data can also be sent to another log if the
 * setAlsoLogTo method is called to add an additional log
 * destination.
 */
public class Log {

	private static final String ExceptionMessage = "Exception: ";
	private static final boolean debugging = false;
	private static final String logSuffix = ".log";

	private static boolean alwaysFlush = false;

	// Whether to put the log in the default temp directory instead of user.dir.
	private static boolean useTempDir = false;

	private RandomAccessFile out;

	private String logFilename;

	private boolean logging;
	private boolean enabled;

	private TextDisplayable statusDisplay;

	private Log alsoLogTo;

	public static void setAlwaysFlush(boolean flush) {
		alwaysFlush = flush;
	}

	public static boolean getAlwaysFlush() {
		return alwaysFlush;
	}

	public static void setUseTempDirectory(boolean use) {
		useTempDir = use;
	}

	public static boolean getUseTempDirectory() {
		return useTempDir;
	}

	/**
	 * End logging to ensure that the log file is closed and can be moved if wanted.
	 */
	public void end() {
		stopLogging();
	}

	/**
	 * Synchronized write to log file.
	 */
	public synchronized void write(String s) {
		writeMessage(s);
	}

	/**
	 * Synchronized write to log file.
	 */
	public synchronized void write(Throwable e) {
		logException(e);
	}

	/**
	 * Synchronized write to log file.
	 */
	public synchronized void write(Throwable e, String msg) {
		write(msg);
		logException(e);
	}

	public boolean getLogging() {
		return logging;
	}

	public void setLogging(boolean logNow) {
		changeLoggingStatus(logNow);
	}

	public TextDisplayable getStatusDisplay() {
		return statusDisplay;
	}

	public void setStatusDisplay(TextDisplayable where) {
		statusDisplay = where;
	}

	public Log getAlsoLogTo() {
		return alsoLogTo;
	}

	public void setAlsoLogTo(Log alsoLogTo) {
		this.alsoLogTo = alsoLogTo;
	}

	/**
	 * Turn on logging. Does nothing if logging is already on.
	 */
	public void startLogging() {
		enableLogging();
	}

	/**
	 * Turn off logging. Does nothing if logging has already been stopped.
	 */
	public synchronized void stopLogging() {
		disableLogging();
	}

	/**
	 * Does nothing if logging is off.
	 */
	public synchronized void flush() {
		forceWrite();
	}

	private final void writeMessage(String s) {
		// Don't write if not enabled/logging.
		if (!enabled)
			return;

		// The file is opened lazily on the first message, not when logging is enabled.
		if (!logging)
			enableLogging();

		// Data still goes to the second log even if this log's own file could not be opened.
		if (logging || (alsoLogTo != null))
			writeData(s);

		if (alwaysFlush)
			forceWrite();

		if (statusDisplay != null)
			statusDisplay.displayText(s);
	}

	private final void writeData(String s) {

		// Timestamp in GMT.
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		df.setTimeZone(gmt);
		Date now = new Date();
		StringBuffer line = new StringBuffer(df.format(now));
	
		line.append(": ");

		// Add the thread name.
		line.append("[" + Thread.currentThread().toString() + "] ");

		line.append(s);
		line.append(System.getProperty("line.separator"));

		if (logging)
			output(line.toString());

		// The second log stamps the message itself.
		if (alsoLogTo != null)
			alsoLogTo.write(s);
	}

	private final void forceWrite() {
		if (!enabled)
			return;
		if (!logging)
			return;
		try {

			// Reopen the file to get the data to disk.
			out.close();
			out = new RandomAccessFile(new File(logFilename), "rw");
			out.seek(out.length());

		}
		catch (Throwable e) {
			System.err.println(ExceptionMessage + e);
			e.printStackTrace();
		}
	}

	private final File getDir() {
		File dir = null;

		// Try the platform temp directory.
		if (useTempDir) {

			// Get the default temp directory for the next temp file.
			dir = TempFiles.getDefaultDirectory();

			debug("using temp dir " + dir);
		}

		// Otherwise use the current working directory.
		if ((dir == null) || (dir.getPath().length() <= 0)) {

			// Get the current working directory.
			dir = new File(System.getProperty("user.dir", "."));

			debug("using user.dir " + dir);
		}

		return dir;
	}

	private final void initLog(File directory, String logName) {
		File f;
	
		StringBuffer lfn = new StringBuffer(logName);
		// ".log" is appended only when the name lacks it, so "x" and "x.log" name the same file.
		if (!logName.endsWith(logSuffix))
			lfn.append(logSuffix);
		f = new File(directory, lfn.toString());
		try {

			// Use the absolute path if possible.
			logFilename = f.getAbsolutePath();
			debug("initing absolute path for log " + logFilename);
		}
		catch (Throwable e) {
			logFilename = f.getPath();
			debug("initing log " + logFilename);
		}

		// resume logging if the file already exists
		f = new File(logFilename);
		changeLoggingStatus(f.exists());
		debug("log exists " + String.valueOf(f.exists()));
	}

	private final void changeLoggingStatus(boolean logNow) {
		if (logNow)
			enabled = true;
		else
			disableLogging();
	}

	private final void enableLogging() {
		if (logging)
			return;
		try {
			File f = new File(logFilename);
			out = new RandomAccessFile(f, "rw");
			// seek to the end of the file to append
			out.seek(out.length());
			logging = true;

			output(System.getProperty("line.separator"));

		}
		catch (IOException e) {
			System.err.println(ExceptionMessage + e);
			e.printStackTrace();
		}
		finally {
			// If opening or seeking failed, logging stays false and any opened file is closed so
			// no handle leaks.
			if (!logging) {
				try {
					out.close();
				}
				catch (Exception ignore) {
				}
			}
		}
	}

	private final void disableLogging() {
		if (logging) {
			// write a final message before closing the stream
			writeMessage("Ended logging");
			try {
				out.close();
			}
			catch (IOException e) {
				System.err.println(ExceptionMessage + e);
				e.printStackTrace();
			}
			logging = false;
		}
		enabled = false;
	}

	private final void output(String s) {
		try {
			out.write(s.getBytes("UTF-8"));
		}
		catch (IOException e) {
			System.err.println(ExceptionMessage + e);
			e.printStackTrace();
		}
	}

	private final void logException(Throwable e) {
		if (e == null)
			return;

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		StringTokenizer st;
		String s;

		e.printStackTrace(pw);
		// Each stack trace line is written as its own timestamped log entry; blank lines are
		// dropped by the tokenizer.
		st = new StringTokenizer(sw.toString(), "\r\n");
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			write(s);
		}

		pw.close();
	}

	// Debug output is disabled.
	private final void debug(String message) {
	}

	private final void initFields() {
		alsoLogTo = null;
	}

	/**
	 * @param directory The pathname of the directory.
	 * @param logName The name of the log. Do not need to include its ".log" extension.
	 */
	public Log(String directory, String logName) {
		initFields();
		File df = new File(directory);
		initLog(df, logName);
	}

	/**
	 * @param directory The directory. If null or empty, the default log directory is used.
	 * @param logName The name of the log. Do not need to include its ".log" extension.
	 */
	public Log(File directory, String logName) {
		initFields();
		if ((directory == null) || (directory.getPath().length() <= 0))
			directory = getDir();
		initLog(directory, logName);
	}

	/**
	 * Uses the temp directory if set, otherwise user.dir.
	 * 
	 * @param logName The name of the log. Do not need to include its ".log" extension.
	 */
	public Log(String logName) {
		initFields();
		File directory = getDir();
		initLog(directory, logName);
	}
}
