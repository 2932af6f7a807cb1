/*
 * Builds an Error that describes an application-not-responding state from snapshots of thread
 * stacks. Each captured thread's frames become an AnrException, and these are chained through
 * their causes, so one throwable carries every snapshot. getStackTraces exposes the same data
 * keyed by Thread.
 */
package net.zalvovan.crash.impl;

import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.TreeMap;

final class AnrError extends Error {

	/**
	 * Keys are Thread objects and values are their StackTraceElement arrays at capture time.
	 */
	private final Map mStackTraces;


	private AnrError(AnrException cause, Map stackTraces) {
		super("Application Not Responding", cause);
		this.mStackTraces = stackTraces;
	}

	public final Map getStackTraces() {
		return this.mStackTraces;
	}

	@Override
	public final Throwable fillInStackTrace() {
		// The error is built on the collecting thread, so its own frames are replaced by an empty
		// array and the thread frames live only in the cause chain.
		this.setStackTrace(new StackTraceElement[0]);
		return this;
	}

	static AnrError collectStackTraces(String threadPrefix, boolean includeEmpty) {
		Thread mainThread = Looper.getMainLooper().getThread();
		// Entries are ordered by a ThreadComparator built around the main thread, and that order
		// fixes the order of the cause chain below.
		TreeMap stackTraces = new TreeMap(new ThreadComparator(mainThread));
		Map allStackTraces = Thread.getAllStackTraces();
		Iterator threadIterator = allStackTraces.entrySet().iterator();

		while(true) {
			Entry entry;
			while(threadIterator.hasNext()) {
				entry = (Entry)threadIterator.next();
				if(entry.getKey() != mainThread) {
					// Other threads are kept only when their name matches the prefix and, unless empty traces are wanted, they have frames
					if(!((Thread)entry.getKey()).getName().startsWith(threadPrefix) || !includeEmpty && ((StackTraceElement[])entry.getValue()).length <= 0) {
						continue;
					}

					stackTraces.put(entry.getKey(), entry.getValue());
				} else {
					// The main thread is kept without either check.
					stackTraces.put(entry.getKey(), entry.getValue());
				}
			}

			AnrException cause = null;
			Iterator traceIterator = stackTraces.entrySet().iterator();

			while(traceIterator.hasNext()) {
				entry = (Entry)traceIterator.next();
				// Each exception takes the previous one as its cause, so for map order A, B, C the
				// chain reads C, B, A.
				cause = new AnrException(Objects.requireNonNull(new ThreadTrace((String)((Thread)entry.getKey()).getName(), (StackTraceElement[])entry.getValue(), (byte)0)), cause, (byte)0);
			}

			return new AnrError(cause, stackTraces);
		}
	}

	static AnrError captureMainThreadTrace() {
		Thread mainThread = Looper.getMainLooper().getThread();
		StackTraceElement[] stackTrace = mainThread.getStackTrace();
		HashMap stackTraces = new HashMap(1);
		stackTraces.put(mainThread, stackTrace);
		return new AnrError(new AnrException(Objects.requireNonNull(new ThreadTrace(mainThread.getName(), stackTrace, (byte)0)), (AnrException)null, (byte)0), stackTraces);
	}

}
