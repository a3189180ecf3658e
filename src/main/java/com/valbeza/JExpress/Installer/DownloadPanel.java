/*
 * Unpacks the installer's distribution archives on a worker thread and shows progress while it
 * does. setActive starts run() once. run() disables navigation and checks that the property list,
 * "controlUrl" and, outside servlet installs, "applicationDirectory" are present. It then copies
 * each .tar.gz archive out of install.jar, or from an installer resource, into the target
 * directory and unpacks it with GZipper, which reports back through displayText, displayProgress
 * and setFilename. Every failure passes through gotError, which clears the shared ok flag and
 * aborts a silent install. On success the wizard moves to the next panel; on failure it goes to
 * "FinalPanel".
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.GZipper;
import com.valbeza.io.JarFile;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.TimeSharer;
import com.valbeza.net.Downloader;
import com.valbeza.net.DownloaderStatus;
import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.CharArrayWriter;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A 'wizard' panel that extracts and unpacks the distribution files
 * into the application directory.
 *
 */
public class DownloadPanel extends WizardPanel
implements JExpressConstants,
InstallPropertyNames,
InstallerConstants,
DownloaderStatus,
TextDisplayable,
Runnable {
	static final boolean debugging = false;
	
	/**
	 * Static, so shared by every instance: a run() that starts while another is in progress
	 * returns without doing anything.
	 */
	private static boolean running = false;
	/**
	 * Denominator for displayProgress; startProgressBar replaces the starting value with the
	 * "totalBytesNeeded" property before any archive is unpacked.
	 */
	private static long totalBytes = 100;
	/**
	 * Only displayProgress changes this, and only by adding to it, so the percentage is cumulative
	 * over every archive unpacked in the process.
	 */
	private static long bytesWritten = 0;
	
	Log log = new Log("download");
	String controlUrl;
	/**
	 * Result flag shared by run, setupDownload, installFromFile and gotError; gotError clears it
	 * from any depth, so callers re-check it after each step.
	 */
	boolean ok;
	long totalBytesToReceive;
	int totalFileCount;
	Downloader downloader;
	boolean isActive;
	boolean canceled;
	/**
	 * Set once the worker thread has been started, so later setActive calls do not start a second
	 * install; reset() clears it.
	 */
	boolean askedForFiles;
	boolean silentInstall;
	
	JLabel downloadLabel;
	JLabel title;
	JProgressBar progressBar;
	boolean progressCountUpdates;
	int progressCount;
	int filesInJarCount;
	/**
	 * Animates the bar while nothing measurable is happening; startProgressBar stops it once real
	 * byte counts start arriving.
	 */
	AutoProgressBar autoProgress;
	JLabel status;
	
	public void run() {
		// The rest of the method runs only if no other run is in progress.
		if (!running) {
			running = true;
			ok = true;
			// Navigation stays disabled for the whole install; the panel advances itself at the
			// end.
			getPreviousButton().setEnabled(false);
			getNextButton().setEnabled(false);
			
			JExpressInstaller installer = JExpressInstaller.getInstaller();
			if (installer.multipleFileGroups() || installer.multipleComponents()) {
				setDownloadLabel(getLocalizedString("Installing"));
			}
			log("Run started");
			// Read before setupDownload because gotError and the error popups depend on it.
			silentInstall = getPropertyList().getBooleanProperty("silentInstall", false);
			JExpressInstaller.getInstaller().logToInstaller("silent install " + String.valueOf(silentInstall));
			autoProgress = new AutoProgressBar(progressBar);
			autoProgress.start(); // animate progress bar
			
			ok = setupDownload(installer);
			if (ok) {
				ok = installFromFile();
			}
			autoProgress.stop();
			
			// FinalPanel.setActive reads this flag to decide whether to replace its completion
			// notice with the "InstallationUnsuccessful" text.
			getPropertyList().setBooleanProperty("installSuccessful", ok);
			if (ok) {
				// Advances only if the panel is still showing; if it was left, a later
				// setActive(true) calls showNextPanel itself because askedForFiles is already set.
				if (isActive) {
					showNextPanel();
				}
			} else { // not ok
				String msg = getLocalizedString("UnableToGetFiles");
				installer.logError(msg);
				UiPopups.noteError(msg);
				// Failure skips the remaining panels and jumps to the panel whose getName is
				// "FinalPanel".
				showPanel("FinalPanel");
			}
			
			log.stopLogging();
			running = false;
		}
	}
	
	/**
	 * Creates downloadLabel and title, which setDownloadLabel and setFilename update, so it must
	 * run before either of them; the constructor calls it first.
	 */
	private final JPanel getPanel() {
		JPanel panel = new JPanel();
		GridBagControl gc = new GridBagControl(panel);
		
		gc.addVerticalSpace();
		downloadLabel = new JLabel(getLocalizedString("Installing"), JLabel.CENTER);
		LocaleTranslator.setFont(downloadLabel, new Font("Bold", Font.BOLD, 12));
		gc.addCentered(downloadLabel);
		gc.endRow();
		
		title = new JLabel(" ", JLabel.CENTER);
		LocaleTranslator.setFont(title, new Font("BigFont", Font.BOLD, 12));
		gc.addCentered(title);
		gc.endRow();
		
		gc.addVerticalSpace();
		
		JPanel statusPanel = getProgressPanel();
		GridBagConstraints textConstraints = GridBagControl.fillHorizontalConstraints(GridBagControl.getDefaultConstraints());
		gc.add(textConstraints, statusPanel);
		
		gc.addVerticalSpace();
		
		return panel;
	}
	
	/**
	 * Creates progressBar and status; the bar's maximum of 100 matches the percentage that
	 * displayProgress computes.
	 */
	private final JPanel getProgressPanel() {
		JPanel panel = new JPanel();
		GridBagControl gc = new GridBagControl(panel);
		
		GridBagConstraints textConstraints = GridBagControl.fillHorizontalConstraints(GridBagControl.getDefaultConstraints());
		progressBar = new JProgressBar();
		progressBar.setMaximum(100);
		
		gc.add(textConstraints, progressBar);
		gc.endRow();
		
		// Starts as blank spaces rather than empty text, so the label has a non-zero initial width
		// before the first status arrives.
		status = new JLabel("                                        ");
		LocaleTranslator.setFont(status,  new Font("SmallFont", Font.PLAIN, 10));
		gc.add(textConstraints, status);
		gc.endRow();
		
		return panel;
	}
	
	/**
	 * Each check runs only while ok is still true, so only the first missing item is reported;
	 * popups are suppressed for silent installs.
	 */
	private final boolean setupDownload(JExpressInstaller installer) {
		ok = true;
		if (getPropertyList() == null) {
			if (!silentInstall) {
				UiPopups.note(getLocalizedString("NoProperties"), getLocalizedString("Ok"));
			}
			gotError("No properties");
		}
		
		if (ok) {
			controlUrl = getPropertyList().getProperty("controlUrl");
			if (controlUrl == null) {
				if (!silentInstall) {
					UiPopups.note(getLocalizedString("NoControlUrl"), getLocalizedString("Ok"));
				}
				gotError("No control url");
			}
		}
		
		// Servlet installs skip this check because extractServlet takes a separate directory for
		// each type from "applicationDirectory" plus the type name.
		if (ok && !installer.isServlet()) {
			File directory = null;
			
			// Make sure we have application directory
			String dirName = getPropertyList().getProperty("applicationDirectory");
			// The directory is only named here, not checked for existence; extractFiles creates it
			// with mkdirs when needed.
			if (dirName != null) {
				directory = new File(dirName);
			}
			
			if (directory == null) { // Give up
				if (!silentInstall) {
					UiPopups.note(getLocalizedString("NoAppDir"), getLocalizedString("Ok"));
				}
				gotError("No application directory");
			}
		}
		
		return ok;
	}
	
	/**
	 * Requires setupDownload() to have succeeded. A servlet install may have no single
	 * "applicationDirectory"; the directory is then null, and extractServlet() does not use it.
	 */
	private final boolean installFromFile() {
		ok = true;
		setStatus(getLocalizedString("Unpacking"));
		String dirName = getPropertyList().getProperty("applicationDirectory");
		File directory = null;
		if (dirName != null) {
			directory = new File(dirName);
		}
		if (!extractDistributionFiles(directory)) {
			String msg = getLocalizedString("UnableToGetFiles");
			gotError(msg);
			ok = false;
		}
		
		return ok;
	}
	
	/**
	 * Example: a "safePackageName" of "MyApp" gives "MyAppJex.tar.gz"; if the property is missing,
	 * StringBuffer appends "null", giving "nullJex.tar.gz".
	 */
	private final String getDistributionBundle() {
		return new StringBuffer()
		.append(getPropertyList().getProperty("safePackageName"))
		.append("Jex.tar.gz").toString();
	}
	
	private final String getInstallerJarFilename() {
		return "install.jar";
	}
	
	private final boolean extractDistributionFiles(File dir) {
		boolean extractOk = true;
		
		JExpressInstaller installer = JExpressInstaller.getInstaller();
		// The multiple-groups/components case is checked first, so an install that is both
		// multi-group and servlet takes the multi route.
		if (installer.multipleFileGroups() || installer.multipleComponents()) {
			extractOk = extractMultiInstallerFiles(dir);
		} else {
			if (installer.isServlet()) {
				extractOk = extractServlet();
			} else {
				extractOk = extractSingleInstallerFiles(dir);
			}
		}
		
		return extractOk;
	}
	
	private final boolean extractSingleInstallerFiles(File dir) {
		boolean extractOk = true;
		
		extractOk = extractFiles(getDistributionBundle(), dir);
		
		return extractOk;
	}
	
	private final boolean extractMultiInstallerFiles(File dir) {
		// The group is the one selected as "installType". Its folder archives are unpacked first,
		// and the main bundle only if every one of them succeeded.
		String group = getPropertyList().getProperty("installType");
		boolean extractOk = extractFileGroup(group, dir);
		if (extractOk) {
			extractOk = extractFiles(getDistributionBundle(), dir);
		}
		
		return extractOk;
	}
	
	/**
	 * For each type listed in "fileGroupsTypes", the type's folder archives and then the main
	 * bundle are unpacked into that type's directory. The loop stops at the first failure.
	 */
	private final boolean extractServlet() {
		boolean extractOk = true;
		
		// extract files groups by type
		try {
			FileGroupsListEditor fileGroups = new FileGroupsListEditor(new ListEditor());
			fileGroups.fromString(getPropertyList().getProperty("fileGroupsTypes", ""));
			Enumeration types = fileGroups.getItems().elements();
			while (extractOk && types != null && types.hasMoreElements()) {
				FileGroup type = (FileGroup)types.nextElement();
				String name = type.getName();
				// Example: a type named "web" reads "applicationDirectoryweb"; if it is missing,
				// new File(null) throws a NullPointerException, which the catch below turns into a
				// failed install.
				String dirPath = getPropertyList().getProperty("applicationDirectory" + name);
				File dir = new File(dirPath);
				extractOk = extractFileGroup(name, dir);
				if (extractOk) {
					extractOk = extractFiles(getDistributionBundle(), dir);
				}
				TimeSharer.yield();
			}
		}
		catch ( Throwable t ) {
			String msg = "Unable to extract files";
			logException(msg, t);
			extractOk = false;
		}
		
		return extractOk;
	}
	
	// extract the archive of each folder
	// in the specified file group.
	private final boolean extractFileGroup(String group, File dir) {
		boolean extractOk = true;
		
		log(new StringBuffer("extracting files for ").append(group).append(" into ").append(dir.getPath()).toString());
		try {
			FileGroupsListEditor typeGroups = new FileGroupsListEditor(new ListEditor());
			typeGroups.fromString(getPropertyList().getProperty("fileGroupsTypes", ""));
			FileGroupsListEditor folderGroups = new FileGroupsListEditor(new ListEditor());
			folderGroups.fromString(getPropertyList().getProperty("fileGroupsFolders", ""));
			// Returns null when no type has this name; the next call on it then throws, and the
			// catch logs "Unable to extract" followed by the group name.
			FileGroup type = getNamedFileGroup(typeGroups, group); // type is FileGroup identified by name
			
			Runtime.getRuntime().gc();
			
			String gzipFilename;
			Enumeration folderNames = type.getElements().elements();
			// Each folder name becomes an archive name through getSafeFolderName, e.g. "My Docs#1"
			// becomes "MyDocs1Jex.tar.gz"; the loop stops at the first archive that fails.
			while (folderNames != null && folderNames.hasMoreElements() && extractOk) {
				String folderName = (String)folderNames.nextElement();
				gzipFilename = getSafeFolderName(folderName);
				extractOk = extractFiles(gzipFilename, dir);
			}
			if (folderNames == null) {
				extractOk = false;
				log(new StringBuffer("Unable to get ").append(group).append("'s folders.").toString());
			}
		}
		catch (Throwable t) {
			String msg = new StringBuffer("Unable to extract ").append(group).toString();
			logException(msg, t);
			extractOk = false;
		}
		
		return extractOk;
	}
	
	private final boolean extractFiles(String filename, File dir) {
		boolean extractOk = true;
		
		// Where the copied archive lands; unpackFiles reads this path, and it is deleted only
		// after a successful unpack.
		File f = new File(dir, filename);
		JarFile jarFile = null;
		try {
			// Make sure the target directory exists
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			
			jarFile = new JarFile(getInstallerJarFilename());
			jarFile.unarchiveFileToDirectory(filename, dir);
			jarFile.close();
			
			// Registered with TempFiles as soon as the copy exists.
			TempFiles.add(f);
			log(new StringBuffer().append(filename).append(" extracted from ").append(getInstallerJarFilename()).append(" to ").append(dir).toString());
			
		} catch (Throwable t) {
			// Any failure of the jar route, including a missing install.jar, falls back to a
			// resource lookup, with the jar closed; the original exception is logged only if that
			// also fails.
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (Throwable closeError) {
			}
			// Second source: the installer's resource lookup copies the same named file into dir.
			log(new StringBuffer("Attempting to extract  ").append(filename).append(" as a resource to ").append(dir.getPath()).toString());
			JExpressInstaller installer = JExpressInstaller.getInstaller();
			
			if (installer.getResourceAsFile(filename, dir.getPath())) {
				log(new StringBuffer().append(filename).append(" extracted.").toString());
			} else {
				String msg = new StringBuffer("Unable to extract ").append(filename).toString();
				logException(msg, t);
				extractOk = false;
			}
		}
		
		// We've extracted the specified file. Now unpack it.
		if (extractOk) {
			// The copied archive is deleted only after it unpacks without error.
			extractOk = unpackFiles(f, dir);
		}
		if (extractOk) {
			f.delete();
		}
		
		return extractOk;
	}
	
	/**
	 * Connects GZipper to this panel: the bar switches from animation to byte counts, and
	 * setTextDisplay(this) routes the archive's status text and byte counts to displayText and
	 * displayProgress.
	 */
	private final boolean unpackFiles(File f, File dir) {
		boolean unpackOk = true;
		
		GZipper gzipFile = null;
		try {
			String distributionFilename = f.getPath();
			log(new StringBuffer().append(distributionFilename).append(", exists: ").append(f.exists()).toString());
			
			gzipFile = new GZipper();
			// Inside the try, so a non-numeric "totalBytesNeeded" makes parseLong throw and the
			// unpack counts as failed.
			startProgressBar();
			gzipFile.openGzipFile(distributionFilename);
			gzipFile.setTextDisplay(this);
			setStatus(getLocalizedString("InstallingFiles"));
			gzipFile.unarchiveAllFiles(dir);
			gzipFile.closeGzipFile();
			stopProgressBar();
			log(new StringBuffer("Unpacked ").append(distributionFilename).append(" into ").append(dir.getPath()).toString());
			
		} catch (Throwable t) {
			unpackOk = false;
			String msg = getLocalizedString("UnableToGetFiles");
			logException(msg, t);
			// Close the archive so the file it reads can be deleted.
			try {
				if (gzipFile != null) {
					gzipFile.closeGzipFile();
				}
			} catch (Throwable closeError) {
			}
		}
		
		return unpackOk;
	}
	
	/**
	 * Stops the animation and loads the total that displayProgress divides by.
	 */
	private final void startProgressBar() {
		// Set up progress bar variables.
		autoProgress.stop();
		progressCount = 0;
		progressCountUpdates = true;
		String total = getPropertyList().getProperty("totalBytesNeeded", "1000");
		totalBytes = Long.parseLong(total, 10);
		// Zero or negative totals become 1000, so the percentage stays finite.
		if (totalBytes <= 0) {
			totalBytes = 1000;
		}
	}
	
	private final void stopProgressBar() {
		progressCountUpdates = false;
	}
	
	/**
	 * Linear search returning the first group whose name matches exactly, or null if none does;
	 * yields to other work after each item.
	 */
	private final FileGroup getNamedFileGroup(FileGroupsListEditor groupList, String name) {
		Enumeration groups = groupList.getItems().elements();
		FileGroup group = null;
		while (groups.hasMoreElements() && group == null) {
			FileGroup g = (FileGroup)groups.nextElement();
			if (g.getName().equals(name)) {
				group = g;
			}
			TimeSharer.yield();
		}
		
		return group;
	}
	
	private final String getSafeFolderName(String folderName) {
		String name = getSafeName(folderName);  // strip out symbols like # that don't work on all operating systems
		// A name with no ASCII-usable letters or digits, such as one made only of symbols, falls
		// back to "folder", giving "folderJex.tar.gz".
		if (name.length() <= 0) {
			name = "folder";
		}
		return new StringBuffer().append(name).append("Jex.tar.gz").toString();
	}
	
	/**
	 * Keeps only characters whose Unicode type is uppercase letter, lowercase letter or decimal
	 * digit, e.g. "Docs & Help 2" becomes "DocsHelp2"; titlecase and other letters (such as most
	 * CJK) are dropped.
	 */
	private final String getSafeName(String name) {
		String newName = "";
		CharArrayWriter array = new CharArrayWriter();
		for (int i=0; i<name.length(); i++) {
			int type = Character.getType(name.charAt(i));
			if (type==Character.UPPERCASE_LETTER || type==Character.LOWERCASE_LETTER || type == Character.DECIMAL_DIGIT_NUMBER) {
				array.write(name.charAt(i));
			}
		}
		array.close();
		if (array.size() > 0) {
			newName = array.toString();
		}
		return newName;
	}
	
	public void setFilename(String name) {
		UiLayoutUtilities.update(title, name);
	}
	
	public void setFileIndex(int fileIndex) {
		// Indexes of zero or below are ignored. With a count set through setTotalFileCount the
		// text reads e.g. "File 3 of 10"; otherwise it reads just "File 3".
		if (fileIndex > 0){
			if (totalFileCount > 0) {
				setStatus(new StringBuffer("File ").append(fileIndex).append(" of ").append(totalFileCount).toString());
			} else {
				setStatus(new StringBuffer("File ").append(fileIndex).toString());
			}
		}
	}
	
	public void setTotalFileCount(int count) {
		totalFileCount = count;
	}
	
	public void setDone(boolean done) {
	}
	
	/**
	 * The first call starts the worker thread whether or not active is true; after that, each
	 * activation skips ahead because the install has already run.
	 */
	public void setActive(boolean active) {
		isActive = active;
		if (!askedForFiles) {
			log("Starting thread");
			new Thread(this).start();
			askedForFiles = true;
		} else if (active) {
			showNextPanel();
		}
	}
	
	public void userCanceled() {
		canceled = true;
		// Acts only when a downloader has been set; the canceled flag is recorded either way.
		if (downloader != null) {
			if (downloader.isDownloading()) {
				String msg = "User cancelled while downloading files.";
				JExpressInstaller.getInstaller().logToInstaller(msg);
			}
			downloader.userCanceled();
		}
	}
	
	public boolean isNextButtonEnabled() {
		return false;
	}
	
	public boolean isPreviousButtonEnabled() {
		return false;
	}
	
	private final String getLocalizedString(String key) {
		return JExpressInstaller.getInstaller().getLocalizedString(key);
	}
	
	private final void setStatus(String s) {
		// Example: a 40-character message shows its first 35 characters followed by "...", 38
		// characters in all.
		int MaxWidth = 35;                // maximum characters shown
		if (s.length() > MaxWidth) {
			s = new StringBuffer().append(s.substring(0, MaxWidth)).append("...").toString();
		}
		UiLayoutUtilities.update(status, s);
	}
	
	private final void setDownloadLabel(String l) {
		UiLayoutUtilities.update(downloadLabel, l);
	}
	
	private final void log(String msg) {
		log.write(msg);
		JExpressInstaller.getInstaller().debug(msg);
	}
	
	private final void logException(String msg, Throwable t) {
		gotError(msg);
		JExpressInstaller.getInstaller().logException(this, msg, t);
	}
	
	/**
	 * Clears ok so the caller's next check stops. In a silent install this also aborts, since no
	 * user is present to see a popup.
	 */
	private final void gotError(String msg) {
		log(msg);
		JExpressInstaller.getInstaller().logError(msg);
		ok = false;
		
		if (silentInstall) {
			abort();
		}
	}
	
	public void displayText(String text) {
		setStatus(text);
	}
	
	// Displays total percent complete
	public void displayProgress(int bytes) {
		bytesWritten += bytes;
		
		float written = bytesWritten;
		float bytesTotal = totalBytes;
		int percent = (int)((written / bytesTotal) * 100.0f);
		if (percent < 1) {
			percent = 1;
		}
		UiLayoutUtilities.update(progressBar, percent);
	}
	
	public String getName() {
		return "InstallFilesPanel";
	}
	
	public void reset() {
		askedForFiles = false;
	}
	
	public DownloadPanel(PropertyList properties, Log errorLog) {
		super(properties, errorLog);
		log("Instantiating. . .");
		JExpressInstaller installer = JExpressInstaller.getInstaller();
		final int Margin = 12;
		Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(emptyBorder);
		
		// Built before setFilename below, because getPanel creates the title label that it
		// updates.
		JPanel panel = getPanel();
		add(panel);
		
		// Shows "packageName", or "installType" when there are multiple file groups; either one
		// falls back to the bundle filename if the property is missing.
		String displayName = getPropertyList().getProperty("packageName", getDistributionBundle());
		if (installer.multipleFileGroups()) {
			displayName = getPropertyList().getProperty("installType", getDistributionBundle());
		}
		setFilename(displayName);
		log("Instantiated");
	}
}
