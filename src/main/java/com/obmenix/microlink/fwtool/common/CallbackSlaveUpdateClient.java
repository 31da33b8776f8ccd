/*
 * Receives link-state updates from the slave engine and mirrors them into flags on the shared
 * UPSConnection, mainly is_uLSlave_started and lostConnection. Those flags then gate reading and
 * writing. getData, getUsage and getUsages read through the update object stored by
 * microlinkUpdate, so they return null until it has run. writeData builds a set message, queues it
 * on the connection's slave engine, checks its outcome and maps failure codes to log lines.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.microlinkengine.MicroLinkMessageException;
import com.obmenix.microlink.fwtool.microlinkengine.MicroLinkSetMessage;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CallbackSlaveUpdateClient implements
		IMicroLinkSlaveClient {

	/**
	 * Its public fields are shared state, written here and read by the connection and by this
	 * client's methods.
	 */
	UPSConnection upsConnectionObject = null;
	IMicrolinkUpdate iMicrolinkUpdateObject = null;

	CallbackSlaveUpdateClient(UPSConnection upc) {
		upsConnectionObject = upc;

	}

	public void microlinkUpdate(IMicrolinkUpdate aSeriesUpdate) {
		// Stored first, so later reads use the newest update even when no flag changes.
		iMicrolinkUpdateObject = aSeriesUpdate;
		
		// if a firmware upgrade is required or a special row is under test,
		// skip the model and authentication check and just go forward
		if (upsConnectionObject.isFirmwareUpgradeRequired()
				||  upsConnectionObject.isSpecialRow
				) {
			//If Firmware Upgrade is required dont check whether it is Valid Device
			if (!upsConnectionObject.is_uLSlave_started ) {
				 
				FWToolApp.theLogger.debugMsg("Discovered a device "
						+ aSeriesUpdate.getCommState());
				upsConnectionObject.is_uLSlave_started = true;
				upsConnectionObject.lostConnection = false;
			}
		} else {
			// if all is well the comm state should be 3
			if (!upsConnectionObject.is_uLSlave_started
					&& aSeriesUpdate.getCommState() == IMicrolinkUpdate.kCommStateEstablished
					&& upsConnectionObject.isAuthenticationSuccessful
				) {
				// Model name bytes are cleaned into printable text just for this log line; the
				// helper also logs it under "Version String".
				String deviceModel = setValueFromByteArray(aSeriesUpdate
						.getModelName().getBytes());
				FWToolApp.theLogger.debugMsg("Discovered Device Model: "
						+ deviceModel);
				upsConnectionObject.is_uLSlave_started = true;
				upsConnectionObject.lostConnection = false;
			}
		}

		// Special rows skip the snapshot read. Any exception from it is caught and only logged,
		// and the started flag stays set.
		if (upsConnectionObject.is_uLSlave_started && !upsConnectionObject.isSpecialRow) {
			char[] upsNameString;
				try 
				{

					upsNameString = aSeriesUpdate.getSnapshotValue("");
					System.out.print(upsNameString);
					
	                System.out.println("\nCommunication link connected");
				}
				catch (Exception e) 
				{
					FWToolApp.theLogger.errorMsg("Device not yet detected.stopping slave engine");
				}
		

		}

		// This check runs after the start checks, so in the firmware-upgrade case a
		// non-established update sets the started flag above and clears it again here in the same
		// call. Special rows are the exception.
		if (aSeriesUpdate.getCommState() != IMicrolinkUpdate.kCommStateEstablished 
				&& !upsConnectionObject.isSpecialRow 
				) {
			FWToolApp.theLogger
					.debugMsg("Communication with the device was lost or there is no device connected to the port");
			upsConnectionObject.is_uLSlave_started = false;
			
			upsConnectionObject.lostConnection=true;
		}

	}

	/**
	 * Replaces bytes outside the printable range with 0x20 (keeping tab, line feed
	 * and carriage return) and returns the trimmed UTF-8 string.
	 */
	public String setValueFromByteArray(byte[] aByteArray) {
		String theCachedReadableString = "Unknown";
		if (aByteArray != null) {
			for (int i = 0; i < aByteArray.length; i++) {
				// Masking makes the value 0 to 255; for example, byte -3 becomes 253, which is out
				// of range and replaced with a space.
				int ch = 0x00ff & aByteArray[i];
				if ((ch <= 31 || ch >= 253) && ch != '\t' && ch != '\n'
						&& ch != '\r') {
					// This changes the caller's array in place.
					aByteArray[i] = (byte) 0x20;
				}
			}
			try {
				theCachedReadableString = new String(aByteArray, "UTF-8");
				// trim also drops the substituted spaces at the ends; for example, bytes A, B,
				// 0x00, 0x00 become "AB  " and then "AB".
				theCachedReadableString = theCachedReadableString.trim();
				FWToolApp.theLogger.debugMsg("Version String:"
						+ theCachedReadableString);
				return theCachedReadableString;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				theCachedReadableString = "Unknown";
				return theCachedReadableString;
			}

		}
		// Reached only for a null array, which yields "Unknown".
		return theCachedReadableString;

	}

	public char[] getData(String usage) {
		// Returns null when the slave is not started, the usage is null, or no update has arrived
		// yet.
		if (upsConnectionObject.is_uLSlave_started) {
			if (usage != null && iMicrolinkUpdateObject != null) {
				return iMicrolinkUpdateObject.getSnapshotValue(usage);
			} else {
				FWToolApp.theLogger
						.debugMsg("Can not read data from device usage object is not available");
				return null;
			}

		} else {
			FWToolApp.theLogger
					.debugMsg("Can not read from device, communications is established");
			return null;
		}
	}

	public Usage getUsage(String usage) {
		Usage u = null;
		if (upsConnectionObject.is_uLSlave_started
				&& iMicrolinkUpdateObject != null) {
			try {
				u = iMicrolinkUpdateObject.getUsage(usage);
			} catch (NullPointerException n) {
				FWToolApp.theLogger
						.errorMsg("Null pointer exception while reading the usage");
				u = null;
			}
		} else {
			FWToolApp.theLogger
					.debugMsg("Can not read from UPS as slave is not connected or update object is not initialized");
		}
		return u;

	}

	public Map<String, Usage> getUsages() {
		Map<String, Usage> u = null;
		if (upsConnectionObject.is_uLSlave_started
				&& iMicrolinkUpdateObject != null) {
			try {
				u = iMicrolinkUpdateObject.getUsages();
			} catch (NullPointerException n) {
				FWToolApp.theLogger
						.errorMsg("Null pointer exception while reading the usage");
				u = null;
			}
		} else {
			FWToolApp.theLogger
					.debugMsg("Can not read from UPS as slave is not connected or update object is not initialized");
		}
		return u;

	}

	public synchronized boolean writeData(Usage u, char[] dt) {
		// data is used only for its length, so dt may hold at most 16 chars, and 17 is rejected.
		char[] data = new char[16];
		if (upsConnectionObject.is_uLSlave_started) {
			if (u != null && dt != null) {
				if (dt.length > data.length) {
					FWToolApp.theLogger
							.debugMsg("Write of data length " + dt.length
									+ " is > than max allowed " + data.length);
					return false;
				}
				try {
					FWToolApp.theLogger.infoMsg("Writing Usage "+u);
					for(int i=0;i<dt.length;i++){
						FWToolApp.theLogger.infoMsg(dt[i]+"");
					}
					FWToolApp.theLogger.infoMsg("Writing data");
					MicroLinkSetMessage message = new MicroLinkSetMessage(u, dt);
					upsConnectionObject.theSlaveEngine.queueMessage(message);

					boolean success = false;
					try {
						// The outcome is read right after queueing; any exception from it counts
						// as a failed write.
						success = message.wasSuccessful();
						FWToolApp.theLogger
								.debugMsg("Write returned successful = "
										+ success);
					} catch (Exception s) {
						FWToolApp.theLogger
								.errorMsg("Exception while writing to the usage: "
										+ s);
						return false;
					}
					if (!success) {
						// On failure, the extended info is read as an Integer error code, and null
						// means no code was given.
						Integer ml_err_code = (Integer) message
								.getExtendedInfo();
						if (ml_err_code == null) {
							FWToolApp.theLogger
									.debugMsg("Unknown usage write error");
						} else {
							switch (ml_err_code) {
							// kErrorCodeNone and kErrorCodeGeneral log the same text as the
							// default case.
							case MicroLinkSetMessage.kErrorCodeNone:
							case MicroLinkSetMessage.kErrorCodeGeneral:
								FWToolApp
										.theLogger
										.infoMsg("Unknown Microlink write error");
								break;
							case MicroLinkSetMessage.kErrorCodeNotMonitoring:
								FWToolApp
										.theLogger
										.infoMsg("Microlink Slave stopped");
								break;
							case MicroLinkSetMessage.kErrorCodeReadRowMismatch:
								FWToolApp
										.theLogger
										.infoMsg("Microlink Write / read mismatch");
								break;
							default:
								FWToolApp
										.theLogger
										.infoMsg("Unknown Microlink write error");
								break;

							}
						}
						return false;
					}
				} catch (MicroLinkMessageException e) {
					FWToolApp.theLogger.debugMsg("write to usage failed: " + e);
					for(int i=0;i<dt.length;i++){
						FWToolApp.theLogger.infoMsg(dt[i]+"");
					}
					return false;

				}
				// After a successful write, null is also queued on the slave engine before
				// returning true.
				upsConnectionObject.theSlaveEngine.queueMessage(null);
				return true;
			} else {
				FWToolApp.theLogger
						.debugMsg("Attempt to write to Usage which has null pointer");
				return false;
			}
		} else {
			FWToolApp.theLogger.debugMsg("Slave is not connected to UPS");
			return false;
		}

	}

	/**
	 * Throws NullPointerException if called before the first microlinkUpdate, because the update
	 * object is still null.
	 */
	public int getCommState() { 
		return iMicrolinkUpdateObject.getCommState();
	}
}
