/*
 * Runs one retry of the Cadillac XMODEM file transfer as a wizard step and sends the wizard to a
 * follow-up panel chosen from the transfer's integer result code. aboutToDisplayPanel hooks the
 * panel to the serial adapter's progress events and disables the wizard buttons. displayingPanel
 * starts a worker thread that waits one second, calls switchToXMODEM and maps the code to progress
 * text and a target panel. aboutToHidePanel unhooks the panel again. The adapter's
 * sendCadillaconefile flag is shared state: switchToXMODEM reads it to choose which files to send,
 * and code 8 sets it.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferHandler;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

public class RetryXmodemDetectionPanelDscr extends FWToolWizardPanelDescriptor {

	 public static final String IDENTIFIER = "RETRY_XMODEMDETECTION_STATUS_PANEL";
	    /**
	     * Progress view that gets the adapter's progress events while this step is shown; the
	     * worker thread also sets its bar and text directly.
	     */
	    RetryXmodemDetectionPanel panel;
	    /**
	     * Serial adapter taken once per descriptor instance; its listener list, kMicrolinkId and
	     * sendCadillaconefile are all read or written below.
	     */
	    UPSConnection up = AdapterFactory.getSerialAdapter();

	    public RetryXmodemDetectionPanelDscr() {
	        panel = new RetryXmodemDetectionPanel();
	        setPanelDescriptorIdentifier(IDENTIFIER);
	        setPanelComponent(panel);
	    }

	    /**
	     * Both directions return null; this step is left only through the setCurrentPanel calls
	     * made by the worker thread in displayingPanel.
	     */
	    public Object getNextPanelDescriptor() {
	        return null;
	    }

	    public Object getBackPanelDescriptor() {
	        return null;
	    }

	    /**
	     * Called by the wizard when this panel is going to be
	     * displayed.
	     */
	    public void aboutToDisplayPanel() {
	        // Paired with the removal in aboutToHidePanel, so the panel is registered only while
	        // this step is shown.
	        up.addProgressListener(panel);
	        panel.setProgressValue(10);
	        panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.1"));
	        // All three buttons are disabled so the user cannot move or cancel while the worker
	        // runs; nothing in this class enables them again.
	        getFWToolWizard().setNextFinishButtonEnabled(false);
	        getFWToolWizard().setBackButtonEnabled(false);
	        getFWToolWizard().setCancelButtonEnabled(false);

	    }

	    /**
	     * Called by the wizard after this panel has been displayed.
	     * <p>
	     * Note: This will likely lock the wizard, so perform the tasks
	     * in a background (worker) thread.
	     */
	    public void displayingPanel() {

	        Thread t = new Thread() {

	            // Holds the raw result code, then is overwritten with 1 for codes 0, 1, 9, 2 to 4
	            // and any unlisted code.
	            int isComplete = 0;

	            public void run() {
	                try {
	                    // One-second pause before the transfer; an InterruptedException here skips
	                    // the inner try and goes straight to the outer catch.
	                    Thread.sleep(1000);
	                    panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.3")); //$NON-NLS-1$

	                    FWToolApp.theLogger.debugMsg("Switching to XMODEM in RetryxmodemDetectionPanel ");

	                    try {
	                        isComplete = switchToXMODEM();
	                        FWToolApp.theLogger.debugMsg("the current xmodem session return value is :" + isComplete);

	                        // result codes returned by the file transfer handler
	                        switch (isComplete) {
	                        // Codes 0, 1 and 9 only set isComplete to 1, so no panel change is
	                        // made and the wizard stays on this step.
	                        case 0:
	                        case 1:
	                                isComplete = 1;
	                                break;
	                        case 10:
	                             panel.setProgressValue(100);
	                             panel.setProgressText("Failed to detect xmodem Retry");
	                             getFWToolWizard().setCurrentPanel("CADILLAC_DISCONNECT_UTILITY_POWER");
	                             break;
	                        case 13:
	                                panel.setProgressValue(100);
	                                panel.setProgressText("Transfer Done");
	                                getFWToolWizard().setCurrentPanel("CADILLAC_NEXT_DISCONNECT_UTILITY_POWER");
	                                break;
	                        // Codes 2, 3 and 4 each log which file failed and throw; the inner
	                        // catch logs and rethrows, and the outer catch shows the retry text
	                        // and moves to CADILLAC_RETRY_DOWN_ARROW.
	                        case 2:
	                                isComplete = 1;
	                                FWToolApp.theLogger.debugMsg("Sending of File number 1 failed");
	                                throw new Exception("Sending of File number 1 failed");
	                        case 3:
	                                isComplete = 1;
	                                FWToolApp.theLogger.debugMsg("Sending of File number 2 failed");
	                                throw new Exception("Sending of File number 2 failed");
	                        case 4:
	                                isComplete = 1;
	                                FWToolApp.theLogger.debugMsg("Sending of File number 3 failed");
	                                throw new Exception("Sending of File number 3 failed");
	                        case 8:
	                        	panel.setProgressValue(100);
                            	panel.setProgressText("Failed to send files Retry the Sequence again");
                                // With this flag set, the next switchToXMODEM call sends both
                                // files through sendTwoCadillacfiles instead of only the second
                                // one, so the sequence restarts in full from the battery pack
                                // check.
                                up.sendCadillaconefile=true;
	                        	getFWToolWizard().setCurrentPanel("CADILLAC_BATTERY_PACK_CHECK");
	                        	break;	
	                        case 9:
	                            	isComplete = 1;
	                            	break;
	                        // Codes 6 and 11 both lead to CADILLAC_RECONNECT_BATTERY and differ
	                        // only in the text shown.
	                        case 6:
	                            	panel.setProgressValue(100);
	                            	panel.setProgressText("Transfer Complete");
	                            	getFWToolWizard().setCurrentPanel("CADILLAC_RECONNECT_BATTERY");
	                            	break;
	                        case 11:
	                            	panel.setProgressValue(100);
	                            	panel.setProgressText("Timeout Occurred");
	                            	getFWToolWizard().setCurrentPanel("CADILLAC_RECONNECT_BATTERY");
	                            	break;
	                        // Any unlisted code, for example 5, 7 or 12, is handled like 0:
	                        // isComplete becomes 1 and no navigation happens.
	                        default:
	                                isComplete = 1;
	                                break;
	                        }
	                    } catch (Exception e) {
	                        FWToolApp.theLogger.errorMsg("Failed to transfer the file");
	                        isComplete = 1;
	                        throw e; // shown below, with the retry panel
	                    }
	                }
	                catch (Exception ex) {

	                    // Reached for codes 2 to 4, for an exception thrown by switchToXMODEM and
	                    // for an interrupted sleep; each of these ends on
	                    // CADILLAC_RETRY_DOWN_ARROW.
	                    panel.setProgressValue(100);
	                    panel.setProgressText(Messages.getString("FWToolUpgradeStatusPanelDscr.36")); //$NON-NLS-1$
	                    getFWToolWizard().setCurrentPanel("CADILLAC_RETRY_DOWN_ARROW");

	                }
	            }
	        };
	        // displayingPanel returns at once; every later progress update and panel change comes
	        // from this thread.
	        t.start();
	    }

	    /**
	     * Called by the wizard when this panel is going to be
	     * hidden.
	     */
	    public void aboutToHidePanel() {
	        // Detaches the listener added in aboutToDisplayPanel.
	        up.removeProgressListener(panel);
	    }

	    /**
	     * Gets the handler for up.kMicrolinkId and returns the code of one send: both files when
	     * sendCadillaconefile is true, otherwise only the second file.
	     */
	    public int switchToXMODEM() {
	        FileTransferHandler ft = FileTransferHandler.getFT(up.kMicrolinkId, true);
	        if(up.sendCadillaconefile)
					return ft.sendTwoCadillacfiles();
				else return ft.sendSecondCadillacFile();
	    }
}
