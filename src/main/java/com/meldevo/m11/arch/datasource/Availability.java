package com.meldevo.m11.arch.datasource;

/**
 * Whether the value of a data object is available.
 */
public class Availability
{
    private final boolean theAvailableFlag;

    public Availability(boolean anAvailableFlag)
    {
        theAvailableFlag = anAvailableFlag;
    }
}
