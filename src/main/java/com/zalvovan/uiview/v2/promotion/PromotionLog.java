/*
 * Sends promotion popup and attribution events to the platform log through
 * LogImpl.sendPlatformLog, each as a map of named fields under a numeric category and event code.
 * The show, close and click events share a common set of popup fields. closePopupView also reports
 * how long the popup stayed open, using the static timestamp set by the no-argument showPopupView,
 * so that call must come first. Attribution impressions wait on the advertising-id callback before
 * sending, and sendNewVersion reports a kit name and version under SDK_VERSION.
 */
package com.zalvovan.uiview.v2.promotion;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PromotionLog {

    /**
     * Log category codes passed as the first argument of sendPlatformLog; the popup methods pass
     * the literal 102, the same value as PROMOTION.
     */
    public static final int PROMOTION = 102;
    public static final int ATTRIBUTION = 104;
    public static final int SDK_VERSION = 6;

    /**
     * One timestamp shared by all popups: showing a second popup before closing the first
     * overwrites it, and it is not guarded for concurrent use.
     */
    private static long popupTime = 0;

    public static void showPopupView() {
        // start time used for RemainTime in closePopupView
        popupTime = System.currentTimeMillis();
    }

    public static void showPopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId, int today_option, int view_order, int contents_type, String trackingId) {
        Map<String, Object> logMap = new HashMap<String,Object>();
        logMap.put("GameCode", Configuration.getGameCode());
        logMap.put("Location", location);
        logMap.put("PopupKey", popupKey);
        logMap.put("CrossSegmentId", crossSegmentId);
        logMap.put("HistoryId", historyId);
        logMap.put("SegmentId", segmentId);
        logMap.put("today_option", today_option);
        logMap.put("view_order", view_order);
        logMap.put("contents_type", contents_type);
        logMap.put("trackingId", trackingId);

        // Event codes differ per action under category 102: 32 for show, 15 for close, 16 for
        // click.
        LogImpl.getInstance().sendPlatformLog(102, 32, logMap);
    }

    @SuppressLint("SimpleDateFormat")
    public static void closePopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId, int today_option, int view_order, int contents_type, int close_type, String trackingId) {
        // If the no-argument showPopupView was never called, popupTime is still 0 and RemainTime
        // becomes the whole current epoch time in milliseconds instead of a duration.
        long remainTime = System.currentTimeMillis() - popupTime;

        Map<String, Object> logMap = new HashMap<String,Object>();
        logMap.put("GameCode", Configuration.getGameCode());
        logMap.put("RemainTime", remainTime);
        logMap.put("Location", location);
        logMap.put("PopupKey", popupKey);
        logMap.put("CrossSegmentId", crossSegmentId);
        logMap.put("HistoryId", historyId);
        logMap.put("SegmentId", segmentId);
        logMap.put("today_option", today_option);
        logMap.put("view_order", view_order);
        logMap.put("contents_type", contents_type);
        logMap.put("close_type", close_type);
        logMap.put("trackingId", trackingId);

        LogImpl.getInstance().sendPlatformLog(102, 15, logMap);
    }

    public static void clickPopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId, int today_option, int view_order, int contents_type, int click_type, String productCode, String trackingId) {
        Map<String, Object> logMap = new HashMap<String,Object>();
        logMap.put("GameCode", Configuration.getGameCode());
        logMap.put("Location", location);
        logMap.put("PopupKey", popupKey);
        logMap.put("CrossSegmentId", crossSegmentId);
        logMap.put("HistoryId", historyId);
        logMap.put("SegmentId", segmentId);
        logMap.put("today_option", today_option);
        logMap.put("view_order", view_order);
        logMap.put("contents_type", contents_type);
        logMap.put("click_type", click_type);
        logMap.put("productCode", productCode);
        logMap.put("trackingId", trackingId);

        LogImpl.getInstance().sendPlatformLog(102, 16, logMap);
    }

    /**
     * synchronized only covers registering the callback; the log is built and sent inside
     * onReceived, so nothing is sent until the advertising-id lookup calls back.
     */
    public static synchronized void impression(Context context, final int adKey, final String targetGameCode, final String userID) {
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String adid) {
                Map<String, Object> logMap = makeAttributionLog(context, adKey, targetGameCode, userID);

                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 1, logMap);
            }
        });
    }

    private static Map<String, Object> makeAttributionLog(Context context, int adKey, String targetGameCode, String userID){
        Map<String, Object> logMap = new HashMap<String,Object>();

        logMap.put("GameCode", Configuration.getGameCode());
        // An adKey of 0 leaves ADKey out of the map instead of sending 0.
        if(adKey != 0){
            logMap.put("ADKey", adKey);
        }
        logMap.put("TargetGameCode", targetGameCode);
        logMap.put("UserID", userID);
        logMap.put("DeviceKey", Utils.getAndroidID(context));
        // PlatformADID holds whatever getAdvertisingId returns when called here without a
        // callback.
        logMap.put("PlatformADID", Utils.getAdvertisingId(context, null));

        return logMap;
    }

    public static void sendNewVersion(String kitName, String currentVersion, String gameCode) {
        Map<String, Object> logMap = new HashMap<String,Object>();

        logMap.put("kitName", kitName);
        logMap.put("version", currentVersion);
        logMap.put("gameCode", gameCode);

        // Uses lowercase keys, unlike the popup events, with event code 1 under SDK_VERSION.
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logMap);
    }
}
