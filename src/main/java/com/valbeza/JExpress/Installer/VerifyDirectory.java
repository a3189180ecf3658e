package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsDirs;
import com.valbeza.ui.DirectorySelectionDialog;
import com.valbeza.ui.UiPopups;
import com.valbeza.util.PropertyList;

import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;

/**
    VerifyDirectory tests directory names.
 */

public class VerifyDirectory implements InstallPropertyNames, JExpressConstants {
    private static boolean warnedUser = false;
    private static Log log = null;

    /**
       "Tests dirName for the right syntax, and verifies the user can write to it.
        <br>
        If it's ok, the directory is stored in properties as the application directory.
        Otherwise the user is warned, unless the installer is running in silent mode
        or the user was already asked about the directory.
       */
    public static boolean isOk(String dirName, String component, PropertyList properties) {
        // warnedUser is static and reset here on every call. existingDirOk sets it only when it
        // has already asked the user about overwriting an existing directory, so a "No" answer
        // does not also show the WriteProtected note below.
        warnedUser = false;
        File newDir = dirNameTestOk(dirName, properties);
        boolean ok = false;
        if(newDir != null)
            ok = true;
        if(ok) {
            // make the directory exists
            newDir.mkdirs();
            properties.setProperty("applicationDirectory", newDir.getPath());
            if (!(CustomInstaller.multipleDirInstall() || CustomInstaller.multipleComponents())) {
                logMessage("got a good install dir: " + newDir.getPath());
            } else {
                // With multiple directories or components, the path is stored both under the plain
                // key and under the key with the component name appended.
                properties.setProperty("applicationDirectory" + component, newDir.getPath());
                logMessage(component + ": " + newDir.getPath());
            }
            setJvmInstallDir(component, newDir, properties);
        } else if(warnedUser == false) {
            boolean silentInstall = properties.getBooleanProperty("silentInstall", false);
            if(silentInstall == false)
                UiPopups.note(CustomInstaller.getLocalizedString("WriteProtected"),CustomInstaller.getLocalizedString("Ok"));
            logMessage("unable to create a file in " + dirName);
        }
        return ok;
    }

	/**
       "Returns the path of the default directory where we think the user wants to install the application.  Uses the application directory from a prior install if there is one, otherwise defaultApplicationDirectory, the package name, user.home or user.dir."
	*/
    public static String getInitialDir(String component, PropertyList properties) {
		String dirPath = null;
		boolean dirPredefined = false;
        logMessage("getting initial install dir");
        if (CustomInstaller.multipleDirInstall()) {
            dirPath = properties.getProperty("applicationDirectory" + component);
            logMessage("trying applicationDirectory" + component + ": " + dirPath);
        } else {
            dirPath = properties.getProperty("applicationDirectory");
            logMessage("trying applicationDirectory: " + dirPath);
        }
        if (dirPath == null) {
            dirPath = properties.getProperty("oldApplicationDirectory");
            logMessage("trying oldApplicationDirectory: " + dirPath);
        }
        // A directory from this or a prior install counts as predefined, and predefined
        // directories never get the component subdirectory appended.
        if (dirPath != null) {
            // use directory from previous user-selected installation
            dirPredefined = true;
        }
        logMessage("dir predefined: " + dirPredefined);
		if (dirPath == null) {
            String defaultDir = properties.getProperty("defaultApplicationDirectory");
			dirPath = getDirPath(defaultDir);
		}
		if (dirPath == null) {
            String packageName = properties.getProperty("safePackageName");
			dirPath = getDirPath(packageName);
		}
		if (dirPath == null) {
			dirPath = getDirPath(System.getProperty("user.home"));
		}
		if (dirPath == null) {
			dirPath = getDirPath(System.getProperty("user.dir"));
		}
        if (dirPath != null) {
            logMessage("initial dir: " + dirPath);
            // Add the component as a subdirectory when the dir wasn't predefined
            // and we're installing multiple directories or components
            if (dirPredefined == false && (CustomInstaller.multipleDirInstall() || CustomInstaller.multipleComponents())) {
                File subdir = new File(dirPath, component);
                if (testDir(subdir)) {
                    dirPath = subdir.getPath();
                    logMessage("adding component to dir: " + dirPath);
                } else
                    logMessage("unable to add " + component + " to dir name");
            }
        } else
            logMessage("unknown initial dir");
		return dirPath;
	}
	
