/*
 * Stores terms-related state for each player in the private SharedPreferences file
 * "ZalvovanS.Tos". This includes a version string, local and server LBS agreement flags, a buy
 * limit level and expiry, and a COPPA status and age, each keyed by its prefix plus the player id.
 * Writes commit synchronously. When the context is null or nothing was saved, reads return -10 for
 * the level, -1 for the expiry, 1 for the COPPA status, 0 for the age and false for the flags. One
 * extra getter reads a version from a separate CommonWebView preference file.
 */
package com.zalvovan.uiview.tos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TosDataManager
{
	static final String TAG = "TosDataManager";
	// billing reads the kit version from here to know whether the buy limit can be asked (2.x and up)
	public static final String SETTING_FILENAME = "ZalvovanS.Tos";
	public static final String KEY_VERSION = "ZalvovanS.TosVersion";
	public static final String KEY_LOCAL_LBS_AGREEMENT = "ZalvovanS.TosLocalLBSAgreement_";
	public static final String KEY_SERVER_LBS_AGREEMENT = "ZalvovanS.TosServerLBSAgreement_";
	public static final String KEY_BUY_LIMIT_LEVEL = "ZalvovanS.TosBuyLimitLevel_";
	public static final String KEY_BUY_LIMIT_EXPIRE = "ZalvovanS.TosBuyLimitExpire_";
	public static final String KEY_COPPA_STATUS = "ZalvovanS.TosCoppaStatus_";
	public static final String KEY_COPPA_AGE = "ZalvovanS.TosCoppaAge_";

	// not kept in a field: read where it is written by others too (billing reads the version)
	static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}

	public static void setVersion(Context context, String version)
	{
		if(context == null) return;

		SharedPreferences.Editor editor = getPreferences(context).edit();
		// A null or empty version removes the key, so getVersion then returns "1.0.0".
		if(TextUtils.isEmpty(version))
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

		return getPreferences(context).getString(KEY_VERSION, "1.0.0");
	}

	public static void setLocalLBSAgreement(Context context, String playerId)
	{
		// The flag can only be switched on; no method here writes false.
		setBoolean(context, KEY_LOCAL_LBS_AGREEMENT + playerId);
	}

	public static boolean getLocalLBSAgreement(Context context, String playerId)
	{
		return getBoolean(context, KEY_LOCAL_LBS_AGREEMENT + playerId);
	}

	public static void setServerLBSAgreement(Context context, String playerId)
	{
		setBoolean(context, KEY_SERVER_LBS_AGREEMENT + playerId);
	}

	public static boolean getServerLBSAgreement(Context context, String playerId)
	{
		return getBoolean(context, KEY_SERVER_LBS_AGREEMENT + playerId);
	}

	// -10 : not asked yet, -1 : the buy limit page must be shown, 0.. : the level
	public static void setBuyLimitLevel(Context context, String playerId, int level)
	{
		if(context == null) return;

		getPreferences(context).edit().putInt(KEY_BUY_LIMIT_LEVEL + playerId, level).commit();
	}

	public static int getBuyLimitLevel(Context context, String playerId)
	{
		// A null context gives the same -10 as the "not asked yet" default.
		if(context == null) return -10;

		return getPreferences(context).getInt(KEY_BUY_LIMIT_LEVEL + playerId, -10);
	}

	public static void setBuyLimitExpire(Context context, String playerId, long expire)
	{
		if(context == null) return;

		getPreferences(context).edit().putLong(KEY_BUY_LIMIT_EXPIRE + playerId, expire).commit();
	}

	public static long getBuyLimitExpire(Context context, String playerId)
	{
		// -1 is returned both when nothing was saved and when the context is null.
		if(context == null) return -1;

		return getPreferences(context).getLong(KEY_BUY_LIMIT_EXPIRE + playerId, -1);
	}

	// TermsOfService.COPPA_STATUS, NONE(1) when nothing was saved
	public static boolean setCoppaStatus(Context context, String playerId, int status)
	{
		if(context == null) return false;

		// The result of commit is returned so callers can tell whether the write succeeded; a null
		// context also gives false.
		return getPreferences(context).edit().putInt(KEY_COPPA_STATUS + playerId, status).commit();
	}

	public static int getCoppaStatus(Context context, String playerId)
	{
		// The default of 1 matches the NONE value described above.
		if(context == null) return 1;

		return getPreferences(context).getInt(KEY_COPPA_STATUS + playerId, 1);
	}

	public static boolean setCoppaAge(Context context, String playerId, int age)
	{
		if(context == null) return false;

		return getPreferences(context).edit().putInt(KEY_COPPA_AGE + playerId, age).commit();
	}

	public static int getCoppaAge(Context context, String playerId)
	{
		if(context == null) return 0;

		return getPreferences(context).getInt(KEY_COPPA_AGE + playerId, 0);
	}

	public static String getCommonWebViewVersion(Context context) {

		if(context == null) return null;

		// Reads a different preference file that this class never writes, and unlike getVersion it
		// has no version default.
		SharedPreferences prefs = context.getSharedPreferences("ZalvovanS.CommonWebView", Context.MODE_PRIVATE);
		return prefs.getString("ZalvovanS.CommonWebViewVersion", "");
	}

	private static void setBoolean(Context context, String key)
	{
		if(context == null) return;

		getPreferences(context).edit().putBoolean(key, true).commit();
	}

	private static boolean getBoolean(Context context, String key)
	{
		if(context == null) return false;

		// Returns false both for a null context and for an unset key, so the two cases cannot be
		// told apart.
		return getPreferences(context).getBoolean(key, false);
	}
}
