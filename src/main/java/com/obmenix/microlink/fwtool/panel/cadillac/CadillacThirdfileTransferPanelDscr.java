/*
 * Sends one further firmware file over XMODEM on a background thread and chooses the next wizard
 * panel from the integer code the transfer returns. aboutToDisplayPanel registers the panel as a
 * progress listener on the adapter and disables Next, Back and Cancel, then displayingPanel starts
 * the worker thread, and aboutToHidePanel removes the listener again. Code 6 leads to
 * "CADILLAC_RECONNECT_BATTERY", 8 to "CADILLAC_BATTERY_PACK_CHECK", 9 to
 * "CADILLAC_NEXT_DISCONNECT_UTILITY_POWER", and any other code or any exception to
 * "CADILLAC_RETRY_DOWN_ARROW".
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferHandler;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

public class CadillacThirdfileTransferPanelDscr extends
		FWToolWizardPanelDescriptor
{
	public static final String IDENTIFIER = "CADILLAC_THIRD_FILE_TRANSFER_PANEL";

	CadillacThirdfileTransferPanel panel;

	/**
	 * Adapter fetched once per descriptor; the listener calls, the transfer's Microlink id and the
	 * sendCadillaconefile flag all go through this reference.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public CadillacThirdfileTransferPanelDscr()
	{
		super();
		panel = new CadillacThirdfileTransferPanel();

		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	/**
	 * Both directions return null because the worker thread moves the wizard itself through
	 * setCurrentPanel.
	 */
	public Object getNextPanelDescriptor()
	{
		return null;
	}

	public Object getBackPanelDescriptor()
	{
		return null;
	}

	public void aboutToDisplayPanel()
	{
		up.addProgressListener(panel);
		panel.setProgressValue(10);
		panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1"));
		// Disabled so the user cannot leave mid-transfer; nothing in this class enables them
		// again.
		getFWToolWizard().setNextFinishButtonEnabled(false);
		getFWToolWizard().setBackButtonEnabled(false);
		getFWToolWizard().setCancelButtonEnabled(false);
	}

	public void displayingPanel()
	{
		// Runs apart from the caller so displayingPanel returns at once while the transfer blocks.
		Thread t = new Thread()
		{
			int isComplete = 0;

			public void run()
			{
				try
				{
					// Sleep a bit
					Thread.sleep(1000);

					panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.3"));
					FWToolApp.theLogger.debugMsg("Switching to XMODEM");

					try
					{
						 isComplete = switchToXMODEM();
						 FWToolApp.theLogger.debugMsg("the current xmodem session return value is :"+isComplete);

						// Codes 0, 1, 2 and the default throw; the inner catch rethrows, so they
						// all reach the retry panel below.
						switch (isComplete)
						{
						case 0:
							isComplete = 1;
							throw new Exception("Sending of the third file failed");

						case 1:
							isComplete = 1;
							throw new Exception("Sending of the third file failed");

						case 2:
							isComplete = 1;
								FWToolApp.theLogger.debugMsg("Sending of File number 1 failed");
							throw new Exception("Sending of File number 1 failed");

						case 6:
						{
							panel.setProgressValue(100);
							panel.setProgressText("Transfer Complete");
							
							getFWToolWizard().setCurrentPanel("CADILLAC_RECONNECT_BATTERY");
							return;// Return to caller
						}

						case 8:
							{
								// Return to the retry sequence
								panel.setProgressValue(100);
								panel.setProgressText("Failed to send files Retry the Sequence again");
								
								// Set on the adapter before going back to the battery pack check.
								up.sendCadillaconefile = true;
								
								getFWToolWizard().setCurrentPanel("CADILLAC_BATTERY_PACK_CHECK");
								return; // Return to caller
							}

						case 9:
							isComplete = 1;
							getFWToolWizard().setCurrentPanel("CADILLAC_NEXT_DISCONNECT_UTILITY_POWER");
							break;
						
						default:
							isComplete = 1;
							throw new Exception("Sending of the third file failed");
						}
					}
					catch (Exception e)
					{
						FWToolApp.theLogger.errorMsg("Failed to transfer the file");
						isComplete = 1;
						throw e; // shown below, with the retry panel
					}
				}
				catch (Exception ex)
				{
					panel.setProgressValue(100);
					panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.36"));
					getFWToolWizard().setCurrentPanel("CADILLAC_RETRY_DOWN_ARROW");
				}
			}
		};
		t.start();
	}


	// Remove the progress listener
	public void aboutToHidePanel() 
	{
		up.removeProgressListener(panel);
	}

	public int switchToXMODEM()
	{
		FileTransferHandler ft = FileTransferHandler.getFT(up.kMicrolinkId,true);
		
		// Its return code is the value switched on in run.
		return ft.sendThirdCadillacFile();
	}
}
