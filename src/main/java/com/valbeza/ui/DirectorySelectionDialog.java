package com.valbeza.ui;

import java.awt.Container;
import java.io.File;

/**
 * A FileSelectionDialog for choosing a folder.
 */
public class DirectorySelectionDialog extends FileSelectionDialog {

    /**
     * The folder chosen, or null if the user cancels.
     */
    public File getSelection() {
        return fixDoubledDirBug(super.getSelection());
    }

    public DirectorySelectionDialog(Container parent) {
        super(UiLayoutUtilities.forceJFrameParent(parent));
        // Set in the constructor, so the user can only pick folders.
        setDirectoriesOnly(true);
    }
}
