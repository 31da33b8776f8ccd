/*
 * Builds a static Swing page for choosing a firmware file: a title band at the top, and below it a
 * folder icon beside an explanatory message. Layout goes through the base panel's shared
 * constraints object and addGB. Each block therefore sets every constraint it relies on before
 * adding a component. A four-row table of firmware revisions is also created and handed out
 * through getJTable for other code to fill.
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class FWToolFirmwareSelectionPanel extends FWToolBasePanel {

    /**
     * Generated serial version long
     */
    private static final long serialVersionUID = 1332516620093204071L;

    /**
     * The text is loaded once from the message bundle at construction.
     */
    private JTextArea jWelcomeText;

    private JTable jTable;

    UPSConnection up = AdapterFactory.getSerialAdapter();

    private JPanel picturePanel;

    private JLabel label;

    public FWToolFirmwareSelectionPanel() {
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

        // Title Layout
        JTextArea titleText = new JTextArea();
        setTitleText(titleText, "FWToolFirmwareSelectionPanel.Title");

        jWelcomeText = new JTextArea();
        jWelcomeText.setEditable(false);
        jWelcomeText.setFocusable(false);
        jWelcomeText.setFont(getPrimaryFont());
        jWelcomeText.setBackground(getBackground());
        jWelcomeText.setLineWrap(true);
        jWelcomeText.setWrapStyleWord(true);
        jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT);
        jWelcomeText.setText(Messages
                .getString("FWToolFirmwareSelectionPanel.1"));

        // Table
        String[] columnName = {
                Messages.getString("FWToolFirmwareSelectionPanel.3"),
                Messages.getString("FWToolFirmwareSelectionPanel.4"),
                Messages.getString("FWToolFirmwareSelectionPanel.5") };
        // Rows are numbered 1 to 4, with the other two columns left empty.
        Object[][] firmwareRevision = { { "1", "", "" }, { "2", "", "" },
                { "3", "", "" }, { "4", "", "" } };
        jTable = new JTable(firmwareRevision, columnName);
        // Disabling the table stops the user from selecting or editing cells.
        jTable.setEnabled(false);
        jTable.setAutoscrolls(false);
        JScrollPane pane = new JScrollPane(jTable);
        pane.setAutoscrolls(false);
        // With no vertical scroll bar and an 85-pixel preferred height, rows beyond what fits are
        // cut off rather than scrollable.
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        pane.setPreferredSize(new Dimension(50, 85));

        // Folder icon
        picturePanel = new JPanel();
        picturePanel.setPreferredSize(new Dimension(100, 100));
        picturePanel.setBorder(BorderFactory.createEmptyBorder());
        picturePanel.setBackground(kWhiteBackground);
        // The label shows only the icon and carries no text.
        Icon icon = ImageLoader.getFolderIcon();
        label = new JLabel();
        label.setIcon(icon);
        label.setVisible(true);
        picturePanel.add(label);

        mainContentPanel.setLayout(new GridBagLayout());
        titlePanel.setLayout(new GridBagLayout());

        // To setup Title
        constraints.weightx = 1.;
        constraints.insets = new Insets(10, 30, 10, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        addGB(titlePanel, titleText, 0, 0);

        // To setup folder icon
        constraints.gridheight = 1;
        // The icon takes one cell at column 0, and the zero right inset keeps it close to the
        // text.
        constraints.gridwidth = 1;
        constraints.insets = new Insets(10, 30, 10, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        addGB(mainContentPanel, picturePanel, 0, 1);
        // To setup Text
        constraints.weightx = 1.;
        constraints.insets = new Insets(20, 30, 20, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        // REMAINDER makes the text at column 1 fill the rest of row 1.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        addGB(mainContentPanel, jWelcomeText, 1, 1);

        // BorderLayout puts the title band at the top and lets the main content take the remaining
        // space.
        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.NORTH);
        add(mainContentPanel, BorderLayout.CENTER);
    }

    public JTable getJTable() {
        return jTable;
    }

}
