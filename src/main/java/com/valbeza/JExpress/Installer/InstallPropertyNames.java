package com.valbeza.JExpress.Installer;

/**
 * Marks the classes that read and write the installer's properties, the keys of jex.control.
 */
public interface InstallPropertyNames {
}
