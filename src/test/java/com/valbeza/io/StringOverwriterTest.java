/*
 * Checks StringOverwriter, which finds the from text in a file and writes the to text over it in
 * place, padding with blanks so the file keeps its length. change returns false when the
 * replacement is longer than the text it replaces. The first test also replaces an earlier
 * replacement, and the second places the text so it spans offsets 49990 to 50024 of a 50030-byte
 * file.
 */
package com.valbeza.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringOverwriterTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void placeholderIsOverwrittenInPlaceAndTooLongIsRefused() throws Exception {
		byte[] head = new byte[60000];
		// 27 bytes long, 17 characters plus 10 blanks, which sets the longest replacement allowed.
		String placeholder = "QzjQzjPlaceholder          ";
		File exe = tmp.newFile("app.exe");
		byte[] tail = ("xx" + placeholder + "yy").getBytes();
		byte[] all = new byte[head.length + tail.length];
		System.arraycopy(tail, 0, all, head.length, tail.length);
		Files.write(exe.toPath(), all);

		StringOverwriter o = new StringOverwriter();
		o.setFilename(exe.getPath());
		o.setFromString(placeholder);
		o.setToString("a/b.properties");
		assertTrue(o.change());
		byte[] changed = Files.readAllBytes(exe.toPath());
		assertEquals(all.length, changed.length);
		String end = new String(changed, head.length, tail.length);
		// The 14-character "a/b.properties" is followed by 13 blanks to fill all 27 bytes.
		assertEquals("xxa/b.properties             yy", end);

		o.setToString(placeholder + "!");
		// 28 characters do not fit in 27, so change refuses and the file is left holding
		// a/b.properties.
		assertFalse(o.change());

		o.setFromString("a/b.properties");
		o.setToString("c/d.properties");
		// The earlier value can be found and replaced again, and the trailing blanks stay in
		// place.
		assertTrue(o.change());
		assertEquals("xxc/d.properties             yy", new String(Files.readAllBytes(exe.toPath()), head.length, tail.length));
	}

	@Test public void placeholderAcrossTheReadBufferBoundaryIsOverwritten() throws Exception {
		String placeholder = "PLACEHOLDER-PLACEHOLDER-PLACEHOLDER";
		byte[] all = new byte[50030];
		java.util.Arrays.fill(all, (byte)'x');
		System.arraycopy(placeholder.getBytes(), 0, all, 49990, placeholder.length());
		File exe = tmp.newFile("boundary.exe");
		Files.write(exe.toPath(), all);

		StringOverwriter o = new StringOverwriter();
		o.setFilename(exe.getPath());
		o.setFromString(placeholder);
		o.setToString("NEW");
		assertTrue(o.change());
		byte[] changed = Files.readAllBytes(exe.toPath());
		assertEquals(all.length, changed.length);
		// "NEW" plus 32 blanks fills the 35-byte text, and the window starts one byte early and
		// ends one byte late so the untouched 'x' on each side is checked too.
		assertEquals(String.format("xNEW%32sx", ""), new String(changed, 49989, placeholder.length() + 2));
	}
}
