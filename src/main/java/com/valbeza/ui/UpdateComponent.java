package com.valbeza.ui;

import java.awt.Checkbox;
import java.awt.Point;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Applies a value to a component on the Swing thread: at once when already there, otherwise
 * later, without waiting, since worker threads call it while the Swing thread may be busy. A
 * null component is ignored.
 */
class UpdateComponent implements Runnable {

    Object component;
    Object value;

    public void run() {
        update();
    }

    private final void update() {
        // The value must suit the component: String for labels and text, Integer for progress
        // bars, Point for viewports, Boolean for buttons and checkboxes, Vector for lists. Any
        // other value throws ClassCastException. Other component types are ignored.
        if (component instanceof JLabel) {
            ((JLabel)component).setText((String)value);
        } else if (component instanceof JTextComponent) {
            ((JTextComponent)component).setText((String)value);
        } else if (component instanceof JProgressBar) {
            ((JProgressBar)component).setValue(((Integer)value).intValue());
        } else if (component instanceof JViewport) {
            ((JViewport)component).setViewPosition((Point)value);
        } else if (component instanceof AbstractButton) {
            ((AbstractButton)component).setSelected(((Boolean)value).booleanValue());
        } else if (component instanceof Checkbox) {
            ((Checkbox)component).setState(((Boolean)value).booleanValue());
        } else if (component instanceof JList) {
            ((JList)component).setListData((Vector)value);
        }
    }

    public UpdateComponent(Object component, Object value) {
        this.component = component;
        this.value = value;
        if (component != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                // On the event thread the change is made before the constructor returns.
                update();
            } else {
                // invokeLater, not invokeAndWait, so a worker thread never blocks on a busy Swing
                // thread.
                SwingUtilities.invokeLater(this);
            }
        }
    }
}
