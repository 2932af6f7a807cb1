/*
 * Stores crash-report settings in one SharedPreferences file: string values keyed by namespace
 * plus key name, JSON-encoded key/value maps read back as a HashMap, a SHA-256 checksum of a
 * stored value, and location and IP strings. Every access first goes through ensurePrefs, which
 * opens the file once and keeps it in a static field.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CrashPrefs {
	private static SharedPreferences prefs;

	private static void ensurePrefs(Context context) {
		if(prefs == null) {
			// Only the first context passed in is used, and later calls reuse the cached instance;
			// mode 0 is the private mode.
			prefs = context.getSharedPreferences("ZalvovanS.CrashReport" + ".GMC2", 0);
		}

	}

	private static String readValue(Context context, String namespace, String keyName) {
		ensurePrefs(context);
		// Namespace and key name are joined with no separator, so "ab"+"c" and "a"+"bc" share a
		// key, and a null namespace becomes the text "null".
		String key = (new StringBuilder(String.valueOf(namespace))).append(keyName).toString();
		// A missing value reads as an empty string, never null.
		return prefs.getString(key, "");
	}

	// Stored value is a JSON array of {"key": ..., "value": ...} objects
	public static Map readMap(Context context, String namespace, String keyName) {
		ensurePrefs(context);
		HashMap result = new HashMap();
		String json = readValue(context, namespace, keyName);
		if(TextUtils.isEmpty(json)) {
			return result;
		} else {
			try {
				JSONArray array = new JSONArray(json);

				for(int index = 0; index < array.length(); ++index) {
					JSONObject item = array.getJSONObject(index);
					String key = item.optString("key", "");
					// Entries with a missing or empty key are skipped, and a repeated key keeps
					// its last value.
					if(key.length() != 0) {
						String value = item.optString("value", "");
						result.put(key, value);
					}
				}

				return result;
			} catch (JSONException e) {
				// Entries parsed before the malformed element are still returned.
				return result;
			}
		}
	}

	public static void writeValue(Context context, String namespace, String keyName, String value) {
		ensurePrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		String key = (new StringBuilder(String.valueOf(namespace))).append(keyName).toString();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	private static String sha256Hex(String text) {
		// A fixed suffix is appended to the text before hashing.
		String input = (new StringBuilder(String.valueOf(text))).append("CheckSumGenerate").toString();
		byte[] hash;

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			hash = digest.digest(input.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		for(int index = 0; index < hash.length; ++index) {
			// Adding 256 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
			// 0x05 gives 261, then "105", then "05"; the output is lowercase and 64 characters
			// long.
			String hex = Integer.toString((hash[index] & 255) + 256, 16).substring(1);
			buffer.append(hex);
		}

		return buffer.toString();
	}

	public static String readChecksum(Context context, String namespace, String keyName) {
		String value = readValue(context, namespace, keyName);
		// A missing value is still hashed, so null comes back only if hashing itself fails.
		value = sha256Hex(value);
		return value;
	}

	public static String getCountryCode(Context context) {
		if(context == null) {
			return null;
		} else {
			ensurePrefs(context);
			return prefs.getString("ZalvovanS.CountryCode", (String)null);
		}
	}

	public static void setCountryCode(Context context, String countryCode) {
		if(context == null) {
			return;
		}

		// Null or empty values are ignored, so these setters cannot clear a stored code.
		if(TextUtils.isEmpty(countryCode)) {
			return;
		}

		ensurePrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ZalvovanS.CountryCode", countryCode);
		editor.commit();
	}

	public static String getCityCode(Context context) {
		if(context == null) {
			return null;
		} else {
			ensurePrefs(context);
			return prefs.getString("ZalvovanS.CityCode", (String)null);
		}
	}

	public static void setCityCode(Context context, String cityCode) {
		if(context == null) {
			return;
		}

		if(TextUtils.isEmpty(cityCode)) {
			return;
		}

		ensurePrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ZalvovanS.CityCode", cityCode);
		editor.commit();
	}

	public static String getPublicIp(Context context) {
		if(context == null) {
			return null;
		} else {
			ensurePrefs(context);
			return prefs.getString("ZalvovanS.PublicIP", (String)null);
		}
	}

	public static void setPublicIp(Context context, String publicIp) {
		if(context == null) {
			return;
		}

		if(TextUtils.isEmpty(publicIp)) {
			return;
		}

		ensurePrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ZalvovanS.PublicIP", publicIp);
		editor.commit();
	}

}
