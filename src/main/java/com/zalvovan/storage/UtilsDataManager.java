/*
 * Stores the advertising id and the limit-ad-tracking flag in a private SharedPreferences file.
 * The file is opened lazily once and cached in a static field, and writes are committed
 * synchronously. The getters never return null for a null context: the id getter returns an empty
 * string and the flag getter returns false.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UtilsDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Utils";
    public static final String KEY_ADVERTISING_ID = "ZalvovanS.AdvertisingId";
    public static final String KEY_IS_LIMIT_ADTRAKING_ENABLED = "ZalvovanS.isLimitAdTrackingEnabled";

    /**
     * Opened by the first non-null context passed in and shared by all methods afterwards.
     */
    private static SharedPreferences preferences;

    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(UtilsDataManager.SETTING_FILENAME,
                    Context.MODE_PRIVATE);
        }
    }

    public static void setAdvertisingId(Context context, String advertisingId) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null id removes the key, so getAdvertisingId returns an empty string
        // afterwards.
        if (TextUtils.isEmpty(advertisingId)) {
            editor.remove(UtilsDataManager.KEY_ADVERTISING_ID);
        } else {
            editor.putString(UtilsDataManager.KEY_ADVERTISING_ID, advertisingId);
        }
        editor.commit();
    }

    public static String getAdvertisingId(Context context) {
        if (context == null) {
            return new String();
        }

        createPreference(context);

        // A missing key and a null context both give a new empty string rather than null, so
        // callers can use the result without a null check.
        if (preferences.contains(UtilsDataManager.KEY_ADVERTISING_ID)) {
            return preferences.getString(UtilsDataManager.KEY_ADVERTISING_ID, null);
        }

        return new String();
    }
    public static void setIsLimitAdTrackingEnabled(Context context, boolean limitAdtrakingEnabled) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(UtilsDataManager.KEY_IS_LIMIT_ADTRAKING_ENABLED, limitAdtrakingEnabled);
        editor.commit();
    }

    public static boolean getIsLimitAdTrackingEnabled(Context context) {
        if (context == null) {
            return false;
        }

        createPreference(context);

        // Returns false until a value has been stored.
        return preferences.getBoolean(UtilsDataManager.KEY_IS_LIMIT_ADTRAKING_ENABLED, false);
    }
}
