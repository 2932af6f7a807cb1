/*
 * Routes VIEW intents to handlers registered by URI host. The enclosing package registers a
 * handler per host with addDeepLink and passes each new intent to onNewIntent, which parses the
 * intent's data string, looks up the host and calls that handler with the parsed Uri. One shared
 * instance, created lazily, keeps the map.
 */
package com.zalvovan.core;

import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.plugin.IDeepLink;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkDispatcher {

    private static final String TAG = DeepLinkDispatcher.class.getCanonicalName();

    /**
     * Keyed by URI host. Registering the same host again replaces the earlier handler, and the map
     * is a plain HashMap with no locking.
     */
    Map<String, IDeepLink> deepLinkMap = new HashMap<String, IDeepLink>();

    void onNewIntent(Intent intent) {
        if(intent == null) {
            return;
        }

        String action = intent.getAction();
        String data = intent.getDataString();
        Log.i(TAG, "onNewIntent: " + data);

        // Intents with any other action, or without data, are ignored. Exceptions from parsing or
        // from the handler are caught and printed, so they never reach the caller; a host with no
        // handler is ignored too.
        if(Intent.ACTION_VIEW.equals(action) && data != null) {
            try {
                Uri uri = Uri.parse(data);
                String host = uri.getHost();
                Log.i(TAG, "uri host: " + host);

                IDeepLink deepLink = deepLinkMap.get(host);
                if(deepLink != null) {
                    deepLink.onDeepLink(uri);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    void addDeepLink(String host, IDeepLink deepLink) {
        deepLinkMap.put(host, deepLink);
    }

    private DeepLinkDispatcher() {

    }

    public static DeepLinkDispatcher getInstance() {
        return DeepLinkDispatcherHolder.instance;
    }
    private static class DeepLinkDispatcherHolder {
        static final DeepLinkDispatcher instance = new DeepLinkDispatcher();
    }

}
