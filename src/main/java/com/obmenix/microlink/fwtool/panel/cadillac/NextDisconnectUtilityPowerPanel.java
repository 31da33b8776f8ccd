/*
 * Builds a fixed instruction screen with a title across the top and, below it, a wrapped message
 * from the message bundle above a bordered picture. The title panel sits at NORTH and a
 * GridBagLayout content panel at CENTER of a BorderLayout. The shared constraints field is set
 * again before each addGB call, because each call places its component with whatever values the
 * field holds at that moment.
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

public class NextDisconnectUtilityPowerPanel extends FWToolBasePanel {

	private static final long serialVersionUID = 322354395341762551L;
	private JTextArea welcomeTitle;
	JPanel picturePanel;
	JLabel label;
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public NextDisconnectUtilityPowerPanel() {
		getContentPanel(this);
	}

	/**
	 * Builds and lays out every child component; it runs once, from the constructor.
	 */
	private void getContentPanel(JPanel mainPanel) {

		// Code for Main Content Panel
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);

		// Code For Title Panel
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		JTextArea titleText = new JTextArea();

		// The same title key is used by NextRetryDisconnectUtilityPowerPanel, so both screens
		// carry one heading.
		setTitleText(titleText, "DisconnectUtilityPowerPanel.Title");

		welcomeTitle = new JTextArea();
		// Read-only, unfocusable and word-wrapped on the panel's background, the text area reads
		// as a plain label that can span several lines.
		welcomeTitle.setEditable(false);
		welcomeTitle.setFocusable(false);
		welcomeTitle.setFont(getPrimaryFont());
		welcomeTitle.setBackground(getBackground());
		welcomeTitle.setLineWrap(true);
		welcomeTitle.setWrapStyleWord(true);
		welcomeTitle.setText(Messages
				.getString("NextDisconnectUtilityPowerPanel.1")); //$NON-NLS-1$

		picturePanel = new JPanel();
		picturePanel.setPreferredSize(new Dimension(400, 200));

		picturePanel.setBorder(BorderFactory.createEtchedBorder());
		picturePanel.setBackground(kWhiteBackground);
		Icon icon = ImageLoader.getPicthree(460, 180);
		label = new JLabel();
		label.setIcon(icon);
		label.setVisible(true);
		picturePanel.add(label);

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		// AddTitle to the title panel
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		// REMAINDER makes the title fill the rest of its row in the title panel.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, titleText, 0, 0);

		// Add text to the main content panel
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// The message goes at column 0, row 1 and the picture directly under it at row 2; weightx
		// is still 1.0, so both stretch across the width.
		addGB(mainContentPanel, welcomeTitle, 0, 1);

		constraints.gridheight = 1;
		// gridwidth goes back to 1 because the shared constraints still hold REMAINDER from the
		// message.
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, picturePanel, 0, 2);

		// Sets this panel's own layout so the title stays on top and the content fills the rest.
		this.setLayout(new BorderLayout());
		this.add(titlePanel, BorderLayout.NORTH);
		this.add(mainContentPanel, BorderLayout.CENTER);
	}
}
