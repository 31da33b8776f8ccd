/*
 * Finds the first USB power device, opens it, classifies it by product ID, and chooses how
 * firmware files will reach it from the usage paths it supports, all during construction.
 * connect() then starts a SlaveEngine on the fixed "USB" port and waits in one-second ticks for
 * is_uLSlave_started to turn true, reporting progress as it goes. Most other public methods
 * forward usage reads and writes, packet reads and Xmodem writes to the held UsbUps, and return
 * null or false when no device is held. initUSBDevice sets theUSBDevice, theFileXferMechanism and
 * kMicrolinkId, and the rest of the class reads them, so it must have run first.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.obmenix.microlink.fwtool.panel.FWToolUpgradeStatusPanel;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.CommParameters;

import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

/**
 * USBConnection extends from UPSConnection. The goal of this class is to get connected to the
 * UPS through USB connection. This class instantiates the microlink slave engine on the USB port.
 */
public class USBConnection extends UPSConnection {

	private final static String kProtocolID = String.valueOf(4);
	private final static String kSerialPortKey = "SerialPort";
	private final static String kSerialPort = "USB";
	// Microlink related usages.
	public final static String kAPCFileTransferSettingBitmask = "00:00:FF86:F2";
	public final static String kAPCFileTransferSetting = "00:00:FF86:F3";
	public final static String kAPCFileTransferToMasterCommandBitmask = "00:00:FF86:F4";
	public final static String kAPCFileTransferToMasterStatus = "00:00:FF86:F6";
	public final static String kAPCFileTransferToMasterCommand = "00:00:FF86:F7";
	public final static String kAPCFileTransferToMasterRX = "00:00:FF86:FA"; // For OEM Bootloader
	public final static String kAPCFileTransferToMasterTX = "00:00:FF86:FB"; // For OEM Bootloader

	public final static String kAPCMicroLinkMasterRX = "00:00:FF86:FC";
	public final static String kAPCMicroLinkMasterTX = "00:00:FF86:FD";

	public final static String kAPCFileTransferUSBMasterTX = "00:00:FF86:F1";
	public final static String kAPCiUSBFirmwareRevision = "00:00:FF86:79";

	/**
	 * Bit in the command bitmask that must be set before switchToBootLoaderMode starts the
	 * usage-driven bootloader activation.
	 */
	private final static int kStartUsbFileXferBit = 0x2;
	// String parsing related
	private final static String kID = "ID";
	private final static String kFW = "FW";
	private final static String kSlash = "/";

	/**
	 * Compared against the low 16 bits of the device PID in initUSBDevice; either value marks the
	 * device NonUps, and any other PID marks it UPS.
	 */
	private final static int kEFFICIENT_HOME_DEVICE_NON_UPS_PID = 0xdffe;
	private final static int kSE_DFU_DEVICE_NON_UPS_PID = 0xeffe;

	/**
	 * Type codes handed to UsbUps get and set; resetUSBDevice and initiateDriverlessOperation
	 * write with kTypeValue, and switchToBootLoaderMode reads with kTypeBitmask.
	 */
	public final static int kTypeValue = 1;
	public final static int kTypeString = 0;
	public final static int kTypeButton = 2;
	public final static int kTypeBitmask = 3;
	/**
	 * Static, so every instance shares it; it is 0 until initUSBDevice finds a device, then 1 for
	 * NonUps and 2 for UPS, as set by the latest such call.
	 */
	public static int deviceFlag;

	private ConnectionInterface.DeviceType theDeviceType = ConnectionInterface.DeviceType.UNKNOWN;
	/**
	 * First device of the latest enumeration; null when none was found, or after closeUSBDevice
	 * closed an open one.
	 */
	private UsbUps theUSBDevice;
	private int theDevicePID = 0;
	/**
	 * Caches only a positive answer from doesUsbSupportFileTranfer.
	 */
	private boolean driverlessOpSupported = false;

	/**
	 * Can throw FileTransferNotSupportedException out of initUSBDevice, in which case no instance
	 * is returned.
	 */
	public USBConnection() throws FileTransferNotSupportedException {
		FWToolApp.theLogger.errorMsg("USBConnection create");
		// Cleared so that getCallback builds a fresh client bound to this instance;
		// initSlaveEngine hands theClient to each SlaveEngine, so it must exist before connect().
		theClient = null;
		initUSBDevice(true);
		getCallback();

	}

