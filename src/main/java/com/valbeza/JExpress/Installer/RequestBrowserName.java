/*
 * Asks the user for a browser executable, either typed into a text field or picked with a file
 * dialog, and stores it as the DefaultBrowser option in the options file under the application
 * directory. The browse button's listener runs browse, which fills the field. isOk runs when the
 * wizard checks the panel and saves the path only if that file exists. A missing file leads to a
 * yes or no question that decides whether the wizard stays on the panel.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.ui.ExternalBrowser;
import com.valbeza.ui.FileSelectionDialog;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.DefaultOptions;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *  Asks the user for the browser executable.
 *<br>
 *  See also WizardPanel.
 */
public class RequestBrowserName extends WizardPanel implements JExpressConstants, InstallerConstants, InstallPropertyNames {

   JTextField browserFilename;
   JButton browseButton;

   JExpressInstaller installer;

   public void setActive( boolean active )
      {
      if ( active )
         {
         // browsing is disabled before Java 1.1.6
         String version = System.getProperty( "java.version" );
         // A plain character-by-character string comparison: "1.1.5" sorts before "1.1.6" and
         // disables browsing, while "1.8.0" sorts after it and leaves the button as it was.
         if ( version.compareTo( "1.1.6" ) < 0 )
            browseButton.setEnabled( false );
         }
      }

   public boolean isOk()
      {
      boolean ok = false;

      File browserName = new File( browserFilename.getText() );

      if ( browserName != null && browserName.exists() )
         {
         String appDir = getPropertyList().getProperty( "applicationDirectory" );

         DefaultOptions defaults = new DefaultOptions();
         defaults.setDefaultDirectory( appDir );

         // the browser is saved in the developer options file
         defaults.setDefaultOptionsFilename( DefaultOptionsFilename );

         // Loaded first so the browser is added to the options read from the file rather than
         // saved on its own.
         defaults.load();
         // The field form of setProperty stores the field's text.
         defaults.setProperty( DefaultBrowser, browserFilename );

         defaults.save();

         ok = true;
         }
      else
         {
         Object[] warnings = { getLocalizedString( "NoBrowserSpecified" ),
                               getLocalizedString( "NoBrowserTryAgain" ) };
         // Answering No makes isOk return true, so the wizard continues with no browser saved; Yes
         // returns false.
         boolean answer = UiPopups.ask( warnings, getLocalizedString( "Question" ), getLocalizedString( "Yes" ), getLocalizedString( "No" ) );

         // if they want to try again, stay on this panel
         ok = !answer;
         }

      return ok;
      }

   /**
    * Always false, so the user cannot step back from this panel.
    */
   public boolean isPreviousButtonEnabled()
      { return false; }

   private final String getLocalizedString( String key )
      { return JExpressInstaller.getInstaller().getLocalizedString( key ); }

   void browseButton_Clicked( ActionEvent event )
      { browse(); }

   void browse()
      {
      JFrame frame = UiLayoutUtilities.forceJFrameParent( this );
      FileSelectionDialog fileDialog = new FileSelectionDialog( frame );
      // The file dialog starts in the process's current working directory.
      FileSelectionDialog.setDefaultDirectory( "." );
      fileDialog.setPrompt( getLocalizedString( "BrowserExecPrompt" ) );
      fileDialog.show();

      File f = fileDialog.getSelection();
      // A null selection leaves the field as it was.
      if ( f != null )
         {
         String executable = f.getPath();
         // On Mac OS X a chosen .app bundle is a directory, so ExternalBrowser.getMacBrowserExec
         // turns it into the executable path stored in the field.
         if ( OS.isMacOsX() && executable.endsWith( ".app" ) )
            executable = ExternalBrowser.getMacBrowserExec( executable );
         UiLayoutUtilities.update( browserFilename, executable );
         }
      }


   /**
    * Name of this panel, used when removing and adding panels depending on platform and trial software.
    */
   public String getName()
      { return "RequestBrowserName"; }

   public RequestBrowserName( PropertyList p, Log log )
      {
      super( p, log );

      final int Margin = 12;
      Border emptyBorder = new EmptyBorder( Margin, Margin, Margin, Margin );
      setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

      setBorder( emptyBorder );

      JLabel promptLabel;

      GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
      // The text field takes all the spare width; the browse button ends the same row with zero
      // weight.
      textConstraints.weightx = 1.0;
      textConstraints.fill = GridBagConstraints.HORIZONTAL;
      GridBagConstraints buttonConstraints = GridBagControl.getDefaultConstraints();
      buttonConstraints.fill = GridBagConstraints.HORIZONTAL;

      JPanel panel = new JPanel();

      GridBagControl gc = new GridBagControl( panel );

      gc.addVerticalSpace();

      promptLabel = new JLabel( getLocalizedString( "BrowserExecPrompt" ) );
      LocaleTranslator.setFont( promptLabel, new Font( "Bold", Font.BOLD, 12 ) );
      gc.endRow( promptLabel );

      gc.addVerticalSpace();

      browserFilename = new JTextField();
      browserFilename.setToolTipText( getLocalizedString( "BrowserExecTooltip" ) );
      browserFilename.setEditable( true );
      gc.add( textConstraints, browserFilename );

      browseButton = new JButton( getLocalizedString( "BrowseButton" ) );
      gc.endRow( buttonConstraints, browseButton );

      gc.addVerticalSpace();

      add( panel );

      // listeners

      Action lAction = new Action();
      browseButton.addActionListener( lAction );

      installer = JExpressInstaller.getInstaller();
      }

   /**
    * Routes action events by their source. Only the browse button is registered, and its clicks go
    * to browseButton_Clicked.
    */
   class Action implements ActionListener
      {
      public void actionPerformed( ActionEvent event )
         {
         Object object = event.getSource();
         if ( object == browseButton )
            browseButton_Clicked( event );
         }
      }

   }
