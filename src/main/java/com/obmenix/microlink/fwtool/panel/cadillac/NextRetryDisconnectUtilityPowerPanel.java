/*
 * Builds the retry version of the disconnect-utility-power screen, with the same title and
 * bordered picture as the first screen plus a warning icon to the left of the message and picture.
 * The title panel sits at NORTH and a GridBagLayout content panel at CENTER of a BorderLayout. The
 * shared constraints are set again before each addGB call, since each call uses whatever values
 * they hold at that point.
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

public class NextRetryDisconnectUtilityPowerPanel extends FWToolBasePanel {

	private static final long serialVersionUID = 8139044104421670595L;
	private JTextArea welcomeTitle;
	JPanel picturePanel;
	JPanel warningPanel;
	/**
	 * Reassigned during layout: it first holds the picture's label and then the warning icon's
	 * label, so after construction it refers only to the warning label.
	 */
	JLabel label;
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public NextRetryDisconnectUtilityPowerPanel() {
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

		// Same title key as NextDisconnectUtilityPowerPanel; only the message key below differs.
		setTitleText(titleText, "DisconnectUtilityPowerPanel.Title");

		welcomeTitle = new JTextArea();
		welcomeTitle.setEditable(false);
		welcomeTitle.setFocusable(false);
		welcomeTitle.setFont(getPrimaryFont());
		welcomeTitle.setBackground(getBackground());
		welcomeTitle.setLineWrap(true);
		welcomeTitle.setWrapStyleWord(true);
		welcomeTitle.setText(Messages
				.getString("NextRetryDisconnectUtilityPowerPanel.1")); //$NON-NLS-1$

		picturePanel = new JPanel();
		picturePanel.setPreferredSize(new Dimension(400, 200));

		picturePanel.setBorder(BorderFactory.createEtchedBorder());
		picturePanel.setBackground(kWhiteBackground);
		Icon icon = ImageLoader.getPicthree(460, 175);
		label = new JLabel();
		label.setIcon(icon);
		label.setVisible(true);
		picturePanel.add(label);

		warningPanel = new JPanel();
		// The 100 by 100 preferred size reserves a fixed square cell for the warning icon.
		warningPanel.setPreferredSize(new Dimension(100, 100));
		warningPanel.setBorder(BorderFactory.createEmptyBorder());
		warningPanel.setBackground(kWhiteBackground);
		Icon warningIcon = ImageLoader.getWarningIcon();
		label = new JLabel();
		label.setIcon(warningIcon);
		label.setVisible(true);
		warningPanel.add(label);

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		// AddTitle to the title panel
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, titleText, 0, 0);

		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		// No right inset keeps the icon close to the content column, and the 120-pixel bottom
		// inset adds space under the icon inside its cell.
		constraints.insets = new Insets(0, 30, 120, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// weightx is still 1.0 from the title setup, because the constraints object is shared
		// between calls.
		addGB(mainContentPanel, warningPanel, 0, 2);

		// Add text to the main content panel
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// The message goes in column 2 and column 1 stays empty; GridBagLayout gives an empty
		// column no width, so the message sits right next to the warning column.
		addGB(mainContentPanel, welcomeTitle, 2, 1);

		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The picture shares row 2 with the warning icon, so the icon is at the picture's left and
		// below the message.
		addGB(mainContentPanel, picturePanel, 2, 2);

		this.setLayout(new BorderLayout());
		this.add(titlePanel, BorderLayout.NORTH);
		this.add(mainContentPanel, BorderLayout.CENTER);
	}
}
