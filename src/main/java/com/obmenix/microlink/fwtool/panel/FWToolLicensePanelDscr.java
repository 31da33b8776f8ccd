package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class FWToolLicensePanelDscr extends FWToolWizardPanelDescriptor implements ActionListener, ItemListener {
		
    public static final String	IDENTIFIER	= "LICENSE_AGREEMENT_PANEL";    

    FWToolLicensePanel panel = new FWToolLicensePanel();
    
    public FWToolLicensePanelDscr() {
    	panel.addCheckBoxActionListener(this);
        panel.addItemListener(this);
    	setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);      
    }

    /* (non-Javadoc)
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#getNextPanelDescriptor()
     * Returns null when called from resetButtonsToPanelRules.
     * Otherwise indicates the next panel depending upon the type of connection and
     * the file transfer mechanism.
     */
     
    public Object getNextPanelDescriptor(){ 
    	 
    	UPSConnection ups_connection = AdapterFactory.getSerialAdapter();  
    	
    	//Methodname is obtained using stacktrace to find the caller
    	//If the next methodname at 1 level of stacktrace is "resetButtonsToPanelRules", null is returned,
    	//otherwise the respective panel identifier is returned
    	String calling_method = new Throwable().getStackTrace()[1].getMethodName();
    	if(!calling_method.equals("resetButtonsToPanelRules")){	    
		    if(ups_connection instanceof USBConnection){
		    	// Choose the next panel by the file transfer mechanism of the connection
	    		if(ups_connection.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UL_OVER_USB)
	    			return "UPS_COMPATIBILITY_PANEL";
	    		else if(ups_connection.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UNKNOWN){
	    				new FWToolGenericDialog(Messages.getString(ConnectionInterface.DeviceType.UPS, "FWToolInvalidMicrolinkIDPanel.3"), null, 0, 
	    		    			panel, false, 0);
	    		    	
	    				return IDENTIFIER;// return same panel
	    		}
	    		else{
	    			return "FIRMWARE_DETAILS_PANEL";
	    		}
	    	}else{// Port is serial
	    		
	    			// Message box for invalid serial ID
	    			if(ups_connection.verificationflag){ 
	    				if(USBConnection.deviceFlag == 2){
	    					new FWToolGenericDialog(Messages.getString(ConnectionInterface.DeviceType.UPS, "FWToolInvalidMicrolinkIDPanel.2"), null, 0,
	    							// for serial ID mismatch on a UPS
	    						panel, false, 0);
	    				}
	    				else{
	    					new FWToolGenericDialog(Messages.getString(ConnectionInterface.DeviceType.NonUps, "FWToolInvalidMicrolinkIDPanel.2"), null, 0, 
	    							// for serial ID mismatch on other devices
	    						   panel, false, 0);
	    				}
	    			}
	    			return "PORT_SELECTION_PANEL";
		    }
    	}else
    		return null;        	
    }

    /* (non-Javadoc)
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#getBackPanelDescriptor()
     */
    @Override
    public Object getBackPanelDescriptor(){
	    return "INTRODUCTION_PANEL";
	}

    public void displayingPanel(){
    	
    }
    
    @Override
    public void aboutToDisplayPanel() {
        setNextButtonAccordingToCheckBox();
    }

    public void aboutToHidePanel(){
        
    }

    public void actionPerformed(ActionEvent event) {
        setNextButtonAccordingToCheckBox();
    }

    private void setNextButtonAccordingToCheckBox() {
        getFWToolWizard().setNextFinishButtonEnabled(panel.isCheckBoxSelected());
    }

	public void itemStateChanged(ItemEvent arg0) {
		setNextButtonAccordingToCheckBox();
	}
}
