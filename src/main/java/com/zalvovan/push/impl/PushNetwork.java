package com.zalvovan.push.impl;

import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Push.AllowPushNotification;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push server requests. pushUrl is the GMC2 constant "pushUrl", columbusPushUrl is "columbusPushUrl".
 * Form bodies are application/x-www-form-urlencoded; GET parameters go in the query.
 * An allow code is 1000000 + notice * 100 + game * 10 + nightNotice (each digit 1 = on, 0 = off), e.g. 1000110.
 *
 * POST {pushUrl}/v3/devices (form; header gameToken)
 *   registrationId, deviceKey, userKey, allowCode, appVersion, operateType ("U" update / "D" delete),
 *   gameCode, worldId (only when a world is selected)
 *   -> {"errorCode":0}  (any other errorCode is a failure)
 * GET {pushUrl}/v3/devices?deviceKey=
 *   -> {"errorCode":0,"device":{...the fields last posted for this deviceKey...}}
 * POST {pushUrl}/v3/allowPush (form; header gameToken)
 *   registrationId, userKey, appVersion, gameCode,
 *   allowNoticePush, allowGamePush, allowNightNoticePush: "1" on / "0" off; a flag is left out when it is NONE (keep the stored value)
 *   -> {"success":true}  or  {"success":false,"errorCode":N}
 * GET {pushUrl}/v3/allowPush?registrationId=&userKey=
 *   -> {"success":true,"resultData":{"allowNoticePush":true,"allowGamePush":true,"allowNightNoticePush":false}}
 *      or {"success":false,"errorCode":N}
 * GET {columbusPushUrl}/v1/worlds/allowPush?registrationId=
 *   -> {"success":true,"resultData":{"<worldID>":<allowCode as a JSON integer; 0 = use the player's global flag>, ...}}
 *      or {"success":false,"errorCode":N,"resultData":"<message>"}
 * POST {columbusPushUrl}/v1/worlds/allowPush (JSON)
 *   {"registrationId":"...","allowPush":{"<worldID>":<allowCode>, ...}}
 *   -> {"success":true}  or  {"success":false,"errorCode":N,"resultData":"<message>"}
 * POST {pushUrl}/v3/messages/inGame (form; header gameToken)
 *   gameCode, userKey (sender), to (comma-separated player IDs), message (JSON text {"alert":"...", ...play params})
 *   -> {"errorCode":0}  or  {"errorCode":N,"errorMessage":"..."}
 */
public class PushNetwork {
    private static final String TAG = PushNetwork.class.getName();

    public static void postDevicesV3(String pushUrl, String registrationId, String deviceKey, int allowCode, String userKey, String gameToken, String appVersion, String operateType, String worldID, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "postDevicesV3");

        String url = String.format("%s/v3/devices", pushUrl);

        Map<String, String> param = new HashMap<>();
        param.put("registrationId", registrationId);
        param.put("deviceKey", deviceKey);
        param.put("userKey", userKey);
        param.put("allowCode", String.valueOf(allowCode));
        param.put("appVersion", appVersion);
        param.put("operateType", operateType);
        param.put("gameCode", Configuration.getGameCode());

        if (!TextUtils.isEmpty(worldID)) {
            param.put("worldId", worldID);
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, HttpAsyncTask.POST);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("gameToken", gameToken);
        httpAsyncTask.execute(param, listener);
    }

    public static void getDevicesV3(String pushUrl, String deviceKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "getDevicesV3");

        String url = String.format("%s/v3/devices", pushUrl);

        Map<String, String> param = new HashMap<>();
        param.put("deviceKey", deviceKey);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, HttpAsyncTask.GET);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(param, listener);
    }

    public static void postAllowPush(String pushUrl, String registrationId, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice, String userKey, String gameToken, String appVersion, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "postAllowPush");

        String url = String.format("%s/v3/allowPush", pushUrl);

        Map<String, String> param = new HashMap<>();
        param.put("registrationId", registrationId);
        param.put("userKey", userKey);
        param.put("appVersion", appVersion);
        param.put("gameCode", Configuration.getGameCode());
        putAllowFlag(param, "allowNoticePush", notice);
        putAllowFlag(param, "allowGamePush", game);
        putAllowFlag(param, "allowNightNoticePush", nightNotice);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, HttpAsyncTask.POST);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("gameToken", gameToken);
        httpAsyncTask.execute(param, listener);
    }

    private static void putAllowFlag(Map<String, String> param, String key, AllowPushNotification allow) {
        if (AllowPushNotification.ON == allow) {
            param.put(key, "1");
        } else if (AllowPushNotification.OFF == allow) {
            param.put(key, "0");
        }
    }

    public static void getAllowPush(String pushUrl, String registrationId, String userKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "getAllowPush");

        String url = String.format("%s/v3/allowPush", pushUrl);

        Map<String, String> param = new HashMap<>();
        param.put("registrationId", registrationId);
        param.put("userKey", userKey);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, HttpAsyncTask.GET);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(param, listener);
    }

    public static void getWorldAllowPush(String columbusPushUrl, String registrationId, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "getWorldAllowPush");

        String url = String.format("%s/v1/worlds/allowPush", columbusPushUrl);

        Map<String, String> param = new HashMap<>();
        param.put("registrationId", registrationId);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, HttpAsyncTask.GET);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(param, listener);
    }

    public static void postWorldsAllowPush(String columbusPushUrl, String registrationId, Map<String, Object> allowMap, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "postWorldsAllowPush");

        String url = String.format("%s/v1/worlds/allowPush", columbusPushUrl);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registrationId", registrationId);
            jsonObject.put("allowPush", new JSONObject(allowMap));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, HttpAsyncTask.POST);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        httpAsyncTask.execute(jsonObject, listener);
    }

    public static void postMessagesInGame(String pushUrl, String gameCode, Map<String, String> params, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "postMessagesInGame");

        String url = String.format("%s/v3/messages/inGame", pushUrl);

        Map<String, String> param = new HashMap<>(params);
        param.put("gameCode", gameCode);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, HttpAsyncTask.POST);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("gameToken", gameToken);
        httpAsyncTask.execute(param, listener);
    }
}
