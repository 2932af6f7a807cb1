/*
 * Connects the WorldTalk API to Unity in both directions. A registered WorldTalk listener turns
 * each received map into a JSON payload and sends it to Unity under a caller-supplied handler
 * number. In the other direction, a JSON parameter string from Unity is turned into a map for
 * WorldTalk.execute. The keys "talkMessage" and "propertyList" are converted both ways, and
 * "result" is converted only on the way out; all three are matched case-insensitively, and every
 * other key passes through unchanged.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.WorldTalk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGWorldTalkUnity {
    private static final String TAG = NMGWorldTalkUnity.class.getSimpleName();

    /**
     * A handlerNum of 0 gives Unity no target to reply to, so the method logs a warning and
     * returns without calling setWorldTalkListener.
     */
    public static void nmg_worldtalk_setWorldTalkListener(final int handlerNum) {
        Log.i(TAG, "nmg_worldtalk_setWorldTalkListener " + handlerNum);

        if (handlerNum == 0) {
            Log.w(TAG, "handlerNum is '0'");
            return;
        }

        WorldTalk.setWorldTalkListener(new WorldTalk.WorldTalkListener() {
            @Override
            public void onReceived(int responseType, Map<String, Object> mapReceived) {
                // Each callback builds a fresh message: the response type sits at the top level,
                // and every map entry is collected into one JSON object sent as
                // "responseDictionary".
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("responseType", responseType);
                JSONObject jsonObjectParam = new JSONObject();
                for(String key : mapReceived.keySet()) {
                    Object value = mapReceived.get(key);
                    try {
                        if (key.equalsIgnoreCase("result")) {

                            // If a special-key value has the wrong runtime type, the
                            // ClassCastException is caught here and only that key is left out; the
                            // loop goes on with the remaining keys.
                            try {
                                jsonObjectParam.put(key, NMGTalkUtilsUnity.makeResult((Result) value));
                            }catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("talkMessage")) {
                            try {
                                jsonObjectParam.put(key, ((Talk.TalkMessage)value).toJSONObject());
                            }catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("propertyList")) {
                            try {
                                jsonObjectParam.put(key, NMGTalkUtilsUnity.makePropertyList((List) value));
                            }catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Other values are stored as they are; org.json's put throws
                            // JSONException for a non-finite number, and the outer catch then
                            // drops just that entry.
                            jsonObjectParam.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                message.put("responseDictionary", jsonObjectParam);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    public static boolean nmg_worldtalk_removeWorldTalkListener() {
        Log.i(TAG, "nmg_worldtalk_removeWorldTalkListener");

        return WorldTalk.removeWorldTalkListener();
    }

    public static int nmg_worldtalk_execute(int requestType, String parms) {
        Log.i(TAG, "nmg_worldtalk_execute");

        // If parms is not valid JSON, the outer catch leaves the map empty, and execute is still
        // called with that empty map.
        Map<String, Object> mapParam = new HashMap<>();
        try {
            JSONObject jsonObjectParam = new JSONObject(parms);
            Iterator<String> it = jsonObjectParam.keys();
            while(it.hasNext()) {
                String key = it.next();
                if (key.equalsIgnoreCase("talkMessage")) {
                    try {
                        // If a special key holds the wrong JSON type, getJSONObject or
                        // getJSONArray throws, and the inner catch drops only that key.
                        mapParam.put(key, new Talk.TalkMessage(jsonObjectParam.getJSONObject(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equalsIgnoreCase("propertyList")) {
                    try {
                        mapParam.put(key, NMGTalkUtilsUnity.makePropertyList(jsonObjectParam.getJSONArray(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Remaining values are kept as the org.json objects the parser produced, such
                    // as JSONObject, JSONArray, String or Number.
                    mapParam.put(key, jsonObjectParam.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request ID or status from WorldTalk is returned to the Unity caller unchanged.
        return WorldTalk.execute(requestType, mapParam);
    }
}
