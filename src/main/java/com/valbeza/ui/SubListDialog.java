/*
 * Shows a modal dialog where the user moves items between an "Available" list and a "Selected"
 * list, with optional name and description fields above them. The constructor copies the selected
 * items, computes the available items as the input minus the selected ones, lays out the panel and
 * then attaches the listeners. The Select and Remove buttons and double-clicks all go through
 * moveSelection and then updateLists, which pushes both backing vectors into the JLists. Ok and
 * Cancel record the outcome in ok and close the dialog, after which callers read isOk, getSubList,
 * getName and getDescription. When a move finds nothing selected, a note is queued on the event
 * thread through run.
 */
package com.valbeza.ui;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SubListDialog extends JDialog implements Runnable {

/**
 * Set true only by Ok and false by Cancel; closing the window changes nothing, so it keeps its
 * default of false unless Ok was pressed.
 */
boolean ok;

/**
 * Backing data for the two lists; indexes into a JList are used as indexes into its vector, so
 * each vector must stay in the same order as its list.
 */
Vector availableListVector;
Vector subListVector;
JTextField name;
JTextField description;
JList availableList;
JList subList;
JButton addButton;
JButton removeButton;
JButton okButton;
JButton cancelButton;

/**
 * Message handed from a click handler to run, which shows it once invokeLater calls back.
 */
String noteText;

JPanel createActionButtonPanel() {
JPanel buttonPanel;
GridBagControl buttons;

   buttonPanel = new JPanel();
   buttons = new GridBagControl(buttonPanel);
   buttons.addHorizontalSpace();
   addButton  = new JButton("Select");
   addButton.setToolTipText("Select an available item");
   buttons.add(addButton);
   buttons.addHorizontalSpace();
   removeButton = new JButton("Remove");
   removeButton.setToolTipText("Remove a selected item");
   buttons.add(removeButton);
   buttons.addHorizontalSpace();
   return buttonPanel;
} // createActionButtonPanel

JPanel createExitButtonPanel() {
JPanel buttonPanel;
GridBagControl buttons;

   buttonPanel = new JPanel();
   buttons = new GridBagControl(buttonPanel);
   buttons.addHorizontalSpace();
   okButton = new JButton("Ok");
   buttons.add(okButton);
   buttons.addHorizontalSpace();
   cancelButton = new JButton("Cancel");
   buttons.add(cancelButton);
   buttons.addHorizontalSpace();
   return buttonPanel;
} // createExitButtonPanel

public String getName() {
   return name.getText();
}

public String getDescription() {
   return description.getText();
}

/**
 * Reads the JList model rather than subListVector, so it returns what updateLists last pushed, in
 * a new Vector on each call.
 */
public Vector getSubList() {
Vector items;
int i;

   items = new Vector();
   for(i = 0; i < subList.getModel().getSize(); i++)
   {
      items.addElement(subList.getModel().getElementAt(i));
   }
   return items;
} // getSubList

public boolean isOk() {
   return ok;
}

/**
 * Keeps the order of availableList and drops any element that subList contains by equals; for
 * example [a, b, c] minus [b] gives [a, c].
 */
Vector subtractSublist(Vector availableList, Vector subList) {
Vector difference;
Enumeration selectedItems;
Object elem;

   difference = new Vector();
   selectedItems = availableList.elements();
   while (selectedItems.hasMoreElements())
   {
      elem = selectedItems.nextElement();
      if (!subList.contains(elem))
      {
         difference.addElement(elem);
      }
   } // while
   return difference;
} // subtractSublist

/**
 * The list's selected index picks the element in fromVector, which is removed and appended to the
 * end of toVector; for example, with index 1 of [a, c] and toVector [b], the result is [a] and [b,
 * c]. Returns false and moves nothing when no row is selected (index -1).
 */
boolean moveSelection(JList list, Vector fromVector, Vector toVector) {
int i;
Object o;
boolean selected;

   i = list.getSelectedIndex();

   if (i >= 0) {
      o = fromVector.elementAt(i);
      fromVector.removeElement(o);
      toVector.addElement(o);
   }
   selected = false;
   if (i >= 0) {
      selected = true;
   }
   return selected;
} // moveSelection

/**
 * Must run after every move so that the JList indexes match the vectors again before the next
 * moveSelection.
 */
void updateLists() {
   UiLayoutUtilities.update(availableList, availableListVector);
   UiLayoutUtilities.update(subList, subListVector);
} // updateLists

/**
 * Routes a close from the window's frame controls to the same exit path used by the buttons,
 * without touching ok.
 */
class SubListDialogWindow extends WindowAdapter {

public void windowClosing(WindowEvent event) {
   Object object = event.getSource();
   if (object instanceof SubListDialog) {
      SubListDialog_WindowClosing(event);
   }
} // windowClosing

} // class SubListDialogWindow

void SubListDialog_WindowClosing(WindowEvent event) {
   exit();
}

/**
 * Returns whether an item moved, so the Select button can explain an empty selection; the
 * double-click path ignores the result.
 */
boolean select() {
boolean selected;

   selected = false;
   if (moveSelection(availableList, availableListVector, subListVector)) {
      updateLists();
      selected = true;
   }
   return selected;
} // select

boolean deselect() {
boolean deselected;

   deselected = false;
   if (moveSelection(subList, subListVector, availableListVector)) {
      updateLists();
      deselected = true;
   }
   return deselected;
} // deselect

class SubListDialogAction implements ActionListener {

public void actionPerformed(ActionEvent event) {
   Object object = event.getSource();
   if (object == addButton) {
      addButton_Clicked(event);
   }
   else if (object == removeButton) {
      removeButton_Clicked(event);
   }
   else if (object == okButton) {
      okButton_Clicked(event);
   }
   else if (object == cancelButton) {
      cancelButton_Clicked(event);
   }
} // actionPerformed

} // class SubListDialogAction

/**
 * invokeLater runs the note after this action handler returns, rather than inside it.
 */
void addButton_Clicked(ActionEvent event) {
   if (!select()) {
      noteText = "Click an available item, then click Select";
      SwingUtilities.invokeLater(this);
   }
} // addButton_Clicked

void removeButton_Clicked(ActionEvent event) {
   if (!deselect()) {
      noteText = "Click a selected item, then click Remove";
      SwingUtilities.invokeLater(this);
   }
} // removeButton_Clicked

void okButton_Clicked(ActionEvent event) {
   ok = true;
   exit();
}

void cancelButton_Clicked(ActionEvent event) {
   ok = false;
   exit();
}

/**
 * Runnable entry point used by invokeLater; shows whatever noteText held when the task was queued.
 */
public void run() {
   UiPopups.note(noteText);
} // run

/**
 * Hides and then disposes the dialog; both the buttons and the window close end here.
 */
void exit() {
   hide();
   dispose();
}

/**
 * The first click of a double-click selects the row, so deselect then moves that row from Selected
 * back to Available.
 */
class selectedMouseListener extends MouseAdapter {
   public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2) {
         deselect();
      }
   }
} // class selectedMouseListener

