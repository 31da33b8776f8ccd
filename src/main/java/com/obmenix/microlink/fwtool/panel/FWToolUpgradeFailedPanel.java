/*
 * Shows the upgrade-failed screen: a title, an error icon, a message, a More Info button and a
 * closing text, all built once in the constructor. Each press of More Info builds a new modal
 * dialog whose one-column table is filled from currentFWVersion, with the UPS, COM, UBL and CBL
 * slots in rows 0 to 3. Callers store the versions in currentFWVersion before the button is
 * pressed. Layout relies on the inherited constraints object, and every addGB call uses whatever
 * values it holds at that moment.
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

/**
 * FWToolUpgradeFailedPanel class. Provides the Failure message to the user.
 * 
 */
public class FWToolUpgradeFailedPanel extends FWToolBasePanel{
	private static final long serialVersionUID = 7589220650765872066L;
	private JTextArea jWelcomeText;
	private JTextArea jConfirmText;	
	private JTextArea jWelcomeText1;


	/**
	 * Stays null until More Info is first pressed, so getJTable returns null before then.
	 */
	private  JTable jTable;
	private JButton 		jButton;
	private JPanel picturePanel;
	private JPanel picturePanel2;
	private JLabel label;
	private JLabel label1;
	UPSConnection up = AdapterFactory.getSerialAdapter(); 
	
	private JDialog jd;
	/**
	 * Public and indexed by Pos ordinals. populateData reads it, and any null slot leaves its
	 * table row empty.
	 */
	public String[] currentFWVersion = {"","","",""}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * Defaults to "-1"; the shown code only reads it through the getter and writes it through the
	 * setter.
	 */
	public String kFirmwareVersion = "-1";

	/**
	 * The constructor
	 */
	public FWToolUpgradeFailedPanel() {        
		this.getContentPanel(this);         		
	}     

	/**
	 * @param mainPanel
	 * getContentPanel method to add all the default text boxes , buttons , pre-populated data ect.,
	 * 
	 * */
	private void getContentPanel(JPanel mainPanel) 
	{ 

		// Holds the icon, the texts and the button in a GridBag layout; the title goes in a
		// separate panel placed to the north.
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);
		
		
		

		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		

		JTextArea screenTitle = new JTextArea();
		
		setTitleText(screenTitle ,"FWToolUpgradeFailedPanel.Title"); //$NON-NLS-1$

		 
		 jWelcomeText = new JTextArea();
		 jWelcomeText.setEditable(false);	
		 jWelcomeText.setFocusable(false);
		 jWelcomeText.setFont(getPrimaryFont());
	     jWelcomeText.setBackground(this.getBackground());	 
	     
	     jWelcomeText.setLineWrap(true);
	     jWelcomeText.setWrapStyleWord (true);
	     jWelcomeText.setAlignmentX (Component.RIGHT_ALIGNMENT);
	     
	     jWelcomeText .setText(Messages.getString("FWToolUpgradeFailedPanel.1")); //$NON-NLS-1$ 

		
	     jConfirmText  = new JTextArea ();
	     jConfirmText.setEditable(false);
	     jConfirmText.setFocusable(false);
	     jConfirmText.setFont(getPrimaryFont());
	     jConfirmText.setBackground(this.getBackground());
	     jConfirmText.setLineWrap(true);
	     jConfirmText.setWrapStyleWord(true);
	     jConfirmText.setAlignmentX(Component.RIGHT_ALIGNMENT); 

	     jConfirmText .setText(Messages.getString("FWToolUpgradeFailedPanel.3"));  //$NON-NLS-1$


	     jButton = new JButton (Messages.getString("FWToolFirmwareDetailsDescriptionPanel.MoreInfo")); //$NON-NLS-1$
	     jButton.setMnemonic (KeyEvent.VK_M);
	     jButton.addActionListener (new ActionListener () {
	    	 
	    	 // createUI, called through createAndShowGUI, must run before populateData, which
	    	 // writes into the jTable it makes. Because the dialog is modal, setVisible blocks
	    	 // until the dialog closes.
	    	 public void actionPerformed (ActionEvent ae) {

	    		 createAndShowGUI();
	    		 
	    		 populateData();
	    		 
	    		 jd.setVisible(true);   
	    		
	    	 }
	     });

	     
	     picturePanel = new JPanel();
		 picturePanel.setPreferredSize (new Dimension (100, 100));
		 picturePanel.setBorder (BorderFactory.createEmptyBorder ());
		 picturePanel.setBackground(kWhiteBackground);	

		 
		  
		//----------------------error icon creation  starts here  -------------------------------------
		 javax.swing.Icon icon = ImageLoader.getErrorIcon();
		 label = new JLabel();
		 label.setIcon(icon);
		 label.setVisible(true);
		 picturePanel.add(label);
		//---------------------- error end here  -------------------------------------

	     
	     mainContentPanel.setLayout(new GridBagLayout()); 

		 titlePanel.setLayout(new GridBagLayout());
		
