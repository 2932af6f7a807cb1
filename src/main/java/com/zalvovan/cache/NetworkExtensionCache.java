/*
 * Holds one shared map from string keys to string values, reached through getInstance, and reports
 * each put, update and removal to registered listeners. A removal does more than the map change:
 * it also clears a cookie named by the same key, using the application context taken from
 * ActivityManager. The map changes first, then listeners run, so they see the updated map.
 */
package com.zalvovan.cache;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.CookieHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkExtensionCache {
    public interface CacheEventListener {
        public void notifyElementPut(Map<String, Object> cache, String key);

        public void notifyElementUpdated(Map<String, Object> cache, String key);

        public void notifyElementRemoved(Map<String, Object> cache, String key);
    }

    /**
     * Created once in the constructor and never reassigned, so the null guards in the methods
     * below stay false for the shared instance.
     */
    private Map<String, Object> cache;
    private List<CacheEventListener> cacheEventListenerList;

    public void registerListener(final CacheEventListener listener) {
        if (cacheEventListenerList == null) {
            return;
        }

        cacheEventListenerList.add(listener);
    }

    private void notifyElementPut(final String key) {
        if (cacheEventListenerList == null) {
            return;
        }

        for (CacheEventListener listener : cacheEventListenerList) {
            listener.notifyElementPut(cache, key);
        }
    }

    private void notifyElementRemoved(final String key) {
        if (cacheEventListenerList == null) {
            return;
        }

        for (CacheEventListener listener : cacheEventListenerList) {
            listener.notifyElementRemoved(cache, key);
        }
    }

    private void notifyElementUpdated(final String key) {
        if (cacheEventListenerList == null) {
            return;
        }

        for (CacheEventListener listener : cacheEventListenerList) {
            listener.notifyElementUpdated(cache, key);
        }
    }

    public Set<String> keySet() {
        if (cache == null) {
            return null;
        }

        return cache.keySet();
    }

    /**
     * The previous value returned by HashMap.put decides the event: null fires put, an old string
     * fires updated and is returned. Example: put("k","x") on an empty cache fires put and returns
     * null.
     */
    public String put(final String key, final String value) {
        if (cache == null) {
            return null;
        }

        Object obj = cache.put(key, (Object) value);
        if (obj == null) {
            notifyElementPut(key);
            return null;
        } else if (obj instanceof String) {
            notifyElementUpdated(key);
            return (String) obj;
        }

        return null;
    }

    public String get(final String key) {
        if (cache == null) {
            return null;
        }

        Object obj = cache.get(key);
        if (obj == null) {
            return null;
        } else if (obj instanceof String) {
            return (String) obj;
        }

        return null;
    }

    /**
     * The cookie is cleared only when a non-null string was removed, and before listeners are
     * told. An absent key touches neither cookies nor listeners.
     */
    public String remove(final String key) {
        if (cache == null) {
            return null;
        }

        Object obj = cache.remove(key);
        if (obj == null) {
            return null;
        } else if (obj instanceof String) {
            // This needs ActivityManager to already hold an application context whenever a stored
            // key is removed.
            CookieHelper.clearZalvovanCookie(ActivityManager.getInstance().getApplicationContext(), key);
            notifyElementRemoved(key);
            return (String) obj;
        }

        return null;
    }

    private NetworkExtensionCache() {
        cache = new HashMap<String, Object>();
        cacheEventListenerList = new ArrayList<CacheEventListener>();
    }

    /**
     * The holder class defers construction until this first call, and the JVM builds it only once.
     */
    public static NetworkExtensionCache getInstance() {
        return NetworkExtensionCacheHolder.instance;
    }

    private static class NetworkExtensionCacheHolder {
        static final NetworkExtensionCache instance = new NetworkExtensionCache();
    }
}
