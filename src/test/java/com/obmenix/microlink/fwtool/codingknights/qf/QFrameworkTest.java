/*
 * Drives a small hierarchical state machine, TestActive, through a QFJManager and checks the order
 * in which its handlers log entries, exits and handled signals. The test publishes events and
 * reads the log back one entry at a time from a blocking queue with a timeout. The timer test
 * first ticks the manager by hand, then lets a TickGenerator thread tick it. Every TestActive
 * subscribes to the stop signal, which the After method publishes.
 */
package com.obmenix.microlink.fwtool.codingknights.qf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Tests the rules of the state-machine framework: exits and entries of transitions,
 * run-to-completion publishing, timers.
 */
public class QFrameworkTest
{
	/**
	 * Every TestActive subscribes to this signal, and P stops the object when it gets it.
	 */
	private static final int kStopSig = 20;
	private TickGenerator theTicker = new TickGenerator(1);
	private QFJManager theService = new QFJManager(theTicker);

	/**
	 * TOP <- P <- {A, B}; starts in A. P: 5 -> B, 20 stops, logs any other signal.
	 * B: 6 -> P, 7 -> A. A: 8 publishes 9. 10 arms the timer for 11 in 3 ticks, 12 disarms it.
	 */
	private final class TestActive extends QActive
	{
		/**
		 * Handlers add entries and the test takes them, so the blocking queue keeps them in order
		 * and lets next() wait for them.
		 */
		private final BlockingQueue<String> theLog = new LinkedBlockingQueue<String>();
		private final QTimer theTimer = new QTimer();
		private final QState theP = new TestState("P", TOP);
		private final QState theA = new TestState("A", theP);
		private final QState theB = new TestState("B", theP);

		private final class TestState implements QState
		{
			private final String theName;
			private final QState theParent;

			TestState(String aName, QState aParent)
			{
				theName = aName;
				theParent = aParent;
			}

			/**
			 * Returns null when the event is handled and the parent state when it is not; every
			 * state logs signals 2 and 3 as -in and -out.
			 */
			public QState handle(QEvent e)
			{
				int sig = e.getSignal();
				if (sig == 2 || sig == 3)
				{
					theLog.add(theName + (sig == 2 ? "-in" : "-out"));
					return null;
				}
				// The action runs before the log line, so a transition's exits and entries come
				// ahead of the name:signal entry, as in A-out, B-in, P:5.
				if (this == theP && sig == 5)
					trans(theB);
				else if (this == theB && sig == 6)
					trans(theP);
				else if (this == theB && sig == 7)
					trans(theA);
				else if (this == theA && sig == 8)
					getQFJService().publish(new QEvent(9));
				else if (this == theP && sig == 10)
					theTimer.fireIn(TestActive.this, 11, 3);
				else if (this == theP && sig == 12)
					theTimer.disarm();
				else if (this == theP && sig == kStopSig)
					stop();
				else if (this != theP || sig == 0)
					return theParent;
				theLog.add(theName + ":" + sig);
				return null;
			}
		}

		/**
		 * The initial state subscribes to aSignals and the stop signal, then transitions to A,
		 * logging P-in then A-in; only subscribed signals reach the object.
		 */
		TestActive(final int... aSignals)
		{
			super(theService);
			setInitialState(new QState()
			{
				public QState handle(QEvent e)
				{
					for (int sig : aSignals)
						getQFJService().subscribe(TestActive.this, sig);
					getQFJService().subscribe(TestActive.this, kStopSig);
					initTrans(theA);
					return null;
				}
			});
			theService.scheduleTimer(theTimer);
			start(1, 8, "TestActive");
		}

		String next() throws InterruptedException
		{
			// Gives null after 2 s with nothing logged, so a missing entry fails an assertion
			// instead of blocking.
			return theLog.poll(2, TimeUnit.SECONDS);
		}
	}

	@After
	public void stopActives()
	{
		theService.publish(new QEvent(kStopSig));
	}

	@Test
	public void transitionsExitAndEnterOnlyTheStatesLeftAndEntered() throws Exception
	{
		theService.init(21, 2);
		TestActive ao = new TestActive(5, 6, 7);
		assertEquals("P-in", ao.next());
		assertEquals("A-in", ao.next());
		// Each row is the published signal, then the entries it must log, in order.
		String[][] steps = {
				{ "5", "A-out", "B-in", "P:5" },	// handled in P: leaves A, P stays
				{ "6", "B-out", "B:6" },		// substate -> its superstate
				{ "5", "B-in", "P:5" },		// superstate -> its substate
				{ "7", "B-out", "A-in", "B:7" } };	// sibling
		for (String[] step : steps)
		{
			theService.publish(new QEvent(Integer.parseInt(step[0])));
			for (int i = 1; i < step.length; i++)
				assertEquals(step[0], step[i], ao.next());
		}
		assertTrue(ao.isIn(ao.theP) && ao.isIn(ao.theA) && ao.isIn(QActive.TOP));
		assertFalse(ao.isIn(ao.theB));
		theService.publish(new QEvent(kStopSig));
		theService.publish(new QEvent(5));
		// P logs the stop signal after calling stop(), and the 5 published after it is never
		// handled.
		assertEquals("P:" + kStopSig, ao.next());
		assertNull(ao.theLog.poll(200, TimeUnit.MILLISECONDS));	// events after stop() are dropped
	}

	@Test
	public void publishReachesSubscribersAndQueuesInsideAHandler() throws Exception
	{
		theService.init(21, 2);
		TestActive ao1 = new TestActive(8, 9);
		TestActive ao2 = new TestActive(9);
		for (TestActive ao : new TestActive[] { ao1, ao2 })
		{
			assertEquals("P-in", ao.next());
			assertEquals("A-in", ao.next());
		}
		theService.publish(new QEvent(8));
		assertEquals("A:8", ao1.next());	// 9 published by A waits for A to finish
		assertEquals("P:9", ao1.next());
		assertEquals("P:9", ao2.next());	// ao2 did not get 8
	}

	@Test
	public void timerFiresAfterItsTicksUnlessDisarmed() throws Exception
	{
		theService.init(21, 1);
		TestActive ao = new TestActive(10, 12, 13);
		ao.next();
		ao.next();
		theService.publish(new QEvent(10));
		assertEquals("P:10", ao.next());
		theService.tick();
		theService.tick();
		assertTrue(ao.theTimer.isArmed());
		theService.tick();
		// Signal 11 arrives though ao never subscribed to it, because fireIn is given the object
		// itself.
		assertEquals("P:11", ao.next());
		assertFalse(ao.theTimer.isArmed());

		theService.publish(new QEvent(10));
		theService.publish(new QEvent(12));
		assertEquals("P:10", ao.next());
		assertEquals("P:12", ao.next());
		// Four ticks pass the three the timer needed; since the log is ordered, P:13 coming next
		// shows no 11 was delivered.
		for (int i = 0; i < 4; i++)
			theService.tick();
		theService.publish(new QEvent(13));
		assertEquals("P:13", ao.next());

		// the manager registered itself with the ticker, whose thread then fires the timer
		Thread ticker = new Thread(theTicker);
		ticker.start();
		theService.publish(new QEvent(10));
		assertEquals("P:10", ao.next());
		// No tick() calls are made here, so 11 comes from the ticker thread within next()'s 2 s
		// wait.
		assertEquals("P:11", ao.next());
		ticker.interrupt();
	}
}
