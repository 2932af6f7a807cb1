/*
 * Shows a notice web page in a dialog, either when the host app asks for an intro or in-game
 * location or when a deep link asks for it, and tracks when the intro notice may be skipped. A
 * show request first passes a one-at-a-time guard and waits for the session to initialize. For the
 * intro location it then checks a per-player skip counter, a same-day record and the server's
 * notice count before going on. Before the dialog opens, the class asks a separate notification
 * kit through Transfer for the keys of new items; the reply arrives in onReceived, the keys are
 * added to the page URL, and closing the dialog reports them back as read. The session callbacks
 * update the skip counter and a cached copy of the notice count that the show paths read.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.notice.NoticeLog;
import com.zalvovan.uiview.notice.NoticeNetwork;
import com.zalvovan.util.CookieHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance that acts as a UI view, a Transfer endpoint and a deep-link handler; its
 * show state lives in instance fields, so every entry point works on the same dialog, listeners
 * and guard flag.
 */
public class Notice implements IUIView, ITransfer, IDeepLink {

    private static String TAG = Notice.class.getName();

    public static final String NOTIFICATION_NAME        = "notice";
    public static final String VERSION                  = "1.4.2.4100.1";

    /**
     * Offsets added to the base location passed to setLocation to get the intro and in-game
     * location numbers.
     */
    private static final int LOC_NOTICE_INTRO           = 0;
    private static final int LOC_NOTICE_INGAME          = 1;

    /**
     * Location numbers that show and the /show deep link compare against; they stay 0 until
     * setLocation runs.
     */
    public static int INTRO;
    public static int INGAME;

    /**
     * Dialog currently shown, or null; it is created on the main thread in the two-argument
     * showNotice and set back to null by its dismiss listener.
     */
    private NoticeDialog noticeDialog;
    /**
     * View settings used by show and showDeepLink; set through setViewConfiguration and replaced
     * by a default build when still null.
     */
    private NoticeViewConfiguration configuration;
    /**
     * Configuration kept by requestLastSequence while the notification kit's reply is pending, so
     * parseNotificationServiceDataKeyDetails can open the dialog with it.
     */
    private NoticeViewConfiguration savedNoticeViewConfiguration;
    /**
     * Callback value from the last /show deep link, returned by getCallback and cleared when the
     * notice closes.
     */
    private String callbackKit;

    /**
     * Guard against overlapping show requests: set true once a request is accepted, set false when
     * a request ends early or the notice closes, but left true while a request waits on the
     * session queue; volatile so a write on one thread is seen by reads on another.
     */
    private volatile boolean isCalledNotice = false;

    /**
     * Cached reply of the notice-count request: isInit says whether totalCount and rtnCode hold a
     * parsed reply, and rtnCode -99 marks that no code was received.
     */
    int totalCount;
    int rtnCode;
    boolean isInit = false;

    /**
     * Listener the /callback deep link fires; it holds the wrapping listener built in showNotice
     * and is cleared when that wrapper's onClosed runs.
     */
    private UIView.UIViewListener savedListener;

    /**
     * Listener kept by requestLastSequence for the dialog that opens once the notification kit
     * answers; the dialog's dismiss listener clears it.
     */
    private UIView.UIViewListener savedUiViewListener;

    /**
     * Keys of new items reported by the notification kit; they are appended to the notice URL,
     * sent back as read on dismiss, and set to null once the kit confirms the read.
     */
    private ArrayList<String> serviceDataKeyList;


    /**
     * Private so the holder below is the only place an instance is made.
     */
    private Notice() {
        Log.i(TAG, "[Plug-in Version] Notice : " + VERSION);
    }

    /**
     * Holder idiom: the instance is created lazily and once, when getInstance first touches this
     * class, with JVM class initialization ensuring a single instance even under concurrent first
     * calls.
     */
    private static class NoticeHolder {
        static final Notice instance = new Notice();
    }

    public static Notice getInstance() {
        return NoticeHolder.instance;
    }

