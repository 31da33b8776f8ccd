/*
 * Drives the step that shows the disconnect-utility-power screen. After the panel has been
 * displayed, Next blocks for twenty seconds under a wait cursor and then reads the comm state of
 * the shared serial connection. An established link leads to
 * NextRetryDisconnectUtilityPowerPanelDscr; any other state leads to the connect-utility-power
 * panel.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;

import java.awt.Cursor;

public class NextDisconnectUtilityPowerPanelDscr extends
		FWToolWizardPanelDescriptor {

	public static final String IDENTIFIER = "CADILLAC_NEXT_DISCONNECT_UTILITY_POWER";
	NextDisconnectUtilityPowerPanel panel;
	public boolean flag = false;
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public NextDisconnectUtilityPowerPanelDscr() {
		super();
		panel = new NextDisconnectUtilityPowerPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	@Override
	public Object getNextPanelDescriptor() {
		FWToolApp.theLogger
				.debugMsg("NextDisconnectUtilityPowerPanelDscr: slave started "
						+ up.is_uLSlave_started);
		FWToolApp.theLogger
				.debugMsg("NextDisconnectUtilityPowerPanelDscr: comm state "
						+ up.getCommState());
		// flag is set only in displayingPanel and nothing in this class clears it, so once the
		// panel has been displayed every Next waits the full twenty seconds.
		if (flag) {
			getFWToolWizard().getDialog().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				// An interrupt ends the wait early and is ignored; the comm-state check below
				// still runs.
				Thread.sleep(20000);
			} catch (InterruptedException ie) {
			}
			getFWToolWizard().getDialog().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		if (up.getCommState() == IMicrolinkUpdate.kCommStateEstablished) {
			return NextRetryDisconnectUtilityPowerPanelDscr.IDENTIFIER;
		} else
			return "CADILLAC_CONNECT_UTILITY_POWER";
	}

	/**
	 * Null gives no Back target, which matches the disabled Back button set in
	 * aboutToDisplayPanel.
	 */
	public Object getBackPanelDescriptor() {
		return null;
	}

	public void displayingPanel() {
		flag = true;
	}

	public void aboutToDisplayPanel() {
		getFWToolWizard().setNextFinishButtonEnabled(true);
		getFWToolWizard().setBackButtonEnabled(false);
		getFWToolWizard().setCancelButtonEnabled(true);
	}
}