		 //----Panel 1  -----------------------------------------------------------

		 constraints.weightx = 1.0;			 
		 // The constraints are shared and never reset, so values such as weightx and anchor carry
		 // over to every later addGB call unless they are set again.
		 constraints.insets = new Insets (10,30,10,30);
		 constraints.fill = GridBagConstraints.HORIZONTAL;
		 constraints.gridheight = 1;
		 constraints.gridwidth = GridBagConstraints.REMAINDER;
		 addGB (titlePanel , screenTitle, 0 , 0);
		 
		 //titlePanel
		 constraints.gridheight = 1;
		 constraints.gridwidth = 1;
		 constraints.insets = new Insets (10,30,10,0);
		 constraints.fill = GridBagConstraints.HORIZONTAL;
		 addGB (mainContentPanel, picturePanel, 0,1); 
			//----Panel 1 -------------------------------------------




		 //----Panel 2 -------------------------------------------	
		 constraints.weightx = 1.0;			 
		 constraints.insets = new Insets (30,30,0,30);
		 constraints.fill = GridBagConstraints.HORIZONTAL;
		 constraints.gridheight = 1;
		 constraints.gridwidth = GridBagConstraints.REMAINDER;
		 addGB (mainContentPanel, jWelcomeText, 1,0);	
			//----Panel 2 -------------------------------------------


		 //----Panel 3 -------------------------------------------	  
		 constraints.gridheight = 1;
		 constraints.gridwidth = 1; 
		 constraints.insets = new Insets (30,30,0,30);
		 // This anchor is not reset, so jConfirmText also takes FIRST_LINE_END.
		 constraints.anchor = GridBagConstraints.FIRST_LINE_END; 
		 constraints.fill = GridBagConstraints.EAST;
		 addGB (mainContentPanel, jButton, 1,1);	
			//----Panel 3 -------------------------------------------

