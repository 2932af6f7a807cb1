package com.zalvovan.talk;

import android.text.TextUtils;
import com.zalvovan.ChannelTalk.ChannelTalkRoomID;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk.TalkMessage;
import com.zalvovan.Talk.TalkRoomID;
import com.zalvovan.Talk.TalkUser;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TalkManager extends TCPSession implements ITCPSession
{
    private String TAG                              = TalkManager.class.getCanonicalName();

    private String gameCode;

    private final TalkSender talkSender             = new TalkSender();
    private final TalkResponse talkResponse         = new TalkResponse();

    private TalkDataHelper talkDataHelper;
    private TalkMessageHelper talkMessageHelper;

    // talk session state
    private volatile int talkSessionState             = 1;

    private Map<Long, Map<String, Object>> requestTalkMessages  = new HashMap<>();
    private Map<Long, TalkProtoRequestInfo> requestInfoMap      = new ConcurrentHashMap<>();

    private int leave(Map<String, Object> params, final int type)
    {
        TalkRoomID talkRoomID       = getTalkRoomID(params);
        List<TalkUser> talkUserList = getTalkUserList(params);
        String pushHeader           = "";

        if (null != params && params.containsKey("pushHeader"))
        {
            try
            {
                Object pushHeaderNameObj = params.get("pushHeader");
                if (null != pushHeaderNameObj)
                {
                    pushHeader = (String) pushHeaderNameObj;
                }
            }
            catch (ClassCastException ignore)
            {
                Log.w(TAG, "pushHeader is not String");
            }
        }

        if( null == talkRoomID ) {
            Log.w(TAG, "talkRoomID' is null");
            return -1;
        }

        if( TextUtils.isEmpty(talkRoomID.getRoomTag()) ) {
            Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        List<UserInfo> leavedUsers = new ArrayList<>();
        if (null != talkUserList && talkUserList.size() > 0)
        {
            for (TalkUser user : talkUserList)
            {
                leavedUsers.add(makeUserInfo(user));
            }
        }

        long sequence = getSequence();
        insertRequestInfoMap(3, type, sequence, params);
        talkSender.leaveRoomReq(talkRoomID, leavedUsers, pushHeader, sequence);

        return 1;
    }

    private void setTalkMessageListener() {
        class __DecoratedTalkMessageListener implements TalkMessageHelper.TalkMessageListener {
            @Override
            public void onInsertMessage(long sequence) {
                Log.d(TAG, "onInsertMessage: " + sequence);
            }

            @Override
            public void onReadMessage(final Map<String, Object> params) {
                Result result = (Result) params.get("result");
                long sequence = (long) params.get("sequence");

                Log.d(TAG, "onReadMessage: " + result);
                TalkProtoRequestInfo info = requestInfoMap.remove(sequence);
                if( null == info ) return;

                if( result.isSuccess() ) {
                    params.put("result", result);
                    params.put("sequence", (int) sequence);

                    @SuppressWarnings("unchecked")
                    final List<TalkMessage> talkMessageList = (List<TalkMessage>) params.get("talkMessageList");
                    talkDataHelper.isBlockMessageList(talkMessageList, new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> resultParams) {
                            Result result = (Result) resultParams.get("result");

                            if (result.isSuccess()) {
                                List<TalkMessage> filteredList = (List<TalkMessage>) resultParams.get("talkMessageList");
                                params.put("talkMessageList", filteredList);
                                talkResponse.responseTalk(12, params);
                            } else {
                                params.put("talkMessageList", talkMessageList);
                                talkResponse.responseTalk(12, params);
                            }
                        }
                    });
                } else {
                    TalkRoomID talkRoomID = getTalkRoomID(params);
                    Boolean forwardOrder    = false;
                    Boolean originMessage   = false;
                    long index              = 0;
                    int count               = 0;
                    long changeIndex        = 0;
                    int changeCount         = 0;

                    if (null != params)
                    {
                        if (params.containsKey("index"))
                        {
                            try
                            {
                                Object indexObj = params.get("index");
                                if (null != indexObj)
                                {
                                    index = (Long) indexObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "index is not long");
                            }
                        }

                        if (params.containsKey("count"))
                        {
                            try
                            {
                                Object countObj = params.get("count");
                                if (null != countObj)
                                {
                                    count = (Integer) countObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "count is not int");
                            }
                        }

                        if (params.containsKey("changeIndex"))
                        {
                            try
                            {
                                Object changeIndexObj = params.get("changeIndex");
                                if (null != changeIndexObj)
                                {
                                    changeIndex = (Long) changeIndexObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "changeIndex is not long");
                            }
                        }

                        if (params.containsKey("changeCount"))
                        {
                            try
                            {
                                Object changeCountObj = params.get("changeCount");
                                if( null != changeCountObj )
                                {
                                    changeCount = (Integer) changeCountObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "changeCount is not int");
                            }
                        }

                        if (params.containsKey("forwardOrder"))
                        {
                            try
                            {
                                Object forwardObj = params.get("forwardOrder");
                                if( null != forwardObj )
                                {
                                    forwardOrder = (boolean) forwardObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "forwardOrder is not boolean");
                            }
                        }

                        if( params.containsKey("originMessage") )
                        {
                            try
                            {
                                Object originMessageObj = params.get("originMessage");
                                if( null != originMessageObj )
                                {
                                    originMessage = (boolean) originMessageObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "originMessage is not boolean");
                            }
                        }
                    }

                    // a non-positive index/count is requested as is, otherwise the change values are used
                    if( index <= 0 ) {
                        changeIndex = index;
                    }

                    if( count > 0 ) {
                        count = changeCount;
                    }

                    requestTalkMessages.put(sequence, params);
                    Log.d(TAG, "changeIndex: " + changeIndex + ", changeCount: " + count);
                    insertRequestInfoMap(3, 12, sequence, info.getParams());
                    talkSender.getMessagesReq(talkRoomID, changeIndex, count, forwardOrder, originMessage, sequence);
                }
            }

            @Override
            public void onSearchMessage(final Map<String, Object> params, final List<TalkMessage> talkMessageList, final long sequence) {
                final TalkProtoRequestInfo info = requestInfoMap.remove(sequence);
                if (null == info) {
                    return;
                }

                Result result = (Result) params.get("result");
                if (result.isSuccess()) {
                    talkDataHelper.isBlockMessageList(talkMessageList, new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> resultParams) {
                            Result result = (Result) resultParams.get("result");

                            if (result.isSuccess()) {
                                List<TalkMessage> filteredList = (List<TalkMessage>) resultParams.get("talkMessageList");
                                params.put("talkMessageList", filteredList);
                                talkResponse.responseTalk(20, params);
                            } else {
                                params.put("talkMessageList", talkMessageList);
                                params.put("requestParams", info.getParams());
                                talkResponse.responseTalk(20, params);
                            }
                        }
                    });
                } else {
                    params.put("talkMessageList", talkMessageList);
                    params.put("requestParams", info.getParams());
                    talkResponse.responseTalk(20, params);
                }
            }

            @Override
            public void onInsertNoticeMessage(long sequence) {
                Log.d(TAG, "onInsertNoticeMessage: " + sequence);
            }

            @Override
            public void onReadNoticeMessage(Map<String, Object> params) {
                Result result = (Result) params.get("result");
                final long sequence = (long) params.get("sequence");

                Log.d(TAG, "onReadNoticeMessage: " + result);
                TalkProtoRequestInfo info = requestInfoMap.remove(sequence);
                if( null == info ) return;

                if( result.isSuccess() ) {
                    params.put("result", result);
                    params.put("sequence", (int) sequence);
                    talkResponse.responseTalkAppSupport(6, params);
                } else {
                    int noticeType = 0;
                    long index = 0;
                    int count = 0;
                    long changeIndex = 0;
                    int changeCount = 0;
                    Boolean forwardOrder    = false;
                    Boolean originMessage   = false;

                    if (null != params)
                    {
                        if (params.containsKey("noticeType"))
                        {
                            try
                            {
                                Object noticeTypeObj = params.get("noticeType");
                                if (null != noticeTypeObj)
                                {
                                    noticeType = (Integer) noticeTypeObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "noticeType is not int");
                            }
                        }

                        if (params.containsKey("index"))
                        {
                            try
                            {
                                Object indexObj = params.get("index");
                                if (null != indexObj)
                                {
                                    index = (Long) indexObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "index is not long");
                            }
                        }

                        if (params.containsKey("count"))
                        {
                            try
                            {
                                Object countObj = params.get("count");
                                if (null != countObj)
                                {
                                    count = (Integer) countObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "count is not int");
                            }
                        }

                        if (params.containsKey("changeIndex"))
                        {
                            try
                            {
                                Object changeIndexObj = params.get("changeIndex");
                                if (null != changeIndexObj)
                                {
                                    changeIndex = (Long) changeIndexObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "changeIndex is not long");
                            }
                        }

                        if (params.containsKey("changeCount"))
                        {
                            try
                            {
                                Object changeCountObj = params.get("changeCount");
                                if( null != changeCountObj )
                                {
                                    changeCount = (Integer) changeCountObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "changeCount is not int");
                            }
                        }

                        if (params.containsKey("forwardOrder"))
                        {
                            try
                            {
                                Object forwardObj = params.get("forwardOrder");
                                if( null != forwardObj )
                                {
                                    forwardOrder = (boolean) forwardObj;
                                }
                            }
                            catch (ClassCastException ignore)
                            {
                                Log.w(TAG, "forwardOrder is not boolean");
                            }
                        }
                    }

                    // a non-positive index/count is requested as is, otherwise the change values are used
                    if( index <= 0 ) {
                        changeIndex = index;
                    }

                    if( count <= 0 ) {
                        changeCount = count;
                    }

                    requestTalkMessages.put(sequence, params);
                    Log.d(TAG, "changeIndex: " + changeIndex + ", changeCount: " + changeCount);
                    insertRequestInfoMap(6, 6, sequence, info.getParams());
                    talkSender.getNotificationsReq(noticeType, changeIndex, changeCount, forwardOrder, sequence);
                }
            }
        };
        talkMessageHelper.setTalkMessageListener(new __DecoratedTalkMessageListener());
    }

    private boolean rejectAPI() {
        // 3: authenticated
        return (talkSessionState != 3);
    }

    public int executeChannelTalk(final int type, final Map<String, Object> params) {
        switch (type) {
            case 1:
                return joinChannel(params, type);
            case 7:
                return requestJoinedChannelTalkRooms(type);
            case 5:
                return sendChannelTalkMessage(params, type);
            case 3:
                return leaveChannel(params, type);
        }

        return -1;
    }

    private int joinChannel(Map<String, Object> params, int type) {
        ChannelTalkRoomID channelTalkRoomID = getChannelTalkRoomID(params);

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -1;
        }

        long sequence = getSequence();
        insertRequestInfoMap(2, type, sequence, params);
        talkSender.joinChannelReq(channelTalkRoomID, sequence);

        return 1;
    }

    private int requestJoinedChannelTalkRooms(int type) {
        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -1;
        }

        long sequence = getSequence();
        Map<String, Object> params = new HashMap<>();
        insertRequestInfoMap(2, type, sequence, params);
        talkSender.getJoinedChannelsReq(gameCode, sequence);

        return (int) sequence;
    }

    private int leaveChannel(Map<String, Object> params, int type) {
        ChannelTalkRoomID channelTalkRoomID = getChannelTalkRoomID(params);

        if (channelTalkRoomID == null) {
            Log.w(TAG, "'channelTalkRoomID' is null.");
            return -1;
        }

        if (TextUtils.isEmpty(channelTalkRoomID.getRoomTag())) {
            Log.w(TAG, "'channelTalkRoomID.roomTag' is null.");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        long sequence = getSequence();
        insertRequestInfoMap(2, type, sequence, params);
        talkSender.leaveChannelReq(channelTalkRoomID, sequence);

        return 1;
    }

    private TalkUser getTalkUser(Map<String, Object> params)
    {
        TalkUser talkUser = null;

        if( null != params && params.containsKey("talkUser") )
        {
            try
            {
                Object talkUserObj = params.get("talkUser");
                if( null != talkUserObj )
                {
                    talkUser = (TalkUser) talkUserObj;
                }
            }
            catch (ClassCastException ignore)
            {
                Log.w(TAG, "talkUser is not Talk.TalkUser");
            }
        }
        return talkUser;
    }

    private Boolean getAccept(Map<String, Object> params)
    {
        Boolean accept = null;

        if( null != params && params.containsKey("accept") )
        {
            try
            {
                Object acceptObj = params.get("accept");
                if( null != acceptObj )
                {
                    accept = (boolean) acceptObj;
                }
            }
            catch(ClassCastException ignore)
            {
                Log.w(TAG, "accept is not boolean");
            }
        }

        return accept;
    }

    private int invite(Map<String, Object> params, int type)
    {
        TalkRoomID talkRoomID       = getTalkRoomID(params);
        List<TalkUser> talkUserList = getTalkUserList(params);
        TalkMessage initialMessage  = getTalkMessage(params);

        if( null == talkRoomID ) {
            Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if( TextUtils.isEmpty(talkRoomID.getRoomTag()) ) {
            Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if( null == talkUserList || 1 > talkUserList.size() ) {
            Log.w(TAG, "'talkUserList' is null or empty.");
            return -3;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -4;
        }

        long sequence = getSequence();

        List<UserInfo> invitedUsers = new ArrayList<>();
        for (TalkUser user : talkUserList)
        {
            if ( null == user ) continue;
            invitedUsers.add(makeUserInfo(user));
        }
        insertRequestInfoMap(3, type, sequence, params);
        talkSender.inviteReq(talkRoomID, invitedUsers, initialMessage, sequence);

        return 1;
    }

    private int respond(Map<String, Object> params, int type)
    {
        TalkUser talkUser   = getTalkUser(params);
        Boolean accept      = getAccept(params);
        TalkMessage message = getTalkMessage(params);
        TalkRoomID talkRoomID = getTalkRoomID(params);

        if( null == talkUser ) {
            Log.w(TAG, "'talkUser' is null.");
            return -1;
        }

        if( TextUtils.isEmpty(talkUser.getPlayerID()) ) {
            Log.w(TAG, "talkUser.playerID is null or empty");
            return -1;
        }

        if( null == accept ) {
            Log.w(TAG, "'accept' is null.");
            return -2;
        }

        if( rejectAPI() ) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        if( null == talkRoomID ) {
            Log.w(TAG, "'talkRoomID' is null");
            return -4;
        }

        if( TextUtils.isEmpty(talkRoomID.getRoomTag()) ) {
            Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -5;
        }

        long sequence = getSequence();

        UserInfo userInfo = makeUserInfo(talkUser);
        insertRequestInfoMap(3, type, sequence, params);
        talkSender.respondInvitationReq(userInfo, accept, message, talkRoomID, sequence);

        return 1;
    }

    private int searchMessage(Map<String, Object> params, int type) {
        String keyword = null;
        long index = -1;
        Integer count = null;
        Boolean likeSearch = false;
        Boolean forwardOrder = false;
        TalkRoomID roomID = getTalkRoomID(params);

        if (null != params) {
            if (params.containsKey("keyword")) {
                try {
                    Object keywordObj = params.get("keyword");
                    if (null != keywordObj) {
                        keyword = (String) keywordObj;
                    }
                } catch (ClassCastException ignore) {
                    Log.w(TAG, "keyword is not String");
                }
            }

            if (params.containsKey("index")) {
                try {
                    Object indexObj = params.get("index");
                    if (null != indexObj) {
                        index = (Long) indexObj;
                    }
                } catch (ClassCastException ignore) {
                    Log.w(TAG, "index is not long");
                }
            }

            if (params.containsKey("count")) {
                try {
                    Object countObj = params.get("count");
                    if (null != countObj) {
                        count = (Integer) countObj;
                    }
                } catch (ClassCastException ignore) {
                    Log.w(TAG, "count is not int");
                }
            }

            if (params.containsKey("likeSearch")) {
                try {
                    Object searchObj = params.get("likeSearch");
                    if (null != searchObj) {
                        likeSearch = (Boolean) searchObj;
                    }
                } catch (ClassCastException ignore) {
                    Log.w(TAG, "likeSearch is not boolean");
                }
            }

            if (params.containsKey("forwardOrder")) {
                try {
                    Object forwardObj = params.get("forwardOrder");
                    if (null != forwardObj) {
                        forwardOrder = (boolean) forwardObj;
                    }
                } catch (ClassCastException ignore) {
                    Log.w(TAG, "forwardOrder is not boolean");
                }
            }
        }

        if (null == roomID) {
            Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(roomID.getRoomTag())) {
            Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (TextUtils.isEmpty(keyword)) {
            Log.w(TAG, "keyword is null or empty");
            return -3;
        }

        if (index <= 0) {
            Log.w(TAG, "index is invalid value");
            return -4;
        }

        if (count == null) {
            count = 20;
        }

        if (count <= 0 || count > 50) {
            Log.w(TAG, "count is invalid value");
            return -5;
        }

        long sequence = getSequence();
        insertRequestInfoMap(3, type, sequence, params);
        talkMessageHelper.searchMessage(roomID, keyword, index, count, likeSearch, forwardOrder, sequence);
        return 1;
    }
}
