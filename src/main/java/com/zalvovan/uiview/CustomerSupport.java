/*
 * Provides a single shared customer-support screen that builds a web page URL from session, device
 * and channel data and shows it in a CustomerSupportDialog. The host opens it through show(),
 * which runs showConsult, or through deep links to onDeepLink with the paths /show, /close and
 * /callback. Both paths check the INTERNET permission, the session's consultUrl and the game token
 * before getConsultUrl builds the URL, and showCustomerSupportDialog then creates the dialog on
 * the main thread. Shared state is the open dialog, the wrapped listener, the pending callback
 * link and the saved screen orientation, which onCreatedSession captures and dismissal restores.
 * The public page numbers stay zero until setLocation shifts them by its offset.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.customersupport.CustomerSupportDataManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDeepLinkManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements both the host's UI view plugin contract and its deep-link contract, so lifecycle
 * calls and deep links both reach the same singleton.
 */
public class CustomerSupport implements IUIView, IDeepLink {
    public static final String VERSION = "1.4.2.4002.1";
    private static final String TAG = CustomerSupport.class.getName();

    /**
     * Public page numbers, each equal to its LOC_ index plus the offset given to setLocation; with
     * offset 10, HOME is 10, FAQ 11, INQUIRY 12, GUIDE 13 and INQUIRY_HISTORY 14.
     */
    public static int HOME;
    public static int FAQ; // FAQ Page
    public static int INQUIRY; // Inquiry Page
    public static int GUIDE; // Guide Page
    public static int INQUIRY_HISTORY; // Inquiry History Page
    private static int DEFAULT_LOCATION = 0;

    /**
     * Zero-based indexes into CUSTOMER_SUPPORT_PAGE_NAMES; getPageName subtracts the offset to get
     * back to them.
     */
    private static final int LOC_HOME = 0;
    private static final int LOC_FAQ = 1;
    private static final int LOC_INQUIRY = 2;
    private static final int LOC_GUIDE = 3;
    private static final int LOC_INQUIRY_HISTORY = 4;

    /**
     * Order must match the LOC_ constants: index 2, INQUIRY, is sent to the page as "consult", and
     * index 4, INQUIRY_HISTORY, as "myList".
     */
    private static final String CUSTOMER_SUPPORT_PAGE_NAMES[] = {"home", "faq", "consult", "guide", "myList"};

    /**
     * gameCode and pinId are refreshed by initializeConsult and read by getConsultUrl, so the
     * permission check must run before the URL is built.
     */
    private String gameCode;
    private String consultType = "SDTY0003";
    private String pinId;
    private String partnerCode = "zalvovan";

    private final String osType = "DVTY0001";
    private String mobileNumber;

    private CustomerSupportViewConfiguration configuration;

    private CustomerSupportDialog customerSupportDialog;

    /**
     * Static, captured in onCreatedSession; reapplied when rotation is not enabled and again when
     * the dialog is dismissed.
     */
    private static int savedOrientation;
    /**
     * Set only by showConsult and cleared by its own onClosed; the /callback deep link fires it.
     */
    private UIView.UIViewListener savedListener;
    private boolean useOrientation;
    /**
     * Holds the callback query value of a /show deep link until the dialog closes or a /close link
     * arrives; getCallback exposes it.
     */
    private String callbackKit = null;


