/*
 * Keeps settings and per-URL records for the common web view in one private SharedPreferences
 * file, opened lazily and shared statically by every method. A version string has a fixed key and
 * defaults to "1.0.0". Each saved transaction is stored as its URL mapped to a yyyyMMdd date
 * string. Before each save, every other string entry whose date is not today is deleted, so only
 * today's records and the version survive.
 */
package com.zalvovan.uiview.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CommonWebViewDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.CommonWebView";
    static final String TAG = "CommonWebViewDataManager";
    public static final String KEY_VERSION = SETTING_FILENAME + "Version";
    /**
     * Opened once with the first context passed in; later contexts are not used for it.
     */
    private static SharedPreferences preferences;

    static void createPreference(Context context) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if(context == null) return;

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null version removes the stored key, so getVersion then returns the default.
        if(TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        // commit() writes synchronously, so the value is on disk before this returns.
        editor.commit();
    }

    public static String getVersion(Context context) {
        if(context == null) return null;

        createPreference(context);
        // A null context returns null rather than the "1.0.0" default.
        return preferences.getString(KEY_VERSION, "1.0.0");
    }

    /*
		{
			"url": "xxxxxx",
			"date": "20140130"
		}
	*/
    public static void saveTransaction(Context context, JSONObject trans) {

        if(context == null)
            return;

        // A null or empty JSON object is ignored without purging old entries.
        if(trans == null || trans.length() <= 0)
            return;

        createPreference(context);

        // The purge runs before the write, so the entry being saved is kept even when its own date
        // is not today.
        removeNotUse();

        String date = trans.optString("date");
        // optString yields an empty string for a missing field, so an object lacking "url" is
        // stored under the empty key.
        String url = trans.optString("url");

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(url, date);
        editor.commit();
    }

    public static String loadTransactions(Context context, String url) {

        // The stored value is the date string saved for that URL, or an empty string when the URL
        // is empty or has no entry.
        if(TextUtils.isEmpty(url))
            return "";

        createPreference(context);

        return preferences.getString(url, "");
    }

    private static void removeNotUse() {
        // Iterates a copy of the entries from getAll(), so removing keys during the loop does not
        // affect the iteration; each removal is committed on its own.
        Map<String, ?> map = preferences.getAll();
        Iterator<String> iter = map.keySet().iterator();

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = format.format(new Date());

        while(iter.hasNext()) {
            String key = iter.next();
            Object value = map.get(key);

            // Non-string values and the version key are never removed.
            if(value == null || !(value instanceof String) || KEY_VERSION.equals(key))
                continue;

            if(!((String)value).equals(today)) {
                System.out.println("Delete not use data");

                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.commit();
            }
        }
    }
}
