/*
 * Converts between the SDK's talk, channel-talk, session-property, spam-policy and room objects
 * and org.json arrays and objects, in both directions. Every method is static and stateless, and a
 * null input yields null rather than an empty container. Serializers hand each element to its own
 * toJSONObject and keep list order. Deserializers build each element from a JSONObject or read a
 * primitive; an element that fails with JSONException is printed and skipped, so the output can be
 * shorter than the input. Map converters copy key by key, and the HashMap results have no defined
 * order.
 */
package com.zalvovan.unity;

import com.zalvovan.ChannelTalk;
import com.zalvovan.Result;
import com.zalvovan.TCPSession;
import com.zalvovan.Talk;
import com.zalvovan.TalkAppSupport;
import com.zalvovan.TalkConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGTalkUtilsUnity {
    public static final String RESPONSE_TYPE = "ResponseType";

    /**
     * Flattens a Result into an object with the keys domain, code, detailCode and message. A
     * JSONException is printed and the partly filled object is still returned; with org.json, a
     * getter that returns null leaves its key absent rather than storing a null.
     */
    public static JSONObject makeResult(Result result) {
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
     * Copies each session ID string into a new array in list order; an empty list gives an empty
     * array, not null.
     */
    public static JSONArray makeSessionIDList(List<String> sessionIDList) {
        if (sessionIDList == null) {
            return null;
        }

        JSONArray jsonSessionIDList = new JSONArray();
        for (String sessionID : sessionIDList) {
            jsonSessionIDList.put(sessionID);
        }
        return jsonSessionIDList;
    }

    /**
     * Each TalkRoomID supplies its own JSON form. Only the list itself is null-checked, so a null
     * element throws NullPointerException out of this method; the same holds for every serializer
     * here that calls toJSONObject on its elements.
     */
    public static JSONArray makeTalkRoomIDList(List<Talk.TalkRoomID> roomIDList) {
        if (roomIDList == null) {
            return null;
        }

        JSONArray jsonRoomIDList = new JSONArray();
        for (Talk.TalkRoomID roomID : roomIDList) {
            jsonRoomIDList.put(roomID.toJSONObject());
        }
        return jsonRoomIDList;
    }

    public static JSONArray makeTalkRoomList(List<Talk.TalkRoom> talkRoomList) {
        if (talkRoomList == null) {
            return null;
        }

        JSONArray jsonTalkRoomList = new JSONArray();
        for (Talk.TalkRoom talkRoom : talkRoomList) {
            jsonTalkRoomList.put(talkRoom.toJSONObject());
        }
        return jsonTalkRoomList;
    }

    public static JSONArray makeTalkMessageList(List<Talk.TalkMessage> messageList) {
        if (messageList == null) {
            return null;
        }

        JSONArray jsonMessageList = new JSONArray();
        for (Talk.TalkMessage message : messageList) {
            jsonMessageList.put(message.toJSONObject());
        }
        return jsonMessageList;
    }

    /**
     * Reads users back from JSON, keeping array order. An entry that is not a JSONObject, or whose
     * construction throws JSONException, is printed and skipped, so an array of an object, the
     * number 5 and another object yields two users.
     */
    public static List<Talk.TalkUser> makeTalkUserList(JSONArray jsonUserList) {
        if (jsonUserList == null) {
            return null;
        }

        List<Talk.TalkUser> talkUserList = new ArrayList<>();

        for (int i = 0; i < jsonUserList.length(); ++i) {
            try {
                JSONObject jsonUser = jsonUserList.getJSONObject(i);
                Talk.TalkUser talkUser = new Talk.TalkUser(jsonUser);
                talkUserList.add(talkUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return talkUserList;
    }

    /**
     * Overload of the reader above going the other way, from TalkUser objects to a JSON array.
     */
    public static JSONArray makeTalkUserList(List<Talk.TalkUser> userList) {
        if (userList == null) {
            return null;
        }

        JSONArray jsonUserList = new JSONArray();
        for (Talk.TalkUser talkUser : userList) {
            jsonUserList.put(talkUser.toJSONObject());
        }
        return jsonUserList;
    }

    /**
     * Serializes FailedTalkUser entries in list order, each through its own toJSONObject.
     */
    public static JSONArray makeFailedTalkUserList(List<Talk.FailedTalkUser> userList) {
        if (userList == null) {
            return null;
        }

        JSONArray jsonUserList = new JSONArray();
        for (Talk.FailedTalkUser failedTalkUser : userList) {
            jsonUserList.put(failedTalkUser.toJSONObject());
        }
        return jsonUserList;
    }

    public static JSONArray makeChannelTalkRoomIDList(List<ChannelTalk.ChannelTalkRoomID> roomIDList) {
        if (roomIDList == null) {
            return null;
        }

        JSONArray jsonRoomIDList = new JSONArray();
        for (ChannelTalk.ChannelTalkRoomID roomID : roomIDList) {
            jsonRoomIDList.put(roomID.toJSONObject());
        }
        return jsonRoomIDList;
    }

    /**
     * Converts property lists one way through Property.toJSONObject; the overload below goes back
     * through the Property(JSONObject) constructor.
     */
    public static JSONArray makePropertyList(List<TCPSession.Property> propertyList) {
        if (propertyList == null) {
            return null;
        }

        JSONArray jsonPropertyList = new JSONArray();
        for (TCPSession.Property property : propertyList) {
            JSONObject jsonProperty = property.toJSONObject();
            jsonPropertyList.put(jsonProperty);
        }
        return jsonPropertyList;
    }

    /**
     * Non-object entries are printed and skipped, so the result keeps the order of the entries
     * that could be read.
     */
    public static List<TCPSession.Property> makePropertyList(JSONArray jsonPropertyList) {
        if (jsonPropertyList == null) {
            return null;
        }

        List<TCPSession.Property> propertyList = new ArrayList<>();

        for (int i = 0; i < jsonPropertyList.length(); ++i) {
            try {
                JSONObject jsonProperty = jsonPropertyList.getJSONObject(i);
                TCPSession.Property property = new TCPSession.Property(jsonProperty);
                propertyList.add(property);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return propertyList;
    }

    /**
     * Builds each SpamPolicy from the fields PolicyNumber, Sec and Count, passed to the
     * constructor in that order. optInt gives 0 for a missing or non-numeric field, so an entry
     * holding only PolicyNumber 2 becomes the policy (2, 0, 0); only an entry that is not an
     * object is skipped.
     */
    public static List<TalkConfiguration.SpamPolicy> makeSpamPolicyList(JSONArray jsonPolicyList) {
        if (jsonPolicyList == null) {
            return null;
        }
        List<TalkConfiguration.SpamPolicy> policyList = new ArrayList<>();

        for (int i = 0; i < jsonPolicyList.length(); ++i) {
            try {
                JSONObject jsonPolicy = jsonPolicyList.getJSONObject(i);
                if (jsonPolicy != null) {
                    int policyNumber = jsonPolicy.optInt("PolicyNumber");
                    int sec = jsonPolicy.optInt("Sec");
                    int interval = jsonPolicy.optInt("Count");
                    TalkConfiguration.SpamPolicy policy = new TalkConfiguration.SpamPolicy(policyNumber, sec, interval);
                    policyList.add(policy);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return policyList;
    }

    /**
     * The output keys are whatever SpamPolicy.toJSONObject emits; they are not set here.
     */
    public static JSONArray makeSpamPolicyList(List<TalkConfiguration.SpamPolicy> policyList) {
        if (policyList == null) {
            return null;
        }
        JSONArray jsonPolicyList = new JSONArray();
        for (TalkConfiguration.SpamPolicy policy : policyList) {
            JSONObject jsonPolicy = policy.toJSONObject();
            jsonPolicyList.put(jsonPolicy);
        }
        return jsonPolicyList;
    }

    /**
     * Appends each policy number in list order.
     */
    public static JSONArray makePolicyNumberList(List<Integer> policyNumberList) {
        if (policyNumberList == null) {
            return null;
        }
        JSONArray jsonPolicyNumberList = new JSONArray();
        for (Integer policyNumber : policyNumberList) {
            jsonPolicyNumberList.put(policyNumber);
        }
        return jsonPolicyNumberList;
    }

    /**
     * getInt coerces numeric strings and truncates decimals, so an array holding 1, the string "2"
     * and 3.7 reads as [1, 2, 3]; an entry such as the string "x" throws and is skipped.
     */
    public static List<Integer> makePolicyNumberList(JSONArray jsonPolicyNumberList) {
        if (jsonPolicyNumberList == null) {
            return null;
        }
        List<Integer> policyNumberList = new ArrayList<>();
        for (int i = 0; i < jsonPolicyNumberList.length(); i++) {
            try {
                int policyNumber = jsonPolicyNumberList.getInt(i);
                policyNumberList.add(policyNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return policyNumberList;
    }

    /**
     * Reads a tag-to-integer object into a map; each value goes through getInt, so a value that
     * cannot be coerced drops only its own key.
     */
    public static Map<String, Integer> makeRoomTagMapOfChannelTalk(JSONObject jsonRoomTagMap) {
        if (jsonRoomTagMap == null) {
            return null;
        }
        Map<String, Integer> roomTagMap = new HashMap<>();
        Iterator<String> keys = jsonRoomTagMap.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                roomTagMap.put(key, jsonRoomTagMap.getInt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomTagMap;
    }

    /**
     * Writes each tag with its integer value. The intValue unboxing throws NullPointerException
     * for a null map value, which the JSONException handler does not catch, so such a value ends
     * the whole conversion.
     */
    public static JSONObject makeRoomTagMapOfChannelTalk(Map<String, Integer> roomTagMap) {
        if (roomTagMap == null) {
            return null;
        }
        JSONObject jsonRoomTagMap = new JSONObject();
        for (String roomTag : roomTagMap.keySet()) {
            try {
                jsonRoomTagMap.put(roomTag, roomTagMap.get(roomTag).intValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonRoomTagMap;
    }

    /**
     * Behaves the same as the channel-talk tag map writer above.
     */
    public static JSONObject makeRoomTagMapOfTalk(Map<String, Integer> roomTagMap) {
        if (roomTagMap == null) {
            return null;
        }
        JSONObject jsonRoomTagMap = new JSONObject();
        for (String roomTag : roomTagMap.keySet()) {
            try {
                jsonRoomTagMap.put(roomTag, roomTagMap.get(roomTag).intValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonRoomTagMap;
    }

    /**
     * JSON object keys are strings, so each integer room type is written as its decimal text: the
     * entry 3 to 5 becomes "3": 5, and makeRoomTypeMapOfTalk(JSONObject) parses it back.
     */
    public static JSONObject makeRoomTypeMapOfTalk(Map<Integer, Integer> roomTypeMap) {
        if (roomTypeMap == null) {
            return null;
        }
        JSONObject jsonRoomTypeMap = new JSONObject();
        for (Integer roomType : roomTypeMap.keySet()) {
            try {
                jsonRoomTypeMap.put(String.valueOf(roomType), roomTypeMap.get(roomType).intValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonRoomTypeMap;
    }

    public static Map<String, Integer> makeRoomTagMapOfTalk(JSONObject jsonRoomTagMap) {
        if (jsonRoomTagMap == null) {
            return null;
        }
        Map<String, Integer> roomTagMap = new HashMap<>();
        Iterator<String> keys = jsonRoomTagMap.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                roomTagMap.put(key, jsonRoomTagMap.getInt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomTagMap;
    }

    /**
     * Goes the other way from the writer above: each key is parsed back to an int and each value
     * is read with getInt.
     */
    public static Map<Integer, Integer> makeRoomTypeMapOfTalk(JSONObject jsonRoomTypeMap) {
        if (jsonRoomTypeMap == null) {
            return null;
        }

        Map<Integer, Integer> roomTypeMap = new HashMap<>();
        Iterator<String> keys = jsonRoomTypeMap.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A key that is not a decimal integer, such as "abc", throws NumberFormatException
                // and is skipped before its value is read; "07" parses to 7.
                int roomType = Integer.valueOf(key);
                try {
                    // A value that getInt cannot coerce drops just this entry; the outer handler
                    // covers only the key parse.
                    int value = jsonRoomTypeMap.getInt(key);
                    roomTypeMap.put(roomType, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return roomTypeMap;
    }

    /**
     * This reader and the two below share one pattern: getString per index, element order kept,
     * failing entries printed and skipped.
     */
    public static List<String> makeTalkTypeList(JSONArray jsonTalkTypeList) {
        if (jsonTalkTypeList == null) {
            return null;
        }
        List<String> talkTypeList = new ArrayList<>();
        for (int i = 0; i < jsonTalkTypeList.length(); i++) {
            try {
                String talkType = jsonTalkTypeList.getString(i);
                talkTypeList.add(talkType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return talkTypeList;
    }

    public static List<String> makeChannelTalkRoomTagList(JSONArray jsonRoomTagList) {
        if (jsonRoomTagList == null) {
            return null;
        }
        List<String> roomTagList = new ArrayList<>();
        for (int i = 0; i < jsonRoomTagList.length(); i++) {
            try {
                String roomTag = jsonRoomTagList.getString(i);
                roomTagList.add(roomTag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomTagList;
    }

    public static List<String> makeTalkRoomTagList(JSONArray jsonRoomTagList) {
        if (jsonRoomTagList == null) {
            return null;
        }
        List<String> roomTagList = new ArrayList<>();
        for (int i = 0; i < jsonRoomTagList.length(); i++) {
            try {
                String roomTag = jsonRoomTagList.getString(i);
                roomTagList.add(roomTag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomTagList;
    }

    /**
     * Reads integer room types with the same getInt coercion as makePolicyNumberList(JSONArray).
     */
    public static List<Integer> makeTalkRoomTypeList(JSONArray jsonRoomTypeList) {
        if (jsonRoomTypeList == null) {
            return null;
        }
        List<Integer> roomTypeList = new ArrayList<>();
        for (int i = 0; i < jsonRoomTypeList.length(); i++) {
            try {
                int roomType = jsonRoomTypeList.getInt(i);
                roomTypeList.add(roomType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomTypeList;
    }

    /**
     * Rebuilds TalkRoomID values from objects, going the other way from makeTalkRoomIDList(List);
     * non-object entries are skipped.
     */
    public static List<Talk.TalkRoomID> makeTalkRoomIDList(JSONArray jsonRoomIDList) {
        if (jsonRoomIDList == null) {
            return null;
        }
        List<Talk.TalkRoomID> roomIDList = new ArrayList<>();
        for (int i = 0; i < jsonRoomIDList.length(); i++) {
            try {
                JSONObject jsonRoomID = jsonRoomIDList.getJSONObject(i);
                Talk.TalkRoomID talkRoomID = new Talk.TalkRoomID(jsonRoomID);
                roomIDList.add(talkRoomID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return roomIDList;
    }

    /**
     * Serializes block history entries in list order through each entry's toJSONObject.
     */
    public static JSONArray makeBlockHistoryList(List<TalkConfiguration.BlockHistory> blockHistoryList) {
        if (blockHistoryList == null) {
            return null;
        }
        JSONArray jsonBlockHistoryList = new JSONArray();
        for (TalkConfiguration.BlockHistory blockHistory : blockHistoryList) {
            jsonBlockHistoryList.put(blockHistory.toJSONObject());
        }
        return jsonBlockHistoryList;
    }

    /**
     * Serializes SimpleTalkRoom entries the same way, one object per room in list order.
     */
    public static JSONArray makeSimpleTalkRoomList(List<TalkAppSupport.SimpleTalkRoom> simpleTalkRoomList) {
        if (simpleTalkRoomList == null) {
            return null;
        }
        JSONArray jsonSimpleTalkRoomList = new JSONArray();
        for (TalkAppSupport.SimpleTalkRoom simpleTalkRoom : simpleTalkRoomList) {
            jsonSimpleTalkRoomList.put(simpleTalkRoom.toJSONObject());
        }
        return jsonSimpleTalkRoomList;
    }
}
