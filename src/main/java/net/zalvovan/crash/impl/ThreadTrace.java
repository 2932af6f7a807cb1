package net.zalvovan.crash.impl;

/**
 * One thread's name and frames, as the watchdog caught them; AnrException shows them as its own.
 */
final class ThreadTrace {
	final String message;
	final StackTraceElement[] stackTrace;

	ThreadTrace(String threadName, StackTraceElement[] trace, byte unused) {
		message = threadName;
		stackTrace = trace;
	}
}
