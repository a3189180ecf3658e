package com.valbeza.JExpress.Installer;

import com.valbeza.runtime.JRE;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the installer in this JVM and works its windows as a user would, step by
 * step from the system property "steps" ("verb:text|verb:text"): see, absent, click, type, laf,
 * close, which closes the installer's window, and nowindow, which fails as soon as a window
 * shows, until the installer exits. A javahome step, run before the start, sets the Java
 * runtime the installer uses.
 * A step that fails prints DRIVER FAILED and exits 2; the installer itself ends the JVM.
 * launch() runs it in a separate JVM, since the installer exits through System.exit.
 */
public class InstallerDriver {

   public static void main(String[] args) {
      try {
         // With the property unset this gives one empty step, which both loops skip.
         String[] steps = System.getProperty("steps", "").split("\\|");
         for (String step : steps) {
            // javahome steps must take effect before the installer starts; all other steps run
            // after main returns.
            if (step.startsWith("javahome:")) {
               JRE.setJavaHome(step.substring("javahome:".length()));
            }
         }
         JExpressInstaller.main(args);
         for (String step : steps) {
            if (step.length() > 0 && !step.startsWith("javahome:")) {
               // Everything after the first colon is the text, so it may hold more colons, as
               // paths and URLs do.
               run(step.substring(0, step.indexOf(':')), step.substring(step.indexOf(':') + 1));
            }
         }
         // The installer is expected to end the JVM during this wait. Reaching the next line, or
         // any exception, counts as a failure.
         Thread.sleep(30000);
      } catch (Throwable e) {
         e.printStackTrace();
      }
      fail("the installer did not exit");
   }

   static void run(final String verb, final String text) throws Exception {
      // One-element array, so the anonymous runnables can report the result.
      final boolean[] done = { false };
      // Checked every 100 ms, at most 200 times, so each step gets about 20 seconds.
      for (int i = 0; i < 200 && !done[0]; i++) {
         Thread.sleep(100);
         // Windows and components are read on the event dispatch thread.
         SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            if (verb.equals("see")) {
               done[0] = texts().toString().contains(text);
            } else if (verb.equals("absent")) {
               done[0] = !texts().toString().contains(text);
            } else if (verb.equals("nowindow")) {
               for (Window w : Window.getWindows()) {
                  if (w.isShowing()) {
                     fail("a window showed: " + texts());
                  }
               }
            } else if (verb.equals("close")) {
               for (final Window w : Window.getWindows()) {
                  if (w.isShowing() && w instanceof JExpressInstaller) {
                     done[0] = true;
                     // Queued rather than sent here, so a modal dialog that the closing opens does
                     // not hold up invokeAndWait.
                     SwingUtilities.invokeLater(new Runnable() { public void run() {
                        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                     }});
                  }
               }
            } else if (verb.equals("laf")) {
               done[0] = UIManager.getLookAndFeel().getName().equals(text);
            } else {
               // A type step takes the first editable field. Any other verb, such as click, takes
               // the enabled button whose trimmed text equals text.
               final Component c = find(verb.equals("type"), text);
               if (c != null) {
                  done[0] = true;
                  // Queued for the same reason as the close above: a click or edit may open a
                  // modal dialog.
                  SwingUtilities.invokeLater(new Runnable() { public void run() {
                     if (c instanceof AbstractButton) {
                        ((AbstractButton)c).doClick();
                     } else {
                        ((JTextComponent)c).setText(text);
                     }
                  }});
               }
            }
         }});
      }
      if (!done[0]) {
         fail(verb + ":" + text + " not done; showing " + texts());
      }
   }

   static void fail(String message) {
      System.out.println("DRIVER FAILED: " + message);
      // launch's callers look for exit value 2 and this line.
      System.exit(2);
   }

   /** The enabled button showing the text, or the first editable field; newest window first. */
   static Component find(boolean field, String text) {
      Window[] windows = Window.getWindows();
      // Walked from the end of the window list, so later windows are tried first.
      for (int w = windows.length - 1; w >= 0; w--) {
         for (Component c : components(windows[w])) {
            if (c.isShowing() && c.isEnabled()) {
               // String.valueOf keeps a button without text from throwing.
               if (field ? (c instanceof JTextComponent && ((JTextComponent)c).isEditable())
                         : (c instanceof AbstractButton && text.equals(String.valueOf(((AbstractButton)c).getText()).trim()))) {
                  return c;
               }
            }
         }
      }
      return null;
   }

   static List<String> texts() {
      List<String> texts = new ArrayList<String>();
      for (Window w : Window.getWindows()) {
         if (w.isShowing() && w instanceof Frame) {
            texts.add(((Frame)w).getTitle());
         } else if (w.isShowing() && w instanceof Dialog) {
            texts.add(((Dialog)w).getTitle());
         }
         // Only showing components count. Password fields are left out, so their text never
         // appears in failure output.
         for (Component c : components(w)) {
            if (c.isShowing()) {
               if (c instanceof JLabel) {
                  texts.add(((JLabel)c).getText());
               } else if (c instanceof AbstractButton) {
                  texts.add(((AbstractButton)c).getText());
               } else if (c instanceof JTextComponent && !(c instanceof JPasswordField)) {
                  texts.add(((JTextComponent)c).getText());
               }
            }
         }
      }
      return texts;
   }

   static List<Component> components(Container c) {
      List<Component> all = new ArrayList<Component>();
      // Depth first, with each parent before its children.
      for (Component child : c.getComponents()) {
         all.add(child);
         if (child instanceof Container) {
            all.addAll(components((Container)child));
         }
      }
      return all;
   }

   /**
    * Runs the installer with the steps in a separate JVM started in startDir, with home as the
    * user's home folder, and returns its exit value and output.
    */
   public static String[] launch(File startDir, File home, String steps, String... args) throws Exception {
      List<String> command = new ArrayList<String>();
      // Same Java runtime and class path as the test, so the child finds the installer and test
      // classes.
      command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
      command.add("-cp");
      command.add(System.getProperty("java.class.path"));
      // The child's home is the test's folder, so menu entries made under home stay in the test's
      // temporary folders.
      command.add("-Duser.home=" + home.getPath());
      command.add("-Dsteps=" + steps);
      command.add(InstallerDriver.class.getName());
      for (String arg : args) {
         command.add(arg);
      }
      File output = File.createTempFile("driver", ".out");
      // Standard error is merged into the file, so the returned output holds both. A file, unlike
      // a pipe, cannot fill up and stall the child.
      Process p = new ProcessBuilder(command).directory(startDir).redirectErrorStream(true).redirectOutput(output).start();
      // After 120 seconds the child is killed.
      if (!p.waitFor(120, TimeUnit.SECONDS)) {
         p.destroyForcibly();
      }
      String out = new String(Files.readAllBytes(output.toPath()));
      output.delete();
      // -1 stands for a child still alive at this point.
      return new String[] { String.valueOf(p.isAlive() ? -1 : p.exitValue()), out };
   }
}