		 constraints.weightx = 1.0;			 
		 // REMAINDER makes the closing text the last component in its column.
		 constraints.gridheight = GridBagConstraints.REMAINDER;
		 constraints.gridwidth = 1;
		 constraints.insets = new Insets (0,30,20,30);
		 constraints.fill = GridBagConstraints.HORIZONTAL;
		 addGB (mainContentPanel, jConfirmText, 1,2); 
	 

		 
		// The title sits at the top and the content panel takes the remaining space.
		setLayout(new BorderLayout ()); 	    
		add (titlePanel, BorderLayout.NORTH);	 
		add (mainContentPanel, BorderLayout.CENTER);


	}

    public JTable getJTable(){
		return jTable;

	 }
	/**
	 * Creates the modal dialog that lists the current firmware versions.
	 * 
	 */

	private void createAndShowGUI()     
	{
		// A new dialog is created on every click. DISPOSE_ON_CLOSE frees it when the window
		// closes, and the OK button disposes it too.
		jd = new JDialog();    
    
		jd.setTitle(Messages.getString("FWToolApp.AppTitle"));//$NON-NLS-1$
		
		jd.setModal(true);
		jd.setAlwaysOnTop(true);
		
		jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jd.setIconImage(ImageLoader.getTitlebarIcon().getImage()); 
		createUI();
		 
		// The preferred size is set before pack, so pack lays the dialog out at 500×200.
		jd.setPreferredSize(new Dimension(500, 200));  	
		jd.pack();
		
		// Centres the dialog over this panel.
		jd.setLocationRelativeTo(this);
    

	}   

	private void createUI ()   
	{  
		
		//----------------------popup icon creation  starts here  -------------------------------------

	     picturePanel2 = new JPanel();
		 picturePanel2.setPreferredSize (new Dimension (100, 100));
		 picturePanel2.setBorder (BorderFactory.createEmptyBorder ());
		 picturePanel2.setBackground(kWhiteBackground);	
		 
		 Icon icon1 = ImageLoader.getInfoIcon();
		 label1 = new JLabel();
		 label1.setIcon(icon1);
		 label1.setVisible(true);
		 picturePanel2.add(label1);
		//---------------------- popup icon end here  -------------------------------------
	 
		 JPanel panel = new JPanel ();     
		 panel.setBackground(kWhiteBackground);
    
		 JButton jOKButton = new JButton (Messages.getString("FWToolWizard.OK")); //$NON-NLS-1$
		 jOKButton.addActionListener (new ActionListener () {
			 public void actionPerformed (ActionEvent ae) {
				 jd.dispose ();
			 }
		 });  
    
		jWelcomeText1 = new JTextArea();
		jWelcomeText1.setEditable(false);	
		jWelcomeText1.setFocusable(false);
		jWelcomeText1.setFont(getPrimaryFont());
		jWelcomeText1.setBackground(this.getBackground());	 
		
		jWelcomeText1.setLineWrap(true);
		jWelcomeText1.setWrapStyleWord (true);
		jWelcomeText1.setAlignmentX (Component.RIGHT_ALIGNMENT);
	     
		jWelcomeText1 .setText(Messages.getString("FWToolUpgradeFailedPanel.4")); //$NON-NLS-1$
		
	    String columnName[] = {Messages.getString("FWToolFirmwareSelectionFinalPanel.5")}; //$NON-NLS-1$
	   // Four empty rows give one row per firmware slot, so setValueAt on rows 0 to 3 stays in
	   // range.
	   Object initData[][] = {{""},{""},{""},{""}}; //$NON-NLS-1$
	

	     jTable = new JTable(initData, columnName);

       jTable.getTableHeader().setReorderingAllowed(false);
       // Disabling the table stops its cells from being edited.
       jTable.setEnabled(false);
       jTable.setAutoscrolls(false);
		      
		
       JScrollPane pane = new JScrollPane(jTable);
       pane.setAutoscrolls(false);
       pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
       pane.setPreferredSize(new Dimension(400,85)); 
        
		   
       panel.setLayout(new GridBagLayout()); 

       constraints.gridheight = 1;
       constraints.gridwidth = 1;
       constraints.insets = new Insets (10,30,10,10);
       constraints.fill = GridBagConstraints.HORIZONTAL;
       addGB (panel, picturePanel2, 0,1); 
       
        
       //----Panel 2 -------------------------------------------	

       constraints.weightx = 1.0;
       constraints.insets = new Insets(10, 0, 10, 30);
       constraints.fill = GridBagConstraints.HORIZONTAL;
       constraints.gridheight = 1;
       constraints.gridwidth = GridBagConstraints.REMAINDER;
       addGB(panel, jWelcomeText1, 1, 0);
       //---Panel 2 -------------------------------------------
        
        
       //----Panel 2 -------------------------------------------
       constraints.gridheight = 4;
       constraints.gridwidth = 1;
       constraints.insets = new Insets(10, 0, 10, 30);
       constraints.fill = GridBagConstraints.HORIZONTAL;
       addGB(panel, pane, 1, 1);

       // weightx stays at 0.5 for any later addGB call in this dialog.
       constraints.weightx = 0.5;
       constraints.weightx = 0.5;
       constraints.gridheight = 1;
       constraints.gridwidth = 1;
       constraints.insets = new Insets(10, 0, 30, 30);
       constraints.anchor = GridBagConstraints.CENTER;
       constraints.fill = GridBagConstraints.EAST;
       addGB(panel, jOKButton, 1, 5);
		 
    
			// The whole content panel is placed to the north of the dialog's content pane.
			jd.getContentPane ().add (panel, BorderLayout.NORTH);
    
	}   
	
	 private void populateData ()   
	 {

		
				 	
		 // Each slot is written only if it is non-null; a skipped slot keeps the empty string from
		 // initData.
		 if (currentFWVersion != null)
		 {
			 // String concatenation prints "null" here if the slot is null, so this log line does
			 // not throw.
			 FWToolApp.theLogger.debugMsg("Current firmware:"+currentFWVersion[Pos.UPS.ordinal()]); //$NON-NLS-1$
			 
			 if(currentFWVersion[Pos.UPS.ordinal()] != null)
			 {
				 FWToolApp.theLogger.debugMsg(currentFWVersion[Pos.UPS.ordinal()]);			    	 
				 jTable.setValueAt(new String(currentFWVersion[Pos.UPS.ordinal()]), 0, 0);
			 }
			 if(currentFWVersion[Pos.COM.ordinal()] != null)
			 {
				 FWToolApp.theLogger.debugMsg(currentFWVersion[Pos.COM.ordinal()]);			    	 
				 jTable.setValueAt(new String(currentFWVersion[Pos.COM.ordinal()]), 1, 0);
			 }
				
			 if(currentFWVersion[Pos.UBL.ordinal()] != null)
			 {
				 FWToolApp.theLogger.debugMsg(currentFWVersion[Pos.UBL.ordinal()]);			    	 
				 jTable.setValueAt(new String(currentFWVersion[Pos.UBL.ordinal()]), 2, 0);
			 }
			 
			 if(currentFWVersion[Pos.CBL.ordinal()] != null)
			 {
				 FWToolApp.theLogger.debugMsg(currentFWVersion[Pos.CBL.ordinal()]);			    	 
				 jTable.setValueAt(new String(currentFWVersion[Pos.CBL.ordinal()]), 3, 0);
			 }
		 
		 }		    		    	


	 }   
	 
	public  JButton getjButton() {
		return jButton;
	}
	public JTextArea getJWelcomeText() {
		return jWelcomeText;
	}
		

	public String getKFirmwareVersion() {
		return kFirmwareVersion;
	}

	/**
	 * Replaces the main failure message shown on the panel.
	 */
	public void setJWelcomeText(String WelcomeText) {
		 this.jWelcomeText.setText(WelcomeText);
	}

	public void setKFirmwareVersion(String firmwareVersion) {
		
		this.kFirmwareVersion = firmwareVersion;
		
	}

	
	
}
