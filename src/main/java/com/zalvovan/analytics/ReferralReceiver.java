/*
 * Handles the install-referrer broadcast that the Play Store sends after an install, and builds
 * the market URLs that carry such a referrer. onReceive first forwards the intent to the app's
 * other receivers for the same action, then URL-decodes the "referrer" extra. It keeps only data
 * containing a fixed service marker, splits it into key/value pairs and stores any adKey through
 * SessionDataManager. If the SessionImpl singleton is already initialized, it then triggers
 * sendInstall. makeReferralUrl does the reverse: it encodes a marker and adKey into a referrer
 * parameter that onReceive can later parse.
 */
package com.zalvovan.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.storage.SessionDataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 구글 플레이로부터 com.android.vending.INSTALL_REFERRER 값을 받아오기위한 class<br>
 */
public class ReferralReceiver extends BroadcastReceiver {

    private static final int BEFORE = 1;
    private static final int AFTER = 2;
    private static final int NONE = 0;
    private static final String REFERRAL_RECEIVER_PREF = "referral_receiver_data";
    /**
     * 로그인 광고 코드
     */
    static final int LOGIN_DETAIL_ID = 12;
    /**
     * 실행 광고 코드
     */
    static final int START_DETAIL_ID = 11;
    /**
     * 프로모션 코드
     */
    static final int PROMOTION = 102;
    /**
     * TAG
     */
    static final String TAG = "REFERRER";
    /**
     * login
     */
    private static final String LOGIN = "login";
    /**
     * start
     */
    private static final String START = "start";
    private static final String[] EXPECTED_PARAMETERS = {"serviceName", "serviceVersion", "serviceLocale", "category", "key", "referralGameCode",
            "installGameCode"};

    /**
     * Kept per receiver instance, so one instance forwards a broadcast at most once, however many
     * times onReceive runs on it.
     */
    private boolean isSendOtherBroadcastReceiver = false;

    boolean isSendOtherBroadcastReceiver() {
        return isSendOtherBroadcastReceiver;
    }

    void setSendOtherBroadcastReceiver(boolean isSendOtherBroadcastReceiver) {
        this.isSendOtherBroadcastReceiver = isSendOtherBroadcastReceiver;
    }

