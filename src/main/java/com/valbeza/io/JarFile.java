package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.util.Base64;
import com.valbeza.util.Cancelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

/**
	This class helps archive and unarchive jar files.
*/
public class JarFile implements Cancelable {

	/**
	 * Only read by code outside this file; nothing here tests it.
	 */
	static final boolean debugging = false;
	static final String MainClassAttribute = "Main-Class";

	static TextDisplayable textDisplay;
    /**
     * Static even though the setter and getter are instance methods, so setting it on one JarFile
     * changes the text for all.
     */
    static String UnarchivingText = "Unarchiving";

	/**
	 * Static, so a cancel from any instance stops work in every JarFile, and every constructor
	 * resets it to false for all of them.
	 */
	static boolean canceled = false;
	File jarFile;
	Vector files;
	ZipFile zFile;
	ZipOutputStream zOut;
	FileOutputStream fOut;
	JarManifest manifest;
	String entryPathname;
	DigestOutputStream shaOut;
	DigestOutputStream entryOut;

	/**
		Create a new JarFile, overwriting the file is it already exists.
	*/
	public static JarFile create(String pathname) throws Exception {
		return create(new File(pathname));
	}

	/**
		Create a new JarFile, overwriting the file is it already exists.
	*/
	public static JarFile create(File dir, String filename) throws Exception {
		return create(new File(dir, filename));
	}

	/**
		Create a new JarFile, overwriting the file is it already exists.
	*/
	public static JarFile create(File f) throws Exception {
		// The file is deleted before construction, so the constructor finds nothing to open and
		// builds an empty manifest from a null ZipFile.
		String path = f.getPath();
		if (f.exists()) {
			f.delete();
		}
		return new JarFile(path);
	}

	/**
		Get the File for this JarFile
	*/
	public File getFile() {
		return jarFile;
	}

	/**
		If we're writing to the file, finish off and close it. Otherwise if
		we're reading it, just close it without changing it.
	*/
	public void close() throws Exception {
		// The manifest is written into the zip stream before the stream is closed, so it is the
		// last entry in the jar and lists every entry closed before it.
		if (zOut != null) {
			manifest.write(zOut);
			zOut.close();
			zOut = null;
			fOut.close();
			fOut = null;
		}
		if (zFile != null) {
			zFile.close();
			zFile = null;
		}
	}

	/**
		Set the main class to run when this JAR file is executed
	*/
	public void setMainClass(String mainClass) {
		if (mainClass != null && mainClass.length() > 0) {
			addManifestHeaderItem(MainClassAttribute, mainClass);
		}
	}

	/**
		Add a JAR master manifest header line
	*/
	public void addManifestHeaderItem(String attribute, String value) {
		if (manifest != null && attribute != null && value != null) {
			manifest.addHeader(attribute, value);
		}
	}

    /**
        Extract all the files in the jar into the directory
        specified by pathname.
    */
    public void unarchive(String dirpath) throws Exception {
        unarchive(new File(dirpath));
    }

    /**
        Extract all the files in the jar into the directory
        specified by dir.
    */
    public void unarchive(File dir) throws Exception {
        // A cancel ends this quietly without an exception; only a second failed check after a
        // retry raises the dialog and throws.
        try {
            if (!canceled) extractFilesToDirectory(dir);
            if (!canceled && !filesActuallyExtracted(dir)) {
                //
                //	Try once more, just in case
                //
                if (!canceled) extractFilesToDirectory(dir);
                if (!canceled && !filesActuallyExtracted(dir)) {
                    //
					//	Give up
					//
                    String message1 = "Unable to unarchive all files";
                    String message2 = new StringBuffer(" from ").append(jarFile.getPath()).toString();
                    String message3 = new StringBuffer(" to ").append(dir.getPath()).toString();
                    String message4 = "";
                    String message5 = "Out of system resources. Please reboot and try again.";

                    String[] messages = {
                        message1,
                        message2,
                        message3,
                        message4,
                        message5,
                    };

                    JOptionPane.showMessageDialog(
                        null,
                        messages,
                        "Error",
                        JOptionPane.ERROR_MESSAGE);

                    throw new Exception(new StringBuffer().append(message1).append(message2).append(message3).toString());
                }
            }
        } catch (Exception e) {
            log(e);
            throw e;
        }
    }

