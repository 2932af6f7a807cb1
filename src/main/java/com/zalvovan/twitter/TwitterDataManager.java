/*
 * Keeps Twitter session values and a version string in one private SharedPreferences file, opened
 * lazily and cached in a static field that every method shares. The session setters store the
 * three OAuth response keys under renamed lower-case names and lower-case every other key, so
 * readers must ask for the stored name. Clearing wipes the file but writes the version back.
 */
package com.zalvovan.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * The Class TwitterDataManager.
 */
public class TwitterDataManager {
	/**
	 * The Constant TAG.
	 */
	final static String TAG = "TwitterDataManager";

	/**
	 * The Constant SETTING_FILENAME.
	 */
	public final static String SETTING_FILENAME = "ZalvovanS.Twitter";
	/**
	 * The Constant KEY_VERSION.
	 */
	public final static String KEY_VERSION = "ZalvovanS.TwitterVersion";

	/**
	 * The preferences.
	 */
	private static SharedPreferences preferences = null;

	/**
	 * Creates the preference.
	 *
	 * @param context
	 *            the context
	 */
	static void createPreference(Context context) {
		// The file is opened once with the first non-null context and reused afterwards.
		if (preferences == null) {
			preferences = context.getSharedPreferences(SETTING_FILENAME,
					Activity.MODE_PRIVATE);
		}
	}

	/**
	 * Sets the version.
	 *
	 * @param version
	 *            the new version
	 */
	public static void setVersion(Context context, String version) {
		if (null == context) {
			return;
		}

		createPreference(context);

		SharedPreferences.Editor editor = preferences.edit();
		// A null or empty version removes the key, so getVersion then falls back to "1.0.0".
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, version);
		}
		editor.commit();
	}

	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	public static String getVersion(Context context) {
		if (null == context) {
			return null;
		}

		createPreference(context);
		return preferences.getString(KEY_VERSION, "1.0.0");
	}

	/**
	 * Sets the preference value.
	 *
	 * @param map
	 *            the map
	 */
	public static void setSessionValues(Context context,
			Map<String, String> map) {
		if (null == context) {
			return;
		}

		createPreference(context);

		SharedPreferences.Editor editor = preferences.edit();
		for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry<String, String> entry = it.next();

			String key = entry.getKey();
			// Keys match case-insensitively. For example, "OAUTH_TOKEN" is stored as "authtoken"
			// and "Screen_Name" as "screen_name". All entries go out in one commit.
			if (key.equalsIgnoreCase("oauth_token")) {
				editor.putString("authToken".toLowerCase(), entry.getValue());
			} else if (key.equalsIgnoreCase("oauth_token_secret")) {
				editor.putString("authTokenSecret".toLowerCase(),
						entry.getValue());
			} else if (key.equalsIgnoreCase("user_id")) {
				editor.putString("userId".toLowerCase(), entry.getValue());
			} else {
				editor.putString(key.toLowerCase(), entry.getValue());
			}
		}
		editor.commit();
	}

	/**
	 * Applies the same key mapping as setSessionValues to a single pair.
	 */
	public static void setSessionValue(Context context, String key, String value) {
		if (null == context) {
			return;
		}

		createPreference(context);

		SharedPreferences.Editor editor = preferences.edit();
		if (key.equalsIgnoreCase("oauth_token")) {
			editor.putString("authToken".toLowerCase(), value);
		} else if (key.equalsIgnoreCase("oauth_token_secret")) {
			editor.putString("authTokenSecret".toLowerCase(), value);
		} else if (key.equalsIgnoreCase("user_id")) {
			editor.putString("userId".toLowerCase(), value);
		} else {
			editor.putString(key.toLowerCase(), value);
		}
		editor.commit();
	}

	/**
	 * Gets the preference value.
	 * 
	 * @param key
	 *            the key
	 * @return the preference value
	 */
	public static String getSessionValue(Context context, String key) {
		if (null == context) {
			return null;
		}

		createPreference(context);

		// The key is lower-cased, so "authToken" finds the renamed token, but "oauth_token" does
		// not. A missing key yields "" rather than null.
		return preferences.getString(key.toLowerCase(), "");
	}

	/**
	 * Clear.
	 */
	public static boolean clearSessionValue(Context context) {
		if (null == context) {
			return false;
		}

		createPreference(context);
		// The version is read before the clear so it survives. If none was stored, the default
		// "1.0.0" is written explicitly afterwards.
		String version = getVersion(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();

		setVersion(context, version);

		return true;
	}
}
