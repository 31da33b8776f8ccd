package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferHandler;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.io.IOException;

public class FWToolUpgradeStatusUSBXferPanelDscr extends
		FWToolWizardPanelDescriptor
{
	public static final String IDENTIFIER = "UPGRADE_STATUS_USB_XFER_PANEL";

	FWToolUpgradeStatusPanel panel;

	UPSConnection up = AdapterFactory.getSerialAdapter();

	public static boolean isUSBcommlost = false;

	public FWToolUpgradeStatusUSBXferPanelDscr()
	{
		super();
		panel = new FWToolUpgradeStatusPanel();

		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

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
		
		// Both cases currently prepare the panel the same way
        if(!up.isFirmwareUpgradeRequired() && !up.isSpecialRow)
        {
        	panel.setProgressValue(0);
    		panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1"));
    		getFWToolWizard().setNextFinishButtonEnabled(false);
    		getFWToolWizard().setBackButtonEnabled(false);
    		getFWToolWizard().setCancelButtonEnabled(false);
        }
        else
        {
        	panel.setProgressValue(0);
    		panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1"));
    		getFWToolWizard().setNextFinishButtonEnabled(false);
    		getFWToolWizard().setBackButtonEnabled(false);
    		getFWToolWizard().setCancelButtonEnabled(false);
        }
	}

	public void displayingPanel()
	{
		Thread t = new Thread("XModem FileXfer")
		{
			int isComplete = 1;

			public void run()
			{
				try
				{
					boolean ready_for_Xfer = false;
					
					// Switch the USB device into bootloader mode
					if(up instanceof USBConnection)
					{
						ready_for_Xfer = ((USBConnection)up).switchToBootLoaderMode(panel);
					}
					else
						FWToolApp.theLogger.debugMsg("FWToolUpgradeStatusUSBXferPanelDscr() - unexpected UPSConnection encountered, expecting USBConnection");

					// Now send the firmware files
					 if (ready_for_Xfer)
					 {
						 isComplete = switchToXMODEM();
					 }

					switch (isComplete)
					{
					case 0:
					case 1:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
						break;

					case 2:
						isComplete = 1;
							FWToolApp.theLogger.debugMsg("Sending of File number 1 failed");
						break;

					case 3:
						isComplete = 1;
							FWToolApp.theLogger.debugMsg("Sending of File number 2 failed");
						break;

					case 4:
						isComplete = 1;
							FWToolApp.theLogger.debugMsg("Sending of File number 3 failed");
						break;

					case 6:
						{
							// Display next panel in the sequence
							getFWToolWizard().setCurrentPanel("FIRMWARE_SELECTION_PANEL");
							return; // Return to caller
						}

					default:
						isComplete = 1;
						break;
					}

					panel.setProgressValue(95);
					panel.setHeaderText(Messages.getString("FWToolUpgradeStatusPanelDscr.30"));
					panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.29"));

					if (isComplete == 0)
					{
						panel.setProgressValue(100);
						getFWToolWizard().setCurrentPanel("UPGRADE_COMPLETE_PANEL");
					}
					else
					{
						panel.setProgressValue(100);
						
						// First reinit the USB connection
						if(up instanceof USBConnection)
						{
							((USBConnection)up).reInitUSBDevice();
							
							// If the USB device has the BootLoader Usages, then it has been rebooted into bootloader mode
							// If it does not have the Bootloader usages, then no device was detected.  The upgrade has failed!
							if(((USBConnection)up).areUsbBootLoaderUsagesPresent())
							{
								// We assume that the device was rebooted into bootloader mode
								getFWToolWizard().setCurrentPanel("NO_FIRMWARE_PANEL");
							}
							else
							{
								// The Upgrade has failed.  We need to inform the user that the device did not get rebooted into bootloader mode
								isUSBcommlost = true;
								getFWToolWizard().setCurrentPanel("UPGRADE_FAILED_PANEL");
							}
						}
						else
						{
							// Unexpected connection type, the upgrade has failed
							getFWToolWizard().setCurrentPanel("UPGRADE_FAILED_PANEL");
						}
					}
				}
				catch (Exception ex)
				{
					panel.setProgressValue(100);
					panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.36"));
					getFWToolWizard().setCurrentPanel("UPGRADE_FAILED_PANEL");
				}
			}
		};
		t.start();
	}


	//remove the progress listener
	public void aboutToHidePanel() 
	{
		up.removeProgressListener(panel);
	}

	public int switchToXMODEM()
	{
		FileTransferHandler ft = FileTransferHandler.getFT(up.kMicrolinkId,false);
		try 
		{
			ft.createFileList(up.firmwareFile);
		} 
		catch (IOException e) 
		{
			FWToolApp.theLogger.errorMsg("Could not  switch To XMODEM while upgrading:"+e.getMessage());
		}
		return ft.sendDataFile();
	}
}
