/*
 * Bridges the TalkAppSupport API and a Unity player through static entry points. Registering a
 * listener makes each received response become an NMGMessage tagged with the caller's handler
 * number. Known keys in the response map are converted to JSON through NMGTalkUtilsUnity or the
 * objects' own toJSONObject, and the message is handed to NMGUnityPlayer.sendMessage. Execution
 * goes the other way: a JSON request string is parsed into a map, with selected keys turned into
 * longs or user lists, and the map is passed to TalkAppSupport.execute. Removing the listener is
 * delegated directly to TalkAppSupport.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkAppSupport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGTalkAppSupportUnity {

    /**
     * Log tag shared by every entry point in this class.
     */
    private static final String TAG = "NMGTalkAppSupportUnity";

    /**
     * TalkAppSupport Received Listener를 설정한다.
     * @param {int} handlerNum Callback request number.
     */
    public static void nmg_talkappsupport_setTalkAppSupportListener(final int handlerNum) {
        Log.i(TAG, "nmg_talkappsupport_setTalkAppSupportListener " + handlerNum);

        // A handler number of zero is treated as having no callback target, so no listener is
        // registered at all.
        if (handlerNum == 0) {
            Log.w(TAG, "handlerNum is '0'");
            return;
        }

        TalkAppSupport.setTalkAppSupportListener(new TalkAppSupport.TalkAppSupportListener() {
            @Override
            public void onReceived(int responseType, Map<String, Object> responseDictionary) {
                // A fresh message is built for every callback, and each one carries the handler
                // number captured from the registration call.
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("responseType", responseType);

                JSONObject resDic = new JSONObject();
                Object _responseDicObj;
                // Keys are matched case-insensitively, but each converted value is stored under
                // the key exactly as it was spelled in the incoming map.
                for (String key : responseDictionary.keySet()) {
                    _responseDicObj = responseDictionary.get(key);
                    try {
                        // Each typed branch catches its own ClassCastException. A value of an
                        // unexpected type therefore drops only that key, and the remaining keys
                        // are still converted.
                        if (key.equalsIgnoreCase("result")) {
                            try {
                                Result result = (Result)_responseDicObj;
                                resDic.put(key, NMGTalkUtilsUnity.makeResult(result));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("talkRoomIDList")) {
                            try {
                                // List<Talk.TalkRoomID> talkRoomIDList
                                List<Talk.TalkRoomID> talkRoomIDList = (List<Talk.TalkRoomID>) _responseDicObj;
                                resDic.put(key, NMGTalkUtilsUnity.makeTalkRoomIDList(talkRoomIDList));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("talkUser")) {
                            try {
                                // Talk.TalkUser
                                Talk.TalkUser talkUser = (Talk.TalkUser) _responseDicObj;
                                resDic.put(key, talkUser.toJSONObject());
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("talkMessage")) {
                            try {
                                // Talk.TalkMessage
                                Talk.TalkMessage talkMessage = (Talk.TalkMessage)_responseDicObj;
                                resDic.put(key, talkMessage.toJSONObject());
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("talkMessageList")) {
                            try {
                                // List<TalkMessage>
                                List<Talk.TalkMessage> talkMessageList = (List<Talk.TalkMessage>) _responseDicObj;
                                resDic.put(key, NMGTalkUtilsUnity.makeTalkMessageList(talkMessageList));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("simpleTalkRoomList")) {
                            try {
                                // List<SimpleTalkRoom>
                                List<TalkAppSupport.SimpleTalkRoom> simpleTalkRoomList = (List<TalkAppSupport.SimpleTalkRoom>) _responseDicObj;
                                resDic.put(key, NMGTalkUtilsUnity.makeSimpleTalkRoomList(simpleTalkRoomList));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equalsIgnoreCase("talkUserList")) {
                            // Unlike the neighbouring branches, this branch and the next one have
                            // no local ClassCastException handler around the cast and conversion.
                            resDic.put(key, NMGTalkUtilsUnity.makeTalkUserList((List<Talk.TalkUser>) _responseDicObj));
                        } else if (key.equalsIgnoreCase("failedTalkUserList")) {
                            resDic.put(key, NMGTalkUtilsUnity.makeFailedTalkUserList((List<Talk.FailedTalkUser>) _responseDicObj));
                        } else if (key.equalsIgnoreCase("lastNoticeMessage")) {
                            try {
                                // Talk.TalkMessage
                                Talk.TalkMessage lastNoticeMessage = (Talk.TalkMessage)_responseDicObj;
                                resDic.put(key, lastNoticeMessage.toJSONObject());
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Keys without a dedicated conversion are placed into the JSON object
                            // unchanged.
                            resDic.put(key, _responseDicObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The dictionary is attached after the loop finishes. An empty response map yields
                // an empty JSON object, and the message is still sent.
                message.put("responseDictionary", resDic);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * TalkAppSupport Received Listener를 해제한다.
     * @return {boolean} 등록 해제 성공/실패
     */
    public static boolean nmg_talkappsupport_removeTalkAppSupportListener() {
        Log.i(TAG, "nmg_talkappsupport_removeTalkAppSupportListener");
        return TalkAppSupport.removeTalkAppSupportListener();
    }

    /**
     * 실행 정보가 설정된 값에 의해 TalkAppSupport 정보를 실행 요청한다.
     * @param {int} executeType TalkAppSupport 액션 타입
     * @param {String} requestMessageData RequestMessage의 MessageKey 값들(JSON String)
     * @return {int} 직렬화 logging number
     */
    public static int nmg_talkappsupport_execute(int executeType, String requestMessageData) {
        // Returns whatever TalkAppSupport.execute returns for the request map built below.
        Log.i(TAG, "nmg_talkappsupport_execute");

        Map<String, Object> requestMessage = new HashMap<String, Object>();
        try {
            // If the string is not valid JSON, the outer catch leaves the map empty and execution
            // still proceeds.
            JSONObject objs = new JSONObject(requestMessageData);
            for(Iterator iterator = objs.keys(); iterator.hasNext();) {
                String key = (String) iterator.next();
                // "index" and "lastReadMessageIndex" are read as longs. If a value cannot be read
                // as a long, that key is left out and the loop continues.
                if (key.equalsIgnoreCase("index")) {
                    try {
                        requestMessage.put(key, objs.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equalsIgnoreCase("talkUserList")) {
                    // No local catch surrounds this conversion. A JSONException here jumps to the
                    // outer handler and stops the loop, so only the keys copied before it reach
                    // execute.
                    requestMessage.put(key, NMGTalkUtilsUnity.makeTalkUserList(objs.getJSONArray(key)));
                } else if (key.equalsIgnoreCase("lastReadMessageIndex")) {
                    try {
                        requestMessage.put(key, objs.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other values are copied as org.json returns them, so nested objects and
                    // arrays stay JSONObject or JSONArray instances.
                    requestMessage.put(key, objs.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called even after a parsing failure, with whatever entries were collected up to that
        // point.
        return TalkAppSupport.execute(executeType, requestMessage);
    }

}
