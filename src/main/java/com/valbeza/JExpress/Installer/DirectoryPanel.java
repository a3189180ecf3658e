/*
 * Lets the user choose the installation directory, either for the whole install or for one
 * component when each component gets its own directory. Activating the panel starts a background
 * thread that disables the controls, may retitle the panel, and asks VerifyDirectory for the
 * initial directory to fill the text field. It then re-enables the controls in a finally block.
 * The browse button goes through the inner listener to VerifyDirectory.browse, and the chosen
 * directory becomes the starting point for the next browse. isOk checks the typed text through
 * VerifyDirectory, and reset clears the stored directory properties so the panel can run again.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.WindowsUtils;
import com.valbeza.ui.ButtonsIcons;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Panel where install directory is chosen.
 */

public class DirectoryPanel extends WizardPanel implements Runnable, JExpressConstants, InstallPropertyNames, InstallerConstants {

    private JLabel title; // install <servlet name>
    private JTextField dirname;
    private JButton browseButton;
    /**
     * Component text from initialize, which run may replace with the installType property; it
     * suffixes the panel name and the stored directory key.
     */
    private String component;
    /**
     * Cached name of the last file group; null until getLastServletName finds one.
     */
    private String lastServletName;
    /**
     * Starting directory for the browse dialog, set from the initial directory and after each
     * successful browse.
     */
    private File defaultDirectory;
    /**
     * Stays false until run reads the property, so isOk called before run never aborts.
     */
    private boolean silentInstall;

