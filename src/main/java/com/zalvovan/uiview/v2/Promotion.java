/*
 * Keeps one shared instance that fetches promotion web-view data from a server, caches HTML pages
 * and their images on disk, and shows the promotions that qualify for a location in a full-screen
 * dialog. Session callbacks load each player's skip counter, end dates and exposure history from
 * PromotionDataManager, then start a preload request that records which sequence numbers belong to
 * each location. showWebView and the "/show" deep link send the stored exposure dates for those
 * sequences to the server. They filter the reply by location, daily state, cache and heap checks,
 * record the new exposure and post the dialog to the main thread. Calls made before the session or
 * the preload is ready are queued as Runnables and replayed through showWebView with
 * isCalledInQueue true. The volatile popupStatus and isCalledPromotion fields gate these flows, so
 * a second fresh show call is rejected while one is in progress.
 */
package com.zalvovan.uiview.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDeepLinkManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;
import com.zalvovan.uiview.v2.promotion.PromotionLog;
import com.zalvovan.uiview.v2.promotion.PromotionNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An api to use UIView plugin.
 */
public class Promotion implements IUIView, IDeepLink {

    private static final String TAG = Promotion.class.getName();
    /**
     * isNewVersion compares this string with the value saved earlier and saves it when they
     * differ, which makes onCreatedSession send a new-version log.
     */
    public static final String VERSION = "2.1.2.4007.3";

    /**
     * Lower bound of the location range, written only by setLocation. Until then it keeps the
     * static int default of 0. The "/show" deep link rejects locations below it.
     */
    public static int PROMOTION_BASE;

    /**
     * Equal to PROMOTION_BASE after setLocation. showWebView applies the skip-turn counter only to
     * this location.
     */
    public static int MAIN;

    /**
     * Always PROMOTION_BASE + 1 once setLocation has run.
     */
    public static int EVENT;

    /**
     * Always PROMOTION_BASE + 2 once setLocation has run.
     */
    public static int ETC;

    /**
     * No preload data yet, or the last preload request failed. showWebView queues the call and
     * starts a new preload request.
     */
    private static final int POPUP_INFO_REQUEST_NONE            = 0;
    /**
     * A preload request is in flight. New show calls are queued, and a second preload request is
     * not started.
     */
    private static final int POPUP_INFO_REQUEST_INITIALIZING    = 1;
    /**
     * The preload succeeded. The order NONE < INITIALIZING < INITIALIZED matters, because
     * showWebView tests INITIALIZED > popupStatus to reject queued calls that ran after a failed
     * preload.
     */
    private static final int POPUP_INFO_REQUEST_INITIALIZED     = 2;

    /**
     * Inclusive upper bound of the location range accepted by the "/show" deep link.
     */
    public static int PROMOTION_UPPER;
    /**
     * Thirty days in milliseconds: 30*24*60*60 is the int 2,592,000, and multiplying by 1000L
     * promotes it to the long 2,592,000,000. That value would not fit in an int.
     * removeExpiredPromotion drops histories whose end date is older than this before the server's
     * exposedDate.
     */
    private static long HISTORY_RETENTION_PERIOD = 30 * 24 * 60 * 60 * 1000L;

    /**
     * The dialog currently in use. showPromotionDialog sets it on the main thread and its dismiss
     * listener sets it back to null, so every user first checks for null and usually for
     * isShowing.
     */
    private PromotionDialog promotionDialog;
    /**
     * Default view settings for show() and the "/show" deep link. Both build a default when it is
     * null, and both apply server overrides to its copy() result rather than to this object.
     */
    private PromotionViewConfiguration configuration;
    /**
     * Wrapper listener of the last showWebView dialog. The "/callback" deep link calls its
     * onClosed, and that onClosed clears this field.
     */
    private UIView.UIViewListener savedListener;

    /**
     * Volatile because the preload response listener writes it while show calls read it.
     */
    private volatile int popupStatus;
    /**
     * True while a show flow owns the dialog. Fresh showWebView calls fail while it is set, and
     * the close and failure paths set it back to false.
     */
    private volatile boolean isCalledPromotion;
    /**
     * Show calls waiting for the preload response. The preload listener drains it after success or
     * failure, and onInitializedSession replaces it, which drops any pending calls.
     */
    private volatile Queue<Runnable> queue;

    /**
     * Callback deep link passed to "/show". It stays readable through getCallback until that
     * dialog closes or "/close" arrives.
     */
    private String callbackKit;

    /**
     * Maps a location to (sequence number -> exposure type). The type is "CID" for character-based
     * histories; any other value, "PID" by default, selects player-based histories. preLoading
     * rebuilds it and show responses add new sequences. Only sequences listed here have their
     * exposure dates sent to the server.
     */
    private Map<Integer, Map<Integer, String>> webViewSeqMap = new HashMap<>();
    /**
     * Maps a sequence number, as a string, to its endDate. It is persisted per player and pruned
     * by removeExpiredPromotion.
     */
    private JSONObject webViewEndDates = new JSONObject();
    /**
     * Maps an owner id (player id or character id) to an object that maps each sequence string to
     * an array of exposedDate values. It is persisted with setOpenHistory2.
     */
    private JSONObject webViewHistorys = new JSONObject();

    /**
     * Tokens from each web view's protectedResources, keyed "seq_code". For example, seq 12 with
     * code "A" is stored under "12_A" and read back by getTargetingToken.
     */
    private Map<String, String> targetingTokens = new HashMap<>();

    /**
     * Location -> shown web-view list. getWebViewData reads it under currentLocation. Session
     * initialization resets it.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<JSONObject>> showUrlMap;
    /**
     * Location key that getWebViewData and the close log use.
     */
    private int currentLocation;

    /**
     * Constructor.
     */
    private Promotion() {
        // The plugin version is logged once, when the holder class creates the single instance.
        // The resets below match onInitializedSession.
        android.util.Log.i(TAG, "[Plug-in Version] Promotion : " + VERSION);
        this.popupStatus = POPUP_INFO_REQUEST_NONE;
        this.isCalledPromotion = false;
        this.queue = new LinkedList<>();
        this.showUrlMap = new HashMap<>();
        this.currentLocation = 0;
    }

    /**
     * An api to set the Promotion viewing location.
     * @param lower The lower bound of promotion location.
     * @param upper The upper bound of promotion location.
     */
    @Override
    public void setLocation(int lower, int upper) {

        // The values are static, so every caller shares them. The named locations are consecutive
        // from lower: lower 100 gives MAIN 100, EVENT 101 and ETC 102. upper only bounds the range
        // accepted by the "/show" deep link.
        PROMOTION_BASE = lower;
        MAIN = PROMOTION_BASE;
        EVENT = PROMOTION_BASE + 1;
        ETC = PROMOTION_BASE + 2;
        PROMOTION_UPPER = upper;
    }

    /**
     * An api to set the promotion view status and show the view at a set location.
     * @param location A location where the Promotion is to be displayed.
     * @param listener UIViewListener The listener that listens to events triggered by the UIView.
     */
    @Override
    public void show(int location, UIView.UIViewListener listener) {
        // A default is built lazily, so showWebView's response handler always has a non-null
        // configuration to call copy() on.
        if (configuration == null) {
            configuration = new PromotionViewConfiguration.Builder().build();
        }
        // false marks a fresh caller request. It is therefore subject to the duplicate-call check
        // and is not treated as a replay from a queue.
        showWebView(location, configuration, listener, false);
    }

    /**
     * An api to set the view configuration used when showing promotions.
     * @param configuration UIView configuration object.
     */
    public static void setViewConfiguration(final PromotionViewConfiguration configuration) {
        // Builds the parameter text that is logged for this API call.
        String parameters = "Parameters\n"
                + "configuration : " + configuration;
        Log.APICalled("void Promotion.setViewConfiguration()", parameters);
        Log.d(TAG, parameters);
        // Stored on the singleton. Later show() calls and "/show" deep links read it.
        Promotion.getInstance().configuration = configuration;
    }

    @Override
    public void close() {
        // Closes only a visible dialog. A dialog that was created but never shown is left alone
        // here.
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.closeAll();
        }
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion saves VERSION as a side effect, so the log is sent only on the first
        // session after the stored value changed.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (this.isNewVersion(context)) {
            PromotionLog.sendNewVersion("Promotion_v2", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        // Resets the flow state. A fresh queue discards pending calls, popupStatus NONE makes the
        // next show request preload data again, and clearing isCalledPromotion releases the show
        // lock.
        this.popupStatus = POPUP_INFO_REQUEST_NONE;
        this.isCalledPromotion = false;
        this.queue = new LinkedList<>();
        this.showUrlMap = new HashMap<>();
        this.currentLocation = 0;
    }

