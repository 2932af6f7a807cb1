/*
 * Stores customer support data in its own private SharedPreferences file: a version string under
 * KEY_VERSION, and transaction records whose key is a URL and whose value is a date string. All
 * accessors except getCommonWebViewVersion go through createPreference to open the static handle
 * lazily. Every saveTransaction call first deletes string entries not dated today, then writes the
 * new pair.
 */
package com.zalvovan.uiview.customersupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CustomerSupportDataManager
{
	static final String TAG = "CustomerSupportDataManager";
	public static final String SETTING_FILENAME = "ZalvovanS.CustomerSupport";
	public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";

	/**
	 * Shared across calls and opened on first use; once it is set, later contexts are ignored.
	 */
	private static SharedPreferences preferences;

	static void createPreference(Context context)
	{
		if(preferences == null)
		{
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	public static void setVersion(Context context, String version)
	{
		if(context == null) return;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		if(TextUtils.isEmpty(version) )
		{
			editor.remove(KEY_VERSION);
		}
		else
		{
			editor.putString(KEY_VERSION, version);
		}
		editor.commit();
	}
	public static String getVersion(Context context)
	{
		if(context == null) return null;
		
		createPreference(context);
		// This fallback is returned only while no version is stored.
		return preferences.getString(KEY_VERSION, "1.0.0.4000");
	}

	public static void saveTransaction(Context context, JSONObject json)
	{
		if(context == null) return;
		if(json.length() <= 0) return;
		
		createPreference(context);
		// Runs before the new pair is written, so that pair survives until the next save on
		// another day.
		removeNotUse();
		String date = json.optString("date");
		String url = json.optString("url");
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(url, date);
		editor.commit();
	}

	public static String loadTransactions(Context context, String key)
	{
		// An empty key returns an empty string without touching preferences.
		if(true == TextUtils.isEmpty(key)) return "";
		
		createPreference(context);
		return preferences.getString(key, "");
	}
	
	private static void removeNotUse()
	{
		Map<String, ?> map = preferences.getAll();
		Iterator<String> it = map.keySet().iterator();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date date = new Date();
		// Today as yyyyMMdd; entries from any other day fail the equality test below and are
		// deleted.
		String strDate = sdf.format(date);
		
		while(true == it.hasNext())
		{
			String key = it.next();
			Object obj = map.get(key);
			if(obj == null || KEY_VERSION.equals(key)) continue;
			if (obj instanceof String) 
			{
				if(false == ((String)obj).equals(strDate))
				{
					System.out.println("Delete not use data");
					SharedPreferences.Editor editor = preferences.edit();
					editor.remove(key);
					editor.commit();
				}
			}
		}
	}
	
	public static String getCommonWebViewVersion(Context context) {
		
		if(context == null) return null;
		
		SharedPreferences prefs = context.getSharedPreferences("ZalvovanS.CommonWebView", Context.MODE_PRIVATE);
		return prefs.getString("ZalvovanS.CommonWebViewVersion", "");
	}

}
