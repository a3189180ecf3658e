/*
 * Packs a folder with GZipper.archiveDirectory and checks both ways of unpacking it:
 * unarchiveAllFiles given the archive path, and the openGzipFile, unarchiveFile, closeGzipFile
 * sequence for one entry. The tests also check getCount and getFilenames, including a count taken
 * by a second GZipper while the first still has the archive open. The second test checks that the
 * path-taking calls work on a GZipper that has already archived and counted. Each test builds its
 * own tree in a TemporaryFolder.
 */
package com.valbeza.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GZipperTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void packedFolderUnpacksWholeAndOneFileWithItsCountAndNames() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdir();
		Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes());
		// NUL bytes and a CR LF pair must come back byte for byte, so no line-ending conversion
		// may happen on unpacking.
		Files.write(new File(src, "sub/b.bin").toPath(), new byte[] { 0, 1, 2, '\r', '\n' });
		File script = new File(src, "run.sh");
		Files.write(script.toPath(), "#!/bin/sh\n".getBytes());
		// The executable bit set here is checked after unpacking, so file modes must survive the
		// round trip.
		script.setExecutable(true);
		File archive = new File(tmp.getRoot(), "pack.tar.gz");
		new GZipper().archiveDirectory(archive, src);

		File whole = tmp.newFolder("whole");
		new GZipper().unarchiveAllFiles(archive.getPath(), whole);
		assertEquals("alpha", new String(Files.readAllBytes(new File(whole, "a.txt").toPath())));
		assertArrayEquals(new byte[] { 0, 1, 2, '\r', '\n' }, Files.readAllBytes(new File(whole, "sub/b.bin").toPath()));
		assertTrue(new File(whole, "run.sh").canExecute());

		File one = tmp.newFolder("one");
		GZipper gzipper = new GZipper();
		// The single entry keeps its subfolder under the target, so only sub/b.bin appears and
		// a.txt is not written.
		gzipper.openGzipFile(archive.getPath());
		gzipper.unarchiveFile("sub/b.bin", one);
		gzipper.closeGzipFile();
		assertTrue(new File(one, "sub/b.bin").isFile());
		assertFalse(new File(one, "a.txt").exists());

		gzipper = new GZipper();
		gzipper.openGzipFile(archive.getPath());
		// Another GZipper, made and used meanwhile, leaves this one's archive open.
		assertEquals(4, new GZipper().getCount(archive.getPath()));
		List names = gzipper.getFilenames();
		gzipper.closeGzipFile();
		assertTrue(names.containsAll(Arrays.asList("a.txt", "sub/", "sub/b.bin", "run.sh")));
	}

	@Test public void filenameFormsOpenTheArchiveAgainAfterItWasClosed() throws Exception {
		File src = tmp.newFolder("src");
		Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes());
		Files.write(new File(src, "b.txt").toPath(), "beta".getBytes());
		File archive = new File(tmp.getRoot(), "pack.tar.gz");
		GZipper gzipper = new GZipper();
		gzipper.archiveDirectory(archive, src);
		// Two files and no subfolder give a count of 2.
		assertEquals(2, gzipper.getCount(archive.getPath()));
		File dir = tmp.newFolder("dir");
		gzipper.unarchiveAllFiles(archive.getPath(), dir);
		assertEquals("alpha", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
		assertEquals("beta", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
	}
}
