package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

/**
 * Exception thrown when I/O to a 
 * USB Device is interrupted.
 */
public class InterruptException extends Exception
{
    /**
     * Constructs a InterruptException with no detail message.
     */
    public InterruptException() {
        super();
    }
    
    /**
     * Constructs a InterruptException with the specified detail message.
     * 
     * @param aMessageString the detail message.
     */
    
    public InterruptException( String aMessageString ) {
        super( aMessageString );
    }
}
