/*
 * Exposes the promotion view API to Unity. The getters return Promotion's integer constants, and
 * view settings travel as JSON strings in both directions. Setting a configuration parses the
 * string into a JSONObject, builds a PromotionViewConfiguration from it and hands it to Promotion.
 * A separate check reads the promotionRotation value from the session's URL table.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGPromotionUnity {
    private static final String TAG = "NMGPromotionUnity";

    public static final String VERSION = "2.1.0.4000.1";

    //region types_public method
    public static int nmg_promotion_get_base() {
        // These getters let the Unity side use the same int values Promotion defines instead of
        // keeping its own copies that could drift apart.
        return Promotion.PROMOTION_BASE;
    }

    public static int nmg_promotion_get_main() {
        return Promotion.MAIN;
    }

    public static int nmg_promotion_get_event() {
        return Promotion.EVENT;
    }

    public static int nmg_promotion_get_etc() {
        return Promotion.ETC;
    }

    public static int nmg_promotion_get_upper() {
        return Promotion.PROMOTION_UPPER;
    }
    //endregion

    public static void nmg_promotion_setViewConfiguration(String configuration) {
        Log.i(TAG, "nmg_promotion_setViewConfiguration  (configuration: " + configuration + ")");

        JSONObject jsonObject = null;

        // A malformed string is only printed. jsonObject then stays null, that null is still given
        // to the builder, and Promotion.setViewConfiguration is still called.
        try {
            jsonObject = new JSONObject(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PromotionViewConfiguration promotionViewConfiguration =
                new PromotionViewConfiguration.Builder().setJSONObject(jsonObject).build();

        Promotion.setViewConfiguration(promotionViewConfiguration);
    }

    public static String nmg_promotion_getDefaultValue() {
        // A builder with nothing set yields the default settings, which are serialized to a JSON
        // string, logged and returned to the caller.
        PromotionViewConfiguration viewConfiguration = new PromotionViewConfiguration.Builder().build();
        String configuration = viewConfiguration.toJSONObject().toString();

        Log.i(TAG, "nmg_promotion_getDefaultValue  (configuration: " + configuration + ")");

        return configuration;
    }

    public static boolean nmg_promotion_getGmc2Rotation() {
        String rotation = SessionImpl.getInstance().getUrl("promotionRotation");

        // A missing or empty session value yields false without any string comparison.
        if (TextUtils.isEmpty(rotation)) {
            return false;
        } else {
            if (rotation.equalsIgnoreCase("true") || rotation.equalsIgnoreCase("false")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static void nmg_promotion_setUseOrientation(boolean useOrientation) {
        Log.i(TAG, "nmg_promotion_setUseOrientation (useOrientation: " + useOrientation + ")");

        Log.w(TAG, "nmg_promotion_setUseOrientation deprecated");
    }
}
