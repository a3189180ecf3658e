/*
 * Locates a named resource and opens an InputStream on it by trying up to four sources in a fixed
 * order. First come the registered data directories, then the class's getResourceAsStream and
 * getResource, then each java.class.path entry, and last the name as a plain file path. Classpath
 * directories are read directly, and other classpath entries are opened as archives through
 * Zipper. The first source that yields a stream wins; failures inside each search are caught and
 * printed only when debugging is on, so callers get null when nothing matched. Three static flags
 * turn the first three searches off, and the data path is a shared static list that addDirectory
 * appends to.
 */
package com.valbeza.util;

import com.valbeza.io.FixZipBugInputFilter;
import com.valbeza.io.ZipEntryInputStream;
import com.valbeza.io.Zipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *  A convenient way to get data from a variety of locations
 *  so that we don't have to worry about deciding how to get at the data.
 *
 */
public class DataFinder {

   private static final boolean debugging = false;

   /**
    *  Only return an InputStream.
    *
    *  resource is a filename (i.e. chapter1.txt).
    *
    *  Will find the data in a file, jar, zip, classpath, or in the application's datapath.
    *
    */
   public static InputStream getStream(String resource) {
      // Each step runs only while in is still null, so an earlier source shadows a same-named
      // resource found later; the plain-file step has no flag and always runs last.
      InputStream in = null;
      debug("Getting stream for " + resource);
      if (in == null) {
         if (datapathEnabled) in = findInDatapath(resource);
      }
      if (in == null) {
         if (getResourceEnabled) in = findAsResource(resource);
      }
      if (in == null) {
         if (classpathEnabled) in = findInClasspath(resource);
      }
      if (in == null) {
         in = findAsFile(resource);
      }
      if (in == null) {
         debug("Unable to find stream for resource: " + resource);
      }
      else {
         debug("Got stream for resource: " + resource);
      }
      return in;
   }

   public static synchronized void addDirectory(String pathname) {
      addDirectory(new File(pathname));
   }

   public static synchronized void addDirectory(File dir) {
      // Paths that are not directories, including ones that don't exist, are silently dropped;
      // duplicates are kept and searched again.
      if (dir.isDirectory()) datapath.add(dir);
   }

   public static boolean isGetResourceEnabled() {
      return getResourceEnabled;
   }

   public static void setGetResourceEnabled(boolean b) {
      getResourceEnabled = b;
   }

   public static boolean isDatapathEnabled() {
      return datapathEnabled;
   }

   public static void setDatapathEnabled(boolean b) {
      datapathEnabled = b;
   }

   public static boolean isClasspathEnabled() {
      return classpathEnabled;
   }

   public static void setClasspathEnabled(boolean b) {
      classpathEnabled = b;
   }

   private static final InputStream findInDatapath(String resource) {
      InputStream in = null;
      debug("Searching for resource in data path");
      Iterator dirs = datapath.iterator();
      // Directories are tried in the order they were added, and the loop stops at the first one
      // that holds the resource.
      while (in == null && dirs.hasNext()) {
         File dir = (File)dirs.next();
         in = getFileStream(dir, resource);
         debug("   " + dir.getPath());
         // Yields between directories so a long search lets other threads run.
         Thread.yield();
      }
      if (in == null) {
         debug("Not in datapath");
      }
      return in;
   }

   private static final InputStream findAsFile(String resource) {
      InputStream in = null;
      debug("Searching for resource as a file");
      try {
         in = new FileInputStream(new File(resource));
         if (in == null) {
            debug("Not an ordinary file");
         }
      }
      catch (Throwable e) {
         debug(e);
      }
      return in;
   }

   private static final InputStream findAsResource(String resource) {
      InputStream in = null;
      debug("Searching for resource as a resourceStream");
      in = new DataFinder().getClass().getResourceAsStream(resource);
      if (in == null) {
         debug(resource + " not found by getResourceAsStream");
      }
      if (in == null) {
         try {
            // This is a second try through a URL; if getResource finds nothing, the call on url
            // fails and is caught below, leaving in null.
            URL url = new DataFinder().getClass().getResource(resource);
            in = url.openStream();
         }
         catch (Throwable e) {
            debug(e);
         }
      }
      return in;
   }

   private static final InputStream findInClasspath(String resource) {
      InputStream in = null;
      debug("Searching for resource in classpath");
      String classpath = System.getProperty("java.class.path", "");
      PathEnumeration sources = new PathEnumeration(classpath);
      while (in == null && sources.hasMoreElements()) {
         /**
          *  This can be a filesystem path (i.e. /java/bin), a jar file,
          *  or a zipfile.
          */
         String source = (String)sources.nextElement();
         debug("   " + source);
         File f = new File(source);
         // Directory entries are searched the same way as data path directories; any other entry
         // is treated as an archive and read only when Zipper returns both a file and a matching
         // entry.
         if (f.isDirectory()) {
            in = getFileStream(f, resource);
         }
         else {
            ZipFile zipFile = Zipper.getZipFile(source);
            if (zipFile != null) {
               ZipEntry zipEntry = Zipper.getZipEntry(zipFile, resource);
               if (zipEntry != null) {
                  try {
                     InputStream zipIn = new ZipEntryInputStream(zipFile, zipEntry);
                     in = new FixZipBugInputFilter(zipIn);
                  }
                  catch (Throwable e) {
                     debug(e);
                  }
               }
            }
         }
         Thread.yield();
      }
      if (in == null) {
         debug("Not in classpath");
      }
      return in;
   }

   /**
    * Opens resource relative to dir; a missing or unreadable file gives null instead of an
    * exception.
    */
   private static final FileInputStream getFileStream(File dir, String resource) {
      FileInputStream in = null;
      try {
         debug("Getting " + resource + " from " + dir.getPath());
         File f = new File(dir, resource);
         in = new FileInputStream(f);
      }
      catch (Throwable e) {
         debug(e);
      }
      return in;
   }

   private static final void debug(String s) {
      if (debugging) System.out.println("DataFinder: " + s);
   }

   private static final void debug(Throwable t) {
      if (debugging) {
         System.out.println("DataFinder:");
         t.printStackTrace();
      }
   }

   //////////////////////////
   // Class Variables
   //////////////////////////

   static List datapath = new Vector();

   /**
    * All three searches start enabled; setting a flag to false skips that search in getStream,
    * while the plain-file search cannot be turned off.
    */
   static boolean getResourceEnabled = true;
   static boolean datapathEnabled = true;
   static boolean classpathEnabled = true;

}
