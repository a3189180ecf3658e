/*
 * Sorts strings in place in String.compareTo order, using one selection sort shared by overloads
 * for arrays, Vectors, AWT Lists and java.util Lists. The collection overloads copy the items into
 * an array, sort it, then empty and refill the collection. Every method is synchronized on the
 * Sort class.
 */
package com.valbeza.util;

import java.awt.List;
import java.util.Enumeration;
import java.util.Vector;

public class Sort {

   public synchronized static void Strings(String[] strings)
   {
      sort(strings, strings.length);
   }

   /**
    * Only the first count entries are sorted; entries from count onward keep their places.
    */
   public synchronized static void Strings(String[] strings, int count)
   {
      sort(strings, count);
   }

   public synchronized static void Vector(Vector vector)
   {
      // The first element decides: if it is not a String the Vector is left unchanged; otherwise
      // every element is turned into a string by toString.
      if (vector.size () > 0 && vector.elementAt (0) instanceof String) {
         String[] strings = new String[vector.size ()];
         Enumeration e = vector.elements ();
         int i = 0;
         while (e.hasMoreElements ()) {
            strings[i++] = e.nextElement ().toString ();
         }
         Strings(strings);
         vector.removeAllElements ();
         for (i = 0; i < strings.length; i++) {
            vector.addElement(strings[i]);
         }
      }
   }

   public synchronized static void List (List list)
   {
      String[] strings = new String[list.countItems ()];
      int i;
      for (i = 0; i < list.countItems (); i++) {
         strings[i] = list.getItem (i);
      }
      sort (strings, strings.length);
      list.clear ();
      for (i = 0; i < strings.length; i++) {
         list.addItem (strings[i]);
      }
   }

   public synchronized static void List (java.util.List list)
   {
      String[] strings = new String[list.size ()];
      int i;
      for (i = 0; i < list.size (); i++) {
         // Each element is cast to String here, so a list holding another type fails before it is
         // cleared.
         strings[i] = (String) list.get (i);
      }
      sort (strings, strings.length);
      list.clear ();
      for (i = 0; i < strings.length; i++) {
         list.add(strings[i]);
      }
   }

   // This general purpose sort will work with all strings.

   static synchronized void sort (String[] strings, int count)
   {
      // Each pass finds the smallest remaining entry and swaps it into position i, so {"b","a"}
      // becomes {"a","b"}. compareTo is case-sensitive, so "Zebra" sorts before "apple", and every
      // one of the first count entries must be non-null.
      for( int i=0; i<count-1; i++ ) {
         int k = i;
         for( int j=i+1; j<count; j++ ) {
            if( strings[j].compareTo(strings[k]) < 0 ) k = j;
         }
         if( k > i ) {
            String s = strings[i];
            strings[i] = strings[k];
            strings[k] = s;
         }
      }
   }

}
