/*
 * Static helpers that put the configured game code and an ExitKey into a map and pass it to the
 * LogImpl singleton under literal event codes. exitGame differs from the others: it saves the
 * record through savePlatformLog with the application context and drops it when that context is
 * null. The other methods send immediately.
 */
package com.zalvovan.uiview.exit;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class ExitLog {
	public static final String TAG = "ZalvovanLog";

	public static final int PROMOTION = 102;
	public static final int SDK_VERSION = 6;

	public static void showExitView(int key) {
		Map<String, Object> userInfo = new HashMap<>();
		userInfo.put("GameCode", Configuration.getGameCode());
		userInfo.put("ExitKey", key);

		LogImpl.getInstance().sendPlatformLog(102, 17, userInfo);
	}

	/**
	 * ExitDialog passes -2 here. clickExitView receives -3, -1 or seq and uses the same event
	 * pair, 102 and 18.
	 */
	public static void exitGame(int key) {
		Map<String, Object> userInfo = new HashMap<>();
		userInfo.put("GameCode", Configuration.getGameCode());
		userInfo.put("ExitKey", key);

		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			Log.e(TAG, "context is null");
			return;
		}

		LogImpl.getInstance().savePlatformLog(context, 102, 18, userInfo);
	}

	public static void clickExitView(int key) {
		Map<String, Object> userInfo = new HashMap<>();
		userInfo.put("GameCode", Configuration.getGameCode());
		userInfo.put("ExitKey", key);

		LogImpl.getInstance().sendPlatformLog(102, 18, userInfo);
	}

	/**
	 * Uses the same codes and payload as CustomerSupportLog.sendNewVersion. Its keys are
	 * lowercase, unlike the GameCode key used above.
	 */
	public static void sendNewVersion(String kitName, String version, String gameCode) {
		Map<String, Object> userInfo = new HashMap<>();
		userInfo.put("kitName", kitName);
		userInfo.put("version", version);
		userInfo.put("gameCode", gameCode);

		LogImpl.getInstance().sendPlatformLog(6, 1, userInfo);
	}
}
