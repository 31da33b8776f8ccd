/*
 * Shows the firmware details step of the wizard: on display it reads firmware version strings from
 * the UPS connection into the panel and sets its labels, and on navigation it picks the next or
 * previous step. The connection `up` is obtained once from AdapterFactory.getSerialAdapter() and
 * shared by all three wizard callbacks, which read its flags and data and write some of them back.
 * aboutToDisplayPanel fills panel.currentFWVersion slot by slot and finally hands the whole array
 * to the connection via setCurrentVersion. getNextPanelDescriptor depends on the connection's
 * manual-update flag and, through isExternalBatteryConnected, on a battery setting read from the
 * device.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

import java.text.MessageFormat;
import java.util.Map;

public class FWToolFirmwareDetailsDescriptionPanelDscr extends
		FWToolWizardPanelDescriptor {
	
	/**
	 * Registered as this descriptor's id in the constructor; the navigation methods return other
	 * panels' ids as plain strings.
	 */
	public static final String IDENTIFIER = "FIRMWARE_DETAILS_PANEL";

	FWToolFirmwareDetailsDescriptionPanel panel;	
	/**
	 * Fetched once at construction, so every callback works on the same connection object and its
	 * mutable flags.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public FWToolFirmwareDetailsDescriptionPanelDscr() {
		
		panel = new FWToolFirmwareDetailsDescriptionPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	@Override
	public Object getNextPanelDescriptor() {

		// On the manual-update path the welcome text is replaced, and the battery check decides
		// between the two follow-up panels.
		if (up.isManualUpdateRequired) {
			panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.28"));
			
			if(isExternalBatteryConnected()) {
				return "CADILLAC_BATTERY_PACK_CHECK";
			} else {
				return "CADILLAC_REMOVE_FRONT_PANEL";
			}

		} else {
			return "FIRMWARE_SELECTION_PANEL";
		}

	}

	@Override
	public Object getBackPanelDescriptor() {
				
		// USB connections go back to the license panel; any other connection goes back to port
		// selection.
		if (up instanceof USBConnection) {

			return "LICENSE_AGREEMENT_PANEL";

		} else {

			// Clears the flag on the shared connection before going back, so later panels see
			// false.
			up.isAuthenticationRequired = false;
			FWToolApp.theLogger.debugMsg("Authentication required:"
					+ up.isAuthenticationRequired);

			return "PORT_SELECTION_PANEL";

		}

	}

	@Override
	public void aboutToDisplayPanel() {

		// Read current firmware version.
		try {
			// The More Info button is shown only for microlink over serial or USB, and in that
			// case every usage from getUsages is logged with its current data.
			if (up.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UL_OVER_SERIAL
					|| up.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UL_OVER_USB) {
				panel.getMoreInfoButton().setVisible(true);
				// Do a few test reads
				{
					FWToolApp.theLogger.debugMsg("UPS Data:");
					FWToolApp.theLogger.debugMsg("----------------------------");
					Map<String, Usage> all = up.getUsages();
					// log all data
					for (String s : all.keySet()) {
						Usage u = all.get(s);
						FWToolApp.theLogger.debugMsg(u.getFQUN() + " = "
								+ String.copyValueOf(up.getData(s)));
					}
					FWToolApp.theLogger.debugMsg("----------------------------");
				}
			} else {
				FWToolApp.theLogger.debugMsg("FWToolFirmwareDetailsDescriptionPanelDscr - not communicating via uL -> disabling show more information button.");
				panel.getMoreInfoButton().setVisible(false);
			}
			// The UPS version comes from connection data for microlink mechanisms, or from
			// getUSBUsage for a USBConnection; otherwise nothing is assigned and the slot keeps
			// its earlier value.
			if (up.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UL_OVER_SERIAL
					|| up.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UL_OVER_USB) {
				// get FW version and load labels

				panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()] = new String(
						up.getData("2:4.9.3:10[0].2:4A"));
			} else if (up instanceof USBConnection) {
				String tmpFW = "00:00:FF86:79";
				USBConnection USBDevice = ((USBConnection) up);
				panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()] = (String) USBDevice
						.getUSBUsage(tmpFW, 0);

			} else {
				FWToolApp.theLogger.debugMsg("Non-mircolink Non-USB");
			}

			// A non-empty version becomes the label text (message prefix plus version), appended
			// to the welcome text that is formatted with the serial port; if the version is empty,
			// a USBConnection shows its model string instead.
			panel.kFirmwareVersion = panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()];
			if (panel.kFirmwareVersion != null
					&& !panel.kFirmwareVersion.isEmpty()) {
				panel.setKFirmwareVersion(Messages.getString("FWToolFirmwareDetailsDescriptionPanelDscr.1")
						+ panel.kFirmwareVersion);
				panel.setJWelcomeText(MessageFormat.format(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.1"),
						up.getkSerialPort()));
				panel.getJWelcomeText().append(panel.getKFirmwareVersion());

				FWToolApp.theLogger.debugMsg("Current firmware:"
						+ panel.kFirmwareVersion);
				FWToolApp.theLogger.debugMsg("Communication link connected");
			} else {
				if (up instanceof USBConnection) {
					USBConnection USBDevice = ((USBConnection) up);
					String model = USBDevice.getModelString();
					panel.setKFirmwareVersion(Messages.getString("FWToolFirmwareDetailsDescriptionPanelDscr.2")
							+ model);
					panel.setJWelcomeText(MessageFormat.format(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.1"),
							up.getkSerialPort()));
					panel.getJWelcomeText().append(panel.getKFirmwareVersion());
				}
			}
			if (getFWToolWizard().getNextFinishButtonEnabled()) {

				getFWToolWizard().setNextFinishButtonFocus();
			}
			FWToolApp.theLogger
					.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()]);
			// COM and UBL are read unconditionally from indexes 1 and 2, whatever the transfer
			// mechanism.
			panel.currentFWVersion[FWToolBasePanel.Pos.COM.ordinal()] = new String(
					up.getData("2:4.9.3:10[1].2:4A"));
			FWToolApp.theLogger
					.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.COM.ordinal()]);
			panel.currentFWVersion[FWToolBasePanel.Pos.UBL.ordinal()] = new String(
					up.getData("2:4.9.3:10[2].2:4A"));
			FWToolApp.theLogger
					.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.UBL.ordinal()]);

			// enable if cbl info is available
			char[] cblVersion = up.getData("2:4.9.3:10[3].2:4A");
			// The CBL slot is set only when data comes back; otherwise it keeps its previous
			// value.
			if (cblVersion != null) {
				panel.currentFWVersion[FWToolBasePanel.Pos.CBL.ordinal()] = new String(cblVersion);
			}
			FWToolApp.theLogger
					.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.CBL.ordinal()]);
			// Passes the whole version array, indexed by FWToolBasePanel.Pos ordinals, to the
			// connection.
			up.setCurrentVersion(panel.currentFWVersion);

		} catch (Exception e) {
			// Any exception ends the remaining reads, so setCurrentVersion is skipped and values
			// already assigned stay in place.
			FWToolApp.theLogger.errorMsg("device not yet detected."
					+ "stopping slave engine");

		}
	}
	
	/**
	 * Returns false unless the microlink slave has started. A null reading leaves "0", which gives
	 * one byte, fails the length-2 check and leaves the value at 0, so the result is false. Only a
	 * two-byte reading is decoded as an unsigned integer, and any non-zero result means true.
	 */
	private boolean isExternalBatteryConnected() {
		
		String ret_str4 = "0";
		int externalbattery = 0;
		
		if(up.is_uLSlave_started) {
			char[] batterySetting = up.getData("2:4.5.1F");
			if(batterySetting!= null) {
				ret_str4 = new String(batterySetting); 
			}
			// Non-zero => external battery connected, 0 => not connected
				
			UtilType.byteArrayToHexString(ret_str4.getBytes());
				
				byte [] bytearray = ret_str4.getBytes();
				
				if(bytearray.length == 2) {
					externalbattery = UtilType.unsignedTwoByteArrayToInt(bytearray);
					FWToolApp.theLogger.debugMsg("Value for External Battery Setting:"+externalbattery);
				}
				
				if(externalbattery != 0) {
					FWToolApp.theLogger.debugMsg("External battery is connected");
					return true;
				} else {
					FWToolApp.theLogger.debugMsg("External battery is not connected");
					return false;
				}
						
		} else {
			return false;
		}
		
	}
	
}
