/*
 * Wizard step behind a Retry button that waits for the device connection to drop, then stops the
 * device session and moves on. While communication is still established it returns its own id, so
 * pressing Retry shows this screen again.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;

/**
 * The Panel Descriptor for the disconnect utility Panel screen.
 */
public class RetryDisconnectUtilityPowerPanelDscr extends FWToolWizardPanelDescriptor
{
    public static final String IDENTIFIER = "CADILLAC_RETRY_DISCONNECT_UTILITY_POWER";

    /* UI controls are represented as class variables */
    RetryDisconnectUtilityPowerPanel panel;
    UPSConnection up = AdapterFactory.getSerialAdapter();

    public RetryDisconnectUtilityPowerPanelDscr()
    {
       
        panel = new RetryDisconnectUtilityPowerPanel();
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }

   
    public Object getNextPanelDescriptor()
    {
        FWToolApp.theLogger.debugMsg("RetryConnectUtilityPowerPanelDscr: slave started "+up.is_uLSlave_started);
        FWToolApp.theLogger.debugMsg("RetryConnectUtilityPowerPanelDscr: comm state "+up.getCommState());
        // UPS communication still active: utility power is still connected
        if(up.getCommState() == IMicrolinkUpdate.kCommStateEstablished)
        {
        	return RetryDisconnectUtilityPowerPanelDscr.IDENTIFIER;
        }
        
        // The slave engine is stopped only when a translator exists, and a one-second pause
        // follows. An interrupt during the pause just prints the trace and the method carries on.
        if(up.getTheMicroLinkTranslator() != null)
        {
            
             FWToolApp.theLogger.debugMsg("Stopping the session");
             up.theSlaveEngine.stopSlaveEngine();
             try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        
        // The started flag is read after the stop attempt, so its value at that point chooses
        // between the battery pack check and the down-arrow step.
        if(up.is_uLSlave_started)
        {
            //Go to Check Battery Panel
            return "CADILLAC_BATTERY_PACK_CHECK";
            
        }
        else
        {
            return "CADILLAC_DOWN_ARROW";
        }
    }

    
    public Object getBackPanelDescriptor()
    {
        // There is no back target and the Back button is disabled below, so the user can only
        // retry or cancel.
        return null;
    }

    public void aboutToDisplayPanel()
    {
        getFWToolWizard().setNextFinishButtonEnabled(true);
        getFWToolWizard().setNextFinishButtonText("Retry");
        getFWToolWizard().setBackButtonEnabled(false);
        getFWToolWizard().setCancelButtonEnabled(true);
    }
}
