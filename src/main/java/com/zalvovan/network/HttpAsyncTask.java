/*
 * Builds one HTTP request from a URL, method, headers and body, hands it to a Volley-based queue,
 * and reports the outcome as a Result plus a string or Bitmap. Construction stores the URL and
 * method and sets the timeout and retry defaults. Unless the URL matches the session's log URLs,
 * it also fills the header map through addHeader with device, locale, session and cookie values.
 * Callers may then add headers or change timeout and retries before calling one execute variant.
 * The body variants pick a content type and priority and then converge on the five-argument
 * execute, which validates, wraps the callbacks and enqueues. Successful responses whose host
 * appears in the session's latency URL become a latency log instead of reaching the listener.
 */
package com.zalvovan.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 *
 * HttpAsyncTask 클래스
 * 네트워크 요청을 Volley 로 HTTP 처리하는 클래스
 *
 *****************************************************/
public class HttpAsyncTask {
    private static final String TAG = HttpAsyncTask.class.getName();

    /**
     * The method used by the one-argument constructor.
     */
    public static final String METHOD_DEFAULT = "POST";

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    public static final String ENCODING_DEFAULT = "utf-8";

    /**
     * Seconds; each execute multiplies this by 1000 for Volley's DefaultRetryPolicy. With these
     * defaults a request first waits 5000 ms, then retries once with 5000 + 5000 × 2 = 15000 ms.
     */
    public static final int TIMEOUT_DEFAULT = 5;
    public static final int MAX_RETRIES_DEFAULT = 1;
    public static final float MAX_MULT_DEFAULT = 2f;
    /**
     * HttpAsyncTask.TIMEOUT_DEFAULT
     */
    protected int timeOutSec;
    /**
     * HttpAsyncTask.MAX_RETRIES_DEFAULT
     */
    protected int retryCount;
    /**
     * HttpAsyncTask.MAX_MULT_DEFAULT
     */
    protected float retryMultiplier;

    /**
     * executeBitmap uses these image settings: two retries at multiplier 2 give timeouts of 5000,
     * 15000 and 45000 ms with the default 5-second timeout.
     */
    public static final int IMAGE_MAX_RETRIES_DEFAULT = 2;

    public static final float IMAGE_MAX_MULT_DEFAULT = 2f;

    public static final boolean IMAGE_SHOULD_CACHE_DEFAULT = true;


    public static final int LOG_MAX_RETRIES_DEFAULT = 2;

    public static final float LOG_MAX_MULT_DEFAULT = 2f;

    public static final boolean LOG_SHOULD_CACHE_DEFAULT = false;

    /**
     * The non-bitmap execute overloads pass this, so their responses are not kept in Volley's
     * cache.
     */
    public static final boolean SHOULD_CACHE_DEFAULT = false;

    /**
     * Request 상태 및 응답 정보가 포함된 객체<br>
     * 오류 시의 객체는 message 값이 필수로 포함되도록 합니다.<br>
     * 응답 데이터는 string 타입으로 리턴합니다.
     *
     */
    public interface HttpAsyncTaskListener {
        /**
         * When called, success arrives with result code 0 and the body text, while validation or
         * network failure arrives with a non-zero code, a message and a null response.
         */
        void onReceive(Result result , String response);
    }

    /**
     * Bitmap 수신을 위한 Listener
     *
     */
    public interface HttpAsyncTaskBitmapListener {
        /**
         * Same contract as HttpAsyncTaskListener, with the decoded image in place of the response
         * text.
         */
        void onReceive(Result result , Bitmap bitmap);
    }

    /**
     * For GET with parameters, execute rewrites this field in place so that it carries the query
     * string.
     */
    protected String url;
    protected String method;
    protected String encoding;
    /**
     * HttpHeaders
     */
    protected Map<String, String> headers = new HashMap<String, String>();
    /**
     * Kept apart from headers: addHeader routes any "Content-Type" key here, and the execute
     * variants only fill it while it is still empty, so an explicitly set type wins over their
     * defaults.
     */
    protected String contentType;
    // for global latency
    protected long startTime;
    /**
     * Milliseconds between enqueueing and a successful response, computed by setLatency from the
     * nanoTime in startTime.
     */
    protected long latency;


    /**
     * The constructors differ only in which of method, encoding and extra cookies they fix; the
     * method defaults to POST and the encoding to utf-8.
     */
    public HttpAsyncTask(String url) {
        initialize(url, METHOD_DEFAULT, ENCODING_DEFAULT, null);
    }

