package com.valbeza.ui;

import com.valbeza.io.ExtensionFileFilter;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * A utility class for launching an external browser to display a URL.
 */
public class ExternalBrowser implements Runnable {
	
    static final boolean debugging = false;
	
    /**
     * Show a URL in an external browser.
     * If the browser is not set, the user will be asked for it.
     *
     * @param urlString a URL string to display
     */
	public void showURL(String urlString) {
		try {
			log("showing url: " + urlString);
			URL showUrl;
			if (getBaseURL() != null) {
				// The base URL resolves relative strings against the working directory; an
				// absolute URL string replaces it entirely.
				showUrl = new URL(getBaseURL(), urlString);
				log("url with baseUrl: " + showUrl.toString());
			} else {
				showUrl = new URL(urlString);
				log("url without baseUrl: " + showUrl.toString());
			}
			showURL(showUrl);
			// Records the URL even when no browser was found, since showURL(URL) only stores it
			// after an executable is set.
			url = showUrl;
			
		} catch (Throwable e) {
			noteUrlException(urlString, e);
			log(e);
		}
	}

    /**
     * Launch an external browser to show a URL.
     * If the browser is not set, the user will be asked for it.
     *
     * @param newUrl the URL to display
     */
	public void showURL(URL newUrl) {
		// May open dialogs; launching happens only if an executable exists afterwards, otherwise
		// the call silently does nothing.
		setExecutable();
		if (executable != null && executable.length() > 0) {
			url = newUrl;
			launchBrowser();
		}
	}
	
	
    /**
     * Set the executable for the external browser.  To ask for
     * this interactively, call setExecutable.
     *
     * @param e the external browser to use to show URLs
     */
	public void setExecutable(String e) {
		executable = e;
	}
	
    /**
     * Get the external browser. If it has not been set,
     * the user is asked to enter it.
     */
	public void setExecutable() {
		// An executable that was set but fails browserOk is replaced through the file dialog; if
		// the user cancels, the invalid value stays.
		if (executable != null && executable.length() > 0) {
			if (!browserOk(executable)) {
				String[] prompt = {
					executable + " is not valid.",
					"Please select another browser program"};
				UiPopups.note(prompt);
				selectExecutable();
			}
		} else {
			// Only when nothing was set is the platform default looked up, and the user asked only
			// if that lookup fails.
			executable = findExecutable();
			if (executable == null || executable.length() <= 0) {
				String[] notes = {
					"The help system uses your web", 
					"browser for maximum flexibility.", 
					" ",
					"In the next dialog box, please enter", 
					"the full pathname to your browser."};
				UiPopups.note(notes);
				selectExecutable();
			}
		}
	}
	
    /**
     * Get the external browser. If it has not been set, null is returned.
     */
	public String getExecutable() {
		return executable;
	}

    /**
     * Launch the browser. Use showURL to make sure the browser is found.
     * @see #showURL
     */
	public void run() {
		launchBrowser();
	}
	
    /**
     * Launch the browser. Use showURL to make sure the browser is found.
     * @see #showURL
     */
	public void launchBrowser() {
		// Requires url to be set; run() before showURL throws a NullPointerException here.
		String arg = url.toString();					
		
		String FilePrefix = "file:";
		String Slash = "/";
		// Local file URLs such as file:c:/...
		// get leading slashes added until they start with file:///
		if (arg.startsWith(FilePrefix)) {
			while (!arg.startsWith(FilePrefix + Slash + Slash + Slash)) {
				arg = FilePrefix + Slash + arg.substring(FilePrefix.length());
				log(" arg: " + arg);
			}
		}

		// If the filename has spaces, be sure to put the quotes
		// in the command with quotes around it; the executable itself stays unquoted.
		String browser = executable;
		if (browser.indexOf(" ") != -1 && !browser.startsWith("\"")) {
			browser = "\"" + browser + '"';
		}
		if (arg.indexOf(" ") != -1 && !arg.startsWith("\"")) {
			arg = "\"" + arg + '"';
		}

		try {
			// The command is a single string, so the quotes above are what keep paths with spaces
			// together as one argument.
			String command = browser + ' ' + arg;
			log("command: " + command);
			Exec.startAppWithoutWaiting(command);
		} catch (Throwable e) {
			noteUrlException(arg, e);
			log(e);
		}
	}
	
