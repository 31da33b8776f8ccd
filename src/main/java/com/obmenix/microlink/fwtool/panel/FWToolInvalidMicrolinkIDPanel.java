/*
 * Builds a fixed error screen from a title, a description text, a version label and an icon, all
 * placed with GridBagLayout directly on the panel itself. The constructor calls getContentPanel
 * once, and nothing changes after that. The inherited constraints object is changed before each
 * addGB call. The order of those assignments and calls therefore decides where each component
 * lands and how it stretches. There are no listeners and no state kept beyond construction.
 */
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

public class FWToolInvalidMicrolinkIDPanel extends FWToolBasePanel {
		
	private static final long	serialVersionUID	= -7455671229304818261L;

	public FWToolInvalidMicrolinkIDPanel() {
        // Passes the panel itself, so the components go straight onto this panel rather than onto
        // a nested container.
        getContentPanel(this);
    }

    /**
     * Sets up the content of the invalid Microlink ID panel.
     * 
     * @pre. input parameter mainContentPanel should not be null
     * @post. mainContentPanel will contain all the components
     * 
     * @param mainContentPanel
     *            The content panel to place components in.
     */
    private void getContentPanel(JPanel mainContentPanel) {
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(kWhiteBackground);

        JTextArea screen_title = new JTextArea();
        setTitleText(screen_title, "FWToolInvalidMicrolinkIDPanel.Title"); 
        
        JTextArea welcomeText = new JTextArea();
        setDescriptionText(welcomeText, "FWToolInvalidMicrolinkIDPanel.1", true); 

        // Both layouts must be in place before addGB adds components with constraints. The panel
        // itself is the grid for the title block, the text, the version label and the icon.
        this.setLayout(new GridBagLayout());
        titlePanel.setLayout(new GridBagLayout());

        // The constraints object is inherited and reused, so each field set here stays in effect
        // for later addGB calls until it is assigned again. REMAINDER lets the title fill the rest
        // of its row in titlePanel.
        constraints.weightx = 1;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        addGB(titlePanel, screen_title, 0, 0);

        constraints.weightx = 1;
        // A vertical weight of 1.0 first appears here and is never set back in this method, so
        // every later component also gets it.
        constraints.weighty = 1.0;
        constraints.gridheight = 2;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(20, 30, 20, 30);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        addGB(mainContentPanel, titlePanel, 1, 0);

        constraints.weightx = 1;
        constraints.weighty = 1.0;
        constraints.gridheight = 2;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(20, 30, 20, 30);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        addGB(mainContentPanel, welcomeText, 1, 1);

        // The label joins the two version strings with a dot; for example, "2" and "15" give
        // "2.15".
        JLabel versionLabel = new JLabel(Version.getString("VersionNumber") + "."
                + Version.getString("BuildNumber"));
        versionLabel.setFont(getPrimaryFont());
        constraints.weightx = 0.5;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(20, 30, 0, 30);
        constraints.anchor = GridBagConstraints.LAST_LINE_END;
        constraints.fill = GridBagConstraints.EAST;
        addGB(mainContentPanel, versionLabel, 1, 1);

        Icon icon = ImageLoader.getSchneiderIcon();
        // The icon sits in its own white panel so its background matches the others, and it goes
        // at (0, 1) beside the description.
        JPanel leftGraphicPanel = new JPanel();
        leftGraphicPanel.setBackground(kWhiteBackground);
        JLabel leftPaneGraphicLabel = new JLabel();
        leftPaneGraphicLabel.setIcon(icon);
               
        leftGraphicPanel.add(leftPaneGraphicLabel);
        constraints.weightx = 0.5;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.CENTER;
        constraints.insets = new Insets(0, 0, 10, 0);
        addGB(mainContentPanel, leftGraphicPanel, 0, 1);
    }
    
}
