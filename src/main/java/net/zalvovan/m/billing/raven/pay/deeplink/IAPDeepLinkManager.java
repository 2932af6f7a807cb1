/*
 * Builds and dispatches deep-link URIs whose scheme is nm followed by the configured game code.
 * URIs with that scheme go to the shared ActivityManager as a new intent inside the app. Any other
 * scheme is opened as a VIEW intent from the application context. Helpers build purchase-result
 * and reward links, and a query-string variant drops chosen keys before dispatch.
 */
package net.zalvovan.m.billing.raven.pay.deeplink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public class IAPDeepLinkManager {

    private final static String TAG = IAPDeepLinkManager.class.getName();

    /**
     * A null URI is ignored; the URI must carry a scheme, since getScheme() is called on it for
     * the comparison.
     */
    public static void startDeepLink(Uri uri) {

        if(uri == null) {
            return;
        }

        Intent callIntent = new Intent();
        callIntent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because outside links are started from the application context rather
        // than an activity.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(uri);

        if(uri.getScheme().equals(getScheme())) {
            ActivityManager.getInstance().onNewIntent(callIntent);
        } else {
            // start web url
            Context currentContext = ActivityManager.getInstance().getApplicationContext();
            try {
                // When no app handles the link, the error is only printed.
                currentContext.startActivity(callIntent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
    }

    /**
     * Parses queryStr as &-separated pairs, splitting each at its first = only, so a=1&b=x=y gives
     * a=1 and b=x=y. Every pair needs an = because key[1] is read. Keys in disableKeys are
     * dropped, and a repeated key keeps its last value. The HashMap's order decides the query
     * order.
     */
    public static void startDeepLink(String authority, String path, String queryStr, Set<String> disableKeys) {

        Map<String, String> paramMap = new HashMap<String, String>();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority(authority);
        builder.path(path);

        if(disableKeys != null && disableKeys.size() > 0) {
            String[] keyValues = queryStr.split("&");
            for(String keyValue : keyValues) {
                String[] key = keyValue.split("=", 2);
                if(disableKeys.contains(key[0]) == false) {
                    paramMap.put(key[0], key[1]);
                }
            }
        } else {
            String[] keyValues = queryStr.split("&");
            for(String keyValue : keyValues) {
                String[] key = keyValue.split("=", 2);
                paramMap.put(key[0], key[1]);
            }
        }

        if(paramMap.size() > 0) {
            Set<Map.Entry<String,String>> entrySet = paramMap.entrySet();
            for(Map.Entry<String,String> entry : entrySet) {
                // appendQueryParameter percent-encodes each key and value.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());

        startDeepLink(uri);
    }

    public static String getScheme() {
        // Read from the configuration on every call, so it follows the current game code.
        String packageName = "nm" + ConfigurationImpl.getInstance().getGameCode();
        return packageName;
    }

    /**
     * The callbackUri is used as the authority, not as a full URI. The result code, message and
     * productCode go in as encoded query values under the purchaseResult path.
     */
    public static Uri getPurchaseResultUri(String callbackUri, IAPResult iapResult, String productCode) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(IAPDeepLinkManager.getScheme());
        builder.authority(callbackUri);
        builder.path("purchaseResult");
        builder.appendQueryParameter("resultCode", String.valueOf(iapResult.getResponse()));
        String encodeString = iapResult.getMessage();
        builder.appendQueryParameter("resultMessage", encodeString);
        builder.appendQueryParameter("productCode", productCode);
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    /**
     * Reward link with a fixed authority and path under the game's scheme.
     */
    public static Uri getRewardUri() {

        Uri uri = new Uri.Builder()
        .scheme(IAPDeepLinkManager.getScheme())
        .authority("app.event.manager")
        .path("reward")
        .build();
        Log.i(TAG, uri.toString());
        return uri;
    }
}
