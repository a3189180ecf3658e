/*
 * Builds and shows a PopupDialog on the Swing event thread, checks that a label with the given
 * message is in its content pane and on screen, and then checks that exit hides the dialog.
 */
package com.valbeza.JExpress.Installer;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PopupDialogTest {

   /**
    * Searches depth first through every nested container and returns the first JLabel whose text
    * equals text exactly, or null when none does, which the caller asserts against.
    */
   static JLabel findLabel(Container c, String text) {
      for (Component child : c.getComponents()) {
         if (child instanceof JLabel && text.equals(((JLabel)child).getText())) {
            return (JLabel)child;
         }
         if (child instanceof Container) {
            JLabel found = findLabel((Container)child, text);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   @Test public void popupShowsItsMessageUntilExit() throws Exception {
      final PopupDialog popup = new PopupDialog();
      // invokeAndWait blocks until the panel is built and shown, so the label search below sees
      // the finished component tree.
      SwingUtilities.invokeAndWait(new Runnable() { public void run() {
         popup.createPanel("Preparing the installer...");
         popup.setVisible(true);
      }});
      JLabel label = findLabel(popup.getContentPane(), "Preparing the installer...");
      assertNotNull(label);
      // isShowing is true only when the label and all its ancestors are visible and the dialog is
      // displayed on screen.
      assertTrue(label.isShowing());
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { popup.exit(); }});
      assertFalse(popup.isVisible());
   }
}
