package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.JExpressStatusLog;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Shows information about the package being installed and copyright information.
 *<br>
 *See also WizardPanel.
 */
public class NoticesPanel extends WizardPanel implements JExpressConstants, InstallPropertyNames, InstallerConstants {

   JPanel borderPanel;
   JPanel noticesPanel;

   JLabel installingLabel;
   JLabel packageName;
   JLabel packageCopyright;
   JLabel author;
   JLabel packageRights;
   JLabel webSite;
   JLabel installerCopyrightNotice;
   JLabel installerAllRightsReserved;

   /**
    * Set while aboutPanel and productPanel run and read afterwards by the constructor's start
    * message, so they are null until those builders have run.
    */
   String packageString;
   String packageCopyrightString;
   String authorString;
   String webSiteString;

   /**
    * Shared by every row productPanel adds. The constructor sets its anchor to CENTER before
    * productPanel is called, so the rows pick up that anchor.
    */
   public GridBagConstraints centeredLabelConstraints = GridBagControl.getDefaultConstraints();

   private final JPanel aboutPanel()
      {
      JPanel aboutPanel = new JPanel();
      aboutPanel.setLayout( new BorderLayout() );

      final Font bigFont = new Font( "Big", Font.BOLD, 12 );

      aboutPanel.add( new JLabel( " " ), BorderLayout.NORTH );

      installingLabel = new JLabel( getLocalizedString( "AboutToInstall" ), JLabel.CENTER );
      LocaleTranslator.setFont( installingLabel, bigFont );
      aboutPanel.add( centerLabel( installingLabel ), BorderLayout.CENTER );

      // Name and version are joined with two spaces, so packageName Foo and packageVersion 2.0
      // give "Foo  2.0"; with both missing the result is just the two spaces.
      packageString = getPropertyList().getProperty( "packageName", "" ) + "  "
                    + getPropertyList().getProperty( "packageVersion", "" );
      packageName = new JLabel( packageString, JLabel.CENTER );
      LocaleTranslator.setFont( packageName, bigFont );
      aboutPanel.add( centerLabel( packageName ), BorderLayout.SOUTH );

      // Besides building the panel, this sets the installer's status line to the localized
      // Installing text followed by the package string.
      JExpressInstaller.getInstaller().setStatus( getLocalizedString( "Installing" ) + ' ' + packageString );

      return aboutPanel;
      }

   private final JPanel productPanel()
      {
      final Font boldFont = new Font( "Bold", Font.BOLD, 12 );

      authorString = getPropertyList().getProperty( "author", "" );
      author = new JLabel( authorString, JLabel.CENTER );
      LocaleTranslator.setFont( author, boldFont );

      packageCopyrightString = getPropertyList().getProperty( "packageCopyright", "" );
      packageCopyright = new JLabel( packageCopyrightString, JLabel.CENTER );
      LocaleTranslator.setFont( packageCopyright, boldFont );

      webSiteString = getPropertyList().getProperty( "webSite", "" );
      webSite = new JLabel( webSiteString, JLabel.CENTER );
      LocaleTranslator.setFont( webSite, boldFont );

      JPanel productPanel = new JPanel();

      GridBagControl gc = new GridBagControl( productPanel );
      gc.addVerticalSpace();

      if ( authorString.length() > 0 )
         {
         gc.add( centeredLabelConstraints, author );
         gc.endRow();
         }
      else gc.addVerticalSpace();

      gc.add( centeredLabelConstraints, packageCopyright );
      gc.endRow();

      gc.add( centeredLabelConstraints, webSite );
      gc.endRow();

      gc.addVerticalSpace();

      return productPanel;
      }

   private final JPanel copyrightPanel()
      {
      final int Margin = 20;
      // A top inset of 40 pushes the installer notice away from the product rows; the sides use
      // the 20-pixel margin and the bottom has none.
      Border emptyBorder = new EmptyBorder( 40, Margin, 0, Margin );
      JPanel copyrightPanel = new JPanel();
      copyrightPanel.setLayout( new BorderLayout() );
      copyrightPanel.setBorder( emptyBorder );

      final Font smallFont = new Font( "Small", Font.PLAIN, 10 );

      copyrightPanel.add( new JLabel( " " ), BorderLayout.NORTH );

      // do not translate
      installerCopyrightNotice = new JLabel( "JExpress Installer (c) 1997-2005 Example Vendor, Inc.", JLabel.CENTER );
      LocaleTranslator.setFont( installerCopyrightNotice, smallFont );
      copyrightPanel.add( UiLayoutUtilities.centerLabel( installerCopyrightNotice ), BorderLayout.CENTER );

      // installer rights
      installerAllRightsReserved = new JLabel( getLocalizedString( "RightsReserved" ), JLabel.CENTER );
      LocaleTranslator.setFont( installerAllRightsReserved, smallFont );
      copyrightPanel.add( UiLayoutUtilities.centerLabel( installerAllRightsReserved ), BorderLayout.SOUTH );

      return copyrightPanel;
      }

   /**
    * A one-by-one GridLayout stretches the label over the whole panel, so the label's own CENTER
    * alignment centers its text across the available width.
    */
   JPanel centerLabel( JLabel l )
      {
      JPanel p = new JPanel();
      p.setLayout( new GridLayout( 1, 1 ) );
      p.add( l );

      return p;
      }

   /**
    * Log that the user cancelled the installation.
    */
   public void userCanceled()
      { JExpressInstaller.getInstaller().logToInstaller( "User cancelled installation." ); }

   /*
    * If true, show trial copy information
    */
   private final boolean trialCopy()
      { String command = JExpressInstaller.getInstaller().getProperty( "customBeforeInstallWizardPanelClass", "" );
        // Any class name starting with this prefix marks a trial copy; an unset property defaults
        // to empty and so means a full install.
        return command.startsWith( "com.valbeza.JExpress.Installer.JExpressCustomClass" ); }

   private final String getLocalizedString( String key )
      { return JExpressInstaller.getInstaller().getLocalizedString( key ); }

   /**
    * Name of this panel, used when removing and adding panels depending on platform and trial software.
    */
   public String getName()
      {
      // Returns TrialWelcomePanel when trialCopy holds and WelcomePanel otherwise, re-reading the
      // property on every call.
      String name = "WelcomePanel";
      if ( trialCopy() )
         name = "TrialWelcomePanel";
      return name;
      }

   /**
    * Construct the welcome panel for the installer.
    */
   public NoticesPanel( PropertyList p, Log log )
      {
      super( p, log );

      // Must come before the productPanel call below, which lays out its rows with these
      // constraints.
      centeredLabelConstraints.anchor = GridBagConstraints.CENTER;

      final int Margin = 20;
      Border emptyBorder = new EmptyBorder( Margin, Margin, Margin, Margin );

      setLayout( new BorderLayout() );
      setBorder( emptyBorder );

      borderPanel = new JPanel();
      borderPanel.setLayout( new BorderLayout() );
      borderPanel.add( aboutPanel(), BorderLayout.NORTH );
      borderPanel.add( productPanel(), BorderLayout.CENTER );
      borderPanel.add( copyrightPanel(), BorderLayout.SOUTH );

      add( borderPanel );

      // log start message
      String message;
      if ( trialCopy() )
         message = "Installing trial ";
      else
         message = "Installing full ";
      message += packageString;
      message += ", " + packageCopyrightString;
      message += ", " + webSiteString;
      new JExpressStatusLog( message );

      }

   }
