/*
 * Runs the installer end to end against a fresh copy of the example install image, one separate
 * JVM per run through InstallerDriver.launch, and checks both what its windows show and what ends
 * up on disk. copyExample builds the image before each test: the example's top-level files other
 * than jars, the silent control file, an install.jar packed from example/files, and a control line
 * pointing the default install folder into the temporary area. Tests then append control lines,
 * rewrite files or rebuild install.jar before launching, so each launch sees the image as changed
 * up to that point. Each run's exit value and output are checked by assertRan, and the logs the
 * installer leaves in the image are read back through read.
 */
package com.valbeza.JExpress.Installer;

import static org.junit.Assert.*;

import com.valbeza.io.GZipper;
import com.valbeza.io.JarFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installer started as a user starts it, from a copy of the example install image, in a
 * separate JVM worked by InstallerDriver.
 */
public class InstallerTest {

   /**
    * Each test gets its own temporary root, removed afterwards, so the image, the home folder and
    * every install folder are private to one test.
    */
   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * launch is given this folder as the working directory of the installer's JVM, and the logs
    * checked through read are looked for here.
    */
   File image;
   /**
    * Passed as user.home, so per-user files such as the KDE and GNOME menu entries land under the
    * test's folder.
    */
   File home;
   /**
    * Named in jex.control but never created by the test, so whether it exists after a run shows
    * whether anything was installed.
    */
   File proposed;

   @Before public void copyExample() throws Exception {
      image = tmp.newFolder("image");
      home = tmp.newFolder("home");
      // Jar files are left out; install.jar is built fresh below, and tests may delete it or build
      // it again with other archives.
      for (File f : new File("example").listFiles()) {
         if (f.isFile() && !f.getName().endsWith(".jar")) {
            Files.copy(f.toPath(), new File(image, f.getName()).toPath());
         }
      }
      // Silent runs name this folder as the image, so it needs only its own jex.control.
      new File(image, "silent").mkdir();
      Files.copy(new File("example/silent/jex.control").toPath(), new File(image, "silent/jex.control").toPath());
      // By default install.jar holds a single archive, ExampleJex.tar.gz, packed from
      // example/files.
      buildInstallJar(new File("example/files"), "Example");
      proposed = new File(tmp.getRoot(), "proposed");
      // control appends, so this line comes after the example's own lines; tests such as the
      // browse and long-name ones append a second defaultApplicationDirectory and rely on the
      // later line taking effect.
      control("defaultApplicationDirectory=" + proposed + "\n");
   }

   /**
    * Packs each folder as NAMEJex.tar.gz, as the package builder does, into the image's
    * install.jar.
    */
   void buildInstallJar(Object... foldersAndNames) throws Exception {
      // Arguments come in pairs, folder then name; an odd count reads past the end of the array at
      // i + 1 and throws ArrayIndexOutOfBoundsException.
      JarFile jar = JarFile.create(new File(image, "install.jar"));
      for (int i = 0; i < foldersAndNames.length; i += 2) {
         // Built outside the image so the archive reaches the installer only through install.jar;
         // the pair (core folder, "core") gives coreJex.tar.gz, stored in the jar under that same
         // name.
         File archive = new File(tmp.getRoot(), foldersAndNames[i + 1] + "Jex.tar.gz");
         new GZipper().archiveDirectory(archive, (File)foldersAndNames[i]);
         jar.archiveAs(archive, archive.getName());
      }
      jar.close();
   }

   /**
    * tmp.newFolder throws if the name is already taken, so each name is used once per test; each
    * file holds its own name followed by " content", so "core.txt" holds "core.txt content".
    */
   File folder(String name, String... files) throws Exception {
      File dir = tmp.newFolder(name);
      for (String f : files) {
         Files.write(new File(dir, f).toPath(), (f + " content").getBytes());
      }
      return dir;
   }

   /**
    * APPEND without CREATE needs jex.control to exist already, and it is never replaced here;
    * tests that need a whole new control file write it directly.
    */
   void control(String lines) throws Exception {
      Files.write(new File(image, "jex.control").toPath(), lines.getBytes(), StandardOpenOption.APPEND);
   }

   /**
    * Several tests create a log empty before the launch and then read back what the run added to
    * it.
    */
   String read(String name) throws Exception {
      return new String(Files.readAllBytes(new File(image, name).toPath()));
   }

