/*
 * Shows install progress as two status labels, a progress bar and a smaller label under the bar,
 * while the wizard's next, previous and cancel buttons stay disabled. Callers set text through
 * initPanel and the update methods. They move the bar either by hand, with updateProgressBar and
 * incrementProgressBar, or through an AutoProgressBar that the start, pause and stop methods
 * control. The bar and the AutoProgressBar are created lazily on first use. The percentage the
 * manual calls count from is static and so is shared by every StatusPanel.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Status while the installer installs. Uses a progress bar and status messages.
 */
public class StatusPanel extends WizardPanel implements InstallerConstants {

   private static final boolean showProgressBar = true;

   private static final int MinPercent = 0;
   private static final int MaxPercent = 100;
   /**
    * Static, so a new StatusPanel continues from the count an earlier one left rather than
    * starting at zero.
    */
   private static int currentPercentage = 0;

   private JLabel upperStatusLabel;
   private JLabel lowerStatusLabel;
   private JLabel progressBarLabel;
   private JProgressBar progressBar;
   private AutoProgressBar autoProgress;

   /**
    * Initialize the status labels.
    */
   public void initPanel( String lowerStatus )
      {
      // This one-argument form blanks the upper and progress labels with a single space; the
      // two-argument form leaves the progress label as it is.
      updateUpperStatusLabel( " " );
      updateLowerStatusLabel( lowerStatus );
      updateProgressBarLabel( " " );
      }

   /**
    * Initialize the status labels.
    */
   public void initPanel( String upperStatus, String lowerStatus )
      {
      updateUpperStatusLabel( upperStatus );
      updateLowerStatusLabel( lowerStatus );
      }

   /**
    * Initialize the status labels.
    */
   public void initPanel( String upperStatus, String lowerStatus, String progressBarStatus )
      {
      updateUpperStatusLabel( upperStatus );
      updateLowerStatusLabel( lowerStatus );
      updateProgressBarLabel( progressBarStatus );
      }

   public void startProgressBar()
      {
      // Bumps the count by one before handing the bar to the AutoProgressBar.
      incrementProgressBar();
      initAutoProgress();
      autoProgress.start();
      }

   public void stopProgressBar()
      {
      // Jumps the bar to 100 before stopping the automatic updates.
      updateProgressBar( MaxPercent );
      initAutoProgress();
      autoProgress.stop();
      }

   public void pauseProgressBar()
      {
      initProgressBar();
      initAutoProgress();
      autoProgress.pause();
      }

   public void updateProgressBar( int percent )
      {
      initProgressBar();

      // Values above MaxPercent reset the stored count to MinPercent, while the bar is still given
      // the percent passed in.
      if ( percent <= MaxPercent )
         currentPercentage = percent;
      else currentPercentage = MinPercent;

      UiLayoutUtilities.update( progressBar, percent );
      }

   public void incrementProgressBar()
      {
      initProgressBar();

      // The count can reach MaxPercent plus one: at 100 it becomes 101, updateProgressBar then
      // stores 0, and the following increment gives 1.
      if ( currentPercentage <= MaxPercent )
         currentPercentage++;
      else currentPercentage = MinPercent;

      updateProgressBar( currentPercentage );
      }

   public void incrementProgressBar( int increment )
      {
      initProgressBar();

      // An overshoot wraps to the start instead of clamping: at 95, an increment of 10 would make
      // 105, so the count and the bar drop to 0.
      if ( currentPercentage + increment <= MaxPercent )
         currentPercentage += increment;
      else currentPercentage = MinPercent;

      updateProgressBar( currentPercentage );
      }

   public void updateProgressBarLabel( String status )
      {
      UiLayoutUtilities.update( progressBarLabel, status );
      }

   public void updateUpperStatusLabel( String status )
      {
      UiLayoutUtilities.update( upperStatusLabel, status );
      }

   public void updateLowerStatusLabel( String status )
      {
      UiLayoutUtilities.update( lowerStatusLabel, status );
      }

   public boolean isNextButtonEnabled()
      { return false; }

   public boolean isPreviousButtonEnabled()
      { return false; }

   public boolean isCancelButtonEnabled()
      { return false; }

   private final JPanel getPanel()
      {
      JPanel panel = new JPanel();
      GridBagControl gc = new GridBagControl( panel );

      gc.addVerticalSpace();

      // upper status
      upperStatusLabel  = new JLabel( "    ", JLabel.CENTER );
      LocaleTranslator.setFont( upperStatusLabel, new Font( "Bold", Font.BOLD, 12 ) );
      gc.addCentered( upperStatusLabel );
      gc.endRow();

      // lower status
      lowerStatusLabel  = new JLabel( "    ", JLabel.CENTER );
      LocaleTranslator.setFont( lowerStatusLabel, new Font( "BigFont", Font.BOLD, 12 ) );
      gc.addCentered( lowerStatusLabel );
      gc.endRow();

      // showProgressBar is the constant true, so this branch always runs.
      if ( showProgressBar )
         {
         gc.addVerticalSpace();

         JPanel progressBarPanel = getProgressPanel();

         GridBagConstraints textConstraints = GridBagControl.fillHorizontalConstraints( GridBagControl.getDefaultConstraints() );
         gc.add( textConstraints, progressBarPanel );
         gc.addCentered( progressBarPanel );
         }

      gc.addVerticalSpace();

      return panel;
      }

   private final JPanel getProgressPanel()
      {
      JPanel panel = new JPanel();
      GridBagControl gc = new GridBagControl( panel );

      GridBagConstraints textConstraints = GridBagControl.fillHorizontalConstraints( GridBagControl.getDefaultConstraints() );

      initProgressBar();
      gc.add( textConstraints, progressBar );
      gc.endRow();

      // The run of spaces gives the label an initial width before any status text arrives.
      progressBarLabel = new JLabel( "                                        " );
      LocaleTranslator.setFont( progressBarLabel, new Font( "SmallFont", Font.PLAIN, 10 ) );
      gc.add( textConstraints, progressBarLabel );
      gc.endRow();

      // expand panel to preferred size
      gc.addCentered( Box.createHorizontalStrut( 300 ) );

      return panel;
      }

   protected String getLocalizedString( String key )
      { return JExpressInstaller.getInstaller().getLocalizedString( key ); }

   protected String getLocalizedString( String key, String variable )
      { return JExpressInstaller.getInstaller().getLocalizedString( key, variable ); }

   private final void initProgressBar()
      {
      // Created once and then reused. The constructor creates it through getPanel and
      // getProgressPanel, so later progress calls find it already set.
      if ( progressBar == null )
         {
         progressBar = new JProgressBar();
         progressBar.setMinimum( MinPercent );
         progressBar.setMaximum( MaxPercent );
         }
      }

   private final void initAutoProgress()
      {
      // A new AutoProgressBar is started as soon as it is built, and it wraps whatever progressBar
      // holds at that moment.
      if ( autoProgress == null )
         {
         autoProgress = new AutoProgressBar( progressBar );
         autoProgress.start();
         }
      }

   private final void clearFields()
      {
      upperStatusLabel = null;
      lowerStatusLabel = null;
      progressBarLabel = null;
      progressBar = null;
      autoProgress = null;
      }

   public StatusPanel( PropertyList p, Log log )
      {
      super( p, log );

      // Resets the component fields before the layout methods assign them; the static percentage
      // is not reset.
      clearFields();

      final int Margin = 12;
      setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

      setBorder( UiLayoutUtilities.getMarginBorder( Margin ) );

      JPanel panel = getPanel();
      add( UiLayoutUtilities.addBeveledBorder( panel ) );
      }

   }
