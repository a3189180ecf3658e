package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * You must accept the license in order to complete the install.
 *<br>
 *The license is in a file, where the filename
   is specified in the installer properties file.
 *<br>
 *See also WizardPanel.
 */
public class LicensePanel extends TextPanel implements JExpressConstants {

   /**
    * Display label.
    */
   public String getNextButtonLabel()
      { return JExpressInstaller.getInstaller().getLocalizedString( "AgreeButton" ); }

   /**
    * Display label icon filename. This is the default 'finished' label icon filename.
    */
   public String getNextButtonIconName()
      { return getDefaultFinishedButtonIconName(); }

   /**
    * Panel name used when panels are added or removed by name.
    */
   public String getName()
      { return "LicensePanel"; }

   public LicensePanel( PropertyList p, Log log )
      {
      super( p, log );
      // The license text comes from the "installLicenseFilename" installer property; it must be
      // set before the panel is shown.
      setTextFilename( p.getProperty( "installLicenseFilename" ) );
      }

   }
