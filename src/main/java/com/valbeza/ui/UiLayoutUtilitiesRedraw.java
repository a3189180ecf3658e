package com.valbeza.ui;

import java.awt.Component;

import javax.swing.SwingUtilities;

class UiLayoutUtilitiesRedraw implements Runnable {

    Component c;

    // When true, errors during a redraw print a stack trace
    boolean debugging;

    public void run() {
        try {
            redraw(c);
        } catch (Throwable e) {
            if (debugging) {
                e.printStackTrace();
            }
        }
    }

    private final void redraw(Component c) {
        // This forces a Swing UI component to re-render itself
        c.invalidate();
        // Yields let other threads run between the invalidate, validate and repaint steps.
        Thread.yield();
        c.validate();
        Thread.yield();
        c.repaint();

        // If the component is visible, set it invisible and then back to
        // visible again to force a redraw by Swing.
        if (c.isVisible()) {
            boolean enabled = c.isEnabled();
            c.setVisible(false);
            c.setEnabled(false);
            c.setVisible(true);
            // Reset the enabled value
            if (enabled) {
                c.setEnabled(true);
            }
        }
        Thread.yield();
    }

    private final void clearDebugging() {
        debugging = false;
    }

    // Supports the UiLayoutUtilities static methods.
    public UiLayoutUtilitiesRedraw(Component c) {
        clearDebugging();
        if (SwingUtilities.isEventDispatchThread() ) {
            // We are running on the AWT/Swing thread so process it now
            redraw(c);
        } else {
            // We are not running on the Swing thread, so queue the redraw.
            this.c = c;
            SwingUtilities.invokeLater(this);
        }
    }
}
