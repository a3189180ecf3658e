package com.valbeza.net;

/**
 * Told how a download of several files goes.
 */
public interface DownloaderStatus {

	public void setFilename(String name);

	/**
	 * The file now being fetched, counted from 1.
	 */
	public void setFileIndex(int fileIndex);

	/**
	 * Since indexes start at 1, the last file's index equals this count.
	 */
	public void setTotalFileCount(int count);

	public void setDone(boolean done);
}
