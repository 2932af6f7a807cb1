/*
 * Builds the custom-scheme URIs that carry purchase requests and web-view results back to the
 * game, and dispatches them. Purchase URIs use the "nmiap" plus game code scheme and fill their
 * query from ConfigurationImpl, SessionImpl and NetworkExtensionCache. Callback URIs use the "nm"
 * plus game code scheme, with a host, path and parameters the caller gives through getHostUri.
 * startDeepLink routes a URI by its scheme: the "nm" scheme goes to ActivityManager.onNewIntent
 * inside the app, and any other scheme goes to the system as an ACTION_VIEW activity. Each builder
 * logs the finished URI.
 */
package com.zalvovan.uiview.tos;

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

import java.util.Map;
import java.util.Set;

public class TosDeepLinkManager {

    private static final String TAG = TosDeepLinkManager.class.getName();

    /**
     * The query keeps this order: the fixed keys, then every NetworkExtensionCache entry, then
     * worldId. Uri.Builder percent-encodes each value.
     */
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
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");
        // A null key set adds nothing, and each key's value is read from the cache again inside
        // the loop.
        Set<String> extensionKeys = NetworkExtensionCache.getInstance().keySet();
        if (extensionKeys != null) {
            for (String key : extensionKeys) {
                builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
            }
        }
        // worldId is left out when the session has no world or an empty one.
        String world = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(world)) {
            builder.appendQueryParameter("worldId", world);
        }

        Uri deeplinkUri = builder.build();
        Log.i(TAG, deeplinkUri.toString());

        return deeplinkUri;
    }

    // 보호자가 COPPA 동의를 취소한 경우 게임에 알림
    public static Uri getParentCanceledUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("app.event.manager");
        builder.path("coppa");
        builder.appendQueryParameter("status", "5");

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    // /show 결과 회신 : viewState 1 닫힘, 2 실패
    public static Uri getShowResultCallbackUri(String host, String viewState, String level, Map<String, String> params) {
        // The caller's params come first in the query, then viewState, then level, which is added
        // only when it is not null.
        Uri.Builder builder = getHostUri(host, "showResult", params);
        builder.appendQueryParameter("viewState", viewState);
        if (level != null) {
            builder.appendQueryParameter("level", level);
        }

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getLimitLevelUri(String host, int level, Map<String, String> params) {
        Uri.Builder builder = getHostUri(host, "buylimit/level", params);
        // The level goes as its decimal text, so 3 becomes result=3.
        builder.appendQueryParameter("result", String.valueOf(level));

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getIsShowUri(String host, boolean result, Map<String, String> params) {
        Uri.Builder builder = getHostUri(host, "buylimit/isshow", params);
        // The boolean is written as "true" or "false".
        builder.appendQueryParameter("result", String.valueOf(result));

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * Returns the builder unbuilt so that callers can append their own keys after params. Params
     * keep the map's iteration order, and a null map adds none.
     */
    private static Uri.Builder getHostUri(String host, String path, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority(host);
        builder.path(path);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder;
    }

    public static Uri appendClose(String url) {
        // The parsed URL keeps its scheme, path and existing query, and close=termsofservice goes
        // after them, so ?a=1 becomes ?a=1&close=termsofservice.
        Uri uri = Uri.parse(url);

        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("close", "termsofservice");

        uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri appendCallback(String url, String callback) {
        Uri uri = Uri.parse(url);

        Uri.Builder builder = uri.buildUpon();
        // The callback is appended as one encoded value, so a URL given here is escaped rather
        // than merged into the query.
        builder.appendQueryParameter("callback", callback);

        uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static void startDeepLink(Uri deeplinkUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent may start from the application context, which is
        // not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(deeplinkUri);

        // Only the exact "nm" plus game code scheme stays in the app. A purchase URI's "nmiap"
        // scheme differs, so it takes the startActivity branch.
        if(deeplinkUri.getScheme().equals(getScheme())) {
            ActivityManager.getInstance().onNewIntent(intent);
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getScheme() {
        // The scheme is built again on each call from the current configuration, so it follows the
        // game code in effect at that moment.
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
