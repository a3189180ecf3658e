/*
 * Single entry point that forwards look and feel, layout, border, repaint, update and popup calls
 * to UiLayoutUtilities and UiPopups, keeping no state of its own. The margin setters reach the
 * shared static field in UiLayoutUtilities, so changes made here are seen by callers of either
 * class. Only the parentless popup forms are offered. Its own logic is limited to the
 * frame-ancestor test, sizing a component to its parent and wrapping a component in a scroll pane.
 */
package com.valbeza.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

// Wraps UiLayoutUtilities methods and adds a few others
public class UiUtilities {

    /**
     * Copies of the names in UiLayoutUtilities; setLookAndFeel reads those copies, so editing
     * these has no effect on it.
     */
    public final static String CrossPlatformLookAndFeelName =
        "javax.swing.plaf.metal.MetalLookAndFeel";

    public final static String WindowsLookAndFeelName =
        "javax.swing.plaf.windows.WindowsLookAndFeel";

    public final static String MotifLookAndFeelName =
        "javax.swing.plaf.motif.MotifLookAndFeel";

    public static boolean setLookAndFeel() {
        return UiLayoutUtilities.setLookAndFeel();
    }

    public static void setBackgroundColor(Container mainContainer, Color backgroundColor) {
        UiLayoutUtilities.setBackgroundColor(mainContainer, backgroundColor);
    }

    /**
     * Starts from c's parent, so c itself is never tested. Returns true when no ancestor is an AWT
     * Frame, which includes JFrame since it extends Frame. A component not yet added to any
     * container also yields true.
     */
    public static boolean isRunningInBrowser(Component c) {
        Component p;

        p = c.getParent();
        while (p != null && !(p instanceof Frame)) {
            p = p.getParent();
        }

        // See if we are running in an applet inside a browser
        return p == null;
    }

    /**
     * Sizes c to its parent's width and height, or to the screen's when it has no parent, but
     * leaves its location unchanged. It then paints a visible component and toggles it to force a
     * repaint, as the centring helpers do.
     */
    public static void maximizeComponent(Component c) {
        Rectangle parentBounds = getParentBounds(c);
        Dimension d = new Dimension(parentBounds.width, parentBounds.height);
        c.setSize(d);
        if (c.isVisible()) {
            c.paintAll(c.getGraphics());
            UiLayoutUtilities.forceRepaint(c);
        }
    }

    public static void centerComponent(Component c) {
        UiLayoutUtilities.centerComponent(c);
    }

    public static Rectangle getParentBounds(Component c) {
        return UiLayoutUtilities.getParentBounds(c);
    }

    /**
     * Adding to the viewport makes c its view, and the pane's default policies show scroll bars
     * only when c is larger than the viewport.
     */
    public static JScrollPane addScrollPane(Component c) {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(c);
        return scrollPane;
    }

    public static void centerOnScreen(Container c) {
        UiLayoutUtilities.centerOnScreen(c);
    }

    public static void redraw(Component c) {
        UiLayoutUtilities.redraw(c);
    }

    public static void paintNow(JComponent c) {
        UiLayoutUtilities.paintNow(c);
    }

    /**
     * Passes the primitive on, and UiLayoutUtilities boxes it; the overloads below box here first,
     * then call the Object form.
     */
    public static void update(Component c, int value) {
        UiLayoutUtilities.update(c, value);
    }

    public static void update(Object c, int value) {
      UiLayoutUtilities.update(c, new Integer(value));
    }

    public static void update(Component c, boolean value) {
        UiLayoutUtilities.update((Object)c, new Boolean(value));
    }

    public static void update(Object c, boolean value) {
      UiLayoutUtilities.update(c, new Boolean(value));
    }

    public static void update(Component c, Object value) {
        // The cast selects update(Object, Object) directly instead of the Component overload.
        UiLayoutUtilities.update((Object)c, value);
    }

    public static void update(Object c, Object value) {
      UiLayoutUtilities.update(c, value);
    }

    public static JPanel centerLabel(JLabel l) {
        return UiLayoutUtilities.centerLabel(l);
    }

    public static JFrame findJFrameParent(Container c) {
        return UiLayoutUtilities.findJFrameParent(c);
    }

    public static JFrame forceJFrameParent(Container c) {
        return UiLayoutUtilities.forceJFrameParent(c);
    }

    public static JPanel addBorder(Component c, Border border) {
        return UiLayoutUtilities.addBorder(c, border);
    }

    public static JPanel addBevel(Component c, int style) {
        return UiLayoutUtilities.addBevel(c, style);
    }

    public static JPanel addBeveledBorder(Component c) {
        return UiLayoutUtilities.addBeveledBorder(c);
    }

    public static JPanel addDoubleBevel(Component c, int style) {
        return UiLayoutUtilities.addDoubleBevel(c, style);
    }

    public static JPanel addTitledBorder(Component c, String title, int titlePosition) {
        return UiLayoutUtilities.addTitledBorder(c, title, titlePosition);
    }

    public static JPanel addMargin(Component c) {
        return UiLayoutUtilities.addMargin(c);
    }

    public static int getDefaultMargin() {
        return UiLayoutUtilities.getDefaultMargin();
    }

    public static void setDefaultMargin(int m) {
        // Changes the static margin shared with UiLayoutUtilities, which affects every later
        // margin border.
        UiLayoutUtilities.setDefaultMargin(m);
    }

    public static Border getMarginBorder() {
        return UiLayoutUtilities.getMarginBorder();
    }

    public static Border getMarginBorder(int margin) {
        return UiLayoutUtilities.getMarginBorder(margin);
    }

    /**
     * These popup forwarders give no parent component, so the dialogs have no owner component.
     */
    public static boolean ask(Object question) {
        return UiPopups.ask(question);
    }
    
    public static boolean ask(Object question, String title,
                            String yesOption, String noOption) {
        return UiPopups.ask(question, title, yesOption, noOption);
    }

    public static void note(Object message) {
        UiPopups.note(message);
    }

    public static void note(Object message, String doneOption) {
        UiPopups.note(message, doneOption);
    }

    public static void noteError(Object message) {
        UiPopups.noteError(message);
    }

    public static void noteError(Object message, String doneOption) {
        UiPopups.noteError(message, doneOption);
    }

    /**
     * Uses the AWT ErrorDialog path, not JOptionPane.
     */
    public static void awtNoteError(String message) {
        UiPopups.awtNoteError(message);
    }
}
