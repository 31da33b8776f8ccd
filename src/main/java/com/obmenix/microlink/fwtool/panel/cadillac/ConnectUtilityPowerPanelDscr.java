/*
 * Handles Next on the connect utility power screen. It waits, through a FileTransferHandler, for
 * communication to start and picks the next step from the returned code. flag is true only between
 * displayingPanel and aboutToHidePanel, and the wait is tried only while it is set. A code of 2
 * leads to the third file transfer panel and any other code to the retry step. The dialog shows a
 * wait cursor during the attempt.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferHandler;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.awt.Cursor;

public class ConnectUtilityPowerPanelDscr extends FWToolWizardPanelDescriptor {
	
	public static final String IDENTIFIER = "CADILLAC_CONNECT_UTILITY_POWER";

	ConnectUtilityPowerPanel panel;
	public  boolean flag = false;
	/**
	 * Last result code. It starts at 1, which the switch sends to the retry step.
	 */
	int isComplete = 1;
	UPSConnection up = AdapterFactory.getSerialAdapter();
	public ConnectUtilityPowerPanelDscr(){
		panel = new ConnectUtilityPowerPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}
	public Object getNextPanelDescriptor() {
		
		FWToolApp.theLogger.debugMsg("ConnectUtilityPowerPanelDscr: slave started "+ up.is_uLSlave_started);
		if (flag)
		{
		
		
		try
		{
		FWToolApp.theLogger.debugMsg("ConnectUtilityPowerPanelDscr: cursor");
			getFWToolWizard().getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FWToolApp.theLogger.debugMsg("Switching to XMODEM ConnectUtilityPowerPanelDscr");
			
			try
			{
				
				
				 isComplete =switchToXMODEM();
							FWToolApp.theLogger.debugMsg("isComplete"+isComplete);
			}
			catch (Exception e){
				// Any exception from the wait becomes code 1, which ends on the retry step.
				isComplete =1;
				FWToolApp.theLogger.errorMsg("Exception while sending file in ConnectUtilityPowerPanelDscr");
			}
			
		        
			getFWToolWizard().getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		
		catch (Exception ex)
		{
			// If logging or the first cursor change throws before the inner try runs, isComplete
			// keeps its value from the previous Next press.
			getFWToolWizard().getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// For example, a returned 2 gives "CADILLAC_THIRD_FILE_TRANSFER_PANEL", while 3 or 1 gives
		// "CADILLAC_RETRY_CONNECT_UTILITY_POWER".
		switch(isComplete)
		{
		case 2:
			return "CADILLAC_THIRD_FILE_TRANSFER_PANEL";
		case 3:
			return "CADILLAC_RETRY_CONNECT_UTILITY_POWER";
		default:
			return "CADILLAC_RETRY_CONNECT_UTILITY_POWER";
		}
		
		}
		else
		return "CADILLAC_RETRY_CONNECT_UTILITY_POWER";
		
	}
	public Object getBackPanelDescriptor(){

		return null;
	}
	
	
	
	public void displayingPanel() {
		flag = true;
		}
	
	public void aboutToHidePanel() {
		flag = false;
	}
	
	public void aboutToDisplayPanel() {

		getFWToolWizard().setNextFinishButtonEnabled(true);
		getFWToolWizard().setBackButtonEnabled(false);
		getFWToolWizard().setCancelButtonEnabled(true);
		
	}

	/**
	 * Returns the code from waitForUPSCommtoStart on the handler obtained for up.kMicrolinkId, and
	 * getNextPanelDescriptor switches on that code.
	 */
	public int switchToXMODEM() {
		FileTransferHandler ft = FileTransferHandler.getFT(up.kMicrolinkId, true);
		return ft.waitForUPSCommtoStart();
	
}
}
