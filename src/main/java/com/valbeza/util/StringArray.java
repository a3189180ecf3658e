package com.valbeza.util;

import java.util.Vector;

/**
 * An ordered list of strings, kept exactly as given; null entries are allowed.
 */
public class StringArray {

   protected Vector items = new Vector();

   /**
    * Appends the string at the end.
    *
    * @return whether it was added
    */
   public boolean addItem(String s) {
      items.addElement(s);
      // The vector takes any string, null included, so this is always true.
      return true;
   }

   public int getCount() {
      return items.size();
   }

   /**
    * @return the string at index, or null if there is none
    */
   public String getItem(int index) {
      String s = null;
      // Indexes out of range, negative ones included, give null instead of throwing. A stored null
      // item looks the same.
      if (index >= 0 && index < items.size()) {
         s = (String)items.elementAt(index);
      }
      return s;
   }

   /**
    * Replaces the contents with the given strings; null empties the array.
    */
   public void setStrings(String[] strings) {
      items.removeAllElements();
      if (strings != null) {
         for (int i = 0; i < strings.length; i++) {
            items.addElement(strings[i]);
         }
      }
   }
}
