package com.obmenix.microlink.fwtool.codingknights.qf;

/**
 * A one-shot timer: once armed with {@link #fireIn(QActive, int, int)} and scheduled with
 * {@link QFJService#scheduleTimer(QTimer)}, it posts its signal to the active object after the
 * given number of ticks of the service ({@link QTimerList#tick()} counts it down).
 */
public class QTimer
{
	private QActive theActiveObject;
	private QEvent theTimeoutEvent;
	private long theCounter;
	private long theInterval;
	private boolean theArmedFlag = false;

	/**
	 * Arms the timer to post aSignal to anActive once, aTicks ticks from now.
	 */
	public synchronized void fireIn(QActive anActive, int aSignal, int aTicks)
	{
		theActiveObject = anActive;
		theTimeoutEvent = new QEvent(aSignal);
		theCounter = aTicks;
		theInterval = 0;
		theArmedFlag = true;
	}

	public synchronized void disarm()
	{
		theArmedFlag = false;
	}

	synchronized boolean isArmed()
	{
		return theArmedFlag;
	}

	synchronized long getCounter()
	{
		return theCounter;
	}

	synchronized void setCounter(long aCounter)
	{
		theCounter = aCounter;
	}

	/** @return the ticks between two firings, 0 for a one-shot timer */
	synchronized long getInterval()
	{
		return theInterval;
	}

	synchronized QEvent getTimeoutEvent()
	{
		return theTimeoutEvent;
	}

	synchronized QActive getActiveObject()
	{
		return theActiveObject;
	}
}
