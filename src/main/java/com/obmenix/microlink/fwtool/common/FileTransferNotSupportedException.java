package com.obmenix.microlink.fwtool.common;

/**
 * Exception thrown when a USB device speaks MicroLink but lacks the usages of the USB file transfer.
 * Unchecked: some callers neither catch nor declare it.
 */
public class FileTransferNotSupportedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

    /**
     * Construct FileTransferNotSupportedException with specified detail message.
     * @param Message detail message
     */
    public FileTransferNotSupportedException(String Message)
    {
        super(Message);
    }
}
