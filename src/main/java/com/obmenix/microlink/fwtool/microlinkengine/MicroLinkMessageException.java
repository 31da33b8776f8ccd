package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * Title: MicroLinkMessageException
 * Description: Generic exception for all MicroLink related problems
 */
public class MicroLinkMessageException extends Exception
{
    public MicroLinkMessageException()
    {
    }

    public MicroLinkMessageException(String anExceptionMessage)
    {
        super(anExceptionMessage);
    }
}
