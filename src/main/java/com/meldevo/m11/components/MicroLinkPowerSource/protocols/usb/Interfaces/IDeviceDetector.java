package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;

/**
 * Detects a connected device.
 */
public interface IDeviceDetector
{
    /**
     * @param aCommParameterBundle the communication settings
     * @param aDeviceID the serial number of the device to prefer, or null/empty
     * @return the identity of the detected device, or null if none was found
     */
    IDeviceIdentity detect(ICommParameters aCommParameterBundle, String aDeviceID);
}
