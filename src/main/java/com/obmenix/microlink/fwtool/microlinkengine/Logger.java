package com.obmenix.microlink.fwtool.microlinkengine;

import com.meldevo.m11.debug.M11Debug;

public class Logger
{
    private static Logger theInstance;

    private Logger()
    {
        // this constructor is private so that the class has to be initialized by the getLogger()
        // method, which provides a single shared instance
    }

    public static Logger getLogger(Class aClass)
    {
        if (theInstance == null)
            theInstance = new Logger();

        return theInstance;
    }

    public boolean isInfoEnabled()
    {
        return M11Debug.Verbose;
    }

    public void info(String aLogString)
    {
        try
        {
            M11Debug.log(M11Debug.kSeverityInvocations, aLogString);
        }
        catch (RuntimeException e)
        {
            // Ignore failures of the debug log
        }
    }

    public boolean isDebugEnabled()
    {
        return true;
    }

    public void debug(String aLogString)
    {
        try
        {
            M11Debug.log(M11Debug.kSeverityDevelopment, aLogString);
        }
        catch (RuntimeException e)
        {
            // Ignore failures of the debug log
        }
    }

    public void error(String aLogString)
    {
        try
        {
            M11Debug.log(M11Debug.kSeverityCritical, aLogString);
        }
        catch (RuntimeException e)
        {
            // Ignore failures of the debug log
        }
    }

    public void error(Exception anException)
    {
        try
        {
            M11Debug.log(anException);
        }
        catch (RuntimeException e)
        {
            // Ignore failures of the debug log
        }
    }

    public void error(String aLogString, Exception anException)
    {
        try
        {
            M11Debug.log(aLogString + " Exception: " + anException);
        }
        catch (RuntimeException e)
        {
            // Ignore failures of the debug log
        }
    }

    public void error(String aLogString, Throwable aThrowable)
    {
        try
        {
            M11Debug.log(aLogString + " Exception: " + aThrowable);
        }
        catch (RuntimeException e)
        {
            // Ignore failures of the debug log
        }
    }
}
