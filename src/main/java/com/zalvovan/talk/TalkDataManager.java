/*
 * Persists two Talk strings, the saved version and the name of the downloaded prohibited-words
 * file, in a private SharedPreferences file. Setters share setString, while getters read directly
 * and return "" instead of null when the value is unset or the context is null.
 */
package com.zalvovan.talk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TalkDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Talk";
    public static final String KEY_VERSION = "ZalvovanS.TalkVersion";
    public static final String KEY_PROHIBITED_FILE_NAME = "ZalvovanS.TalkProhibitedFileName";

    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Commits synchronously; a null or empty value removes the key, so the matching getter then
     * falls back to its "" default.
     */
    private static void setString(Context context, String key, String value) {
        if (context == null) return;
        SharedPreferences.Editor editor = getPreference(context).edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    /**
     * save talk version
     */
    public static void setVersion(Context context, String version) {
        setString(context, KEY_VERSION, version);
    }

    /**
     * load talk version, "" if none was saved
     */
    public static String getVersion(Context context) {
        // Returning "" rather than null lets callers compare the result with equals without first
        // checking for null.
        if (context == null) return "";
        return getPreference(context).getString(KEY_VERSION, "");
    }

    /**
     * save the name of the downloaded prohibited words file
     */
    public static void setProhibitedFileName(Context context, String fileName) {
        setString(context, KEY_PROHIBITED_FILE_NAME, fileName);
    }

    /**
     * load the name of the downloaded prohibited words file, "" if none
     */
    public static String getProhibitedFileName(Context context) {
        if (context == null) return "";
        return getPreference(context).getString(KEY_PROHIBITED_FILE_NAME, "");
    }
}
