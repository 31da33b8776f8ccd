package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * Exception signalling that an operation timed out.
 */
public class TimeoutException extends Exception
{

    /**
     * Default constructor
     */
    public TimeoutException()
    {
        super();
    }

    /**
     * Constructor accepting a String message to store with the exception
     * 
     * @param aMessageString the message describing the timeout
     */
    public TimeoutException(String aMessageString)
    {
        super(aMessageString);
    }

}
