package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

/**
 * Descriptor of the panel shown when no firmware answers from the device after
 * the transfer. It is a last panel: Finish closes the wizard.
 */
public class FWToolNoFirmwareFoundPanelDscr extends FWToolWizardPanelDescriptor {
	public static final String IDENTIFIER = "NO_FIRMWARE_PANEL";

	FWToolNoFirmwareFoundPanel panel = new FWToolNoFirmwareFoundPanel();

	public FWToolNoFirmwareFoundPanelDscr() {
		setPanelDescriptorIdentifier( IDENTIFIER );
		setPanelComponent( panel );
	}

	@Override
	public Object getNextPanelDescriptor() {
		return FINISH;
	}

	@Override
	public Object getBackPanelDescriptor() {
		return null;
	}

	@Override
	public void aboutToDisplayPanel() {
		getFWToolWizard().setBackButtonEnabled( false );
		getFWToolWizard().setCancelButtonEnabled( false );
	}
}
