package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarFile;
import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.OS;
import com.valbeza.ui.ButtonsIcons;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;
import com.valbeza.util.DataFinder;
import com.valbeza.util.PropertyList;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

//------------------------------------------------------------------------------
//-------------------- JEXPRESS INSTALLER APPLICATION INTERFACE ------------------
//------------------------------------------------------------------------------

/**
  * <p>The core of the installer. It loads the installer properties, sets up logging,
  * temporary directories and the look and feel, and hosts the InstallWizard in its frame.
  *
  * @see com.valbeza.JExpress.Installer.InstallWizard
**/
public class JExpressInstaller extends JFrame
implements Runnable, JExpressConstants, InstallPropertyNames, InstallerConstants, TextDisplayable {

   private static final String Quote = "\"";
   private static final String Dot = ".";
   private static final String WizardStartedFilename = "__jexwizard.sem";
   private static final String TempThemePackFilename = "__tempThemePack.dat";
   private static final boolean debugging = false;

   // -------------------- EXPOSE INSTANCE --------------------

   private static JExpressInstaller installer;       // exposes instance
   public static JExpressInstaller getInstaller() {
      return installer;
   }

   private LocaleTranslator locale;

   // ---------- INSTALL STATUS ----------

   private String controlUrl;
   private boolean appletVersion;
   private boolean silentInstall;

   private String installDirectory;

   private String extraParameters;

   private boolean statusEnabled;
   private boolean startedByNativeInstaller;

   private File swingDirectory;

   private Log log;
   private Log errorLog;

   private JLabel status;

   private String tempDirectory;
   private String startDirectory;

   private InstallWizard installWizard;
   private PropertyList properties;
   private boolean showInstallNowButton;
   private boolean createdTempDir;

   // ---------- AWT PANELS ----------

   private JPanel installerPanel;
   private JPanel mainPanel;
   private JPanel logoPanel;
   private JPanel wizardPanel;
   private Box wizardBox;
   private PopupDialog popupDialog;
   private String productName;

   // -------------------- MAIN --------------------

   public static void main(String[] args) {
      try {
         JExpressInstaller app = new JExpressInstaller(args);
         new Thread(app).start();
      } catch (RuntimeException e) {
         UiPopups.awtNoteError("Unable to start installer (" + e.getMessage() + ')');
         System.exit(-1);
      }
   }

   // -------------------- AWT METHODS --------------------
   //
   public void run() {

      // display startup popup

      if (setup()) {

         // configure the installer, which creates the panels

         configureInstaller(silentInstall, installDirectory, extraParameters);

         // layout the frame and start the wizard
         //
         layoutFrame();
         startWizard();
      } else {
         exit();
      }

   }

   // -------------------- INSTALLER PROPERTIES --------------------

   /**
    * Returns a list of properties
    * @return PropertyList
    */
   public PropertyList getPropertyList() {
      return properties;
   }

   /**
    * Get the value of the property. If the property does not exist, returns an empty string.
    * @param attribute String The name of the attribute for which the value should be retrieved
    * @return String the value of the property
    */
   public String getProperty(String attribute) {
      return getProperty(attribute, "");
   }

   /**
    * Get the value of the property. If the property does not exist, returns the specified default.
    * @param attribute String The name of the attribute for which the value should be retrieved
    * @param defaultValue The default value to return if the attribute does not exist
    * @return String the value of the property
    */
   public String getProperty(String attribute, String defaultValue) {
      return properties.getProperty(attribute, defaultValue);
   }

   // -------------------- AWT PANELS --------------------

   public JPanel getInstallerPanel() {
      return installerPanel;
   }

   public JPanel getMainPanel() {
      return mainPanel;
   }

   public JPanel getLogoPanel() {
      return logoPanel;
   }

   public JPanel getWizardPanel() {
      return wizardPanel;
   }

   public Box getWizardBox() {
      return wizardBox;
   }

   // -------------------- INSTALLER PROPERTIES --------------------

   public boolean makeInstallerSilent() {
      boolean silent = false;
      // Silent mode is switched on only when applicationDirectory is set and non-empty;
      // installWizard must already exist.
      String installDir = properties.getProperty("applicationDirectory");
      if (installDir != null && installDir.length() > 0) {
         silent = true;
         installWizard.setSilent(silent);
         properties.setBooleanProperty("silentInstall", silent);
         logToInstaller("silent installation to " + installDir);
      }

      // Logs the stored flag, which can be true from an earlier setting even when this call
      // returns false.
      boolean quietInstall = properties.getBooleanProperty("silentInstall", false);
      logToInstaller("silent install " + String.valueOf(quietInstall));

      return silent;
   }

   public boolean savePropertyList() {

      boolean ok = true;
      try {
         // Writes to jex.control in the current working directory, not the temp directory.
         FileOutputStream out = new FileOutputStream(InstallOptionsFilename);
         properties.save(out, "JExpress Installation Properties");
         out.close();
      } catch (Throwable e) {
         logException(this, "Unable to save options to jex.control", e);
         ok = false;
      }
      return ok;
   }

   /**
     * Does the installer specify a password?
    */
   public boolean passwordRequired() {
      boolean hasPassword = false;

      if (getProperty("installPasswordDigest", "").length() > 0) {
         hasPassword = true;
      }

      return hasPassword;
   }

   public boolean fileSpecified(String propertyName) {
      boolean specified = false;
      if (getProperty(propertyName, "").length() > 0) {
         specified = true;
      }
      return specified;
   }

   public boolean multipleFileGroups() {
      Boolean value = new Boolean(getProperty("multipleFileGroups"));
      return value.booleanValue();
   }

   public boolean singleInstallType() {
      String s = getProperty("singleInstallType", "");
      Boolean value;
      if (s != null && s.length() > 0) {
         value = new Boolean(s);
      } else {
         value = new Boolean("true");
      }
      return value.booleanValue();
   }

   public boolean multipleInstallTypes() {
      String s = getProperty("multipleInstallTypes", "");
      Boolean value;
      if (s != null && s.length() > 0) {
         value = new Boolean(s);
      } else {
         value = new Boolean("false");
      }
      return value.booleanValue();
   }

   public boolean multipleComponents() {
      String s = getProperty("multipleComponents", "");
      Boolean value;
      if (s != null && s.length() > 0) {
         value = new Boolean(s);
      } else {
         value = new Boolean("false");
      }
      return value.booleanValue();
   }

   public boolean isServlet() {
      Boolean value = new Boolean(getProperty("isServlet"));
      return value.booleanValue();
   }

   /**
     * We scan the package created property for the last (** **) set that indicates who
     * created the installer. Value of the string in the middle determines the edition.
     *
     * "JExpress title (** productCode **)"
     *
     * the productCode should be a number that is interpreted as follows:
     * 1 for JExpress Basic
     * 2 for JExpress Builder
     * 3 for JExpress Developer
    */
   public String installerCreatedBy() {
      String installedBy = "JExpress Basic Wizard";

      String createdOn = installer.getProperty("packageCreated", "");
      // Uses the last "(**" and the last "**)" in packageCreated; e.g. "JExpress 6 (** 3 **)"
      // gives edition "3", Developer. Any other value, or a missing marker, leaves the Basic
      // default.
      if (createdOn != null && createdOn.lastIndexOf("(**") != -1 && createdOn.lastIndexOf("**)") != -1) {
         int startIndex = createdOn.lastIndexOf("(**");
         int endIndex = createdOn.lastIndexOf("**)");
         // Guards the substring; if "**)" comes before "(**", substring throws and that is not
         // caught here.
         if (createdOn.length() > startIndex + "(**".length()
            && createdOn.length() > endIndex) {

            String edition = createdOn.substring(startIndex + "(**".length(), endIndex).trim();
            if (edition != null) {
               if (edition.equals(String.valueOf(1))) {
                  installedBy = "JExpress Basic Wizard";
               } else if (edition.equals(String.valueOf(2))) {
                  installedBy = "JExpress Builder";
               } else if (edition.equals(String.valueOf(3))) {
                  installedBy = "JExpress Developer";
               }
            }
         }
      }

      // The suffix is added to whichever edition was found.
      if (trialCopy()) {
         installedBy = installedBy + " (Unlicensed Copy)";
      }

      logToInstaller("installer created with: " + installedBy);

      return installedBy;
   }

   // -------------------- UTILITIES --------------------

   /**
    * Extract the specified resource to a file
    * @param filename String is the name of the resource to get
    * @return boolean true if successful
   **/
   public boolean getResourceAsFile(String filename) {
      return getResourceAsFile(filename, null);
   }

   /**
    * Extract the specified resource to a local file
    * @param filename String is the name of the resource to get
    * @param pathname String is the name of the local file to write
    * @return boolean true if successful
   **/
   public boolean getResourceAsFile(String filename, String pathname) {
      boolean ok = false;
      try {
         FileSystem.setHostUrl(controlUrl);
         logToInstaller("setting host url: " + controlUrl);
         ok = FileSystem.getResourceAsFile(filename, pathname);
         if (ok == true) {
            logToInstaller("gotResourceAsFile " + filename + " in " + pathname);
         } else {
            logToInstaller("unable to getResourceAsFile " + filename + " in " + pathname);
         }
      }
      catch (Throwable e) {
         logToInstaller(e);
      }
      return ok;
   }

   /*
    * @return succeeded
    */
   public boolean getFile(String filename) {

      boolean ok = false;
      String oldStatus = getStatus();
      // On failure the loading message is left on screen rather than restored.
      setStatus(getLocalizedString("Loading") + ' ' + filename + "...");
      try {
         FileSystem.setHostUrl(controlUrl);
         ok = FileSystem.getFile(filename);
      } catch(Throwable e) {
         logException(this, "Unable to get file", e);
      }
      // restore original status
      //
      if (ok == true) {
         setStatus(oldStatus);
      }

      return ok;
   }

   /**
    * @param in - The InputStream to read from
    * @return boolean True if the method is successful
    */
   public boolean getFile(String filename, InputStream in) {

      boolean ok = false;
      if (in != null) {
         String oldStatus = getStatus();
         setStatus(getLocalizedString("Loading") + ' ' + filename + "...");
         try {
            FileSystem.setHostUrl(controlUrl);
            ok = FileSystem.getFile(filename, in);
         } catch (Throwable e) {
            logException(this, "Unable to get " + filename + " from inputStream", e);
         }

         // restore original status
         //
         if (ok == true) {
            setStatus(oldStatus);
         } else {
            String msg = "Unable to load " + filename;           
            logToInstaller(msg);
            logError(msg);

            // delete it just in case
            File f = new File(filename);
            try {
               f.delete();
            } catch (Exception fe) {
            }
         }
      } else {
         // throw a null pointer exception
         throw new NullPointerException();
      }

      return ok;
   }

   public InputStream getFileStream(String filename) throws Exception {
      InputStream in = null;
      String oldStatus = getStatus();
      setStatus(getLocalizedString("GettingStream", filename));
      // An exception from the fetch goes to the caller and leaves the loading status on screen.
      FileSystem.setHostUrl(controlUrl);
      in = FileSystem.getFileStream(filename);

      // restore original status
      //
      setStatus(oldStatus);
      
      StringBuffer buffer = new StringBuffer("getFileStream: success: ");

      boolean hasStream = false;
      if (in != null) {
         hasStream = true;
      }
      logToInstaller(buffer.append(hasStream).toString());

      return in;
   }

   /**
     * Get a url for a packaged resource.
     * @param name Resource name.
     **/
   public URL getResource(String name) {
      return FileSystem.getResource(name);
   }

   /**
     * Get an InputStream for a packaged resource.
     * @param name Resource name.
     **/
   public InputStream getResourceAsStream(String name) {
      return FileSystem.getResourceAsStream(name);
   }

   public boolean isAppletVersion() {
      return appletVersion;
   }

   public void setStatus(String msg) {
      if (status != null) {
         UiLayoutUtilities.update(status, msg);
      }
      logToInstaller(msg);
   }

   public String getStatus() {
      String s = "";
      if (status != null) {
         s = status.getText();
      }
      return s;
   }

   public String getUserClasspath() {
      String classpath = getProperty("installUserClasspath", "");

      // allow some variations in user specification, and normalize them
      // for the pathSeparator used by the current platform
      //
      classpath = classpath.replace(':', File.pathSeparatorChar);
      classpath = classpath.replace(';', File.pathSeparatorChar);
      classpath = classpath.replace('\\', File.separatorChar);
      classpath = classpath.replace('/', File.separatorChar);
      classpath = classpath.replace('|', ':');   // java format!
      return classpath;
   }

   public boolean installingFromWeb() {
      boolean fromWeb = false;

      // Only http: and https: urls, matched case-sensitively, count as web installs; controlUrl
      // must be non-null.
      if (controlUrl.startsWith("http:") || controlUrl.startsWith("https:")) {
         fromWeb = true;
      }

      return fromWeb;
   }

   // -------------------- TEXT DISPLAYABLE INTERFACE --------------------

   public void displayText( String text ) {
   }

   public void displayProgress(int bytes) {
   }

   // -------------------- INTERNAL FOR SPLASH PANEL --------------------

   // extract
   //
   public boolean extractFile(String filename) {
      // A file already in the temp area is reused and not fetched again.
      File f = TempFiles.getFile(filename);
      boolean ok = f.exists();
      if (!ok) {
         logToInstaller(filename + " does not already exist. Trying to get resource");
         ok = getResourceAsFile(filename, f.getPath());
      }

      return ok;
   }

   // -------------------- PUBLIC FOR INSTALL WIZARD --------------------

   /**
     * Whether the "install now" button should be shown, as decided by the wizard if it exists.
     */
   public boolean showInstallButton() {
      if (installWizard != null) {
         // The wizard's answer is saved, so the last known value is kept if the wizard is later
         // gone.
         showInstallNowButton = installWizard.showInstallButton();
      }
      return showInstallNowButton;
   }

   // -------------------- LOGGING --------------------

   public void logToInstaller(String msg) {
      if (log != null) {
         log.write(msg);
         log.flush();
      }
      debug(msg);
   }

   public void logToInstaller(Throwable t) {
      if (t != null) {
         if (log != null) {
            log.write(t);
            log.flush();
         }
         if (errorLog != null) {
            errorLog.write(t);
            errorLog.flush();
         }
         debug(t);
      }
   }

   /**
     * Log an error. This method logs the error to the errorLog
     * instance, not the install log.
     */
   public void logError(String msg) {
      if (errorLog != null) {
         // Not flushed here, unlike the other logging methods, so the entry may appear only when
         // the log is next flushed or stopped.
         errorLog.write(new StringBuffer( "Error: " ).append( msg ).toString());
      }

      debug( msg );
   }

   public void logException( Object o, String msg, Throwable t ) {
      if (errorLog != null) {
         errorLog.write(t);
         errorLog.flush();
      }

      if (msg != null) {
         logError( msg );
      }
   }

   public String getTempDirectory() {
      if (tempDirectory == null) {
         // Makes sure callers never get null, even before setup has chosen a directory.
         tempDirectory = "";
      }

      return tempDirectory;
   }

   public void setBackgroundColor(Color color) {
      UiLayoutUtilities.setBackgroundColor(installerPanel, color);
      UiLayoutUtilities.setBackgroundColor(mainPanel, color);
      UiLayoutUtilities.setBackgroundColor(wizardPanel, color);
      UiLayoutUtilities.setBackgroundColor(wizardBox, color);
      installWizard.setCustomBackgroundColor(color);
   }
   
   // -------------------- PUBLIC FOR WIZARD PANELS --------------------

   public LocaleTranslator getCurrentLocale() {
      return locale;
   }

   public String getLocalizedString(String key) {
      return locale.getString(key);
   }

   // this version lets you specify a variable, which is
   // plugged into the localized string
   //
   public String getLocalizedString(String key, String variable) {
      return locale.getString(key, variable);
   }

   public String getLocalizedString(String key, String[] variables) {
      return locale.getString(key, variables);
   }

   /**
    * Returns the directory the installer was started from. This is the first line of
    * startdir.txt if that file exists and the line is not empty, otherwise the current directory.
    * @return The start directory
    */
   public String getStartDirectory() {
      // first see if user set it in a file
      //
      String directory = System.getProperty("user.dir", ".");
      File f = new File(NativeStartDirFilename);
      if (f.exists()) {
         try {
            FileReader fileReader = new FileReader(f);
            BufferedReader in = new BufferedReader(fileReader);
            directory = in.readLine();
            in.close();
            fileReader.close();
            // A missing or empty first line falls back to user.dir; a read error after readLine
            // leaves whatever was read.
            if (directory == null || directory.length() <= 0) {
               directory = System.getProperty("user.dir", ".");
            }
         } catch (Throwable e) {
            // ignore, directory has been set already
         }
      }
      return directory;
   }

   public String getLanguage() {
      return locale.getLanguage();
   }

   // -------------------- PUBLIC METHODS (CALLED BY JAVA FROM WIZARD PANEL) --------------------

   public void startWizard() {
      logToInstaller("Starting wizard");
      installWizard.startWizard();
      // The frame is shown only for an interactive install; the popup is closed in both cases.
      if (silentInstall == false) {
         show();
      }
      stopPopup();
   }

   public void exit() {
      logToInstaller("Exiting");

      installerPanel.setVisible(false);

      // Logging stops before the logs are copied so the copied files are complete; an early exit
      // before setup created the logs has none to stop.
      if (errorLog != null) {
         errorLog.stopLogging();
      }
      if (log != null) {
         log.stopLogging();
      }

      // copy temp to start
      //
      if (tempDirectory != null && startDirectory != null) {
         copyLogsToStartDir(tempDirectory, startDirectory);
      }

      if (installerPanel.getTopLevelAncestor() != null) {
         installerPanel.getTopLevelAncestor().setVisible(false);
      }

      // Temp files are removed only after the logs have been copied out of the temp directory.
      deleteTemporaryFiles();

      if (isAppletVersion()) {
         // The applet version leaves this jar in the working directory, and it is removed here.
         File f = new File("JExpressInstaller.jar");
         f.delete();
      }
      dispose();
      System.exit(0);
   }

   // -------------------- PRIVATE METHODS --------------------

   private final void startPopup() {
      // display startup popup
      //
      popupDialog = new PopupDialog();
      if (popupDialog != null) {
         String message = locale.getString( "SettingUpWizard",
                                            "Preparing wizard..." );
         popupDialog.createPanel(message);
         popupDialog.setVisible(true);
      }
   }

   private final void stopPopup() {
      if (popupDialog != null) {
         popupDialog.exit();
      }
   }

   /**
     * layoutFrame().
    */
   private final void layoutFrame() {

      // add the main panel
      //
      Container c = getContentPane();
      c.setLayout( new BorderLayout() );
      c.add( getInstallerPanel(), BorderLayout.CENTER );

      String language = getLanguage();
      // The title is set only for languages other than Japanese, Korean and Chinese.
      if (!(language.equals(Locale.JAPANESE.getLanguage()) || language.equals(Locale.KOREAN.getLanguage())
          || language.equals(Locale.CHINESE.getLanguage()) || language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())
          || language.equals(Locale.TRADITIONAL_CHINESE.getLanguage()))) {
         setTitle( getTitle() );
      }

      // pack must come before adjustBounds and centerOnScreen so they work with the real frame
      // size.
      pack();
      adjustBounds();

      setResizable( false );
      UiLayoutUtilities.centerOnScreen( this );

      // listen for window closing
      //
      JExpressInstallerWindow lWindow = new JExpressInstallerWindow();
      addWindowListener(lWindow);
      // The listener decides; the frame must stay up when the user does not confirm the cancel.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      // Read after the panels are built because the wizard or a config file may have changed the
      // silent setting.
      silentInstall = getPropertyList().getBooleanProperty("silentInstall", false);
      logToInstaller("quite install " + String.valueOf(silentInstall));
   }

   /**
     * setup().
    */
   private final boolean setup() {
      boolean ok = false;

      try {

         // Publishes this instance through getInstaller() before anything else, since code called
         // during setup may look it up.
         installer = this;

         // setup setup panel
         //
         installerPanel = new JPanel();

         // set look and feel
         //
         if (UiLayoutUtilities.setLookAndFeel()) {

            // delete the native installer's semaphore file
            //
            File nativeSemaphoreFile = new File("__jexshow.sem");
            // Removing this file is how the native installer learns the Java wizard has started.
            nativeSemaphoreFile.delete();

            startDirectory = getStartDirectory();
            // The temp directory must exist before logs are copied into it and before the Log
            // objects are created, because Log is told to use the temp directory.
            tempDirectory = createTempDirectory(startDirectory);

            Log.setAlwaysFlush(false);
            Log.setUseTempDirectory(true);

            copyLogsToTempDir(tempDirectory, startDirectory);

            log = new Log( "installer" );
            errorLog = new Log( "errors" );
            errorLog.setStatusDisplay(this);
            errorLog.setLogging(true);
            log.setStatusDisplay(this);

            // Data lookups go to the temp directory, or to the start directory when no temp
            // directory is known.
            if (tempDirectory != null && tempDirectory.length() > 0) {
               DataFinder.addDirectory(tempDirectory);
               logToInstaller("added temp dir: " + tempDirectory + " to DataFinder");
            } else {
               DataFinder.addDirectory(startDirectory);
               logToInstaller("added start dir: " + startDirectory + " to DataFinder");
            }

            logToInstaller("classpath " + System.getProperty("java.class.path", ""));
            // The translator must exist before startPopup and setupProperties, which both ask it
            // for strings.
            locale = new LocaleTranslator(".resources");
            logToInstaller("inited LocaleTranslator");

            // silentInstall here holds only the command-line -q flag; control-file settings are
            // read later, in configureInstaller and layoutFrame.
            if (!silentInstall) {
               startPopup();
            }

            // setup returns false when the properties could not be loaded; the run method then
            // calls exit.
            ok = setupProperties();

            logToInstaller("Control url: " + controlUrl);

            if (appletVersion) {
               logToInstaller("Applet version");
            } else {
               logToInstaller("App version");
            }
         }
      }
      catch( Throwable e ) {
         if (e instanceof NoClassDefFoundError) {
            UiPopups.awtNoteError( "Missing class. See errors.log for more details" );
            logException( this, "Missing class", e );
         } else {
            logException( this, "Unable to instantiate", e );
         }
      }

      return ok;
   }

   private final boolean setupProperties() {
      boolean ok = true;
      try {

         // retrieve installer properties file
         //
         if (configureProperties(controlUrl)) {

            // native.properties is read in configureProperties via getNativeJvmSettings, which
            // sets startedByNativeInstaller; this check must therefore come after that call.
            if (startedByNativeInstaller) {
               try {
                  // notify native installer
                  //
                  FileOutputStream out = new FileOutputStream(WizardStartedFilename);
                  // Writing the semaphore file tells the native installer that the wizard is
                  // running; its content is the current property list.
                  properties.save(out, "JExpress Wizard started");
                  out.close();
               } catch (Throwable e) {
                  logException( this, "Unable to notify native installer that wizard started", e);
               }
            }
         } else {
            ok = false;
            String[] messages = { "Unable to load properties for installer.",
                                  "Try restarting installer" };
            logError(messages[0] + ' ' + controlUrl);
            UiPopups.note( messages );
            // Copies the logs out of the temp directory before exit so the failure stays visible
            // in the start directory.
            copyLogsToStartDir(tempDirectory, startDirectory);
            exit();
         }
      }
      catch( Throwable e ) {
         if (e instanceof NoClassDefFoundError) {
            UiPopups.awtNoteError( "Missing class. See errors.log for more details" );
            logException( this, "Missing class", e );
         } else {
            logException( this, "Unable to instantiate", e );
         }
      }

      return ok;
   }

   private final boolean configureProperties(String controlUrl) {

      boolean ok = false;

      if (controlUrl != null) {

         logToInstaller("about to load properties");

         // instantiate
         //
         properties = new PropertyList();

         // use property file to set remaining variables
         //
         if (loadPropertyList(controlUrl)) {
            // The control file counts as loaded only if it names a non-empty packageName; a file
            // without one is treated as a failed load.
            productName = properties.getProperty("packageName", "");
            if (productName != null && productName.length() > 0) {
               ok = true;
            }
         }

         if (ok) {

            logToInstaller("properties loaded");

            // These values are added after loading, so they replace any copies in the control file
            // and are passed on to the wizard.
            properties.setProperty("startDirectory", startDirectory);
            properties.setProperty("tempDirectory", tempDirectory);

            // ok is always true here, so installSuccessful starts out true.
            properties.setBooleanProperty("installSuccessful", ok);

            // get and set look and feel
            //
            setLookAndFeel(properties);

            // Falls back to "english" when the property is missing; an empty value leaves the
            // translator's default unchanged.
            String defaultLanguage = properties.getProperty("defaultLanguage", "english");
            if (defaultLanguage != null && defaultLanguage.length() > 0) {
               locale.setDefaultLanguage(defaultLanguage);
            }

            getNativeJvmSettings();
         }
      } else {
         // With no control url there is nothing to install, so usage help is shown and the program
         // exits.
         JOptionPane.showMessageDialog( installerPanel, getLocalizedString( "Usage" ) );
         logError( "No control url" );
         exit();
      }

      logToInstaller("exiting configureProperties");

      return ok;
   }

   private final void setLookAndFeel(PropertyList properties) {

      // try custom UI
      //
      boolean lookAndFeelConfigured = false;
      // Tries looks in order: custom skin, then cross-platform Metal, then the native look; each
      // step runs only if the one before it failed or was not asked for.
      boolean customLookAndFeel = properties.getBooleanProperty(CustomLookAndFeel, false);
      if (customLookAndFeel) {
         debug("trying to set custom look and feel");
         lookAndFeelConfigured = setCustomLookAndFeel(properties);
         if (lookAndFeelConfigured == false) {
            // Clears the flag in the properties so later readers see that the custom look is not
            // in effect.
            properties.setBooleanProperty(CustomLookAndFeel, false);
         }
      }

      // try metal UI
      //
      if (lookAndFeelConfigured == false) {
         boolean metalLookAndFeel = properties.getBooleanProperty(MetalLookAndFeel, false);
         if (metalLookAndFeel) {
            debug("trying to set metal look and feel");
            try {
               UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
               lookAndFeelConfigured = true;
            } catch (Throwable e) {
               logToInstaller("Unable to set metal UI");
            }
         }
      }

      // try native UI
      //
      if (lookAndFeelConfigured == false) {
         debug("using native look and feel");
         UiLayoutUtilities.setLookAndFeel();
      }
   }

   /**
     * setCustomLookAndFeel().
     * @return boolean True if custom look and feel can be set
    */
   private final boolean setCustomLookAndFeel(PropertyList properties) {
      boolean lookAndFeelConfigured = false;

      String themePackPathname = getThemePackPathname(properties);
      if (themePackPathname != null) {
         debug("about to configure custom UI using " + themePackPathname);

         // set the skin (look and feel)

         try {
            SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(themePackPathname));

            // configure the UI
            //
            UIManager.setLookAndFeel(SkinLFPackage);
            lookAndFeelConfigured = true;
         } catch (Throwable e) {
            logToInstaller("Unable to use custom UI");
            logToInstaller("Error: " + e);
         }
      } else {
         logToInstaller("Unable to extract themePackFile");
      }
      return lookAndFeelConfigured;
   }

   /**
    * Get the absolute pathname of the themePack file, or null if not found or not specified.
    */
   private final String getThemePackPathname(PropertyList properties) {
      String themePackPathname = null;
      try {

         // get themePack filename
         //
         String themePackFilename = properties.getProperty(ThemePackFilename, "");
         debug("about to extract themePack: " + themePackFilename);

         // get themePack file
         //
         File themePackFile = new File(tempDirectory, themePackFilename);

         // Extracts the theme pack into the temp directory; success needs both a true return and
         // the file actually existing.
         if (getResourceAsFile(themePackFilename, themePackFile.getPath()) && themePackFile.exists()) {
            themePackPathname = themePackFile.getPath();

            // save for later deletion
            //
            TempFiles.add(themePackPathname);
            debug("successfully extracted themePack: " + themePackPathname);

            // make a copy of the themePack in the default temp directory,
            // and load that copy instead
            //
            String destinationDir = getDefaultTempDirectory();
            if (destinationDir == null) {
               destinationDir = tempDirectory;
            }
            String tempThemePackFilename = TempThemePackFilename;

            // make the copy hidden on Unix
            //
            if (OS.isUnix()) {
               // A leading dot hides the copy in normal Unix directory listings.
               tempThemePackFilename = Dot + tempThemePackFilename;
            }

            File tempThemePackFile = new File(destinationDir, tempThemePackFilename);

            try {
               FileSystem.copyFile(themePackPathname, tempThemePackFile.getPath());
               // The copy is used only if copying succeeded; otherwise the extracted file in the
               // temp directory is loaded.
               themePackPathname = tempThemePackFile.getPath();
            } catch (Exception fe) {
               // assume themePackFile is ok
            }
         } else {
            debug("unable to extract themePack: " + themePackFilename);
         }
      } catch (Throwable e) {
         debug("exception while trying to get themePackFile");
      }
      return themePackPathname;
   }

   /**
     * configureInstaller().
     *
     * If a silent install is requested and installDirectory names an existing file
     * rather than a directory, that file is read as the silent configuration properties.
    */
   private final void configureInstaller(boolean silentInstall, String installDirectory, String extraParameters) {

      // Registers which file extensions count as text, for LineEndingInputFilter.
      setTextFileExtensions();

      // initial settings from command line
      //
      properties.setBooleanProperty("silentInstall", silentInstall);

      // create panels, panels may find silentInstall
      // and do something....
      //
      createPanel();

      // check command line and control files for silent install
      //
      silentInstall = properties.getBooleanProperty("silentInstall", false);
      if (silentInstall == true) {

         // use installDirectory if it is defined
         //
         if (installDirectory == null || installDirectory.length() <= 0) {
            installDirectory = properties.getProperty("applicationDirectory", "");
         }

         File f = new File(installDirectory);
         // An existing plain file given with -q is read as a silent configuration file; a path
         // that names nothing or names a directory is used directly as the install directory.
         if (!f.isDirectory() && f.exists() == true) {

            // the file should be a silent configuration property file
            //
            PropertyList configProperties = getSilentConfigProperties(f);
            if (configProperties != null) {
               String dirName =  configProperties.getProperty("applicationDirectory");
               if (dirName != null && dirName.length() > 0) {

                  // save the actual config name in order to pass it back to the
                  // installer
                  //
                  properties.setProperty("silentConfigFilename", installDirectory);
                  logToInstaller("silentConfigFilename " + installDirectory);

                  // use actual directory
                  //
                  installDirectory = dirName;

                  // quiet install implicitly means install type specified, so do not prompt
                  //
                  String installType = configProperties.getProperty("installType", "");
                  // An installType from the config file is copied over so the user is not asked
                  // for one.
                  if (installType != null && installType.length() > 0) {
                     properties.setProperty("installType", installType);
                     logToInstaller("installType " + installType);
                  }

               } else {
                  // the config file has no application directory,
                  // quit with error
                  //
                  silentInstall = false;
                  logToInstaller("no application directory property in " + installDirectory);
                  exit();
               }

               if (silentInstall) {

                  // add all to installer properties
                  //
                  properties.addProperties(configProperties.getProperties());
                  logToInstaller("added silent properties to installer");

                  // print properties to log for debugging
                  //
                  Enumeration namesEnum = configProperties.propertyNames();
                  while (namesEnum.hasMoreElements()) {
                     String attribute = (String) namesEnum.nextElement();
                     String value = configProperties.getProperty(attribute);
                     logToInstaller("  " + attribute + '=' + value);
                     Thread.yield();
                  }
               }

            } else {

               // unable to read file as config properties, quit with error
               //
               silentInstall = false;
               logToInstaller("unable to read config file " + installDirectory);
               exit();
            }
         }

         if (silentInstall) {
            // Sets the final directory before makeInstallerSilent, which turns silent mode on only
            // when applicationDirectory is non-empty.
            properties.setProperty("applicationDirectory", installDirectory);
            makeInstallerSilent();
         }
      } else {
         properties.setBooleanProperty("silentInstall", silentInstall);
      }

      if (extraParameters != null && extraParameters.length() > 0) {
         properties.setProperty("extraParameters", extraParameters);
      }
   }

   /**
    * Read the silent config file
   **/
   private final PropertyList getSilentConfigProperties(File f) {
      PropertyList configProperties = null;
      boolean ok = false;
      try {
         // Returns null when the file cannot be opened or parsed, and the caller then exits.
         FileInputStream in = new FileInputStream( f );
         if (in != null) {
            configProperties = new PropertyList();
            try {
               configProperties.load( in );
            } finally {
               in.close();
            }
         } else {
            ok = false;
         }
      }
      catch( Exception pe ) {

         // can be file not found for many reasons, or a file that does not parse
         //
         ok = false;
         configProperties = null;
      }
      return configProperties;
   }

   private final void setTextFileExtensions() {
      String textFileExtensions = properties.getProperty("textFileExtensions");
      if (textFileExtensions != null) {
         LineEndingInputFilter.setTextExtensions(textFileExtensions);
      }
   }

   // -------------------- CREATE PANEL --------------------

   private final void createPanel() {

      int margin = UiLayoutUtilities.getDefaultMargin();
      EmptyBorder emptyBorder = new EmptyBorder(margin, margin, margin, margin);

      logToInstaller("Creating panels");

      // create the main panel
      //
      installerPanel.setLayout(new BorderLayout());

      mainPanel = new JPanel();

      // create gridbag layout
      //
      GridBagControl gc = new GridBagControl(mainPanel);

      // wizard settings
      //
      GridBagConstraints wizConstraints = gc.getConstraints();
      wizConstraints.fill = GridBagConstraints.BOTH;
      wizConstraints.weightx = 1.0;
      wizConstraints.weighty = 1.0;

      // Any value other than West, North, East or South adds neither the logo nor the wizard, so
      // the main panel stays empty.
      String imagePosition = properties.getProperty("installImagePosition","West");
      if (imagePosition.equals("West")) {
         gc.add(createLogoPanel());
         gc.addBlankCell();
         gc.add(wizConstraints, createWizardBox());
      } else if (imagePosition.equals("North")) {
         gc.add(createLogoPanel());
         gc.addBlankRow();
         gc.add(wizConstraints, createWizardBox());
      } else if (imagePosition.equals("East")) {
         gc.add(wizConstraints, createWizardBox());
         gc.addBlankCell();
         gc.add(createLogoPanel());
      } else if (imagePosition.equals("South")) {
         gc.add(wizConstraints, createWizardBox());
         gc.addBlankRow();
         gc.add(createLogoPanel());
      }

      JPanel borderedPanel = new JPanel();
      borderedPanel.setLayout(new BorderLayout());

      // add a border to the outside of the main panel
      //
      borderedPanel.setBorder(emptyBorder);
      borderedPanel.add(mainPanel);

      installerPanel.add(borderedPanel);
   }

   private final Box createWizardBox() {
      wizardBox = Box.createVerticalBox();

      wizardPanel = new JPanel();
      wizardPanel.setLayout(new BorderLayout());
      wizardPanel.setBorder(BorderFactory.createLoweredBevelBorder());

      // create wizard
      //
      logToInstaller("Instantiating wizard panels");
      installWizard = new InstallWizard(this, errorLog);
      installWizard.buildWizard();
      logToInstaller("Done instantiating and building wizard panels");
      wizardPanel.add(installWizard, BorderLayout.CENTER);

      wizardBox.add(wizardPanel);

      return wizardBox;
   }

   private final JPanel createLogoPanel() {
      logoPanel = new JPanel();
      logoPanel.setLayout(new BorderLayout());

      String imageIconFilename = properties.getProperty("installImageFilename", DefaultJpegInstallerImage);
      if (imageIconFilename != null && imageIconFilename.length() > 0) {
         imageIconFilename = imageIconFilename.trim();
         imageIconFilename = imageIconFilename.replace('\\', File.separatorChar);
         imageIconFilename = imageIconFilename.replace('/', File.separatorChar);

         // strip off any directory names; install images must be at top-level of package
         //
         File f = new File(imageIconFilename);
         // Only the bare file name is kept; install images must be at the top level of the
         // package.
         imageIconFilename = f.getName();
      } else {

         // use the default
         //
         imageIconFilename = DefaultJpegInstallerImage;
      }

      ButtonsIcons buttonsIcons = new ButtonsIcons();
      ImageIcon logoIcon = buttonsIcons.getIcon(imageIconFilename);
      if (logoIcon != null) {
         JLabel logo = new JLabel(logoIcon);
         logoPanel.add(logo, BorderLayout.CENTER);

         // ensure that panel is correct size by adding blank component of
         // the ideal size of the image
         //
         logoPanel.add(Box.createHorizontalStrut(logoIcon.getIconWidth()), BorderLayout.NORTH);
         logoPanel.add(Box.createVerticalStrut(logoIcon.getIconHeight()), BorderLayout.WEST);

         logToInstaller("Image width is " + logoIcon.getIconWidth());
         logToInstaller("Image height is " + logoIcon.getIconHeight());
      }

      return UiLayoutUtilities.addDoubleBevel(logoPanel, SwingConstants.NORTH);
   }

   /**
     * loadPropertyList().
     * @return ok
    */
   private final boolean loadPropertyList(String controlUrl) {
      boolean ok = true;

      String oldApplicationDir = null;
      String oldStatus = getStatus();
      setStatus(getLocalizedString("LoadProperties"));
      try {
         // jex.control is always fetched relative to the host url set by getFileStream, whatever
         // controlUrl names.
         InputStream in = getFileStream(InstallOptionsFilename);

         if (in != null) {
            try {
               logToInstaller("got properties stream");
               properties.load(in);
               logToInstaller("loaded properties stream");
               in.close();
            } catch (Throwable e) {
               logError("Error loading control url");
               logToInstaller(e);
               ok = false;
            }
         } else {
            logError("Unable to load control url");
            ok = false;
         }

         // save control url that we used for loading
         //
         properties.setProperty("controlUrl", controlUrl);

         if (oldApplicationDir != null) {
            properties.setProperty("oldApplicationDirectory", oldApplicationDir);
         }
      } catch (Exception pe) {
         logException(this, "Unable to load property list", pe);
         ok = false;
      }

      // restore original status
      //
      setStatus(oldStatus);

      return ok;
   }

   private final String oppositeBorder(String position) {
      String opposite;
      if (position.equalsIgnoreCase("North")){
         opposite = "South";
      } else if (position.equalsIgnoreCase("South")) {
         opposite = "North";
      } else if (position.equalsIgnoreCase("East")) {
         opposite = "West";
      } else {
         opposite = "East";
      }
      return opposite;
   }

   private final void getNativeJvmSettings() {
      // check for native installer information
      // and retrieve it if it exists
      //
      File f = new File(NativePropertiesFilename);
      if (f.exists()) {

         // native.properties existing is what marks a start by the native installer, even if it
         // cannot be read.
         startedByNativeInstaller = true;

         try {
            PropertyList nativeProperties = new PropertyList();
            FileInputStream in = new FileInputStream(NativePropertiesFilename);
            if (in != null) {
               nativeProperties.load(in);
               in.close();

               String nativeJvmHomeDir = nativeProperties.getProperty("nativeJvmHomeDir", "");
               // Forward slashes from the native side become the local file separator.
               nativeJvmHomeDir = nativeJvmHomeDir.replace('/', File.separatorChar);
               properties.setProperty("nativeJvmHomeDir", nativeJvmHomeDir);

               properties.setBooleanProperty("nativeJvmInstalled", nativeProperties.getBooleanProperty("nativeJvmInstalled", false));
               properties.setBooleanProperty("nativeJvmInstalledInTemp", nativeProperties.getBooleanProperty("nativeJvmInstalledInTemp", false));
               // configureWinRegistry defaults to true when the native side does not set it.
               properties.setBooleanProperty("configureWinRegistry", nativeProperties.getBooleanProperty("configureWinRegistry", true));

               String predefinedJvmHomeDir = properties.getProperty("predefinedJvmInstallDir", "");
               predefinedJvmHomeDir = predefinedJvmHomeDir.replace('/', File.separatorChar);
            }
         } catch (Exception pe) {
         }
      }
   }

   private final void copyLogsToStartDir(String tempDirName, String startDirName) {

      // do not copy if one or more is null or zero-sized
      //
      if (tempDirName != null && tempDirName.length() > 0) {
         // Nothing is copied when logs already live in the start directory. startDirName must be
         // non-null here or equals throws.
         if (!(startDirName.equals(tempDirName))) {

            // check writeability of start dir. copy to home dir if available
            //
            if (isDirWriteProtected(startDirName)) {
               String userHomeDir = System.getProperty("user.home", "");
               if (userHomeDir.length() > 0 && !isDirWriteProtected(userHomeDir)) {
                  startDirName = userHomeDir;
               }
            }

            File startDir = new File(startDirName);
            File tempDir = new File(tempDirName);

            // list() returns null when the directory is missing or unreadable, and the loop below
            // would then throw.
            String[] filenames = tempDir.list();
            for (int fileIndex = 0; fileIndex < filenames.length; fileIndex++) {
               String filename = filenames[fileIndex];
               // Copies every .log file except jinstall.log, and deletes the source only after a
               // successful copy.
               if (filename.endsWith(".log") && !filename.equals(NativeInstallerLog)) {
                  File fromFile = new File(tempDir, filename);
                  File toFile = new File(startDir, filename);
                  try {
                     FileSystem.copyFile(fromFile, toFile);
                     fromFile.delete();
                  } catch (Throwable e) {
                     // Only a failed copy of errors.log is reported to the user; other failures
                     // are silent.
                     if (filename.equalsIgnoreCase("errors.log")) {
                        String[] warnings = { getLocalizedString("UnableToSaveLogs"),
                                               getLocalizedString("UseWritableDrive") };
                        UiPopups.note(warnings, getLocalizedString( "Ok" ));
                     }
                  }
                  Thread.yield();
               }
            }
         }
      }
   }

   private final void copyLogsToTempDir(String tempDirName, String startDirName) {

      // do not copy if one or more is null or zero-sized
      //
      if (tempDirName != null && tempDirName.length() > 0) {
         if (!(startDirName.equals(tempDirName))) {

            File startDir = new File(startDirName);
            File tempDir = new File(tempDirName);

            // Brings logs from an earlier run in the start directory into the temp directory, so
            // the logs opened later keep adding to them; the originals are left in place.
            String[] filenames = startDir.list();
            for (int fileIndex = 0; fileIndex < filenames.length; fileIndex++) {
               String filename = filenames[fileIndex];
               if (filename.endsWith(".log") && !filename.equals(NativeInstallerLog)) {
                  File fromFile = new File(startDir, filename);
                  File toFile = new File(tempDir, filename);
                  try {
                     FileSystem.copyFile(fromFile, toFile);
                  } catch (Throwable e) {
                     logException( this, "Unable to copy log files", e );
                  }
                  Thread.yield();
               }
            }
         }
      }
   }

   /**
    * Tests whether a directory is writable by writing a small test file into it.
    * Opening the file may succeed on some read-only volumes, so the file's existence
    * is checked after writing as well.
   */
   private final boolean isDirWriteProtected(String dir) {
      boolean writeProtected = false;

      File f = new File(dir, "__jextest.zos");
      try {
         FileOutputStream o = new FileOutputStream(f.getPath());
         PrintWriter pWriter = new PrintWriter(o);
         pWriter.println("ok");
         pWriter.close();
         o.close();        
         // Opening the stream can succeed on some read-only volumes, so the file's existence after
         // closing decides the result.
         writeProtected = !(f.exists());
         f.delete();
      } catch (Throwable e) {
         // Any failure to create or write the test file counts as write-protected.
         writeProtected = true;
         logException(this, dir + " is write protected?", e);
      }
      return writeProtected;
   }

   /**
    * Create a temporary directory for the installer to work in.
    * @param startDir The directory the installer was started from
    * @return A temporary directory that the installer can use
    */
   private final String createTempDirectory(String startDir) {
      String tempDir = System.getProperty("user.home", ".");

      // only create a temporary subdirectory if the start directory is the
      // current directory; otherwise use the current directory
      //
      String currentDir = System.getProperty("user.dir", ".");
      // A temporary subdirectory is made only when the start directory equals user.dir; otherwise
      // the current directory is used directly. The user.home value set above is always replaced.
      if (currentDir.equals(startDir)) {

         tempDir = null;

         // create a temporary subdirectory to work in
         //
         String dirName = getDefaultTempDirectory();
         if (dirName != null) {
            tempDir = createTempSubdirectory(dirName);
         }

         // Tries parent directories in this order: the platform temp directory, then user.home,
         // then java.home.
         if (tempDir == null) {
            dirName = System.getProperty("user.home");
            tempDir = createTempSubdirectory(dirName);
         }

         if (tempDir == null) {
            dirName = System.getProperty("java.home");
            tempDir = createTempSubdirectory(dirName);
         }

         // fall back to the current directory if it is writable
         //
         if (tempDir == null) {
            // Last resort: a one-byte test write shows whether the current directory is writable
            // before it is used as the temp directory.
            File f = new File(currentDir, "___testjex.txt");
            try {
               FileOutputStream o = new FileOutputStream(f);
               o.write(0);
               o.close();
               tempDir = currentDir;
               f.delete();
            } catch( Throwable e ) {
            }
         }

         // keep track of all temporary files/dirs created
         //
         if (tempDir != null && !tempDir.equals(currentDir)) {
            TempFiles.add(tempDir);
         } else {
            tempDir = currentDir;
         }
      } else {
         tempDir = currentDir;
      }

      // Other TempFiles users then put their files in this directory.
      TempFiles.setDefaultDirectory(tempDir);

      return tempDir;
   }

   private final String getDefaultTempDirectory() {
      String defaultTempDir = null;

      if (OS.isUnix()) {

         // prefer /tmp
         //
         defaultTempDir = "/tmp";
         // On Unix each candidate is tried in order /tmp, /temp, /usr/tmp, /usr/temp; the first
         // that exists and is a directory wins, and null results if none does.
         if (!directoryOk(defaultTempDir)) {
            defaultTempDir = "/temp";
         }

         if (!directoryOk(defaultTempDir)) {
            defaultTempDir = "/usr/tmp";
         }

         if (!directoryOk(defaultTempDir)) {
            defaultTempDir = "/usr/temp";
         }

         if (!directoryOk(defaultTempDir)) {
            defaultTempDir = null;
         }

      } else if (OS.isWindows()) {

         // Prefer temp under the user's home directory
         //
         File dir = new File(System.getProperty("user.home"), "temp");
         if (directoryOk(dir)) {
            defaultTempDir = dir.getPath();
         } else {

            dir = new File(System.getProperty("user.home"), "tmp");
            if (directoryOk(dir)) {
               defaultTempDir = dir.getPath();
            } else {
               defaultTempDir = null;
            }
         }

      } else {

         // do not know where to put it
         //
         defaultTempDir = null;
      }

      return defaultTempDir;
   }

   private final boolean directoryOk(String dirname) {
      boolean dirOk = false;
      if (dirname != null && dirname.length() > 0) {
         File f = new File(dirname);
         dirOk = directoryOk(f);
      }
      return dirOk;
   }

   private final boolean directoryOk(File dir) {
      boolean dirOk;

      if (dir.exists() && dir.isDirectory()) {
         dirOk = true;
      } else {
         dirOk = false;
      }

      return dirOk;
   }

   private final String createTempSubdirectory(String parentDir) {
      String tempDir = null;
      boolean ok = false;
      if (parentDir != null) {

         // Tries tmpjex1 through tmpjex49 in order and stops at the first directory it can create;
         // returns null if none can be created or parentDir is null.
         for (int i = 1; !ok && i < 50; ++i) {

            File dir = new File(parentDir, "tmpjex" + String.valueOf(i));

            // if file exists, try to delete, in case previous installer
            // suffered incomplete deletion
            //
            dir.delete();
            if (dir.exists()) {
               // Deletes a file of this name relative to the current directory, not inside dir,
               // and then tries removing dir again.
               File f = new File(TempThemePackFilename);
               if (f.exists()) {
                  f.delete();
                  dir.delete();
               }
            }

            // now create it if it's been deleted
            //
            if (dir.exists() == false) {
               if (dir.mkdir()) {

                  // Marks that a directory was created here, so deleteTemporaryFiles may remove it
                  // at exit.
                  createdTempDir = true;

                  ok = true;
                  try {
                     // Keeps the canonical path so comparisons against other paths and later
                     // deletion use one form; the plain path is used if that lookup fails.
                     tempDir = dir.getCanonicalPath();
                  } catch(Throwable e) {
                     tempDir = dir.getPath();
                  }
               }
            }

            Thread.yield();
         }
      }
      return tempDir;
   }

   /**
    * Only delete the temp directory if it was created here.
   **/
   private final void deleteTemporaryFiles() {
      // cannot delete enclosing directory if we still have files inside
      //
      if (createdTempDir) {
         JarFile.addUnarchiveToTempFiles(tempDirectory);
      }

      TempFiles.delete();
      if (createdTempDir) {
         File f = new File(tempDirectory);
         if (f != null) {
            // Removes the temp directory itself last, and only when createdTempDir is set, so a
            // start or current directory in use as temp is never deleted.
            f.delete();
         }
      }
   }

   // -------------------- SPECIAL INSTALLER TEST --------------------

   /**
     * An installer is a trial copy if its custom before-install panel class is JExpressCustomClass.
    */
   private final boolean trialCopy() {
      String command = getProperty("customBeforeInstallWizardPanelClass", "");
      return command.startsWith("com.valbeza.JExpress.Installer.JExpressCustomClass");
   }

   // -------------------- TEST --------------------

   /**
     * Whether both files exist and have the same canonical path.
   **/
   private final boolean theSameFile(File f1, File f2) {
      boolean same = false;
      try {
         if (f1.exists() && f2.exists()) {
            if (f1.getCanonicalPath().equals(f2.getCanonicalPath())) {
               same = true;
            }
         }
      } catch(Throwable e) {
         logToInstaller(e);
      }
      return same;
   }

   // -------------------- DEBUGGING --------------------

   private final void adjustBounds() {
      try {
         UiLayoutUtilities.adjustBounds(this);
      } catch(Exception e) {
         debug(e);
      }
   }

   private final void debugShowStream(InputStream ins) {
   }

   protected void debug(String text) {
      if (debugging) {
         System.out.println("DEBUG: " + text);
      }
   }

   private final void debug(Throwable t) {
      if (debugging) {
         t.printStackTrace();
      }
   }

   // -------------------- JFRAME --------------------

   /**
    * Returns the frame title, localized with the product name if it is known.
    */
   public String getTitle() {
      String title = "Installer";
      if (productName != null && productName.length() > 0) {
         title = locale.getString("InstallerTitle", productName);
      }
      return title;
   }
   
   // -------------------- INNER CLASS WINDOW LISTENER --------------------

   private class JExpressInstallerWindow extends WindowAdapter {
      public void windowClosing(WindowEvent event) {
         Object object = event.getSource();
         // Closing on the last panel exits; on any earlier panel the wizard is asked to cancel
         // instead.
         if( object == JExpressInstaller.this ) {
            if (installWizard.isLastPanel()) {
               logToInstaller("exiting installer");
               exit();
            } else {
               logToInstaller("canceling installer");
               installWizard.cancel(false);
            }
         }
      }
   }

   // -------------------- INITIALIZATION --------------------

   private final void initDefaults() {
      controlUrl = "";
      appletVersion = false;
      silentInstall = false;
      installDirectory = "";
      extraParameters = "";
      statusEnabled = false;
      startedByNativeInstaller = false;
      log = null;
      errorLog = null;
      tempDirectory = null;
      startDirectory = null;
      showInstallNowButton = true;
      createdTempDir = false;
      popupDialog = null;
      productName = "";
   }

   // -------------------- CONSTRUCTOR --------------------

   public JExpressInstaller( String[] args ) {

      // Sets every field to a known start value before the arguments are parsed; the assignments
      // after it repeat four of those values.
      initDefaults();

      // Parse the command line: -a for the applet version, -q followed by the
      // silent install directory or config file, -p followed by extra parameters,
      // anything else is the control url.
      //
      appletVersion = false;
      silentInstall = false;
      installDirectory = "";
      extraParameters = "";

      setVisible(false);
      for (int i = 0; i < args.length; ++i) {
         String arg = args[i];

         // handle flags
         //
         if (arg.startsWith("-")) {

            String flag = arg.substring(1);

            // Flags are compared exactly after the dash, so "-A" or "-qx" match no branch and are
            // ignored.
            if (flag.equals(AppletFlag)) {
               appletVersion = true;
            } else if (flag.equals(SilentInstallFlag)) {
               ++i;
               if (i < args.length) {
                  silentInstall = true;
                  // Gathers every following argument into installDirectory, joined by single
                  // spaces, so a path containing spaces may be passed unquoted; the list ends at
                  // the next -p or -a (case-insensitive) or at the end of args.
                  for (; i < args.length; ++i) {
                     // Only -p and -a end the directory list; a later -q is taken as part of the
                     // directory text.
                     if (args[i].equalsIgnoreCase("-p") || args[i].equalsIgnoreCase("-a")) {
                        break;
                     }
                     silentInstall = true;
                     installDirectory += args[i];
                     installDirectory += ' ';
                  }
                  // let the outer loop handle the flag that ended the list
                  --i;
                  // Drops the trailing space added after the last word, e.g. args "My", "Dir" give
                  // "My Dir".
                  installDirectory = installDirectory.trim();
               } else {
                  UiPopups.note("Expected directory after -q");
                  System.exit(1);
               }
            } else if (flag.equals(ExtraParametersFlag)) {
               ++i;
               if (i < args.length) {
                  // Same gathering as for -q, but the list ends at -q or -a; a -p with no words
                  // after it leaves extraParameters empty and does not exit.
                  for (; i < args.length; ++i) {
                     if (args[i].equalsIgnoreCase("-q") || args[i].equalsIgnoreCase("-a")) {
                        break;
                     }
                     extraParameters += args[i];
                     extraParameters += ' ';
                  }
                  // let the outer loop handle the flag that ended the list
                  --i;
                  extraParameters = extraParameters.trim();
               }
            }
         } else {

            // set control url
            //
            controlUrl = arg;
         }
      }
   }
}
