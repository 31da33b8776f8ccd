/*
 * Wraps a USB power-device enumerator and a single UsbUps handle for the device chosen by serial
 * number. The constructor calls reset, which drops any existing enumerator and enumerates again;
 * enumerateDevices then reuses that enumerator until the next reset. openDevice looks the device
 * up by the ID given to setDeviceAddress and opens it. Since theUps is assigned only there, the
 * write and read methods need a successful open first. lockDevice and unlockDevice pair a mutex
 * with open and close, so a device opened through lockDevice stays open only while the lock is
 * held.
 */
package com.obmenix.microlink.fwtool.microlinkengine.protocols.usb;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.ApcUsb;
import com.obmenix.microlink.fwtool.common.UsbUps;
import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceClosedException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceLockException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceOpenException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.InterruptException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Mutex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * <p>Title: <b>USBDeviceTranslator</b></p>
 * <p>Description:<br>
 * This class gives access to a USB UPS device:
 * enumerating, opening, closing, writing to
 * and reading from it.</p>
 * <br>
 *
 */

public class USBDeviceTranslator implements IUSBDeviceTranslator
{

// - Private data members. ----------------------------------------------------------------------------------------
	private ApcUsb theApcUsb;
	/**
	 * Handle for the chosen device. It is assigned only in openDevice and used directly by the
	 * write and read methods.
	 */
	private UsbUps theUps;
	private Vector<UsbUps> theUsbUpsDevices;
	/**
	 * True only after openPowerDevice has succeeded; closeDevice checks it so that a device that
	 * was never opened is not closed.
	 */
	private boolean theDeviceIsOpened = false;
	/**
	 * Taken in lockDevice and held until unlockDevice.
	 */
	private Mutex theLock = new Mutex();
	/**
	 * Serial number that openDevice uses to pick the device; if it is null, openDevice throws.
	 */
	private String theDeviceID = null;

// - Private constants. -------------------------------------------------------------------------------------------
    private static final int kDeviceResetInterval = 10000;

// - Public methods 'n' constants. --------------------------------------------------------------------------------

	/**
	 * Constructor
	 *
	 */
	public USBDeviceTranslator()
    {
       // Enumerates at construction, so openDevice can look devices up without a separate
       // enumerateDevices call.
       this.reset();
    }


	@Override
	public void setDeviceAddress( String aDeviceAddr )
	{
		this.theDeviceID = aDeviceAddr;
	}

	@Override
	public void closeDevice()
	{
		// Only a device this object opened gets closed; the flag is cleared and the message is
		// logged either way.
		if (this.theDeviceIsOpened)
		{
			this.theUps.closePowerDevice();
		}
		this.theDeviceIsOpened = false;
        FWToolApp.theLogger.infoMsg("power device is closed");
	}

	@Override
	public void reset()
	{
		// Dropping the enumerator makes enumerateDevices build and enumerate a new one instead of
		// returning the list it already holds.
		if( this.theApcUsb != null )
		{
			this.theApcUsb.resetPowerDeviceList();
			this.theApcUsb = null;
		}

		// Stores the fresh list; the log reports how many devices it holds.
		this.theUsbUpsDevices = this.enumerateDevices();
        FWToolApp.theLogger.debugMsg("There are(is) " + this.theUsbUpsDevices.size() + " usb ups devices connected");
	}

	@Override
    public Vector getAllowedValues(String anOid)
        throws InvalidObjectIdException
    {
        return null;
    }

	@Override
	public short getProductID()
	{
		return 0x00;
	}

	@Override
	public short getVendorID()
	{
		return 0x00;
	}

	@Override
    public Object queryDevice(String anOid)
        throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException
    {
		return null;
    }

	@Override
    public Object queryRange(String anOid)
        throws DeviceClosedException, DeviceLockException, InvalidObjectIdException
    {
		return null;
    }

	@Override
	public Vector<UsbUps> enumerateDevices()
	{
		// enumerate the devices
		if( this.theApcUsb == null )
		{
			// Created and enumerated lazily. Later calls skip this and return the list from the
			// existing enumerator until reset clears it.
			this.theApcUsb = new ApcUsb( null );
			this.theApcUsb.enumPowerDevices();
		}

        return this.theApcUsb.getAllDevices();
	}

