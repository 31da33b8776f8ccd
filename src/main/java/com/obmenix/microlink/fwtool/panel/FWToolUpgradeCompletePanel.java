/*
 * Builds the final wizard screen: a title, an OK icon, device-specific welcome text, a More Info
 * button and a confirmation line, all laid out with GridBagLayout. FWToolUpgradeCompletePanelDscr
 * fills currentFWVersion, sets kFirmwareVersion, appends to jWelcomeText and may hide the More
 * Info button before the screen is shown. Each click on More Info builds a new modal dialog,
 * copies currentFWVersion into its four-row table and then shows it. All layout code shares the
 * inherited constraints object, so every addGB call uses whatever values were set last.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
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

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * This class is panel for Wizard finish screen.
 * This panel only displays the information about the completion of the wizard firmware upgrade.
 * It will takes the version of all component to be displayed in the panel
 */
public class FWToolUpgradeCompletePanel extends FWToolBasePanel {
	
	private static final long serialVersionUID = -6141848184179731703L;

	/**
	 * Public so that the descriptor can append the firmware or model line to it once, through
	 * getJWelcomeText.
	 */
	public JTextArea jWelcomeText;


	private JTextArea  jConfirmText;
	private JTextArea jWelcomeText1;
	private JTable jTable;
	private JButton  jButton;

	private JPanel picturePanel;
	private JPanel picturePanel2;
	private JLabel label;
	private JLabel label1;

	UPSConnection up = AdapterFactory.getSerialAdapter();
	/**
	 * Null until the first More Info click, then replaced by a new dialog on every click.
	 */
	private  JDialog jd;




	/**
	 * Four slots indexed by Pos ordinals; populateData puts the UPS, COM, UBL and CBL slots into
	 * table rows 0 to 3. An empty-string slot still shows as a blank row.
	 */
	public String[] currentFWVersion = {"","","",""};
	/**
	 * Stays "-1" until the descriptor assigns it directly or calls setKFirmwareVersion.
	 */
	public String kFirmwareVersion = "-1";


	/**
	 * Constructor for FWToolUpgradeCompletePanel
	 */
	public FWToolUpgradeCompletePanel() {

		// Every component of the main screen is built here; the More Info dialog is built only on
		// demand.
		getContentPanel(this);

	}

	/**
	 * Every block below sets again only the constraint fields it needs; a field it does not set
	 * keeps its value from the previous block.
	 */
	private void getContentPanel(JPanel mainPanel) {

		// get the main content panel
		JPanel mainContentPanel = new JPanel();

		mainContentPanel.setBackground(kWhiteBackground);

		JPanel titlePanel = new JPanel();

		titlePanel.setBackground(kWhiteBackground);

		JTextArea screenTitle = new JTextArea();
		setTitleText(screenTitle, "FWToolUpgradeCompletePanel.Title");

		// Panel Welcome text
		jWelcomeText = new JTextArea();
		jWelcomeText.setEditable(false);
		jWelcomeText.setFocusable(false);
		jWelcomeText.setFont(getPrimaryFont());
		jWelcomeText.setBackground(getBackground());
		jWelcomeText.setLineWrap(true);
		jWelcomeText.setWrapStyleWord(true);
		jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT); // Right-aligned
		jWelcomeText.setText(Messages.getDeviceSpecificString("FWToolUpgradeCompletePanel.1"));

		jConfirmText = new JTextArea();
		jConfirmText.setEditable(false);
		jConfirmText.setFocusable(false);
		jConfirmText.setFont(getPrimaryFont());
		jConfirmText.setBackground(getBackground());
		jConfirmText.setLineWrap(true);
		jConfirmText.setWrapStyleWord(true);
		jConfirmText.setAlignmentX(Component.RIGHT_ALIGNMENT); // Right-aligned
		jConfirmText.setText(Messages.getString("FWToolUpgradeCompletePanel.3"));

