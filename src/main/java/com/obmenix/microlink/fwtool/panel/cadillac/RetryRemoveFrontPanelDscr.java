/*
 * Routes Next from the remove-front-panel retry step by reading a battery status word. If the
 * slave engine is not started, it goes back to the first remove-front-panel step. Otherwise bit 0
 * of the word read from "2:4.34" chooses between the disconnect-utility-power step (bit set) and
 * staying here (bit clear). It keeps no flag and never starts the engine itself.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.nio.charset.StandardCharsets;

public class RetryRemoveFrontPanelDscr extends FWToolWizardPanelDescriptor {
	public static final String IDENTIFIER = "CADILLAC_RETRY_REMOVE_FRONT_PANEL";
	RetryRemoveFrontPanel panel;
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public RetryRemoveFrontPanelDscr() {

		panel = new RetryRemoveFrontPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);

	}

	public Object getNextPanelDescriptor() {

		String retStr = "0";
		int kBatterySystemError = 0;
		int kBatteryMissingMask = 0x0001;
		// No status read is attempted unless the engine is running.
		if (up.is_uLSlave_started) {

			char[] batterySetting = up.getData("2:4.34");

			// A null reply leaves "0", one byte long, so the length check below fails and the word
			// stays 0, which keeps the user on this panel.
			if (batterySetting != null)
				retStr = new String(batterySetting);
			UtilType.byteArrayToHexString(retStr.getBytes());
			byte[] byteArray = retStr.getBytes(StandardCharsets.ISO_8859_1);
			if (byteArray.length == 2) {
				kBatterySystemError = UtilType.unsignedTwoByteArrayToInt(byteArray);
			}
			// For example a word of 0x0001 & 0x0001 is 1, leading to the disconnect panel, while
			// 0x0000 returns this panel's own identifier.
			if ((kBatterySystemError & kBatteryMissingMask) != 0) {
				FWToolApp.theLogger
						.debugMsg("Internal battery is not connected");
				return "CADILLAC_DISCONNECT_UTILITY_POWER";

			} else {

				FWToolApp.theLogger.debugMsg("Internal battery is connected");
				return "CADILLAC_RETRY_REMOVE_FRONT_PANEL";
			}

		}

		return "CADILLAC_REMOVE_FRONT_PANEL";

	}

	public Object getBackPanelDescriptor() {
		return null;
	}

	/**
	 * Display state.
	 */

	public void aboutToDisplayPanel() {

		// Next is relabelled Retry and Back is disabled, matching the null back descriptor.
		getFWToolWizard().setNextFinishButtonEnabled(true);
		getFWToolWizard().setNextFinishButtonText("Retry");
		getFWToolWizard().setBackButtonEnabled(false);
		getFWToolWizard().setCancelButtonEnabled(true);
	}

}
