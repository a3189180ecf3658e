package com.valbeza.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes vectors and lists of strings as one line of text and reads them back, in the form
 * described in StringArrayString: each item between braces, <code>{first}{second}</code>, with
 * paired braces inside an item kept as they are and a backslash before an unpaired brace and
 * before a backslash that could be misread.
 */
public class StringConversions {

   private static final char Open = '{';
   private static final char Close = '}';
   private static final char Escape = '\\';

   public static String fromVector(Vector vector) {
      StringBuffer line = new StringBuffer();
      Enumeration e = vector.elements();
      while (e.hasMoreElements()) {
         // String.valueOf writes a null element as the text "null", which reads back as that text,
         // not as null.
         appendItem(line, String.valueOf(e.nextElement()));
      }
      return line.toString();
   }

   public static String fromList(java.util.List list) {
      return fromVector(new Vector(list));
   }

   /**
    * @return the items of s; an empty Vector for null or empty text
    */
   public static Vector toVector(String s) {
      Vector items = new Vector();
      int i = 0;
      int length = (s == null) ? 0 : s.length();
      while (i < length) {
         if (s.charAt(i) == Open) {
            StringBuffer item = new StringBuffer();
            // The item's own open brace counts as 1. The item ends at the close brace that brings
            // depth back to 0, and that brace is not kept. Text that ends first becomes the last
            // item as it stands.
            int depth = 1;
            ++i;
            while (i < length && depth > 0) {
               char c = s.charAt(i);
               // A backslash is an escape only before a brace or another backslash; anywhere else
               // it is kept as text. This mirrors appendItem, so "C:\Program Files" needs no
               // escaping.
               if (c == Escape && i + 1 < length && isSpecial(s.charAt(i + 1))) {
                  item.append(s.charAt(i + 1));
                  i += 2;
               }
               else {
                  if (c == Open) {
                     ++depth;
                  }
                  else if (c == Close) {
                     --depth;
                  }
                  // An escaped brace never reaches here, so it cannot change depth.
                  if (depth > 0) {
                     item.append(c);
                  }
                  ++i;
               }
            }
            items.addElement(item.toString());
         }
         else {
            // Text between items is ignored.
            ++i;
         }
      }
      return items;
   }

   private static final void appendItem(StringBuffer line, String item) {
      // Paired braces go out as they are and unpaired ones get a backslash. For example, "x{y}" is
      // written "{x{y}}", and "a}b{" is written "{a\}b\{}".
      boolean[] paired = pairedBraces(item);
      line.append(Open);
      for (int i = 0; i < item.length(); i++) {
         char c = item.charAt(i);
         if (c == Escape) {
            // The closing brace follows the last character, so a final backslash is escaped too.
            if (i + 1 == item.length() || isSpecial(item.charAt(i + 1))) {
               line.append(Escape);
            }
         }
         else if ((c == Open || c == Close) && !paired[i]) {
            line.append(Escape);
         }
         line.append(c);
      }
      line.append(Close);
   }

   /**
    * Marks the braces of the item that pair up, innermost first.
    */
   private static final boolean[] pairedBraces(String item) {
      boolean[] paired = new boolean[item.length()];
      // Stack of the positions of open braces still waiting for a partner. It can never need more
      // slots than the item has characters.
      int[] open = new int[item.length()];
      int depth = 0;
      for (int i = 0; i < item.length(); i++) {
         char c = item.charAt(i);
         if (c == Open) {
            open[depth++] = i;
         }
         else if (c == Close && depth > 0) {
            // A close brace with no open brace before it is left unpaired. So is an open brace
            // still on the stack at the end.
            paired[open[--depth]] = true;
            paired[i] = true;
         }
      }
      return paired;
   }

   private static final boolean isSpecial(char c) {
      return c == Open || c == Close || c == Escape;
   }
}
