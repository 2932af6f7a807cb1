/*
 * Keeps review-prompt state in a private SharedPreferences file: one global version string, plus
 * an int status and an int count for each player id and numeric version pair. Every write opens an
 * editor and commits synchronously, and every read returns a default when the context is null or
 * the key is missing. For example, pinId "abc" with version 3 stores its status under
 * "ZalvovanS.GameReviewStatus_abc_3".
 */
package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GameReviewDataManager
{
	static final String TAG = "GameReviewDataManager";
	public static final String SETTING_FILENAME = "ZalvovanS.GameReview";
	public static final String KEY_VERSION = "ZalvovanS.GameReviewVersion";
	// 리뷰 정보 버전(version)마다 플레이어별로 저장
	public static final String KEY_REVIEW_STATUS = "ZalvovanS.GameReviewStatus_";
	public static final String KEY_REVIEW_COUNT = "ZalvovanS.GameReviewCount_";

	static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}

	public static void setVersion(Context context, String version)
	{
		if(context == null) return;

		SharedPreferences.Editor editor = getPreferences(context).edit();
		// A null or empty version removes the key, so getVersion falls back to "1.0.0" rather than
		// returning an empty string.
		if(TextUtils.isEmpty(version))
		{
			editor.remove(KEY_VERSION);
		}
		else
		{
			editor.putString(KEY_VERSION, version);
		}
		// commit writes synchronously on the calling thread, so a read right after this sees the
		// new value.
		editor.commit();
	}

	public static String getVersion(Context context)
	{
		if(context == null) return null;

		return getPreferences(context).getString(KEY_VERSION, "1.0.0");
	}

	// 0, 1 : 나중에 한 횟수, 2 : 다시 보지 않음, 3 : 보상 받음
	public static void saveReviewStatus(Context context, String pinId, long version, int status)
	{
		if(context == null) return;

		// A null pinId is concatenated as the text "null", so it still gets its own key.
		getPreferences(context).edit().putInt(KEY_REVIEW_STATUS + pinId + "_" + version, status).commit();
	}

	public static int loadReviewStatus(Context context, String pinId, long version)
	{
		// A null context gives 0, the same value as a player with nothing saved, so callers cannot
		// tell the two apart.
		if(context == null) return 0;

		return getPreferences(context).getInt(KEY_REVIEW_STATUS + pinId + "_" + version, 0);
	}

	public static void saveReviewCount(Context context, String pinId, long version, int count)
	{
		if(context == null) return;

		getPreferences(context).edit().putInt(KEY_REVIEW_COUNT + pinId + "_" + version, count).commit();
	}

	public static int loadReviewCount(Context context, String pinId, long version)
	{
		if(context == null) return 0;

		return getPreferences(context).getInt(KEY_REVIEW_COUNT + pinId + "_" + version, 0);
	}
}
