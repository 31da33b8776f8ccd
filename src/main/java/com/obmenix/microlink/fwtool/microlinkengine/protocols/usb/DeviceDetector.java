/*
 * Finds the first connected USB UPS that reports a serial number and builds a USBDeviceIdentity
 * for it. detect clears the per-device result fields, asks the translator for a fresh device list
 * with any requested serial moved to the front, and then walks that list, calling getDeviceData on
 * each entry. getDeviceData points the shared translator at the entry's serial number before
 * reading the model name and both firmware revisions through data objects built over that same
 * translator, so the address must be set before those reads. The result fields are overwritten on
 * every pass, so after the loop they describe whichever entry was read last.
 */
package com.obmenix.microlink.fwtool.microlinkengine.protocols.usb;

import com.obmenix.microlink.fwtool.common.UsbUps;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.ds;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll.FirmwareRevisionDO;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll.ModelNameDO;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll.USBFirmwareRevisionDO;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.USBDeviceIdentity;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * <p>Title: <b>DeviceDetector</b></p>
 * <p>Description:
 * <br>Detects a connected USB UPS and builds its device identity.
 * </p>
 */

public class DeviceDetector implements IDeviceDetector
{
	// - Private data members. ----------------------------------------------------------------------------------------
	private String theDeviceID;

	/**
	 * Shared with the three data objects made in createSignalTypeDataObjects; getDeviceData
	 * switches its address to each candidate's serial number.
	 */
	private IUSBDeviceTranslator theDeviceTranslator;
	private IReadableDataObject theUpsModelNameDO;
	private IReadableDataObject theFirmwareRevDO;
	private IReadableDataObject theUSBFirmwareRevDO;
	/**
	 * Object IDs passed to getNonCachedData, each paired in getDeviceData with the data object of
	 * the same kind.
	 */
	private static final ObjectId kUpsFwId = ds.identification.FirmwareRevision.kOid;
	private static final ObjectId kUsbFwId = ds.identification.USBFirmwareRevision.kOid;
	private static final ObjectId kUpsModelId = ds.identification.ModelName.kOid;

	/**
	 * Results for the entry being examined. The model name and firmware fields are rewritten only
	 * when that entry has a serial number.
	 */
	private String theDecimalFWRev;
	private String theUSBFWRev;
	private String theUpsSerialNumber;
	private String theUpsModelName;



	// - Public methods 'n' constants. --------------------------------------------------------------------------------
	public DeviceDetector( IUSBDeviceTranslator aDeviceTranslator )
	{
		this.theDeviceTranslator = aDeviceTranslator;
		// The data objects keep the translator given here, so it must be stored before they are
		// created.
		this.createSignalTypeDataObjects();
	}

	@Override
	public USBDeviceIdentity detect( ICommParameters aCommParameterBundle, String aDeviceID )
	{
		USBDeviceIdentity new_device = null;

		// Cleared so that values from an earlier detect call cannot end up in this call's
		// identity.
		this.theDecimalFWRev = null;
		this.theUSBFWRev = null;
		this.theUpsSerialNumber = null;
		this.theUpsModelName = null;
		this.theDeviceID = aDeviceID;

		// If the translator enumerates no list, detect returns null straight away.
		Vector dev_list = this.setupDeviceList();
		if (dev_list == null)
		{
			return new_device;
		}

		// Walks in list order, so a device whose serial matches aDeviceID is tried first; the
		// first entry with both a serial and a model name wins and ends the loop.
		for (int i = 0; i < dev_list.size(); i++)
		{
			UsbUps dev_rec = (UsbUps) dev_list.elementAt( i );

			// Null entries are skipped rather than ending the scan.
			if (dev_rec == null)
			{
				continue;
			}
			if (M11Debug.Development)

			{
				M11Debug.log("Calling getDeviceData() - " + //$NON-NLS-1$
					"for device with DevicePath = " + dev_rec.getDevicePath()); //$NON-NLS-1$
			}
			// True only when the entry has a serial number; the call also overwrites the result
			// fields used below.
			if (this.getDeviceData( dev_rec ))
			{
				if ( this.theUpsSerialNumber == null
						|| this.theUpsModelName == null )
				{
					M11Debug.log( M11Debug.kSeverityCritical,
							"Detected device has null " + //$NON-NLS-1$
							"serialnumber/modelname, NOT creating device identity" ); //$NON-NLS-1$
				}
				else
				{
					if (M11Debug.Development)
					{
						M11Debug.log("Creating new USBDeviceIdentity - " + //$NON-NLS-1$
								"Serial Number" + this.theUpsSerialNumber + //$NON-NLS-1$
								" ModelName = " + this.theUpsModelName); //$NON-NLS-1$
					}
					// The firmware revisions may be null when those reads failed; they do not
					// block creating the identity.
					new_device = new USBDeviceIdentity( aCommParameterBundle,
							this.theUpsSerialNumber, this.theUpsModelName,
							this.theUSBFWRev, this.theDecimalFWRev );
					break;
				}
			}
		}

		// Null when no entry qualified.
		return new_device;
	}

