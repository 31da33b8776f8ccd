/*
 * Checks SetResult from two sides: a second thread delivers a failed result after 300 ms, and the
 * waiting wasSuccessful call must return that result no sooner; with no result at all, the wait
 * must end in a CommunicationException close to kWaitTimeout.
 */
package com.meldevo.m11.arch.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meldevo.m11.arch.CommunicationException;

import org.junit.Test;

/**
 * Tests that a caller waiting for a set result is woken by the result, and gives up after the bound.
 */
public class SetResultTest
{
    @Test
    public void wasSuccessfulWaitsForTheResultAndGivesUpAfterTheBound() throws Exception
    {
        final SetResult result = new SetResult();
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(300);
                }
                catch (InterruptedException e)
                {
                    return;
                }
                result.setSuccessful(false, Integer.valueOf(3));
            }
        }.start();
        long start = System.currentTimeMillis();
        assertFalse(result.wasSuccessful());
        // The bound is 250 rather than 300 ms to allow for timer and scheduling slack.
        assertTrue(System.currentTimeMillis() - start >= 250);
        assertTrue(result.isDone());
        assertEquals(Integer.valueOf(3), result.getExtendedInfo());

        SetResult unanswered = new SetResult();
        start = System.currentTimeMillis();
        try
        {
            unanswered.wasSuccessful();
            fail("no CommunicationException");
        }
        catch (CommunicationException expected)
        {
            long waited = System.currentTimeMillis() - start;
            // The window allows 50 ms of clock slack below kWaitTimeout and up to 2 s of lateness
            // above it.
            assertTrue(waited >= SetResult.kWaitTimeout - 50 && waited < SetResult.kWaitTimeout + 2000);
        }
        assertFalse(unanswered.isDone());
    }
}
