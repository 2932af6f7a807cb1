/*
 * Stores one notification version string in a single app-wide SharedPreferences file whose handle
 * sits in a static field created lazily on first use. Each public method returns early on a null
 * context before that field is created.
 */
package com.zalvovan.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class NotificationVersionDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Notification";
    public static final String KEY_VERSION = "ZalvovanS.NotificationVersion";

    private static SharedPreferences preferences;

    static void createPreference(Context context) {
        // Only the first context passed is used to open the file; later calls reuse the same
        // handle.
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * save notification version
     */
    public static void setVersion(Context context, String version) {
        if (context == null) {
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
     * load notification version
     */
    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }
        createPreference(context);
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
