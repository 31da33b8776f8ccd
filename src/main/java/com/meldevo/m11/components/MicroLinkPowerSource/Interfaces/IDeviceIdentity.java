package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;

/**
 * Identity of a detected device.
 */
public interface IDeviceIdentity
{
    /** Device tag of a UPS: the branch the UPS data points hang under (3.1.1 identification, 3.1.2 communication). */
    ObjectId kDeviceTypeUPS = new ObjectId("3.1");

    String getUPSSerialNumber();
}
