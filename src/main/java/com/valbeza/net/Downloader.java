package com.valbeza.net;

/**
 * The state of a download that the user may cancel.
 */
public class Downloader {

	/**
	 * The field is volatile so that a cancel from another thread, e.g. the Swing thread, is seen
	 * by the thread calling isDownloading.
	 */
	private volatile boolean downloading = false;

	/**
	 * Whether a transfer is in progress.
	 */
	public boolean isDownloading() {
		return downloading;
	}

	/**
	 * Asks the transfer to stop; returns at once.
	 */
	public void userCanceled() {
		downloading = false;
	}
}
