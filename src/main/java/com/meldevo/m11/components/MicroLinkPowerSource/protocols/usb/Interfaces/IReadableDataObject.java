package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;

/**
 * A data object whose value can be read from the device.
 */
public interface IReadableDataObject extends IDataObject
{
    /**
     * Queries the device for the current value, bypassing any cache.
     */
    GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException;
}
