/*
 * A wizard panel shown just before installation. The constructor picks its label by operating
 * system, and each time the panel becomes active it writes the applicationDirectory property,
 * chosen from the installImageFilename property. Both steps read the os.name system property and
 * take the Mac OS X branch when its lowercase form starts with "mac os x"; every other system gets
 * a Windows-style path. The directory goes into the property list returned by getPropertyList().
 */
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;

public class Ready extends WizardPanel implements InstallPropertyNames {

    /**
     * Set once in the constructor to one of two fixed messages, then placed in the centre of the
     * border layout.
     */
    JLabel myLabel;

    public Ready(PropertyList theOptions, Log log) {
        super (theOptions, log);
        setLayout (new BorderLayout());
        // os.name is lowercased before the prefix test, so any capitalisation of Mac OS X matches;
        // every other system, Linux included, takes the else branch.
        if (System.getProperty ("os.name").toLowerCase().startsWith ("mac os x")) {
            myLabel = new JLabel ("Ready to install to Applications folder.");
        }
        else {
            myLabel = new JLabel("Ready to install to C:\\ProgramFiles.");
        }
        myLabel.setFont (new Font ("BigFont", Font.BOLD, 14));
        add (myLabel, BorderLayout.CENTER);
    }

    public String getNextButtonLabel() {
        return "Install";
    }

    // Picks the install directory from the product name found in the install image filename.
    public void setActive (boolean active) {
	    if (active) {
            // Everything below runs only on activation; a call with false changes nothing.
            setEnabledNamedPanel ("DirectoryPanel", false);
            if (System.getProperty ("os.name").toLowerCase().startsWith ("mac os x")) {
                // The tests run in order and the first substring match wins, so a filename holding
                // both "si" and "mi" gets the first directory. installImageFilename must be set,
                // because its value is lowercased directly. Example: "Setup_MI_x25.dmg" lowercases
                // to "setup_mi_x25.dmg", which contains neither of the first two substrings but
                // does contain "mi", so the third directory is chosen.
                if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("si") >= 0) {
                    getPropertyList().setProperty ("applicationDirectory", "/Applications/HdConnectSiControllerFiles");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("nanoconnect") >= 0) {
                    getPropertyList().setProperty ("applicationDirectory", "/Applications/nanoConnectControllerFiles");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("mi") >= 0) {
                    getPropertyList().setProperty ("applicationDirectory", "/Applications/HdConnectMiControllerFiles");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("x25") >= 0) {
                    getPropertyList().setProperty ("applicationDirectory", "/Applications/HarrisX25-DC-1ControllerFiles");
                }
                else {
                    // Reached when none of the four substrings occurs in the filename.
                    getPropertyList().setProperty ("applicationDirectory", "/Applications/HdConnectLeControllerFiles");
                }
            }
            else {
                // Same substring order and fallback as the Mac OS X branch; only the base folder
                // differs.
                if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("si") >= 0) {
                    getPropertyList().setProperty ("applicationDirectory", "C:/Program Files/HdConnectSiController");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("nanoconnect") >= 0) {
                    getPropertyList().setProperty ("applicationDirectory", "C:/Program Files/nanoConnectController");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("mi") >= 0) {
                    getPropertyList().setProperty ("applicationDirectory", "C:/Program Files/HdConnectMiController");
                }
                else if (getPropertyList().getProperty ("installImageFilename").toLowerCase().indexOf ("x25") >= 0) {
                    getPropertyList().setProperty ("applicationDirectory", "C:/Program Files/HarrisX25-DC-1Controller");
                }
                else {
                    getPropertyList().setProperty ("applicationDirectory", "C:/Program Files/HdConnectLeController");
                }
            }
        }
    }
}