    /**
        Extract the manifest from this jar file into the directory specified by pathname.
    */
    public void unarchiveManifest(String dirpath) throws Exception {
        if (!canceled) unarchiveManifest(new File(dirpath));
    }

    /**
        Extract the manifest from this jar file into the directory specified by dir.
    */
    public void unarchiveManifest(File dir) throws Exception {
        if (!canceled) unarchiveFileToDirectory(JarManifest.getManifestPathname(), dir);
    }

    /**
        @return the number of files in this jar archive
    */
    public int getCount() {
        return getPathnames().size();
    }

    /**
        @return as a Vector of relative pathnames for the files archived in this jar file.
    */
    public Vector getPathnames() {
        Vector pathnames = new Vector();
        Enumeration entryEnum = null;

        // For a jar with a manifest, the listed names come from the manifest's sections, not the
        // zip directory, so an entry with no section is never returned. If canceled partway, the
        // partial list is returned.
        if (manifest.isJar()) {
            entryEnum = manifest.getItems().elements();
        } else if (zFile != null) {
            entryEnum = zFile.entries();
        }

        if (entryEnum != null) {
            while (entryEnum.hasMoreElements() && !canceled) {
                String filepath;

                if (manifest.isJar()) {
                    Properties section = (Properties)entryEnum.nextElement();
                    filepath = section.getProperty(JarManifest.Name);
                } else {
                    ZipEntry entry = (ZipEntry) entryEnum.nextElement();
                    filepath = entry.getName();
                }

                if (!canceled) {
                    pathnames.addElement(filepath);
                }

                // Yields once per entry so other work keeps running while large archives are
                // listed.
                TimeSharer.yield();
            }
        }

        return pathnames;
    }

	/**
		Add the files archived in the jar plus the jar's manifest to the TempFiles list
	*/
	public static void addUnarchiveToTempFiles(String dir) {
		if (!canceled) addUnarchiveToTempFiles(new File(dir));
	}

	/**
		Add the files archived in the jar plus the jar's manifest to the TempFiles list
	*/
	public static void addUnarchiveToTempFiles(File dir) {
		try {
            File manifestFile = new File(dir, JarManifest.getManifestPathname());
			if (manifestFile.exists()) {
				// The manifest's parent directory is added before the manifest itself.
				if (!canceled) TempFiles.add(manifestFile.getParent());
				if (!canceled) TempFiles.add(manifestFile);
				JarManifest man = new JarManifest(manifestFile);
				Enumeration entryEnum = man.getItems().elements();
				while (entryEnum.hasMoreElements() && !canceled) {
					Properties section = (Properties)entryEnum.nextElement();
					String filepath = section.getProperty(JarManifest.Name);
					TempFiles.add(new File(dir, filepath));
					TimeSharer.yield();
				}
			}
		} catch (Throwable e) {
			log(e);
		}
	}

    /**
        Extract all the files in the jar into the directory
        specified by dir.
    */
    void extractFilesToDirectory(File dir) throws Exception {
        // getCount builds the full name list, and the loop below builds it a second time.
        if (getCount() > 0) {
            if (!canceled) dir.mkdirs();	// have to make root dir

            //	garbage collect to give us as much free mem as
            //	possible to avoid running out
            Runtime.getRuntime().gc();

            //	extract files into directory
            Enumeration entryEnum = getPathnames().elements();
            while (entryEnum.hasMoreElements() && !canceled) {
                String filepath = (String)entryEnum.nextElement();
                unarchiveFileToDirectory(filepath, dir);
            }
        }
    }