class availableMouseListener extends MouseAdapter {
   public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2) {
         select();
      }
   }
} // class availableMouseListener

/**
 * Name and description are passed as null, so their text fields are created but not shown, and
 * getName and getDescription return empty text.
 */
public SubListDialog(Container parent, String title, Vector availableListV, Vector subListV) {
   this(parent, title, null, null, availableListV, subListV);
} // SubListDialog

/**
 * A null title leaves out the bold heading row.
 */
public SubListDialog(Container parent, String nameString, String descriptionString, Vector availableListV, Vector subListV) {
   this(parent, null, nameString, descriptionString, availableListV, subListV);
} // SubListDialog

public SubListDialog(Container parent, String title, String nameString, String descriptionString, Vector availableListV, Vector subListV) {
super(UiLayoutUtilities.forceJFrameParent(parent), true);
Container c;
JPanel panel;
int Margin = 12;
Font boldFont;
ActionListener lAction;
SubListDialogWindow lWindow;
GridBagControl gc;
GridBagConstraints labelForTextConstraints;
GridBagConstraints labelConstraints;
GridBagConstraints textConstraints;
GridBagConstraints listConstraints;

MouseAdapter selectML;
MouseAdapter availableML;

   // clone the input vector so it's not changed
   subListVector = (Vector)subListV.clone();
   // Built from the original subListV, so items already selected are not offered again, and
   // availableListV itself is left unchanged.
   availableListVector = subtractSublist(availableListV, subListV);

   c = getContentPane();
   panel = new JPanel();
   panel.setBorder(new EmptyBorder (Margin, Margin, Margin, Margin));
   boldFont = new Font("BoldFont", Font.BOLD, 12);

   gc = new GridBagControl(panel);
   labelForTextConstraints = GridBagControl.getDefaultConstraints();
   labelForTextConstraints.anchor = GridBagConstraints.EAST;
   labelConstraints = GridBagControl.getDefaultConstraints();
   labelConstraints.anchor = GridBagConstraints.NORTHEAST;
   textConstraints = GridBagControl.getDefaultConstraints();
   textConstraints.weightx = 1.0;
   textConstraints.fill = GridBagConstraints.HORIZONTAL;
   listConstraints = GridBagControl.getDefaultConstraints();
   // Both list rows stretch in width and height, so extra dialog space goes to the lists rather
   // than to the labels or buttons.
   listConstraints.gridheight = 5;
   listConstraints.weightx = 1.0;
   listConstraints.weighty = 1.0;
   listConstraints.fill = GridBagConstraints.BOTH;

   // title
   if (title != null) {
      JLabel titleLabel = new JLabel(title);
      titleLabel.setFont(boldFont);
      gc.addVerticalSpace();
      gc.addCentered(titleLabel);
      gc.addVerticalSpace();
   }
   // name
   if (nameString == null) {
      // Created even when hidden, so getName never meets a null field.
      name = new JTextField();
   } else {
      gc.add(labelForTextConstraints, new JLabel("Name: "));
      name = new JTextField(nameString);
      gc.endRow(textConstraints, name);
   }
   // description
   if (descriptionString == null) {
      // Same as name: kept hidden but non-null for getDescription.
      description = new JTextField();
   } else {
      gc.add(labelForTextConstraints, new JLabel("Description: "));
      description = new JTextField(descriptionString);
      gc.endRow(textConstraints, description);
   }
   // available list
   gc.add(labelConstraints, new JLabel("Available: "));
   availableList = new JList(availableListVector);
   JScrollPane availableListScrollPane = new JScrollPane();
   availableListScrollPane.getViewport().add(availableList);
   gc.endRow(listConstraints, availableListScrollPane);
   // action buttons
   gc.addBlankCell();
   // The blank cell sits under the labels, so the Select and Remove buttons line up with the list
   // column.
   gc.endRow(createActionButtonPanel());
   // selected list
   gc.add(labelConstraints, new JLabel("Selected: "));
   subList = new JList(subListVector);
   JScrollPane subListScrollPane = new JScrollPane();
   subListScrollPane.getViewport().add(subList);
   gc.endRow(listConstraints, subListScrollPane);
   // exit buttons
   gc.addCentered(createExitButtonPanel());
   gc.addVerticalSpace();
   c.add(panel);
   // pack sets the final size first, so centerComponent centers the dialog at its real size.
   pack();
   UiLayoutUtilities.centerComponent(this);

   // window listener
   lWindow = new SubListDialogWindow();
   // Listeners are attached only here because the buttons exist only after the two panel helpers
   // above have run.
   addWindowListener(lWindow);
   // action listeners
   lAction = new SubListDialogAction();
   addButton.addActionListener(lAction);
   removeButton.addActionListener(lAction);
   okButton.addActionListener(lAction);
   cancelButton.addActionListener(lAction);

   // mouse listeners
   selectML = new selectedMouseListener();
   // Double-click handling on each list mirrors the Remove and Select buttons.
   subList.addMouseListener(selectML);
   availableML = new availableMouseListener();
   availableList.addMouseListener(availableML);

} // SubListDialog


} // class SubListDialog
