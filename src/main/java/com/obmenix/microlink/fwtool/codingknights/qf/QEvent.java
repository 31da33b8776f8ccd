package com.obmenix.microlink.fwtool.codingknights.qf;

/**
 * An event of the framework: a signal number, subclassed by events that carry data.
 * Signals 0 (empty: asks a state for its parent), 2 (entry) and 3 (exit) belong to the
 * framework; the applications' signals start at 4.
 */
public class QEvent
{
	private int theSignal;

	public QEvent(int aSignal)
	{
		theSignal = aSignal;
	}

	public int getSignal()
	{
		return theSignal;
	}
}
