package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceClosedException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceLockException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceOpenException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.InterruptException;

import java.util.Vector;

/**
 * Access to a USB device: enumerating, opening, locking, querying and writing it.
 * Data points are addressed by the string form of their object ids.
 */
public interface IUSBDeviceTranslator
{
    /** Selects the device to use by its serial number. */
    void setDeviceAddress(String aDeviceAddr);

    void openDevice() throws DeviceOpenException;

    void closeDevice();

    boolean isDeviceOpen();

    /** Drops the enumerated devices and enumerates them again. */
    void reset();

    /** @return the attached devices */
    Vector enumerateDevices();

    short getProductID();

    short getVendorID();

    boolean pingDevice();

    void lockDevice() throws DeviceClosedException, InterruptException;

    void unlockDevice();

    Object queryDevice(String anOid)
        throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException;

    Object queryRange(String anOid)
        throws DeviceClosedException, DeviceLockException, InvalidObjectIdException;

    Vector getAllowedValues(String anOid) throws InvalidObjectIdException;

    boolean validateValue(String anOid, Object aValue);

    void writeToDevice(String anOid, Object aValue)
        throws DeviceLockException, DeviceClosedException, InvalidValueException,
            InvalidObjectIdException, CommunicationException;
}
