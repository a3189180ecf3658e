/*
 * Stand-in for the javatar library's com.ice.tar.TarProgressDisplay (public domain, not served
 * at the version the installer uses): only what GZipper calls. See README.md.
 */
package com.ice.tar;

/**
 * Shows a message for each entry a TarArchive reads or writes.
 */
public interface TarProgressDisplay {

	public void showTarProgressMessage(String message);
}