    /**
        See if the all the files in our file set actually exist in the
        specified directory
    */
    boolean filesActuallyExtracted(File dir) throws Exception {
        boolean ok = true;
        Enumeration entryEnum = getPathnames().elements();
        // Stops at the first missing file. A cancel also ends the loop with ok still true.
        while (ok && entryEnum.hasMoreElements() && !canceled) {
            String filepath = (String)entryEnum.nextElement();
            File f = new File(dir, filepath);
            ok = f.exists();
            TimeSharer.yield();
        }
        return ok;
    }

	/**
		Get the ZipEntry for the given pathname in this jar file
	*/
	public ZipEntry getZipEntry(String filepath) throws Exception {
		ZipEntry z = null;
		// Returns null once the jar has been switched to writing, because zFile is then closed.
		if (zFile != null) {
			try {
				if (!canceled) z = zFile.getEntry(filepath);
			} catch (Throwable e) {
				log(e);
				throw new Exception(
                    new StringBuffer("Unable to find ")
                        .append(filepath)
                        .append(" in ")
                        .append(jarFile.getPath())
                        .append(": ")
                        .append(e)
                        .toString()
                );
			}
		}
		return z;
	}

    /**
        Get an InputStream for the given pathname in this jar archive.
    */
    public InputStream getInputStream(String filepath) throws Exception {
        return getInputStream(getZipEntry(filepath));
    }

    /**
        Get an InputStream for the given pathname in this jar archive.
    */
    public InputStream getInputStream(ZipEntry entry) throws Exception {
        InputStream in = null;

        if (entry == null) {
            throw new Exception("Unable to get input stream from null ZipEntry ");
        }
        if (zFile == null) {
            throw new Exception(
                new StringBuffer("Unable to get input stream for ")
                    .append(entry.getName())
                    .append(" from null ZipFile ")
                    .toString()
            );
        }

        //	ZipEntryInputStream does the raw reading of the entry for us
        in = new ZipEntryInputStream(zFile, entry);

        if (in == null) {
            throw new Exception(
                new StringBuffer("Unable to get input stream for ")
                    .append(entry.getName())
                    .append(" in ")
                    .append(zFile.getName())
                    .toString()
            );
        }
        return in;
    }

    /**
        Get the File size for the given pathname in this jar archive.
    */
    public long getFileSize(String filepath) throws Exception {
        return getZipEntry(filepath).getSize();
    }

    /**
        Unarchive the specified pathname in this jar file to the specified directory, reading
        it through a filter that converts line endings if necessary.
    */
    public void unarchiveFileToDirectory(String filepath, String dirpath) throws Exception {
        if (!canceled) unarchiveFileToDirectory(filepath, new File(dirpath));
    }

