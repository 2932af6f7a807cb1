package com.zalvovan.talk;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.GetMessagesRes;
import com.zalvovan.talk.nano.GetRoomInfoRes;
import com.zalvovan.talk.nano.InviteRes;
import com.zalvovan.talk.nano.LeaveRoomRes;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkManager extends TCPSession implements ITCPSession {
    private String TAG = TalkManager.class.getCanonicalName();

    private ExecutorService executorService;

    private TalkDataHelper talkDataHelper;
    private TalkMessageHelper talkMessageHelper;

    private final TalkSender talkSender = new TalkSender();
    private final TalkResponse talkResponse = new TalkResponse();
    //스팸 정책 리스트.
    private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();

    private int worldTalkSpamPolicyNumber = 0;
    private int talkSpamPolicyNumber = 0;
    private int channelTalkSpamPolicyNumber = 0;

    //각 스팸 적용셋 key 태그 , value 스팸 넘버.
    private Map<String, Integer> channelTalkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    private Map<String, Integer> talkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    private Map<Integer, Integer> talkRoomTypeSpamPolicyMap = new ConcurrentHashMap<>();

    private Map<Long, Map<String, Object>> requestTalkMessages = new HashMap<>();
    private Map<Long, TalkProtoRequestInfo> requestInfoMap = new ConcurrentHashMap<>();


    private void inviteRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        //{"result" : Object, "talkUserList" : List<TalkUser>, "talkRoomID" : TalkRoomID}
        TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(sequence);
        if (null == talkProtoRequestInfo) {
            return;
        }
        InviteRes inviteRes = InviteRes.parseFrom(payload);
        int error = inviteRes.error;
        com.zalvovan.Log.v(TAG, "inviteRes : " + error);

        UserInfo[] unsentUsers = inviteRes.unsent;
        List<Talk.TalkUser> talkUserList = new ArrayList<>();
        if (null != unsentUsers && unsentUsers.length > 0) {
            for (UserInfo userInfo : unsentUsers) {
                Talk.TalkUser talkUser = makeTalkUser(userInfo);
                if (null != talkUser) {
                    talkUserList.add(talkUser);
                }
            }
        }

        if (error != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, error, getErrorMessage(error));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("talkUserList", talkUserList);
            map.put("requestParams", talkProtoRequestInfo.getParams());

            talkResponse.responseTalk(16, map);
        } else {
            com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("talkUserList", talkUserList);
            map.put("talkRoomID", talkProtoRequestInfo.getParams().get("talkRoomID"));

            talkResponse.responseTalk(16, map);
        }
    }

    private void getMessagesRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        //{"result" : Object, "talkRoomID": TalkRoomID, "talkMessageList" : List<TalkMessage>}
        GetMessagesRes getMessagesRes = GetMessagesRes.parseFrom(payload);
        int error = getMessagesRes.error;
        com.zalvovan.Log.v(TAG, "getMessagesRes : " + error);
        Map<String, Object> requestTalkMessage;
        if (requestTalkMessages.containsKey(sequence)) {
            requestTalkMessage = requestTalkMessages.remove(sequence);
        } else {
            requestTalkMessage = null;
        }


        if (error != 0) {
            TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(sequence);
            if (null == talkProtoRequestInfo) {
                return;
            }
            com.zalvovan.Result result = new com.zalvovan.Result(65538, error, getErrorMessage(error));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("sequence", (int) sequence);
            map.put("requestParams", talkProtoRequestInfo.getParams());

            talkResponse.responseTalk(12, map);
        } else {
            RoomID getMessagesResRoomId = getMessagesRes.roomId;
            if (null == getMessagesResRoomId) {
                //에러 응답.
                TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(sequence);
                if (null == talkProtoRequestInfo) {
                    return;
                }
                com.zalvovan.Log.w(TAG, "'getMessagesRes.roomId' is null");
                com.zalvovan.Result result = new com.zalvovan.Result(-1, "'getMessagesRes.roomId' is null");
                Map<String, Object> map = new HashMap<>();
                map.put("result", result);
                map.put("sequence", (int) sequence);
                map.put("requestParams", talkProtoRequestInfo.getParams());

                talkResponse.responseTalk(12, map);
            } else {
                Talk.TalkRoomID talkRoomID = makeTalkRoomID(getMessagesResRoomId);

                List<Talk.TalkMessage> talkMessages = new ArrayList<>();

                Message[] messages = getMessagesRes.messages;

                if (null != messages && messages.length > 0) {
                    for (Message message : messages) {
                        talkMessages.add(makeTalkMessage(message));
                    }
                }

                talkMessageHelper.insertMessage(talkRoomID, talkMessages);

                //성공이고 , requestTalkMessage 가 없을경우
                if (null == requestTalkMessage) {
                    TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(sequence);
                    if (null == talkProtoRequestInfo) {
                        return;
                    }
                    com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
                    Map<String, Object> map = new HashMap<>();
                    map.put("result", result);
                    map.put("talkRoomID", talkRoomID);
                    map.put("talkMessageList", talkMessages);
                    map.put("sequence", (int) sequence);

                    talkResponse.responseTalk(12, map);
                } else {
                    long index = 0;
                    int count = 0;
                    boolean forwardOrder = false;
                    Boolean originMessage = null;

                    if (null != requestTalkMessage) {
                        if (requestTalkMessage.containsKey("index")) {
                            try {
                                Object indexObject = requestTalkMessage.get("index");
                                if (null != indexObject) {
                                    index = (Long) indexObject;
                                }
                            } catch (ClassCastException e) {
                                com.zalvovan.Log.w(TAG, "index is not long");
                            }
                        }

                        if (requestTalkMessage.containsKey("count")) {
                            try {
                                Object listCountObject = requestTalkMessage.get("count");
                                if (null != listCountObject) {
                                    count = (Integer) listCountObject;
                                }
                            } catch (ClassCastException e) {
                                com.zalvovan.Log.w(TAG, "index is not int");
                            }
                        }

                        if (requestTalkMessage.containsKey("forwardOrder")) {
                            try {
                                Object forwardOrderObject = requestTalkMessage.get("forwardOrder");
                                if (null != forwardOrderObject) {
                                    forwardOrder = (Boolean) forwardOrderObject;
                                }
                            } catch (ClassCastException e) {
                                com.zalvovan.Log.w(TAG, "forwardOrder is not boolean");
                            }
                        }

                        if (requestTalkMessage.containsKey("originMessage")) {
                            try {
                                Object originMessageObject = requestTalkMessage.get("originMessage");
                                if (null != originMessageObject) {
                                    originMessage = (Boolean) originMessageObject;
                                }
                            } catch (ClassCastException e) {
                                com.zalvovan.Log.w(TAG, "originMessage is not boolean");
                            }
                        }
                    }

                    talkMessageHelper.readMessage(talkRoomID, index, count, forwardOrder, originMessage, false, sequence);
                }


            }
        }

    }

    private void getRoomInfoRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        //{"result" : Object, "talkRoomList": List<TalkRoom>, "failedTalkRoomIDList" : List<FailedTalkRoomID>}
        TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(sequence);
        if (null == talkProtoRequestInfo) {
            return;
        }
        GetRoomInfoRes getRoomInfoRes = GetRoomInfoRes.parseFrom(payload);
        int error = getRoomInfoRes.error;
        com.zalvovan.Log.v(TAG, "getRoomInfoRes : " + error);
        if (error != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, error, getErrorMessage(error));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("sequence", (int) sequence);
            map.put("requestParams", talkProtoRequestInfo.getParams());

            talkResponse.responseTalk(11, map);
        } else {
            List<Talk.TalkRoom> talkRoomList = new ArrayList<>();

            RoomInfo[] roomInfo = getRoomInfoRes.roomInfo;
            if (null != roomInfo) {
                for (RoomInfo roomInfoItem : roomInfo) {
                    if (null != roomInfoItem) {
                        talkRoomList.add(makeTalkRoom(roomInfoItem));
                    }
                }
            }

            List<Talk.FailedTalkRoomID> failedTalkRoomIDList = makeFailedTalkRoomIDList(getRoomInfoRes.failedReason, getRoomInfoRes.failedRoomId);

            com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");

            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("sequence", (int) sequence);
            map.put("talkRoomList", talkRoomList);
            map.put("failedTalkRoomIDList", failedTalkRoomIDList);

            talkResponse.responseTalk(11, map);
        }
    }


    private void leaveRoomRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        //{"result" : Object, "talkRoomID" : TalkRoomID, "failedTalkUserList" : List<FailedTalkUser>}
        TalkProtoRequestInfo talkProtoRequestInfo;
        talkProtoRequestInfo = requestInfoMap.remove(sequence);
        if (null == talkProtoRequestInfo) {
            return;
        }
        LeaveRoomRes leaveRoomRes = LeaveRoomRes.parseFrom(payload);
        int error = leaveRoomRes.error;
        com.zalvovan.Log.v(TAG, "leaveRoomRes : " + error);
        if (error != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, error, getErrorMessage(error));

            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("requestParams", talkProtoRequestInfo.getParams());

            talkResponse.responseTalk(5, map);
        } else {
            List<Talk.FailedTalkUser> failedTalkUserList = makeFailedRequestTalkUserList(leaveRoomRes.failedReason, leaveRoomRes.failedUser);

            RoomID roomID = leaveRoomRes.roomId;
            if (null == roomID) {
                com.zalvovan.Log.w(TAG, "'leaveRoomRes.roomId' is null");
            } else {
                com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");

                Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomID);
                Map<String, Object> map = new HashMap<>();
                map.put("result", result);
                map.put("talkRoomID", talkRoomID);
                map.put("failedTalkUserList", failedTalkUserList);

                talkResponse.responseTalk(5, map);
                return;
            }

            com.zalvovan.Result result = new com.zalvovan.Result(-1, "'leaveRoomRes.roomId' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("requestParams", talkProtoRequestInfo.getParams());

            talkResponse.responseTalk(5, map);
        }
    }


    private void parseBasePacket(BasePacket basePacket) throws InvalidProtocolBufferNanoException {
        int messageType = basePacket.msgType;
        com.zalvovan.Log.v(TAG, "messageType : " + messageType);
        switch (messageType) {
            case 1001:
                //로그인 응답
                signInRes(basePacket.payload, basePacket.sequence);
                break;
            case 1002:
                //스테이터스 변경
                signInNtf(basePacket.payload);
                break;
            case 1012:
                //로그아웃 응답
                signOutRes(basePacket.payload, basePacket.sequence);
                break;
            case 1013:
                signOutNtf(basePacket.payload);
                break;


            case 1021:
                modifyUserRes(basePacket.payload, basePacket.sequence);
                break;
            case 1022:
                modifyUserNtf(basePacket.payload);
                break;

            case 1031:
                getUsersRes(basePacket.payload, basePacket.sequence);
                break;
            case 1032:
                userOnlineNtf(basePacket.payload);
                break;


            case 2001:
                createRoomRes(basePacket.payload, basePacket.sequence);
                break;
            case 2002:
                createRoomNtf(basePacket.payload);
                break;

            case 2011:
                joinRoomRes(basePacket.payload, basePacket.sequence);
                break;
            case 2012:
                joinRoomNtf(basePacket.payload);
                break;

            case 2021:
                leaveRoomRes(basePacket.payload, basePacket.sequence);
                break;
            case 2022:
                leaveRoomNtf(basePacket.payload);
                break;

            case 3001:
                getJoinedRoomIdsRes(basePacket.payload, basePacket.sequence);
                break;

            case 3005:
                getSimpleJoinedRoomsRes(basePacket.payload, basePacket.sequence);
                break;

            case 3011:
                getRoomInfoRes(basePacket.payload, basePacket.sequence);
                break;
            case 3021:
                modifyRoomInfoRes(basePacket.payload, basePacket.sequence);
                break;
            case 3022:
                modifyRoomInfoNtf(basePacket.payload);
                break;
            case 3031:
                modifyJoinInfoRes(basePacket.payload, basePacket.sequence);
                break;

            case 4001:
                chatRes(basePacket.payload, basePacket.sequence);
                break;
            case 4002:
                chatNtf(basePacket.payload);
                break;
            case 4011:
                getMessagesRes(basePacket.payload, basePacket.sequence);
                break;

            //get notifications	4041
            case 4041:
                getNotificationsRes(basePacket.payload, basePacket.sequence);
                break;
            //read notification	4051
            case 4051:
                readNotificationRes(basePacket.payload, basePacket.sequence);
                break;
            case 4031:
                notificationSummaryRes(basePacket.payload, basePacket.sequence);
                break;

            case 5001:
                joinChannelRes(basePacket.payload, basePacket.sequence);
                break;
            case 5002:
                joinChannelNtf(basePacket.payload);
                break;

            case 5011:
                leaveChannelRes(basePacket.payload, basePacket.sequence);
                break;
            case 5012:
                leaveChannelNtf(basePacket.payload);
                break;
            case 5021:
                channelChatRes(basePacket.payload, basePacket.sequence);
                break;
            case 5022:
                channelChatNtf(basePacket.payload);
                break;

            case 5031:
                getJoinedChannelsRes(basePacket.payload, basePacket.sequence);
                break;

            case 7001:
                inviteRes(basePacket.payload, basePacket.sequence);
                break;
            case 7002:
                inviteNtf(basePacket.payload);
                break;

            case 7011:
                respondInvitationRes(basePacket.payload, basePacket.sequence);
                break;
            case 7012:
                respondInvitationNtf(basePacket.payload);
                break;

            case 8002:
                notificationNtf(basePacket.payload);
                break;

            case 8011:
                worldChatRes(basePacket.payload, basePacket.sequence);
                break;
            case 8012:
                worldChatNtf(basePacket.payload);
                break;

            case 9001:
                blockUserRes(basePacket.payload, basePacket.sequence);
                break;
            case 9002:
                blockUserNtf(basePacket.payload);
                break;

            case 9004:
                unblockUserRes(basePacket.payload, basePacket.sequence);
                break;
            case 9005:
                unblockUserNtf(basePacket.payload);
                break;
            case 9007:
                getBlockHistoryRes(basePacket.payload, basePacket.sequence);
                break;

            case 10001:
                registerDeviceRes(basePacket.payload, basePacket.sequence);
                break;
            case 10002:
                registerDeviceNtf(basePacket.payload);
                break;

            case 11001:
                chatPushOnOffRes(basePacket.payload, basePacket.sequence);
                break;

            case 12001:
                getChatPushOnOffRes(basePacket.payload, basePacket.sequence);
                break;
            default:
                com.zalvovan.Log.e(TAG, "//TODO : impl case");
                break;
        }

    }

    @Override
    public void onReceived(final BasePacket basePacket) {
        String serviceCode = basePacket.serviceCode;
        if (TextUtils.isEmpty(serviceCode)) {
            com.zalvovan.Log.e(TAG, "serviceCode is null or empty");
            return;
        }

        if (!serviceCode.equalsIgnoreCase("talk")) {
            com.zalvovan.Log.e(TAG, "serviceCode is not talk");
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    parseBasePacket(basePacket);
                } catch (InvalidProtocolBufferNanoException e) {
                    e.printStackTrace();
                }
            }
        };


        executorService.execute(runnable);

    }


    private void init() {
        initCoreInfo();
    }

    private int disconnect(int errorCode) {
        if (rejectAPI()) {
            return 2;
        } else {
            long sequence = getSequence();
            insertRequestInfoMap(0, errorCode, sequence, new HashMap<String, Object>());
            talkSender.signOutReq(sequence);
            return 1;
        }
    }

    private List<TalkConfiguration.SpamPolicy> getSpamPolicyList(Map<String, Object> params) {
        if (null == params) {
            return null;
        }

        List<TalkConfiguration.SpamPolicy> spamPolicyList = null;
        if (params.containsKey("spamPolicyList")) {
            try {
                Object spamPolicyListObject = params.get("spamPolicyList");
                if (null != spamPolicyListObject) {
                    spamPolicyList = (List<TalkConfiguration.SpamPolicy>) spamPolicyListObject;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, "spamPolicyList is not List<TalkConfiguration.SpamPolicy>");
            }
        }

        return spamPolicyList;
    }

    private void getSpamPolicesFromDataHelper() {
        if (null == talkDataHelper) {
            com.zalvovan.Log.e(TAG, "talkDataHelper is null");
            return;
        }

        talkDataHelper.get("spamPolicies", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> map) {
                Object spamPoliciesObject = map.get("value");

                String policyJson = null;
                if (null != spamPoliciesObject) {
                    policyJson = (String) spamPoliciesObject;
                }

                if (null == policyJson) return;

                try {
                    JSONArray spamPolicyList = new JSONArray(policyJson);
                    for (int i = 0; i < spamPolicyList.length(); i++) {
                        JSONObject spamPolicyJSONObject = spamPolicyList.optJSONObject(i);
                        if (null != spamPolicyJSONObject) {
                            TalkConfiguration.SpamPolicy spamPolicy = new TalkConfiguration.SpamPolicy(spamPolicyJSONObject);

                            spamPolicySparseArray.put(spamPolicy.getPolicyNumber(), spamPolicy);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getApplySpamPolicyToRoomFromDataHelper() {
        if (null == talkDataHelper) {
            com.zalvovan.Log.e(TAG, "talkDataHelper is null");
            return;
        }

        talkDataHelper.get("spamPolicyToRoom", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> map) {
                Object spamPoliciesToRoomMapObject = map.get("value");

                String policyToRoomJson = null;
                if (null != spamPoliciesToRoomMapObject) {
                    policyToRoomJson = (String) spamPoliciesToRoomMapObject;
                }

                if (null == policyToRoomJson) return;

                try {
                    JSONObject applySpamPolicyJSONObject = new JSONObject(policyToRoomJson);

                    worldTalkSpamPolicyNumber = applySpamPolicyJSONObject.optInt("worldTalkSpamPolicyNumber");
                    talkSpamPolicyNumber = applySpamPolicyJSONObject.optInt("talkSpamPolicyNumber");
                    channelTalkSpamPolicyNumber = applySpamPolicyJSONObject.optInt("channelTalkSpamPolicyNumber");

                    JSONArray channelTalkRoomTagSpamPolicyArray = applySpamPolicyJSONObject.getJSONArray("channelTalkRoomTagSpamPolicyMap");
                    for (int i = 0; i < channelTalkRoomTagSpamPolicyArray.length(); i++) {
                        JSONObject channelTalkRoomTagSpamPolicyJSONObject = channelTalkRoomTagSpamPolicyArray.getJSONObject(i);

                        for (Iterator<String> iter = channelTalkRoomTagSpamPolicyJSONObject.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            int value = channelTalkRoomTagSpamPolicyJSONObject.getInt(key);
                            channelTalkRoomTagSpamPolicyMap.put(key, value);
                        }
                    }


                    JSONArray talkRoomTagSpamPolicyArray = applySpamPolicyJSONObject.getJSONArray("talkRoomTagSpamPolicyMap");
                    for (int i = 0; i < talkRoomTagSpamPolicyArray.length(); i++) {
                        JSONObject talkRoomTagSpamPolicyJSONObject = talkRoomTagSpamPolicyArray.getJSONObject(i);
                        for (Iterator<String> iter = talkRoomTagSpamPolicyJSONObject.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            int value = talkRoomTagSpamPolicyJSONObject.getInt(key);
                            talkRoomTagSpamPolicyMap.put(key, value);
                        }
                    }

                    JSONArray talkRoomTypeSpamPolicyArray = applySpamPolicyJSONObject.getJSONArray("talkRoomTypeSpamPolicyMap");
                    for (int i = 0; i < talkRoomTypeSpamPolicyArray.length(); i++) {
                        JSONObject talkRoomTypeSpamPolicyJSONObject = talkRoomTypeSpamPolicyArray.getJSONObject(i);
                        for (Iterator<String> iter = talkRoomTypeSpamPolicyJSONObject.keys(); iter.hasNext(); ) {
                            String typeString = iter.next();

                            int value = talkRoomTypeSpamPolicyJSONObject.getInt(typeString);

                            try {
                                talkRoomTypeSpamPolicyMap.put(Integer.valueOf(typeString), value);
                            } catch (NumberFormatException e) {
                                com.zalvovan.Log.w(TAG, "typeString is not Integer");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
