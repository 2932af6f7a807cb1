/*
 * Reports a service code, version string and package name as one platform log event through the
 * shared LogImpl instance, tagged with SDK_VERSION and the value 1.
 */
package com.zalvovan.notification;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class NotificationLog {
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String svcCode, String version, String packageName)
    {
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("kitName", svcCode);
        jsonMap.put("version", version);
        jsonMap.put("gameCode", packageName);
        LogImpl.getInstance().sendPlatformLog(NotificationLog.SDK_VERSION, 1, jsonMap);
    }
}
