/*
 * Builds the page telling the user that firmware upgrade is not supported, made of a title band
 * and one wrapped message. The message is formatted with MessageFormat using the adapter's serial
 * port. This happens first at construction and again in the descriptor before each display, which
 * is why jWelcomeText is public. Layout uses the base panel's shared constraints and addGB.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Description Class for Firmware Upgrade Not Supported Panel.
 *
 */
public class FWToolFirmwareUpgradeNotSupportedPanel extends FWToolBasePanel {

    /**
     * Generated serial version long
     */
    private static final long serialVersionUID = -7693972479869197062L;

    /**
     * Public so FWToolFirmwareUpgradeNotSupportedPanelDscr can rewrite the text with the current
     * port.
     */
    public JTextArea jWelcomeText;

    UPSConnection up = AdapterFactory.getSerialAdapter();

    public FWToolFirmwareUpgradeNotSupportedPanel() {

        getContentPanel(this);
    }

    /**
     * Builds the panel content
     *
     * @param mainPanel
     *            The JPanel to set.
     *
     */
    private void getContentPanel(JPanel mainPanel) {
        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setBackground(kWhiteBackground);
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(kWhiteBackground);
        JTextArea titleText = new JTextArea();
        setTitleText(titleText, "FWToolFirmwareUpgradeNotSupportedPanel.Title");

        jWelcomeText = new JTextArea();
        jWelcomeText.setEditable(false);
        jWelcomeText.setFocusable(false);
        jWelcomeText.setFont(getPrimaryFont());
        jWelcomeText.setBackground(getBackground());
        jWelcomeText.setLineWrap(true);
        jWelcomeText.setWrapStyleWord(true);
        jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT);
        // The port is read when the panel is built. The value passed fills the message's {0}
        // placeholder, if the message has one.
        jWelcomeText.setText(MessageFormat
                .format(
                        Messages.getString(
                                "FWToolFirmwareUpgradeNotSupportedPanel.1"),
                        up.getkSerialPort()));

        mainContentPanel.setLayout(new GridBagLayout());
        titlePanel.setLayout(new GridBagLayout());

        // To setup TIle
        constraints.weightx = 1.;
        constraints.insets = new Insets(10, 30, 10, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        addGB(titlePanel, titleText, 0, 0);
        // To setup Text
        constraints.weightx = 1.;
        // A weighty of 1 and a four-row span let the message take the free vertical space,
        // centred, while fill stays horizontal.
        constraints.weighty = 1.;
        constraints.gridheight = 4;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(20, 30, 20, 30);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        addGB(mainContentPanel, jWelcomeText, 0, 0);

        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.NORTH);
        add(mainContentPanel, BorderLayout.CENTER);
    }

}
