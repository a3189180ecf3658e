package com.valbeza.JExpress.Installer;

import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.ui.ButtonsIcons;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The installer's wizard: its panels, one shown at a time, with Back, Next and Cancel buttons
 * below. The buttons follow the hooks of the panel shown; Next asks the panel's isOk before it
 * moves on, and on the last panel it ends the installer.
 * <p>
 * A silent wizard shows nothing: it runs the panels in order itself, pressing Next for each as
 * soon as the panel enables it, and aborts when a panel refuses.
 */
public class InstallWizard extends JPanel implements WizardPanel.Navigator, InstallPropertyNames, InstallerConstants {

   public static final String BackIconName = "back-valbeza.png";
   public static final String CancelIconName = "cancel-valbeza.png";

   private JExpressInstaller installer;
   private Log errorLog;

   private Vector panels;              // the WizardPanels, in order
   private Vector disabledPanels;      // the panels switched off by name
   private Stack history;              // indexes of the panels shown before the current one
   private int current;                // index of the panel shown, -1 before the start
   /**
    * Set when a move is queued on the Swing thread and cleared when it runs. Volatile because
    * showNextPanel and showPanel may be called from any thread. The silent run presses nothing
    * while it is set, so it never presses Next on a panel that is being left.
    */
   private volatile boolean movePending;
   private boolean silent;

   private JPanel cards;
   private CardLayout cardLayout;
   private JButton backButton;
   private JButton nextButton;
   private JButton cancelButton;
   private ButtonsIcons icons;

   /**
    * Creates the panels, in the order they are shown.
    */
   public void buildWizard() {
      // The order of addPanel calls is the order shown: each panel's index is its card name and
      // what history records.
      PropertyList properties = installer.getPropertyList();
      addPanel(new NoticesPanel(properties, errorLog));
      if (installer.fileSpecified("installLicenseFilename")) {
         addPanel(new LicensePanel(properties, errorLog));
      }
      if (installer.passwordRequired()) {
         addPanel(new PasswordPanel(properties, errorLog));
      }
      addDirectoryPanels(properties);
      addCustomPanel("customBeforeInstallWizardPanelClass");
      addPanel(new DownloadPanel(properties, errorLog));
      addPanel(new SetupMenusPanel(properties, errorLog));
      addPanel(new UninstallPanel(properties, errorLog));
      // The two browser panels come and go together.
      if (properties.getBooleanProperty("findBrowser", false)) {
         addPanel(new FindBrowserName(properties, errorLog));
         addPanel(new RequestBrowserName(properties, errorLog));
      }
      addCustomPanel("customAfterInstallWizardPanelClass");
      addPanel(new FinalPanel(properties, errorLog));
   }

