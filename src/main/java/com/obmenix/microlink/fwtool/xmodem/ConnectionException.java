/*
 * Unchecked exception carrying a message and an optional integer reason code, read back through
 * getReasonforexception.
 */
package com.obmenix.microlink.fwtool.xmodem;

public class ConnectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private int reasonforexception = 0;

    public ConnectionException(String Message) {
        super(Message);
    }

    public ConnectionException(String Message, int reason) {
        super(Message);
        reasonforexception = reason;
    }

    public int getReasonforexception() {
        return reasonforexception;
    }
}
