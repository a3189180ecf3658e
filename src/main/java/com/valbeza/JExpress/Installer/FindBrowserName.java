package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.ExternalBrowser;
import com.valbeza.util.DefaultOptions;
import com.valbeza.util.PropertyList;

/**
 * Tries to find a usable browser without asking the user.
 * If one is found, the panel that requests the browser
 * name is disabled.
 *
 */
public class FindBrowserName extends StatusPanel
implements JExpressConstants,
InstallerConstants,
InstallPropertyNames {
	JExpressInstaller installer;
	
	/**
	 * Try to find a new name.  Check the current one, too.
	 */
	public void setActive(boolean active) {
		if (active) {
			if (findBrowserName()) {
				setEnabledNamedPanel("RequestBrowserName", false);
			}
			showNextPanel();
		}
	}
	
	/**
	 * Find a new browser name, or keep the existing one.
	 */
	boolean findBrowserName() {
		boolean needName = true;
		String appDir = getPropertyList().getProperty("applicationDirectory");
		
		DefaultOptions defaults = new DefaultOptions();
		defaults.setDefaultDirectory(appDir);
		defaults.setDefaultOptionsFilename(DefaultOptionsFilename);
		defaults.load();
		
		// First, try to validate the saved name.
		String browserFilename = defaults.getProperty(DefaultBrowser);
		if (browserFilename != null && browserFilename.length() > 0 && ExternalBrowser.browserOk(browserFilename)) {
			needName = false;
		}
		
		// Hunt for a useable name.
		if (needName) {
			browserFilename = ExternalBrowser.findExecutable();
			if (browserFilename != null && browserFilename.length() > 0) {
				needName = false;
			}
		}
		
		// Save the name if it is usable
		if (ExternalBrowser.browserOk(browserFilename)) {
			defaults.setProperty(DefaultBrowser, browserFilename);
			defaults.save();
		}
		
		return !needName;
	}
	
	public boolean isNextButtonEnabled() {
		return false;
	}
	
	public boolean isPreviousButtonEnabled() {
		return false;
	}
	
	public boolean isCancelButtonEnabled() {
		return false;
	}
	
	public FindBrowserName(PropertyList properties, Log errorLog) {
		super(properties, errorLog);
		
		String configuringMessage = getLocalizedString("Configuring");
		String copyingMessage = getLocalizedString("SettingUpJExpress");
		String barMessage = new StringBuffer().append(configuringMessage).append(' ').append(copyingMessage).toString();
		
		initPanel(configuringMessage, copyingMessage, barMessage);
		
		installer = JExpressInstaller.getInstaller();
	}
}
