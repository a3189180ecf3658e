package com.valbeza.util;

import java.awt.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A StringArray that is kept as one line of text, for example as a property value.
 * <p>
 * Each item is written between braces, one after another: <code>{first}{second item}</code>.
 * Text outside the braces, such as blanks between items, is ignored, so an empty string is an
 * empty list. Braces that pair up inside an item are written as they are, so a nested list stays
 * readable: <code>{menu={longName=My App}{shortName=myapp}}</code>. A brace without a partner is
 * written with a backslash before it, and so is a backslash that stands before a brace, before
 * another backslash or at the end of the item; any other backslash, as in C:\Program Files, is
 * written as it is. Every item, whatever it holds, reads back exactly.
 * StringConversions writes and reads vectors and lists in the same form.
 */
public class StringArrayString extends StringArray {

   /**
    * Replaces the items with those in s.
    */
   public void fromString(String s) {
      // The parsed vector replaces the field. Text outside braces is skipped, so null or empty
      // text gives an empty list.
      items = StringConversions.toVector(s);
   }

   public String toString() {
      return StringConversions.fromVector(items);
   }

   /**
    * Shows the items in the list component.
    */
   public void showList(List list) {
      list.removeAll();
      for (int i = 0; i < getCount(); i++) {
         list.add(getItem(i));
      }
   }

   /**
    * Shows the items in the list component.
    */
   public void showList(JList list) {
      // The list gets a copy, so later changes to this array do not change the data it shows.
      list.setListData((Vector)items.clone());
   }

   /**
    * Replaces the items with those shown in the list component.
    */
   public void setItems(List list) {
      // The AWT list's items become the contents; the old items are dropped first.
      setStrings(list.getItems());
   }

   /**
    * Replaces the items with those shown in the list component.
    */
   public void setItems(JList list) {
      items.removeAllElements();
      ListModel model = list.getModel();
      for (int i = 0; i < model.getSize(); i++) {
         // String.valueOf turns a null model element into the text "null", so no item read from a
         // JList is null.
         addItem(String.valueOf(model.getElementAt(i)));
      }
   }
}
