/*
 * Log severities ranked from 1 (V) to 5 (E) for threshold checks.
 */
package net.zalvovan.crash.impl;

enum LogLevel
{
	V(1),
	D(2),
	I(3),
	W(4),
	E(5);

	private LogLevel(int value)
	{
		this.value = value;
	}

	final int getValue()		  { return value; 	}

	private int value;
}
