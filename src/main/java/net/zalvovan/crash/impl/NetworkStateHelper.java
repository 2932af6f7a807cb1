/*
 * Keeps static handles to the connectivity, telephony and package services and reports the current
 * network type and carrier codes. initialize must run first: until it has run with a non-null
 * context and ACCESS_NETWORK_STATE granted, getNetworkType returns "unknown". getCarrierInfo
 * returns null before initialize has run with a non-null context, and the default codes when
 * telephony gives no operator. getNetworkType maps the active network to "wifi", "2g", "3g",
 * "lte", "disconnected" or "unknown", and ConnectivityChangeReceiver uses that to decide whether
 * to retry uploads.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

final class NetworkStateHelper {
    
    public static void initialize(Context context)
    {
        // A null context leaves all static state as it was.
        if (context == null)
            return;
        
        NetworkStateHelper.context = context;
        NetworkStateHelper.packageManager = context.getPackageManager();

        // Defaults are set before the permission check, so they remain when the permission is
        // missing.
        carrierInfo = new CarrierInfo();
        carrierInfo.setMcc("000");
        carrierInfo.setMnc("00");

        String name = NetworkStateHelper.context.getPackageName();
        int isNetPermitted = NetworkStateHelper.packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", name);
        // Without the permission connectivityManager stays null, which makes getNetworkType return
        // "unknown".
        if (PackageManager.PERMISSION_GRANTED != isNetPermitted)
            return;

        NetworkStateHelper.connectivityManager = (ConnectivityManager)NetworkStateHelper.context.getSystemService("connectivity");
        
        NetworkStateHelper.telephonyManager = (TelephonyManager)NetworkStateHelper.context.getSystemService("phone");
        NetworkStateHelper.packageManager = NetworkStateHelper.context.getPackageManager();
        NetworkStateHelper.hasTelephony = NetworkStateHelper.packageManager.hasSystemFeature("android.hardware.telephony");

        String networkOperator = NetworkStateHelper.telephonyManager.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator) && NetworkStateHelper.hasTelephony)
        {
            // The operator string is read as three digits of country code followed by the network
            // code; "12345" gives mcc "123" and mnc "45".
            String mcc = networkOperator.substring(0, 3);
            String mnc = networkOperator.substring(3);
            carrierInfo.setMcc(mcc);
            carrierInfo.setMnc(mnc);
        }
    }

    public static String getNetworkType()
    {
        if (NetworkStateHelper.context == null)
            return "unknown";

        if (NetworkStateHelper.connectivityManager == null)
            return "unknown";

        NetworkInfo info = NetworkStateHelper.connectivityManager.getActiveNetworkInfo();
        // No active network is reported as "disconnected", while a missing manager counts as
        // "unknown".
        if (info == null)
            return "disconnected";

        info = NetworkStateHelper.connectivityManager.getActiveNetworkInfo();
        if (info == null)
            return "unknown";

        int type = info.getType();
        switch (type)
        {
        case 0: // ConnectivityManager.TYPE_MOBILE:
            {
                // Mobile subtypes are grouped into 2g, 3g and lte by their TelephonyManager
                // constants.
                int subtype = info.getSubtype();
                switch (subtype)
                {
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 1
                    case TelephonyManager.NETWORK_TYPE_IDEN: // 11
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 2
                    case TelephonyManager.NETWORK_TYPE_CDMA: // 4
                    case 7: // NETWORK_TYPE_1xRTT
                        return "2g";
                        
                    case 3: // NETWORK_TYPE_UMTS
                    case 10: // NETWORK_TYPE_HSPA
                    case 8: // NETWORK_TYPE_HSDPA
                    case 14: // NETWORK_TYPE_EHRPD
                    case 9: // NETWORK_TYPE_HSUPA
                    case 15: // NETWORK_TYPE_HSPAP
                    case 5: // NETWORK_TYPE_EVDO_0
                    case 6: // NETWORK_TYPE_EVDO_A
                    case 12: // NETWORK_TYPE_EVDO_B
                        return "3g";
                        
                    case 13: // NETWORK_TYPE_LTE
                        return "lte";
                }
                
                // Any other mobile subtype leaves the outer switch here and ends as "unknown", not
                // "wifi".
                break;
            }
        case 1: // WIFI
            {
                return "wifi";
            }
        }
        
        return "unknown";
    }

    public static CarrierInfo getCarrierInfo()
    {
        return carrierInfo;
    }

    // fields
    private static ConnectivityManager connectivityManager;
    private static Context context;
    private static CarrierInfo carrierInfo;
    private static boolean hasTelephony;
    private static PackageManager packageManager;
    private static TelephonyManager telephonyManager;
}
