package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import com.meldevo.m11.arch.ObjectId;

 /**
 * This class represents an OID with a changed value 
 * on the USB connected device.
 */
public class DataChange
{
    /** The OID ID the value has changed for. */
    private ObjectId theObjectId;

    /** The new value of the given OID. */
    private Object theValue;

    
    /**
     * Constructor for a changed data object event on USB HID class device.
     *
     * @param anObjectId ObjectId of the changed data
     * @param aValue new value
     */
    public DataChange( ObjectId anObjectId, Object aValue )
    {
        theObjectId = anObjectId;
        theValue = aValue;
    }

    /**
     * Get the ObjectId.
     *
     * @return ObjectId
     */
    public ObjectId getObjectId() {   
        return theObjectId;
    }

    /**
     * Get the new Value of the changed ObjectId.
     *
     * @return Object new value of the ObjectId
     */
    public Object getValue() {
        return theValue;
    }
}
