/*
 * Static helpers for Swing setup and layout: choosing a look and feel, wrapping a component in
 * panels with bevel, titled or margin borders, keeping frames on screen, centring windows, moving
 * keyboard focus and forcing repaints. Every border helper returns a new JPanel that holds the
 * given component, so callers add the returned panel in place of the component. Margin helpers
 * share one mutable static default margin, read each time a margin border is built. Redraws and
 * focus moves run on the event dispatch thread, either at once or queued, and look and feel
 * failures are reported through UiPopups.
 */
package com.valbeza.ui;

import com.valbeza.runtime.OS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

public class UiLayoutUtilities {

    /**
     * Starting value for defaultMargin, in pixels, since it ends up as EmptyBorder insets.
     */
    static final int InitialDefaultMargin = 12;

    /**
     * Static and shared by every caller, so setDefaultMargin changes the margin of borders built
     * later but not of ones already built.
     */
    static int defaultMargin = InitialDefaultMargin;

    /**
     * Fully qualified class names of the kind UIManager.setLookAndFeel accepts; of these three,
     * setLookAndFeel uses only MotifLookAndFeelName.
     */
    public final static String CrossPlatformLookAndFeelName =
        "javax.swing.plaf.metal.MetalLookAndFeel";

    public final static String WindowsLookAndFeelName =
        "javax.swing.plaf.windows.WindowsLookAndFeel";

    public final static String MotifLookAndFeelName =
        "javax.swing.plaf.motif.MotifLookAndFeel";

    /**
     * Returns true once some look and feel is installed. The first choice is Motif on Unix other
     * than Mac OS X, and the system look and feel elsewhere. If installing it throws, for example
     * because the class cannot be loaded or is not supported on this platform, the cross-platform
     * look and feel is tried. If that also fails, an AWT error dialog is shown and false is
     * returned. The outer catch also covers failures in the OS checks or in loading UIManager
     * itself.
     */
    public static boolean setLookAndFeel() {
        boolean ok = false;
        try {
            try {
                String lf;

                // Use Motif on Unix other than Mac OS X, otherwise the system look and feel
                if (OS.isUnix() && !OS.isMacOsX()) {
                    lf = MotifLookAndFeelName;
                } else {
                    lf = UIManager.getSystemLookAndFeelClassName();
                }

                UIManager.setLookAndFeel(lf);
                ok = true;
            } catch (Throwable t) {
                // Fall back to the cross platform look and feel
                try {
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                    ok = true;
                } catch (Throwable t2) {
                    // Neither look and feel could be set
                    reportSwingMissing();
                }
            }
        } catch (Throwable t3) {
            // Problem detecting user interface.
            reportSwingMissing();
        }

        return ok;
    }

     /**
      * Recurses only into children of the listed types, so other children such as buttons or text
      * fields keep their own colour and their descendants are not visited. Every Swing type listed
      * extends Container, which makes the cast below hold for them.
      */
     public static void setBackgroundColor(Container mainContainer, Color backgroundColor) {
        mainContainer.setBackground(backgroundColor);
        // Make sure sub-components have the same background color.
        Component subComponent;
        for (int i = 0; i < mainContainer.getComponentCount(); i++) {
            subComponent = mainContainer.getComponent(i);
            if (subComponent instanceof JPanel
                    || subComponent instanceof JFrame
                    || subComponent instanceof JLabel
                    || subComponent instanceof JProgressBar
                    || subComponent instanceof JScrollBar
                    || subComponent instanceof JPopupMenu
                    || subComponent instanceof Border) {
                setBackgroundColor((Container)subComponent, backgroundColor);
            }
        }
    }

    /**
     * Each update overload boxes a primitive if needed and ends in update(Object, Object), which
     * passes the target and value to a newly constructed UpdateComponent; the new object is not
     * kept.
     */
    public static void update(Component c, int value) {
        update((Object)c, new Integer(value));
    }

    public static void update(Object c, int value) {
      update(c, new Integer(value));
    }

    public static void update(Component c, boolean value) {
        update((Object)c, new Boolean(value));
    }

    public static void update(Object c, boolean value) {
      update(c, new Boolean(value));
    }

    public static void update(Component c, Object value) {
        // The cast to Object is needed, since without it this call would resolve to this same
        // method and recurse without end.
        update((Object)c, value);
    }

    public static void update(Object c, Object value) {
      new UpdateComponent(c, value);
    }

    /**
     * Fits the frame inside the usable screen area reported by getMaximumWindowBounds. The steps
     * run in order: negative coordinates go to 0, oversized dimensions shrink to the available
     * size, then the frame is shifted left or up until its far edge fits. Because the width is
     * already no larger than the available width, the shifted x can never go negative. Example:
     * with 1920 by 1040 available and a frame at x 1500 that is 800 wide, 1500 + 800 = 2300 >
     * 1920, so x becomes 1120.
     */
    public static void adjustBounds(JFrame frame) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle bounds = ge.getMaximumWindowBounds();
        Rectangle frameBounds = frame.getBounds();

