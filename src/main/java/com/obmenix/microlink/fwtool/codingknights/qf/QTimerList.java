/*
 * Keeps a list of timers and counts down every armed one on each tick. When a timer's counter
 * reaches zero, its timeout event is enqueued on its active object. The timer is then reloaded
 * from its interval if that is positive, or disarmed otherwise. Both tick and addTimer hold
 * tickLock, so timers can be added from another thread while ticks run.
 */
package com.obmenix.microlink.fwtool.codingknights.qf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class QTimerList
{
	private static final Logger theLogger=Logger.getLogger(QTimerList.class);
	private List theTimerList;
	private Object tickLock=new Object();

	public QTimerList()
	{
		theTimerList = new ArrayList();
	}

	void tick()
	{
		synchronized (tickLock)
		{
			int i = 0;
			Iterator iter = theTimerList.iterator();
			while (iter.hasNext())
			{
				QTimer timer = (QTimer) iter.next();
				if (timer.isArmed())
				{
					// i counts only the armed timers seen so far and is used only to number debug
					// lines.
					i++;
					long counter = timer.getCounter();
					counter--;
					timer.setCounter(counter);
					// A timer fires on the tick that takes its counter from 1 to 0; for example, a
					// counter of 3 fires on the third tick.
					if (counter == 0)
					{
						if (theLogger.isDebugEnabled())
						{
							theLogger.debug(i
									+ ") FIRE QTIMER("
									+ timer.getTimeoutEvent().getSignal()
									+ "):" + timer.getCounter());
						}
						long interval = timer.getInterval();
						// A positive interval makes the timer periodic; for example, an interval
						// of 5 fires it again every 5 ticks, and the reload happens before the
						// event is enqueued.
						if (interval > 0)
						{
							timer.setCounter(interval);
						} else
						{
							timer.disarm();
						}
						QAssert.assertTrue(timer.getActiveObject().enqueue(
								timer.getTimeoutEvent()));
					} else
					{
						if (theLogger.isDebugEnabled())
						{
						}
					}
				}
			}
		}
	}

	public void addTimer(QTimer aQTimer)
	{
		synchronized (tickLock)
		{
			theTimerList.add(aQTimer);
		}
	}
}
