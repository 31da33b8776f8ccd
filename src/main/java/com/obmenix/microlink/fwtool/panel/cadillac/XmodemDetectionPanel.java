/*
 * Builds a Swing status screen with a title, a wrapping message area, a progress bar and a detail
 * label, then drives them from progress callbacks. The constructor lays out the widgets once.
 * After that, the three-argument updateStatus sends the message to the text area, the percentage
 * to the bar and the detail string to the label. The other two updateStatus overloads do nothing,
 * so only the three-argument form changes the screen.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.ProgressListener;
import com.obmenix.microlink.fwtool.panel.FWToolBasePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class XmodemDetectionPanel extends FWToolBasePanel implements ProgressListener {
	private static final long serialVersionUID = -3055594486458493343L;
	private JLabel progressDescription;
    private JProgressBar progressSent;
    private JTextArea jWelcomeText;

    /**
     * All widget fields are created here, so the setters below work only after construction has
     * finished.
     */
    public XmodemDetectionPanel(){
        getContentPanel(this);
    }


    public void setProgressText(String ps) {
        progressDescription.setText(ps);
    }

    public void setProgressValue(int i) {
        // The bar keeps its default 0 to 100 range, so a value such as 150 shows as full.
        progressSent.setValue( i);
    }

    /**
     * Creates every widget and places it in its grid cell, then puts the title panel at the top
     * and the content panel in the centre of this panel.
     */
    private void getContentPanel(JPanel mainPanel) {
        
        
        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setBackground(kWhiteBackground);
        
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(kWhiteBackground);
        
        JTextArea screenTitle = new JTextArea();
        setTitleText(screenTitle, "FWToolUpgradeStatusPanel.Title");
        
        jWelcomeText = new JTextArea();
		jWelcomeText.setEditable(false);
		jWelcomeText.setFocusable(false);
		jWelcomeText.setFont(getPrimaryFont());
		jWelcomeText.setBackground(this.getBackground());
		jWelcomeText.setLineWrap(true);
		jWelcomeText.setWrapStyleWord(true);
		jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT);
		jWelcomeText.setText(Messages.getString("FWToolUpgradeStatusPanel.1"));
		
		progressSent = new JProgressBar();
		progressDescription = new JLabel();
		progressSent.setStringPainted(true);
		progressSent.setBackground(kWhiteBackground);
		progressSent.setForeground(kSchneiderGreen);
		progressDescription.setFont(getPrimaryFont());
		progressDescription.setText(Messages
				.getString("FWToolUPSCompatibilityPanelDscr.1"));
		
		// Use a grid bag layout

		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		// The constraints object is shared and reused, so each block resets every property it
		// depends on rather than keeping values from the previous add.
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
		addGB(mainContentPanel, jWelcomeText, 0, 1);

		constraints.weightx = 1.0;
		constraints.gridy = GridBagConstraints.RELATIVE;
		// The bar spans four rows starting at row 2, so the label added at row 6 falls just below
		// it.
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, progressSent, 0, 2);

		constraints.weightx = 1.0;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, progressDescription, 0, 6);
		
		this.setLayout(new BorderLayout());
		this.add(titlePanel, BorderLayout.NORTH);
		this.add(mainContentPanel, BorderLayout.CENTER);
		
	}

	public void setjWelcomeText(String s) {
		this.jWelcomeText.setText(s);
	}

	/**
	 * Ignored, so calls of this form leave the screen unchanged.
	 */
	@Override
	public void updateStatus(String sMsg) {
	}

	@Override
	public void updateStatus(String sMsg, float fPercent) {
	}

	@Override
	public void updateStatus(String sMsg, int iPercent, String detailedStatus) {
		this.setjWelcomeText(sMsg);
		setProgressValue(iPercent);
		if (detailedStatus != null) {
			// A detail string starting with "-1" loses those two characters, so "-1Sending" shows
			// as "Sending". Any other string is shown unchanged.
			if (detailedStatus.startsWith("-1")) {
				detailedStatus = detailedStatus.substring(2);
				setProgressText(detailedStatus);
			} else {
				setProgressText(detailedStatus);
			}
		} else {
			// A null detail is passed to the label unchanged.
			setProgressText(detailedStatus);
		}
	}

	
}
