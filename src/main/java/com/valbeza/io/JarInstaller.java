package com.valbeza.io;

import com.valbeza.ui.FileProgressUI;
import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
    This class extracts files archived in a jar file into a
    specified directory.
*/
public class JarInstaller extends FileProgressUI implements TextDisplayable {

    static final boolean debugging = false;
    Log log = new Log("jarinstaller");
    boolean dialogEnabled;
    Thread thread;
    String jarFilename;
    String baseUrlName;
    File dir;
    boolean nonclassesOnly;
    int progressCount;

    /**
        Set whether to display a dialog that shows the current file being installed.
    */
    public void setDialogEnabled(boolean enabled) {
		dialogEnabled = enabled;
	}

    /**
        @return true if they want to display current file progress
    */
    public boolean isDialogEnabled() {
        return dialogEnabled;
    }

    /**
        Get the contents of the specified file and unarchive the contents.
    */
    public boolean getFile(String filename, String urlName, File d) {
        boolean getOk = false;
        dir = d;

        File sourceFile = downloadFile(filename, urlName, d);
        if (sourceFile != null) {
            setStatus("Unarchiving installer files...");
            getOk = unpackFiles(sourceFile, d);
        }

        return getOk;
    }

	/**
		Copy the file from the given URL to the given directory, trying the
		file locally if we can.
	*/
	public File downloadFile(String filename, String urlName, File d) {
		jarFilename = filename;
        baseUrlName = urlName;
		dir = d;

		//	Tack on ".jar" if it's not there
		if (!jarFilename.endsWith(".jar")) {
			jarFilename = new StringBuffer().append(jarFilename).append(".jar").toString();
		}

		boolean downloadOk = false;
        File sourceFile = null;

		//	Save the cleanup state so it can be restored afterwards
		boolean cleanupWasEnabled = TempFiles.getCleanupEnabled();

        debugLog(new StringBuffer("Looking for file ").append(jarFilename).toString());

        // The local copy in dir, then in the working directory, is tried only when the URL does
        // not start with "http:". Any other prefix, "https:" included, looks locally first.
        if (!baseUrlName.startsWith("http:")) {
            //	see if the jar file is already in the directory
            sourceFile = new File(dir, jarFilename);
            if (sourceFile.exists()) {
                debugLog(new StringBuffer("File is already in ").append(sourceFile.getParent()).toString());
                downloadOk = true;
            }

            if (!downloadOk) {
                //	see if our current working directory has the jar file
                debugLog(new StringBuffer("Looking in current directory for ").append(sourceFile.getParent()).toString());
                File localFile = new File(jarFilename);
                if (localFile.exists()) {
                    sourceFile = localFile;
                    debugLog(new StringBuffer("File found in ").append(sourceFile.getParent()).toString());
                    downloadOk = true;
                }
            }
        }

		if (!downloadOk) {
			debugLog("Looking on web for file");
            FileDownloader downloader = new FileDownloader();
            downloader.setDialogEnabled(dialogEnabled);
            downloader.getFile(jarFilename, baseUrlName, dir);
            if (downloader.isOk()) {
				//	This is the jar file downloaded to our temporary directory
                sourceFile = new File(dir, jarFilename);
                debugLog(new StringBuffer("File on web with ").append(baseUrlName).toString());
				downloadOk = true;
			} else {
				debugLog(new StringBuffer("Could not download ").append(jarFilename).append(" from ").append(baseUrlName).toString());
			}
            downloader.hide();
		}

		//	Verify that we have it
		if (downloadOk && sourceFile != null) {
			debugLog(new StringBuffer("File is ").append(sourceFile.getPath()).toString());
		} else {
			debugLog(new StringBuffer().append(jarFilename).append(" not found ").toString());
			downloadOk = false;
			sourceFile = null;
		}

		//	Restore the cleanup state
		TempFiles.setCleanupEnabled(cleanupWasEnabled);

		return sourceFile;
	}

	/**
		Return the Thread for this object, if there is one.
	*/
	public Thread getThread() {
		return thread;
	}

    /**
		If set, then only install non class files.
		This can be used to avoid overwriting self-executing class files if they're not changed.
	*/
	public boolean getNonclassesOnly() {
		return nonclassesOnly;
	}

	/**
		Set the flag for only installing non class files.
		This can be used to avoid overwriting self-executing class files if they're not changed.
	*/
	public void setNonclassesOnly(boolean n) {
		nonclassesOnly = n;
	}

    /**
        Show the text as the status and advance the progress bar.
    */
    public void displayText(String text) {
        // JarFile calls this once for each file it logs while extracting, so the count tracks the
        // maximum set in unpackFiles.
        ++progressCount;
        setProgressBar(progressCount);
        setStatus(text);
    }

	public void displayProgress(int bytes) {
	}

    /**
        Unarchive the contents of the given jar file into the given directory.
    */
    boolean unpackFiles(File sourceFile, File d) {
        boolean unpackOk = true;

        dir = d;

        JarFile jarFile = null;
        try {
            // Opening a source that is not a valid zip deletes it (see the JarFile constructor),
            // and extraction then finds no entries.
            jarFile = new JarFile(sourceFile);

            Vector pathnames;
            // Skipping ".class" names keeps already installed class files from being overwritten.
            if (nonclassesOnly) {
                //	only get non-class files
                pathnames = new Vector();
                Enumeration entryEnum = jarFile.getPathnames().elements();
                while (entryEnum.hasMoreElements()) {
                    String path = (String)entryEnum.nextElement();
                    if (!path.endsWith(".class")) {
                        pathnames.addElement(path);
                    }
                }
            } else {
                //	all files
                pathnames = jarFile.getPathnames();
            }

            setProgressBarMaximum(pathnames.size());
            progressCount = 0;

            //	will be shown and hidden...
            if (dialogEnabled) {
                show();
            }

            //	display the jar archive contents as they're copied
            JarFile.setTextDisplay(this);

            Enumeration entryEnum = pathnames.elements();
            while (entryEnum.hasMoreElements()) {
                String path = (String)entryEnum.nextElement();

                jarFile.unarchiveFileToDirectory(path, dir);

                File f = new File(dir, path);
                // Each extracted file is added to TempFiles.
                TempFiles.add(f);
            }
            // The manifest is extracted after the listed files, and it is not added to TempFiles
            // here.
            jarFile.unarchiveManifest(dir);

			if (dialogEnabled) {
				hide();
			}

            jarFile.close();
        } catch (Throwable e) {
            unpackOk = false;
            setError(e);
            if (dialogEnabled) {
                hide();
            }
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (Throwable closeError) {
            }
        }
        return unpackOk;
    } // unpackFiles()

    void debugLog(String msg) {
        if (debugging) {
            log.write(msg);
        }
    }

    public JarInstaller() {
        // The installer's own log is turned off here, and the dialog starts enabled.
        log.setLogging(false);
        dialogEnabled = true;
        setTitle("Unarchiving...");
    }

} // class JarInstaller
