/*
 * Builds a white panel with a title, an info icon, a message naming the serial adapter's port and
 * a More Info button. Each click on the button builds a new modal dialog, fills its four-row table
 * from currentFWVersion and then shows it. Layout goes through the one inherited constraints
 * object: each addGB call clones it, so settings made for one component carry over to the next
 * placements, including those in the dialog, unless they are set again.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Firmware Details panel.
 */

public class FWToolFirmwareDetailsDescriptionPanel extends FWToolBasePanel {

	private static final long serialVersionUID = 5741561969783614812L;

	private JTextArea jWelcomeText;
	private JTextArea jWelcomeText1;

	private JTable jTable;
	private JPanel picturePanel;
	private JLabel label;
	private Icon icon;
	private JDialog jd;
	private JButton jButton;

	/**
	 * One firmware string per Pos ordinal: UPS is index 0, COM 1, UBL 2 and CBL 3. populateData
	 * copies them into the dialog's table rows in that order.
	 */
	public String[] currentFWVersion = { "", "", "", "" };
	public Map<Integer, String> currentVersionMap = new TreeMap<Integer, String>();
	public String kFirmwareVersion = "-1";
	/**
	 * Field initializers run before the constructor body, so the adapter is already set when
	 * getContentPanel reads its port name.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();

	/** Creates a new instance of FWToolFirmwareDetailsDescriptionPanel */
	public FWToolFirmwareDetailsDescriptionPanel() {
		getContentPanel( this );
	}

