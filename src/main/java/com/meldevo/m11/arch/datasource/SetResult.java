package com.meldevo.m11.arch.datasource;

import com.meldevo.m11.arch.CommunicationException;

/**
 * The result of a request that another thread carries out (a write to the device, stopping the
 * engine). The requester calls {@link #wasSuccessful()}, which blocks until the other thread calls
 * one of the <code>setSuccessful</code> methods, for at most {@link #kWaitTimeout} ms.
 * <p>
 * The bound covers one MicroLink write in the MONITOR state, where the engine settles it within
 * about 8 s (a row to start on, then up to 7 sends, each answered within a second); a write queued
 * while the engine is not monitoring waits until it is, so the bound keeps its caller from
 * blocking for good.
 */
public class SetResult
{
    /** Longest wait of {@link #wasSuccessful()} in ms. */
    static final long kWaitTimeout = 10000;

    private boolean theDoneFlag = false;
    private boolean theSuccessFlag = false;
    private Object theExtendedInfo = null;

    public SetResult()
    {
    }

    /**
     * Sets the outcome and wakes the waiting caller.
     */
    public void setSuccessful(boolean aSuccessFlag)
    {
        setSuccessful(aSuccessFlag, null);
    }

    /**
     * Sets the outcome with extra information (the engine passes an <code>Integer</code> error
     * code: 0 none, 1 general, 2 not monitoring, 3 echo mismatch) and wakes the waiting caller.
     */
    public synchronized void setSuccessful(boolean aSuccessFlag, Object anExtendedInfo)
    {
        theSuccessFlag = aSuccessFlag;
        theExtendedInfo = anExtendedInfo;
        theDoneFlag = true;
        notifyAll();
    }

    /**
     * Waits until the outcome is set.
     * @return the outcome
     * @throws CommunicationException when it is not set within {@link #kWaitTimeout} ms,
     * or the wait is interrupted
     */
    public synchronized boolean wasSuccessful() throws CommunicationException
    {
        long deadline = System.currentTimeMillis() + kWaitTimeout;
        while (!theDoneFlag)
        {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0)
            {
                throw new CommunicationException();
            }
            try
            {
                wait(left);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new CommunicationException(e);
            }
        }
        return theSuccessFlag;
    }

    public synchronized boolean isDone()
    {
        return theDoneFlag;
    }

    public synchronized Object getExtendedInfo()
    {
        return theExtendedInfo;
    }
}