	/**
       "Show the user a file-open dialog, starting them in defaultDirectory.  Returns the file the user selected, but returns null if the user cancels the dialog"
	*/
    public static File browse(Container parent, File defaultDirectory, PropertyList properties) {
		DirectorySelectionDialog fileDialog = new DirectorySelectionDialog(parent);
		DirectorySelectionDialog.setDefaultDirectory(defaultDirectory);
		fileDialog.setDirectoriesOnly(true);
		fileDialog.setPrompt(CustomInstaller.getLocalizedString("SelectDir"));
		fileDialog.show();
		File newDir = fileDialog.getSelection();
		if (newDir != null) {
            String defaultDirName = getDefaultSubdir(properties);
            String newDirName = newDir.getPath().toLowerCase();
			logMessage("defaultDirName: " + defaultDirName);
			logMessage("newDirName: " + newDirName);
            // The comparison ignores case. If the selection does not already end with the default
            // subdirectory, that subdirectory is appended, but only when the parent/subdir
            // combination passes the write test. For example, "C:\Tools" with "MyApp" becomes
            // "C:\Tools\MyApp". newDirName is used here only as a success flag.
            if (defaultDirName != null && !newDirName.endsWith(defaultDirName.toLowerCase())) {
				logMessage("newDirName doesn't end with defaultDirName");
                newDirName = parentDirOk(newDir, defaultDirName);
                if (newDirName != null && newDirName.length() > 0) {
					newDir = new File(newDir, defaultDirName);
					logMessage("added defaultDirName to newDirName: " + newDir.getPath());
				} else
					logMessage("new directory name is not ok");
			}
		}
		return newDir;
	}
    
	/**
       "Returns the file for the dirName as long as it's ok for us to install to that directory."
	*/
    public static File dirNameTestOk(String dirName, PropertyList properties) {
        // The one-argument form never overwrites silently. An existing directory prompts the user
        // unless silentInstall is set.
        final boolean SilentlyOverwrite = false;
        return dirNameTestOk(dirName, SilentlyOverwrite, properties);
    }
    
	/**
       "Returns the file for the dirName as long as it's ok for us to install to that directory.
        If overwriteSilently is true, then it returns the file even if the directory exists and
        the installer is not configured to run silently."
	*/
    public static File dirNameTestOk(String dirName, boolean overwriteSilently, PropertyList properties) {
		boolean ok = false;
		File newDir = null;
        File dir = null;
        if (dirName != null) {
            // Surrounding whitespace is trimmed. A null dirName fails without any test.
            dir = new File(dirName.trim());
            ok = true;
        }
		if (ok)
			ok = testDir(dir);
		if (ok)
			ok = dirOk(dir, overwriteSilently, properties);
		if (ok) {
			newDir = dir;
			logMessage(newDir.getPath() + " ok: " + ok);
		}
		return newDir;
	}
	
    private static final boolean dirOk(File newDir, boolean overwriteSilently, PropertyList properties) {
        boolean ok = false;
		if (newDir.exists() && newDir.isDirectory()) {
            ok = existingDirOk(newDir, overwriteSilently, properties);
		} else {
            // existed is read before mkdirs, so the finally block removes only a directory this
            // call created. A path that exists as a plain file fails mkdirs and returns false.
            boolean existed = newDir.exists();
            try {
                newDir.mkdirs();
                if (newDir.exists() && newDir.isDirectory()) {
                    ok = true;
                    logMessage("created " + newDir.getPath());
                } else {
                    // the directory disappeared, or we couldn't create it
                    ok = false;
                    logMessage("unable to create " + newDir.getPath());
                }
            } catch (Throwable t) {
				ok = false;
				logMessage("invalid directory name " + newDir.getPath());
			} finally {
				// if we just created the new directory, delete it
				if (!existed)
					newDir.delete();
			}
		}
        return ok;
	}
	
    private static final boolean existingDirOk(File newDir, boolean overwriteSilently, PropertyList properties) {
        boolean ok = false;
		// Ask the user whether to overwrite the existing directory
		if (newDir.isDirectory()) {
			logMessage(newDir.getPath() + " already exists");
            if (overwriteSilently) {
                ok = true;
				logMessage("silently overwrite it");
			} else {
                boolean silentInstall = properties.getBooleanProperty("silentInstall", false);
                if (silentInstall)
                    ok = true;
                else {
                    Object warnings[] = { newDir.getPath(), CustomInstaller.getLocalizedString("DirectoryExists") };
                    ok = UiPopups.ask(warnings, CustomInstaller.getLocalizedString("Question"), CustomInstaller.getLocalizedString("Yes"), CustomInstaller.getLocalizedString("No"));
                    logMessage("overwrite: " + String.valueOf(ok));
                    warnedUser = true;
                }
			}
		} else {
			ok = false;
			logMessage(newDir.getPath() + " exists, but it's not a directory");
		}
        return ok;
	}	
	