        // Adjust bounds of window
        // 0,0 is upper left, so less than zero goes into negative territory
        if (frameBounds.x < 0) {
            frameBounds.x = 0;
        }
        if (frameBounds.y < 0) {
            frameBounds.y = 0;
        }
        if (frameBounds.width >= bounds.width) {
            frameBounds.width = bounds.width;
        }
        if (frameBounds.height >= bounds.height) {
            frameBounds.height = bounds.height;
        }
        if (frameBounds.x + frameBounds.width > bounds.width) {
            frameBounds.x = bounds.width - frameBounds.width;
        }
        if (frameBounds.y + frameBounds.height > bounds.height) {
            frameBounds.y = bounds.height - frameBounds.height;
        }

        frame.setBounds(frameBounds);
        // Maximizes only when both dimensions were clamped or already matched; a frame that fills
        // the space on one axis alone keeps its normal state.
        if (frameBounds.width == bounds.width && frameBounds.height == bounds.height) {
            // The frame is set to full screen size, so maximize it.
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }

        frame.validate();
    }

    /**
     * Queues the request with invokeLater, so it runs on the event dispatch thread after events
     * already pending. The caret then goes to the end of the existing text. A combo box must have
     * a JTextComponent as its editor component, or the cast fails on the event thread. Objects
     * that are not a combo box, text field or button are ignored.
     */
    public static void setFocus(Object field) {

        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                setFieldFocus(field);
            }

            private final void setFieldFocus(Object field) {
                if (field instanceof JComboBox) {
                    JComboBox comboBox = (JComboBox)field;
                    ComboBoxEditor editor = comboBox.getEditor();
                    JTextComponent component = (JTextComponent)editor.getEditorComponent();
                    String text = component.getText();
                    component.requestFocus();
                    component.setCaretPosition(text.length());
                } else if (field instanceof JTextField) {
                    JTextField textField = (JTextField)field;
                    String text = textField.getText();
                    textField.requestFocus();
                    textField.setCaretPosition(text.length());
                } else if (field instanceof JButton) {
                    JButton button = (JButton)field;
                    button.requestFocus();
                }
            }
        });
    }

    /**
     * A 1 by 1 GridLayout stretches the label over the whole panel, so the label's own alignment
     * decides where its text sits.
     */
    public static JPanel centerLabel(JLabel l) {
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(1,1));
        p.add(l);
        return p;
    }

    /**
     * Starts with c itself, so a JFrame passed in is returned unchanged. Returns null when no
     * JFrame is found up the parent chain, and also when c is null.
     */
    public static JFrame findJFrameParent(Container c) {
        Container jFrame;

        // Find the parent JFrame
        jFrame = c;
        while (jFrame != null && !(jFrame instanceof JFrame)) {
            jFrame = jFrame.getParent();
        }

        return (JFrame)jFrame;
    }

    /**
     * A JFrame created here is attached to nothing, and is not visible until the caller shows it.
     */
    public static JFrame forceJFrameParent(Container c) {
        Container jFrame;

        // Find the parent JFrame
        jFrame = findJFrameParent(c);
        if (jFrame == null) {
          // No parent JFrame, so create one
          jFrame = new JFrame();
        }

        return (JFrame)jFrame;
    }

    public static JPanel addBorder(Component c, Border border) {
        JPanel p = new JPanel();
        p.setBorder(border);
        p.setLayout(new BorderLayout());
        // The center region, so the component fills the space inside the border.
        p.add(c, BorderLayout.CENTER);
        return p;
    }

    /**
     * style is a BevelBorder constant such as BevelBorder.RAISED or BevelBorder.LOWERED.
     */
    public static JPanel addBevel(Component c, int style) {
        return addBorder(c, new BevelBorder(style));
    }

    /**
     * Add a border, a margin and a bevel all around the component.
     */
    public static JPanel addBeveledBorder(Component c) {
        // Two nested panels keep the bevel outermost and the 5 pixel empty gap between the bevel
        // and the component.
        final int BeveledMargin = 5;

        Border outerBorder = new BevelBorder(BevelBorder.LOWERED);
        Border innerBorder = new EmptyBorder(BeveledMargin, BeveledMargin, BeveledMargin, BeveledMargin);

        JPanel outerPanel = new JPanel(new GridLayout(1,1));
        outerPanel.setBorder(outerBorder);

        JPanel innerPanel = new JPanel(new GridLayout(1,1));
        innerPanel.setBorder(innerBorder);
        innerPanel.add(c);

        outerPanel.add(innerPanel);
        return outerPanel;
    }

    /**
     * The inner bevel wraps c and the outer one wraps that panel, giving two bevels of the same
     * style.
     */
    public static JPanel addDoubleBevel(Component c, int style) {
        JPanel p = addBorder(c, new BevelBorder(style));
        return addBorder(p, new BevelBorder(style));
    }

    /**
     * A null title yields a plain lowered bevel. titlePosition takes a TitledBorder position
     * constant such as TOP or BOTTOM, while the justification is always CENTER.
     */
    public static JPanel addTitledBorder(Component c, String title, int titlePosition) {
        Border border;
        Border loweredBevel = new BevelBorder(BevelBorder.LOWERED);
        if (title != null) {
            border = new TitledBorder(loweredBevel, title, titlePosition,
                                      TitledBorder.CENTER);
        } else {
            border = loweredBevel;
        }
        JPanel outerPanel = new JPanel(new GridLayout(1,1));
        outerPanel.setBorder(border);
        outerPanel.add(c);
        return outerPanel;
    }

    public static JPanel addMargin(Component c) {
        return addBorder(c, getMarginBorder());
    }

    public static int getDefaultMargin() {
        return defaultMargin;
    }

    public static void setDefaultMargin(int m) {
        defaultMargin = m;
    }

    /**
     * Reads defaultMargin at call time and builds a new EmptyBorder with that inset on all four
     * sides.
     */
    public static Border getMarginBorder() {
        return getMarginBorder(defaultMargin);
    }

    public static Border getMarginBorder(int margin) {
        return new EmptyBorder(margin, margin, margin, margin);
    }

    /**
     * This method is used to get Swing to paint the component immediately
     *  (i.e. eliminate buffering of redraws for performance. A common use is to
     *  use the Graphics object to draw something. Swing will erase it again
     *  later unless you call this method.
     */
    public static void paintNow(JComponent c) {
        // paintImmediately paints only the currently visible part, at once, on the calling thread;
        // a component that is not visible then skips the toggle step.
        Rectangle r = c.getVisibleRect();
        c.paintImmediately(r);
        if (c.isVisible()) {
            forceRepaint(c);
        }
    }

    /**
     * Forces Swing to repaint a component by toggling its visibility
     * and enabled state.
     */
    public static void forceRepaint(Component c) {
        // Both states are saved before hiding and disabling, and only the ones that were true are
        // restored. Example: a visible but disabled component ends visible and disabled.
        boolean enabled = c.isEnabled();
        boolean visible = c.isVisible();
        c.setVisible(false);
        c.setEnabled(false);
        if (visible) c.setVisible(true);
        if (enabled) c.setEnabled(true);
    }

    // Redraws the component on the event dispatch thread.
    public static void redraw(Component c) {
        // The UiLayoutUtilitiesRedraw constructor redraws at once on the event dispatch thread,
        // and otherwise stores the component and queues itself with invokeLater.
        new UiLayoutUtilitiesRedraw(c);
    }

    /**
     * Example: on a 1920 by 1080 screen an 800 by 600 window goes to (560, 240). A window larger
     * than the screen gets negative coordinates.
     */
    public static void centerOnScreen(Container c) {
        // Center window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle bounds = c.getBounds();
        if (bounds != null) {
            c.setLocation((screenSize.width - bounds.width) / 2,
                                (screenSize.height - bounds.height) / 2);
            repaintAll(c);
        }
    }

    /**
     * Example: for parent bounds at (100, 50) sized 400 by 300 and a 200 by 100 component, the
     * location becomes (200, 150).
     */
    public static void centerComponent(Component c) {
        Rectangle parentBounds = getParentBounds(c);

        Rectangle bounds = c.getBounds();
        c.setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
                      parentBounds.y + (parentBounds.height - bounds.height) / 2);
        repaintAll(c);
    }

    /**
     * Returns the parent's bounds, or a screen-sized rectangle at 0,0 when c has no parent.
     */
    public static Rectangle getParentBounds(Component c) {
        Rectangle bounds = null;

        if (c.getParent() != null) {
            bounds = c.getParent().bounds();
        }
        if (bounds == null) {
            bounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        }

        return bounds;
    }

    /**
     * UiPopups shows this through an AWT dialog, so it can still report when the Swing look and
     * feel could not be set.
     */
    public static void reportSwingMissing() {
        UiPopups.reportSwingMissing();
    }

    // Paints a visible component and all its children, then forces a repaint.
    private final static void repaintAll(Component c) {
        if (c.isVisible()) {
            c.paintAll(c.getGraphics());
            forceRepaint(c);
        }
    }

}