    @Override
    public void setActive(boolean active) {
        // The work runs on its own thread so the panel can show while the default directory is
        // found. Deactivation does nothing, and every activation starts a new thread.
        if (active) {
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        try {

            // Check if we're doing a silent install
            silentInstall = getPropertyList().getBooleanProperty("silentInstall", false);
            CustomInstaller.logToInstaller("silent install " + silentInstall);

            if (!silentInstall) {

                // Disable buttons to keep user from clicking them
                // while the default directory is determined.
                dirname.setEnabled(false);
                browseButton.setEnabled(false);
                getNextButton().setEnabled(false);
                getNextButton().requestFocus();

                // Set the title panel with component
                if (CustomInstaller.multipleComponents()) {
                    String titleText = getPropertyList().getProperty("installType", "");
                    if (titleText != null) {
                        if (titleText.length() > 0) {
                            String installDirText = getLocalizedString("InstallDir");
                            UiLayoutUtilities.update(title, titleText + ' ' + installDirText);
                            // Later calls to reset, getName and showInstallButton use the replaced
                            // component, not the constructor's text. For example, installType
                            // "Server" gives the title "Server" plus the localized
                            // install-directory text and the component "Server".
                            component = titleText;
                        }
                    }
                }

                // Check whether the font exists for the Japanese language
                boolean charSetOk = true;
                String language = CustomInstaller.getLanguage();
                if (language.equals(Locale.JAPANESE.getLanguage())) {
                    File japaneseFontFile = new File(JRE.getActiveJavaHome() + "lib", "font.properties."+Locale.JAPANESE.getLanguage());
                    charSetOk = japaneseFontFile.exists();
                }
            }

            // Get and set the default dir
            String dirPath = VerifyDirectory.getInitialDir(component, getPropertyList());
            if (dirPath != null) {
                File dir = new File(dirPath);
                defaultDirectory = dir;
                UiLayoutUtilities.update(dirname, dir.getPath());
            }
        }
        catch (Exception e) {
            // Any failure is only logged. The finally block still re-enables the field and
            // buttons, even when the exception came before they were disabled.
            CustomInstaller.logException("Fatal error", e);
        } finally {
            dirname.setEnabled(true);
            browseButton.setEnabled(true);
            getNextButton().setEnabled(true);
            CustomInstaller.logToInstaller("enabled buttons");
        }

    }

    /**
     * The result comes only from VerifyDirectory for the current field text and component. In a
     * silent install there is no user to correct the path, so a failure aborts instead.
     */
    public boolean isOk() {
        boolean ok = false;
        File newDir = null;

        // Get the directory
        String filename = dirname.getText();

        // Verify the directory
        ok = VerifyDirectory.isOk(filename, component, getPropertyList());

        // Abort silent install if the directory isn't usable
        if (!ok && silentInstall) {
            CustomInstaller.logError(getLocalizedString("WriteProtected"));
            abort();
        }

        return (ok);
    }

    @Override
    public String getNextButtonLabel() {
        String nextButtonLabel;
        // Reads "Install" on the panel whose Next step starts the install; every other panel keeps
        // "Next".
        if (showInstallButton()) {
            nextButtonLabel = getLocalizedString("InstallButton");
        } else {
            nextButtonLabel = getLocalizedString("NextButton");
        }
        return nextButtonLabel;
    }

    /**
     * Show an "install" icon instead of the "next" icon
     * when this panel's "next" button starts the install.
     */
    @Override
    public String getNextButtonIconName() {
        String nextButtonIconName;
        if (showInstallButton()) {
            nextButtonIconName = getDefaultInstallButtonIconName();
        } else {
            nextButtonIconName = getDefaultNextButtonIconName();
        }
        return nextButtonIconName;
    }

    @Override
    public boolean isNextButtonEnabled() {
        // Always false; run enables the Next button itself in its finally block.
        return false;
    }

    /**
     * Called by the superclass to reset the
     * install, so that it can start over.
     */
    @Override
    public void reset() {

        // Multi-directory installs store one key per component. For example, component "Server"
        // clears "applicationDirectoryServer", which leaves other components' choices in place.
        if (CustomInstaller.multipleDirInstall()) {
            // Remove any different locations for each component
            // so that a new location can be set next time.
            getPropertyList().removeProperty("applicationDirectory" + component);
        } else {
            getPropertyList().removeProperty("applicationDirectory");
        }

        // Remove the "old" install directory, too.
        getPropertyList().removeProperty("oldApplicationDirectory");

    }

    @Override
    public String getName() {
        // slightly different for each servlet if there is more than one
        String panelName = "DirectoryPanel";
        // Gives each component's panel a distinct name in multi-directory installs, for example
        // "DirectoryPanelServer"; otherwise the name is plain "DirectoryPanel".
        if (component != null) {
            if (CustomInstaller.multipleDirInstall()) {
                panelName = panelName + component;
            }
        }
        return panelName;
    }

    private void initFields() {
        // Both constructors call this before initialize, so the cache starts empty.
        lastServletName = null;
        silentInstall = false;
    }

    /**
     * Uses the localized install-directory text as the component, and the default tool tip.
     */
    public DirectoryPanel(PropertyList propList, Log displayLog) {
        super(propList, displayLog);
        initFields();
        initialize(getLocalizedString("InstallDir"), getLocalizedString("DirToolTip"));
    }

    public DirectoryPanel(PropertyList propList, Log displayLog, String component, String toolTip) {
        super(propList, displayLog);
        initFields();
        initialize(component, toolTip);
    }

    /**
     * Null arguments fall back to the localized install-directory text and the default tool tip,
     * so this.component is never null after construction.
     */
    private void initialize(String component, String toolTip) {

        // A null component falls back to the "InstallDir" text.
        if (component == null) {
            component = getLocalizedString("InstallDir");
        }

        if (toolTip == null) {
            toolTip = getLocalizedString("DirToolTip");
        }
        this.component = component;

        // Twelve-pixel empty margin on all four sides of the panel.
        int Margin = 12;
        Border lBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(lBorder);

        // Set up layout
        GridBagConstraints labelForTextConstraints = GridBagControl.getDefaultConstraints();
        labelForTextConstraints.anchor = GridBagConstraints.EAST;

        GridBagConstraints labelConstraints = GridBagControl.getDefaultConstraints();
        labelConstraints.anchor = GridBagConstraints.CENTER;

        GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
        textConstraints.weightx = 1.0;
        textConstraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints buttonConstraints = GridBagControl.getDefaultConstraints();
        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;

        JPanel p = new JPanel();
        GridBagControl gc = new GridBagControl(p);

        // Space above
        gc.addVerticalSpace();

        // Title
        String titleText = null;
        // Per-component panels show the tool tip as their heading. With the tool tip "Choose
        // server folder", that text becomes the title.
        if (CustomInstaller.multipleDirInstall()) {
            titleText = toolTip;
        }
        // When multipleDirInstall is false, or the tool tip is empty, the title falls back to the
        // component text.
        if (titleText == null || titleText.length() <= 0) {
            titleText = this.component;
        }
        title = new JLabel(titleText);
        // The font goes through LocaleTranslator rather than being set directly on the label.
        LocaleTranslator.setFont(title, new Font("Bold", Font.BOLD, 12));
        gc.addCentered(title);
        gc.endRow();

        // Space between title and field
        gc.addVerticalSpace();

        // Directory field
        dirname = new JTextField();
        dirname.setToolTipText(toolTip);
        dirname.setEditable(true);
        // weightx 1.0 with horizontal fill lets the text field take the spare width of the row.
        gc.add(textConstraints, dirname);

        // Browse button
        String browse = CustomInstaller.getCurrentLocale().getString("BrowseButton");
        ButtonsIcons buttonsIcons = new ButtonsIcons();
        browseButton = buttonsIcons.getIconTextButton(browse, "browse-valbeza.png");
        // Ends the row with the button, putting it on the same line as the directory field.
        gc.endRow(buttonConstraints, browseButton);

        // Space below
        gc.addVerticalSpace();

        // Add panel
        this.add(p);

        Action lAction = new Action();
        browseButton.addActionListener(lAction);

        WindowsUtils.clearError();
    }

    /**
     * Routes clicks to a handler by event source; only the browse button is registered, and any
     * other source is ignored.
     */
    class Action implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == browseButton) {
                browseButton_Clicked(event);
            }
        }
    }

    private boolean showInstallButton() {
        // Starts from the installer-wide setting. In multi-directory installs only the panel whose
        // component matches the last file group may show Install. For example, with groups
        // "Client" then "Server", only the "Server" panel does.
        boolean showInstall = JExpressInstaller.getInstaller().showInstallButton();
        if (CustomInstaller.multipleDirInstall()) {
            if (component != null) {
                if (!component.equals(getLastServletName())) {
                    showInstall = false;
                }
            }
        }
        return showInstall;
    }

    private String getLastServletName() {
        if (lastServletName == null) {
            // Rebuilds the file group list from the saved "fileGroupsTypes" text; an empty
            // property yields no groups.
            FileGroupsListEditor fileGroups = new FileGroupsListEditor(new ListEditor());
            String saved = getPropertyList().getProperty("fileGroupsTypes", "");
            fileGroups.fromString(saved);
            Enumeration types = fileGroups.getItems().elements();
            // Walks every group and keeps the name of the last one. If there are none, the cache
            // stays null and the property is parsed again on the next call.
            while (types.hasMoreElements()) {
                FileGroup type = (FileGroup) types.nextElement();
                lastServletName = type.getName();
            }
        }
        return lastServletName;
    }

    private void browseButton_Clicked(ActionEvent event) {

        File newDir = VerifyDirectory.browse(this, defaultDirectory, getPropertyList());
        // A null result from browse leaves both the field and the default directory unchanged.
        if (newDir != null) {
            UiLayoutUtilities.update(dirname, newDir.getPath());

            // Use this new dir selection as the default
            defaultDirectory = newDir;
        }
    }

    private String getLocalizedString(String key) {
        return CustomInstaller.getLocalizedString(key);
    }
}
