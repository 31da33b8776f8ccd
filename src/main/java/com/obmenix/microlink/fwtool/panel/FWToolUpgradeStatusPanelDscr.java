/*
 * Runs the wizard step that sends new firmware from the PC to the UPS and then picks the next
 * wizard panel from the result. aboutToDisplayPanel registers the panel as a progress listener and
 * either locks the wizard buttons or redirects to the on-load warning panel. displayingPanel
 * starts a worker thread that checks the battery (for one device id), writes the transfer setting
 * and command usages, polls the transfer status word until the UPS is ready, then stops the
 * session and sends the file through switchToXMODEM. aboutToHidePanel removes the listener, and
 * the two static flags record failure causes set by the worker thread.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.FileTransferHandler;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Descriptor for displaying status about the File transfer between PC and UPS
 *
 * 
 */
public class FWToolUpgradeStatusPanelDscr extends FWToolWizardPanelDescriptor {

   
	/**
	 * Registered in the constructor; the worker thread also switches back to this panel by the
	 * same literal string when a re-established session must restart the transfer.
	 */
	public static final String IDENTIFIER = "UPGRADE_STATUS_PANEL";
    /**
     * Static, so it is shared by every instance; set true only when the session engine is not
     * started, and never reset in this class.
     */
    public static boolean iscommlost = false;
    /**
     * Static flag set true when the status word still shows pending after polling, or reports an
     * invalid operating state or a missing battery; never reset here.
     */
    public static boolean improperUPSstate = false;
    
    // to get the minimum battery charge condition for upgradation
    private int minBatteryCharge = 60 * 256;
    // to get the minimum battery voltage condition for upgradation 
    private int minBatteryVoltage = 0x0580; 
   
    /**
     * Written by the worker thread from getBatteryCharge and compared against minBatteryCharge (60
     * * 256 = 15360).
     */
    private int batteryCharge = 0;
    /**
     * Written by the worker thread from getVoltageDC and compared against minBatteryVoltage
     * (0x0580 = 1408).
     */
    private int batteryVoltage = 0;
    
    
    /**
     * Instance of the Descriptor's specific panel.
     */
    FWToolUpgradeStatusPanel panel;

    /**
     * Instance of driver adapter.
     */
    UPSConnection up = AdapterFactory.getSerialAdapter();
    
    /**
     * Constructor for the Upgrade status Panel Descriptor.
     */
    public FWToolUpgradeStatusPanelDscr() {
        // The same panel instance is later used as the adapter's progress listener, so it must
        // exist before aboutToDisplayPanel runs.
        panel = new FWToolUpgradeStatusPanel();
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }



    /**
     * Get the next panel to show with the status of the upgrade operation.
     *
     * @returns Object the next panel descriptor
     */
    public Object getNextPanelDescriptor() {
        // Returning null here leaves navigation to the setCurrentPanel calls made by the worker
        // thread in displayingPanel.
        return null;
    }

    /**
     * Get the back panel to show with the status of the upgrade operation.
     *
     * @returns Object the back panel descriptor
     */
    public Object getBackPanelDescriptor() {
        return null;
    }