    /**
     * 같은 패키지의 다른 INSTALL_REFERRER 리시버에 한 번만 intent를 전달한다.
     *
     * @param context
     * @param intent
     */
    private void sendOtherBroadcastReceiver(Context context, Intent intent) {
        if (isSendOtherBroadcastReceiver()) {
            Log.v(TAG, "already sent.");
            return;
        }
        // The flag is set before the context and receiver checks, so an attempt that returns early
        // still counts as the one forwarding.
        setSendOtherBroadcastReceiver(true);

        Log.v(TAG, "sendOtherBroadcastReceiver. start");
        if (context == null) {
            Log.e(TAG, "sendOtherBroadcastReceiver. context is null");
            return;
        }

        // This lists receivers for the install-referrer action across all installed packages; the
        // loop below narrows them to this app.
        List<ResolveInfo> receivers = context.getPackageManager()
                .queryBroadcastReceivers(new Intent("com.android.vending.INSTALL_REFERRER"), 0);
        if (receivers == null) {
            Log.v(TAG, "sendOtherBroadcastReceiver. receivers is null");
            return;
        }

        for (ResolveInfo resolveInfo : receivers) {
            String action = intent.getAction();
            // The receiver must be in this app's package, the incoming action must match, and it
            // must not be this class itself. Skipping this class stops it from calling itself over
            // and over.
            if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())
                    && "com.android.vending.INSTALL_REFERRER".equals(action)
                    && !getClass().getName().equals(resolveInfo.activityInfo.name)) {
                Log.v(TAG, "trigger onReceive: class: " + resolveInfo.activityInfo.name);
                try {
                    // Each receiver is built through its no-argument constructor and called
                    // directly. Catching Throwable keeps a failing receiver from stopping the
                    // rest, or the referral handling after it.
                    BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(resolveInfo.activityInfo.name).newInstance();
                    receiver.onReceive(context, intent);
                } catch (Throwable throwable) {
                    Log.e(TAG, "error in BroadcastReceiver " + resolveInfo.activityInfo.name + throwable);
                }
            }
        }
        Log.v(TAG, "sendOtherBroadcastReceiver. end");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "ReferralReceiver onReceive. start");
        // Forwarding runs before any extras or referrer checks, so other receivers get the intent
        // even when this one later ignores it.
        sendOtherBroadcastReceiver(context, intent);

        Bundle data = intent.getExtras();
        if (data == null) {
            Log.d(TAG, "empty data");
            return;
        }
        Log.d(TAG, "ReferralReceiver onReceive : " + data);

        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            Log.d(TAG, "this is not the right intent");
            return;
        }

        String referralUrl = data.getString("referrer");
        if (referralUrl == null || referralUrl.length() == 0) {
            Log.d(TAG, "empty referrer");
            return;
        }

        String referralData;
        try {
            // Malformed percent escapes throw IllegalArgumentException; in both failure cases
            // nothing is stored.
            referralData = URLDecoder.decode(referralUrl, "UTF-8");
            Log.d(TAG, "referrer data : " + referralData);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
            return;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "invalid referrer encoding : " + e.getMessage());
            return;
        }

        /**
         * ZalvovanS 데이터가 있는지 확인한다.
         */
        if (!referralData.contains("netmarbles")) {
            Log.d(TAG, "is not ZalvovanS game");
            return;
        }

        // Pairs are split on "&" and then "=". For example, "a=1&b=&c=2=3" gives a→1 and c→2. Here
        // "b=" splits to one element and is skipped, and the "3" after a second "=" is dropped. A
        // repeated key keeps its last value.
        Map<String, String> referralMap = new HashMap<String, String>();
        String[] parameters = referralData.split("&");
        for (String parameter : parameters) {
            String[] oneItem = parameter.split("=");
            // 값이 없는 항목은 건너뛴다.
            if (oneItem.length < 2) {
                continue;
            }
            referralMap.put(oneItem[0], oneItem[1]);
        }

        if (referralMap.containsKey("adKey")) {
            String adKey = referralMap.get("adKey");
            Log.d(TAG, "adKey contains. adKey : " + adKey);

            // The adKey is saved before the session is checked, so it is kept even when the
            // install cannot be sent yet.
            SessionDataManager.setAdKey(context, adKey);
            SessionImpl session = SessionImpl.getInstance();
            SessionStatus sessionStatus = session.getStatus();
            if (sessionStatus == null) {
                Log.e(TAG, "sessionStatus is null.");
                return;
            }
            Log.v(TAG, "sessionStatus : " + sessionStatus);

            // The comparison uses the numeric status values, so any status at or past INITIALIZED
            // sends the install right away. Below that, only the stored key remains.
            if (sessionStatus.getValue() >= SessionStatus.INITIALIZED.getValue()) {
                Log.v(TAG, "sessionStatus is initialized. sendInstall");
                session.sendInstall();
            }
        }

        Log.d(TAG, "ReferralReceiver onReceive. end");
    }

    /**
     * @param googleMarketGamePackageName
     * @param iid
     * @return
     */
    public static String makeReferralUrl(String googleMarketGamePackageName, int iid) {

        // A null input is returned unchanged, as is any value without the market scheme.
        if (googleMarketGamePackageName == null) {
            return googleMarketGamePackageName;
        }

        /**
         * googleMarketGamePackageName이 market이면 referrer 변수를 추가한다. 그렇지 않으면 입력한 값을 그대로 리턴.
         */
        if (!googleMarketGamePackageName.contains("market://")) {
            Log.d(TAG, "google market이 아니므로 referrer를 추가하지 않습니다.");
            return googleMarketGamePackageName;
        }

        /**
         * scheme://package?query referrer를 만들때는 &만으로 붙인다.
         */
        StringBuffer referrer = new StringBuffer();
        // With iid 7, this builds the marker pair followed by "&adKey=7". The adKey is the key
        // onReceive looks up after decoding.
        referrer.append("serviceName=netmarbles&adKey=");
        referrer.append(iid);

        String referrerData = referrer.toString();

		/*
         * referrerData를 encode한다.
		 */
        try {
            // Encoding turns the inner "=" and "&" into %3D and %26, so the whole string becomes
            // one referrer value. If encoding fails, the unencoded text from the line above is
            // used.
            referrerData = URLEncoder.encode(referrer.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder referralUrl = new StringBuilder();
        referralUrl.append(googleMarketGamePackageName).append("&referrer=").append(referrerData);
        Log.d(TAG, "referralUrl : " + referralUrl);

        return referralUrl.toString();
    }
}