	/**
	 * The title row goes to NORTH and the icon, text and button grid goes to CENTER of this
	 * panel's BorderLayout.
	 */
	private void getContentPanel( JPanel mainPanel ) {

		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground( kWhiteBackground );
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground( kWhiteBackground );

		JTextArea titleText = new JTextArea();
		setTitleText( titleText, "FWToolFirmwareDetailsDescriptionPanel.Title" );

		jWelcomeText = new JTextArea();
		jWelcomeText.setEditable( false );
		jWelcomeText.setFocusable( false );
		jWelcomeText.setFont( getPrimaryFont() );
		jWelcomeText.setBackground( getBackground() );
		jWelcomeText.setLineWrap( true );
		jWelcomeText.setWrapStyleWord( true );
		jWelcomeText.setAlignmentX( Component.RIGHT_ALIGNMENT );
		// MessageFormat inserts the adapter's serial port as argument 0 of the localized pattern.
		jWelcomeText.setText( MessageFormat.format( Messages.getString( "FWToolFirmwareDetailsDescriptionPanel.1" ), up.getkSerialPort() ) );

		jButton = new JButton( Messages.getString( "FWToolFirmwareDetailsDescriptionPanel.MoreInfo" ) );
		jButton.setMnemonic( KeyEvent.VK_M );

		jButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent ae ) {

				// The dialog must be built first because createUI creates jTable, which
				// populateData then writes into. Filling has to happen before setVisible, since a
				// modal dialog blocks here until it is closed.
				createAndShowGUI();
				populateData();

				jd.setVisible( true );
			}
		} );

		mainContentPanel.setLayout( new GridBagLayout() );
		titlePanel.setLayout( new GridBagLayout() );

		picturePanel = new JPanel();
		picturePanel.setPreferredSize( new Dimension( 100, 100 ) );
		picturePanel.setBorder( BorderFactory.createEmptyBorder() );
		picturePanel.setBackground( kWhiteBackground );

		icon = ImageLoader.getInfoIcon();
		label = new JLabel();
		label.setIcon( icon );
		label.setVisible( true );
		picturePanel.add( label );

		// These values stay in constraints after this call, so later placements inherit them
		// unless they reset them.
		constraints.weightx = 1.0;
		constraints.insets = new Insets( 10, 30, 10, 30 );
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB( titlePanel, titleText, 0, 0 );

		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets( 10, 30, 10, 30 );
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB( mainContentPanel, picturePanel, 0, 1 );

		constraints.weightx = 1.0;
		constraints.insets = new Insets( 20, 0, 20, 30 );
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB( mainContentPanel, jWelcomeText, 1, 1 );

		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets( 20, 0, 20, 30 );
		constraints.anchor = GridBagConstraints.LAST_LINE_END;
		constraints.fill = GridBagConstraints.EAST;
		// Rows 2 to 6 have no components and take no height in GridBagLayout, so the button sits
		// just under the message text.
		addGB( mainContentPanel, jButton, 1, 7 );

		this.setLayout( new BorderLayout() );
		add( titlePanel, BorderLayout.NORTH );
		add( mainContentPanel, BorderLayout.CENTER );
	}

	/**
	 * A new dialog is created on every click and is disposed when closed. pack runs after the
	 * 500x200 preferred size is set, and centering runs after pack so it uses the final size.
	 */
	private void createAndShowGUI() {

		jd = new JDialog();

		jd.setTitle( Messages.getString( "FWToolApp.AppTitle" ) );
		// Being modal, the dialog's setVisible call does not return until the user closes it.
		jd.setModal( true );
		jd.setAlwaysOnTop( true );
		jd.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		jd.setIconImage( ImageLoader.getTitlebarIcon().getImage() );

		createUI();

		jd.setPreferredSize( new Dimension( 500, 200 ) );

		jd.pack();
		jd.setLocationRelativeTo( this );
	}

	/**
	 * Replaces the picturePanel, icon and label fields with new instances for the dialog. The main
	 * panel keeps its own earlier components in its hierarchy.
	 */
	private void createUI() {

		picturePanel = new JPanel();
		picturePanel.setPreferredSize( new Dimension( 100, 100 ) );
		picturePanel.setBorder( BorderFactory.createEmptyBorder() );
		picturePanel.setBackground( kWhiteBackground );

		icon = ImageLoader.getInfoIcon();
		label = new JLabel();
		label.setIcon( icon );
		label.setVisible( true );
		picturePanel.add( label );

		JPanel panel = new JPanel();
		panel.setBackground( kWhiteBackground );

		JButton jOKButton = new JButton( Messages.getString( "FWToolWizard.OK" ) );

		jOKButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent ae ) {
				jd.dispose();
			}
		} );

		jWelcomeText1 = new JTextArea();
		jWelcomeText1.setEditable( false );
		jWelcomeText1.setFocusable( false );
		jWelcomeText1.setFont( getPrimaryFont() );
		jWelcomeText1.setBackground( getBackground() );
		jWelcomeText1.setLineWrap( true );
		jWelcomeText1.setWrapStyleWord( true );
		jWelcomeText1.setAlignmentX( Component.RIGHT_ALIGNMENT );
		jWelcomeText1.setText( Messages.getString( "FWToolFirmwareDetailsDescriptionPanel.FwPresentOnThisDevice" ) );

		String[] columnName = { Messages.getString( "FWToolFirmwareDetailsDescriptionPanel.PresentFwRev" ) };

		// Four empty rows, one per Pos entry. A row keeps "" when its version string is null.
		Object firmwareRevision[][] = { { "" }, { "" }, { "" }, { "" } };

		jTable = new JTable( firmwareRevision, columnName );
		jTable.getTableHeader().setReorderingAllowed( false );
		// A disabled table cannot be edited or selected, so its values change only through
		// setValueAt.
		jTable.setEnabled( false );
		jTable.setAutoscrolls( false );

		JScrollPane pane = new JScrollPane( jTable );
		pane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
		pane.setAutoscrolls( false );
		pane.setPreferredSize( new Dimension( 400, 85 ) );

		panel.setLayout( new GridBagLayout() );

		// The weightx of 1.0 and the LAST_LINE_END anchor from the main panel layout still apply
		// to the icon here.
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets( 10, 30, 10, 10 );
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB( panel, picturePanel, 0, 1 );

		constraints.weightx = 1.0;
		constraints.insets = new Insets( 10, 0, 10, 30 );
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB( panel, jWelcomeText1, 1, 0 );

		// The table starts at row 1 and spans rows 1 to 4, so the OK button placed at row 5 lands
		// just below it.
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets( 10, 0, 10, 30 );
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB( panel, pane, 1, 1 );

		constraints.weightx = 0.5;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets( 10, 0, 30, 30 );
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.WEST;
		addGB( panel, jOKButton, 1, 5 );

		jd.getContentPane( ).add( panel, BorderLayout.NORTH );

	}

	/**
	 * Each null entry is skipped and leaves its cell as it is. For example, {"1.2", null, "", "3"}
	 * gives rows "1.2", "", "" and "3".
	 */
	private void populateData() {

		if ( currentFWVersion[ Pos.UPS.ordinal( ) ] != null ) {
			jTable.setValueAt( new String( currentFWVersion[ Pos.UPS.ordinal( ) ] ), 0, 0 );
		}
		if ( currentFWVersion[ Pos.COM.ordinal( ) ] != null ) {
			jTable.setValueAt( new String( currentFWVersion[ Pos.COM.ordinal( ) ] ), 1, 0 );
		}
		if ( currentFWVersion[ Pos.UBL.ordinal( ) ] != null ) {
			jTable.setValueAt( new String( currentFWVersion[ Pos.UBL.ordinal( ) ] ), 2, 0 );
		}
		if ( currentFWVersion[ Pos.CBL.ordinal( ) ] != null ) {
			jTable.setValueAt( new String( currentFWVersion[ Pos.CBL.ordinal( ) ] ), 3, 0 );
		}
	}

	/**
	 * Returns null until More Info has been clicked once, because jTable is only created in
	 * createUI.
	 */
	public JTable getJTable() {
		return jTable;
	}

	/**
	 * A table set here is replaced by the next click, since createUI always builds a new one.
	 */
	public void setJTable( JTable table ) {
		jTable = table;
	}

	public String getKFirmwareVersion() {
		return kFirmwareVersion;
	}

	public void setKFirmwareVersion( String firmwareVersion ) {
		kFirmwareVersion = firmwareVersion;
	}

	public JTextArea getJWelcomeText() {
		return jWelcomeText;
	}

	/**
	 * Replaces the formatted port message directly. The text is shown as given, with no message
	 * lookup.
	 */
	public void setJWelcomeText( String welcomeText ) {
		jWelcomeText.setText( welcomeText );
	}

	public JButton getMoreInfoButton() {
		return jButton;
	}
}
