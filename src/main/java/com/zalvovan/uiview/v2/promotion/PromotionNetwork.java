/*
 * Builds and starts HTTP requests for promotion data. These are an attribution click report sent
 * as a GET, and a request for promotion popup information in two forms: a GET with query
 * parameters, or a POST with a JSON body that adds a location and exposure data. Each request
 * builds an HttpAsyncTask and passes the caller's listener to execute, returning without waiting
 * for a response.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionNetwork {
    private static final String TAG = PromotionNetwork.class.getName();

    /**
     * Path appended to the base URL given to appClick.
     */
    private static String APP_CLICK = "/ver1/app/click";

    /**
     * Plain field holder for the appClick query; nothing checks that its fields are set.
     */
    public static class AttributionData {
        public String gameCode;
        public int adKey;
        public String deviceKey;
        public String platformAdId;
        public String channelUserId;
    }

    public static void appClick(String url, AttributionData attributionData, HttpAsyncTask.HttpAsyncTaskListener listener) {
        // Values are concatenated without URL escaping, and a null String field appears as the
        // text null; channelUserId is sent twice, as channelUserId and as userId.
        StringBuffer sb = new StringBuffer()
                .append(url)
                .append(APP_CLICK)
                .append("?targetGameCode=")
                .append(attributionData.gameCode)
                .append("&adKey=")
                .append(attributionData.adKey)
                .append("&deviceKey=")
                .append(attributionData.deviceKey)
                .append("&platformAdId=")
                .append(attributionData.platformAdId)
                .append("&channelUserId=")
                .append(attributionData.channelUserId)
                .append("&userId=")
                .append(attributionData.channelUserId);

        HttpAsyncTask task = new HttpAsyncTask(sb.toString(), "GET");
        task.execute(listener);
        Log.v(TAG, "appClick");
    }

    public static void requestPromotionViewInfo(Context context, String url, String userId, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request popupInfo");
        // Same raw concatenation as appClick; platform is always NMP, and the game code and market
        // come from Configuration.
        StringBuffer requestUrl = new StringBuffer()
                .append(url)
                .append("?gameCode=")
                .append(Configuration.getGameCode())
                .append("&version=")
                .append(Utils.getAppVersion(context))
                .append("&market=")
                .append(Configuration.getMarket())
                .append("&userId=")
                .append(userId)
                .append("&platform=NMP");

        HttpAsyncTask task = new HttpAsyncTask(requestUrl.toString(), "GET");
        task.execute(new HashMap<String, String>(), listener);
    }

    public static void requestPromotionViewInfo(Context context, String url, String userId, int location, JSONArray exposureData, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request popupInfo : " + location);

        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        JSONObject json = new JSONObject();
        // A JSONException here is only printed, and the request still goes out with the fields put
        // before the failure.
        try {
            json.put("gameCode", Configuration.getGameCode());
            json.put("version", Utils.getAppVersion(context));
            json.put("market", Configuration.getMarket());
            json.put("userId", userId);
            json.put("platform", "NMP");
            json.put("location", location);
            json.put("exposureData", exposureData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.addHeader("Accept", "application/json");
        task.addHeader("Content-Type", "application/json");
        task.execute(json, listener);
    }

}
