/*
 * Builds deep-link URIs on the game's own scheme, "nm" plus the configured game code, for reward,
 * callback and close events. It also adds close or callback query parameters to existing URIs and
 * dispatches a URI as a VIEW intent. startDeepLink compares the URI's scheme with getScheme(): a
 * match is handed to ActivityManager.onNewIntent inside the app, and anything else is started as
 * an activity from the application context. Every builder method logs the URI it returns.
 */
package com.zalvovan.uiview.gamereview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

public class GameReviewDeepLinkManager {

    private static final String TAG = GameReviewDeepLinkManager.class.getName();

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

    /**
     * callbackParam becomes the authority, so "shop" gives nm<code>://shop/callback; getCloseUri
     * builds the same shape with the path "close".
     */
    public static Uri getCallbackUri(String callbackParam) {
        Uri uri = new Uri.Builder()
            .scheme(getScheme())
            .authority(callbackParam)
            .path("callback")
            .build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getCloseUri(String callbackParam) {
        Uri uri = new Uri.Builder()
            .scheme(getScheme())
            .authority(callbackParam)
            .path("close")
            .build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * Any existing query is kept, and close=review is appended to it; appendQueryParameter adds a
     * parameter rather than replacing one, so a URI that already has close ends up with two.
     */
    public static Uri appendClose(String uri) {
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        builder.appendQueryParameter("close", "review");
        Uri modified = builder.build();
        Log.i(TAG, modified.toString());
        return modified;
    }

    /**
     * The builder encodes callback as a query value, so reserved characters in it do not break the
     * resulting URI.
     */
    public static Uri appendCallback(String uri, String callback) {
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        builder.appendQueryParameter("callback", callback);
        Uri modified = builder.build();
        Log.i(TAG, modified.toString());
        return modified;
    }

    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the external branch starts the activity from the application
        // context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        // The scheme must match exactly, including case, for the intent to stay inside the app.
        if(uri.getScheme().equals(getScheme())) {
            // 게임 자체 scheme 이면 내부로 전달
            ActivityManager.getInstance().onNewIntent(intent);
        } else {
            // 그 외 scheme 은 외부 앱으로 전달
            Context context = ActivityManager.getInstance().getApplicationContext();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no installed app handles the URI, the stack trace is printed and the link
                // is dropped without telling the caller.
                e.printStackTrace();
            }
        }
    }

    public static String getScheme() {
        // The scheme is rebuilt from the current configuration on every call.
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

}
