/*
 * Builds a wizard page that shows a confirmation message plus two buttons, each opening a modal
 * dialog. The "more info" dialog lists the values of indexMap in a fresh one-column table, in the
 * map's iteration order. The revision-note dialog shows secDlgContent and appears only after
 * setSecDlgAvailable(true). Callers should fill the index map and the revision text before the
 * user presses a button, because both dialogs read that state when they are built. The dialogs
 * share the inherited constraints object and the jd and secJDlg fields, which their OK buttons use
 * to close themselves.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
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

/**
 * FWToolFirmwareSelectionFinalPanel is a custom panel, extending FWToolBasePanel,
 * implemented to show the new and selected firmware version
 * 
 * @see FWToolBasePanel
 */
public class FWToolFirmwareSelectionFinalPanel extends FWToolBasePanel {

	private static final long serialVersionUID = -7562339636881685346L;

	/** The jWelcomeText is the welcome text label of the JPanel */
	public JTextArea jWelcomeText;

	/** The jConfirmText is the confirm text label of the JPanel */
	private JTextArea jConfirmText;
	
	/** The jWelcomeText1 is the welcome text label of the JDialog */
	private JTextArea jWelcomeText1;
	
	/** The jTable to display firmware version ordering */
	private JTable jTable;
	
	/** The jButton to display new firmware version table */
	private JButton jButton;
	
	private JPanel picturePanel;
	
	private JPanel picturePanel2;
	
    private JLabel label;
    
    private JLabel label1;

	/**
	 * Holds the most recently built info dialog; its OK button disposes whatever dialog this field
	 * refers to when clicked.
	 */
	private JDialog jd;
	
	/** The newFWVersion is to hold newly read version */
	public String[] newFWVersion = {"","","",""};
	
	/** indexMap is to hold the displayed order versions i.e. ccl, ubl, com & ups */
	private Map<Integer, String> indexMap = new TreeMap<Integer, String>();
	private JButton jButtonSecDlg;
	/**
	 * Empty until setSecInfoDlgContent is called; it is read each time the revision dialog is
	 * built, so later changes show on the next opening.
	 */
	protected String secDlgContent = "";
	
	/**
	 * JDialog to show additional information.
	 */
	private JDialog secJDlg;
	
	/** Holds the reference to UPSConnection */
	UPSConnection up = AdapterFactory.getSerialAdapter();
	
	/**
	 * Default Constructor
	 */
	public FWToolFirmwareSelectionFinalPanel() {
		// Field initializers, including the serial adapter lookup, run before this body, so up is
		// already set when getContentPanel reads the device type.
		getContentPanel(this);		
	}
	/**
	 * Builds and lays out the content of this panel
	 * 
	 * @param mainPanel
	 */
	private void getContentPanel(JPanel mainPanel) {
		
		/** Initialization and set the attributes of Main Content Panel */
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);
		
		/** Initialization and set the attributes of Title Panel */
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		
		JTextArea titleText = new JTextArea();
		setTitleText(titleText,
		"FWToolFirmwareSelectionFinalPanel.Title");
		
