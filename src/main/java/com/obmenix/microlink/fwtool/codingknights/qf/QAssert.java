package com.obmenix.microlink.fwtool.codingknights.qf;

import org.apache.log4j.Logger;

/**
 * Assertions of the framework: a failed one logs and throws an {@link AssertionError}.
 */
public class QAssert
{
	private static final Logger theLogger = Logger.getLogger(QAssert.class);

	private QAssert()
	{
	}

	public static void assertTrue(boolean aCondition)
	{
		if (!aCondition)
		{
			AssertionError error = new AssertionError("QF assertion failed");
			theLogger.error(error.getMessage(), error);
			throw error;
		}
	}
}
