/*
 * Drives several Swing and AWT helpers directly, without a user: the file-group editor's string
 * form, the two-list picking dialog, grid-bag layout templates, the self-advancing progress bar,
 * the file progress done notice, focus handling, icon loading and the error dialog. Component work
 * runs through onSwingThread, and an empty runnable passed to it waits until events queued earlier
 * have run before the test reads state.
 */
package com.valbeza.ui;

import static org.junit.Assert.*;

import com.valbeza.io.FileGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DialogsTest {

    /**
     * invokeAndWait blocks the test thread until r has run on the event thread.
     */
    private static void onSwingThread(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test public void fileGroupsWithSubListsRoundTripThroughTheirStringForm() {
        FileGroupsListEditor editor = new FileGroupsListEditor(new ListEditor());
        Vector groups = new Vector();
        // The braces in the description and the blank in "docs folder" must survive the round trip
        // through toString and fromString.
        groups.addElement(new FileGroup("Full", "Everything {all}", new Vector(Arrays.asList("core", "docs folder"))));
        groups.addElement(new FileGroup("Minimal", "", new Vector(Arrays.asList("core"))));
        editor.setItems(groups);

        FileGroupsListEditor back = new FileGroupsListEditor(new ListEditor());
        back.fromString(editor.toString());
        assertEquals(2, back.getItems().size());
        FileGroup full = (FileGroup)back.getItems().elementAt(0);
        assertEquals("Full", full.getName());
        assertEquals("Everything {all}", full.getDescription());
        assertEquals(Arrays.asList("core", "docs folder"), full.getElements());
        // A FileGroup's toString is its name.
        assertEquals("Minimal", back.getItems().elementAt(1).toString());
        // An empty string clears every item.
        back.fromString("");
        assertEquals(0, back.getItems().size());
    }

    @Test public void subListDialogMovesItemsBetweenItsLists() throws Exception {
        final Vector available = new Vector(Arrays.asList("core", "docs", "samples"));
        final Vector chosen = new Vector(Arrays.asList("docs"));
        final SubListDialog[] dialog = new SubListDialog[1];
        onSwingThread(new Runnable() { public void run() {
            // Items already chosen are left out of the available list, so it holds core and
            // samples.
            dialog[0] = new SubListDialog(null, "Full", "All files", available, chosen);
            assertEquals(2, dialog[0].availableList.getModel().getSize());
            dialog[0].availableList.setSelectedIndex(1);
            // Adds samples, so the sub-list becomes docs and samples.
            dialog[0].addButton.doClick();
            dialog[0].subList.setSelectedIndex(0);
            // Removes docs again, so available ends as core and docs, with docs at index 1.
            dialog[0].removeButton.doClick();
            dialog[0].okButton.doClick();
        }});
        onSwingThread(new Runnable() { public void run() {} });
        assertTrue(dialog[0].isOk());
        assertEquals(Arrays.asList("samples"), dialog[0].getSubList());
        assertEquals("Full", dialog[0].getName());
        javax.swing.ListModel left = dialog[0].availableList.getModel();
        assertEquals(2, left.getSize());
        assertEquals("docs", left.getElementAt(1));
        // The vector passed in is left unchanged; the result is read through getSubList.
        assertEquals(Arrays.asList("docs"), chosen);
    }

    @Test public void layoutCopiesTemplatesAndProgressStopsWhereItIs() throws Exception {
        JPanel panel = new JPanel();
        GridBagControl gc = new GridBagControl(panel);
        GridBagConstraints template = GridBagControl.getDefaultConstraints();
        JLabel first = new JLabel("a");
        JLabel last = new JLabel("b");
        // add and endRow copy the template, so endRow's REMAINDER width reaches only the layout
        // and the template keeps gridwidth 1.
        gc.add(template, first);
        gc.endRow(template, last);
        GridBagLayout layout = (GridBagLayout)panel.getLayout();
        assertEquals(1, template.gridwidth);
        assertEquals(GridBagConstraints.REMAINDER, layout.getConstraints(last).gridwidth);
        // Each call returns a new object, so one caller's changes cannot leak into another's.
        assertNotSame(GridBagControl.getDefaultConstraints(), GridBagControl.getDefaultConstraints());

        JProgressBar bar = new JProgressBar(0, 100);
        AutoProgressBar auto = new AutoProgressBar(bar);
        auto.start();
        Thread.sleep(700);
        auto.stop();
        // A second stop is allowed.
        auto.stop();
        onSwingThread(new Runnable() { public void run() {} });
        int stopped = bar.getValue();
        assertTrue(stopped > 0);
        Thread.sleep(500);
        onSwingThread(new Runnable() { public void run() {} });
        // After stop and a flushed event queue, the value no longer moves.
        assertEquals(stopped, bar.getValue());

        // A done notice that comes before the wait still ends it.
        final FileProgressUI progress = new FileProgressUI();
        // notifyDone comes before any wait, and waitUntilDone must still return instead of
        // blocking.
        progress.notifyDone();
        Thread waiter = new Thread(new Runnable() { public void run() { progress.waitUntilDone(); } });
        // A daemon thread cannot keep the JVM alive if the wait never returns.
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        progress.dispose();

        // Focus on an editable combo box of numbers puts the caret after its text.
        final javax.swing.JComboBox combo = new javax.swing.JComboBox(new Object[] { Integer.valueOf(1234) });
        combo.setEditable(true);
        UiLayoutUtilities.setFocus(combo);
        onSwingThread(new Runnable() { public void run() {} });
        // 4 is the length of "1234", so the caret sits after the text.
        assertEquals(4, ((javax.swing.text.JTextComponent)combo.getEditor().getEditorComponent()).getCaretPosition());

        ButtonsIcons icons = new ButtonsIcons();
        // The bundled image is 150 pixels wide; a missing name gives null, and a button for it
        // gets no icon.
        assertEquals(150, icons.getIcon("jexinst.jpg").getIconWidth());
        assertNull(icons.getIcon("missing.png"));
        assertNull(icons.getIconTextButton("Go", "missing.png").getIcon());
        assertNotNull(icons.getIconTextButton("Browse", "browse-valbeza.png").getIcon());
    }

    @Test public void errorDialogShowsEachLineUntilOk() throws Exception {
        Thread shown = new Thread(new Runnable() { public void run() {
            // show blocks until OK is pressed, so it runs on its own thread while the test polls
            // the open windows for up to about 5 s.
            com.valbeza.ui.awt.ErrorDialog.show("Failure", new String[] { "first line", "second line" });
        }});
        shown.start();
        java.awt.Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w.isShowing() && w instanceof com.valbeza.ui.awt.ErrorDialog) {
                    dialog = (java.awt.Dialog)w;
                }
            }
        }
        assertEquals("Failure", dialog.getTitle());
        // One Label per line comes first, then a container whose first child is the OK button.
        assertEquals("first line", ((java.awt.Label)dialog.getComponent(0)).getText());
        assertEquals("second line", ((java.awt.Label)dialog.getComponent(1)).getText());
        java.awt.Button ok = (java.awt.Button)((java.awt.Container)dialog.getComponent(2)).getComponent(0);
        // Posted to the system event queue, so the press is handled on the event thread as a click is.
        java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
            new java.awt.event.ActionEvent(ok, java.awt.event.ActionEvent.ACTION_PERFORMED, "Ok"));
        shown.join(5000);
        assertFalse(shown.isAlive());
        // Pressing OK disposes the dialog and its owner window, and show returns.
        assertFalse(dialog.isDisplayable());
        assertFalse(dialog.getOwner().isDisplayable());
    }
}
