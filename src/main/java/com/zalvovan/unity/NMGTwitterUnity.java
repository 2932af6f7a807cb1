/*
 * Bridges the Twitter module to Unity. requestMyProfile relays the asynchronous profile result as
 * a message tagged with the handler number, and getValues answers synchronously with a JSON
 * string.
 */
package com.zalvovan.unity;

import com.zalvovan.Result;
import com.zalvovan.Twitter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGTwitterUnity {

    public static final String VERSION = "2.0.0.4300.1";
    private static final String TAG = NMGTwitterUnity.class.getSimpleName();

    public static void nmg_twitter_requestMyProfile(final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_twitter_requestMyProfile");
        // With no handler the request still runs, but its result is not relayed.
        if (handlerNum == 0) {
            Twitter.requestMyProfile(null);
            return;
        }

        Twitter.requestMyProfile(new Twitter.RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, Twitter.TwitterProfile twitterProfile) {
                NMGMessage message = new NMGMessage(handlerNum, result);

                // A null profile leaves the dictionary null, so no profile fields are built for
                // the message.
                Map<String, String> profileDictionary = null;
                if (twitterProfile != null) {
                    profileDictionary = new HashMap<>();
                    profileDictionary.put("playerId", twitterProfile.getPlayerID());
                    profileDictionary.put("twitterId", twitterProfile.getTwitterID());
                    profileDictionary.put("nickname", twitterProfile.getNickname());
                    profileDictionary.put("profileImageURL", twitterProfile.getProfileImageURL());
                    profileDictionary.put("formattedScreenName", twitterProfile.getFormattedScreenName());
                }

                message.put("twitterProfile", profileDictionary);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * keys is a JSON array string: ["a","b","a"] gives the set {a, b}, and every element is turned
     * to text with toString. If parsing fails the set stays empty and Twitter.getValues is still
     * called with it. The returned map is copied into a JSON object, and a null map yields "{}".
     */
    public static String nmg_twitter_getValues(String keys)
    {
        com.zalvovan.Log.i(TAG, "nmg_twitter_getValues. keys: " + keys);

        Set<String> keySet = new HashSet<>();

        try {
            JSONArray jKeys = new JSONArray(keys);
            for (int i = 0; i < jKeys.length(); ++i) {
                String key = jKeys.get(i).toString();
                keySet.add(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> result = Twitter.getValues(keySet);

        JSONObject jsonObject = new JSONObject();
        if (result != null) {
            Iterator iterator = result.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    jsonObject.put(key, result.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        com.zalvovan.Log.d(TAG, jsonObject.toString());

        return jsonObject.toString();
    }
}
