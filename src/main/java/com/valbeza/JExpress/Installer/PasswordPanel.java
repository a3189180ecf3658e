/*
 * Asks for an install password and, when the wizard checks the panel, accepts it only if a digest
 * of the typed text from SecurityUtilities equals the installPasswordDigest property. The
 * constructor lays out a bold prompt above the password field, and isOk does the whole check and
 * reports any failure to the user and to the error log.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.security.SecurityUtilities;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *  Get the password.
 *<br>
 *  See also WizardPanel.
 */
public class PasswordPanel extends WizardPanel implements JExpressConstants, InstallPropertyNames, InstallerConstants {

   JPasswordField password;

   private final String getLocalizedString( String key )
      { return JExpressInstaller.getInstaller().getLocalizedString( key ); }

   /**
    * Left empty, so activating or leaving the panel does nothing, not even clearing the field.
    */
   public void setActive( boolean active )
      {}

   public boolean isOk()
      {
      boolean ok = true;

      String correctPasswordDigest = getPropertyList().getProperty( "installPasswordDigest" );
      // The typed text is turned into a digest string here, so the property must hold a string in
      // the same form for any entry to match.
      String passwordDigest = SecurityUtilities.toDigestString( password.getText() );

      // A missing or empty stored digest rejects every entry, so an installer without
      // installPasswordDigest cannot get past this panel.
      if ( correctPasswordDigest == null
          || correctPasswordDigest.length() == 0
          || ( ( correctPasswordDigest.length() > 0 ) && ( !correctPasswordDigest.equals( passwordDigest ) ) ) )
         {
         ok = false;

         // The user sees the localized message, while only a fixed English line goes to the error
         // log; the typed text is written to neither.
         note( getLocalizedString( "IncorrectPassword" ) );

         getErrorLog().write( "Incorrect password" );
         }

      return ok;
      }

   /**
    * Name of this panel, used when removing and adding panels depending on platform and trial software.
    */
   public String getName()
      { return "PasswordPanel"; }

   public PasswordPanel( PropertyList p, Log log )
      {
      super( p, log );
      final int Margin = 20;
      Border emptyBorder = new EmptyBorder( Margin, Margin, Margin, Margin );
      setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

      setBorder( emptyBorder );

      GridBagConstraints labelConstraints = GridBagControl.getDefaultConstraints();
      labelConstraints.anchor = GridBagConstraints.CENTER;

      GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
      // A weight of 1.0 with horizontal fill lets the password field take all the row's spare
      // width.
      textConstraints.weightx = 1.0;
      textConstraints.fill = GridBagConstraints.HORIZONTAL;

      JPanel panel = new JPanel();
      GridBagControl gc = new GridBagControl( panel );

      gc.addVerticalSpace();

      JLabel promptLabel;

      // translate
      promptLabel = new JLabel( getLocalizedString( "InstallPassword" ) );
      LocaleTranslator.setFont( promptLabel, new Font( "Bold", Font.BOLD, 12 ) );
      gc.endRow( promptLabel );

      gc.addVerticalSpace();

      password = new JPasswordField();
      // translate
      password.setToolTipText( getLocalizedString( "PasswordToolTip" ) );
      password.setEditable( true );
      gc.endRow( textConstraints, password );

      gc.addVerticalSpace();

      add( panel );
      }

   }
