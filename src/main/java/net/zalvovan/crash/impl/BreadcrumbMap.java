/*
 * Keeps one NetworkBreadcrumb per thread id in a ConcurrentHashMap, so threads can register, find
 * and drop their in-progress breadcrumb concurrently.
 */
package net.zalvovan.crash.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class BreadcrumbMap {
	private Map breadcrumbsByThread;
	
	private BreadcrumbMap() {
		breadcrumbsByThread = new ConcurrentHashMap();
	}
	
	BreadcrumbMap(byte unused) {
		this();
	}
	
	/**
	 * A null breadcrumb makes the ConcurrentHashMap put throw NullPointerException.
	 */
	public final void register(long threadId, NetworkBreadcrumb breadcrumb) {
		breadcrumbsByThread.put(threadId, breadcrumb);
	}
	
	public final void unregister(long threadId) {
		breadcrumbsByThread.remove(Long.valueOf(threadId));
	}
	public final NetworkBreadcrumb find(long threadId) {
		return (NetworkBreadcrumb) breadcrumbsByThread.get(threadId);
	}

}
