package com.meldevo.m11.arch;

/**
 * Thrown when the communication with the device fails or a result does not arrive in time.
 */
public class CommunicationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CommunicationException()
    {
        super();
    }

    public CommunicationException(Throwable aCause)
    {
        super(aCause);
    }
}
