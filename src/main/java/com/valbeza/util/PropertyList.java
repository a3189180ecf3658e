/*
 * Extends Properties with round trips to files, to a one-string form, and to the Swing and AWT
 * components held in a container's fields. A file load goes through LineEndingInputFilter and
 * replaces all current keys, and a save picks save or store by runtime version. Component values
 * are read through getValueAsString and FieldAccess, and run writes them back; setContainer
 * executes run on the event dispatch thread. Typed getters and setters keep numbers and booleans
 * as their string forms, and nested lists are flattened with StringArrayString.
 */
package com.valbeza.util;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.lang.FieldAccess;
import com.valbeza.ui.UiLayoutUtilities;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Properties with file, string and UI component round trips; errors are caught, kept in lastError
 * and logged rather than thrown, except that load(InputStream) throws its error as well, as
 * Properties.load does.
 */
public class PropertyList extends Properties implements Runnable {

   private static final String Blank = "";

   private static final boolean debugging = false;

   /**
    * One Log shared by every instance, made on the first log call.
    */
   private static Log propLog;

   /**
    * Set on every caught failure; only save(File) clears it, just before it writes.
    */
   private Throwable lastError;

   /**
    * These two fields carry the input and the result between setContainer and run, because run
    * takes no arguments and may execute on the event dispatch thread.
    */
   private FieldAccess setContainerFieldAccess;
   private boolean setContainerOk;

   private String title;

   //////////////////////////
   // Methods
   //////////////////////////

   public synchronized boolean load(String filename) {
      return load(new File(filename));
   }

   public synchronized boolean load(File f) {
      boolean ok;
      FileInputStream fileIn = null;
      try {
         fileIn = new FileInputStream(f);
         LineEndingInputFilter in = new LineEndingInputFilter(f.getName(), fileIn);
         // Any failure in the overload below, including a parse error it rethrows, lands in the
         // catch, which makes this return false.
         load(in);
         ok = true;
         log("loaded properties from " + f.getPath());
      }
      catch (Throwable e) {
         log(e);
         lastError = e;
         ok = false;
         log("unable to load properties from " + f.getPath());
      }
      finally {
         if (fileIn != null) {
            // A close error is ignored, so the result reflects the load alone.
            try { fileIn.close(); } catch (IOException ignored) {}
         }
      }
      return ok;
   }

   public synchronized void load(InputStream in) throws IOException {
      try {
         log("removing old properties");
         // Keys are removed first so loading replaces the contents rather than merging;
         // propertyNames also lists keys from the defaults, and remove has no effect on those.
         Enumeration attributes = propertyNames();
         while (attributes.hasMoreElements()) {
            String key = (String)attributes.nextElement();
            remove(key);
         }
         log("loading new properties");
         super.load(in);
         log("properties loaded");
      }
      catch (Throwable e) {
         lastError = e;
         log(e);
         // Rethrown after being recorded, so the caller sees the failure too.
         throw e;
      }
   }

   public synchronized boolean save(String filename) {
      return save(new File(filename));
   }

   public synchronized boolean save(File f) {
      boolean ok;
      try {
         log("Saving properties to " + f.getPath());
         FileOutputStream out = new FileOutputStream(f);
         // Clearing first means any error found by the check below comes from this save and not
         // from an earlier call.
         clearLastError();
         save(out, title);
         out.close();
         // save(OutputStream, String) keeps a write error in lastError instead of throwing it.
         if (lastError != null) {
            throw lastError;
         }
         ok = true;
      }
      catch (Throwable e) {
         log(e);
         lastError = e;
         ok = false;
      }
      return ok;
   }

   public synchronized void save(OutputStream outStream, String title) {
      try {
         log("saving properties");
         // A value such as 1.1.8 uses the old save; any other value, such as 1.8.0_292, or a
         // missing property, uses store.
         String jreVersion = System.getProperty("java.version");
         // Use the old save method only on 1.1 runtimes, otherwise call store.
         if (jreVersion != null && jreVersion.startsWith("1.1")) {
            super.save(outStream, title);
         }
         else {
            super.store(outStream, title);
         }
         log("saved properties");
      }
      catch (Throwable e) {
         log(e);
         lastError = e;
      }
   }

