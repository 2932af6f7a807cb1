/*
 * Reports a new kit version, with its name and game code, as a platform log entry through LogImpl.
 */
package com.zalvovan.uiview.common;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class CommonWebViewLog {
    /**
     * Passed as the first argument of sendPlatformLog with each entry this class sends.
     */
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String ktName, String version, String gameCode) {
        Map<String, Object> body = new HashMap<>();
        body.put("kitName", ktName);
        body.put("version", version);
        body.put("gameCode", gameCode);

        // log type 1: new version available
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, body);
    }
}
