/*
 * Checks that a Log writes its .log file only once setLogging(true) was called or the file already
 * exists. Each line is also copied to the Log set with setAlsoLogTo, messages go to the status
 * display, and exceptions are written out with their class and message. end closes the file, after
 * which its text is read back.
 */
package com.valbeza.io;

import static org.junit.Assert.*;

import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Appends each displayed text followed by '|' so the order of status messages can be checked.
	 */
	static class Display implements TextDisplayable {
		StringBuffer shown = new StringBuffer();
		public void displayText(String text) { shown.append(text).append('|'); }
		public void displayProgress(int bytes) {}
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
	}

	@Test public void writesOnlyWhenTurnedOnOrAlreadyThereAndShowsStatus() throws Exception {
		// Logging is never switched on here and no file exists, so nothing is written.
		Log quiet = new Log(tmp.getRoot(), "quiet");
		quiet.write("not kept");
		assertFalse(new File(tmp.getRoot(), "quiet.log").exists());

		Log log = new Log(tmp.getRoot(), "installer");
		Log copy = new Log(tmp.getRoot(), "copy");
		copy.setLogging(true);
		Display display = new Display();
		log.setStatusDisplay(display);
		log.setAlsoLogTo(copy);
		log.setLogging(true);
		log.write("first step");
		// The exception's class and message go to the file, while only "failed" is shown on the
		// display.
		log.write(new IllegalStateException("broken"), "failed");
		log.end();
		copy.end();
		String text = read("installer.log");
		assertTrue(text.contains("first step"));
		assertTrue(text.contains("java.lang.IllegalStateException: broken"));
		assertTrue(text.contains("Ended logging"));
		assertTrue(read("copy.log").contains("first step"));
		// startsWith leaves room for any later messages the display may receive.
		assertTrue(display.shown.toString().startsWith("first step|failed|"));

		// A log file that is already there is resumed, appending to it.
		Log again = new Log(tmp.getRoot().getPath(), "installer.log");
		again.write("second run");
		again.end();
		assertTrue(read("installer.log").contains("first step"));
		assertTrue(read("installer.log").contains("second run"));
	}
}
