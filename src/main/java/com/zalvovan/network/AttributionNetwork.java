/*
 * Sends two attribution events, an app click and a launch, as GET requests whose query string is
 * assembled by hand from an AttributionData, with the server reply delivered to the caller's
 * listener.
 */
package com.zalvovan.network;

import android.content.Context;

import com.zalvovan.Log;

public class AttributionNetwork {

    private static final String TAG = "Attribution";

    private static String APP_CLICK = "/ver1/app/click";
    private static String LAUNCH = "/ver1/launch";

    /**
     * Plain holder the caller fills before calling appClick or launch; each field is appended
     * straight into the query string.
     */
    public static class AttributionData {
        public String gameCode;
        public String deviceKey;
        public String channelUserId;
        public String platformAdId;
        public int adKey;
    }

    /**
     * Builds base URL + "/ver1/app/click" with targetGameCode, adKey, deviceKey, platformAdId,
     * channelUserId and userId, the last two both taken from channelUserId. The task is executed
     * with no extra params, so the URL goes out exactly as built here.
     */
    public static void appClick(Context context, String AttributionBaseUrl,AttributionData data, HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer sb = new StringBuffer();
        sb.append(AttributionBaseUrl);
        sb.append(APP_CLICK);
        sb.append("?targetGameCode=");
        sb.append(data.gameCode);
        sb.append("&adKey=");
        sb.append(data.adKey);
        sb.append("&deviceKey=");
        sb.append(data.deviceKey);
        sb.append("&platformAdId=");
        sb.append(data.platformAdId);
        sb.append("&channelUserId=");
        sb.append(data.channelUserId);
        sb.append("&userId=");
        sb.append(data.channelUserId);

        HttpAsyncTask task = new HttpAsyncTask(sb.toString(), HttpAsyncTask.GET);

        task.execute(listener);

        Log.v(TAG, "appClick");
    }

    /**
     * Same pattern as appClick on "/ver1/launch", but without adKey.
     */
    public static void launch(Context context, String AttributionBaseUrl, AttributionData data, HttpAsyncTask.HttpAsyncTaskListener listener) {

        StringBuffer sb = new StringBuffer();
        sb.append(AttributionBaseUrl);
        sb.append(LAUNCH);
        sb.append("?targetGameCode=");
        sb.append(data.gameCode);
        sb.append("&deviceKey=");
        sb.append(data.deviceKey);
        sb.append("&userId=");
        sb.append(data.channelUserId);
        sb.append("&platformAdId=");
        sb.append(data.platformAdId);
        sb.append("&channelUserId=");
        sb.append(data.channelUserId);

        HttpAsyncTask task = new HttpAsyncTask(sb.toString(), HttpAsyncTask.GET);

        task.execute(listener);

        Log.d(TAG, "launch");
    }

}
