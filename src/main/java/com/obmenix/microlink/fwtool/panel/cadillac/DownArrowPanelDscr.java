/*
 * Runs a wizard step that, once shown, starts a worker thread to build the file list and get the
 * count of files to send, then on Next waits for that thread and picks the next panel from its
 * result. The result passes through isComplete, and the shared serial connection's blockinput and
 * sendCadillaconefile flags carry state to later steps. displayingPanel must run before
 * getNextPanelDescriptor with flag set, because that is where the thread is created.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferHandler;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.io.IOException;

public class DownArrowPanelDscr extends FWToolWizardPanelDescriptor {
	public static final String IDENTIFIER = "CADILLAC_DOWN_ARROW";
	DownArrowPanel panel;
	public boolean flag = false;
	/**
	 * Stays 1 until the worker stores the count from switchToXMODEM; 2 and 3 lead to XMODEM
	 * detection, any other value to the retry panel.
	 */
	int isComplete = 1;
	UPSConnection up = AdapterFactory.getSerialAdapter();
	Thread t = null;

	public DownArrowPanelDscr() {
		super();
		panel = new DownArrowPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	@Override
	public Object getNextPanelDescriptor() {
		if (flag) {

			up.blockinput = true;
			try {
				t.join(); // the lookup ends once it sees blockinput
			} catch (InterruptedException e) {
			}

			// For example, a result of 2 sets sendCadillaconefile and a result of 3 clears it, and
			// both continue; a result of 1, also stored when the worker throws, goes to retry.
			switch (isComplete) {
			case 2:
				up.sendCadillaconefile = true;
				return "XMODEMDETECTION_STATUS_PANEL";
			case 3:
				up.sendCadillaconefile = false;
				return "XMODEMDETECTION_STATUS_PANEL";

			default:
				return "CADILLAC_RETRY_DOWN_ARROW";

			}
		} else
			return "CADILLAC_RETRY_DOWN_ARROW";
	}

	public void displayingPanel() {

		flag = true;
		// Reset here so a result left from an earlier showing cannot steer the next choice.
		isComplete = 1;
		t = new Thread() {
			public void run() {
				FWToolApp.theLogger
						.debugMsg("Switching to XMODEM DownArrowPanelDscr");

				try {

					isComplete = switchToXMODEM();
					FWToolApp.theLogger.debugMsg("isComplete" + isComplete);
					up.blockinput = false;

				} catch (Exception excp) {
					isComplete = 1;
					FWToolApp.theLogger
							.errorMsg("Exception while sending file in DownArrowPanelDscr");
				}
			}
		};
		t.start();
	}

	public Object getBackPanelDescriptor() {
		return null;
	}

	public void aboutToDisplayPanel() {
		getFWToolWizard().setNextFinishButtonEnabled(true);
		getFWToolWizard().setBackButtonEnabled(false);
		getFWToolWizard().setCancelButtonEnabled(true);
	}

	@Override

	public void aboutToHidePanel() {
		// Clearing flag makes a later Next go straight to retry without joining the thread.
		flag = false;

	}

	public int switchToXMODEM() {
		FileTransferHandler ft = FileTransferHandler.getFT(
				up.kMicrolinkId, true);
		try {
			// An IOException is only printed, and the count below is still requested.
			ft.createFileList(null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return ft.getFilenumberToSend(false);

	}
}
