package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

/**
 * Exception thrown when a 
 * USB device is not initialized.
 */
public class NotInitializedException extends Exception
{
    /**
     * Constructs a NotInitializedException with no detail message.
     */
    public NotInitializedException() {
        // This is a checked exception, so methods that throw it must declare it, and callers must
        // catch or declare it.
        super();
    }
    
    /**
     * Constructs a NotInitializedException with the specified detail message.
     * 
     * @param aMessageString the detail message.
     */
    
    public NotInitializedException( String aMessageString ) {
        super( aMessageString );
    }
}
