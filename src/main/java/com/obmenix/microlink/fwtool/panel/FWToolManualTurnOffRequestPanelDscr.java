package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

public class FWToolManualTurnOffRequestPanelDscr extends FWToolWizardPanelDescriptor {
		
    public static final String	IDENTIFIER	= "MANUAL_TURNOFF_REQUEST_PANEL";

//  dialog return value meaning the UPS is off
	private static final int kUPS_IS_OFF = 0;
	// variable for storing the next panel to be displayed
	private String theNextPanelIdentifier = "UPGRADE_STATUS_USB_XFER_PANEL";
	
    // variable for storing user response to "Is UPS off?" question
	private boolean isUpsOffConfirmed = false;
	
	FWToolManualTurnOffRequestPanel panel = new FWToolManualTurnOffRequestPanel();
    
    public FWToolManualTurnOffRequestPanelDscr() {
    	setPanelDescriptorIdentifier(IDENTIFIER);    	
        setPanelComponent(panel);
    }

    /*
	*  Asks the user to confirm that the UPS is off. Goes to the upgrade status panel
	*  once confirmed, otherwise stays on this panel.
	*/
    public Object getNextPanelDescriptor() {
    	
    	String called_method = new Throwable().getStackTrace()[1].getMethodName();
    	// if the caller is resetButtonsToPanelRules, then skip the dialog, else invoke logic
    	if (! called_method.equals("resetButtonsToPanelRules")) {
    		// add popup for asking Ups_is_off?
    		FWToolGenericDialog confirmation_dialog = new FWToolGenericDialog(Messages.getString("FWToolManualTurnOffRequestPanel.2"),
    				null, 2, getFWToolWizard().getDialog(), true, 1);
    		if (confirmation_dialog.getReturnValue() == kUPS_IS_OFF) {
    			isUpsOffConfirmed = true;
    		}    		 		
	    }
    	if (isUpsOffConfirmed) {
    		return "UPGRADE_STATUS_USB_XFER_PANEL";
    	} else {
    	return FWToolManualTurnOffRequestPanelDscr.IDENTIFIER; // go to same panel again	
    	}
    }

    public Object getBackPanelDescriptor() {
    	return "FIRMWARE_FINAL_SELECTION_USB_XFER_PANEL";
    }

}
