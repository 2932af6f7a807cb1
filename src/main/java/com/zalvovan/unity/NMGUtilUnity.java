/*
 * Gives Unity two static pass-throughs that log the call and then return the results of
 * Util.getTimeZone and Util.getNMDeviceKey unchanged.
 */
package com.zalvovan.unity;

public class NMGUtilUnity {
    private static final String TAG = NMGUtilUnity.class.getSimpleName();

    public static String nmg_util_getTimeZone() {
        com.zalvovan.Log.i(TAG, "nmg_util_getTimeZone");

        return com.zalvovan.Util.getTimeZone();
    }

    public static String nmg_util_getNMDeviceKey() {
        com.zalvovan.Log.i(TAG, "nmg_util_getNMDeviceKey");

        return com.zalvovan.Util.getNMDeviceKey();
    }
}
