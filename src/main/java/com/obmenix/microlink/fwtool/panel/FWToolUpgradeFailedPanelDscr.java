/*
 * Shows the screen reached after a failed firmware upgrade, which offers only Finish and no Back.
 * When displayed, it reads the current firmware versions from the UPS over the serial connection,
 * logs them and hands them to the connection. It then picks one of two messages, depending on
 * whether communication was lost during the upgrade.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

public class FWToolUpgradeFailedPanelDscr extends FWToolWizardPanelDescriptor
{
	public final static String IDENTIFIER = "UPGRADE_FAILED_PANEL";

	FWToolUpgradeFailedPanel panel;
	/**
	 * Set once the UPS version has been appended and never reset, so later displays skip the
	 * in-loop append but still add the version line at the end.
	 */
	private boolean appended;
	
	UPSConnection up = AdapterFactory.getSerialAdapter();
	public FWToolUpgradeFailedPanelDscr()
	{
		appended = false;
		panel = new FWToolUpgradeFailedPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	@Override
	public Object getNextPanelDescriptor()
	{
		// With Finish as next and null as back, the user can only leave the wizard from this
		// screen.
		return FINISH;
	}

	@Override
	public Object getBackPanelDescriptor()
	{
		return null;
	}
	
	@Override
	public void aboutToDisplayPanel()
	{
		
		int i = 0;
		if(up.is_uLSlave_started){
			// Polls the UPS version up to 10 times, sleeping 1 s after each request. With i
			// counting 1 to 10, a null reply retries while i < 10, so the tenth attempt falls
			// through even when the reply is still null.
			do{
			i++;
		      char[] customerParamData = up.getData("2:4.9.3:10[0].2:4A");
			
			try {
				/* allow some time for the UPS to respond */
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(customerParamData == null && i < 10){
				/* retry */
				continue;
			}
			try {
				// A reply still null here makes new String(null) throw a NullPointerException,
				// which the catch below logs; the COM, UBL and CBL reads and setCurrentVersion are
				// then skipped.
				panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()] = new String(customerParamData);
				panel.kFirmwareVersion = panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()];
				if(panel.kFirmwareVersion != null){
					panel.setKFirmwareVersion(panel.kFirmwareVersion);
					if(!appended){
						panel.getJWelcomeText().append(panel.getKFirmwareVersion());
						appended = true;
					}
					FWToolApp.theLogger.debugMsg("Current firmware:"+panel.kFirmwareVersion);
				}
				FWToolApp.theLogger.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()]);
				panel.currentFWVersion[FWToolBasePanel.Pos.COM.ordinal()] = new String(up.getData("2:4.9.3:10[1].2:4A"));
				FWToolApp.theLogger.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.COM.ordinal()]);
				panel.currentFWVersion[FWToolBasePanel.Pos.UBL.ordinal()] = new String(up.getData("2:4.9.3:10[2].2:4A"));
				FWToolApp.theLogger.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.UBL.ordinal()]);
				panel.currentFWVersion[FWToolBasePanel.Pos.CBL.ordinal()] = new String(up.getData("2:4.9.3:10[3].2:4A"));
				FWToolApp.theLogger.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.CBL.ordinal()]);
				up.setCurrentVersion(panel.currentFWVersion);
			
				
			}catch (Exception e) {
				FWToolApp.theLogger.errorMsg("device not yet detected.stopping slave engine"+e.getMessage());
			}
			// Leaves the loop after any reply or after the last try, whether or not the reads
			// succeeded.
			break;
			}while(true);
			// Back and Cancel are disabled only when the slave engine is running; otherwise the
			// wizard buttons are left as they were.
			getFWToolWizard().setBackButtonEnabled(false);
			getFWToolWizard().setCancelButtonEnabled(false);
		
		}
		
		/* Check whether communication with the device was lost during the upgrade */
		if(FWToolUpgradeStatusPanelDscr.iscommlost == true || FWToolUpgradeStatusUSBXferPanelDscr.isUSBcommlost == true)
		{
			// Either lost-communication flag selects this text and hides the button; otherwise the
			// other text is shown with the button.
			panel.setJWelcomeText(Messages.getString("FWToolUpgradeFailedPanel.2"));
			panel.getjButton().setVisible(false);
		}
		else
		{
			panel.setJWelcomeText(Messages.getString("FWToolUpgradeFailedPanel.1"));
			panel.getjButton().setVisible(true);
		}
		if(appended) // the version read above, after the text just set
			panel.getJWelcomeText().append(Messages.getString("FWToolFirmwareDetailsDescriptionPanelDscr.1") + panel.getKFirmwareVersion());
	}
}
