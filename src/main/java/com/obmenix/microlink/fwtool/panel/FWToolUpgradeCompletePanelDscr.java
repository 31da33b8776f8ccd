package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.util.Map;

/**
 * This class is panel descriptor for Wizard finish screen.
 * It is used to launch the finish panel.
 * It will be the last page of the Wizard with one button finish.
 * The Purpose of this class is to get the details of all the version details 
 * this will be sent to finish panel to be displayed.
 */
public class FWToolUpgradeCompletePanelDscr extends FWToolWizardPanelDescriptor {


	/**
	 * <code>IDENTIFIER</code> is the identifier assigned to this panel descriptor
	 * to distinguish this panel from other panels
	 */
	public static final String IDENTIFIER = "UPGRADE_COMPLETE_PANEL";

	/**
	 * aboutToDisplayPanel can run more than once for this descriptor. This flag keeps the version
	 * text from being appended to the welcome text a second time.
	 */
	private boolean appended = false;


	/**
	 * The panel shown by this descriptor
	 */

	FWToolUpgradeCompletePanel panel;

	/**
	 * May return a USBConnection; the fallback branch below checks for this.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();


	/**
	 * Constructor for FWToolUpgradeCompletePanelDscr
	 * 
	 */
	public FWToolUpgradeCompletePanelDscr() {

		panel = new FWToolUpgradeCompletePanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);

	}

	@Override
	public Object getNextPanelDescriptor() {

		// Return FINISH, this is the last panel
		return FINISH;
	}

	@Override
	public Object getBackPanelDescriptor() {
		// There is no back panel for this panel so null is returned
		return null;
	}

	
	@Override
	public void aboutToDisplayPanel() {
		
		// Finish stays disabled while the device is polled and the versions are read. It is
		// re-enabled at the end even if reading fails.
		getFWToolWizard().setNextFinishButtonEnabled(false);
		
		/*
		 * this code is added to disable the <Show More Information> button
		 * if communication via uL is not used.
		 */
		if (up.getFileXferMechanism() != ConnectionInterface.FileXferMechanism.UL_OVER_SERIAL &&
			up.getFileXferMechanism() != ConnectionInterface.FileXferMechanism.UL_OVER_USB) {
		
			FWToolApp.theLogger.debugMsg("FWToolUpgradeCompletePanelDscr - not communicating via uL -> disabling show more information button.");
		
			// Nothing here makes the button visible again, so once hidden it stays hidden for this
			// panel.
			panel.getMoreInfoButton().setVisible(false);
		
		}//end if


		int count = 0;

			if (up.is_uLSlave_started){
				// Poll the device once a second, at most 10 times, until it answers
				char[] data;
				do{
					count++;
					data = up.getData("2:4.9.3:10[0].2:4A");
					try{
						// Clearing any pending interrupt keeps sleep from throwing at once. The
						// sleep runs after every attempt, including a successful one, so polling
						// costs between 1 and 10 seconds.
						Thread.interrupted();
						Thread.sleep(1000);
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}while (data == null && count < 10);
			} else {
				FWToolApp.theLogger.debugMsg("Slave not started");
			}
			try{
				Map<Integer, String> fw_map = up.getIndexMap();
				FWToolApp.theLogger.debugMsg("up.getIndexMap.." + up.getIndexMap());

				if(fw_map!=null) {
					FWToolApp.theLogger.debugMsg("up.getIndexMap.." + fw_map.get(FWToolBasePanel.Pos.UPS.ordinal()+1));
					FWToolApp.theLogger.debugMsg("up.getIndexMap.." + fw_map.get(FWToolBasePanel.Pos.CBL.ordinal()+1));
					FWToolApp.theLogger.debugMsg("up.getIndexMap.." + fw_map.get(FWToolBasePanel.Pos.COM.ordinal()+1));
				}

				if(fw_map!=null) {

					for (Integer itr : fw_map.keySet())
					{
						String fw_version = fw_map.get(itr);  
						FWToolApp.theLogger.debugMsg("FW Version: " + fw_version);
						// Every entry is checked against all slots. When several entries match the
						// same slot, the one reached last in keySet order wins. "MCU" entries also
						// fill the UBL slot.
						if(fw_version.contains(FWToolBasePanel.Pos.UPS.name())) {panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()] = fw_version;}
						if(fw_version.contains(FWToolBasePanel.Pos.COM.name())) {panel.currentFWVersion[FWToolBasePanel.Pos.COM.ordinal()] = fw_version;}
						if(fw_version.contains(FWToolBasePanel.Pos.UBL.name())) {panel.currentFWVersion[FWToolBasePanel.Pos.UBL.ordinal()] = fw_version;}
						if(fw_version.contains("MCU")) {panel.currentFWVersion[FWToolBasePanel.Pos.UBL.ordinal()] = fw_version;}
						if(fw_version.contains(FWToolBasePanel.Pos.CBL.name())) {panel.currentFWVersion[FWToolBasePanel.Pos.CBL.ordinal()] = fw_version;}
					}
				}

				FWToolApp.theLogger.debugMsg("panel.currentFWVersion...." + panel.currentFWVersion);



				// The UPS slot starts as "", so an unreported UPS version falls through to the USB
				// model branch below.
				panel.kFirmwareVersion = panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()]; 

				if (panel.kFirmwareVersion != null && !panel.kFirmwareVersion.isEmpty()) {
					FWToolApp.theLogger.debugMsg("setFW");
					panel.setKFirmwareVersion(Messages.getString("FWToolFirmwareDetailsDescriptionPanelDscr.1") + panel.kFirmwareVersion);
					if (!appended)
					{


						panel.getJWelcomeText().append(  panel.getKFirmwareVersion());

						appended = true;
					}
					FWToolApp.theLogger.debugMsg("Current firmware:" + panel.kFirmwareVersion);
					FWToolApp.theLogger.debugMsg("Communication link connected");
				}else if (up instanceof USBConnection) {
					USBConnection USBDevice=(USBConnection)up;

					String model =	USBDevice.getModelString();
					FWToolApp.theLogger.debugMsg("setModel:" + model);

					// there's no version info available for USB mode
					if (!model.isEmpty())
					{	
						panel.setKFirmwareVersion(Messages.getString("FWToolFirmwareDetailsDescriptionPanelDscr.2") + model);
						if (!appended)
						{
							panel.getJWelcomeText().append(  panel.getKFirmwareVersion());

							appended = true;
						}
					}
				}
				up.setCurrentVersion(panel.currentFWVersion);
			}catch(Exception e){
				// Any exception here, including a null value in the map, skips the remaining steps
				// up to setCurrentVersion. The wizard buttons below are still updated.
				FWToolApp.theLogger.errorMsg("device not yet detected.stopping slave engine" + e.getMessage());
			}


			// Back and Cancel are disabled, leaving Finish as the only way out of this last page.
			getFWToolWizard().setBackButtonEnabled(false);
			getFWToolWizard().setCancelButtonEnabled(false);
			getFWToolWizard().setNextFinishButtonEnabled(true);

	}


}
