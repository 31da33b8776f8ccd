package com.obmenix.microlink.fwtool.codingknights.qf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The {@link QFJService} of a group of active objects, ticked by a {@link TickGenerator}.
 */
public class QFJManager implements QFJService
{
	private static final Logger theLogger = Logger.getLogger(QFJManager.class);
	private List<CopyOnWriteArrayList<QActive>> theSubscriberLists = new ArrayList<CopyOnWriteArrayList<QActive>>();
	private QTimerList theTimerList = new QTimerList();

	/**
	 * Creates the service and registers it with aTicker, whose ticks then run its timers.
	 */
	public QFJManager(TickGenerator aTicker)
	{
		aTicker.registerService(this);
	}

	/**
	 * Makes a subscriber list for each signal below aMaxSignal; the lists grow with their
	 * subscribers, so aMaxActiveObjects needs no room kept.
	 */
	public synchronized void init(int aMaxSignal, int aMaxActiveObjects)
	{
		theSubscriberLists = new ArrayList<CopyOnWriteArrayList<QActive>>();
		for (int i = 0; i < aMaxSignal; i++)
		{
			theSubscriberLists.add(new CopyOnWriteArrayList<QActive>());
		}
	}

	/**
	 * Events are plain Java objects, so there is no pool to fill.
	 */
	public void initPool(Class<?> anEventClass, int aPoolDepth)
	{
	}

	public synchronized void subscribe(QActive anActive, int aSignal)
	{
		QAssert.assertTrue(aSignal < theSubscriberLists.size());
		theSubscriberLists.get(aSignal).addIfAbsent(anActive);
	}

	public void publish(QEvent anEvent)
	{
		List<QActive> subscribers;
		synchronized (this)
		{
			if (anEvent.getSignal() >= theSubscriberLists.size())
			{
				return;
			}
			subscribers = theSubscriberLists.get(anEvent.getSignal());
		}
		for (QActive subscriber : subscribers)
		{
			if (!subscriber.enqueue(anEvent))
			{
				theLogger.error("event queue full, signal " + anEvent.getSignal() + " lost");
			}
		}
	}

	public void scheduleTimer(QTimer aTimer)
	{
		theTimerList.addTimer(aTimer);
	}

	public void tick()
	{
		theTimerList.tick();
	}
}
