/*
 * Builds a fixed wizard screen that asks the user to check that the battery pack is connected. The
 * screen has a title, a wrapped instruction text from the message bundle and an etched picture
 * panel holding an image from ImageLoader. All content is set once in the constructor, and no
 * methods change it afterwards. Components are placed through the base panel's shared constraints
 * object, and each block sets only the fields it needs before calling addGB.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ImageLoader;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.panel.FWToolBasePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class CheckBatteryPackConnectedPanel extends FWToolBasePanel {
	private static final long serialVersionUID = 6888134401481864504L;
	private JTextArea welcomeTitle;
	JPanel picturePanel;
	JLabel label;
	UPSConnection up = AdapterFactory.getSerialAdapter();
	
	public CheckBatteryPackConnectedPanel() {
		super();
		getContentPanel(this);
	 }

	// Add components to screen
	private void getContentPanel(JPanel mainPanel)
	{
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);
		
		// Create the welcome panel
		welcomeTitle = new JTextArea();
		// The text area is made read-only and unfocusable, so it acts as a wrapping label, not an
		// input field.
		welcomeTitle.setEditable( false );
		welcomeTitle.setFocusable(false);
        welcomeTitle.setFont(getPrimaryFont());
        welcomeTitle.setBackground(this.getBackground());
        welcomeTitle.setLineWrap(true);
        welcomeTitle.setWrapStyleWord(true);
        welcomeTitle.setText(Messages.getString("CheckBatteryPackConnectedPanel.1"));
		
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		JTextArea titleText = new JTextArea();
		setTitleText(titleText, "CheckBatteryPackConnectedPanel.Title");
		
        // Create the panel where the picture will be displayed
		picturePanel  = new JPanel();
		// The preferred size reserves a 400 by 200 area for the picture in the grid layout.
		picturePanel.setPreferredSize(new Dimension(400, 200));
		picturePanel.setBorder(BorderFactory.createEtchedBorder());
		picturePanel.setBackground(kWhiteBackground);
		Icon icon = ImageLoader.getPicone(600,180);
		label = new JLabel();
		label.setIcon(icon);
		label.setVisible(true);
		// JPanel's default FlowLayout centres the label inside the bordered picture panel.
		picturePanel.add(label);
	
		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());
		
		// Add title text to the title panel
		constraints.weightx = 1.0f;
		constraints.insets = new Insets(10, 30, 10, 30); 
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		// REMAINDER ends the row, so the title spans the whole title panel.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, titleText, 0, 0);
		
		// Add welcome text
        constraints.weightx = 1.0f;
		constraints.insets = new Insets(10, 30, 10, 30); 
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		addGB(mainContentPanel, welcomeTitle, 0, 1);
		
		// Add picture panel
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, picturePanel, 0, 2);
		
		// Now draw the components to the JPanel
		setLayout(new BorderLayout());
		add(titlePanel, "North");
		add(mainContentPanel, "Center");	
	}
}
