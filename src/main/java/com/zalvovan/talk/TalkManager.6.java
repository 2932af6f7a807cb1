package com.zalvovan.talk;

import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.BlockHistory;
import com.zalvovan.talk.nano.BlockUserNtf;
import com.zalvovan.talk.nano.BlockUserRes;
import com.zalvovan.talk.nano.GetBlockHistoryRes;
import com.zalvovan.talk.nano.GetUsersRes;
import com.zalvovan.talk.nano.UnblockUserNtf;
import com.zalvovan.talk.nano.UnblockUserRes;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TalkManager extends TCPSession implements ITCPSession {
    private String characterID;
    private String deviceKey;
    private String playerID;
    private TalkDataHelper talkDataHelper;
    private TalkMessageHelper talkMessageHelper;

    private String TAG = TalkManager.class.getCanonicalName();

    private final TalkSender talkSender = new TalkSender();
    private final TalkResponse talkResponse = new TalkResponse();

    // 1: closed, 3: signed in
    private volatile int talkSessionState = 1;

    // myBlockSet
    private Set<String> blockUserSet = new HashSet<String>();

    private Map<Long, Object> signInResMap = new HashMap<Long, Object>();

    private Map<Long, TalkProtoRequestInfo> requestInfoMap = new ConcurrentHashMap<Long, TalkProtoRequestInfo>();

    /**
     * unblockUser
     * @param unblockUserMap  Map<String, Object> describing the talk user
     * @param requestAPI      requestAPI type
     * @return              < 0:fail, 1:success
     */
    private int unblockUser(final Map<String, Object> unblockUserMap, final int requestAPI) {
        Talk.TalkUser talkUser = getTalkUser(unblockUserMap);
        if (talkUser == null) {
            Log.w(TAG, "talkUser is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkUser.getPlayerID())) {
            Log.w(TAG, "talkUser.playerID is null or empty");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        UserInfo userInfo = makeUserInfo(talkUser);
        long sequence = getSequence();
        insertRequestInfoMap(4, requestAPI, sequence, unblockUserMap);
        talkSender.unblockUserReq(userInfo, sequence);

        return 1;
    }

    /**
     * getBlockHistory
     * @param sequence      talk sequence
     * @return              1
     */
    private int getBlockHistory(final long sequence) {
        talkSender.getBlockHistoryReq(sequence);
        return 1;
    }

    /**
     * getBlockHistories
     * @param blockUserHistoryMap  Map<String, Object> describing the talk user (optional)
     * @return              < 0:fail, 1:success
     */
    private int getBlockHistories(final Map<String, Object> blockUserHistoryMap) {

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -1;
        }

        Talk.TalkUser talkUser = getTalkUser(blockUserHistoryMap);
        if (talkUser != null && TextUtils.isEmpty(talkUser.getPlayerID())) {
            Log.w(TAG, "talkUser.playerID is null or empty");
            return -2;
        }

        talkDataHelper.getBlockUserHistory(talkUser, new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> resultMap) {
                talkResponse.responseTalkConfiguration(11, resultMap);
            }
        });

        return 1;
    }

    /**
     * getBlockUsers
     * @param blockUserMap  Map<String, Object>
     *        param name NONE
     * @return              < 0:fail, 1:success
     */
    private int getBlockUsers(final Map<String, Object> blockUserMap) {

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -1;
        }

        talkDataHelper.getBlockUsers(new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> resultMap) {
                talkResponse.responseTalkConfiguration(12, resultMap);
            }
        });

        return 1;
    }

    /**
     * blockUserRes proto response
     * @param buffer   data buffer
     * @param sequence talk sequence
     * @throws InvalidProtocolBufferNanoException
     */
    private void blockUserRes(final byte[] buffer, final long sequence) throws InvalidProtocolBufferNanoException {
        final TalkProtoRequestInfo talkReqInfo = requestInfoMap.remove(sequence);
        if (talkReqInfo == null) {
            return;
        }

        BlockUserRes blockUserRes = BlockUserRes.parseFrom(buffer);
        int talkError = blockUserRes.error;
        Log.v(TAG, "blockUserRes : " + talkError);

        if (talkError != 0) {
            Result result = new Result(65538, talkError, getErrorMessage(talkError));
            Map<String, Object> returnMap = new HashMap<String, Object>();
            returnMap.put("result", result);
            returnMap.put("requestParams", talkReqInfo.getParams());
            talkResponse.responseTalkConfiguration(7, returnMap);

        } else {

            BlockHistory blockHistory = blockUserRes.history;
            if (blockHistory == null) {
                Result result = new Result(65538, "BlockHistory is null");
                Map<String, Object> returnMap = new HashMap<String, Object>();
                returnMap.put("result", result);
                returnMap.put("requestParams", talkReqInfo.getParams());
                talkResponse.responseTalkConfiguration(7, returnMap);
                return;
            }

            Talk.TalkUser blockTalkUser = makeTalkUser(blockHistory.blockedUser);
            TalkConfiguration.BlockHistory talkBlockHistory = new TalkConfiguration.BlockHistory(blockTalkUser, blockHistory.blockTimestamp, blockHistory.unblockTimestamp);

            Result result = new Result(0, "Success");
            Map<String, Object> returnMap = new HashMap<String, Object>();
            returnMap.put("result", result);
            returnMap.put("blockHistory", talkBlockHistory);

            // add blockUserSet
            blockUserSet.add(makeTalkUserString(blockTalkUser));

            talkResponse.responseTalkConfiguration(7, returnMap);

            List<TalkConfiguration.BlockHistory> talkBlockHistories = new ArrayList<TalkConfiguration.BlockHistory>();
            talkBlockHistories.add(talkBlockHistory);
            talkDataHelper.insertBlockHistory(talkBlockHistories, new TalkDataHelper.TalkDataHelperListener() {
                @Override
                public void onResult(Map<String, Object> resultMap) {

                }
            });
        }
    }

    /**
     * blockUserNtf proto response
     * @param buffer  data buffer
     * @throws InvalidProtocolBufferNanoException
     */
    private void blockUserNtf(final byte[] buffer) throws InvalidProtocolBufferNanoException {

        if (rejectAPI()) {
            return;
        }

        BlockUserNtf blockUserNtf = BlockUserNtf.parseFrom(buffer);
        Log.v(TAG, "blockUserNtf");

        BlockHistory blockHistory = blockUserNtf.history;
        if (blockHistory == null) {
            return;
        }

        Talk.TalkUser blockTalkUser = makeTalkUser(blockHistory.blockedUser);
        TalkConfiguration.BlockHistory talkBlockHistory = new TalkConfiguration.BlockHistory(blockTalkUser, blockHistory.blockTimestamp, blockHistory.unblockTimestamp);

        Map<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.put("blockHistory", talkBlockHistory);

        // add blockUserSet
        blockUserSet.add(makeTalkUserString(blockTalkUser));

        talkResponse.responseTalkConfiguration(8, returnMap);

        List<TalkConfiguration.BlockHistory> talkBlockHistories = new ArrayList<TalkConfiguration.BlockHistory>();
        talkBlockHistories.add(talkBlockHistory);
        talkDataHelper.insertBlockHistory(talkBlockHistories, new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> resultMap) {

            }
        });
    }
    /**
     * unblockUserRes proto response
     * @param buffer   data buffer
     * @param sequence talk sequence
     * @throws InvalidProtocolBufferNanoException
     */
    private void unblockUserRes(final byte[] buffer, final long sequence) throws InvalidProtocolBufferNanoException {
        final TalkProtoRequestInfo talkReqInfo = requestInfoMap.remove(sequence);
        if (talkReqInfo == null) {
            return;
        }

        UnblockUserRes unblockUserRes = UnblockUserRes.parseFrom(buffer);
        int talkError = unblockUserRes.error;
        Log.v(TAG, "unblockUserRes : " + talkError);

        if (talkError != 0) {
            Result result = new Result(65538, talkError, getErrorMessage(talkError));
            Map<String, Object> returnMap = new HashMap<String, Object>();
            returnMap.put("result", result);
            returnMap.put("requestParams", talkReqInfo.getParams());
            talkResponse.responseTalkConfiguration(9, returnMap);

        } else {

            BlockHistory blockHistory = unblockUserRes.history;
            if (blockHistory == null) {
                Result result = new Result(65538, "BlockHistory is null");
                Map<String, Object> returnMap = new HashMap<String, Object>();
                returnMap.put("result", result);
                returnMap.put("requestParams", talkReqInfo.getParams());
                talkResponse.responseTalkConfiguration(9, returnMap);
                return;
            }

            Talk.TalkUser blockTalkUser = makeTalkUser(blockHistory.blockedUser);
            TalkConfiguration.BlockHistory talkBlockHistory = new TalkConfiguration.BlockHistory(blockTalkUser, blockHistory.blockTimestamp, blockHistory.unblockTimestamp);

            Result result = new Result(0, "Success");
            Map<String, Object> returnMap = new HashMap<String, Object>();
            returnMap.put("result", result);
            returnMap.put("blockHistory", talkBlockHistory);

            // remove blockUserSet
            blockUserSet.remove(makeTalkUserString(blockTalkUser));

            talkResponse.responseTalkConfiguration(9, returnMap);

            talkDataHelper.updateBlockHistory(talkBlockHistory, new TalkDataHelper.TalkDataHelperListener() {
                @Override
                public void onResult(Map<String, Object> resultMap) {

                }
            });
        }
    }

    /**
     * unblockUserNtf proto response
     * @param buffer  data buffer
     * @throws InvalidProtocolBufferNanoException
     */
    private void unblockUserNtf(final byte[] buffer) throws InvalidProtocolBufferNanoException {

        if (rejectAPI()) {
            return;
        }

        UnblockUserNtf unblockUserNtf = UnblockUserNtf.parseFrom(buffer);
        Log.v(TAG, "unblockUserNtf");

        BlockHistory blockHistory = unblockUserNtf.history;
        if (blockHistory == null) {
            return;
        }

        Talk.TalkUser blockTalkUser = makeTalkUser(blockHistory.blockedUser);
        TalkConfiguration.BlockHistory talkBlockHistory = new TalkConfiguration.BlockHistory(blockTalkUser, blockHistory.blockTimestamp, blockHistory.unblockTimestamp);

        Map<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.put("blockHistory", talkBlockHistory);

        // remove blockUserSet
        blockUserSet.remove(makeTalkUserString(blockTalkUser));

        talkResponse.responseTalkConfiguration(10, returnMap);

        talkDataHelper.updateBlockHistory(talkBlockHistory, new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> resultMap) {

            }
        });
    }
    /**
     * getBlockHistoryRes proto response
     * @param buffer   data buffer
     * @param sequence talk sequence
     * @throws InvalidProtocolBufferNanoException
     */
    private void getBlockHistoryRes(final byte[] buffer, final long sequence) throws InvalidProtocolBufferNanoException {
        GetBlockHistoryRes getBlockHistoryRes = GetBlockHistoryRes.parseFrom(buffer);
        int talkError = getBlockHistoryRes.error;
        Log.v(TAG, "getBlockHistoryRes : " + talkError);

        if (talkError != 0) {
            Result result = new Result(65538, talkError, getErrorMessage(talkError));
            Map<String, Object> returnMap = new HashMap<String, Object>();
            returnMap.put("result", result);
            signInResMap.clear();
            signInResMap.put(sequence, returnMap);
            talkSender.signOutReq(sequence);
        } else {

            // insert blockHistory
            List<TalkConfiguration.BlockHistory> blockHistories = new ArrayList<TalkConfiguration.BlockHistory>();
            BlockHistory[] blockHistoryArray = getBlockHistoryRes.history;
            if (blockHistoryArray != null && blockHistoryArray.length > 0) {
                // blockUserSet
                blockUserSet.clear();
                for (BlockHistory blockHistory : blockHistoryArray) {
                    Talk.TalkUser blockTalkUser = makeTalkUser(blockHistory.blockedUser);
                    blockHistories.add(new TalkConfiguration.BlockHistory(blockTalkUser, blockHistory.blockTimestamp, blockHistory.unblockTimestamp));

                    // add blockUserSet
                    if (blockHistory.unblockTimestamp == 0) {
                        blockUserSet.add(makeTalkUserString(blockTalkUser));
                    }
                }
            }

            talkDataHelper.dropBlockTable();
            talkDataHelper.createBlockTable();
            talkDataHelper.insertBlockHistory(blockHistories, new TalkDataHelper.TalkDataHelperListener() {
                @Override
                public void onResult(Map<String, Object> resultMap) {

                }
            });

            if (!signInResMap.containsKey(sequence)) {
                Result result = new Result(65538, "signInResMap is not exist");
                Map<String, Object> returnMap = new HashMap<String, Object>();
                returnMap.put("result", result);
                signInResMap.clear();
                signInResMap.put(sequence, returnMap);
                talkSender.signOutReq(sequence);
                return;
            }

            final TalkProtoRequestInfo talkReqInfo = requestInfoMap.remove(sequence);
            if (talkReqInfo == null) {
                return;
            }

            // signIn Res
            Map<String, Object> returnMap = (Map<String, Object>) signInResMap.get(sequence);

            // Sign-In success
            requestInfoMap.clear();

            if (talkSessionState != 3) {
                // change talkSessionState
                talkSessionState = 3;

                // notify the session state change
                Map<String, Object> closeMap = new HashMap<String, Object>();
                closeMap.put("state", talkSessionState);
                closeMap.put("reason", 0);
                talkResponse.responseTalkSession(5, closeMap);
            }

            talkResponse.responseTalkSession(1, returnMap);
        }
    }

    /**
     * getUsersRes proto response
     * @param buffer   data buffer
     * @param sequence talk sequence
     * @throws InvalidProtocolBufferNanoException
     */
    private void getUsersRes(final byte[] buffer, final long sequence) throws InvalidProtocolBufferNanoException {
        final TalkProtoRequestInfo talkReqInfo = requestInfoMap.remove(sequence);
        if (talkReqInfo == null) {
            return;
        }

        GetUsersRes getUsersRes = GetUsersRes.parseFrom(buffer);
        int talkError = getUsersRes.error;
        Log.v(TAG, "getUsersRes : " + talkError);

        if (talkError != 0) {
            Result result = new Result(65538, talkError, getErrorMessage(talkError));
            Map<String, Object> returnMap = new HashMap<String, Object>();
            returnMap.put("result", result);
            returnMap.put("sequence", (int) sequence);
            returnMap.put("requestParams", talkReqInfo.getParams());
            talkResponse.responseTalkAppSupport(10, returnMap);

        } else {

            Result result = new Result(0, "Success");
            Map<String, Object> returnMap = new HashMap<String, Object>();

            UserInfo[] resUsers = getUsersRes.users;
            List<Talk.TalkUser> users = new ArrayList<Talk.TalkUser>();
            if (resUsers != null && resUsers.length > 0) {
                for (UserInfo resUser : resUsers) {
                    Talk.TalkUser talkUser = makeTalkUser(resUser);
                    if (talkUser != null) {
                        users.add(talkUser);
                    }
                }
            }

            List<Talk.FailedTalkUser> failedUsers = makeFailedRequestTalkUserList(getUsersRes.failedReasons, getUsersRes.failedUsers);

            returnMap.put("result", result);
            returnMap.put("sequence", (int) sequence);
            returnMap.put("talkUserList", users);
            returnMap.put("failedTalkUserList", failedUsers);

            talkResponse.responseTalkAppSupport(10, returnMap);
        }
    }

    /**
     * executeTalkAppSupport
     * @param requestAPI   request API type
     *        value registerDevice = 1
     *        value requestSimpleTalkRooms = 4
     *        value requestNoticeRoomInfo = 5
     *        value requestNoticeMessages = 6
     *        value readNoticeMessage = 7
     *        value getChattingPushOnOff = 8
     *        value setChattingPushOnOff = 9
     *        value requestOnlineUsers = 10
     *
     * @param executeTalkAppSupportMap Map<String, Object>
     * @return > 0   request success
     *         < 0   request fail (-999: unknown request API)
     */
    public int executeTalkAppSupport(final int requestAPI, final Map<String, Object> executeTalkAppSupportMap) {

        int apiCode = -999;

        switch (requestAPI) {
            case 4 :
                apiCode = requestSimpleTalkRooms(executeTalkAppSupportMap, requestAPI);
                break;
            case 5 :
                apiCode = requestNoticeRoomInfo(executeTalkAppSupportMap, requestAPI);
                break;

            case 6 :
                apiCode = requestNoticeMessages(executeTalkAppSupportMap, requestAPI);
                break;

            case 7 :
                apiCode = readNoticeMessage(executeTalkAppSupportMap, requestAPI);
                break;

            case 8 :
                apiCode = getChattingPushOnOff(executeTalkAppSupportMap, requestAPI);
                break;

            case 9 :
                apiCode = setChattingPushOnOff(executeTalkAppSupportMap, requestAPI);
                break;

            case 10 :
                apiCode = requestOnlineUsers(executeTalkAppSupportMap, requestAPI);
                break;

            case 1 :
                apiCode = registerDevice(executeTalkAppSupportMap, requestAPI);
                break;
        }

        return apiCode;
    }

    /**
     * request registerDevice
     * @param registerDeviceMap  Map<String, Object>
     *        param name gamePlayerID validateType - required, type - String
     *        param name language      read but not used; the device language is always sent
     *        param name forced        validateType - optional, type - bool (default:false)
     * @param requestAPI request api
     * @return 1                     request success
     *         TalkConfig Error Code request fail    (value < 0)
     */
    private int registerDevice(final Map<String, Object> registerDeviceMap, final int requestAPI) {
        String gamePlayerID = null;
        boolean forced = false;
        if (registerDeviceMap != null) {
            if (registerDeviceMap.containsKey("gamePlayerID")) {
                try {
                    gamePlayerID = (String) registerDeviceMap.get("gamePlayerID");
                } catch (ClassCastException e) {
                    Log.w(TAG, "gamePlayerID is not String");
                }
            }

            if (registerDeviceMap.containsKey("language")) {
                try {
                    registerDeviceMap.get("language");
                } catch (ClassCastException e) {
                    Log.w(TAG, "language is not String");
                }
            }

            if (registerDeviceMap.containsKey("forced")) {
                try {
                    Boolean value = (Boolean) registerDeviceMap.get("forced");
                    if(value != null){ forced = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "forced is not boolean");
                }
            }
        }

        // init API parameter info
        String language = "";
        String playerID = this.playerID;

        // check validate
        if (gamePlayerID == null) {
            Log.w(TAG, "gamePlayerID is null");
            return -1;
        }

        if (TextUtils.isEmpty(gamePlayerID)) {
            Log.w(TAG, "gamePlayerID is empty");
            return -2;
        }

        if (TextUtils.isEmpty(language)) {
            language = Talk.getISO2LanguageCode();
        }

        long sequence = getSequence();
        insertRequestInfoMap(6, requestAPI, sequence, registerDeviceMap);
        talkSender.registerDeviceReq(Configuration.getGameCode(), this.characterID, playerID, gamePlayerID, this.deviceKey, language, 0, forced, sequence);
        return 1;
    }

    /**
     * request simple talk rooms
     * @param simpleTalkRoomMap  Map<String, Object>
     *        param name roomType       validateType - optional, type - int (default:0)
     *        param name byPlayerID     validateType - optional, type - boolean (default:false)
     * @param requestAPI requestAPI type
     * @return Talk Sequence         request success
     *         TalkConfig Error Code request fail    (value < 0)
     */
    private int requestSimpleTalkRooms(final Map<String, Object> simpleTalkRoomMap, final int requestAPI) {
        int roomType = 0;
        boolean byPlayerID = false;

        if (simpleTalkRoomMap != null) {
            if (simpleTalkRoomMap.containsKey("roomType")) {
                try {
                    Integer value = (Integer) simpleTalkRoomMap.get("roomType");
                    if(value != null){ roomType = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "roomType is not int");
                }
            }

            if (simpleTalkRoomMap.containsKey("byPlayerID")) {
                try {
                    Boolean value = (Boolean) simpleTalkRoomMap.get("byPlayerID");
                    if(value != null){ byPlayerID = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "byPlayerID is not boolean");
                }
            }
        }

        // check validate
        if (roomType < 0) {
            Log.w(TAG, "roomType is must be > -1");
            return -1;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -2;
        }

        long sequence = getSequence();
        insertRequestInfoMap(6, requestAPI, sequence, simpleTalkRoomMap);
        talkSender.getSimpleJoinedRoomsReq(roomType, byPlayerID, sequence);
        return (int) sequence;
    }

    private int requestNoticeRoomInfo(final Map<String, Object> noticeRoomInfoMap, final int requestAPI) {
        Integer noticeType = null;
        if (noticeRoomInfoMap != null) {
            if (noticeRoomInfoMap.containsKey("noticeType")) {
                try {
                    Integer value = (Integer) noticeRoomInfoMap.get("noticeType");
                    if(value != null){ noticeType = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "noticeType is not int");
                }
            }
        }

        // check validate
        if (noticeType == null) {
            Log.w(TAG, "noticeType is null");
            return -1;
        }

        if (noticeType < 0) {
            Log.w(TAG, "noticeType must be > -1");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        long sequence = getSequence();
        insertRequestInfoMap(6, requestAPI, sequence, noticeRoomInfoMap);
        talkSender.notificationSummaryReq(noticeType, sequence);
        return (int) sequence;
    }

    /**
     * request notice messages
     * @param noticeMessagesMap  Map<String, Object>
     *        param name noticeType    validateType - required, type - int , min : 0
     *        param name index         validateType - optional, type - long, default : 0
     *        param name count         validateType - optional, type - int , default : 0 ; for index > 0 limited to 1-50 (10 if <= 0)
     *        param name forwardOrder  validateType - optional, type - boolean, default : false
     * @param requestAPI requestAPI type
     * @return Talk Sequence         request success
     *         TalkConfig Error Code request fail    (value < 0)
     */
    private int requestNoticeMessages(final Map<String, Object> noticeMessagesMap, final int requestAPI) {
        Integer noticeType = null;
        long index = 0;
        int count = 0;
        boolean forwardOrder = false;

        if (noticeMessagesMap != null) {
            if (noticeMessagesMap.containsKey("noticeType")) {
                try {
                    Integer value = (Integer) noticeMessagesMap.get("noticeType");
                    if(value != null){ noticeType = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "noticeType is not int");
                }
            }

            if (noticeMessagesMap.containsKey("index")) {
                try {
                    Long value = (Long) noticeMessagesMap.get("index");
                    if(value != null){ index = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "index is not long");
                }
            }

            if (noticeMessagesMap.containsKey("count")) {
                try {
                    Integer value = (Integer) noticeMessagesMap.get("count");
                    if(value != null){ count = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "index is not int");
                }
            }

            if (noticeMessagesMap.containsKey("forwardOrder")) {
                try {
                    Boolean value = (Boolean) noticeMessagesMap.get("forwardOrder");
                    if(value != null){ forwardOrder = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "forwardOrder is not boolean");
                }
            }
        }

        // check validate
        if (noticeType == null) {
            Log.w(TAG, "noticeType is null");
            return -1;
        }

        if (noticeType < 0) {
            Log.w(TAG, "noticeType must be > -1");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        long sequence = getSequence();
        insertRequestInfoMap(6, requestAPI, sequence, noticeMessagesMap);
        if (index <= 0) {
            talkSender.getNotificationsReq(noticeType, index, count, forwardOrder, sequence);
        } else {
            if (index <= 0) {
                index = 1;
            }

            if (count > 50) {
                count = 50;
            } else if (count <= 0) {
                count = 10;
            }

            talkMessageHelper.readNoticeMessage(playerID, characterID, noticeType, index, count, forwardOrder, true, sequence);
        }

        return (int) sequence;
    }

    /**
     * request read notice message
     * @param readNoticeMessageMap  Map<String, Object>
     *        param name noticeType             validateType - required, type - int      , min : 0
     *        param name lastReadMessageIndex   validateType - required, type - long     , min : 1
     * @param requestAPI requestAPI type
     * @return 1                     request success
     *         TalkConfig Error Code request fail    (value < 0)
     */
    private int readNoticeMessage(final Map<String, Object> readNoticeMessageMap, final int requestAPI) {
        Integer noticeType = null;
        Long lastReadMessageIndex = null;
        if (readNoticeMessageMap != null) {
            if (readNoticeMessageMap.containsKey("noticeType")) {
                try {
                    Integer value = (Integer) readNoticeMessageMap.get("noticeType");
                    if(value != null){ noticeType = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "noticeType is not int");
                }
            }

            if (readNoticeMessageMap.containsKey("lastReadMessageIndex")) {
                try {
                    Long value = (Long) readNoticeMessageMap.get("lastReadMessageIndex");
                    if(value != null){ lastReadMessageIndex = value; }
                } catch (ClassCastException e) {
                    Log.w(TAG, "lastReadMessageIndex is not long");
                }
            }
        }

        // check validate
        if (noticeType == null) {
            Log.w(TAG, "noticeType is null");
            return -1;
        }

        if (noticeType < 0) {
            Log.w(TAG, "noticeType must be > -1");
            return -2;
        }

        if (lastReadMessageIndex == null) {
            Log.w(TAG, "lastReadMessageIndex is null");
            return -3;
        }

        if (lastReadMessageIndex < 1) {
            Log.w(TAG, "lastReadMessageIndex must be > 0");
            return -4;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -5;
        }

        long sequence = getSequence();
        insertRequestInfoMap(6, requestAPI, sequence, readNoticeMessageMap);
        talkSender.readNotificationReq(noticeType, lastReadMessageIndex, sequence);
        return 1;
    }

}
