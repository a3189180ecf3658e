/*
 * Shows a modal AWT dialog that lists one or more message lines above a single Ok button. Each
 * constructor creates a new Frame that is never shown and makes it the dialog's owner. The static
 * show methods build the dialog and call the instance show, which blocks until done hides the
 * dialog, whether through the Ok button or the window's close box; the owner frame is then
 * disposed. The layout and listeners are built in addNotify, so message must be set before the
 * dialog is first shown.
 */
package com.valbeza.ui.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ErrorDialog extends Dialog {

   /**
    * This is a compile-time false, so debug prints nothing; set it to true to trace show and done
    * calls on standard output.
    */
   static final boolean debugging = false;

   static final String DefaultTitle = "Error";

   Label errorLabel;
   TextArea textArea;
   Panel buttonPanel;

   Button okButton;

   String title;
   String[] message;

   void okButton_Clicked (ActionEvent event)
   {
      done ();
   }

   void ErrorDialog_WindowClosing (WindowEvent event)
   {
      done ();
   }

   // Called to hide this dialog

   void done ()
   {
      // Hiding a modal dialog releases the thread blocked in show.
      hide ();
      debug ("done");
   }

   public synchronized void show ()
   {
      debug ("called show ()");
      super.show ();
      debug ("exited show ()");
   }

   // Setup the UI

   public void addNotify ()
   {
      super.addNotify ();

      // message must be non-null here, because its length sizes the grid below.
      debug ("message length is " + message.length);
      // There is one grid row per message line plus one for the button panel, so two lines give a
      // grid of 3 rows and 1 column.
      int rowCount = 1 + message.length;
      setLayout (new GridLayout (rowCount, 1, 5, 5));
      // The 430 by 270 content size is padded by the insets so the window borders don't take space
      // from the content.
      resize (insets ().left + insets ().right + 430, insets ().top + insets ().bottom + 270);
      setBackground (new Color (0xc0c0c0));
      for (int i = 0; i < message.length; i++) {
         Label label = new Label (message[i], Label.CENTER);
         label.setFont(new Font("Dialog", Font.BOLD, 12));
         add (label);
      }

      buttonPanel = new Panel ();
      // A null layout lets the fixed reshape bounds given to the panel and the Ok button take
      // effect as set.
      buttonPanel.setLayout (null);
      buttonPanel.reshape (insets ().left, insets ().top, 430, 86);
      add (buttonPanel);

      okButton = new Button ("Ok");
      okButton.reshape (197, 25, 60, 40);
      buttonPanel.add (okButton);

      setTitle (title);

      // Setup anything that wants to listen for UI events.

      WindowListener lWindow = new Window ();
      // The Window created above is the inner adapter class declared below, not java.awt.Window.
      addWindowListener (lWindow);

      ActionListener lAction = new Action ();
      okButton.addActionListener (lAction);
   }

   // Shows an error dialog with the given title and message.

   public static void show (String title, String msg)
   {
      String[] m = new String[1];
      m[0] = msg;
      show (title, m);
   }

   /**
    * Blocks until the dialog is hidden, because the dialog is modal, then releases the dialog with
    * its owner frame.
    */
   public static void show (String title, String[] message)
   {
      ErrorDialog errorDialog = new ErrorDialog (title, message);
      errorDialog.show ();
      errorDialog.getOwner ().dispose ();
   }

   ////////////// Main //////////////

   // Test our class.

   public static void main (String[] args)
   {
      String m[] = { "test", "line 2" };
      ErrorDialog.show ("Error test", m);
   }

   ////////////////// Utility routines ////////////////////////

   static void debug (String s)
   {
      if (debugging) System.out.println ("ErrorDialog: " + s);
   }

   public ErrorDialog (String message)
   {
      // Falls back to DefaultTitle and wraps the single message as a one-line array.
      this (DefaultTitle, message);
   }

   public ErrorDialog (String title, String message)
   {
      // The true argument makes the dialog modal, so show blocks; the static show disposes this
      // owner frame afterward.
      super (new Frame(), true);
      this.title = title;
      this.message = new String[1];
      this.message[0] = message;
   }

   public ErrorDialog (String title, String[] message)
   {
      super (new Frame(), true);
      this.title = title;
      this.message = message;
   }

   //////// button events ////////////

   class Action implements ActionListener {
      /**
       * Acts only on events whose source is okButton; events from any other source are ignored.
       */
      public void actionPerformed (ActionEvent event) {
         Object object = event.getSource ();
         if (object == okButton) {
            okButton_Clicked (event);
         }
      }
   }

   ////////////////////// window events ///////////////////

   // This lets us close the dialog instead of forcing the user to
   // respond from the dialog.

   class Window extends WindowAdapter {
      public void windowClosing (WindowEvent event) {
         Object object = event.getSource ();
         // Compares with ErrorDialog.this because a plain this would refer to the adapter, not the
         // dialog.
         if (object == ErrorDialog.this) {
            ErrorDialog_WindowClosing (event);
         }
      }
   }

}