    public HttpAsyncTask(String url, String method) {
        initialize(url, method, ENCODING_DEFAULT, null);
    }

    public HttpAsyncTask(String url, String method, String encoding) {
        initialize(url, method, encoding, null);
    }

    public HttpAsyncTask(String url, String method, Map<String, String> newCookies) {
        initialize(url, method, ENCODING_DEFAULT, newCookies);
    }

    /**
     * url must be assigned before isGameLogUrl runs, because that check reads the field. Game log
     * URLs get no common headers or cookies, so their header map stays empty unless the caller
     * adds to it.
     */
    protected void initialize(String url, String method, String encoding, Map<String, String> newCookies) {
        this.url = url;
        this.method = method;
        this.encoding = encoding;

        timeOutSec = TIMEOUT_DEFAULT;
        retryCount = MAX_RETRIES_DEFAULT;
        retryMultiplier = MAX_MULT_DEFAULT;

        // game log url 에는 common header 를 설정하지 않는다.
        if (isGameLogUrl()) {
            return;
        }

        setCommonHeader(newCookies);
    }

    /**
     * Headers are added in order, and a later addHeader for the same key replaces an earlier one.
     * Device-info entries can therefore override the fixed headers above them, and
     * NetworkExtensionCache entries can override everything. Every value passes addHeader's
     * printable-ASCII check, so a value with other characters is dropped.
     */
    private void setCommonHeader(Map<String, String> newCookies) {
        SessionImpl instance = SessionImpl.getInstance();

        Context context = ActivityManager.getInstance().getApplicationContext();
        final String countryCode = instance.getCountryCode();
        // A known country is sent twice, as countryCode and as GeoLocation; without one, only
        // GeoLocation is sent, with an empty value.
        if (null != countryCode) {
            addHeader("countryCode", countryCode);
            addHeader("GeoLocation", countryCode);
        } else {
            addHeader("GeoLocation", new String());
        }
        addHeader("DeviceModel", Utils.getDeviceModelName());
        addHeader("TimeZone", Utils.getTimeZoneOnLog());
        addHeader("NetworkStatus", Utils.getNetwork(context));
        addHeader("ScreenSize", Utils.getScreenSize(context));

        // Locale.toString gives forms such as "ko_KR" or "en_US"; the same text is reused for
        // locale, NMLanguage and the NS_Lang cookie.
        final String locale = Locale.getDefault().toString();

        addHeader("locale", locale);
        addHeader("platform", "android");
        addHeader("version", Configuration.getSDKVersion());
        addHeader("module", "sdk");

        String region = instance.getRegion();

        Map<String, String> headerMap = instance.getZalvovanSDeviceInfo();
        if (headerMap != null) {
            String key;
            String value;
            for (Iterator<String> iterator = headerMap.keySet().iterator(); iterator.hasNext();) {
                key = iterator.next();
                value = headerMap.get(key);
                // Null device-info values become empty strings, which addHeader accepts, so the
                // key is still sent.
                addHeader(key, value != null ? value : new String());
            }
        }

        addHeader("NMLanguage", locale);
        if (null != region) {
           addHeader("NMRegion", region);
        } else {
            addHeader("NMRegion", new String());
        }

        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();

        if (null != keySet) {
            Iterator<String> keyIterator = keySet.iterator();

            String key;
            String value;
            while (keyIterator.hasNext()) {
                key = keyIterator.next();
                value = NetworkExtensionCache.getInstance().get(key);

                // Empty or null cache values are skipped instead of being sent as empty headers.
                if (!TextUtils.isEmpty(value))
                    addHeader(key, value);
            }
        }

        // Cookie
        List<String> cookies = new ArrayList<String>();

        // NS_Lang and NS_Region always come first; setCookies drops caller cookies with these
        // names so they are not sent twice.
        cookies.add("NS_Lang=" + locale);

        if (null != region) {
            cookies.add("NS_Region=" + region);
        } else {
            cookies.add("NS_Region=");
        }

        setCookies(newCookies, cookies);

        addCookie(cookies);
    }


