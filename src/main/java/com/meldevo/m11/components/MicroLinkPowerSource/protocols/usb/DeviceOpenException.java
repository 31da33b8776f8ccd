package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

/**
 * Exception thrown when a 
 * USB Device cannot be opened.
 */
public class DeviceOpenException extends Exception
{
    /**
     * Constructs a DeviceOpenException with no detail message.
     */
    public DeviceOpenException() {
        super();
    }
    
    /**
     * Constructs a DeviceOpenException with the specified detail message.
     * 
     * @param aMessageString the detail message.
     */
    
    public DeviceOpenException( String aMessageString ) {
        super( aMessageString );
    }
}
