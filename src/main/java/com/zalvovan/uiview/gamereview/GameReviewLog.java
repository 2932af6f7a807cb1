/*
 * Sends platform log events about the game review prompt through the LogImpl singleton. Each
 * method builds a fresh parameter map and passes it to sendPlatformLog with a category (PROMOTION
 * or SDK_VERSION) and a fixed event number. The review events include the game code from
 * Configuration.
 */
package com.zalvovan.uiview.gamereview;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class GameReviewLog {
	public static final int PROMOTION = 102;
	public static final int SDK_VERSION = 6;

	public static void showReviewView() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("GameCode", Configuration.getGameCode());

		LogImpl.getInstance().sendPlatformLog(PROMOTION, 19, params);
	}

	// 1 : market, 2 : opinion, 3 : later
	public static void clickReviewButton(int button) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("GameCode", Configuration.getGameCode());
		params.put("ButtonType", button);

		LogImpl.getInstance().sendPlatformLog(PROMOTION, 20, params);
	}

	public static void rewardFail() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("GameCode", Configuration.getGameCode());

		LogImpl.getInstance().sendPlatformLog(PROMOTION, 21, params);
	}

	/**
	 * Unlike the review events, this takes the game code as an argument and uses lower-case
	 * parameter keys.
	 */
	public static void sendNewVersion(String kitName, String version, String gameCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("kitName", kitName);
		params.put("version", version);
		params.put("gameCode", gameCode);

		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, params);
	}
}
