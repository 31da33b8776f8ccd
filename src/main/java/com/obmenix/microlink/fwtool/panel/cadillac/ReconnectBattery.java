/*
 * Builds a read-only instruction screen: a title from the ReconnectBattery.Title message key
 * across the top, and a word-wrapped localized message filling the area below. All layout runs
 * once, from the constructor.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.panel.FWToolBasePanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ReconnectBattery extends FWToolBasePanel {
	private static final long serialVersionUID = -7340791499454817004L;
	
	private JTextArea welcomeTitle;

	public ReconnectBattery() {
		getContentPanel(this);
	}

	private void getContentPanel(JPanel mainPanel) {
			
		// Code for Main Content Panel
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);

		// Code For Title Panel
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
				
		JTextArea titleText = new JTextArea();

		setTitleText(titleText, "ReconnectBattery.Title");

		welcomeTitle = new JTextArea();
		// Read-only and not focusable, so the text area acts as a multi-line label with no caret
		// or tab stop.
		welcomeTitle.setEditable(false);
		welcomeTitle.setFocusable(false);
		welcomeTitle.setFont(getPrimaryFont());
		welcomeTitle.setBackground(getBackground());
		// Wrapping at word boundaries lets a long message fit the panel width instead of running
		// off one line.
		welcomeTitle.setLineWrap(true);
		welcomeTitle.setWrapStyleWord(true);
		welcomeTitle.setText(Messages.getString("ReconnectBattery.1")); //$NON-NLS-1$

		

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		// AddTitle to the title panel
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		// REMAINDER ends the row after each component, and with weightx 1.0 and horizontal fill
		// the text stretches across the full width.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, titleText, 0, 0);

		// Add text to the main content panel
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(mainContentPanel, welcomeTitle, 0, 1);

		

		// BorderLayout keeps the title at its preferred height on top, while the message panel
		// takes all remaining space.
		this.setLayout(new BorderLayout());
		this.add(titlePanel, BorderLayout.NORTH);
		this.add(mainContentPanel, BorderLayout.CENTER);
	}
}
