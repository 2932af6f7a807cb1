/*
 * Shows the game's consent screens and tracks their results per player. The screens are the terms
 * of service and privacy policy, a location-service agreement for country code "KR", a
 * children's-privacy age and parent-email flow, and a purchase-limit web page. A single instance
 * routes each show() call by an integer location code and keeps the open dialogs in fields so
 * activity lifecycle events can be forwarded to them. Consent states are stored per player id
 * through TosDataManager and SessionDataManager, and TosNetwork fetches server state
 * asynchronously. Requests made before the session is initialized are queued on the session and
 * replayed later; dialogs are built on the main looper and results return through UIView listener
 * callbacks. Deep links and the static execute API reuse the same purchase-limit and
 * children-privacy paths.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.tos.BuyLimitDialog;
import com.zalvovan.uiview.tos.ChildrenPrivacyProtectionAge;
import com.zalvovan.uiview.tos.ChildrenPrivacyProtectionEmail;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;
import com.zalvovan.uiview.tos.TermsOfServiceKrDialog;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.tos.TosDeepLinkManager;
import com.zalvovan.uiview.tos.TosLog;
import com.zalvovan.uiview.tos.TosNetwork;
import com.zalvovan.util.Utils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfService implements IUIView, IDeepLink {
    /**
     * Starts true and is set false the first time the reflective crash-reporter call throws.
     * Callers test it before calling reportPlatformLogAtCrashReport, so a missing reporter class
     * is probed only until the first failure. reportHandledException neither checks nor changes
     * it.
     */
    private static volatile boolean containsCrashReportSDK = true;
    private static final String TAG = TermsOfService.class.getName();

    public static final String VERSION = "2.2.0.4200.5";
    public static String ERROR_TITLE = "Example Games";
    /**
     * Location codes that show() compares against. All four are 0 until setLocation runs, so
     * before that every location equal to 0 matches the first branch tested, which is
     * TERMS_OF_SERVICE in show() and BUY_LIMIT in onDeepLink.
     */
    public static int TERMS_OF_SERVICE = 0;
    public static int LOCATION_INFO = 0;
    public static int COPPA = 0;
    public static int BUY_LIMIT = 0;

    /**
     * Dialog references live in fields so close, onPause, onResume, onConfigurationChanged and
     * onDestroy can reach them. The children-privacy and buy-limit fields are reset to null by
     * their own dismiss listeners; the two terms fields are not cleared here.
     */
    private TermsOfServiceKrDialog termsOfServiceKrDialog;
    private TermsOfServiceDialog termsOfServiceDialog;
    private ChildrenPrivacyProtectionAge childrenPrivacyProtectionAge;
    private ChildrenPrivacyProtectionEmail childrenPrivacyProtectionEmail;
    private BuyLimitDialog buyLimitDialog;

    /**
     * Mark that a children-privacy or terms request is already waiting for session initialization
     * or is on screen. A second call that arrives while a flag is set is refused with onFailed.
     */
    private boolean isAddedCOPPAView = false;
    private boolean isAddedTermsOfServiceView = false;

    /**
     * Bound to the main looper, so runnables posted from any thread, including network callbacks,
     * build and show dialogs on the UI thread.
     */
    private final Handler handler;

    /**
     * Per-player children-privacy states stored through TosDataManager and dispatched by doCoppa.
     * Server "state" values are saved as they arrive, so they share this numbering; any other
     * stored value, such as 0 or the -1 used on request failure, reaches doCoppa's default branch.
     */
    interface COPPA_STATUS {
        int NONE = 1;
        int ADULT_AND_AGREED = 2;
        int CHILD_AND_NOT_CONFIRM = 3;
        int CHILD_AND_AGREED = 4;
        int CHILD_AND_PARENT_CANCELED = 5;
        int CHANNEL_LOAD_COMPLETED = 6;
    }

    /**
     * Purchase-limit levels reported to listeners. SHOW_BUY_LIMIT (-1) means the web page must be
     * shown. The stored level also uses -10, outside this set, to mean that nothing has been
     * fetched yet.
     */
    interface BUY_LIMIT_STATUS {
        int TWENTY_YEARS_OLD_OR_OLDER = 0;
        int UNDER_SIXTEEN_YEARS = 1;
        int SIXTEEN_YEARS_TO_TWENTY_YEARS = 2;
        int SHOW_BUY_LIMIT = -1; // 웹 표시
    }

    /**
     * Lazy holder: the nested class is initialized on the first getInstance call, and JVM class
     * initialization creates exactly one instance even when threads race.
     */
    private static class TermsOfServiceHolder {
        static final TermsOfService instance = new TermsOfService();
    }

    /**
     * Private so the holder is the only place that creates an instance; the main-thread handler
     * exists before any show call can post to it.
     */
    private TermsOfService() {
        handler = new Handler(Looper.getMainLooper());
        android.util.Log.i(TAG, "[Plug-in Version] Terms of Service : " + VERSION);
    }

    public static TermsOfService getInstance() {
        return TermsOfServiceHolder.instance;
    }

    /**
     * Calls a static reporter method through reflection, so this class compiles and runs without
     * the crash-report library. Empty messages and error code 0 are dropped first. Any failure,
     * such as the class or method being absent or the invocation throwing, turns
     * containsCrashReportSDK off for the rest of the process.
     */
    private static void reportPlatformLogAtCrashReport(String message, int error_code) {
        if (TextUtils.isEmpty(message) || (error_code == 0)) {
            return;
        }

        try {
            Class<?> crashReporter = Class.forName("net.zalvovan.crash.CrashReporter");
            Method reportPlatformLogAtCrashReport = crashReporter.getDeclaredMethod("reportPlatformLog", String.class, String.class, int.class, String.class);
            reportPlatformLogAtCrashReport.invoke(null, "show", "NETMARBLES_DOMAIN", error_code, message);
        } catch (Exception e) {
            containsCrashReportSDK = false;
        }
    }

    /**
     * Same reflective lookup for a handled exception; every failure is swallowed and the
     * availability flag is left as it is.
     */
    private static void reportHandledException(Exception e) {
        try {
            Class<?> crashReporter = Class.forName("net.zalvovan.crash.CrashReporter");
            Method reportHandledException = crashReporter.getDeclaredMethod("logHandledException", Throwable.class);
            reportHandledException.invoke(null, e);
        } catch (Exception err) {
        }
    }

    /*
     * Interface
     */

    public String getCallback() {
        return null;
    }

    @Override
    public void setLocation(int location, int location_info) {
        // Only the first argument is used; location_info is ignored. The other three codes follow
        // the base in order, so setLocation(10, x) gives 10, 11, 12 and 13.
        TERMS_OF_SERVICE = location;
        LOCATION_INFO = TERMS_OF_SERVICE + 1;
        COPPA = TERMS_OF_SERVICE+2;
        BUY_LIMIT = TERMS_OF_SERVICE+3;
    }

    /**
     * Entry point from the UI-view plugin. It fails at once without an activity, then dispatches
     * on the location code. Terms go straight to the gated dialog flow, the location-service
     * agreement first consults stored flags and the server, and the children-privacy and
     * purchase-limit flows have their own methods. An unmatched code ends with onClosed.
     */
    @Override
    public void show(final int location, UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null)
                listener.onFailed();
            return;
        }

        if (TERMS_OF_SERVICE == location) {
            show(location, listener, false);
        } else if (LOCATION_INFO == location) {
            // The location-service agreement applies only to country code "KR"; for any other
            // country the listener is closed without showing anything.
            String countryCode = SessionImpl.getInstance().getCountryCode();
            if (!countryCode.equals("KR")) {
                if (listener != null) { listener.onClosed(); }
                return;
            }

            // Decision table from the two stored per-player flags. If local is true the call
            // closes whatever the server flag says, and a missing server registration is left to
            // onSignedSession. If local is false and server is true, the server value is copied to
            // local. Only when both are false is the server asked.
            boolean bLocalAgree = TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
            boolean bServerAgree = TosDataManager.getServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());

            if(bLocalAgree) {
                Log.d(TAG, "local agree is true");
                if(bServerAgree) {
                    Log.d(TAG, "server agree is true");
                    // sdk 동의 완료
                    Log.d(TAG, "The user has already agreed");
                    if (listener != null) { listener.onClosed(); }
                } else {
                    Log.d(TAG, "server agree is false");
                    // 서버 등록만 하면 됨
                    if (listener != null) { listener.onClosed(); }
                }
            } else {
                Log.d(TAG, "local agree is false");
                if(bServerAgree) {
                    // 동의 완료
                    TosDataManager.setLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                    if (listener != null) { listener.onClosed(); }
                    return;
                }

                // 사전 체크
                String url = SessionImpl.getInstance().getUrl("agreementUrl");
                if (url == null) {
                    Log.d(TAG, "invalid parameter");
                    if (listener != null) { listener.onFailed(); }
                    return;
                }

                String _playerId = SessionImpl.getInstance().getPlayerID();
                String _gameCode = ConfigurationImpl.getInstance().getGameCode();
                String _gameToken = SessionImpl.getInstance().getGameToken();

                if (TextUtils.isEmpty(_gameToken)) {
                    Log.d(TAG, "gameToken is null or empty");
                    if (listener != null) { listener.onFailed(); }
                    return;
                }

                if (_playerId == null || _gameCode == null) {
                    Log.d(TAG, "playerId or gameCode null");

                    if (listener != null) { listener.onFailed(); }
                    return;
                }

                // Response handling. errorCode 0 means the server already holds the agreement, so
                // both flags are stored and the call closes. 30001 leads to the agreement dialog.
                // A body without errorCode reads as -1 and takes the failure branch, like any
                // other code.
                TosNetwork.requestLBSAgreement(url, _playerId, _gameCode, _gameToken,
                        new HttpAsyncTask.HttpAsyncTaskListener() {
                            @Override
                            public void onReceive(Result result, String body) {
                                Log.v(TAG, "requestLBSAgreement response : " + body);
                                if (result.isSuccess()) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(body);
                                        int errorCode = jsonObj.optInt("errorCode", -1);

                                        if (errorCode == 0) {
                                            Log.d(TAG, "The user has already agreed");
                                            TosDataManager.setLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                                            TosDataManager.setServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());

                                            if (listener != null) { listener.onClosed(); }
                                        } else if (30001 == errorCode) {
                                            // Reuses the gated three-argument show with
                                            // isAfterInitialize false. It re-checks the local flag
                                            // and the in-progress flag, waits for session
                                            // initialization if needed, and shows the
                                            // location-service dialog.
                                            show(location, listener, false);
                                        } else {
                                            String errorMessage = jsonObj.optString("errorMessage");
                                            String message = "ZalvovanS.Tag Server error(" + errorCode + ") : " + errorMessage;
                                            Log.w(TAG, message);

                                            if (listener != null) { listener.onFailed(); }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (listener != null) { listener.onFailed(); }
                                }
                            }
                        });
            }
        } else if (COPPA == location) {
            // The public path passes false, so a second request made while one is pending is
            // refused.
            showCoppa(listener, false);
        } else if (BUY_LIMIT == location) {
            showBuyLimit(listener);
        } else {
            // An unknown code is reported as closed, not failed, so callers move on as if nothing
            // needed showing.
            Log.e(TAG, "Location is not defined.");
            if (listener != null) { listener.onClosed(); }
        }
    }

    /**
     * Dismisses only the two terms dialogs; any open children-privacy or purchase-limit dialog
     * stays up.
     */
    @Override
    public void close() {
        if (termsOfServiceDialog != null) {
            termsOfServiceDialog.dismiss();
        }
        if (termsOfServiceKrDialog != null) {
            termsOfServiceKrDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
    }

    /**
     * Forwarded only to dialogs that are showing. The Korean terms dialog and the age dialog get
     * no resume or pause call here.
     */
    @Override
    public void onResume() {
        if (termsOfServiceDialog != null && termsOfServiceDialog.isShowing()) {
            termsOfServiceDialog.onResume();
        }
        if (buyLimitDialog != null && buyLimitDialog.isShowing()) {
            buyLimitDialog.onResume();
        }
        if (childrenPrivacyProtectionEmail != null && childrenPrivacyProtectionEmail.isShowing()) {
            childrenPrivacyProtectionEmail.onResume();
        }
    }

    @Override
    public void onPause() {
        if (termsOfServiceDialog != null && termsOfServiceDialog.isShowing()) {
            termsOfServiceDialog.onPause();
        }
        if (buyLimitDialog != null && buyLimitDialog.isShowing()) {
            buyLimitDialog.onPause();
        }
        if (childrenPrivacyProtectionEmail != null && childrenPrivacyProtectionEmail.isShowing()) {
            childrenPrivacyProtectionEmail.onPause();
        }
    }

    /**
     * Same dismissal as close(): only the terms dialogs are closed when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (termsOfServiceDialog != null) {
            termsOfServiceDialog.dismiss();
        }
        if (termsOfServiceKrDialog != null) {
            termsOfServiceKrDialog.dismiss();
        }
    }

    /**
     * Every dialog type, including the Korean terms and age dialogs, is told about the change so
     * it can lay itself out again.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration config) {
        if (termsOfServiceDialog != null && termsOfServiceDialog.isShowing()) {
            termsOfServiceDialog.onConfigurationChanged();
        }
        if (termsOfServiceKrDialog != null && termsOfServiceKrDialog.isShowing()) {
            termsOfServiceKrDialog.onConfigurationChanged();
        }
        if (buyLimitDialog != null && buyLimitDialog.isShowing()) {
            buyLimitDialog.onConfigurationChanged();
        }
        if (childrenPrivacyProtectionAge != null && childrenPrivacyProtectionAge.isShowing()) {
            childrenPrivacyProtectionAge.onConfigurationChanged();
        }
        if (childrenPrivacyProtectionEmail != null && childrenPrivacyProtectionEmail.isShowing()) {
            childrenPrivacyProtectionEmail.onConfigurationChanged();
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
    }

    /*
     * void onSignedSession()
     * 버전이 다르면 send
     */
    @Override
    public void onSignedSession() {
        // Two jobs run after sign-in. A version log is sent when the stored plug-in version
        // differs. Then a location-service agreement made locally but not yet registered on the
        // server is sent to agreementUrl.
        Log.d(TAG, "TermsOfService onSignedSession");

        // isNewVersion stores VERSION as a side effect, so the log goes out once per version
        // change, not on every sign-in.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            String _gameCode = ConfigurationImpl.getInstance().getGameCode();
            TosLog.sendNewVersion("TermsOfService", VERSION, _gameCode);
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        boolean bLocalAgree = TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        boolean bServerAgree = TosDataManager.getServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());

        // Covers the case that show() closes without a network call: local agreement saved but
        // server flag false. A missing URL, player id, game code or token skips registration
        // silently.
        if(bLocalAgree && !bServerAgree) {
            String url = SessionImpl.getInstance().getUrl("agreementUrl");
            if (url != null) {
                Log.i(TAG, "get agreement, Url : " + url);
                String _playerId = SessionImpl.getInstance().getPlayerID();
                String _gameCode = ConfigurationImpl.getInstance().getGameCode();
                String _gameToken = SessionImpl.getInstance().getGameToken();

                if (_playerId == null || _gameCode == null || _gameToken == null) {
                    return;
                }

                // No callback is passed, so this class does not set the server flag after
                // registering; if it stays false the same registration is retried on the next
                // sign-in.
                TosNetwork.registerLBSAgreement(url, _playerId, _gameCode, _gameToken);
            }
        }
    }

    @Override
    public void onUpdatedSession(int updatedFlags) {
        // 세션 정보가 업데이트 되면 onUpdatedSession 이 호출됩니다.

        if (updatedFlags == 4) {
            // Stored first so that, even if the request below fails, the next doCoppa sees
            // CHANNEL_LOAD_COMPLETED and asks the server again before deciding.
            saveCoppaStatus(COPPA_STATUS.CHANNEL_LOAD_COMPLETED);
            requestCoppaStatus(new RequestStatusListener() {
                @Override
                public void onReceived(Result result, int state) {
                    if (result.isSuccess()) {
                        // A failed request leaves CHANNEL_LOAD_COMPLETED in place, so the state is
                        // fetched again later.
                        saveCoppaStatus(state);
                    }
                }
            });

            Context context = ActivityManager.getInstance().getApplicationContext();
            String playerId = SessionImpl.getInstance().getPlayerID();

            // Resets the cached purchase limit: level -10 makes requestBuyLimitLevel go to the
            // server, and expiry -1 marks the cache invalid. The request below fills the cache and
            // ignores the level it returns.
            TosDataManager.setBuyLimitLevel(context, playerId, -10);
            TosDataManager.setBuyLimitExpire(context, playerId, -1);
            requestBuyLimitLevelFormServer(new RequestBuyLimitLevelListener() { @Override public void onReceived(int userLevel) { } });
        }
    }

    /**
     * Reads the "useCoppa" session value. Only a case-insensitive "true" enables the flow; empty,
     * "false" or any other text disables it.
     */
    boolean coppaEnable() {
        String useCoppa = SessionImpl.getInstance().getUrl("useCoppa");
        Log.v(TAG, "useCoppa : " + useCoppa);

        if (TextUtils.isEmpty(useCoppa))
            return false;
        else if (useCoppa.equalsIgnoreCase("true"))
            return true;
        else if (useCoppa.equalsIgnoreCase("false"))
            return false;

        return false;
    }

    /**
     * "coppaCountries" is a JSON object from country code to age limit. For {"US":13} and country
     * "US" the result is 13. An empty value gives 16 directly; malformed JSON or a missing country
     * key makes getInt throw, which is reported, and also gives 16.
     */
    private int getAgeFromCountry() {
        String coppaCountryAge = SessionImpl.getInstance().getUrl("coppaCountries");
        if (TextUtils.isEmpty(coppaCountryAge))
            return 16;

        JSONObject countries;
        try {
            countries = new JSONObject(coppaCountryAge);
            return countries.getInt(SessionImpl.getInstance().getCountryCode());
        } catch (JSONException e) {
            e.printStackTrace();
            reportHandledException(e);
        }

        return 16;
    }

    /**
     * True only when "coppaCountries" parses and has a key for the session's country code; parse
     * errors are reported and count as not targeted.
     */
    boolean isCoppaTargetCountry() {
        String coppaCountryAge = SessionImpl.getInstance().getUrl("coppaCountries");
        Log.v(TAG, "coppaCountries : " + coppaCountryAge);

        if (TextUtils.isEmpty(coppaCountryAge))
            return false;

        JSONObject countries;
        try {
            countries = new JSONObject(coppaCountryAge);
            if (countries.has(SessionImpl.getInstance().getCountryCode()))
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
            reportHandledException(e);
        }
        return false;
    }

    /**
     * Status and age helpers all key storage by the application context and the current player id,
     * so switching players switches the stored values.
     */
    private int getCoppaStatus() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String playerId = SessionImpl.getInstance().getPlayerID();
        return TosDataManager.getCoppaStatus(context, playerId);
    }

    private boolean saveCoppaStatus(int status) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String playerId = SessionImpl.getInstance().getPlayerID();
        return TosDataManager.setCoppaStatus(context, playerId, status);
    }

    private int getCoppaAge() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String playerId = SessionImpl.getInstance().getPlayerID();
        return TosDataManager.getCoppaAge(context, playerId);
    }

    private boolean saveCoppaAge(int age) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String playerId = SessionImpl.getInstance().getPlayerID();
        return TosDataManager.setCoppaAge(context, playerId, age);
    }

    /**
     * Posts to the main thread and shows the age question using the country's age limit. Answering
     * "above" stores ADULT_AND_AGREED, logs the choice and closes. Answering "below" stores
     * CHILD_AND_NOT_CONFIRM together with the age, so a later doCoppa resumes at the parent-email
     * step, then opens the email dialog at once.
     */
    private void showCppAge(@Nullable final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The age is read when the runnable runs, so it reflects the session values at
                // display time, not at call time.
                final int age = getAgeFromCountry();
                int theme;
                if (Build.VERSION.SDK_INT >= 21)
                    theme = android.R.style.Theme_Material_NoActionBar;
                else
                    theme = android.R.style.Theme_Translucent_NoTitleBar;
                childrenPrivacyProtectionAge = new ChildrenPrivacyProtectionAge(activity, age, theme,
                        new ChildrenPrivacyProtectionAge.Listener() {
                            @Override
                            public void onClosed(boolean isAbove) {
                                if (isAbove) {
                                    saveCoppaStatus(COPPA_STATUS.ADULT_AND_AGREED);

                                    Map<String, Object> map = new HashMap<>();
                                    map.put("serviceGroupCode", "COPPA");
                                    map.put("serviceCode", "TermsOfServiceKit");
                                    map.put("eventType", "SELECT_ABOVE_AGE");
                                    TosLog.send(401, 1, map);

                                    if (listener != null) {
                                        listener.onClosed();
                                    }
                                } else {
                                    saveCoppaStatus(COPPA_STATUS.CHILD_AND_NOT_CONFIRM);
                                    saveCoppaAge(age);

                                    Map<String, Object> map = new HashMap<>();
                                    map.put("serviceGroupCode", "COPPA");
                                    map.put("serviceCode", "TermsOfServiceKit");
                                    map.put("eventType", "SELECT_BELOW_AGE");
                                    TosLog.send(401, 1, map);

                                    // Passes isAgeClose true so the email dialog does not send a
                                    // second onOpened to a listener that already got one for the
                                    // age dialog.
                                    showCppEmail(listener, age, true);
                                }
                            }
                        });
                // Cancelling the age dialog, by back press for example, reports failure and stores
                // no status, so the next call asks for the age again.
                childrenPrivacyProtectionAge.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
                // Clearing the field on dismiss keeps onConfigurationChanged from reaching a
                // dialog that has already gone.
                childrenPrivacyProtectionAge.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        childrenPrivacyProtectionAge = null;
                    }
                });
                // The window is added while flagged not focusable, and the flag is cleared right
                // after show() so it can take input; every dialog in this class is shown with the
                // same three steps.
                childrenPrivacyProtectionAge.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                childrenPrivacyProtectionAge.show();
                childrenPrivacyProtectionAge.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // The impression event is sent after the dialog is on screen; the two choice
                // events above share the same group, service and code values and differ only in
                // eventType.
                Map<String, Object> map = new HashMap<>();
                map.put("serviceGroupCode", "COPPA");
                map.put("serviceCode", "TermsOfServiceKit");
                map.put("eventType", "IMPRESS_AGE_CONFIRM_DIALOG");
                TosLog.send(401, 1, map);

                if (listener != null) {
                    listener.onOpened();
                }
            }
        });
    }

    /**
     * Builds the parent-email page URL from the children-privacy base URL. With gameCode "G",
     * player "P", locale "en_US", country "US" and age 13 the query is
     * /coppa?gameCode=G&playerId=P&language=en_US&countryCode=US&coppaAge=13. Locale.US keeps the
     * age in ASCII digits whatever the device locale.
     */
    private void showCppEmail(@Nullable final UIView.UIViewListener listener, final int age, final boolean isAgeClose) {
        String url = getCoppaUrl();
        String gameCode = Configuration.getGameCode();
        String playerId = SessionImpl.getInstance().getPlayerID();
        String language = Locale.getDefault().toString();
        String countryCode = SessionImpl.getInstance().getCountryCode();
        url = String.format(Locale.US, "%s/coppa?gameCode=%s&playerId=%s&language=%s&countryCode=%s&coppaAge=%d",
                url, gameCode, playerId, language, countryCode, age);
        Log.v(TAG, " url : " + url);

        final Activity activity = ActivityManager.getInstance().getActivity();
        final String _url = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                int theme;
                if (Build.VERSION.SDK_INT >= 21)
                    theme = android.R.style.Theme_Material_NoActionBar;
                else
                    theme = android.R.style.Theme_Translucent_NoTitleBar;
                childrenPrivacyProtectionEmail = new ChildrenPrivacyProtectionEmail(activity, _url, theme,
                        new ChildrenPrivacyProtectionEmail.Listener() {
                            @Override
                            public void onClosed() {
                                // Stores CHILD_AND_AGREED when the page closes normally; the next
                                // doCoppa therefore checks with the server whether a parent later
                                // cancelled.
                                saveCoppaStatus(COPPA_STATUS.CHILD_AND_AGREED);

                                if (listener != null) {
                                    listener.onClosed();
                                }
                            }

                            @Override
                            public void onRewarded() {
                                if (listener != null) {
                                    listener.onRewarded();
                                }
                            }

                            @Override
                            public void onReportPlatformLog(String message, int error_code) {
                                // Platform logs from the page are forwarded only while the crash
                                // reporter is still believed present.
                                if (containsCrashReportSDK) {
                                    reportPlatformLogAtCrashReport(message, error_code);
                                }
                            }

                            @Override
                            public void onReportHandledException(Exception e) {
                                reportHandledException(e);
                            }
                        });
                // Cancelling leaves the status at CHILD_AND_NOT_CONFIRM, so the email step is
                // offered again on the next call.
                childrenPrivacyProtectionEmail.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
                childrenPrivacyProtectionEmail.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        childrenPrivacyProtectionEmail = null;
                    }
                });
                childrenPrivacyProtectionEmail.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                childrenPrivacyProtectionEmail.show();
                childrenPrivacyProtectionEmail.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // onOpened is sent here only when the email dialog was opened directly from
                // doCoppa, not when it follows the age dialog.
                if (isAgeClose == false && listener != null) {
                    listener.onOpened();
                }
            }
        });
    }

    /**
     * Tells the user that a parent cancelled consent. Texts come from string resources looked up
     * by name at runtime. Confirming reports onClosed and then starts the parent-cancelled deep
     * link; cancelling reports onFailed. This method posts through the activity's runOnUiThread,
     * not through the handler.
     */
    private void showCppParentCanceled(@Nullable final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final Context context = activity.getBaseContext();
                String title = context.getString(Utils.getResourceId(context, "string", "nm_tos_cpp_6"));
                String message = context.getString(Utils.getResourceId(context, "string", "nm_tos_cpp_7"));
                String confirm = context.getString(Utils.getResourceId(context, "string", "nm_tos_cpp_8"));
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onClosed();

                        Uri uri = TosDeepLinkManager.getParentCanceledUri();
                        TosDeepLinkManager.startDeepLink(uri);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null)
                            listener.onFailed();
                    }
                });

                AlertDialog dlg = builder.create();
                // The positive button's label is shown as written rather than upper-cased; the
                // null check covers a dialog without that button.
                dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button btn = ((AlertDialog)dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                        if (btn != null)
                            btn.setAllCaps(false);
                    }
                });
                dlg.show();

                if (listener != null) {
                    listener.onOpened();
                }
            }
        });
    }

    /**
     * The session's "coppaUrl" wins; when it is empty a fixed default base is used.
     */
    private String getCoppaUrl() {
        String url = SessionImpl.getInstance().getUrl("coppaUrl");
        if (TextUtils.isEmpty(url)) {
            url = "https://regulations.example";
        }

        return url;
    }

    interface RequestStatusListener {
        void onReceived(Result result, int state);
    }

    /**
     * Asks the server for the player's stored children-privacy state. resultCode 200 passes
     * resultData.state, and 1000 is treated as ADULT_AND_AGREED. Every failure path passes state
     * -1, so callers check result.isSuccess() before trusting the state.
     */
    private void requestCoppaStatus(@NonNull final RequestStatusListener listener) {
        String url = getCoppaUrl();
        String playerId = SessionImpl.getInstance().getPlayerID();
        String gameCode = Configuration.getGameCode();
        TosNetwork.requestCoppaStatus(url, playerId, gameCode, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (result.isSuccess()) {
                    try {
                        JSONObject response = new JSONObject(body);
                        int resultCode = response.getInt("resultCode");
                        if (resultCode == 200) {
                            JSONObject resultData = response.getJSONObject("resultData");
                            int state = resultData.getInt("state");
                            listener.onReceived(result, state);
                        } else if (resultCode == 1000) {
                            // Code 1000 is mapped to the adult state and needs no resultData.
                            listener.onReceived(result, COPPA_STATUS.ADULT_AND_AGREED);
                        } else {
                            String message = "[COPPA] Request status fail : " + resultCode;
                            Log.w(TAG, message);
                            if (containsCrashReportSDK) {
                                reportPlatformLogAtCrashReport(message, -5103003);
                            }

                            // A non-200, non-1000 code is wrapped in a new Result carrying the
                            // server code and the message that was logged.
                            Result res = new Result(65538, resultCode, message);
                            listener.onReceived(res, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reportHandledException(e);

                        // Malformed JSON, or a missing resultCode, resultData or state, lands here
                        // with an empty message.
                        Result res = new Result(196613, "");
                        listener.onReceived(res, -1);
                    }
                } else {
                    String message = "[COPPA] Request status fail : " + result.toString();
                    Log.w(TAG, message);
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport(message, -5103003);
                    }

                    listener.onReceived(result, -1);
                }
            }
        });
    }

    /**
     * State machine over the stored status. NONE either asks the age or, when the flow is disabled
     * or the country is not targeted, stores ADULT_AND_AGREED and closes. A child waiting for
     * consent gets the email page with the stored age. A child who has agreed is rechecked with
     * the server, a parent cancel shows the notice, and CHANNEL_LOAD_COMPLETED fetches the state
     * and runs again.
     */
    private void doCoppa(@Nullable final UIView.UIViewListener listener) {
        int status = getCoppaStatus();
        Log.v(TAG, "coppaStatus : " + status);
        switch (status) {
            case COPPA_STATUS.NONE:
                if (coppaEnable()) {
                    if (isCoppaTargetCountry()) {
                        showCppAge(listener);
                    } else {
                        // Storing the adult state means the enable and country checks run only
                        // once per player; later calls close at once even if the settings change.
                        saveCoppaStatus(COPPA_STATUS.ADULT_AND_AGREED);
                        if (containsCrashReportSDK) {
                            reportPlatformLogAtCrashReport("[COPPA] Not target country : " + SessionImpl.getInstance().getCountryCode(), -5103002);
                        }

                        if (listener != null)
                            listener.onClosed();
                    }
                } else {
                    saveCoppaStatus(COPPA_STATUS.ADULT_AND_AGREED);
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport("[COPPA] Disabled.", -5103001);
                    }

                    // COPPA 사용이 아닌 경우
                    if (listener != null)
                        listener.onClosed();
                }
                break;
            case COPPA_STATUS.ADULT_AND_AGREED: {
                if (listener != null)
                    listener.onClosed();
            }
            break;
            case COPPA_STATUS.CHILD_AND_NOT_CONFIRM: {
                // Uses the age saved when the child answered "below", not a fresh country lookup.
                int age = getCoppaAge();
                showCppEmail(listener, age, false);
            }
            break;
            case COPPA_STATUS.CHILD_AND_AGREED: {
                // A network failure here closes rather than fails, so the game continues on the
                // previously saved agreement.
                requestCoppaStatus(new RequestStatusListener() {
                    @Override
                    public void onReceived(Result result, int state) {
                        if (result.isSuccess()) {
                            if (state == COPPA_STATUS.CHILD_AND_PARENT_CANCELED) {
                                saveCoppaStatus(COPPA_STATUS.CHILD_AND_PARENT_CANCELED);
                                showCppParentCanceled(listener);
                            } else {
                                // Any other state from the server replaces the stored one, for
                                // example ADULT_AND_AGREED after code 1000.
                                saveCoppaStatus(state);
                                if (listener != null)
                                    listener.onClosed();
                            }
                        } else {
                            if (listener != null)
                                listener.onClosed();
                        }
                    }
                });
            }
            break;
            case COPPA_STATUS.CHILD_AND_PARENT_CANCELED: {
                // Saved parent cancellation shows the notice again on every call until the stored
                // state changes.
                showCppParentCanceled(listener);
            }
            break;
            case COPPA_STATUS.CHANNEL_LOAD_COMPLETED: {
                requestCoppaStatus(new RequestStatusListener() {
                    @Override
                    public void onReceived(Result result, int state) {
                        if (result.isSuccess()) {
                            saveCoppaStatus(state);
                            // Runs the switch again with the freshly saved server state; a server
                            // state of 3, for example, opens the email page with the stored age.
                            doCoppa(listener);
                        } else {
                            if (listener != null)
                                listener.onClosed();
                        }
                    }
                });
            }
            break;
            default: {
                // An unknown stored value, such as -1, is reset to NONE so the next call starts
                // the flow from the age question.
                saveCoppaStatus(COPPA_STATUS.NONE);
                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport("[COPPA] Status is invalid : " + status, -5103004);
                }
                if (listener != null)
                    listener.onFailed();
            }
            break;
        }
    }

    /**
     * Reads "useBuyLimit"; only a case-insensitive "true" enables the purchase limit.
     */
    boolean buyLimitEnable() {
        String useBuyLimit = SessionImpl.getInstance().getUrl("useBuyLimit");
        Log.d(TAG, "useBuyLimit : " + useBuyLimit);

        if (TextUtils.isEmpty(useBuyLimit))
            return false;
        else if (useBuyLimit.equalsIgnoreCase("true"))
            return true;
        else if (useBuyLimit.equalsIgnoreCase("false"))
            return false;

        return false;
    }

    private String getBuyLimitUrl() {
        String url = SessionImpl.getInstance().getUrl("buyLimitUrl");
        if (TextUtils.isEmpty(url)) {
            url = "https://regulations.example";
        }
        return url;
    }

    /**
     * "buyLimitCountries" is a comma-separated list compared exactly against the joined country
     * code. "KR,JP" with "JP" matches, but "KR, JP" yields " JP" and does not. This check uses the
     * joined country, while the children-privacy flow uses getCountryCode.
     */
    boolean isBuyLimitTargetCountry() {
        String buyLimitCountries = SessionImpl.getInstance().getUrl("buyLimitCountries");
        if (TextUtils.isEmpty(buyLimitCountries))
            return false;

        String countyCode = SessionImpl.getInstance().getJoinedCountryCode();
        String[] countryItems = buyLimitCountries.split(",");
        List<String> countries = Arrays.asList(countryItems);
        return countries.contains(countyCode);
    }

    interface RequestBuyLimitLevelListener {
        void onReceived(int userLevel);
    }

    /**
     * Fetches the player's purchase level. resultCode 200 stores the level and expiration and
     * reports the level. 1000 stores -1/-1 and reports SHOW_BUY_LIMIT. Any other outcome,
     * including parse and network errors, falls through to the cached value below.
     */
    private void requestBuyLimitLevelFormServer(@NonNull final RequestBuyLimitLevelListener listener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final String playerId = SessionImpl.getInstance().getPlayerID();
        String url = getBuyLimitUrl();
        String gameCode = Configuration.getGameCode();

        TosNetwork.requestBuyLimitLevel(url, playerId, gameCode, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (result.isSuccess()) {
                    try {
                        JSONObject response = new JSONObject(body);
                        int resultCode = response.getInt("resultCode");
                        if (resultCode == 200) {
                            JSONObject resultData = response.getJSONObject("resultData");
                            int userLevel = resultData.getInt("userLevel");
                            // Stored and later compared with Utils.getCurrentTimeMillis(), so the
                            // expiration is read as a millisecond timestamp.
                            long expiration = resultData.getLong("expiration");

                            TosDataManager.setBuyLimitLevel(context, playerId, userLevel);
                            TosDataManager.setBuyLimitExpire(context, playerId, expiration);

                            listener.onReceived(userLevel);
                            return;
                        } else if (resultCode == 1000) {
                            TosDataManager.setBuyLimitLevel(context, playerId, -1); // 웹 표시
                            TosDataManager.setBuyLimitExpire(context, playerId, -1);

                            listener.onReceived(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                            return;
                        } else {
                            String message = "[BUYLIMIT] Request level fail : " + resultCode;
                            Log.w(TAG, message);
                            if (containsCrashReportSDK) {
                                reportPlatformLogAtCrashReport(message, -5104008);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reportHandledException(e);
                    }
                } else {
                    String message = "[BUYLIMIT] Request level fail : " + result.toString();
                    Log.w(TAG, message);
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport(message, -5104008);
                    }
                }

                // Fallback after a failed request: a cached level is reported while its expiration
                // is non-negative and not yet past. For example, level 2 expiring tomorrow still
                // reports 2. The -10/-1 reset from onUpdatedSession counts as expired.
                long expiration = TosDataManager.getBuyLimitExpire(context, playerId);
                if (expiration >= 0 && expiration >= Utils.getCurrentTimeMillis()) {
                    int level = TosDataManager.getBuyLimitLevel(context, playerId);
                    Log.d(TAG, "Not Expired : " + level);
                    listener.onReceived(level);
                    return;
                } else {
                    Log.d(TAG, "Expired : " + expiration);
                }

                // An expired or missing cache is replaced by -1/-1, so the web page is shown and
                // later calls skip the network until the page stores a new level.
                TosDataManager.setBuyLimitLevel(context, playerId, -1);
                TosDataManager.setBuyLimitExpire(context, playerId, -1);
                listener.onReceived(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
            }
        });

    }

    /**
     * Decides the level, calling the server only when needed. A disabled limit or a non-targeted
     * country reports 0 with no request. Stored -10 fetches from the server, other negative values
     * report SHOW_BUY_LIMIT, 0 reports no limit, and positive levels are refreshed from the
     * server, which falls back to the cache when still valid.
     */
    private void requestBuyLimitLevel(@NonNull final RequestBuyLimitLevelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String playerId = SessionImpl.getInstance().getPlayerID();

        if (!buyLimitEnable()) {
            String message = "[BUYLIMIT] Disabled";
            Log.w(TAG, message);

            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport(message, -5104002);
            }

            listener.onReceived(BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER);
            return;
        }

        if (!isBuyLimitTargetCountry()) {
            String message = "[BUYLIMIT] Not target country : " + SessionImpl.getInstance().getJoinedCountryCode();
            Log.w(TAG, message);

            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport(message, -5104003);
            }

            listener.onReceived(BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER);
            return;
        }

        int level = TosDataManager.getBuyLimitLevel(context, playerId);
        Log.d(TAG, "saved BuyLimitLevel : " + level);
        if (level == -10) {
            requestBuyLimitLevelFormServer(listener);
        } else if (level < 0) { // 웹 표시
            listener.onReceived(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
        } else if (level == BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER) { // 한도 없음
            listener.onReceived(BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER);
        } else {
            requestBuyLimitLevelFormServer(listener);
        }
    }

    /**
     * Requires a signed-in game token, then resolves the level. SHOW_BUY_LIMIT opens the web page;
     * any other level closes straight away. With base B, game "G", player "P" and locale "ko_KR"
     * the URL is B/buylimit?gameCode=G&playerId=P&language=ko_KR&gameToken= followed by the token.
     */
    private void showBuyLimit(final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        final String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            String message = "[BUYLIMIT] Not be signIn";
            Log.w(TAG, message);

            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport(message, -5104001);
            }

            if (listener != null)
                listener.onFailed();

            return;
        }

        requestBuyLimitLevel(new RequestBuyLimitLevelListener() {
            @Override
            public void onReceived(int level) {
                if (level == BUY_LIMIT_STATUS.SHOW_BUY_LIMIT) {
                    String url = getBuyLimitUrl();
                    String gameCode = Configuration.getGameCode();
                    String playerId = SessionImpl.getInstance().getPlayerID();
                    String language = Locale.getDefault().toString();
                    url = String.format(Locale.US, "%s/buylimit?gameCode=%s&playerId=%s&language=%s&gameToken=%s",
                            url, gameCode, playerId, language, gameToken);
                    // the game token is masked so it does not reach the log
                    Log.v(TAG, " url : " + url.replace(gameToken, "***"));

                    final String _url = url;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int theme;
                            if (Build.VERSION.SDK_INT >= 21)
                                theme = android.R.style.Theme_Material_NoActionBar;
                            else
                                theme = android.R.style.Theme_Translucent_NoTitleBar;
                            buyLimitDialog = new BuyLimitDialog(activity, _url, theme,
                                    new BuyLimitDialog.Listener() {
                                        @Override
                                        public void onReceived(int level, long expire) {
                                            Context context = ActivityManager.getInstance().getApplicationContext();
                                            String playerId = SessionImpl.getInstance().getPlayerID();
                                            TosDataManager.setBuyLimitLevel(context, playerId, level);
                                            TosDataManager.setBuyLimitExpire(context, playerId, expire);
                                        }

                                        @Override
                                        public void onClosed() {
                                            if (listener != null) {
                                                listener.onClosed();
                                            }
                                        }

                                        @Override
                                        public void onRewarded() {
                                            if (listener != null) {
                                                listener.onRewarded();
                                            }
                                        }

                                        @Override
                                        public void onReportPlatformLog(String message, int error_code) {
                                            if (containsCrashReportSDK) {
                                                reportPlatformLogAtCrashReport(message, error_code);
                                            }
                                        }

                                        @Override
                                        public void onReportHandledException(Exception e) {
                                            reportHandledException(e);
                                        }
                                    });
                            // Cancelling reports failure and leaves the stored level unchanged, so
                            // a -1 level shows the page again next time.
                            buyLimitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (listener != null) {
                                        listener.onFailed();
                                    }
                                }
                            });
                            buyLimitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    buyLimitDialog = null;
                                }
                            });
                            buyLimitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            buyLimitDialog.show();
                            buyLimitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                            Map<String, Object> map = new HashMap<>();
                            map.put("serviceGroupCode", "BUYLIMIT");
                            map.put("serviceCode", "TermsOfServiceKit");
                            map.put("eventType", "IMPRESS_AGE_CONFIRM_DIALOG");
                            TosLog.send(401, 1, map);

                            // onOpened is sent only when the page is actually shown; the "Level
                            // exist" branch reports onClosed alone.
                            if (listener != null) {
                                listener.onOpened();
                            }
                        }
                    });
                } else {
                    Log.d(TAG, "Level exist : " + level);

                    if (listener != null) {
                        listener.onClosed();
                    }
                }
            }
        });
    }

    /**
     * Gates the children-privacy flow on session initialization, in the same way as the
     * three-argument show. Calls from show() pass false; replays queued on the session pass true.
     * A replay finding the session still below INITIALIZED fails on the UI thread. Otherwise the
     * flag is cleared and doCoppa runs.
     */
    private void showCoppa(final UIView.UIViewListener listener, boolean isAfterInitialize) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null)
                listener.onFailed();
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        SessionStatus status = session.getStatus();

        // compare orders session states; a negative result means the session has not reached
        // INITIALIZED even after the queued task ran.
        if (isAfterInitialize && status.compare(SessionStatus.INITIALIZED) < 0) {
            Log.e(TAG, "Fail to get zalvovanS constants");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onFailed();
                }
            });
            isAddedCOPPAView = false;
            return;
        }
        // 동시 요청이 올 경우 나중에 들어온 요청은 무시
        if (!isAfterInitialize && isAddedCOPPAView) {
            Log.e(TAG, "Terms of service is progress.");
            if (listener != null)
                listener.onFailed();
            isAddedCOPPAView = false;
            return;
        }
        // 초기화가 되지 않은 경우 초기화 됐을 때 보여줌.
        if (status == SessionStatus.NONE) {
            Log.d(TAG, "session not initialized. waiting...");
            // NONE means nobody has started initialization, so the replay is queued and
            // initialization started here; INITIALIZING below only queues.
            isAddedCOPPAView = true;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    showCoppa(listener, true);
                }
            };
            session.getQueue().add(task);
            session.initialize();
            return;
        }
        // 초기화가 완료되지 않은 경우 초기화 완료 후 보여줌.
        if (status == SessionStatus.INITIALIZING) {
            Log.d(TAG, "session initialing.. waiting...");
            isAddedCOPPAView = true;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    showCoppa(listener, true);
                }
            };
            session.getQueue().add(task);
            return;
        }

        isAddedCOPPAView = false;
        doCoppa(listener);
    }

    /**
     * Shows the terms or location-service dialog at most once per player. A stored agreement
     * closes at once. Initialization gating matches showCoppa. On the main thread, location codes
     * without URLs close, country "KR" terms use the Korean dialog judged by isAgree, and other
     * dialogs succeed only when both selections are set.
     */
    private void show(final int location, final UIView.UIViewListener listener, boolean isAfterInitialize) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null)
                listener.onFailed();
            return;
        }

        boolean bAgree;
        if (TERMS_OF_SERVICE == location) {
            // Terms agreement is read from session storage, while the location-service agreement
            // comes from TosDataManager; writing these values is left to the dialogs or other
            // code, since nothing here stores them.
            bAgree = SessionDataManager.getAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID());
        } else if (LOCATION_INFO == location) {
            bAgree = TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        } else {
            Log.e(TAG, "Location is not defined.");
            if (listener != null)
                listener.onClosed();
            return;
        }

        // An existing agreement counts as a completed step and is reported as closed.
        if (bAgree) {
            Log.e(TAG, "TermsOfService View is show only once.");
            if (listener != null)
            listener.onClosed();
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        SessionStatus status = session.getStatus();

        // Replay path: initialization finished without reaching INITIALIZED, so the server URLs
        // cannot be known and the request fails.
        if (true == isAfterInitialize && status.compare(SessionStatus.INITIALIZED) < 0) {
            Log.e(TAG, "Fail to get zalvovanS constants");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onFailed();
                }
            });
            isAddedTermsOfServiceView = false;
            return;
        }
        // 동시 요청이 올 경우 나중에 들어온 요청은 무시
        if (false == isAfterInitialize && true == isAddedTermsOfServiceView) {
            Log.e(TAG, "Terms of service is progress.");
            if (listener != null)
                listener.onFailed();
            isAddedTermsOfServiceView = false;
            return;
        }
        // 초기화가 되지 않은 경우 초기화 됐을 때 보여줌.
        if (SessionStatus.NONE == status) {
            Log.d(TAG, "session not initialized. waiting...");
            isAddedTermsOfServiceView = true;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    show(location, listener, true);
                }
            };
            // The queued task calls this method again with isAfterInitialize true, which skips the
            // in-progress check that its own flag would otherwise trip.
            session.getQueue().add(task);
            session.initialize();
            return;
        }
        // 초기화가 완료되지 않은 경우 초기화 완료 후 보여줌.
        else if (SessionStatus.INITIALIZING == status) {
            Log.d(TAG, "session initialing.. waiting...");
            isAddedTermsOfServiceView = true;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    show(location, listener, true);
                }
            };
            session.getQueue().add(task);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionImpl session = SessionImpl.getInstance();
                // URLs are read on the main thread at display time, after initialization has
                // filled the session values.
                final String termsOfServiceUrl = session.getUrl("termsOfServiceURL");
                final String privacyPolicyUrl = session.getUrl("privacyPolicyURL");
                final String termsOfLBSURL = session.getUrl("termsOfLBSURL");

                // Terms are skipped only when both URLs are empty; with one of them present the
                // dialog still opens.
                if (TERMS_OF_SERVICE == location &&
                        TextUtils.isEmpty(termsOfServiceUrl) && TextUtils.isEmpty(privacyPolicyUrl)) {
                    Log.e(TAG, "termsOfServiceURL is null or privacyPolicyURL is null");

                    if (listener != null){
                        listener.onClosed();
                    }
                    // The in-progress flag is cleared on every early return and on dismiss, so a
                    // later request is accepted.
                    isAddedTermsOfServiceView = false;
                    return;
                }
                else if (LOCATION_INFO == location && TextUtils.isEmpty(termsOfLBSURL)) {
                    Log.e(TAG, "termsOfServiceLBSURL is null");

                    if (listener != null){
                        listener.onClosed();
                    }
                    isAddedTermsOfServiceView = false;
                    return;
                }

                int theme;
                if (Build.VERSION.SDK_INT >= 21)
                    theme = android.R.style.Theme_Material_NoActionBar;
                else
                    theme = android.R.style.Theme_Translucent_NoTitleBar;

                String countryCode = SessionImpl.getInstance().getCountryCode();
                // A null country code skips the Korean dialog and uses the generic one.
                if (TERMS_OF_SERVICE == location && countryCode != null && countryCode.equals("KR")) {
                    String terms;
                    // Null URLs become empty strings for the Korean dialog, while the generic
                    // dialog receives them as they are.
                    if (termsOfServiceUrl != null)
                        terms = termsOfServiceUrl;
                    else
                        terms = "";

                    String privacy;
                    if (privacyPolicyUrl != null)
                        privacy = privacyPolicyUrl;
                    else
                        privacy = "";

                    termsOfServiceKrDialog = new TermsOfServiceKrDialog(activity, terms, privacy, theme);
                    termsOfServiceKrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            // The Korean dialog's result is read from isAgree when it is
                            // dismissed, by any means, and closed or failed is reported
                            // accordingly.
                            if (termsOfServiceKrDialog.isAgree()) {
                                if (listener != null) listener.onClosed();
                            } else {
                                if (listener != null) listener.onFailed();
                            }
                            isAddedTermsOfServiceView = false;
                        }
                    });
                    termsOfServiceKrDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    termsOfServiceKrDialog.show();
                    termsOfServiceKrDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    Log.i(TAG, "termsOfService kr location : " + location);
                    if (listener != null) listener.onOpened();
                } else {
                    if (TERMS_OF_SERVICE == location) {
                        termsOfServiceDialog = new TermsOfServiceDialog(activity, termsOfServiceUrl, privacyPolicyUrl, location, theme);
                    } else if (LOCATION_INFO == location) {
                        String tos = termsOfLBSURL;
                        // The location-service dialog receives the LBS terms URL as its only
                        // document and null for the privacy one.
                        termsOfServiceDialog = new TermsOfServiceDialog(activity, tos, null, location, theme);
                    }

                    termsOfServiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            if (listener != null) {
                                // Success requires both the terms and the personal-information
                                // selections; every other combination, cancelled or not, reports
                                // onFailed.
                                if (true == termsOfServiceDialog.isSelectedTermsOfService && true == termsOfServiceDialog.isSelectedPersonal) {
                                    listener.onClosed();
                                } else if (true == termsOfServiceDialog.isSelectedTermsOfServiceCancel && true == termsOfServiceDialog.isSelectedPersonalCancel && LOCATION_INFO == location) {
                                    listener.onFailed();
                                } else {
                                    listener.onFailed();
                                }
                            }

                            isAddedTermsOfServiceView = false;
                        }
                    });
                    termsOfServiceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    termsOfServiceDialog.show();
                    termsOfServiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    Log.i(TAG, "termsOfService location : " + location);

                    if (listener != null) listener.onOpened();
                }
            }
        });
    }

    /**
     * Compares the stored plug-in version string with VERSION and stores VERSION on a mismatch, so
     * it returns true only on the first check after a change.
     */
    boolean isNewVersion(Context context) {
        String version = TosDataManager.getVersion(context);
        if (!version.equals(VERSION)) {
            TosDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }

    /*
     * Aplication Delegate
     */
    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }
        final Context context = activity.getApplicationContext();

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");

            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport("[DeepLink] DeepLink URL is null or empty", -5110100);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
            builder.setMessage(msg + " [-5110100]");
            builder.setNegativeButton(confirm, null);
            builder.create().show();
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");

            if (containsCrashReportSDK) {
                reportPlatformLogAtCrashReport("[DeepLink] Path is null or empty", -5110101);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
            builder.setMessage(msg + " [-5110101]");
            builder.setNegativeButton(confirm, null);
            builder.create().show();
            return;
        }

        switch (path) {
            case "/show":
                // tos location to show
                // showResult를 회신해야하는 경우
                final String location = uri.getQueryParameter("location");
                final String showResult = uri.getQueryParameter("showResult");
                // Every query parameter, location and showResult included, is copied into params
                // and echoed in the callback; repeated keys keep the first value, as
                // Uri.getQueryParameter returns.
                Set<String> queryList = uri.getQueryParameterNames();
                final Map<String, String> params = new HashMap<>();
                if (queryList != null && queryList.size() > 0) {
                    for (String param : queryList) {
                        params.put(param, uri.getQueryParameter(param));
                    }
                }

                Log.d(TAG, "/show location: " + location + ", showResult: " + showResult + ", params : " + params);

                try {
                    // A missing location gives parseInt(null), which throws NumberFormatException
                    // just like non-numeric text, so both reach the catch below.
                    int _location = Integer.parseInt(location);

                    // Only the purchase-limit code is accepted here; while setLocation has not run
                    // BUY_LIMIT is 0, so "location=0" matches.
                    if (_location == TermsOfService.BUY_LIMIT) {
                        String gameToken = SessionImpl.getInstance().getGameToken();
                        if (TextUtils.isEmpty(gameToken)) {
                            String message = "[DeepLink] Not Authenticated";
                            Log.w(TAG, message);

                            if (containsCrashReportSDK) {
                                reportPlatformLogAtCrashReport(message, -5111001);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String msg = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                            String confirm = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));
                            builder.setMessage(msg + " [-5111001]");
                            builder.setNegativeButton(confirm, null);
                            builder.create().show();

                            if (!TextUtils.isEmpty(showResult)) {
                                Log.d(TAG, "start showResult deepLink.");
                                params.put("errorCode", String.valueOf(-5111001));
                                // Status "2" with the error code added to params tells the caller
                                // that the page was not shown.
                                Uri callback = TosDeepLinkManager.getShowResultCallbackUri(showResult, "2", null, params);
                                TosDeepLinkManager.startDeepLink(callback);
                            }
                            return;
                        }

                        if (!buyLimitEnable()) {
                            String message = "[BUYLIMIT] Disabled";
                            Log.w(TAG, message);

                            if (containsCrashReportSDK) {
                                reportPlatformLogAtCrashReport(message, -5104002);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String msg = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                            String confirm = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));
                            builder.setMessage(msg + " [-5104002]");
                            builder.setNegativeButton(confirm, null);
                            builder.create().show();

                            if (!TextUtils.isEmpty(showResult)) {
                                Log.d(TAG, "start showResult deepLink.");
                                params.put("errorCode", String.valueOf(-5104002));
                                Uri callback = TosDeepLinkManager.getShowResultCallbackUri(showResult, "2", null, params);
                                TosDeepLinkManager.startDeepLink(callback);
                            }
                            return;
                        }

                        if (!isBuyLimitTargetCountry()) {
                            String message = "[BUYLIMIT] Not target country : " + SessionImpl.getInstance().getJoinedCountryCode();
                            Log.w(TAG, message);

                            if (containsCrashReportSDK) {
                                reportPlatformLogAtCrashReport(message, -5104003);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String msg = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                            String confirm = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));
                            builder.setMessage(msg + " [-5104003]");
                            builder.setNegativeButton(confirm, null);
                            builder.create().show();

                            if (!TextUtils.isEmpty(showResult)) {
                                Log.d(TAG, "start showResult deepLink.");
                                params.put("errorCode", String.valueOf(-5104003));
                                Uri callback = TosDeepLinkManager.getShowResultCallbackUri(showResult, "2", null, params);
                                TosDeepLinkManager.startDeepLink(callback);
                            }
                            return;
                        }

                        UIView.UIViewListener listener = new UIView.UIViewListener() {
                            @Override
                            public void onOpened() {
                                Log.d(TAG, "onDeepLink BuyLimit Opened");
                            }

                            @Override
                            public void onClosed() {
                                Log.d(TAG, "onDeepLink BuyLimit Closed");

                                if (!TextUtils.isEmpty(showResult)) {
                                    Log.d(TAG, "start showResult deepLink.");

                                    Context context = ActivityManager.getInstance().getApplicationContext();
                                    String playerId = SessionImpl.getInstance().getPlayerID();
                                    // On close the reply carries status "1" and the level the page
                                    // just stored, read back from TosDataManager.
                                    int level = TosDataManager.getBuyLimitLevel(context, playerId);

                                    Uri callback = TosDeepLinkManager.getShowResultCallbackUri(showResult, "1", String.valueOf(level), params);
                                    TosDeepLinkManager.startDeepLink(callback);
                                }
                            }

                            @Override
                            public void onFailed() {
                                Log.d(TAG, "onDeepLink BuyLimit Failed");

                                if (!TextUtils.isEmpty(showResult)) {
                                    Log.d(TAG, "start showResult deepLink.");
                                    Uri callback = TosDeepLinkManager.getShowResultCallbackUri(showResult, "2", null, params);
                                    TosDeepLinkManager.startDeepLink(callback);
                                }
                            }

                            @Override
                            public void onRewarded() {
                                Log.d(TAG, "onDeepLink BuyLimit Rewarded");
                            }
                        };
                        // Runs the same token check and level resolution as show(), so a level
                        // that needs no page closes right away and sends the "1" reply.
                        showBuyLimit(listener);
                    } else {
                        String message = "NotSupported location : " + _location;
                        Log.w(TAG, message);

                        if (containsCrashReportSDK) {
                            reportPlatformLogAtCrashReport(message, -5111102);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String msg = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                        String confirm = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));
                        builder.setMessage(msg + " [-5111102]");
                        builder.setNegativeButton(confirm, null);
                        builder.create().show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    String message = "Location is not number : " + location;
                    Log.w(TAG, message);
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport(message, -5111101);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String msg = activity.getString(Utils.getStringId(context, "nm_tos_unexpected_error"));
                    String confirm = activity.getString(Utils.getStringId(context, "nm_tos_confirm"));
                    builder.setMessage(msg + " [-5111101]");
                    builder.setNegativeButton(confirm, null);
                    builder.create().show();
                }
                break;
            case "/buylimit/level":
                // buylimit level send to host
                final String host = uri.getQueryParameter("host");
                Log.d(TAG, "/buylimit/level host: " + host);

                if (TextUtils.isEmpty(host)) {
                    Log.w(TAG, "host is null or empty.");

                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport("[DeepLink] Not Found Host", -5112101);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
                    String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
                    builder.setMessage(msg + " [-5112101]");
                    builder.setNegativeButton(confirm, null);
                    builder.create().show();
                    return;
                }

                Set<String> _queryList = uri.getQueryParameterNames();
                final Map<String, String> _params = new HashMap<>();
                if (_queryList != null && _queryList.size() > 0) {
                    for (String param : _queryList) {
                        _params.put(param, uri.getQueryParameter(param));
                    }
                }

                RequestBuyLimitLevelListener reqListener = new RequestBuyLimitLevelListener() {
                    @Override
                    public void onReceived(int level) {
                        // Whatever requestBuyLimitLevel resolves, including 0 for a disabled limit
                        // or a non-targeted country and -1 for showing the page, is sent to the
                        // host with the echoed query parameters.
                        Uri callback = TosDeepLinkManager.getLimitLevelUri(host, level, _params);
                        TosDeepLinkManager.startDeepLink(callback);
                    }
                };
                requestBuyLimitLevel(reqListener);
                break;
            case "/buylimit/isshow":
                // is show callback to host
                final String host2 = uri.getQueryParameter("host");
                Log.d(TAG, "/buylimit/isshow host: " + host2);

                if (TextUtils.isEmpty(host2)) {
                    Log.w(TAG, "host is null or empty.");

                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport("[DeepLink] Not Found Host", -5113101);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
                    String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
                    builder.setMessage(msg + " [-5113101]");
                    builder.setNegativeButton(confirm, null);
                    builder.create().show();
                    return;
                }

                Set<String> _queryList2 = uri.getQueryParameterNames();
                final Map<String, String> _params2 = new HashMap<>();
                if (_queryList2 != null && _queryList2.size() > 0) {
                    for (String param : _queryList2) {
                        _params2.put(param, uri.getQueryParameter(param));
                    }
                }

                // Computed from settings alone, with no network call and no check of the stored
                // level.
                boolean result = false;
                if (buyLimitEnable() && isBuyLimitTargetCountry()) {
                    result = true;
                }
                Uri callback = TosDeepLinkManager.getIsShowUri(host2, result, _params2);
                TosDeepLinkManager.startDeepLink(callback);
                break;
            default:
                Log.w(TAG, "undefined path.");

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport("[DeepLink] Undefined path : " + path, -5110102);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
                String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
                builder.setMessage(msg + " [-5110102]");
                builder.setNegativeButton(confirm, null);
                builder.create().show();
                break;
        }
    }



    /*
     * API ==============================================================================
     */
    public interface Action {
        int BUY_LIMIT_LEVEL = 1;
        int GET_COPPA_STATUS = 2;
    }

    public interface TermsOfServiceListener {
        int BUY_LIMIT_LEVEL = Action.BUY_LIMIT_LEVEL;
        int GET_COPPA_STATUS = Action.GET_COPPA_STATUS;

        void onReceived(int api, Map<String, Object> parameters);
    }

    /**
     * Logs the call and delegates; returns false and keeps the current listener when given null.
     */
    public static boolean setTermsOfServiceListener(TermsOfServiceListener termsOfServiceListener) {
        Log.APICalled("boolean TermsOfService.setTermsOfServiceListener()", "Parameters\nlistener : " + termsOfServiceListener);
        boolean result = getInstance().setTermsOfServiceListenerInternal(termsOfServiceListener);
        String returnValue = "result : " + result;
        Log.d(TAG, returnValue);
        Log.APIReturn("boolean TermsOfService.setTermsOfServiceListener()", returnValue);
        return result;
    }

    /**
     * Returns false when no listener is set, true after removing one.
     */
    public static boolean removeTermsOfServiceListener() {
        Log.APICalled("boolean TermsOfService.removeTermsOfServiceListener()", null);
        boolean result = getInstance().removeTermsOfServiceListenerInternal();
        String returnValue = "result : " + result;
        Log.d(TAG, returnValue);
        Log.APIReturn("boolean TermsOfService.removeTermsOfServiceListener()", returnValue);
        return result;
    }

    /**
     * Starts an asynchronous request and returns at once. 1 means accepted with the result to come
     * through the listener, -1 means BUY_LIMIT_LEVEL was called without a game token, and -999
     * means an unknown api.
     */
    public static int execute(int api, Map<String, Object> parameters) {
        String params = "Parameters\naction : " + api + ", map : " + parameters;
        Log.APICalled("int Profile.execute", params);
        Log.d(TAG, params);
        int result = getInstance().executeInternal(api, parameters);
        String returnValue = "result : " + result;
        Log.d(TAG, returnValue);
        Log.APIReturn("int Profile.execute", returnValue);
        return result;
    }

    /**
     * Only one listener is held; each successful set replaces the previous one.
     */
    private TermsOfServiceListener termsOfServiceListener;

    private boolean setTermsOfServiceListenerInternal(TermsOfServiceListener termsOfServiceListener) {
        if (termsOfServiceListener == null) {
            return false;
        }

        this.termsOfServiceListener = termsOfServiceListener;
        Log.v(TAG, "TermsOfServiceListener was set : " + termsOfServiceListener);
        return true;
    }

    private boolean removeTermsOfServiceListenerInternal() {
        if (termsOfServiceListener == null) {
            return false;
        }
        termsOfServiceListener = null;
        Log.v(TAG, "TermsOfServiceListener removed");
        return true;
    }

    /**
     * Results are dropped when no listener is set at the time of the call; otherwise delivery is
     * posted to the main thread.
     */
    private void responseExecute(final int api, final Map<String, Object> params) {
        if (termsOfServiceListener == null) {
            Log.v(TAG, "'termsOfServiceListener' is null");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                String parameters = "action : " + api + ", map " + params;
                Log.d(TAG, "onReceived_callback " + parameters);
                Log.APICallback("void TermsOfService.TermsOfServiceListener.onReceived()", parameters);
                termsOfServiceListener.onReceived(api, params);
            }
        });
    }

    /**
     * BUY_LIMIT_LEVEL resolves the level through requestBuyLimitLevel, which may use the network,
     * and replies with {"buyLimitLevel": level}. GET_COPPA_STATUS replies with the stored status
     * only, as {"coppaStatus": status}, with no server request. Both replies go through
     * responseExecute.
     */
    private int executeInternal(int api, Map<String, Object> parameters) {
        switch (api) {
            case TermsOfServiceListener.BUY_LIMIT_LEVEL: {
                String gameToken = SessionImpl.getInstance().getGameToken();
                if (TextUtils.isEmpty(gameToken)) {
                    Log.w(TAG, "[BUY_LIMIT_LEVEL] Not be signIn");
                    return -1;
                }

                // Level resolution starts from the main thread; its network reply arrives later
                // and is handed to responseExecute, which posts again before calling the listener.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestBuyLimitLevel(new RequestBuyLimitLevelListener() {
                            @Override
                            public void onReceived(int level) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("buyLimitLevel", level);
                                responseExecute(TermsOfServiceListener.BUY_LIMIT_LEVEL, params);
                            }
                        });
                    }
                });
                return 1;
            }

            case TermsOfServiceListener.GET_COPPA_STATUS: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int status = getCoppaStatus();
                        Map<String, Object> params = new HashMap<>();
                        params.put("coppaStatus", status);
                        responseExecute(TermsOfServiceListener.GET_COPPA_STATUS, params);
                    }
                });
                return 1;
            }

            default:
                return -999; //No implement.
        }
    }

}
