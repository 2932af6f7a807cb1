/*
 * Builds app-specific deep-link URIs for the web view flow and dispatches them. Each scheme is
 * derived from the configured game code. Purchase links use a separate in-app-purchase scheme and
 * carry configuration, session and cached network-extension values. startDeepLink sends URIs with
 * the app's own scheme back into ActivityManager and launches every other URI as an external
 * activity.
 */
package com.zalvovan.uiview.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.Set;

public class CommonWebViewDeepLinkManager {

    private static final String TAG = CommonWebViewDeepLinkManager.class.getName();

    public static Uri getRewardedUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("app.event.manager");
        builder.path("purchase");
        builder.appendQueryParameter("resultCode", "0");

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getPurchaseUri(String trackingId, String productCode) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getIAPScheme());
        builder.authority("purchase");
        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", productCode);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("trackingId", trackingId);
        builder.appendQueryParameter("pMode", "WV"); // Commonwebview
        // The callback target is given as authority and path only, without a scheme.
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");
        // Every cached key is appended after the fixed parameters; appendQueryParameter never
        // replaces, so a key equal to a fixed name appears twice.
        Set<String> extensionKeys = NetworkExtensionCache.getInstance().keySet();
        if (extensionKeys != null) {
            for (String key : extensionKeys) {
                builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
            }
        }
        String world = SessionImpl.getInstance().getWorld();
        // worldId is left out when the world is null or empty.
        if (!TextUtils.isEmpty(world)) {
            builder.appendQueryParameter("worldId", world);
        }

        Uri deeplinkUri = builder.build();
        Log.i(TAG, deeplinkUri.toString());

        return deeplinkUri;
    }

    /**
     * Same shape as getRewardedUri, but the caller picks the authority and the path is "callback".
     */
    public static Uri getCallbackUri(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority(authority);
        builder.path("callback");

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getCloseUri(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority(authority);
        builder.path("close");

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * Existing query parameters are kept, and a "close" parameter already present is not removed,
     * so it can occur twice.
     */
    public static Uri appendClose(String url) {
        Uri uri = Uri.parse(url);

        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("close", "commonwebview");

        uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri appendCallback(String url, String callback) {
        Uri uri = Uri.parse(url);

        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("callback", callback);

        uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static void startDeepLink(Uri deeplinkUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(deeplinkUri);

        // The match is exact and case-sensitive. Matching URIs are handled in-process as a new
        // intent and never reach the system.
        if(deeplinkUri.getScheme().equals(getScheme())) {
            ActivityManager.getInstance().onNewIntent(intent);
        } else {
            // FLAG_ACTIVITY_NEW_TASK is needed because this starts from the application context
            // rather than an activity.
            Context context = ActivityManager.getInstance().getApplicationContext();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no activity can handle the URI, the stack trace is printed and the call
                // returns silently.
                e.printStackTrace();
            }
        }
    }

    /**
     * Game code "abc" gives "nmabc"; getIAPScheme gives "nmiapabc".
     */
    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
