package com.meldevo.m11.arch;

/**
 * Thrown when the device returns a value that is not valid for the data object.
 */
public class InvalidValueException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidValueException()
    {
        super();
    }
}
