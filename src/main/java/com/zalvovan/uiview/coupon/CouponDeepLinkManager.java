/*
 * Builds the deep-link URIs used by the coupon screen and dispatches them. URIs in the app's own
 * "nm"+game-code scheme are handed to ActivityManager.onNewIntent, and all others go to the system
 * as ACTION_VIEW intents. Purchase URIs use a separate "nmiap"+game-code scheme and carry a
 * callbackUri matching the authority and path that getRewardedUri produces. Schemes are recomputed
 * from ConfigurationImpl on each call, so the game code must be configured before any URI is
 * built.
 */
package com.zalvovan.uiview.coupon;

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

public class CouponDeepLinkManager {
	private static final String TAG = CouponDeepLinkManager.class.getCanonicalName();

	public static Uri getRewardedUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getScheme());
		builder.authority("app.event.manager");
		builder.path("purchase");

		// Set default values
		builder.appendQueryParameter("resultCode", "0");

		Uri uri = builder.build();
		Log.i(TAG, uri.toString());
		return uri;
	}

	/**
	 * prodType is sent as trackingId. Every cached network extension key is appended as its own
	 * query parameter after the fixed ones.
	 */
	public static Uri getPurchaseUri(String prodType, String prodCode) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getIAPScheme());
		builder.authority("purchase");
		builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
		builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
		builder.appendQueryParameter("productCode", prodCode);
		builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
		builder.appendQueryParameter("trackingId", prodType);
		builder.appendQueryParameter("pMode", "WV");
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");
        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        if( keySet != null ) {
            for ( String key : keySet ) {
                builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
            }
        }
		String worldID = SessionImpl.getInstance().getWorld();
		// worldId is left out when the session has no world, so receivers must treat it as
		// optional.
		if (!TextUtils.isEmpty(worldID)) {
			builder.appendQueryParameter("worldId", worldID);
		}

		Uri uri = builder.build();
		Log.i(TAG, uri.toString());
		return uri;
	}

	public static Uri getCallbackUri(String host) {
		Uri.Builder builder = new Uri.Builder();
		Uri uri = builder.scheme(getScheme()).authority(host).path("callback").build();

		Log.i(TAG, uri.toString());
		return uri;
	}

	public static Uri getCloseUri(String host) {
		Uri.Builder builder = new Uri.Builder();
		Uri uri = builder.scheme(getScheme()).authority(host).path("close").build();

		Log.i(TAG, uri.toString());
		return uri;
	}

	/**
	 * appendQueryParameter adds rather than replaces, so a URL that already has close gets a
	 * second close value.
	 */
	public static Uri appendClose(String url) {
		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("close", "coupon");
		uri = builder.build();
		Log.i(TAG, uri.toString());
		return uri;
	}

	public static Uri appendCallback(String url, String host) {
		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("callback", host);
		uri = builder.build();
		Log.i(TAG, uri.toString());
		return uri;
	}

	public static void startDeepLink(Uri uri) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the intent is started from the application context, not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);

		if (uri.getScheme().equals(getScheme())) {
			ActivityManager.getInstance().onNewIntent(intent);
		} else {

			Context context = ActivityManager.getInstance()
					.getApplicationContext();
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getScheme() {
		return "nm" + ConfigurationImpl.getInstance().getGameCode();
	}

	public static String getIAPScheme() {
		return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
	}
}
