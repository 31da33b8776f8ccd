/*
 * Builds the wizard page shown when a firmware upgrade fails: a title row on top and, below it, an
 * error icon beside a wrapped, read-only message. The constructor lays everything out once, and
 * setJWelcomeText can later replace the message before the page is shown.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ImageLoader;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Error Upgrading panel.
 */

@SuppressWarnings("serial")
public class FWToolErrorUpgradingPanel extends FWToolBasePanel {

	private JTextArea jWelcomeText;
	private JPanel picturePanel;
	private JLabel label;
	UPSConnection up = AdapterFactory.getSerialAdapter();

	/** Creates a new instance */
	public FWToolErrorUpgradingPanel() {
		getContentPanel( this );
	}

	private void getContentPanel( JPanel mainPanel ) {
		
		JPanel mainContentPanel = new JPanel();		
		mainContentPanel.setBackground( kWhiteBackground );
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground( kWhiteBackground );


		JTextArea titleText = new JTextArea();
		setTitleText( titleText, "FWToolErrorUpgradingPanel.Title" );

		jWelcomeText = new JTextArea();
		jWelcomeText.setEditable( false );
		jWelcomeText.setFocusable( false );
		jWelcomeText.setFont( getPrimaryFont() );
		jWelcomeText.setBackground( getBackground() );
		jWelcomeText.setLineWrap( true );
		jWelcomeText.setWrapStyleWord( true );
		jWelcomeText.setAlignmentX( Component.RIGHT_ALIGNMENT );
		// Default failure text, shown until a caller replaces it through setJWelcomeText.
		jWelcomeText.setText( Messages.getString( "FWToolErrorUpgradingPanel.1" ) );

		picturePanel = new JPanel();
		picturePanel.setPreferredSize( new Dimension( 100, 100 ) );
		picturePanel.setBorder( BorderFactory.createEmptyBorder() );
		picturePanel.setBackground( kWhiteBackground );

		Icon icon = ImageLoader.getErrorIcon();
		label = new JLabel();
		label.setIcon( icon );
		label.setVisible( true );
		picturePanel.add( label );
		

		mainContentPanel.setLayout( new GridBagLayout() );
		titlePanel.setLayout( new GridBagLayout() );

		
		// The inherited constraints object is shared by every addGB call, so each setting carries
		// into later placements unless reassigned; REMAINDER makes the title fill its whole row.
		constraints.weightx = 1.0;
		constraints.insets = new Insets( 10, 30, 10, 30 );
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB( titlePanel, titleText, 0, 0 );

		
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		// The 110-pixel top inset pushes the icon down beside the message's text, and weightx 1.0
		// still carries over from the title placement.
		constraints.insets = new Insets( 110, 30, 10, 0 );
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB( mainContentPanel, picturePanel, 0, 1 );

		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		// The message sits in column 1 from row 0 and spans four rows, so it stays beside the icon
		// in row 1; weighty 1.0 lets it take spare height.
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets( 10, 30, 20, 30 );
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB( mainContentPanel, jWelcomeText, 1, 0 );

		this.setLayout( new BorderLayout() );
		add( titlePanel, BorderLayout.NORTH );
		add( mainContentPanel, BorderLayout.CENTER );
	}

	
	public JTextArea getJWelcomeText() {
		return jWelcomeText;
	}

	/**
	 * jWelcomeText is created in the constructor, so this works on any constructed panel.
	 */
	public void setJWelcomeText( String WelcomeText ) {
		jWelcomeText.setText( WelcomeText );
	}
}
