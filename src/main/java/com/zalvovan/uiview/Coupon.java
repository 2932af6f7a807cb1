/*
 * Shows a coupon dialog over the current activity, either from a host call to show() or from a
 * "/show" deep link, and forwards the dialog's lifecycle to a listener. Both paths check for an
 * activity, a coupon URL and a game token, then post to the main thread. There, session cookies
 * are written, a CouponDialog is built and displayed, and its reference is kept for the close,
 * lifecycle and deep-link handlers. Only show() also skips the dialog when it was already shown
 * today. The mutable fields are shared between the show() flow and the "/close" and "/callback"
 * deep links.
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
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.coupon.CouponDataManager;
import com.zalvovan.uiview.coupon.CouponDeepLinkManager;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.coupon.CouponLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Coupon implements IUIView, IDeepLink {
    private static final String TAG = Coupon.class.getName();
    public static final String VERSION = "1.4.2.4002.1";

    /**
     * Holder idiom: the JVM creates the instance when getInstance() first touches this nested
     * class, and class initialization runs only once, so no locking is needed.
     */
    private static class CouponHolder {
        final static Coupon instance = new Coupon();
    }

    public static Coupon getInstance() {
        return CouponHolder.instance;
    }

    private CouponDialog couponDialog;
    private CouponViewConfiguration configuration;

    /**
     * Location number that "/show" deep links must match. It defaults to 0, and setLocation
     * changes it for every caller because the field is static.
     */
    public static int COUPON = 0;

    /**
     * Wrapper listener built by showCoupon. A "/callback" deep link fires its onClosed, and that
     * onClosed clears this field.
     */
    private UIView.UIViewListener savedListener;
    /**
     * Callback value from the last "/show" deep link, exposed through getCallback(). It is cleared
     * when a show() wrapper or deep-link listener reports closing, or on "/close".
     */
    private String callbackKit;

    private Coupon() {
        android.util.Log.i(TAG, "[Plug-in Version] Coupon : " + Coupon.VERSION);
    }

    /**
     * 쿠폰 location 번호를 설정한다.
     * @param location location 번호
     * @param position 사용하지 않음
     */
    @Override
    public void setLocation(int location, int position) {
        COUPON = location;
    }

    @Override
    public void show(int location, @Nullable UIView.UIViewListener listener) {
        // The default configuration is built lazily and stored, so later calls reuse it. This also
        // covers setViewConfiguration(null), which resets it to a fresh default on the next show.
        if (configuration == null)
            configuration = new CouponViewConfiguration.Builder().build();

        showCoupon(configuration, listener);
    }

    /**
     * Each failed precondition reports onFailed and returns before anything is drawn. An
     * already-shown-today check reports onClosed instead, so the caller sees a normal end rather
     * than an error.
     */
    private void showCoupon(final CouponViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        // Conditions
        // * current activity is not null
        // * valid (not null and not empty) couponUrl, GameToken
        // * shown coupon only once a day

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (uiViewListener != null)
                uiViewListener.onFailed();
            return;
        }

        final String couponUrl = SessionImpl.getInstance().getUrl("couponUrl");
        if (TextUtils.isEmpty(couponUrl)) {
            Log.e(TAG, "couponUrl is null or empty.");
            if (uiViewListener != null)
                uiViewListener.onFailed();
            return;
        }

        final String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.w(TAG, "not authenticated.");
            if (uiViewListener != null)
                uiViewListener.onFailed();
            return;
        }

        // The stored key is kept per coupon URL and compared with today's date in the same
        // eight-digit year-month-day form. A match means the coupon already appeared today.
        String showDateKey = CouponDataManager.loadTransactions(activity.getApplicationContext(), couponUrl);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String currentDateKey = format.format(new Date());
        if (showDateKey.equals(currentDateKey)) {
            Log.i(TAG, "Not Show Today");
            if (uiViewListener != null)
                uiViewListener.onClosed();
            return;
        }

        final Activity finalActivity = activity;
        // Wraps the caller's listener, which may be null. onClosed resets savedListener and
        // callbackKit before forwarding, so a later "/callback" deep link has nothing left to
        // fire.
        savedListener = new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (uiViewListener != null)
                    uiViewListener.onOpened();
            }

            @Override
            public void onClosed() {
                Coupon.this.savedListener = null;
                Coupon.this.callbackKit = null;

                if (uiViewListener != null)
                    uiViewListener.onClosed();
            }

            @Override
            public void onFailed() {
                if (uiViewListener != null)
                    uiViewListener.onFailed();
            }

            @Override
            public void onRewarded() {
                if (uiViewListener != null)
                    uiViewListener.onRewarded();
            }
        };
        Coupon.this.showCouponDialog(finalActivity, couponUrl, configuration, savedListener);
    }

    private void showCouponDialog(final Activity activity, final String couponUrl, final CouponViewConfiguration configuration,
                                  final UIView.UIViewListener uiViewListener) {
        // Dialog creation and window calls must run on the main thread, so the work is posted to
        // the main looper. The theme is resolved beforehand from the SDK level, Material on
        // Lollipop and above and translucent below.
        Handler handler = new android.os.Handler(Looper.getMainLooper());
        final int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                android.R.style.Theme_Material_NoActionBar : android.R.style.Theme_Translucent_NoTitleBar;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cookies are written before the CouponDialog is constructed, so they are already
                // in place when the dialog is created.
                setCouponCookie(activity.getApplicationContext(), couponUrl);
                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                final String gameTagKey = SessionImpl.getInstance().getUrl("gameInfoUrl");

                couponDialog = new CouponDialog(activity, theme, couponUrl, gameTagKey, configuration, uiViewListener);
                // Clearing the field on dismiss turns close, onResume, onPause and
                // onConfigurationChanged into no-ops until the next dialog.
                couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        couponDialog = null;
                    }
                });
                // If the activity is finishing, the dialog is never shown and only onFailed is
                // reported.
                if (!activity.isFinishing()) {
                    // The window is made non-focusable while show() attaches it, and is made
                    // focusable again right after.
                    couponDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    couponDialog.show();
                    couponDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // The opened event is logged and onOpened reported only after the dialog is
                    // actually on screen.
                    CouponLog.showCoupon();

                    if (uiViewListener != null)
                        uiViewListener.onOpened();

                } else {
                    if (uiViewListener != null)
                        uiViewListener.onFailed();
                }
            }
        });
    }

    /**
     * 쿠폰 configuration을 등록한다.
     *
     * @param configuration 쿠폰 Configuration
     */
    public static void setViewConfiguration(CouponViewConfiguration configuration) {
        // Logs the call, then stores the configuration on the singleton for the next show() or
        // "/show". Null is accepted and replaced by a default at show time.
        String tag = "void Coupon.setViewConfiguration()";
        String message = "Parameters\n" +
                "configuration : " + configuration;

        Log.APICalled(tag, message);
        Log.d(TAG, message);

        Coupon.getInstance().configuration = configuration;
    }

    /**
     * 현재 쿠폰 UI가 켜져있으면 쿠폰을 닫는다.
     */
    @Override
    public void close() {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.onPause();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Unlike close(), this dismisses without checking isShowing, so a dialog that exists but
        // is hidden is released too.
        if (couponDialog != null) {
            couponDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion also writes the current version, so the new-version event is sent once per
        // version change, not on every session.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (isNewVersion(context)) {
            CouponLog.sendNewVersion("Coupon", Coupon.VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int flag) {
    }

    /**
     * The message is the localized error text followed by the code in brackets, for example
     * "<text> [-6310100]". Both strings are looked up by resource name. A missing resource is
     * caught and only printed, so no dialog appears.
     */
    private void showAlertDialog(Activity activity, String code) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String title = activity.getString(Utils.getStringId(activity.getApplicationContext(),
                    "nm_coupon_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(),
                    "nm_coupon_confirm"));

            builder.setMessage(title + " [" + code + "]");
            builder.setPositiveButton(confirm, null);
            if (!activity.isFinishing())
                builder.create().show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-6310100");
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-6310101");
            return;
        }

        // Dispatches on the URI path only. "/show" opens the dialog, "/close" dismisses it,
        // "/callback" closes the show() flow, and any other path shows an alert.
        switch (path) {
            case "/show":
                String location = uri.getQueryParameter("location");
                final String callback = uri.getQueryParameter("callback");
                String close = uri.getQueryParameter("close");

                Log.d(TAG, "/show location: " + location + ", callback: " +
                        callback + ", close: " + close);

                try {
                    // Integer.parseInt throws NumberFormatException for a null or non-numeric
                    // value. A missing location therefore gets the same alert code as a location
                    // that doesn't match COUPON.
                    if (Integer.parseInt(location) != COUPON) {
                        Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-6311101");
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-6311101");
                    return;
                }

                String couponUrl = SessionImpl.getInstance().getUrl("couponUrl");
                if (TextUtils.isEmpty(couponUrl)) {
                    Log.w(TAG, "couponUrl is null or empty.");
                    showAlertDialog(activity, "-6311002");
                    return;
                }

                String gameToken = SessionImpl.getInstance().getGameToken();
                if (TextUtils.isEmpty(gameToken)) {
                    Log.w(TAG, "not authenticated.");
                    showAlertDialog(activity, "-6310001");
                    return;
                }

                // The callback is stored before the dialog opens, so getCallback() returns it
                // while the coupon is on screen.
                callbackKit = callback;

                // When a close value is given, the close deep link is started at once, before the
                // dialog is posted, not when it closes.
                if (!TextUtils.isEmpty(close)) {
                    Log.d(TAG, "start close deeplink.");

                    Uri closeUri = CouponDeepLinkManager.getCloseUri(close);
                    CouponDeepLinkManager.startDeepLink(closeUri);
                }

                final Coupon coupon = Coupon.this;
                final Activity finalActivity = activity;

                if (configuration == null)
                    configuration = new CouponViewConfiguration.Builder().build();

                // Unlike show(), this path skips the once-a-day check and does not set
                // savedListener. Its own listener launches the callback deep link on close, when
                // one was given. It launches the rewarded deep link on reward.
                coupon.showCouponDialog(finalActivity, couponUrl, configuration, new UIView.UIViewListener() {
                    @Override
                    public void onOpened() {
                        Log.d(TAG, "onDeepLink Coupon Opened");
                    }

                    @Override
                    public void onClosed() {
                        Log.d(TAG, "onDeepLink Coupon Closed");

                        if (!TextUtils.isEmpty(callback)) {
                            Log.d(TAG, "start callback deeplink.");

                            Uri callbackUri = CouponDeepLinkManager.getCallbackUri(callback);
                            CouponDeepLinkManager.startDeepLink(callbackUri);
                        }

                        // Cleared after the callback deep link starts, so getCallback() returns
                        // null once the flow ends.
                        coupon.callbackKit = null;
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "onDeepLink Coupon Failed");
                    }

                    @Override
                    public void onRewarded() {
                        Log.d(TAG, "onDeepLink Coupon Rewarded");

                        Uri rewardUri = CouponDeepLinkManager.getRewardedUri();
                        CouponDeepLinkManager.startDeepLink(rewardUri);
                    }
                });

                break;
            // Dismissing fires the dismiss listener, which clears couponDialog. The stored
            // callback is dropped even when no dialog was open.
            case "/close":
                if (couponDialog != null)
                    couponDialog.dismiss();

                callbackKit = null;
                break;
            // Runs the show() wrapper's onClosed, which clears shared state and notifies the
            // original caller. Nothing happens when no show() flow is pending.
            case "/callback":
                if (savedListener != null)
                    savedListener.onClosed();
                break;

            default:
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-6310102");
                break;
        }
    }

    public String getCallback() {
        return callbackKit;
    }

    /**
     * Returns true and saves VERSION when the stored version differs from it. On the next call
     * with the same version it returns false.
     */
    boolean isNewVersion(Context context) {
        String prefVersion = CouponDataManager.getVersion(context);
        if (!prefVersion.equals(VERSION)) {
            CouponDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * One cookie map carries market, game code, token, player ID, the coupon URL as reference, SDK
     * version, time zone, locale and region, and the channeling code is fixed at "100". The same
     * map is written to three hosts, each in both its bare and dot-prefixed form.
     */
    private void setCouponCookie(Context context, String reference) {
        SessionImpl session = SessionImpl.getInstance();
        Map<String, String> cookies = new HashMap<>();
        cookies.put("marketType", com.zalvovan.Configuration.getMarket());
        cookies.put("gameCode", com.zalvovan.Configuration.getGameCode());
        cookies.put("gameToken", session.getGameToken());
        cookies.put("channelingCode", "100");
        cookies.put("userId", session.getPlayerID());
        cookies.put("reference", reference);
        cookies.put("couponVersion", com.zalvovan.Configuration.getSDKVersion());
        cookies.put("timeZone", Utils.getTimeZone());
        cookies.put("NS_Lang", Locale.getDefault().toString());
        cookies.put("NS_Region", session.getRegion());

        CookieHelper.setCookies(context, "publisher-net.example", cookies);
        CookieHelper.setCookies(context, ".publisher-net.example", cookies);
        CookieHelper.setCookies(context, "publisher-com.example", cookies);
        CookieHelper.setCookies(context, ".publisher-com.example", cookies);
        CookieHelper.setCookies(context, "publisher-cn.example", cookies);
        CookieHelper.setCookies(context, ".publisher-cn.example", cookies);
    }

    /**
     * "googleplay" and "onestore" are matched ignoring case and map to "001" and "003". Any other
     * market falls back to "001".
     */
    private String convertMarketType(String market) {
        String marketType = "001";

        if (market.equalsIgnoreCase("googleplay")) {
            marketType = "001";
        } else if (market.equalsIgnoreCase("onestore")) {
            marketType = "003";
        }

        return marketType;
    }
}
