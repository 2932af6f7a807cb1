/*
 * Keeps one process-wide Volley RequestQueue, built lazily on the first getInstance call, and lets
 * callers enqueue requests of any response type.
 */
package com.zalvovan.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

public class ZalvovanRequestQueue {
    private static final String TAG = ZalvovanRequestQueue.class.getCanonicalName();

    private RequestQueue requestQueue;

    /**
     * Reads the configuration and application context, so both must be ready before the first
     * getInstance call.
     */
    private ZalvovanRequestQueue() {
        VolleyLog.DEBUG = ConfigurationImpl.getInstance().getUseLog();

        requestQueue = Volley.newRequestQueue(ActivityManager.getInstance().getApplicationContext());
    }

    /**
     * Class initialization runs once, so the instance is created a single time even under
     * concurrent first access.
     */
    public static class RequestQueueHolder {
        static final ZalvovanRequestQueue instance = new ZalvovanRequestQueue();
    }

    public static ZalvovanRequestQueue getInstance() {
        return RequestQueueHolder.instance;
    }

    public <T> void add(Request<T> request) {
        // Null requests are dropped silently instead of reaching Volley.
        if (request != null) {
            requestQueue.add(request);
        }
    }
}
