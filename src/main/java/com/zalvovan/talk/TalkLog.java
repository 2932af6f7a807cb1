/*
 * Sends a platform log with the plugin name, version and game code through LogImpl, passing
 * SDK_VERSION and 1 as the first two arguments.
 */
package com.zalvovan.talk;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class TalkLog {
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String plugin, String version, String gameCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("kitName", plugin);
        map.put("version", version);
        map.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, map);
    }
}
