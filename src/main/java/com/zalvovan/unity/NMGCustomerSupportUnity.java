/*
 * Bridges the customer support view. It returns the page constants (home, FAQ, inquiry, guide and
 * inquiry history) as ints, applies or reports the view configuration as JSON, reads a rotation
 * flag from the session's URL table, and sets orientation use on the CustomerSupport instance.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.CustomerSupportViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGCustomerSupportUnity {
    private static final String TAG = NMGCustomerSupportUnity.class.getSimpleName();
    public static final String VERSION = "1.4.1.4000.1";
    public static int nmg_cs_get_home() {
        return CustomerSupport.HOME;
    }

    public static int nmg_cs_get_faq() {
        return CustomerSupport.FAQ;
    }

    public static int nmg_cs_get_inquiry() {
        return CustomerSupport.INQUIRY;
    }

    public static int nmg_cs_get_guide() {
        return CustomerSupport.GUIDE;
    }

    public static int nmg_cs_get_inquiryHistory() {
        return CustomerSupport.INQUIRY_HISTORY;
    }

    public static void nmg_cs_setViewConfiguration(String configurationJson) {
        Log.i(TAG, "nmg_cs_setViewConfiguration  (configuration: " + configurationJson + ")");
        JSONObject object = null;
        try {
            object = new JSONObject(configurationJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomerSupport.setViewConfiguration(new CustomerSupportViewConfiguration.Builder().setJSONObject(object).build());
    }

    public static String nmg_cs_getDefaultValue() {
        CustomerSupportViewConfiguration configuration = (new CustomerSupportViewConfiguration.Builder()).build();
        String result = configuration.toJSONObject().toString();
        Log.i(TAG, "nmg_cs_getDefaultValue  (configuration: " + result + ")");
        return result;
    }

    public static boolean nmg_cs_getGmc2Rotation() {
        // true when the server provides a boolean rotation value
        String rotation = SessionImpl.getInstance().getUrl("customerSupportRotation");
        // Uses the same check as the common web view flag, but on the "customerSupportRotation"
        // entry. An empty or missing entry gives false, and only "true" or "false", in any case,
        // gives true.
        if (TextUtils.isEmpty(rotation)) {
            return false;
        } else {
            return rotation.equalsIgnoreCase("true") || rotation.equalsIgnoreCase("false");
        }
    }

    /**
     * Unlike setViewConfiguration, which is static, this call goes through
     * CustomerSupport.getInstance().
     */
    public static void nmg_cs_setUseOrientation(boolean useOrientation) {
        Log.i(TAG, "nmg_cs_setUseOrientation  (useOrientation: " + useOrientation + ")");
        CustomerSupport.getInstance().setUseOrientation(useOrientation);
    }
}
