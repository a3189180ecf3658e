package com.valbeza.ui;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * One step of a wizard. The wizard shows one panel at a time and asks the shown panel's hooks
 * how to set its buttons; panels move the wizard on through showNextPanel and the other
 * navigation methods, which reach the Navigator the panel has been added to.
 * <p>
 * Panels talk to each other through the one PropertyList they all share.
 */
public class WizardPanel extends JPanel {

    /**
     * The wizard that holds the panels.
     */
    public interface Navigator {
        public JButton getNextButton();
        public JButton getPreviousButton();
        /**
         * Moves on from the given panel, if it is still the one shown.
         */
        public void showNextPanel(WizardPanel from);
        public void showPanel(String panelName);
        public void setEnabledNamedPanel(String panelName, boolean enabled);
        /**
         * Ends the wizard at once, without asking the user.
         */
        public void abort();
    }

    public static final String NextButtonIconName = "next-valbeza.png";
    public static final String InstallButtonIconName = "install-valbeza.png";
    public static final String FinishedButtonIconName = "finished-valbeza.png";

    private PropertyList properties;
    private Log errorLog;

    // ---------- hooks the wizard calls ----------

    /**
     * Called with true when the panel is shown and with false when it is left.
     */
    public void setActive(boolean active) {
    }

    /**
     * The text of the Next button while this panel is shown; null leaves the wizard's own.
     */
    public String getNextButtonLabel() {
        // Subclasses return their own text to relabel Next while they are shown.
        return null;
    }

    public String getNextButtonIconName() {
        return getDefaultNextButtonIconName();
    }

    public boolean isNextButtonEnabled() {
        return true;
    }

    public boolean isPreviousButtonEnabled() {
        return true;
    }

    /**
     * What the wizard asks for its Back button; by default isPreviousButtonEnabled.
     */
    public boolean isBackButtonEnabled() {
        // Override this to make Back differ from isPreviousButtonEnabled.
        return isPreviousButtonEnabled();
    }

    public boolean isCancelButtonEnabled() {
        return true;
    }

    /**
     * Asked when the user presses Next; false keeps the wizard on this panel.
     */
    public boolean isOk() {
        // showNextPanel moves on without asking this.
        return true;
    }

    /**
     * Undoes what this panel has done, so it can start over.
     */
    public void reset() {
    }

    /**
     * Told when the user cancels the wizard.
     */
    public void userCanceled() {
    }

    // ---------- for the panels ----------

    protected PropertyList getPropertyList() {
        return properties;
    }

    protected Log getErrorLog() {
        return errorLog;
    }

    protected JButton getNextButton() {
        // Like every navigation method, this needs the panel to be inside a Navigator already.
        return getNavigator().getNextButton();
    }

    protected JButton getPreviousButton() {
        return getNavigator().getPreviousButton();
    }

    /**
     * Moves the wizard on to the next enabled panel, without asking isOk. It may be called from
     * any thread, and returns without waiting.
     */
    protected void showNextPanel() {
        // Passing this lets the wizard ignore a late call from a panel that is no longer shown.
        getNavigator().showNextPanel(this);
    }

    /**
     * Moves the wizard to the panel whose getName is panelName.
     */
    protected void showPanel(String panelName) {
        getNavigator().showPanel(panelName);
    }

    /**
     * Switches the panels of that name on or off; the wizard skips panels that are off.
     */
    protected void setEnabledNamedPanel(String panelName, boolean enabled) {
        getNavigator().setEnabledNamedPanel(panelName, enabled);
    }

    protected void abort() {
        getNavigator().abort();
    }

    /**
     * Shows the message to the user; a silent installation, which has nobody to show it to,
     * writes it to the error log instead.
     */
    protected void note(String message) {
        // A missing property, or no property list at all, means not silent, so the message pops
        // up.
        if (properties != null && properties.getBooleanProperty("silentInstall", false)) {
            // In a silent installation with no error log, the message is dropped.
            if (errorLog != null) {
                errorLog.write(message);
            }
        } else {
            Object text = message;
            UiPopups.note(this, text);
        }
    }

    protected String getDefaultNextButtonIconName() {
        return NextButtonIconName;
    }

    protected String getDefaultInstallButtonIconName() {
        return InstallButtonIconName;
    }

    protected String getDefaultFinishedButtonIconName() {
        return FinishedButtonIconName;
    }

    private final Navigator getNavigator() {
        // Walks up the containers to the nearest Navigator. It returns null until the panel has
        // been added to one, and the navigation methods then throw NullPointerException.
        return (Navigator)SwingUtilities.getAncestorOfClass(Navigator.class, this);
    }

    /**
     * Every panel of one wizard is given the same PropertyList, which is how panels pass values to
     * each other.
     */
    protected WizardPanel(PropertyList properties, Log errorLog) {
        this.properties = properties;
        this.errorLog = errorLog;
    }
}
