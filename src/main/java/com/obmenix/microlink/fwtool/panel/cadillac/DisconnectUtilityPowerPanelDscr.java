/*
 * Checks, on Next, whether communication is still established after utility power is disconnected.
 * If it is, the wizard goes to the retry step. Otherwise the slave engine is stopped when a
 * translator exists, and the wizard moves to the down arrow step.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;

public class DisconnectUtilityPowerPanelDscr extends FWToolWizardPanelDescriptor {
	
public static final String IDENTIFIER = "CADILLAC_DISCONNECT_UTILITY_POWER";
	
	DisconnectUtilityPowerPanel panel;
	
	UPSConnection up = AdapterFactory.getSerialAdapter();
	
	public DisconnectUtilityPowerPanelDscr() {
		panel = new DisconnectUtilityPowerPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}
	public Object getNextPanelDescriptor() {
		
		FWToolApp.theLogger.debugMsg("DisconnectUtilityPowerPanelDscr: slave started "+ up.is_uLSlave_started);
		FWToolApp.theLogger.debugMsg("DisconnectUtilityPowerPanelDscr: comm state "+up.getCommState());
		// Only an exact match with kCommStateEstablished counts as still connected, and any other
		// state takes the else branch.
		if (up.getCommState()==IMicrolinkUpdate.kCommStateEstablished)
			return "CADILLAC_RETRY_DISCONNECT_UTILITY_POWER";
		else
		{
			// The engine is stopped only when getTheMicroLinkTranslator returns non-null. Without
			// a translator the wizard still moves on to "CADILLAC_DOWN_ARROW".
			if (up.getTheMicroLinkTranslator()!=null)
					{
					FWToolApp.theLogger.debugMsg("Stopping communication");
					up.theSlaveEngine.stopSlaveEngine();
					}
			return "CADILLAC_DOWN_ARROW";
		}
}
	public Object getBackPanelDescriptor(){

		return null;
	}

	public void aboutToDisplayPanel() {

		getFWToolWizard().setNextFinishButtonEnabled(true);
		getFWToolWizard().setBackButtonEnabled(false);
		getFWToolWizard().setCancelButtonEnabled(true);
		
	}
	
}