   public void setTitle(String newTitle) {
      title = newTitle;
   }

   public Object setProperty(String attribute, String value) {
      log(" set: " + attribute + " = " + value);
      return put(attribute, value);
   }

   public Object setProperty(String attribute, Properties value) {
      log(" set: " + attribute + " to a new properties");
      // Using value as the defaults of an empty PropertyList lets that list's toString, which
      // walks propertyNames and getProperty, flatten every key of value into one string.
      PropertyList valueList = new PropertyList(value);
      return put(attribute, valueList.toString());
   }

   public Object setProperty(String name, Component c) {
      log("setProperty for ");
      Object result;
      String t = null;
      result = null;
      t = getValueAsString(c);
      log(" named: " + name);
      log(" value: " + t);
      // A component type that getValueAsString doesn't handle gives null; then nothing is stored
      // and null is returned.
      if (t != null) result = setProperty(name, t);
      return result;
   }

   public Object setProperty(String name, int i) {
      return setProperty(name, new Integer(i).toString());
   }

   public Object setProperty(String name, long l) {
      return setProperty(name, new Long(l).toString());
   }

   public void setBooleanProperty(String name, boolean value) {
      setProperty(name, new Boolean(value).toString());
   }

   public int getIntProperty(String name) {
      int i;
      try {
         // A missing key reads as "0" and gives 0, while a non-numeric or out-of-range value such
         // as "abc" or "3000000000" gives -1, the same as a stored "-1".
         i = new Integer(getProperty(name, "0"));
      }
      catch (Throwable e) {
         i = -1;
      }
      return i;
   }

   public long getLongProperty(String name) {
      long i;
      try {
         // Same rule as getIntProperty: a missing key gives 0 and an unparsable value gives -1.
         i = new Long(getProperty(name, "0"));
      }
      catch (Throwable e) {
         i = -1;
      }
      return i;
   }

   public boolean getBooleanProperty(String name) {
      return getBooleanProperty(name, false);
   }

   public boolean getBooleanProperty(String name, boolean dflt) {
      String ds = new Boolean(dflt).toString();
      // Boolean(String) is true only for "true" in any letter case, so a stored "yes" or "1" reads
      // as false even when dflt is true.
      Boolean b = new Boolean(getProperty(name, ds));
      return b;
   }

   public PropertyList getPropertyListProperty(String name) {
      return getPropertyListProperty(name, new PropertyList());
   }

   public PropertyList getPropertyListProperty(String name, PropertyList dflt) {
      // A missing key returns dflt itself; the one-argument overload passes a new empty list on
      // each call.
      String s = getProperty(name);
      PropertyList value;
      if (s == null) {
         value = dflt;
      }
      else {
         value = new PropertyList();
         // The success flag of fromString is not checked, so a malformed row ends parsing and the
         // rows before it are kept.
         value.fromString(s);
      }
      return value;
   }

   public void setPropertyListProperty(String name, PropertyList value) {
      setProperty(name, value.toString());
   }

   public Object removeProperty(String attribute) {
      return remove(attribute);
   }

   public void removeAll() {
      // Only this table's own keys are actually removed; entries in a defaults table stay visible
      // through getProperty.
      Enumeration namesEnum = propertyNames();
      while (namesEnum.hasMoreElements()) {
         String attribute = (String)namesEnum.nextElement();
         removeProperty(attribute);
      }
   }

   public void setPropertyList(PropertyList p) {
      setProperties(p);
   }

   public void setProperties(Properties p) {
      // Each of p's keys is copied through setProperty; p's defaults are included because
      // addProperties walks p.propertyNames.
      removeAll();
      addProperties(p);
   }

