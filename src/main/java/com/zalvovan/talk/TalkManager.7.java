package com.zalvovan.talk;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.Talk;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.ChatPushOnOffRes;
import com.zalvovan.talk.nano.GetChatPushOnOffRes;
import com.zalvovan.talk.nano.GetNotificationsRes;
import com.zalvovan.talk.nano.GetSimpleJoinedRoomsRes;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.NotificationInfo;
import com.zalvovan.talk.nano.NotificationSummaryRes;
import com.zalvovan.talk.nano.ReadNotificationRes;
import com.zalvovan.talk.nano.RegisterDeviceNtf;
import com.zalvovan.talk.nano.RegisterDeviceRes;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.SimpleRoomInfo;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.UserOnlineNtf;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TalkManager extends TCPSession implements ITCPSession {

    private String TAG = TalkManager.class.getCanonicalName();

    private final TalkSender talkSender = new TalkSender();
    private final TalkResponse talkResponse = new TalkResponse();

    private TalkMessageHelper talkMessageHelper;

    private String playerID;
    private String characterID;

    private volatile int talkSessionState = 1;

    private Map<Long, TalkProtoRequestInfo> requestInfoMap = new ConcurrentHashMap<>();
    private Map<Long, Map<String, Object>> requestTalkMessages = new HashMap<>();

    /**
     * 채팅 푸시 ON/OFF 조회
     * @param params 데이터
     * @param requestCode 호출하는 API 코드
     * @return 에러코드
     */
    private int getChattingPushOnOff(Map<String, Object> params, int requestCode) {
        if(rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -1;
        }

        long reqSequence = getSequence();

        Map<String, Object> newParams = new HashMap<>();
        insertRequestInfoMap(6, requestCode, reqSequence, newParams);

        talkSender.getChatPushOnOffReq(reqSequence);

        return 1;
    }

    /**
     * 채팅 푸시 변경
     * @param params 데이터
     * @param requestCode 호출하는 API 코드
     * @return 에러코드
     */
    private int setChattingPushOnOff(Map<String, Object> params, int requestCode) {
        Boolean onOff = null;

        if(params != null && params.containsKey("receiveChattingPush")) {
            try {
                Object receiveChattingPush = params.get("receiveChattingPush");
                if (receiveChattingPush != null) {
                    onOff = (Boolean) receiveChattingPush;
                }
            }catch(ClassCastException e) {
                com.zalvovan.Log.w(TAG, "receiveChattingPush is not boolean");
            }
        }

        if(onOff == null) {
            com.zalvovan.Log.w(TAG, "receiveChattingPush is null");
            return -1;
        }

        if(rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -2;
        }

        long reqSequence = getSequence();
        insertRequestInfoMap(6, requestCode, reqSequence, params);

        talkSender.chatPushOnOffReq(onOff, reqSequence);

        return 1;
    }

    /**
     * 사용자 목록 정보 요청
     * @param params 데이터
     * @param requestCode 호출하는 API 코드
     * @return 에러코드 또는 요청 시퀀스
     */
    private int requestOnlineUsers(Map<String, Object> params, int requestCode) {
        List<Talk.TalkUser> talkUserList = getTalkUserList(params);
        if(talkUserList == null) {
            com.zalvovan.Log.w(TAG, "talkUserList is null");
            return -1;
        }

        if(rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -2;
        }

        List<UserInfo> userInfos = new ArrayList<>();
        if(talkUserList != null && talkUserList.size() > 0) {
            for(Talk.TalkUser talkUser : talkUserList) {
                userInfos.add(makeUserInfo(talkUser));
            }
        }

        long reqSequence = getSequence();
        insertRequestInfoMap(6, requestCode, reqSequence, params);

        talkSender.getUsersReq(userInfos, reqSequence);

        return (int)reqSequence;
    }

    /**
     * 기기 등록 응답
     */
    private void registerDeviceRes(byte[] data, long reqSequence) throws InvalidProtocolBufferNanoException {
        // 요청한 리스트 중 시퀀스값 가지는 요청정보가 있는지 체크
        TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(reqSequence);
        if(protoRequestInfo == null) {
            return;
        }

        RegisterDeviceRes result = RegisterDeviceRes.parseFrom(data);
        int serverErrCode = result.error;
        com.zalvovan.Log.v(TAG, "registerDeviceRes : " + serverErrCode);

        if(serverErrCode != 0) { // 에러
            com.zalvovan.Result res = new com.zalvovan.Result(65538, serverErrCode, getErrorMessage(serverErrCode));
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("requestParams", protoRequestInfo.getParams());

            talkResponse.responseTalkAppSupport(1, map);
        }
        else { // 성공
            com.zalvovan.Result res = new com.zalvovan.Result(0, "Success");
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);

            talkResponse.responseTalkAppSupport(1, map);
        }
    }

    /**
     * 기기 등록 알림
     */
    private void registerDeviceNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        com.zalvovan.Log.v(TAG, "registerDeviceNtf");

        RegisterDeviceNtf.parseFrom(data);

        Map<String,Object> map = new HashMap<>();

        talkResponse.responseTalkAppSupport(2, map);

        if( 2 != talkSessionState ) {
            talkSessionState = 2;

            // Map 에 상태 업데이트
            Map<String,Object> tmpMap = new HashMap<>();
            tmpMap.put("state", talkSessionState);
            tmpMap.put("reason", 100);

            initTimeOutTimer();

            talkResponse.responseTalkSession(5, tmpMap);
        }
    }

    /**
     * 사용자 온라인/오프라인 상태가 변할경우
     */
    private void userOnlineNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        if(rejectAPI() == true) {
            return;
        }

        UserOnlineNtf ntf = UserOnlineNtf.parseFrom(data);

        /**
         * 온라인 여부
         */
        boolean online = ntf.online;

        /**
         * 사용자의 세션 ID
         */
        SessionInfo sessionInfo = ntf.session;
        if( sessionInfo == null ) {
            com.zalvovan.Log.w(TAG, "'sessionInfo' is null");
            return;
        }

        String sessionId = sessionInfo.sid;
        if(TextUtils.isEmpty(sessionId)) {
            com.zalvovan.Log.w(TAG, "'sessionInfo.sid is null");
            return;
        }

        UserInfo userInfo = ntf.user;
        if( userInfo == null ) {
            com.zalvovan.Log.w(TAG, "'userInfo' is null");
            return;
        }

        Talk.TalkUser talkUser = makeTalkUser(userInfo);
        if( talkUser == null ) {
            com.zalvovan.Log.w(TAG, "'talkUser' is null");
            return;
        }

        RoomID[] roomIDs = ntf.roomId;
        List<Talk.TalkRoomID> talkRoomIDList = new ArrayList<>();
        if(roomIDs != null && roomIDs.length > 0) {
            for(RoomID roomID : roomIDs) {
                if(roomID == null) {
                    continue;
                }
                if(TextUtils.isEmpty(roomID.roomTag)) {
                    continue;
                }

                talkRoomIDList.add(makeTalkRoomID(roomID));
            }
        }

        Map<String,Object> map = new HashMap<>();
        map.put("online", online);
        map.put("sessionID", sessionId);
        map.put("gameCode", sessionInfo.gameCode);
        map.put("talkUser", talkUser);
        map.put("talkRoomIDList", talkRoomIDList);

        talkResponse.responseTalkAppSupport(3, map);
    }

    /**
     * 참여 중인 방 목록 응답
     */
    private void getSimpleJoinedRoomsRes(byte[] data, long reqSequence) throws InvalidProtocolBufferNanoException {
        // 요청한 리스트 중 시퀀스값 가지는 요청정보가 있는지 체크
        TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(reqSequence);
        if(protoRequestInfo == null) {
            return;
        }

        GetSimpleJoinedRoomsRes result = GetSimpleJoinedRoomsRes.parseFrom(data);
        int serverErrCode = result.error;
        com.zalvovan.Log.v(TAG, "getSimpleJoinedRoomsRes : " + serverErrCode);

        if(serverErrCode != 0) { // 에러
            com.zalvovan.Result res = new com.zalvovan.Result(65538, serverErrCode, getErrorMessage(serverErrCode));
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("sequence", (int)reqSequence);
            map.put("requestParams", protoRequestInfo.getParams());

	        talkResponse.responseTalkAppSupport(4, map);
        }
        else { // 성공
            List<Object> simpleTalkRoomList = new ArrayList<>();
            if(result.rooms != null) {
                for(SimpleRoomInfo roomInfo : result.rooms) {
                    if( roomInfo == null ) {
                        continue;
                    }

                    simpleTalkRoomList.add(makeSimpleTalkRoom(roomInfo));
                }
            }

            com.zalvovan.Result res = new com.zalvovan.Result(0, "Success");
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("sequence", (int)reqSequence);
            map.put("simpleTalkRoomList", simpleTalkRoomList);

            talkResponse.responseTalkAppSupport(4, map);
        }
    }

    /**
     * 마지막 메시지 및 미확인 메시지 갯수 응답
     */
    private void notificationSummaryRes(byte[] data, long reqSequence) throws InvalidProtocolBufferNanoException {
        // 요청한 리스트 중 시퀀스값 가지는 요청정보가 있는지 체크
        TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(reqSequence);
        if(protoRequestInfo == null) {
            return;
        }
        NotificationSummaryRes result = NotificationSummaryRes.parseFrom(data);
        int serverErrCode = result.error;
        com.zalvovan.Log.v(TAG, "notificationSummaryRes : " + serverErrCode);

        if(serverErrCode != 0) { // 에러
            com.zalvovan.Result res = new com.zalvovan.Result(65538, serverErrCode, getErrorMessage(serverErrCode));
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("sequence", (int)reqSequence);
            map.put("requestParams", protoRequestInfo.getParams());

            talkResponse.responseTalkAppSupport(5, map);
        }
        else { // 성공
            NotificationInfo notificationInfo = result.notificationInfo;

            com.zalvovan.Result res = new com.zalvovan.Result(0, "Success");
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("sequence", (int)reqSequence);
            map.put("noticeType", notificationInfo.type);
            map.put("lastNoticeMessage", notificationInfo.lastMessage != null
                    ? makeTalkMessage(notificationInfo.lastMessage) : new Talk.TalkMessage());
            map.put("unreadMessageCount", notificationInfo.newMessageCount);
            map.put("extraData", notificationInfo.extraData);

            talkResponse.responseTalkAppSupport(5, map);
        }
    }

    /**
     * 공지 메시지 리스트 응답
     */
    private void getNotificationsRes(byte[] data, long reqSequence) throws InvalidProtocolBufferNanoException {

        GetNotificationsRes result = GetNotificationsRes.parseFrom(data);
        int serverErrCode = result.error;
        com.zalvovan.Log.v(TAG, "getNotificationsRes : " + serverErrCode);

        Map<String, Object> testParam = null;
        if(requestTalkMessages.containsKey(reqSequence)) {
    		testParam = requestTalkMessages.remove(reqSequence);
    	}

        if(serverErrCode != 0) { // 에러
            // 요청한 리스트 중 시퀀스값 가지는 요청정보가 있는지 체크
            TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(reqSequence);
            if(protoRequestInfo == null) {
                return;
            }

            com.zalvovan.Result res = new com.zalvovan.Result(65538, serverErrCode, getErrorMessage(serverErrCode));
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("sequence", (int)reqSequence);
            map.put("requestParams", protoRequestInfo.getParams());

	        talkResponse.responseTalkAppSupport(6, map);
        }
        else { // 성공
	        int noticeType = result.type;
	        List<Talk.TalkMessage> talkMessageList = new ArrayList<>();
	        if(result.messages != null && result.messages.length > 0) {
	        	for(Message message : result.messages) {
	        		talkMessageList.add(makeTalkMessage(message));
	        	}
	        }

            talkMessageHelper.insertNoticeMessage(playerID, characterID, noticeType, talkMessageList);

	        if(testParam == null) {
                // 요청한 리스트 중 시퀀스값 가지는 요청정보가 있는지 체크
                TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(reqSequence);
                if(protoRequestInfo == null) {
                    return;
                }

	        	com.zalvovan.Result res = new com.zalvovan.Result(0, "Success");
	            Map<String,Object> map = new HashMap<>();

	            map.put("result", res);
	            map.put("noticeType", noticeType);
	            map.put("talkMessageList", talkMessageList);
	            map.put("sequence", (int)reqSequence);

                talkResponse.responseTalkAppSupport(6, map);
            } else {
	    		long index = 0L;
	    		int count = 0;
	    		Boolean forwardOrder = false;

	    		if(testParam != null) {
	    			if(testParam.containsKey("index")) {
                        try {
		    				Object obj = testParam.get("index");
		            		if(obj != null) {
                                index = (Long)obj;
		            		}
                        } catch(ClassCastException e) {
                            com.zalvovan.Log.w(TAG, "index is not long");
                        }
		            }

	    			if(testParam.containsKey("count")) {
                        try {
                            Object obj = testParam.get("count");
                            if(obj != null) {
                                count = (Integer) obj;
                            }
                        } catch(ClassCastException e) {
                            com.zalvovan.Log.w(TAG, "index is not int");
                        }
                    }

	    			if(testParam.containsKey("forwardOrder")) {
                        try {
                            Object obj = testParam.get("forwardOrder");
                            if(obj != null) {
                                forwardOrder = (Boolean) obj;
                            }
                        } catch(ClassCastException e) {
                            com.zalvovan.Log.w(TAG, "forwardOrder is not boolean");
                        }
                    }
	    		}

	        	talkMessageHelper.readNoticeMessage(playerID, characterID, noticeType, index, count, forwardOrder, false, reqSequence);
	   		}
        }
    }

    /**
     * 읽은 대화 메시지의 위치 갱신 응답
     */
    private void readNotificationRes(byte[] data, long reqSequence) throws InvalidProtocolBufferNanoException {
        // 요청한 리스트 중 시퀀스값 가지는 요청정보가 있는지 체크
        TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(reqSequence);
        if(protoRequestInfo == null) {
            return;
        }
        ReadNotificationRes result = ReadNotificationRes.parseFrom(data);
        int serverErrCode = result.error;
        com.zalvovan.Log.v(TAG, "readNotificationRes : " + serverErrCode);
        if(serverErrCode != 0) { // 에러
            com.zalvovan.Result res = new com.zalvovan.Result(65538, serverErrCode, getErrorMessage(serverErrCode));
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("requestParams", protoRequestInfo.getParams());

	        talkResponse.responseTalkAppSupport(7, map);
        }
        else { // 성공
            com.zalvovan.Result res = new com.zalvovan.Result(0, "Success");
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("lastReadMessageIndex", result.messageIndex);

            talkResponse.responseTalkAppSupport(7, map);
        }
    }

    /**
     * 채팅 푸시 ON/OFF 조회 응답
     */
    private void getChatPushOnOffRes(byte[] data, long reqSequence) throws InvalidProtocolBufferNanoException {
        // 요청한 리스트 중 시퀀스값 가지는 요청정보가 있는지 체크
        TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(reqSequence);
        if(protoRequestInfo == null) {
            return;
        }

        GetChatPushOnOffRes result = GetChatPushOnOffRes.parseFrom(data);
        int serverErrCode = result.error;
        com.zalvovan.Log.v(TAG, "getChatPushOnOffRes : " + serverErrCode);

        if(serverErrCode != 0) { // 에러
            com.zalvovan.Result res = new com.zalvovan.Result(65538, serverErrCode, getErrorMessage(serverErrCode));
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("requestParams", protoRequestInfo.getParams());

            talkResponse.responseTalkAppSupport(8, map);
        }
        else { // 성공
            com.zalvovan.Result res = new com.zalvovan.Result(0, "Success");
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("receiveChattingPush", result.onOff);

            talkResponse.responseTalkAppSupport(8, map);
        }
    }

    /**
     * 채팅 푸시 ON/OFF 응답
     */
    private void chatPushOnOffRes(byte[] data, long reqSequence) throws InvalidProtocolBufferNanoException {
        // 요청한 리스트 중 시퀀스값 가지는 요청정보가 있는지 체크
        TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(reqSequence);
        if(protoRequestInfo == null) {
            return;
        }

        ChatPushOnOffRes result = ChatPushOnOffRes.parseFrom(data);
        int serverErrCode = result.error;
        com.zalvovan.Log.v(TAG, "chatPushOnOffRes : " + serverErrCode);

        if(serverErrCode != 0) { // 에러
            com.zalvovan.Result res = new com.zalvovan.Result(65538, serverErrCode, getErrorMessage(serverErrCode));
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("requestParams", protoRequestInfo.getParams());

            talkResponse.responseTalkAppSupport(9, map);
        }
        else { // 성공
            com.zalvovan.Result res = new com.zalvovan.Result(0, "Success");
            Map<String,Object> map = new HashMap<>();
            map.put("result", res);
            map.put("receiveChattingPush", result.onOff);

            talkResponse.responseTalkAppSupport(9, map);
        }
    }

    /**
     * Talk Api Caller
     */
    public int executeTalkContent(final int apiCodeOfUi, final Map<String, Object> params) {

        switch(apiCodeOfUi) {
            case 1:
                // 파일 전송
                return uploadMediaFile(params, apiCodeOfUi);
        }

        return -999;
    }

    /**
     * 파일 업로드로  사용자 파일 또는 이미지를 전송한다.
     */
    private int uploadMediaFile(final Map<String, Object> params, int apiCodeOfUi) {

        // Comment: 파라미터 데이터 확인
        byte[] fileBinary = null;
        Uri fileUri = null;
        String filePath = null;
        int fileType = -1;

        Talk.TalkRoomID talkRoomID = null;
        String fileName = "";
        String extraData = "";

        if(params != null) {
            if(params.containsKey("fileBinary")) {
                try {
                    if(params.get("fileBinary") != null) {
                        fileBinary = (byte[]) params.get("fileBinary");
                    }
                }
                catch(ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "fileBinary is not byte[]");
                }
            }

            if(params.containsKey("fileUri")) {
                try {
                    if(params.get("fileUri") != null) {
                    	fileUri = (Uri) params.get("fileUri");
                    }
                }
                catch(ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "fileUri is not Uri");
                }
            }

            if(params.containsKey("filePath")) {
                try {
                    if(params.get("filePath") != null) {
                    	filePath = (String) params.get("filePath");
                    }
                }
                catch(ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "filePath is not String");
                }
            }

            if(params.containsKey("fileType")) {
                try {
                    if(params.get("fileType") != null) {
                        fileType = (Integer) params.get("fileType");
                    }
                }
                catch(ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "fileType is not int");
                }
            }

            if(params.containsKey("talkRoomID")) {
                try {
                    if(params.get("talkRoomID") != null) {
                        talkRoomID = (Talk.TalkRoomID) params.get("talkRoomID");
                    }
                }
                catch(ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "talkRoomID is not String");
                }
            }

            if(params.containsKey("fileName")) {
                try {
                    if(params.get("fileName") != null) {
                        fileName = (String) params.get("fileName");
                    }
                }
                catch(ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "fileName is not String");
                }
            }

            if(params.containsKey("extraData")) {
                try {
                    if(params.get("extraData") != null) {
                        extraData = (String) params.get("extraData");
                    }
                }
                catch(ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "extraData is not String");
                }
            }
        }

        if((fileBinary == null || fileBinary.length <= 0) && fileUri == null && filePath == null) {
            com.zalvovan.Log.w(TAG, "fileUri is null, filePath is null and fileBinary is null or length is 0");
            return -1;
        }

        if(fileName.contains(".") || fileName.contains("/")) {
            com.zalvovan.Log.w(TAG, "fileName is not available value");
            return -2;
        }

        if(fileType < 1 || fileType > 3) {
            com.zalvovan.Log.w(TAG, "fileType is null or not available value");
            return -3;
        }

        if(talkRoomID == null) {
            com.zalvovan.Log.w(TAG, "talkRoomId is null");
            return -4;
        }

        if(TextUtils.isEmpty(talkRoomID.getRoomTag()) == true ) {
            com.zalvovan.Log.w(TAG, "roomTag is null or empty");
            return -5;
        }

        if(TextUtils.isEmpty(SessionImpl.getInstance().getGameToken()) == true) {
            com.zalvovan.Log.w(TAG, "'GameToken' not found");
            return -6;
        }

        // 최대 파일 크기(MB 단위 설정값), 기본값 50MB
        String talkFileUploadMaxSize = SessionImpl.getInstance().getUrl("talkFileUploadMaxSize");
        int maxFileSize = 0;
        if(TextUtils.isEmpty(talkFileUploadMaxSize) == false && TextUtils.isDigitsOnly(talkFileUploadMaxSize) == true) {
            try {
                maxFileSize = Integer.valueOf(talkFileUploadMaxSize) * 1024 * 1024;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                maxFileSize = 52428800;
            }
        }
        else {
            maxFileSize = 52428800;
        }

        if(maxFileSize <= 0) {
            maxFileSize = 52428800;
        }

        int fileUriSize = maxFileSize + 1;
        if(fileUri != null) {
            if (fileUri.getScheme() != null && fileUri.getScheme().equalsIgnoreCase("content")) {
                Cursor cursor = ActivityManager.getInstance().getActivity().getContentResolver().query(fileUri, null, null, null, null );
                if (cursor != null) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    fileUriSize = cursor.getInt(sizeIndex);
                    cursor.close();
                }
            } else {
                File tmpFile = new File(fileUri.getPath());
                fileUriSize = (int) tmpFile.length();
            }
        }
        int fileBinarySize = maxFileSize + 1;
        if(fileBinary != null) {
            fileBinarySize = fileBinary.length;
        }

        com.zalvovan.Log.d(TAG, "fileUriSize: " + fileUriSize + ", fileBinarySize: " + fileBinarySize);
        if( fileUriSize > maxFileSize && fileBinarySize > maxFileSize) {
            com.zalvovan.Log.w(TAG, "The file size exceeds " + maxFileSize + " byte.");
            return -7;
        }

        Map<String, Object> tmpParams = new HashMap<String, Object>();
        for(String key : params.keySet()) {
        	if(key.equals("fileBinary")) {
        		continue;
        	}

        	tmpParams.put(key, params.get(key));
        }
        long reqSequence = getSequence();
        insertRequestInfoMap(5, apiCodeOfUi, reqSequence, tmpParams);

        return uploadFile(fileBinary, fileUri, filePath, fileType, talkRoomID.getRoomTag(), fileName, extraData, reqSequence);
    }
}
