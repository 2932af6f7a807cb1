/*
 * Caches SharedPreferences handles by file name in a static map and offers string read, clear and
 * update helpers over them. Each helper has two forms: one takes a handle, the other takes a
 * context and file name and resolves the handle through create on every call. A null or empty file
 * name selects the app's default preferences, which are not cached in the map.
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PreferencesManager
{
	/**
	 * Entries are added on first use of a file name and are never removed. The map has no
	 * synchronization.
	 */
	private static Map <String, SharedPreferences> preferencesFactory = new HashMap<String, SharedPreferences>();
			
	public static SharedPreferences create (Context context, String filename)
	{
		// A null context yields null, which the handle-based helpers treat as "no store".
		if (null == context) return null;
		
		SharedPreferences preferences = null;
		
		if (false == TextUtils.isEmpty(filename))
		{
			if (false == preferencesFactory.containsKey(filename))
			{
				preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
				preferencesFactory.put(filename, preferences);
			}
			else
			{
				preferences = preferencesFactory.get(filename);
			}
		}
		else
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		return preferences;
	}
	
	public static String read(SharedPreferences preferences, String key)
	{
		// The two outcomes differ: a missing key gives "", while a null handle gives null. Callers
		// such as the version check in LogManager rely on this.
		return (null != preferences) ? preferences.getString(key, "") : null; 
	}
					
	public static boolean clear(SharedPreferences preferences, String key)
	{
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			// The key is overwritten with "" rather than removed, so a later read returns ""
			// exactly as for a key that was never set.
			editor.putString(key, "");
			// commit writes synchronously and its result is ignored. The true returned below means
			// only that the handle was non-null.
			editor.commit();
			
			return true;
		}
		
		return false;
	}
			
	public static boolean update(SharedPreferences preferences, String key, String value)
	{
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
			
			return true;
		}
		
		return false;
	}
	
	/* file name */
	
	public static String read(Context context, String filename, String key)
	{
		return read(create(context, filename), key);
	}
					
	public static boolean clear(Context context, String filename, String key)
	{
		return clear(create(context, filename), key);
	}
			
	public static boolean update(Context context, String filename, String key, String value)
	{
		return update(create(context, filename), key, value);
	}
}
