/*
 * Sends platform logs through LogImpl. sendNewVersion reports a kit's name, version and game code
 * as log 6 with detail 1, and send forwards any log id, detail and parameters unchanged.
 */
package com.zalvovan.uiview.tos;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class TosLog {
	public static final int SDK_VERSION = 6;

	public static void sendNewVersion(String kitName, String version, String gameCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("kitName", kitName);
		params.put("version", version);
		params.put("gameCode", gameCode);

		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, params);
	}

	public static void send(int logId, int logDetailId, Map<String, Object> params) {
		LogImpl.getInstance().sendPlatformLog(logId, logDetailId, params);
	}
}