   /**
    *  Assumes the names in plist equal fields in container.
    *  The value is set according to the field type.
    */
   public boolean setProperties(Container container, FieldAccess fieldAccess) {
      boolean ok;
      // The fields come from fieldAccess, not from container, which only supplies the class name
      // that is logged.
      removeAll();
      try {
         Class containerClass = container.getClass();
         log("class name is " + containerClass.getName());
         Field[] fields = fieldAccess.getDeclaredFields();
         int len = fields.length;
         log("# of fields is " + len);
         for (int i = 0; i < len; i++) {
            Field f = fields[i];
            // Fields that are not components are skipped, and component types that
            // getValueAsString doesn't handle store nothing.
            Object c = fieldAccess.getFieldObject(f);
            if (c instanceof Component) {
               log("  field " + f.getName());
               setProperty(f.getName(), (Component)c);
               Thread.yield();
            }
         }
         ok = true;
      }
      catch (Throwable e) {
         log(e);
         lastError = e;
         ok = false;
      }
      return ok;
   }

   /**
    *  Sets the container's fields from this list on the event dispatch thread.
    */
   public boolean setContainer(FieldAccess fieldAccess) {
      setContainerFieldAccess = fieldAccess;
      // On the dispatch thread run is called directly, since invokeAndWait throws an Error when
      // called from that thread.
      if (SwingUtilities.isEventDispatchThread()) {
         run();
      }
      else {
         try {
            // This blocks until run has finished on the event dispatch thread, so setContainerOk
            // is already set when it is read below.
            SwingUtilities.invokeAndWait(this);
         }
         catch (Throwable e) {
            log(e);
            setContainerOk = false;
         }
      }
      // If invokeAndWait fails this returns false.
      return setContainerOk;
   }

   public void addPropertyList(PropertyList p) {
      addProperties(p);
   }

   public void addProperties(Properties p) {
      Enumeration namesEnum = p.propertyNames();
      while (namesEnum.hasMoreElements()) {
         String attribute = (String)namesEnum.nextElement();
         String value = p.getProperty(attribute);
         setProperty(attribute, value);
         Thread.yield();
      }
   }

   public Properties getPropertyList() {
      return this;
   }

   public Properties getProperties() {
      return this;
   }

   /**
    *  Sets the values of the fields within a container to the values
    *  in this plist.
    *  The field name must equal the name of the variable in the plist.
    */
   public void run() {
      boolean ok;
      try {
         // Each key must name a field known to setContainerFieldAccess; a missing field is logged
         // and skipped without failing the whole pass.
         Enumeration namesEnum = getProperties().propertyNames();
         while (namesEnum.hasMoreElements()) {
            String name = (String)namesEnum.nextElement();
            log("getting value for " + name);
            try {
               Field f = setContainerFieldAccess.getDeclaredField(name);
               Object v = setContainerFieldAccess.getFieldObject(f);
               if (v instanceof TextField) ((TextField)v).setText(getProperty(name, Blank));
               else if (v instanceof JTextField) UiLayoutUtilities.update((JTextField)v, getProperty(name, Blank));
               else if (v instanceof TextArea) ((TextArea)v).setText(getProperty(name, Blank));
               else if (v instanceof JTextArea) UiLayoutUtilities.update((JTextArea)v, getProperty(name, Blank));
               else if (v instanceof Checkbox) ((Checkbox)v).setState(getBooleanProperty(name));
               else if (v instanceof JCheckBox) UiLayoutUtilities.update((JCheckBox)v, getBooleanProperty(name));
               else if (v instanceof List) {
                  StringArrayString l = new StringArrayString();
                  // The stored string is decoded back into items by StringArrayString, the reverse
                  // of getValueAsString.
                  l.fromString(getProperty(name, Blank));
                  l.showList((List)v);
               }
               else if (v instanceof JList) {
                  StringArrayString l = new StringArrayString();
                  l.fromString(getProperty(name, Blank));
                  l.showList((JList)v);
               }
               else if (v instanceof JRadioButton) UiLayoutUtilities.update((JRadioButton)v, getBooleanProperty(name));
               else if (v instanceof JComboBox) ((JComboBox)v).setSelectedItem(getProperty(name, Blank));
            }
            catch (NoSuchFieldException nsfe) {
               log("No such field found for " + name);
               log(nsfe);
            }
            Thread.yield();
         }
         ok = true;
      }
      catch (Throwable e) {
         log(e);
         lastError = e;
         ok = false;
      }
      // This is written last so setContainer reads the outcome of the whole pass.
      setContainerOk = ok;
   }

