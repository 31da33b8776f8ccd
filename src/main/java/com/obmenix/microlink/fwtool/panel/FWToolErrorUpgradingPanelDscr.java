/*
 * Registers the upgrade-error page with the wizard and chooses which failure message it shows each
 * time it is about to appear.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

public class FWToolErrorUpgradingPanelDscr extends FWToolWizardPanelDescriptor {
	public static final String IDENTIFIER = "ERROR_UPGRADING_PANEL";

	FWToolErrorUpgradingPanel panel = new FWToolErrorUpgradingPanel();

	public FWToolErrorUpgradingPanelDscr() {
		setPanelDescriptorIdentifier( IDENTIFIER );
		setPanelComponent( panel );
	}

	@Override
	public Object getNextPanelDescriptor() {
		return FINISH;
	}

	@Override
	public void aboutToDisplayPanel() {
		// With Back and Cancel disabled, the user can only go forward, to FINISH.
		getFWToolWizard().setBackButtonEnabled( false );
		getFWToolWizard().setCancelButtonEnabled( false );

		// A static flag read from the upgrade-status descriptor selects message .2 for an improper
		// UPS state; otherwise the default .1 text is restored.
		if ( FWToolUpgradeStatusPanelDscr.improperUPSstate ) {
			panel.setJWelcomeText( Messages.getString( "FWToolErrorUpgradingPanel.2" ) );
		} else {
			panel.setJWelcomeText( Messages.getString( "FWToolErrorUpgradingPanel.1" ) );
		}
	}

}
