/*
 * Runs a loop that sleeps theTickRate milliseconds and then calls tick on every registered
 * service. It holds the same lock as registerService and unRegisterService, so the list cannot
 * change during an iteration. The loop stops only when the thread is interrupted.
 */
package com.obmenix.microlink.fwtool.codingknights.qf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TickGenerator implements Runnable {
	private static final Logger theLogger = Logger
			.getLogger(TickGenerator.class);
	private List theList;
	private Object theLockObject = new Object();
	private int theTickRate;

	public TickGenerator(int aTickRate) {
		theList = new ArrayList();
		theTickRate = aTickRate;
	}

	public void registerService(QFJService aService) {
		synchronized (theLockObject) {
			theList.add(aService);
		}
	}

	public void unRegisterService(QFJService aService) {
		synchronized (theLockObject) {
			theList.remove(aService);
		}
	}

	public void run() {
		try {
			while (true) {
				// The real period is the sleep plus the time spent ticking all services.
				Thread.sleep(theTickRate);
				synchronized (theLockObject) {
					Iterator iter = theList.iterator();
					while (iter.hasNext()) {
						QFJService service = (QFJService) iter.next();
						if (service != null) {
							service.tick();
						}
					}
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends the loop for good; it is logged, not rethrown.
			theLogger.error(e);
		}
	}

}
