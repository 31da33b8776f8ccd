package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

/**
 * Exception thrown when a 
 * USB device is locked.
 */
public class DeviceLockException extends Exception
{
    /**
     * Constructs a DeviceLockException with no detail message.
     */
    public DeviceLockException() {
        super();
    }
    
    /**
     * Constructs a DeviceLockException with the specified detail message.
     * 
     * @param aMessageString the detail message.
     */
    
    public DeviceLockException( String aMessageString ) {
        super( aMessageString );
    }
}
