/*
 * Builds a dialog whose content is one centered message label between vertical spaces, inside a
 * bevelled border and margin. createPanel lays it out and centers it but does not show it, and
 * exit hides and disposes it.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiLayoutUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog that shows a message.
 */
public class PopupDialog extends JDialog {

   /**
    * Create the panel, including the message label.
    */
   public void createPanel( String message )
      {
      JPanel panel = new JPanel();
      panel.setLayout( new BorderLayout() );
      panel.setBorder( UiLayoutUtilities.getMarginBorder() );

      GridBagControl gc = new GridBagControl( panel );

      gc.addVerticalSpace();

      JLabel label = new JLabel( message );
      gc.addCentered( label );

      gc.addVerticalSpace();

      getContentPane().add( addBeveledMargin( panel ) );
      // pack sizes the dialog first, so centerOnScreen works from its final size.
      pack();
      UiLayoutUtilities.centerOnScreen( this );
      }

   public void exit()
      { setVisible( false ); dispose(); }

   private final JPanel addBeveledMargin( JPanel panel )
      {
      JPanel innerPanel = new JPanel( new GridLayout( 1, 1 ) );
      innerPanel.setBorder( UiLayoutUtilities.getMarginBorder() );
      innerPanel.add( UiLayoutUtilities.addBeveledBorder( panel ) );

      return innerPanel;
      }

   }
