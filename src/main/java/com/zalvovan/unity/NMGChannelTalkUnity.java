/*
 * Converts between ChannelTalk's Java objects and JSON so a caller can drive it with strings and
 * integers. Incoming callbacks are rebuilt into a JSONObject stored under "responseDictionary",
 * with the response type beside it, and sent as an NMGMessage tagged with the handler number.
 * Outgoing requests arrive as a JSON string, which is parsed into a parameter map before
 * ChannelTalk.execute runs. Known keys are converted to or from their typed forms, and every other
 * key passes through unchanged.
 */
package com.zalvovan.unity;

import com.zalvovan.ChannelTalk;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGChannelTalkUnity {
    private static final String TAG = NMGChannelTalkUnity.class.getSimpleName();
    /**
     * Unlike the AppEvents bridge, handler number 0 clears nothing here: it only logs a warning
     * and leaves any earlier listener in place. Removal goes through
     * nmg_channeltalk_removeChannelTalkListener.
     */
    public static void nmg_channeltalk_setChannelTalkListener(final int handlerNum) {
        Log.i(TAG, "nmg_channeltalk_setChannelTalkListener " + handlerNum);
        if (handlerNum == 0) {
            Log.w(TAG, "handlerNum is '0'");
            return;
        }
        ChannelTalk.setChannelTalkListener(new ChannelTalk.ChannelTalkListener() {
            @Override
            public void onReceived(int arg0, Map<String, Object> arg1) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("responseType", arg0);

                JSONObject jsonObject = new JSONObject();
                Iterator<String> it = arg1.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = arg1.get(key);
                    try {
                        // Keys are matched without regard to case, but the key's original spelling
                        // is kept in the output, so "Result" and "result" are both converted and
                        // each stays as sent.
                        if (key.equalsIgnoreCase("result")) {
                            try {
                                jsonObject.put(key, NMGTalkUtilsUnity.makeResult((Result)value));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("channelTalkRoomID")) {
                            try {
                                jsonObject.put(key, ((ChannelTalk.ChannelTalkRoomID)value).toJSONObject());
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("talkMessage")) {
                            try {
                                jsonObject.put(key, ((Talk.TalkMessage)value).toJSONObject());
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("channelTalkRoomIDList")) {
                            try {
                                jsonObject.put(key, NMGTalkUtilsUnity.makeChannelTalkRoomIDList((List)value));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("propertyList")) {
                            try {
                                jsonObject.put(key, NMGTalkUtilsUnity.makePropertyList((List)value));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Other values go in as they are. JSONObject.put rejects non-finite
                            // doubles with a JSONException, which is caught below, so only that
                            // key is lost.
                            jsonObject.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                message.put("responseDictionary", jsonObject);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    public static boolean nmg_channeltalk_removeChannelTalkListener() {
        Log.i(TAG, "nmg_channeltalk_removeChannelTalkListener");
        return ChannelTalk.removeChannelTalkListener();
    }

    /**
     * Builds the parameter map from paramJson and returns ChannelTalk.execute's result unchanged.
     * If paramJson does not parse at all, execute still runs, with an empty map.
     */
    public static int nmg_channeltalk_execute(int requestType, String paramJson) {
        Log.i(TAG, "nmg_channeltalk_execute");
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            JSONObject unityParams = new JSONObject(paramJson);
            Iterator<String> it = unityParams.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equalsIgnoreCase("channelTalkRoomID")) {
                    try {
                        // A key whose value is not a JSON object (or, for propertyList, not an
                        // array) throws a JSONException here. That key is skipped and the
                        // remaining keys are still processed.
                        params.put(key, new ChannelTalk.ChannelTalkRoomID(unityParams.getJSONObject(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equalsIgnoreCase("talkMessage")) {
                    try {
                        params.put(key, new Talk.TalkMessage(unityParams.getJSONObject(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equalsIgnoreCase("propertyList")) {
                    try {
                        params.put(key, NMGTalkUtilsUnity.makePropertyList(unityParams.getJSONArray(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Plain values keep their org.json types. For example, {"count":3} stores
                    // Integer 3, and nested objects stay JSONObject instances.
                    Object value = unityParams.get(key);
                    params.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ChannelTalk.execute(requestType, params);
    }
}
