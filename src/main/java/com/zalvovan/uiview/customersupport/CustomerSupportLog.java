/*
 * Builds small key-value maps and hands each one to the LogImpl singleton's sendPlatformLog. Each
 * static method records one event, and no state is kept between calls.
 */
package com.zalvovan.uiview.customersupport;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class CustomerSupportLog {

    public static final int PROMOTION = 102;
    public static final int SDK_VERSION = 6;

    public static void showConsultView() {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("GameCode", Configuration.getGameCode());

        // The literal 102 equals PROMOTION and the 6 below equals SDK_VERSION, so changing either
        // constant does not change these calls.
        LogImpl.getInstance().sendPlatformLog(102, 24, userInfo);
    }

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("kitName", kitName);
        userInfo.put("version", version);
        userInfo.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(6, 1, userInfo);
    }

}
