package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;

public interface ConnectionInterface {
	
	public static enum FileXferMechanism{
		UNKNOWN, UL_OVER_USB, UL_OVER_SERIAL, USB_UPDATE_USAGES
	}
	
	public static enum DeviceType {
		UNKNOWN, UPS, NonUps
	}
	/**
	 * Execute command to verify the serial port
	 */
	public boolean verifySerialPort() throws Exception;
	
	/**
	 * Establish Connection
	 */
	public boolean connect() throws Exception;
	
	/**
	 * Write a usage
	 */
	public boolean writeData(Usage u, char[] dt);
	
	/**
	 * Get the usage
	 */
	public Usage getUsage(String usage);
	
	/**
	 * Read data from a usage
	 */
	public char[] getData(String usage);
	
	/**
	 * Get the communication status of the serial port
	 */
	int getCommState();

	public IMicroLinkSlaveClient getCallback();
	
	public DeviceType getDeviceType();

}