   /**
    * The run's output is the failure message, so a failed assertion shows what the driver saw; a
    * driver failure exits 2 and a run still alive after launch's wait gives "-1", so both fail
    * here.
    */
   void assertRan(String[] result) {
      assertFalse(result[1], result[1].contains("DRIVER FAILED"));
      assertEquals(result[1], "0", result[0]);
   }

   @Test public void welcomeLicensePasswordAndDirectoryPanelsWithBackSkippingASwitchedOffPanel() throws Exception {
      // ProbePanel is inserted before the install and told to switch the license panel off once it
      // has been passed.
      control("customBeforeInstallWizardPanelClass=com.valbeza.JExpress.Installer.ProbePanel\nprobeDisable=LicensePanel\n");
      // A wrong password shows an error dialog and returns to the password panel; after the probe
      // panel, Back runs folder, password, then the welcome text, and Next from the welcome text
      // goes straight to the password panel, so the license panel is left out in both directions.
      // The last argument "." is the working directory, which launch sets to the image.
      assertRan(InstallerDriver.launch(image, home,
         "see:Example Installer|see:Example  1.0|see:https://example.org/|click:Next"
         + "|see:You may install and use this example program|click:I Agree"
         + "|type:wrong|click:Next|see:The password is not correct|click:OK|see:Please enter the installation password"
         + "|type:secret|click:Next|see:" + proposed + "|click:Next|see:Probe panel"
         + "|click:Back|see:Installation folder|click:Back|see:Please enter the installation password"
         + "|click:Back|see:You are about to install|click:Next|see:Please enter the installation password"
         + "|click:Cancel|click:Yes", "."));
      assertTrue(read("errors.log").contains("Incorrect password"));
      // The status log carries the full package line that the welcome panel showed.
      assertTrue(read("status.log").contains("Installing full Example  1.0, Copyright 2026 Example Author, https://example.org/"));
   }

