// Stand-in for Google Play services' advertising id client, which can't be had here: there is no ad id on this host.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        throw new Exception("Google Play services are not available");
    }

    public static final class Info {
        public String getId() {
            return null;
        }

        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
