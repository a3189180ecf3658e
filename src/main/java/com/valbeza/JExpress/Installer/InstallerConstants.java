package com.valbeza.JExpress.Installer;

/**
 * Marks the classes that share the installer's fixed names.
 */
public interface InstallerConstants {
}
