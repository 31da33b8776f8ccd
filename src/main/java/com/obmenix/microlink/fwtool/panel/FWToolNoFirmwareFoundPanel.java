/*
 * Shows a screen reporting that no firmware was found: a title, an error image and a wrapped
 * message, laid out the same way as the turn-off notice. getContentPanel, called once from the
 * constructor, looks up resources/error.gif next to FWToolApp, scales it to 85 by 85 and stores
 * the result in the icon field. Each failure step is written to the application logger, and some
 * are also printed to standard output. If the image cannot be loaded, the label gets a null icon
 * and the screen is still built, with an empty 100 by 100 image cell.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class FWToolNoFirmwareFoundPanel extends FWToolBasePanel {	
	
	private static final long		serialVersionUID	= -4040648661527203175L;
			
	private JTextArea	jWelcomeText;
	private JPanel			picturePanel;
	private JLabel			label;
	/**
	 * Starts as null and stays null if the image is missing, in which case the label below shows
	 * no image.
	 */
	private ImageIcon icon							= null;
	/**
	 * Field initializers run before the constructor body, so getSerialAdapter is called once for
	 * each new panel, before the layout is built.
	 */
	UPSConnection		up								= AdapterFactory.getSerialAdapter();
	
	public FWToolNoFirmwareFoundPanel() {
        getContentPanel(this);
    }

    private void getContentPanel(JPanel mainPanel){

        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setBackground(kWhiteBackground);
        JPanel titlePanel = new JPanel();
        titlePanel.setBackground(kWhiteBackground);

        // screen title text area
        JTextArea titleText = new JTextArea();
        setTitleText(titleText, "FWToolNoFirmwareFoundPanel.Title");         

        // screen description text area
        jWelcomeText = new JTextArea();
        // The area is read-only, unfocusable and uses the panel's background colour, so it looks
        // like a label while still wrapping at whole words.
        jWelcomeText.setEditable(false);
        jWelcomeText.setFocusable(false);
        jWelcomeText.setFont(getPrimaryFont());
        jWelcomeText.setBackground(this.getBackground());
        jWelcomeText.setLineWrap(true);
        jWelcomeText.setWrapStyleWord(true);
        jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT);        
        jWelcomeText.setText(Messages.getString("FWToolNoFirmwareFoundPanel.1"));
        
        picturePanel = new JPanel();
        picturePanel.setPreferredSize(new Dimension(100, 100));
        picturePanel.setBorder(BorderFactory.createEmptyBorder());
        picturePanel.setBackground(kWhiteBackground);

        URL img_path = null;
        try {
            // getResource returns null rather than throwing when the file is absent, so the null
            // check below is what detects a missing image. The catch only logs.
            img_path = FWToolApp.class.getResource("resources/error.gif");
        } catch (Exception e) {
        	FWToolApp.theLogger.errorMsg("error.gif file not found");
            System.out.println("error.gif file not found");
        }
        if (img_path != null) {
            ImageIcon icon1 = new ImageIcon(img_path);
            Image img = icon1.getImage();
            // Scales the image to 85 by 85 so it fits inside the 100 by 100 picture panel.
            // SCALE_REPLICATE chooses fast pixel replication over smooth scaling.
            Image imgScale = img.getScaledInstance(85, 85, Image.SCALE_REPLICATE);
            try {
                icon = new ImageIcon(imgScale);
            } catch (Exception e) {
            	FWToolApp.theLogger.errorMsg("error.gif file could not be loaded");                
            }
        }
        else{
        	// A missing image is reported to the logger and to standard output, but the screen is
        	// still built.
        	FWToolApp.theLogger.errorMsg("error.gif url is null");
            System.out.println("error.gif url is  null");
        }
        label = new JLabel();
        // icon may still be null here, and a null icon simply leaves the label empty.
        label.setIcon(icon);
        label.setVisible(true);
        picturePanel.add(label);

        // set the layout for the various panels
        mainContentPanel.setLayout(new GridBagLayout());
        titlePanel.setLayout(new GridBagLayout());

        // add title to the respective panel
        constraints.weightx = 1;
        constraints.insets = new Insets(10, 30, 10, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        addGB(titlePanel, titleText, 0, 0);

        // add the picture and the main content text to the respective panel
        constraints.gridheight = 1;
        // weightx of 1 carries over from the title setup. The picture goes at (0, 1) with no right
        // inset, so the message sits next to it.
        constraints.gridwidth = 1;
        constraints.insets = new Insets(10, 30, 10, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        
        addGB(mainContentPanel, picturePanel, 0, 1);

        constraints.weightx = 1;
        constraints.insets = new Insets(20, 30, 20, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        // REMAINDER lets the message fill the rest of row 1, beside the picture at column 0.
        constraints.gridwidth = GridBagConstraints.REMAINDER;        
        addGB(mainContentPanel, jWelcomeText, 1, 1);

        // can add other components here as necessary
		this.setLayout(new BorderLayout());;
        // BorderLayout gives the title its preferred height at the top and gives all remaining
        // space to the content panel.
        this.add(titlePanel, BorderLayout.NORTH);
        this.add(mainContentPanel, BorderLayout.CENTER);
    }
	
}