    /** Returns a usable directory path for defaultDir, or null if there is none */
    private static final String getDirPath(String defaultDir) {
		String dirPath = null;
        if (defaultDir != null && defaultDir.length() > 0) {
            boolean done = false;
            String colon = ":";
            File newDirectory = null;
            
			// make sure the default location has correct separators, in case
			// it was written on a non-windows system or hand-edited on a windows system
            defaultDir = defaultDir.replace('/', File.separatorChar);
            defaultDir = defaultDir.replace('\\', File.separatorChar);
            
            // Under Windows, you can reference like:
            // d:foo.bat.  And Java happily uses this as if it's d:\foo.bat.
            
            // d:directory, or c:\dir/subdir
            if ((defaultDir.length() >= 2) && colon.equals(defaultDir.substring(1, 2))) {
                // win32?
                if (OS.isWindows()) {
					// d:, or d:documents
                    if ((defaultDir.length() >= 3) && !File.separator.equals(defaultDir.substring(2, 3))) {
						String newDir = defaultDir.substring(0, 2) + File.separator + defaultDir.substring(2);
						defaultDir = newDir;
					} else if (defaultDir.length() == 2) {
						defaultDir += File.separator;
					}
                    File dir = new File(defaultDir);
                    if (testDir(dir)) {
                        done = true;
						newDirectory = dir;
                    }
                } else {
                    // ignore the drive, just use the subdirectory
                    if (defaultDir.length() > 3) {
                        defaultDir = defaultDir.substring(2);
                    } else {
                        defaultDir = "";
                    }
                }
            }
            
            if (!done) {
				// on windows, a leading separator refers to the current drive
				if (defaultDir.startsWith(File.separator)) {
					if (OS.isWindows()) {
						File newDir = new File(System.getProperty("user.dir"));
						String newDirName;
						try {
							newDirName = newDir.getCanonicalPath();
						} catch(Throwable e) {
							newDirName = newDir.getAbsolutePath();
						}
						if (newDirName.length() >= 2 && colon.equals(newDirName.substring(1, 2))) {
							// A leading separator gets the drive of the current directory. For
							// example, user.dir "C:\work" and "\Apps" give "C:\Apps". The
							// canonical path is preferred, and the absolute path is used if
							// canonicalization throws.
							defaultDir = newDirName.substring(0, 2) + defaultDir;
						}
						File dir = new File(defaultDir);
						if (testDir(dir)) {
							done = true;
							newDirectory = dir;
						}
					} else {
						File dir = new File(defaultDir);
                        if (testDir(dir)) {
                            done = true;
							newDirectory = dir;
                        }
					}
				} else {
					// relative name, so add a parent directory
					newDirectory = addParentDir(defaultDir);
                }
            }
            
			if (newDirectory != null) {
				dirPath = newDirectory.getPath();
				logMessage("possible new directory: " + dirPath);
			} else {
				logMessage("unable to get a possible directory name for defaultDir: " + defaultDir);
			}
        }  else
            logMessage("bad defaultDir name");
        return dirPath;
    }
    
