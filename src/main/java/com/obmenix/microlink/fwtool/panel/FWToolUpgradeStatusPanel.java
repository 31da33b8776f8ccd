/*
 * Builds the Swing panel shown while firmware is being sent: a title, a fixed warning, a header
 * text and a progress bar, and it receives progress reports as a ProgressListener. Only the
 * three-argument updateStatus acts; it replaces the header text and moves the bar. The other two
 * overloads and setProgressText do nothing, so the description label gets no text from these
 * calls. Every component field is created by getContentPanel in the constructor, and the setters
 * rely on that having run.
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

public class FWToolUpgradeStatusPanel extends FWToolBasePanel implements ProgressListener
{
	private static final long serialVersionUID = -3055594486458493343L;
	private JTextArea jWarningText, jWelcomeText;
	private JLabel progressDescription;
	private JProgressBar progressSent;

	public FWToolUpgradeStatusPanel()
	{
		getContentPanel(this);
	}

	/* Progress text is not displayed. */
	public void setProgressText(String text)
	{
	}

	/**
	 * JProgressBar's default range is 0 to 100, and string painting is on, so a value of 40 paints
	 * "40%". Values outside the range are clamped by the model.
	 */
	public void setProgressValue(int val)
	{
		progressSent.setValue(val);
	}

	public void setHeaderText(String text)
	{
		jWelcomeText.setText(text);
	}

	/**
	 * Creates every component field and places them: the title in its own panel at the top, and
	 * the warning, header, bar and description label stacked in a grid-bag panel in the centre.
	 */
	private void getContentPanel(JPanel mainPanel)
	{
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		JTextArea screenTitle = new JTextArea();
		setTitleText(screenTitle, "FWToolUpgradeStatusPanel.Title");
		
	
		jWarningText = new JTextArea();
		jWarningText.setEditable(false);
		jWarningText.setFocusable(false);
		jWarningText.setFont(getPrimaryFont());
		jWarningText.setBackground(getBackground());
		jWarningText.setLineWrap(true);
		jWarningText.setWrapStyleWord(true);
		jWarningText.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
		jWarningText.setText(Messages.getString("FWToolUpgradeStatusPanel.1"));
		
		jWelcomeText = new JTextArea();
		jWelcomeText.setEditable(false);
		jWelcomeText.setFocusable(false);
		jWelcomeText.setFont(getPrimaryFont());
		jWelcomeText.setBackground(getBackground());
		jWelcomeText.setLineWrap(true);
		jWelcomeText.setWrapStyleWord(true);
		jWelcomeText.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
		jWelcomeText.setText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1"));

		progressSent = new JProgressBar();
		progressDescription = new JLabel();
		progressSent.setStringPainted(true);
		progressSent.setBackground(FWToolBasePanel.kWhiteBackground);
		progressSent.setForeground(FWToolBasePanel.kSchneiderGreen);
		progressDescription.setFont(getPrimaryFont());

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		// constraints is inherited and shared by every addGB call, so each block resets weightx,
		// insets, fill, gridheight and gridwidth instead of relying on what the previous block
		// left.
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, screenTitle, 0, 0);

		constraints.weightx = 1.0;
		constraints.insets = new Insets(20, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(mainContentPanel, jWarningText, 0, 0);
		
		constraints.weightx = 1.0;
		constraints.insets = new Insets(20, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(mainContentPanel, jWelcomeText, 0, 1);
		
		constraints.weightx = 1.0;
		constraints.gridy = GridBagConstraints.RELATIVE;
		// The bar is added at 2 with a height of four rows, so the label is added at 6 = 2 + 4,
		// just past it.
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel,progressSent, 0, 2);
		
		constraints.weightx = 1.0;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, progressDescription, 0, 6);

		setLayout(new BorderLayout());  
		add(titlePanel, BorderLayout.NORTH);
		add(mainContentPanel, BorderLayout.CENTER);
	}

	/**
	 * Ignored: only the three-argument overload updates this panel.
	 */
	@Override
	public void updateStatus(String msg, float prog) {
		
	}

	@Override
	public void updateStatus(String eventType) {
		
	}

	/**
	 * msg goes straight to the header, and number_of_fw_to_intstall is used as the bar value, not
	 * as a count.
	 */
	@Override
	public void updateStatus(String msg, int number_of_fw_to_intstall,
			String devices) {
		setHeaderText(msg);
		// A devices string starting with "-1" loses those two characters, so "-1UPS" becomes
		// "UPS". A null skips the check and is passed on as it is, and setProgressText ignores
		// both.
		if(devices != null && devices.startsWith("-1")){
			devices = devices.substring(2);
			setProgressText(devices);
		}
		else
			setProgressText(devices);
		setProgressValue(number_of_fw_to_intstall);
	}

}
