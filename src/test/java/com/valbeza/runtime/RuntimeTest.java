/*
 * Runs the platform helpers against real files and processes. UnixOS writes and removes a launch
 * script with desktop menu entries, MacOS builds an application bundle whose launcher runs a
 * program, JRE finds the running java and starts a class with it, and Exec splits command lines.
 * The tests point user.home at a temporary folder so menu entries land there, and restoreHome puts
 * the real value back after each test because system properties are shared by the whole JVM. The
 * scripts need a shell at /bin/sh or sh on the path.
 */
package com.valbeza.runtime;

import static org.junit.Assert.*;

import com.valbeza.io.Log;
import com.valbeza.io.StringOverwriter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuntimeTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read when JUnit creates the test instance, before a test changes user.home.
	 */
	private final String home = System.getProperty("user.home");

	@After public void restoreHome() {
		System.setProperty("user.home", home);
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s), because the started process writes on its
	 * own schedule; it returns the last content even without text, so the caller's assertion
	 * decides.
	 */
	private static String waitForText(File f, String text) throws Exception {
		String content = "";
		for (int i = 0; i < 200 && !content.contains(text); i++) {
			Thread.sleep(50);
			content = f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		}
		return content;
	}

	@Test public void launchScriptAndDesktopMenusAreWrittenAndTheScriptRuns() throws Exception {
		File homeDir = tmp.newFolder("home");
		// The menu folders must already exist, and the entries are expected inside them.
		new File(homeDir, ".kde/share/applnk").mkdirs();
		new File(homeDir, ".gnome-desktop").mkdirs();
		System.setProperty("user.home", homeDir.getPath());
		// The blank in the folder name must survive into the script path that the menu entries
		// run.
		File appDir = tmp.newFolder("my app");
		File program = new File(appDir, "run.sh");
		Files.write(program.toPath(), "#!/bin/sh\necho \"ran $*\" > out.txt\n".getBytes());

		UnixOS unix = new UnixOS(new Log(tmp.getRoot(), "unixcmds"));
		unix.setLaunchDirName(appDir.getPath());
		// The "-v" given here comes before any arguments passed to the script, as the output "ran
		// -v extra" checks below.
		unix.addLaunchScript("Example", appDir.getPath(), "Example App", "example", "run.sh", "-v", "example.png");

		File script = new File(appDir, "example");
		assertTrue(script.canExecute());
		assertTrue(program.canExecute());
		File kde = new File(homeDir, ".kde/share/applnk/Example/Example App.desktop");
		File gnome = new File(homeDir, ".gnome-desktop/Example/Example App.desktop");
		for (File entry : Arrays.asList(kde, gnome)) {
			String text = new String(Files.readAllBytes(entry.toPath()));
			assertTrue(text.contains("Exec=" + script.getPath()));
			assertTrue(text.contains("Icon=example.png"));
		}
		// Started from the temporary root, yet out.txt appears in the application folder, so the
		// script must switch to that folder before running the program.
		Process p = new ProcessBuilder(script.getPath(), "extra").directory(tmp.getRoot()).start();
		assertEquals(0, p.waitFor());
		assertEquals("ran -v extra\n", waitForText(new File(appDir, "out.txt"), "ran"));

		// Removes the script and both menu entries.
		unix.deleteLaunchScript(script.getPath(), "Example", "Example App");
		assertFalse(script.exists());
		assertFalse(kde.exists());
		assertFalse(gnome.exists());
	}

	@Test public void macBundleRunsAProgramFromTheApplicationFolder() throws Exception {
		System.setProperty("user.home", tmp.newFolder("mac home").getPath());
		File appDir = tmp.newFolder("mac app");
		Files.write(new File(appDir, "run me.sh").toPath(), "#!/bin/sh\necho \"ran $*\"\n".getBytes());

		MacOS mac = new MacOS(new Log(tmp.getRoot(), "unixcmds"));
		// The returned bundle name is relative to the application folder, and the launcher inside
		// it is run through sh.
		String bundle = mac.addMacLauncher("Example", appDir.getPath(), "Example App", "example", false, false, false, "",
										   "run me.sh", "-v", "", "1.0", "", "", "1.6+", "Example 1.0", "tests");
		File out = new File(tmp.getRoot(), "bundle.out");
		Process p = new ProcessBuilder("sh", new File(appDir, bundle + "/Contents/MacOS/example").getPath(), "extra")
			.directory(tmp.getRoot()).redirectOutput(out).start();
		assertEquals(0, p.waitFor());
		assertEquals("ran -v extra\n", new String(Files.readAllBytes(out.toPath())));
	}

	@Test public void jreFindsTheRunningJavaAndStartsAProgramWithIt() throws Exception {
		String java = JRE.getNativeExecutable("java");
		assertTrue(new File(java).canExecute());
		// getJavaHome is the canonical java.home with a trailing separator.
		assertEquals(new File(System.getProperty("java.home")).getCanonicalPath() + File.separator, JRE.getJavaHome());

		String prefix = JRE.getCommandPrefix("java", "lib/a.jar:/opt/b c.jar");
		// The entry containing a blank is quoted, and the prefix ends with a blank so a class name
		// can follow; getClasspath below recovers the same text.
		assertEquals(java + " -cp lib/a.jar:\"/opt/b c.jar\" ", prefix);
		assertEquals("lib/a.jar:\"/opt/b c.jar\"", JRE.getClasspath(prefix + "Main"));
		assertEquals("/usr/bin/java -cp /opt/app:/opt/app/lib.jar Main -x",
					 JRE.adjustJreClasspath("/usr/bin/java -cp .:./lib.jar Main -x", "/opt/app", true, false));

		File target = tmp.newFile("target.bin");
		Files.write(target.toPath(), "xxQzjPLACEHOLDERyy".getBytes());
		// The folder or jar holding StringOverwriter becomes the child JVM's classpath; the child
		// replaces the placeholder with "done" in target.bin.
		String classes = new File(StringOverwriter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		JRE.execJRE("com.valbeza.io.StringOverwriter " + target.getPath() + " QzjPLACEHOLDER done",
					classes, "", tmp.getRoot(), false, false);
		assertTrue(waitForText(target, "done").startsWith("xxdone"));
	}

	@Test public void commandLinesSplitAtBlanksOutsideQuotes() {
		// Blanks and tabs outside quotes split words, runs of them collapse, and quotes stay
		// inside their word; an all-blank line gives no words.
		String[] words = Exec.getCommandArray("\"C:\\Program Files\\java.exe\"  -cp .;\"C:\\a b\\x.jar\"\tMain");
		assertArrayEquals(new String[] { "\"C:\\Program Files\\java.exe\"", "-cp", ".;\"C:\\a b\\x.jar\"", "Main" }, words);
		assertEquals(0, Exec.getCommandArray("   ").length);
	}
}
