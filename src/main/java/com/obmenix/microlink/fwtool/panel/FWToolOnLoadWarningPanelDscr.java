/*
 * Connects the on-load warning panel to the wizard and decides where Next leads. Before the panel
 * shows, aboutToDisplayPanel picks one of three messages from the data read under "2:4.A". The
 * flag is set true by displayingPanel and false by aboutToHidePanel, and getNextPanelDescriptor
 * writes the command and shows the dialog only while it is true. Back always leads to
 * "FIRMWARE_FINAL_SELECTION_PANEL".
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

import java.awt.Cursor;

/**
 * The Class FWToolOnLoadWarningPanelDscr.
 */
public class FWToolOnLoadWarningPanelDscr extends FWToolWizardPanelDescriptor
{
	
    /** The Constant IDENTIFIER. */
    public static final String IDENTIFIER = "ONLOAD_WARNING_PANEL";

    /** The panel. */
    FWToolOnLoadWarningPanel panel;

    /**
     * True only between displayingPanel and aboutToHidePanel, so the write and the dialog in
     * getNextPanelDescriptor happen only while this panel is on screen.
     */
    public boolean flag=false;
    
	UPSConnection up=AdapterFactory.getSerialAdapter();
	
    /**
     * Instantiates a new FWTool on load warning panel dscr.
     */
    public FWToolOnLoadWarningPanelDscr()
    {
        this.panel = new FWToolOnLoadWarningPanel();
        setPanelDescriptorIdentifier(FWToolOnLoadWarningPanelDscr.IDENTIFIER);
        setPanelComponent(this.panel);
    }
    
    @Override
	public void displayingPanel() {
    	
    	flag=true;
	}
    
    public void aboutToHidePanel()
    {
    	
        flag=false;
    }

    @Override
    public Object getNextPanelDescriptor()
    {
    	
    	Usage shutdownByPass=null;
    		
    	// If any one of these four checks holds, Next goes straight to the upgrade status panel
    	// and nothing is written. For example, when isOutputOffNeeded() returns false, the method
    	// returns at once.
    	if(up.isFirmwareUpgradeRequired()||up.isSpecialRow||!up.isOutputOffNeeded()||(up.getUsageData("2:4.A")==0))
    	{
    		return "UPGRADE_STATUS_PANEL";
    	}
    	
    	if(flag==true)
    	{
  	
			char []shutdownCmd = new char[2];
			// Only element 1 is set, to 2. Element 0 keeps Java's default zero char.
			shutdownCmd[1] = 2;

			if (up.is_uLSlave_started) {

				shutdownByPass = up.getUsage("2:4.8.8");
				// The write is skipped when no usage exists for "2:4.8.8". A failed write is only
				// logged, and the method goes on to wait anyway.
				if (shutdownByPass != null) {
					if (!up.writeData(shutdownByPass, shutdownCmd)) {
						FWToolApp.theLogger
								.debugMsg("Failed to shutdown the output group");
					}
				}
				
				getFWToolWizard().getDialog().setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				try {
					// Blocks the calling thread for 6000 ms under a wait cursor. Both the
					// interrupted path and the normal path end by restoring the default cursor.
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					getFWToolWizard().getDialog().setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					
					e.printStackTrace();
				}
				getFWToolWizard().getDialog().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
    	}
    	
		// The device is checked again after the write and the wait. If output still needs turning
		// off, the method returns this panel's own IDENTIFIER, so the wizard stays here.
		if(up.isOutputOffNeeded() ) {
			
			if(flag==true)
			{
				
			new FWToolGenericDialog(Messages
					.getString("FWToolOnLoadWarningPanelDscr.1"),
					null, 0,
					this.panel, false, 0);
			}
			
			return FWToolOnLoadWarningPanelDscr.IDENTIFIER;
		}
		
		else
        return "UPGRADE_STATUS_PANEL";
                    			
    }

    public Object getBackPanelDescriptor()
    {
        return "FIRMWARE_FINAL_SELECTION_PANEL";
    }

    @Override
    public void aboutToDisplayPanel()
    {
    	// The null check runs first. A missing value selects message 1, a usage value of 0 selects
    	// message 2, and any other value selects message 0.
    	if(up.getData("2:4.A")==null)
			panel.setJWelcomeText(Messages.getString("FWToolOnLoadWarningPanel.1"));
		else if(up.getUsageData("2:4.A")==0)
		panel.setJWelcomeText(Messages.getString("FWToolOnLoadWarningPanel.2"));			
		else panel.setJWelcomeText(Messages.getString("FWToolOnLoadWarningPanel.0"));
		
        // Relabels the wizard's Next/Finish button for as long as this panel is shown.
        getFWToolWizard().setNextFinishButtonText(Messages.getString("FWToolOnLoadWarningPanelDscr.0"));
    }

   
}
