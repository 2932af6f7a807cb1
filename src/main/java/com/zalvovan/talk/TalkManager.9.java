package com.zalvovan.talk;
import android.text.TextUtils;
import android.util.SparseArray;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TalkManager extends TCPSession implements ITCPSession {
    private String TAG = TalkManager.class.getCanonicalName();
    private TalkMessageHelper talkMessageHelper;

    private final TalkSender talkSender = new TalkSender();
    private final TalkProhibitedWords talkProhibitedWords = new TalkProhibitedWords();
    private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();
    private int talkSpamPolicyNumber = 0;
    private int channelTalkSpamPolicyNumber = 0;

    private Map<String, Integer> channelTalkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();

    private Map<String, Integer> talkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    private Map<Integer, Integer> talkRoomTypeSpamPolicyMap = new ConcurrentHashMap<>();

    private Map<Long, Map<String, Object>> requestTalkMessages = new HashMap<>();

    // 채팅 메시지를 보냄
    private int sendChannelTalkMessage(Map<String, Object> optionMap, int messageKind) {
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = getChannelTalkRoomID(optionMap);
        Talk.TalkMessage talkMessage = getTalkMessage(optionMap);
        Boolean toChannelSet = getToChannelSet(optionMap);

        if (channelTalkRoomID == null) {
            com.zalvovan.Log.w(TAG, "'channelTalkRoomID' is null.");
            return -1;
        }

        if (TextUtils.isEmpty(channelTalkRoomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "'channelTalkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (talkMessage == null) {
            com.zalvovan.Log.w(TAG, "'talkMessage' is null.");
            return -3;
        }

        String payload = talkMessage.getPayload();
        if (TextUtils.isEmpty(payload)) {
            com.zalvovan.Log.w(TAG, "'payload' is null or empty");
            return -4;
        }

        if (!TextUtils.isEmpty(payload) && 4000 < payload.length()) {
            com.zalvovan.Log.w(TAG, "MESSAGE_TOO_LONG");
            return -5;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -6;
        }

        if (channelTalkRoomTagSpamPolicyMap.containsKey(channelTalkRoomID.getRoomTag())) {
            int number = channelTalkRoomTagSpamPolicyMap.get(channelTalkRoomID.getRoomTag());
            if (spamPolicySparseArray.indexOfKey(number) > -1) {
                if (!spamPolicySparseArray.get(number).add()) {
                    com.zalvovan.Log.w(TAG, "SpamPolicy");
                    return -7;
                }
            } else {
                com.zalvovan.Log.w(TAG, "SpamPolicy not found");
            }
        } else {
            if (channelTalkSpamPolicyNumber != 0) {
                if (spamPolicySparseArray.indexOfKey(channelTalkSpamPolicyNumber) > -1) {
                    TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(channelTalkSpamPolicyNumber);
                    if (spamPolicy != null) {
                        if (!spamPolicy.add()) {
                            com.zalvovan.Log.w(TAG, "SpamPolicy");
                            return -8;
                        }
                    } else {
                        com.zalvovan.Log.w(TAG, "SpamPolicy not found");
                    }
                }
            }
        }

        SessionProperty[] propertyArray = getPropertyArray(optionMap);

        long sequence = getSequence();
        if (0 == talkMessage.getMessageType() &&
                0 == talkMessage.getContentType()) {
            if (!TextUtils.isEmpty(payload)) {
                String filtered = this.talkProhibitedWords.convert(payload, talkMessage.getLang());
                if (!payload.equalsIgnoreCase(filtered)) {
                    talkMessage.setOriginPayload(payload);
                    talkMessage.setPayload(filtered);
                }
            }
        }
        insertRequestInfoMap(2, messageKind, sequence, optionMap);
        talkSender.channelChatReq(channelTalkRoomID, talkMessage, toChannelSet, propertyArray, sequence);

        return (int) sequence;
    }

    private int sendTalkMessage(Map<String, Object> optionMap, int messageKind) {
        Talk.TalkRoomID talkRoomID = getTalkRoomID(optionMap);
        Talk.TalkMessage talkMessage = getTalkMessage(optionMap);

        Integer roomType = null;
        Boolean isProhibitedWordsFilter = true;
        String pushHeader = "";
        int ttl = 0;

        if (optionMap != null) {
            if (optionMap.containsKey("roomType")) {
                try {
                    Object obj = optionMap.get("roomType");
                    if (obj != null) {
                        roomType = (int) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "roomType is not int");
                }
            }

            if (optionMap.containsKey("isProhibitedWordsFilter")) {
                try {
                    Object obj = optionMap.get("isProhibitedWordsFilter");
                    if (obj != null) {
                        isProhibitedWordsFilter = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "isProhibitedWordsFilter is not boolean");
                }
            }

            if (optionMap.containsKey("pushHeader")) {
                try {
                    Object obj = optionMap.get("pushHeader");
                    if (obj != null) {
                        pushHeader = (String) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "pushHeader is not String");
                }
            }

            if (optionMap.containsKey("ttl")) {
                try {
                    Object obj = optionMap.get("ttl");
                    if (obj != null) {
                        ttl = (int) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "ttl is not int");
                }
            }
        }

        if (talkRoomID == null) {
            com.zalvovan.Log.w(TAG, "talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (talkMessage == null) {
            com.zalvovan.Log.w(TAG, "'talkMessage' is null.");
            return -3;
        }

        String payload = talkMessage.getPayload();
        if (TextUtils.isEmpty(payload)) {
            com.zalvovan.Log.w(TAG, "'payload' is null or empty");
            return -4;
        }

        if (!TextUtils.isEmpty(payload) && 4000 < payload.length()) {
            com.zalvovan.Log.w(TAG, "MESSAGE_TOO_LONG");
            return -5;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -6;
        }

        if (talkRoomTagSpamPolicyMap.containsKey(talkRoomID.getRoomTag())) {
            int number = talkRoomTagSpamPolicyMap.get(talkRoomID.getRoomTag());
            if (spamPolicySparseArray.indexOfKey(number) > -1) {
                TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(number);
                if (!spamPolicy.add()) {
                    com.zalvovan.Log.w(TAG, "SpamPolicy(RoomTag): " + spamPolicy);
                    return -7;
                }
            } else {
                com.zalvovan.Log.w(TAG, "SpamPolicy not found");
            }
        } else {
            if (roomType != null && talkRoomTypeSpamPolicyMap.containsKey(roomType)) {
                int number = talkRoomTypeSpamPolicyMap.get(roomType);
                if (spamPolicySparseArray.indexOfKey(number) > -1) {
                    TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(number);
                    if (!spamPolicy.add()) {
                        com.zalvovan.Log.w(TAG, "SpamPolicy(RoomType): " + spamPolicy);
                        return -8;
                    }
                } else {
                    com.zalvovan.Log.w(TAG, "SpamPolicy not found");
                }
            } else {
                if (talkSpamPolicyNumber != 0) {
                    if (spamPolicySparseArray.indexOfKey(talkSpamPolicyNumber) > -1) {
                        TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(talkSpamPolicyNumber);
                        if (spamPolicy != null) {
                            if (!spamPolicy.add()) {
                                com.zalvovan.Log.w(TAG, "SpamPolicy(Talk): " + spamPolicy);
                                return -9;
                            }
                        } else {
                            com.zalvovan.Log.w(TAG, "SpamPolicy not found");
                        }
                    }
                }
            }
        }

        long sequence = getSequence();
        if (isProhibitedWordsFilter) {
            if (0 == talkMessage.getMessageType() &&
                    0 == talkMessage.getContentType()) {
                if (!TextUtils.isEmpty(payload)) {
                    String filtered = this.talkProhibitedWords.convert(payload, talkMessage.getLang());
                    if (!payload.equalsIgnoreCase(filtered)) {
                        talkMessage.setOriginPayload(payload);
                        talkMessage.setPayload(filtered);
                    }
                }
            }
        }
        insertRequestInfoMap(3, messageKind, sequence, optionMap);
        talkSender.chatReq(talkRoomID, talkMessage, pushHeader, ttl, sequence);
        return  (int)sequence;
    }

    private int requestTalkMessages(Map<String, Object> optionMap, int messageKind) {
        Talk.TalkRoomID talkRoomID = getTalkRoomID(optionMap);

        long index = 0;
        int count = 0;
        Boolean forwardOrder = false;
        Boolean originMessage = false;

        if (optionMap != null) {
            if (optionMap.containsKey("index")) {
                try {
                    Object obj = optionMap.get("index");
                    if (obj != null) {
                        index = (long) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "index is not long");
                }
            }

            if (optionMap.containsKey("count")) {
                try {
                    Object obj = optionMap.get("count");
                    if (obj != null) {
                        count = (int) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "index is not int");
                }
            }

            if (optionMap.containsKey("forwardOrder")) {
                try {
                    Object obj = optionMap.get("forwardOrder");
                    if (obj != null) {
                        forwardOrder = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "forwardOrder is not boolean");
                }
            }

            if (optionMap.containsKey("originMessage")) {
                try {
                    Object obj = optionMap.get("originMessage");
                    if (obj != null) {
                        originMessage = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "originMessage is not boolean");
                }
            }
        }

        if (talkRoomID == null) {
            com.zalvovan.Log.w(TAG, "talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "'talkRoomID.roomTag' is null or empty.");
            return -2;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -3;
        }

        long sequence = getSequence();
        insertRequestInfoMap(3, messageKind, sequence, optionMap);
        if (0 >= index) {
            talkSender.getMessagesReq(talkRoomID, index, count, forwardOrder, originMessage, sequence);
        } else {
            if (0 >= index) {
                index = 1;
            }
            // at most 50 messages at once, 10 when no count is given
            if (50 < count) {
                count = 50;
            } else if (0 >= count) {
                count = 10;
            }
            talkMessageHelper.readMessage(talkRoomID, index, count, forwardOrder, originMessage, true, sequence);
        }

        return (int) sequence;
    }

    private int requestTalkRoomDetails(Map<String, Object> optionMap, int messageKind) {
        List<Talk.TalkRoomID> talkRoomIDList = getTalkRoomIDList(optionMap);
        Boolean needMyInfo = null;
        Boolean needLastMessage = null;

        if (optionMap != null) {
            if (optionMap.containsKey("needMyInfo")) {
                try {
                    Object obj = optionMap.get("needMyInfo");
                    if (obj != null) {
                        needMyInfo = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "needMyInfo is not boolean");
                }
            }
            if (optionMap.containsKey("needLastMessage")) {
                try {
                    Object obj = optionMap.get("needLastMessage");
                    if (obj != null) {
                        needLastMessage = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "needLastMessage is not boolean");
                }
            }
        }

        if (talkRoomIDList == null || talkRoomIDList.size() == 0) {
            com.zalvovan.Log.w(TAG, "'talkRoomIDList' is null or empty.");
            return -1;
        }

        List<Talk.TalkRoomID> validTalkRoomIDList = new ArrayList<>();
        for (Talk.TalkRoomID talkRoomID : talkRoomIDList) {
            if (talkRoomID == null) {
                com.zalvovan.Log.w(TAG, "talkRoom is null");
                continue;
            }

            if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
                com.zalvovan.Log.w(TAG, "'roomTag' is null or empty");
                continue;
            }

            validTalkRoomIDList.add(talkRoomID);
        }

        if (validTalkRoomIDList.size() <= 0) {
            com.zalvovan.Log.w(TAG, "'validTalkRoomIDList' is null or empty.");
            return -2;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -3;
        }

        long sequence = getSequence();
        insertRequestInfoMap(3, messageKind, sequence, optionMap);
        talkSender.getRoomInfoReq(validTalkRoomIDList, needMyInfo, needLastMessage, sequence);

        return (int) sequence;
    }

    private Talk.TalkRoom getTalkRoom(Map<String, Object> optionMap) {
        Talk.TalkRoom talkRoom = null;
        if (optionMap != null && optionMap.containsKey("talkRoom")) {
            try {
                Object obj = optionMap.get("talkRoom");
                if (obj != null) {
                    talkRoom = (Talk.TalkRoom) obj;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, "talkRoom is not Talk.TalkRoom");
            }
        }
        return talkRoom;
    }

    private List<Talk.TalkUser> getTalkUserList(Map<String, Object> optionMap) {
        List<Talk.TalkUser> talkUserList = null;
        if (optionMap != null && optionMap.containsKey("talkUserList")) {
            try {
                Object obj = optionMap.get("talkUserList");
                if (obj != null) {
                    talkUserList = (List<Talk.TalkUser>) obj;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, "talkUserList is not List<Talk.TalkUser>");
            }
        }
        return talkUserList;
    }

    private Talk.TalkRoomID getTalkRoomID(Map<String, Object> optionMap) {
        Talk.TalkRoomID talkRoomID = null;
        if (optionMap != null && optionMap.containsKey("talkRoomID")) {
            try {
                Object obj = optionMap.get("talkRoomID");
                if (obj != null) {
                    talkRoomID = (Talk.TalkRoomID) obj;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, "talkRoomID is not Talk.TalkRoomID");
            }
        }
        return talkRoomID;
    }

    private List<Talk.TalkRoomID> getTalkRoomIDList(Map<String, Object> optionMap) {
        List<Talk.TalkRoomID> talkRoomIDList = null;
        if (optionMap != null && optionMap.containsKey("talkRoomIDList")) {
            try {
                Object obj = optionMap.get("talkRoomIDList");
                if (obj != null) {
                    talkRoomIDList = (List<Talk.TalkRoomID>) obj;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, "talkRoomIDList is not List<Talk.TalkRoomID>");
            }
        }
        return talkRoomIDList;
    }

    public int executeTalk(int messageKind, Map<String, Object> optionMap) {
        switch (messageKind) {
            case 1:
                return create(optionMap, messageKind);

            case 3:
                return join(optionMap, messageKind);

            case 5:
                return leave(optionMap, messageKind);

            case 16:
                return invite(optionMap, messageKind);

            case 10:
                return requestJoinedTalkRooms(optionMap, messageKind);

            case 11:
                return requestTalkRoomDetails(optionMap, messageKind);

            case 13:
                return modifyTalkRoomDetails(optionMap, messageKind);

            case 7:
                return sendTalkMessage(optionMap, messageKind);

            case 12:
                return requestTalkMessages(optionMap, messageKind);

            case 18:
                return respond(optionMap, messageKind);

            case 20:
                return searchMessage(optionMap, messageKind);

            case 15:
                return modifyMyInfo(optionMap, messageKind);

            default:
                return -999;
        }
    }

    private int requestJoinedTalkRooms(Map<String, Object> optionMap, int messageKind) {
        int roomType = 0;
        Boolean byPlayerID = false;

        if (optionMap != null) {
            if (optionMap.containsKey("roomType")) {
                try {
                    Object obj = optionMap.get("roomType");
                    if (obj != null) {
                        roomType = (int) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "index is not int");
                }
            }

            if (optionMap.containsKey("byPlayerID")) {
                try {
                    Object obj = optionMap.get("byPlayerID");
                    if (obj != null) {
                        byPlayerID = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "byPlayerID is not boolean");
                }
            }
        }

        if (roomType < 0) {
            com.zalvovan.Log.w(TAG, "roomType is must be > -1");
            return -1;
        }

        if (rejectAPI()) {
            return -2;
        }

        long sequence = getSequence();
        insertRequestInfoMap(3, messageKind, sequence, optionMap);
        talkSender.getJoinedRoomIdsReq(roomType, byPlayerID, sequence);

        return (int) sequence;
    }

    private int create(Map<String, Object> optionMap, int messageKind) {
        Talk.TalkRoom talkRoomDetails = getTalkRoom(optionMap);
        List<Talk.TalkUser> inviteeList = getTalkUserList(optionMap);
        boolean failUnlessAllSuccess = false;
        String inviteHeader = "";

        if (optionMap != null) {
            if (optionMap.containsKey("failUnlessAllSuccess")) {
                try {
                    Object obj = optionMap.get("failUnlessAllSuccess");
                    if (obj != null) {
                        failUnlessAllSuccess = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "failUnlessAllSuccess is not boolean");
                }
            }
            if (optionMap.containsKey("pushHeader")) {
                try {
                    Object obj = optionMap.get("pushHeader");
                    if (obj != null) {
                        inviteHeader = (String) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "pushHeader is not String");
                }
            }
        }

        if (talkRoomDetails == null) {
            com.zalvovan.Log.w(TAG, "'talkRoomDetails' is null");
            return -1;
        }

        if (this.rejectAPI()) {
            return -2;
        }

        long sequence = getSequence();
        List<UserInfo> inviteeListInfo = new ArrayList<>();
        if (inviteeList != null && 0 < inviteeList.size()) {
            for (Talk.TalkUser user : inviteeList) {
                inviteeListInfo.add(makeUserInfo(user));
            }
        }
        insertRequestInfoMap(3, messageKind, sequence, optionMap);
        talkSender.createRoomReq(inviteeListInfo, talkRoomDetails, failUnlessAllSuccess, inviteHeader, sequence);

        return 1;
    }

    private int join(Map<String, Object> optionMap, int messageKind) {
        Talk.TalkRoomID talkRoomID = getTalkRoomID(optionMap);
        List<Talk.TalkUser> inviteeList = getTalkUserList(optionMap);
        boolean failUnlessAllSuccess = false;
        String inviteHeader = "";

        if (optionMap != null) {
            if (optionMap.containsKey("failUnlessAllSuccess")) {
                try {
                    Object obj = optionMap.get("failUnlessAllSuccess");
                    if (obj != null) {
                        failUnlessAllSuccess = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "failUnlessAllSuccess is not boolean");
                }
            }

            if (optionMap.containsKey("pushHeader")) {
                try {
                    Object obj = optionMap.get("pushHeader");
                    if (obj != null) {
                        inviteHeader = (String) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "pushHeader is not String");
                }
            }
        }

        if (talkRoomID == null) {
            com.zalvovan.Log.w(TAG, "talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -3;
        }

        List<UserInfo> inviteeListInfo = new ArrayList<>();
        if (inviteeList != null && 0 < inviteeList.size()) {
            for (Talk.TalkUser user : inviteeList) {
                inviteeListInfo.add(makeUserInfo(user));
            }
        }

        long sequence = getSequence();
        insertRequestInfoMap(3, messageKind, sequence, optionMap);
        talkSender.joinRoomReq(inviteeListInfo, talkRoomID, failUnlessAllSuccess, inviteHeader, sequence);

        return 1;
    }

}
