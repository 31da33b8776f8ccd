package com.obmenix.microlink.fwtool.codingknights.qf;

/**
 * A state of a hierarchical state machine ({@link QActive}).
 */
public interface QState
{
	/**
	 * Handles an event.
	 *
	 * @param anEvent the event; the initial state of a {@link QActive} gets null once
	 * @return null when the event was handled, else the parent state, which then gets it
	 */
	QState handle(QEvent anEvent);
}
