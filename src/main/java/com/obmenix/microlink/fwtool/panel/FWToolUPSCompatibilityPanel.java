/*
 * Shows progress as a title, description text, a progress bar and a status line, and takes updates
 * as a ProgressListener. The one- and two-argument updateStatus calls feed setProgressText and
 * setProgressValue, while the three-argument form does nothing. setJWelcomeText lets a caller
 * replace the description after construction.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.ProgressListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * This is the panel which shows the progress to the user
 */
public class FWToolUPSCompatibilityPanel extends FWToolBasePanel implements ProgressListener {

	private static final long serialVersionUID = 7070518648873141335L;

	private JLabel progressDescription;
	private JProgressBar progressSent;
	private JTextArea jWelcomeText;

	public FWToolUPSCompatibilityPanel() {
		getContentPanel(this);

	}

	public void setProgressText(String p) {
		// JLabel renders text beginning with <html> as HTML, so the message wraps and any markup
		// characters in it are read as HTML.
		progressDescription.setText("<html>" + p + "<br></html>");
	}

	public void setProgressValue(float p) {
		// The value is rounded to the nearest int, so 49.5 becomes 50 and 49.4 becomes 49. The bar
		// keeps its default 0 to 100 range, so a percentage maps straight onto it.
		progressSent.setValue(Math.round(p));
	}

	private void getContentPanel(JPanel mainPanel) {

		final JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);
		final JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);

		final JTextArea titleText = new JTextArea();
		setTitleText(titleText, "FWToolUPSCompatibilityPanelDscr.Title");

		jWelcomeText = new JTextArea();
		setDescriptionText(jWelcomeText, "FWToolUPSCompatibilityPanelDscr.0", false);

		progressSent = new JProgressBar();
		progressDescription = new JLabel();

		// String painting draws the percentage text on the bar.
		progressSent.setStringPainted(true);
		progressSent.setBackground(kWhiteBackground);
		progressSent.setForeground(kSchneiderGreen);
		progressDescription.setFont(getPrimaryFont());
		progressDescription.setText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1"));

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		/* Add components to the gridbag layout */
		constraints.weightx = 1;
		constraints.insets = new Insets(20, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, titleText, 0, 0);

		// This reuses the title constraints, so the description spans the full top row of the
		// content panel.
		addGB(mainContentPanel, jWelcomeText, 0, 0);

		constraints.weightx = 1;
		constraints.gridy = GridBagConstraints.RELATIVE;
		// The bar spans rows 1 to 4, which is why the status label is placed at row 5.
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, progressSent, 0, 1);

		constraints.weightx = 1;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, progressDescription, 0, 5);

		setLayout(new BorderLayout());
		add(titlePanel, BorderLayout.NORTH);
		add(mainContentPanel, BorderLayout.CENTER);
	}

	@Override
	public void updateStatus(String beginMsg, int percentage, String endMsg) {
		// Not used by this panel
	}

	@Override
	public void updateStatus(String message) {
		setProgressText(message);
	}

	@Override
	public void updateStatus(String message, float percentage) {
		setProgressText(message);
		setProgressValue(percentage);
	}

	public void setJWelcomeText(String welcomeText) {
		// A null argument leaves the current description in place.
		if (welcomeText != null) {
			jWelcomeText.setText(welcomeText);
		}
	}

}
