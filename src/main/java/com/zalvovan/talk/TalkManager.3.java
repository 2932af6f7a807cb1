package com.zalvovan.talk;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TalkManager extends TCPSession implements ITCPSession {

    private String TAG = TalkManager.class.getCanonicalName();
    private final TalkResponse talkResponse = new TalkResponse();
    private TalkMessageHelper talkMessageHelper;
    private volatile int talkSessionState = 1;
    private Map<Long, Object> signInResMap = new HashMap<>();
    /**************************************************************
    *
    *
    *							Response
    *
    ***************************************************************/
    private void signOutRes(byte[] bytes, long sequence) throws InvalidProtocolBufferNanoException {
        TalkManager.TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(sequence);
        if (protoRequestInfo == null) {
            return;
        }

        com.zalvovan.talk.nano.SignOutRes nano = com.zalvovan.talk.nano.SignOutRes.parseFrom(bytes);
        int errorCode = nano.error;
        com.zalvovan.Log.v(TAG, "signOutRes : " + errorCode);

        if (signInResMap.containsKey(sequence)) {
            if (errorCode != 0) {
                final Map<String, Object> signInResMap = (Map<String, Object>) this.signInResMap.get(sequence);
                signInResMap.put("requestParams", protoRequestInfo.getParams());
                this.signInResMap.remove(sequence);
                this.talkResponse.responseTalkSession(1, signInResMap);
            } else {
                final Map<String, Object> signInResMap = (Map<String, Object>) this.signInResMap.get(sequence);
                signInResMap.put("requestParams", protoRequestInfo.getParams());
                this.signInResMap.remove(sequence);
                this.talkResponse.responseTalkSession(1, signInResMap);
            }
        } else {
            if (errorCode != 0) {
                Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("result", result);
                retMap.put("requestParams", protoRequestInfo.getParams());
                this.talkResponse.responseTalkSession(3, retMap);
            } else {
                initTimeOutTimer();

                Result result = new Result(0, "Success");
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("result", result);
                this.talkResponse.responseTalkSession(3, retMap);

                if (2 != talkSessionState) {
                    talkSessionState = 2;
                    Map<String, Object> retStateMap = new HashMap<>();
                    retStateMap.put("state", talkSessionState);
                    retStateMap.put("reason", 0);
                    this.talkResponse.responseTalkSession(5, retStateMap);
                }
            }
        }
    }

    private List<Talk.FailedTalkUser> makeFailedRequestTalkUserList(int[] failedReasons, com.zalvovan.talk.nano.UserInfo[] failedUsers) {
        List<Talk.FailedTalkUser> failedTalkUserList = new ArrayList<>();
        // reasons and users are paired by position
        if (failedReasons != null && failedUsers != null && failedReasons.length > 0 && failedUsers.length > 0 && failedReasons.length == failedUsers.length) {
            for (int i = 0; i < failedReasons.length; i++) {
                com.zalvovan.talk.nano.UserInfo nanoUserInfo = failedUsers[i];
                if (nanoUserInfo != null) {
                    Talk.TalkUser talkUser = makeTalkUser(nanoUserInfo);
                    int reason = failedReasons[i];
                    Talk.FailedTalkUser failedTalkUser = new Talk.FailedTalkUser();
                    failedTalkUser.setTalkUser(talkUser);
                    failedTalkUser.setReason(reason);
                    failedTalkUserList.add(failedTalkUser);
                }
            }
        }
        return failedTalkUserList;
    }

	private void joinRoomRes(byte[] bytes, long sequence) throws InvalidProtocolBufferNanoException {
		TalkManager.TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(sequence);
		if (protoRequestInfo == null) {
			return;
		}
		com.zalvovan.talk.nano.JoinRoomRes nano = com.zalvovan.talk.nano.JoinRoomRes.parseFrom(bytes);

		int errorCode = nano.error;
		com.zalvovan.Log.v(TAG, "errorCode : " + errorCode);
        if (errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("requestParams", protoRequestInfo.getParams());
            talkResponse.responseTalk(3, retMap);
        } else {
            com.zalvovan.talk.nano.RoomInfo nanoRoomInfo = nano.roomInfo;
            if (nanoRoomInfo == null) {
                Result result = new Result(-1, "'joinRoomRes.roomInfo' is null");
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("result", result);
                retMap.put("requestParams", protoRequestInfo.getParams());
                talkResponse.responseTalk(3, retMap);
                return;
            }
            Talk.TalkRoom talkRoom = makeTalkRoom(nanoRoomInfo);

            List<Talk.FailedTalkUser> failedTalkUserList = makeFailedRequestTalkUserList(nano.failedReason, nano.failedUser);

            Result result = new Result(0, "Success");
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("talkRoom", talkRoom);
            retMap.put("failedTalkUserList", failedTalkUserList);
            talkResponse.responseTalk(3, retMap);
        }
	}

	private void leaveRoomNtf(byte[] bytes) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

		com.zalvovan.talk.nano.LeaveRoomNtf nano = com.zalvovan.talk.nano.LeaveRoomNtf.parseFrom(bytes);

		com.zalvovan.talk.nano.RoomID nanoRoomId = nano.roomId;
		if (nanoRoomId == null) {
			com.zalvovan.Log.w(TAG, "'leaveRoomNtf.roomId' is null");
			return;
		}
		com.zalvovan.talk.nano.Message nanoMessage = nano.message;
		if (nanoMessage == null) {
			com.zalvovan.Log.w(TAG, "'leaveRoomNtf.message' is null");
			return;
		}

		Talk.TalkRoomID talkRoomID = makeTalkRoomID(nanoRoomId);
		Talk.TalkMessage talkMessage = makeTalkMessageRealTime(nanoMessage);
		int reason = nano.reason;

		Talk.TalkUser talkUser = null;
        com.zalvovan.talk.nano.UserInfo actor = nano.actor;
		if(actor != null){
            talkUser = makeTalkUser(actor);
        }

        Map<String, Object> retMap = new HashMap<>();
		retMap.put("talkRoomID", talkRoomID);
		retMap.put("talkMessage", talkMessage);
		retMap.put("reason", reason);
		if(talkUser != null){
            retMap.put("talkUser", talkUser);
        }

		// LAST INDEX APPEND
		if (talkMessage.getIndex() != 0L) {
			List<Talk.TalkMessage> talkMessageList = new ArrayList<>();
			talkMessageList.add(talkMessage);
			talkMessageHelper.insertMessage(talkRoomID, talkMessageList);
		}

		talkResponse.responseTalk(6, retMap);
    }

	private void getJoinedChannelsRes(byte[] bytes, long requestSequence) throws InvalidProtocolBufferNanoException {
		TalkManager.TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(requestSequence);
		if (protoRequestInfo == null) {
			return;
		}
		com.zalvovan.talk.nano.GetJoinedChannelsRes nano = com.zalvovan.talk.nano.GetJoinedChannelsRes.parseFrom(bytes);
		int errorCode = nano.error;
		com.zalvovan.Log.v(TAG, "getJoinedChannelsRes : " + errorCode);
		if (errorCode != 0) {
			Result error = new Result(65538, errorCode, getErrorMessage(errorCode));
			Map<String, Object> retMap = new HashMap<>();
			retMap.put("result", error);
			retMap.put("sequence", (int) requestSequence);
			retMap.put("requestParams", protoRequestInfo.getParams());
			talkResponse.responseChannelTalk(7, retMap);
		} else {
			com.zalvovan.talk.nano.ChannelID[] nanoChannelIdList = nano.channels;
			List<ChannelTalk.ChannelTalkRoomID> channelTalkRoomIDList = new ArrayList<>();
			if (nanoChannelIdList != null && nanoChannelIdList.length > 0) {
				for (com.zalvovan.talk.nano.ChannelID nanoChannelId : nanoChannelIdList) {
					if (nanoChannelId != null) {
						channelTalkRoomIDList.add(makeChannelTalkRoomID(nanoChannelId));
					}
				}
			}
			Result successResult = new Result(0, "Success");
			Map<String, Object> retMap = new HashMap<>();
			retMap.put("result", successResult);
			retMap.put("channelTalkRoomIDList", channelTalkRoomIDList);
			retMap.put("sequence", (int) requestSequence);
			talkResponse.responseChannelTalk(7, retMap);
		}
	}

	private void createRoomRes(byte[] bytes, long sequence) throws InvalidProtocolBufferNanoException {
		TalkManager.TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(sequence);
		if (protoRequestInfo == null) {
			return;
		}
		com.zalvovan.talk.nano.CreateRoomRes nano = com.zalvovan.talk.nano.CreateRoomRes.parseFrom(bytes);
		int errorCode = nano.error;
		com.zalvovan.Log.v(TAG, "createRoomRes : " + errorCode);
        if (errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("requestParams", protoRequestInfo.getParams());
            talkResponse.responseTalk(1, retMap);
        } else {
            com.zalvovan.talk.nano.RoomInfo nanoRoomInfo = nano.roomInfo;
            if (nanoRoomInfo == null) {
                Result result = new Result(-1, "'createRoomRes.roomInfo' is null");
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("result", result);
                retMap.put("requestParams", protoRequestInfo.getParams());
                talkResponse.responseTalk(1, retMap);
                return;
            }
            Talk.TalkRoom talkRoom = makeTalkRoom(nanoRoomInfo);

            List<Talk.FailedTalkUser> failedTalkUserList = makeFailedRequestTalkUserList(nano.failedReason, nano.failedUser);

            Result result = new Result(0, "Success");
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("talkRoom", talkRoom);
            retMap.put("failedTalkUserList", failedTalkUserList);
            talkResponse.responseTalk(1, retMap);
        }
	}

    private void createRoomNtf(byte[] bytes) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        com.zalvovan.talk.nano.CreateRoomNtf nano = com.zalvovan.talk.nano.CreateRoomNtf.parseFrom(bytes);

        com.zalvovan.talk.nano.RoomInfo nanoRoomInfo = nano.roomInfo;
        if (nanoRoomInfo == null) {
            com.zalvovan.Log.w(TAG, "'roomInfo' is null");
            return;
        }
        Talk.TalkRoom talkRoom = makeTalkRoom(nanoRoomInfo);

        Talk.TalkUser talkUser = null;

        com.zalvovan.talk.nano.UserInfo nanoUserInfo = nano.actor;
        if(nanoUserInfo != null){
            talkUser = makeTalkUser(nanoUserInfo);
        }
        HashMap<String, Object> resultHashMap = new HashMap<>();
        resultHashMap.put("talkRoom", talkRoom);
        if(talkUser != null){
            resultHashMap.put("talkUser", talkUser);
        }
        talkResponse.responseTalk(2, resultHashMap);
    }

    private void joinRoomNtf(byte[] bytes) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        com.zalvovan.talk.nano.JoinRoomNtf nano = com.zalvovan.talk.nano.JoinRoomNtf.parseFrom(bytes);

        com.zalvovan.talk.nano.RoomInfo nanoRoomInfo = nano.roomInfo;
        if (nanoRoomInfo == null) {
            com.zalvovan.Log.w(TAG, "'roomInfo' is null");
            return;
        }
        com.zalvovan.talk.nano.Message nanoMessage = nano.message;
        if (nanoMessage == null) {
            com.zalvovan.Log.w(TAG, "'message' is null");
            return;
        }

        Talk.TalkRoom talkRoom = makeTalkRoom(nanoRoomInfo);
        Talk.TalkMessage talkMessage = makeTalkMessageRealTime(nanoMessage);

        Talk.TalkUser talkUser = null;
        com.zalvovan.talk.nano.UserInfo actor = nano.actor;
        if(actor != null){
            talkUser = makeTalkUser(actor);
        }

        Map<String, Object> retMap = new HashMap<>();
        retMap.put("talkRoom", talkRoom);
        retMap.put("talkMessage", talkMessage);
        if(talkUser != null){
            retMap.put("talkUser", talkUser);
        }

        // LAST INDEX APPEND
        if (talkMessage.getIndex() != 0L) {
            List<Talk.TalkMessage> talkMessageList = new ArrayList<>();
            talkMessageList.add(talkMessage);
            talkMessageHelper.insertMessage(talkRoom.getTalkRoomID(), talkMessageList);
        }

        talkResponse.responseTalk(4, retMap);
    }

    private void respondInvitationRes(byte[] bytes, long sequence) throws InvalidProtocolBufferNanoException {
        TalkManager.TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(sequence);
        if (protoRequestInfo == null) {
            return;
        }
        com.zalvovan.talk.nano.RespondInvitationRes nano = com.zalvovan.talk.nano.RespondInvitationRes.parseFrom(bytes);
        int errorCode = nano.error;
        com.zalvovan.Log.v(TAG, "errorCode : " + errorCode);
        if (errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("requestParams", protoRequestInfo.getParams());
            talkResponse.responseTalk(18, retMap);
        } else {
            Result result = new Result(0, "Success");
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            Map<String, Object> params = protoRequestInfo.getParams();
            retMap.put("talkRoomID", params.get("talkRoomID"));
            retMap.put("talkUser", params.get("talkUser"));
            talkResponse.responseTalk(18, retMap);
        }
    }

    private void respondInvitationNtf(byte[] bytes) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        com.zalvovan.talk.nano.RespondInvitationNtf nano = com.zalvovan.talk.nano.RespondInvitationNtf.parseFrom(bytes);
        boolean isAccept = nano.accept;
        com.zalvovan.talk.nano.Message nanoMessage = nano.message;
        Talk.TalkMessage talkMessage = null;
        if (nanoMessage != null) {
            talkMessage = makeTalkMessageRealTime(nanoMessage);
        }

        com.zalvovan.talk.nano.RoomID nanoRoomID = nano.roomId;
        if(nanoRoomID == null){
            com.zalvovan.Log.w(TAG, "'roomID' is null");
            return;
        }
        Talk.TalkRoomID talkRoomID = makeTalkRoomID(nanoRoomID);

        Map<String, Object> retMap = new HashMap<>();
        retMap.put("accept", isAccept);
        if(talkMessage != null){
            retMap.put("talkMessage", talkMessage);
        }
        retMap.put("talkRoomID", talkRoomID);
        talkResponse.responseTalk(19, retMap);
    }

    private void inviteNtf(byte[] bytes) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        com.zalvovan.talk.nano.InviteNtf nano = com.zalvovan.talk.nano.InviteNtf.parseFrom(bytes);

        com.zalvovan.talk.nano.RoomID nanoRoomID = nano.roomId;
        if(nanoRoomID == null){
            com.zalvovan.Log.w(TAG, "'roomID' is null");
            return;
        }
        Talk.TalkRoomID talkRoomID = makeTalkRoomID(nanoRoomID);

        com.zalvovan.talk.nano.Message nanoMessage = nano.message;
        if (nanoMessage == null) {
            com.zalvovan.Log.w(TAG, "'inviteNtf.message' is null");
            return;
        }
        Talk.TalkMessage talkMessage = makeTalkMessageRealTime(nanoMessage);

        Map<String, Object> retMap = new HashMap<>();
        retMap.put("talkRoomID", talkRoomID);
        retMap.put("talkMessage", talkMessage);
        talkResponse.responseTalk(17, retMap);
    }

    private void worldChatNtf(byte[] bytes) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }
        com.zalvovan.talk.nano.WorldChatNtf nano = com.zalvovan.talk.nano.WorldChatNtf.parseFrom(bytes);

        com.zalvovan.talk.nano.Message nanoMessage = nano.message;
        if (nanoMessage == null) {
            com.zalvovan.Log.w(TAG, "'message' is null");
            return;
        }
        Talk.TalkMessage talkMessage = makeTalkMessageRealTime(nanoMessage);

        Talk.TalkUser talkProfile = makeTalkUser(nanoMessage);
        if(talkProfile == null){
            com.zalvovan.Log.w(TAG, "'talkProfile' is null");
            return;
        }

        String mySessionID = getMySessionID();
        if(TextUtils.isEmpty(mySessionID)){
            com.zalvovan.Log.w(TAG, "'mySessionID' is null or empty");
            return;
        }

        // skip messages sent by this session
        if(talkProfile.getSessionIDList().contains(mySessionID)){
            com.zalvovan.Log.v(TAG, "ignore message. cause of mine");
            return;
        }

        Map<String, Object> retMap = new HashMap<>();
        retMap.put("propertyList", makeSessionPropertyList(nano.targetFilter));
        retMap.put("talkMessage", talkMessage);

        talkResponse.responseWorldTalk(2, retMap);
    }

    private void signOutNtf(byte[] bytes) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        com.zalvovan.talk.nano.SignOutNtf nano = com.zalvovan.talk.nano.SignOutNtf.parseFrom(bytes);
        com.zalvovan.core.nano.SessionInfo sessionInfo = nano.others;
        if(sessionInfo == null){
            com.zalvovan.Log.w(TAG, "'sessionInfo' is null");
            return;
        }
        String otherSessionID = sessionInfo.sid;
        if(TextUtils.isEmpty(otherSessionID)){
            com.zalvovan.Log.w(TAG, "'sessionInfo.sid is null");
            return;
        }
        HashMap<String, Object> retHash = new HashMap<>();
        retHash.put("sessionID", otherSessionID);
        talkResponse.responseTalkSession(4, retHash);
    }

    private void worldChatRes(byte[] bytes, long sequence) throws InvalidProtocolBufferNanoException {
        TalkManager.TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(sequence);
        if (protoRequestInfo == null) {
            return;
        }
        com.zalvovan.talk.nano.WorldChatRes nano = com.zalvovan.talk.nano.WorldChatRes.parseFrom(bytes);
        int errorCode = nano.error;
        com.zalvovan.Log.v(TAG, "worldChatRes : " + errorCode);

        if (errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("sequence", (int) sequence);
            retMap.put("requestParams", protoRequestInfo.getParams());
            talkResponse.responseWorldTalk(1, retMap);
        } else {
            com.zalvovan.talk.nano.Message nanoMessage = nano.message;
            if(nanoMessage == null){
                com.zalvovan.Log.w(TAG, "'worldChatRes.message' is null");
                Result result = new Result(-1, "'worldChatRes.message' is null");
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("result", result);
                retMap.put("sequence", (int) sequence);
                retMap.put("requestParams", protoRequestInfo.getParams());
                talkResponse.responseWorldTalk(1, retMap);
                return;
            }
            Talk.TalkMessage talkMessage = makeTalkMessageRealTime(nanoMessage);

            Result result = new Result(0, "Success");
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("sequence", (int) sequence);
            retMap.put("talkMessage", talkMessage);
            talkResponse.responseWorldTalk(1, retMap);
        }
    }

    private void modifyJoinInfoRes(byte[] bytes, long sequence) throws InvalidProtocolBufferNanoException {
        TalkManager.TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(sequence);
        if (protoRequestInfo == null) {
            return;
        }

        com.zalvovan.talk.nano.ModifyJoinInfoRes nano = com.zalvovan.talk.nano.ModifyJoinInfoRes.parseFrom(bytes);
        int errorCode = nano.error;
        com.zalvovan.Log.v(TAG, "modifyJoinInfoRes : " + errorCode);
        if (errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("requestParams", protoRequestInfo.getParams());
            talkResponse.responseTalk(15, retMap);
        } else {
            com.zalvovan.talk.nano.RoomInfo nanoRoomInfo = nano.roomInfo;
            if(nanoRoomInfo == null){
                Result result = new Result(-1, "'modifyJoinInfoRes.roomInfo' is null");
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("result", result);
                retMap.put("requestParams", protoRequestInfo.getParams());
                talkResponse.responseTalk(15, retMap);
                return;
            }
            Talk.TalkRoom talkRoom = makeTalkRoom(nanoRoomInfo);

            Result result = new Result(0, "Success");
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("talkRoom", talkRoom);
            talkResponse.responseTalk(15, retMap);
        }
    }

    private void leaveChannelRes(byte[] bytes, long sequence) throws InvalidProtocolBufferNanoException {
        TalkManager.TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(sequence);
        if (protoRequestInfo == null) {
            return;
        }

        com.zalvovan.talk.nano.LeaveChannelRes nano = com.zalvovan.talk.nano.LeaveChannelRes.parseFrom(bytes);
        int errorCode = nano.error;
        com.zalvovan.Log.v(TAG, "leaveChannelRes : " + errorCode);
        if(errorCode != 0){
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("requestParams", protoRequestInfo.getParams());
            talkResponse.responseChannelTalk(3, retMap);
        }else{
            com.zalvovan.talk.nano.ChannelID channelId = nano.channelId;
            if(channelId == null){
                Result result = new Result(-1, "'leaveChannelRes.channelId' is null");
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("result", result);
                retMap.put("requestParams", protoRequestInfo.getParams());
                talkResponse.responseChannelTalk(3, retMap);
                return;
            }

            ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelId);
            Result result = new Result(0, "Success");
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("result", result);
            retMap.put("channelTalkRoomID", channelTalkRoomID);
            talkResponse.responseChannelTalk(3, retMap);
        }
    }

    private Map<Long, TalkProtoRequestInfo> requestInfoMap = new ConcurrentHashMap<>();
}
