/*
 * Shows a web page in a full-screen dialog, started either by the static show calls or by a deep
 * link, and all of it runs through one lazily created singleton. Both paths end in showDialog,
 * which posts to the main thread, sets the session cookies, builds a CommonWebViewDialog and
 * stores it on the singleton. The lifecycle callbacks forward to that dialog only while it is
 * showing. The static show path wraps the caller's listener so that closing clears savedListener
 * and callbackKit, and a later "/callback" deep link fires that saved listener's onClosed.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.common.CommonWebViewDataManager;
import com.zalvovan.uiview.common.CommonWebViewDeepLinkManager;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.common.CommonWebViewLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unused")
public class CommonWebView implements IUIView, IDeepLink {

    private static final String TAG = CommonWebView.class.getName();
    public static final String VERSION = "1.4.2.4007.6";
    /**
     * Written only by setLocation and shared by every caller because it is static; nothing in this
     * class reads it.
     */
    public static int COMMON_WEBVIEW;

    /**
     * Holds the most recently created dialog. showDialog replaces it on each call and nothing here
     * sets it back to null, so the lifecycle methods check isShowing before forwarding.
     */
    private CommonWebViewDialog commonWebViewDialog;
    /**
     * Set only on the static show path and cleared by that path's wrapped onClosed; the
     * "/callback" deep link invokes it.
     */
    private UIView.UIViewListener savedListener;

    /**
     * The callback query value from the last "/show" deep link. It is cleared on close and on
     * "/close", and getCallback exposes it while a dialog is up.
     */
    private String callbackKit;

    @Override
    public void setLocation(int location, int priority) {
        // The priority argument is ignored; only the location is kept.
        COMMON_WEBVIEW = location;
    }

    @Override
    public void show(int priority, @Nullable UIViewListener listener) {
        // This overload has no URL to load, so it never shows anything and always reports onFailed
        // when a listener is given.
        Log.w(TAG, "Cannot know url to load");
        Log.w(TAG, "Use this API: show(String url, UIViewListener listener)");
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void close() {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.close();
        }
    }

    @Override
    public void onResume() {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Destruction closes a visible dialog rather than pausing it, so its close path runs
        // before the activity goes away.
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Builds the message from two string resources looked up by name, in the form "<unexpected
     * error text> [code]", with a confirm button that only dismisses the alert. If a resource is
     * missing, NotFoundException is caught and printed, and no alert appears.
     */
    private void showAlertDialog(Activity currentActivity, String errorCode) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            String unexpectedErrorString = currentActivity.getString(Utils.getStringId(currentActivity.getApplicationContext(), "nm_common_webview_unexpected_error"));
            String confirmString = currentActivity.getString(Utils.getStringId(currentActivity.getApplicationContext(), "nm_common_webview_confirm"));
            builder.setMessage(unexpectedErrorString + " [" + errorCode + "]");
            builder.setPositiveButton(confirmString, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the current activity both to show the dialog and to show error alerts, so without an
     * activity the link is dropped silently. Routing is by URI path: "/show", "/close" and
     * "/callback" are handled, and any other path shows an alert.
     */
    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            // Each rejection passes its own code to the alert, so a user report can tell a null
            // URI, an empty path, an unknown path and a missing url apart.
            showAlertDialog(activity, "-5010100");
            return;
        }

        final String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5010101");
            return;
        }

        switch (path) {
            case "/show": {
                // For a "/show" link with url=A and callback=B, the dialog loads A, and closing it
                // starts the deep link built from B; if B is absent, nothing is started on close.
                String url = uri.getQueryParameter("url");
                final String callback = uri.getQueryParameter("callback");
                String close = uri.getQueryParameter("close");
                Log.d(TAG, "/show url: " + url + ", callback: " + callback + ", close: " + close);

                if (TextUtils.isEmpty(url)) {
                    Log.w(TAG, "url is null or empty.");
                    showAlertDialog(activity, "-5011002");
                    return;
                }

                // Stored before the dialog is posted, so getCallback already returns it while the
                // dialog is being created.
                callbackKit = callback;

                // The close deep link starts right away, before the dialog is shown, not when it
                // later closes.
                if (!TextUtils.isEmpty(close)) {
                    Log.d(TAG, "start close deeplink.");
                    CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCloseUri(close));
                }

                // Deep-link dialogs always use the default configuration, so only the
                // session-driven defaults set in the Builder constructor apply.
                CommonWebViewConfiguration configuration = new CommonWebViewConfiguration.Builder().build();
                // This listener is not stored in savedListener, so a later "/callback" link does
                // not reach it. This path also skips the per-day suppression check that the static
                // show path applies.
                UIViewListener listener = new UIViewListener() {
                    @Override
                    public void onOpened() {
                        Log.d(TAG, "onDeepLink CommonWebView Opened");
                    }

                    @Override
                    public void onClosed() {
                        Log.d(TAG, "onDeepLink CommonWebView Closed");
                        if (!TextUtils.isEmpty(callback)) {
                            Log.d(TAG, "start callback deeplink.");
                            // Uses the callback captured from this link, not the callbackKit
                            // field, so a later "/show" that changes the field does not redirect
                            // this dialog's callback.
                            CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCallbackUri(callback));
                        }

                        callbackKit = null;
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "onDeepLink CommonWebView Failed");
                    }

                    @Override
                    public void onRewarded() {
                        Log.d(TAG, "onDeepLink CommonWebView Rewarded");
                        // The rewarded deep link starts whether or not a callback was given.
                        CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getRewardedUri());
                    }
                };

                showDialog(activity, url, configuration, listener);
            }
            break;

            case "/close": {
                if (commonWebViewDialog != null) {
                    // Dismisses without the isShowing check that close() uses, and does not go
                    // through savedListener.
                    commonWebViewDialog.dismiss();
                }

                callbackKit = null;
            }
            break;

            case "/callback": {
                // Reports the saved listener as closed without dismissing the dialog. Because that
                // wrapper clears savedListener, a second "/callback" does nothing.
                if (savedListener != null) {
                    savedListener.onClosed();
                }
            }
            break;

            default: {
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5010102");
            }
        }
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion stores the current version as a side effect, so the version log is sent
        // once per change of VERSION and not on every session.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CommonWebViewLog.sendNewVersion("CommonWebView", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int errorCode) {

    }


    /**
     * Returns null after the dialog closes or after a "/close" link.
     */
    public String getCallback() {
        return callbackKit;
    }

    public static void show(final String url, UIViewListener listener) {
        String message = "Parameters\n" +
                "url : " + url + "\n" +
                "listener : " + listener;

        Log.APICalled("void CommonWebView.show()", message);
        Log.d(TAG, message);

        // Shows with a default configuration, so the session-driven defaults apply.
        show(url, new CommonWebViewConfiguration.Builder().build(), listener);
    }

    public static void show(final String url, final CommonWebViewConfiguration configuration, final UIViewListener uiViewListener) {
        String message = "Parameters\n" +
                "url : " + url + "\n" +
                "configuration : " + configuration + "\n" +
                "listener : " + uiViewListener;

        Log.APICalled("void CommonWebView.show()", message);
        Log.d(TAG, message);

        // With no current activity, the caller gets onFailed and nothing is queued.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // The stored value for this URL is compared with today's date formatted as an eight-digit
        // yyyyMMdd string in the default locale. A match means the page was marked as hidden for
        // today.
        final String todayStr = CommonWebViewDataManager.loadTransactions(activity.getApplicationContext(), url);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date todayDate = new Date();
        String currentTodayStr = sdf.format(todayDate);

        // When suppressed, the caller gets onClosed without ever receiving onOpened.
        if (todayStr.equals(currentTodayStr)) {
            Log.i(TAG, "Not Show Today");
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }
            return;
        }

        UIViewListener listener = new UIViewListener() {
            @Override
            public void onOpened() {
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                // Shared state is cleared before the caller's onClosed runs. That way a new show
                // started from inside the callback keeps its own savedListener instead of having
                // it wiped afterwards.
                getInstance().savedListener = null;
                getInstance().callbackKit = null;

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

        // Set before showDialog posts its work, so a "/callback" link that arrives before the
        // dialog appears still reaches this listener.
        getInstance().savedListener = listener;
        getInstance().showDialog(activity, url, configuration, listener);
    }

    private void showDialog(final Activity activity, final String url, final CommonWebViewConfiguration configuration, final UIViewListener uiViewListener) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                // Material no-action-bar theme from API 21 onward, and the translucent no-title
                // theme below that.
                int theme = Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_NoActionBar
                        : android.R.style.Theme_Translucent_NoTitleBar;

                // The session's common cookies are applied before the dialog is created and shown.
                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                CommonWebView instance = getInstance();
                // Any earlier dialog reference is overwritten without being closed.
                instance.commonWebViewDialog = new CommonWebViewDialog(activity, theme, url, configuration, uiViewListener);
                // The window is not focusable at the moment it is shown and is made focusable
                // right after, so it takes input normally once it is visible.
                instance.commonWebViewDialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                instance.commonWebViewDialog.show();
                instance.commonWebViewDialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Compares the stored version with VERSION. On a mismatch it stores VERSION and returns true,
     * so an immediate second call returns false.
     */
    boolean isNewVersion(Context context) {
        if (!CommonWebViewDataManager.getVersion(context).equals(VERSION)) {
            CommonWebViewDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * makes that creation happen once across threads.
     */
    private static class CommonWebViewHolder {
        static final CommonWebView instance = new CommonWebView();
    }

    public static CommonWebView getInstance() {
        return CommonWebViewHolder.instance;
    }

    private CommonWebView() {
        // Runs once, when the singleton is first created.
        android.util.Log.i(TAG, "[Plug-in Version] CommonWebView : " + VERSION);
    }
}
