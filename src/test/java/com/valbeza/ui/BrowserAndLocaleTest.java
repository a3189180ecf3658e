/*
 * Points ExternalBrowser at a shell script that records the URL it receives, and checks which
 * programs browserOk accepts. Also reads strings from the shipped English resources through
 * LocaleTranslator, filling a variable and returning a blank for an unknown key.
 */
package com.valbeza.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserAndLocaleTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void showUrlStartsTheChosenBrowserWithTheUrl() throws Exception {
        File dir = tmp.newFolder("my browsers");
        File record = new File(dir, "shown.txt");
        File browser = new File(dir, "browser.sh");
        // The script writes its first argument to shown.txt, and the blank in "my browsers" checks
        // that the command path is passed whole.
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > '" + record.getPath() + "'\n").getBytes());
        browser.setExecutable(true);
        File page = tmp.newFile("help page.html");

        ExternalBrowser external = new ExternalBrowser();
        external.setExecutable(browser.getPath());
        external.showURL(page.toURI().toURL().toString());

        String shown = "";
        // The browser runs as a separate process, so the record file is polled for up to about 10
        // s.
        for (int i = 0; i < 200 && shown.length() == 0; i++) {
            Thread.sleep(50);
            shown = record.exists() ? new String(Files.readAllBytes(record.toPath())).trim() : "";
        }
        assertEquals("file:///" + page.getPath().substring(1).replace(" ", "%20"), shown);
        // Only the command is quoted; the browser kept for the next URL still passes browserOk.
        assertEquals(browser.getPath(), external.getExecutable());
        assertTrue(ExternalBrowser.browserOk(browser.getPath()));
        // A folder is not accepted as a browser.
        assertFalse(ExternalBrowser.browserOk(dir.getPath()));
    }

    @Test public void shippedEnglishStringsFillVariablesAndMissingKeysAreBlank() {
        LocaleTranslator locale = new LocaleTranslator(".resources");
        assertEquals("Example Installer", locale.getString("InstallerTitle", "Example"));
        assertEquals("Installing", locale.getString("Installing"));
        // A missing key gives a single blank.
        assertEquals(" ", locale.getString("NoSuchKey"));
    }
}
