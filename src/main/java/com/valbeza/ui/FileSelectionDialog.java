package com.valbeza.ui;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/**
 * A simple dialog to select one file.
 */
public class FileSelectionDialog {
	
	/**
	 * Shared by all dialogs, so a selection in one changes where the next one starts.
	 */
	static File defaultDirectory;
	static final boolean debug = false;
	
	/**
	 * Return the default directory set by the user, or null if
	 * the default directory was never set.
	 */
	public static File getDefaultDirectory() {
		return defaultDirectory;
	}
	
	/**
	 * Set the directory to start the file selection dialog,
	 * replacing the current value for future dialogs.  If the user
	 * selects a file, then the default directory is set to the
	 * parent directory of the file the user selected.
	 *
	 * @param dirPath the directory to start the file selection dialog
	 */
	public static void setDefaultDirectory(String dirPath) {
		setDefaultDirectory(new File(dirPath));
	}
	
	/**
	 * Set the directory to start the file selection dialog,
	 * replacing the current value for future dialogs.  If the user
	 * selects a file, then the default directory is set to the
	 * parent directory of the file the user selected.
	 *
	 * @param dir the directory to start the file selection dialog
	 */
	public static void setDefaultDirectory(File dir) {
		defaultDirectory = dir;
	}
	
	
	/**
	 * Ask the user to select a file or directory. It does not have to exist.
	 *
	 * @return the selected file or directory, or null if canceled
	 */
	public static File askForFileOrDirectory() {
		FileSelectionDialog fileDialog = new FileSelectionDialog();
		
		fileDialog.setPrompt("Select file or directory");
		fileDialog.show();
		
		File f = fileDialog.getSelection();
		f = fixDoubledDirBug(f);
		
		return f;
	}
	
	/**
	 * Ask the user to select a file or directory that exists.
	 *
	 * @return the selected file or directory, or null if canceled
	 */
	public static File askForExistingFileOrDirectory() {
		File f = askForFileOrDirectory();
		
		if (f != null && !f.exists()) {
			// The user is told, and null is returned as on cancel.
			UiPopups.note(new StringBuffer().append(f.getPath()).append(" does not exist").toString());
			f = null;
		}
		
		return f;
	}
	
	/**
	 * Does nothing; the dialog is shown by getSelection.
	 */
	public void show() {}
	
	public boolean getDirectoriesOnly() {
		return dirsOnly;
	}
	
	public void setDirectoriesOnly(boolean only) {
		dirsOnly = only;
	}
	
	public String getPrompt() {
		return prompt;
	}
	
	public void setPrompt(String p) {
		prompt = p;
	}
	
	public String getApproveButtonText() {
		return approveText;
	}
	
	public void setApproveButtonText(String t) {
		approveText = t;
	}
	
	public void setFileFilter(FileFilter f) {
		filter = f;
	}
	
	public FileFilter getFileFilter() {
		return filter;
	}
	
	public File getSelection() {
		File selection = null;
		// Falls back to the working directory the first time a dialog opens.
		if (defaultDirectory == null) {
			String userDir = System.getProperty("user.dir");
			if (userDir != null) {
				setDefaultDirectory(userDir);
			}
		}
		if (defaultDirectory != null) {
			filechooser = new JFileChooser(defaultDirectory.getPath());
		} else {
			filechooser = new JFileChooser();
		}
		if (prompt != null) {
			filechooser.setDialogTitle(prompt);
		}
		if (approveText != null) {
			filechooser.setApproveButtonText(approveText);
		}
		if (filter != null) {
			filechooser.setFileFilter(filter);
		}
		if (dirsOnly) {
			filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		}
		filechooser.setMultiSelectionEnabled(false);
		// This call shows the modal dialog and blocks until the user closes it.
		if (getSelectionResult() == JFileChooser.APPROVE_OPTION) {
			try {
				File selectedFile = filechooser.getSelectedFile();
				if (selectedFile != null) {
					String path = selectedFile.getCanonicalPath();
                    selection = new File(path);
				}
			} catch (IOException e) { 
				selection = filechooser.getSelectedFile();
			}
			if (selection != null) {
				if (selection.isDirectory()) {
					defaultDirectory = selection;
				} else {
					// Remembers the folder so the next dialog opens there.
					defaultDirectory = new File(selection.getParent());
				}
			} else {
				// Approving with no file selected returns the directory being viewed.
				defaultDirectory = filechooser.getCurrentDirectory();
				selection = defaultDirectory;
			}
		} else {
			selection = null;
		}
		return selection;
	}
	
	
    /*
     * If the file does not exist and its name repeats its parent's
     * name, as in "c:\java\java", the parent is returned instead.
     */
    protected static File fixDoubledDirBug(File f) {
        if (f != null && !f.exists()) {
			String parentPath = f.getParent();
			if (parentPath != null && parentPath.length() > 0) {
                File parent = new File(parentPath);
				// For a missing "c:\\java\\java" the parent "c:\\java" is returned; existing files
				// are never changed.
				if (f.getName().equals(parent.getName())) {
					f = parent;
				}
			}
		}
		return f;
	}
	
	protected int getSelectionResult() {
		return getFilechooser().showOpenDialog(getParent());
	}
	
	protected JFrame getParent() {
		return parent;
	}
	
	protected JFileChooser getFilechooser() {
		return filechooser;
	}
	
	public FileSelectionDialog() {
		this(null);
	}
	
	public FileSelectionDialog(JFrame parent) {
		this.parent = UiLayoutUtilities.forceJFrameParent(parent);
		
	}
	
	
	JFrame parent;
	boolean dirsOnly;
	FileFilter filter;
	String prompt;
	String approveText;
	JFileChooser filechooser;
}
