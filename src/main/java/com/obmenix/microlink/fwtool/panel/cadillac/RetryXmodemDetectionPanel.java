/*
 * Shows a status screen with a title, a wrapped message, a progress bar and a one-line progress
 * label, built once in the constructor. Of the three ProgressListener overloads, only updateStatus
 * with text, percent and progress changes the display. It writes the text to the message area, the
 * percent to the bar, and the progress string to the label after removing a leading "-1". The
 * other two overloads have empty bodies, so calls to them change nothing on screen. The public
 * setters write directly to the Swing components created in getContentPanel.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.ProgressListener;
import com.obmenix.microlink.fwtool.panel.FWToolBasePanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * Wizard status panel with a progress bar that is updated through
 * {@link ProgressListener}.
 */
public class RetryXmodemDetectionPanel extends FWToolBasePanel implements ProgressListener{
    
	private static final long serialVersionUID = -3055594486458493343L;
    /**
     * These three fields are assigned in getContentPanel during construction, so the setters can
     * rely on them being non-null.
     */
    private JLabel progressDescription;
    private JProgressBar progressSent;
    private JTextArea jWelcomeText;
    
    public RetryXmodemDetectionPanel() {
        getContentPanel(this);
    }
    
    public void setProgressText(String text) {
        progressDescription.setText(text);
    }
    
    public void setProgressValue(int value) {
        // With the bar's default 0 to 100 range the value is clamped, so 150 shows as 100 and -5
        // as 0.
        progressSent.setValue(value);
    }
    
    private void getContentPanel(JPanel mainPanel) {
        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setBackground(kWhiteBackground);
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(kWhiteBackground);

        JTextArea screenTitle = new JTextArea();
        setTitleText(screenTitle, "FWToolUpgradeStatusPanel.Title");

        // Initializing Welcome Text details:
        jWelcomeText = new JTextArea();
        jWelcomeText.setEditable(false);
        jWelcomeText.setFocusable(false);
        jWelcomeText.setFont(getPrimaryFont());
        jWelcomeText.setBackground(getBackground());
        jWelcomeText.setLineWrap(true);
        jWelcomeText.setWrapStyleWord(true);
        // The progress bar paints its percentage string, and its colours come from constants
        // inherited from the base panel.
        jWelcomeText.setAlignmentX(JTextArea.RIGHT_ALIGNMENT);
        jWelcomeText.setText(Messages.getString("FWToolUpgradeStatusPanel.1"));
        
        progressSent = new JProgressBar();
        progressDescription = new JLabel();
        progressSent.setStringPainted(true);
        progressSent.setBackground(kWhiteBackground);
        progressSent.setForeground(kSchneiderGreen);
        progressDescription.setFont(getPrimaryFont());
         // The label starts with the text of the "FWToolUPSCompatibilityPanelDscr.1" key until the
         // first status update replaces it.
         progressDescription.setText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1"));
        

        mainContentPanel.setLayout(new GridBagLayout());
        titlePanel.setLayout(new GridBagLayout());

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
        // The bar is given a height of 4, and the label below it is passed 6, which is the bar's 2
        // plus that height of 4.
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
        
        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.NORTH);
        add(mainContentPanel, BorderLayout.CENTER);
    }
    /**
     * This method set the text into the JtestArea(Welcome Text).
     * 
     * @param text
     */
    public void setjWelcomeText(String text) {
		// Replaces the whole message text, and it is called by updateStatus on each three-argument
		// update.
		jWelcomeText.setText(text);
	}

    @Override
    public void updateStatus(String text) {
        
    }

    @Override
    public void updateStatus(String text, float percent) {
    	
    }

    @Override
    public void updateStatus(String text, int percent, String progress) {
    	// The three values go to three separate components: text to the message area, percent to
    	// the bar, progress to the label.
    	setjWelcomeText(text);
    	setProgressValue(percent);
    	// A leading "-1" marker is stripped before showing the progress text.
    	if((progress != null)&& progress.startsWith("-1")) {
			progress=progress.substring(2);	
			this.setProgressText(progress);
		} else {
			setProgressText(progress);
		}
    	
    }
}
