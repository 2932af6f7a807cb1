package com.zalvovan.talk;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.ChannelTalk.ChannelTalkRoomID;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk.FailedTalkRoomID;
import com.zalvovan.Talk.TalkMessage;
import com.zalvovan.Talk.TalkRoom;
import com.zalvovan.Talk.TalkRoom.TalkRoomOption;
import com.zalvovan.Talk.TalkRoomID;
import com.zalvovan.Talk.TalkSessionInfo;
import com.zalvovan.Talk.TalkUser;
import com.zalvovan.TalkAppSupport.SimpleTalkRoom;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.ChannelChatNtf;
import com.zalvovan.talk.nano.ChannelChatRes;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatNtf;
import com.zalvovan.talk.nano.ChatRes;
import com.zalvovan.talk.nano.GetJoinedRoomIdsRes;
import com.zalvovan.talk.nano.LeaveChannelNtf;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.NotificationNtf;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SimpleRoomInfo;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talk APP 기능을 수행하는 Manager class.
 */
public class TalkManager extends TCPSession implements ITCPSession {

    private String TAG = TalkManager.class.getCanonicalName();

    private final TalkResponse talkResponse = new TalkResponse();
    private TalkDataHelper talkDataHelper;
    private TalkMessageHelper talkMessageHelper;
    private Set<String> blockUserSet = new HashSet<>();

    private Map<Long, TalkProtoRequestInfo> requestInfoMap = new ConcurrentHashMap<>();

    private String gameCode;
    private String playerID;
    private String characterID;

