package com.zalvovan.talk;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Configuration;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkManager extends TCPSession implements ITCPSession {
    private String gameCode;
    private String playerID;
    private String TAG = TalkManager.class.getCanonicalName();

    private final TalkSender talkSender = new TalkSender();
    private final TalkResponse talkResponse = new TalkResponse();
    private final TalkProhibitedWords talkProhibitedWords = new TalkProhibitedWords();
    private volatile int talkSessionState = 1;
    private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();
    private int worldTalkSpamPolicyNumber = 0;
    private Map<Long, TalkProtoRequestInfo> requestInfoMap = new ConcurrentHashMap<>();

    private int uploadFile(final byte[] thumbnailData, final Uri fileUri, String imageExtension, int fileType, String roomTag, String gpid, String extraData, final long sequence) {
        String fileServerUrl = SessionImpl.getInstance().getUrl("fileServerUrl");
        if (TextUtils.isEmpty(fileServerUrl)) {
            fileServerUrl = "http://fileserver.example";
        }

        String requestUrl = fileServerUrl + "/file/talk/" + com.zalvovan.Configuration.getGameCode() + "/" + roomTag;

        UploadFileTask uploadTask = new UploadFileTask(ActivityManager.getInstance().getApplicationContext(), requestUrl, fileType, gpid, thumbnailData, fileUri, extraData, sequence, new UploadFileTask.UploadListener() {
            @Override
            public void onReceive(com.zalvovan.Result result, String response, long latency) {
                TalkProtoRequestInfo requestInfo = requestInfoMap.remove(sequence);

                if (requestInfo == null) {
                    return;
                }

                com.zalvovan.Log.d(TAG, "UploadFileTask onReceive" + result + ", " + response);

                Map<String, Object> response_result = new HashMap<String, Object>();
                if (!result.isSuccess()) {
                    response_result.put("result", result);
                    response_result.put("sequence", (int) sequence);
                    response_result.put("requestParams", requestInfo.getParams());
                    talkResponse.responseTalkContent(1, response_result);
                    return;
                }

                try {
                    JSONObject responseObj = new JSONObject(response);
                    int errorCode = responseObj.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject resultData = responseObj.getJSONObject("resultData");
                        JSONArray jsonArray = resultData.getJSONArray("files");
                        if (jsonArray.length() == 0) {
                            response_result.put("result", new com.zalvovan.Result(196613, "files length is 0"));
                            response_result.put("sequence", (int) sequence);
                            response_result.put("requestParams", requestInfo.getParams());
                            talkResponse.responseTalkContent(1, response_result);
                            return;
                        }

                        Talk.TalkRoomID roomID = new Talk.TalkRoomID();
                        roomID.setRoomTag(roomTag);
                        roomID.setGameCode(gameCode);

                        response_result.put("result", result);
                        response_result.put("sequence", (int) sequence);
                        response_result.put("talkRoomID", roomID);

                        if (jsonArray.length() > 0) {
                            JSONObject file = jsonArray.getJSONObject(0);
                            response_result.put("downloadUrl", file.getString("fileDownloadUrl"));
                            response_result.put("type", file.getString("type"));
                            response_result.put("fileSize", file.getInt("fileSize"));

                            if (resultData.has("akamai")) {
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("GameCode", com.zalvovan.Configuration.getGameCode());
                                params.put("Latency", latency);
                                params.put("FileSize", file.getInt("fileSize"));
                                params.put("FileType", file.getString("type"));

                                if (resultData.getBoolean("akamai")) {
                                    params.put("FromAkamai", 1);
                                } else {
                                    params.put("FromAkamai", 0);
                                }

                                LogImpl.getInstance().sendPlatformLog(201, 7, params);
                            }

                            if (file.has("thumbnails")) {
                                JSONArray thumbnails = file.getJSONArray("thumbnails");
                                if (thumbnails.length() > 0) {
                                    JSONObject json = thumbnails.getJSONObject(0);
                                    if (json.has("thumbnailDownloadUrl")) {
                                        response_result.put("thumbnailUrl", json.getString("thumbnailDownloadUrl"));
                                    }
                                }
                            }
                        }

                        response_result.put("extraData", extraData);
                    } else {
                        String message = responseObj.getString("message");
                        response_result.put("result", new com.zalvovan.Result(65538, errorCode, message));
                        response_result.put("sequence", (int) sequence);
                        response_result.put("requestParams", requestInfo.getParams());
                    }

                    talkResponse.responseTalkContent(1, response_result);
                } catch (JSONException e) {
                    response_result.put("result", new com.zalvovan.Result(196613, e.getMessage()));
                    response_result.put("sequence", (int) sequence);
                    response_result.put("requestParams", requestInfo.getParams());
                    talkResponse.responseTalkContent(1, response_result);

                    e.printStackTrace();
                }
            }
        });

        uploadTask.execute();
        return (int)sequence;
    }

    /*
     * executeTalkConfiguration
     * */


    public int executeTalkConfiguration(int type, Map<String, Object> params){
        int result = -999;
        if(1 == type){
            result = setSpamPolices(params, type);
        }else if(2 == type){
            result = removeSpamPolices(params, type);
        }else if(3 == type){
            result = getSpamPolices();
        }else if(4 == type){
            result = applySpamPolicyToRoom(params);
        }else if(5 == type){
            result = releaseSpamPolicyToRoom(params);
        }else if(6 == type){
            result = getRoomsWithAppliedSpamPolicy();
        } else if(7 == type){
            result = blockUser(params, type);
        } else if(9 == type){
            result = unblockUser(params, type);
        }else if(11 == type){
            result = getBlockHistories(params);
        } else if(12 == type){
            result = getBlockUsers(params);
        }
        return result;
    }

    private String getExtraData(Map<String, Object> params){
        String extraData = null;
        if (params != null) {
            if (params.containsKey("extraData")) {
                try {
                    extraData = (String)params.get("extraData");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "extraData is not String");
                }
            }
        }
        return extraData;
    }

    /*
     * executeTalkSession
     * */
    public int executeTalkSession(int type, Map<String, Object> params){
        int result = -999;
        if(1 == type){
            result = connect(params, type);
        }else if(3 == type){
            result = disconnect(type);
        }else if(6 == type){
            result = modifyUser(params, type);
        }else if(8 == type){
            result = getTalkSessionState();
        }
        return result;
    }

    /**
     * Session.connect
     * */

    private int connect(Map<String, Object> params, int action_id) {
        String extraData = getExtraData(params);
        String gpid = "";
        String gameGameCode = "";
        if (params != null) {
            if(params.containsKey("gamePlayerID")) {
                try {
                    gpid = (String)params.get("gamePlayerID");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "gamePlayerID is not String");
                }
            }

            if(params.containsKey("gameGameCode")) {
                try {
                    gameGameCode = (String)params.get("gameGameCode");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "gameGameCode is not String");
                }
            }
        }

        String gameToken = SessionImpl.getInstance().getGameToken();
        if(TextUtils.isEmpty(gameToken)){
            com.zalvovan.Log.w(TAG, "'GameToken' not found");
            return -1;
        }
        int sessionState = getSessionState();
        if(3 != sessionState){
            com.zalvovan.Log.w(TAG, "TCPSession is not signIn completed : sessionState : " + sessionState);
            return -2;
        }
        if (extraData != null && extraData.length() > 1000) {
            com.zalvovan.Log.w(TAG, "extraData must be < 1000");
            return -3;
        }

        // 3: connected
        if (talkSessionState == 3) {
            com.zalvovan.Log.v(TAG, "Already connected");
            return 2;
        }

        talkProhibitedWords.init();

        UserInfo uid = new UserInfo();

        if (!TextUtils.isEmpty(extraData)) {
            uid.extraData = extraData;
        }

        if (!TextUtils.isEmpty(gameGameCode)) {
            gameCode = gameGameCode;
            uid.gameCode = gameCode;
        }

        talkSender.setGameGameCode(gameCode);

        if (!TextUtils.isEmpty(gpid)) {
            uid.gpid = gpid;
        }
        long sequence = getSequence();
        insertRequestInfoMap(0, action_id, sequence, params);
        talkSender.signInReq(uid, sequence);

        return 1;
    }


    /**
     * Session.modifyUser
     * */
    private int modifyUser(Map<String, Object> params, int action_id) {
        String extraData = getExtraData(params);
        if(null == extraData){
            com.zalvovan.Log.w(TAG, "'extraData' is null");
            return -1;
        }
        if(extraData.length() > 1000){
            com.zalvovan.Log.w(TAG, "extraData must be < 1000");
            return -2;
        }

        if(rejectAPI()){
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -3;
        }

        long sequence = getSequence();
        insertRequestInfoMap(0, action_id, sequence, params);
        talkSender.modifyUserReq(extraData, sequence);

        return 1;
    }

    /**
     * 	Room.modifyTalkRoomInfo
     */
    @SuppressWarnings("unused")
    private int modifyTalkRoomDetails(Map<String, Object> params, int action_id) {
        Talk.TalkRoomID roomId = getTalkRoomID(params);
        String roomName = null;
        if (params != null) {
            if (params.containsKey("roomName")) {
                try {
                    roomName = (String)params.get("roomName");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "roomName is not String");
                }
            }
        }

        String extraData = null;
        if (params != null) {
            if (params.containsKey("extraData")) {
                try {
                    extraData = (String)params.get("extraData");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "extraData is not String");
                }
            }
        }

        Integer maxUserCount = null;
        if (params != null) {
            if (params.containsKey("maxUserCount")) {
                try {
                    maxUserCount = (Integer)params.get("maxUserCount");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "maxUserCount is not int");
                }
            }
        }

        if(null == roomId){
            com.zalvovan.Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if(TextUtils.isEmpty(roomId.getRoomTag())){
            com.zalvovan.Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if(null == roomName
                && null == extraData
                && null == maxUserCount){
            com.zalvovan.Log.w(TAG, "One of 'roomName' or 'roomName' or 'maxUserCount' is required");
            return -3;
        }

        if(rejectAPI()){
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -4;
        }

        long sequence = getSequence();
        insertRequestInfoMap(3, action_id, sequence, params);
        talkSender.modifyRoomInfoReq(roomId, roomName, extraData, maxUserCount, sequence);



        return 1;
    }

    /**
     *	Room.modifyMyInfo
     */
    private int modifyMyInfo(Map<String, Object> params, int action_id) {
        Talk.TalkRoomID roomId = getTalkRoomID(params);
        Boolean receivePush = null;
        if (params != null) {
            if (params.containsKey("receivePush")) {
                try {
                    receivePush = (Boolean)params.get("receivePush");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "receivePush is not boolean");
                }
            }
        }

        Long lastReadMessageIndex = null;
        if (params != null) {
            if (params.containsKey("lastReadMessageIndex")) {
                try {
                    lastReadMessageIndex = (Long)params.get("lastReadMessageIndex");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "lastReadMessageIndex is not long");
                }
            }
        }

        if(null == roomId){
            com.zalvovan.Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if(TextUtils.isEmpty(roomId.getRoomTag())){
            com.zalvovan.Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if(null == receivePush
                && null == lastReadMessageIndex){
            com.zalvovan.Log.w(TAG, "One of 'receivePush' or 'lastReadMessageIndex' is required");
            return -3;
        }

        if(null != lastReadMessageIndex
                && 1 > lastReadMessageIndex){
            com.zalvovan.Log.w(TAG, "'lastReadMessageIndex' must be > 0");
            return -4;
        }

        if(rejectAPI()){
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -5;
        }

        long sequence = getSequence();
        insertRequestInfoMap(3, action_id, sequence, params);
        talkSender.modifyJoinInfoReq(roomId, receivePush, lastReadMessageIndex, sequence);

        return 1;
    }

    private void initCoreInfo() {
        gameCode = "";
        playerID = "";
    }

    private void getCoreInfo() {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        if(null == sessionImpl){
            com.zalvovan.Log.e(TAG, "'sessionImpl' is null");
            return;
        }
        gameCode = com.zalvovan.Configuration.getGameCode();
        com.zalvovan.Log.v(TAG, "gameCode " + gameCode);
        playerID = sessionImpl.getPlayerID();
        com.zalvovan.Log.v(TAG, "playerID " + playerID);
    }

    private UserInfo makeUserInfo(Talk.TalkUser user) {
        UserInfo uid = new UserInfo();
        SessionInfo sessionInfo = new SessionInfo();

        if(null == user){ 	return null;	}

        String gameCode = this.gameCode;
        if (!TextUtils.isEmpty(user.getGameCode())) {
            gameCode = user.getGameCode();
        }
        sessionInfo.gameCode = gameCode;
        if(null != user.getPlayerID()){
            sessionInfo.pid = user.getPlayerID();
        }
        if(null != user.getCharacterID()){
            sessionInfo.cid = user.getCharacterID();
        }
        String extraData = user.getExtraData();
        int type = user.getType();
        if (!TextUtils.isEmpty(extraData)) {
            uid.extraData = extraData;
        }
        if (0 != type) {
            uid.type = type;
        }
        uid.session = new SessionInfo[1];
        uid.session[0] = sessionInfo;

        uid.gameCode = gameCode;
        if(null != user.getPlayerID()){
            uid.gpid = user.getPlayerID();
        }

        com.zalvovan.Log.v(TAG, "userInfo " + uid );
        return uid;
    }

    /**
     * executeWorldTalk
     * */
    public int executeWorldTalk(int type, Map<String, Object> params) {
        int result = -999;
        if(1 == type){
            result = sendWorldTalkMessage(params, type);
        }
        return result;
    }

    private SessionProperty[] getPropertyArray(Map<String, Object> params) {
        List<com.zalvovan.TCPSession.Property> sourcePropertyList = null;
        if(params != null && params.containsKey("propertyList")){
            try {
                sourcePropertyList = (List<com.zalvovan.TCPSession.Property>) params.get("propertyList");
            }catch (ClassCastException e){
                com.zalvovan.Log.w(TAG, "propertyList is not List<TCPSession.Property>");
            }
        }
        if(null == sourcePropertyList){
            return null;
        }

        List<SessionProperty> propertyList = new ArrayList<SessionProperty>();
        for(com.zalvovan.TCPSession.Property item : sourcePropertyList){
            if(null == item){
                continue;
            }
            String key = item.key;
            if(TextUtils.isEmpty(key)){
                continue;
            }

            SessionProperty property = new SessionProperty();

            property.key = key;
            int type = item.propertyType;
            int valueType = item.valueType;


            property.propertyType = type;
            property.valueType = valueType;

            // values are only copied for custom properties (type 1)
            if(1 == type){
                switch(valueType){
                    case 1:
                        property.intValue = item.intValue;
                        break;
                    case 2:
                        property.longValue = item.longValue;
                        break;
                    case 3:
                        property.boolenValue = item.booleanValue;
                        break;
                    default:
                        property.stringValue = item.stringValue;
                        break;
                }
            }

            propertyList.add(property);
        }

        if(1 > propertyList.size()){
            com.zalvovan.Log.w(TAG, "valid propertyList not found");
            return null;
        }

        return propertyList.toArray(new SessionProperty[propertyList.size()]);
    }

    private int sendWorldTalkMessage(Map<String, Object> params, int action_id) {
        Talk.TalkMessage talkMessage = getTalkMessage(params);

        if(null == talkMessage){
            com.zalvovan.Log.w(TAG, "'talkMessage' is null.");
            return -1;
        }

        String payload = talkMessage.getPayload();
        if(TextUtils.isEmpty(payload)){
            com.zalvovan.Log.w(TAG, "'payload' is null or empty");
            return -2;
        }

        if(4000 < payload.length()){
            com.zalvovan.Log.w(TAG, "MESSAGE_TOO_LONG");
            return -3;
        }

        if(rejectAPI()){
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -4;
        }

        if (worldTalkSpamPolicyNumber != 0 && spamPolicySparseArray.indexOfKey(worldTalkSpamPolicyNumber) > -1){
            TalkConfiguration.SpamPolicy sp = spamPolicySparseArray.get(worldTalkSpamPolicyNumber);
            if(sp != null) {
                boolean isSafe = sp.add();
                if (!isSafe) {
                    com.zalvovan.Log.w(TAG, "SpamPolicy");
                    return -5;
                }
            }else {
                com.zalvovan.Log.w(TAG, "SpamPolicy not found");
            }
        }

        SessionProperty[] propertyArray = getPropertyArray(params);

        long sequence = getSequence();

        if (talkMessage.getMessageType() == 0 && talkMessage.getContentType() == 0 && !TextUtils.isEmpty(payload)) {
            String payload_converted = talkProhibitedWords.convert(payload, talkMessage.getLang());
            if (!payload.equalsIgnoreCase (payload_converted)) {
                talkMessage.setOriginPayload(payload);
                talkMessage.setPayload(payload_converted);
            }
        }
        insertRequestInfoMap(1, action_id, sequence, params);

        talkSender.worldChatReq(talkMessage, propertyArray, sequence);

        return (int)sequence;

    }

    @SuppressWarnings("unused")
    private ChannelTalk.ChannelTalkRoomID getChannelTalkRoomID(Map<String, Object> params){
        ChannelTalk.ChannelTalkRoomID roomId = null;
        if (params != null) {
            if (params.containsKey("channelTalkRoomID")) {
                try {
                    roomId = (ChannelTalk.ChannelTalkRoomID)params.get("channelTalkRoomID");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, " channelTalkRoomID is not ChannelTalk.ChannelTalkRoomID");
                }
            }
        }

        return roomId;
    }

    private Talk.TalkMessage getTalkMessage(Map<String, Object> params){
        Talk.TalkMessage talkMessage = null;
        if (params != null) {
            if (params.containsKey("talkMessage")) {
                try {
                    talkMessage = (Talk.TalkMessage)params.get("talkMessage");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, " talkMessage is not Talk.TalkMessage");
                }
            }
        }

        return talkMessage;
    }

    @SuppressWarnings("unused")
    private Boolean getToChannelSet(Map<String, Object> params){
        Boolean toChannelSet = null;
        if (params != null) {
            if (params.containsKey("toChannelSet")) {
                try {
                    toChannelSet = (Boolean)params.get("toChannelSet");
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, " toChannelSet is not boolean");
                }
            }
        }
        return toChannelSet;
    }
}
