/*
 * Builds a warning screen: a title strip across the top and, below it, a warning icon on the left
 * with wrapping message text to its right. The constructor lays out every component at once, and
 * the message body starts empty until setJWelcomeText fills it. The outer panel uses a
 * BorderLayout, with the title panel in the north and the content panel in the center. Each of
 * those two panels positions its own children with a GridBagLayout through the shared constraints
 * object.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ImageLoader;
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

/**
 * The Class FWToolOnLoadWarningPanel.
 */
public class FWToolOnLoadWarningPanel extends FWToolBasePanel
{
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -6558193158803044156L;

    /** The j welcome text. */
    private JTextArea jWelcomeText;

    /** The picture panel. */
    private JPanel picturePanel;
    
    /** The label. */
    private JLabel label;
    
    UPSConnection up=AdapterFactory.getSerialAdapter();

    /**
     * Instantiates a new FWTool on load warning panel.
     */
    public FWToolOnLoadWarningPanel()
    {
        // All child components are created here in the constructor, so jWelcomeText already exists
        // before any caller reaches setJWelcomeText.
        getContentPanel(this);
    }

    /**
     * Gets the content panel.
     *
     * @param mainPanel the main panel
     */
    private void getContentPanel(final JPanel mainPanel)
    {
        // bounding panel
        final JPanel mainContentPanel = new JPanel();
        mainContentPanel.setBackground(kWhiteBackground);

        final JPanel titlePanel = new JPanel();
        titlePanel.setBackground(kWhiteBackground);

        final JTextArea screenTitle = new JTextArea();
        setTitleText(screenTitle, "FWToolOnLoadWarningPanel.Title");

        this.jWelcomeText = new JTextArea();
        this.jWelcomeText.setEditable(false);
        this.jWelcomeText.setFocusable(false);
        this.jWelcomeText.setFont(getPrimaryFont());
        // The text area takes the background this panel has at construction time, so it blends
        // into the surrounding panel rather than showing a separate text box.
        this.jWelcomeText.setBackground(this.getBackground());
        // Line and word wrapping keep a long message within the column width instead of stretching
        // it across one line.
        this.jWelcomeText.setLineWrap(true);
        this.jWelcomeText.setWrapStyleWord(true);
        this.jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT);
        

		picturePanel = new JPanel();
		// A fixed 100 by 100 preferred size reserves a square cell for the icon, whatever size the
		// icon itself has.
		picturePanel.setPreferredSize(new Dimension(100, 100));
		picturePanel.setBorder(BorderFactory.createEmptyBorder());
		picturePanel.setBackground(kWhiteBackground);
		
		final Icon icon = ImageLoader.getWarningIcon();
		label = new JLabel();
		label.setIcon(icon);
		label.setVisible(true);
		picturePanel.add(label);

        mainContentPanel.setLayout(new GridBagLayout());
        titlePanel.setLayout(new GridBagLayout());


        // add components
        constraints.weightx = 1D;
        // The title spans the whole row (REMAINDER) and has 30-pixel side insets. The weightx of 1
        // set just above stays in effect for the later addGB calls, because the shared constraints
        // object is never reset.
        constraints.insets = new Insets(10, 30, 10, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        addGB(titlePanel, screenTitle, 0, 0);

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        // The picture sits at grid cell (0,1) and is one cell wide. Its right inset of 0 lets the
        // text start close to the icon.
        constraints.insets = new Insets(10, 30, 10, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        addGB(mainContentPanel, picturePanel, 0, 1);

        constraints.weightx = 1D;
        constraints.insets = new Insets(20, 30, 20, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The text goes in cell (1,1), to the right of the picture, and REMAINDER makes it take
        // the rest of that row.
        addGB(mainContentPanel, this.jWelcomeText, 1, 1);
        
        // add the bounding panels to the
        // content panel
        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.NORTH);
        add(mainContentPanel, BorderLayout.CENTER);
    }

    /**
     * Sets the j welcome text.
     *
     * @param text the new j welcome text
     */
    public void setJWelcomeText(final String text)
    {
        // Replaces the whole message. A null argument clears the text, as JTextArea defines.
        this.jWelcomeText.setText(text);
    }
}
