package com.obmenix.microlink.fwtool.common;

/** 
 * Exception thrown when either a specific UPS/PDU is not supported when doing FWupdate
 */
public class DeviceNotSupportedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

    private int reasonforexception=0;
    
    /**
     * Construct DeviceNotSupportedException with specified detail message.
     * @param Message detail message
     */
    public DeviceNotSupportedException(String Message)
    {
        super(Message);
    }
    /**
     * Construct DeviceNotSupportedException with specified detail information.
     * @param Message detail message
     * @param reason reason code
     */
    public DeviceNotSupportedException(String Message,int reason)
    {
        super(Message);
        this.reasonforexception=reason;        
    }
    
    /**
     * @return the reason code, 0 if none was given
     */
    public int getReasonforexception()
    {
    	return reasonforexception;
    }
}
