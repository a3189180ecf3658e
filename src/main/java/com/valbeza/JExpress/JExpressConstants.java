/*
 * Holds string and number constants: directory and file names, file extensions, property keys,
 * command-line flags and arguments, class names, install command words, editions and placeholder
 * text. Every field is a compile-time constant, so its value is copied into each class that reads
 * it, and a change here means rebuilding those classes. Some values are built from others, such as
 * file names joined from a base name and ClassFileExtension, and JExpressInstallerClassName joined
 * from InstallerPackage and InstallerDirectory. A class that implements the interface can use the
 * names without qualification.
 */
package com.valbeza.JExpress;

/** External Constants, some for patching. */
public interface JExpressConstants {
    //
    // Directory names
    //
    public static final String LoaderDirectory                  = "JExpressLoader";
    /**
     * Also the last part of JExpressInstallerClassName, so renaming this directory changes that
     * class name too.
     */
    public static final String InstallerDirectory               = "JExpressInstaller";
    public static final String UpdaterDirectory                 = "JExpressUpdater";
    public static final String UninstallerDirectory             = "JExpressUninstaller";
    public static final String UserJExpressDirectory            = "JExpress";
    public static final String BaseDirectory                    = "JExpressBase";
    public static final String UpdatesDirectory                 = "updates";
    public static final String PlatformsDirectory               = "platforms";
    public static final String JavaDirectory                    = "PureJava";
    public static final String WindowsDirectory                 = "Windows";
    public static final String StandaloneDirectory              = "Standalone";
    public static final String WebDirectory                     = "Web";
    public static final String TempDirectory                    = "temp";
    public static final String UserInstallerDirectory           = "install";
    /**
     * The only directory name here in upper case with a hyphen; on a case-sensitive file system it
     * matches only when written exactly so.
     */
    public static final String UpdateManifestDirectory          = "JEX-INF";
    //
    // Package names for executables.
    //
    public static final String BuildPackage                     = "com.valbeza.JExpress.Build";
    /**
     * Joined with "." and InstallerDirectory to form JExpressInstallerClassName.
     */
    public static final String InstallerPackage                 = "com.valbeza.JExpress.Installer";
    public static final String LoaderPackage                    = "com.valbeza.JExpress.Loader";
    public static final String UpdaterPackage                   = "com.valbeza.JExpress.Updater";
    public static final String UninstallerPackage               = "com.valbeza.JExpress.Uninstaller";
    public static final String SkinLFPackage                    = "com.l2fprod.gui.plaf.skin.SkinLookAndFeel";
    //
    // File names and extensions
    //
    public static final String ClassFileExtension               = "class";
    /**
     * Extensions are stored without a leading dot, so callers add it; RawLoaderFilename joins
     * "load." and "class" into "load.class".
     */
    public static final String HtmlFileExtension                = "html";
    public static final String WindowsIconExtension             = "ico";
    public static final String MacOsXIconExtension              = "icns";
    public static final String KdePngIconExtension              = "png";
    public static final String KdeXpmIconExtension              = "xpm";
    public static final String JarFileExtension                 = "jar";
    public static final String ZipFileExtension                 = "zip";
    /**
     * Holds two parts, so "name." plus this gives "name.tar.gz", while splitting a filename at its
     * last dot yields only "gz", not this value.
     */
    public static final String GzipFileExtension                = "tar.gz";
    public static final String BatchFileExtension               = "bat";
    //
    // Parts that make up names of files.
    //
    public static final String JarFileSuffix                    = "Jex";        // e.g., [name]Jex.jar
    //
    // File names
    //
    public static final String InstallOptionsFilename           = "jex.control";
    public static final String PlatformOptionsFilename          = "platform.properties";
    /**
     * Has no extension, like DefaultProjectFilename and DefaultUpdaterIcon below.
     */
    public static final String DefaultOptionsFilename           = "jex.developer";
    public static final String DefaultProjectFilename           = "default"; //$NON-NLS-1$
    public static final String DefaultJpegUpdaterImage          = "jexupd.jpg";
    public static final String DefaultUpdaterIcon               = "jexupd"; //$NON-NLS-1$   // no extension
    public static final String DefaultJpegInstallerImage        = "jexinst.jpg";
    /**
     * Resolves to "load.class"; its base name is the same text as CustomLoaderPrefix below.
     */
    public static final String RawLoaderFilename                = "load." + ClassFileExtension;

    public static final String CustomLoaderPrefix               = "load";
    /**
     * Same text as UserInstallerDirectory, "install", but the two are separate constants and can
     * be changed independently.
     */
    public static final String StandalonePureJavaPrefix         = "install";

