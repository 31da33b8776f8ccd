/*
 * Chooses the step after the battery is reconnected. On Next it starts the slave engine on the
 * connection's serial port if it is not already running, waits three seconds, and reads a battery
 * status value from the UPS. A set lowest bit sends the wizard to this step's RETRY_ variant, and
 * a clear bit or a missing reply leads to firmware selection. A failed start, an exception, or a
 * Next before the panel was displayed also ends at the RETRY_ identifier.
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

public class ReconnectBatteryDscr extends FWToolWizardPanelDescriptor {
	
	public static final String IDENTIFIER = "CADILLAC_RECONNECT_BATTERY";
	
	ReconnectBattery panel;
	public boolean flag = false;
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public ReconnectBatteryDscr() {
		super();
		panel = new ReconnectBattery();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	@Override
	public Object getNextPanelDescriptor() {
		if (flag) {
			if (!up.is_uLSlave_started) {
				try {
					getFWToolWizard().getDialog().setCursor(
							Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					ArrayList<String> s=new ArrayList<String>();
					// Only the connection's current serial port is passed in the port list.
					s.add(up.getkSerialPort());
					boolean started = up.initSlaveEngine(s);					
					try {
						// The three-second pause runs whether or not the start succeeded, before
						// the result is checked.
						Thread.sleep(3000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					
					}
					getFWToolWizard().getDialog().setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					if (started == false) {
						return "RETRY_"+IDENTIFIER;
					} else {
						
						return getNextPanelDscr();
						
					}
				} catch (Exception se) {
					FWToolApp.theLogger
							.errorMsg("Cought error in ReconnectBatteryDscr");
					getFWToolWizard().getDialog().setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return "RETRY_"+IDENTIFIER;
				}
			} else{
				
				return getNextPanelDscr();
			
			}
		} else
			return "RETRY_"+IDENTIFIER;
	}

	public Object getBackPanelDescriptor() {
		return null;
	}

	public void displayingPanel() {
		flag = true;
	}

	@Override
	public void aboutToHidePanel() {
		flag = false;
	}

	public void aboutToDisplayPanel() {
		getFWToolWizard().setNextFinishButtonEnabled(true);
		getFWToolWizard().setBackButtonEnabled(false);
		getFWToolWizard().setCancelButtonEnabled(true);
		
		
	}
	/**
	 * Maps the battery status reply to the next step: the RETRY_ identifier if bit 0 is set,
	 * otherwise firmware selection.
	 */
	private Object getNextPanelDscr(){
		// When getData returns null, "0" stays; it encodes to one byte, fails the two-byte check,
		// and leaves kBatterySystemError at 0, so a missing reply counts as the battery being
		// present.
		String retStr="0";
		int kBatterySystemError = 0;
		int kBatteryMissingMask=0x0001;
		// fill the byte array with data obtained from UPS.
		char batterySetting[] = up.getData("2:4.34");
		if(batterySetting != null){
			retStr = new String(batterySetting);
		}

		UtilType.byteArrayToHexString(retStr.getBytes());
		// ISO-8859-1 turns each char from 0 to 255 into one byte, so a two-char reply gives
		// exactly two bytes.
		byte[] bytearray = retStr.getBytes(StandardCharsets.ISO_8859_1);
		
		// Only an exactly two-byte reply is decoded; any other length keeps the error value at 0.
		if (bytearray.length == 2) {
			kBatterySystemError = UtilType.unsignedTwoByteArrayToInt(bytearray);
		}
		// For example, a decoded value of 0x0003 has bit 0 set and returns
		// RETRY_CADILLAC_RECONNECT_BATTERY, while 0x0002 leads to FIRMWARE_SELECTION_PANEL.
		if ((kBatterySystemError & kBatteryMissingMask) != 0) {

			FWToolApp.theLogger.debugMsg("Internal battery is not connected");
			return "RETRY_"+IDENTIFIER;

		} else{
			FWToolApp.theLogger.debugMsg("Internal battery is Disconnected");
			return "FIRMWARE_SELECTION_PANEL";
			
		
		}
	
	}
}