    @Override
	public void openDevice() throws DeviceOpenException
    {
        // Does nothing when the device is already open, so a second call does not open it again.
        if( !this.theDeviceIsOpened )
         {
            if( this.theDeviceID == null )
            {
                throw new DeviceOpenException("Device ID reference is null"); //$NON-NLS-1$
            }	//endif

            // get a reference to the UPS device
            try
            {
                // Any lookup failure is reported as a DeviceOpenException naming the ID; the
                // original exception is only logged.
                this.theUps = this.theApcUsb.getPowerDevice( this.theDeviceID );
            }
            catch (Exception ex)
            {
                FWToolApp.theLogger.debugMsg("openDevice: " + this.theDeviceID + //$NON-NLS-1$
                        " not found\n " + ex.toString() ); //$NON-NLS-1$
                throw new DeviceOpenException(this.theDeviceID + " not found" );
            }	//end try-catch

            // A lookup that returns null is treated as a failure too.
            if( this.theUps == null )
            {
                FWToolApp.theLogger.debugMsg("openDevice: UPS reference is null"); //$NON-NLS-1$
                throw new DeviceOpenException("UPS reference is null"); //$NON-NLS-1$
            }	//endif

            // attempt to open the power device
            if( !this.theUps.openPowerDevice() )
            {
                FWToolApp.theLogger.debugMsg("openDevice: unable to open power " + //$NON-NLS-1$
                        "device " + this.theDeviceID ); //$NON-NLS-1$
                throw new DeviceOpenException("unable to open power device"); //$NON-NLS-1$
            }	//endif
            else
        	{
                FWToolApp.theLogger.infoMsg("power device is open");
        	}

            // Set only after the open succeeded, so a failed open leaves the object marked closed.
            this.theDeviceIsOpened = true;
        }	//endif
    }

	@Override
    public boolean isDeviceOpen()
    {
		return this.theDeviceIsOpened;
    }

	@Override
    public boolean pingDevice()
    {
        boolean ret_flag = true;

        try
        {
			// Waits kDeviceResetInterval, 10000 ms, without contacting the device, and returns
			// false only if the thread is interrupted during the wait.
			Thread.sleep( kDeviceResetInterval );
		}
		catch (InterruptedException ix)
		{
			ret_flag = false;
		}

        return ret_flag;
    }

	@Override
    public boolean validateValue(String anOid, Object aValue)
    {
		return false;
    }

	@Override
    public void writeToDevice(String anOid, Object aValue)
        throws DeviceLockException, DeviceClosedException, InvalidValueException,
            InvalidObjectIdException, CommunicationException
    {
    }

    @Override
	public void lockDevice() throws DeviceClosedException, InterruptException
    {
        // Blocks until the mutex is free, then opens the device while holding it.
        this.theLock.lock();

        try
        {
            this.openDevice();
        }
        catch( DeviceOpenException dox )
        {
            // The mutex is released before rethrowing so a failed open does not leave it held; the
            // error surfaces as a DeviceClosedException with the same message.
            this.theLock.unlock();
            throw new DeviceClosedException( dox.getMessage() );
        }	//end try-catch
    }

	@Override
    public void unlockDevice()
    {
        // Closes the device before releasing the mutex, so the next lock holder opens the device
        // itself.
        this.closeDevice();
        this.theLock.unlock();
    }

// Methods from java.lang.Object
	@Override
    protected void finalize()
    {
		// Releases the enumerator in the same way reset does, but does not enumerate again.
		if( this.theApcUsb != null )
		{
			this.theApcUsb.resetPowerDeviceList();
			this.theApcUsb = null;
		}
    }

// - Public methods 'n' constants. --------------------------------------------------------------------------------

	/**
	 * Send a multi-byte message to the device.
	 * @param aMessage - the message
	 * @throws CommunicationException -
	 */
	public void writeMultiByteMessage(byte[] aMessage)
	 	throws CommunicationException
	{
		// A false result becomes a CommunicationException with no detail. theUps must already have
		// been set by openDevice.
		if( !this.theUps.writeMultiByteMessage( aMessage ) )
	 	{
	 		throw new CommunicationException();
	 	}
	}

	/**
	 * Send a single byte command to the device.
	 * @param aCommand - the command byte
	 * @throws CommunicationException -
	 */
	public void writeSingleByteCommand( byte aCommand )
	 	throws CommunicationException
	{
		// Fails the same way as writeMultiByteMessage when the device reports false.
		if( !this.theUps.writeSingleByteCommand( aCommand ) )
	 	{
	 		throw new CommunicationException();
	 	}
	}

	/**
	 * Read a row from the UPS.
	 * @throws IOException -
	 * @throws TimeoutException -
	 * @return one row of data
	 */
	public byte[] readMicrolinkRow() throws IOException, TimeoutException
	{
		ByteBuffer buf = this.theUps.readMicrolinkRow();

		// A null buffer is turned into an IOException rather than a null return.
		if( buf == null )
		{
			throw new IOException( "native readMicrolinkRow returned null" );
		}

		// Copies capacity bytes starting at the buffer's position; with position 0 and capacity
		// 16, the row holds all 16 bytes.
		byte[] row_data = new byte[ buf.capacity() ];
		buf.get( row_data );

		return row_data;
	}
}
