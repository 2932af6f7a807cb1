/*
 * Runs an in-game review prompt. It fetches review settings from a server, uses the per-player
 * status and open count stored for each review version to decide whether to prompt, and then
 * chains the ask, review-form, reward and error dialogs on the main thread. There are two entry
 * points, show() from the plug-in host and onDeepLink with path "/show"; both check the INTERNET
 * permission, the session token and the two configured URLs before requesting review info. A
 * successful response becomes the shared ReviewInformation that every dialog reads, while the
 * singleton's fields hold the current listener, pin_id, dialog references and deep-link callback,
 * and dismiss listeners clear them as each dialog closes. Host lifecycle calls forward resume,
 * pause and configuration changes to the open review form, and onActivityResult with the request
 * code chooses between the reward dialog and the error dialog.
 */
package com.zalvovan.uiview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.GameReviewDataManager;
import com.zalvovan.uiview.gamereview.GameReviewDeepLinkManager;
import com.zalvovan.uiview.gamereview.GameReviewLog;
import com.zalvovan.uiview.gamereview.GameReviewNetwork;
import com.zalvovan.uiview.gamereview.ReviewDialog;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;
import com.zalvovan.util.Utils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReview implements IUIView, IDeepLink {
    private final static String TAG = GameReview.class.getName();

    /**
     * Sent with every review-info request and compared with the stored value in isNewVersion, so
     * the new-version event is logged once each time this string changes.
     */
    public final static String VERSION = "1.4.2.4002.4";

    /**
     * onActivityResult ignores every result whose request code differs from this one.
     */
    public static final int GAME_REVIEW_REQUEST_CODE = 40407;
    /**
     * Location number assigned by setLocation and compared in the "/show" deep link; being a
     * non-final static, it stays 0 until setLocation runs.
     */
    public static int GAME_REVIEW;

    /**
     * Replaced on each successful review-info response and null until the first one. Dialogs read
     * their texts from it, and its version field is part of the key for the stored status and open
     * count.
     */
    private ReviewInformation reviewInformation;
    /**
     * Both are re-read from the session on each show; url is the review-info endpoint and
     * review_url is the base of the review form address.
     */
    private String url, review_url;

    /**
     * Refreshed from the session player ID by initializeRewardReview. It keys the stored status
     * and count, and it fills several cookie values and query parameters.
     */
    private String pin_id;

    /**
     * Host listener for the current flow, assigned on the main thread when the ask dialog opens
     * and cleared after the reward or error dialog is dismissed or in onDestroy.
     */
    private UIViewListener listener;
    /**
     * Holds the wrapper built in showReview so a "/callback" deep link can close the flow through
     * it; the wrapper's own onClosed sets it back to null.
     */
    private UIViewListener savedListener;

    /**
     * Returns the callback query value stored when a deep-link "/show" opened the dialog; it is
     * null again once the flow closes or a "/close" deep link arrives.
     */
    public String getCallback() {
        return callback;
    }

    private String callback;

    /**
     * Each dialog field is set when its dialog is built and reset to null in that dialog's dismiss
     * listener, so close and onDestroy only touch dialogs that have not yet been dismissed.
     */
    private AskReviewDialog askReviewDialog;
    private RewardReviewDialog rewardReviewDialog;
    private ErrorReviewDialog errorDialog;
    private ReviewDialog reviewDialog;

    /**
     * Stays null until setViewConfiguration is called, or until show or the deep link builds a
     * default from an empty Builder.
     */
    private GameReviewViewConfiguration configuration;

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so the singleton
     * is created lazily without explicit locking.
     */
    private static class GameReviewHolder {
        static final GameReview instance = new GameReview();
    }

    /**
     * @ignore
     */
    public static GameReview getInstance() {
        return GameReviewHolder.instance;
    }

    /**
     * @ignore
     */
    @Override
    public void setLocation(int location, int timeout) {
        // Only the location is kept; the timeout argument is ignored.
        GAME_REVIEW = location;
    }

    /**
     * Show game review view
     */
    @Override
    public void show(int location, UIViewListener listener) {
        // Building the default here lets show run without a prior setViewConfiguration call.
        if(configuration == null) {
            configuration = new GameReviewViewConfiguration.Builder().build();
        }

        // The current activity may be null; showReview then reports onFailed and stops.
        showReview(ActivityManager.getInstance().getActivity(), configuration, listener);
    }

    /**
     * @ignore
     */
    @Override
    public void onInitializedSession() {

    }

    /**
     * @ignore
     */
    @Override
    public void onCreatedSession() {
        // isNewVersion also stores VERSION, so this event is sent on the first session after a
        // version change and not on later sessions.
        if(isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            GameReviewLog.sendNewVersion("GameReview", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    /**
     * Close game review view
     */
    @Override
    public void close() {
        // Each dismissal triggers that dialog's own dismiss listener. That listener may report
        // onClosed, or open the next dialog when the user's button choice was already recorded.
        if(askReviewDialog != null) {
            askReviewDialog.dismiss();
        }
        if(reviewDialog != null) {
            reviewDialog.dismiss();
        }
        if(rewardReviewDialog != null) {
            rewardReviewDialog.dismiss();
        }
        if(errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    /**
     * @ignore
     */
    @Override
    public void onStop() {

    }

    /**
     * @ignore
     */
    @Override
    public void onResume() {
        // Only the review form receives resume and pause forwarding, and only while it is showing.
        if(reviewDialog != null && reviewDialog.isShowing()) {
            reviewDialog.onResume();
        }
    }

    /**
     * @ignore
     */
    @Override
    public void onPause() {
        if(reviewDialog != null && reviewDialog.isShowing()) {
            reviewDialog.onPause();
        }
    }

    /**
     * @ignore
     */
    @Override
    public void onDestroy() {
        if(askReviewDialog != null) {
            askReviewDialog.dismiss();
        }
        if(rewardReviewDialog != null) {
            rewardReviewDialog.dismiss();
        }
        if(errorDialog != null) {
            errorDialog.dismiss();
        }
        if(reviewDialog != null) {
            reviewDialog.dismiss();
        }
        // Clearing the listener means later dialog callbacks that check it for null no longer
        // reach the host.
        listener = null;
    }

    /**
     * @ignore
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(reviewDialog != null && reviewDialog.isShowing()) {
            reviewDialog.onConfigurationChanged();
        }
    }

    /**
     * @ignore
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * @ignore
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying GAME_REVIEW_REQUEST_CODE are handled here.
        if(requestCode == GAME_REVIEW_REQUEST_CODE) {
            // A result code of 0 closes any open ask dialog, shows the reward dialog and reports
            // onRewarded; every other code shows the error dialog.
            if(resultCode == 0) {
                Log.i(TAG, "Comeback : review popup");
                if(askReviewDialog != null && askReviewDialog.isShowing()) {
                    askReviewDialog.dismiss();
                }
                showRewardReviewDialog();
                if(listener != null) {
                    listener.onRewarded();
                }
            } else {
                showErrorDialog();
            }
        }
    }

    /**
     * @ignore
     */
    @Override
    public void onSignedSession() {

    }

    /**
     * @ignore
     */
    @Override
    public void onUpdatedSession(int status) {

    }

    /**
     * A private constructor leaves getInstance as the only source of the object. The plug-in
     * version is logged through the platform log when the holder class first creates it.
     */
    private GameReview() {
        android.util.Log.i(TAG, "[Plug-in Version] GameReview : " + VERSION);
    }

    /**
     * Compares the stored version string with VERSION. On a mismatch it writes VERSION and returns
     * true, so only the first call after a change returns true; for example, a stored older string
     * gives true, and the next call finds VERSION stored and gives false.
     */
    boolean isNewVersion(Context context) {
        String data = GameReviewDataManager.getVersion(context);
        if(!data.equals(VERSION)) {
            GameReviewDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * Runs a chain of checks: activity, permission, URLs, token, then the server response fields,
     * stored status and open count. Each failing step reports onFailed once to the caller's
     * listener and stops, and only the last branch opens the ask dialog.
     */
    private void showReview(final Activity activity, final GameReviewViewConfiguration configuration, final UIViewListener uiViewListener) {
        if(activity == null) {
            Log.e(TAG, "Show review failed - Activity is null");
            if(uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // Besides checking the permission, this call refreshes pin_id, which the storage keys
        // below depend on.
        if(!initializeRewardReview(activity.getApplicationContext())) {
            if(uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        SessionImpl session = SessionImpl.getInstance();

        url = session.getUrl("reviewInfoUrl");
        review_url = session.getUrl("reviewConsultUrl");

        // Both URLs are required even though only url is requested here, because review_url is
        // needed later to build the review form.
        if (url == null || review_url == null) {
            Log.e(TAG, "GMC2 not contains review_info_url or review_url");

            if(uiViewListener != null) {
                uiViewListener.onFailed();
            }

        } else {
            // Both pinId and the pin_id field come from getPlayerID: pinId goes in the request,
            // and pin_id keys the local storage.
            final String pinId = session.getPlayerID();
            String token = session.getGameToken();
            // Only a null token stops this path; an empty token still goes on to the request.
            if(token == null) {
                Log.e(TAG, "gameToken is null");
                Log.w(TAG, "not authenticated.");
                if(uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // Invoked when the review-info request completes. Each failure branch inside calls
            // onFailed and returns, so at most one outcome is reported per request.
            HttpAsyncTask.HttpAsyncTaskListener reviewListener = new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String value) {
                    Context context = activity.getApplicationContext();
                    if (result.isSuccess()) {
                        JSONObject reviewInfo;
                        try {
                            reviewInfo = new JSONObject(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(uiViewListener != null) {
                                uiViewListener.onFailed();
                            }
                            return;
                        }
                        // A missing errorCode defaults to -1 and therefore takes the server-error
                        // branch below.
                        int errCode = reviewInfo.optInt("errorCode", -1);
                        String errMsg = reviewInfo.optString("errorMessage", "");

                        if(errCode == 0) {
                            reviewInformation = new ReviewInformation(reviewInfo);

                            final String market = com.zalvovan.Configuration.getMarket();
                            if ((market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google"))
                                    && TextUtils.isEmpty(reviewInformation.marketUrl.replace("market://details?id=", ""))) {
                                Log.e(TAG, "Market url not supported : " + reviewInformation.marketUrl + "\nPlease check your game config");
                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }
                            // Also rejects any market URL that Utils.isAvailableIntent does not
                            // accept for this context, including an empty one for unsupported
                            // markets.
                            if(!Utils.isAvailableIntent(context, reviewInformation.marketUrl)) {
                                Log.e(TAG, "Market url not supported : " + reviewInformation.marketUrl + "\nPlease check your game config");
                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }

                            // With the default of 0, the prompt can only appear while the stored
                            // open count is 0, because the modulo test below is skipped.
                            int accessCount = reviewInfo.optInt("accessCount", 0);

                            // A missing "open" flag counts as closed.
                            boolean isOpen = reviewInfo.optBoolean("open", false);
                            if(!isOpen) {
                                Log.w(TAG, "Not Opend : Please check your game config");
                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }

                            // Status is stored per player and per review version, so a new server
                            // version starts from fresh values. The ask flow raises it 0, 1, 2 on
                            // dismissals without a review and sets it to 3 after a reward; 2 and 3
                            // end the flow here.
                            int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pin_id, reviewInformation.version);
                            if (status == 2) {
                                Log.d(TAG, "User clicked \"Do not show review\"");
                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }
                            if (status == 3) {
                                Log.d(TAG, "User already rewarded");
                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }

                            // Each prompt shown and each skip raises the count by one. With
                            // accessCount 3, the counts seen are 0 (show), 1 and 2 (skip), 3
                            // (show), so the prompt appears on the 1st, 4th and 7th request.
                            final int open_count = GameReviewDataManager.loadReviewCount(context, pin_id, reviewInformation.version);
                            // The review is only shown on the first open and on every accessCount-th open after it
                            if (open_count == 0 || (accessCount != 0 && open_count % accessCount == 0)) {
                                // The background image is fetched before the dialog is built, and
                                // the ask dialog opens only from this callback.
                                GameReviewNetwork.getBitmap(activity.getApplicationContext(), reviewInformation.bgImgUrl, new GameReviewNetwork.GetBitmapListener() {
                                    @Override
                                    public void onGet(int reviewCode, Bitmap bgImgBmp) {
                                        reviewInformation.bgImgBitmap = bgImgBmp;

                                        // Forwards every event to the caller's listener. onClosed
                                        // also clears savedListener and callback, so a later
                                        // "/callback" deep link finds nothing to close.
                                        final UIViewListener askReviewListener = new UIViewListener() {
                                            @Override
                                            public void onOpened() {
                                                if (uiViewListener != null) {
                                                    uiViewListener.onOpened();
                                                }
                                            }

                                            @Override
                                            public void onClosed() {
                                                savedListener = null;
                                                callback = null;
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

                                        // Stored so a "/callback" deep link can end this flow
                                        // through the same wrapper.
                                        savedListener = askReviewListener;
                                        showAskReviewDialog(activity, open_count, configuration, askReviewListener);
                                    }
                                });

                            } else {
                                // A skipped request still raises the count; without this the
                                // modulo test would never reach the next showing turn.
                                GameReviewDataManager.saveReviewCount(context, pin_id, reviewInformation.version, open_count + 1);
                                Log.d(TAG, "Server Access Count : " + accessCount + " review open Count : " + open_count);
                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                            }
                        } else {
                            // Any non-zero errorCode, including the -1 default, ends here.
                            Log.e(TAG, "CustomerSupport error code : " + errCode + ", server error message : " + errMsg);
                            if (uiViewListener != null) {
                                uiViewListener.onFailed();
                            }
                        }
                    } else {
                        if (uiViewListener != null) {
                            uiViewListener.onFailed();
                        }
                    }
                }
            };
            GameReviewNetwork.requestGoodReview(url, pinId, token, VERSION, reviewListener);
        }
    }

    /**
     * Returns false only when the INTERNET permission is missing, after logging the manifest entry
     * that is needed. Otherwise it reloads pin_id from the session and returns true.
     */
    private boolean initializeRewardReview(Context context) {
        boolean isPermissionInternet = Utils.checkPermission(context, Manifest.permission.INTERNET);
        if (!isPermissionInternet) {

            StringBuffer permissionMessageBuf = new StringBuffer();
            permissionMessageBuf.append("Permission Denied\n")
                    .append("Please Check AndroidManifest\n")
                    .append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");

            String message = permissionMessageBuf.toString();
            Log.e(TAG, message);
            return false;
        }

        pin_id = SessionImpl.getInstance().getPlayerID();

        return true;
    }

    /**
     * Posts to the main looper because callers include network callbacks. It replaces the listener
     * field with the given listener, so only the latest flow's listener receives later events from
     * the review, reward and error dialogs.
     */
    private void showAskReviewDialog(final Activity activity, final int open_count, final GameReviewViewConfiguration configuration, final UIViewListener uiViewListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener = uiViewListener;
                int themeId;
                // Material themes exist only from API 21; earlier devices get the translucent
                // theme.
                themeId = Build.VERSION.SDK_INT >= 21
                        ? android.R.style.Theme_Material_NoActionBar
                        : android.R.style.Theme_Translucent_NoTitleBar;
                askReviewDialog = new AskReviewDialog(activity, themeId, configuration, listener);
                askReviewDialog.setReviewInformation(reviewInformation);
                askReviewDialog.setPinId(pin_id);
                // Chooses the next step from the button flag the dialog recorded, checked in
                // order: later, review, market. The market branch reports nothing to the listener
                // here, while "later" and a dismissal with no flag both report onClosed.
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (askReviewDialog.getIsUserClickLater()) {
                            Log.i(TAG, "User clicked later button");
                            if(listener != null) {
                                listener.onClosed();
                            }
                        } else if (askReviewDialog.getIsUserClickReview()) {
                            Log.i(TAG, "User clicked Review button");
                            showReviewdialog();
                        } else if(askReviewDialog.getIsUserClickMarket()) {
                            Log.i(TAG, "User clicked market button");
                        } else {
                            Log.i(TAG, "User clicked backpressed button");
                            if(listener != null) {
                                listener.onClosed();
                            }
                        }
                        // Clearing the field stops close, onDestroy and onActivityResult from
                        // dismissing a dialog that is already gone.
                        askReviewDialog = null;
                    }
                };

                // A finishing activity cannot host a new dialog window. In that case the flow
                // reports onFailed, and the open count is not raised because that happens only
                // after show.
                if (!activity.isFinishing()) {
                    askReviewDialog.setOnDismissListener(dismissListener);
                    // The window starts non-focusable and is made focusable right after show, so
                    // it takes no input focus while being attached but its buttons still respond
                    // afterwards.
                    askReviewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    askReviewDialog.show();
                    askReviewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    GameReviewLog.showReviewView();
                    // The count is saved only once the dialog is actually on screen; this is the
                    // increment that moves the showing cycle forward.
                    GameReviewDataManager.saveReviewCount(activity.getApplicationContext(), pin_id, reviewInformation.version, open_count + 1);

                    if(listener != null) {
                        listener.onOpened();
                    }

                } else {
                    if(listener != null) {
                        listener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Builds the review form address from review_url and the game code, stores session cookies for
     * it, adds the query parameters and opens ReviewDialog with the current listener, all on the
     * main thread.
     */
    private void showReviewdialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityManager.getInstance().getActivity();
                String gameCode = com.zalvovan.Configuration.getGameCode();

                StringBuffer reviewUrlBuf = new StringBuffer();
                // For a review_url R and game code G this yields R + "/game/" + G + "/reply".
                reviewUrlBuf.append(review_url).append("/game/").append(gameCode).append("/reply");

                String url = reviewUrlBuf.toString();
                Log.d(TAG, "review url " + url);

                // Cookies are stored against the bare reply address, before getConsultUrl adds the
                // query string.
                setCookie(activity, url);

                int themeId;
                themeId = Build.VERSION.SDK_INT >= 21
                        ? android.R.style.Theme_Material_NoActionBar
                        : android.R.style.Theme_Translucent_NoTitleBar;

                // The query string is appended only after the cookies are set, so it does not
                // change the address passed to setCookie.
                url = getConsultUrl(activity.getApplicationContext(), url);
                reviewDialog = new ReviewDialog(activity, themeId, url, configuration, listener);

                // A sent review leads to the reward dialog, which sets status 3. A deep-link click
                // does nothing here. Any other dismissal reports onClosed and raises the status by
                // one while it is below 2: two dismissals without a review move it 0, 1, 2, which
                // blocks later prompts for this review version.
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i(TAG, "User sent review : " + reviewDialog.getIsSendReview());
                        if(reviewDialog.getIsSendReview()) {
                            Log.i(TAG, "Finished Review");
                            showRewardReviewDialog();
                        } else if(!reviewDialog.getIsClickDeepLink()){
                            if(listener != null) {
                                listener.onClosed();
                            }
                            int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pin_id, reviewInformation.version);
                            if (status < 2) {
                                status++;
                                GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pin_id, reviewInformation.version, status);
                            }
                        }
                        reviewDialog = null;
                    }
                };

                // The dismiss listener is attached before the finishing check, but it only runs if
                // the dialog was shown.
                reviewDialog.setOnDismissListener(dismissListener);
                if (!activity.isFinishing()) {
                    reviewDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    reviewDialog.show();
                    reviewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        });
    }

    /**
     * The current activity is read before posting, and the runnable later uses that same activity.
     * Dismissing the reward dialog stores status 3 so no future prompt appears for this review
     * version, then reports onClosed and drops the host listener, ending the flow.
     */
    private void showRewardReviewDialog() {
        final Activity activity = ActivityManager.getInstance().getActivity();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This local name shadows the field, which is why the field is reached through
                // GameReview.this.listener below.
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i(TAG, "User clicked : rewardReView Button");
                        GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pin_id, reviewInformation.version, 3);
                        if(GameReview.this.listener != null) {
                            GameReview.this.listener.onClosed();
                        }
                        GameReview.this.listener = null;
                        rewardReviewDialog = null;
                    }
                };
                int themeId;
                themeId = Build.VERSION.SDK_INT >= 21
                        ? android.R.style.Theme_Material_NoActionBar
                        : android.R.style.Theme_Translucent_NoTitleBar;
                if (!activity.isFinishing()) {
                    rewardReviewDialog = new RewardReviewDialog(activity, themeId, reviewInformation);
                    rewardReviewDialog.setOnDismissListener(listener);
                    rewardReviewDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    rewardReviewDialog.show();
                    rewardReviewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        });
    }

    /**
     * Shows a non-cancelable error dialog, so the back key does not cancel it. Its dismissal
     * reports onClosed and drops the host listener. The stored status is left unchanged, so the
     * prompt can come back on a later request.
     */
    private void showErrorDialog() {
        final Activity activity = ActivityManager.getInstance().getActivity();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "User clicked : error reward confirm Button");
                        if(GameReview.this.listener != null) {
                            GameReview.this.listener.onClosed();
                        }
                        GameReview.this.listener = null;
                        errorDialog = null;
                    }
                };
                int themeId;
                themeId = Build.VERSION.SDK_INT >= 21
                        ? android.R.style.Theme_Material_NoActionBar
                        : android.R.style.Theme_Translucent_NoTitleBar;
                if (!activity.isFinishing()) {
                    errorDialog = new ErrorReviewDialog(activity, themeId);
                    errorDialog.setCancelable(false);
                    errorDialog.setOnDismissListener(listener);
                    errorDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    errorDialog.show();
                    errorDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // The reward failure is logged only when the dialog was actually shown.
                    GameReviewLog.rewardFail();
                }
            }
        });
    }

    /**
     * Builds name=value pairs joined by ';' and stores them one at a time on the given URL. pin_id
     * fills pinId, nickName and userId, and the language comes from the default Locale.
     */
    private void setCookie(Context context, String url) {
        String device = Build.MODEL;
        String os_type = "ANDROID";
        String gameVersion = Utils.getAppVersion(context);
        String game_code = com.zalvovan.Configuration.getGameCode();
        String lang = Locale.getDefault().toString();

        StringBuffer cookieBuf = new StringBuffer();
        cookieBuf.append("pinId=").append(pin_id).append(";")
                .append("device=").append(device).append(";")
                .append("osType=").append(os_type).append(";")
                .append("gameVersion=").append(gameVersion).append(";")
                .append("nickName=").append(pin_id).append(";")
                .append("nickNameOpenFlag=").append("1").append(";")
                .append("gameCode=").append(game_code).append(";")
                .append("userId=").append(pin_id).append(";")
                .append("NS_Lang=").append(lang);

        String cookies = cookieBuf.toString();
        // CookieManager.setCookie takes one cookie per call, so the joined string is split back
        // into separate pairs.
        String[] arraycookie = cookies.split(";");

        // Before API 21, CookieSyncManager must exist and be syncing for CookieManager changes to
        // be persisted.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context).startSync();
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The existing cookies for the URL come back as one "name=value; name=value" string, or
        // null when there are none.
        String val = cookieManager.getCookie(url);

        if (val != null) {
            // Expire the first existing cookie that has a name
            for (String existing : val.split(";")) {
                String[] nameValue = existing.split("=");
                if (nameValue.length > 0) {
                    // Setting an empty value with an expiry in the past removes that cookie.
                    cookieManager.setCookie(url, nameValue[0].trim() + "=" + ";expires=Sat, 1 Jan 2000 00:00:01 UTC;");

                    if (Build.VERSION.SDK_INT < 21) {
                        cookieManager.removeExpiredCookie();
                    }
                    break;
                }
            }
        }

        for (String temp : arraycookie) {
            cookieManager.setCookie(url, temp);
        }
        // Writes the cookie store to persistent storage: a sync before API 21, a flush from API 21
        // on.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Appends the query string to the reply address. The language comes from the configuration
     * when it is non-empty, otherwise from the default Locale. Every value except the constant
     * nickNameOpenFlag is URI-encoded, and entries from NetworkExtensionCache come last.
     */
    private String getConsultUrl(Context context, String url) {
        SessionImpl session = SessionImpl.getInstance();
        String locale = Locale.getDefault().toString();
        String temp = ConfigurationImpl.getInstance().getLanguage();

        // An empty configured language leaves the default Locale string, such as "en_US", in
        // place.
        if (!TextUtils.isEmpty(temp)) {
            locale = temp;
        }

        String country = session.getCountryCode();
        String consultType = "SDTY0003";
        String osType = "DVTY0001";
        String osVersion = Build.VERSION.RELEASE;
        String device = Build.MODEL;
        String partnerCode = "zalvovan";
        String gameVersion = Utils.getAppVersion(context);
        String nickNameOpenFlag = "1";
        // An empty string here still produces an empty channelUserId parameter.
        String channelUserId = getChannelUserIDList();
        String store = com.zalvovan.Configuration.getMarket();
        String sdkver = com.zalvovan.Configuration.getSDKVersion();

        StringBuffer consultUrlBuf = new StringBuffer();
        consultUrlBuf.append(url)
                .append("?gameCode=").append(Uri.encode(com.zalvovan.Configuration.getGameCode()))
                .append("&consultType=").append(Uri.encode(consultType))
                .append("&consultUserPinId=").append(Uri.encode(pin_id))
                .append("&pinId=").append(Uri.encode(pin_id))
                .append("&nickName=").append(Uri.encode(pin_id))
                .append("&userId=").append(Uri.encode(pin_id))
                .append("&partnerCode=").append(Uri.encode(partnerCode))
                .append("&osType=").append(Uri.encode(osType))
                .append("&osVersion=").append(Uri.encode(osVersion))
                .append("&gameVersion=").append(Uri.encode(gameVersion))
                .append("&lcCountry=").append(Uri.encode(country))
                .append("&lcLocale=").append(Uri.encode(locale))
                .append("&device=").append(Uri.encode(device))
                .append("&channelUserId=").append(Uri.encode(channelUserId))
                .append("&nickNameOpenFlag=").append(nickNameOpenFlag)
                .append("&store=").append(Uri.encode(store));

        consultUrlBuf.append("&sdkVer=").append(Uri.encode(sdkver));

        consultUrlBuf.append("&nmlocalizedlevel=").append(Uri.encode(com.zalvovan.Configuration.getLocalizedLevel()));

        // Extension entries follow the fixed parameters; their values are encoded but their keys
        // are added as they are.
        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        if(keySet != null) {
            for(String key : keySet) {
                String value = NetworkExtensionCache.getInstance().get(key);
                consultUrlBuf.append("&").append(key).append("=").append(Uri.encode(value));
            }
        }

        return consultUrlBuf.toString();
    }

    /**
     * Turns channel keys and their user IDs into JSON-style text, skipping keys whose ID is empty
     * and following the key set's iteration order. For example, a to "1", b to "", c to "3" gives
     * {"a":"1","c":"3"}, and no non-empty IDs give "".
     */
    private String getChannelUserIDList() {
        StringBuilder channelUserIDBuilder = new StringBuilder();

        Set<String> keySet = ChannelManager.getInstance().getChannelKeys();
        if(keySet != null) {
            Iterator<String> iter = keySet.iterator();
            while(iter.hasNext()) {
                String key = iter.next();
                String channelUserID = ChannelManager.getInstance().getChannelID(key);
                if(TextUtils.isEmpty(channelUserID)) {
                    continue;
                }

                // The first kept pair opens the object with {" while later ones are separated by
                // ",", so the closing "} is added only when something was appended.
                if(channelUserIDBuilder.length() == 0) {
                    channelUserIDBuilder.append("{\"");
                } else {
                    channelUserIDBuilder.append("\",\"");
                }

                channelUserIDBuilder.append(key)
                        .append("\":\"")
                        .append(channelUserID);
            }
        }

        if(channelUserIDBuilder.length() != 0) {
            channelUserIDBuilder.append("\"}");
        }

        return channelUserIDBuilder.toString();
    }

    /**
     * Static entry point that logs its argument and stores it on the singleton. A null value is
     * allowed, because show and the deep link then build a default configuration.
     */
    public static void setViewConfiguration(GameReviewViewConfiguration configuration) {
        StringBuilder parameters = new StringBuilder();
        parameters.append("Parameters\nconfiguration : ").append(configuration);
        Log.APICalled("void GameReview.setViewConfiguration()", parameters.toString());
        Log.d(TAG, parameters.toString());
        getInstance().configuration = configuration;
    }

    /**
     * Dispatches on the URI path. Every rejection on the "/show" path shows an alert carrying an
     * error code rather than calling a listener, and a null activity stops everything silently,
     * before any alert.
     */
    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if(uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5610100");
            return;
        }

        String path = uri.getPath();
        if(TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5610101");
            return;
        }

        switch(path) {
            case "/show": {
                final String location = uri.getQueryParameter("location");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");
                Log.d(TAG, "/show location: " + location + ", callback: " +callback + ", close: " + close);

                // Integer.parseInt throws NumberFormatException for a null or non-numeric
                // location, which the catch below turns into the wrong-location alert.
                try {
                    int locationNo = Integer.parseInt(location);
                    // Only the location registered through setLocation is accepted.
                    if(locationNo != GAME_REVIEW) {
                        Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5611101");
                        return;
                    }

                    if(!initializeRewardReview(activity.getApplicationContext())) {
                        Log.w(TAG, "invalid configuration.");
                        showAlertDialog(activity, "-5611102");
                        return;
                    }

                    SessionImpl session = SessionImpl.getInstance();
                    final String pinId = session.getPlayerID();
                    String token = session.getGameToken();
                    // Unlike showReview, this path also rejects an empty token.
                    if(TextUtils.isEmpty(token)) {
                        Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-5610001");
                        return;
                    }

                    url = session.getUrl("reviewInfoUrl");
                    review_url = session.getUrl("reviewConsultUrl");

                    if (url == null || review_url == null) {
                        Log.w(TAG, "reviewInfoUrl / reviewUrl is null or empty.");
                        showAlertDialog(activity, "-5611002");
                        return;
                    }

                    // This local name shadows the listener field for the rest of this block.
                    HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
                        @Override
                        public void onReceive(Result result, String value) {
                            if (result.isSuccess()) {
                                JSONObject reviewInfo;
                                try {
                                    reviewInfo = new JSONObject(value);
                                    int errCode = reviewInfo.optInt("errorCode", -1);
                                    String errMsg = reviewInfo.optString("errorMessage", "");

                                    // A missing errorCode defaults to -1 and is rejected here as
                                    // well.
                                    if (errCode != 0) {
                                        Log.w(TAG, "Fail to get reviewInfo data");
                                        showAlertDialog(activity, "-5611103");
                                        return;
                                    }
                                    reviewInformation = new ReviewInformation(reviewInfo);

                                    final String market = com.zalvovan.Configuration.getMarket();
                                    if ((market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google"))
                                            && TextUtils.isEmpty(reviewInformation.marketUrl.replace("market://details?id=", ""))) {
                                        Log.e(TAG, "Market url not supported" + reviewInformation.marketUrl + "\nPlease check your game config");
                                        Log.w(TAG, "invalid reviewInfo configuration.");
                                        showAlertDialog(activity, "-5611104");
                                        return;
                                    }
                                    if (!Utils.isAvailableIntent(activity.getApplicationContext(), reviewInformation.marketUrl)) {
                                        Log.e(TAG, "Market url not supported : " + reviewInformation.marketUrl + "\nPlease check your game config");
                                        Log.w(TAG, "invalid reviewInfo configuration.");
                                        showAlertDialog(activity, "-5611104");
                                        return;
                                    }

                                    int accessCount = reviewInfo.optInt("accessCount", 0);

                                    boolean isOpen = reviewInfo.optBoolean("open", false);
                                    if (!isOpen) {
                                        Log.w(TAG, "Not Opend : Please check your game config");
                                        Log.w(TAG, "invalid reviewInfo configuration.");
                                        showAlertDialog(activity, "-5611104");
                                        return;
                                    }

                                    int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pin_id, reviewInformation.version);
                                    if (status == 2) {
                                        Log.d(TAG, "User clicked \"Do not show review\"");
                                        showAlertDialog(activity, "-5611105");
                                        return;
                                    }
                                    if (status == 3) {
                                        Log.d(TAG, "User already rewarded");
                                        showAlertDialog(activity, "-5611106");
                                        return;
                                    }

                                    final int open_count = GameReviewDataManager.loadReviewCount(activity.getApplicationContext(), pin_id, reviewInformation.version);
                                    // This is the negation of showReview's showing test: skip
                                    // unless the count is 0 or a multiple of accessCount. With
                                    // accessCount 0, every count after the first is skipped and
                                    // raised.
                                    if (open_count != 0 && (accessCount == 0 || open_count % accessCount != 0)) {
                                        GameReviewDataManager.saveReviewCount(activity.getApplicationContext(), pin_id, reviewInformation.version, open_count + 1);
                                        Log.d(TAG, "Server Access Count : " + accessCount + " review open Count : " + open_count);
                                        Log.w(TAG, "Skipped because of access count");
                                        showAlertDialog(activity, "-5611107");
                                        return;
                                    }

                                    GameReviewNetwork.getBitmap(activity.getApplicationContext(), reviewInformation.bgImgUrl, new GameReviewNetwork.GetBitmapListener() {
                                        @Override
                                        public void onGet(int reviewCode, Bitmap bgImgBmp) {
                                            reviewInformation.bgImgBitmap = bgImgBmp;

                                            // Stored so getCallback can return it while the dialog
                                            // flow is open.
                                            GameReview.this.callback = callback;

                                            // The close deep link starts as soon as the image has
                                            // loaded, before the ask dialog is shown.
                                            if (!TextUtils.isEmpty(close)) {
                                                Log.d(TAG, "start close deeplink.");
                                                Uri uri = GameReviewDeepLinkManager.getCloseUri(close);
                                                GameReviewDeepLinkManager.startDeepLink(uri);
                                            }

                                            if(configuration == null) {
                                                configuration = new GameReviewViewConfiguration.Builder().build();
                                            }

                                            // Reports events only through deep links; onOpened and
                                            // onFailed just log. savedListener is not set on this
                                            // path, so a "/callback" deep link does not close a
                                            // flow started here.
                                            final UIViewListener secondFormListener = new UIViewListener() {
                                                @Override
                                                public void onOpened() {
                                                    Log.d(TAG, "onDeepLink GameReview Opened");
                                                }

                                                @Override
                                                public void onClosed() {
                                                    Log.d(TAG, "onDeepLink GameReview Closed");
                                                    // This reads the callback captured from the query,
                                                    // not the field, so clearing the field through
                                                    // "/close" does not stop this deep link.
                                                    if (!TextUtils.isEmpty(callback)) {
                                                        Log.d(TAG, "start callback deeplink.");
                                                        Uri uri = GameReviewDeepLinkManager.getCallbackUri(callback);
                                                        GameReviewDeepLinkManager.startDeepLink(uri);
                                                    }
                                                    GameReview.this.callback = null;
                                                }

                                                @Override
                                                public void onFailed() {
                                                    Log.d(TAG, "onDeepLink GameReview Failed");
                                                }

                                                @Override
                                                public void onRewarded() {
                                                    Log.d(TAG, "onDeepLink GameReview Rewarded");
                                                    Uri uri = GameReviewDeepLinkManager.getRewardedUri();
                                                    GameReviewDeepLinkManager.startDeepLink(uri);
                                                }
                                            };
                                            showAskReviewDialog(activity, open_count, configuration, secondFormListener);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.w(TAG, "Fail to get reviewInfo data");
                                    showAlertDialog(activity, "-5611103");
                                    return;
                                }
                            } else {
                                Log.w(TAG, "Fail to get reviewInfo data");
                                showAlertDialog(activity, "-5611103");
                            }
                        }
                    };
                    GameReviewNetwork.requestGoodReview(url, pinId, token, VERSION, listener);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5611101");
                }
            } break;
            // The wrapper's onClosed clears savedListener, so a second "/callback" does nothing.
            case "/callback": {
                if(savedListener != null) {
                    savedListener.onClosed();
                }
            } break;
            // Dismissing the form runs its dismiss listener, whose outcome depends on the flags
            // the dialog recorded.
            case "/close": {
                if(reviewDialog != null) {
                    reviewDialog.dismiss();
                }
                callback = null;
            } break;
            default: {
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5610102");
            } break;
        }
    }

    /**
     * Looks up the message and button texts by resource name and appends the error code in
     * brackets, for example "... [-5610102]". If a string cannot be resolved, the resulting
     * Resources.NotFoundException is caught and no alert is shown.
     */
    private void showAlertDialog(final Activity activity, String errorCode) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            String message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_gamereview_unexpected_error"));
            String ok = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_gamereview_confirm"));
            dialogBuilder.setMessage(message + " ["+ errorCode +"]");
            dialogBuilder.setPositiveButton(ok, null);

            // Shows the alert only while the activity is not finishing; otherwise it is skipped
            // without a message.
            if(!activity.isFinishing()) {
                dialogBuilder.create().show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so each instance is tied to the singleton. Missing text fields become "" and
     * a missing version becomes 0; bgImgBitmap stays null until the image callback fills it.
     */
    public class ReviewInformation {
        public Bitmap bgImgBitmap;
        public String title;
        public String description;
        public String buttonMarket;
        public String buttonOpinion;
        public String buttonLater1;
        public String buttonLater2;
        public String rewardTitle;
        public String rewardDesc;
        public String buttonClose;
        public String marketUrl;
        public String bgImgUrl;
        public long version;
        public String locale;

        public ReviewInformation(JSONObject reviewInfo) {
            title = reviewInfo.optString("title", "");
            description = reviewInfo.optString("description", "");
            buttonMarket = reviewInfo.optString("buttonMarket", "");
            buttonOpinion = reviewInfo.optString("buttonOpinion", "");
            buttonLater1 = reviewInfo.optString("buttonLater1", "");
            buttonLater2 = reviewInfo.optString("buttonLater2", "");
            rewardTitle = reviewInfo.optString("rewardTitle", "");
            rewardDesc = reviewInfo.optString("rewardDesc", "");
            buttonClose = reviewInfo.optString("buttonClose", "");
            // Which package field is read depends on the configured market, so marketUrl is fixed
            // when this object is built.
            marketUrl = getMarketUrl(reviewInfo.optJSONObject("marketUrl"));
            bgImgUrl = reviewInfo.optString("bgImgUrl", "");
            // The version becomes part of the storage keys, so a changed server version resets the
            // stored status and count.
            version = reviewInfo.optLong("version", 0);
            locale = reviewInfo.optString("locale", "");
        }

        private String getMarketUrl(JSONObject jsonObject) {
            String url = "";
            String market = com.zalvovan.Configuration.getMarket();
            if (!TextUtils.isEmpty(market)) {
                if (market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google")) {
                    // A missing object or key gives "", which becomes just the prefix after the
                    // next step.
                    url = jsonObject != null ? jsonObject.optString("googlePackage") : "";
                    if (!url.contains("market://details?id=")) {
                        url = "market://details?id=" + url;
                    }
                } else if (market.equalsIgnoreCase("onestore") || market.equalsIgnoreCase("tStore")) {
                    url = jsonObject != null ? jsonObject.optString("tStorePackage") : "";
                } else {
                    Log.i(TAG, "Market not supported : " + market);
                }
            }
            return url;
        }
    }
}