    @Override
    public void onSignedSession() {
        // Runs after sign-in. It bumps the skip counter, restores the persisted end dates and
        // history, then starts a preload request.
        Context context = ActivityManager.getInstance().getApplicationContext();
        String playerId = SessionImpl.getInstance().getPlayerID();
        // Each sign-in adds one to the stored counter, for example 2 becomes 3. showWebView skips
        // MAIN while the counter is at most the limit (3 by default), so with the default the main
        // promotion first appears once the counter reaches 4.
        long count = PromotionDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
        PromotionDataManager.setSkipCount(context, playerId, ++count);

        // Malformed stored JSON falls back to an empty object, which forgets end dates instead of
        // failing sign-in.
        String endDates = PromotionDataManager.getEndDate(context, playerId);
        try {
            this.webViewEndDates = new JSONObject(endDates);
            Log.d(TAG, "[ViewStatus] webViewEndDates : " + this.webViewEndDates.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            this.webViewEndDates = new JSONObject();
        }

        // Migrates the older history format. If the old store is non-empty, it is nested under the
        // player id inside the newer store, which is keyed by owner id, and the old store is then
        // cleared.
        String openHistory = PromotionDataManager.getOpenHistory(context, playerId);
        try {
            JSONObject temp = new JSONObject(openHistory);

            // An empty old store means there is nothing left to migrate, so the newer store is
            // left as it is.
            if (temp.length() > 0) {
                String openHistory2 = PromotionDataManager.getOpenHistory2(context, playerId);
                JSONObject newObject = new JSONObject(openHistory2);
                newObject.put(playerId, temp);
                PromotionDataManager.setOpenHistory2(context, playerId, newObject.toString());
                PromotionDataManager.setOpenHistory(context, playerId, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Loaded after the migration so the in-memory history includes the migrated entries.
        try {
            String openHistory2 = PromotionDataManager.getOpenHistory2(context, playerId);
            this.webViewHistorys = new JSONObject(openHistory2);
            Log.d(TAG, "[ViewStatus] webViewHistorys : " + this.webViewHistorys.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            this.webViewHistorys = new JSONObject();
        }

        // Started last so that removeExpiredPromotion, called from the preload response, prunes
        // the history loaded above.
        requestPromotionViewInfoForLoadImage();
    }

    @Override
    public void onUpdatedSession(int status) {

        // Default limit, also used when the server value cannot be parsed or is negative.
        int skipTurnCount = 3;

        // For statuses 3 and 4 the counter is raised past the limit so the next MAIN show is not
        // skipped. With limit 3 and a stored 1, count becomes 3, then ++ stores 4, and 4 <= 3 is
        // false in showWebView.
        if (status == 4 ||
                status == 3 ) {
            // The limit comes from the session's "skipCount" entry. An empty value keeps 3.
            String skipTurnCountStr = SessionImpl.getInstance().getUrl("skipCount");
            if (!TextUtils.isEmpty(skipTurnCountStr)) {
                try {
                    skipTurnCount = Integer.parseInt(skipTurnCountStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    skipTurnCount = 3;
                }
                // A negative limit such as -1 is replaced with 3.
                skipTurnCount = skipTurnCount < 0 ? 3 : skipTurnCount;
            }

            Context context = ActivityManager.getInstance().getApplicationContext();
            long count = PromotionDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
            // Counts already above the limit are only incremented, for example 7 becomes 8.
            if (count <= skipTurnCount) {
                count = skipTurnCount;
            }

            PromotionDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), ++count);
        }

        // For statuses 1 and 2 the preload data is refreshed. requestPromotionViewInfoForLoadImage
        // returns early if a request is already in flight.
        if (status == 1 ||
                status == 2 ) {
            requestPromotionViewInfoForLoadImage();
        }
    }

    /**
     * Required by IUIView; this plugin needs no activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Required by IUIView; no permissions are requested here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        // Lifecycle events are forwarded only to a visible dialog.
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.onPause();
        }
    }

    /**
     * Required by IUIView; no work on stop.
     */
    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Unlike close(), this calls closeAll even when the dialog is not showing.
        if (promotionDialog != null) {
            promotionDialog.closeAll();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The visible dialog is told about configuration changes so it can handle them; hidden or
        // absent dialogs are skipped.
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.onConfigurationChanged();
        }
    }

    /**
     * Holder idiom: the JVM runs class initialization once, on the first getInstance call, so the
     * constructor runs once without explicit locking.
     */
    private static class PromotionHolder {
        static final Promotion instance = new Promotion();
    }

    public static Promotion getInstance() {
        return PromotionHolder.instance;
    }

    /**
     * Shows a localized error with the code appended, as "message [code]". It does nothing when
     * the activity is finishing, and a missing string resource is caught and only printed.
     */
    private void showAlertDialog(Activity activity, String code) {
        // Resource ids are resolved by name through Utils.getStringId using the application
        // context.
        Context context = activity.getApplicationContext();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = activity.getString(Utils.getStringId(context, "nm_promotion_v2_unexpected_error"));
            String button = activity.getString(Utils.getStringId(context, "nm_promotion_v2_confirm"));
            message += " [" + code + "]";
            builder.setMessage(message);
            builder.setPositiveButton(button, null);
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the plugin's deep links by URI path: "/show" opens a promotion for a location,
     * "/close" dismisses it, "/purchaseResult" forwards a purchase outcome, and "/callback" closes
     * through the saved listener. Any failure shows an alert with a code.
     */
    @Override
    public void onDeepLink(Uri uri) {

        Log.d(TAG, "onDeepLink: " + uri);

        // An activity is needed both for alerts and for the dialog, so without one the link is
        // dropped silently.
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5210100");
            return;
        }

        // Only the path selects the action. Query parameters are read inside each case.
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5210101");
            return;
        }

        switch (path) {
            case "/show": {
                // location, callback, close
                String location = uri.getQueryParameter("location");
                // callback and close are deep-link strings. close is started as soon as a
                // promotion is about to open, and callback when the dialog closes.
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");

                Log.d(TAG, "/show location: " + location + ", callback: " + callback + ", close: " + close);

                try {
                    // parseInt throws NumberFormatException for a null or non-numeric location.
                    // The catch below handles that by showing the same alert as an out-of-range
                    // value.
                    final int loc = Integer.parseInt(location);
                    // Inclusive range, for example 100..110 after setLocation(100, 110).
                    if (loc >= Promotion.PROMOTION_BASE && loc <= Promotion.PROMOTION_UPPER) {
                        // Without a game token the server request cannot be authorized, so the
                        // link stops here.
                        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                            Log.w(TAG, "not authenticated.");
                            showAlertDialog(activity, "-5210001");
                            return;
                        }

                        // May be null when preloading never listed this location. Then no exposure
                        // dates are sent, and the response handler creates the mapping.
                        final Map<Integer, String> seqList = this.webViewSeqMap.get(loc);
                        JSONArray pidExposures = new JSONArray();
                        JSONArray cidExposures = new JSONArray();
                        String playerId = SessionImpl.getInstance().getPlayerID();
                        String cid = NetworkExtensionCache.getInstance().get("NMCharacterID");

                        JSONObject pidViewHistories = new JSONObject();
                        // getJSONObject throws when the player has no history yet. The empty
                        // object stays and the error is only printed.
                        try {
                            pidViewHistories = this.webViewHistorys.getJSONObject(playerId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject cidViewHistories = new JSONObject();
                        try {
                            cidViewHistories = this.webViewHistorys.getJSONObject(cid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Unlike showWebView, there is no has() check. A sequence without recorded
                        // dates throws inside getJSONArray, and the per-entry catch leaves it out
                        // of the request.
                        if (seqList != null) {
                            for (Map.Entry<Integer,String> seqEntry : seqList.entrySet()) {
                                try {
                                    JSONObject seqHistories = new JSONObject();
                                    int seq = seqEntry.getKey();
                                    seqHistories.put("seq", seq);

                                    if (seqEntry.getValue().equals("CID")) {
                                        seqHistories.put("dates", cidViewHistories.getJSONArray(String.valueOf(seq)));
                                        cidExposures.put(seqHistories);
                                    } else {
                                        seqHistories.put("dates", pidViewHistories.getJSONArray(String.valueOf(seq)));
                                        pidExposures.put(seqHistories);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        requestPromotionViewInfo(loc, pidExposures, cidExposures, new HttpAsyncTask.HttpAsyncTaskListener() {
                            @Override
                            public void onReceive(Result result, String responseBody) {
                                // Only a successful transport result is parsed. Any other result
                                // alerts and releases the show lock.
                                if (result.isSuccess()) {
                                    JSONObject webViewObject = null;
                                    ArrayList<JSONObject> webViews = new ArrayList<>();
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        int resCode = jsonObject.getInt("resCode");
                                        // Only resCode 0 fills webViews. Any other code leaves the
                                        // list empty, so open() fails and the user sees an alert.
                                        if (resCode == 0) {
                                            webViewObject = jsonObject.getJSONObject("webView");
                                            JSONArray webViewArray = webViewObject.getJSONArray("webViews");

                                            // Deep-link opens take every returned web view. The
                                            // daily filter is bypassed because
                                            // getAvailablePromotionList gets isForceOpen true.
                                            for (int i = 0; i < webViewArray.length(); i++) {
                                                JSONObject webView = webViewArray.getJSONObject(i);
                                                webViews.add(webView);

                                                int seq = webView.getInt("seq");
                                                String exposureType = webView.optString("exposureType", "PID");

                                                // The first exposure type recorded for a sequence
                                                // wins; later responses do not change it.
                                                if (seqList != null) {
                                                    if (seqList.get(seq) == null) {
                                                        seqList.put(seq, exposureType);
                                                    }
                                                } else {
                                                    Map<Integer, String> newSeqList = new HashMap<>();
                                                    newSeqList.put(seq, exposureType);
                                                    webViewSeqMap.put(loc, newSeqList);
                                                }

                                                // getJSONArray requires protectedResources. If a web
                                                // view lacks it, the exception ends parsing, while
                                                // web views already added stay in the list.
                                                JSONArray protectedResources = webView.getJSONArray("protectedResources");
                                                for (int j = 0; j < protectedResources.length(); j++) {

                                                    // Keys are "seq_code", for example "5_B" for seq 5
                                                    // and code "B".
                                                    String key = seq + "_" + protectedResources.getJSONObject(j).getString("code");
                                                    String token = protectedResources.getJSONObject(j).getString("token");

                                                    targetingTokens.put(key, token);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Keeps entries for this location that pass the cache and heap
                                    // checks for image-type pages.
                                    List<JSONObject> promotionList = getAvailablePromotionList(loc, webViews, true);
                                    if (!open(promotionList)) {
                                        Log.d(TAG, "WebViewPopup failed");
                                        isCalledPromotion = false;
                                        showAlertDialog(activity, "-5211103");
                                        return;
                                    }

                                    // Same lazy default as show(), because the deep link can
                                    // arrive before any configuration is set.
                                    if (configuration == null) {
                                        configuration = new PromotionViewConfiguration.Builder().build();
                                    }

                                    // Kept so the dialog side can read it through getCallback
                                    // while this promotion is open.
                                    callbackKit = callback;
                                    // The close link starts right after the checks pass and before
                                    // the dialog is posted.
                                    if (!TextUtils.isEmpty(close)) {
                                        Log.d(TAG, "start close deeplink.");
                                        PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.getCloseUri(close));
                                    }

                                    // A positive exposedDate from the server is appended to the
                                    // history of each promotion about to be shown.
                                    if (null != webViewObject) {
                                        long exposedDate = webViewObject.optLong("exposedDate");

                                        if (exposedDate > 0) {
                                            renewViewHistory(promotionList, exposedDate);
                                        }
                                    }

                                    // Server overrides apply to a copy. strokeColor is always set,
                                    // to an empty string when absent, while useDim changes only
                                    // for "Y" or "N" in any case and otherwise keeps the
                                    // configured value.
                                    PromotionViewConfiguration config = configuration.copy();
                                    if (null != webViewObject) {
                                        String strokeColor = webViewObject.optString("strokeColor");
                                        String useDim = webViewObject.optString("useDim");
                                        config.setStrokeColor(strokeColor);
                                        if (useDim.equalsIgnoreCase("Y")) {
                                            config.setUseDim(true);
                                        } else if (useDim.equalsIgnoreCase("N")) {
                                            config.setUseDim(false);
                                        }
                                    }
                                    Log.d(TAG, loc + " Configuration : " + config.toString());
                                    // This listener is not stored in savedListener, so a later
                                    // "/callback" link does not reach it. onClosed starts the
                                    // callback link and releases the lock.
                                    showPromotionDialog(activity, promotionList, loc, config, new UIView.UIViewListener() {
                                        @Override
                                        public void onOpened() {
                                            Log.d(TAG, "onDeepLink Promotion Opened");
                                        }

                                        @Override
                                        public void onClosed() {
                                            Log.d(TAG, "onDeepLink Promotion Closed");
                                            if (!TextUtils.isEmpty(callback)) {
                                                Log.d(TAG, "start callback deeplink.");
                                                PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.getCallbackUri(callback));
                                            }
                                            callbackKit = null;
                                            isCalledPromotion = false;
                                        }

                                        @Override
                                        public void onFailed() {
                                            Log.d(TAG, "onDeepLink Promotion Failed");
                                        }

                                        @Override
                                        public void onRewarded() {
                                            Log.d(TAG, "onDeepLink Promotion Rewarded");
                                            PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.getRewardedUri());
                                        }
                                    });
                                } else {
                                    Log.e(TAG, "Fail to get promotion data");
                                    isCalledPromotion = false;
                                    showAlertDialog(activity, "-5211102");
                                }
                            }
                        });
                    } else {
                        Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5211101");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5211101");
                }
                break;
            }
            // 3 is passed to the close log before dismissing. The dismiss listener then clears
            // promotionDialog. The state is reset even when no dialog exists.
            case "/close": {
                if (promotionDialog != null) {
                    promotionDialog.sendWebViewCloseLog(3);
                    promotionDialog.dismiss();
                }
                callbackKit = null;
                isCalledPromotion = false;
                break;
            }
            // Parameters can be null when absent from the URI. They are forwarded only to a
            // visible dialog and are otherwise dropped.
            case "/purchaseResult": {
                String resultCode = uri.getQueryParameter("resultCode");
                String resultMessage = uri.getQueryParameter("resultMessage");
                String productCode = uri.getQueryParameter("productCode");

                Log.d(TAG, "/purchaseResult resultCode: " + resultCode + ", resultMessage: " + resultMessage + ", productCode: " + productCode);

                if (promotionDialog != null && promotionDialog.isShowing()) {
                    promotionDialog.sendPurchaseResult(resultCode, resultMessage, productCode);
                }
                break;
            }
            // Runs the wrapper from showWebView, which clears the saved state, releases the lock
            // and notifies the caller's listener.
            case "/callback": {
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            }
            default:
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5210102");
                break;
        }
    }

    /**
     * Non-null only between a "/show" deep-link open and its close or a "/close" link.
     */
    public String getCallback() {
        return this.callbackKit;
    }

    /**
     * Returns true once for each change of the stored version, because it overwrites the stored
     * value before returning. A second call with the same VERSION returns false.
     */
    boolean isNewVersion(Context context) {

        // 1. Load saved version information.
        String version = PromotionDataManager.getVersion(context);

        // 2. compare version
        // if local version is same as loaded version, return false.
        if (version.equals(VERSION)) {
            return false;
        }

        // 3. save current version
        PromotionDataManager.setVersion(context, VERSION);

        return true;
    }

    /**
     * Streams the URL into tempFile in 2048-byte chunks, then renames it to downloadedFile so a
     * partial download never carries the final name. Any IOException returns false.
     */
    private boolean saveBitmapToFile(final String imageUrl, File downloadedFile, File tempFile) {

        int count;
        InputStream isStream = null;
        OutputStream osStream = null;

        try {
            URL url = new URL(imageUrl);
            isStream = url.openStream();

            osStream = new FileOutputStream(tempFile);

            // Fixed 2 KB read buffer; read returns -1 at end of stream.
            byte data[] = new byte[2048];

            while ((count = isStream.read(data)) != -1) {
                osStream.write(data, 0, count);
            }

            isStream.close();
            osStream.close();

            // The result is true once the download finished, whether or not the rename succeeded.
            if (tempFile != null) {
                if (tempFile != null && tempFile.canRead()) {
                    if (tempFile.renameTo(downloadedFile)) {
                        tempFile.delete();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }

    }

    /**
     * Caches one image under the last segment of its URL in the app's files directory. A URL
     * ending in /img/banner.png becomes banner.png, downloaded through banner.pngtemp. An existing
     * file counts as cached without any network access.
     */
    private boolean saveBitmapFromUrl(final String imageUrl) {

        Context mContext = ActivityManager.getInstance().getApplicationContext();

        StringBuffer downloadImageSb = new StringBuffer();
        downloadImageSb.append("preLoading UiView imageUrl\n");
        downloadImageSb.append(imageUrl);
        downloadImageSb.append("\n");


        // Query strings are not stripped, so the cache name is everything after the last slash.
        String[] imageNameTmp = imageUrl.split("/");
        String imageName = imageNameTmp[imageNameTmp.length - 1];
        String imageNameTmpStr = imageName + "temp";

        File downloadedFile = new File(mContext.getFilesDir(), imageName);
        File tmpFile = new File(mContext.getFilesDir(), imageNameTmpStr);

        if (downloadedFile.exists()) {
            downloadImageSb.append("preLoading UiView image is already cached\n");
            downloadImageSb.append("preLoading UiView End");
            Log.v(TAG, downloadImageSb.toString());
            return true;
        } else {
            if (saveBitmapToFile(imageUrl, downloadedFile, tmpFile) == true) {
                downloadImageSb.append("preLoading webViewPopUp image cache completed\n");
                Log.v(TAG, downloadImageSb.toString());
                return true;
            } else {
                // After a failed download, any file already under the final name is removed, so
                // checks based on file existence do not treat it as cached.
                if (downloadedFile.exists()) {
                    downloadedFile.delete();
                }
                Log.v(TAG, downloadImageSb.toString());
                return false;
            }
        }
    }

    /**
     * Downloads an HTML page, caches every image it references, rewrites the image sources to
     * local file paths and stores the result under the page's file name. Empty URLs are ignored.
     */
    private void getHTMLData(final String fileUrl) {

        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }

        final Context mContext = ActivityManager.getInstance().getApplicationContext();

        // The database key is the last URL segment, the same name getFileNameFromUrl produces for
        // display checks.
        String[] splitTmp = fileUrl.split("/");
        String webViewFileName = splitTmp[splitTmp.length - 1];

        // Plain GET with no request parameters.
        HttpAsyncTask task = new HttpAsyncTask(fileUrl, "GET");
        task.execute(new HashMap(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(final Result result, final String responseBody) {

                // Image downloads block, so the work runs on the shared pool, or on a new thread
                // when the pool is missing, not on the listener thread.
                Runnable cacheRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {

                            ArrayList<String> imageUrlList = new ArrayList<String>();
                            // The lookbehind captures the value of an img src attribute written
                            // exactly as <img src=" with a double quote. Other spacing, attribute
                            // order or single quotes are not matched.
                            Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
                            Matcher m = p.matcher(responseBody);

                            while (m.find()) {
                                imageUrlList.add(m.group());
                            }
                            String[] imageNameList = new String[imageUrlList.size()];
                            // Splitting on the same pattern removes the src values. For <p><img
                            // src="u1">x<img src="u2"> the pieces are <p><img src=", ">x<img src="
                            // and ">, one more piece than images.
                            String[] htmlTmp = responseBody.split("(?<=<img src=\")[^\"]*");
                            StringBuffer htmlSb = new StringBuffer();
                            StringBuffer heapStrBf = new StringBuffer();
                            boolean isImageDownSuccess = true;

                            // Every image is attempted even after a failure, so images that did
                            // download stay cached for the next attempt.
                            for (int i = 0; i < imageUrlList.size(); i++) {
                                String imageUrl = imageUrlList.get(i);

                                if (saveBitmapFromUrl(imageUrl) == false) {
                                    Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download FAIL.");
                                    isImageDownSuccess = false;
                                } else {
                                    Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download SUCCESS.");
                                }


                                String[] imageTmp = imageUrl.split("/");
                                imageNameList[i] = imageTmp[imageTmp.length - 1];

                            }

                            // Each piece is followed by the local path of the image at the same
                            // index while one remains (i + 1 <= length means i < length). The
                            // final piece is therefore appended alone.
                            for (int i = 0; i < htmlTmp.length; i++) {
                                htmlSb.append(htmlTmp[i]);
                                if (i + 1 <= imageNameList.length) {
                                    htmlSb.append("file://" + mContext.getFilesDir() + "/");
                                    htmlSb.append(imageNameList[i]);

                                    heapStrBf.append(imageNameList[i] + "/");
                                }
                            }

                            // The page is stored only when every image downloaded. Otherwise
                            // getFileData stays null, and the next preLoading call downloads the
                            // page again.
                            if (isImageDownSuccess == true) {
                                Log.v(TAG, "WebViewFileName : " + webViewFileName + " / Image Download COMPLETE.");
                                PromotionDataManager.insertHtmlToDB(mContext, webViewFileName, htmlSb.toString());
                            }
                        }
                    }
                };

                ThreadPoolExecutor tpe = ThreadPoolManager.getInstance().getThreadPool();
                if (tpe == null) {
                    new Thread(cacheRunnable).start();
                } else {
                    tpe.execute(cacheRunnable);
                }
            }
        });
    }

    /**
     * Rebuilds the location-to-sequence map from the preload response, starts background caching
     * of image-type pages that are not cached yet, and records each sequence's end date. Entries
     * whose stored transaction value equals today's yyyyMMdd string are skipped entirely.
     */
    private void preLoading(JSONArray webViewArray) {

        Context mContext = ActivityManager.getInstance().getApplicationContext();
        // A fresh map is built, so sequences dropped by the server disappear from later exposure
        // requests.
        this.webViewSeqMap = new HashMap<>();

        final ArrayList<JSONObject> webViewsList = new ArrayList<>();

        try {
            // A malformed entry stops the copy, and only entries read before it are processed.
            for (int i = 0; i < webViewArray.length(); i++) {
                webViewsList.add(webViewArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < webViewsList.size(); i++) {

            String loadTransactions = PromotionDataManager.loadTransactions(mContext, webViewsList.get(i).optString("fileUrl"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault());
            String currentDate = sdf.format(new Date());


            // Skipped entries get no sequence mapping and no end date in this pass, so their
            // exposure dates are not sent until a later preload includes them.
            if (loadTransactions.equals(currentDate) == false) {

                JSONObject webView = webViewsList.get(i);
                String webViewTypeCd = webView.optString("webViewTypeCd");

                StringBuffer urlCheckSb = new StringBuffer();
                urlCheckSb.append("preLoading UiView fileUrl\n");
                urlCheckSb.append(webView.optString("fileUrl"));
                urlCheckSb.append("\n");


                // Only type "0" pages are HTML with images that need caching. Other types are
                // shown without local files.
                if (webViewTypeCd.equals("0")) {

                    String[] urlTmp = webView.optString("fileUrl").split("/");

                    // A null result means the page was never fully cached, because getHTMLData
                    // stores it only after all images succeed.
                    String fileData = PromotionDataManager.getFileData(mContext, urlTmp[urlTmp.length - 1]);
                    if (fileData == null) {
                        Log.v(TAG, urlCheckSb.toString());
                        getHTMLData(webViewsList.get(i).optString("fileUrl"));
                    } else {
                        urlCheckSb.append("preLoading UiView fileUrl is already cached");
                        Log.v(TAG, urlCheckSb.toString());
                    }
                }

                int webViewLoc = webView.optInt("webViewLoc");
                int seq = webView.optInt("seq");

                // Creates the per-location map on first use. The first exposure type for a
                // sequence wins.
                if (webViewSeqMap.containsKey(webViewLoc) == false) {
                    webViewSeqMap.put(webViewLoc, new HashMap<>());
                }
                Map<Integer, String> seqMap = webViewSeqMap.get(webViewLoc);
                if (seqMap.get(seq) == null) {
                    String exposureType = webView.optString("exposureType", "PID");
                    seqMap.put(seq, exposureType);
                }

                // optLong yields 0 when endDate is absent. Such a sequence counts as expired as
                // soon as exposedDate is more than thirty days after the epoch.
                long endDate = webView.optLong("endDate");

                try {
                    // Keyed only by sequence, so a sequence listed under several locations keeps
                    // the last endDate seen.
                    this.webViewEndDates.put(String.valueOf(seq), endDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, "preLoading -  [ViewStatus] webViewSeqMap : " + this.webViewSeqMap.toString());
        Log.d(TAG, "preLoading -  [ViewStatus] webViewEndDates : " + this.webViewEndDates.toString());
    }

    /**
     * Drops sequences whose end date lies more than HISTORY_RETENTION_PERIOD before the server's
     * exposedDate. Their histories are removed from every owner id, and both stores are persisted
     * for the current player.
     */
    private void removeExpiredPromotion(long exposedDate) {

        JSONObject newEndDates = new JSONObject();

        Iterator it = this.webViewEndDates.keys();
        String playerId = SessionImpl.getInstance().getPlayerID();

        while (it.hasNext()) {
            try {
                String key = (String) it.next();
                long endDate = this.webViewEndDates.getLong(key);
                // With exposedDate E, an endDate of E minus 31 days is removed and E minus 29 days
                // is kept. The cutoff is strict, so exactly E minus 30 days is kept.
                if (endDate < exposedDate - HISTORY_RETENTION_PERIOD) {
                    // Histories are keyed by owner id, so the sequence key is removed under each
                    // player and character entry.
                    Iterator iter = this.webViewHistorys.keys();
                    while (iter.hasNext()) {
                        String historyKey = (String) iter.next();
                        JSONObject historyObject = this.webViewHistorys.getJSONObject(historyKey);
                        historyObject.remove(key);
                    }
                } else {
                    newEndDates.put(key, endDate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the kept end dates survive. A key whose value failed to parse is dropped as well.
        this.webViewEndDates = newEndDates;

        Context context = ActivityManager.getInstance().getApplicationContext();
        PromotionDataManager.setEndDate(context, playerId, this.webViewEndDates.toString());
        PromotionDataManager.setOpenHistory2(context, playerId, this.webViewHistorys.toString());

        Log.d(TAG, "removeExpiredPromotion -  [ViewStatus] webViewEndDates : " + this.webViewEndDates.toString());
        Log.d(TAG, "removeExpiredPromotion -  [ViewStatus] webViewHistorys : " + this.webViewHistorys.toString());
    }


    /**
     * Appends exposedDate to the history array of each promotion being shown, under the character
     * id for "CID" types and under the player id otherwise, then persists the whole history once.
     * A "CID" promotion is not recorded when no character id is cached.
     */
    private void renewViewHistory(List<JSONObject> promotionList, long exposedDate) {
        if (promotionList != null) {

            String playerId = SessionImpl.getInstance().getPlayerID();
            String cid = NetworkExtensionCache.getInstance().get("NMCharacterID");

            // With player p1, seq 7 and no earlier history, the result is {"p1":{"7":[E]}}. A
            // later exposure E2 makes the array [E, E2].
            for (JSONObject jsonObject : promotionList) {

                String seq = String.valueOf(jsonObject.optInt("seq"));
                String exposureType = jsonObject.optString("exposureType", "PID");

                if (exposureType.equals("CID")) {
                    if (TextUtils.isEmpty(cid) == false) {
                        try {
                            if (this.webViewHistorys.has(cid)) {
                                if (this.webViewHistorys.getJSONObject(cid).has(seq)) {
                                    JSONArray array = this.webViewHistorys.getJSONObject(cid).getJSONArray(seq);
                                    array.put(exposedDate);
                                } else {
                                    JSONArray array = new JSONArray();
                                    array.put(exposedDate);
                                    this.webViewHistorys.getJSONObject(cid).put(seq, array);
                                }
                            } else {
                                JSONArray array = new JSONArray();
                                array.put(exposedDate);
                                JSONObject jsonOb = new JSONObject().put(seq, array);
                                this.webViewHistorys.put(cid, jsonOb);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (this.webViewHistorys.has(playerId)) {
                            if (this.webViewHistorys.getJSONObject(playerId).has(seq)) {
                                JSONArray array = this.webViewHistorys.getJSONObject(playerId).getJSONArray(seq);
                                array.put(exposedDate);
                            } else {
                                JSONArray array = new JSONArray();
                                array.put(exposedDate);
                                this.webViewHistorys.getJSONObject(playerId).put(seq, array);
                            }
                        } else {
                            JSONArray array = new JSONArray();
                            array.put(exposedDate);
                            JSONObject jsonOb = new JSONObject().put(seq, array);
                            this.webViewHistorys.put(playerId, jsonOb);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Context context = ActivityManager.getInstance().getApplicationContext();
            PromotionDataManager.setOpenHistory2(context, playerId, this.webViewHistorys.toString());
            Log.d(TAG, "renewViewHistory -  [ViewStatus] webViewHistorys : " + this.webViewHistorys.toString());
        }
    }

    /**
     * Preload request. On success it rebuilds the sequence map and end dates, prunes expired
     * histories and marks the popup data INITIALIZED. Any failure resets the status to NONE.
     * Either way it then replays the queued show calls.
     */
    private void requestPromotionViewInfoForLoadImage() {

        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String responseBody) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // resCode is not checked here. A reply without webView or webViews throws
                        // and resets the status to NONE.
                        JSONObject webView = jsonObject.getJSONObject("webView");
                        JSONArray webViewArray = webView.getJSONArray("webViews");
                        preLoading(webViewArray);
                        long exposedDate = webView.optLong("exposedDate");
                        if (exposedDate > 0) {
                            removeExpiredPromotion(exposedDate);
                        }
                        popupStatus = POPUP_INFO_REQUEST_INITIALIZED;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        popupStatus = POPUP_INFO_REQUEST_NONE;
                    }
                } else {
                    popupStatus = POPUP_INFO_REQUEST_NONE;
                }

                // Drained after both success and failure. Each replay runs showWebView with
                // isCalledInQueue true, which fails fast when the status is not INITIALIZED. The
                // replays run on the thread that delivered this response.
                while (queue.peek() != null) {
                    Log.d(TAG, "queue poll...");
                    Runnable runnable = queue.poll();
                    runnable.run();
                }
            }
        };

        // A request already in flight will drain the queue itself, so a second request is not
        // sent.
        if (POPUP_INFO_REQUEST_INITIALIZING == this.popupStatus) {
            Log.v(TAG, "popupStatus : " + this.popupStatus);
            return;
        }

        // 1. Set the url
        SessionImpl session = SessionImpl.getInstance();
        // The target comes from the session's "marblePopUrl" entry. The status is marked as in
        // flight right after the request is issued.
        PromotionNetwork.requestPromotionViewInfo(ActivityManager.getInstance().getApplicationContext(), session.getUrl("marblePopUrl"), session.getPlayerID(), listener);
        this.popupStatus = POPUP_INFO_REQUEST_INITIALIZING;
    }

    /**
     * Builds the request for one location. The body is an array whose first element holds the
     * player id with its exposures. A second element with the character id and character exposures
     * is added only when a character id is cached.
     */
    private void requestPromotionViewInfo(int location, JSONArray exposures, JSONArray exposures1, HttpAsyncTask.HttpAsyncTaskListener listener) {

        // 1. get url from global configuration
        SessionImpl session = SessionImpl.getInstance();
        Context context = ActivityManager.getInstance().getApplicationContext();

        String gatewayUrl = session.getUrl("popupInfoUrl");
        if (TextUtils.isEmpty(gatewayUrl)) {
            // Fallback host when the session has no "popupInfoUrl"; the versioned path is appended
            // either way.
            gatewayUrl = "http://popup.example";
        }

        gatewayUrl += "/v5/marblePop";

        String playerId = session.getPlayerID();
        String cid = NetworkExtensionCache.getInstance().get("NMCharacterID");

        JSONArray instanceArray = new JSONArray();

        try {
            JSONObject pData = new JSONObject();
            pData.put("playerId", playerId);
            pData.put("exposures", exposures);
            instanceArray.put(pData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no character id, cidExposures is not sent at all.
        if (TextUtils.isEmpty(cid) == false) {
            try {
                JSONObject cData = new JSONObject();
                cData.put("characterId", cid);
                cData.put("exposures", exposures1);
                instanceArray.put(cData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PromotionNetwork.requestPromotionViewInfo(context, gatewayUrl, playerId, location, instanceArray, listener);
    }

    /**
     * Returns the web views of a resCode 0 reply whose stored transaction value is not today's
     * yyyyMMdd string. The list is empty for any other code or for malformed JSON.
     */
    private ArrayList<JSONObject> parseResponse(String res) {
        ArrayList<JSONObject> webViews = new ArrayList<>();
        Context context = ActivityManager.getInstance().getApplicationContext();

        try {
            JSONObject jsonObject = new JSONObject(res);
            int resCode = jsonObject.getInt("resCode");
            if (resCode == 0) {
                JSONObject webView = jsonObject.getJSONObject("webView");
                JSONArray webViewArr = webView.getJSONArray("webViews");
                for (int i = 0; i < webViewArr.length(); i++) {
                    JSONObject webViewModel = webViewArr.getJSONObject(i);

                    String loadTransactions = PromotionDataManager.loadTransactions(context, webViewModel.optString("fileUrl"));
                    // Formatted in the default locale, so the stored value must use the same
                    // yyyyMMdd pattern to match.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault());
                    String currentDate = sdf.format(new Date());

                    if (loadTransactions.equals(currentDate) == false) {
                        webViews.add(webViewModel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return webViews;
    }

    /**
     * An api to set promotion view status and to show the view at a set location.
     * @param webViewLoc Location where Promotion is to be displayed.
     * @param viewConfig UIView configuration object.
     * @param listener UIViewListener The listener that listens to events triggered by the UIView.
     * @param isCalledInQueue If the call is in queue and processed, it will be true.
     */
    public void showWebView(final int webViewLoc, final PromotionViewConfiguration viewConfig, final UIView.UIViewListener listener, final boolean isCalledInQueue) {
        // The status is read once here. Later branches use this snapshot even if the session
        // changes meanwhile.
        SessionImpl session = SessionImpl.getInstance();
        SessionStatus status = session.getStatus();

        // condition : session is not initialized
        if (isCalledInQueue && status.compare(SessionStatus.INITIALIZED) < 0) {
            Log.e(TAG, "Fail to get zalvovanS constants");
            if (listener != null) {
                listener.onFailed();
            }
            this.isCalledPromotion = false;
            return;
        }

        // condition : popup info is not initialized
        if (isCalledInQueue && POPUP_INFO_REQUEST_INITIALIZED > this.popupStatus) {
            Log.e(TAG, "Fail to get popup Info");
            if (listener != null) {
                listener.onFailed();
            }
            this.isCalledPromotion = false;
            return;
        }

        // Queued calls skip this check because the original call already set the flag. A rejected
        // duplicate returns without clearing it, since the running flow owns it.
        if (!isCalledInQueue) {
            if (this.isCalledPromotion) {
                Log.e(TAG, "Already API called : showPromotionView");
                if (listener != null) {
                    listener.onFailed();
                }
                return;
            }
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.w(TAG, "not authenticated.");
            if (listener != null) {
                listener.onFailed();
            }
            this.isCalledPromotion = false;
            return;
        }

        // Only MAIN uses the skip counter. With limit 3, a stored count of 3 is skipped and 4
        // proceeds.
        if (webViewLoc == MAIN) {

            int count = 3;

            String skipTurnCountStr = SessionImpl.getInstance().getUrl("skipCount");
            if (!TextUtils.isEmpty(skipTurnCountStr)) {
                try {
                    count = Integer.parseInt(skipTurnCountStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    count = 3;
                }
                count = count < 0 ? 3 : count;
            }
            long skipTurnCount = PromotionDataManager.getSkipCount(ActivityManager.getInstance().getApplicationContext(), SessionImpl.getInstance().getPlayerID());
            if (skipTurnCount <= count) {
                Log.i(TAG, "skipped Promotion. (" + skipTurnCount + ")");
                if (listener != null) {
                    listener.onFailed();
                }
                this.isCalledPromotion = false;
                return;
            }
        }

        // Set before any queuing, so further fresh calls fail while this one waits for the session
        // or the preload.
        this.isCalledPromotion = true;

        // 1. not initialized state
        if (SessionStatus.NONE == status) {
            Log.d(TAG, "session not initialized. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLoc, viewConfig, listener, true);
                }
            };
            // Queued on the session's own queue, and initialization is started here because
            // nothing else has started it.
            session.getQueue().add(runnable);
            session.initialize();
            return;
        }

        // 2. initializing state
        if (SessionStatus.INITIALIZING == status) {
            Log.d(TAG, "session initialing.. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLoc, viewConfig, listener, true);
                }
            };
            // Initialization is already running, so the call only waits on the session queue.
            session.getQueue().add(runnable);
            return;
        }

        // 3. popup initialize no state
        if (this.popupStatus == POPUP_INFO_REQUEST_NONE) {
            Log.d(TAG, "popup not initialized. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLoc, viewConfig, listener, true);
                }
            };
            // The local queue is drained by the preload listener after the request below returns.
            this.queue.add(runnable);
            requestPromotionViewInfoForLoadImage();
            return;
        }

        // 4. popup initialize progress(== initializing) state
        if (POPUP_INFO_REQUEST_INITIALIZING == this.popupStatus) {
            Log.d(TAG, "popup initialing.. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLoc, viewConfig, listener, true);
                }
            };
            this.queue.add(runnable);
            return;
        }

        // Only sequences with recorded dates are sent, grouped by exposure type. With {7:"PID",
        // 9:"CID"} and player history {"7":[E]}, pidExposures is [{"seq":7,"dates":[E]}].
        // cidExposures stays empty unless the character has dates for seq 9.
        final Map<Integer, String> seqList = this.webViewSeqMap.get(webViewLoc);
        JSONArray pidExposures = new JSONArray();
        JSONArray cidExposures = new JSONArray();
        String playerId = SessionImpl.getInstance().getPlayerID();
        String cid = NetworkExtensionCache.getInstance().get("NMCharacterID");

        JSONObject pidViewHistories = new JSONObject();
        try {
            pidViewHistories = this.webViewHistorys.getJSONObject(playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject cidViewHistories = new JSONObject();
        // Without a character id the character history stays empty, so no "CID" sequence is sent.
        if (TextUtils.isEmpty(cid) == false) {
            try {
                cidViewHistories = this.webViewHistorys.getJSONObject(cid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (seqList != null) {
            for (Map.Entry<Integer,String> seqEntry : seqList.entrySet()) {
                try {
                    JSONObject seqHistories = new JSONObject();
                    int seq = seqEntry.getKey();
                    seqHistories.put("seq", seq);

                    if (seqEntry.getValue().equals("CID")) {
                        if (cidViewHistories.has(String.valueOf(seq))) {
                            seqHistories.put("dates", cidViewHistories.getJSONArray(String.valueOf(seq)));
                            cidExposures.put(seqHistories);
                        }
                    } else {
                        if (pidViewHistories.has(String.valueOf(seq))) {
                            seqHistories.put("dates", pidViewHistories.getJSONArray(String.valueOf(seq)));
                            pidExposures.put(seqHistories);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        requestPromotionViewInfo(webViewLoc, pidExposures, cidExposures, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String responseBody) {
                if (result.isSuccess()) {
                    ArrayList<JSONObject> webViews = new ArrayList<>();
                    Context context = ActivityManager.getInstance().getApplicationContext();
                    JSONObject webViewObject = null;

                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int resCode = jsonObject.getInt("resCode");
                        if (resCode == 0) {
                            webViewObject = jsonObject.getJSONObject("webView");
                            JSONArray webViewArray = webViewObject.getJSONArray("webViews");

                            for (int i = 0; i < webViewArray.length(); i++) {
                                JSONObject webViewModel = webViewArray.getJSONObject(i);

                                // Web views whose stored transaction value equals today's string
                                // are not shown, but they are still registered below and their
                                // tokens are still stored.
                                String loadTransactions = PromotionDataManager.loadTransactions(context, webViewModel.optString("fileUrl"));
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault());
                                String currentDate = sdf.format(new Date());

                                if (loadTransactions.equals(currentDate) == false) {
                                    webViews.add(webViewModel);
                                }

                                int seq = webViewModel.getInt("seq");
                                String exposureType = webViewModel.optString("exposureType", "PID");

                                if (seqList != null) {
                                    if (seqList.get(seq) == null) {
                                        seqList.put(seq, exposureType);
                                    }
                                } else {
                                    Map<Integer, String> newSeqList = new HashMap<>();
                                    newSeqList.put(seq, exposureType);
                                    webViewSeqMap.put(webViewLoc, newSeqList);
                                }

                                // optJSONArray tolerates a missing protectedResources here; the
                                // deep-link path requires it.
                                JSONArray protectedResources = webViewModel.optJSONArray("protectedResources");

                                if (protectedResources != null) {
                                    for (int j = 0; j < protectedResources.length(); j++) {
                                        String key = seq + "_" + protectedResources.getJSONObject(j).getString("code");
                                        String token = protectedResources.getJSONObject(j).getString("token");

                                        targetingTokens.put(key, token);
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // isForceOpen false applies the daily filter again inside
                    // getAvailablePromotionList.
                    List<JSONObject> promotionList = getAvailablePromotionList(webViewLoc, webViews, false);
                    if (!open(promotionList)) {
                        Log.d(TAG, "WebViewPopup failed");
                        if (listener != null) {
                            listener.onFailed();
                        }
                        isCalledPromotion = false;
                        return;
                    }

                    // Wraps the caller's listener. onClosed clears the saved listener, callback
                    // and lock before forwarding, so the caller can show again from inside its own
                    // onClosed.
                    final UIView.UIViewListener showViewListener = new UIView.UIViewListener() {
                        @Override
                        public void onOpened() {
                            if (listener != null) {
                                listener.onOpened();
                            }
                        }

                        @Override
                        public void onClosed() {
                            savedListener = null;
                            callbackKit = null;
                            isCalledPromotion = false;
                            if (listener != null) {
                                listener.onClosed();
                            }
                        }

                        @Override
                        public void onFailed() {
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }

                        @Override
                        public void onRewarded() {
                            if (listener != null) {
                                listener.onRewarded();
                            }
                        }
                    };
                    // Saved so a "/callback" deep link can run the same close path.
                    savedListener = showViewListener;
                    Activity activity = ActivityManager.getInstance().getActivity();

                    if (null != webViewObject) {
                        long exposedDate = webViewObject.optLong("exposedDate");
                        if (exposedDate > 0) {
                            renewViewHistory(promotionList, exposedDate);
                        }
                    }

                    // viewConfig must be non-null; show() ensures this, and direct callers must
                    // pass one.
                    PromotionViewConfiguration config = viewConfig.copy();
                    if (null != webViewObject) {
                        String strokeColor = webViewObject.optString("strokeColor");
                        String useDim = webViewObject.optString("useDim");
                        config.setStrokeColor(strokeColor);
                        if (useDim.equalsIgnoreCase("Y")) {
                            config.setUseDim(true);
                        } else if (useDim.equalsIgnoreCase("N")) {
                            config.setUseDim(false);
                        }
                    }
                    Log.d(TAG, webViewLoc + " Configuration : " + config.toString());
                    showPromotionDialog(activity, promotionList, webViewLoc, config, showViewListener);
                } else {
                    Log.e(TAG, "Fail to get promotion data");
                    if (listener != null) {
                        listener.onFailed();
                    }
                    isCalledPromotion = false;
                }
            }
        });
    }

    /**
     * An api to show promotion to the user.
     * @param activity Activity to show promotion to the user.
     * @param promotionList List of promotions.
     * @param location Location for promotion.
     * @param config Configuration to show dialog.
     * @param listener The listener that listens to events triggered by a promotion.
     */
    public void showPromotionDialog(final Activity activity, final List<JSONObject> promotionList,
                                    final int location, final PromotionViewConfiguration config,
                                    final UIView.UIViewListener listener) {

        // Dialogs and cookies are handled on the main thread, while this method is called from
        // network response handlers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Cookies are installed before the dialog is created so its web content requests
                // carry them.
                SessionImpl session = SessionImpl.getInstance();
                String playerId = session.getPlayerID();
                String gameInfoUrl = session.getUrl("gameInfoUrl");

                // 1. Get cookie for calling API.
                // 2. Set value to instance.
                Map<String, String> promotionViewCookies = session.getCookieForPromotionView();
                CookieHelper.setZalvovanCookies(activity, promotionViewCookies);

                Map<String, String> commonCookies = session.getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                int theme;
                // API 21 and newer use the Material full-screen theme; older versions use a
                // translucent theme without a title bar.
                if (Build.VERSION.SDK_INT >= 21) {
                    theme = android.R.style.Theme_Material_NoActionBar;
                } else {
                    theme = android.R.style.Theme_Translucent_NoTitleBar;
                }

                // Replaces any earlier reference. Only the dismiss listener set below clears it.
                promotionDialog = new PromotionDialog(activity, location, theme, promotionList, gameInfoUrl, playerId, config, listener);
                promotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        promotionDialog = null;
                    }
                });

                // Show the dialog only if the activity is not finishing;
                // the window is kept not focusable while it is being shown.
                if (!activity.isFinishing()) {

                    promotionDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    promotionDialog.show();

                    // Clearing the flag after show lets the dialog take focus and keyboard input.
                    promotionDialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    Log.d(TAG, "WebViewPopup opened");
                    if (listener != null) {
                        listener.onOpened();
                    }
                } else {
                    // When the activity is finishing the dialog is never shown, and the failure
                    // goes to the listener.
                    if (listener != null) {
                        listener.onFailed();
                        isCalledPromotion = false;
                    }
                }
            }
        });
    }

    /**
     * True when the page has no img tags, or when every image's last path segment exists locally
     * according to Utils.isExistFile. Any missing file returns false at once.
     */
    private boolean checkImageViewData(String fileData) {

        List<String> imgUrlList = new ArrayList<String>();
        List<String> aHrefList = new ArrayList<String>();
        Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher m = p.matcher(fileData);

        while (m.find()) {
            imgUrlList.add(m.group());
        }

        Pattern p1 = Pattern.compile("(?<=<a href=\")[^\"]*");
        Matcher m1 = p1.matcher(fileData);

        while (m1.find()) {
            aHrefList.add(m1.group());
        }

        if (imgUrlList.size() == 0) {
            return true;
        }

        for (int i = 0; i < imgUrlList.size(); i++) {
            String[] imageTmp = imgUrlList.get(i).split("/");
            String fileName = imageTmp[imageTmp.length - 1];

            Activity activity = ActivityManager.getInstance().getActivity();
            if (Utils.isExistFile(activity, fileName) == false) {
                return false;
            }
        }
        return true;
    }


    /**
     * Estimates the memory needed to decode every remote image of a page and checks it against 90
     * percent of the max heap. Images are fetched over the network and decoded in bounds-only
     * mode, so no pixels are allocated.
     */
    private boolean checkImageHeapData(String fileData) {

        List<String> imageUrlList = new ArrayList<String>();
        List<String> aHrefList = new ArrayList<String>();
        Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher m = p.matcher(fileData);

        while (m.find()) {
            imageUrlList.add(m.group());
        }

        Pattern p1 = Pattern.compile("(?<=<a href=\")[^\"]*");
        Matcher m1 = p1.matcher(fileData);

        while (m1.find()) {
            aHrefList.add(m1.group());
        }

        if (imageUrlList.size() == 0) {
            return true;
        }

        BitmapFactory.Options outOptions = new BitmapFactory.Options();
        outOptions.inJustDecodeBounds = true;
        InputStream isStream = null;
        long imageSize = 0;
        boolean exceptionFlag = false;

        for (int i = 0; i < imageUrlList.size(); i++) {
            String imageUrl = imageUrlList.get(i);
            try {
                URL url = new URL(imageUrl);
                isStream = url.openConnection().getInputStream();
                BitmapFactory.decodeStream(isStream, null, outOptions);
                // Integer MB per image, so small images add 0. For example 1000x1000*4 = 4,000,000
                // bytes / 1,048,576 gives 3.
                imageSize += (outOptions.outWidth * outOptions.outHeight * 4) / (1024 * 1024);
            } catch (IOException e) {
                exceptionFlag = true;
            }

        }

        // In MB. With a 256 MB max heap, the limit is (long)(0.9f*256) = 230.
        long currentHeapSize = (Runtime.getRuntime().totalMemory() / 1048576);
        long maxHeapSize = (long) (0.9f * (Runtime.getRuntime().maxMemory() / 1048576));

        Log.v(TAG, "currentHeapSize : " + currentHeapSize);
        Log.v(TAG, "maxHeapSize : " + maxHeapSize);
        Log.v(TAG, "imageHeapSizeSum : " + imageSize);
        Log.v(TAG, "exceptionFlag : " + exceptionFlag);

        // Fails when total heap plus images reaches the limit, or when any image could not be
        // read.
        if (currentHeapSize + imageSize >= maxHeapSize) {
            return false;
        } else {
            if (exceptionFlag == true) {
                return false;
            }
        }

        return true;
    }

    /**
     * Final check before opening. A single image-type entry needs its cached page, its local image
     * files and enough heap, while a single entry of another type passes. For several entries, the
     * result is true as soon as one entry is not image-type or has all its images local.
     */
    private boolean checkPromotionList(List<JSONObject> list) {
        Activity activity = ActivityManager.getInstance().getActivity();
        boolean imageDataCheckResult = false;

        final String imageViewTypeCd = "0";

        // Only the single-entry case runs the heap check on remote image sizes.
        if (1 == list.size()) {
            JSONObject jsonObject = list.get(0);
            String type = jsonObject.optString("webViewTypeCd", "");
            if (type.equals(imageViewTypeCd)) {
                String fileName = getFileNameFromUrl(jsonObject);
                String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), fileName);

                if (TextUtils.isEmpty(fileData)) {
                    Log.v(TAG, "fileData is null");
                    imageDataCheckResult = false;
                } else {
                    imageDataCheckResult = checkImageViewData(fileData);
                    if (!imageDataCheckResult) {
                        Log.v(TAG, "imageViewData is null");
                    } else {
                        imageDataCheckResult = checkImageHeapData(fileData);
                        if (!imageDataCheckResult) {
                            Log.v(TAG, "heapSize is overflow");
                        }
                    }
                }

                return imageDataCheckResult;
            }
            else {
                return true;
            }
        } else {
            Iterator<JSONObject> iterator = list.iterator();
            imageDataCheckResult = true;
            while (iterator.hasNext()) {
                JSONObject jsonObject = iterator.next();
                String type = jsonObject.optString("webViewTypeCd", "");
                if (!type.equals(imageViewTypeCd)) {
                    // a non image view promotion can always be shown
                    imageDataCheckResult = true;
                    break;
                }

                String fileName = getFileNameFromUrl(jsonObject);
                String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), fileName);

                // An image entry without cached HTML marks false and moves on, so a later
                // qualifying entry can still make the result true.
                if (TextUtils.isEmpty(fileData)) {
                    imageDataCheckResult = false;
                    continue;
                }
                imageDataCheckResult = checkImageViewData(fileData);
                if (imageDataCheckResult) {
                    break;
                }
            }

            if (!imageDataCheckResult) {
                Log.v(TAG, "fileData is null or imageViewData is null");
            }
            return imageDataCheckResult;
        }
    }

    /**
     * A null or empty list cannot be opened and returns false.
     */
    private boolean open(List<JSONObject> list) {
        if (list == null) {
            Log.w(TAG, "promotionList is null");
            return false;
        }

        Log.v(TAG, "open. promotionList size : " + list.size());
        Log.d(TAG, "promotionList: " + list);

        if (list.size() > 0) {
            return checkPromotionList(list);
        } else {
            Log.v(TAG, "open. showUrls size is 0");
        }

        return false;
    }

    /**
     * Last path segment of fileUrl. An empty or missing fileUrl yields "", because splitting ""
     * returns [""].
     */
    private String getFileNameFromUrl(JSONObject template) {
        String url = template.optString("fileUrl", "");
        String[] splitTmp = url.split("/");
        return splitTmp[splitTmp.length - 1];
    }

    private boolean isSameLocation(int location, JSONObject template) {
        // A missing webViewLoc counts as location 0.
        return (location == template.optInt("webViewLoc", 0));
    }

    /**
     * True unless the stored transaction value for this fileUrl equals today's yyyyMMdd string.
     * The current activity supplies the context.
     */
    private boolean isAvailableToday(JSONObject template) {
        Context context = ActivityManager.getInstance().getActivity();
        String url = template.optString("fileUrl");
        String loadTransactions = PromotionDataManager.loadTransactions(context.getApplicationContext(), url);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault());
        String currentDate = sdf.format(new Date());
        return !loadTransactions.equals(currentDate);
    }

    private boolean isImageViewType(JSONObject template) {
        String imageViewTypeCd = "0";
        return template.optString("webViewTypeCd").equals(imageViewTypeCd);
    }

    /**
     * An image-type page counts as cached only when its HTML is stored and every referenced image
     * exists locally. If images are missing, the files named after the page and its temp sibling
     * are deleted from the files directory before returning false.
     */
    private boolean isCached(JSONObject template) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        String fileData = PromotionDataManager.getFileData(context, getFileNameFromUrl(template));
        if (TextUtils.isEmpty(fileData)) {
            return false;
        } else {
            if (checkImageViewData(fileData)==false) {
                File img = new File(context.getFilesDir(), getFileNameFromUrl(template));
                img.delete();
                File tempImg = new File(context.getFilesDir(), getTempFileNameFromUrl(template));
                tempImg.delete();
                return false;
            }
        }
        return true;
    }

    /**
     * Estimates the decoded image size in MB after sampling and tests it against 90 percent of the
     * max heap. A sample size of 0 is treated as 1.
     */
    private boolean checkHeapSize(int w, int h, int inSampleSize) {
        if(inSampleSize == 0) {
            inSampleSize = 1;
        }

        long currentHeapSize = (Runtime.getRuntime().totalMemory()/1048576);
        long maxHeapSize = (long) (0.9f * (Runtime.getRuntime().maxMemory()/1048576));
        // For 4000x4000 at sample 1: 4000*4000*4 = 64,000,000 bytes, which is 61 MB. At sample 2
        // it is 15 MB.
        long imageHeapSize = ((w/inSampleSize) * (h/inSampleSize) * 4 / (1024*1024));
        // Before Honeycomb, the current usage is taken from the native heap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            currentHeapSize = (Debug.getNativeHeapAllocatedSize()/1048576);
        }

        Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + imageHeapSize + " / Current Heap Size : " + currentHeapSize + " / Max Heap Size : " + maxHeapSize);

        // When unsampled, the image is given a second chance at half width and height, 15 MB in
        // the example above. A sampled image that does not fit fails at once.
        if(currentHeapSize + imageHeapSize >= maxHeapSize) {
            if(inSampleSize == 1) {
                long temp = (w/2) * (h/2) * 4 / (1024*1024);
                if (currentHeapSize + temp >= maxHeapSize) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks every cached image of a page against the heap, using a sample size derived from the
     * screen. It stops at the first image that does not fit.
     */
    private boolean isAvailableHeapSize(JSONObject template) {
        Activity activity = ActivityManager.getInstance().getActivity();
        String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(template));
        if (TextUtils.isEmpty(fileData)) {
            return false;
        }

        List<String> imageUrlList = new ArrayList<String>();
        Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher m = p.matcher(fileData);

        while (m.find()) {
            imageUrlList.add(m.group());
        }

        // Display size in pixels, used to estimate how far each image would be scaled down.
        Display display = ((WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
        int formWidth = display.getWidth();
        int formHeight = display.getHeight();

        boolean heapFlag = false;
        for (int i = 0; i < imageUrlList.size(); i++) {
            String[] imageTmp = imageUrlList.get(i).split("/");
            String fileName = imageTmp[imageTmp.length - 1];

            BitmapFactory.Options outOptions = new BitmapFactory.Options();
            outOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(activity.getFilesDir() + "/" + fileName, outOptions);

            int realWidth = outOptions.outWidth;
            int realHeight = outOptions.outHeight;

            // Integer sample factor: a 2160x3840 image on a 1080x1920 display gives min(2, 2) = 2.
            // An image smaller than the display gives 0, which checkHeapSize turns into 1.
            heapFlag = checkHeapSize(realWidth, realHeight,  Math.min(realWidth / formWidth, realHeight / formHeight));

            if (heapFlag) {
                continue;
            } else {
                break;
            }
        }
        return heapFlag;
    }

    /**
     * Keeps the web views for the location in their original order. The daily check is skipped
     * when isForceOpen is true, and image-type entries also need a complete local cache and enough
     * heap.
     */
    private List<JSONObject> getAvailablePromotionList(int webViewLoc, List<JSONObject> webViewList, boolean isForceOpen) {
        List<JSONObject> showUrlList = new ArrayList<>();
        for (JSONObject webView : webViewList) {
            if (isSameLocation(webViewLoc, webView)) {
                // Deep links pass isForceOpen true, so they show promotions that the daily check
                // would hide.
                if (isForceOpen || isAvailableToday(webView)) {
                    // imgViewType Cd is "0"
                    if (isImageViewType(webView)) {
                        // image view promotion has a cached file data & available heap size
                        if (isCached(webView)) {
                            if (isAvailableHeapSize(webView)) {
                                showUrlList.add(webView);
                            }
                        }
                    } else {
                        showUrlList.add(webView);
                    }
                }
            }
        }
        return showUrlList;
    }

    /**
     * Matches the temp file name saveBitmapFromUrl uses while downloading, the last segment plus
     * "temp".
     */
    private String getTempFileNameFromUrl(JSONObject template) {
        String url = template.optString("fileUrl", "");
        String[] splitTmp = url.split("/");
        return splitTmp[splitTmp.length - 1] + "temp";
    }

    /**
     * Internal API : to set the isCalledPromotion value.
     * @param isCalled Value
     */
    public void setIsCalledPromotion(boolean isCalled) {
        // Lets other components take or release the show lock; while it is true, fresh showWebView
        // calls fail.
        this.isCalledPromotion = isCalled;
    }

    /**
     * Internal API : to get the targeting code value.
     * @param seq Value
     * @param code Value
     * @return The targeting code value.
     */
    public String getTargetingToken(int seq, String code) {
        // Returns null when the sequence had no protectedResources entry with this code.
        return this.targetingTokens.get(String.valueOf(seq) + "_" + code);
    }

    /**
     * Internal API : to get the action script value.
     * @param url Value
     * @return The action script value.
     */
    public String getActionScript(String url) {
        // Recognises reward URLs with exactly these two casings of the prefix and returns
        // everything after the first "action=". A URL with that prefix followed by ?action=reload
        // returns "reload". Other URLs, or reward URLs without "action=", return null.
        String actStr = "action=";
        if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
            final int actionStrIndex = url.indexOf(actStr);
            if(actionStrIndex > -1) {
                url = url.substring(actionStrIndex + actStr.length());
                Log.v(TAG, "reload url : " + url);
                return url;
            }
        }
        return null;
    }

    /**
     * Internal API : Product Experience Log API.
     * @param seq Value
     */
    public void sendClosePromotionViewLog(int seq) {
        // Returns silently when no shown web view matches the sequence under currentLocation.
        JSONObject webViewData = getWebViewData(seq);
        if (webViewData == null) {
            return;
        }

        int realSeq = webViewData.optInt("seq", 0);

        // Missing segment fields are sent as -1.
        JSONObject segmentInfo = webViewData.optJSONObject("segmentInfo");
        int cseq = -1;
        long bodyId = -1;
        long bannerSlotId = -1;

        if (segmentInfo != null) {
            cseq = segmentInfo.optInt("csId", -1);
            bodyId = segmentInfo.optLong("hId", -1);
            bannerSlotId = segmentInfo.optLong("sId", -1);
        }

        ZalvovanLog.closePopupView(currentLocation, realSeq, cseq, bodyId, bannerSlotId);
    }

    /**
     * Finds the web view with the given seq among those recorded for currentLocation. It returns
     * null when the location has no list; a malformed entry ends the search with null.
     */
    private JSONObject getWebViewData(final int seq) {

        if (this.showUrlMap.containsKey(this.currentLocation) == false) {
            return null;
        }

        try {
            for (JSONObject jsonObject : this.showUrlMap.get(this.currentLocation)) {
                if (seq == jsonObject.getInt("seq")) {
                    return jsonObject;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only logs; the orientation flag is not used.
     */
    public void setUseOrientation(boolean isUse) {
        Log.d(TAG, "setUseOrientation " + isUse);
        Log.w(TAG, "setUseOrientation deprecated.");
    }

}