	@Override
	public boolean verifySerialPort() {
		// Enumeration is retried only while no device is held; a held device is not re-checked
		// here.
		if (theUSBDevice == null) {
			initUSBDevice(true);
		}
		return theUSBDevice != null ? true : false;
	}

	@Override
	public boolean connect() {

		// Always a single entry, so initSlaveEngine gives this port the whole 40-unit progress
		// span.
		ArrayList<String> usb_port = new ArrayList<String>(1);
		usb_port.add(kSerialPort);
		return initSlaveEngine(usb_port);
	}

	@Override
	public IMicroLinkSlaveClient getCallback() {
		if (theClient == null) {
			theClient = new CallbackSlaveUpdateClient(this);
			return theClient;
		}
		return theClient;

	}

	@Override
	public boolean initSlaveEngine(ArrayList<String> comport) {
		// Rebuilt on every call, so nothing from an earlier attempt carries over.
		theCommParameters = new CommParameters(kProtocolID, new String[] { kSerialPortKey });

		// A running engine is stopped before any new one is created, including when comport turns
		// out to be null.
		if (is_uLSlave_started) {
			FWToolApp.theLogger.debugMsg("Stopping slave engine");
			theSlaveEngine.stopSlaveEngine();
			FWToolApp.theLogger.debugMsg("Slave engine stopped");

		}

		if (comport == null) return false;
		// The 40 progress units are split evenly between ports: one port gets 40, four ports get
		// 10 each, and value moves on by that amount after each port that fails.
		float increment = (float) 40 / (float) comport.size();
		float value = 0;
		for (int i = 0; i < comport.size(); i++) {
			if (comport.get(i) != null) {
				// Reset so that the wait below only ends on a detection made during this attempt.
				is_uLSlave_started = false;
				FWToolApp.theLogger.debugMsg("searching the USB port for an APC device.");

				updateStatus(
						MessageFormat.format(Messages.getString("UPSConnection.3"), comport.get(i)), value); //$NON-NLS-1$
				theCommParameters.setCommProperty(kSerialPortKey, kSerialPort);
				try {

					// A new engine is made for every port attempt, using the client from
					// getCallback.
					theSlaveEngine = new SlaveEngine(theClient, null, new ComponentID("FWTool"));

					theSlaveEngine.startSlaveEngine(theCommParameters, null);
					FWToolApp.theLogger
							.debugMsg("Waiting for device detection on the USB Port");
					int jTimer = 0;
					// Progress per one-second tick. If the timeout were 20, one port would add 2
					// per tick; the loop test lets jTimer reach timeout + 1, so up to 21 ticks
					// run.
					float ctr = increment
							/ (float) FWToolConstants.microlinkClientConnectTimeout;
					while (!is_uLSlave_started
							&& (jTimer <= FWToolConstants.microlinkClientConnectTimeout)) {
						FWToolApp.theLogger.debugMsg(".");
						jTimer++;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// Restores the interrupt flag and stops waiting; the
							// is_uLSlave_started check below still decides the outcome.
							Thread.currentThread().interrupt();
							break;
						}

						updateStatus(MessageFormat.format(
								Messages.getString("UPSConnection.3"), getkSerialPort()), value + //$NON-NLS-1$
								(jTimer * ctr));

					}

					// The first port that reports a start ends the port loop, and value is not
					// advanced for it.
					if (is_uLSlave_started) {
						FWToolApp.theLogger.debugMsg("Found a device on " + getkSerialPort());
						updateStatus(MessageFormat.format(
								Messages.getString("UPSConnection.11"), getkSerialPort())); //$NON-NLS-1$
						break;
					}

					FWToolApp.theLogger.debugMsg("Could not detect device,"
							+ "Stopping slave engine");
					// The undetected engine is stopped before the next port gets its own engine.
					theSlaveEngine.stopSlaveEngine();
					updateStatus(MessageFormat.format(
							Messages.getString("UPSConnection.9"), getkSerialPort())); //$NON-NLS-1$

				} catch (Exception c) {

					// Any exception while creating or starting the engine lands here; the engine
					// is stopped if one was made, and the loop goes on to the next port.
					FWToolApp.theLogger.errorMsg("Error starting slave engine");
					if (theSlaveEngine != null) theSlaveEngine.stopSlaveEngine();
					updateStatus(MessageFormat.format(
							Messages.getString("UPSConnection.13"), getkSerialPort())); //$NON-NLS-1$
				}
				value += increment;
			} else
				FWToolApp.theLogger.errorMsg("The comport value is null ");
		}
		// True only if the engine of some port reported a start within its wait.
		return is_uLSlave_started;
	}

	@Override
	public String getkSerialPort() {
		return kSerialPort;
	}

	@Override
	public ConnectionInterface.DeviceType getDeviceType() {
		return theDeviceType;
	}

	public int getMicrolinkID() {
		return kMicrolinkId;
	}

	public String getModelString() {
		String result = "Unknown";
		// Returns "Unknown" when no device is held.
		if (theUSBDevice != null) result = theUSBDevice.getModelString();
		return result;
	}

	public Object getUSBUsage(String aPath, int aType) {
		Object result = null;
		if (theUSBDevice != null) result = theUSBDevice.get(aPath, aType);
		return result;
	}

	public boolean setUSBUsage(String aPath, String aValue, int aType) {
		boolean result = false;
		if (theUSBDevice != null) result = theUSBDevice.set(aPath, aValue, aType);
		return result;
	}

	public boolean areMicrolinkUsagesPresent() {
		boolean result = false;
		if (theUSBDevice == null) {
			FWToolApp.theLogger.debugMsg("areMicrolinkUsagesPresent() - "
					+ "theUSBDevice is null returning false");
			result = false;
		} else {
			// Both Microlink master usages must be present; one alone gives false.
			result = theUSBDevice.isUsageSupported(kAPCMicroLinkMasterTX)
					&& theUSBDevice.isUsageSupported(kAPCMicroLinkMasterRX);
		}
		return result;
	}

	public ByteBuffer readUSBpacket() {
		ByteBuffer result = null;
		if (theUSBDevice != null) result = theUSBDevice.readUsbPacket();
		return result;
	}

	public boolean writeXmodemPacket(byte aMessage[], int aPacketNumber) {
		boolean result = false;
		if (theUSBDevice != null) result = theUSBDevice.writeXmodemPacket(aMessage, aPacketNumber);
		return result;
	}

	public boolean areUsbFilexferUsagesPresent() {
		boolean result = false;
		if (theUSBDevice == null) {
			FWToolApp.theLogger.debugMsg("areUsbFilexferUsagesPresent() - "
					+ "theUSBDevice is null returning false");
			result = false;
		} else {
			// All five file-transfer usages must be present for true.
			result = theUSBDevice.isUsageSupported(kAPCFileTransferToMasterCommand)
					&& theUSBDevice.isUsageSupported(kAPCFileTransferToMasterStatus)
					&& theUSBDevice.isUsageSupported(kAPCFileTransferToMasterCommandBitmask)
					&& theUSBDevice.isUsageSupported(kAPCFileTransferSetting)
					&& theUSBDevice.isUsageSupported(kAPCFileTransferSettingBitmask);
		}
		return result;
	}

	public boolean doesUsbSupportFileTranfer() {
		boolean result = false;
		if (theUSBDevice == null) {
			FWToolApp.theLogger.debugMsg("doesUsbSupportFileTranfer() - "
					+ "theUSBDevice is null returning false");
		} else {
			// Once true, the answer stays true for this instance without asking the device again;
			// while false, the device is queried on each call, and with no device the cached value
			// is returned.
			if (false == driverlessOpSupported) {
				driverlessOpSupported = theUSBDevice.isUsageSupported(kAPCFileTransferUSBMasterTX);
			}
		}
		result = driverlessOpSupported;
		return result;
	}

	public boolean areUsbBootLoaderUsagesPresent() {
		boolean result = false;
		if (theUSBDevice == null) {
			FWToolApp.theLogger.debugMsg("areUsbBootLoaderUsagesPresent() - "
					+ "theUSBDevice is null returning false");
			result = false;
		} else {
			// Both bootloader RX and TX usages are required.
			result = theUSBDevice.isUsageSupported(kAPCFileTransferToMasterRX)
					&& theUSBDevice.isUsageSupported(kAPCFileTransferToMasterTX);
		}
		return result;
	}

	public boolean switchToBootLoaderMode(FWToolUpgradeStatusPanel anUpgradeStatusPanel) {
		boolean result = false;
		boolean in_bootloader_mode = false;
		if (theUSBDevice == null) {
			FWToolApp.theLogger.debugMsg("switchToBootloaderMode() - "
					+ "theUSBDevice == null");
			return false;
		}

		// Bootloader usages already being present means the bitmask check is skipped and the state
		// machine starts at WAIT_FOR_INT_TRAFFIC.
		if (areUsbBootLoaderUsagesPresent()) {
			FWToolApp.theLogger.debugMsg("switchToBootloaderMode() - "
					+ "Device is already in bootloader Mode");
			in_bootloader_mode = true;
		}

		if (in_bootloader_mode) {
			result = (new USBBootLoaderActivation(anUpgradeStatusPanel,
					UsbBootloaderActivationState.WAIT_FOR_INT_TRAFFIC)).runStateMachine();
		} else if (theFileXferMechanism == ConnectionInterface.FileXferMechanism.USB_UPDATE_USAGES) {
			// read the command bitmask before dropping to bootloader
			Object bit_mask = getUSBUsage(kAPCFileTransferToMasterCommandBitmask,
					USBConnection.kTypeBitmask);
			// A non-Integer result, such as the null that getUSBUsage gives with no device, leaves
			// result false and starts no activation.
			if (bit_mask instanceof Integer) {
				// Example: a mask of 0x3 has bit 0x2 set and goes on to activation; a mask of 0x5
				// lacks it and returns false.
				if ((((Integer) bit_mask) & (kStartUsbFileXferBit)) != (kStartUsbFileXferBit)) {
					FWToolApp.theLogger.debugMsg("switchToBootloaderMode() - "
							+ "CommandBitMask incorrect: " + bit_mask);
					return false;
				}
				result = (new USBBootLoaderActivation(anUpgradeStatusPanel, null)).runStateMachine();
			}
		} else if (theFileXferMechanism == ConnectionInterface.FileXferMechanism.UL_OVER_USB) {
			FWToolApp.theLogger.debugMsg("Using Microlink to switch to BLM");
		} else {
			FWToolApp.theLogger.debugMsg("switchToBootloaderMode() - "
					+ "FileXferMechanism not supported: " + theFileXferMechanism);
		}
		return result;
	}

	public void reInitUSBDevice() {
		FWToolApp.theLogger.errorMsg("reinit usb device");
		// Re-enumerates without closing the current handle first, unlike
		// reInitUSBDeviceafterclosing.
		initUSBDevice(false);
	}

	/**
	 * Called by USBMonitorThread whenever isPowerDeviceConnected reports false.
	 */
	public void reInitUSBDeviceafterclosing() {
		if ((null != theUSBDevice) && (true == theUSBDevice.isPowerDeviceOpen())) {
			theUSBDevice.closePowerDevice();
		}
		initUSBDevice(false);
	}

	public void closeUSBDevice() {
		// The reference is dropped only when the device was open at the time of the call.
		if ((null != theUSBDevice) && (true == theUSBDevice.isPowerDeviceOpen())) {
			theUSBDevice.closePowerDevice();
			theUSBDevice = null;
		}
	}

	public void resetUSBDevice() {
		FWToolApp.theLogger.debugMsg("resetUSBDevice");

		// close the device
		if ((null != theUSBDevice) && (true == theUSBDevice.isPowerDeviceOpen())) {
			theUSBDevice.closePowerDevice();
		}

		// re-enumerate and find the device
		ApcUsb usb_accessor = new ApcUsb(null);
		// Takes the first device just as initUSBDevice does, but skips the PID classification and
		// the choice of transfer mechanism.
		usb_accessor.resetPowerDeviceList();
		usb_accessor.enumPowerDevices();
		Vector<UsbUps> usb_devices = usb_accessor.getAllDevices();
		if (usb_devices.size() > 0) {
			theUSBDevice = usb_devices.get(0);
		}

		if (null != theUSBDevice) {
			theUSBDevice.openPowerDevice();
			// Writes 0 to the same usage that initiateDriverlessOperation sets to 1.
			boolean b = setUSBUsage(USBConnection.kAPCFileTransferUSBMasterTX,
					String.valueOf(0x0), USBConnection.kTypeValue);
			FWToolApp.theLogger.debugMsg("0 byte was written on the UPS to reset it back: " + b);
		}
		FWToolApp.theLogger.debugMsg("resetUSBDevice Done");
	}

	/**
	 * Synchronized on the same instance as initUSBDevice, so a check from the monitor thread never
	 * runs while theUSBDevice is being replaced.
	 */
	public synchronized boolean isPowerDeviceConnected() {
		boolean result = false;
		if ((null != theUSBDevice) && (true == theUSBDevice.isPowerDeviceOpen())) {
			result = theUSBDevice.isPowerDeviceConnected();
		}
		return result;
	}

	private synchronized void initUSBDevice(boolean alogDebugEnabled)
			throws FileTransferNotSupportedException {

		alogDebugEnabled = true;

		// The device list is reset and then enumerated, the same order resetUSBDevice uses.
		ApcUsb usb_accessor = new ApcUsb(null);

		usb_accessor.resetPowerDeviceList();
		usb_accessor.enumPowerDevices();
		Vector<UsbUps> usb_devices = usb_accessor.getAllDevices();

		if ((null == usb_devices) || (usb_devices.size() < 1)) {
			logDebug(alogDebugEnabled, "No APC devices found on the USB Port.");
		} else {
			logDebug(alogDebugEnabled, String.format(
					"%d APC devices found on the USB Port.", usb_devices.size()));
		}

		// if more than 1 device is present, we'll just work with first
		if (usb_devices.size() > 0) {
			// Only the first device is used; any others are ignored.
			theUSBDevice = usb_devices.get(0);
		} else {
			theUSBDevice = null;
		}

		if (null != theUSBDevice) {

			logDebug(alogDebugEnabled, String.format(
					"USB device (SN: %s) device path = %s", theUSBDevice.getSerialNumber(),
					theUSBDevice.getDevicePath()));

			theUSBDevice.openPowerDevice();
			// Keeps only the low 16 bits, so a PID that arrives with higher bits set still matches
			// 0xdffe or 0xeffe.
			theDevicePID = (theUSBDevice.getPID() & 0xFFFF);
			if ((theDevicePID == kEFFICIENT_HOME_DEVICE_NON_UPS_PID)
					|| (theDevicePID == kSE_DFU_DEVICE_NON_UPS_PID)) {
				theDeviceType = ConnectionInterface.DeviceType.NonUps;
				deviceFlag = 1;
			} else {
				theDeviceType = ConnectionInterface.DeviceType.UPS;
				deviceFlag = 2;
			}
			logDebug(alogDebugEnabled, String.format(
					"initUSBDevice() - PID = 0x%04x -> theDeviceType = %s", theDevicePID,
					theDeviceType));

			// Read once here and reused by the branches below.
			boolean usb_file_xfer_usages_present = areUsbFilexferUsagesPresent();

			// Example: Microlink and file-transfer usages on a NonUps device skip the second
			// branch and end in USB_UPDATE_USAGES; Microlink usages without the file-transfer ones
			// throw.
			if (areMicrolinkUsagesPresent() && !usb_file_xfer_usages_present) {
				logDebug(alogDebugEnabled, "Usage not present for initiating "
						+ "file transfer through USB");
				throw new FileTransferNotSupportedException("Usage not present"
						+ " for initiating file transfer through USB");
			} else if (areMicrolinkUsagesPresent() && usb_file_xfer_usages_present
					&& (theDeviceType == ConnectionInterface.DeviceType.UPS)) {
				// Can throw as well, when the USB master TX usage is missing; on success it sets
				// UL_OVER_USB.
				initiateDriverlessOperation();
			} else if (usb_file_xfer_usages_present || areUsbBootLoaderUsagesPresent()) {
				theFileXferMechanism = ConnectionInterface.FileXferMechanism.USB_UPDATE_USAGES;
			} else {
				theFileXferMechanism = ConnectionInterface.FileXferMechanism.UNKNOWN;
			}
			logDebug(alogDebugEnabled, "theFileXferMechanism: " + theFileXferMechanism);

			String model_string = theUSBDevice.getModelString();
			// Becomes 0 when the model string has no usable ID.
			kMicrolinkId = parseModelString(model_string);
			logDebug(alogDebugEnabled, "initUSBDevice() - model string: " + model_string
					+ " kMicrolinkId: " + kMicrolinkId);
		}
	}

	private void logDebug(boolean aLogDebug, String aDebugMsg) {
		// Writes only when the flag is true.
		if (aLogDebug) {
			FWToolApp.theLogger.debugMsg(aDebugMsg);
		}
	}

	/**
	 * Needs the USB master TX usage and writes 1 to it; resetUSBDevice writes 0 to the same usage.
	 */
	public void initiateDriverlessOperation() throws FileTransferNotSupportedException {
		FWToolApp.theLogger.debugMsg("initiateDriverlessOperation()");
		if (!doesUsbSupportFileTranfer()) {
			throw new FileTransferNotSupportedException("Usage not present for"
					+ " initiating file transfer through USB");
		}

		boolean b = setUSBUsage(USBConnection.kAPCFileTransferUSBMasterTX, String.valueOf(0x1),
				USBConnection.kTypeValue);
		FWToolApp.theLogger.debugMsg("1 byte was written on the UPS to make it APC device: " + b);

		theFileXferMechanism = ConnectionInterface.FileXferMechanism.UL_OVER_USB;
	}

	/**
	 * Returns the digits after "ID" from the last "/"-separated part that yields any, or 0.
	 */
	private int parseModelString(String aModelString) {
		int result = 0;
		int first_digit = -1;
		int last_digit = -1;

		// Assumes model string of the form:
		// UPS Model /FW:UPSe03.9 / ID=21

		// Parts containing "FW" are skipped even if they contain "ID".
		// If no "ID" is found returns 0.
		// only the first run of digits after "ID" is taken to be ID.

		if (aModelString == null) {
			FWToolApp.theLogger.debugMsg("parseModelString()- null passed in returning 0.");
			return result;
		}

		// Parse "ID=xx" string from model string.
		String[] modelstring_array = aModelString.split(kSlash);
		// Example: "Model X / ID=21 17" gives the parts "Model X " and " ID=21 17".
		for (String sub_str : modelstring_array) {
			// The match is case-sensitive, so "id=27" yields 0.
			if (sub_str.contains(kID) && !sub_str.contains(kFW)) {
				first_digit = -1;
				last_digit = -1;
				// A part holding "ID" twice splits into more than two pieces and is skipped.
				String[] id_string_array = sub_str.split(kID);
				if (2 == id_string_array.length) {
					// Example: "=21 17" has digits at 1 and 2 and gives 21; "=-21" also gives 21,
					// because the minus sign is not a digit; "=test14test15" gives 14.
					for (int i = 0; i < id_string_array[1].length(); i++) {

						if (Character.isDigit(id_string_array[1].charAt(i))) {
							if (-1 == first_digit) {
								first_digit = i;
							}
							last_digit = i;
						} else {
							// stop at the first non-digit after the digits began
							if (-1 != first_digit) {
								break;
							}
						}
					}
				}
				if ((first_digit > -1) && (last_digit > -1)) {
					String id_string = id_string_array[1].substring(first_digit, last_digit + 1);
					try {
						// A later matching part overwrites this, so "FW:UPSID=24 / COM 2.1 / CBL
						// 5.1 / ID=27" yields 27.
						result = Integer.parseInt(id_string);
					} catch (NumberFormatException e) {
						// Reached when a digit run is too long for an int; the value returned is
						// whatever result held then, either 0 or an earlier part's ID.
						FWToolApp.theLogger.debugMsg(String.format(
								"parseModelString(%s) - Exception: %s", aModelString, e));
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Runs sample strings through parseModelString, but builds a USBConnection first, so real USB
	 * enumeration happens before any parsing. Expected results include "ID-21" → 21, "id=27" → 0,
	 * and "" or null → 0.
	 */
	public static void main(String[] args) {
		// Set before the constructor runs, because the constructor logs through
		// FWToolApp.theLogger.
		FWToolApp.theLogger = new Logger(false, true, true, false);

		USBConnection usb_conn = new USBConnection();
		FWToolApp.theLogger.debugMsg("Testing parseModelString()");

		String model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID-21";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID=21";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID:21";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID21";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID=-21";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID=219";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID=1";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID=test14test";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID=test14test15";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID=16 17";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "ID=655554 28 ";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / COM 2.1 / CBL 5.1 / ID=22";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSID=24 / COM 2.1 / CBL 5.1 / ID=27";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSID3.9 / ID=25";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe3.9 / id=27";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSID3.9 / test";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "Smart-UPS X 1200 FW:UPSe03.9 / ID-0";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = "";
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));

		model_string = null;
		System.out.println(String.format("parseModelString(%s) -> %d\n", model_string,
				usb_conn.parseModelString(model_string)));
	}
}