    private static final File addParentDir(String defaultDir) {
        File rootDirectory = null;

		logMessage("adding a parent directory to " + defaultDir);

        // Windows order: the directory returned by WindowsDirs.getProgramManagerDirectory, then
        // "C:\Program Files", then user.home, then user.dir. Each is kept only if
        // parent/defaultDir passes testDir.
        if (OS.isWindows()) {
			String parentDir = null;

			try {
				parentDir = WindowsDirs.getProgramManagerDirectory();
				logMessage("windows dir: " + parentDir);
			} catch(Throwable e) {
				logMessage("unable to get windows dir from registry");
			}
			
			if (parentDir == null || parentDir.length() <= 0) {
				parentDir = "C:\\Program Files";
				logMessage("trying standard program files directory " + parentDir);
			}
			parentDir = parentDirOk(parentDir, defaultDir);
			if (parentDir == null) {
				File homeDir = new File(System.getProperty("user.home", File.separator));
				parentDir = parentDirOk(homeDir, defaultDir);
			}
			if (parentDir == null) {
				File dir = new File(System.getProperty("user.dir", File.separator));
				parentDir = parentDirOk(dir, defaultDir);
			}
			if (parentDir != null)
				rootDirectory = new File(parentDir);
        } else if (OS.isUnix()) {
			String parentDir = null;
			String homeDir = System.getProperty("user.home", File.separator);
			
			// on OS X, try /Applications, then [$user_home]/Applications
			if (OS.isMacOsX()) {
				String AppDirName = "Applications";
				parentDir = parentDirOk(File.separator + AppDirName, defaultDir);
				if (parentDir == null) {
					File dir = new File(homeDir, AppDirName);
					parentDir = parentDirOk(dir, defaultDir);
				}
			}
			// nope
			if (parentDir == null) {
				File installDir = getUnixInstallRootDir(defaultDir);
				if (installDir != null)
					parentDir = parentDirOk(installDir, defaultDir);
			}
			// nope, use home directory
			if (parentDir == null) {
				parentDir = parentDirOk(System.getProperty("user.home", File.separator), defaultDir);
			}
			// nope, use current directory
			if (parentDir == null) {
				parentDir = parentDirOk(System.getProperty("user.dir", File.separator), defaultDir);
			}
			if (parentDir != null)
				rootDirectory = new File(parentDir);
		} else {
			// Other systems use user.dir without any write test.
			String dirName = System.getProperty("user.dir", File.separator);
			rootDirectory = new File(dirName);
        }
        // The result is parent + defaultDir, for example "/usr/local" + "myapp" gives
        // "/usr/local/myapp"; it is null when no parent passed the write test.
        File newDirectory = null;
        if (rootDirectory != null)
            newDirectory = new File(rootDirectory, defaultDir);
        return newDirectory;
    }
    
    private static final File getUnixInstallRootDir(String defaultDir) {
		// These are tried in this order: /usr/local/bin, /usr/local, /opt (only if it exists),
		// then user.home.
		String UsrLocalBinDir = "/usr/local/bin";
		String UsrLocalDir = "/usr/local";
		String OptDir = "/opt";
		File dir = null;

		String parentDir = null;
		if (parentDir == null) {
			parentDir = parentDirOk(UsrLocalBinDir, defaultDir);
		}
		if (parentDir == null) {
			parentDir = parentDirOk(UsrLocalDir, defaultDir);
		}
		if (parentDir == null) {
			File optDir = new File(OptDir);
			if (optDir.exists()) {
				parentDir = parentDirOk(optDir, defaultDir);
			}
		}
		if (parentDir == null) {
			String homeDir = System.getProperty("user.home");
			if (homeDir != null && homeDir.length() > 0)
				parentDir = parentDirOk(homeDir, defaultDir);
		}

        if (parentDir != null)
			dir = new File(parentDir);
		return dir;
    }

	/**
	 * The canonical path is preferred, and the absolute path is used if canonicalization throws.
	 */
	private static final String parentDirOk(File parentDir, String defaultDir) {
		String parentDirName;
		try {
			parentDirName = parentDir.getCanonicalPath();
		} catch(Throwable e) {
			parentDirName = parentDir.getAbsolutePath();
		}
		return parentDirOk(parentDirName, defaultDir);
	}

    /**
     * Returns the parent name itself, not parent/defaultDir, when parent/defaultDir passes
     * testDir; otherwise returns null.
     */
    private static final String parentDirOk(String parentDir, String defaultDir) {
        String dirName = null;

		logMessage("testing parent dir: " + parentDir);
		File dir = new File(parentDir, defaultDir);
		if (testDir(dir))
			dirName = parentDir;

        boolean found = false;
        if (dirName != null)
            found = true;
        logMessage("parent dir ok: " + found);
		return dirName;
    }

    private static final boolean testDir(File newDir) {
		boolean ok = false;
        boolean dirExists = newDir.exists();
        logMessage("testing dir: " + newDir.getPath());
        logMessage("dir exists: " + dirExists);

        // create a directory underneath newDir, to test that we can create directories
        File dir = new File(newDir, "zosJexTest");
        dir.mkdirs();
        if (dir.exists() && dir.isDirectory()) {
            // Remove the probe subdirectory before the file test, so that newDir is empty again
            // when the cleanup below tries to delete it.
            dir.delete();
            logMessage("created/deleted subdirectory");
			ok = testFile(newDir);
        } else {
			ok = false;
			logMessage("tested creating new directory ok: " + ok);
		}
		// Delete newDir only if this test created it. File.delete removes a directory only when it
		// is empty, so a directory that already held files is never touched.
		if (!dirExists && newDir.exists()) {
            newDir.delete();
            logMessage("deleted " + newDir.getPath());
        }
		logMessage(newDir.getPath() + " ok: " + ok);
		return ok;
	}
	
