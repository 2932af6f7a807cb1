/*
 * Bridges the coupon view. It returns the view's location constant, applies a view configuration
 * given as JSON, and returns the default configuration serialised to JSON so a caller can edit it
 * and send it back.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CouponViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGCouponUnity {
    private static final String TAG = NMGCouponUnity.class.getSimpleName();
    public static final String VERSION = "1.4.1.4000.1";
    public static int nmg_coupon_get_location() {
        return Coupon.COUPON;
    }

    public static void nmg_coupon_setViewConfiguration(String configurationJson) {
        Log.i(TAG, "nmg_coupon_setViewConfiguration  (configuration: " + configurationJson + ")");
        JSONObject object = null;
        try {
            object = new JSONObject(configurationJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Coupon.setViewConfiguration(new CouponViewConfiguration.Builder().setJSONObject(object).build());
    }

    public static String nmg_coupon_getDefaultValue() {
        CouponViewConfiguration configuration = (new CouponViewConfiguration.Builder()).build();
        String result = configuration.toJSONObject().toString();
        Log.i(TAG, "nmg_coupon_getDefaultValue  (configuration: " + result + ")");
        return result;
    }

    /**
     * Maps 0, 1 and 2 to NONE, USE and NOT_USE; any other number keeps NONE.
     */
    private static CouponViewConfiguration.ImmersiveMode getImmersiveMode(int num) {
        CouponViewConfiguration.ImmersiveMode mode = CouponViewConfiguration.ImmersiveMode.NONE;
        switch (num) {
            case 0:
                mode = CouponViewConfiguration.ImmersiveMode.NONE;
                break;
            case 1:
                mode = CouponViewConfiguration.ImmersiveMode.USE;
                break;
            case 2:
                mode = CouponViewConfiguration.ImmersiveMode.NOT_USE;
                break;
        }
        return mode;
    }
}
