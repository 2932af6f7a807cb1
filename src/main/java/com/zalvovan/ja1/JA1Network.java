/*
 * Sends account-transfer requests to endpoints under a caller-supplied base URL. Each method
 * builds a parameter map, sets a JSON Accept header and hands both, with the listener, to
 * HttpAsyncTask, so results arrive later through that listener rather than as return values. Every
 * request carries gameToken, deviceKey, playerId and gameCode, and each method adds its own extra
 * fields. No state is kept between calls.
 */
package com.zalvovan.ja1;

import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 계정이전정보의 서버 통신 처리
 * */
public class JA1Network {

    private static final String TAG = JA1Network.class.getSimpleName();

    /**
     * Asks for a transfer code over GET and sends only the four common parameters.
     */
    public static void getCode(String authUrl, String gameToken, String deviceKey, String userKey, String gameCode, HttpAsyncTask.HttpAsyncTaskListener listener) {
        String service = "/transfer/code";
        // The path is appended with no separator, so a base URL ending in "/api" gives
        // "/api/transfer/code". A trailing slash on authUrl would produce a double slash.
        String requestUrl = authUrl + service;

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        // The caller's userKey is sent under the name playerId. The other three methods do the
        // same.
        params.put("playerId", userKey);
        params.put("gameCode", gameCode);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "GET");
        httpAsyncTask.addHeader("Accept", "application/json"); // 정보전달 Type
        httpAsyncTask.execute(params, listener);
    }

    /**
     * Uses the same path as getCode but over POST, and adds the chosen transferCode and password.
     */
    public static void setCode(String authUrl, String gameToken, String deviceKey, String userKey, String gameCode, String code, String password, HttpAsyncTask.HttpAsyncTaskListener listener) {
        String service = "/transfer/code";
        String requestUrl = authUrl + service;

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        params.put("playerId", userKey);
        params.put("gameCode", gameCode);
        params.put("transferCode", code);
        params.put("password", password);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json"); // 정보전달 Type
        httpAsyncTask.execute(params, listener);
    }

    /**
     * Sends the same fields as setCode to "/transfer/verify" instead, so the server checks a code
     * and password pair rather than storing one.
     */
    public static void verifyCode(String authUrl, String gameToken, String deviceKey, String userKey, String gameCode, String code, String password, HttpAsyncTask.HttpAsyncTaskListener listener) {
        String service = "/transfer/verify";
        String requestUrl = authUrl + service;

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        params.put("playerId", userKey);
        params.put("gameCode", gameCode);
        params.put("transferCode", code);
        params.put("password", password);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json"); // 응답Type
        httpAsyncTask.execute(params, listener);
    }

    /**
     * Performs the transfer itself. Its extra fields (type, sequence, ids, codeType) go to the
     * server under different names than the Java parameters.
     */
    public static void loadPlayerId(String authUrl, String gameToken, String deviceKey, String userKey, String gameCode, String transferType, long verifySuccessPID, String audkey, String oauthid, String codeType, HttpAsyncTask.HttpAsyncTaskListener listener) {
        String service = "/transfer";
        String requestUrl = authUrl + service;

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("deviceKey", deviceKey);
        params.put("playerId", userKey);
        params.put("gameCode", gameCode);
        params.put("transferType", transferType);
        // The long is sent as its decimal text, so 42 becomes "42" and -1 becomes "-1".
        params.put("transferSeq", Long.toString(verifySuccessPID));
        // audkey is sent as transferId and oauthid as nmDeviceKey.
        params.put("transferId", audkey);
        params.put("nmDeviceKey", oauthid);
        params.put("codeType", codeType);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json"); // 정보전달 Type
        httpAsyncTask.execute(params, listener);
    }
}
