/*
 * Builds a Swing panel showing a title, a wrapped read-only message, a warning icon and a picture.
 * The constructor calls getContentPanel once, which creates each child panel and sets the shared
 * inherited constraints before every addGB call. The finished title panel goes at the top of a
 * border layout and the content panel in the centre.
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

public class DisconnectBatteryPackPanel extends FWToolBasePanel {
	
	private static final long serialVersionUID = 7309178776930753952L;
	private JTextArea welcomeTitle;
	JPanel picturePanel;
	JPanel picturePanel1;
	/**
	 * Reused for both icons, so after construction it refers to the warning icon's label.
	 */
	JLabel label;
	

	/**
	 * Field initializers run after super() but before getContentPanel, so the adapter is fetched
	 * before any component is built.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();
	public DisconnectBatteryPackPanel() {
		super();
		getContentPanel(this);
	}

	private void getContentPanel(JPanel mainPanel) {

		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);

		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		JTextArea titleText = new JTextArea();

		setTitleText(titleText, "CheckBatteryPackConnectedPanel.Title");

		welcomeTitle = new JTextArea();
		welcomeTitle.setEditable(false);
		welcomeTitle.setFocusable(false);
		welcomeTitle.setFont(getPrimaryFont());
		// Matches this panel's own background so the text area blends in rather than showing as a
		// box.
		welcomeTitle.setBackground(getBackground());
		welcomeTitle.setLineWrap(true);
		welcomeTitle.setWrapStyleWord(true);
		welcomeTitle.setText(Messages.getString("DisconnectBatteryPackPanel.0"));

		picturePanel = new JPanel();
		picturePanel.setPreferredSize(new Dimension(400, 200));
		picturePanel.setBorder(BorderFactory.createEtchedBorder());
		picturePanel.setBackground(kWhiteBackground);
		// The icon is requested at 460 by 175 even though its panel prefers 400 by 200.
		Icon icon = ImageLoader.getPicone(460 , 175);
		label = new JLabel();
		label.setIcon(icon);
		label.setVisible(true);
		picturePanel.add(label);
		
		picturePanel1 = new JPanel();
		picturePanel1.setPreferredSize(new Dimension(100, 100));
		picturePanel1.setBorder(BorderFactory.createEmptyBorder());
		picturePanel1.setBackground(kWhiteBackground);
		Icon icon1 = ImageLoader.getWarningIcon();
		label = new JLabel();
		label.setIcon(icon1);
		label.setVisible(true);
		picturePanel1.add(label);
		

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		// constraints is one shared object, and addGB reads whatever values are set just before
		// it, so each block below sets again the fields it needs.
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		addGB(titlePanel, titleText, 0, 0);
		
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		// weightx is not reset here, so the warning icon keeps the 1.0 set for the title.
		constraints.insets = new Insets(10, 30, 120, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, picturePanel1, 0, 2);

		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		// REMAINDER lets the message span the rest of its row instead of one cell.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(mainContentPanel, welcomeTitle, 2, 1);

		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, picturePanel, 2, 2);

		// Replaces the base panel's layout so the two sub-panels can be placed by region.
		setLayout(new BorderLayout());
		add(titlePanel, BorderLayout.NORTH);
		add(mainContentPanel, BorderLayout.CENTER);
	}

}
