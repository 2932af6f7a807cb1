/*
 * Builds and sends the two tag HTTP requests: a POST whose JSON body sets a tag, and a GET built
 * from a parameter map that reads tags. Each appends a fixed path to the given base URL, adds JSON
 * Accept and Content-Type headers, and passes the caller's listener to HttpAsyncTask.execute.
 */
package com.zalvovan.profile;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileNetwork {
    private static final String TAG = ProfileNetwork.class.getName();

    /**
     * Plain carrier filled by ProfileImpl; getTag reads only appCode, playerId and characterId.
     */
    public static class TagDetails {
        String appCode;
        String tagCode;
        String playerId;
        String characterId;
        String gameToken;
        String joinedCountryCode;
    }

    public static void setTag(String url, TagDetails details, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "setTag");

        url = String.format("%s/tag/client/set", url);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appCode", details.appCode);
            jsonObject.put("tagCode", details.tagCode);
            jsonObject.put("gameToken", details.gameToken);
            jsonObject.put("playerId", details.playerId);

            // An empty or null characterId leaves the key out, so the server receives a request
            // with no character.
            if (!TextUtils.isEmpty(details.characterId)) {
                jsonObject.put("characterId", details.characterId);
            }

            jsonObject.put("joinedCountryCode", details.joinedCountryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpAsyncTask httpAsyncTask =
                new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        httpAsyncTask.execute(jsonObject, listener);
    }

    public static void getTag(String url, TagDetails details, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "getTag");

        // Only appCode, playerId and an optional characterId are sent; tagCode, gameToken and
        // joinedCountryCode are not used here.
        url = String.format("%s/tag/get", url);

        Map<String, String> param = new HashMap<>();
        param.put("appCode", details.appCode);
        param.put("playerId", details.playerId);

        if (!TextUtils.isEmpty(details.characterId)) {
            param.put("characterId", details.characterId);
        }

        HttpAsyncTask httpAsyncTask =
                new HttpAsyncTask(url, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        httpAsyncTask.execute(param, listener);
    }
}
