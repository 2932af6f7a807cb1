/*
 * Stores the Facebook version string in a private SharedPreferences file and returns "1.0.0" when
 * none is saved.
 */
package com.zalvovan.unity.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

// Facebook 관련 설정을 위한 데이터 관리 클래스
public class FacebookDataManager {
    // 설정값이 관리되는 sharedpreference fileName
    public static final String SETTING_FILENAME = "ZalvovanS.Facebook";

    // 페이스북 버전 키
    public static final String KEY_VERSION = "ZalvovanS.FacebookVersion";

    /**
     * Opened once by the first context passed in and reused for every later call. A null context
     * returns early before the preferences are touched.
     */
    private static SharedPreferences preferences;

    public static void createPreference(Context context) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if(context == null) {
            return;
        }
        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null version removes the key, so getVersion returns the default again.
        if(TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static String getVersion(Context context) {
        if(context == null) {
            return null;
        }
        createPreference(context);
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