		jWelcomeText = new JTextArea();
		jWelcomeText.setEditable(false);
		jWelcomeText.setFocusable(false);
		jWelcomeText.setFont(getSecondaryFont());
		jWelcomeText.setBackground(getBackground());
		jWelcomeText.setLineWrap(true);
		jWelcomeText.setWrapStyleWord(true);
		jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT);
		
		jWelcomeText.setText(Messages.getString("FWToolFirmwareSelectionFinalPanel.1"));
				
		
		jConfirmText = new JTextArea();
		jConfirmText.setEditable(false);
		jConfirmText.setFocusable(false);
		jConfirmText.setFont(getSecondaryFont());
		jConfirmText.setBackground(getBackground());
		jConfirmText.setLineWrap(true);
		jConfirmText.setWrapStyleWord(true);
		jConfirmText.setAlignmentX(Component.RIGHT_ALIGNMENT);
		
		// The device type is checked once at construction; a later change of device does not
		// update this text.
		if(up.getDeviceType() == ConnectionInterface.DeviceType.NonUps){
			jConfirmText.setText(Messages.getString("FWToolFirmwareSelectionFinalPanelDscr.4"));
		}else{
			jConfirmText.setText(Messages.getString("FWToolFirmwareSelectionFinalPanelDscr.3"));
		}
		
		jButton = new JButton(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.MoreInfo"));
		jButton.setMnemonic(KeyEvent.VK_M);
		jButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Order matters: createAndShowGUI builds a new table sized to indexMap,
				// populateData fills it, and only then is the dialog shown, because a modal
				// setVisible(true) blocks until the dialog closes.
				jd = createAndShowGUI(DlgTypes.INFO);
				populateData();
				jd.setVisible(true);
			}
		});
		
		jButtonSecDlg = new JButton(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.RevisionNote"));
		jButtonSecDlg.setMnemonic(KeyEvent.VK_R);
		jButtonSecDlg.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// No data step is needed here; createRevComp already copied secDlgContent into the
				// text area while the dialog was built.
				secJDlg = createAndShowGUI(DlgTypes.REV);
				secJDlg.setVisible(true);
			}
		});
		// Hidden by default; setSecDlgAvailable is the only place that shows it.
		jButtonSecDlg.setVisible(false);
		
		
		String columnName[] = {
					Messages.getString("FWToolFirmwareSelectionFinalPanel.5"),
					Messages.getString("FWToolFirmwareSelectionFinalPanel.6"),
					Messages.getString("FWToolFirmwareSelectionFinalPanel.7")
				};
		
		// Four fixed rows numbered 1 to 4 with the other two columns left empty.
		Object[][] firmwareRevision = {   {"1","",""} , {"2","",""},
									   {"3","",""} , {"4","",""}
		};
		
		jTable = new JTable(firmwareRevision, columnName);
		// A disabled table takes no selection or cell editing, so the rows are display only.
		jTable.setEnabled(false);
		jTable.setAutoscrolls(false);
		
		jTable.getTableHeader().setReorderingAllowed(false); 
		
		JScrollPane pane = new JScrollPane(jTable);
		pane.setAutoscrolls(false);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		
		pane.setPreferredSize(new Dimension(50, 85));
		
		picturePanel = new JPanel();
        picturePanel.setPreferredSize(new Dimension(100,100));
        picturePanel.setBorder(BorderFactory.createEmptyBorder());
        picturePanel.setBackground(kWhiteBackground);
        
		Icon icon = ImageLoader.getCycleIcon();
        label = new JLabel();
        label.setIcon(icon);
        label.setVisible(true);
        
        picturePanel.add(label);
        
		/**
		 * Adding the components into MainContentPanel, titlePanel
		 */
		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());
		
		
		// constraints is shared state, and addGB uses whatever values it holds at the moment; any
		// field not reset here keeps its value from the previous call.
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, titleText, 0, 0);
		
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 10, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, picturePanel, 0, 1);
		
		constraints.weightx = 1.0;
		constraints.insets = new Insets(30, 30, 0, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(mainContentPanel, jWelcomeText, 1, 0);
		
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(30, 30, 0, 30);
		// This anchor is never reset in this method, so jConfirmText below is also placed with
		// FIRST_LINE_END.
		constraints.anchor = GridBagConstraints.FIRST_LINE_END;
		constraints.fill = GridBagConstraints.EAST;
		addGB(mainContentPanel, jButton, 1, 1);
		
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(30, 30, 0, 30);
		constraints.anchor = GridBagConstraints.FIRST_LINE_END;
		constraints.fill = GridBagConstraints.EAST;
		addGB(mainContentPanel, jButtonSecDlg, 2, 1);
		
		constraints.weightx = 1.0;
		// REMAINDER makes the confirmation text the last component in its column.
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, jConfirmText, 1, 2);
		
				
		// Adding mainContentPanel and titlePanel to this panel
		setLayout(new BorderLayout());
		add(titlePanel, BorderLayout.NORTH);
		add(mainContentPanel, BorderLayout.CENTER);		
		
		
	}
	
	/**
	 * get JTable
	 */
	public JTable getJTable(){
		// Returns whichever table the field holds now: the four-row table built in the
		// constructor, or, after "more info" has been pressed, the table created by the latest
		// info dialog.
		return jTable;
	}
	
	enum DlgTypes { INFO , REV};
	
	/**
	 * Builds the dialog but does not show it; callers call setVisible, which blocks because the
	 * dialog is modal. DISPOSE_ON_CLOSE frees the dialog when the window is closed, as the OK
	 * buttons do.
	 */
	private JDialog createAndShowGUI(DlgTypes dlgType) {
		//Create and set up the window.
		JDialog jDlg = new JDialog();
		jDlg.setTitle(Messages.getString("FWToolApp.AppTitle"));
		jDlg.setModal(true);
		jDlg.setAlwaysOnTop(true);
		jDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jDlg.setIconImage(ImageLoader.getTitlebarIcon().getImage());

		
		createUI(dlgType, jDlg);

		//Display the window.
		jDlg.pack();
		jDlg.setPreferredSize(new Dimension(500, 200));
		
		// Centers the dialog over this panel.
		jDlg.setLocationRelativeTo(this);
		
		return jDlg;
	}

	/**
	 * Each call creates new picture, icon label and heading components and stores them in the
	 * fields, replacing those from any earlier dialog.
	 */
	private void createUI(DlgTypes dlgType, JDialog jDlg) {
		picturePanel2 = new JPanel();
        picturePanel2.setPreferredSize(new Dimension(100,100));
        picturePanel2.setBorder(BorderFactory.createEmptyBorder());
        picturePanel2.setBackground(kWhiteBackground);
        
		Icon icon1 = ImageLoader.getInfoIcon();
        label1 = new JLabel();
        label1.setIcon(icon1);
        label1.setVisible(true);
        
        picturePanel2.add(label1);
        
		JPanel panel = new JPanel();
		panel.setBackground(kWhiteBackground);
		
		jWelcomeText1 = new JTextArea();
		jWelcomeText1.setEditable(false);
		jWelcomeText1.setFocusable(false);
		jWelcomeText1.setFont(getPrimaryFont());
		jWelcomeText1.setBackground(getBackground());
		jWelcomeText1.setLineWrap(true);
		jWelcomeText1.setWrapStyleWord(true);
		jWelcomeText1.setAlignmentX(Component.RIGHT_ALIGNMENT);
		
		JScrollPane pane = null;
		JButton jOKButton = null;
		
		switch (dlgType) {
		case INFO:
			pane = createInfoComp();
			jWelcomeText1.setText(Messages.getString("FWToolFirmwareSelectionFinalPanel.29"));
			
			jOKButton = new JButton(Messages.getString("FWToolWizard.OK"));
			jOKButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					// Refers to the jd field rather than a local; the listener runs only on a
					// click, after jd has been assigned at the button press.
					jd.dispose();				
				}
			});
			break;
		case REV:
			pane = createRevComp();
			jWelcomeText1.setText(Messages.getString("FWToolFirmwareSelectionFinalPanel.30"));
			jOKButton = new JButton(Messages.getString("FWToolWizard.OK"));
			jOKButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					// Same pattern as the info case, but closes the dialog held in secJDlg.
					secJDlg.dispose();
				}
			});
			break;
		}

		panel.setLayout(new GridBagLayout());
		
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 10, 10);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(panel, picturePanel2, 0, 1);
		
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 0, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(panel, jWelcomeText1, 1, 0);
		
		// The scroll pane spans four grid rows, so the OK button is placed below it at row 5.
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 0, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(panel, pane, 1, 1);
		
		
		// This weight stays in the shared constraints and applies to the next addGB call, wherever
		// it is made, until it is set again.
		constraints.weightx = 0.5;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 0, 30, 30);
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.EAST;
		addGB(panel, jOKButton, 1, 5);
		
		jDlg.getContentPane().add(panel, BorderLayout.NORTH);
	}

	private JScrollPane createRevComp() {
		JTextArea revTextArea = new JTextArea(); 
		revTextArea.setLineWrap(true);
		revTextArea.setWrapStyleWord(true);
		revTextArea.setEditable(false);
		// Disabling the text area blocks editing and focus; the black disabled color keeps the
		// text readable instead of grayed out.
		revTextArea.setEnabled(false);
		revTextArea.setDisabledTextColor(kBlackColor);
		
		revTextArea.setText(secDlgContent);
		// Moving the caret to 0 keeps the view scrolled to the start of long text.
		revTextArea.setCaretPosition(0);
		
		JScrollPane pane = new JScrollPane(revTextArea);
		pane.setAutoscrolls(false);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		pane.setPreferredSize(new Dimension(500, 200));

		return pane;
	}
	
	private JScrollPane createInfoComp() {
		String columnName =Messages.getString("FWToolFirmwareSelectionFinalPanel.5");
		
		// Replaces the jTable field with a table of one column and one row per map entry; an empty
		// map gives zero rows. DefaultTableModel names its columns "A", "B" and so on, which is
		// why the lookup below finds this single column by "A".
		jTable = new JTable(indexMap.size(),1);
		jTable.getColumn("A").setHeaderValue(columnName);
		
		jTable.setEnabled(false);
		jTable.setAutoscrolls(false);
		
		jTable.getTableHeader().setReorderingAllowed(false); 
		
		JScrollPane pane = new JScrollPane(jTable);
		pane.setAutoscrolls(false);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		
		pane.setPreferredSize(new Dimension(400, 85));
		
		return pane;		
	}
	
	/**
	 * Writes one map value per row in the map's iteration order. With the default TreeMap that
	 * order is ascending by key, so {2="x", 1="y"} puts "y" in row 0 and "x" in row 1. The row
	 * count comes from createInfoComp, so the map must not grow between building the table and
	 * this call.
	 */
	private void populateData() {
		int row = 0;
		for (Integer itr : indexMap.keySet()) {
			jTable.setValueAt(indexMap.get(itr), row++, 0);
		}
	}
	
	/**
	 * Returns the map itself, not a copy, so callers can fill entries directly before the info
	 * dialog opens.
	 */
	public Map<Integer, String> getIndexMap() {
		return indexMap;
	}
	protected void setSecDlgAvailable(boolean secDlgAvailable) {
		jButtonSecDlg.setVisible(secDlgAvailable);
	}
	
	public void setSecInfoDlgContent(StringBuilder content) {
		// Stores the text as a String, so later edits to the builder do not reach the dialog.
		this.secDlgContent  = content.toString();
	}

	public void setIndexMap(Map<Integer, String> indexMap) {
		// Replaces the map reference outright; row order then follows the iteration order of the
		// map passed in.
		this.indexMap = indexMap;
	}
}