	public static String findExecutable() {
        String browserFilename = null;
        if (OS.isWindows()) {
			// The default value of the HTML file open command; cleanupBrowserFilename strips
			// quotes and "%1"-style arguments from it.
			browserFilename = WindowsRegistry.queryWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\htmlfile\\shell\\open\\command", "");
			browserFilename = cleanupBrowserFilename(browserFilename);
			// Falls back to the htmfile key when the htmlfile entry is missing or points nowhere
			// valid.
			if (!browserOk(browserFilename)) {
				browserFilename = WindowsRegistry.queryWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\htmfile\\shell\\open\\command", "");
				browserFilename = cleanupBrowserFilename(browserFilename);
			}
		} else if (OS.isMacOsX()) {
			browserFilename = findMacBrowser();
		} else if (OS.isUnix()) {
			// Returns null when that program is not in /usr/bin; other Unix browsers are not
			// searched.
			browserFilename = findUnixBrowser("netscape");
		}
		return browserFilename;
	}
	
	/**
	 * Accepts only an existing non-directory; on Mac OS X a ".app" bundle is first mapped to the
	 * executable inside it.
	 */
	public static boolean browserOk(String filename) {
		boolean ok = false;
		if (filename != null && filename.length() > 0) {
            File browserFile = new File(filename);
			if (OS.isMacOsX()) {
				if (browserFile.isDirectory() && filename.endsWith(".app")) {
					log("browser's dir: " + filename);
					filename = getMacBrowserExec(filename);
					if (filename != null && filename.length() > 0) {
						browserFile = new File(filename);
					}
				} else {
					log("browser's filename: " + filename);
				}
			}
            if (browserFile != null && !browserFile.isDirectory() && browserFile.exists()) {
				ok = true;
			}
		}
		return ok;
	}
	