    /* 
     * (non-Javadoc)
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#aboutToDisplayPanel()
     */
    public void aboutToDisplayPanel() {
        // Paired with removeProgressListener in aboutToHidePanel, so adapter progress only reaches
        // the panel while it is shown.
        up.addProgressListener(panel);

        // A required upgrade or a special row skips the load check and goes straight to the
        // transfer, with all three wizard buttons disabled so the user cannot leave mid-transfer.
        if (up.isFirmwareUpgradeRequired() || up.isSpecialRow == true) {
            panel.setProgressValue(0);
            panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1")); //$NON-NLS-1$
            getFWToolWizard().setNextFinishButtonEnabled(false);
            getFWToolWizard().setBackButtonEnabled(false);
            getFWToolWizard().setCancelButtonEnabled(false);
        }
        else {
            // Otherwise a non-zero value of usage 2:4.A together with a required output-off sends
            // the user to the on-load warning panel first; Cancel is disabled before switching.
            if (up.getUsageData("2:4.A") != 0 && up.isOutputOffNeeded()) { //$NON-NLS-1$
                getFWToolWizard().setCancelButtonEnabled(false);
                getFWToolWizard().setCurrentPanel("ONLOAD_WARNING_PANEL"); //$NON-NLS-1$
            } else {
                // Same lockdown as the first branch: progress reset to 0 and Next, Back and Cancel
                // disabled.
                panel.setProgressValue(0);
                panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1")); //$NON-NLS-1$
                getFWToolWizard().setNextFinishButtonEnabled(false);
                getFWToolWizard().setBackButtonEnabled(false);
                getFWToolWizard().setCancelButtonEnabled(false);
            }
        }


    }
    /**
     * Reads usage 2:4.5.20 and turns it into an unsigned 16-bit value: three bytes drop the first
     * and use the last two, two bytes are used as they are, any other length gives 0. Null data
     * falls back to the one-char string "0", so it also yields 0 and fails the minimum-charge
     * check.
     */
    private int getBatteryCharge(){
    	String settingString = "0";
    	char []batterySetting=up.getData("2:4.5.20");
    	if(batterySetting != null){ 
    		settingString = new String(batterySetting);
    	}
    	try {
    		// ISO-8859-1 maps each char up to 0xFF to exactly one byte, so the byte count equals
    		// the char count; the charset name form declares the checked
    		// UnsupportedEncodingException, although Java requires this charset to be present.
    		byte bytes [] = settingString.getBytes("ISO-8859-1");
    		if(bytes.length == 3){
    			byte lastTwo [] = new byte[2];
    			lastTwo[0] = bytes[1];
    			lastTwo[1] = bytes[2];
    			return UtilType.unsignedTwoByteArrayToInt(lastTwo);
    		}
    		else if (bytes.length == 2) {
    			return UtilType.unsignedTwoByteArrayToInt(bytes);
    		}
    		else {
    			// A result of 0 is always below minBatteryCharge, so an unreadable value blocks
    			// the upgrade on the device where the check applies.
    			return 0;
    		}
			
		} catch (UnsupportedEncodingException e) {
			// Encoding failure is only logged and treated as zero charge.
			FWToolApp.theLogger.debugMsg("Error while encoding the string "+ settingString +" in ISO-8859-1");
			return 0;
		}
    	
    }
    /**
     * Converts every byte of usage 2:4.5.10[0].21 to hex and parses the whole string base 16, so
     * the bytes form one big-endian number; for example, a hex string of "0580" gives 1408,
     * exactly the minimum voltage. A hex string beyond the int range makes parseInt throw
     * NumberFormatException, which is caught by the worker thread's general catch.
     */
    private int getVoltageDC(){
    	String settingString = "0";
    	char []batterySetting=up.getData("2:4.5.10[0].21");
    	if(batterySetting != null) {  
    		settingString = new String(batterySetting);
    	}
    	String hex = UtilType.byteArrayToHexString(settingString.getBytes(StandardCharsets.ISO_8859_1));
    	return Integer.parseInt(hex,16);
    }
    
    
	/**
	 * Reads usage 2:4.34 as a 16-bit status word; bit 0 set means the internal battery is missing
	 * and the method returns false.
	 */
	private boolean isBatteryConnected() {

		String batteryStatus = "0";
		char[] batterySetting = up.getData("2:4.34");
		if (batterySetting != null) {
			batteryStatus = new String(batterySetting);
		}
		UtilType.byteArrayToHexString(batteryStatus.getBytes());
		byte bytes[] = batteryStatus.getBytes(StandardCharsets.ISO_8859_1);
		int status = 0;
		// Any length other than two bytes, including null data, leaves status at 0, which reads as
		// battery connected.
		if (bytes.length == 2) {
			status = UtilType.unsignedTwoByteArrayToInt(bytes);
		}

		int kBatteryMissingMask = 0x0001;

		if ((status & kBatteryMissingMask) != 0) {
			FWToolApp.theLogger.debugMsg("Internal battery is not connected"); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
		
    /* 
     * (non-Javadoc)
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#displayingPanel()
     */
    public void displayingPanel() {
		// The transfer runs on its own thread so displayingPanel returns at once; every sleep,
		// poll and panel switch below happens on this worker thread.
		Thread t = new Thread("XModem FileXfer") {
    	  
		    // Usage handles fetched once per run: 3E carries the file-transfer setting, 3C the
		    // transfer command.
		    Usage transfersetting = null;
			Usage transfertomastercommand = null;
			// Result code from switchToXMODEM, remapped in the switch below; 0 is the only value
			// that leads to the completion panel.
			int isComplete = 0;
			// Result of restarting the session engine in result case 7.
			boolean started = false;
			
	    	
	        public void run() { 
	        	FWToolApp.theLogger.debugMsg("run FileXfer"); //$NON-NLS-1$
				try {
					// wait one second before starting
					Thread.sleep(1000);

					// Battery readings are skipped for a required upgrade or special row;
					// otherwise they are always read, but only device id 5008 acts on them.
					if (!up.isFirmwareUpgradeRequired() && !up.isSpecialRow) {
						batteryCharge = getBatteryCharge();
						   
						batteryVoltage = getVoltageDC();
					
						FWToolApp.theLogger.debugMsg("up.kMicrolinkId " + up.kMicrolinkId);
						   
						if(up.kMicrolinkId == 5008 ){
						   // The upgrade stops if the battery is missing, charge is under 15360 or
						   // voltage is under 1408; the dialog is shown before moving to the
						   // failed panel.
						   if ((!isBatteryConnected() || (minBatteryCharge > batteryCharge) || (minBatteryVoltage > batteryVoltage))) {
						     new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.6"), null, 			 
										0, panel, false, 0);
							panel.setProgressValue(100);
							getFWToolWizard().setCurrentPanel(
									"UPGRADE_FAILED_PANEL"); //$NON-NLS-1$
							return;
						    }
					    }


					// Two-char command value written to usage 3C; the second char selects the
					// transfer mode.
					char[] value = { 0x00, (char)0x02 }; //Normal, file transfer to UPS

					// Written to the same command usage later to withdraw the request when the UPS
					// never becomes ready.
					char[] valueToAbortTransfer = { 0x00, 0x01 };

					if (up.isUpdateWithOutputOnSupported()) {
						value[1] = (char) 0x04; // OutputOn, file transfer to the UPS
					}
					panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.29")); //$NON-NLS-1$
					// The thrown exception's message is not shown; the general catch below
					// replaces the progress text with message 36 and moves to the failed panel.
					if (!up.is_uLSlave_started) {
						FWToolApp.theLogger.errorMsg("Wizard is not communicating with UPS"); 
						iscommlost = true;
						throw new Exception(
								Messages.getString("FWToolUpgradeStatusPanelDscr.9"));
					}
					panel.setHeaderText("Getting the required Usages");
					transfersetting = up
							.getUsage("2:4.8.3E");
					transfertomastercommand = up
							.getUsage("2:4.8.3C");

					// The setting usage is optional: when present the baud rate is chosen before
					// the setting string is built, and a failed write is only logged.
					if (transfersetting != null) {
						panel.setHeaderText("Initiating the transfer");
						up.setSupportedUpsBaudrate();
						char[] filetransfersetting = up
								.getFileTransferSettingForUps();
						FWToolApp.theLogger.debugMsg("setting file transfer setting: "
								+ new String(filetransfersetting));
						if (!up.writeData(transfersetting, filetransfersetting)) {
							FWToolApp.theLogger
									.debugMsg("Failed to set baud rate transfertomastercommand");
						}
					}
					// The command usage is required, since both the start and abort values are
					// written to it.
					if (transfertomastercommand == null) {
						FWToolApp.theLogger
								.debugMsg("Usage transfertomastercommand is null hence can not proceed ahead");
						panel.setProgressValue(100);
						getFWToolWizard().setCurrentPanel("UPGRADE_FAILED_PANEL");
						return;
					}
					panel.setHeaderText("Initiating the transfer");
					if (!up.writeData(transfertomastercommand, value)) {
						FWToolApp.theLogger
								.debugMsg("Failed to set file transfer to generic, can not proceed ahead");
						panel.setProgressValue(100);
						getFWToolWizard().setCurrentPanel(
								"UPGRADE_FAILED_PANEL"); //$NON-NLS-1$
						return;
					}

					// Bit masks for the transfer status word read from usage 2:4.8.3D; bits 0 and
					// 1 drive the flow, the rest only select log messages or set improperUPSstate.
					final int  kPendingMask =       0x0001; 	/*bit 0 : 0x001*/
					final int  kReadyMask =         0x0002; 	/*bit 1 : 0x002*/
					final int  kCompletedOkayMask = 0x0004; 	/*bit 2 : 0x004*/
					final int  kFailedMask =        0x0008; 	/*bit 3 : 0x008*/
					final int  kRefusedMask =       0x0010; 	/*bit 4 : 0x010*/
					final int  kAbortedMask =       0x0020; 	/*bit 5 : 0x020*/
					final int  kInvalidStateMask =  0x0040; 	/*bit 6 : 0x040*/
					final int  kBypassNotAcceptableMask = 0x0080; 	/*bit 7 : 0x080*/
					final int  kMissingBatteryMask =      0x0100;	/*bit 8 : 0x100*/
					final int  kTimeoutMask =       	  0x0200;	/*bit 9 : 0x200*/
					final int  kInProgressMask =          0x0400;	/*bit 10:0x400*/	
					final int  kInvalidFileMask =         0x0800;	/*bit 11:0x800*/				
					final int  kProtocolMask =           0x1000;	/*bit 12:0x1000*/				
					final int  kLocalUIMask =           0x2000;	/*bit 13:0x2000*/	

					// Check the status of the UPS before sending the file
					int kCommandResultStatus=0;

					// Gives the UPS five seconds to act on the command before the first status
					// read.
					Thread.sleep(5000);
					boolean retVal=false;
					
					// Null data becomes an empty string, and the ISO-8859-1 bytes are combined
					// into one unsigned int status value.
					char []ret = up.getData("2:4.8.3D");
					 String ret2=""; 
					 if (ret != null)
						 ret2=new String(ret);
					 byte [] bytes = ret2.getBytes(StandardCharsets.ISO_8859_1);
					  UtilType.byteArrayToHexString(ret2.getBytes());
					  kCommandResultStatus=UtilType.unsignedByteArrayToInt(bytes);
					
	
					// With the check count <= 10, the loop runs at most eleven times, each a
					// one-second sleep and a fresh status read.
					int count = 0;
					retVal = (kCommandResultStatus & kPendingMask) != 0;
					FWToolApp.theLogger.debugMsg("Requested transfer request is in pending state: "
							+ retVal);
					 
					// poll while the transfer request is pending, at most about ten seconds
					while( retVal  && count <= 10)
					{							
							System.out.print(".");
							count++;

							try {
								// An interrupt during this sleep is swallowed and polling
								// continues.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						
							
							 ret = up.getData("2:4.8.3D");
							  ret2=""; 
							 if (ret != null)
								 ret2=new String(ret);
							 bytes = ret2.getBytes(StandardCharsets.ISO_8859_1);
							  UtilType.byteArrayToHexString(ret2.getBytes());
							  kCommandResultStatus=UtilType.unsignedByteArrayToInt(bytes);
							
							FWToolApp.theLogger.debugMsg("Current value for FileTransfer To Master Status " + kCommandResultStatus);
							retVal = (kCommandResultStatus & kPendingMask) != 0;
							FWToolApp.theLogger.debugMsg("Requested transfer request is in pending state..." + retVal);
						
					}

					// One more read after the loop decides the outcome, so a status that changed
					// after the last poll is still seen.
					ret = up.getData("2:4.8.3D");
					 ret2=""; 
					 if (ret != null)
						 ret2=new String(ret);
					 bytes = ret2.getBytes(StandardCharsets.ISO_8859_1);
					 UtilType.byteArrayToHexString(ret2.getBytes());
					  kCommandResultStatus=UtilType.unsignedByteArrayToInt(bytes);
					
					FWToolApp.theLogger.debugMsg("Current value for FileTransfer To UPS Status " + kCommandResultStatus);
	
					// Ready means pending clear and ready set: status 0x0002 passes, 0x0003 fails
					// because pending is still set, and 0x0048 fails and also sets
					// improperUPSstate through the invalid-state bit.
					retVal = (kCommandResultStatus & kPendingMask) == 0 && (kCommandResultStatus & kReadyMask) != 0;
					FWToolApp.theLogger.debugMsg("UPS is ready for firmware transfer to proceed ahead.............................." + retVal);
					
					// UPS is not ready: log the reasons and abort the transfer request
					if (!retVal) {
						// Still pending after the polling window counts as an improper UPS state.
						if ((kCommandResultStatus & kPendingMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Requested transfer request is still in pending state after 10 secs wait");
							improperUPSstate = true;
						}

						// These checks only log each set bit, except invalid state (0x40) and
						// missing battery (0x100), which also set improperUPSstate.
						if ((kCommandResultStatus & kCompletedOkayMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Transfer completed okay.");
						}
						if ((kCommandResultStatus & kFailedMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Transfer failed (check result modifier bits for potentially additional details)");
						}
						if ((kCommandResultStatus & kRefusedMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Transfer was refused (check result modifier bits for potentially additional details)");
						}
						if ((kCommandResultStatus & kAbortedMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Transfer was aborted (check result modifier bits for potentially additional details)");
						}
						if ((kCommandResultStatus & kInvalidStateMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Result modifier: invalid UPS operating state (e.g., on battery, shutdown pending)");
							improperUPSstate = true;

						}
						if ((kCommandResultStatus & kBypassNotAcceptableMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Result modifier: bypass input voltage not acceptable. ");
						}
						if ((kCommandResultStatus & kMissingBatteryMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Result modifier: the battery is missing. ");
							improperUPSstate = true;
						}
						if ((kCommandResultStatus & kTimeoutMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Result modifier: a time-out occurred. Either ready timer or protocol (e.g., Xmodem) timer. ");
						}
						if ((kCommandResultStatus & kInProgressMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Transfer is in progress. ");
						}
						if ((kCommandResultStatus & kInvalidFileMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Result modifier: transfer of an invalid file was initiated. ");
						}
						if ((kCommandResultStatus & kProtocolMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Source modifier: the protocol is the origin for initiation or abortion of the run time calibration. ");
						}
						if ((kCommandResultStatus & kLocalUIMask) != 0) {
							FWToolApp.theLogger
									.debugMsg("Source modifier: the local user interface is the origin for initiation or abortion of the transfer.");
						}

					panel.setProgressValue(100);
					panel
							.setProgressText(Messages
									.getString("FWToolUPSCompatibilityPanelDscr.22")); //$NON-NLS-1$
					FWToolApp.theLogger
							.errorMsg("UPS is not in proper state to accept file, aborting the File Transfer"); //$NON-NLS-1$
					// The abort value {0x00, 0x01} is written to the command usage; a failed write
					// is only logged and the wizard still moves to the error panel.
					if (transfertomastercommand != null) {
						FWToolApp.theLogger
								.errorMsg("Aborting the firmware transfer request");
						if (!up.writeData(transfertomastercommand, valueToAbortTransfer)) {
							FWToolApp.theLogger
									.errorMsg("Failed to abort the firmware transfer request ");

						}
					} else {
						panel.setProgressValue(100);
						panel
								.setProgressText(Messages
										.getString("FWToolUPSCompatibilityPanelDscr.25")); //$NON-NLS-1$
					}
					// This path ends on ERROR_UPGRADING_PANEL, whereas the other failures in this
					// thread use UPGRADE_FAILED_PANEL.
					getFWToolWizard().setCurrentPanel(
							"ERROR_UPGRADING_PANEL"); //$NON-NLS-1$
					return;

				}
					}
				// The session engine is stopped before switchToXMODEM runs; without a translator
				// no transfer is attempted.
				if (up.getTheMicroLinkTranslator() != null) {
					
					FWToolApp.theLogger.debugMsg("Stopping the session");
 					up.theSlaveEngine.stopSlaveEngine();
					panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.3")); //$NON-NLS-1$
					FWToolApp.theLogger.debugMsg("Switching to XMODEM");
					try {
						isComplete = switchToXMODEM();
						FWToolApp.theLogger.debugMsg("the current xmodem session return value is :" + isComplete);
						// Codes 0 and 8 to 11 keep their value, so 8 to 11 still take the non-zero
						// branch below; 1 to 4 and unknown codes become 1; 6 returns to firmware
						// selection and 7 restarts the session.
						switch (isComplete) {
						case 0:
						case 8:
						case 9:
						case 10:
						case 11: 
							break;
						case 1:
							FWToolApp.theLogger.debugMsg("Sending of File failed");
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
							getFWToolWizard().setCurrentPanel("FIRMWARE_SELECTION_PANEL"); //$NON-NLS-1$
							return;
						case 7:      // Re-establish the Microlink session
							FWToolApp.theLogger.debugMsg("Re-establishing  the Microlink session");
							// Every path in this case returns, so it never falls into default; an
							// interrupt of the 15-second sleep is caught below and becomes code 1.
							ArrayList<String> s = new ArrayList<String>();
		                    s.add(up.getkSerialPort());
		                    started = up.initSlaveEngine(s);
		                    Thread.sleep(15000);
		                    if(started){
		                    	
		                    	// Picks the next panel with the same tests as aboutToDisplayPanel
		                    	// except the 2:4.A usage check, re-entering this panel when the
		                    	// transfer must start over.
		                    	if(up.isFirmwareUpgradeRequired() || up.isSpecialRow == true ) {
		                    		
		                    	    getFWToolWizard().setCurrentPanel("UPGRADE_STATUS_PANEL"); 
		                    	    
		                    	    return;
		                            
		                        }else {
		                                if ( up.isOutputOffNeeded())
		                                        getFWToolWizard().setCurrentPanel("ONLOAD_WARNING_PANEL");
		                                else {
		                                        
		                                        getFWToolWizard().setCurrentPanel("UPGRADE_STATUS_PANEL"); 
		                            
		                                }
		                            return;
		                        }
		                    }
		                    else{
		                    	
		                    		panel.setProgressValue(100);
		                    		getFWToolWizard().setCurrentPanel("UPGRADE_FAILED_PANEL"); 
		                    		return;
		                    }
						default:
							isComplete = 1;
							break;
						}
					} catch (Exception e) {
						// Any exception from the transfer or the session restart is treated as
						// result code 1.
						FWToolApp.theLogger.errorMsg("Failed to transfer the file"); //$NON-NLS-1$
						isComplete = 1;
					}

					// Only code 0 reaches the completion polling panel; the session engine is
					// stopped again first.
					if (isComplete == 0) {
						panel.setProgressValue(100);
						up.theSlaveEngine.stopSlaveEngine();
						getFWToolWizard().setCurrentPanel(
								"UPGRADE_COMPLETE_POLLING_PANEL"); //$NON-NLS-1$
					} else {
						// Up to five reads, one second apart, of the firmware version usage: an
						// answer means the UPS still runs firmware and the upgrade failed, no
						// answer leads to the no-firmware panel.
						int count = 0;
						char[] fwVersionStr;
						do {
							count = count + 1;
							fwVersionStr = up
									.getData("2:4.9.3:10[0].2:4A"); //$NON-NLS-1$

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						} while (fwVersionStr == null && count < 5);

						if (fwVersionStr != null) {
							panel.setProgressValue(100);
							getFWToolWizard().setCurrentPanel(
									"UPGRADE_FAILED_PANEL"); //$NON-NLS-1$
						} else {
							panel.setProgressValue(100);
							getFWToolWizard()
									.setCurrentPanel("NO_FIRMWARE_PANEL"); //$NON-NLS-1$
						}
					}
				} else {
					FWToolApp.theLogger
							.debugMsg("The MicroLinkTranslator is null hence can not proceed ahead");
					panel.setProgressValue(100);
					getFWToolWizard().setCurrentPanel("UPGRADE_FAILED_PANEL");
				}
			} catch (InterruptedException e) {
				// Interrupts of the sleeps outside the inner try land here and end on the failed
				// panel.
				panel.setProgressValue(100);
				panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.6"));
				getFWToolWizard().setCurrentPanel("UPGRADE_FAILED_PANEL");
			} catch (Exception ex) {
				// Every other exception, including the lost-communication one thrown above, ends
				// on the failed panel with message 36.
				panel.setProgressValue(100);
				panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.36"));
				getFWToolWizard().setCurrentPanel("UPGRADE_FAILED_PANEL");
			}
		}
	    };
		    
	    // start returns at once; the thread decides the next panel by itself.
	    t.start();
	}

    /*
     * (non-Javadoc)
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#aboutToHidePanel()
     */
    public void aboutToHidePanel() {
        up.removeProgressListener(panel);
    }

    /**
     * Sends the firmware file over XMODEM and returns the transfer result code.
     */
    public int switchToXMODEM() {

        // The handler is selected by the device id of the connected UPS.
        FileTransferHandler ft = FileTransferHandler.getFT(up.kMicrolinkId,false);

        try {
            // A failure to build the file list is only logged; sendDataFile still runs and its
            // code is returned.
            ft.createFileList( up.firmwareFile );
        } catch (IOException e) {
            FWToolApp.theLogger.errorMsg("Could not  switch To XMODEM while upgrading:" //$NON-NLS-1$
                    + e.getMessage());
            
        }
        // The returned code is interpreted by the switch in displayingPanel.
        return ft.sendDataFile();


    }
}
