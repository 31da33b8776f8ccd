package com.obmenix.microlink.fwtool.codingknights.qf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * An active object: a hierarchical state machine with its own thread and event queue.
 * Its events, posted by a {@link QFJService}, are handled one at a time, each to completion,
 * starting at the current state and passed on to the parent each handler returns.
 * {@link #trans(QState)} and {@link #initTrans(QState)} send the exit (3) and entry (2)
 * signals to exactly the states left and entered.
 */
public abstract class QActive
{
	/** The root of every state hierarchy: absorbs every event, is never entered or exited. */
	protected static final QState TOP = new QState()
	{
		public QState handle(QEvent anEvent)
		{
			return null;
		}

		public String toString()
		{
			return "TOP";
		}
	};

	private static final Logger theLogger = Logger.getLogger(QActive.class);
	private static final QEvent kEmptyEvent = new QEvent(0);
	private static final QEvent kEntryEvent = new QEvent(2);
	private static final QEvent kExitEvent = new QEvent(3);

	private QFJService theQFJService;
	private QState theInitialState;
	private volatile QState theState = TOP;
	private QState theSource;
	private BlockingQueue<QEvent> theQueue;
	private volatile boolean theRunningFlag = false;

	/**
	 * Only stores the service: subclasses set their states up after this.
	 */
	protected QActive(QFJService aQFJService)
	{
		theQFJService = aQFJService;
	}

	public QFJService getQFJService()
	{
		return theQFJService;
	}

	/**
	 * Sets the state whose handle(null), on start, subscribes and takes the initial transition.
	 */
	protected void setInitialState(QState aState)
	{
		theInitialState = aState;
	}

	/**
	 * Makes the event queue and starts the thread, which takes the initial transition and then
	 * handles the queued events until {@link #stop()}.
	 *
	 * @param aPriority the priority of the object among its service's (the thread keeps the
	 *        normal Java priority)
	 * @param aQueueLength the most events waiting in the queue
	 * @param aName the name of the thread
	 */
	public void start(int aPriority, int aQueueLength, String aName)
	{
		theQueue = new ArrayBlockingQueue<QEvent>(aQueueLength);
		theRunningFlag = true;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				runEventLoop();
			}
		}, aName);
		thread.start();
	}

	private void runEventLoop()
	{
		dispatch(theInitialState, null);
		while (theRunningFlag)
		{
			QEvent event;
			try
			{
				event = theQueue.take();
			}
			catch (InterruptedException e)
			{
				theLogger.error(e);
				break;
			}
			if (theRunningFlag)
			{
				dispatch(theState, event);
			}
		}
	}

	/**
	 * Hands anEvent to aState and then to the parents it returns until one handles it.
	 */
	private void dispatch(QState aState, QEvent anEvent)
	{
		try
		{
			QState state = aState;
			while (state != null)
			{
				theSource = state;
				state = state.handle(anEvent);
			}
		}
		catch (RuntimeException e)
		{
			theLogger.error("exception handling " + (anEvent == null ? "the initial transition" : "signal " + anEvent.getSignal()) + " in " + theSource, e);
		}
	}

	/**
	 * Posts anEvent to the queue; thread-safe. After {@link #stop()} events are dropped.
	 *
	 * @return false when the queue is full
	 */
	boolean enqueue(QEvent anEvent)
	{
		if (!theRunningFlag)
		{
			return true;
		}
		return theQueue.offer(anEvent);
	}

	/**
	 * Ends the event loop after the event being handled and drops the later ones.
	 * Called from a handler, on the object's own thread.
	 */
	protected void stop()
	{
		theRunningFlag = false;
		theQueue.clear();
	}

	/**
	 * Enters the states from below the current one down to aTarget (used by the initial state,
	 * whose current state is {@link #TOP}).
	 */
	protected void initTrans(QState aTarget)
	{
		List<QState> path = new ArrayList<QState>();
		for (QState state = aTarget; state != null && state != theState; state = parentOf(state))
		{
			path.add(state);
		}
		for (int i = path.size() - 1; i >= 0; i--)
		{
			path.get(i).handle(kEntryEvent);
		}
		theState = aTarget;
	}

	/**
	 * Moves from the state handling the event (the source) to aTarget: exits the current
	 * state up to the source, then exits the source and its parents up to the nearest one
	 * that contains aTarget and enters the states below that down to aTarget.
	 * So a move into a substate of the source does not leave the source, a move to a
	 * superstate of the source only exits the states below it, and a move to the source
	 * itself exits and enters it.
	 */
	protected void trans(QState aTarget)
	{
		for (QState state = theState; state != theSource; state = parentOf(state))
		{
			state.handle(kExitEvent);
		}
		List<QState> path = new ArrayList<QState>();
		for (QState state = aTarget; state != null; state = parentOf(state))
		{
			path.add(state);
		}
		QState ancestor = theSource;
		if (ancestor == aTarget)
		{
			ancestor.handle(kExitEvent);
			ancestor = parentOf(ancestor);
		}
		while (!path.contains(ancestor))
		{
			ancestor.handle(kExitEvent);
			ancestor = parentOf(ancestor);
		}
		for (int i = path.indexOf(ancestor) - 1; i >= 0; i--)
		{
			path.get(i).handle(kEntryEvent);
		}
		theState = aTarget;
	}

	/**
	 * @return whether aState is the current state or one of its parents
	 */
	public boolean isIn(QState aState)
	{
		for (QState state = theState; state != null; state = parentOf(state))
		{
			if (state == aState)
			{
				return true;
			}
		}
		return false;
	}

	private QState parentOf(QState aState)
	{
		return aState.handle(kEmptyEvent);
	}
}
