/*
 * Shows license text read from a bundled resource in a scrolling read-only area, with an
 * acceptance check box below it. The constructor builds everything once. During that build,
 * getLicenseFile reads the text line by line, and a null result switches the area to a fallback
 * message. The check box is the only state kept. Callers hook into it through
 * addCheckBoxActionListener and addItemListener and read it through isCheckBoxSelected. The title
 * panel goes at BorderLayout NORTH and everything else at CENTER.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.FWToolConstants;
import com.obmenix.microlink.fwtool.common.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Scanner;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class FWToolLicensePanel extends FWToolBasePanel {
	
	private static final long serialVersionUID = -6044413166107912395L;
			
	/**
	 * Created in getContentPanel during construction. The three accessor methods below dereference
	 * it, so they rely on the constructor having finished.
	 */
	private JCheckBox	jCheckBox;
    
    /**
     * Background colour of the license text area.
     */
    static final Color kSchneiderGrey = new Color(159, 160, 164);
    
    public FWToolLicensePanel() {    	
        getContentPanel(this);
    }

    public void addCheckBoxActionListener(ActionListener l) {
        jCheckBox.addActionListener(l);
    }

    /**
     * Item listeners do hear the Enter-key toggle, because setSelected reports a selection change
     * as an item event.
     */
    public void addItemListener(ItemListener l) {
        jCheckBox.addItemListener(l);
    }

    public boolean isCheckBoxSelected() {
        return jCheckBox.isSelected();
    }

    private void getContentPanel(JPanel mainPanel){

        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setBackground(kWhiteBackground);
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(kWhiteBackground);

        jCheckBox = new JCheckBox();
    	// Alt + I toggles the checkbox
        jCheckBox.setMnemonic(KeyEvent.VK_I);
        // Enter toggles the checkbox while it has focus
        jCheckBox.getInputMap(JComponent.WHEN_FOCUSED).put(
        		KeyStroke.getKeyStroke("ENTER"), "enter");
        jCheckBox.getActionMap().put("enter", new AbstractAction(){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// The event source is the check box itself, so this action flips its own selected
				// state.
				JCheckBox checkBox = (JCheckBox)e.getSource();
				jCheckBox.setSelected(!checkBox.isSelected());
			}
        });

        JTextArea screen_title = new JTextArea();
        setTitleText(screen_title, "FWToolLicensePanel.LicenseTitle");        
        
        JTextArea jTextArea = new JTextArea();
        jTextArea.setEditable(false);
        jTextArea.setMargin(new Insets(10,15,10,10));
        jTextArea.setAutoscrolls(true);
    	jTextArea.setLineWrap(true);
    	jTextArea.setWrapStyleWord(true);
    	jTextArea.setBackground(kSchneiderGrey);
    	jTextArea.setBorder(BorderFactory.createEtchedBorder());
    	// Uses this panel's own font, not the primary font used for the title and the check box.
    	jTextArea.setFont(getFont());
        
        JTextArea welcomeTitle = new JTextArea();
        setDescriptionText(welcomeTitle, "FWToolLicensePanel.1", false); 

        jCheckBox.setFont(getPrimaryFont());
        jCheckBox.setText(Messages.getString("FWToolLicensePanel.4"));
        jCheckBox.setBackground(kWhiteBackground);

        // A missing or unreadable resource yields null, and the fallback message is shown. An
        // empty file yields an empty string and an empty area.
        String licensefile = getLicenseFile();
        if (licensefile != null){
        	jTextArea.setText(licensefile);
        }else{
            jTextArea.setText(Messages.getString("FWToolLicensePanel.5"));
        }
        JScrollPane jscrp = new JScrollPane(jTextArea);
        // The vertical scroll bar is always shown. The preferred height of 240 keeps the area at a
        // fixed height, so long text scrolls instead of making the panel taller.
        jscrp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    	jscrp.setPreferredSize(new Dimension(100,240));        
        
        mainContentPanel.setLayout(new GridBagLayout());
        titlePanel.setLayout(new GridBagLayout());

        constraints.weightx = 1;
        constraints.insets = new Insets(10, 30, 10, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        addGB(titlePanel, screen_title, 0, 0);

        constraints.weightx = 1;
        constraints.insets = new Insets(10, 30, 10, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        addGB(mainContentPanel, welcomeTitle, 0, 0);

        // The scroll pane spans three rows and three columns starting at (0, 1). The check box is
        // placed at row 5, past the rows it covers.
        constraints.gridheight = 3;
        constraints.gridwidth = 3;
        constraints.insets = new Insets(10, 30, 10, 30);
    	constraints.fill = GridBagConstraints.HORIZONTAL;
        addGB(mainContentPanel, jscrp, 0, 1);
        
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(10, 30, 10, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        addGB(mainContentPanel, jCheckBox, 0, 5);
        
        
     // can add other components here as necessary
		this.setLayout(new BorderLayout());;
        // The title keeps its preferred height at NORTH, and CENTER gives all remaining space to
        // the content panel.
        this.add(titlePanel, BorderLayout.NORTH);
        this.add(mainContentPanel, BorderLayout.CENTER);
    }
    
    // get license file 
    private String getLicenseFile(){
		try{			
			// The resource path resolves relative to FWToolApp's package. If the file is absent,
			// getResourceAsStream gives null, the Scanner constructor throws, and the catch turns
			// that into a null return.
			Scanner scanner = new Scanner(FWToolApp.class.getResourceAsStream("resources/license.txt"));
			StringBuffer buffer = new StringBuffer();
			while(scanner.hasNextLine()){
				// Each line is re-terminated with FWToolConstants.newline. A file with lines A and
				// B therefore becomes A, newline, B, newline.
				buffer.append(scanner.nextLine() + FWToolConstants.newline);
			}
			String readme = buffer.toString();
			return readme;
		}
		catch(Exception e){
			// The failure is only printed to standard output. Returning null lets the caller show
			// the fallback text instead.
			System.out.println("Exception while reading license file" + e);
			return null;
		}
	}
}