    /**
        Unarchive the specified pathname in this jar file to the specified directory, reading
        it through a filter that converts line endings if necessary.
    */
    public void unarchiveFileToDirectory(String filepath, File dir) throws Exception {
        if (filepath == null) {
            throw new Exception(
                new StringBuffer("Unable to unarchive null pathname to ")
                    .append(dir.getPath())
                    .toString()
            );
        } else {
            logMsg("starting unarchiveFileToDirectory()");

            // The text sent to the display is either "Unarchiving:path" or just the last name
            // element. log(String) forwards it to the TextDisplayable, which JarInstaller counts
            // as one progress step per file.
            if (getUnarchivingText().length() > 0) {
                log(new StringBuffer().append(getUnarchivingText()).append(':').append(filepath).toString());
            } else {
                //	we may be confused if a backslash are in there, so replace them with
                //	whatever the current directory separator is
                String filename = filepath;
                filename = filename.replace('\\', File.separatorChar);
                filename = filename.replace('/', File.separatorChar);

                //	get the last filename element
                File f = new File(filename);
                if (f != null && f.getName().length() > 0) {
                    log(f.getName());
                } else {
                    log(filename);
                }
            }

            try {
                logMsg(new StringBuffer("filepath is ").append(filepath).toString());

                //	make sure we use the correct filepath separator, which may be different
                //	on other platforms
                filepath = filepath.replace('\\', '/');

                //	get the zip entry
                ZipEntry entry = getZipEntry(filepath);
                if (entry == null) {
                    throw new Exception(new StringBuffer("unable to get ").append(filepath).toString());
                }

                //	get the input stream
                InputStream zin = getInputStream(entry);

                //	change line endings if necessary
                LineEndingInputFilter in = new LineEndingInputFilter(filepath, zin);
                logMsg("instantiated LineEndingInputFilter");

                //	use local filepath separator
                String localPath = filepath.replace('/', File.separatorChar);
                File f = new File(dir, localPath);
                // Comparing canonical paths rejects names such as "../x" or links that resolve
                // outside dir. The "." child canonicalizes to dir itself.
                if (!isInsideDirectory(new File(dir, "."), f)) {
                    throw new Exception(new StringBuffer("entry is outside of target directory: ").append(filepath).toString());
                }
                logMsg(new StringBuffer("adding file: ").append(f.getPath()).toString());
                // Recorded before copying, so getFiles also lists files whose copy failed.
                files.addElement(f);

                //	have to get any directories in the pathname
                File parent = new File(f.getParent());
                if (!canceled) parent.mkdirs();

                //	setup the output stream
                FileOutputStream out = new FileOutputStream(f);

                if (!canceled) {
                    //	copy the stream to file, changing line endings if necessary
                    logMsg("starting to copy stream");
                    FileSystem.copyStreams(in, out);
                    logMsg("finished copying stream");
                }

                //	clean up
                out.close();
                in.close();
                zin.close();
                logMsg("finished unarchiveFileToDirectory()");
            } catch (Throwable e) {
                log(e);
                throw new Exception(
                    new StringBuffer("Unable to copy ")
                        .append(filepath)
                        .append(" from ")
                        .append(jarFile.getPath())
                        .append(" to ")
                        .append(dir.getPath())
                        .append(": ")
                        .append(e)
                        .toString()
                );
            }
        }
    }

    /**
     * A separator is appended before the prefix test so a sibling does not match. With base
     * "/a/b", "/a/bc/x" fails because it does not start with "/a/b/". A root path that already
     * ends in a separator is left as is.
     */
    private static boolean isInsideDirectory(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return f.getCanonicalPath().startsWith(basePath);
    }

    public void archiveAs(String pathname, String newname) throws Exception {
        if (!canceled) archiveAs(new File(pathname), newname);
    }

    public void archiveAs(File f, String newname) throws Exception {
        if (!canceled) archiveAs(f, newname, null);
    }

    /**
        Archive the specified file or directory into this JarFile as specified by the new name.
    */
    public void archiveAs(File f, String newname, File baseDir) throws Exception {
        if (!canceled) addFile(f, newname, baseDir);
    }

    public void archive(String pathname) throws Exception {
        if (!canceled) archive(null, pathname);
    }

    public void archive(File f) throws Exception {
        // When f is a directory, it becomes its own base, so its contents are stored relative to
        // it and its own name is not used.
        if (!canceled) archive(f, null, f.getPath());
    }

    public void archive(File baseDir, String pathname) throws Exception {
        if (!canceled) archive(null, baseDir, pathname);
    }

    /**
        Archive the specified file or directory into this JarFile as specified by the file pathname.
    */
    public void archive(File f, File baseDir, String pathname) throws Exception {
        // With no File given, the pathname names the source, and it is also the entry name when
        // there is no base directory.
        if (f == null) f = new File(pathname);
        if (!f.exists()) {
            throw new FileNotFoundException(f.getPath());
        }
        // A directory given without a base becomes the base, so its children are stored without
        // its own name as a prefix.
        if (f.isDirectory() && baseDir == null) {
            baseDir = f;
        }
        String jarname = baseFilename(baseDir, f, pathname);
        if (!canceled) addFile(f, jarname, baseDir);
    }

