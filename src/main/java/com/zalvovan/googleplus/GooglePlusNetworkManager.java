/*
 * Sends the request that links a Play Games player to a game account, as a POST of form parameters
 * to the server's mapping path, with the reply going to the given listener.
 */
package com.zalvovan.googleplus;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class GooglePlusNetworkManager {

    private static final String TAG = GooglePlusNetworkManager.class.getName();

    private static final String GOOGLE_MAPPING = "/google/mapping";
    // google 계정과 게임의 mapping을 요청하는 api call
    public static void googleMapping(String serverUrl, String googleGamesId, String gameCode, String gameToken,
                                     String googlePlusAuthCode, String authCode, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request googleMapping");

        String url = serverUrl + GOOGLE_MAPPING;
        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.addHeader("Accept", "application/json");

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        // Parameter names differ from the argument names: googleGamesId is sent as playerId,
        // googlePlusAuthCode as plusScopeKey and authCode as gameScopeKey.
        params.put("playerId", googleGamesId);
        params.put("gameToken", gameToken);
        params.put("plusScopeKey", googlePlusAuthCode);
        params.put("gameScopeKey", authCode);

        task.execute(params, listener);
    }
}
