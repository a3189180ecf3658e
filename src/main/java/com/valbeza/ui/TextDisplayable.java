package com.valbeza.ui;

/**
 * Shows the progress of a long operation.
 */
public interface TextDisplayable {

    /**
     * Show a status or progress message.
     */
    public void displayText(String text);

    /**
     * Count more bytes as done; each call gives the bytes written since the last one.
     */
    public void displayProgress(int bytes);
}
