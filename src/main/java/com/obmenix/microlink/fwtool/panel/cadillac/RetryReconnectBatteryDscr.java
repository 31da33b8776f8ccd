/*
 * Acts as the wizard step that asks the user to reconnect the battery and retry. On Next, after
 * displayingPanel has set flag, it starts the adapter's slave engine if it is not running yet,
 * then reads a battery status word. Bit 0 of that word decides the route: set keeps the user on
 * this panel, clear moves on to firmware selection. A failed engine start or any exception also
 * returns this panel's own identifier so the user can press Next again. aboutToHidePanel clears
 * flag, and the three aboutTo/displaying callbacks plus getNextPanelDescriptor share only flag and
 * the serial adapter.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.awt.Cursor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class RetryReconnectBatteryDscr extends FWToolWizardPanelDescriptor {
    public static final String IDENTIFIER = "RETRY_CADILLAC_RECONNECT_BATTERY";
    RetryReconnectBattery panel;
    public boolean     flag = false;
    UPSConnection up = AdapterFactory.getSerialAdapter();
    
    public RetryReconnectBatteryDscr() {
        panel = new RetryReconnectBattery();
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
         
    }

    public Object getNextPanelDescriptor() {
    	
    	// Until displayingPanel sets flag, Next just returns this panel's IDENTIFIER.
    	if(flag){
    		// The engine is started only once; when it is already running the status check runs
    		// straight away.
    		if(!up.is_uLSlave_started){
    		
    		try{
    			getFWToolWizard().getDialog().setCursor(
    					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    			 // The engine gets a one-element list holding the adapter's current serial port.
    			 ArrayList<String> ports = new ArrayList<String>();
    			 ports.add(up.getkSerialPort());
    	            boolean started = up.initSlaveEngine(ports);
    	            try {
    	                // The 3000 ms pause blocks the calling thread while the wait cursor is
    	                // shown; an interrupt is printed and the flow continues.
    	                Thread.sleep(3000);
    	            }
    	            catch (InterruptedException e) {
    	                e.printStackTrace();
    	            }
    	            getFWToolWizard().getDialog().setCursor(
    	                Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	            if (!started) {
    	            	return "RETRY_CADILLAC_RECONNECT_BATTERY";
    	            }
    	            else
    	                return getNextPanelDscr();

    		}catch(Exception e){
    			FWToolApp.theLogger.errorMsg("Cought error in RetryReconnectBatteryDscr");
    				// The cursor is restored on the exception path too, so the dialog is never
    				// left showing the wait cursor.
    				getFWToolWizard().getDialog().setCursor(
    				Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	
    				return "RETRY_CADILLAC_RECONNECT_BATTERY";
    			
    		}
    		}else
    			return getNextPanelDscr();
    	}
    	return IDENTIFIER;
       
    }
           
    public Object getBackPanelDescriptor() {
    	
        return null;
    }

	@Override
	public void displayingPanel() {
		flag=true;
	}

	@Override
	public void aboutToHidePanel() {
		    flag=false;
		    }

	@Override
	public void aboutToDisplayPanel() {
		getFWToolWizard().setNextFinishButtonEnabled(
	            true);
		getFWToolWizard().setBackButtonEnabled(
	            false);
		getFWToolWizard().setCancelButtonEnabled(
	            true);
	
	}
	/**
	 * Reads parameter "2:4.34" through getData. A null reply leaves retStr as "0", a single byte,
	 * so the length check fails, the word stays 0 and the battery counts as connected. Any reply
	 * that is not exactly two characters is treated the same way.
	 */
	private Object getNextPanelDscr() {
			String retStr = "0";
			int kBatterySystemError=0;
			int kBatteryMissingMask =  0x0001;
			char[] batterySetting = up.getData("2:4.34");
			if (batterySetting != null)
				retStr = new String(batterySetting);
			 UtilType.byteArrayToHexString(retStr.getBytes());
			 // ISO-8859-1 turns each char from 0 to 255 into one byte, so a two-character reply
			 // gives exactly two bytes.
			 byte[] byteArray = retStr.getBytes(StandardCharsets.ISO_8859_1);
			 if (byteArray.length == 2) {
				kBatterySystemError = UtilType.unsignedTwoByteArrayToInt(byteArray);
			 }
		
				// Bit 0 of the battery system error word flags a missing battery.
				if ((kBatterySystemError & kBatteryMissingMask) != 0) {
					FWToolApp.theLogger
							.debugMsg("Internal battery is not connected");
					// With bit 0 set the user stays on this retry panel; for example a word of
					// 0x0003 & 0x0001 gives 1.
					return "RETRY_CADILLAC_RECONNECT_BATTERY";
				}
				else{
					FWToolApp.theLogger
					.debugMsg("Internal battery is connected");
					return "FIRMWARE_SELECTION_PANEL";
				}
	}
}
