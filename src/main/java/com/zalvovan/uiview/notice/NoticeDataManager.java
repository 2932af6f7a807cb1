/*
 * Keeps notice settings in one private SharedPreferences file: a version string, per-locale skip
 * values, and url-to-date transaction entries. A lazily created static preferences instance is
 * shared by every method using this file; the public accessors for it call createPreference first,
 * and removeNotUse relies on that. Each transaction save first purges String entries, other than
 * the version, whose value is not today's date.
 */
package com.zalvovan.uiview.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NoticeDataManager {
	static final String TAG = "NoticeDataManager";

	/**
	 * Shared by all calls; set once from the first non-null context.
	 */
	private static SharedPreferences preferences;

	public static final String SETTING_FILENAME = "ZalvovanS.Notice";
	public static final String KEY_VERSION = "ZalvovanS.NoticeVersion";
	public static final String KEY_SKIP_COUNT = "ZalvovanS.NoticeSkipCount";

	static void createPreference(Context ctx) {
		if (preferences == null) {
			preferences = ctx.getSharedPreferences(SETTING_FILENAME,
					Context.MODE_PRIVATE);
		}
	}

	public static void setVersion(final Context ctx, final String version) {
		if (ctx == null) {
			return;
		}

		createPreference(ctx);
		final SharedPreferences.Editor editor = preferences.edit();

		// A null or empty version removes the key, so getVersion falls back to its default.
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, version);
		}

		editor.commit();
	}

	public static String getVersion(final Context ctx) {
		if (ctx == null) {
			return null;
		}

		createPreference(ctx);

		return preferences.getString(KEY_VERSION, "1.0.0.4000");
	}

	public static void setSkipCount(final Context ctx, final String locale,
			final long time) {
		if (ctx == null) {
			return;
		}

		createPreference(ctx);
		final SharedPreferences.Editor editor = preferences.edit();

		if (TextUtils.isEmpty(locale)) {
			editor.remove(KEY_SKIP_COUNT + "_" + locale);
		} else {
			// The key is the skip-count prefix, an underscore, then the locale; for example, "ko"
			// gives "ZalvovanS.NoticeSkipCount_ko".
			editor.putLong(KEY_SKIP_COUNT + "_" + locale, time);
		}

		editor.commit();
	}

	public static long getSkipCount(final Context ctx, final String locale) {
		if (ctx == null) {
			return 0;
		}

		createPreference(ctx);

		return preferences.getLong(KEY_SKIP_COUNT + "_" + locale, 0);
	}

	public static void saveTransaction(Context ctx, JSONObject obj) {
		if (ctx == null) {
			return;
		}

		if (true == obj.length() <= 0) {
			return;
		}

		createPreference(ctx);
		// Purging happens before the new entry is written, so this call never removes the entry it
		// saves.
		removeNotUse();

		String date = obj.optString("date");
		String url = obj.optString("url");

		SharedPreferences.Editor editor = preferences.edit();
		// The url is the key and the date is the value, which loadTransactions reads back by url.
		editor.putString(url, date);
		editor.commit();
	}

	public static String loadTransactions(Context ctx, String url) {
		if (true == TextUtils.isEmpty(url)) {
			return "";
		}

		createPreference(ctx);

		return preferences.getString(url, "");
	}

	private static void removeNotUse() {
		Map<String, ?> loadMap = preferences.getAll();
		Iterator<String> iterator = loadMap.keySet().iterator();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		Date currentTime = new Date();
		String today = formatter.format(currentTime);

		while (iterator.hasNext()) {
			String key = iterator.next();
			Object obj = loadMap.get(key);

			// Only String values can be removed, so long skip values and the version key are kept.
			if (null != obj && obj instanceof String && !KEY_VERSION.equals(key)) {
				// Compares against today formatted as yyyyMMdd, so any other day or format is
				// deleted.
				if (!((String) obj).equals(today)) {
					System.out.println("Delete not use data");

					SharedPreferences.Editor editor = preferences.edit();
					editor.remove(key);
					editor.commit();
				}
			}

		}
	}

	public static String getCommonWebViewVersion(Context ctx) {
		if (ctx == null)
			return null;

		// Reads a different preferences file through a local variable that shadows the shared
		// field.
		SharedPreferences preferences = ctx.getSharedPreferences(
				"ZalvovanS.CommonWebView", Context.MODE_PRIVATE);
		return preferences.getString("ZalvovanS.CommonWebViewVersion", "");
	}
}