    /**
        Archive an individual file into this JarFile as the specified filename.
    */
    void addFile(File fromFile, String toFilename, File baseDir) throws Exception {
        log(new StringBuffer("Archiving to ").append(jarFile.getName()).append(": ").append(fromFile.getName()).toString());
        // Directories are walked recursively. Only regular files become entries; directories get
        // no entry of their own.
        if (fromFile.isDirectory()) {
            File dir = fromFile;

            String[] filenames = dir.list();

            for (int i = 0; i < filenames.length && !canceled; ++i) {
                String filename = filenames[i];
                File f = new File(dir, filename);
                //	without a base directory, the entries go under the directory's own name
                String zipname = baseFilename(baseDir, f, toFilename + '/' + filename);

                if (!canceled) addFile(f, zipname, baseDir);
            }
        } else {
            baseFilename(baseDir, fromFile, toFilename);

            FileInputStream fIn = new FileInputStream(fromFile);

            //	If the file is compressed, then it won't compress at the same rate,
            //	so we simply need to set the compression method for this file to STORED.
            String name = toFilename.toLowerCase();
            // STORED entries need the size and CRC before any data is written, so the whole file
            // is read once here for the CRC.
            if (	name.endsWith(".jar")
                ||	name.endsWith(".zip")
                ||	name.endsWith(".gz")
                ||	name.endsWith(".taz")
                ||	name.endsWith(".lzh")
                ||	name.endsWith(".gif")
                ||	name.endsWith(".jpeg")
                ||	name.endsWith(".jpg")
            ) {
                getOutputStream().setMethod(ZipOutputStream.STORED);
                openStoredEntry(toFilename, fromFile.length(), FileSystem.getCrc(fromFile));
            } else {
                openEntry(toFilename, fromFile.length());
            }

            if (!canceled) {
                //	copy the stream into the current entry
                archiveStream(toFilename, fIn);
            } else {
                fIn.close();
            }

            closeEntry();

            //	Resume compressing all the following files
            getOutputStream().setMethod(ZipOutputStream.DEFLATED);
        }
    }


    /**
        Get the file name for the specified file.
        <p>
        In a jar file, which is accessible from one or more
        root directories, there may be a set of default directories
        to search for the files, e.g.,

             locale.gif
             help/locale_help.html
             conf/preferences.xml

        On your machine, you might access these files using a
        base directory of

             /opt/myApp

        In this case, you would end up with the following
        full path names,

             /opt/myApp/locale.gif
             /opt/myApp/help/locale_help.html
             /opt/myApp/conf/preferences.xml

        In this case, when you complete creating a jar for the application,
        the full path names to all the files that must be included in the jar
        can be converted using this method to the relative names,

             locale.gif
             help/locale_help.html
             conf/preferences.xml

        which can be used in the java Jarfile class for both
        jar creation and extraction.
        <p>
        If the baseDir is null, there should not be anything to
        strip off.
    */
    String baseFilename(File baseDir, File f, String pathname) throws Exception {
        // When baseDir is set, the pathname argument is ignored and the result comes from f's
        // canonical path. With base "/opt/myApp" and f "/opt/myApp/help/a.html", the "+ 1" also
        // drops the separator and gives "help/a.html". The result keeps the platform separator;
        // openEntry turns it into '/'.
        if (baseDir != null) {
            //
            //	Strip off that portion of the filename which is specified by
            //	baseDir. Strip off an optional path separator character first.
            //
            String basePath = baseDir.getCanonicalPath();
            pathname = f.getCanonicalPath();

            // If f is the base itself, the full canonical path is kept. Step two then turns
            // "/opt/myApp" into "opt/myApp".
            if (	pathname.startsWith(basePath)
                &&	!pathname.equals(basePath)
            ) {
                pathname = pathname.substring(basePath.length() + 1, pathname.length());
            }
            if (	pathname.startsWith(File.separator)
                &&	pathname.length() > File.separator.length()
            ) {
                pathname = pathname.substring(File.separator.length(), pathname.length());
            }
        }

        return pathname;
    }

