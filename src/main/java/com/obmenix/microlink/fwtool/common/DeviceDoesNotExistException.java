package com.obmenix.microlink.fwtool.common;

/**
 * Exception thrown when a device does not exist.
 */

public class DeviceDoesNotExistException extends Exception
{

	public DeviceDoesNotExistException()
	{
		super();
	}

    /**
     * Construct DeviceDoesNotExistException with specified detail message.
     * 
     * @param aMessageString detail message
     */
    public DeviceDoesNotExistException(String aMessageString)
    {
        super (aMessageString);
    }

}
