package com.zalvovan.ja1;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class JA1Log {

    /**
     * log category
     */
    public static final int SDK_VERSION = 6;
    public static final int ACCOUNT = 1;

    /**
     * 새 SDK 버전 로그 전송
     */
    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> data = new HashMap<>();
        data.put("kitName", kitName);
        data.put("version", version);
        data.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, ACCOUNT, data);
    }

    /**
     * 계정 정보 이전 등록 코드 확인
     *
     * @param code 코드값
     */
    public static void getCode(String code) {
        Map<String, Object> data = new HashMap<>();
        data.put("code", code);
        LogImpl.getInstance().sendPlatformLog(1, 40, data);
    }

    /**
     * 계정 정보 이전 등록 코드 등록
     *
     * @param code 코드값
     */
    public static void setCode(String code) {
        Map<String, Object> data = new HashMap<>();
        data.put("code", code);
        LogImpl.getInstance().sendPlatformLog(1, 41, data);
    }

    /**
     * 계정 정보 이전 등록 코드 비교(인증)
     *
     * @param code           코드값
     * @param targetPID      대상 PID
     * @param verifyResponse "seq" 값
     * @param verifyDevice   "targetRegion" 값
     */
    public static void verifyCode(String code, String targetPID, long verifyResponse, String verifyDevice) {
        Map<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("targetPID", targetPID);
        data.put("seq", verifyResponse);
        data.put("targetRegion", verifyDevice);
        LogImpl.getInstance().sendPlatformLog(1, 42, data);
    }

    /**
     * 기존 계정 정보 로드
     *
     * @param seq              "type" 값
     * @param transferType     "targetPID" 값
     * @param verifySuccessPID "seq" 값
     */
    public static void loadPlayerID(int seq, String transferType, long verifySuccessPID) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", seq);
        data.put("targetPID", transferType);
        data.put("seq", verifySuccessPID);
        LogImpl.getInstance().sendPlatformLog(1, 43, data);
    }
}
