/*
 * Exercises PropertyList's typed getters and setters with their fallbacks, the one-line text form
 * that toString writes and fromString reads, and save and load through a file. It also covers
 * filling the Swing fields of a FieldAccess object from a list and reading them back. Two tests
 * cover StringConversions' brace-wrapped list text and the Sort helpers.
 */
package com.valbeza.util;

import static org.junit.Assert.*;

import com.valbeza.lang.FieldAccess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyListTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   @Test public void typedValuesReadBackAndBadTextGivesTheFallbacks() {
      PropertyList p = new PropertyList();
      p.setProperty("count", 42);
      p.setProperty("size", 5000000000L);
      p.setBooleanProperty("flag", true);
      p.setProperty("word", "abc");
      assertEquals(42, p.getIntProperty("count"));
      assertEquals(5000000000L, p.getLongProperty("size"));
      assertTrue(p.getBooleanProperty("flag"));
      assertEquals(0, p.getIntProperty("missing"));
      // Text that is not a number gives -1, while a missing key gives 0.
      assertEquals(-1, p.getIntProperty("word"));
      // Text that is not a boolean gives false even when the default is true; only a missing key
      // gets the default.
      assertFalse(p.getBooleanProperty("word", true));
      assertTrue(p.getBooleanProperty("missing", true));
   }

   @Test public void nestedListsRoundTripThroughOneLineOfText() {
      PropertyList menu = new PropertyList();
      // These values hold '=', unbalanced braces, backslashes and a tab, all of which must come
      // back unchanged for the later equality to hold.
      menu.setProperty("longName", "My App = {the best}");
      menu.setProperty("executableFile", "C:\\Program Files\\app\\");
      menu.setProperty("odd", "a}b{ \\{ tab\there");
      PropertyList menus = new PropertyList();
      menus.setPropertyListProperty("main", menu);
      menus.setProperty("plain", "x=y");
      PropertyList control = new PropertyList();
      control.setPropertyListProperty("menus", menus);

      PropertyList back = new PropertyList();
      assertTrue(back.fromString(control.toString()));
      PropertyList backMenu = back.getPropertyListProperty("menus").getPropertyListProperty("main");
      assertEquals(menu, backMenu);
      assertEquals("x=y", back.getPropertyListProperty("menus").getProperty("plain"));
   }

   @Test public void listTextIsReadableAndTypedFormsParse() {
      Vector items = new Vector(Arrays.asList("core", "a {b} c", "C:\\dir"));
      assertEquals("{core}{a {b} c}{C:\\dir}", StringConversions.fromVector(items));
      // Spaces and newlines between items are skipped, and balanced braces inside an item stay
      // part of it.
      assertEquals(items, StringConversions.toVector(" {core} {a {b} c}\n{C:\\dir} "));
      assertEquals(0, StringConversions.toVector("").size());
      assertEquals("{a}{b}", StringConversions.fromList(Arrays.asList("a", "b")));
      PropertyList bad = new PropertyList();
      // An entry with an empty key makes fromString report failure.
      assertFalse(bad.fromString("{=nothing}"));
   }

   @Test public void savedListLoadsBackAndLoadReplacesOldKeys() throws Exception {
      File f = tmp.newFile("jex.control");
      PropertyList p = new PropertyList();
      p.setProperty("packageName", "Example");
      p.setProperty("path", "C:\\a b");
      assertTrue(p.save(f));
      // A line added by hand with a CRLF ending checks that load takes lines that save did not
      // write.
      Files.write(f.toPath(), (new String(Files.readAllBytes(f.toPath())) + "extra=1\r\n").getBytes());

      PropertyList q = new PropertyList();
      q.setProperty("stale", "old");
      assertTrue(q.load(f));
      assertEquals("Example", q.getProperty("packageName"));
      assertEquals("C:\\a b", q.getProperty("path"));
      assertEquals("1", q.getProperty("extra"));
      // Load replaces the whole list, so a key set beforehand is gone.
      assertNull(q.getProperty("stale"));
      assertFalse(q.load(new File(tmp.getRoot(), "missing")));

      // A file that does not parse, or a save that cannot be written, is reported.
      Files.write(f.toPath(), "path=C:\\users\n".getBytes());
      assertFalse(q.load(f));
      // On systems with /dev/full, every write there fails for lack of space, so save must return
      // false.
      assertFalse(p.save(new File("/dev/full")));
   }

   /**
    * Field names match the property keys name and agree, and each FieldAccess method is answered
    * by reflection on this class.
    */
   static class Form implements FieldAccess {
      JTextField name = new JTextField();
      JCheckBox agree = new JCheckBox();
      public Field[] getDeclaredFields() { return getClass().getDeclaredFields(); }
      public Field getDeclaredField(String n) throws NoSuchFieldException { return getClass().getDeclaredField(n); }
      public Object getFieldObject(Field f) throws Exception { return f.get(this); }
   }

   @Test public void listFillsSwingFieldsAndReadsThemBack() {
      Form form = new Form();
      PropertyList p = new PropertyList();
      p.setProperty("name", "Ada");
      p.setBooleanProperty("agree", true);
      // A key with no matching field is passed over, and setContainer still reports success.
      p.setProperty("unknownField", "ignored");
      assertTrue(p.setContainer(form));
      assertEquals("Ada", form.name.getText());
      assertTrue(form.agree.isSelected());

      PropertyList read = new PropertyList();
      assertTrue(read.setProperties(new javax.swing.JPanel(), form));
      assertEquals("Ada", read.getProperty("name"));
      // The checkbox state comes back as the text "true".
      assertEquals("true", read.getProperty("agree"));
   }

   @Test public void sortOrdersArraysVectorsAndLists() {
      String[] s = { "b", "c", "a" };
      Sort.Strings(s);
      assertArrayEquals(new String[] { "a", "b", "c" }, s);
      String[] part = { "z", "y", "a" };
      // Only the first two elements are sorted, so "a" stays last.
      Sort.Strings(part, 2);
      assertArrayEquals(new String[] { "y", "z", "a" }, part);
      Vector v = new Vector(Arrays.asList("q", "B", "a"));
      Sort.Vector(v);
      // Uppercase comes before lowercase, so "B" leads "a".
      assertEquals(Arrays.asList("B", "a", "q"), v);
      java.util.List l = new java.util.ArrayList(Arrays.asList("2", "10", "1"));
      Sort.List(l);
      // Strings compare as text, so "10" sorts before "2".
      assertEquals(Arrays.asList("1", "10", "2"), l);
   }
}
