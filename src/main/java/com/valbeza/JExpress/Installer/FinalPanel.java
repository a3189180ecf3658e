/*
 * Builds the wizard's closing screen: the product name and version with a completion notice, plus,
 * on Windows when TellUserHowToStart is set and the "menus" list has entries, lines naming the
 * menu that starts the program. The layout is built once, in the constructor. setActive later
 * replaces the notice with an "unsuccessful" message when the "installSuccessful" property written
 * by the install step is false. The widgets and property list are held in static fields, so
 * setActive updates whatever the most recently constructed instance created.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.OS;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Displays a completion message, along with the
 * name and version of the product, and instructions
 * for starting the program from the menu if needed.
 *
 */
public class FinalPanel extends WizardPanel
implements JExpressConstants,
InstallPropertyNames,
InstallerConstants {
	
	private static JPanel borderPanel;
	private static JPanel finalPanel;
	private static JLabel jreStatus;
	private static JLabel noticeLabel;
	private static JTextField jreDirStatus;
	/**
	 * Assigned by the constructor before it calls the static createDonePanel, which reads it;
	 * createDonePanel needs a FinalPanel to have been constructed first.
	 */
	private static PropertyList properties;
	
	/**
	 * Example: packageName "MyApp" and packageVersion "2.1" give "MyApp  2.1" with two spaces;
	 * missing values become empty strings. Stores noticeLabel so that setActive can change its
	 * text later.
	 */
	public static JPanel createDonePanel() {
		final int Margin = 12;
		Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
		
		JPanel donePanel = new JPanel();
		GridBagControl gc = new GridBagControl(donePanel);
		
		Font boldFont = new Font("Bold", Font.BOLD, 12);
		
		String packageString = new StringBuffer().append( properties.getProperty("packageName", ""))
		.append("  ")
		.append(properties.getProperty("packageVersion", "")).toString();
		JLabel productLabel = new JLabel(packageString, JLabel.CENTER);
		LocaleTranslator.setFont(productLabel, boldFont);
		gc.addCentered(productLabel);
		
		noticeLabel = new JLabel(getLocalizedString("InstallationComplete"), JLabel.CENTER);
		LocaleTranslator.setFont(noticeLabel, boldFont);
		gc.addCentered(noticeLabel);
		
		return donePanel;
	}
	
	/**
	 * Three equal grid rows: the start instruction, the menu instruction, and the menu name taken
	 * from "packageName", or "Java applications" if that is missing.
	 */
	JPanel createMenuPanel() {
		final int Margin = 25;
		Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
		Font boldFont = new Font("Bold", Font.BOLD, 12);
		
		JPanel menuPanel = new JPanel();
		menuPanel.setLayout(new GridLayout(3, 1));
		menuPanel.setBorder(emptyBorder);
		
		JLabel startProgram = new JLabel(getLocalizedString("ToStartProgram"), JLabel.CENTER);
		menuPanel.add(startProgram);
		
		JLabel selectMenu = new JLabel(getLocalizedString("SelectMenu"), JLabel.CENTER);
		menuPanel.add(selectMenu);
		
		String menuName = getPropertyList().getProperty("packageName", "Java applications");
		JLabel menuLabel = new JLabel(menuName, JLabel.CENTER);
		LocaleTranslator.setFont(menuLabel, boldFont);
		
		menuPanel.add(menuLabel);
		
		return menuPanel;
	}
	
	/**
	 * Padding only: a bordered panel holding an empty label, added below the menu instructions.
	 */
	JPanel createEmptyPanel() {
		final int Margin = 20;
		Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
		
		JPanel emptyPanel = new JPanel();
		
		emptyPanel.setLayout(new BorderLayout());
		emptyPanel.setBorder(emptyBorder);
		emptyPanel.add(new JLabel(""), BorderLayout.CENTER); // empty area
		return emptyPanel;
	}
	
	JPanel centerLabel(JLabel l) {
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(1, 1));
		p.add(l);
		
		return p;
	}
	
	public String getNextButtonIconName() {
		return getDefaultFinishedButtonIconName();
	}
	
	// Whether there is java runtime status to tell the user about.
	private final boolean needJreStatusPanel() {
		File f = new File(TempFiles.getDefaultDirectory(), SystemChangesFilename);
		boolean needPanel = false;
		if (f.exists() || getPropertyList().getBooleanProperty("nativeJvmInstalled")) {
			needPanel = true;
		}
		return needPanel;
	}
	
	private final boolean needMenuPanel() {
		boolean needPanel = false;
		
		// Requires Windows, the TellUserHowToStart flag and at least one entry in the "menus"
		// property list.
		if (OS.isWindows() && getPropertyList().getBooleanProperty(TellUserHowToStart)) {
			PropertyList menus = getPropertyList().getPropertyListProperty("menus");
			Enumeration menusEnum = menus.propertyNames();
			needPanel = menusEnum.hasMoreElements();
		}
		
		return needPanel;
	}
	
	protected static String getLocalizedString(String key) {
		return JExpressInstaller.getInstaller().getLocalizedString(key);
	}
	
	public void setActive(boolean active) {
		if (active) {
			// Defaults to true, so the completion notice stays unchanged if the install step never
			// recorded a result.
			boolean installOk = getPropertyList().getBooleanProperty("installSuccessful", true);
			if (!installOk) {
				UiLayoutUtilities.update(noticeLabel, getLocalizedString("InstallationUnsuccessful"));
			}
			// Updated only when a JRE directory field exists.
			if (jreDirStatus != null) {
				String jvmHomeDir = getPropertyList().getProperty("nativeJvmHomeDir");
				UiLayoutUtilities.update(jreDirStatus, jvmHomeDir);
			}
		}
	}
	
	public boolean isPreviousButtonEnabled() {
		return false;
	}
	
	public boolean isCancelButtonEnabled() {
		return false;
	}
	
	/**
	 * Matches the name DownloadPanel passes to showPanel when installation fails.
	 */
	public String getName() {
		return "FinalPanel";
	}
	
	public FinalPanel(PropertyList propertyList, Log errorLog) {
		super(propertyList, errorLog);
		// Must come before createDonePanel below, which reads the static properties.
		properties = propertyList;
		final int Margin = 20;
		Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
		
		setLayout(new BorderLayout());
		setBorder(emptyBorder);
		
		borderPanel = new JPanel();
		GridBagControl gc = new GridBagControl(borderPanel);
		
		boolean menuPanelNeeded = needMenuPanel();
		
		gc.addVerticalSpace();
		gc.add(createDonePanel());
		gc.endRow();
		
		// With the menu panel, the instructions and a padding panel replace the lower vertical
		// space.
		if (menuPanelNeeded) {
			gc.add(createMenuPanel());
			gc.endRow();
			gc.add(createEmptyPanel());
			gc.endRow();
		} else {
			gc.addVerticalSpace();
		}
		
		add(borderPanel);
	}
}
