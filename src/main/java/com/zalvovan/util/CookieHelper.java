/*
 * Writes and expires session cookies in the WebView cookie store through CookieManager, and pushes
 * each change with CookieSyncManager. Each write or clear routine first checks the context and
 * starts syncing if needed. It then builds one cookie header string per key and ends with a sync.
 * The three publisher routines apply one request to a fixed host list, with each host both bare
 * and with a leading dot. A static flag, shared by all methods, records whether syncing has
 * started, so start and stop act only when the state changes.
 */
package com.zalvovan.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CookieHelper {
    private static final String TAG = "CookieHelper";
    /**
     * Set by start, cleared by stop, and read before every cookie operation.
     */
    private static boolean isStart = false;
    /**
     * Returns at once if already started, so repeated calls neither recreate nor restart the sync
     * manager.
     */
    public static void start(Context context) {
        if (true == isStart) {
            return;
        }

        // createInstance must run before any CookieSyncManager.getInstance call, and the sync
        // steps in the other methods depend on that.
        CookieSyncManager.createInstance(context).startSync();
        isStart = true;
    }

    public static void stop() {
        if (true != isStart) {
            return;
        }
        CookieSyncManager.getInstance().stopSync();
        isStart = false;
    }

    public static void setCookie(Context context, String domain, String key, String value) {
        if (context == null) {
            Log.e(TAG, "context is null");
        } else {
            // The lazy start ensures the sync manager exists before the sync call at the end of
            // this branch.
            if (true != isStart) {
                start(context);
            }

            try {
                // The value is URL-encoded as UTF-8. A null value makes encode throw, and the
                // general catch swallows it, so no cookie is written but sync still runs.
                String cookieString = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;",
                        key,
                        URLEncoder.encode(value, "UTF-8"),
                        domain
                        );

                CookieManager instance = CookieManager.getInstance();
                instance.setCookie(domain, cookieString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }

            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Applies the same map to six hosts. For a non-null map, the first setCookies call adds
     * NS_Lang and the later calls overwrite it with the same locale.
     */
    public static void setZalvovanCookies(Context context, Map<String,String> cookies) {
        setCookies(context, "publisher-one.example", cookies);
        setCookies(context, ".publisher-one.example", cookies);
        setCookies(context, "publisher-two.example", cookies);
        setCookies(context, ".publisher-two.example", cookies);
        setCookies(context, "publisher-three.example", cookies);
        setCookies(context, ".publisher-three.example", cookies);
    }

    public static void clearZalvovanCookies(Context context) {
        clearCookiesForDomain(context, "publisher-one.example");
        clearCookiesForDomain(context, ".publisher-one.example");
        clearCookiesForDomain(context, "publisher-two.example");
        clearCookiesForDomain(context, ".publisher-two.example");
        clearCookiesForDomain(context, "publisher-three.example");
        clearCookiesForDomain(context, ".publisher-three.example");
    }

    public static void clearZalvovanCookie(Context context, String cookieKey) {
        clearCookieForDomain(context, "publisher-one.example", cookieKey);
        clearCookieForDomain(context, ".publisher-one.example", cookieKey);
        clearCookieForDomain(context, "publisher-two.example", cookieKey);
        clearCookieForDomain(context, ".publisher-two.example", cookieKey);
        clearCookieForDomain(context, "publisher-three.example", cookieKey);
        clearCookieForDomain(context, ".publisher-three.example", cookieKey);
    }

    public static void setCookies(Context context, String domain, Map<String,String> cookies) {
        if (context == null) {
            Log.e(TAG, "context is null");
        } else {
            if (true != isStart) {
                start(context);
            }

            // A null map still yields the NS_Lang cookie. A non-null map is changed in place, so
            // the caller sees the added entry afterwards.
            if (cookies == null) {
                cookies = new HashMap<>();
            }
            cookies.put("NS_Lang", Locale.getDefault().toString());

            CookieManager instance = CookieManager.getInstance();
            instance.setAcceptCookie(true);

            for (String key : cookies.keySet()) {
                String value = cookies.get(key);
                // Null or empty values are replaced before encoding, so encode never receives
                // null.
                if (TextUtils.isEmpty(value)) {
                    value = new String();
                }

                // A failure on one key is printed and skipped, and the loop goes on with the
                // remaining keys.
                try {
                    String cookieString = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;",
                            key,
                            URLEncoder.encode(value, "UTF-8"),
                            domain
                    );

                    instance.setCookie(domain, cookieString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            CookieSyncManager.getInstance().sync();
        }
    }

    public static void clearCookiesForDomain(Context context, String domain) {
        if (context == null) {
            Log.e(TAG, "context is null");
        } else {
            if (true != isStart) {
                start(context);
            }

            CookieManager instance = CookieManager.getInstance();
            // getCookie returns every cookie for the host as one header such as "a=1; b=2". If it
            // returns null there is nothing to clear, and the method returns without syncing.
            String cookie = instance.getCookie(domain);
            if (cookie == null) {
                return;
            }
            String[] cookieSet = cookie.split(";");
            for (String singleCookie : cookieSet) {
                // Only the name is kept: "a=1" and " b=2" yield a and b after trim, and each is
                // rewritten with an empty value and a past expiry.
                String[] cookieKeyValue = singleCookie.split("=");
                if (cookieKeyValue.length > 0) {
                    String cookieString = String.format("%s=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=%s;", cookieKeyValue[0].trim(), domain);
                    instance.setCookie(domain, cookieString);
                }
            }
            // Purges the entries just marked expired before the sync.
            instance.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    public static void clearCookieForDomain(Context context, String domain, String cookieKey) {
        if (context == null) {
            Log.e(TAG, "context is null");
        } else {
            if (true != isStart) {
                start(context);
            }

            CookieManager instance = CookieManager.getInstance();
            String cookie = instance.getCookie(domain);
            if (cookie == null) {
                return;
            }
            String[] cookieSet = cookie.split(";");
            for (String singleCookie : cookieSet) {
                String[] cookieKeyValue = singleCookie.split("=");
                // Names are compared exactly after trimming. Only the first match is expired, so
                // later entries with the same name in the header are left as they are.
                if (cookieKeyValue.length > 0 && cookieKeyValue[0].trim().equals(cookieKey)) {
                    String cookieString = String.format("%s=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=%s;", cookieKeyValue[0].trim(), domain);
                    instance.setCookie(domain, cookieString);
                    break;
                }
            }
            // Runs even when no name matched, so an unmatched key still costs a purge and a sync.
            instance.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        }
    }
}
