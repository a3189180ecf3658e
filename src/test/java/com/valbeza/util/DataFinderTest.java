/*
 * Checks that DataFinder.getStream finds a file in a folder given to addDirectory, returns null
 * for a name found nowhere, and finds an entry inside a jar named in the java.class.path property.
 * Each test builds its data under a JUnit temporary folder.
 */
package com.valbeza.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFinderTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * One read of at most 100 bytes is enough for the short texts written here; the stream is
    * closed before the bytes read are turned into a string.
    */
   private static String read(InputStream in) throws Exception {
      byte[] b = new byte[100];
      int n = in.read(b);
      in.close();
      return new String(b, 0, n);
   }

   @Test public void findsAFileInAnAddedFolder() throws Exception {
      File dir = tmp.newFolder("data");
      Files.write(new File(dir, "finderDatapath.txt").toPath(), "in folder".getBytes());
      DataFinder.addDirectory(dir);
      assertEquals("in folder", read(DataFinder.getStream("finderDatapath.txt")));
      assertNull(DataFinder.getStream("finderNowhere.txt"));
   }

   @Test public void findsAFileInsideAJarOnTheClassPath() throws Exception {
      File jar = tmp.newFile("extra.jar");
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
      out.putNextEntry(new ZipEntry("finderInJar.txt"));
      out.write("in jar".getBytes());
      out.close();
      String classpath = System.getProperty("java.class.path");
      // The path lists a file that is not a zip and an empty element ahead of the jar, so the
      // lookup has to pass over both to reach the entry.
      System.setProperty("java.class.path", tmp.newFile("notAZip.txt") + File.pathSeparator + File.pathSeparator + jar);
      try {
         assertEquals("in jar", read(DataFinder.getStream("finderInJar.txt")));
      } finally {
         // The old class path is put back even on failure, so later tests see it unchanged.
         System.setProperty("java.class.path", classpath);
      }
   }
}
