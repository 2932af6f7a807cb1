/*
 * Sends channel-account requests to a channel server: a GET lookup of the player linked to a
 * channel user, a POST that sets a channel link with optional extra fields, and a POST for the
 * profiles of several channel keys. Each method builds a string map of parameters and passes it to
 * HttpAsyncTask.execute. That call form-encodes the map, into the query string for GET and into
 * the body for POST, and returns the reply to the listener.
 */
package com.zalvovan.network;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*****************************************************
 *
 * ChannelNetwork 클래스
 * Channel 관련 API를 수행한다.
 *
 *****************************************************/
public class ChannelNetwork {

    private static final String TAG = ChannelNetwork.class.getName();

    private static final String CHANNEL_SET = "/channel/set";
    private static final String CHANNEL_GET = "/channel/get";
    private static final String PROFILES = "/profiles";

    /*****************************************************
     *
     * 채널 아이디에 해당하는 계정 정보 조회하는 함수
     *
     *****************************************************/
    public static void requestPlayerInfoByChannelID(String channelServerUrl, String gameToken, String gameCode, String playerId, String channelCode, String channelUserKey, String deviceKey, HttpAsyncTask.HttpAsyncTaskListener listener) {

        Log.d(TAG, "Request PlayerInfoByChannelID");

        // The method is GET, so HttpAsyncTask appends these params to this URL as
        // "?key=value&..."; a HashMap gives no fixed parameter order.
        String url = channelServerUrl + CHANNEL_GET;

        HttpAsyncTask task = new HttpAsyncTask(url, HttpAsyncTask.GET);

        task.addHeader("Accept", "application/json");

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("channelCode", channelCode);
        params.put("channelUserKey", channelUserKey);
        params.put("deviceKey", deviceKey);

        task.execute(params, listener);
    }

    /**
     * Posts the link request as a form body; any null among the fixed params is sent as an empty
     * value by HttpAsyncTask's encoder.
     */
    public static void setChannel(Map<String, String> extraDataMap, String channelServerUrl, String channelCode, String gameToken, String gameCode, String playerId, String deviceKey, String targetPlayerId, String nmDeviceKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request setChannel");

        String url = channelServerUrl + CHANNEL_SET;

        HttpAsyncTask task = new HttpAsyncTask(url, HttpAsyncTask.POST);

        task.addHeader("Accept", "application/json");

        Map<String, String> params = new HashMap<String, String>();
        params.put("channelCode", channelCode);
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("deviceKey", deviceKey);
        params.put("targetPlayerId", targetPlayerId);
        params.put("nmDeviceKey", nmDeviceKey);

        // Extra entries are put after the fixed ones, so an extra key equal to a fixed name such
        // as "playerId" replaces the fixed value.
        if(extraDataMap != null) {
            Set set = extraDataMap.keySet();
            for(Iterator iterator = set.iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                params.put(key, extraDataMap.get(key));
            }
        }

        task.execute(params, listener);
    }

    public static void profiles(String channelServerUrl, String playerId, String channelCode, String gameCode, List<String> channelKeys, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request profiles");

        String url = channelServerUrl + PROFILES;

        HttpAsyncTask task = new HttpAsyncTask(url, HttpAsyncTask.POST);

        task.addHeader("Accept", "application/json");

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        // A null channelCode is left out of the request entirely rather than sent as an empty
        // value.
        if(channelCode != null) {
            params.put("channelCode", channelCode);
        }

        StringBuffer channelKeysBuffer = new StringBuffer();
        // Joins the keys with commas, adding the separator only before the second and later keys:
        // ["a","b","c"] gives "a,b,c", and an empty list gives "". channelKeys must not be null,
        // since the loop reads it directly.
        for(String channelKey : channelKeys) {
            if(channelKeysBuffer.length() > 0) {
                channelKeysBuffer.append(",");
            }
            channelKeysBuffer.append(channelKey);
        }
        params.put("channelKeys", channelKeysBuffer.toString());
        params.put("gameToken", gameToken);

        task.execute(params, listener);
    }
}
