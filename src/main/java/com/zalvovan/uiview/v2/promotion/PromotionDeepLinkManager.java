/*
 * Builds the app's own deep-link URIs, adds close and callback parameters to landing URLs, and
 * dispatches a URI either inside the app or to the system. Every builder uses getScheme, which
 * reads the game code from ConfigurationImpl, and startDeepLink compares against that same scheme
 * to tell internal links from external ones. Each builder logs the URI it returns.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

public class PromotionDeepLinkManager {
    private static final String TAG = PromotionDeepLinkManager.class.getName();
    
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

    public static Uri getPurchaseUri(String trackingId, String productCode, int requestCode, String targetingToken) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("iap");
        builder.path("purchase");
        builder.appendQueryParameter("productCode", productCode);
        // requestCode is sent twice, as popupKey and as serviceKey; with 7 the query holds
        // popupKey=7 and serviceKey=7.
        builder.appendQueryParameter("popupKey", String.valueOf(requestCode));
        builder.appendQueryParameter("trackingId", trackingId);

        builder.appendQueryParameter("type", "PR");
        builder.appendQueryParameter("purchaseResult", "promotion");
        builder.appendQueryParameter("serviceType", "PROMOTION");
        builder.appendQueryParameter("serviceKey", String.valueOf(requestCode));

        // Null or empty tokens are left out entirely rather than sent as an empty parameter.
        if ( !TextUtils.isEmpty(targetingToken) )
            builder.appendQueryParameter("targetingToken", targetingToken);

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri getCallbackUri(String viewTag) {

        Uri uri = new Uri.Builder()
                .scheme(getScheme())
                .authority(viewTag)
                .path("callback")
                .build();

        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri getCloseUri(String viewTag) {

        Uri uri = new Uri.Builder()
                .scheme(getScheme())
                .authority(viewTag)
                .path("close")
                .build();

        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri appendClose(String landingUrl) {
        Uri.Builder builder = Uri.parse(landingUrl).buildUpon();
        // buildUpon keeps the existing query, so a URL that already has a close parameter gets a
        // second one.
        builder.appendQueryParameter("close", "promotion");

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri appendCallback(String url, String callbackUri) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // The builder escapes the value, so a whole callback URI fits in one parameter.
        builder.appendQueryParameter("callback", callbackUri);

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());

        return uri;
    }

    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Needed because the external branch starts the activity from the application context,
        // which is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        // Links with this app's own scheme go to ActivityManager.onNewIntent instead of the
        // system, so they stay inside the running app.
        if ( uri.getScheme().equals(getScheme()) ) {
            ActivityManager.getInstance().onNewIntent(intent);
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A link that no installed app can open is only printed; the caller gets no
                // signal.
                e.printStackTrace();
            }
        }
    }
    public static String getScheme() {
        // "nm" followed by the game code
        StringBuilder scheme = new StringBuilder();
        scheme.append("nm");
        scheme.append(ConfigurationImpl.getInstance().getGameCode());
        return scheme.toString();
    }
}
