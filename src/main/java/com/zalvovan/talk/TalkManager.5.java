package com.zalvovan.talk;

import android.text.TextUtils;
import android.util.SparseArray;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkManager extends TCPSession implements ITCPSession {
    private String TAG = TalkManager.class.getCanonicalName();
    private final TalkSender talkSender = new TalkSender();
    private final TalkResponse talkResponse = new TalkResponse();

    private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();

    private int worldTalkSpamPolicyNumber = 0;
    private int talkSpamPolicyNumber = 0;
    private int channelTalkSpamPolicyNumber = 0;

    private Map<String, Integer> channelTalkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    private Map<String, Integer> talkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    private Map<Integer, Integer> talkRoomTypeSpamPolicyMap = new ConcurrentHashMap<>();

    private ExecutorService executorService;
    private TalkDataHelper talkDataHelper;

    private void saveApplySpamPolicyToRoom() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("worldTalkSpamPolicyNumber", worldTalkSpamPolicyNumber);
            jsonObject.put("talkSpamPolicyNumber", talkSpamPolicyNumber);
            jsonObject.put("channelTalkSpamPolicyNumber", channelTalkSpamPolicyNumber);

            JSONArray tempJsonArray = new JSONArray();
            for (Map.Entry<String, Integer> stringIntegerEntry : channelTalkRoomTagSpamPolicyMap.entrySet()) {
                JSONObject item = new JSONObject();
                item.put(stringIntegerEntry.getKey(), stringIntegerEntry.getValue());
                tempJsonArray.put(item);
            }
            jsonObject.put("channelTalkRoomTagSpamPolicyMap", tempJsonArray);

            tempJsonArray = new JSONArray();
            for (Map.Entry<String, Integer> stringIntegerEntry : talkRoomTagSpamPolicyMap.entrySet()) {
                JSONObject item = new JSONObject();
                item.put(stringIntegerEntry.getKey(), stringIntegerEntry.getValue());
                tempJsonArray.put(item);
            }
            jsonObject.put("talkRoomTagSpamPolicyMap", tempJsonArray);

            tempJsonArray = new JSONArray();
            for (Map.Entry<Integer, Integer> stringIntegerEntry : talkRoomTypeSpamPolicyMap.entrySet()) {
                JSONObject item = new JSONObject();
                item.put(String.valueOf(stringIntegerEntry.getKey()), stringIntegerEntry.getValue());
                tempJsonArray.put(item);
            }
            jsonObject.put("talkRoomTypeSpamPolicyMap", tempJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        talkDataHelper.get("spamPolicyToRoom", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> map) {
                Object value = map.get("value");
                String saveValue = null;
                if (value != null) {
                    saveValue = (String)value;
                }

                if (saveValue == null) {
                    talkDataHelper.insert("spamPolicyToRoom", jsonObject.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> map) {

                        }
                    });
                } else {
                    talkDataHelper.update("spamPolicyToRoom", jsonObject.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> map) {

                        }
                    });
                }
            }
        });
    }

    private void saveSpamPolices() {
        final JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < spamPolicySparseArray.size(); i++) {
            int key = spamPolicySparseArray.keyAt(i);
            JSONObject jsonObject = spamPolicySparseArray.get(key).toJSONObject();
            jsonArray.put(jsonObject);
        }

        talkDataHelper.get("spamPolicies", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> map) {
                Object value = map.get("value");
                String saveValue = null;
                if (value != null) {
                    saveValue = (String)value;
                }

                if (saveValue == null) {
                    talkDataHelper.insert("spamPolicies", jsonArray.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> map) {

                        }
                    });
                } else {
                    talkDataHelper.update("spamPolicies", jsonArray.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> map) {

                        }
                    });
                }
            }
        });
    }

    private int setSpamPolices(Map<String, Object> params, int requestId) {
        final List<TalkConfiguration.SpamPolicy> spamPolicyList = getSpamPolicyList(params);
        if (spamPolicyList == null) {
            return -1;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<TalkConfiguration.SpamPolicy> invalidList = new ArrayList<>();
                for (TalkConfiguration.SpamPolicy spamPolicy : spamPolicyList) {
                    if (spamPolicy == null) {
                        invalidList.add(spamPolicy);
                    } else {
                        if (spamPolicy.getPolicyNumber() < 1 || spamPolicy.getSec() < 1 || spamPolicy.getCount() < 1) {
                            invalidList.add(spamPolicy);
                        } else {
                            spamPolicySparseArray.append(spamPolicy.getPolicyNumber(), spamPolicy);
                        }
                    }
                }

                saveSpamPolices();

                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("spamPolicyList", invalidList);
                talkResponse.responseTalkConfiguration(1, resultMap);
            }
        };

        executorService.execute(runnable);
        return 1;
    }

    private List<Integer> getPolicyNumberList(Map<String, Object> params) {
        List<Integer> result = null;
        if (params != null) {
            if (params.containsKey("policyNumberList")) {
                try {
                    Object value = params.get("policyNumberList");
                    if (value != null) {
                        result = (List<Integer>) value;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "policyNumberList is not List<Integer>");
                }
            }
        }

        return result;
    }

    private int removeSpamPolices(Map<String, Object> params, int requestId) {
        final List<Integer> policyNumberList = getPolicyNumberList(params);
        if (policyNumberList == null) {
            return -1;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<Integer> invalidList = new ArrayList<>();
                for (Integer policyNumber : policyNumberList) {
                    if (policyNumber == null) {
                        invalidList.add(policyNumber);
                    } else {
                        if (policyNumber < 1) {
                            invalidList.add(policyNumber);
                        } else {
                            spamPolicySparseArray.remove(policyNumber);
                        }
                    }
                }

                saveSpamPolices();

                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("policyNumberList", invalidList);
                talkResponse.responseTalkConfiguration(2, resultMap);
            }
        };

        executorService.execute(runnable);
        return 1;
    }

    private int getSpamPolices() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<TalkConfiguration.SpamPolicy> spamPolicyList = new ArrayList<TalkConfiguration.SpamPolicy>();
                for (int i = 0; i < spamPolicySparseArray.size(); i++) {
                    int key = spamPolicySparseArray.keyAt(i);
                    spamPolicyList.add(spamPolicySparseArray.get(key));
                }

                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("spamPolicyList", spamPolicyList);
                talkResponse.responseTalkConfiguration(3, resultMap);
            }
        };

        executorService.execute(runnable);
        return 1;
    }

    private Map<String, Integer> setRoomTagMapOfChannelTalk(Map<String, Integer> roomTagMapOfChannelTalk) {
        Map<String, Integer> result = new HashMap<>();
        if (roomTagMapOfChannelTalk != null) {
            for(Map.Entry<String, Integer> entry : roomTagMapOfChannelTalk.entrySet()) {
                String key = entry.getKey();
                Integer value = entry.getValue();

                if (TextUtils.isEmpty(key)) {
                    result.put(key, value);
                } else if (value == null) {
                    result.put(key, value);
                } else if (value < 1) {
                    result.put(key, value);
                } else if (value == 0) {
                    channelTalkRoomTagSpamPolicyMap.remove(key);
                } else {
                    channelTalkRoomTagSpamPolicyMap.put(key, value);
                }
            }
        }

        return result;
    }

    private Map<String, Integer> setRoomTagMapOfTalk(Map<String, Integer> roomTagMapOfTalk) {
        Map<String, Integer> result = new HashMap<>();
        if (roomTagMapOfTalk != null) {
            for(Map.Entry<String, Integer> entry : roomTagMapOfTalk.entrySet()) {
                String key = entry.getKey();
                Integer value = entry.getValue();

                if (TextUtils.isEmpty(key)) {
                    result.put(key, value);
                } else if (value == null) {
                    result.put(key, value);
                } else if (value < 1) {
                    result.put(key, value);
                } else if (value == 0) {
                    talkRoomTagSpamPolicyMap.remove(key);
                } else {
                    talkRoomTagSpamPolicyMap.put(key, value);
                }
            }
        }

        return result;
    }

    private Map<Integer, Integer> setRoomTypeMapOfTalk(Map<Integer, Integer> roomTypeMapOfTalk) {
        Map<Integer, Integer> result = new HashMap<>();
        if (roomTypeMapOfTalk != null) {
            for(Map.Entry<Integer, Integer> entry : roomTypeMapOfTalk.entrySet()) {
                Integer key = entry.getKey();
                Integer value = entry.getValue();
                if (key == null) {
                    result.put(key, value);
                } else if (key < 0) {
                    result.put(key, value);
                } else if (value == null) {
                    result.put(key, value);
                } else if (value < 0) {
                    result.put(key, value);
                } else if (value == 0) {
                    talkRoomTypeSpamPolicyMap.remove(key);
                } else {
                    talkRoomTypeSpamPolicyMap.put(key, value);
                }
            }
        }
        return result;
    }

    private int releaseSpamPolicyToRoom(Map<String, Object> params) {
        List<String> talkTypeList = null;
        List<String> channelTalkRoomTagList = null;
        List<String> talkRoomTagList = null;
        List<Integer> talkRoomTypeList = null;
        if (params != null) {
            if (params.containsKey("talkTypeList")) {
                try {
                    Object o = params.get("talkTypeList");
                    if (o != null) {
                        talkTypeList = (List<String>)o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "talkTypeList is not List<String>");
                }
            }
            if (params.containsKey("channelTalkRoomTagList")) {
                try {
                    Object o = params.get("channelTalkRoomTagList");
                    if (o != null) {
                        channelTalkRoomTagList = (List<String>)o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "channelTalkRoomTagList is not List<String>");
                }
            }
            if (params.containsKey("talkRoomTagList")) {
                try {
                    Object o = params.get("talkRoomTagList");
                    if (o != null) {
                        talkRoomTagList = (List<String>)o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "talkRoomTagList is not List<String>");
                }
            }
            if (params.containsKey("talkRoomTypeList")) {
                try {
                    Object o = params.get("talkRoomTypeList");
                    if (o != null) {
                        talkRoomTypeList = (List<Integer>)o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "talkRoomTypeList is not List<Integer>");
                }
            }
        }

        if (talkTypeList == null && channelTalkRoomTagList == null && talkRoomTagList == null && talkRoomTypeList == null) {
            return -1;
        }

        final List<String> finalTalkTypeList = talkTypeList;
        final List<String> finalChannelTalkRoomTagList = channelTalkRoomTagList;
        final List<String> finalTalkRoomTagList = talkRoomTagList;
        final List<Integer> finalTalkRoomTypeList = talkRoomTypeList;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (finalTalkTypeList != null && finalTalkTypeList.size() > 0) {
                    if (finalTalkTypeList.contains("talk")) {
                        talkSpamPolicyNumber = 0;
                    }
                    if (finalTalkTypeList.contains("channelTalk")) {
                        channelTalkSpamPolicyNumber = 0;
                    }
                    if (finalTalkTypeList.contains("worldTalk")) {
                        worldTalkSpamPolicyNumber = 0;
                    }
                }
                if (finalChannelTalkRoomTagList != null) {
                    for (String roomTag : finalChannelTalkRoomTagList) {
                        if (TextUtils.isEmpty(roomTag)) {
                            continue;
                        }
                        if (channelTalkRoomTagSpamPolicyMap.containsKey(roomTag)) {
                            channelTalkRoomTagSpamPolicyMap.remove(roomTag);
                        }
                    }
                }
                if (finalTalkRoomTagList != null) {
                    for (String roomTag : finalTalkRoomTagList) {
                        if (TextUtils.isEmpty(roomTag)) {
                            continue;
                        }
                        if (talkRoomTagSpamPolicyMap.containsKey(roomTag)) {
                            talkRoomTagSpamPolicyMap.remove(roomTag);
                        }
                    }
                }
                if (finalTalkRoomTypeList != null) {
                    for (Integer roomType : finalTalkRoomTypeList) {
                        if (roomType == null) {
                            continue;
                        }
                        if (talkRoomTypeSpamPolicyMap.containsKey(roomType)) {
                            talkRoomTypeSpamPolicyMap.remove(roomType);
                        }
                    }
                }

                saveApplySpamPolicyToRoom();
            }
        };

        executorService.execute(runnable);
        return 1;
    }

    private int getRoomsWithAppliedSpamPolicy() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("worldTalk", worldTalkSpamPolicyNumber);
                resultMap.put("channelTalk", channelTalkSpamPolicyNumber);
                resultMap.put("talk", talkSpamPolicyNumber);

                Map<String, Integer> stringIntegerMap = new HashMap<>();
                for(Map.Entry<String, Integer> entry : channelTalkRoomTagSpamPolicyMap.entrySet()) {
                    stringIntegerMap.put(entry.getKey(), entry.getValue());
                }
                resultMap.put("roomTagMapOfChannelTalk", stringIntegerMap);

                stringIntegerMap = new HashMap<>();
                for(Map.Entry<String, Integer> entry : talkRoomTagSpamPolicyMap.entrySet()) {
                    stringIntegerMap.put(entry.getKey(), entry.getValue());
                }
                resultMap.put("roomTagMapOfTalk", stringIntegerMap);

                Map<Integer, Integer> integerIntegerMap = new HashMap<>();
                for(Map.Entry<Integer, Integer> entry : talkRoomTypeSpamPolicyMap.entrySet()) {
                    integerIntegerMap.put(entry.getKey(), entry.getValue());
                }
                resultMap.put("roomTypeMapOfTalk", integerIntegerMap);

                talkResponse.responseTalkConfiguration(6, resultMap);
            }
        };

        executorService.execute(runnable);

        return 1;
    }

    private int applySpamPolicyToRoom(Map<String, Object> params) {
        Integer worldTalk = null;
        Integer talk = null;
        Integer channelTalk = null;
        Map<String, Integer> roomTagMapOfChannelTalk = null;
        Map<String, Integer> roomTagMapOfTalk = null;
        Map<Integer, Integer> roomTypeMapOfTalk = null;
        if (params != null) {
            if (params.containsKey("worldTalk")) {
                try {
                    Object o = params.get("worldTalk");
                    if (o != null) {
                        worldTalk = (int)o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "worldTalk is not int");
                }
            }
            if (params.containsKey("talk")) {
                try {
                    Object o = params.get("talk");
                    if (o != null) {
                        talk = (int)o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "talk is not int");
                }
            }
            if (params.containsKey("channelTalk")) {
                try {
                    Object o = params.get("channelTalk");
                    if (o != null) {
                        channelTalk = (int)o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "channelTalk is not int");
                }
            }
            if (params.containsKey("roomTagMapOfChannelTalk")) {
                try {
                    Object o = params.get("roomTagMapOfChannelTalk");
                    if (o != null) {
                        roomTagMapOfChannelTalk = (Map<String, Integer>) o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "roomTagMapOfChannelTalk is not Map<String, Integer>)");
                }
            }
            if (params.containsKey("roomTagMapOfTalk")) {
                try {
                    Object o = params.get("roomTagMapOfTalk");
                    if (o != null) {
                        roomTagMapOfTalk = (Map<String, Integer>) o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "roomTagMapOfTalk is not Map<String, Integer>)");
                }
            }
            if (params.containsKey("roomTypeMapOfTalk")) {
                try {
                    Object o = params.get("roomTypeMapOfTalk");
                    if (o != null) {
                        roomTypeMapOfTalk = (Map<Integer, Integer>) o;
                    }
                } catch (ClassCastException exception) {
                    com.zalvovan.Log.w(TAG, "roomTypeMapOfTalk is not Map<Integer, Integer>)");
                }
            }
        }

        if (worldTalk == null && talk == null && channelTalk == null && roomTagMapOfChannelTalk == null && roomTagMapOfTalk == null && roomTypeMapOfTalk == null) {
            return -1;
        }

        final Integer finalWorldTalk = worldTalk;
        final Integer finalTalk = talk;
        final Integer finalChannelTalk = channelTalk;
        final Map<String, Integer> finalRoomTagMapOfChannelTalk = roomTagMapOfChannelTalk;
        final Map<String, Integer> finalRoomTagMapOfTalk = roomTagMapOfTalk;
        final Map<Integer, Integer> finalRoomTypeMapOfTalk = roomTypeMapOfTalk;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (finalWorldTalk != null && finalWorldTalk > 0) {
                    worldTalkSpamPolicyNumber = finalWorldTalk;
                }
                if (finalTalk != null && finalTalk > 0) {
                    talkSpamPolicyNumber = finalTalk;
                }
                if (finalChannelTalk != null && finalChannelTalk > 0) {
                    channelTalkSpamPolicyNumber = finalChannelTalk;
                }

                Map<String, Integer> invalidRoomTagMapOfChannelTalk = setRoomTagMapOfChannelTalk(finalRoomTagMapOfChannelTalk);
                Map<String, Integer> invalidRoomTagMapOfTalk = setRoomTagMapOfTalk(finalRoomTagMapOfTalk);
                Map<Integer, Integer> invalidRoomTypeMapOfTalk = setRoomTypeMapOfTalk(finalRoomTypeMapOfTalk);
                Map<String, Object> resultMap = new HashMap<>();
                if (finalWorldTalk != null && finalWorldTalk <= 0) {
                    resultMap.put("worldTalk", finalWorldTalk);
                }
                if (finalChannelTalk != null && finalChannelTalk <= 0) {
                    resultMap.put("channelTalk", finalChannelTalk);
                }
                if (finalTalk != null && finalTalk <= 0) {
                    resultMap.put("talk", finalTalk);
                }
                if (finalRoomTagMapOfChannelTalk != null && invalidRoomTagMapOfChannelTalk.size() > 0) {
                    resultMap.put("roomTagMapOfChannelTalk", invalidRoomTagMapOfChannelTalk);
                }
                if (finalRoomTagMapOfTalk != null && invalidRoomTagMapOfTalk.size() > 0) {
                    resultMap.put("roomTagMapOfTalk", invalidRoomTagMapOfTalk);
                }
                if (finalRoomTypeMapOfTalk != null && invalidRoomTypeMapOfTalk.size() > 0) {
                    resultMap.put("roomTypeMapOfTalk", invalidRoomTypeMapOfTalk);
                }

                saveApplySpamPolicyToRoom();

                talkResponse.responseTalkConfiguration(4, resultMap);
            }
        };

        executorService.execute(runnable);

        return 1;
    }

    private int blockUser(Map<String, Object> params, int requestId) {
        Talk.TalkUser talkUser = getTalkUser(params);
        if (talkUser == null) {
            com.zalvovan.Log.w(TAG, "talkUser is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkUser.getPlayerID())) {
            com.zalvovan.Log.w(TAG, "talkUser.playerID is null or empty");
            return -2;
        }

        if (rejectAPI() == true) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -3;
        }

        UserInfo userInfo = makeUserInfo(talkUser);
        long sequence = getSequence();
        insertRequestInfoMap(4, requestId, sequence, params);
        talkSender.blockUserReq(userInfo, sequence);
        return 1;
    }
}