	private static final boolean testFile(File dir) {
		boolean ok = false;

        // try to create a sample file to ensure that we have permission
        // to create files in this directory
		// (directory permissions != file creation permissions)
		logMessage("test creating a file in: " + dir.getPath());
		File testFile = new File(dir, "zosJexTest.txt");
		try {
			// Remove any stale probe file first. If it cannot be deleted, the directory is treated
			// as not writable.
			testFile.delete();
			if (testFile.exists()) {
				ok = false;
				logMessage("unable to delete test file");
			} else {
			    // write(int) writes only the low 8 bits, so 999 (0x3E7) puts the single byte 0xE7
			    // (231) in the file. Success needs length > 0 and a successful delete afterwards.
			    int testData = 999;
				FileOutputStream out = new FileOutputStream(testFile);
				try {
					out.write(testData);
				} finally {
					out.close();
				}
				boolean written = false;
				if (testFile.exists()) {
					if (testFile.length() > 0)
						written = true;
				}
				ok = written;
				logMessage("wrote file: " + ok);
				if (ok) {
					testFile.delete();
					ok = !testFile.exists();
					logMessage("deleted file: " + ok);
				}
			}
		} catch(Throwable e) {
			ok = false;
			logMessage("unexpected error testing file");
		}
        return ok;
    }

    /**
     * Only a relative default name counts as a subdirectory. Names starting with a separator, or
     * on Windows with a drive spec, return null so that browse appends nothing.
     */
    private static final String getDefaultSubdir(PropertyList properties) {
        String defaultDirName = properties.getProperty("defaultApplicationDirectory");
        String defaultSubdirName = null;
        if (defaultDirName != null && defaultDirName.length() > 0) {
            // make sure the default directory name has correct separators, in case
            // it was written on a non-windows system or hand-edited on a windows system
            String colon = ":";
            defaultDirName = defaultDirName.replace('/', File.separatorChar);
            defaultDirName = defaultDirName.replace('\\', File.separatorChar);
            
            // The drive check applies only on Windows. Elsewhere "c:\x" becomes "c:/x" and is
            // treated as relative.
            if (OS.isWindows() && (defaultDirName.length() >= 2)
                && colon.equals(defaultDirName.substring(1, 2))) {
                // windows fully-qualified name.  UNC names aren't handled here.
                defaultSubdirName = null;
                logMessage("default directory name starts with drive spec");
            } else if (defaultDirName.startsWith(File.separator)) {
                defaultSubdirName = null;
                logMessage("default directory name starts with file separator");
            } else {
                defaultSubdirName = defaultDirName;
                logMessage("default directory name: " + defaultSubdirName);
            }
        } else
            logMessage("no default directory name defined");
        return defaultSubdirName;
    }

    private static final void setJvmInstallDir(String component, File newDir, PropertyList properties) {
        boolean jvmInstalledInTempDir = properties.getBooleanProperty("nativeJvmInstalledInTemp", false);
        if (jvmInstalledInTempDir && (CustomInstaller.multipleComponents())) {
            // the jvm was installed in the temp dir, so point the predefined
            // jvm install dir at the parent of the component's directory
            String appDir = newDir.getPath();
            // This cuts the path at the last separator+component. For example, appDir
            // "/opt/app/core" with component "core" becomes "/opt/app". Then "[$AppDir]/jre" gives
            // the subdir "/jre", and the result is "/opt/app/jre".
            int index = appDir.lastIndexOf(File.separator + component);
            if (index != -1) {
                appDir = appDir.substring(0, index);
                String predefinedJvmDir = properties.getProperty("predefinedJvmInstallDir", "");
                index = predefinedJvmDir.indexOf( AppDirVariable );
                if (index >= 0) {
                    index += AppDirVariable.length();
                    String subdir = predefinedJvmDir.substring(index);
                    File newJvmDir = new File(appDir, subdir);
                    properties.setProperty("predefinedJvmInstallDir", newJvmDir.getPath());
                }
            }
        }
    }
    
	/**
	 * The log named "directory" is created on first use and shared by all calls.
	 */
	private static final void logMessage(String message) {
		if (log == null)
			log = new Log("directory");
		log.write(message);
	}
}
