/*
 * Builds Android deep-link URIs for the notice view (rewarded result, in-app purchase, callback
 * and close) and dispatches them. URIs in the game's own scheme, "nm" plus the game code, go back
 * into the app through ActivityManager. Purchase URIs use "nmiap" plus the game code and are
 * handed to the system. Each builder logs the finished URI before returning it.
 */
package com.zalvovan.uiview.notice;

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

import java.util.Iterator;
import java.util.Set;

/**
 * Notice View Deep Link Manager Class
 */
public class NoticeDeepLinkManager {
	private static final String TAG = NoticeDeepLinkManager.class.getName();

	/**
	 * create Uri for rewarded
	 */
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
	 * create Uri for purchase
	 */
	public static Uri getPurchaseUri(String trackingId, String productCode) {
		Uri.Builder builder = new Uri.Builder();
		// The IAP scheme is longer than getScheme() for the same game code, so startDeepLink
		// always sends a purchase URI to startActivity rather than onNewIntent.
		builder.scheme(getIAPScheme());
		builder.authority("purchase");
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		String playerId = SessionImpl.getInstance().getPlayerID();
		String storeType = ConfigurationImpl.getInstance().getMarket();

		builder.appendQueryParameter("storeType", storeType);
		builder.appendQueryParameter("gameCode", gameCode);
		builder.appendQueryParameter("productCode", productCode);
		builder.appendQueryParameter("playerId", playerId);
		builder.appendQueryParameter("trackingId", trackingId);
		builder.appendQueryParameter("pMode", "WV");
		// This value has no scheme; it names the same authority and path that getRewardedUri
		// builds.
		builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

		// Every cached extension pair is appended after the fixed parameters. appendQueryParameter
		// adds rather than replaces, so a key that matches a fixed name appears twice.
		Set<String> set = NetworkExtensionCache.getInstance().keySet();
		if (set != null) {
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = NetworkExtensionCache.getInstance().get(key);
				builder.appendQueryParameter(key, value);
			}
		}

		String world = SessionImpl.getInstance().getWorld();
		// worldId is sent only when the session has a non-empty world.
		if (!TextUtils.isEmpty(world))
			builder.appendQueryParameter("worldId", world);

		Uri uri = builder.build();

		Log.i(TAG, uri.toString());

		return uri;
	}

	/**
	 * create Uri for callback
	 */
	public static Uri getCallbackUri(String scheme) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getScheme());
		// The argument named scheme becomes the authority; the URI scheme itself comes from
		// getScheme().
		builder.authority(scheme);
		builder.path("callback");

		Uri uri = builder.build();

		Log.i(TAG, uri.toString());

		return uri;
	}

	/**
	 * create Uri for close
	 */
	public static Uri getCloseUri(String scheme) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getScheme());
		builder.authority(scheme);
		builder.path("close");

		Uri uri = builder.build();

		Log.i(TAG, uri.toString());

		return uri;
	}

	/**
	 * create Uri for close
	 */
	public static Uri appendClose(String url) {
		// The existing URL and its query are kept, and close=notice is added after them.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("close", "notice");

		Uri uri = builder.build();

		Log.i(TAG, uri.toString());

		return uri;
	}

	/**
	 * create Uri for callback
	 */
	public static Uri appendCallback(String url, String scheme) {
		// The given scheme is carried as the value of a callback query parameter.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("callback", scheme);

		Uri uri = builder.build();

		Log.i(TAG, uri.toString());

		return uri;
	}

	/**
	 * execute deep link
	 */
	public static void startDeepLink(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is required because the intent may be started from the application context, not
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);

		// The URI must have a scheme; getScheme() returns null otherwise and this equals call
		// throws.
		if (uri.getScheme().equals(NoticeDeepLinkManager.getScheme())) {
			// The app's own scheme is handled in-process, without asking the system to resolve an
			// activity.
			ActivityManager.getInstance().onNewIntent(intent);
		} else {
			Context context = ActivityManager.getInstance().getApplicationContext();

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// When no activity handles the URI, only the stack trace is printed and the link
				// is dropped.
				e.printStackTrace();
			}
		}
	}

	/**
	 * get deep link scheme
	 */
	public static String getScheme() {
		return "nm" + ConfigurationImpl.getInstance().getGameCode();
	}

	/**
	 * get IAP deep link scheme
	 */
	public static String getIAPScheme() {
		return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
	}
	
}
