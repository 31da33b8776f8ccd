package com.obmenix.microlink.fwtool.codingknights.qf;

/**
 * The services of the framework to its active objects: publish-subscribe of events and timers.
 */
public interface QFJService
{
	/**
	 * Prepares the subscriber lists.
	 *
	 * @param aMaxSignal signals must be below this
	 * @param aMaxActiveObjects the most active objects the service serves
	 */
	void init(int aMaxSignal, int aMaxActiveObjects);

	/**
	 * Prepares a pool of aPoolDepth events of anEventClass.
	 */
	void initPool(Class<?> anEventClass, int aPoolDepth);

	/**
	 * Delivers the events of aSignal published from now on to anActive as well.
	 */
	void subscribe(QActive anActive, int aSignal);

	/**
	 * Posts anEvent to every subscriber of its signal without waiting for them to handle it.
	 * Thread-safe.
	 */
	void publish(QEvent anEvent);

	/**
	 * Lets the ticks of this service count aTimer down.
	 */
	void scheduleTimer(QTimer aTimer);

	/**
	 * One clock tick: counts the scheduled timers down and fires those that run out.
	 */
	void tick();
}