   @Test public void exampleInstallsWithMenusAndUninstallRecordAfterUnusableFoldersAreRefused() throws Exception {
      // A plain file, so both it and a path beneath it are refused as install folders.
      File file = tmp.newFile("a file");
      // The space in the name checks that such a path is installed to and written into the records
      // unchanged.
      File chosen = new File(tmp.getRoot(), "chosen dir");
      // Both menu folders exist beforehand, and entries are expected in each.
      File kde = new File(home, ".kde/share/applnk");
      File gnome = new File(home, ".gnome-desktop");
      kde.mkdirs();
      gnome.mkdirs();
      Files.write(new File(image, "directory.log").toPath(), new byte[0]);
      // A package with auto-update ships its JExpress folder, where the updater keeps its files.
      File pkg = folder("pkg", "readme.txt");
      Files.copy(new File("example/files/example.sh").toPath(), new File(pkg, "example.sh").toPath());
      new File(pkg, "JExpress").mkdir();
      Files.write(new File(pkg, "JExpress/version.txt").toPath(), "packageName=Example\n".getBytes());
      buildInstallJar(pkg, "Example");
      control("autoupdateNever=false\nautoupdateOnDemand=true\ndownloadUrl=http://updates.example.org/\n");
      // Typing a path overwrites the folder field; each refusal shows a dialog and returns to the
      // folder panel before the next try.
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|click:I Agree|type:secret|click:Next|see:" + proposed
         + "|type:" + file + "|click:Install|see:Unable to write to this folder.|click:OK"
         + "|type:" + file + "/below|click:Install|see:Unable to write to this folder.|click:OK|see:Installation folder"
         + "|type:" + chosen + "|click:Install|see:The installation is complete.|click:Finish", "."));
      // The refused path beneath the file must not have been created.
      assertFalse(new File(file, "below").exists());
      assertTrue(read("directory.log").contains("got a good install dir: " + chosen));
      File program = new File(chosen, "example.sh");
      assertArrayEquals(Files.readAllBytes(new File("example/files/example.sh").toPath()), Files.readAllBytes(program.toPath()));
      assertTrue(new File(chosen, "readme.txt").isFile());
      // The archive is unpacked into the folder but not left there itself.
      assertFalse(new File(chosen, "ExampleJex.tar.gz").exists());
      assertTrue(program.canExecute());

      File script = new File(chosen, "example");
      File output = new File(tmp.getRoot(), "output.txt");
      // The generated launcher script passes its arguments on to the program, whose greeting ends
      // with them.
      new ProcessBuilder(script.getPath(), "from the menu").redirectOutput(output).start().waitFor();
      assertEquals("Hello from the Example program from the menu\n", new String(Files.readAllBytes(output.toPath())));
      File kdeEntry = new File(kde, "Example/Example App.desktop");
      File gnomeEntry = new File(gnome, "Example/Example App.desktop");
      // Both desktop entries start the launcher script by its full path.
      assertTrue(new String(Files.readAllBytes(kdeEntry.toPath())).contains("Exec=" + script));
      assertTrue(new String(Files.readAllBytes(gnomeEntry.toPath())).contains("Exec=" + script));

      // With auto-update on, the install adds an update settings file and an update script that
      // starts the updater class.
      String update = new String(Files.readAllBytes(new File(chosen, "JExpress/update.control").toPath()));
      assertTrue(update.contains("javaMenus=update"));
      assertTrue(update.contains("maxMinsToDownloadFile=15"));
      assertTrue(new String(Files.readAllBytes(new File(chosen, "update").toPath())).contains("com.valbeza.JExpress.Updater.JUpdate"));

      String record = new String(Files.readAllBytes(new File(chosen, "JExpress/uninstall").toPath()));
      // Entries inside the install folder are written with [$AppDir] before the path, entries
      // outside it such as the menu entries with full paths; only presence as a whole line ending
      // in a newline is checked, not order.
      String[] expected = { "title\tExample", "installdir\t" + chosen, "delfile\t[$AppDir]/example", "delfile\t" + kdeEntry,
                            "delfile\t" + gnomeEntry, "deltree\t" + kde + "/Example", "deltree\t" + gnome + "/Example",
                            "delfile\t[$AppDir]/update", "delfile\t[$AppDir]/JExpress/update.control", "deldirifempty\t[$AppDir]" };
      for (String line : expected) {
         assertTrue(line + " in " + record, record.contains(line + "\n"));
      }
   }

   @Test public void savedBrowserThatExistsIsKeptAndTheRequestPanelSkipped() throws Exception {
      File chosen = tmp.newFolder("chosen");
      // The folder already holds a saved browser that exists, so after the existing-folder
      // question the run goes straight to the end without asking for a browser.
      Files.write(new File(chosen, "jex.developer").toPath(), "browser=/bin/sh\n".getBytes());
      control("findBrowser=true\napplicationDirectory=" + chosen + "\n");
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|click:I Agree|type:secret|click:Next|see:" + chosen + "|click:Install|see:This folder already exists."
         + "|click:Yes|see:The installation is complete.|click:Finish", "."));
      assertTrue(new String(Files.readAllBytes(new File(chosen, "jex.developer").toPath())).contains("browser=/bin/sh"));
   }

   @Test public void requestedBrowserMustExistBeforeItIsSaved() throws Exception {
      File chosen = new File(tmp.getRoot(), "chosen");
      control("findBrowser=true\napplicationDirectory=" + chosen + "\n");
      // A path with no file behind it is refused with a question, and Yes returns to the request;
      // /bin/sh exists, so it is accepted and saved.
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|click:I Agree|type:secret|click:Next|click:Install|see:Enter the full path of your web browser:"
         + "|type:/no/such/browser|click:Next|see:There is no web browser at that path.|click:Yes"
         + "|see:Enter the full path of your web browser:|type:/bin/sh|click:Next|see:The installation is complete.|click:Finish", "."));
      assertTrue(new String(Files.readAllBytes(new File(chosen, "jex.developer").toPath())).contains("browser=/bin/sh"));
   }

   @Test public void twoGroupPackageInstallsOnlyTheChosenTypesFolders() throws Exception {
      buildInstallJar(folder("core", "core.txt"), "core", folder("docs", "docs.txt"), "docs", new File("example/files"), "Example");
      // Each menu is one braced item holding its own braced settings, as StringArrayString reads
      // them, and names the install type it belongs to.
      control("menus={full={longName=Full App}{shortName=full}{executableFile=example.sh}{associatedInstallType=Full}}"
              + "{minimal={longName=Minimal App}{shortName=minimal}{executableFile=example.sh}{associatedInstallType=Minimal}}\n");
      // The empty license and password lines come after the example's own, so those panels are
      // left out and Next leads straight to the folder panel; installType=Minimal selects the
      // second type, whose only group is core.
      control("installLicenseFilename=\ninstallPasswordDigest=\nmultipleFileGroups=true\ninstallType=Minimal\n"
              + "fileGroupsTypes={{name=Full}{elements={core}{docs}}}{{name=Minimal}{elements={core}}}\n"
              + "fileGroupsFolders={{name=core}{elements={core.txt}}}{{name=docs}{elements={docs.txt}}}\n");
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|click:Install|see:The installation is complete.|click:Finish", "."));
      // Only core's file is installed from the groups, with the content folder gave it.
      assertEquals("core.txt content", new String(Files.readAllBytes(new File(proposed, "core.txt").toPath())));
      // The Example archive, named in no group, is installed as well.
      assertTrue(new File(proposed, "example.sh").isFile());
      assertFalse(new File(proposed, "docs.txt").exists());
      // Only the menu tied to Minimal gets a launcher.
      assertTrue(new File(proposed, "minimal").canExecute());
      assertFalse(new File(proposed, "full").exists());
   }

   @Test public void missingArchiveEndsOnTheFinalPanelsFailureText() throws Exception {
      // Without install.jar the install fails after Install is clicked; the error dialog comes
      // first, then the final panel shows the failure text.
      new File(image, "install.jar").delete();
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|click:I Agree|type:secret|click:Next|click:Install|see:Unable to install the files.|click:OK"
         + "|see:The installation did not succeed.|click:Finish", "."));
      assertTrue(read("errors.log").contains("Unable to extract ExampleJex.tar.gz"));
   }

   @Test public void servletGetsOneDirectoryPanelPerFileGroupType() throws Exception {
      Files.write(new File(image, "properties.log").toPath(), new byte[0]);
      buildInstallJar(folder("core", "core.txt"), "core", folder("ui", "ui.txt"), "ui", new File("example/files"), "Example");
      // Each type is a braced item whose description becomes its directory panel's text, for
      // example {{name=server}{description=Server part}{elements={core}}}.
      control("installLicenseFilename=\ninstallPasswordDigest=\nisServlet=true\n"
              + "fileGroupsTypes={{name=server}{description=Server part}{elements={core}}}{{name=client}{description=Client part}{elements={ui}}}\n");
      File server = new File(tmp.getRoot(), "server");
      File client = new File(tmp.getRoot(), "client");
      // The server panel proposes a folder named after the type inside the default folder.
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|see:Server part|see:" + new File(proposed, "server") + "|type:" + server + "|click:Next"
         + "|see:Client part|type:" + client + "|click:Install|see:The installation is complete.|click:Finish", "."));
      String log = read("properties.log");
      // The folder is logged under applicationDirectory with the type name joined on without a
      // separator.
      assertTrue(log.contains("set: applicationDirectoryserver = " + server));
      assertTrue(log.contains("set: applicationDirectoryclient = " + client));
      assertTrue(new File(server, "core.txt").isFile());
      assertTrue(new File(client, "ui.txt").isFile());
      assertFalse(new File(server, "ui.txt").exists());
      assertTrue(new File(client, "example.sh").isFile());

      // A servlet package without file group types has no directory panel and no folder to fill.
      Files.write(new File(image, "jex.control").toPath(), "packageName=Example\nisServlet=true\n".getBytes());
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|see:The installation is complete.|click:Finish", "."));
   }

   @Test public void browseAddsTheDefaultSubfolderToTheChosenFolder() throws Exception {
      File start = new File(tmp.getRoot(), "start");
      File picked = tmp.newFolder("picked");
      // The start folder does not exist; the default name is relative.
      control("applicationDirectory=" + start + "\ndefaultApplicationDirectory=ExampleApp\n");
      // After a folder is picked in the chooser, the field shows the default name added beneath
      // it.
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|click:I Agree|type:secret|click:Next|see:" + start + "|click:Browse..."
         + "|see:Select the installation folder|type:" + picked + "|click:Open"
         + "|see:" + new File(picked, "ExampleApp") + "|click:Cancel|click:Yes", "."));
   }

   @Test public void defaultNameThatCannotBeCreatedAnywhereFallsBackToThePackageName() throws Exception {
      Files.write(new File(image, "directory.log").toPath(), new byte[0]);
      // 300 NUL characters replaced by 'a' give a name of 300 'a's.
      control("defaultApplicationDirectory=" + new String(new char[300]).replace('\0', 'a') + "\n");
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|click:I Agree|type:secret|click:Next|see:Installation folder|click:Cancel|click:Yes", "."));
      // (?s) lets .* cross lines, while [^\n]* keeps the initial dir on one line ending in
      // /Example.
      assertTrue(read("directory.log").matches("(?s).*initial dir: [^\n]*/Example\n.*"));
   }

   @Test public void controlFileWithoutPackageNameEndsWithTheLoadError() throws Exception {
      // Written, not appended, so packageName is missing entirely.
      Files.write(new File(image, "jex.control").toPath(), "packageVersion=1.0\n".getBytes());
      // No image argument is passed; the error dialog must still show and errors.log is still read
      // from the image.
      assertRan(InstallerDriver.launch(image, home, "see:Unable to load properties for installer.|click:OK"));
      assertTrue(read("errors.log").contains("Unable to load properties for installer."));
   }

   @Test public void cancelAsksThenExitsAndAnUnknownPanelClassIsLeftOut() throws Exception {
      control("customBeforeInstallWizardPanelClass=NoSuchPanel\n");
      // Both Cancel and closing the window ask the same question, and No returns to the welcome
      // text each time; the image is given here as a file URI.
      assertRan(InstallerDriver.launch(image, home,
         "click:Cancel|see:Do you want to cancel the installation?|click:No|see:You are about to install"
         + "|close:|see:Do you want to cancel the installation?|click:No|see:You are about to install"
         + "|click:Cancel|click:Yes", new File(image.getPath()).toURI().toString()));
      assertTrue(read("errors.log").contains("Unable to make the panel NoSuchPanel"));
   }

   @Test public void customPanelsRunBeforeAndAfterTheInstall() throws Exception {
      Files.write(new File(image, "properties.log").toPath(), new byte[0]);
      // The custom panels are named by bare class names rather than with a package.
      control("customBeforeInstallWizardPanelClass=Ready\ncustomAfterInstallWizardPanelClass=installSuccess\n"
              + "installImageFilename=HdConnectSi.jpg\ninstallPasswordDigest=\n");
      assertRan(InstallerDriver.launch(image, home,
         "click:Next|click:I Agree|click:Next|see:Ready to install to C:\\ProgramFiles.|click:Install"
         + "|see:Use Start->Programs->HdConnectSiController to start installed software.|click:OK"
         + "|see:The installation is complete.|click:Finish", "."));
      // The properties log records the folder that the run set.
      assertTrue(read("properties.log").contains("set: applicationDirectory = C:/Program Files/HdConnectSiController"));
   }

   @Test public void brokenThemePackFallsBackToMetalShowPanelJumpsAndClosingTheLastPanelExits() throws Exception {
      Files.write(new File(image, "installer.log").toPath(), new byte[0]);
      Files.write(new File(image, "broken.theme").toPath(), "not a theme pack".getBytes());
      // The theme pack is unreadable, so the installer must fall back to Metal; probeJump sends
      // the probe panel straight to the final panel.
      control("customLookAndFeel=true\nthemePackFilename=broken.theme\nmetalLookAndFeel=true\ninstallLicenseFilename=\n"
              + "installPasswordDigest=\ncustomBeforeInstallWizardPanelClass=com.valbeza.JExpress.Installer.ProbePanel\n"
              + "probeJump=FinalPanel\ncustomAfterInstallWizardPanelClass=installSuccess\n");
      // Two Nexts reach the final panel without any install, so the after-install panel's text
      // must not show; closing the window there must end the run with exit 0.
      assertRan(InstallerDriver.launch(image, home,
         "laf:Metal|click:Next|click:Next|see:The installation is complete.|absent:Install succeeded|close:", "."));
      String log = read("installer.log");
      assertTrue(log.contains("Unable to use custom UI"));
      // The fallback to Metal itself succeeds.
      assertFalse(log.contains("Unable to set metal UI"));
   }
   @Test public void silentInstallPutsTheExampleInTheFolderWithoutAWindow() throws Exception {
      File dir = new File(tmp.getRoot(), "silent dir");
      Files.write(new File(image, "properties.log").toPath(), new byte[0]);
      Files.write(new File(image, "JExpressUninstaller.jar").toPath(), "uninstaller".getBytes());
      File jre = new File(tmp.getRoot(), "jre");
      new File(jre, "bin").mkdirs();
      // A Java folder whose bin/java links to the running JVM's java; javahome makes the installer
      // use it, so the uninstall script must name this path.
      Files.createSymbolicLink(new File(jre, "bin/java").toPath(), new File(System.getProperty("java.home"), "bin/java").toPath());
      // The last two arguments after -p are collected as extra parameters, and nowindow fails the
      // run if any window shows.
      assertRan(InstallerDriver.launch(image, home, "javahome:" + jre + "|nowindow:", "-a", "silent", "-q", dir.getPath(), "-p", "one", "two"));
      String uninstall = new String(Files.readAllBytes(new File(dir, "uninstall").toPath()));
      assertTrue(uninstall, uninstall.startsWith("echo Starting the uninstaller..."));
      assertTrue(uninstall, uninstall.contains(jre + "/bin/java -cp "));
      assertTrue(uninstall, uninstall.contains(jre + "/JExpressUninstaller.jar com.valbeza.JExpress.Uninstaller.JUninstall  & "));
      assertTrue(new File(dir, "uninstall").canExecute());
      assertTrue(new File(dir, "example.sh").canExecute());
      assertTrue(new File(dir, "example").canExecute());
      assertTrue(new String(Files.readAllBytes(new File(dir, "JExpress/uninstall").toPath())).contains("installdir\t" + dir));
      String properties = read("properties.log");
      assertTrue(properties.contains("set: extraParameters = one two"));
      // 21 is the length of "set: tempDirectory = ", so the substring starts at the path, which
      // ends at the first whitespace.
      String tempDir = properties.substring(properties.indexOf("set: tempDirectory = ") + 21).split("\\s")[0];
      assertTrue(tempDir.contains("tmpjex"));
      // The temporary folder used by the install is removed by the end of the run.
      assertFalse(new File(tempDir).exists());
   }

   @Test public void silentConfigFileNamesTheFolderAndTheInstallType() throws Exception {
      buildInstallJar(folder("core", "core.txt"), "core", folder("docs", "docs.txt"), "docs", new File("example/files"), "Example");
      // Appended to the silent image's control file, so these settings add to its own.
      Files.write(new File(image, "silent/jex.control").toPath(), ("multipleFileGroups=true\nmultipleComponents=true\nsafePackageName=Example\npackageName=Example\n"
              + "fileGroupsTypes={{name=Full}{elements={core}{docs}}}{{name=Minimal}{elements={core}}}\n").getBytes(), StandardOpenOption.APPEND);
      File dir = new File(tmp.getRoot(), "configured");
      File config = new File(tmp.getRoot(), "silent.properties");
      Files.write(config.toPath(), ("applicationDirectory=" + dir + "\ninstallType=Full\n").getBytes());
      // Started as an application, without the loader's -a.
      assertRan(InstallerDriver.launch(image, home, "nowindow:", "silent", "-q", config.getPath()));
      assertTrue(new File(dir, "core.txt").isFile());
      assertTrue(new File(dir, "docs.txt").isFile());
      assertTrue(new File(dir, "example.sh").isFile());
      // Each component's uninstall entry is named after the product and the install type.
      assertTrue(new String(Files.readAllBytes(new File(dir, "JExpress/uninstall").toPath())).startsWith("title\tExample Full\n"));
   }

   @Test public void silentRunsThatCannotGoOnInstallNothingAndAskNothing() throws Exception {
      File config = new File(tmp.getRoot(), "silent.properties");
      // The config names a type but no folder, so nothing is installed, not even in the default
      // folder.
      Files.write(config.toPath(), "installType=Full\n".getBytes());
      assertRan(InstallerDriver.launch(image, home, "nowindow:", "-a", "silent", "-q", config.getPath()));
      assertFalse(proposed.exists());

      File unread = new File(tmp.getRoot(), "unread");
      Files.write(config.toPath(), ("applicationDirectory=" + unread + "\nbroken=\\uZZZZ\n").getBytes());
      assertRan(InstallerDriver.launch(image, home, "nowindow:", "-a", "silent", "-q", config.getPath()));
      assertFalse(unread.exists());

      File passwordDir = new File(tmp.getRoot(), "password");
      // The "." image asks for a password, which a silent run cannot supply, so nothing is
      // installed and the password error is logged.
      assertRan(InstallerDriver.launch(image, home, "nowindow:", "-a", ".", "-q", passwordDir.getPath()));
      assertFalse(new File(passwordDir, "example.sh").exists());
      assertTrue(read("errors.log").contains("Incorrect password"));

      // A path beneath a plain file cannot be written, and the silent run logs the same message
      // the folder panel shows.
      File below = new File(tmp.newFile("a file"), "below");
      assertRan(InstallerDriver.launch(image, home, "nowindow:", "-a", "silent", "-q", below.getPath()));
      assertTrue(read("errors.log").contains("Unable to write to this folder."));
   }
}