    /**
        Archive an individual stream into this JarFile as the specified filename.
    */
    public void archiveStream(String pathname, InputStream in) throws Exception {
		// Data is copied in chunks of up to 30000 bytes. Writing through the entry stream feeds
		// both digests. A read count of zero or less ends the copy.
		final int MaxBytes = 30000;
		byte[] bytes = new byte[MaxBytes];

		int bytesRead = FileSystem.read(in, bytes);

		while (bytesRead > 0 && !canceled) {
			if (!canceled) {
				//	copy the bytes into the current entry
				getEntryOutputStream().write(bytes, 0, bytesRead);
			}

			TimeSharer.yield();

			if (!canceled) {
				bytesRead = FileSystem.read(in, bytes);
			}
		}

		//	clean up
		in.close();
    }

	/**
		Get the base64 encoded value of the message digest of the given DigestOuputStream
	*/
	String base64(DigestOutputStream out) {
		return Base64.toString(out.getMessageDigest().digest());
	}

	/**
		Open the current jar file file, wherever we are in it, clearing
		the contents of our manifest as we do so.
	*/
	ZipOutputStream getOutputStream() throws Exception {
		// The first write on a JarFile closes any read handle and truncates the file, and the
		// manifest is cleared. Anything the jar held before is gone, and reads after this find no
		// entries.
		if (zOut == null) {
			//	if we were reading, close current file
			if (zFile != null) {
				zFile.close();
				zFile = null;
			}
			if (fOut != null) {
				fOut.close();
				fOut = null;
			}
			//	open it for writing
			fOut = new FileOutputStream(jarFile);
			zOut = new ZipOutputStream(fOut);
			//	we're starting over with this as a new jar file
			manifest.clear();
		}
		return zOut;
	}

	/**
		Open a regular compressed entry of unknown size in this jar for later writing.
	*/
	public void openEntry(String pathname) throws Exception {
        // -1 leaves the size unset; DEFLATED entries do not need it in advance.
        openEntry(pathname, -1);
	}

	/**
		Open a regular compressed entry in this jar for later writing.
	*/
	public void openEntry(String pathname, long size) throws Exception {
		//	this is what the util package likes
		entryPathname = pathname.replace(File.separatorChar,'/');
		ZipEntry zEntry = new ZipEntry(entryPathname);
		if (size >= 0) zEntry.setSize(size);
		getOutputStream().putNextEntry(zEntry);
		setEntryOut();
	}

	/**
		Open a non-compressed entry in this jar for later writing.
		We have to know the size, crc, etc., ahead of time for these.
	*/
	public void openStoredEntry(String pathname, long size, long crc) throws Exception {
		//	this is what the util package likes
		entryPathname = pathname.replace(File.separatorChar,'/');
		ZipEntry zEntry = new ZipEntry(entryPathname);
		// ZipOutputStream rejects a STORED entry whose size or CRC is unset when it is opened.
		zEntry.setSize(size);
		zEntry.setCrc(crc);
		zEntry.setMethod(ZipOutputStream.STORED);
		getOutputStream().putNextEntry(zEntry);
		setEntryOut();
	}

	void setEntryOut() throws Exception {
		// New digests are made for each entry, so each value covers only that entry's bytes. "SHA"
		// is SHA-1 in the standard providers.
		MessageDigest sha = MessageDigest.getInstance("SHA");
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		shaOut = new DigestOutputStream(getOutputStream(), sha);
		// Bytes written to entryOut update MD5, then SHA, and then reach the zip stream, so both
		// digests see the same data.
		entryOut = new DigestOutputStream(shaOut, md5);
	}