	/**
	 * Reads the serial number from the enumerated record itself and the other three values from
	 * the device through the data objects. It returns false, skipping every device read, when the
	 * record has no serial.
	 */
	private boolean getDeviceData( UsbUps aDevice )
	{
		boolean ret_flag = true;

		this.theUpsSerialNumber = aDevice.getSerialNumber();
		if (M11Debug.Development)

		{
			M11Debug.log( "SerialNumber = " + this.theUpsSerialNumber ); //$NON-NLS-1$
		}
		// Set before the data object reads so they are issued for this entry; it is set even when
		// the serial is null.
		this.theDeviceTranslator.setDeviceAddress( this.theUpsSerialNumber );
		if ( this.theUpsSerialNumber == null)
		{
			ret_flag = false;
		}

		if (ret_flag)
		{
			this.theUpsModelName = this.getDeviceDataPoint( this.theUpsModelNameDO, kUpsModelId );
			if (M11Debug.Development)

			{
				M11Debug.log("UPS Modelname = " + this.theUpsModelName); //$NON-NLS-1$
			}

			if ( this.theUpsModelName == null )
			{
				// A missing model name becomes an empty string, so any entry with a serial number
				// comes back from here with a non-null model name.
				this.theUpsModelName = ""; //$NON-NLS-1$
			}
		}

		if (ret_flag)
		{
			this.theDecimalFWRev = this.getDeviceDataPoint( this.theFirmwareRevDO, kUpsFwId );
			// Each revision stays null if its read fails, and neither affects the return value.
			this.theUSBFWRev = this.getDeviceDataPoint( this.theUSBFirmwareRevDO, kUsbFwId );
			if (M11Debug.Development)
			{
				M11Debug.log("Decimal FW Revision = " + this.theDecimalFWRev); //$NON-NLS-1$
			}
		}

		return ret_flag;
	}

	/**
	 * Returns the value as a String, or null if the result reports an error or the read throws.
	 * Any exception, including a failed cast of a non-String value, is caught and only logged when
	 * M11Debug.Development is set.
	 */
	private String getDeviceDataPoint( IReadableDataObject aDO, ObjectId anOid )
	{
		String ret_str = null;

		try
		{
			GetResult result = aDO.getNonCachedData( anOid );

			if ( result.hasError() )
			{
				if (M11Debug.Development)
				{
					M11Debug.log("DO: " + aDO.getDataObjectName() + //$NON-NLS-1$
							" Error" ); //$NON-NLS-1$
				}
			}
			else
			{
				ret_str = ( String ) result.getValue();
			}

		}
		catch (Exception ex)
		{
			if (M11Debug.Development)
			{
				M11Debug.log("DO: " + aDO.getDataObjectName() + " Exception: " + ex ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		return ret_str;
	}

	private Vector setupDeviceList()
	{
		// reset discards the translator's enumerator and enumerates again, so the following
		// enumerateDevices call returns a current list.
		this.theDeviceTranslator.reset();

		Vector ret_list = this.theDeviceTranslator.enumerateDevices();

		// move the requested device to the front of the list
		if ( this.theDeviceID != null && ret_list != null )
		{
			UsbUps list_elem = null;
			// Example: the list [A, B, C], where C's serial equals theDeviceID, becomes [C, A, B].
			// Only the first match moves and the others keep their order; a null ID or no match
			// leaves the list as it is.
			for (int i = 0; i < ret_list.size(); i++)
			{
				list_elem = (UsbUps) ret_list.elementAt( i );
				if ( this.theDeviceID.equals( list_elem.getSerialNumber() ) )
				{
					ret_list.removeElementAt( i );
					ret_list.insertElementAt( list_elem, 0 );
					break;
				}
			}
		}
		return ret_list;
	}

    /**
     * This method creates the signal type data objects used in detection.
     *
     */
	public void createSignalTypeDataObjects()
    {
		// Calling this again replaces all three data objects with new ones over the current
		// translator.
		this.theUpsModelNameDO = new ModelNameDO( this.theDeviceTranslator );
		this.theFirmwareRevDO = new FirmwareRevisionDO( this.theDeviceTranslator );
		this.theUSBFirmwareRevDO = new USBFirmwareRevisionDO( this.theDeviceTranslator );
    }
}
