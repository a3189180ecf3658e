/*
 * A closing wizard panel that reports a finished install. When activated it picks one of five
 * start-up hints from the installImageFilename property and the os.name system property, shows it
 * with UiPopups.note and then calls showNextPanel. The panel reports both its Back and Cancel
 * buttons as disabled. Its substring tests match Ready's, but the longest substring is checked
 * first, ahead of "si".
 */
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;

public class installSuccess extends WizardPanel implements InstallPropertyNames {

    JLabel myLabel;

    public installSuccess(PropertyList theOptions, Log log) {
        super (theOptions, log);
        setLayout (new BorderLayout());
        myLabel = new JLabel ("Install succeeded.");
        myLabel.setFont (new Font ("BigFont", Font.BOLD, 15));
        add (myLabel, BorderLayout.CENTER);
    }

    public boolean isCancelButtonEnabled() {
        return false;
    }

    public boolean isBackButtonEnabled() {
        return false;
    }

    // Tells the user how to start the product named by the install image filename.
    public void setActive (boolean active) {
        // Nothing happens on deactivation; the note and showNextPanel run only when active is
        // true.
        if (active) {
            if (System.getProperty ("os.name").toLowerCase().startsWith ("mac os x")) {
                // The first match wins, in the order longest substring, "si", "mi", "x25".
                // Example: "si_mi.exe" contains both "si" and "mi" and gets the "si" message.
                // installImageFilename must be set, because its value is lowercased directly.
                if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("nanoconnect") >= 0) {
                    UiPopups.note ("Install succeeded.  Use \"nanoConnectController\" link in the Applications folder to start installed software.");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("si") >= 0) {
                    UiPopups.note ("Install succeeded.  Use \"HdConnectSiController\" link in the Applications folder to start installed software.");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("mi") >= 0) {
                    UiPopups.note ("Install succeeded.  Use \"HdConnectMiController\" link in the Applications folder to start installed software.");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("x25") >= 0) {
                    UiPopups.note ("Install succeeded.  Use \"HarrisX25-DC-1Controller\" link in the Applications folder to start installed software.");
                }
                else {
                    UiPopups.note ("Install succeeded.  Use \"HdConnectLeController\" link in the Applications folder to start installed software.");
                }
            }
            else {
                // Same order and fallback as the Mac OS X branch; these messages name a Start menu
                // path instead of a link in the Applications folder.
                if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("nanoconnect") >= 0) {
                    UiPopups.note ("Install succeeded.  Use Start->Programs->nanoConnectController to start installed software.");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("si") >= 0) {
                    UiPopups.note ("Install succeeded.  Use Start->Programs->HdConnectSiController to start installed software.");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("mi") >= 0) {
                    UiPopups.note ("Install succeeded.  Use Start->Programs->HdConnectMiController to start installed software.");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("x25") >= 0) {
                    UiPopups.note ("Install succeeded.  Use Start->Programs->HarrisX25-DC-1Controller to start installed software.");
                }
                else {
                    UiPopups.note ("Install succeeded.  Use Start->Programs->HdConnectLeController to start installed software.");
                }
            }
            // Runs after whichever note call returns, on every activation.
            showNextPanel();
        }
    }
}
