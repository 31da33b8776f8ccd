/*
 * Builds a wizard screen that shows a title, a warning line, a header text, a progress bar with a
 * detail label, and an icon, and it receives progress reports through ProgressListener callbacks.
 * The constructor builds every component, and the setters only write into those components
 * afterwards. Of the listener methods, only the three-argument updateStatus changes the display.
 * The other two do nothing.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.ImageLoader;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.ProgressListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * This class is panel for Wizard polling screen. It shows the status and progress reported to it.
 */
public class FWToolUpgradeCompletePollingPanel extends FWToolBasePanel implements ProgressListener {

	private static final long serialVersionUID = -3055594486458493343L;
	
	/**
	 * These components are created in getContentPanel, so the setters and updateStatus need
	 * construction to have finished.
	 */
	private JLabel progressDescription;
	private JProgressBar progressSent;
	private JTextArea jWelcomeText;  
	private JTextArea jWarningText; 
	
	
	/**
	 * Constructor for FWToolUpgradeCompletePollingPanel
	 */
	public FWToolUpgradeCompletePollingPanel() {

		// The layout is built here so that every field is set before any setter or listener call
		// can reach it.
		getContentPanel(this);

	}

	/**
	 * An empty or null string leaves the label showing no text.
	 */
	public void setProgressText(String s) {
		progressDescription.setText(s);
	}

	public void setProgressValue(int i) {
		progressSent.setValue(i);
	}
	
	public void setHeaderText(String s) {
		jWelcomeText.setText(s);

	}

	public void setWarningText(String s) {
		jWarningText.setText(s);
	}

	public void setProgressBarVisibility(boolean b ){
		progressSent.setVisible(b);
	}
	
	private void getContentPanel(JPanel mainPanel) {

		// get the main content panel
		JPanel mainContentPanel = new JPanel();

		mainContentPanel.setBackground(kWhiteBackground);

		JPanel titlePanel = new JPanel();

		titlePanel.setBackground(kWhiteBackground);

		JTextArea screenTitle = new JTextArea();
		setTitleText(screenTitle, "FWToolUpgradeCompletePollingPanel.Title");

		jWarningText= new JTextArea();
		jWarningText.setEditable(false);
		jWarningText.setFocusable(false);
		jWarningText.setFont(getPrimaryFont());
		jWarningText.setBackground(getBackground());
		jWarningText.setLineWrap(true);
		jWarningText.setWrapStyleWord(true);
		jWarningText.setAlignmentX(Component.RIGHT_ALIGNMENT); // Right-aligned


		// Panel Welcome text
		jWelcomeText = new JTextArea();
		jWelcomeText.setEditable(false);
		jWelcomeText.setFocusable(false);
		jWelcomeText.setFont(getPrimaryFont());
		jWelcomeText.setBackground(getBackground());
		jWelcomeText.setLineWrap(true);
		jWelcomeText.setWrapStyleWord(true);
		jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT); // Right-aligned
		// This is the initial header from the message bundle; setHeaderText replaces it, and so
		// does each three-argument updateStatus call.
		jWelcomeText.setText(Messages.getString("FWToolUpgradeCompletePollingPanel.2"));

		progressSent = new JProgressBar();
		progressDescription = new JLabel();

		// With the painted string turned on, the bar shows its percentage as text. A default
		// JProgressBar runs from 0 to 100, so the percentage passed to updateStatus maps straight
		// onto it.
		progressSent.setStringPainted(true);
		progressSent.setBackground(kWhiteBackground);
		progressSent.setForeground(kSchneiderGreen);
		progressDescription.setFont(getPrimaryFont());

		Icon icon2;
		icon2 = ImageLoader.getProgressIcon();

		// get the icon panel

		JPanel leftGraphicPanel2 = new JPanel();
		leftGraphicPanel2.setBackground(kWhiteBackground);

		JLabel leftPaneGraphicLabel2 = new JLabel();
		leftPaneGraphicLabel2.setIcon(icon2);

		leftGraphicPanel2.add(leftPaneGraphicLabel2);

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		// Add the title text
		constraints.weightx = 1.0D;
		// The constraints object is shared across every addGB call, so each block sets all the
		// fields it relies on rather than inheriting the previous block's values.
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, screenTitle, 0, 0);


		// Add the Warning text
		constraints.weightx = 1.0D;
		constraints.insets = new Insets(20, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(mainContentPanel, jWarningText, 0, 0);

		// Add the Welcome text
		constraints.weightx = 1.0D;
		constraints.insets = new Insets(20, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(mainContentPanel, jWelcomeText, 0, 1);

		// Add progress bar
		constraints.weightx = 1.0D;
		constraints.gridy = GridBagConstraints.RELATIVE;

		// A height of four rows starting at row 2 covers rows 2 to 5, which is why the icon panel
		// is added at row 6.
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;  // Fill horizontally
		addGB(mainContentPanel, progressSent, 0, 2);

		// Add the Graphic on the left panel 
		constraints.weightx = 1.0D;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;  // Fill horizontally
		addGB(mainContentPanel, leftGraphicPanel2, 0, 6);

		// Set the layout of the main panel
		setLayout(new BorderLayout());
		// In a BorderLayout the title keeps its preferred height at the top, and the content grid
		// takes the remaining space.
		add(titlePanel, BorderLayout.NORTH);
		add(mainContentPanel, BorderLayout.CENTER);

	}

	/**
	 * Reports sent through this overload, or the float one below, leave the screen unchanged.
	 */
	@Override
	public void updateStatus(String statusMessage) {
		
	}

	@Override
	public void updateStatus(String statusMessage, float progress) {
		
	}

	@Override
	public void updateStatus(String headerStatus, int percentage, String detailedStatusMessage) {
		this.setHeaderText(headerStatus);
		// A detail message that begins with the "-1" marker has those two characters removed
		// before it is shown, so "-1Connecting" appears as "Connecting". Other messages, including
		// null, are passed through unchanged.
		if (detailedStatusMessage != null && detailedStatusMessage.startsWith("-1")) {
			detailedStatusMessage	= detailedStatusMessage.substring(2);
			this.setProgressText(detailedStatusMessage);
		} else {
			this.setProgressText(detailedStatusMessage);
		}
		// The bar's model clamps the value to its range, so a value below 0 shows as 0 and a value
		// above 100 shows as 100.
		this.setProgressValue(percentage);
		
	}

}
