package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;

import java.util.Enumeration;

/**
 * A data object: one or more device data points, named by their {@link ObjectId}s.
 */
public interface IDataObject
{
    /** Get type: the current value. */
    int kValue = 0;
    /** Get type: the current availability. */
    int kAvailability = 1;
    /** Get type: the allowed values. */
    int kAllowedValues = 2;
    /** Get type: the formatter of the value. */
    int kValueFormat = 3;

    boolean isDynamic();

    Enumeration getSupportedOids();

    String getDataObjectName();

    String getTemplateNameForValue(Object aValue);

    boolean isActivatedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException;

    boolean isGettableData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, CommunicationException;

    boolean isSettableData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException;
}
