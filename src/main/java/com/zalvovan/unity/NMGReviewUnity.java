/*
 * Bridges Unity to the game review view. One getter returns GameReview's location constant, and
 * view settings move as JSON strings: parsed into a GameReviewViewConfiguration on the way in, and
 * serialized from a default builder on the way out.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGReviewUnity {
    private static final String TAG = "NMGReviewUnity";

    public static final String VERSION = "1.4.1.4000.1";

    //region types_public method
    public static int nmg_review_getLocation() {
        // Returned so callers identify the review view by the same int that GameReview defines.
        return GameReview.GAME_REVIEW;
    }
    //endregion

    public static void nmg_review_setViewConfiguration(String configuration) {
        Log.i(TAG, "nmg_review_setViewConfiguration  (configuration: " + configuration + ")");

        JSONObject jsonObject = null;

        // If the string is not valid JSON, the exception is only printed and a null JSONObject
        // goes to the builder. GameReview.setViewConfiguration is still called.
        try {
            jsonObject = new JSONObject(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameReviewViewConfiguration gameReviewViewConfiguration =
                new GameReviewViewConfiguration.Builder().setJSONObject(jsonObject).build();

        GameReview.setViewConfiguration(gameReviewViewConfiguration);
    }

    public static String nmg_review_getDefaultValue() {
        // Building with nothing set gives the default settings, which are serialized, logged and
        // returned as a JSON string.
        GameReviewViewConfiguration viewConfiguration = new GameReviewViewConfiguration.Builder().build();
        String configuration = viewConfiguration.toJSONObject().toString();

        Log.i(TAG, "nmg_review_getDefaultValue  (configuration: " + configuration + ")");

        return configuration;
    }

    //region types_private method
    private static GameReviewViewConfiguration.ImmersiveMode getImmersiveMode(int immersiveMode) {
        GameReviewViewConfiguration.ImmersiveMode mode;
        switch (immersiveMode) {
            case 0:
                mode = GameReviewViewConfiguration.ImmersiveMode.NONE;
                break;

            case 1:
                mode = GameReviewViewConfiguration.ImmersiveMode.USE;
                break;

            case 2:

                mode = GameReviewViewConfiguration.ImmersiveMode.NOT_USE;
                break;

            default:
                mode = GameReviewViewConfiguration.ImmersiveMode.NONE;
                break;
        }

        return mode;
    }
    //endregion
}
