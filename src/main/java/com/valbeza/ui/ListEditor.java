package com.valbeza.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list of items with Add, Edit and Remove buttons. The buttons call addItem and editItem,
 * which subclasses override for their own kind of item; the plain editor edits strings. Making
 * one shows nothing, so it can also serve as a holder of items.
 */
public class ListEditor extends JPanel {

    private Vector items;
    private JList list;
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;

    public Vector getItems() {
        return items;
    }

    /**
     * Replaces all current items.
     */
    public void setItems(Vector newItems) {
        // The caller's Vector is kept, not copied, so Add, Edit and Remove change that Vector.
        items = newItems;
        // A JList gets no notice when the Vector changes, so the items are pushed to it again
        // after each change.
        UiLayoutUtilities.update(list, items);
    }

    /**
     * Asks for a new item.
     *
     * @return the item, or null when nothing is added
     */
    protected Object addItem() {
        String item = JOptionPane.showInputDialog(this, "New item:");
        // An empty answer counts as no item, the same as a cancel, which returns null.
        if (item != null && item.length() <= 0) {
            item = null;
        }
        return item;
    }

    /**
     * Asks for a changed item.
     *
     * @return the changed item, or the item itself when the user cancels
     */
    protected Object editItem(Object item) {
        Object edited = JOptionPane.showInputDialog(this, "Item:", item);
        // A cancel returns null; keeping the old item leaves the list unchanged.
        if (edited == null) {
            edited = item;
        }
        return edited;
    }

    public boolean isEditingItemsEnabled() {
        return true;
    }

    private final void addClicked() {
        Object item = addItem();
        if (item != null) {
            items.addElement(item);
            setItems(items);
        }
    }

    private final void editClicked() {
        int i = list.getSelectedIndex();
        // -1 means nothing is selected. Subclasses can turn off editing, while Remove still works.
        if (i >= 0 && isEditingItemsEnabled()) {
            items.setElementAt(editItem(items.elementAt(i)), i);
            setItems(items);
        }
    }

    private final void removeClicked() {
        int i = list.getSelectedIndex();
        // Nothing happens when nothing is selected.
        if (i >= 0) {
            items.removeElementAt(i);
            setItems(items);
        }
    }

    class ListEditorAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // One listener serves all three buttons, told apart by the event source.
            if (object == addButton) {
                addClicked();
            } else if (object == editButton) {
                editClicked();
            } else if (object == removeButton) {
                removeClicked();
            }
        }
    }

    public ListEditor() {
        items = new Vector();
        // The list is built on the same Vector that the buttons change.
        list = new JList(items);
        addButton = new JButton("Add");
        editButton = new JButton("Edit");
        removeButton = new JButton("Remove");
        ListEditorAction action = new ListEditorAction();
        addButton.addActionListener(action);
        editButton.addActionListener(action);
        removeButton.addActionListener(action);

        JPanel buttons = new JPanel(new GridLayout(1, 3));
        buttons.add(addButton);
        buttons.add(editButton);
        buttons.add(removeButton);
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }
}
