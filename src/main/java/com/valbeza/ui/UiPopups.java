/*
 * Modal dialogs built on JOptionPane for yes or no questions, plain notes and error notes. Each
 * comes in a form taking a parent component and a form without one, which passes a null parent.
 * Questions return true only when the first, yes option is chosen, and any other result, closing
 * the dialog included, counts as no. awtNoteError and reportSwingMissing use an AWT ErrorDialog
 * instead of Swing.
 */
package com.valbeza.ui;

import com.valbeza.ui.awt.ErrorDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

public class UiPopups {

  public static boolean ask(Object question) {
      Component parentComponent = null;

      return ask(parentComponent, question);
  }

  /**
   * showConfirmDialog returns YES_OPTION, NO_OPTION or CLOSED_OPTION, and only the first maps to
   * true.
   */
  public static boolean ask(Component parentComponent, Object question) {
    int response;

    response = JOptionPane.showConfirmDialog(parentComponent, question, "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

    return response == JOptionPane.YES_OPTION;
  }

  public static boolean ask(Object question, String title, String yesOption, String noOption) {
      Component parentComponent = null;

      return ask(parentComponent, question, title, yesOption, noOption);
  }

  /**
   * With custom options, showOptionDialog returns the index of the chosen button. yesOption sits
   * at index 0, which equals YES_OPTION, so it gives true; noOption at 1 and a closed dialog at -1
   * give false.
   */
  public static boolean ask(Component parentComponent, Object question, String title,
                            String yesOption, String noOption) {
    Object options[] = {yesOption, noOption};

    int response = JOptionPane.showOptionDialog(parentComponent, question, title,
				      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				      null, options, options[0]);
    return response == JOptionPane.YES_OPTION;
  }
  
  public static void note(Object message) {
      Component parentComponent = null;

      note(parentComponent, message);
  }

  public static void note(Component parentComponent, Object message) {
    JOptionPane.showMessageDialog(parentComponent, message);
  }
  
  public static void note(Object message, String doneOption) {
      Component parentComponent = null;

      note(parentComponent, message, doneOption);
  }

  /**
   * Shows a single custom button labelled doneOption with an empty title. The returned choice is
   * ignored, since the only outcomes are that button or closing the dialog.
   */
  public static void note(Component parentComponent, Object message, String doneOption) {
    Object options[] = {doneOption};

    JOptionPane.showOptionDialog(parentComponent, message, "",
				      JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
				      null, options, options[0]);
  }
  
  public static void noteError(Object message) {
      Component parentComponent = null;

      noteError(parentComponent, message);
  }

  public static void noteError(Component parentComponent, Object message) {
    JOptionPane.showMessageDialog(parentComponent, message, "Error", JOptionPane.ERROR_MESSAGE);
  }
  
  public static void noteError(Object message, String doneOption) {
      Component parentComponent = null;

      noteError(parentComponent, message, doneOption);
  }

  public static void noteError(Component parentComponent, Object message, String doneOption) {
    Object options[] = {doneOption};
    JOptionPane.showOptionDialog(parentComponent, message, null,
				      JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
				      null, options, options[0]);
  }
  
  public static void noteError(String title, Object message, String doneOption) {
      Component parentComponent = null;

      noteError(parentComponent, title, message, doneOption);
  }

  /**
   * The same single-button error dialog, but with a caller-supplied title.
   */
  public static void noteError(Component parentComponent, String title, Object message, String doneOption) {
    Object options[] = {doneOption};
    JOptionPane.showOptionDialog(parentComponent, message, title,
				      JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
				      null, options, options[0]);
  }

  // show the error dialog
  public static void awtNoteError(String message) {
    ErrorDialog.show("Error", message);
  }

  /**
   * Called when no Swing look and feel could be set, so the message goes through AWT rather than
   * JOptionPane.
   */
  public static void reportSwingMissing() {
    String NeedSwingErrorMsg = "Unable to start application." +
      " If you are using JRE 1.1.x,\n" +
      "then you need swingall.jar in the classpath." +
      " Otherwise,\nbe sure to start app from X-Windows environment.";

    // Swing is not available, so use AWT to show the message
    awtNoteError(NeedSwingErrorMsg);
  }
}
