/*
 * Holds one executor, created on the first getInstance call through the holder class and shared by
 * every caller afterwards.
 */
package com.zalvovan.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared pool for background work.
 */
public class ThreadPoolManager {
    private static final int CORE_POOL_SIZE = 4;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private final ThreadPoolExecutor threadPool;

    private ThreadPoolManager() {
        // Core and maximum size are both 4 with an unbounded queue, so at most 4 tasks run at once
        // and the rest wait. allowCoreThreadTimeOut lets idle threads end after 30 seconds.
        threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        threadPool.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.instance;
    }

    private static class ThreadPoolManagerHolder {
        static final ThreadPoolManager instance = new ThreadPoolManager();
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }
}
