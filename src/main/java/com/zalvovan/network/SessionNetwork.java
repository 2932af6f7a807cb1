/*
 * Builds and sends the session's HTTP calls. Sign-in, token refresh and the three OTP calls each
 * turn an info holder or plain arguments into a parameter map and pass it, with the caller's
 * listener, to a new HttpAsyncTask. The constants fetch is the larger path. getConstants or
 * getGMC2 can first answer from stored constants, then sends a GET that carries the stored
 * checksum. Its response goes through parseResult, which updates city, country code, client IP and
 * cookies on the session singleton and in storage before it extracts the key/value constants. The
 * constants must pass checkConstants for their service code before they are saved and returned,
 * and a 502 answer is retried once before the listener sees the failure.
 */
package com.zalvovan.network;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.CookieHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionNetwork {
    private static final String TAG = SessionNetwork.class.getCanonicalName();
    /**
     * Keys that checkConstants requires when the service code matches SERVICE_CODE; a result
     * missing any of them is neither saved nor returned.
     */
    public static final String[] NETMARBLES_URLS = new String[] {"attributionUrl", "applicationSignUrl",
            "authUrl", "consultUrl", "couponUrl", "gameInfoUrl",
            "loginUrl", "logUrl", "marblePopUrl", "noticeUrl",
            "pushUrl", "reviewInfoUrl", "reviewUrl", "webviewUrl",
            "cafeUrl", "latencyUrl", "columbusPushUrl",
            "eventCalendarUrl"};
    /**
     * Required keys for the SECURITY service code, checked the same way as the list above.
     */
    public static final String[] SECURITY_URLS = new String[] {"iv", "key", "salt"};
    private static final String SIGN_IN = "/signin";
    private static final String REFRESH = "/refresh";
    private static final String PROFILES = "/profiles";
    public static final String CHANNEL_EMA = "0";
    public static final String CHANNEL_FACEBOOK = "1";
    public static final String CHANNEL_GOOGLE_PLUS = "5";
    private static final String CHANNEL_SET = "/channel/set";
    private static final String CHANNEL_GET = "/channel/get";
    private static final String OTP_ISSUE = "/otp/issue";
    private static final String OTP_VERIFY = "/otp/verify";
    private static final String REQUEST_OTP_INFO = "/otp";
    /**
     * Service code that selects SECURITY_URLS in checkConstants and makes the constants URL switch
     * from http to https.
     */
    public static final String SECURITY = "security";
    /**
     * Service code used by the short getConstants and getGMC2 overloads; checkConstants compares
     * against it ignoring case.
     */
    private static final String SERVICE_CODE = "netmarbles";
    /**
     * Sent unchanged as localeCode with every constants request, whatever the device locale is.
     */
    private static final String LOCALE = "ko_kr";
    /**
     * Default constants endpoint; a non-empty Configuration.getGMC2Url() replaces it in both
     * getters.
     */
    private static final String GMC2 = "https://mobileapi.zalvovan.com/v2/commonCs/getKey";

    /**
     * Values that signIn copies into its POST body; adId may be null or empty.
     */
    public static class SignInInfos {
        public String deviceKey;
        public String gameCode;
        public String playerId;
        public String nmDeviceKey;
        public String countryCode;
        public String adId;
    }

    /**
     * Inputs for otpIssue; the int fields are sent as decimal strings, e.g. otpLength 6 becomes
     * "6".
     */
    public static class OTPIssueInfos {
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String gameToken;
        public int otpLength;
        public int otpLifeCycle;
        public int period;
        public String nmDeviceKey;
    }

    public static class OTPRequestInfos {
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String gameToken;
        public String otpCode;
        public int period;
        public String nmDeviceKey;
    }

    public static class OTPVerifyInfos {
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String gameToken;
        public String otpCode;
        public String nmDeviceKey;
    }

    /**
     * Callbacks for getConstants: onGet carries the first answer, which may come from storage, and
     * onRefreshed carries the server answer when stored constants already went out through onGet.
     * A null map means no usable constants.
     */
    public interface GetConstantsV2Listener {
        void onGet(Result result, Map<String, String> constants);
        void onRefreshed(Result result, Map<String, String> constants);
    }

    /**
     * Single callback for getGMC2; when stored constants are delivered, the later server answer is
     * not reported to it.
     */
    public interface GetGMC2Listener {
        void onGetGMC2(Result result, Map<String, String> constants);
    }

    /**
     * POSTs to serviceUrl plus OTP_ISSUE and hands the raw response to the listener;
     * includeHistories is always sent as true.
     */
    public static void otpIssue(String serviceUrl, OTPIssueInfos otpIssueInfos, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request otp issue");

        String requestUrl = serviceUrl + OTP_ISSUE;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("playerId", otpIssueInfos.playerId);
        bodyParam.put("deviceKey", otpIssueInfos.deviceKey);
        bodyParam.put("gameCode", otpIssueInfos.gameCode);
        bodyParam.put("gameToken", otpIssueInfos.gameToken);
        bodyParam.put("otpLength", String.valueOf(otpIssueInfos.otpLength));
        bodyParam.put("otpLifeCycle", String.valueOf(otpIssueInfos.otpLifeCycle));
        bodyParam.put("includeHistories", String.valueOf(true));
        bodyParam.put("period", String.valueOf(otpIssueInfos.period));
        bodyParam.put("nmDeviceKey", otpIssueInfos.nmDeviceKey);

        httpAsyncTask.execute(bodyParam, listener);
    }

    /**
     * Same body shape as otpIssue, but without otpLength and otpLifeCycle and with the otpCode
     * added, posted to serviceUrl plus REQUEST_OTP_INFO.
     */
    public static void requestOTPInfo(String serviceUrl, OTPRequestInfos otpRequestInfos, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request opt info");

        String requestUrl = serviceUrl + REQUEST_OTP_INFO;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("playerId", otpRequestInfos.playerId);
        bodyParam.put("deviceKey", otpRequestInfos.deviceKey);
        bodyParam.put("gameCode", otpRequestInfos.gameCode);
        bodyParam.put("gameToken", otpRequestInfos.gameToken);
        bodyParam.put("otpCode", otpRequestInfos.otpCode);
        bodyParam.put("includeHistories", String.valueOf(true));
        bodyParam.put("period", String.valueOf(otpRequestInfos.period));
        bodyParam.put("nmDeviceKey", otpRequestInfos.nmDeviceKey);

        httpAsyncTask.execute(bodyParam, listener);
    }

    /**
     * Sends only the identity fields and the otpCode, with no period and no histories flag.
     */
    public static void otpVerify(String serviceUrl, OTPVerifyInfos otpVerifyInfos, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request otp verify");

        String requestUrl = serviceUrl + OTP_VERIFY;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("playerId", otpVerifyInfos.playerId);
        bodyParam.put("deviceKey", otpVerifyInfos.deviceKey);
        bodyParam.put("gameCode", otpVerifyInfos.gameCode);
        bodyParam.put("gameToken", otpVerifyInfos.gameToken);
        bodyParam.put("otpCode", otpVerifyInfos.otpCode);
        bodyParam.put("nmDeviceKey", otpVerifyInfos.nmDeviceKey);

        httpAsyncTask.execute(bodyParam, listener);
    }

    public static void signIn(String serviceUrl, SignInInfos signInInfos, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request signIn");

        String requestUrl = serviceUrl + SIGN_IN;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("deviceKey", signInInfos.deviceKey);
        bodyParam.put("gameCode", signInInfos.gameCode);
        bodyParam.put("playerId", signInInfos.playerId);
        bodyParam.put("nmDeviceKey", signInInfos.nmDeviceKey);
        bodyParam.put("countryCode", signInInfos.countryCode);

        // A null or empty adId is replaced by a new String, so the adId key never maps to null.
        String adId = signInInfos.adId;
        if (TextUtils.isEmpty(adId)) {
            adId = new String();
        }
        bodyParam.put("adId",  adId);

        httpAsyncTask.execute(bodyParam, listener);
    }

    /**
     * Refresh is a GET rather than a POST; the four values go through the same execute call, and
     * nmDeviceKey and countryCode are not sent.
     */
    public static void refresh(String serviceUrl, String deviceKey, String nmPalyerId, String gameCode, String nmTokenKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request refresh");

        String requestUrl = serviceUrl + REFRESH;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");

        Map<String, String> queryParam = new HashMap<String, String>();
        queryParam.put("gameToken", nmTokenKey);
        queryParam.put("gameCode", gameCode);
        queryParam.put("playerId", nmPalyerId);
        queryParam.put("deviceKey", deviceKey);

        httpAsyncTask.execute(queryParam, listener);
    }

    /**
     * Scans geoIPs for the first entry whose type is 1 and stores its isoCity on the session
     * singleton and in SessionDataManager; later matches are ignored. A missing array and entries
     * that are not objects are skipped silently, and a matching entry with no isoCity stores null.
     */
    private static void parseCity(Context context, JSONObject object) {
        JSONArray arrayObject = object.optJSONArray("geoIPs");
        if (arrayObject == null) {
            return;
        }

        for (int i = 0; i < arrayObject.length(); i++) {
            JSONObject item = arrayObject.optJSONObject(i);
            if (item == null) {
                continue;
            }

            final int COUNTRY_CODE_TYPE = 1;
            // The default of -1 means an entry without a type never matches.
            int type = item.optInt("type", -1);
            if (COUNTRY_CODE_TYPE == type) {
                String city = item.optString("isoCity", null);
                Log.v(TAG, "isoCity : " + city);
                SessionImpl.getInstance().setCity(city);
                SessionDataManager.setCity(context, city);
                break;
            }
        }
    }

    /**
     * Turns a constants response into a key/value map, or returns null. Empty data or invalid JSON
     * gives null with no side effects. Once the JSON parses, geo data and the client IP are stored
     * before resCode is checked, so they update even when no constants come back. resCode 2 and
     * resCode 1 return null, and a missing resCode counts as 1. An empty or missing result array,
     * or a map that fails checkConstants, also returns null.
     */
    private static Map<String, String> parseResult(final Context context, final String serviceName, final String zone, String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        JSONObject object = null;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        parseCity(context, object);

        // geoLocation becomes both the session's and the stored country code.
        String geoLocation = object.optString("geoLocation", null);
        if (geoLocation != null) {
            SessionImpl.getInstance().setCountryCode(geoLocation);
            SessionDataManager.setCountryCode(context, geoLocation);

            // The cookie value is read back from storage after the set instead of using
            // geoLocation directly. It is written for six domain forms: three hosts, each with and
            // without a leading dot.
            String countryCode = SessionDataManager.getCountryCode(context);
            Log.v(TAG, "countryCode : " + countryCode);
            CookieHelper.setCookie(context, ".zalvovan.net", "countryCode", countryCode);
            CookieHelper.setCookie(context, "zalvovan.net", "countryCode", countryCode);
            CookieHelper.setCookie(context, ".zalvovan.com", "countryCode", countryCode);
            CookieHelper.setCookie(context, "zalvovan.com", "countryCode", countryCode);
            CookieHelper.setCookie(context, ".zalvovan.com.cn", "countryCode", countryCode);
            CookieHelper.setCookie(context, "zalvovan.com.cn", "countryCode", countryCode);
        }

        String clientIP = object.optString("clientIp", null);
        if (clientIP != null) {
            SessionImpl.getInstance().setClientIP(clientIP);
            SessionDataManager.setClientIP(context, clientIP);
        }

        // Any other resCode, such as 0, goes on to parsing.
        final int result = object.optInt("resCode", 1);
        if (2 == result) {
            Log.d(TAG, "ZalvovanS constants is equals. return saved data.");
            return null;
        } else if (1 == result) {
            Log.d(TAG, "NetmarblS constants server error. return saved data.");
            return null;
        }

        Map<String, String> constants = new HashMap<String, String>();

        JSONArray arrayObject = object.optJSONArray("result");
        // raw json data from response.
        String rawContants = data.substring(data.indexOf("\"result\":") + "\"result\":".length(), data.length() - 1);

        if (null == arrayObject || 0 == arrayObject.length()) {
            return null;
        }

        for (int i = 0; i < arrayObject.length(); ++i) {
            JSONObject item = arrayObject.optJSONObject(i);
            if (null == item) {
                continue;
            }

            // Entries without a key or with an empty key are dropped, a missing value is stored as
            // an empty string, and a repeated key keeps its last value.
            String key = item.optString("key", "");
            if (key.length() == 0)
                continue;

            String value = item.optString("value", "");
            constants.put(key, value);
        }

        Log.v(TAG, "serviceName : " + serviceName);
        Log.v(TAG, "before save contants, check required urls");
        boolean ret = checkConstants(constants, serviceName);
        if (true == ret) {
            Log.v(TAG, "OK. done");

            // Saved under Configuration's major version, the same key the getters use to load
            // constants and the checksum.
            SessionDataManager.saveConstants(context, serviceName, zone, Configuration.getMajorVersion(), rawContants);

            return constants;
        }

        Log.e(TAG, "Required url not contains. check Zalvovan constants server");

        return null;
    }

    /**
     * Sends the GET and reports to getGMC2Listener, which is null when stored constants were
     * already delivered. It is first called with isRetry true; a 502 detail code triggers one more
     * identical request with isRetry false, so a second 502 is reported as a failure.
     */
    private static void getGMC2ToServer(final Context context,
                                        final String serviceCode,
                                        final String zone,
                                        final String url,
                                        final Map<String, String> param,
                                        final GetGMC2Listener getGMC2Listener,
                                        final boolean isRetry) {
        Log.d(TAG, "Request zalvovanS constants");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.execute(param, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String data) {
                if (result.isSuccess()) {
                    Map<String, String> constants = parseResult(context, serviceCode, zone, data);
                    if (constants == null) {
                        // parseResult returns null both for failures and for unchanged constants
                        // (resCode 2), so each of these cases reaches the listener as this error
                        // result with a null map.
                        result = new Result(196610, "No constants, Error is occured.");
                    }
                    if (getGMC2Listener != null) getGMC2Listener.onGetGMC2(result, constants);
                } else {
                    // HTTP_STATUS_BAD_GATEWAY일 경우 한 번 재 시도
                    if (502 == result.getDetailCode()) {
                        Log.e(TAG, "GMC2 error HTTP_STATUS_BAD_GATEWAY : Retry = " + (true == isRetry ? "true" : "false"));
                        if (true == isRetry) {
                            getGMC2ToServer(context, serviceCode, zone, url, param, getGMC2Listener, false);
                            return;
                        }
                    }

                    if (getGMC2Listener != null) getGMC2Listener.onGetGMC2(result, null);
                }
            }
        });
    }


    /**
     * Uses SERVICE_CODE, and passes Configuration's major version as the version parameter.
     */
    public static void getGMC2(final Context context, final String gameCode, final String zone, GetGMC2Listener listener, boolean useSaved) {
        getGMC2(context, SERVICE_CODE, Configuration.getMajorVersion(), gameCode, zone, listener, useSaved);
    }

    /**
     * Same request and single 502 retry as getGMC2ToServer, but it also picks the callback.
     * isFirstCallback true means stored constants already went to onGet, so the server answer goes
     * to onRefreshed; otherwise it goes to onGet. The flag is kept across the retry.
     */
    private static void getConstantsFromServer(final Context context,
                                               final String serviceCode,
                                               final String zone,
                                               final String url,
                                               final Map<String, String> param,
                                               final GetConstantsV2Listener listener,
                                               final boolean isRetry,
                                               final boolean isFirstCallback) {
        Log.d(TAG, "Request zalvovanS constants");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.execute(param, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String data) {
                if (result.isSuccess()) {
                    Map<String, String> constants = parseResult(context, serviceCode, zone, data);
                    if (constants == null) {
                        result = new Result(196610, "No constants, Error is occured.");
                    }

                    if (listener != null) {
                        if (isFirstCallback) {
                            listener.onRefreshed(result, constants);
                        } else {
                            listener.onGet(result, constants);
                        }
                    }
                } else {
                    // HTTP_STATUS_BAD_GATEWAY일 경우 한 번 재 시도
                    if (502 == result.getDetailCode()) {
                        Log.e(TAG, "GMC2 error HTTP_STATUS_BAD_GATEWAY : Retry = " + (true == isRetry ? "true" : "false"));
                        if (true == isRetry) {
                            getConstantsFromServer(context, serviceCode, zone, url, param, listener, false, isFirstCallback);
                            return;
                        }
                    }

                    if (listener != null) {
                        if (isFirstCallback) {
                            listener.onRefreshed(result, null);
                        } else {
                            listener.onGet(result, null);
                        }
                    }
                }
            }
        });
    }

    public static void getConstants(Context context, String gameCode, String zone, GetConstantsV2Listener listener, boolean useSaved) {
        getConstants(context, SERVICE_CODE, Configuration.getMajorVersion(), gameCode, zone, listener, useSaved);
    }

    /**
     * When useSaved is set and stored constants exist, delivers them at once through onGet, then
     * always asks the server. The listener must be non-null on that stored path, because it is
     * called there without a check. Stored data and the checksum are looked up by Configuration's
     * major version, while the request sends the caller's version.
     */
    public static void getConstants(Context context,
                                    String serviceCode,
                                    String version,
                                    String gameCode,
                                    String zone,
                                    GetConstantsV2Listener listener,
                                    boolean useSaved) {
        Log.d(TAG, "Get zalvovanS constants");

        boolean useSavedData = false;

        String majorVersion = Configuration.getMajorVersion();

        // See whether or not there is constants saved.
        if (true == useSaved) {
            // loadConstants is relied on to return a map rather than null, since its size is read
            // directly.
            Map<String, String> constants = SessionDataManager.loadConstants(context, serviceCode, zone, majorVersion);
            if (constants.size() > 0) {
                Log.d(TAG, "Already ZalvovanS constants saved. return success");
                listener.onGet(new Result(0, "Success"), constants);
                useSavedData = true;
            }
        }

        // version은 Caller로 부터 받은것 사용

        String gmc2Url = GMC2;
        final String configUrl = Configuration.getGMC2Url();
        if (!TextUtils.isEmpty(configUrl)) {
            Log.v(TAG, "GMC2Url is set. " + configUrl);
            gmc2Url = configUrl;
        }

        // Only the security service upgrades an http URL to https; this match is case-sensitive,
        // unlike the one in checkConstants.
        if (serviceCode.equals(SessionNetwork.SECURITY)) {
            gmc2Url = gmc2Url.replace("http://", "https://");
        }

        // The stored checksum is sent with the request; parseResult reads a resCode of 2 as
        // constants unchanged.
        String checksum = SessionDataManager.loadChecksum(context, serviceCode, zone, majorVersion);

        Map<String, String> param = new HashMap<String, String>();
        param.put("serviceCode", serviceCode);
        param.put("localeCode", LOCALE);
        param.put("version", version);
        param.put("zone", zone);
        param.put("gameCode", gameCode);
        param.put("checksum", checksum);
        // Sends the device's default time zone ID, e.g. UTC.
        param.put("timeZoneID", TimeZone.getDefault().getID());

        // isRetry true allows the one 502 retry, and useSavedData decides whether the server
        // answer goes to onGet or onRefreshed.
        getConstantsFromServer(context, serviceCode, zone, gmc2Url, param, listener, true, useSavedData);
    }

    /**
     * Like getConstants, but a stored hit is reported through onGetGMC2 and the listener is then
     * set to null. The server request still runs and parseResult still saves fresh constants, but
     * no second callback is made.
     */
    public static void getGMC2(Context context, String serviceCode, String version, String gameCode, String zone, GetGMC2Listener listener, boolean useSaved) {
        Log.d(TAG, "Get zalvovanS constants");

        String majorVersion = Configuration.getMajorVersion();

        // See whether or not there is constants saved.
        if (true == useSaved) {
            Map<String, String> constants = SessionDataManager.loadConstants(context, serviceCode, zone, majorVersion);
            if (constants.size() > 0) {
                Log.d(TAG, "Already ZalvovanS constants saved. return success");
                listener.onGetGMC2(new Result(0, "Success"), constants);
                listener = null;
            }
        }

        final GetGMC2Listener getGMC2Listener = listener;

        // version은 Caller로 부터 받은것 사용

        String gmc2Url = GMC2;
        final String configUrl = Configuration.getGMC2Url();
        if (!TextUtils.isEmpty(configUrl)) {
            Log.v(TAG, "GMC2Url is setted. " + configUrl);
            gmc2Url = configUrl;
        }

        if (serviceCode.equals(SessionNetwork.SECURITY)) {
            gmc2Url = gmc2Url.replace("http://", "https://");
        }

        String checksum = SessionDataManager.loadChecksum(context, serviceCode, zone, majorVersion);

        Map<String, String> param = new HashMap<String, String>();
        param.put("serviceCode", serviceCode);
        param.put("localeCode", LOCALE);
        param.put("version", version);
        param.put("zone", zone);
        param.put("gameCode", gameCode);
        param.put("checksum", checksum);
        param.put("timeZoneID", TimeZone.getDefault().getID());

        getGMC2ToServer(context, serviceCode, zone, gmc2Url, param, getGMC2Listener, true);
    }

    /**
     * Returns true only when serviceCode names a known service, ignoring case, and every required
     * key for it is present; a key that is present with an empty value passes. All missing keys
     * are collected into one error log. An empty or unknown serviceCode returns false, so
     * parseResult never saves constants for other services.
     */
    public static boolean checkConstants(Map<String, String> constants, String serviceCode) {
        boolean ret = true;
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("Required url not contains");

        if (TextUtils.isEmpty(serviceCode)) {
            Log.e(TAG, "serviceCode is null or empty");
            return false;
        }

        String[] serviceUrls = null;
        if (serviceCode.equalsIgnoreCase(SERVICE_CODE)) {
            serviceUrls = NETMARBLES_URLS;
        } else if (serviceCode.equalsIgnoreCase(SECURITY)) {
            serviceUrls = SECURITY_URLS;
        } else {
            Log.e(TAG, "Invalid serviceCode : " + serviceCode);
            return false;
        }

        for (String url : serviceUrls) {
            if (!constants.containsKey(url)) {
                ret = false;
                errorMessage.append("\n :" + url);
            } else {
                String value = constants.get(url);
                Log.v(TAG, url + " : " + value);
            }
        }

        if (!ret) {
            Log.e(TAG, errorMessage.toString());
        }

        return ret;
    }
}
