/*
 * Keeps one SDK version string in a private SharedPreferences file that is opened on first use and
 * cached in a static field. setVersion writes or removes the key and getVersion reads it, each
 * opening the file through createPreference first. With a null Context both do nothing, and
 * getVersion returns null.
 */
package com.zalvovan.ja1;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 데이터 입출력 처리
 * */
public class JA1DataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.JA1";
    public static final String KEY_VERSION = SETTING_FILENAME + "Version";
    static final String TAG = JA1DataManager.class.getSimpleName();

    /**
     * Shared by every call and process-wide; it stays null until createPreference runs, so each
     * accessor calls that first.
     */
    private static SharedPreferences preferences = null;

    static void createPreference(Context context) {
        // Only the first Context opens the file, and later Contexts reuse that handle. Mode 0 is
        // Context.MODE_PRIVATE.
        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, 0);
    }

    /**
     * SDK 버전 정보 저장 (비어 있으면 삭제)
     *
     * @param version SDK Version String for permanent store
     */
    public static void setVersion(Context context, String version) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        // A null or empty string removes the key, so a later getVersion falls back to "1.0.0"
        // instead of returning "".
        if (TextUtils.isEmpty(version)) {
            editor.remove(JA1DataManager.KEY_VERSION);
        } else {
            editor.putString(JA1DataManager.KEY_VERSION, version);
        }

        // commit writes to disk synchronously before returning, so a getVersion right after sees
        // the new value.
        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        // A missing key yields "1.0.0", for example after setVersion(context, "").
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