    /**
     * Image Request 를 실행한다.
     *
     *
     *
     * @param listener HttpAsyncTaskBitmapListener 으로 bitmap 리턴
     *
     */
    public void executeBitmap(final HttpAsyncTaskBitmapListener listener) {
        // Validation failures call the listener on the caller's thread before anything is queued.
        if (TextUtils.isEmpty(this.url)) {
            if (null != listener) {
                String message = "url is null or empty";
                listener.onReceive(new Result(65538, message), null);
            }

            return;
        }

        // A method other than exactly GET, POST, PUT or DELETE ends the call with an error Result.
        int convert = convertRequestMethod(this.method);
        if (convert < 0) {
            if (null != listener) {
                String message = "wrong method :  " + this.method;
                Log.e(TAG, message);
                listener.onReceive(new Result(65538, message), null);
            }

            return;
        }

        // Only the URL and headers go into the image request; contentType, encoding and the body
        // play no part.
        ZalvovanImageRequest request = new ZalvovanImageRequest(url, headers, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap response) {
                HttpAsyncTask.this.setLatency();
                HttpAsyncTask.this.httpEndSuccess("bitmap");

                if (null != listener) {
                    Result result = new Result(0, "Success");
                    listener.onReceive(result, response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Builds a message of the form "<ErrorClass> [Error Message] <text> [Response
                // Data] <body>", including each bracketed part only when present. The HTTP status
                // becomes errorCode, or 0 when there was no response. A TimeoutError with neither
                // message nor response yields Result(65540, "TimeoutError", 0).
                if (null != error) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(error.getClass().getSimpleName());
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        sb.append(" [Error Message] ");
                        sb.append(error.getMessage());
                    }

                    int errorCode = 0;
                    if (null != error.networkResponse) {
                        errorCode = error.networkResponse.statusCode;

                        if (error.networkResponse.data != null && error.networkResponse.data.length > 0) {
                            sb.append(" [Response Data] ");
                            sb.append(new String(error.networkResponse.data));
                        }
                    }

                    HttpAsyncTask.this.httpEndFail(sb.toString());

                    if (null != listener) {
                        Result result;
                        if(error instanceof TimeoutError) {
                            result = new Result(65540, sb.toString(), errorCode);
                        } else {
                            result = new Result(65539, sb.toString(), errorCode);
                        }

                        listener.onReceive(result, null);
                    }

                } else {
                    HttpAsyncTask.this.httpEndFail(null);

                    if (null != listener) {
                        Result result = new Result(65539, "Unknown Error");
                        listener.onReceive(result, null);
                    }
                }
            }
        });

        // Image requests use their own retry count and multiplier but still take this task's
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(this.timeOutSec * 1000, IMAGE_MAX_RETRIES_DEFAULT, IMAGE_MAX_MULT_DEFAULT));

        request.setShouldCache(IMAGE_SHOULD_CACHE_DEFAULT);

        // The start is logged before the clock starts, so the measured latency excludes the
        // logging time.
        httpStart(null);
        setStartTime();
        ZalvovanRequestQueue.getInstance().add(request);
    }

    /**
     * Shorthand for the map overload with no parameters: for GET the URL is sent unchanged, and
     * for the other methods an empty form body is sent.
     */
    public void execute(HttpAsyncTaskListener listener) {
        execute((Map<String, String>) null, listener);
    }

    /**
     * Matching is exact and case-sensitive: "GET" maps to Volley's GET, while "get" or null gives
     * -1.
     */
    private int convertRequestMethod(String method) {
        if (TextUtils.isEmpty(method)) {
            return -1;
        }

        int convertedMethod;

        switch (method) {
            case HttpAsyncTask.GET:
                convertedMethod = Request.Method.GET;
                break;
            case HttpAsyncTask.POST:
                convertedMethod = Request.Method.POST;
                break;
            case HttpAsyncTask.PUT:
                convertedMethod = Request.Method.PUT;
                break;
            case HttpAsyncTask.DELETE:
                convertedMethod = Request.Method.DELETE;
                break;
            default:
                convertedMethod = -1;
                break;
        }

        return convertedMethod;
    }

    public void execute(byte[] body, HttpAsyncTaskListener listener) {
        // A null body falls back to the map path, which sets the form-urlencoded type and sends no
        // parameters.
        if (null == body) {
            execute((Map<String, String>) null, listener);
            return;
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/octet-stream";
        }

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(this.timeOutSec * 1000, this.retryCount, this.retryMultiplier);

        // Raw bodies are queued at NORMAL priority, below the IMMEDIATE priority used by the other
        // overloads.
        execute(Request.Priority.NORMAL, SHOULD_CACHE_DEFAULT, retryPolicy, body, listener);
    }

    public void execute(JSONObject params, HttpAsyncTaskListener listener) {
        if (null == params) {
            execute((Map<String, String>) null, listener);
            return;
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/json";
        }

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(this.timeOutSec * 1000, this.retryCount, this.retryMultiplier);

        // The JSON text is turned into bytes with the platform default charset, not with
        // this.encoding.
        execute(Request.Priority.IMMEDIATE, SHOULD_CACHE_DEFAULT, retryPolicy, params.toString().getBytes(), listener);
    }

    public void execute(Map<String, String> params, HttpAsyncTaskListener listener) {
        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/x-www-form-urlencoded";
        }

        // Encoded once and then used as either the query string or the body.
        String body = encodeParameters(params);

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(this.timeOutSec * 1000, this.retryCount, this.retryMultiplier);

        // method is compared case-sensitively, so only "GET" takes the query-string path.
        if (null != method && method.equals(GET)) { //GET 이면 파라미터를 url에 세팅하고 body는 null 처리한다.
            makeGetUrl(body);

            execute(Request.Priority.IMMEDIATE, SHOULD_CACHE_DEFAULT, retryPolicy, null, listener);
        } else {
            execute(Request.Priority.IMMEDIATE, SHOULD_CACHE_DEFAULT, retryPolicy, body.getBytes(), listener);
        }
    }

    /**
     * Every other execute overload ends here. The request is rejected early for an empty URL or an
     * unsupported method. Otherwise it carries the current headers, contentType and encoding, plus
     * the retry policy passed in.
     */
    public void execute(Request.Priority priority, boolean shouldCache, RetryPolicy retryPolicy, byte[] body, HttpAsyncTaskListener listener) {
        if (TextUtils.isEmpty(this.url)) {
            if (null != listener) {
                String message = "url is null or empty";

                listener.onReceive(new Result(65538, message), null);
            }

            return;
        }

        int convert = convertRequestMethod(this.method);
        if (convert < 0) {
            if (null != listener) {
                String message = "wrong method :  " + this.method;
                Log.e(TAG, message);

                listener.onReceive(new Result(65538, message), null);
            }

            return;
        }


        ZalvovanRequest request = new ZalvovanRequest(convert, this.url, priority, headers, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Latency is taken first so that parsing and logging do not count toward it. If
                // sendGlobalLatencyLog consumes the response, neither the success trace nor the
                // listener runs.
                HttpAsyncTask.this.setLatency();
                if(HttpAsyncTask.this.sendGlobalLatencyLog(response) == true) {
                    Log.v(TAG, "isSendGlobalLatencyLog true. return");
                    return;
                }

                HttpAsyncTask.this.httpEndSuccess(response);

                if (null != listener) {
                    Result result = new Result(0, "Success");
                    listener.onReceive(result, response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same message and result-code rules as the error handler in
                // executeBitmap.
                if (null != error) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(error.getClass().getSimpleName());
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        sb.append(" [Error Message] ");
                        sb.append(error.getMessage());
                    }

                    int errorCode = 0;
                    if (null != error.networkResponse) {
                        errorCode = error.networkResponse.statusCode;

                        if (error.networkResponse.data != null && error.networkResponse.data.length > 0) {
                            sb.append(" [Response Data] ");
                            sb.append(new String(error.networkResponse.data));
                        }
                    }

                    HttpAsyncTask.this.httpEndFail(sb.toString());

                    if (null != listener) {
                        Result result;
                        if(error instanceof TimeoutError) {
                            result = new Result(65540, sb.toString(), errorCode);
                        } else {
                            result = new Result(65539, sb.toString(), errorCode);
                        }

                        listener.onReceive(result, null);
                    }

                } else {
                    HttpAsyncTask.this.httpEndFail(null);

                    if (null != listener) {
                        Result result = new Result(65539, "Unknown Error");
                        listener.onReceive(result, null);
                    }
                }
            }
        });

        request.setShouldCache(shouldCache);
        request.setRetryPolicy(retryPolicy);
        request.setBodyContentType(this.contentType, this.encoding);
        request.setBody(body);

        httpStart(body);
        setStartTime();
        ZalvovanRequestQueue.getInstance().add(request);
    }

    private void setStartTime() {
        this.startTime = System.nanoTime();
    }

    private void setLatency() {
        long stopTime = System.nanoTime();
        // Converts nanoseconds to milliseconds by integer division: 250,400,000 ns gives 250 ms.
        this.latency = (stopTime - this.startTime) / 1000000L;
        Log.v(TAG, this.url + " : " + this.latency + "ms");
    }

    /**
     * Game log requests are not traced; hashCode ties each start entry to the matching end entry
     * for this task. The body bytes are shown as text decoded with the platform charset.
     */
    private void httpStart(byte[] body) {
        if(isGameLogUrl() == false) {
            String msgBody = null;
            if(body != null) {
                msgBody = new String(body);
            }
            Log.HttpStart(hashCode(), this.method, this.url, this.headers, msgBody);
        }
    }

    private void httpEndSuccess(String response) {
        if(isGameLogUrl() == false) {
            Log.HttpEndSuccess(hashCode(), this.method, this.url, response);
        }
    }

    private void httpEndFail(String errorMsg) {
        if(isGameLogUrl() == false) {
            Log.HttpEndFail(hashCode(), this.method, this.url, errorMsg);
        }
    }

    /**
     * Appends caller cookies as "key=value" after the fixed ones. Empty keys and NS_Lang or
     * NS_Region in any letter case are skipped, and a null value becomes empty, so {"sid": null}
     * adds "sid=".
     */
    private void setCookies(Map<String, String> newCookies, List<String> cookies) {
        if (null == newCookies) {
            return;
        }

        String key;
        String value;
        Iterator<String> keyIterator = newCookies.keySet().iterator();
        while (keyIterator.hasNext()) {
            key = keyIterator.next();

            if (TextUtils.isEmpty(key)) {
                Log.w(TAG, "key is null or empty");
                continue;
            }
            if ("NS_Lang".equalsIgnoreCase(key)) {
                Log.v(TAG, "already contains : NS_Lang");
                continue;
            }
            if ("NS_Region".equalsIgnoreCase(key)) {
                Log.v(TAG, "already contains : NS_Region");
                continue;
            }

            value = newCookies.get(key);
            if (null == value) {
                value = new String();
            }

            cookies.add(key + "=" + value);
        }
    }

    /**
     * Joins the cookies, each followed by "; ": ["NS_Lang=en_US", "NS_Region=KR"] gives
     * "NS_Lang=en_US; NS_Region=KR; ". The result then passes addHeader's character check like any
     * other header.
     */
    private void addCookie(List<String> cookies) {
        if (null == cookies) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        String key;
        Iterator<String> keyIterator = cookies.iterator();
        while (keyIterator.hasNext()) {
            key = keyIterator.next();
            sb.append(key.concat("; "));
        }

        addHeader("Cookie", sb.toString());
    }

    /**
     * Silently drops the header when the key is empty, the value is null, or any character of the
     * value lies outside 32 to 126. A tab or a Korean letter therefore loses the whole value,
     * while an empty value is kept. A "Content-Type" key in any letter case sets contentType
     * instead of going into the map.
     */
    public void addHeader(String key, String value) {
        if(TextUtils.isEmpty(key) || null == value) {
            Log.v(TAG, "Header key or value is null.");
            return;
        }

        int valueLength = value.length();
        if (valueLength > 0) {
            for(int i = 0; i < valueLength; i++) {
                char ch = value.charAt(i);
                if((31 < ch && ch < 127)) {
                    //pass
                } else {
                    // 제어 문자나 ASCII 범위 밖의 문자가 있으면 header 를 추가하지 않는다.
                    return;
                }
            }
        }
        if(key.equalsIgnoreCase("Content-Type")) {
            this.contentType = value;
        } else {
            headers.put(key, value);
        }
    }

    private void makeGetUrl(String body) {
        if(TextUtils.isEmpty(this.url) || TextUtils.isEmpty(body)) {
            return;
        }

        if(this.url.contains("?")) {
            String endLetter = this.url.substring(this.url.length() - 1);
            if(!endLetter.equals("&")) {
                this.url += '&';
            }
            this.url += body;
        } else {
            this.url = this.url +'?'+ body;
        }
    }

    /**
     * Each entry becomes a URL-encoded key=value pair using this.encoding, joined by "&" in the
     * map's iteration order. Empty keys are skipped and null values become "", so {"a b": "x&y"}
     * gives "a+b=x%26y". An unsupported encoding yields "".
     */
    private String encodeParameters(Map<String, String> params) {
        if(params == null || params.size() <= 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                String value = entry.getValue();
                if (null == value) {
                    value = "";
                }

                sb.append(URLEncoder.encode(key, this.encoding));
                sb.append('=');
                sb.append(URLEncoder.encode(value, this.encoding));
                sb.append('&');
            }

            sb.deleteCharAt(sb.length() - 1); //remove last &

            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    protected String getDomain() {
        if(TextUtils.isEmpty(this.url)) {
            return null;
        }

        int protocol = this.url.indexOf("://");
        if(-1 == protocol) {
            return null;
        }

        String urlRemovedProtocol = this.url.substring(protocol + "://".length());

        int index = urlRemovedProtocol.indexOf("/");
        if(-1 == index) {
            index = urlRemovedProtocol.indexOf("?");
            if(-1 == index) {
                return urlRemovedProtocol;
            } else {
                return urlRemovedProtocol.substring(0, index);
            }
        }

        return urlRemovedProtocol.substring(0, index);
    }

    /**
     * True when the URL contains the session's logUrl or secureLogUrl as a substring. This check
     * decides whether common headers are added and whether requests are traced.
     */
    protected boolean isGameLogUrl() {
        if(TextUtils.isEmpty(url)) {
            return false;
        }

        SessionImpl session = SessionImpl.getInstance();
        String logUrl = session.getUrl("logUrl");
        String secureAppLoad = session.getUrl("secureLogUrl");

        if((logUrl != null && url.contains(logUrl))
            || (secureAppLoad != null && url.contains(secureAppLoad))) {
            return true;
        }

        return false;
    }

    /**
     * @deprecated use {@link #setTimeoutSecond(int)}
     */
    @Deprecated
    public void setTimeOutSec(int timeOutSec) {
        // Unlike setTimeoutSecond, this also turns retries off. The timeout and retry setters only
        // affect requests executed after the call, because execute builds the retry policy at that
        // point.
        this.timeOutSec = timeOutSec;
        this.retryCount = 0;
    }

    public void setTimeoutSecond(int second) {
        this.timeOutSec = second;
    }

    public void setRetryCount(int retry) {
        this.retryCount = retry;
    }

    public void setRetryMultiplier(float mult) {
        this.retryMultiplier = mult;
    }
    // [START] for global
    private boolean sendGlobalLatencyLog(String response) {
        // Runs on every successful string response and returns true when it consumes the response.
        // It applies only when the session has a latencyUrl that contains this request's host.
        SessionImpl session = SessionImpl.getInstance();
        String latencyUrl = session.getUrl("latencyUrl");
        if(TextUtils.isEmpty(latencyUrl))
        {
            Log.v(TAG, "latencyUrl is null or empty");
            return false;
        }

        if(latencyUrl.contains(getDomain()) == false) {
            Log.v(TAG, "Url is not latencyUrl.");
            return false;
        }

        Context activity = ActivityManager.getInstance().getApplicationContext();
        if(activity == null) {
            Log.v(TAG, "Activity is null. don't send");
            return false;
        }

        String serverIp = "";
        try {
            // A body that is not JSON is still reported as handled, so it reaches neither the
            // trace log nor the listener; a missing serverIp becomes "0".
            JSONObject jObj = new JSONObject(response);
            serverIp = jObj.optString("serverIp", "0");
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }

        // The log carries the server and client IPs ("0" when unknown), the wall-clock time in ms,
        // this request's latency, the network kind and the carrier ("NONE" when unknown).
        Map<String, Object> latencyLog = new HashMap<String, Object>();
        latencyLog.put("serverIp", serverIp);

        String clientIp = session.getClientIP();
        latencyLog.put("clientIp", TextUtils.isEmpty(clientIp) ?  "0" : clientIp);
        latencyLog.put("decimalTimestamp", System.currentTimeMillis());
        latencyLog.put("latency", this.latency);
        latencyLog.put("networkKind", Utils.getNetwork(activity));
        String networkOperator = Utils.getNetworkOperater(activity);
        if(TextUtils.isEmpty(networkOperator)) {
            latencyLog.put("carrier", "NONE");
        } else {
            latencyLog.put("carrier", networkOperator);
        }

        ZalvovanLog.sendLatency(3, latencyLog);
        return true;
    }
}