		jButton= new JButton(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.MoreInfo"));      

		jButton.setMnemonic(KeyEvent.VK_M);

		jButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				// The order matters: createAndShowGUI creates jd and a new jTable, populateData
				// then writes into that table, and only then is the dialog shown. Because the
				// dialog is modal, setVisible blocks until it is closed, so filling the table
				// afterwards would come too late.
				createAndShowGUI();
				populateData();
				jd.setVisible(true);
			}

		});		
		//Creating Icon
		picturePanel = new JPanel();  
		picturePanel.setPreferredSize(new Dimension(100, 100));
		picturePanel.setBorder(BorderFactory.createEmptyBorder());
		picturePanel.setBackground(kWhiteBackground);
		Icon icon;
		icon = ImageLoader.getOkIcon();

		label = new JLabel();
		label.setIcon(icon);
		label.setVisible(true);	
		picturePanel.add(label);

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		// Add the title text
		constraints.weightx = 1.0D;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// The title is placed in its own panel and spans the rest of its row.
		addGB(titlePanel, screenTitle, 0, 0);

		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 10, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, picturePanel, 0, 1);		
		
		// Add the Welcome text
		constraints.weightx = 1.0D;
		constraints.insets = new Insets(30, 30, 0, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		addGB(mainContentPanel, jWelcomeText, 1, 0);
		

		// Add the more information button
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(30, 30, 0, 30);
		// This anchor is not reset for the confirm text. Because constraints is shared, it also
		// carries into createUI until the OK button block sets it to CENTER.
		constraints.anchor = GridBagConstraints.FIRST_LINE_END;
		constraints.fill = GridBagConstraints.EAST;
		addGB(mainContentPanel, jButton, 1, 1);		


		// Add the confirm  text
		constraints.weightx = 1.0D;
		// With REMAINDER height, the confirm text takes the last row of the grid.
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, jConfirmText, 1, 2);

		// Set the layout of the main panel
		setLayout(new BorderLayout());
		add(titlePanel, BorderLayout.NORTH);
		add(mainContentPanel, BorderLayout.CENTER);	

	}


	/**
	 * Returns null before the first More Info click; after that it returns the table of the latest
	 * dialog.
	 */
	public JTable getJTable() {
		return jTable;
	}


	private void createAndShowGUI() {
		// A new dialog is created on each click. DISPOSE_ON_CLOSE releases it when the title-bar
		// close is used, in the same way as the OK button.
		jd = new JDialog();  	      
		jd.setTitle(Messages.getString("FWToolApp.AppTitle"));
		jd.setModal(true);
		jd.setAlwaysOnTop(true);
		jd.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		jd.setIconImage(ImageLoader.getTitlebarIcon().getImage());
		// Must run after jd is assigned, because createUI adds its panel to jd's content pane and
		// the OK listener disposes jd.
		createUI();
		// The preferred size is set before pack, so pack sizes the dialog to 500 by 200.
		jd.setPreferredSize(new Dimension (500 , 200));
		jd.pack();
		jd.setLocationRelativeTo(this);

	}
	
	private void createUI(){
		picturePanel2 = new JPanel();  
		picturePanel2.setPreferredSize(new Dimension(100, 100));
		picturePanel2.setBorder(BorderFactory.createEmptyBorder());
		picturePanel2.setBackground(kWhiteBackground);
		Icon icon1;
		icon1 = ImageLoader.getInfoIcon();

		label1 = new JLabel();
		label1.setIcon(icon1);
		label1.setVisible(true);	
		picturePanel2.add(label1);
		JPanel panel = new JPanel();
		panel.setBackground(kWhiteBackground);

		JButton jOKButton = new JButton(Messages.getString("FWToolWizard.OK"));
		
		jOKButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae){
				// Disposing the modal dialog lets the blocked setVisible call in the More Info
				// handler return.
				jd.dispose();
			}
		});

		



		// Panel Welcome text
		jWelcomeText1 = new JTextArea();
		jWelcomeText1.setEditable(false);
		jWelcomeText1.setFocusable(false);
		jWelcomeText1.setFont(getPrimaryFont());
		jWelcomeText1.setBackground(getBackground());
		jWelcomeText1.setLineWrap(true);
		jWelcomeText1.setWrapStyleWord(true);
		jWelcomeText1.setAlignmentX(Component.RIGHT_ALIGNMENT); // Right-aligned
		jWelcomeText1.setText(Messages.getDeviceSpecificString("FWToolUpgradeCompletePanel.4"));
		
		
		
		String[] columnName = {Messages.getString("FWToolFirmwareSelectionFinalPanel.5") };

		// Four blank placeholder rows, one per currentFWVersion slot; populateData overwrites
		// them.
		Object[][] firmwareRevision = {
				{"" },
				{ ""},
				{ ""},
				{""}};

		jTable = new JTable(firmwareRevision,columnName);
		jTable.getTableHeader().setReorderingAllowed(false);
		// Disabling the table stops the user from editing or selecting the version cells.
		jTable.setEnabled(false);


		JScrollPane pane = new JScrollPane(jTable);
		jTable.setAutoscrolls(false);
		pane.setAutoscrolls(false);
		// With the vertical scrollbar turned off, any rows that do not fit the 85-pixel preferred
		// height are cut off instead of scrolled.
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);


		pane.setPreferredSize(new Dimension(400, 85));

		panel.setLayout(new GridBagLayout());
		
		// Add the info icon
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 10, 10);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(panel, picturePanel2, 0, 1);
		
		// Add the Welcome text
		constraints.weightx = 1.0D;
		constraints.insets = new Insets(10, 0, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(panel, jWelcomeText1, 1, 0);

		// Add the version table
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 0, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(panel, pane, 1, 1);
		
		// Add the OK button
		constraints.weightx = 0.5D;
		constraints.weightx = 0.5D;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 0, 30, 30);
		// Puts the shared anchor back to CENTER after the FIRST_LINE_END setting from the main
		// panel.
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.EAST;
		addGB(panel, jOKButton, 1, 5);

		// The dialog content pane uses BorderLayout by default, so the whole grid panel sits at
		// the top of the dialog.
		jd.getContentPane().add(panel, BorderLayout.NORTH);

	}

	/**
	 * Copies each non-null version slot into its row. For example, if the UPS slot holds a version
	 * string it appears in row 0, while a null COM slot leaves row 1 as its blank placeholder.
	 */
	private void populateData(){


		FWToolApp.theLogger.debugMsg("Upgraded Version :");
		FWToolApp.theLogger.debugMsg("Upgraded Version :" + currentFWVersion[Pos.UPS.ordinal()]);

		FWToolApp.theLogger.debugMsg("Upgraded Version :" + currentFWVersion[Pos.UPS.ordinal()]);
		// Null slots are skipped, so the row keeps the empty string set up by createUI.
		if (currentFWVersion[Pos.UPS.ordinal()]!= null) { 
			FWToolApp.theLogger.debugMsg (currentFWVersion[Pos.UPS.ordinal()]);
			jTable.setValueAt(new String(currentFWVersion[Pos.UPS.ordinal()]), 0, 0);
		}
		if (currentFWVersion[Pos.COM.ordinal()]!= null){ 
			FWToolApp.theLogger.debugMsg (currentFWVersion[Pos.COM.ordinal()]);
			jTable.setValueAt(new String(currentFWVersion[Pos.COM.ordinal()]), 1, 0);
		}
		if (currentFWVersion[Pos.UBL.ordinal()]!= null){ 
			FWToolApp.theLogger.debugMsg (currentFWVersion[Pos.UBL.ordinal()]);
			jTable.setValueAt(new String(currentFWVersion[Pos.UBL.ordinal()]), 2, 0);
		}
		if (currentFWVersion[Pos.CBL.ordinal()]!= null){ 
			FWToolApp.theLogger.debugMsg (currentFWVersion[Pos.CBL.ordinal()]);
			jTable.setValueAt(new String(currentFWVersion[Pos.CBL.ordinal()]), 3, 0);
		}
	}
	
	/**
	 * 
	 * @return The Instruction text on the panel
	 */
	public JTextArea getJWelcomeText() {
		return jWelcomeText;
	}
	
	// FW version which will be displayed on the UI 
	public String getKFirmwareVersion() {
		return kFirmwareVersion;
	}

	/**
	 * The descriptor stores a message prefix plus the version or model here, then appends the
	 * result to jWelcomeText.
	 */
	public void setKFirmwareVersion(String firmwareVersion) {
		this.kFirmwareVersion  = firmwareVersion;
	}	

	/**
	 * The descriptor uses this to hide the button when the transfer mechanism is neither uL over
	 * serial nor uL over USB.
	 */
	public JButton getMoreInfoButton() {
		return jButton;
	}



}
