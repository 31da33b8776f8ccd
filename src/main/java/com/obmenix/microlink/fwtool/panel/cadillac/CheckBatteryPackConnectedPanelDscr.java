/*
 * Decides the step after the battery pack check screen: either the battery pack disconnect step or
 * front panel removal. It reads a value through up only when up.is_uLSlave_started is set. A
 * nonzero two-byte reading routes to "CADILLAC_BATTERY_PACK_DISCONNECT". Every other case,
 * including no running slave, goes to "CADILLAC_REMOVE_FRONT_PANEL".
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

public class CheckBatteryPackConnectedPanelDscr extends
		FWToolWizardPanelDescriptor {

	public static final String IDENTIFIER = "CADILLAC_BATTERY_PACK_CHECK";

	CheckBatteryPackConnectedPanel panel;
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public CheckBatteryPackConnectedPanelDscr() {
		panel = new CheckBatteryPackConnectedPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);

	}

	public Object getNextPanelDescriptor() {
		// Fallback used when getData returns null. Its single byte fails the two-byte test below,
		// so a null answer ends at front panel removal.
		String s = "0";
		int externalbattery = 0;
		if (up.is_uLSlave_started ) {
			char[] answer = up.getData("2:4.5.1F");

			if (answer != null) {

				s = new String(answer);
			}
			UtilType.byteArrayToHexString(s.getBytes());
			byte[] bytearray = s.getBytes();
			// Only an answer of exactly two bytes is converted. Shorter or longer answers leave
			// externalbattery at 0.
			if (bytearray.length == 2)
				externalbattery = UtilType.unsignedTwoByteArrayToInt(bytearray);
			if (externalbattery != 0) {
				FWToolApp.theLogger.debugMsg("ExternalBatteryPackQtySetting"+externalbattery);
		          return "CADILLAC_BATTERY_PACK_DISCONNECT";
			}
			else{
				FWToolApp.theLogger.debugMsg("External battery is not connected");
				return "CADILLAC_REMOVE_FRONT_PANEL";
			}

		}
		return "CADILLAC_REMOVE_FRONT_PANEL";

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
