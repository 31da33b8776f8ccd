package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

/**
 * Exception thrown when a 
 * USB Device is not opened.
 */
public class DeviceClosedException extends Exception
{
    /**
     * Constructs a DeviceClosedException with no detail message.
     */
    public DeviceClosedException() {
        super();
    }
    
    /**
     * Constructs a DeviceClosedException with the specified detail message.
     * 
     * @param aMessageString the detail message.
     */
    
    public DeviceClosedException( String aMessageString ) {
        super( aMessageString );
    }
}
