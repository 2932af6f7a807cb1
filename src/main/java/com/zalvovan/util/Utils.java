/*
 * Static helpers for an Android app. They read device, package, network and manifest details
 * through system services and the PackageManager, convert between org.json trees and plain Java
 * maps and lists, look up resources by name, and expire login cookies in the WebView cookie store.
 * Most methods stand alone and turn a null context or a failed lookup into a neutral value such as
 * null, "", 0, false or "NONE". The only shared state is the advertising-id cache:
 * getAdvertisingId starts a background lookup whose callback fills the static fields and the
 * stored copy, and getIsLimitAdTrackingEnabled answers from those fields once that lookup has
 * finished.
 */
package com.zalvovan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zalvovan.Log;
import com.zalvovan.storage.UtilsDataManager;
import nmss.app.AdvertisingIdHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	final static String TAG = "Utils";
	
	/**
	 * Hashes the UTF-8 bytes of the input with MD5 and returns the 16-byte digest as 32 uppercase
	 * hex characters. Null or empty input, or a missing algorithm or encoding, yields null.
	 */
	public static String getMD5Digest(String sInput) {
		if(TextUtils.isEmpty(sInput)) {
			Log.e(TAG,"input is null or empty");
			return null;
		}	
		
		String sResult = null;
		try {
			MessageDigest crypt = MessageDigest.getInstance("MD5");
			byte[] digest = crypt.digest(sInput.getBytes("UTF-8"));
			StringBuilder hexString = new StringBuilder();
			
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff" rather
				// than "-1". Values below 16 give a single digit, for example 10 gives "a", which
				// the check below pads to "0a" so every byte takes exactly two characters.
				String hex = Integer.toString(digest[i]&0xff, 16);
				if(1 == hex.length()) {
					hexString.append('0');
				}
				hexString.append(hex);
			}
			
			// Locale.ENGLISH keeps the uppercasing the same whatever the device locale is.
			sResult = hexString.toString().toUpperCase(Locale.ENGLISH);
			
		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		return sResult;
	}
	
	/**
	 * Reads versionName of this app's own package through the application context. A null context
	 * returns "", and a failed lookup keeps that "" as well.
	 */
	public static String getAppVersion(Context context) {
		if(null == context) {
			return "";
		}
		String sVersion = "";		
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			sVersion = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}			
		
		return sVersion;
	}
	
	/**
	 * The prefix test is case-sensitive. When the model already starts with the manufacturer, only
	 * the model is used, for example "Acme X1" stays "Acme X1". Otherwise the manufacturer is
	 * prefixed, so "acme" with "X1" gives "Acme X1".
	 */
	public static String getDeviceModelName() { 
	    String manufacturer = Build.MANUFACTURER; 
	    String model = Build.MODEL; 
	    if (model.startsWith(manufacturer)) { 
	        return capitalize(model); 
	    } else { 
	        return capitalize(manufacturer) + " " + model; 
	    } 
	}
	
	/**
	 * Uppercases only the first character and leaves the rest unchanged. Null or empty input
	 * returns "".
	 */
	private static String capitalize(String s) { 
	    if (s == null || s.length() == 0) { 
	        return "";
	    }
	    char first = s.charAt(0); 
	    if (Character.isUpperCase(first)) { 
	        return s; 
	    } else { 
	        return Character.toUpperCase(first) + s.substring(1); 
	    } 
	} 
	
	/**
	 * True only when the permission is granted to the calling process or to this app. A null
	 * context or a null permission name gives false.
	 */
	public static boolean checkPermission(Context context, String sPermission) {
		if(null == context) {
			return false;
		}
		if(null == sPermission) {
			return false;
		}
		
		if(PackageManager.PERMISSION_GRANTED == context.getApplicationContext().checkCallingOrSelfPermission(sPermission)) {
			return true;
		}
		
		return false;
	}
	
	public static  String getMobileNumber(Context context) {
		if(null == context) {
			return null;
		}
        TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);     
        String sNumber = telManager.getLine1Number();
        return sNumber;
    }
	
	public static String getNetworkOperater(Context context) {
		if(null == context) {
			return null;
		}
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String sNetworkOperater = telephonyManager.getNetworkOperatorName();
		return sNetworkOperater;
	}
	
	/**
	 * Maps the current mobile network type to a generation label. Any type not listed here keeps
	 * "unknown", and a null context returns null.
	 */
	public static String getCellularKind(Context context) {
		if(null == context) {
			return null;
		}
		String sKind = "unknown";
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);			
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_CDMA :
			case TelephonyManager.NETWORK_TYPE_EDGE :
			case TelephonyManager.NETWORK_TYPE_GPRS :
			// The cases fall through to the next break, so every type from here down to it yields
			// "2G". For example, type 7 gives "2G" and type 13 gives "4G".
			case 7: // TelephonyManager.NETWORK_TYPE_1xRTT
			case 11: // TelephonyManager.NETWORK_TYPE_IDEN
				sKind = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS :
			case TelephonyManager.NETWORK_TYPE_EVDO_0 :
			case TelephonyManager.NETWORK_TYPE_EVDO_A :
			case 8: // TelephonyManager.NETWORK_TYPE_HSDPA
			case 9: // TelephonyManager.NETWORK_TYPE_HSUPA
			case 10: // TelephonyManager.NETWORK_TYPE_HSPA
			case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
			case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
			case 15: // TelephonyManager.NETWORK_TYPE_HSPAP
				sKind = "3G";
				break;
			case 13: // TelephonyManager.NETWORK_TYPE_LTE
				sKind = "4G";
				break;
			default:
				break;
		}
		
		return sKind;
	}
	
	/**
	 * Mobile data is checked before Wi-Fi, so a device with both connected or connecting reports
	 * "WWAN". "WIFI" is returned only when mobile is neither, and "NONE" when neither network is
	 * up.
	 */
	public static String getNetwork(Context context) {
		if(null == context) {
			Log.w(TAG, "context is null");
			return "NONE";
		}
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null == connectivityManager) {
			Log.w(TAG, "connectivityManager is null");
			return "NONE";
		}
		
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(null != networkInfo) {
			State state = networkInfo.getState();
			if(State.CONNECTED == state || State.CONNECTING == state ) {
				return "WWAN";
			}
		}
		
		networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(null != networkInfo) {
			State state = networkInfo.getState();
			if(State.CONNECTED == state || State.CONNECTING == state ) {
				return "WIFI";
			}
		}
		
		return "NONE";
	}
	
	/**
	 * Resolves a resource of the given type and name in this app's package. The result is 0 for
	 * any null argument or when no such resource exists.
	 */
	public static int getResourceId(Context context, String sResouceType, String sName) {
		if(null == context) {
			return 0;
		}
		if(null == sResouceType) {
			return 0;
		}
		if(null == sName) {
			return 0;
		}
		return context.getResources().getIdentifier(sName, sResouceType, context.getPackageName());
	}
	
	/**
	 * Returns the application-level theme resource id from this package's info. The result is 0
	 * when no theme is set or the lookup fails.
	 */
	public static int getTheme(Context context) {
		if(null == context) {
			return 0;
		}
		int nTheme = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			nTheme = packageInfo.applicationInfo.theme;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return nTheme;
	}
	
	/**
	 * True when at least one activity can handle ACTION_VIEW for the parsed URL under the default
	 * category. Null inputs and an empty match list both give false.
	 */
	public static boolean isAvailableIntent(Context context, String sUrl) {
        if(null == context) {
            return false;
        }
        if(null == sUrl) {
            return false;
        }
        Uri uri = Uri.parse(sUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        
        List<ResolveInfo> resInfos = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        if(null == resInfos) {
            return false;
        }
        if(resInfos.size() > 0) {
            return true;
        }
        return false;
    }
	
	/**
	 * The argument is a package name. A successful lookup means the package is installed, and
	 * NameNotFoundException means it is not. The context must not be null.
	 */
	public static boolean isInstalledPackage(Context context, String uri){
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
	
	/**
	 * This is the only synchronized method in the class, so it locks on Utils.class only against
	 * itself.
	 */
	public synchronized static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Parses an ISO-style local date-time followed by a numeric zone offset, such as "+0900", and
	 * returns epoch milliseconds. Text that does not match the pattern gives 0.
	 */
	public static long getTime(String sTime) {
		Date dDate = null;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
			dDate = simpleDateFormat.parse(sTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(null == dDate) {
			return 0;
		}
		return dDate.getTime();
	}
	
	/**
	 * Loads the app label through the string resource id recorded in the application info. The
	 * context must not be null.
	 */
	public static String getApplicationName(Context context) {
	    ApplicationInfo applicationInfo = 
	    	context.getApplicationContext().getApplicationInfo();
	    
	    int stringId = applicationInfo.labelRes;
	    
	    return context.getString(stringId);
	}
	
	/**
	 * Tests whether a class can be loaded by name, and only ClassNotFoundException maps to false.
	 * getAdvertisingId uses it to see whether the advertising-id client library is present.
	 */
	public static boolean containsClass(String className){
		try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Hashes this app's first signing certificate with "SHA", which is SHA-1, and Base64-encodes
	 * the 20-byte digest into 28 characters using the default flags. The result is null when there
	 * is no signature or when any exception occurs.
	 */
	public static String getFacebookKeyHash(Context context) {
		PackageInfo info = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			int flags = PackageManager.GET_SIGNATURES;
			info = packageManager.getPackageInfo(packageName, flags);
			
			Signature[] signatures = info.signatures;
			
			if (signatures.length > 0) {
                Signature signature = signatures[0];                
                MessageDigest messegeDigest = MessageDigest.getInstance("SHA");
                messegeDigest.update(signature.toByteArray());
                return new String(Base64.encode(messegeDigest.digest(), 0));
            }
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	// Expires the login cookies set for the given domain.
	private static void setCookie(Context context, String domain) {
		CookieHelper.start(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		try {
			// Each cookie is overwritten with an empty value and an expiry in the past, which
			// marks it as expired. The removeExpiredCookie call after these lines then drops them
			// from the store.
			cookieManager.setCookie(domain, "PublicToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domain, "UserToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domain, "PersistentToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domain, "PersistentSignToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domain, "SecureToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domain, "MobileVerification=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domain, "UserNumber=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domain, "DisplayCn=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domain, "cn=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			
			cookieManager.removeExpiredCookie();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This sits outside the try, so the in-memory cookie changes are still pushed to
		// persistent storage even if one of the setCookie calls threw.
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Returns at once, and the expiry work runs later on the activity's UI thread. A null activity
	 * does nothing. Each host is passed both with and without a leading dot, so cookies stored
	 * under either domain form are covered.
	 */
	public static void clearEveryZalvovanCookies(final Activity context) {
		if(null == context) {
			return;
		}
		
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Utils.setCookie(context, ".gameportal.example");
				Utils.setCookie(context, "gameportal.example");
				Utils.setCookie(context, ".gameportal-global.example");
				Utils.setCookie(context, "gameportal-global.example");
				Utils.setCookie(context, ".gameportal-cn.example");
				Utils.setCookie(context, "gameportal-cn.example");
			}
		});
	}
	
	/**
	 * Returns clipboard text through the pre-Honeycomb text ClipboardManager or the newer content
	 * ClipboardManager, chosen by SDK level. The annotations silence lint because both branches
	 * are compiled. The result is null when the clipboard is empty or holds no text.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	public static String getClipData(Context context) {
		String clipboard = null;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clip = 
            		(android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
            if(clip.hasText()) {
            	clipboard = clip.getText().toString();
            }
 
        } else {
            android.content.ClipboardManager clip = 
            		(android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
            if(clip.hasPrimaryClip()) {
	            android.content.ClipData clipData = clip.getPrimaryClip();
	            // Only the first item of the primary clip is read, and any further items are
	            // ignored.
	            if(clipData.getItemCount() > 0) {
	            	android.content.ClipData.Item item = clipData.getItemAt(0);
	            	CharSequence s = item.getText();
	            	if(null != s) {
	            		clipboard = s.toString();
	            	}
	            }
            }
        }
        
        return clipboard;
	}

	/**
	 * A page's callback given in a deep link is called only if it names a function, such as "onPaste" or "app.onPaste".
	 */
	public static boolean isJavascriptFunctionName(String callback) {
		// matches() must cover the whole string: one or more identifiers joined by single dots,
		// each starting with a letter, "_" or "$". For example, "a.b_1" passes, while "1x",
		// "a..b", "f()" and "" fail.
		return callback != null && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	}
	
	/**
	 * Recursively turns Maps into JSONObject, using each key's toString(), and Iterables into
	 * JSONArray. Every other value, including null and Java arrays, passes through unchanged, so
	 * {"a": [1, 2]} becomes {"a":[1,2]}. Each recursive call catches its own exception, so a
	 * nested value that fails becomes an empty JSONObject inside an otherwise complete result.
	 */
	public static Object toJSON(Object object) {
		try {
			if (object instanceof Map) {
				JSONObject json = new JSONObject();
				Map<?, ?> map = (Map<?, ?>) object;
				for (Object key : map.keySet()) {
					json.put(key.toString(), toJSON(map.get(key)));
				}
				return json;
			} else if (object instanceof Iterable) {
				JSONArray json = new JSONArray();
				for (Object value : ((Iterable<?>) object)) {
					json.put(toJSON(value));
				}
				return json;
			} else {
				return object;
			}
		}catch(Exception e) {
			e.printStackTrace();			
		}
		return new JSONObject();
	}
	
	/**
	 * JSONObject.names() returns null when the object has no keys. The argument must not be null.
	 */
	public static boolean isEmptyObject(JSONObject json) {
		return json.names() == null;
	}
	
	/**
	 * getJSONObject throws JSONException when the key is missing or does not hold an object.
	 * Otherwise the nested object is converted by toMap.
	 */
	public static Map<String, Object> getMap(JSONObject json, String key) throws JSONException {
		return toMap(json.getJSONObject(key));
	}
	
	/**
	 * toMap, toList and fromJson recurse into one another. Nested objects become HashMaps, so key
	 * order is lost, arrays become ArrayLists, and JSONObject.NULL becomes Java null;
	 * {"a":{"b":null}} gives a -> {b -> null}.
	 */
	public static Map<String, Object> toMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
	    Iterator<String> keysItr = json.keys();
	    while(keysItr.hasNext()) {
	        String key = keysItr.next();
	        Object value = json.get(key);
	        map.put(key, fromJson(value));
	    }
	    return map;
	}
	
	public static List<Object> toList(JSONArray array) throws JSONException {
	    List<Object> list = new ArrayList<Object>();
	    for(int i = 0; i < array.length(); i++) {
	        Object value = array.get(i);
	        list.add(fromJson(value));
	    }
	    return list;
	}
	
	private static Object fromJson(Object json) throws JSONException {
	    // JSONObject.NULL is a single sentinel object, so identity comparison is enough here.
	    if(json == JSONObject.NULL) {
	        return null;
	    } else if(json instanceof JSONObject) {
	        return toMap((JSONObject) json);
	    } else if(json instanceof JSONArray) {
	        return toList((JSONArray) json);
	    } else {
	        return json;
	    }
	}
	
	/**
	 * This and the four lookups below work like getResourceId with a fixed resource type but skip
	 * the null checks. Each returns 0 when no resource has that name.
	 */
	public static int getAnimId(Context context , String name){
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}
	
	public static int getStringId(Context context , String name){
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	public static int getDrawableId(Context context , String name){
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	public static int getViewId(Context context , String name){
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	
	public static int getLayoutId(Context context , String name){
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
	
	/**
	 * Scales by density relative to the 160 dpi baseline and truncates toward zero. For example,
	 * 10 dp at 480 dpi gives 30 px, and 1.5 dp at 240 dpi gives 2.25, which becomes 2.
	 */
	public static int dpToPixel(float dp , Context context) {
		return (int)(dp*(context.getResources().getDisplayMetrics().densityDpi / 160f));
	}
	
	/**
	 * The name is resolved inside the app's internal files directory. The result is true only when
	 * that entry exists and is not a directory.
	 */
	public static boolean isExistFile(Context context, String fileName) {
		File tokenFile = new File(context.getFilesDir(), fileName);
		if(tokenFile.exists()) {
			if(false == tokenFile.isDirectory()) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	/**
	 * Fully qualified class name that containsClass probes before any advertising-id lookup is
	 * started.
	 */
	public static final String GoogleAdvertisingIdClientClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
	final static String getAdvertisingIdThreadName = "getAdvertisingIdThread";
	
	/**
	 * Receives the advertising id from getAdvertisingId. It gets an empty string when the client
	 * library is absent.
	 */
	public static interface AdvertisingIdCallback {
		public void onReceived(String advertisingId);
	}
	@SuppressLint("SimpleDateFormat")
	public static String getTimeZoneOnLog() {
		Date dateTime = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z", Locale.US);
        String tempZone = simpleDateFormat.format(dateTime);
        return tempZone.substring(0, 3) + ":" + tempZone.substring(3);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getTimeZone() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z", Locale.US);
        String tempZone = simpleDateFormat.format(calendar.getTime());
        return "GMT" + tempZone.substring(0, 3) + ":" + tempZone.substring(3,5);
	}
	
	/**
	 * Compares the main looper with this thread's looper. myLooper() is null on a thread with no
	 * looper, so equals() returns false there.
	 */
	public static boolean isMainThread() {
		boolean bResult = false;
		
		Looper looper = Looper.getMainLooper();
		if (looper.equals(Looper.myLooper())) {
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * Builds a one-entry header map from the default locale as language-country in lowercase. For
	 * example, a Korean-in-Korea locale gives "ko-kr", and a locale with no country gives a
	 * trailing hyphen, such as "en-".
	 */
	public static Map<String,String> getAcceptLanguage() {
		Map<String,String> map = new HashMap<String,String>();
		Locale locale = Locale.getDefault();				
		StringBuffer acceptLanguage = new StringBuffer();
		acceptLanguage
			.append(locale.getLanguage())
			.append("-")
			.append(locale.getCountry());					
		map.put("Accept-Language", acceptLanguage.toString().toLowerCase(locale));
		return map;
	}
	
	public static String getAndroidID(Context context) {
		if(null == context) {
			Log.e(TAG, "getAndroidID. context is null");
			return null;
		}
	    final String androidID = Secure.getString(context.getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
	    return androidID;
	}
	
	/**
	 * Returns the app's icon resource id, or 0 when none is set. The context must not be null.
	 */
	public static int getIconResourceID(Context context) {
		return context.getApplicationContext().getApplicationInfo().icon;
	}
	
	/**
	 * Set to true only inside the lookup callback. Once it is true, later calls answer from the
	 * static fields without starting another lookup.
	 */
	static boolean isGetAdId = false;
	/**
	 * Holds the id last received or last read from storage. Before the first lookup completes, it
	 * is the stored copy.
	 */
	static String advertisingId = new String();
	static boolean isLimitAdTrackingEnabled = false;
	/**
	 * When the client library is missing, the callback gets "" and the method returns null. A
	 * completed lookup answers from the cache. Otherwise a new background HandlerThread runs the
	 * lookup, and this call immediately returns the stored id. The callback fires later from the
	 * handler's callback, and calls made before any lookup finishes each start their own thread.
	 */
	public static String getAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
		if(false == Utils.containsClass(GoogleAdvertisingIdClientClassName)) {
			if(null != callback) {
				callback.onReceived(new String());
			}
			return null;
		}
		
		if(isGetAdId) {
			if(null != callback) {
				callback.onReceived(advertisingId);
			}
			return advertisingId;
		}
		
		// getLooper() waits until the new thread has its looper ready, so the handler below is
		// always bound to a live looper.
		HandlerThread handlerThread = new HandlerThread(getAdvertisingIdThreadName, Process.THREAD_PRIORITY_BACKGROUND);
	    handlerThread.start();
	    Looper looper = handlerThread.getLooper();
		AdvertisingIdHandler handler = new AdvertisingIdHandler(looper, context, new AdvertisingIdHandler.AdvertisingIdCallback() {
			
			@Override
			public void onReceived(String advertisingId, boolean isLimitAdTrackingEnabled) {
				Utils.advertisingId = advertisingId;
				Utils.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
				UtilsDataManager.setAdvertisingId(context, advertisingId);
				UtilsDataManager.setIsLimitAdTrackingEnabled(context, isLimitAdTrackingEnabled);
				isGetAdId = true;
				if(null != callback) {
					callback.onReceived(advertisingId);
				}
				// Quitting after the results are saved ends this lookup's thread, so the thread
				// does not outlive the single message it handles.
				handlerThread.quit();
			}
		});
		
		handler.sendEmptyMessage(0);
		// Until the lookup finishes, answer with the last stored id.
		advertisingId = UtilsDataManager.getAdvertisingId(context);
		return advertisingId;
	}
		
	/**
	 * After a lookup completes, the flag is answered from memory. Until then, each call rereads
	 * the stored value and copies it into the field, without setting isGetAdId.
	 */
	public static boolean getIsLimitAdTrackingEnabled(Context context) {
		if(isGetAdId) {
			return isLimitAdTrackingEnabled;
		}
		isLimitAdTrackingEnabled = UtilsDataManager.getIsLimitAdTrackingEnabled(context);
		return isLimitAdTrackingEnabled;
	}
	
	/**
	 * Returns the default display's width and height in pixels as "width, height", for example
	 * "1080, 1920". A null context gives "".
	 */
	public static String getScreenSize(Context context) {
		if(null == context) {
			Log.e(TAG, "getScreenSize. context is null");
			return new String();
		}
		WindowManager windowManager = (WindowManager)(context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int nWidth = displayMetrics.widthPixels;
		int nHeight = displayMetrics.heightPixels;
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(nWidth).append(", ").append(nHeight);
		
		return stringBuffer.toString();
	}
	
	/**
	 * Reads the application's manifest meta-data bundle and logs the value at verbose level. The
	 * result is null for a null context, a missing bundle, or a key that is absent or not a
	 * string.
	 */
	public static String getMetaDataString(Context context, String key) {
		if(null == context) {
			Log.e(TAG, "getMetaDataString. context is null");
			return null;
		}
		
		String result = null;
		try {
			ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			
			if(null != appInfo.metaData) {
				result = appInfo.metaData.getString(key);
				Log.v(TAG, "getMetaDataString. " + key + " : " + result);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Bundle.getInt falls back to 0 when the key is absent or holds another type, so 0 cannot be
	 * told apart from a missing entry.
	 */
	public static int getMetaDataInteger(Context context, String key) {
		if(null == context) {
			Log.e(TAG, "getMetaDataInteger. context is null");
			return 0;
		}
		
		int result = 0;
		try {
			ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			
			if(null != appInfo.metaData) {
				result = appInfo.metaData.getInt(key);
				Log.v(TAG, "getMetaDataInteger. value : " + result);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Bundle.getBoolean falls back to false when the key is absent or holds another type, matching
	 * the null-context result.
	 */
	public static boolean getMetaDataBoolean(Context context, String key) {
		if(null == context) {
			Log.e(TAG, "getMetaDataBoolean. context is null");
			return false;
		}
		
		boolean result = false;
		try {
			ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			
			if(null != appInfo.metaData) {
				result = appInfo.metaData.getBoolean(key);
				Log.v(TAG, "getMetaDataBoolean. value : " + result);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
