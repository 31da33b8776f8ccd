/*
 * Shows firmware transfer progress as a title, a wrapping status text, a progress bar and a
 * caption label below it. The class implements ProgressListener, so connection code can push
 * updates through updateStatus, which forwards to the setters. Every component is created in the
 * constructor, so the setters depend on construction having finished. Layout uses the constraints
 * object shared from the base panel, whose fields are reassigned before each addGB call. Settings
 * from an earlier step carry over unless they are set again.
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

public class CadillacThirdfileTransferPanel extends FWToolBasePanel implements
        ProgressListener
{	
	private static final long serialVersionUID = -3055594486458493343L;
	
	private JLabel progressDescription;
	private JProgressBar progressSent;
	private JTextArea jWelcomeText;

	public CadillacThirdfileTransferPanel()
	{
		super();
		// Builds and stores the label, bar and text area that the setters and updateStatus later
		// write to.
		getContentPanel(this);
	}
	
	public void setProgressText(String s)
	{   
		progressDescription.setText(s);
	}
	
	public void setProgressValue(int i)
	{   
		progressSent.setValue(i);
	}


	private void getContentPanel(JPanel mainPanel)
	{
		// Create the main content panel
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);
		
		// Create the title panel
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		
		JTextArea screenTitle = new JTextArea();
		setTitleText(screenTitle, "FWToolUpgradeStatusPanel.Title");

		jWelcomeText = new JTextArea();
        jWelcomeText.setEditable(false);
        jWelcomeText.setFocusable(false);
        jWelcomeText.setFont(getPrimaryFont());
        // Copying the panel's background makes the read-only text area blend into the screen.
        jWelcomeText.setBackground(this.getBackground());
        jWelcomeText.setLineWrap(true);
        jWelcomeText.setWrapStyleWord(true);
        jWelcomeText.setAlignmentX(JTextArea.RIGHT_ALIGNMENT);
        jWelcomeText.setText(Messages.getString("FWToolUpgradeStatusPanel.1"));

		progressSent = new JProgressBar();
		progressDescription = new JLabel();

		// With string painting on and no custom string, the bar draws its percentage as text.
		progressSent.setStringPainted(true);
		progressSent.setBackground(kWhiteBackground);
		progressSent.setForeground(kSchneiderGreen);
		
		progressDescription.setFont(getPrimaryFont());
		// This caption shows until the first update replaces it.
		progressDescription.setText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1"));
		
		// Setup the layout
		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());
		
		// Define content panel
		constraints.weightx = 1.0f;
		constraints.insets = new Insets(10, 30, 10, 30); 
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		// REMAINDER ends the row, so the title takes the full width.
		constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		addGB(titlePanel, screenTitle, 0,0);
		
		// Draw the welcome text
		constraints.weightx = 1.0f;
		constraints.insets = new Insets(20, 30, 20, 30); 
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		addGB(mainContentPanel, jWelcomeText, 0,1); 

		// Other Components
		constraints.weightx = 1.0f;
		constraints.gridy = GridBagConstraints.RELATIVE;
		// The bar spans four rows starting at row 2, so the caption is placed at row 6 (2 + 4),
		// directly below it.
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, progressSent, 0,2); 

		constraints.weightx = 1.0f;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, progressDescription, 0,6); 
	
		// Now draw the components to the JPanel
		setLayout(new BorderLayout());
		add(titlePanel, "North");
		add(mainContentPanel, "Center");
	}

	public void setjWelcomeText(String s)
	{
		jWelcomeText.setText(s);
	}
	
	public void updateStatus(String status)
	{
		setProgressText(status);
	}

	public void updateStatus(String status, float progress)
	{
		// Ignore this for now
	}

	// This allows the ups connection class to update the status to the user
	public void updateStatus(String status, int progress, String progressString)
	{
		// The status string replaces the large text area, while progressString goes to the small
		// caption under the bar.
		setjWelcomeText(status);
		setProgressValue(progress);
		// A leading "-1" is cut off before display, so "-1Erasing" is shown as "Erasing". Null and
		// all other strings are passed through unchanged.
		if (progressString != null && progressString.startsWith("-1"))
		{
			progressString = progressString.substring(2);
			setProgressText(progressString);
		}
		else
		{
			setProgressText(progressString);
		}
	}
}
