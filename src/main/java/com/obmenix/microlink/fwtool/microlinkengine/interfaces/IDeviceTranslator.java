package com.obmenix.microlink.fwtool.microlinkengine.interfaces;

import com.obmenix.microlink.fwtool.microlinkengine.Row;
import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;

import java.io.IOException;

/**
 * <p>Title: <b>IDeviceTranslator</b></p>
 * <p>Description:
 * <br>This interface implements
 * all the functionality required by the MicroLink
 * engine. This includes opening and closing the devices,
 * writing data to the device, and reading data
 * from the device.
 * <br></p>
 */
public interface IDeviceTranslator
{

// - Public methods 'n' constants. --------------------------------------------

// Public Methods
	/**
	 * Open the device.
	 */
	void openDevice ();
	/**
	 * Close the device.
	 */
	void closeDevice ();
	/**
	 * Is the device open?
	 * @return <CODE>True</CODE> if the device is open
	 */
	boolean isDeviceOpen ();
	/**
	 * Read one row from the Microlink.
	 * @return one row
	 * @throws IOException -
	 * @throws com.obmenix.microlink.fwtool.microlinkengine.TimeoutException - timed out, couldn't read row
	 */
	Row	readRow ()
		throws IOException, TimeoutException;
	/**
	 * Ask the device whether the Microlink is supported.
	 * @return <CODE>true</CODE> - Microlink *is* supported
	 */
	boolean isMicrolinkSupported ();
	/**
	 * Write a single byte command to the device.
	 * @param aCommand - the command character
	 * @return <CODE>true</CODE> if success
	 */
	boolean writeSingleByteCommand (char aCommand);
	/**
	 * Write a multi-byte message to the device.
	 * @param aMessage - the message to send to the device
	 * @return <CODE>true</CODE> if success
	 */
	boolean writeMultiByteMessage (char[] aMessage);

// Public Constants
	int kInterPacketTimeout = 1000;
	int kFletcherCSumSize = 2;
	int kMicrolinkHeaderSize = 8;

}
