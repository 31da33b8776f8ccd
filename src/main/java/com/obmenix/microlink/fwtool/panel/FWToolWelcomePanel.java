package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.ImageLoader;
import com.obmenix.microlink.fwtool.common.Version;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class FWToolWelcomePanel extends FWToolBasePanel {

	private static final long serialVersionUID = 4871082867486001482L;

    public FWToolWelcomePanel() {
        super();
        
		getContentPanel(this);
    }

	/**
	 * Builds the whole welcome layout onto the given panel. The shared constraints object keeps
	 * every field between addGB calls, so each block below sets only what changes and inherits the
	 * rest.
	 */
	private void getContentPanel(JPanel mainContentPanel)
	{
		// Create the welcome title panel
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		
		JTextArea screenTitle = new JTextArea();
		setTitleText(screenTitle, "FWToolWelcomePanel.Title");
		
		JTextArea welcomeText = new JTextArea();
		setDescriptionText(welcomeText, "FWToolWelcomePanel.1", true);
		
		// Setup the layout
		setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());
		
		// Add the screen title and description components
		constraints.weightx = 1.0f;
		constraints.insets = new Insets(0, 0, 0, 0);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		// REMAINDER makes the title the last cell of its row inside titlePanel, so it can fill
		// that row.
		constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		addGB(titlePanel, screenTitle, 0,0);
		
		// Now draw the components to the JPanel
		constraints.weightx = 1.0f;
		constraints.weighty = 1.0f;
		constraints.gridheight = 2;
		constraints.gridwidth = 2;
		constraints.insets = new Insets(20, 30, 20, 30);
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, titlePanel, 1,0); //Add the title panel to the right side of the panel
		
		// Now draw the components to the JPanel
		constraints.weightx = 1.0f;
		constraints.weighty = 1.0f;
		constraints.gridheight = 2;
		constraints.gridwidth = 2;
		constraints.insets = new Insets(20, 30, 20, 30);
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, welcomeText, 1,1); //Add the description to the right side of the panel
		
		// File Version
		String versionString = "Version:  " + Version.getString("VersionNumber") + "." + Version.getString("BuildNumber");
		JLabel versionLabel = new JLabel(versionString);
		versionLabel.setFont(getPrimaryFont());
		
		// Components for file version
		constraints.weightx = 0.5f;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(20, 30, 0, 30);
		constraints.anchor = GridBagConstraints.LAST_LINE_END;
		constraints.fill = GridBagConstraints.NONE;
		// The label starts in the same cell (1,1) as the description. LAST_LINE_END with no fill
		// keeps it at its natural size in the bottom-right of that cell, and weighty is still 1.0
		// from the block above.
		addGB(mainContentPanel, versionLabel, 1,1); //Add the version label to the right side of the panel
		
		// Get Schneider Icon
		Icon icon = ImageLoader.getSchneiderIcon();
		
		// Add to panel
		JPanel leftGraphicPanel = new JPanel();
		leftGraphicPanel.setBackground(kWhiteBackground);
		JLabel       leftPaneGraphicLabel = new JLabel();
		leftPaneGraphicLabel.setIcon(icon);
		leftGraphicPanel.add(leftPaneGraphicLabel);
		
		constraints.weightx = 0.5f;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(0, 0, 10, 0);
		// Column 0 of row 1 puts the graphic beside the description; weighty 1.0 still carries
		// over from earlier blocks.
		addGB(mainContentPanel, leftGraphicPanel, 0,1); //Add the graphic to the left side of the panel
	}
}
