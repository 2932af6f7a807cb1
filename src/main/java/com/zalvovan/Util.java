/*
 * Two static lookups, a log time-zone string and a device key, each logging its call and its
 * returned value. getNMDeviceKey needs the application context held by ActivityManager and returns
 * null without it.
 */
package com.zalvovan;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

public class Util {
    private static final String TAG = Util.class.getCanonicalName();

    /**
     * Returns the time zone string used on logs.
     *
     * @return time zone string
     */
    public static String getTimeZone() {
        Log.APICalled("String Util.getTimeZone()", null);

        String timeZone = Utils.getTimeZoneOnLog();
        String debugStr = "timeZone : " + timeZone;
        Log.d(TAG, debugStr);
        Log.APIReturn("String Util.getTimeZone()", debugStr);
        return timeZone;
    }

    /**
     * 디바이스 정보를 조회한다.
     *
     * @return 디바이스의 AndroidID
     */
    public static String getNMDeviceKey() {
        Log.APICalled("String Util.getNMDeviceKey()", null);

        // Reads the application context rather than the current Activity; a null context ends the
        // call with a null result before Utils is touched.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "context is null");
            Log.w(TAG, "Maybe Session.createSession(Activity activity) not called");
            Log.APIReturn("String Util.getNMDeviceKey()", null);
            return null;
        }

        String nmDeviceKey = Utils.getAndroidID(context);
        String debugStr = "NMDeviceKey : " + nmDeviceKey;
        Log.d(TAG, debugStr);
        Log.APIReturn("String Util.getNMDeviceKey()", debugStr);

        return nmDeviceKey;
    }
}
