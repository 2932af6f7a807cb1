/*
 * Stores the selected language, the default language and a custom configuration string in a
 * private SharedPreferences file, each under one fixed key. Every accessor shares setValue and
 * getValue, which do nothing or return null when the context is null.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the language settings and the custom configuration string ("key=value&key=value").
 */
public class ConfigurationDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Configuration";
    private static final String KEY_LANGUAGE = "ZalvovanS.Language";
    private static final String KEY_DEFAULT_LANGUAGE = "ZalvovanS.DefaultLanguage";
    private static final String KEY_CUSTOM_CONFIGURATION = "ZalvovanS.CustomConfiguration";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Commits synchronously; passing null or an empty string deletes the key, so getLanguage
     * afterwards returns null rather than an empty string.
     */
    private static void setValue(Context context, String key, String value) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    private static String getValue(Context context, String key) {
        if (context == null) {
            return null;
        }
        return getPreferences(context).getString(key, null);
    }

    /**
     * The two language values are independent keys, so setting the default language leaves the
     * current language unchanged and the reverse.
     */
    public static void setLanguage(Context context, String language) {
        setValue(context, KEY_LANGUAGE, language);
    }

    public static String getLanguage(Context context) {
        return getValue(context, KEY_LANGUAGE);
    }

    public static void setDefaultLanguage(Context context, String language) {
        setValue(context, KEY_DEFAULT_LANGUAGE, language);
    }

    public static String getDefaultLanguage(Context context) {
        return getValue(context, KEY_DEFAULT_LANGUAGE);
    }

    /**
     * Returns the raw stored string without parsing it, or null when the key is absent or the
     * context is null.
     */
    public static String getCustomConfiguration(Context context) {
        return getValue(context, KEY_CUSTOM_CONFIGURATION);
    }
}