	/**
	 * Show a dialog that lets the user select the executable for the browser.
	 */
	public boolean selectExecutable() {
		boolean ok = false;
		FileSelectionDialog fileDialog = new FileSelectionDialog();
		fileDialog.setPrompt("Select the executable file for your web browser");
		if (OS.isWindows()) {
			String extensions[] = new String[3];
			extensions[0] = "exe";
			extensions[1] = "bat";
			extensions[2] = "com";
			ExtensionFileFilter filter = new ExtensionFileFilter(extensions, "Executables");
			fileDialog.setFileFilter(filter);
			FileSelectionDialog.setDefaultDirectory("\\");
		} else if (OS.isMacOsX()) {
			FileSelectionDialog.setDefaultDirectory("/Applications");
		}
		fileDialog.show();
		File f = fileDialog.getSelection();
		if (f != null) {
			executable = f.getAbsolutePath();
			// A chosen ".app" bundle is a directory, so the executable inside it is used instead.
			if (OS.isMacOsX() && executable.endsWith(".app")) {
				executable = getMacBrowserExec(executable);
			}
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Returns browserDir unchanged when Info.plist is missing, unreadable or has no
	 * CFBundleExecutable entry.
	 */
	public static String getMacBrowserExec(String browserDir) {
		final String BundleExec = "cfbundleexecutable";
		final String StringBegins = "<string>";
		final String StringEnds = "</string>";
		String execPathname = browserDir;
		String execFilename = null;
		File contentsDir = new File(browserDir, "Contents");
		File infoFile = new File(contentsDir, "Info.plist");
		try {
			InputStream fIn = new FileInputStream(infoFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(fIn));
			boolean foundExec = false;
			String line = in.readLine();
			boolean done = (line == null);
			while (!done) {
				int i = -1;
                String lowerLine = line.toLowerCase();
				// The value must be on the line right after the key; any other line resets the
				// search.
				if (foundExec) {
					i = lowerLine.indexOf(StringBegins);
					if (i != -1) {
						log("found <string> at: " + i + " (in: " + line + ')');
						// If "</string>" is not on the same line, the rest of the line is taken as
						// the name.
						execFilename = line.substring(i + StringBegins.length());
						log("execFilename " + execFilename + " starts at: " + (i + StringBegins.length()));
						i = execFilename.indexOf(StringEnds);
						if (i != -1) {
							execFilename = execFilename.substring(0, i);
							log("execFilename " + execFilename + " end: " + i);
						}
						done = true;
						log("execFilename " + execFilename);
					} else {
						foundExec = false;
					}
				}
				if (!done) {
                    i = lowerLine.indexOf(BundleExec);
					if (i != -1) {
						foundExec = true;
						log("found " + line);
					}
				}
				line = in.readLine();
				if (!done) {
					done = (line == null);
				}
				Thread.yield();
			}
			// Streams are closed only on the normal path; an exception skips closing.
			in.close();
			fIn.close();
		} catch (Throwable e) {
		}
		if (execFilename != null) {
			File macDir = new File(contentsDir, "MacOs");
			File execFile = new File(macDir, execFilename);
			execPathname = execFile.getPath();
		}
		return execPathname;
	}
	
	static String cleanupBrowserFilename(String filename) {
		if (filename != null && filename.length() > 0) {
            // A leading quoted path, as in "\"C:\\x.exe\" %1", is reduced to the text between the
            // first two quotes.
            int index = filename.indexOf("\"");
			if (index == 0) {
                String newFilename = filename.substring(1);
				index = newFilename.indexOf("\"");
				if (index > 0) {
					filename = newFilename.substring(0, index);
				}
			}
			if (OS.isWindows()) {
				// Everything from the first "%" on is dropped, e.g. "C:\\x.exe %1" becomes
				// "C:\\x.exe".
				index = filename.indexOf("%");
				if (index >= 0) {
                    String newFilename = filename.substring(0, index);
					filename = newFilename.trim();
				}
			}
		}
		return filename;
	}
	
	static String findMacBrowser() {
		String pathname = null;
		pathname = getMacBrowser("/Applications/Safari.app/Contents/MacOs", "Safari"); 
		if (pathname == null) {
			pathname = getMacBrowser("/Applications/Mozilla.app/Contents/MacOs", "mozilla-bin"); 
		}
		if (pathname == null) {
			pathname = getMacBrowser("/Applications/FireFox.app/Contents/MacOs", "firefox-bin"); 
		}
		return pathname;
	}
	
	static String getMacBrowser(String dir, String filename) {
        String browserPathname = null;
        File f = new File(dir, filename);
		if (browserOk(f.getPath())) {
			browserPathname = f.getPath();
		}
		return browserPathname;
	}
	
	static String findUnixBrowser(String browser) {
		String pathname = null;
        File f = new File("/usr/bin", browser);
		if (browserOk(f.getPath())) {
			pathname = f.getPath();
		}
		return pathname;
	}
	
	void noteUrlException(String urlString, Throwable e) {
		String[] notes = {
			"Unable to show " + urlString + ": ",
			e.toString()
		};
		UiPopups.note(notes);
	}
	
	/**
	 * Computed once and cached; stays null if URL creation fails, so showURL then needs an
	 * absolute URL.
	 */
	URL getBaseURL() {
		if (baseUrl == null) {
            String dir = System.getProperty("user.dir", "");
			dir = dir.replace(File.separatorChar, '/');
			if (!dir.endsWith("/")) {
				dir += '/';
			}
			try {
				// The trailing 'x' makes the directory a path segment, so relative URLs resolve
				// inside it rather than beside it.
				String baseUrlString = "file:///" + dir + 'x';
				log("baseUrlString: " + baseUrlString);
				baseUrl = new URL(baseUrlString);
				log("base URL: " + baseUrl.toString());
			} catch (Throwable e) {
				log(e);
			}
		}
		return baseUrl;
	}

	static Log browserLog = null;
	String executable;
	URL baseUrl;
	URL url;

	/**
	 * The log is created lazily on first use by any instance.
	 */
	private static final void log(String s) {
		startLogging();
		browserLog.write(s);
	}
	
	private static final void log(Throwable e) {
		startLogging();
		browserLog.write(e);
	}
	
	private static final void startLogging() {
		if (browserLog == null) {
			browserLog = new Log("browser");
		}
	}
	
}
