/*
 * Descriptor for the not-supported step. It refreshes the panel's message with the current serial
 * port on each display and makes Finish the only way forward.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.text.MessageFormat;

/**
 * Description class of Firmware Upgrade Not Supported Panel.
 *
 */
public class FWToolFirmwareUpgradeNotSupportedPanelDscr extends FWToolWizardPanelDescriptor {
	public static final String IDENTIFIER = "FIRMWARE_NOT_SUPPORTED_PANEL";
	FWToolFirmwareUpgradeNotSupportedPanel panel;
	UPSConnection up = AdapterFactory.getSerialAdapter();

	/**
	 * Constructor
	 */
	public FWToolFirmwareUpgradeNotSupportedPanelDscr(){
		panel = new FWToolFirmwareUpgradeNotSupportedPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	public Object getNextPanelDescriptor() {
		// FINISH ends the wizard instead of naming another step.
		return FINISH;
	}

	public Object getBackPanelDescriptor() {
		return "PORT_SELECTION_PANEL";
	}

	public void aboutToDisplayPanel(){
		panel.jWelcomeText.setText(
				MessageFormat.format(
						Messages.getString("FWToolFirmwareUpgradeNotSupportedPanel.1"),
						up.getkSerialPort())
				);
		getFWToolWizard().setNextFinishButtonEnabled(true);
		getFWToolWizard().setBackButtonEnabled(true);
		// Cancel is disabled, which leaves Finish and Back as the ways out of this step.
		getFWToolWizard().setCancelButtonEnabled(false);
	}
}
