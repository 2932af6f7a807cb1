/*
 * Static entry points that Unity calls to drive TCPSession. Each method turns the JSON strings it
 * receives into Java maps or lists and forwards them to a static TCPSession method, returning that
 * method's result unchanged. Event and execute-result callbacks do the reverse: they wrap each
 * event in an NMGMessage tagged with the caller's handlerNum and hand it to
 * NMGUnityPlayer.sendMessage. The only shared state is the static tcpSessionListener field, and
 * both the set and remove calls overwrite it.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.TCPSession;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity bridge for TCPSession.
 */

public class NMGTCPSessionUnity {

    // Debugging
    private static final String TAG = "NMGTCPSessionUnity";
    /**
     * Holds the listener most recently built by nmg_tcpsession_setTCPSessionListener or
     * nmg_tcpsession_removeTCPSessionListener; each call replaces it with a new instance.
     */
    private static TCPSession.TCPSessionListener tcpSessionListener;

    /**
     * TCPSession 이벤트 리스너 함수를 설정한다.
     *
     * @param {int} handlerNum Callback request number.
     * @return {boolean} 등록 성공/실패
     */
    public static boolean nmg_tcpsession_setTCPSessionListener(final int handlerNum) {
        Log.i(TAG, "nmg_tcpsession_setTCPSessionListener");

        // All three callbacks send to the same handlerNum, so each message carries a
        // "ResponseType" string ("onConnected", "onDisconnected" or "onReconnect") that lets the
        // Unity side tell the events apart.
        tcpSessionListener = new TCPSession.TCPSessionListener() {

            /**
             * TCP Connection Response
             * @param sessionID Session ID
             */
            @Override
            public void onConnected(String sessionID) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("ResponseType", "onConnected");
                message.put("sessionID", sessionID);
                NMGUnityPlayer.sendMessage(message);
            }

            /**
             * TCP Disconnection Response
             */
            @Override
            public void onDisconnected() {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("ResponseType", "onDisconnected");
                NMGUnityPlayer.sendMessage(message);
            }

            /**
             * Reconnection notification.
             *
             * @param cause reconnection cause
             */
            @Override
            public void onReconnect(int cause) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("ResponseType", "onReconnect");
                message.put("cause", cause);
                NMGUnityPlayer.sendMessage(message);
            }
        };

        return TCPSession.setTCPSessionListener(tcpSessionListener);
    }

    /**
     * TCPSession 이벤트 수신 리스너 함수를 설정을 해제한다.
     *
     * @param {int} handlerNum Callback request number.
     * @return {boolean} 등록 해제 성공/실패
     */
    public static boolean nmg_tcpsession_removeTCPSessionListener(final int handlerNum) {
        Log.i(TAG, "nmg_tcpsession_removeTCPSessionListener");

        // Overwrites the stored field with a new listener built from this call's handlerNum, and
        // passes that new instance, not the one stored by the set call, to
        // TCPSession.removeTCPSessionListener.
        tcpSessionListener = new TCPSession.TCPSessionListener() {

            /**
             * TCP Connection Response
             * @param sessionID Session ID
             */
            @Override
            public void onConnected(String sessionID) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("ResponseType", "onConnected");
                message.put("sessionID", sessionID);
                NMGUnityPlayer.sendMessage(message);
            }

            /**
             * TCP Disconnection Response
             */
            @Override
            public void onDisconnected() {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("ResponseType", "onDisconnected");
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onReconnect(int cause) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("ResponseType", "onReconnect");
                message.put("cause", cause);
                NMGUnityPlayer.sendMessage(message);
            }
        };

        return TCPSession.removeTCPSessionListener(tcpSessionListener);
    }

    /**
     * TCP 인증서버에 접속한다.
     *
     * @param {String} userData JSON 문자열로 전달하는 사용자 데이터.
     * @return {int} Internal message serialize number
     */
    public static int nmg_tcpsession_connectWithUserData(String userData) {
        Log.i(TAG, "nmg_tcpsession_connectWithUserData");

        // Stays null when userData is null, empty or not valid JSON; connectWithUserData then
        // receives null rather than an empty map.
        Map<String, Object> userDataMap = null;
        if (!TextUtils.isEmpty(userData)) {
            try {
                JSONObject jObj = new JSONObject(userData);
                // Converts the parsed object into a Map for TCPSession; a parse failure is only
                // printed, and the connect still goes ahead.
                userDataMap = Utils.toMap(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return TCPSession.connectWithUserData(userDataMap);
    }

    /**
     * TCP 접속을 해제한다.
     *
     * @return {boolean} TCP 접속 해제 성공/실패
     */
    public static boolean nmg_tcpsession_disconnect() {
        Log.i(TAG, "nmg_tcpsession_disconnect");
        return TCPSession.disconnect();
    }

    /**
     * TCP 접속 상태 여부를 확인한다.
     *
     * @return {boolean} TCP 접속 상태 여부 true/false
     */
    public static boolean nmg_tcpsession_isConnected() {
        Log.i(TAG, "nmg_tcpsession_isConnected");
        return TCPSession.isConnected();
    }

    /**
     * Result -> JSONObject Serialize
     * @param result result to serialize
     * @return JSONObject with domain, code, detailCode and message
     */
    public static JSONObject makeResult(Result result) {
        // If any put throws, the keys already added are kept and the partly filled object is still
        // returned, never null.
        JSONObject json = new JSONObject();
        try {
            json.put("domain", result.getDomain());
            json.put("code", result.getCode());
            json.put("detailCode", result.getDetailCode());
            json.put("message", result.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * TCPSession 실행 결과 리스너 함수를 설정한다.
     *
     * @param {int} handlerNum Callback request number.
     * @return {boolean} 등록 성공/실패
     */
    public static boolean nmg_tcpsession_setTCPSessionExecuteListener(final int handlerNum) {
        Log.i(TAG, "nmg_tcpsession_setTCPSessionExecuteListener");

        // The execute listener is created inline and not kept in a field, so removal takes no
        // listener argument.
        return TCPSession.setTCPSessionExecuteListener(new TCPSession.TCPSessionExecuteListener() {

            @Override
            public void onReceived(int responseType, Map<String, Object> responseDictionary) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("responseType", responseType);

                // Rebuilds responseDictionary as JSON. A key matching "result" (any case) becomes
                // the domain/code/detailCode/message object from makeResult, and a key matching
                // "propertyList" becomes an array of each Property's toJSONObject(). Other values
                // are put as they are. For example, {"result": r, "count": 3} becomes {"result":
                // {"domain": ..., "code": ...}, "count": 3}.
                JSONObject resDic = new JSONObject();
                Object _responseDicObj;
                for (String key : responseDictionary.keySet()) {
                    _responseDicObj = responseDictionary.get(key);
                    try {
                        if (key.equalsIgnoreCase("result")) {
                            try {
                                Result result = (Result)_responseDicObj;
                                resDic.put(key, makeResult(result));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else if(key.equalsIgnoreCase("propertyList")) {
                            try {
                                //List<Property>
                                List<TCPSession.Property> list = (List<TCPSession.Property>)_responseDicObj;
                                JSONArray arr = new JSONArray();
                                for(TCPSession.Property prop : list ) {
                                    JSONObject json = prop.toJSONObject();
                                    arr.put(json);
                                }
                                resDic.put(key, arr);
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }else {
                            resDic.put(key, _responseDicObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                message.put("responseDictionary", resDic);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * TCPSession 실행 결과 리스너 함수를 설정을 해제한다.
     *
     * @param {int} handlerNum Callback request number.
     * @return {boolean} 등록 해제 결과
     */
    public static boolean nmg_tcpsession_removeTCPSessionExecuteListener(final int handlerNum) {
        Log.i(TAG, "nmg_tcpsession_removeTCPSessionExecuteListener");
        return TCPSession.removeTCPSessionExecuteListener();
    }

    /**
     * Serialized Message 입력 정보가 설정된 값에 의해 TCP 데이터를 전송한다.
     *
     * @param {int} internalSerialize      Internal message serialize number
     * @param {String} serializeMessageData 내부 메시지로 변환할 key값 정보 (JSON String)
     *
     * @return {int} 직렬화 logging number
     */
    public static int nmg_tcpsession_execute(int internalSerialize, String serializeMessageData) {
        Log.i(TAG, "nmg_tcpsession_execute");

        // Rebuilds the JSON message as a Map for TCPSession.execute. A "propertyList" key (any
        // case) becomes a List of TCPSession.Property, each built from one array element, and
        // other keys keep their org.json values. For example, {"a":1,"propertyList":[{...}]}
        // becomes {a=1, propertyList=[Property]}.
        Map<String, Object> serializedDataMap = new HashMap<String, Object>();

        try {
            JSONObject objs = new JSONObject(serializeMessageData);
            for(Iterator iterator = objs.keys(); iterator.hasNext();) {
                String key = (String) iterator.next();
                if (key.equalsIgnoreCase("propertyList")) {
                    try {
                        JSONArray propertyList = objs.getJSONArray(key);
                        List<TCPSession.Property> list = new ArrayList<TCPSession.Property>();
                        for(int i=0;i<propertyList.length();i++) {
                            JSONObject property = propertyList.getJSONObject(i);
                            list.add(new TCPSession.Property(property));
                        }
                        serializedDataMap.put(key, list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A propertyList that is not an array, or that has a non-object element,
                        // is still sent as a key with a null value, so TCPSession sees the key
                        // present but empty.
                        serializedDataMap.put(key, null);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        serializedDataMap.put(key, null);
                    }
                } else {
                    // objs.get returns org.json types, so nested objects and arrays reach
                    // TCPSession as JSONObject or JSONArray, not as Map or List.
                    serializedDataMap.put(key, objs.get(key));
                }
            }
        } catch (JSONException e) {
            // If the string cannot be parsed at all, the map holds whatever keys were added before
            // the failure (none when the constructor throws), and execute is still called with it.
            e.printStackTrace();
        }

        return TCPSession.execute(internalSerialize, serializedDataMap);
    }

}
