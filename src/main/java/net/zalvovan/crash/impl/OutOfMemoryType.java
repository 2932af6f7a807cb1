/*
 * Gives each out-of-memory kind an int value, with -1 as the default.
 */
package net.zalvovan.crash.impl;

enum OutOfMemoryType
{
	DEFAULT_VALUE(-1),
	VM_OUT_OF_MEMORY(1),
	NATIVE_OUT_OF_MEMORY(2);
	
	int value;
	
	private OutOfMemoryType(int num)
	{
		value = num;
	}
}
