/*
 * Runs as a wizard step that starts a background thread when shown; the thread asks the file
 * transfer handler which file number to send next. When Next is pressed, the step waits for that
 * thread and turns the number into the next panel identifier. displayingPanel sets flag and
 * assigns thread t, getNextPanelDescriptor acts only while flag is true, and aboutToHidePanel
 * clears flag, so the join on t depends on displayingPanel having run first. The worker thread and
 * the wizard thread share isComplete and the blockinput field of the shared serial adapter.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferHandler;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

public class RetryDownArrowPanelDscr extends FWToolWizardPanelDescriptor {
	public static final String IDENTIFIER = "CADILLAC_RETRY_DOWN_ARROW";
	RetryDownArrowPanel panel;
	public boolean flag = false;
	/**
	 * Starts at 1 and is set back to 1 when the worker throws; 1 matches none of the cases 2, 3 or
	 * 11, so it leads to the default disconnect-utility-power panel.
	 */
	int isComplete = 1;
	/**
	 * Serial adapter from AdapterFactory; this class writes its blockinput and sendCadillaconefile
	 * fields.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();
	Thread t;

	public RetryDownArrowPanelDscr() {

		panel = new RetryDownArrowPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);

	}

	public Object getNextPanelDescriptor() {

		// While flag is false this returns the panel's own IDENTIFIER, so Next leaves the wizard
		// on this step.
		if (flag) {
			up.blockinput = true;

			try {
				// Joining the thread makes its write to isComplete visible here before the switch
				// reads it; an interrupt skips the wait and falls through with whatever value is
				// current.
				t.join(); // wait for the file number
			} catch (InterruptedException e) {
			}

			// 2 and 3 both go to the retry XMODEM status panel and differ only in
			// sendCadillaconefile, true for 2 and false for 3; 11 goes to reconnect battery; any
			// other value goes to disconnect utility power.
			switch (isComplete) {
			case 2:
				up.sendCadillaconefile = true;
				return "RETRY_XMODEMDETECTION_STATUS_PANEL";
			case 3:
				up.sendCadillaconefile = false;
				return "RETRY_XMODEMDETECTION_STATUS_PANEL";
			case 11:
				return "CADILLAC_RECONNECT_BATTERY";
			default:
				return "CADILLAC_DISCONNECT_UTILITY_POWER";
			}
		}
		return IDENTIFIER;

	}

	@Override
	public void displayingPanel() {
		flag = true;

		// A new thread is created on every display, so each visit asks again for the file number.
		t = new Thread() {

			@Override
			public void run() {
				FWToolApp.theLogger
						.debugMsg("Switching to XMODEM RetryDownArrowPanelDscr");
				try {
					isComplete = switchToXMODEM();
					FWToolApp.theLogger.debugMsg("isComplete"
							+ isComplete);
					// blockinput is cleared only on success; after an exception it keeps the true
					// value set in getNextPanelDescriptor.
					up.blockinput = false;
				} catch (Exception e) {
					isComplete = 1;
					FWToolApp.theLogger
							.errorMsg("Exception while sending file in RetryDownArrowPanelDscr");
				}

			}
		};
		t.start();

	}

	@Override
	public Object getBackPanelDescriptor() {

		return null;
	}

	@Override
	public void aboutToDisplayPanel() {

		// The Next button is relabelled Retry, and Back is disabled to match the null back
		// descriptor.
		getFWToolWizard().setNextFinishButtonEnabled(true);
		getFWToolWizard().setNextFinishButtonText("Retry");
		getFWToolWizard().setBackButtonEnabled(false);
		getFWToolWizard().setCancelButtonEnabled(true);

	}

	@Override
	public void aboutToHidePanel() {
		flag = false;
	}

	/**
	 * Asks the file transfer handler which file number to send next.
	 */
	public int switchToXMODEM() {

		// The handler is looked up by the adapter's kMicrolinkId, and its answer is returned
		// unchanged as the case value in getNextPanelDescriptor.
		FileTransferHandler ft = FileTransferHandler.getFT(
				up.kMicrolinkId, true);
		return ft.getFilenumberToSend(true);
	}

}
