/*
 * Reports a new kit version to LogImpl as platform log 6 with detail 1, with the kit name, version
 * and game code as parameters.
 */
package com.zalvovan.unity.facebook;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class FacebookLog {

    public static final int ACCOUNT = 1;
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> jsonParameter = new HashMap<String, Object>();

        jsonParameter.put("kitName", kitName);
        jsonParameter.put("version", version);
        jsonParameter.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, ACCOUNT, jsonParameter);
    }
}
