package com.meldevo.m11.debug;

import org.apache.log4j.Logger;

/**
 * Debug log of the MicroLink engine, written through log4j (logger
 * <code>com.meldevo.m11.debug.M11Debug</code>): critical messages and exceptions at ERROR,
 * development messages at DEBUG, invocation traces at INFO.
 * <p>
 * Callers test {@link #Development} (or {@link #Verbose} for invocation traces) before building
 * a message; both are off unless switched on.
 */
public final class M11Debug
{
    private static final Logger theLogger = Logger.getLogger(M11Debug.class);

    /** Log development messages. */
    public static boolean Development = false;

    /** Log invocation traces. */
    public static boolean Verbose = false;

    public static final int kSeverityCritical = 1;
    public static final int kSeverityDevelopment = 2;
    public static final int kSeverityInvocations = 3;

    private M11Debug()
    {
    }

    /**
     * Logs a development message.
     */
    public static void log(String aMessage)
    {
        log(kSeverityDevelopment, aMessage);
    }

    public static void log(int aSeverity, String aMessage)
    {
        switch (aSeverity)
        {
            case kSeverityCritical:
                theLogger.error(aMessage);
                break;
            case kSeverityInvocations:
                theLogger.info(aMessage);
                break;
            default:
                theLogger.debug(aMessage);
                break;
        }
    }

    public static void log(Exception anException)
    {
        theLogger.error(anException.toString(), anException);
    }
}