    private void leaveChannelNtf(byte[] body_proto) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        LeaveChannelNtf leaveChannelNtf = LeaveChannelNtf.parseFrom(body_proto);
        ChannelID channelID = leaveChannelNtf.channelId;
        if (channelID == null) {
            Log.w(TAG, "'channelID' is null");
            return;
        }

        ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("channelTalkRoomID", channelTalkRoomID);
        talkResponse.responseChannelTalk(4, paramMap);
    }

    @Nullable
    private TalkRoomOption makeTalkRoomOption(RoomInfo.Option roomOption) {
        if (roomOption == null) {
            return null;
        }
        TalkRoomOption talkRoomOption = new TalkRoomOption();
        talkRoomOption.setCanJoin(roomOption.canJoin);
        talkRoomOption.setSaveMessage(roomOption.saveMessages);
        talkRoomOption.setSaveJoinInfo(roomOption.saveJoinInfo);
        talkRoomOption.setUseNotification(roomOption.useNotification);
        talkRoomOption.setUsePush(roomOption.usePush);
        return talkRoomOption;
    }

    private TalkRoomID makeTalkRoomID(RoomID roomID) {
        if (roomID == null) {
            return null;
        }

        TalkRoomID talkRoomID = new TalkRoomID();
        talkRoomID.setRoomTag(roomID.roomTag);

        if (TextUtils.isEmpty(roomID.gameCode)) {
            roomID.gameCode = gameCode;
        }
        talkRoomID.setGameCode(roomID.gameCode);
        return talkRoomID;
    }

    private List<FailedTalkRoomID> makeFailedTalkRoomIDList(int[] codes, RoomID[] roomIDs) {
        List<FailedTalkRoomID> failedRoomIDList = new ArrayList<>();

        if (codes == null || roomIDs == null
                || codes.length <= 0 || roomIDs.length <= 0
                || codes.length != roomIDs.length) {
            return failedRoomIDList;
        }

        for (int i = 0, len = codes.length; i < len; ++i) {
            RoomID roomID = roomIDs[i];
            if (roomID == null) {
                continue;
            }

            TalkRoomID talkRoomID = makeTalkRoomID(roomID);
            int reason = codes[i];

            FailedTalkRoomID failedRoomID = new FailedTalkRoomID();
            failedRoomID.setTalkRoomID(talkRoomID);
            failedRoomID.setReason(reason);
            failedRoomIDList.add(failedRoomID);
        }
        return failedRoomIDList;
    }

    private TalkRoom makeTalkRoom(@NonNull RoomInfo roomInfo) {
        TalkRoom talkRoom = new TalkRoom();
        talkRoom.setTalkRoomID(makeTalkRoomID(roomInfo.roomId));
        talkRoom.setTalkRoomOption(makeTalkRoomOption(roomInfo.option));

        UserInfo[] userInfos = roomInfo.members;
        List<TalkUser> talkUserList = new ArrayList<>();
        if (userInfos != null && userInfos.length > 0) {
            for (UserInfo userInfo : userInfos) {
                TalkUser talkUser = makeTalkUser(userInfo);
                if (talkUser != null) {
                    talkUserList.add(talkUser);
                }
            }
        }

        TalkMessage talkLastMessage = null;
        Message lastMessage = roomInfo.lastMessage;
        if (lastMessage != null) {
            talkLastMessage = makeTalkMessage(lastMessage);
        }

        talkRoom.setMaxUserCount(roomInfo.maxUserCount);
        talkRoom.setRoomType(roomInfo.roomType);
        talkRoom.setRoomName(roomInfo.roomName);
        talkRoom.setJoinedMemberList(talkUserList);
        talkRoom.setWorldID(roomInfo.worldId);
        talkRoom.setTransmitType(roomInfo.transmitType);
        talkRoom.setExtraData(roomInfo.extraData);
        talkRoom.setLastTalkMessage(talkLastMessage);
        talkRoom.setCreateTimestamp(roomInfo.creationTimestamp);

        RoomInfo.MyInfo myInfo = roomInfo.myInfo;
        if (myInfo != null) {
            TalkRoom.MyInfo talkMyInfo = new TalkRoom.MyInfo();
            talkMyInfo.setReceivePush(myInfo.recvPush);
            talkMyInfo.setLastReadMessageIndex(myInfo.lastReadMessageIndex);
            talkMyInfo.setUnreadMessageCount(myInfo.newMessageCount);
            talkMyInfo.setJoinMessageIndex(myInfo.joinMessageIndex);
            talkMyInfo.setJoinTimestamp(myInfo.joinTimestamp);
            talkRoom.setMyInfo(talkMyInfo);
        }

        return talkRoom;
    }

    private SimpleTalkRoom makeSimpleTalkRoom(@NonNull SimpleRoomInfo simpleRoomInfo) {
        SimpleTalkRoom simpleTalkRoom = new SimpleTalkRoom();
        simpleTalkRoom.setTalkRoomID(makeTalkRoomID(simpleRoomInfo.roomId));
        simpleTalkRoom.setLatestUpdateTime(simpleRoomInfo.updateTime);
        simpleTalkRoom.setJoinTimestamp(simpleRoomInfo.joinTime);
        return simpleTalkRoom;
    }

    private void getJoinedRoomIdsRes(byte[] body_proto, long clientTransactionID) throws InvalidProtocolBufferNanoException {
        TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(clientTransactionID);
        if (talkProtoRequestInfo == null) {
            return;
        }

        GetJoinedRoomIdsRes getJoinedRoomIdsRes = GetJoinedRoomIdsRes.parseFrom(body_proto);
        int errorCode = getJoinedRoomIdsRes.error;
        Log.v(TAG, "getJoinedRoomIdsRes errorCode : " + errorCode);
        if (errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("result", result);
            paramMap.put("sequence", (int) clientTransactionID);
            paramMap.put("requestParams", talkProtoRequestInfo.getParams());
            talkResponse.responseTalk(10, paramMap);
            return;
        }

        RoomID[] roomIDs = getJoinedRoomIdsRes.roomIds;
        List<TalkRoomID> talkRoomIDList = new ArrayList<>();
        if (roomIDs != null && roomIDs.length > 0) {
            for (RoomID roomID : roomIDs) {
                if (roomID == null || TextUtils.isEmpty(roomID.roomTag)) {
                    continue;
                }
                talkRoomIDList.add(makeTalkRoomID(roomID));
            }
        }

        Result result = new Result(0, "Success");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("result", result);
        paramMap.put("talkRoomIDList", talkRoomIDList);
        paramMap.put("sequence", (int) clientTransactionID);
        talkResponse.responseTalk(10, paramMap);
    }

    private void chatRes(byte[] body_proto, long client_transaction_id) throws InvalidProtocolBufferNanoException {
        TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(client_transaction_id);
        if (talkProtoRequestInfo == null) {
            return;
        }

        ChatRes chatRes = ChatRes.parseFrom(body_proto);
        int errorCode = chatRes.error;
        Log.v(TAG, "chatRes : " + errorCode);
        if (errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("result", result);
            paramMap.put("sequence", (int) client_transaction_id);
            paramMap.put("requestParams", talkProtoRequestInfo.getParams());
            talkResponse.responseTalk(7, paramMap);
            return;
        }

        Message message = chatRes.message;
        if (message == null) {
            Log.w(TAG, "'chatRes.message' is null");

            Result result = new Result(-1, "'chatRes.message' is null");
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("result", result);
            paramMap.put("sequence", (int) client_transaction_id);
            paramMap.put("requestParams", talkProtoRequestInfo.getParams());
            talkResponse.responseTalk(7, paramMap);
            return;
        }
        RoomID roomID = chatRes.roomId;
        if (roomID == null) {
            Log.w(TAG, "'chatRes.roomId' is null");

            Result result = new Result(-1, "'chatRes.roomId' is null");
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("result", result);
            paramMap.put("sequence", (int) client_transaction_id);
            paramMap.put("requestParams", talkProtoRequestInfo.getParams());
            talkResponse.responseTalk(7, paramMap);
            return;
        }

        TalkRoomID talkRoomID = makeTalkRoomID(roomID);
        TalkMessage talkMessage = makeTalkMessageRealTime(message);

        Result result = new Result(0, "Success");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("result", result);
        paramMap.put("talkRoomID", talkRoomID);
        paramMap.put("talkMessage", talkMessage);
        paramMap.put("sequence", (int) client_transaction_id);

        if (talkMessage.getIndex() != 0) {
            List<TalkMessage> talkMessageList = new ArrayList<>();
            talkMessageList.add(talkMessage);
            talkMessageHelper.insertMessage(talkRoomID, talkMessageList);
        }

        talkResponse.responseTalk(7, paramMap);
    }

    private void channelChatRes(byte[] body_proto, long client_transaction_id) throws InvalidProtocolBufferNanoException {
        TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(client_transaction_id);
        if (talkProtoRequestInfo == null) {
            return;
        }

        ChannelChatRes channelChatRes = ChannelChatRes.parseFrom(body_proto);
        int errorCode = channelChatRes.error;
        Log.v(TAG, "channelChatRes : " + errorCode);
        if (errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("result", result);
            paramMap.put("sequence", (int) client_transaction_id);
            paramMap.put("requestParams", talkProtoRequestInfo.getParams());
            talkResponse.responseChannelTalk(5, paramMap);
            return;
        }

        Message message = channelChatRes.message;
        if (message == null) {
            Log.w(TAG, "'channelChatRes.message' is null");

            Result result = new Result(-1, "'channelChatRes.message' is null");
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("result", result);
            paramMap.put("sequence", (int) client_transaction_id);
            paramMap.put("requestParams", talkProtoRequestInfo.getParams());
            talkResponse.responseChannelTalk(5, paramMap);
            return;
        }

        ChannelID channelID = channelChatRes.channelId;
        if (channelID == null) {
            Log.w(TAG, "'channelChatRes.channelId' is null");

            Result result = new Result(-1, "'channelChatRes.channelId' is null");
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("result", result);
            paramMap.put("sequence", (int) client_transaction_id);
            paramMap.put("requestParams", talkProtoRequestInfo.getParams());
            talkResponse.responseChannelTalk(5, paramMap);
            return;
        }

        ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);
        TalkMessage talkMessage = makeTalkMessageRealTime(message);
        boolean isChannelSet = channelChatRes.toChannelSet;

        Result result = new Result(0, "Success");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("result", result);
        paramMap.put("channelTalkRoomID", channelTalkRoomID);
        paramMap.put("toChannelSet", isChannelSet);
        paramMap.put("sequence", (int) client_transaction_id);
        paramMap.put("talkMessage", talkMessage);
        talkResponse.responseChannelTalk(5, paramMap);
    }

    @NonNull
    private ChannelTalkRoomID makeChannelTalkRoomID(@NonNull ChannelID channelID) {
        ChannelTalkRoomID channelTalkRoomID = new ChannelTalkRoomID();
        channelTalkRoomID.setWorldID(channelID.worldId);
        channelTalkRoomID.setRoomTag(channelID.channelName);
        channelTalkRoomID.setChannelNumber(channelID.channelNo);
        return channelTalkRoomID;
    }

    private TalkMessage makeTalkMessage(@NonNull Message message) {
        TalkMessage talkMessage = new TalkMessage();
        talkMessage.setTalkUser(makeTalkUser(message));
        talkMessage.setMessageType(message.messageType);
        talkMessage.setContentType(message.contentType);
        talkMessage.setExtraData(message.extraData);
        talkMessage.setLang(message.lang);
        talkMessage.setPayload(message.payload);
        talkMessage.setOriginPayload(message.originPayload);
        talkMessage.setTimestamp(message.timestamp);
        talkMessage.setIndex(message.index);
        talkMessage.setBlocked(talkDataHelper.isBlockMessage(talkMessage));
        return talkMessage;
    }

    private TalkMessage makeTalkMessageRealTime(@NonNull Message message) {
        TalkMessage talkMessage = new TalkMessage();
        talkMessage.setTalkUser(makeTalkUser(message));
        talkMessage.setMessageType(message.messageType);
        talkMessage.setContentType(message.contentType);
        talkMessage.setExtraData(message.extraData);
        talkMessage.setLang(message.lang);
        talkMessage.setPayload(message.payload);
        talkMessage.setOriginPayload(message.originPayload);
        talkMessage.setTimestamp(message.timestamp);
        talkMessage.setIndex(message.index);

        if (talkMessage.getUser() != null) {
            String userString = talkMessage.getUser().getPlayerID() + "_" + talkMessage.getUser().getCharacterID();
            if (blockUserSet.contains(userString)) {
                talkMessage.setBlocked(true);
            }
        }
        return talkMessage;
    }

    private String makeTalkUserString(TalkUser talkUser) {
        if (talkUser == null) {
            return "";
        }
        return talkUser.getPlayerID() + "_" + talkUser.getCharacterID();
    }

    @Nullable
    private TalkUser makeTalkUser(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }

        SessionInfo[] sessionInfos = userInfo.session;
        if (sessionInfos == null) {
            return null;
        }

        TalkUser talkUser = new TalkUser();
        String gpID = null;
        String gameCode = null;
        String _playerID = null;
        String _characterID = null;
        List<String> sessionIDList = new ArrayList<>();
        List<TalkSessionInfo> talkSessionInfoList = new ArrayList<>();

        for (SessionInfo session : sessionInfos) {
            if (gameCode == null) {
                gameCode = session.gameCode;
            }

            if (_playerID == null) {
                _playerID = session.pid;
            }

            if (_characterID == null) {
                _characterID = session.cid;
            }

            if (!TextUtils.isEmpty(session.sid)) {
                sessionIDList.add(session.sid);
            }

            TalkSessionInfo talkSessionInfo = new TalkSessionInfo();
            talkSessionInfo.setGameCode(session.gameCode);
            talkSessionInfo.setPlayerID(session.pid);
            talkSessionInfo.setCharacterID(session.cid);
            talkSessionInfo.setSessionID(session.sid);
            talkSessionInfo.setWorldID(session.wid);
            talkSessionInfoList.add(talkSessionInfo);
        }

        if (!TextUtils.isEmpty(userInfo.gpid)) {
            gpID = userInfo.gpid;
        } else {
            gpID = _playerID;
        }

        if (!TextUtils.isEmpty(userInfo.gameCode)) {
            gameCode = userInfo.gameCode;
        }

        talkUser.setPlayerID(gpID);
        talkUser.setCharacterID(_characterID);
        talkUser.setGameCode(gameCode);
        talkUser.setSessionIDList(sessionIDList);
        talkUser.setExtraData(userInfo.extraData);
        talkUser.setType(userInfo.type);
        talkUser.setSessionInfoList(talkSessionInfoList);

        return talkUser;
    }

    @Nullable
    private TalkUser makeTalkUser(Message message) {
        if (message == null) {
            return null;
        }
        // Message -> UserInfo
        UserInfo userInfo = message.user;
        return makeTalkUser(userInfo);
    }

    private void notificationNtf(byte[] body_proto) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        NotificationNtf notificationNtf = NotificationNtf.parseFrom(body_proto);
        Message message = notificationNtf.message;
        if (message == null) {
            Log.w(TAG, "'message' is null");
            return;
        }

        int noticeType = notificationNtf.notificationType;

        TalkMessage talkMessage = makeTalkMessageRealTime(message);

        ChannelTalkRoomID channelTalkRoomID = null;
        TalkRoomID talkRoomID = null;
        ChannelID channelID = notificationNtf.channelId;
        if (channelID != null) {
            channelTalkRoomID = makeChannelTalkRoomID(channelID);
        }

        RoomID roomID = notificationNtf.roomId;
        if (roomID != null) {
            talkRoomID = makeTalkRoomID(roomID);
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("talkMessage", talkMessage);
        paramMap.put("noticeType", noticeType);

        if (channelTalkRoomID != null) {
            paramMap.put("channelTalkRoomID", channelTalkRoomID);
        }

        if (talkRoomID != null) {
            paramMap.put("talkRoomID", talkRoomID);
        }

        if (talkMessage.getIndex() != 0) {
            List<TalkMessage> talkMessageList = new ArrayList<>();
            talkMessageList.add(talkMessage);
            talkMessageHelper.insertNoticeMessage(playerID, characterID, noticeType, talkMessageList);
        }
        talkResponse.responseTalk(9, paramMap);
    }

    private void chatNtf(byte[] body_proto) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        ChatNtf chatNtf = ChatNtf.parseFrom(body_proto);
        Log.v(TAG, "chatNtf : " + chatNtf);
        RoomID roomID = chatNtf.roomId;
        if (roomID == null) {
            Log.w(TAG, "'roomID' is null");
            return;
        }

        Message message = chatNtf.message;
        if (message == null) {
            Log.w(TAG, "'message' is null");
            return;
        }

        TalkRoomID talkRoomID = makeTalkRoomID(roomID);
        TalkMessage talkMessage = makeTalkMessageRealTime(message);
        TalkUser talkUser = talkMessage.getUser();
        if (talkUser == null) {
            Log.w(TAG, "'talkUser' is null");
            return;
        }

        final String mySessionID = getMySessionID();
        if (TextUtils.isEmpty(mySessionID)) {
            Log.w(TAG, "'mySessionID' is null or empty");
            return;
        }

        if (talkUser.getSessionIDList().contains(mySessionID)) {
            Log.v(TAG, "ignore message. cause of mine");
            return;
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("talkRoomID", talkRoomID);
        paramMap.put("talkMessage", talkMessage);

        if (talkMessage.getIndex() != 0) {
            List<TalkMessage> talkMessageList = new ArrayList<>();
            talkMessageList.add(talkMessage);
            talkMessageHelper.insertMessage(talkRoomID, talkMessageList);
        }

        talkResponse.responseTalk(8, paramMap);
    }

    private List<com.zalvovan.TCPSession.Property> makeSessionPropertyList(SessionProperty[] sessionProperties) {
        List<com.zalvovan.TCPSession.Property> sessionPropertyList = new ArrayList<>();

        if (sessionProperties == null) {
            return sessionPropertyList;
        }

        for (SessionProperty sessionProperty : sessionProperties) {
            if (sessionProperty.propertyType == 0) { // key only
                sessionPropertyList.add(new com.zalvovan.TCPSession.KeyOnlyProperty(sessionProperty.key));
            } else {
                int valueType =  sessionProperty.valueType;
                if (valueType == 0) { // string
                    sessionPropertyList.add(new com.zalvovan.TCPSession.StringProperty(sessionProperty.key, sessionProperty.stringValue));
                } else if (valueType == 3) { // boolean
                    sessionPropertyList.add(new com.zalvovan.TCPSession.BooleanProperty(sessionProperty.key, sessionProperty.boolenValue));
                } else if (valueType == 1) { // int
                    sessionPropertyList.add(new com.zalvovan.TCPSession.IntProperty(sessionProperty.key, sessionProperty.intValue));
                } else if (valueType == 2) { // long
                    sessionPropertyList.add(new com.zalvovan.TCPSession.LongProperty(sessionProperty.key, sessionProperty.longValue));
                } else {
                    Log.w(TAG, "Unknown type : " + valueType);
                }
            }
        }
        return sessionPropertyList;
    }


    private void channelChatNtf(byte[] body_proto) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        ChannelChatNtf channelChatNtf = ChannelChatNtf.parseFrom(body_proto);
        Log.v(TAG, "channelChatNtf : " + channelChatNtf);
        Message message = channelChatNtf.message;
        if (message == null) {
            Log.w(TAG, "message is null");
            return;
        }

        ChannelID channelID = channelChatNtf.channelId;
        if (channelID == null) {
            Log.w(TAG, "channelID is null");
            return;
        }

        String roomTag = channelID.channelName;
        if (TextUtils.isEmpty(roomTag)) {
            Log.w(TAG, "'roomTag' is null or empty");
            return;
        }

        boolean isChannelSet = channelChatNtf.toChannelSet;

        ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);
        TalkMessage talkMessage = makeTalkMessageRealTime(message);
        TalkUser talkUser = talkMessage.getUser();
        if (talkUser == null) {
            Log.w(TAG, "'talkMessage.user' is null");
            return;
        }

        final String mySessionID = getMySessionID();
        if (TextUtils.isEmpty(mySessionID)) {
            Log.w(TAG, "'mySessionID' is null or empty");
            return;
        }

        if (talkUser.getSessionIDList().contains(mySessionID)) {
            Log.v(TAG, "ignore message. cause of mine");
            return;
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("channelTalkRoomID", channelTalkRoomID);
        paramMap.put("toChannelSet", isChannelSet);
        paramMap.put("propertyList", makeSessionPropertyList(channelChatNtf.targetFilter));
        paramMap.put("talkMessage", talkMessage);

        talkResponse.responseChannelTalk(6, paramMap);
    }

}
