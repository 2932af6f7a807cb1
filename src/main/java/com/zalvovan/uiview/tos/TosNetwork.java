/*
 * Sends the terms-of-service HTTP calls: the location-consent lookup and registration, the COPPA
 * status lookup and the purchase-limit level lookup. Each call appends a fixed path to the
 * caller's base URL and sends playerId and gameCode as the arguments of an HttpAsyncTask. Each
 * call returns at once; results reach the caller's listener, except the registration's answer,
 * which is only logged. The two location-consent calls also send the game token as a gameToken
 * header.
 */
package com.zalvovan.uiview.tos;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;

public class TosNetwork {

    private static final String TAG = TosNetwork.class.getName();

    // 위치정보 이용 동의 조회 : errorCode 0 동의함, 30001 동의하지 않음
    public static void requestLBSAgreement(String agreementUrl, String playerId, String gameCode, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer url = new StringBuffer();
        url.append(agreementUrl).append("/lbs");

        Log.d(TAG, "requestLBSAgreement");

        HttpAsyncTask task = new HttpAsyncTask(url.toString(), "GET");
        task.addHeader("gameToken", gameToken);

        HashMap<String, String> args = new HashMap<String, String>();
        args.put("playerId", playerId);
        args.put("gameCode", gameCode);

        // Returns before the request completes, and the listener gets the Result and the raw body
        // to parse.
        task.execute(args, listener);
    }

    // 위치정보 이용 동의 등록
    public static void registerLBSAgreement(String agreementUrl, final String playerId, String gameCode, String gameToken) {
        StringBuffer url = new StringBuffer();
        url.append(agreementUrl).append("/lbs");

        Log.d(TAG, "registerLBSAgreement");

        HttpAsyncTask task = new HttpAsyncTask(url.toString(), "POST");
        task.addHeader("gameToken", gameToken);

        HashMap<String, String> args = new HashMap<String, String>();
        args.put("playerId", playerId);
        args.put("gameCode", gameCode);

        // Registration takes no caller listener, so the caller cannot learn the outcome, and the
        // response is written at verbose level only.
        task.execute(args, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                Log.v(TAG, "registerLBSAgreement response : " + result + ", " + body);
            }
        });
    }

    // COPPA 상태 조회 : resultCode 200 (resultData.state), 1000 성인
    public static void requestCoppaStatus(String coppaUrl, String playerId, String gameCode, HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer url = new StringBuffer();
        url.append(coppaUrl).append("/coppa/status");

        Log.d(TAG, "requestCoppaStatus");

        // Unlike the location-consent calls, this call sends no gameToken header.
        HttpAsyncTask task = new HttpAsyncTask(url.toString(), "GET");

        HashMap<String, String> args = new HashMap<String, String>();
        args.put("playerId", playerId);
        args.put("gameCode", gameCode);

        task.execute(args, listener);
    }

    // 구매 한도 등급 조회 : resultCode 200 (resultData.userLevel, expiration), 1000 웹 표시
    public static void requestBuyLimitLevel(String buyLimitUrl, String playerId, String gameCode, HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer url = new StringBuffer();
        url.append(buyLimitUrl).append("/buylimit/level");

        Log.d(TAG, "requestBuyLimitLevel");

        // Same shape as the COPPA lookup, with no token header; only the path differs.
        HttpAsyncTask task = new HttpAsyncTask(url.toString(), "GET");

        HashMap<String, String> args = new HashMap<String, String>();
        args.put("playerId", playerId);
        args.put("gameCode", gameCode);

        task.execute(args, listener);
    }
}
