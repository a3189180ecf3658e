package com.valbeza.io;

import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.util.Vector;

/**
 * A named group of folders, such as an install type and the folders it installs. In the control
 * file a group is the property list string of its name, description and elements, the folder
 * names kept as a StringConversions list.
 */
public class FileGroup {

	public static final String NameProperty = "name";
	public static final String DescriptionProperty = "description";
	public static final String ElementsProperty = "elements";

	private String name;
	private String description;
	private Vector elements;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Vector getElements() {
		// Returns the group's own vector, so changes to it change the group.
		return elements;
	}

	public void setElements(Vector elements) {
		this.elements = elements;
	}

	public PropertyList getProperties() {
		PropertyList properties = new PropertyList();
		properties.setProperty(NameProperty, name);
		properties.setProperty(DescriptionProperty, description);
		// The folder names are stored as one StringConversions string, which setProperties reads
		// back with toVector.
		properties.setProperty(ElementsProperty, StringConversions.fromVector(elements));
		return properties;
	}

	/**
	 * Missing values become an empty name, description or list.
	 */
	public void setProperties(PropertyList properties) {
		name = properties.getProperty(NameProperty, "");
		description = properties.getProperty(DescriptionProperty, "");
		elements = StringConversions.toVector(properties.getProperty(ElementsProperty, ""));
	}

	/**
	 * The name, as list components show it.
	 */
	public String toString() {
		return name;
	}

	public FileGroup() {
		// An empty group: empty name and description, no folders.
		this("", "", new Vector());
	}

	public FileGroup(String name, String description, Vector elements) {
		this.name = name;
		this.description = description;
		this.elements = elements;
	}
}
