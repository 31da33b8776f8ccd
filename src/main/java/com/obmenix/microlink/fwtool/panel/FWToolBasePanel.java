package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class FWToolBasePanel extends JPanel {
	private static final long serialVersionUID = -6044414566112912395L;

	public enum Pos {
		UPS,
		COM,
		UBL,
		CBL
	}

	private Font titleFont = null;
	private Font primaryFont = null;
	private Font secondaryFont = null;
	private Font warningFont = null;

	public static final Color kSchneiderGreen = new Color( 0, 149, 48 );
	public static final Color kWhiteBackground = Color.WHITE;
	public static final Color kBlackColor = Color.BLACK;

	/**
	 * The {@link GridBagConstraints} instance that subclasses can use to lay out
	 * their contents.
	 */
	public GridBagConstraints constraints = new GridBagConstraints();

	public FWToolBasePanel() {
		try {
			// Create the fonts to use.
			String lFontFamily;
			int lFontSize;
			int lFontProperties;

			lFontFamily = Messages.getString( "FWToolApp.PrimaryFont" );
			lFontSize = new Integer( Messages.getString( "FWToolApp.PrimarySize" ) );
			lFontProperties = new Integer( Messages.getString( "FWToolApp.PrimaryForm" ) );
			primaryFont = new Font( lFontFamily, lFontProperties, lFontSize );

			lFontFamily = Messages.getString( "FWToolApp.SecondaryFont" );
			lFontSize = new Integer( Messages.getString( "FWToolApp.SecondarySize" ) );
			lFontProperties = new Integer( Messages.getString( "FWToolApp.SecondaryForm" ) );
			secondaryFont = new Font( lFontFamily, lFontProperties, lFontSize );

			lFontFamily = Messages.getString( "FWToolApp.WarningFont" );
			lFontSize = new Integer( Messages.getString( "FWToolApp.WarningSize" ) );
			lFontProperties = new Integer( Messages.getString( "FWToolApp.WarningForm" ) );
			warningFont = new Font( lFontFamily, lFontProperties, lFontSize );

			lFontFamily = Messages.getString( "FWToolApp.TitleFont" );
			lFontSize = new Integer( Messages.getString( "FWToolApp.TitleSize" ) );
			lFontProperties = new Integer( Messages.getString( "FWToolApp.TitleForm" ) );
			titleFont = new Font( lFontFamily, lFontProperties, lFontSize );

		} catch ( Exception e ) {
			primaryFont = new Font( "sansserif", Font.BOLD, 14 );
			secondaryFont = new Font( "sansserif", Font.PLAIN, 12 );
			warningFont = new Font( "sansserif", Font.BOLD, 14 );
			titleFont = new Font( "sansserif", Font.BOLD, 14 );
		}

		// this method sets the background color of the panel
		setBackground( kWhiteBackground );
	}

	/**
	 * Retrieves the {@link Font} used for titles.
	 */
	public Font getTitleFont() {
		return titleFont;
	}

	/**
	 * Retrieves the {@link Font} used for primary text.
	 */
	public Font getPrimaryFont() {
		return primaryFont;
	}

	/**
	 * Retrieves the {@link Font} used for secondary text.
	 */
	public Font getSecondaryFont() {
		return secondaryFont;
	}

	/**
	 * Retrieves the {@link Font} used for warnings.
	 */
	public Font getWarningFont() {
		return warningFont;
	}

	/**
	 * Adds a {@link Component} with grid bag constraints at a specified location
	 * within a {@link JPanel}.
	 * 
	 * @param p  panel the component is added to
	 * @param c  {@link Component} to be added
	 * @param x  x-coordinate
	 * @param y  y-coordinate
	 */
	public void addGB( JPanel p, Component c, int x, int y ) {
		GridBagConstraints gbc = ((GridBagConstraints) constraints.clone());
		gbc.gridx = x;
		gbc.gridy = y;
		p.add( c, gbc );
	}

	public void setTitleText( JTextArea aTextArea, String aText ) {
		aTextArea.setEditable( false );
		aTextArea.setFocusable( false );
		aTextArea.setFont( getTitleFont() );
		aTextArea.setBackground( getBackground() );
		aTextArea.setLineWrap( true );
		aTextArea.setWrapStyleWord( true );
		aTextArea.setText( Messages.getString( aText ) );
		aTextArea.setForeground( FWToolBasePanel.kSchneiderGreen );
	}

	public void setDescriptionText( JTextArea aTextArea, String aText, boolean aIsDeviceSpecificMessage ) {
		aTextArea.setEditable( false );
		aTextArea.setFocusable( false );
		aTextArea.setFont( getPrimaryFont() );
		aTextArea.setBackground( getBackground() );
		aTextArea.setLineWrap( true );
		aTextArea.setAlignmentX( Component.RIGHT_ALIGNMENT );
		aTextArea.setWrapStyleWord( true );

		if ( aIsDeviceSpecificMessage ) {
			aTextArea.setText( Messages.getDeviceSpecificString( aText ) );
		} else {
			aTextArea.setText( Messages.getString( aText ) );
		}
	}

	public void setRadioButton( JRadioButton aButton, final String aTitle, final String anActionCommand, boolean aSelected ) {
		aButton.setText( Messages.getString( aTitle ) );
		aButton.setActionCommand( Messages.getString( anActionCommand ) );
		aButton.setBackground( getBackground() );
		aButton.setSelected( aSelected );
		aButton.setFont( getPrimaryFont() );
	}
}
