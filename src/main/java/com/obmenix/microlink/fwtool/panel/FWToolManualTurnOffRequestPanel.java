/*
 * Builds a fixed notice screen: a title, a warning icon and a wrapped, read-only message taken
 * from the key FWToolManualTurnOffRequestPanel.1. The constructor runs getContentPanel once. That
 * method places the icon and the text side by side in a GridBagLayout content panel, then puts
 * this under the title panel with BorderLayout. No state changes after construction.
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

public class FWToolManualTurnOffRequestPanel extends FWToolBasePanel {
	
	private static final long		serialVersionUID	= -6052342160195505611L;
	private JTextArea	jWelcomeText;
	private JPanel					picturePanel;
	private JLabel					label;
	/**
	 * Field initializers run before the constructor body, so getSerialAdapter is called for each
	 * new panel before the layout is built.
	 */
	UPSConnection			up	= AdapterFactory.getSerialAdapter();	
	        
	public FWToolManualTurnOffRequestPanel() {    	
        getContentPanel(this);
    }
	
	// Draw panel contents
	private void getContentPanel(JPanel mainPanel) {

		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		
		JTextArea screen_title = new JTextArea();
        setTitleText(screen_title, "FWToolManualTurnOffRequestPanel.Title"); 

        jWelcomeText = new JTextArea();
		// The area is not editable or focusable and uses the panel's background colour, so it
		// reads like a plain label that still wraps at whole words.
		jWelcomeText.setEditable(false);
		jWelcomeText.setFocusable(false);
		jWelcomeText.setFont(getPrimaryFont());
		jWelcomeText.setBackground(this.getBackground());
		jWelcomeText.setLineWrap(true);
		jWelcomeText.setWrapStyleWord(true);
		jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT);
		jWelcomeText.setText(Messages.getString("FWToolManualTurnOffRequestPanel.1"));
		
		picturePanel = new JPanel();
		// Reserves a 100 by 100 cell for the icon, whatever size the image itself has.
		picturePanel.setPreferredSize(new Dimension(100, 100));
		picturePanel.setBorder(BorderFactory.createEmptyBorder());
		picturePanel.setBackground(kWhiteBackground);
		
		    Icon icon = ImageLoader.getWarningIcon();
			label = new JLabel();
			label.setIcon(icon);
			label.setVisible(true);
			picturePanel.add(label);		
		

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		constraints.weightx = 1;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, screen_title, 0, 0);
		
		// weightx is still 1 from the title setup. Only the height, width, insets and fill change
		// for the icon cell, and the right inset of 0 puts the text close to the icon.
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 10, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		addGB(mainContentPanel, picturePanel, 0, 1);

		constraints.weightx = 1;
		constraints.insets = new Insets(20, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		// REMAINDER lets the message take the rest of row 1, to the right of the icon at column 0.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(mainContentPanel, jWelcomeText, 1, 1);
		

		// can add other components here as necessary
		this.setLayout(new BorderLayout());
		;
		// The title keeps its preferred height at NORTH, and the content panel fills the remaining
		// space.
		this.add(titlePanel, BorderLayout.NORTH);
		this.add(mainContentPanel, BorderLayout.CENTER);
	}
	
}
