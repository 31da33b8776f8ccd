package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * <p/>
 * Title: MicroLinkParseException
 * Description: Exception indicates error parsing the data stream from a MicroLink device.
 */

public class MicroLinkParseException extends Exception
{
    private int theDescriptorOffset = 0;
    private char [] theDeviceDescriptor = null;

    public MicroLinkParseException(String message, int aDescriptorOffset, char [] aDeviceDescriptor)
    {
        super(message);
        theDescriptorOffset = aDescriptorOffset;
        theDeviceDescriptor = aDeviceDescriptor;
    }

    public int getDescriptorOffset()
    {
        return theDescriptorOffset;
    }

    public char [] getDescriptor()
    {
        return theDeviceDescriptor;
    }
}