   public String toString() {
      // Each key becomes a key=value row, so keys a and b with values 1 and 2 give rows a=1 and
      // b=2, joined by StringArrayString; keys from the defaults are included.
      StringArrayString strings = new StringArrayString();
      Enumeration namesEnum = propertyNames();
      while (namesEnum.hasMoreElements()) {
         String attribute = (String)namesEnum.nextElement();
         String value = getProperty(attribute);
         String row = attribute + '=' + value;
         strings.addItem(row);
      }
      return strings.toString();
   }

   public boolean fromString(String s) {
      boolean ok = true;
      StringArrayString strings = new StringArrayString();
      // The table is cleared first, so afterward it holds only the parsed rows, with any defaults
      // still behind them.
      removeAll();
      strings.fromString(s);
      for (int i = 0; i < strings.getCount() && ok; i++) {
         String row = strings.getItem(i);
         // The split is at the first "=", so k=a=b gives key k and value a=b; a row with no "=" or
         // starting with "=" stops parsing and returns false, keeping the rows already set.
         int eIndex = row.indexOf("=");
         if (eIndex > 0) {
            String attribute = row.substring(0, eIndex);
            String value = row.substring(eIndex+1, row.length());
            setProperty(attribute, value);
            Thread.yield();
         }
         else {
            ok = false;
         }
      }
      return ok;
   }

   public Throwable getLastError() {
      return lastError;
   }

   public void clearLastError() {
      lastError = null;
   }

   //////////////////////////
   // Utility Routines
   //////////////////////////

   private final String getValueAsString(Component c) {
      String t = null;
      if (c instanceof TextField) {
         t = ((TextField)c).getText();
      }
      else if (c instanceof JTextField) {
         t = ((JTextField)c).getText();
         log(" a JTextField");
      }
      else if (c instanceof TextArea) {
         t = ((TextArea)c).getText();
      }
      else if (c instanceof JTextArea) {
         t = ((JTextArea)c).getText();
         log(" a JTextArea");
      }
      else if (c instanceof Checkbox) {
         boolean b = ((Checkbox)c).getState();
         t = new Boolean(b).toString();
      }
      else if (c instanceof JCheckBox) {
         boolean b = ((JCheckBox)c).isSelected();
         t = new Boolean(b).toString();
      }
      else if (c instanceof List) {
         StringArrayString l = new StringArrayString();
         l.setItems((List)c);
         t = l.toString();
      }
      else if (c instanceof JList) {
         StringArrayString l = new StringArrayString();
         l.setItems((JList)c);
         t = l.toString();
      }
      else if (c instanceof JRadioButton) {
         boolean b = ((JRadioButton)c).isSelected();
         t = new Boolean(b).toString();
      }
      else if (c instanceof JComboBox) {
         Object o = ((JComboBox)c).getSelectedItem();
         // Only String selections are captured; other item types leave t null, so no property is
         // stored for them.
         if (o != null && o instanceof String) t = (String)o;
      }
      return t;
   }

   private final static void log(String s) {
      startLog();
      propLog.write(s);
   }

   private final static void log(Throwable e) {
      startLog();
      propLog.write(e);
   }

   private final static void startLog() {
      // Lazily makes the single Log named "properties" that serves every instance.
      if (propLog == null) propLog = new Log("properties");
   }

   //////////////////////////
   // Main
   //////////////////////////

   public static void main(String[] args) {
      String TestAttribute = "test";
      PropertyList props = new PropertyList();
      props.setProperty(TestAttribute, "test value");
      System.out.println(props.getProperty(TestAttribute));
   }

   //////////////////////////
   // Constructors
   //////////////////////////

   private final void initDefaults() {
      // The title becomes the header comment that save(File) writes.
      title = "Property List";
   }

   public PropertyList(Properties defaults) {
      // defaults is the fallback table that getProperty and propertyNames consult.
      super(defaults);
      initDefaults();
   }

   public PropertyList() {
      initDefaults();
   }
}