    /**
     * Resolves to a name ending in ".class", just as TestJvmFilename resolves to "TestJvm.class".
     */
    public static final String RegistrationFilename             = "JExpressRegistration." + ClassFileExtension;
    public static final String SystemChangesFilename            = "changes.txt";
    public static final String VersionFilename                  = "version.txt";
    public static final String UserUpdatePropertiesFilename     = "update.control";
    public static final String NativeStartDirFilename           = "startdir.txt";
    public static final String NativePropertiesFilename         = "native.properties";
    public static final String JExpressJpegLogoFilename         = "jexlogo.jpg";
    public static final String StartWinAppFilename              = "JavaApp.exe";
    public static final String TestJvmFilename                  = "TestJvm." + ClassFileExtension;
    public static final String TestJvmResultsFilename           = "jvmGood.txt";
    public static final String AutoRunInfFilename               = "AUTORUN.INF";    // Windows autorun.inf on CDROM
    public static final String NativeInstallerLog               = "jinstall.log";
    public static final String UpdateManifestFilename           = "JEX-MANIFEST.MF";
    public static final String MacInstallerCommandFilename      = "jinstall.command";
    public static final String GzipListFilename                 = "gzipList.txt";
    //
    // Property names/keys
    //
    public static final String Classpath                        = "classpath";
    public static final String FilesList  		                = "filesList";
    public static final String SingleFileGroup  	            = "singleFileGroup";
    public static final String CustomLookAndFeel  	            = "customLookAndFeel";
    public static final String NativeLookAndFeel                = "nativeLookAndFeel";
    public static final String MetalLookAndFeel                 = "metalLookAndFeel";
    public static final String ThemePackFilename                = "themePackFilename";
    public static final String TellUserHowToStart               = "tellUserHowToStart";
    // Native installer platform selection keys
    public static final String SelectedNativePlatformsWithJvm   = "selectedNativePlatformsWithJvm";
    public static final String SelectedNativePlatformsNoJvm     = "selectedNativePlatformsNoJvm";
    public static final String CurrentProjectFilename     	    = "currentProjectFilename";
    // Default settings keys
    public static final String DefaultBrowser     	            = "browser";
    /**
     * Keys in this group drop the Default prefix of their constant names: DefaultBrowser maps to
     * "browser" and this one to "lookAndFeel".
     */
    public static final String DefaultLookAndFeel   	        = "lookAndFeel";                 // e.g., Metal, Windows/CDE Classic
    public static final String DefaultThemePack  	            = "themePack";
    public static final String DefaultUseTooltips  	            = "useTooltips";                 // e.g., true, false
    public static final String DefaultTempDirectory             = "tempDirectory";
    //
    public static final String UpdateScriptName                 = "update";
    /**
     * Ends in one space, so "Update " plus "MyApp" gives "Update MyApp" with no separator to add.
     */
    public static final String UpdateMenuPrefix                 = "Update "; //$NON-NLS-1$
    //
    // Start App Icon and Menu Support
    //
    // Keys for StartApp properties
    //
    public static final String StartAppProgramName              = "programName";
    /**
     * StartAppWorkingDirectory ("workingDir") and StartAppStartDir ("startDir") are separate keys,
     * so a value stored under one is not found under the other.
     */
    public static final String StartAppExecutable               = "execFilename";
    public static final String StartAppArguments                = "args";
    public static final String StartAppWorkingDirectory     	= "workingDir";
    public static final String StartAppStartDir                 = "startDir";
    // Space-padded placeholders
    public static final String StartAppPropertiesFilename       = "QzjQzjStartAppPropertiesFilename                                                                                                                                                                                                                                                                             ";
    /**
     * Each placeholder is a marker followed by a long run of spaces. The whole padded string,
     * spaces included, is the value, so trimming it before a comparison changes the match.
     */
    public static final String StartAppPropertiesAltDir         = "QzyQzyStartAppPropertiesAltDir                                                                                                                                                                                                                                                                               ";
    //
    // Front-end (startup script) support
    //
    public static final String StandardUserClasspath            = ". ";
    /**
     * A single space rather than an empty string, just as StandardUserClasspath above is a dot
     * followed by a space.
     */
    public static final String StandardJvmExtraParameters       = " ";
    //
    // Builder dialogs
    //
    public static final String BasePathPlaceHolder              = "[...]";
    public static final String LocalBuildProperty               = "localBuildDirectory";
    //
    // Standalone (Pure Java) installer variables
    //
    public static final String SearchEverywhereForJvm           = "all";
    /**
     * The three search values "all", "path" and "no" all differ, so an exact string match tells
     * any one of them apart.
     */
    public static final String SearchPathForJvm                 = "path";
    public static final String SearchNowhereForJvm              = "no";
    //
    // executable filenames (packages)
    //
    public static final String InstallerMainClass               = "JExpressInstaller." + ClassFileExtension;
    /**
     * Equal to LoaderDirectory, a name with no package part, while InstallerMainClass above is a
     * file name ending in ".class" rather than a class name.
     */
    public static final String JExpressLoaderClassName          = LoaderDirectory;
    /**
     * Resolves to "com.valbeza.JExpress.Installer.JExpressInstaller".
     */
    public static final String JExpressInstallerClassName       = InstallerPackage + "." + InstallerDirectory;  // executable class
    /**
     * Written out in full rather than built from UpdaterPackage and UninstallerPackage, so
     * changing those package constants leaves these two class names unchanged.
     */
    public static final String JExpressUpdaterClassName         = "com.valbeza.JExpress.Updater.JUpdate";      // executable class
    public static final String JExpressUninstallerClassName     = "com.valbeza.JExpress.Uninstaller.JUninstall";  // executable class
    /**
     * Also a literal in the package that InstallerPackage names, so it does not follow a change to
     * that constant.
     */
    public static final String JExpressTrialCopyClassName       = "com.valbeza.JExpress.Installer.JExpressCustomClass";

