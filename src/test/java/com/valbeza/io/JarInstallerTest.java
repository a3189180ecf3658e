/*
 * Checks JarInstaller.getFile, which fetches a named jar from a base that is either a folder path
 * or an http address, unpacks it into a target folder and reports with a boolean whether that
 * worked. buildJar writes a one-file jar as app.jar. The folder case passes the name "app" and the
 * web case "app.jar". installer() turns the dialog off for the web and failure cases, while the
 * folder case keeps it on and checks that no window is left showing.
 */
package com.valbeza.io;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarInstallerTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File buildJar(File dir) throws Exception {
		File src = tmp.newFolder("content");
		Files.write(new File(src, "app.txt").toPath(), "app".getBytes());
		JarFile jar = JarFile.create(new File(dir, "app.jar"));
		jar.archive(src);
		jar.close();
		return new File(dir, "app.jar");
	}

	private JarInstaller installer() {
		JarInstaller installer = new JarInstaller();
		installer.setDialogEnabled(false);
		return installer;
	}

	@Test public void jarIsFetchedFromAFolderOrAWebServerAndInstalled() throws Exception {
		File served = tmp.newFolder("served");
		// The jar bytes are held in memory so the web handler can send them with an exact
		// Content-Length.
		final byte[] jar = Files.readAllBytes(buildJar(served).toPath());

		File fromFolder = new File(tmp.getRoot(), "new/fromFolder");
		JarInstaller withWindow = new JarInstaller();
		assertTrue(withWindow.getFile("app", served.getPath(), fromFolder));
		assertFalse(withWindow.isShowing());
		assertEquals("app", new String(Files.readAllBytes(new File(fromFolder, "app.txt").toPath())));

		// Port 0 lets the system pick a free loopback port, read back below to build the base
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/app.jar", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.sendResponseHeaders(200, jar.length);
				OutputStream out = exchange.getResponseBody();
				out.write(jar);
				out.close();
			}
		});
		server.start();
		try {
			File fromWeb = new File(tmp.getRoot(), "new/fromWeb");
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files";
			assertTrue(installer().getFile("app.jar", base, fromWeb));
			assertTrue(new File(fromWeb, "app.txt").isFile());
			// Only /files/app.jar is served, so asking for other.jar must make getFile return
			// false.
			assertFalse(installer().getFile("other.jar", base, tmp.newFolder("missing")));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop(0);
		}
	}

	@Test public void unreadableBaseIsRefusedUnlessTheJarIsAlreadyThere() throws Exception {
		File target = tmp.newFolder("target");
		JarInstaller installer = installer();
		assertFalse(installer.getFile("app", new File(tmp.getRoot(), "nowhere").getPath(), target));
		// A failed fetch leaves the target folder empty.
		assertEquals(0, target.list().length);

		buildJar(target);
		// Port 1 has no server, yet getFile succeeds and unpacks because app.jar is already in the
		// target folder.
		assertTrue(installer().getFile("app", "https://127.0.0.1:1/nothing", target));
		assertTrue(new File(target, "app.txt").isFile());
	}
}
