package com.valbeza.util;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * The entries of a path such as java.class.path, split at File.pathSeparator. Empty entries are
 * skipped, so an empty path has no elements.
 */
public class PathEnumeration implements Enumeration {

   private StringTokenizer entries;

   public boolean hasMoreElements() {
      return entries.hasMoreTokens();
   }

   public Object nextElement() {
      // Each element is a String; calling this past the last entry throws NoSuchElementException.
      return entries.nextToken();
   }

   public PathEnumeration(String path) {
      // A null path is read as empty, so it gives no elements.
      entries = new StringTokenizer(path == null ? "" : path, File.pathSeparator);
   }
}