    @Override
    public void setLocation(int introLocation, int ingameLocation) {
        // Both numbers are derived from introLocation: for example introLocation 100 gives INTRO
        // 100 and INGAME 101.
        INTRO = introLocation + LOC_NOTICE_INTRO;
        INGAME = introLocation + LOC_NOTICE_INGAME;

        com.zalvovan.Log.i(TAG, "Notice Intro: " +INTRO);
        com.zalvovan.Log.i(TAG, "Notice InGame: " +INGAME);
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        // Falls back to a default configuration when none was set, then starts a first, non-retry
        // show attempt.
        if (configuration == null)
            configuration = new NoticeViewConfiguration.Builder().build();
        showNotice(location, configuration, listener, false);
    }

    /**
     * Static so callers can set the configuration before any show call; it is stored on the
     * singleton and read by later show and deep-link requests.
     */
    public static void setViewConfiguration(NoticeViewConfiguration config) {
        String params = "Parameters"
                + "\nconfiguration : " + config;
        com.zalvovan.Log.APICalled("void Notice.setViewConfiguration()", params);
        com.zalvovan.Log.d(TAG, params);

        getInstance().configuration = config;
    }

    @Override
    public void close() {
        // Only an open dialog is closed; with none shown this does nothing.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.close();
        }
    }

    @Override
    public void onResume() {
        // Lifecycle calls here and below are forwarded only while the dialog is visible.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Unlike the other lifecycle hooks, closes the dialog even when it is not showing.
        if (noticeDialog != null) {
            noticeDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the configuration change on only to a visible dialog.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion stores the current version as a side effect, so the new-version log is sent
        // only once after each change of VERSION.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            NoticeLog.sendNewVersion("Notice", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        // A freshly initialized session drops the cached count so the next intro show or deep link
        // fetches it again.
        isInit = false;
        totalCount = 0;
        rtnCode = -99;
    }

    @Override
    public void onUpdatedSession(int status) {
        // Statuses 3 and 4 push the stored skip count past the skip limit, so the next intro show
        // is not stopped by the counter; statuses 1 and 2 refetch the notice count.
        if (status == 4 || status == 3) {
            String skipCountUrl = SessionImpl.getInstance().getUrl("skipCount");
            // The skip limit comes from the session's skipCount value; it stays 3 when that value
            // is empty or not a number, and a negative number is reset to 3.
            int skipDay = 3;

            if (!TextUtils.isEmpty(skipCountUrl)) {
                try {
                    skipDay = Integer.parseInt(skipCountUrl);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (skipDay < 0) skipDay = 3;
            }

            Context context = ActivityManager.getInstance().getApplicationContext();
            long count = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());

            // Raises the count to at least limit + 1: with a limit of 3, a stored 2 becomes 4 and
            // a stored 5 becomes 6.
            if (count <= skipDay) {
                count = skipDay + 1;
            } else {
                count += 1;
            }

            NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), count);
        } else if (status == 1 || status == 2){
            // Cleared before the request so the show paths fetch the count themselves until this
            // reply is parsed.
            isInit = false;
            requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String data) {
                    // A failed request leaves isInit false; a reply without rtnCode stores -99,
                    // which the show paths treat as invalid.
                    if (!result.isSuccess())
                        return;

                    try {
                        JSONObject json;
                        json = new JSONObject(data);
                        // optInt gives 0 when totalCount is missing, so such a reply counts as no
                        // notices.
                        totalCount = json.optInt("totalCount");
                        rtnCode = json.optInt("rtnCode", -99);
                        isInit = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSignedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Each signed session adds one to the per-player skip count, which showNotice compares
        // with the skip limit at the intro location.
        long count = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID()) + 1;
        NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), count);

        // Refreshes the cached count; on failure or bad JSON the previous cache, including isInit,
        // is kept.
        requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                if (!result.isSuccess())
                    return;

                try {
                    JSONObject json;
                    json = new JSONObject(data);
                    totalCount = json.optInt("totalCount");
                    rtnCode = json.optInt("rtnCode", -99);
                    isInit = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a one-button error message with the given code appended in brackets; a
     * Resources.NotFoundException while loading the texts is caught and no dialog appears, and
     * nothing is shown while the activity is finishing.
     */
    private void showAlertDialog(Activity activity, String errorCode) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            String msg = activity.getString(com.zalvovan.util.Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
            String confirm = activity.getString(com.zalvovan.util.Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
            builder.setMessage(msg + " [" + errorCode + "]");
            builder.setPositiveButton(confirm, null);

            if (!activity.isFinishing()) {
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three deep-link paths: /show opens the notice with checks like showNotice but
     * reports problems in an alert dialog, /close dismisses it, and /callback forwards a close to
     * the saved listener; a null uri, an empty path or any other path shows an error.
     */
    @Override
    public void onDeepLink(Uri uri) {
        com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);

        // Without an activity neither the notice nor an error alert can be shown, so the link is
        // dropped.
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            com.zalvovan.Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5310100");
            return;
        }

        String path = uri.getPath();

        if (TextUtils.isEmpty(path)) {
            com.zalvovan.Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5310101");
            return;
        }

        switch (path) {
            case "/show":
                // parameter
                String location = uri.getQueryParameter("location");
                // callback and close are optional; empty values start no deep link in
                // showDeepLink.
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");

                com.zalvovan.Log.d(TAG, "/show location: " + location + ", callback: " + callback + ", close: " + close);

                // logic
                try {
                    // A missing or non-numeric location throws NumberFormatException and is
                    // reported as a wrong location in the catch below.
                    int loc = Integer.parseInt(location);

                    // check location define
                    if (loc != INTRO && loc != INGAME) {
                        com.zalvovan.Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5311101");
                        break;
                    }

                    // check authentication
                    if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                        com.zalvovan.Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-5310001");
                        break;
                    }

                    // The intro location needs a non-zero notice count with rtnCode 0 or -1, taken
                    // from the cache when isInit is set or fetched otherwise; the in-game location
                    // opens the notice directly.
                    if (loc == INTRO) {
                        if (isInit) {
                            if (rtnCode != 0 && rtnCode != -1) {
                                com.zalvovan.Log.w(TAG, "rtnCode is invalid.");
                                showAlertDialog(activity, "-5311103");
                                break;
                            }

                            // Unlike showNotice, which closes quietly on a zero count, the deep
                            // link reports it as an error.
                            if (totalCount == 0) {
                                com.zalvovan.Log.w(TAG, "notice count is 0");
                                showAlertDialog(activity, "-5311103");
                                break;
                            }

                            // Stored before showing so getCallback returns it while the notice is
                            // open.
                            callbackKit = callback;
                            showDeepLink(close, callback);
                        } else {
                            // Same checks as the cached branch but on a fresh reply; the local
                            // count and rtnCode do not update the cached fields.
                            requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                                @Override
                                public void onReceive(Result result, String data) {
                                    if (result.isSuccess()) {
                                        try {
                                            JSONObject json;
                                            json = new JSONObject(data);
                                            int count = json.optInt("totalCount");
                                            int rtnCode = json.optInt("rtnCode", -99);

                                            if (rtnCode != 0  && -1 != rtnCode) {
                                                com.zalvovan.Log.w(TAG, "rtnCode is invalid.");
                                                showAlertDialog(activity, "-5311103");
                                                return;
                                            }

                                            if (count == 0) {
                                                com.zalvovan.Log.w(TAG, "notice count is 0");
                                                showAlertDialog(activity, "-5311103");
                                                return;
                                            }

                                            callbackKit = callback;
                                            showDeepLink(close, callback);
                                        } catch (JSONException e) {
                                            com.zalvovan.Log.w(TAG, "Json parsing fail");
                                            showAlertDialog(activity, "-5311004");
                                        }
                                    } else {
                                        com.zalvovan.Log.w(TAG, "Fail to get notice data.");
                                        showAlertDialog(activity, "-5311102");
                                    }
                                }
                            });
                        }
                    } else {
                        callbackKit = callback;
                        showDeepLink(close, callback);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    com.zalvovan.Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5311101");
                }
                break;

            // The guard flag and stored callback are reset even when no dialog was open, so a
            // later show request is accepted.
            case "/close":
                if (noticeDialog != null)
                    noticeDialog.dismiss();

                isCalledNotice = false;
                callbackKit = null;
                break;

            // Runs the listener saved by showNotice; that wrapper clears the saved state and guard
            // flag before telling the original caller.
            case "/callback":
                if (savedListener != null)
                    savedListener.onClosed();
                break;

            default:
                com.zalvovan.Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5310102");
                break;
        }
    }
    /**
     * Opens the notice for a deep link: an optional close deep link is started first, then the
     * same notification-kit request as showNotice runs with a listener that starts the callback
     * deep link on close and the rewarded deep link on reward. It does not check the
     * isCalledNotice guard and leaves savedListener unchanged.
     */
    public void showDeepLink(final String close, final String callback){
        if (!TextUtils.isEmpty(close)) {
            com.zalvovan.Log.d(TAG, "start close deeplink.");
            NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.getCloseUri(close));
        }


        if (configuration == null)
            configuration = new NoticeViewConfiguration.Builder().build();
        requestLastSequence(configuration, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Opened");
            }

            @Override
            public void onClosed() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Closed");
                // An empty callback value means no deep link is started after close.
                if (!TextUtils.isEmpty(callback)) {
                    com.zalvovan.Log.d(TAG, "start callback deeplink.");
                    NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.getCallbackUri(callback));
                }
                isCalledNotice = false;
                callbackKit = null;
            }

            @Override
            public void onFailed() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Failed");
            }

            @Override
            public void onRewarded() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Rewarded");
                // A reward in the deep-link flow is passed on as the rewarded deep link.
                NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.getRewardedUri());
            }
        });
    }

    /**
     * Callback value of the deep-link show in progress, or null once it has closed.
     */
    public String getCallback() {
        return callbackKit;
    }

    /**
     * Lets other code set or reset the guard that blocks overlapping show requests.
     */
    public void setIsCalledNotice(boolean isCalled) {
        isCalledNotice = isCalled;
    }

    /**
     * Stores the current VERSION whenever it differs from the saved one, so only the first call
     * after a change returns true.
     */
    boolean isNewVersion(Context context) {
        if (!NoticeDataManager.getVersion(context).equals(VERSION)) {
            NoticeDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * Entry for show requests: isRetry is true only when the call comes from the session queue
     * after waiting for initialization. The wrapper listener built first clears savedListener,
     * callbackKit and the guard flag on close before passing each event on to the caller's
     * listener, which may be null.
     */
    private void showNotice(final int location, final NoticeViewConfiguration configuration, final UIView.UIViewListener uiViewListener, boolean isRetry) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        SessionStatus sessionStatus = sessionImpl.getStatus();

        final Activity activity = ActivityManager.getInstance().getActivity();

        final UIView.UIViewListener finalListener = new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                savedListener = null;
                callbackKit = null;
                isCalledNotice = false;

                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }
            }

            @Override
            public void onFailed() {
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }

            @Override
            public void onRewarded() {
                if (uiViewListener != null) {
                    uiViewListener.onRewarded();
                }
            }
        };
        // A queued retry that still finds the session below INITIALIZED gives up with onFailed on
        // the UI thread instead of queuing again.
        if (isRetry
                && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
            com.zalvovan.Log.e(TAG, "Fail to get zalvovanS constants");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uiViewListener != null) uiViewListener.onFailed();
                }
            });

            isCalledNotice = false;
            return;
        }

        // A second call while one is in progress fails at once; retries skip this check because
        // the first call already set the flag.
        if (!isRetry && isCalledNotice) {
            com.zalvovan.Log.e(TAG, "Already API called : showNotice");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uiViewListener != null) uiViewListener.onFailed();
                }
            });

            return;
        }

        isCalledNotice = true;

        // With no session yet, the request is queued and initialization started; the flag stays
        // true so other calls are refused while waiting.
        if (SessionStatus.NONE == sessionStatus) {
            com.zalvovan.Log.d(TAG, "session not initialized. waiting...");

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    showNotice(location, configuration, uiViewListener, true);
                }
            };

            sessionImpl.getQueue().add(r);
            sessionImpl.initialize();
            return;
        }

        // Initialization is already running, so only the retry is queued.
        if (SessionStatus.INITIALIZING == sessionStatus) {
            com.zalvovan.Log.d(TAG, "session initialing.. waiting...");

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    showNotice(location, configuration, uiViewListener, true);
                }
            };

            sessionImpl.getQueue().add(r);
            return;
        }

        // check authentication
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            com.zalvovan.Log.w(TAG, "not authenticated.");

            if (uiViewListener != null)
                uiViewListener.onFailed();

            isCalledNotice = false;
            return;
        }

        // The intro location runs three gates before showing: the skip counter, a same-day record
        // and the notice count; other locations go straight to requestLastSequence.
        if (location == INTRO) {
            String skipCountUrl = sessionImpl.getUrl("skipCount");

            int skipDay = 3;
            if (!TextUtils.isEmpty(skipCountUrl)) {
                try {
                    skipDay = Integer.parseInt(skipCountUrl);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (skipDay < 0) skipDay = 3;
            }

            long count = NoticeDataManager.getSkipCount(ActivityManager.getInstance().getApplicationContext(), SessionImpl.getInstance().getPlayerID());

            // Skipping counts as a normal close, not a failure: with the default limit of 3, a
            // stored count of 3 is skipped and 4 goes on.
            if (count <= skipDay) {
                com.zalvovan.Log.i(TAG, "skipped Notice. (" + count + ")");

                if (uiViewListener != null)
                    uiViewListener.onClosed();

                isCalledNotice = false;
                return;
            }

            // 일일이 확인 처리
            String url = sessionImpl.getUrl("noticeUrl");
            // Reads the value saved under the notice URL and compares it with today's date as
            // year, month and day digits in the default locale; a match ends the request with
            // onClosed.
            String transaction = NoticeDataManager.loadTransactions(activity.getApplicationContext(), url);
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String date = dataFormat.format(new Date());

            if (transaction.equals(date)) {
                com.zalvovan.Log.i(TAG, "Not Show Today");

                if (uiViewListener != null)
                    uiViewListener.onClosed();

                isCalledNotice = false;
                return;
            }

            // With a cached reply, an rtnCode other than 0 or -1 is a failure, while a zero count
            // closes quietly; only then is the wrapper saved for /callback and the notification
            // kit asked.
            if (isInit) {
                if (rtnCode != 0 && -1 != rtnCode) {
                    if (uiViewListener != null)
                        uiViewListener.onFailed();

                    isCalledNotice = false;
                    return;
                }

                if (totalCount == 0) {
                    if (uiViewListener != null)
                        uiViewListener.onClosed();

                    isCalledNotice = false;
                    return;
                }

                savedListener = finalListener;
                requestLastSequence(configuration, finalListener);
            } else {
                // Without a cached reply the count is fetched now; this reply is checked the same
                // way but not written to the cache, and a network failure or bad JSON ends with
                // onFailed.
                requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String data) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject json;
                                json = new JSONObject(data);

                                int count = json.optInt("totalCount");
                                int rtnCode = json.optInt("rtnCode", -99);

                                if (rtnCode != 0 && -1 != rtnCode) {
                                    if (uiViewListener != null)
                                        uiViewListener.onFailed();

                                    isCalledNotice = false;
                                    return;
                                }

                                if (count == 0) {
                                    if (uiViewListener != null) {
                                        uiViewListener.onClosed();
                                    }

                                    isCalledNotice = false;
                                    return;
                                }

                                savedListener = finalListener;
                                requestLastSequence(configuration, finalListener);
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (uiViewListener != null)
                                    uiViewListener.onFailed();

                                isCalledNotice = false;
                            }
                        } else {
                            com.zalvovan.Log.w(TAG, "Fail to get notice count : " + result.getMessage());

                            if (uiViewListener != null)
                                uiViewListener.onFailed();

                            isCalledNotice = false;
                        }
                    }
                });
            }
        } else {
            savedListener = finalListener;
            requestLastSequence(configuration, finalListener);
        }
    }

    /**
     * Adds the new-item keys to the URL as a newSeqs query; the URL is returned unchanged when it
     * is empty, has no host, or there are no keys. Empty keys before the first written key are
     * left out: keys "", "a", "b" give ?newSeqs=a,b.
     */
    private String setNewSequences(String urlStr) {
        // argument
        if (TextUtils.isEmpty(urlStr))
            return urlStr;

        Uri uri = Uri.parse(urlStr);
        String host = uri.getHost();
        // url
        if (TextUtils.isEmpty(host))
            return urlStr;

        // SequenceList
        if (serviceDataKeyList == null || serviceDataKeyList.size() == 0)
            return urlStr;

        StringBuilder sb = new StringBuilder();

        sb.append(urlStr);
        sb.append("?newSeqs=");

        boolean isEntered = false;
        for (String key : serviceDataKeyList) {
            if (isEntered) {
                sb.append(",");
            }

            if (!TextUtils.isEmpty(key)) {
                sb.append(key);
                isEntered = true;
            }
        }

        return sb.toString();
    }

    /**
     * Builds the list URL from the session's noticeUrl and the game code, adds the new-item keys,
     * then creates and shows the dialog; both the notification-kit reply path and the no-kit
     * fallback end here.
     */
    private void showNotice(final NoticeViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();
        String url = sessionImpl.getUrl("noticeUrl");
        url += "/" + com.zalvovan.Configuration.getGameCode() + "/list";

        url = setNewSequences(url);

        com.zalvovan.Log.v(TAG , "url :" + url);

        final String finalUrl = url;
        // Dialog creation and showing are posted to the main looper, so callers on any thread can
        // reach this method.
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int style;
                // Material theme without action bar on Android 5.0 and later, a translucent
                // untitled theme before that.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    style = android.R.style.Theme_Material_NoActionBar;
                } else {
                    style = android.R.style.Theme_Translucent_NoTitleBar;
                }

                String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");
                noticeDialog = new NoticeDialog(activity, style, finalUrl, gameInfoUrl, configuration, uiViewListener);

                // Promotion-view and common session cookies are set for the activity before the
                // dialog is shown.
                Map<String, String> headers = SessionImpl.getInstance().getCookieForPromotionView();
                CookieHelper.setZalvovanCookies(activity, headers);

                headers = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, headers);

                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closing reports the shown keys as read, then drops the saved listener,
                        // configuration and dialog reference so the next show starts fresh.
                        requestReadNotification();

                        if (uiViewListener != null) {
                            savedUiViewListener = null;
                            savedNoticeViewConfiguration = null;
                        }

                        noticeDialog = null;
                    }
                });

                if (!activity.isFinishing()) {
                    // The window is non-focusable while it is added and made focusable right
                    // after, so showing it does not take input focus at that moment.
                    noticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    noticeDialog.show();
                    noticeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    if (uiViewListener != null)
                        uiViewListener.onOpened();
                } else {
                    // A finishing activity cannot host the dialog, so the caller gets onFailed
                    // instead.
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                        noticeDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the notice count using the session's webviewUrl, the game code and the
     * market; the listener receives the raw JSON reply.
     */
    private void requestNoticeCount(HttpAsyncTask.HttpAsyncTaskListener listener) {
        NoticeNetwork.getNoticeCount(SessionImpl.getInstance().getUrl("webviewUrl"),
                com.zalvovan.Configuration.getGameCode(), com.zalvovan.Configuration.getMarket(), listener);
    }

    @Override
    public String getKitName() {
        return KIT_NAME;
    }

    /**
     * Accepts messages from other kits only when sender, receiver and action are present and the
     * receiver matches KIT_NAME ignoring case; unknown actions are logged and dropped.
     */
    @Override
    public void onReceived(Transfer.TransferMessage message) {
        com.zalvovan.Log.v(TAG , "onReceived : " + message);

        if (message == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        if (TextUtils.isEmpty(message.sender)) {
            com.zalvovan.Log.e(TAG, "sender is null or empty");
            return;
        }

        String receiver = message.receiver;

        if (TextUtils.isEmpty(receiver)) {
            com.zalvovan.Log.e(TAG, "receiver is null or empty");
            return;
        }

        if (!receiver.equalsIgnoreCase(KIT_NAME)) {
            com.zalvovan.Log.e(TAG, "receiver is not " + KIT_NAME);
            return;
        }

        if (TextUtils.isEmpty(message.action)) {
            com.zalvovan.Log.e(TAG, "action is null or empty");
            return;
        }

        String action = message.action;
        switch (action) {
            case NOTIFICATION_SERVICE_DATA_KEY_DETAILS:
                com.zalvovan.Log.v(TAG , "notification/serviceDataKey/details");
                parseNotificationServiceDataKeyDetails(message);
                break;
            case NOTIFICATION_READ:
                com.zalvovan.Log.v(TAG , "notification/read");
                parseNewNotificationRead(message);
                break;
            default:
                com.zalvovan.Log.e(TAG, "not impl");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStop() {

    }

    /**
     * Request codes sent with each Transfer message and checked on the reply, so a reply is
     * matched to the request that caused it.
     */
    private final int LAST_SEQUENCE = 20161219;
    private final int READ_NOTIFICATION = 20161220;
    /**
     * Action names shared with the notification kit; SERVICE_DATA_KEYS is the bundle key for the
     * list of new-item keys in both directions.
     */
    private final String NOTIFICATION_READ = "notification/read";
    private final String NOTIFICATION_SERVICE_DATA_KEY_DETAILS = "notification/serviceDataKey/details";
    private final String SERVICE_DATA_KEYS = "serviceDataKeys";
    /**
     * Name of this kit, used as sender, as the serviceCode parameter and as the expected receiver
     * of replies.
     */
    private String KIT_NAME = "notice";
    /**
     * Handles the notification kit's answer to requestLastSequence: a non-zero result or missing
     * data still opens the notice with the keys already held, and a good reply first stores the
     * new keys; a reply with another request code is ignored and opens nothing.
     */
    private void parseNotificationServiceDataKeyDetails(Transfer.TransferMessage message) {
        if (message == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        if (LAST_SEQUENCE != message.requestCode) {
            com.zalvovan.Log.e(TAG, "requestCode not match");
            return;
        }


        int result = message.resultCode;
        if (result != 0) {
            com.zalvovan.Log.e(TAG, "result is not success " + result);
            showNotice(savedNoticeViewConfiguration, savedUiViewListener);
            return;
        }

        Bundle resultData = message.resultData;
        if (resultData == null) {
            com.zalvovan.Log.e(TAG, "extraData is null");
            showNotice(savedNoticeViewConfiguration, savedUiViewListener);
            return;
        }

        // Bundle.getStringArrayList gives null when the key is absent, and setNewSequences then
        // leaves the URL unchanged.
        serviceDataKeyList = resultData.getStringArrayList(SERVICE_DATA_KEYS);
        com.zalvovan.Log.d(TAG, "serviceDataKeyList : " + serviceDataKeyList);

        showNotice(savedNoticeViewConfiguration, savedUiViewListener);
    }

    /**
     * Only a successful reply to the read request clears the keys; a failure leaves them in place.
     */
    private void parseNewNotificationRead(Transfer.TransferMessage message) {
        if (message == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        if (READ_NOTIFICATION != message.requestCode) {
            com.zalvovan.Log.e(TAG, "requestCode not match");
            return;
        }

        int result = message.resultCode;
        if (result != 0) {
            com.zalvovan.Log.e(TAG, "result is not success " + result);
            return;
        }

        serviceDataKeyList = null;

        com.zalvovan.Log.d(TAG, "success read");
    }

    /**
     * Saves the configuration and listener for the reply path, then asks the notification kit for
     * new-item keys for this service.
     */
    private void requestLastSequence(NoticeViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        savedNoticeViewConfiguration = configuration;
        savedUiViewListener = uiViewListener;

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = "notification";
        message.action = NOTIFICATION_SERVICE_DATA_KEY_DETAILS;
        message.requestCode = LAST_SEQUENCE;
        Bundle requestParam = new Bundle();
        requestParam.putString("serviceCode", KIT_NAME);
        message.requestParams = requestParam;

        int resultCode = Transfer.send(message);

        // 0: sent; the notification kit answers through onReceived
        switch (resultCode) {
            case 0:
                break;
            // Codes 1 to 3 log a missing kit and fall through to default, so any non-zero code
            // opens the notice at once with the keys already held.
            case 1:
            case 2:
            case 3:
                com.zalvovan.Log.w(TAG, "notificationKit not exist");
            default:
                showNotice(configuration, uiViewListener);
                break;
        }
    }

    /**
     * Reports the keys shown in the dialog as read; with no keys nothing is sent, and the reply
     * comes back through onReceived to parseNewNotificationRead.
     */
    private void requestReadNotification() {
        if (serviceDataKeyList == null || serviceDataKeyList.size() == 0) {
            com.zalvovan.Log.v(TAG, "serviceDataKeyList is null or empty");
            return;
        }

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = "notification";
        message.action = NOTIFICATION_READ;
        message.requestCode = READ_NOTIFICATION;
        Bundle requestParam = new Bundle();
        requestParam.putString("serviceCode", KIT_NAME);
        requestParam.putStringArrayList(SERVICE_DATA_KEYS, serviceDataKeyList);
        message.requestParams = requestParam;

        Transfer.send(message);
    }
}
