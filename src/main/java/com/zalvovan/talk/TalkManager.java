package com.zalvovan.talk;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zalvovan.ChannelTalk;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.JoinChannelNtf;
import com.zalvovan.talk.nano.JoinChannelRes;
import com.zalvovan.talk.nano.ModifyRoomInfoNtf;
import com.zalvovan.talk.nano.ModifyRoomInfoRes;
import com.zalvovan.talk.nano.ModifyUserNtf;
import com.zalvovan.talk.nano.ModifyUserRes;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInNtf;
import com.zalvovan.talk.nano.SignInRes;
import com.zalvovan.talk.nano.UserInfo;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class TalkManager extends TCPSession implements ITCPSession {
  private String TAG = TalkManager.class.getCanonicalName();
  // plug-in Name
  static final String KIT_NAME = "talk";
  // version
  private static final String VERSION = "2.2.1.4400.1";

  private final TalkSender talkSender = new TalkSender();
  private final TalkResponse talkResponse = new TalkResponse();
  private final TalkProhibitedWords talkProhibitedWords = new TalkProhibitedWords();

  private TalkDataHelper talkDataHelper;
  private TalkMessageHelper talkMessageHelper;

  // talkManager status
  private volatile int talkSessionState = 1;

  private String gameCode;
  private String playerID;
  private String characterID;
  private String deviceKey;

  private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();
  private Set<String> blockUserSet = new HashSet<>();
  private int worldTalkSpamPolicyNumber = 0;
  private int talkSpamPolicyNumber = 0;
  private int channelTalkSpamPolicyNumber = 0;
  private Map<String, Integer> channelTalkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
  private Map<String, Integer> talkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
  private Map<Integer, Integer> talkRoomTypeSpamPolicyMap = new ConcurrentHashMap<>();


  private ExecutorService executorService;
  private AtomicLong atomicLong = new AtomicLong();
  private static final int MAX_PAYLOAD_LENGTH = 4000;



  private TalkManager() {
    Log.i(TAG, "[Plug-in Version] Talk : " + VERSION);

    executorService = Executors.newSingleThreadExecutor();
  }


  /**
   * Gets the state of the talk session.
   */
  private int getTalkSessionState() {
    return talkSessionState;
  }




  @Override
  public void onSessionSignInCompleted() {
    com.zalvovan.Log.v(TAG, "onSessionSignInCompleted");
    init();
    getCoreInfo();

    if (2 != talkSessionState) {
      talkSessionState = 2;

      Map<String, Object> params = new HashMap<>();
      params.put("state", talkSessionState);
      params.put("reason", 0);

      // Talk에서 사용할 characterID를 설정한다.
      SessionInfo sessionInfo = TCPSessionManager.getInstance().getSessionInfoFromServer();
      if (sessionInfo != null) {
        characterID = sessionInfo.cid;

        // 구버전 코어에는 deviceKey 필드가 없을 수 있으므로 리플렉션으로 읽는다.
        try {
          Field deviceKeyField = sessionInfo.getClass().getDeclaredField("deviceKey");	// deviceKey 확인
          if (deviceKeyField.get(sessionInfo) != null) {
            deviceKey = (String) deviceKeyField.get(sessionInfo);
          }
        } catch (NoSuchFieldException e) {
          com.zalvovan.Log.w(TAG, "NoSuchFieldException because coreKit 4.4.0");
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (ClassCastException e) {
          e.printStackTrace();
        }
      }

      talkResponse.responseTalkSession(5, params);
    }
  }

  @Override
  public void onDisconnected() {
    com.zalvovan.Log.v(TAG, "onDisconnected");

    if (4 != talkSessionState) {
      talkSessionState = 4;

      Map<String, Object> params = new HashMap<>();
      params.put("state", talkSessionState);
      params.put("reason", 0);

      characterID = null;
      initTimeOutTimer();
      talkResponse.responseTalkSession(5, params);
    }
    requestTalkMessages.clear();
  }



  private long getSequence() {
    if (atomicLong.get() > Integer.MAX_VALUE) {
      atomicLong = new AtomicLong();
    }
    return atomicLong.incrementAndGet();
  }


  private Map<Long, Map<String, Object>> requestTalkMessages = new HashMap<>();


  private String getErrorMessage(int errorCode) {
    switch (errorCode) {

      case 10000:
        return "MISSING_SESSION_INFO";

      case 10001:
        return "MISSING_USER_INFO";

      case 10002:
        return "MISSING_GAMECODE";

      case 10003:
        return "MISSING_ROOM_ID";

      case 10004:
        return "MISSING_MESSAGE";

      case 10005:
        return "MISSING_INVITEE";

      case 10006:
        return "MISSING_ACCEPT";

      case 10007:
        return "MISSING_USER_ID";

      case 10008:
        return "MISSING_ROOM_INFO";

      case 10009:
        return "MISSING_ROOMTAG";

      case 10010:
        return "MISSING_PID";

      case 10011:
        return "MISSING_CID";

      case 10012:
        return "MISSING_DEVICEKEY";

      case 10013:
        return "MISSING_OS_TYPE";

      case 10014:
        return "MISSING_LANG";

      case 10015:
        return "MISSING_GPID";

      case 10016:
        return "MISSING_CPID";

      case 10099:
        return "MISSING_PARAM";


      case 10100:
        return "INVALID_PARAM";

      case 10101:
        return "INVALID_GAMECODE";

      case 10102:
        return "INVALID_ROOMTAG";

      case 10103:
        return "INVALID_ROOM_INFO";

      case 10104:
        return "INVALID_CHANNEL_NAME";

      case 10105:
        return "INVALID_CHANNEL_NO";

      case 10106:
        return "INVALID_SESSION_INFO";

      case 10107:
        return "INVALID_USER_ID";

      case 10108:
        return "INVALID_PID";

      case 10109:
        return "INVALID_ROOM_TYPE";

      case 10110:
        return "INVALID_MAX_USER_COUNT";

      case 10111:
        return "INVALID_WORLD_ID";

      case 10112:
        return "INVALID_TRANSMIT_TYPE";

      case 10113:
        return "INVALID_GPID";

      case 10114:
        return "INVALID_DEVICEKEY";

      case 10115:
        return "INVALID_CID";

      case 10116:
        return "INVALID_CPID";

      case 10117:
        return "INVALID_OS_TYPE";


      case 10200:
        return "UNAUTHORIZED_GAMECODE";

      case 10201:
        return "UNAUTHORIZED_USER";

      case 10202:
        return "UNAUTHORIZED_ACCESS";



      case 10207:
        return "USER_NOT_FOUND";

      case 10208:
        return "ROOM_NOT_FOUND";

      case 10209:
        return "ALREADY_JOINED";

      case 10210:
        return "NOT_JOINED";

      case 10211:
        return "LIMIT_MAX_USERS";

      case 10212:
        return "PERMISSION_DENIED";

      case 10213:
        return "ROOM_ALREADY_EXISTS";

      case 10214:
        return "LIMIT_QOS";

      case 10215:
        return "NOT_SUPPORTED_ROOM";

      case 10216:
        return "MESSAGE_NOT_FOUND";

      case 10217:
        return "CHANNEL_NOT_FOUND";

      case 10218:
        return "NOT_MAPPED_GAME_CODE";

      case 10219:
        return "GPID_NOT_FOUND";

      case 10220:
        return "LIMIT_MAX_ROOMS";


      case 10300:
        return "MESSAGE_TOO_LONG";

      case 10301:
        return "INVALID_MESSAGE";

      case 10302:
        return "INVALID_SESSION";

      case 10303:
        return "INVITER_NOT_FOUND";

      case 10304:
        return "ROOM_TAG_HASHING_ERROR";

      case 10305:
        return "EXTRA_DATA_TOO_LONG";

      case 10306:
        return "MAX_USER_COUNT_TOO_SMALL";

      case 10307:
        return "WORLD_ID_TOO_LONG";

      case 10308:
        return "ROOM_ID_TOO_MANY";


      case 10500:
        return "ALREADY_BLOCKED";

      case 10501:
        return "NOT_FOUND_BLOCK_HISTORY";


      case 10600:
        return "NEED_REGISTER_DEVICE";

      case 10601:
        return "ALREADY_REGISTERED_DEVICE";

      case 10602:
        return "NOT_REGISTERED_DEVICE";

      case 10603:
        return "NOT_FOUND_GAME_CODE_META_DATA";

      case 10604:
        return "GAME_CODE_DONT_USE_PUSH";

      case 10605:
        return "INVALID_GAME_CODE_APP_TYPE";


      case 10700:
        return "NO_MESSAGE";


      case 19998:
        return "UNSUPPORTED_TYPE";

      case 19999:
        return "UNSUPPORTED_FUNCTION";


      case 1000:
        return "SERVICE_NOT_AVAILABLE";

      case 10400:
        return "SESSION_SERVER_NOT_FOUND";

      case 11000:
        return "SEND_FAIL";



      case 1100:
        return "LIMIT_PACKET_RATE";

      case 1101:
        if (2 != talkSessionState) {
          talkSessionState = 2;

          Map<String, Object> params = new HashMap<>();
          params.put("state", talkSessionState);
          params.put("reason", 1);

          initTimeOutTimer();
          talkResponse.responseTalkSession(5, params);
        }
        return "BANNED_BY_PACKET_RATE";

      case 9999:
        return "INTERNAL_SERVER_ERROR";

      case 90000:
        return "DB_FAIL";

      case 90001:
        return "HBASE_FAIL";

      case 90002:
        return "REDIS_FAIL";

      case 100000:
        return "UNKNOWN";

    }
    return "UNKNOWN";
  }

  private String getMySessionID() {
    String retGetMySide = "";

    SessionInfo sessionInfo = TCPSessionManager.getInstance().getSessionInfoFromServer();
    if (sessionInfo == null) {
      com.zalvovan.Log.w(TAG, "getSessionInfoFromServer is null");
    } else {
      if (sessionInfo.sid != null) {
        retGetMySide = sessionInfo.sid;
      } else {
        com.zalvovan.Log.w(TAG, "sessionInfo.sid  is null");
      }
    }

    return retGetMySide;
  }

  @SuppressWarnings("unchecked")
  private void signInRes(byte[] protocol, long seq) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    SignInRes signInRes = SignInRes.parseFrom(protocol);

    int errorCode = signInRes.error;
    com.zalvovan.Log.v(TAG, "signInRes : " + errorCode);
    if (errorCode != 0) {
      TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(seq);
      if (protoRequestInfo == null) {
        return;
      }

      com.zalvovan.Result result = new com.zalvovan.Result(65538, errorCode, getErrorMessage(errorCode));

      Map<String, Object> params = new HashMap<>();
      params.put("result", result);
      params.put("requestParams", protoRequestInfo.getParams());
      talkResponse.responseTalkSession(1, params);
    } else {
      List<String> sessionIDList = new ArrayList<>();
      UserInfo userInfo = signInRes.userInfo;
      if (userInfo != null && userInfo.session != null && userInfo.session.length > 0) {
        String mySessionID = getMySessionID();
        for (SessionInfo session : userInfo.session) {
          if (!session.sid.equals(mySessionID)) {
            sessionIDList.add(session.sid);
          }
        }
      }

      RoomID[] roomIDs = signInRes.roomIds;
      List<Talk.TalkRoomID> talkRoomIDList = new ArrayList<>();
      if (roomIDs != null && roomIDs.length > 0) {
        for (RoomID roomID : roomIDs) {
          if (!TextUtils.isEmpty(roomID.roomTag)) {
            talkRoomIDList.add(makeTalkRoomID(roomID));
          }
        }
      }


      com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");

      Map params = new HashMap();
      params.put("result", result);
      params.put("sessionIDList", sessionIDList);
      params.put("talkRoomIDList", talkRoomIDList);

      // 차단 목록 조회가 끝날 때까지 결과를 시퀀스별로 보관한다.
      signInResMap.put(seq, params);

      getBlockHistory(seq);
    }
  }

  private Map<Long, Object> signInResMap = new HashMap<>();

  private void signInNtf(byte[] protocol) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    if (rejectAPI()) {
      return;
    }

    SignInNtf signInNtf = SignInNtf.parseFrom(protocol);
    SessionInfo sessionInfo = signInNtf.others;
    if (sessionInfo == null) {
      com.zalvovan.Log.w(TAG, "'sessionInfo' is null");
      return;
    }

    String sessionID = sessionInfo.sid;
    if (TextUtils.isEmpty(sessionID)) {
      com.zalvovan.Log.w(TAG, "'sessionInfo.sid is null");
      return;
    }


    Map<String, Object> params = new HashMap<>();
    params.put("sessionID", sessionID);

    talkResponse.responseTalkSession(2, params);
  }

  @SuppressWarnings("unchecked")
  private void modifyUserRes(byte[] protocol, long seq) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(seq);
    if (protoRequestInfo == null) {
      return;
    }

    ModifyUserRes modifyUserRes = ModifyUserRes.parseFrom(protocol);

    if (modifyUserRes.error != 0) {
      com.zalvovan.Result result = new com.zalvovan.Result(65538, modifyUserRes.error, getErrorMessage(modifyUserRes.error));

      Map<String, Object> params = new HashMap<>();
      params.put("result", result);
      params.put("requestParams", protoRequestInfo.getParams());
      talkResponse.responseTalkSession(6, params);

    } else {
      UserInfo userInfo = modifyUserRes.userInfo;
      if (userInfo == null) {
        com.zalvovan.Log.w(TAG, "'modifyUserRes.userInfo' is null");

        com.zalvovan.Result result = new com.zalvovan.Result(-1, "'modifyUserRes.userInfo' is null");

        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("requestParams", protoRequestInfo.getParams());
        talkResponse.responseTalkSession(6, params);

      } else {
        com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
        Talk.TalkUser talkUser = makeTalkUser(userInfo);

        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("talkUser", talkUser);
        talkResponse.responseTalkSession(6, params);
      }
    }
  }

  private void modifyUserNtf(byte[] protocol) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    if (rejectAPI()) {
      return;
    }

    ModifyUserNtf modifyUserNtf = ModifyUserNtf.parseFrom(protocol);
    UserInfo userInfo = modifyUserNtf.userInfo;
    if (userInfo == null) {
      com.zalvovan.Log.w(TAG, "'userInfo' is null");
      return;
    }

    Talk.TalkUser talkUser = makeTalkUser(userInfo);
    if (talkUser == null) {
      com.zalvovan.Log.w(TAG, "'talkUser' is null");
      return;
    }

    Map<String, Object> params = new HashMap<>();
    params.put("talkUser", talkUser);

    talkResponse.responseTalkSession(7, params);
  }

  @SuppressWarnings("unchecked")
  private void modifyRoomInfoRes(byte[] protocol, long seq) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(seq);
    if (protoRequestInfo == null) {
      return;
    }

    ModifyRoomInfoRes modifyRoomInfoRes = ModifyRoomInfoRes.parseFrom(protocol);
    int errorCode = modifyRoomInfoRes.error;
    com.zalvovan.Log.v(TAG, "modifyRoomInfoRes : " + errorCode);
    if (errorCode != 0) {
      com.zalvovan.Result result = new com.zalvovan.Result(65538, errorCode, getErrorMessage(errorCode));

      Map params = new HashMap();
      params.put("result", result);
      params.put("requestParams", protoRequestInfo.getParams());

      talkResponse.responseTalk(13, params);
    } else {
      RoomInfo roomInfo = modifyRoomInfoRes.roomInfo;
      if (roomInfo == null) {
        com.zalvovan.Log.w(TAG, "'roomInfo' is null");

        com.zalvovan.Result result = new com.zalvovan.Result(-1, "'roomInfo' is null");

        Map params = new HashMap();
        params.put("result", result);
        params.put("requestParams", protoRequestInfo.getParams());

        talkResponse.responseTalk(13, params);
      } else {
        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");

        Map params = new HashMap();
        params.put("result", result);
        params.put("talkRoom", talkRoom);

        talkResponse.responseTalk(13, params);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void modifyRoomInfoNtf(byte[] protocol) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    if (rejectAPI()) {
      return;
    }

    ModifyRoomInfoNtf modifyRoomInfoNtf = ModifyRoomInfoNtf.parseFrom(protocol);
    RoomInfo roomInfo = modifyRoomInfoNtf.roomInfo;
    if (roomInfo == null) {
      com.zalvovan.Log.w(TAG, "'roomInfo' is null");
      return;
    }

    Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);

    Talk.TalkUser talkUser = null;
    UserInfo userInfo = modifyRoomInfoNtf.actor;
    if (userInfo != null) {
      talkUser = makeTalkUser(userInfo);
    }

    Map params = new HashMap();
    params.put("talkRoom", talkRoom);
    if (talkUser != null) {
      params.put("talkUser", talkUser);
    }
    talkResponse.responseTalk(14, params);
  }

  @SuppressWarnings("unchecked")
  private void joinChannelRes(byte[] protocol, long seq) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(seq);
    if (protoRequestInfo == null) {
      return;
    }

    JoinChannelRes joinChannelRes = JoinChannelRes.parseFrom(protocol);
    int errorCode = joinChannelRes.error;
    com.zalvovan.Log.v(TAG, "joinChannelRes : " + errorCode);
    if (errorCode != 0) {
      com.zalvovan.Result result = new com.zalvovan.Result(65538, errorCode, getErrorMessage(errorCode));

      Map params = new HashMap();
      params.put("result", result);
      params.put("requestParams", protoRequestInfo.getParams());

      talkResponse.responseChannelTalk(1, params);
    } else {
      ChannelID channelID = joinChannelRes.channelId;
      if (channelID == null) {
        com.zalvovan.Log.w(TAG, "'joinChannelRes.channelId' is null");

        com.zalvovan.Result result = new com.zalvovan.Result(-1, "'joinChannelRes.channelId' is null");

        Map params = new HashMap();
        params.put("result", result);
        params.put("requestParams", protoRequestInfo.getParams());

        talkResponse.responseChannelTalk(1, params);
      } else {
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);
        com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");

        Map params = new HashMap();
        params.put("result", result);
        params.put("channelTalkRoomID", channelTalkRoomID);

        talkResponse.responseChannelTalk(1, params);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void joinChannelNtf(byte[] protocol) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    if (rejectAPI()) {
      return;
    }

    JoinChannelNtf joinChannelNtf = JoinChannelNtf.parseFrom(protocol);
    ChannelID channelID = joinChannelNtf.channelId;
    if (channelID == null) {
      com.zalvovan.Log.w(TAG, "'channelID' is null");
      return;
    }

    ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);

    Map params = new HashMap();
    params.put("channelTalkRoomID", channelTalkRoomID);

    talkResponse.responseChannelTalk(2, params);
  }

  private Map<Long, TalkProtoRequestInfo> requestInfoMap = new ConcurrentHashMap<>();

  private Timer requestTimeOutTimer;

}
