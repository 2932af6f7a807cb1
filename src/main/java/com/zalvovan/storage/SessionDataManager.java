/*
 * Holds session and device data in statically cached SharedPreferences, mostly in one private file
 * named by SETTING_FILENAME. Each accessor first returns early on a null context, then calls
 * createPreference, which opens the file once and reuses it for all later calls. Setters for
 * required values ignore empty input, while optional values such as player id, region, world, ad
 * key and core version are removed when empty. Terms-of-service consent lives in the app's default
 * SharedPreferences instead. Additional constants are stored as JSON array strings under a
 * composite key. loadConstants parses them into a map, and loadChecksum hashes the raw stored
 * string.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionDataManager {
    static final String TAG = "SessionDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.Auth";
    public static final String KEY_PLAYER_ID = "ZalvovanS.PlayerID";
    public static final String KEY_DEVICEKEY = "ZalvovanS.DeviceKey";
    public static final String KEY_COUNTRYCODE = "ZalvovanS.CountryCode";
    public static final String KEY_CITY = "ZalvovanS.City";
    public static final String KEY_JOINED_COUNTRYCODE = "ZalvovanS.JoinedCountryCode";
    public static final String KEY_CLIENT_IP = "ZalvovanS.ClientIP";
    public static final String KEY_REGION = "ZalvovanS.Region";
    public static final String KEY_WORLD = "ZalvovanS.World";
    public static final String KEY_ATTROBUTION_AD_KEY = "ZalvovanS.Attribution.Adkey";
    public static final String KEY_ATTRIBUTION_LAUNCH = "ZalvovanS.Launch";
    public static final String KEY_CORE_VERSION = "ZalvovanS.CoreVersion";
    public static final String KEY_TRACKING_ID = "ZalvovanS.TrackingID";

    private static final String TERMS_OF_SERVICE = "TERMS_OF_SERVICE";

    /**
     * Shared by all static methods. It is created from the first non-null context passed in, and
     * later contexts are not used to reopen it.
     */
    private static SharedPreferences preferences;

    static void createPreference(Context context) {
        if (preferences == null) {
            // The null check makes this a lazy one-time open. Calling it before every read or
            // write lets any accessor be the first one used.
            preferences = context.getSharedPreferences(SessionDataManager.SETTING_FILENAME,
                    Context.MODE_PRIVATE);
        }
    }

    public static void setPlayerID(Context context, String identity) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null identity clears the stored player id, so getPlayerID returns null
        // afterwards.
        if (TextUtils.isEmpty(identity)) {
            editor.remove(SessionDataManager.KEY_PLAYER_ID);
        } else {
            editor.putString(SessionDataManager.KEY_PLAYER_ID, identity);
        }
        editor.commit();
    }

    public static String getPlayerID(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        if (preferences.contains(SessionDataManager.KEY_PLAYER_ID)) {
            return preferences.getString(SessionDataManager.KEY_PLAYER_ID, null);
        }

        return null;
    }

    public static void setDeviceKey(Context context, String deviceKey) {
        if (context == null) {
            return;
        }

        // Empty input is ignored rather than clearing the value, so a stored device key cannot be
        // removed through this method. The tracking id, client IP and city setters follow the same
        // rule.
        if (TextUtils.isEmpty(deviceKey)) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SessionDataManager.KEY_DEVICEKEY, deviceKey);
        editor.commit();
    }

    public static String getDeviceKey(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(SessionDataManager.KEY_DEVICEKEY, null);
    }

    public static void setTrackingID(Context context, String trackingID) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(trackingID)) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SessionDataManager.KEY_TRACKING_ID, trackingID);
        editor.commit();
    }

    public static String getTrackingID(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(SessionDataManager.KEY_TRACKING_ID, null);
    }

    public static void setCountryCode(Context context, String countryCode) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(countryCode)) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        // The value "A1", in any letter case, does not overwrite a non-empty stored code; the
        // method returns without committing. It is stored only when nothing was stored before.
        // setCity applies the same rule to the city.
        if (countryCode.equalsIgnoreCase("A1")) {
            String originCode = preferences.getString(SessionDataManager.KEY_COUNTRYCODE, null);
            if (!TextUtils.isEmpty(originCode)) {
                Log.w(TAG, "countryCode is A1. keep " + originCode);

                return;
            }
        }

        editor.putString(SessionDataManager.KEY_COUNTRYCODE, countryCode);
        editor.commit();
    }

    public static String getCountryCode(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(SessionDataManager.KEY_COUNTRYCODE, null);
    }

    public static void setCity(Context context, String city) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(city)) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if (city.equalsIgnoreCase("A1")) {
            String originCode = preferences.getString(SessionDataManager.KEY_CITY, null);
            if (!TextUtils.isEmpty(originCode)) {
                Log.w(TAG, "city is A1. keep " + originCode);

                return;
            }
        }

        editor.putString(SessionDataManager.KEY_CITY, city);
        editor.commit();
    }

    public static String getCity(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(SessionDataManager.KEY_CITY, null);
    }

    public static void setJoinedCountryCode(Context context, String code) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // There is no empty check here, so whatever code is passed is written as given.
        editor.putString(SessionDataManager.KEY_JOINED_COUNTRYCODE, code);
        editor.commit();
    }

    public static String getJoinedCountryCode(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(SessionDataManager.KEY_JOINED_COUNTRYCODE, null);
    }

    public static void setClientIP(Context context, String ip) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(ip)) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SessionDataManager.KEY_CLIENT_IP, ip);
        editor.commit();
    }

    public static String getClientIP(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(SessionDataManager.KEY_CLIENT_IP, null);
    }

    public static void setRegion(Context context, String region) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        // Empty input removes the key, so getRegion returns null. Otherwise the new value replaces
        // the old one; setWorld behaves the same way.
        if (TextUtils.isEmpty(region)) {
            editor.remove(SessionDataManager.KEY_REGION);
            Log.v(TAG, "region is removed");
        } else {
            editor.putString(SessionDataManager.KEY_REGION, region);
            Log.v(TAG, "region was set : " + region);
        }

        editor.commit();
    }

    public static String getRegion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(SessionDataManager.KEY_REGION, null);
    }

    public static void setWorld(Context context, String world) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        if (TextUtils.isEmpty(world)) {
            editor.remove(SessionDataManager.KEY_WORLD);
            Log.v(TAG, "world is removed");
        } else {
            editor.putString(SessionDataManager.KEY_WORLD, world);
            Log.v(TAG, "world was set : " + world);
        }

        editor.commit();
    }

    public static String getWorld(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(SessionDataManager.KEY_WORLD, null);
    }

    public static void setAgreeTermsOfService(Context context, String postfix) {
        // This uses the default SharedPreferences rather than the cached Auth file. The postfix
        // lets separate consents be kept under keys such as TERMS_OF_SERVICE followed by the
        // postfix.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String key = TERMS_OF_SERVICE + postfix;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, "TRUE");
        editor.commit();
    }

    public static boolean getAgreeTermsOfService(Context context, String postfix) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String key = TERMS_OF_SERVICE + postfix;
        String agree = pref.getString(key, null);

        // Any non-empty stored string counts as agreement. Only setAgreeTermsOfService writes
        // here, and it always stores "TRUE".
        return !TextUtils.isEmpty(agree);
    }

    public static void setSendLaunch(Context context, boolean send) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SessionDataManager.KEY_ATTRIBUTION_LAUNCH, send);
        editor.commit();
    }

    public static boolean getSendLaunch(Context context) {
        if (context == null) {
            // With a null context the method returns true. Otherwise it reads the stored flag,
            // which defaults to false when it was never set.
            return true;
        }

        createPreference(context);

        return preferences.getBoolean(SessionDataManager.KEY_ATTRIBUTION_LAUNCH, false);
    }

    public static void setAdKey(Context context, String adKey) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        if (TextUtils.isEmpty(adKey)) {
            editor.remove(SessionDataManager.KEY_ATTROBUTION_AD_KEY);
        } else {
            editor.putString(SessionDataManager.KEY_ATTROBUTION_AD_KEY, adKey);
        }

        editor.commit();
    }

    public static String getAdKey(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(SessionDataManager.KEY_ATTROBUTION_AD_KEY, null);
    }

    public static void setCoreVersion(Context context, String coreVersion) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        if (TextUtils.isEmpty(coreVersion)) {
            editor.remove(SessionDataManager.KEY_CORE_VERSION);
        } else {
            editor.putString(SessionDataManager.KEY_CORE_VERSION, coreVersion);
        }

        editor.commit();
    }

    public static String getCoreVersion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        // Falls back to "4.0.0" when no version was stored or setCoreVersion removed it.
        return preferences.getString(SessionDataManager.KEY_CORE_VERSION, "4.0.0");
    }

    /**
     * Additional Constants
     */

    private static String loadConstantsJSONString(Context context, String zone, String serviceID, String name) {
        createPreference(context);

        // The key is the three parts joined with no separator. An empty string comes back when
        // nothing is stored, and saveConstants writes under the same key form.
        String key = zone + serviceID + name;
        return preferences.getString(key, "");
    }

    /**
     * Returns a new map on every call. It is empty when nothing is stored.
     */
    public static Map<String, String> loadConstants(Context context, String zone, String serviceID, String name) {
        createPreference(context);

        Map<String, String> map = new HashMap<String, String>();

        String json = loadConstantsJSONString(context, zone, serviceID, name);
        if (TextUtils.isEmpty(json)) {
            return map;
        }

        try {
            JSONArray array = new JSONArray(json);

		    // Each element must be a JSON object. Entries with a missing or empty "key" are
		    // skipped, and a missing "value" becomes "". When a key repeats, the later entry
		    // replaces the earlier one. For example, [{"key":"a","value":"1"},{"key":"a"}] yields
		    // {a=""}.
		    for (int index = 0; index < array.length(); index++) {
                JSONObject obj = array.getJSONObject(index);

                String key = obj.optString("key", "");

                if (key.length() != 0) {
                    String value = obj.optString("value", "");
                    map.put(key, value);
                }
		    }
        } catch (JSONException e) {
            // Malformed JSON, or an element that is not an object, ends parsing. The map then
            // holds whatever entries were added before the failure.
            e.printStackTrace();
        }

        return map;
    }

    public static void saveConstants(Context context, String zone, String serviceID, String name, String value) {
        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        String key = zone + serviceID + name;

        // The value is stored exactly as passed. loadConstants expects it to be a JSON array of
        // {key, value} objects.
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Appends a fixed suffix to the input, hashes it with SHA-256 over its UTF-8 bytes and returns
     * 64 lowercase hex characters. It returns null if the algorithm or encoding is unavailable.
     */
    private static String makeChecksum(String str) {
        String key = "CheckSumGenerate";

        str += key;

        byte[] checksum;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            checksum = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < checksum.length; ++i) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading one to keep
            // a zero-padded pair. For example, byte 0x0A gives 10+256=266, which is "10a" in hex,
            // and this is reduced to "0a".
            sb.append(Integer.toString((checksum[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    public static String loadChecksum(Context context, String zone, String serviceID, String name) {
        // The hash covers the raw stored string, not the parsed map. An unset entry hashes the
        // empty string plus the suffix.
        String str = loadConstantsJSONString(context, zone, serviceID, name);
        return makeChecksum(str);
    }
}
