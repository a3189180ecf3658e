package com.valbeza.JExpress.Updater;

/**
 * Marks the classes that write the updater's properties, the keys of update.control.
 */
public interface UpdatePropertyNames {
}
