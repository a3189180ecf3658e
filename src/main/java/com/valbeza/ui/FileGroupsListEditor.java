/*
 * Edits a list of file groups, each a name, a description and elements picked from the items of
 * another list editor through a SubListDialog. Adding and editing both go through editItem.
 * toString stores each group as its property-list string, joined by StringConversions, and
 * fromString rebuilds the groups from that form.
 */
package com.valbeza.ui;

import com.valbeza.io.FileGroup;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.util.Enumeration;
import java.util.Vector;

public class FileGroupsListEditor extends ListEditor {

	ListEditor availableItems;
	
	protected synchronized Object addItem() {
		FileGroup emptyGroup = new FileGroup("", "", new Vector());
		FileGroup group = (FileGroup) editItem(emptyGroup);

		// A canceled dialog leaves the blank group's empty name in place, so canceling, like
		// entering no name, adds nothing.
		if (group == null || group.getName() == null || group.getName().length() <= 0) {
			group = null;
		}

		return group;
	}
	
	protected synchronized Object editItem(Object item) {

		FileGroup group = (FileGroup) item;

		SubListDialog subList = new SubListDialog(this, group.getName(), group.getDescription(), availableItems.getItems(), group.getElements());
		subList.show();

		// The group is changed in place only on OK; otherwise it is returned unchanged.
		if (subList.isOk()) {
			group.setName(subList.getName());
			group.setDescription(subList.getDescription());
			group.setElements(subList.getSubList());
		}

		return group;
	}
	
	public synchronized boolean isEditingItemsEnabled() {
		return true;
	}

	public String toString() {

		Vector groupStringVector = new Vector();
		Enumeration groups = getItems().elements();

		while (groups.hasMoreElements()) {
			FileGroup group = (FileGroup) groups.nextElement();
			String propertyString = group.getProperties().toString();
			groupStringVector.addElement(propertyString);
		}

		return StringConversions.fromVector(groupStringVector);
	}

	public void fromString(String s) {

		Vector groups = new Vector();
		Enumeration groupStrings = StringConversions.toVector(s).elements();
		
		while (groupStrings.hasMoreElements()) {
			String propertyString = (String) groupStrings.nextElement();
			PropertyList properties = new PropertyList();
			properties.fromString(propertyString);
			FileGroup group = new FileGroup();
			group.setProperties(properties);
			groups.addElement(group);
		}

		// Replaces every current item rather than appending.
		setItems(groups);
	}

	public FileGroupsListEditor(ListEditor availableItems) {
		this.availableItems = availableItems;
	}

}
