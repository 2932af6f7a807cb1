/*
 * Builds a GET request to the base url's sessions path with the game code as a query parameter and
 * the player id and token as headers. It then starts HttpAsyncTask, which reports the result
 * through the given listener.
 */
package com.zalvovan.network;

import com.zalvovan.Log;

public class TCPSessionNetwork {
    private static final String TAG = TCPSessionNetwork.class.getCanonicalName();

    public static void sessions(String url, String nmPlayerId, String nmTokenKey, String gameCode, HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer requestUrl = new StringBuffer();
        // The path is appended directly, so a base url ending in a slash would produce a double
        // slash before sessions.
        requestUrl.append(url).append("/sessions").append("?gameCode=").append(gameCode);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl.toString(), "GET");
        httpAsyncTask.addHeader("NMPlayerID", nmPlayerId);
        httpAsyncTask.addHeader("gameToken", nmTokenKey);

        // data 없이 호출
        httpAsyncTask.execute(listener);

        Log.v(TAG, "sessions");
    }
}