   public void startWizard() {
      if (silent) {
         // SilentRun waits with invokeAndWait, which must not be called on the Swing thread, so it
         // gets a thread of its own.
         new Thread(new SilentRun()).start();
      } else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               // current is still -1 here, so nothing is pushed onto history.
               activate(nextEnabledIndex(-1), true);
            }
         });
      }
   }

   /**
    * A silent wizard shows no window and asks nothing; startWizard then runs the panels itself.
    */
   public void setSilent(boolean silent) {
      this.silent = silent;
   }

   /**
    * Whether the install starts right after the last directory panel the user sees.
    */
   public boolean showInstallButton() {
      int lastDirectoryPanel = -1;
      // Only enabled panels count, so a switched-off directory panel is not the last one.
      for (int i = nextEnabledIndex(-1); i >= 0; i = nextEnabledIndex(i)) {
         String name = getPanel(i).getName();
         if (name != null && name.startsWith("DirectoryPanel")) {
            lastDirectoryPanel = i;
         }
      }
      boolean show = false;
      if (lastDirectoryPanel >= 0) {
         int next = nextEnabledIndex(lastDirectoryPanel);
         // For example, enabled panels Notices, DirectoryPanel, InstallFilesPanel give true. Any
         // enabled panel between the last directory panel and InstallFilesPanel gives false.
         show = (next >= 0 && "InstallFilesPanel".equals(getPanel(next).getName()));
      }
      return show;
   }

   public void setCustomBackgroundColor(Color color) {
      UiLayoutUtilities.setBackgroundColor(this, color);
   }

   public boolean isLastPanel() {
      // False before the start, while current is -1.
      return current >= 0 && nextEnabledIndex(current) < 0;
   }

   /**
    * Cancels the installation: asks the user first, unless withoutAsking or silent, tells every
    * panel, then ends the installer.
    */
   public void cancel(boolean withoutAsking) {
      boolean cancel = true;
      if (!withoutAsking && !silent) {
         cancel = UiPopups.ask(this, getLocalizedString("CancelInstall"), getLocalizedString("Question"),
                               getLocalizedString("Yes"), getLocalizedString("No"));
      }
      if (cancel) {
         installer.logToInstaller("Installation canceled");
         // Every panel is told, including those never shown or switched off.
         for (int i = 0; i < panels.size(); i++) {
            getPanel(i).userCanceled();
         }
         installer.exit();
      }
   }

   // -------------------- NAVIGATOR, FOR THE PANELS --------------------

   public JButton getNextButton() {
      return nextButton;
   }

   public JButton getPreviousButton() {
      return backButton;
   }

   public void showNextPanel(final WizardPanel from) {
      // Set before queuing, so the silent loop sees the move as pending until the queued task has
      // run.
      movePending = true;
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            movePending = false;
            int next = nextEnabledIndex(current);
            // The move is made only if from is still the panel shown, so a late or repeated
            // request from a panel already left does nothing. On the last panel nothing happens
            // either.
            if (from == getPanel(current) && next >= 0) {
               activate(next, true);
            }
         }
      });
   }

   public void showPanel(final String panelName) {
      movePending = true;
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            movePending = false;
            // Only panels after the current one are searched, and whether the match is switched
            // off is not checked. An unknown name leaves the panel shown in place.
            for (int i = current + 1; i < panels.size(); i++) {
               if (panelName.equals(getPanel(i).getName())) {
                  activate(i, true);
                  break;
               }
            }
         }
      });
   }

   public void setEnabledNamedPanel(String panelName, boolean enabled) {
      // Locks the same vector as isEnabled, since panels may switch each other on and off from
      // other threads.
      synchronized (disabledPanels) {
         for (int i = 0; i < panels.size(); i++) {
            WizardPanel panel = getPanel(i);
            if (panelName.equals(panel.getName())) {
               // Removing first keeps a panel in the list at most once, so two disables are undone
               // by one enable. Every panel of that name is switched.
               disabledPanels.removeElement(panel);
               if (!enabled) {
                  disabledPanels.addElement(panel);
               }
            }
         }
      }
   }

   public void abort() {
      installer.logError("Installation aborted");
      cancel(true);
   }

   // -------------------- PRIVATE --------------------

   private final void addPanel(WizardPanel panel) {
      // The card name is the panel's index, which activate uses to show it. Panels are only ever
      // appended, so indexes never shift.
      cards.add(panel, String.valueOf(panels.size()));
      panels.addElement(panel);
      installer.logToInstaller("added panel " + panel.getClass().getName());
   }

   /**
    * One directory panel, or for a servlet one for each file-group type, in list order.
    */
   private final void addDirectoryPanels(PropertyList properties) {
      if (installer.isServlet()) {
         FileGroupsListEditor types = new FileGroupsListEditor(new ListEditor());
         types.fromString(installer.getProperty("fileGroupsTypes", ""));
         Enumeration groups = types.getItems().elements();
         while (groups.hasMoreElements()) {
            FileGroup group = (FileGroup)groups.nextElement();
            addPanel(new DirectoryPanel(properties, errorLog, group.getName(), group.getDescription()));
         }
      } else {
         addPanel(new DirectoryPanel(properties, errorLog));
      }
   }

   /**
    * Adds the panel whose class the property names, made with its (PropertyList, Log)
    * constructor; a class that cannot be made is logged and left out.
    */
   private final void addCustomPanel(String propertyName) {
      String className = installer.getProperty(propertyName, "").trim();
      if (className.length() > 0) {
         try {
            Class panelClass = Class.forName(className);
            // The class needs a public constructor taking exactly (PropertyList, Log), and the
            // object must be a WizardPanel.
            Object panel = panelClass.getConstructor(new Class[] { PropertyList.class, Log.class })
               .newInstance(new Object[] { installer.getPropertyList(), errorLog });
            addPanel((WizardPanel)panel);
         } catch (Throwable e) {
            installer.logException(this, "Unable to make the panel " + className, e);
         }
      }
   }

   private final WizardPanel getPanel(int index) {
      WizardPanel panel = null;
      // Any index out of range, -1 included, gives null.
      if (index >= 0 && index < panels.size()) {
         panel = (WizardPanel)panels.elementAt(index);
      }
      return panel;
   }

   private final boolean isEnabled(int index) {
      synchronized (disabledPanels) {
         return !disabledPanels.contains(getPanel(index));
      }
   }

   /**
    * @return the first enabled panel after index, or -1 if there is none
    */
   private final int nextEnabledIndex(int index) {
      int next = -1;
      for (int i = index + 1; next < 0 && i < panels.size(); i++) {
         if (isEnabled(i)) {
            next = i;
         }
      }
      return next;
   }

   /**
    * Shows the panel: sets the buttons from its hooks, then tells the panel left and the panel
    * shown. Runs on the Swing thread.
    */
   private final void activate(int index, boolean forward) {
      // Read before current changes, so the panel left can be told below.
      WizardPanel leaving = getPanel(current);
      if (forward && current >= 0) {
         // Only forward moves are recorded, and moving from -1 records nothing. Back pops instead
         // of pushing.
         history.push(new Integer(current));
      }
      // Set before the buttons, because isLastPanel, used for the default label, reads current.
      current = index;
      WizardPanel panel = getPanel(index);
      installer.logToInstaller("showing panel " + panel.getName() + " (" + panel.getClass().getName() + ')');

      String label = panel.getNextButtonLabel();
      if (label == null || label.trim().length() <= 0) {
         label = getLocalizedString(isLastPanel() ? "FinishButton" : "NextButton");
      }
      nextButton.setText(label);
      nextButton.setIcon(icons.getIcon(panel.getNextButtonIconName()));
      nextButton.setEnabled(panel.isNextButtonEnabled());
      // Back stays off on the first panel shown, whatever the panel says.
      backButton.setEnabled(panel.isBackButtonEnabled() && !history.isEmpty());
      cancelButton.setEnabled(panel.isCancelButtonEnabled());
      // There is no root pane until the wizard is in a window.
      if (getRootPane() != null) {
         getRootPane().setDefaultButton(nextButton);
      }

      cardLayout.show(cards, String.valueOf(index));
      // When the same panel is shown again it is not switched off after being shown.
      if (leaving != null && leaving != panel) {
         leaving.setActive(false);
      }
      panel.setActive(true);
   }

   private final void nextPressed() {
      WizardPanel panel = getPanel(current);
      if (panel != null) {
         if (panel.isOk()) {
            int next = nextEnabledIndex(current);
            // Next on the last enabled panel ends the installer.
            if (next < 0) {
               installer.exit();
            } else {
               activate(next, true);
            }
         } else if (silent) {
            abort();
         }
      }
   }

   /**
    * Goes back to the panel shown before, skipping panels switched off since; the panel left is
    * reset so its step starts over.
    */
   private final void backPressed() {
      int previous = -1;
      // Indexes of panels switched off since they were shown are dropped. With none left, Back
      // does nothing.
      while (previous < 0 && !history.isEmpty()) {
         int i = ((Integer)history.pop()).intValue();
         if (isEnabled(i)) {
            previous = i;
         }
      }
      if (previous >= 0) {
         // The panel left is reset before the earlier one is shown.
         getPanel(current).reset();
         activate(previous, false);
      }
   }

   private final String getLocalizedString(String key) {
      return installer.getLocalizedString(key);
   }

   /**
    * Runs the panels of a silent installation, pressing Next whenever the panel shown enables
    * it and no move is on its way.
    */
   class SilentRun implements Runnable {
      public void run() {
         try {
            // The first panel is shown and waited for before polling starts, so nextButton
            // reflects a real panel.
            SwingUtilities.invokeAndWait(new Runnable() {
               public void run() {
                  activate(nextEnabledIndex(-1), true);
               }
            });
            while (true) {
               // Polls every 100 ms. The loop has no end of its own; only an exception leaves it.
               Thread.sleep(100);
               SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                     // The check and the press run in one Swing task, so the panel cannot change
                     // between them.
                     if (!movePending && nextButton.isEnabled()) {
                        nextPressed();
                     }
                  }
               });
            }
         } catch (Throwable e) {
            installer.logException(this, "Silent installation failed", e);
            // Cancels without asking, as a silent run has no one to ask.
            cancel(true);
         }
      }
   }

   /**
    * A button that may be switched on and off from any thread; off the Swing thread the change
    * is passed to it without waiting.
    */
   static class WizardButton extends JButton {
      public void setEnabled(final boolean enabled) {
         if (SwingUtilities.isEventDispatchThread()) {
            super.setEnabled(enabled);
         } else {
            // Off the Swing thread the change is queued, so isEnabled read right afterwards may
            // still give the old state.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  WizardButton.super.setEnabled(enabled);
               }
            });
         }
      }

      WizardButton(String text) {
         super(text);
      }
   }

   class Action implements ActionListener {
      public void actionPerformed(ActionEvent event) {
         Object object = event.getSource();
         if (object == nextButton) {
            nextPressed();
         } else if (object == backButton) {
            backPressed();
         } else if (object == cancelButton) {
            cancel(false);
         }
      }
   }

   public InstallWizard(JExpressInstaller installer, Log errorLog) {
      this.installer = installer;
      this.errorLog = errorLog;
      panels = new Vector();
      disabledPanels = new Vector();
      history = new Stack();
      current = -1;
      movePending = false;
      silent = false;
      icons = new ButtonsIcons();

      cardLayout = new CardLayout();
      cards = new JPanel(cardLayout);

      // installer must already be set, as getLocalizedString reads it.
      backButton = new WizardButton(getLocalizedString("BackButton"));
      backButton.setIcon(icons.getIcon(BackIconName));
      // Next gets no icon here; activate sets it from each panel.
      nextButton = new WizardButton(getLocalizedString("NextButton"));
      cancelButton = new WizardButton(getLocalizedString("CancelButton"));
      cancelButton.setIcon(icons.getIcon(CancelIconName));
      Action action = new Action();
      backButton.addActionListener(action);
      nextButton.addActionListener(action);
      cancelButton.addActionListener(action);

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(backButton);
      buttons.add(nextButton);
      buttons.add(cancelButton);

      setLayout(new BorderLayout());
      add(cards, BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);
   }
}