    private CustomerSupport() {
        android.util.Log.i(TAG, "[Plug-in Version] CustomerSupport : " + VERSION);

        // 기본값으로 회전 처리를 한다
        useOrientation = true;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that single creation thread-safe.
     */
    private static class CustomerSupportHolder {
        static final CustomerSupport instance = new CustomerSupport();
    }

    public static CustomerSupport getInstance() {
        return CustomerSupportHolder.instance;
    }

    /**
     * CustomerSupport에서 자동으로 화면 회전을 바꿀지에 대한 값을 설정
     *
     * @param useOrientation true : 현재 화면 회전을 저장 후 CustomerSupport창이 열리면, 설정에서 회전을 허용한 경우 CustomerSupport는 Sensor로 회전을 받습니다. CustomerSupport창이 닫히면 저장되었던 화면 회전으로 조정
     *                       false : CustomerSupport 창이 열려도 현재 CustomerSupport 회전을 유지
     */
    public void setUseOrientation(boolean useOrientation) {
        Log.d(TAG, "setUseOrientation " + useOrientation);
        this.useOrientation = useOrientation;
    }

    /**
     * 게임별 CustomerSupport UI의 관련 설정 적용
     *
     * @param configuration - CustomerSupport View Configuration
     */
    public static void setViewConfiguration(CustomerSupportViewConfiguration configuration) {
        StringBuilder parameters = new StringBuilder();
        parameters.append("Parameters\n");
        parameters.append("configuration : ").append(configuration);
        Log.APICalled("void CustomerSupport.setViewConfiguration()", parameters.toString());
        Log.d(TAG, parameters.toString());
        // A null value is allowed; show and onDeepLink build a default configuration when none is
        // set.
        CustomerSupport.getInstance().configuration = configuration;
    }

    @Override
    public void setLocation(int offset, int length) {
        // The length argument is not used; only the offset moves the five page numbers, which
        // change for every caller because they are static.
        DEFAULT_LOCATION = offset;
        HOME = LOC_HOME + DEFAULT_LOCATION;
        FAQ = LOC_FAQ + DEFAULT_LOCATION;
        INQUIRY = LOC_INQUIRY + DEFAULT_LOCATION;
        GUIDE = LOC_GUIDE + DEFAULT_LOCATION;
        INQUIRY_HISTORY = LOC_INQUIRY_HISTORY + DEFAULT_LOCATION;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        // The default is built once and kept, so later calls reuse it.
        if (configuration == null) {
            configuration = new CustomerSupportViewConfiguration.Builder().build();
        }

        // The activity may be null here; showConsult then reports onFailed instead of opening
        // anything.
        Activity activity = ActivityManager.getInstance().getActivity();
        showConsult(activity, location, configuration, listener);
    }

    @Override
    public void close() {
        // The dialog's dismiss listener clears the field, so a second close finds null and does
        // nothing.
        if (customerSupportDialog != null) {
            customerSupportDialog.close();
        }
    }

    @Override
    public void onResume() {
        // Forwarded only while the dialog is visible; a created but hidden dialog gets no resume
        // or pause.
        if (customerSupportDialog != null && customerSupportDialog.isShowing()) {
            customerSupportDialog.onResume();
        }
    }


    @Override
    public void onPause() {
        if (customerSupportDialog != null && customerSupportDialog.isShowing()) {
            customerSupportDialog.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (customerSupportDialog != null) {
            customerSupportDialog.close();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (customerSupportDialog != null && customerSupportDialog.isShowing()) {
            customerSupportDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code handled by the customer support dialog
        if (requestCode == 40828) {
            if (customerSupportDialog != null) {
                customerSupportDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onUpdatedSession(int state) {

    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onCreatedSession() {
        Activity activity = ActivityManager.getInstance().getActivity();
        Context context = ActivityManager.getInstance().getApplicationContext();
        // isNewVersion stores the current VERSION when it differs, so the new-version log is sent
        // once per version change.
        if (isNewVersion(context)) {
            CustomerSupportLog.sendNewVersion("CustomerSupport", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        // Records the host's orientation before any dialog changes it, so dismissal can put it
        // back.
        savedOrientation = activity.getRequestedOrientation();
    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Shows the localized generic error text with the code in brackets, for example "...
     * [-5510100]"; a missing string resource is caught and nothing is shown, and a finishing
     * activity gets no dialog.
     */
    private void showAlertDialog(Activity activity, String errorCode) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            String errorMessage = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_unexpected_error"));
            String positiveText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));
            alert.setMessage(errorMessage + " [" + errorCode + "]");
            alert.setPositiveButton(positiveText, null);

            if (!activity.isFinishing()) {
                alert.create().show();
            }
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

        // Each failed check shows its own error code and returns, so the codes tell apart a
        // missing URI, empty path, missing consult URL, bad location, failed permission check and
        // missing token.
        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5510100");
            return;
        }

        String path = uri.getPath();

        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5510101");
            return;
        }

        switch (path) {
            case "/show":
                // Any of these may be null; a null or non-numeric location makes parseInt throw,
                // which is caught below as a wrong location.
                String location = uri.getQueryParameter("location");
                String callback = uri.getQueryParameter("callback");
                String close = uri.getQueryParameter("close");
                Log.d(TAG, "/show location: " + location + ", callback: " + callback + ", close: " + close);

                try {
                    // Checks run in this order: consult URL, location, permission, token; the
                    // first that fails decides the error code shown.
                    String sessionConsultUrl = SessionImpl.getInstance().getUrl("consultUrl");
                    if (TextUtils.isEmpty(sessionConsultUrl)) {
                        Log.w(TAG, "consultUrl is null or empty");
                        showAlertDialog(activity, "-5511002");
                        return;
                    }

                    int loc = Integer.parseInt(location);
                    // The value must equal one of the five page numbers; with offset 0, "2" passes
                    // as INQUIRY and "7" fails.
                    if (loc != HOME && loc != FAQ && loc != INQUIRY && loc != GUIDE && loc != INQUIRY_HISTORY) {
                        Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5511101");
                        return;
                    }

                    // Besides checking the permission, this fills gameCode and pinId, which
                    // getConsultUrl reads next.
                    if (!initializeConsult(activity.getApplicationContext())) {
                        Log.w(TAG, "invalid configuration.");
                        showAlertDialog(activity, "-5511102");
                        return;
                    }

                    if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                        Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-5510001");
                        return;
                    }

                    // Unlike showConsult, this path skips the once-a-day suppression check and
                    // always opens the dialog.
                    String consultUrl = getConsultUrl(activity.getApplicationContext(), sessionConsultUrl, loc);
                    Log.d(TAG, "url: " + consultUrl);

                    if (configuration == null) {
                        configuration = new CustomerSupportViewConfiguration.Builder().build();
                    }

                    // Kept so getCallback can report the callback while the dialog is open; the
                    // close and /close paths reset it.
                    callbackKit = callback;

                    final String fCloseKit = close;
                    final String fCallbackKit = callback;

                    // The close link is launched before the dialog is shown, not when it closes.
                    if (!TextUtils.isEmpty(fCloseKit)) {
                        Log.d(TAG, "start close deeplink.");
                        Uri closeUri = CustomerSupportDeepLinkManager.getCloseUri(fCloseKit);
                        CustomerSupportDeepLinkManager.startDeepLink(closeUri);
                    }

                    // This listener is not stored in savedListener, so a /callback link reaches
                    // only a listener left by an earlier showConsult.
                    showCustomerSupportDialog(activity, consultUrl, configuration, new UIView.UIViewListener() {
                        @Override
                        public void onOpened() {
                            Log.d(TAG, "onDeepLink CustomerSupport Opened");
                        }

                        @Override
                        public void onClosed() {
                            Log.d(TAG, "onDeepLink CustomerSupport Closed");

                            // The callback link is started only on close and only when the /show
                            // link carried one.
                            if (!TextUtils.isEmpty(fCallbackKit)) {
                                Log.d(TAG, "start callback deeplink.");
                                Uri callbackUri = CustomerSupportDeepLinkManager.getCallbackUri(fCallbackKit);
                                CustomerSupportDeepLinkManager.startDeepLink(callbackUri);
                            }

                            callbackKit = null;
                        }

                        @Override
                        public void onFailed() {
                            Log.d(TAG, "onDeepLink CustomerSupport Failed");
                        }

                        @Override
                        public void onRewarded() {
                            Log.d(TAG, "onDeepLink CustomerSupport Rewarded");
                            // A rewarded link is started on every reward, with no check on the
                            // /show parameters.
                            Uri rewardedUri = CustomerSupportDeepLinkManager.getRewardedUri();
                            CustomerSupportDeepLinkManager.startDeepLink(rewardedUri);
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5511101");
                }
                break;
            case "/close":
                // Dismissal triggers the dismiss listener, which restores the orientation and
                // clears customerSupportDialog.
                if (customerSupportDialog != null) {
                    customerSupportDialog.dismiss();
                }

                callbackKit = null;
                break;
            case "/callback":
                // The saved listener's onClosed clears savedListener and callbackKit, so a second
                // /callback link finds null and does nothing.
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            default:
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5510102");
                break;
        }

    }

    /**
     * 추가된 DeepLink에 대하여 Callback을 전달
     *
     * @return Callback String
     */
    public String getCallback() {
        // Non-null only between a /show link that carried a callback and the close of that dialog
        // or a /close link.
        return callbackKit;
    }


    /**
     * 신규 버전 여부 확인
     *
     * @param context Context
     * @return boolean
     * <code>true : 신규 버전</code>
     * <code>false : 구 버전</code>
     */

    boolean isNewVersion(Context context) {
        String prevVersion = CustomerSupportDataManager.getVersion(context);

        // A differing stored value is overwritten with VERSION and reported as new; a matching one
        // returns false and writes nothing.
        if (!prevVersion.equals(VERSION)) {
            CustomerSupportDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    private void showConsult(final Activity activity, int location, final CustomerSupportViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {

        // Each failed precondition calls onFailed, when a listener is given, and returns without
        // showing anything.
        if (activity == null) {
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        if (!initializeConsult(activity.getApplicationContext())) {
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        String consultUrl = SessionImpl.getInstance().getUrl("consultUrl");
        if (TextUtils.isEmpty(consultUrl)) {
            Log.e(TAG, "consultUrl: " + consultUrl);
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        } else if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.w(TAG, "not authenticated.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }
        Log.d(TAG, "consultUrl: " + consultUrl);

        String modifyUrl = getConsultUrl(activity.getApplicationContext(), consultUrl, location);
        Log.d(TAG, "url: " + modifyUrl);

        // Looks up a stored date string keyed by the full page URL, so a different location or
        // parameter set has its own record.
        String transactionDate = CustomerSupportDataManager.loadTransactions(activity.getApplicationContext(), modifyUrl);

        // Today's date is formatted as yyyyMMdd and compared as a string with the stored value.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date currentDate = new Date();
        String date = dateFormatter.format(currentDate);


        // A match means the page was suppressed for today: the caller gets onClosed without any
        // onOpened and no dialog is created.
        if (transactionDate.equals(date)) {
            Log.i(TAG, "Not Show Today");
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }
        } else {
            // The wrapper clears savedListener and callbackKit on close before passing the event
            // on, and passes the other events through unchanged.
            savedListener = new UIView.UIViewListener() {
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

            showCustomerSupportDialog(activity, modifyUrl, configuration, savedListener);
        }

    }

    private boolean initializeConsult(Context context) {
        boolean isValid = true;
        // Only the INTERNET permission is checked; when it is missing the manifest hint is logged
        // and false is returned.
        boolean requiredInternetPermission = Utils.checkPermission(context, "android.permission.INTERNET");
        StringBuffer sb = new StringBuffer();

        if (!requiredInternetPermission) {
            sb.append("Permission Denied\n");
            sb.append("Please Check AndroidManifest\n");
            sb.append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
            isValid = false;
        }

        if (!isValid) {
            Log.i(TAG, sb.toString());
        } else {
            // Refreshed on every successful check so a changed game code or player ID reaches the
            // next URL.
            gameCode = com.zalvovan.Configuration.getGameCode();
            pinId = SessionImpl.getInstance().getPlayerID();
        }

        return isValid;
    }

    private void showCustomerSupportDialog(final Activity activity, final String url, final CustomerSupportViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        // The view event is logged on the caller's thread, before the dialog work is posted.
        CustomerSupportLog.showConsultView();
        // Orientation changes and dialog creation must run on the main thread, so the work is
        // posted to the main looper whatever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "useOrientation :" + useOrientation);

                if (useOrientation) {
                    Log.d(TAG, "change Android Orientation");
                    // With rotation enabled the dialog follows the sensor; otherwise, or with no
                    // configuration, the orientation from onCreatedSession is applied.
                    if (configuration == null || !configuration.isUseRotation()) {
                        activity.setRequestedOrientation(savedOrientation);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }

                // Cookies are set before the dialog is created so its web page loads with them.
                Map<String, String> cookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, cookies);
                // API 21 and later use the Material theme without an action bar; older releases
                // use the translucent theme without a title bar.
                int themeId = Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_NoActionBar : android.R.style.Theme_Translucent_NoTitleBar;
                Log.d(TAG, "consultUrl : " + url);
                customerSupportDialog = new CustomerSupportDialog(activity, themeId, url, configuration, uiViewListener);
                // Restores orientation on the activity ActivityManager returns at dismiss time,
                // and clears the field so close, onResume and onPause stop reaching a dead dialog.
                customerSupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (useOrientation) {
                            Log.d(TAG, "restore saved Orientation");
                            ActivityManager.getInstance().getActivity().setRequestedOrientation(savedOrientation);
                        }
                        customerSupportDialog = null;
                    }
                });

                // A finishing activity cannot host the dialog, so the listener gets onFailed
                // instead.
                if (!activity.isFinishing()) {
                    // The window is shown while not focusable and made focusable right after, a
                    // common way to keep the activity's system UI visibility from being reset when
                    // the dialog appears.
                    customerSupportDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    customerSupportDialog.show();
                    customerSupportDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    // onOpened fires right after show on the main thread, not when the page
                    // finishes loading.
                    if (uiViewListener != null) {
                        uiViewListener.onOpened();
                    }
                } else if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }
        });
    }

    /**
     * Appends every value through Uri.encode except the keys taken from NetworkExtensionCache,
     * which go in as they are.
     */
    private String getConsultUrl(Context context, String url, int location) {

        String countryCode = SessionImpl.getInstance().getCountryCode();

        // Configuration에 Language 가 없을 경우, 기본 Locale로 설정
        String locale = ConfigurationImpl.getInstance().getLanguage();
        if (TextUtils.isEmpty(locale)) {
            locale = Locale.getDefault().toString();
        }

        String deviceVersion = Build.VERSION.RELEASE;
        String gameVersion = Utils.getAppVersion(context);
        String deviceName = Build.MODEL;

        StringBuffer redirectUrl = new StringBuffer();
        redirectUrl.append(url);

        // A "?" is appended, so the session URL must carry no query of its own.
        redirectUrl.append("?urlparam=");
        redirectUrl.append(Uri.encode(getPageName(location)));
        redirectUrl.append("&gameCode=");
        redirectUrl.append(Uri.encode(gameCode));
        redirectUrl.append("&consultType=");
        redirectUrl.append(Uri.encode(consultType));
        // The same player ID is sent under four parameter names.
        redirectUrl.append("&consultUserPinId=");
        redirectUrl.append(Uri.encode(pinId));
        redirectUrl.append("&pinId=");
        redirectUrl.append(Uri.encode(pinId));
        redirectUrl.append("&nickName=");
        redirectUrl.append(Uri.encode(pinId));
        redirectUrl.append("&userId=");
        redirectUrl.append(Uri.encode(pinId));

        redirectUrl.append("&partnerCode=");
        redirectUrl.append(Uri.encode(partnerCode));
        redirectUrl.append("&osType=");
        redirectUrl.append(Uri.encode("DVTY0001"));
        redirectUrl.append("&osVersion=");
        redirectUrl.append(Uri.encode(deviceVersion));
        redirectUrl.append("&gameVersion=");
        redirectUrl.append(Uri.encode(gameVersion));
        redirectUrl.append("&lcCountry=");
        redirectUrl.append(Uri.encode(countryCode));
        redirectUrl.append("&lcLocale=");
        redirectUrl.append(Uri.encode(locale));
        redirectUrl.append("&device=");
        redirectUrl.append(Uri.encode(deviceName));

        // A JSON-like object of channel IDs, or an empty string when no channel has one.
        String channelUserIDList = getChannelUserIDList();
        redirectUrl.append("&channelUserId=");
        redirectUrl.append(Uri.encode(channelUserIDList));

        // 닉네임 사용
        redirectUrl.append("&nickNameOpenFlag=1");

        // MobileNumber 값이 있다면 설정
        if (!TextUtils.isEmpty(mobileNumber)) {
            redirectUrl.append("&mobileNumber=");
            redirectUrl.append(Uri.encode(mobileNumber));
        }

        // 마켓 정보 추가
        redirectUrl.append("&store=");
        redirectUrl.append(Uri.encode(com.zalvovan.Configuration.getMarket()));
        redirectUrl.append("&sdkVer=");
        redirectUrl.append(Uri.encode(com.zalvovan.Configuration.getSDKVersion()));
        redirectUrl.append("&nmlocalizedlevel=");
        redirectUrl.append(Uri.encode(com.zalvovan.Configuration.getLocalizedLevel()));

        // 기타 정보 추가
        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        // Extra parameters from the network extension cache are appended last, after all fixed
        // ones.
        if (keySet != null) {
            for (String key : keySet) {
                String value = NetworkExtensionCache.getInstance().get(key);
                redirectUrl.append("&").append(key);
                redirectUrl.append("=");
                redirectUrl.append(Uri.encode(value));
            }
        }

        return redirectUrl.toString();
    }

    private String getPageName(int location) {
        // Accepts offset through INQUIRY_HISTORY; with offset 10, location 12 gives index 2,
        // "consult", and anything outside the range returns null.
        if (DEFAULT_LOCATION <= location && INQUIRY_HISTORY >= location) {
            return CUSTOMER_SUPPORT_PAGE_NAMES[location - DEFAULT_LOCATION];
        }

        return null;
    }

    /**
     * Builds a JSON-like object of channel keys and IDs, skipping empty IDs; keys a to "1", b to
     * "" and c to "3" give {"a":"1","c":"3"}.
     */
    private String getChannelUserIDList() {
        StringBuilder builder = new StringBuilder();

        Set<String> keySet = ChannelManager.getInstance().getChannelKeys();
        if (keySet != null) {
            for (String key : keySet) {
                String channelUserId = ChannelManager.getInstance().getChannelID(key);
                if (TextUtils.isEmpty(channelUserId)) continue;

                // The first entry opens the brace and quote; each later one closes the previous
                // value's quote and adds a comma.
                if (builder.length() == 0) {
                    builder.append("{\"");
                } else {
                    builder.append("\",\"");
                }

                builder.append(key);
                builder.append("\":\"");
                builder.append(channelUserId);
            }
        }

        // The closing quote and brace are added only when an entry was written, so with no channel
        // IDs the result is "".
        if (builder.length() != 0) {
            builder.append("\"}");
        }
        return builder.toString();
    }
}
