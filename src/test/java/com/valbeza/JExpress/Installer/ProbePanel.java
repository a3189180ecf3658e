package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import javax.swing.JLabel;

/**
 * Test helper: a custom wizard panel that, when shown, switches off the panel named by the
 * property probeDisable and jumps to the one named by probeJump.
 */
public class ProbePanel extends WizardPanel {

   /**
    * Acts only on activation; deactivation does nothing. Either property may be missing, and that
    * step is then skipped.
    */
   public void setActive(boolean active) {
      if (active) {
         String disable = getPropertyList().getProperty("probeDisable");
         if (disable != null) {
            setEnabledNamedPanel(disable, false);
         }
         String jump = getPropertyList().getProperty("probeJump");
         if (jump != null) {
            showPanel(jump);
         }
      }
   }

   public ProbePanel(PropertyList properties, Log log) {
      super(properties, log);
      add(new JLabel("Probe panel"));
   }
}