    public static final String LoaderPrefixControl              = "control";

    /**
     * The three single-letter flags carry no dash, while the arguments from ThemePackArgument on
     * include a leading "-".
     */
    public static final String SilentInstallFlag                = "q";
    public static final String AppletFlag                       = "a";
    public static final String ExtraParametersFlag              = "p";
    public static final String ThemePackArgument                = "-pack";
    public static final String VersionArgument                  = "-version";
    public static final String BasePathArgument                 = "-basedir";
    // standalone installer
    public static final String BuildDirArgument                 = "-buildir";

    public static final String SkinPLAF                         = "SkinLF";
    public static final String ModernThemePack                  = "modernthemepack.zip";

    public static final String KeystoreDbFilename                = "identitydb.obj";
    //
    // Space-padded placeholder text for later patching.
    //
    public static final String InstallerUrlPatchableString       = "QzInstallerFileListUrl                                                                     .";
    /**
     * Like the placeholders above, each marker is padded with spaces, and here it ends in a
     * period, so the value has a fixed length that ends at that period.
     */
    public static final String ControlUrlPatchableString         = "QzControlUrl                                                                               .";
    public static final String ZipSkipPatchableString            = "QzZipSkip                                                                                  .";

    //
    // Installation instructions, always lower case:
    //
    public static final String UninstallInstructions    = "uninstall";
    /**
     * Four commands share the prefix "del", so a command must be matched as a whole word; a
     * startsWith test for "del" would not single one out.
     */
    public static final String DelManifestCommand       = "delmanifest";
    public static final String DelTreeCommand           = "deltree";
    public static final String DelDirIfEmptyCommand     = "deldirifempty";
    public static final String DelFileCommand           = "delfile";
    public static final String RenFileCommand           = "renfile";
    public static final String CopyFileCommand          = "copyfile";
    public static final String OverwriteFileCommand     = "overwritefile";
    public static final String TitleCommand             = "title";
    public static final String InstallDirCommand        = "installdir";
    //
    public static final String JExpressBasicWizardProgram    = "JExpress Basic Wizard";
    public static final String JExpressBuilderProgram        = "JExpress Builder";
    public static final String JExpressDeveloperProgram      = "JExpress Developer";
    //
    // edition parsing:
    //
    public static final int BasicEdition         = 1;
    /**
     * BasicEdition, this and DeveloperEdition take the values 1, 2 and 3 in the order listed, so
     * each edition has its own number and none is zero.
     */
    public static final int BuilderEdition       = 2;
    public static final int DeveloperEdition     = 3;
    //
    public static final String EditionStarts     = "(**";   //$NON-NLS-1$
    /**
     * EditionEnds is EditionStarts written backwards ("(**" against "**)"), so the two can bracket
     * a span of text and be found independently.
     */
    public static final String EditionEnds       = "**)";   //$NON-NLS-1$
    //
    // JExpress builder
    //
    public static final boolean LoaderIsInPackage = false;
    //
    // Resource Bundle Keys and names
    //
    public static final String ExitLabel         = "Exit"; //$NON-NLS-1$
    /**
     * These icon names include their ".png" extension, unlike DefaultUpdaterIcon above, which has
     * none.
     */
    public static final String ExitIconName      = "exit-jexpress.png"; //$NON-NLS-1$
    public static final String SearchIconName    = "search-jexpress.png"; //$NON-NLS-1$
    //
    // Variables used in JExpress
    //
    public static final String AppDirVariable      = "[$AppDir]"; //$NON-NLS-1$
    /**
     * All five variables share the "[$Name]" form, so a scan for "[$" up to the next "]" finds any
     * of them.
     */
    public static final String JavaHomeVariable    = "[$JavaHomeDir]"; //$NON-NLS-1$
    public static final String UserHomeVariable    = "[$UserHomeDir]"; //$NON-NLS-1$
    public static final String ProgFilesDirVariable    = "[$ProgFilesDir]"; //$NON-NLS-1$ // Windows Program Files directory
    public static final String WindowsDirVariable      = "[$WinDir]"; //$NON-NLS-1$ // Windows directory
}