	/**
		We're done writing to the current entry, so close it off now.
	*/
	public void closeEntry() throws Exception {
		getOutputStream().closeEntry();

        // digest() also resets each digest. The section is kept in memory and only reaches the jar
        // when close writes the manifest.
        Properties section = new Properties();
        section.put(JarManifest.Name, entryPathname);
        section.put(JarManifest.DigestAlgorithms, "SHA MD5");
        section.put(JarManifest.SHADigest, base64(shaOut));
        section.put(JarManifest.MD5Digest, base64(entryOut));

		manifest.addSection(section);
	}

	/**
		Set the cancel state of any ongoing operations.
	*/
	public void setCancel(boolean c) {
		// Writes the static flag, so it affects every JarFile, not just this one.
		canceled = c;
		if (manifest != null) {
			manifest.setCancel(canceled);
		}
	}

	/**
		Return true if they have canceled any operations we're in the
		middle of.
	*/
	public boolean isCanceled() {
		return canceled;
	}

	/**
		Set the TextDiplayable
	*/
	public static void setTextDisplay(TextDisplayable td) {
		textDisplay = td;
	}

	/**
		Get the TextDiplayable
	*/
	public static TextDisplayable getTextDisplay() {
		return textDisplay;
	}

	/**
		Get the output stream for the current entry.
	*/
	public OutputStream getEntryOutputStream() {
		return entryOut;
	}

    /**
        Get a Vector of archived Files.
    */
    public Vector getFiles() {
        return files;
    }

    /**
        Set the message to use when unarchiving.
    */
    public void setUnarchivingText(String newText) {
        UnarchivingText = newText;
    }

    /**
        Get the message to use when unarchiving.
    */
    public String getUnarchivingText() {
        return UnarchivingText;
    }

    // ------------------------------------------------------
    // logging
    // ------------------------------------------------------
    static Log jarLog = null;

    private static final void logMsg(String s) {startLog(); jarLog.write(s);}
    /**
     * Only messages that go through this overload reach the display; logMsg writes to the log file
     * alone.
     */
    private static final void log(String s) {logMsg(s); if(textDisplay != null && !canceled) textDisplay.displayText(s);}
    private static final void log(Exception e) {startLog(); jarLog.write(e);}
    private static final void log(Throwable e) {startLog(); jarLog.write(e);}
    private static final void startLog() {if(jarLog == null) {jarLog = new Log("jarFile");}}


    // ---------------------------------------------
    // constructors and finalization
    // ---------------------------------------------

    /** Construct an archive for the specified file name */
    public JarFile(String pathname) throws Exception {
        this(new File(pathname));
    }


    /** Construct an archive for the specified file name in the given directory */
    public JarFile(File dir, String filename) throws Exception {
        this(new File(dir, filename));
    }

    /** Construct an archive for the specified file */
    public JarFile(File f) throws Exception {
        try {
            jarFile = f;
            zFile = null;
            zOut = null;
            manifest = null;
            files = new Vector();
            // Resets the shared cancel flag, which clears a cancel requested on any other
            // instance.
            canceled = false;
            if (jarFile.exists()) {
                try {
                    // A file that exists but is not a valid zip is deleted, and the object starts
                    // as a new, empty jar at the same path.
                    zFile = new ZipFile(jarFile);
                } catch (ZipException ze) {
                    //	This may perhaps be an invalid file, so log it
                    //	and start over with an empty one.
                    log(ze);
                    if (zFile != null) {
                        try {
                            zFile.close();
                        } catch (Throwable zfe) {
                            log(zfe);
                        }
                        zFile = null;
                    }
                    //	Delete the invalid file.
                    String path = jarFile.getPath();
                    jarFile.delete();
                    jarFile = new File(path);
                }
            }
            // zFile is null here for a new or deleted jar, and the manifest then starts empty.
            manifest = new JarManifest(zFile);
        } catch (Exception e) {
            log(e);
            throw e;
        }
    } // JarFile()

} // JarFile class
