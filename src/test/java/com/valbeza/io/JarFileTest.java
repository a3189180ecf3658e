/*
 * Exercises JarFile as a writer through create, setMainClass, archive, archiveAs and close, and as
 * a reader that lists, counts and unpacks entries and its manifest. JarManifest parsing and the
 * per-entry digests it records are also checked. Most tests start from buildJar, which writes a
 * text file in a subfolder, a binary file and a copy of it under a .gz name. LineEndingInputFilter
 * keeps a static list of text extensions that one test sets and clearTextList empties after each
 * test. The last two tests check that an entry name leading out of the target folder, and manifest
 * lines lacking the colon or the blank after it, are refused.
 */
package com.valbeza.io;

import static org.junit.Assert.*;

import com.valbeza.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarFileTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds NUL, 0xff, a lone CR and a CR LF pair, so any line-ending rewrite or character
	 * decoding on unpacking would change it.
	 */
	static final byte[] Binary = { 0, 1, '\r', '\n', (byte)0xff, '\r', 7 };

	/**
	 * The text-extension list is static, so it is emptied after every test to keep later tests
	 * unpacking byte for byte.
	 */
	@After public void clearTextList() {
		LineEndingInputFilter.setTextExtensions("");
	}

	/**
	 * Three files go in, and the tests that use this jar expect getCount to be 3.
	 */
	private File buildJar() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "docs").mkdir();
		Files.write(new File(src, "docs/readme.txt").toPath(), "one\r\ntwo\rthree\n".getBytes());
		Files.write(new File(src, "data.bin").toPath(), Binary);
		// The same bytes under a .gz name must also unpack unchanged.
		Files.write(new File(src, "pack.gz").toPath(), Binary);
		File jar = new File(tmp.getRoot(), "install.jar");
		JarFile out = JarFile.create(jar);
		out.setMainClass("com.example.Main");
		out.archive(src);
		out.close();
		return jar;
	}

	@Test public void builtJarReadsBackWithManifestDigestsAndUnpacks() throws Exception {
		File jar = buildJar();
		JarFile in = new JarFile(jar);
		Vector names = in.getPathnames();
		assertEquals(3, in.getCount());
		assertTrue(names.contains("docs/readme.txt"));
		File dest = tmp.newFolder("dest");
		in.unarchive(dest);
		in.unarchiveManifest(dest);
		in.close();
		assertArrayEquals(Binary, Files.readAllBytes(new File(dest, "data.bin").toPath()));
		assertArrayEquals(Binary, Files.readAllBytes(new File(dest, "pack.gz").toPath()));

		// setMainClass ends up as the Main-Class header, beside a Manifest-Version of 1.0, in the
		// unpacked META-INF/MANIFEST.MF.
		JarManifest manifest = new JarManifest(new File(dest, "META-INF/MANIFEST.MF"));
		assertEquals("com.example.Main", manifest.getHeader().getProperty("Main-Class"));
		assertEquals("1.0", manifest.getHeader().getProperty("Manifest-Version"));
		// The expected value is the SHA digest of the raw bytes, Base64 encoded; the data.bin
		// section must carry it and list "SHA MD5" as its algorithms.
		String sha = Base64.toString(MessageDigest.getInstance("SHA").digest(Binary));
		boolean found = false;
		for (Object o : manifest.getItems()) {
			Properties section = (Properties)o;
			if (section.getProperty("Name").equals("data.bin")) {
				assertEquals(sha, section.getProperty("SHA-Digest"));
				assertEquals("SHA MD5", section.getProperty("Digest-Algorithms"));
				found = true;
			}
		}
		assertTrue(found);
		// createSection computes the same digest from the unpacked file on disk.
		assertEquals(sha, JarManifest.createSection(new File(dest, "data.bin").getPath(), "data.bin").getProperty("SHA-Digest"));

		// The unpacked files are removed at the end from the folder they were unpacked into.
		JarFile.addUnarchiveToTempFiles(dest);
		// Deletes what addUnarchiveToTempFiles registered, which includes files in a subfolder of
		// dest.
		TempFiles.delete();
		assertFalse(new File(dest, "data.bin").exists());
		assertFalse(new File(dest, "docs/readme.txt").exists());
	}

	@Test public void singleFileAndRenamedFolderAreArchivedUnderTheirNames() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "docs").mkdir();
		Files.write(new File(src, "docs/readme.txt").toPath(), "docs".getBytes());
		Files.write(new File(src, "readme.txt").toPath(), "top".getBytes());
		File single = tmp.newFile("single.bin");
		Files.write(single.toPath(), Binary);
		File jar = new File(tmp.getRoot(), "named.jar");
		JarFile out = JarFile.create(jar);
		// A single file is stored under its path as given, so it is later unpacked by that same
		// path.
		out.archive(single);
		// archiveAs puts the folder's entries under app/ instead of under the folder's own name.
		out.archiveAs(src, "app");
		out.close();

		JarFile in = new JarFile(jar);
		Vector names = in.getPathnames();
		assertTrue(names.toString(), names.contains("app/readme.txt"));
		assertTrue(names.toString(), names.contains("app/docs/readme.txt"));
		File dest = tmp.newFolder("dest");
		in.unarchiveFileToDirectory(single.getPath(), dest);
		in.close();
		// The absolute source path is recreated below dest.
		assertArrayEquals(Binary, Files.readAllBytes(new File(dest, single.getPath()).toPath()));
	}

	@Test public void textEntriesGetPlatformLineEndingsAndBinaryStaysByteForByte() throws Exception {
		File jar = buildJar();
		// Matching ignores a leading dot, case and the blank after the comma, since ".TXT" must
		// catch readme.txt.
		LineEndingInputFilter.setTextExtensions("html, .TXT");
		File dest = tmp.newFolder("dest");
		JarFile in = new JarFile(jar);
		in.unarchiveFileToDirectory("docs/readme.txt", dest);
		in.unarchiveFileToDirectory("data.bin", dest);
		in.close();
		// Each CR LF, lone CR and LF in "one\r\ntwo\rthree\n" becomes the platform separator; with
		// "\n" that gives "one\ntwo\nthree\n".
		String nl = System.getProperty("line.separator");
		assertEquals("one" + nl + "two" + nl + "three" + nl, new String(Files.readAllBytes(new File(dest, "docs/readme.txt").toPath())));
		assertArrayEquals(Binary, Files.readAllBytes(new File(dest, "data.bin").toPath()));
	}

	@Test public void entryOutsideTheTargetIsRefused() throws Exception {
		JarFile in = new JarFile(buildJar());
		try {
			// "../data.bin" names a place outside dest, and any exception counts as refusal.
			in.unarchiveFileToDirectory("../data.bin", tmp.newFolder("dest"));
			fail("a missing or escaping entry must throw");
		} catch (Exception expected) {
		}
		in.close();
	}

	@Test public void malformedManifestIsRefused() {
		// The first line lacks the colon, the second lacks the blank after it; each must raise a
		// JarException that names the line.
		String[] bad = { "Manifest-Version 1.0\n", "Manifest-Version:1.0\n" };
		for (String text : bad) {
			try {
				new JarManifest(new ByteArrayInputStream(text.getBytes()));
				fail("parsed: " + text);
			} catch (JarException expected) {
				assertTrue(expected.getMessage().contains("expected in manifest at line"));
			}
		}
	}
}
