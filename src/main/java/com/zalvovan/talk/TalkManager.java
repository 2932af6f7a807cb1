/*
 * Connects the game's chat features to the core TCP session. Most public execute* entry points
 * read a loosely typed parameter map and validate it. They then take a sequence from getSequence,
 * record a TalkProtoRequestInfo in requestInfoMap and send a request through talkSender. Server
 * packets arrive in onReceived and run one at a time on a single-thread executor; parseBasePacket
 * routes them by message type to handlers that remove the matching record and report a result map
 * through talkResponse. talkSessionState gates most calls through rejectAPI, and sign-in finishes
 * in two steps, signInRes then getBlockHistoryRes. Spam policies and the blocked-user set are held
 * in memory and persisted through TalkDataHelper.
 */
package com.zalvovan.talk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.ChannelTalk;
import com.zalvovan.ChannelTalk.ChannelTalkRoomID;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.Talk.FailedTalkRoomID;
import com.zalvovan.Talk.TalkMessage;
import com.zalvovan.Talk.TalkRoom;
import com.zalvovan.Talk.TalkRoom.TalkRoomOption;
import com.zalvovan.Talk.TalkRoomID;
import com.zalvovan.Talk.TalkSessionInfo;
import com.zalvovan.Talk.TalkUser;
import com.zalvovan.TalkAppSupport;
import com.zalvovan.TalkAppSupport.SimpleTalkRoom;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.TalkContent;
import com.zalvovan.TalkSession;
import com.zalvovan.WorldTalk;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.BlockHistory;
import com.zalvovan.talk.nano.BlockUserNtf;
import com.zalvovan.talk.nano.BlockUserRes;
import com.zalvovan.talk.nano.ChannelChatNtf;
import com.zalvovan.talk.nano.ChannelChatRes;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatNtf;
import com.zalvovan.talk.nano.ChatPushOnOffRes;
import com.zalvovan.talk.nano.ChatRes;
import com.zalvovan.talk.nano.GetBlockHistoryRes;
import com.zalvovan.talk.nano.GetChatPushOnOffRes;
import com.zalvovan.talk.nano.GetJoinedRoomIdsRes;
import com.zalvovan.talk.nano.GetMessagesRes;
import com.zalvovan.talk.nano.GetNotificationsRes;
import com.zalvovan.talk.nano.GetRoomInfoRes;
import com.zalvovan.talk.nano.GetSimpleJoinedRoomsRes;
import com.zalvovan.talk.nano.GetUsersRes;
import com.zalvovan.talk.nano.InviteRes;
import com.zalvovan.talk.nano.JoinChannelNtf;
import com.zalvovan.talk.nano.JoinChannelRes;
import com.zalvovan.talk.nano.LeaveChannelNtf;
import com.zalvovan.talk.nano.LeaveRoomRes;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyRoomInfoNtf;
import com.zalvovan.talk.nano.ModifyRoomInfoRes;
import com.zalvovan.talk.nano.ModifyUserNtf;
import com.zalvovan.talk.nano.ModifyUserRes;
import com.zalvovan.talk.nano.NotificationInfo;
import com.zalvovan.talk.nano.NotificationNtf;
import com.zalvovan.talk.nano.NotificationSummaryRes;
import com.zalvovan.talk.nano.ReadNotificationRes;
import com.zalvovan.talk.nano.RegisterDeviceNtf;
import com.zalvovan.talk.nano.RegisterDeviceRes;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInNtf;
import com.zalvovan.talk.nano.SignInRes;
import com.zalvovan.talk.nano.SimpleRoomInfo;
import com.zalvovan.talk.nano.UnblockUserNtf;
import com.zalvovan.talk.nano.UnblockUserRes;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.UserOnlineNtf;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talk APP 기능을 수행하는 Manager class.
 */
public class TalkManager extends TCPSession implements ITCPSession {
  private String TAG = TalkManager.class.getCanonicalName();
  // plug-in Name
  static final String KIT_NAME = "talk";
  // version
  private static final String VERSION = "2.2.1.4400.1";

  /**
   * Every outgoing request goes through talkSender and every listener callback goes through
   * talkResponse. These three helpers are built together with the singleton and are never
   * replaced, unlike the two local-store helpers below, which are created later.
   */
  private final TalkSender talkSender = new TalkSender();
  private final TalkResponse talkResponse = new TalkResponse();
  private final TalkProhibitedWords talkProhibitedWords = new TalkProhibitedWords();

  /**
   * Both stay null until onCreatedSession builds them from the application context. Any path that
   * touches the local message store, the notice store or the block store therefore depends on that
   * callback having run first.
   */
  private TalkDataHelper talkDataHelper;
  private TalkMessageHelper talkMessageHelper;

  // talkManager status
  // 1: closed, 3: signed in
  // talk session state
  private volatile int talkSessionState = 1;

  /**
   * gameCode and playerID are blanked by initCoreInfo and refilled by getCoreInfo, and connect can
   * replace gameCode with a caller-supplied code. characterID comes from the server session info
   * at core sign-in and is nulled on disconnect. deviceKey is set only by the reflective read in
   * onSessionSignInCompleted.
   */
  private String gameCode;
  private String playerID;
  private String characterID;
  private String deviceKey;

  //스팸 정책 리스트.
  private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();
  // myBlockSet
  private Set<String> blockUserSet = new HashSet<>();
  /**
   * Default spam policy numbers for each talk type, where 0 means no policy applies. A send first
   * looks for a room-tag entry, then (for Talk only) a room-type entry, and falls back to the
   * matching default here. The chosen number is then looked up in spamPolicySparseArray.
   */
  private int worldTalkSpamPolicyNumber = 0;
  private int talkSpamPolicyNumber = 0;
  private int channelTalkSpamPolicyNumber = 0;
  //각 스팸 적용셋 key 태그 , value 스팸 넘버.
  private Map<String, Integer> channelTalkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
  /**
   * Room tag to policy number for Talk rooms. Like the other two maps, it is written on the worker
   * thread by the configuration tasks and read on the caller's thread by sendTalkMessage, which is
   * why a concurrent map is used.
   */
  private Map<String, Integer> talkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
  /**
   * Talk room type to policy number. It is consulted only when the room's tag has no entry of its
   * own and the caller passed a roomType with the message.
   */
  private Map<Integer, Integer> talkRoomTypeSpamPolicyMap = new ConcurrentHashMap<>();


  /**
   * Single worker thread. Received packets and the spam-configuration tasks run here strictly one
   * after another, in submission order, so no two handlers ever overlap or see each other half
   * done.
   */
  private ExecutorService executorService;
  /**
   * Source of request sequences; see getSequence for how the counter restarts.
   */
  private AtomicLong atomicLong = new AtomicLong();
  /**
   * Payload limit in characters. The send methods compare payload.length() against the same value,
   * 4000, so a 4000-character payload passes and a 4001-character one is rejected.
   */
  private static final int MAX_PAYLOAD_LENGTH = 4000;



  /**
   * Private so that the only instance is the one TalkManagerHolder creates on first use. The
   * constructor logs the plug-in version and starts the worker thread that later runs packet
   * handlers and configuration tasks.
   */
  private TalkManager() {
    Log.i(TAG, "[Plug-in Version] Talk : " + VERSION);

    executorService = Executors.newSingleThreadExecutor();
  }


  /**
   * Gets the state of the talk session.
   */
  private int getTalkSessionState() {
    // Returns the raw state number with no check; executeTalkSession hands it back for type 8. In
    // this class the value starts at 1. It becomes 2 on core sign-in, sign-out, a packet-rate ban
    // or a device registration notice, 3 once talk sign-in completes, and 4 on disconnect.
    return talkSessionState;
  }




  @Override
  public void onSessionSignInCompleted() {
    // Runs when the underlying TCP session finishes signing in. This only prepares the talk layer
    // and moves it to state 2. Talk itself stays unusable until connect succeeds and
    // getBlockHistoryRes moves the state to 3.
    com.zalvovan.Log.v(TAG, "onSessionSignInCompleted");
    // init blanks gameCode and playerID before getCoreInfo reloads them. Values from an earlier
    // session therefore cannot survive when the core lookup returns early.
    init();
    getCoreInfo();

    // The guard makes repeated callbacks harmless: the listener hears state 2 once per transition,
    // not once per call.
    if (2 != talkSessionState) {
      talkSessionState = 2;

      Map<String, Object> params = new HashMap<>();
      params.put("state", talkSessionState);
      params.put("reason", 0);

      // Talk에서 사용할 characterID를 설정한다.
      SessionInfo sessionInfo = TCPSessionManager.getInstance().getSessionInfoFromServer();
      // Without server session info, characterID and deviceKey keep whatever values they had
      // before.
      if (sessionInfo != null) {
        characterID = sessionInfo.cid;

        // 구버전 코어에는 deviceKey 필드가 없을 수 있으므로 리플렉션으로 읽는다.
        try {
          // The field is looked up by name at runtime because the SessionInfo class may not
          // declare it. A missing field raises NoSuchFieldException, which is logged and leaves
          // deviceKey unchanged. A null field value is skipped the same way.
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

      // Session listener type 5 is the state-change notice used throughout this class. Every call
      // of that type carries "state" and "reason"; the reason is 0 here.
      talkResponse.responseTalkSession(5, params);
    }
  }

  @Override
  public void onDisconnected() {
    // Marks the talk session as disconnected (state 4) and reports it once per transition.
    // characterID is cleared, so a later core sign-in must read it again from the server session
    // info.
    com.zalvovan.Log.v(TAG, "onDisconnected");

    if (4 != talkSessionState) {
      talkSessionState = 4;

      Map<String, Object> params = new HashMap<>();
      params.put("state", talkSessionState);
      params.put("reason", 0);

      characterID = null;
      // Replacing the timer drops every scheduled timeout task, so no timeout callbacks fire for
      // requests sent before the disconnect.
      initTimeOutTimer();
      talkResponse.responseTalkSession(5, params);
    }
    // This runs outside the guard, so even a repeated disconnect discards the saved read contexts
    // used by the local-cache fallback.
    requestTalkMessages.clear();
  }



  /**
   * Example: if the counter holds 5, the call returns 6. Once the counter has gone past
   * Integer.MAX_VALUE (2147483647), the next call swaps in a fresh counter and returns 1. This
   * keeps later sequences in the int range that many callers cast them to before returning or
   * reporting them.
   */
  private long getSequence() {
    if (atomicLong.get() > Integer.MAX_VALUE) {
      atomicLong = new AtomicLong();
    }
    return atomicLong.incrementAndGet();
  }


  /**
   * Maps a sequence to the original read parameters. It is filled only when a local-cache read
   * failed and fell back to the server. getMessagesRes and getNotificationsRes take the entry out
   * to decide whether to answer directly or to re-read the local store after saving the server's
   * messages.
   */
  private Map<Long, Map<String, Object>> requestTalkMessages = new HashMap<>();


  /**
   * Maps a server error code to the name reported in the Result; codes not listed here yield
   * "UNKNOWN". Every reply handler that reports a non-zero server error builds its message through
   * this method, together with code 65538.
   */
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
        // This case does more than a lookup. Formatting 1101 also drops the session to state 2
        // with reason 1, resets pending timeouts and notifies the listener, so any handler that
        // reports this error also demotes the session.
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

  /**
   * Reads this connection's session id from the core session info. It returns the empty string
   * when the info or its sid is missing, and the chat notification handlers treat that as a reason
   * to drop the message.
   */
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
    // First half of sign-in. On a server error it consumes the request record and answers session
    // type 1 at once. On success the record is left in requestInfoMap; the result is parked in
    // signInResMap and is delivered only by getBlockHistoryRes, after the block list has been
    // loaded.
    SignInRes signInRes = SignInRes.parseFrom(protocol);

    int errorCode = signInRes.error;
    com.zalvovan.Log.v(TAG, "signInRes : " + errorCode);
    if (errorCode != 0) {
      // If no record exists for this sequence, the error is dropped without any callback.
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
      // sessionIDList holds this user's other sessions; the current connection's own sid is left
      // out. Example: sessions s1, s2 and s3 with our sid s2 give [s1, s3].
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
          // Room ids without a room tag are skipped. The rest get the current gameCode filled in
          // when theirs is empty (see makeTalkRoomID).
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

      // Reuses the sign-in sequence, so the block-history reply can find both the parked result
      // and the original connect record.
      getBlockHistory(seq);
    }
  }

  /**
   * Sign-in results waiting for the block-history step, keyed by sequence. getBlockHistoryRes
   * delivers or replaces the entry. signOutRes checks for it to tell a sign-out sent after a
   * failed sign-in from one the user asked for.
   */
  private Map<Long, Object> signInResMap = new HashMap<>();

  private void signInNtf(byte[] protocol) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    // rejectAPI is true in every state but 3, so notices that arrive before talk sign-in has fully
    // completed are ignored.
    if (rejectAPI()) {
      return;
    }

    // Another session of this user signed in. The listener gets session type 2 with only that
    // session's id, and notices without a usable sid are dropped.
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
    // Server reply to modifyUser. Three outcomes all reach session type 6: a server error with the
    // request parameters, a -1 Result when the reply has no user info, or success carrying the
    // rebuilt TalkUser without request parameters.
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

    // Another session changed user info; it is reported as session type 7. The notice is dropped
    // when the user info is missing or has no session list, because makeTalkUser returns null
    // then.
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
    // Reply to modifyTalkRoomDetails, reported as Talk type 13. It uses the same split of server
    // error, missing room info (-1) and success as the other room replies.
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

    // Room info changed. Talk type 14 carries the rebuilt room and, when the server names who
    // changed it, that actor as talkUser.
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
    // Reply to joinChannel, reported as ChannelTalk type 1. Success carries the channel id
    // converted by makeChannelTalkRoomID; a reply without a channel id becomes a -1 Result.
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

    // Channel join notice, reported as ChannelTalk type 2 with only the channel id; it is dropped
    // when the id is missing.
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

  /**
   * Pending requests keyed by sequence. Request methods insert a record before sending and reply
   * handlers remove it. Removal happens once, so whichever of the reply or the timeout task
   * removes the record first is the one that reports, and the other finds nothing and stays
   * silent.
   */
  private Map<Long, TalkProtoRequestInfo> requestInfoMap = new ConcurrentHashMap<>();

  /**
   * Created in onCreatedSession and swapped for a new one by initTimeOutTimer.
   * insertRequestInfoMap schedules the per-request timeout tasks on it.
   */
  private Timer requestTimeOutTimer;


    private void leaveChannelNtf(byte[] body_proto) throws InvalidProtocolBufferNanoException {
        if (rejectAPI()) {
            return;
        }

        // Channel leave notice, reported as ChannelTalk type 4; it is dropped when the channel id
        // is missing.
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
        // Null in, null out. Otherwise it copies the five room flags one to one; saveMessages
        // becomes SaveMessage and the rest keep their names.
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
        // Returns null for null input. An empty gameCode is filled from the manager's current
        // gameCode on the passed RoomID itself, not only on the result. Example: roomTag "r1" with
        // gameCode "" while gameCode holds "g7" gives a TalkRoomID r1/g7 and leaves
        // roomID.gameCode as "g7".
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
        // Pairs codes[i] with roomIDs[i]. Any null array, empty array or length mismatch yields an
        // empty list rather than a partial one; for example, 2 codes and 3 room ids give []. Null
        // room ids inside matching arrays are skipped together with their code.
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
        // Builds the API room from server data. Members whose user info has no session list are
        // left out, because makeTalkUser returns null for them.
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
            // The stored last message goes through makeTalkMessage, so its blocked flag comes from
            // the local block store rather than from the in-memory set used for live messages.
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
        // myInfo is set only when the server included it, so callers must handle a room without
        // it. newMessageCount is exposed as the unread count.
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
        // Light room entry carrying only the id, last update time and join time.
        SimpleTalkRoom simpleTalkRoom = new SimpleTalkRoom();
        simpleTalkRoom.setTalkRoomID(makeTalkRoomID(simpleRoomInfo.roomId));
        simpleTalkRoom.setLatestUpdateTime(simpleRoomInfo.updateTime);
        simpleTalkRoom.setJoinTimestamp(simpleRoomInfo.joinTime);
        return simpleTalkRoom;
    }


    private void getJoinedRoomIdsRes(byte[] body_proto, long clientTransactionID) throws InvalidProtocolBufferNanoException {
        // Reply to requestJoinedTalkRooms (Talk type 10). Both outcomes include the sequence cast
        // to int, because that is what the caller got back as the request's return value. This
        // action has a timeout, so a reply arriving after it finds no record and is dropped.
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
                // Entries with no room tag are skipped rather than reported.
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
        // Reply to sendTalkMessage, reported as Talk type 7 together with the sequence. A reply
        // missing its message or its room id is reported as a -1 Result instead of success.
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
        // The echoed message gets its blocked flag from the in-memory blockUserSet, like every
        // other live message.
        TalkMessage talkMessage = makeTalkMessageRealTime(message);

        Result result = new Result(0, "Success");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("result", result);
        paramMap.put("talkRoomID", talkRoomID);
        paramMap.put("talkMessage", talkMessage);
        paramMap.put("sequence", (int) client_transaction_id);

        // Only messages with a non-zero index are saved to the local store for the room; index 0
        // messages are reported but not stored.
        if (talkMessage.getIndex() != 0) {
            List<TalkMessage> talkMessageList = new ArrayList<>();
            talkMessageList.add(talkMessage);
            talkMessageHelper.insertMessage(talkRoomID, talkMessageList);
        }

        talkResponse.responseTalk(7, paramMap);
    }


    private void channelChatRes(byte[] body_proto, long client_transaction_id) throws InvalidProtocolBufferNanoException {
        // Reply to sendChannelTalkMessage, reported as ChannelTalk type 5. Unlike room chat,
        // channel messages are not written to the local store. The toChannelSet flag from the
        // reply is passed through as is.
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
        // Used for history and stored-message paths. The blocked flag comes from talkDataHelper,
        // which must therefore already exist.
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
        // Used for live replies and notices. The blocked flag is set only when the sender's
        // playerID_characterID key is in blockUserSet; for example, playerID "p1" and characterID
        // "c9" give "p1_c9". Otherwise the flag keeps its default, and a message without a user is
        // not marked.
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
        // Builds the blockUserSet key. It must match the format used in makeTalkMessageRealTime,
        // or blocked senders would not be recognised. A null user gives "".
        if (talkUser == null) {
            return "";
        }
        return talkUser.getPlayerID() + "_" + talkUser.getCharacterID();
    }


    @Nullable
    private TalkUser makeTalkUser(UserInfo userInfo) {
        // Returns null when the user info or its session array is missing. Otherwise each session
        // becomes a TalkSessionInfo, every non-empty sid is collected, and the user-level fields
        // are resolved below.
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

        // The loop keeps the first non-null gameCode, pid and cid it meets, so earlier sessions
        // take precedence over later ones for those fields.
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

            // Empty session ids are kept out of sessionIDList, which the chat notice handlers
            // compare against this connection's sid.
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

        // The exposed playerID prefers the user-level gpid and falls back to the pid taken from
        // the sessions. Example: gpid "g1" gives playerID g1 even when the sessions carry pid "a";
        // with an empty gpid it would be "a".
        if (!TextUtils.isEmpty(userInfo.gpid)) {
            gpID = userInfo.gpid;
        } else {
            gpID = _playerID;
        }

        // A non-empty user-level gameCode overrides the one taken from the sessions.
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

        // Notice message, reported as Talk type 9 with its notice type and, when present, channel
        // and room ids. Messages with a non-zero index are saved to the notice store together with
        // the current playerID, characterID and notice type.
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

        // Saved only when the index is non-zero, the same rule as room chat.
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

        // Room chat from another session, reported as Talk type 8. The session-id check drops
        // copies of messages this connection sent itself. It needs both a sender and a known own
        // session id; without either one the message is dropped.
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

        // Messages from the same user on other sessions still pass; only this connection's own sid
        // is filtered out.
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
        // Turns server target filters into API properties. propertyType 0 gives a key-only
        // property. Any other type picks by valueType: 0 string, 1 int, 2 long, 3 boolean;
        // anything else is logged and dropped. A null array gives an empty list.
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

        // Channel chat from another session, reported as ChannelTalk type 6. It requires a
        // message, a channel id with a non-empty name, a sender and a known own session id, and
        // drops this connection's own messages the same way chatNtf does.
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
        // The server's target filter is passed on as a property list, which is empty when the
        // notice carried none.
        paramMap.put("propertyList", makeSessionPropertyList(channelChatNtf.targetFilter));
        paramMap.put("talkMessage", talkMessage);

        talkResponse.responseChannelTalk(6, paramMap);
    }

    /**************************************************************
    *
    *
    *							Response
    *
    ***************************************************************/
    private void signOutRes(byte[] bytes, long sequence) throws InvalidProtocolBufferNanoException {
        // Handles two kinds of sign-out reply, told apart by whether the sequence is parked in
        // signInResMap.
        TalkManager.TalkProtoRequestInfo protoRequestInfo = requestInfoMap.remove(sequence);
        if (protoRequestInfo == null) {
            return;
        }

        com.zalvovan.talk.nano.SignOutRes nano = com.zalvovan.talk.nano.SignOutRes.parseFrom(bytes);
        int errorCode = nano.error;
        com.zalvovan.Log.v(TAG, "signOutRes : " + errorCode);

        // A sequence found here belongs to the sign-out that getBlockHistoryRes sends when sign-in
        // cannot finish. The parked map already holds that failure Result; it gets the original
        // request parameters and is delivered as the sign-in answer (session type 1), whatever the
        // sign-out outcome.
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
            // Otherwise this answers the caller's disconnect request, reported as session type 3.
            if (errorCode != 0) {
                Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("result", result);
                retMap.put("requestParams", protoRequestInfo.getParams());
                this.talkResponse.responseTalkSession(3, retMap);
            } else {
                // On a successful sign-out, pending timeouts are dropped before the listener is
                // told. The state then falls to 2 with reason 0, notified once.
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
        // Pairs failedReasons[i] with failedUsers[i] under the same rules as
        // makeFailedTalkRoomIDList: mismatched or empty arrays give an empty list, and null users
        // are skipped. A user without sessions still produces an entry, whose TalkUser is null.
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


	/**
	 * Reply to join, reported as Talk type 3. Success carries the room and the users that could
	 * not be added, each with its reason; a reply without room info becomes a -1 Result.
	 */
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

		// Someone left a room, reported as Talk type 6; both room id and message are required. The
		// reason code passes through unchanged, and the actor is added only when present.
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
		// Reply to requestJoinedChannelTalkRooms (ChannelTalk type 7), a timeout action, so both
		// outcomes carry the sequence. Null channel entries are skipped.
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
		// Reply to create, reported as Talk type 1, with the same shape as joinRoomRes.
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

        // Room created by someone else, reported as Talk type 2; the actor is added only when
        // present.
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

        // Someone joined a room, reported as Talk type 4; both room info and message are required.
        // A message with a non-zero index is stored under the room id taken from the rebuilt room.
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
        // Reply to respond, reported as Talk type 18. On success the talkRoomID and talkUser come
        // from the caller's own request parameters, not from the server reply.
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

        // Answer to an invitation, reported as Talk type 19. It carries the accept flag and the
        // room id, which is required, plus the message only when present.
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

        // Invitation received, reported as Talk type 17; both room id and message are required.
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
        // World chat from another session, reported as WorldTalk type 2. The sender is rebuilt
        // from the raw message a second time to read its session ids, and this connection's own
        // messages are dropped.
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

        // Another session of this user signed out. The listener gets session type 4 with that sid;
        // the notice is dropped when the sid is missing.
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
        // Reply to sendWorldTalkMessage, reported as WorldTalk type 1 together with the sequence.
        // A reply without a message becomes a -1 Result.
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
        // Reply to modifyMyInfo, reported as Talk type 15. Success carries the refreshed room.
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
        // Reply to leaveChannel, reported as ChannelTalk type 3. A success without a channel id
        // becomes a -1 Result.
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



    private void inviteRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        //{"result" : Object, "talkUserList" : List<TalkUser>, "talkRoomID" : TalkRoomID}
        TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(sequence);
        if (null == talkProtoRequestInfo) {
            return;
        }
        // Reply to invite, reported as Talk type 16. Users the reply lists as unsent are reported
        // in both outcomes. On success the room id is echoed from the request parameters.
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
        // Reply to getMessagesReq. Unlike other handlers, it takes the saved read context first.
        // It removes the request record only on paths that answer directly; when a context exists,
        // the record stays for onReadMessage, which answers after the local store has been read
        // again.
        int error = getMessagesRes.error;
        com.zalvovan.Log.v(TAG, "getMessagesRes : " + error);
        Map<String, Object> requestTalkMessage;
        // A context exists only when this server request was a fallback from a failed local read
        // in onReadMessage.
        if (requestTalkMessages.containsKey(sequence)) {
            requestTalkMessage = requestTalkMessages.remove(sequence);
        } else {
            requestTalkMessage = null;
        }


        // Errors and a missing room id answer Talk type 12 at once; any saved context has already
        // been discarded by then.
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

                // Every returned message is saved before either answer path runs, including when
                // the list is empty.
                talkMessageHelper.insertMessage(talkRoomID, talkMessages);

                //성공이고 , requestTalkMessage 가 없을경우
                if (null == requestTalkMessage) {
                    // No saved context: the server's list is the answer.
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
                    // With a context, the original index, count, direction and origin flag are
                    // read back. A key that is missing or has the wrong type leaves its default:
                    // 0, 0, false or null.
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

                    // Passed false here, while requestTalkMessages passes true for the first local
                    // read. The answer to the caller arrives through onReadMessage.
                    talkMessageHelper.readMessage(talkRoomID, index, count, forwardOrder, originMessage, false, sequence);
                }


            }
        }

    }


    private void getRoomInfoRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        //{"result" : Object, "talkRoomList": List<TalkRoom>, "failedTalkRoomIDList" : List<FailedTalkRoomID>}
        TalkProtoRequestInfo talkProtoRequestInfo = requestInfoMap.remove(sequence);
        // Reply to requestTalkRoomDetails (Talk type 11), a timeout action. Null room entries are
        // skipped, and rooms the server could not return are listed with their reasons.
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
        // Reply to leave, reported as Talk type 5. On a success that lacks a room id, the
        // failed-user list is computed but the answer becomes a -1 Result with the request
        // parameters.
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
        // Routes a packet by message type. Handlers that take the sequence answer a request and
        // look up its record; the others handle server notices. Roughly: 1xxx is sign-in and
        // users, 2xxx room membership, 3xxx room lists and info, 4xxx messages and notices, 5xxx
        // channels, 7xxx invitations, 8xxx notices and world chat, 9xxx blocking, and 10xxx-12xxx
        // device and push settings. Unknown types are only logged.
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
        // Entry point for every packet from the core session. Packets for other services are
        // rejected here. The match ignores case, so "TALK" also passes.
        String serviceCode = basePacket.serviceCode;
        if (TextUtils.isEmpty(serviceCode)) {
            com.zalvovan.Log.e(TAG, "serviceCode is null or empty");
            return;
        }

        if (!serviceCode.equalsIgnoreCase("talk")) {
            com.zalvovan.Log.e(TAG, "serviceCode is not talk");
            return;
        }

        // Parsing runs on the worker thread, so handlers see state changes in arrival order. A
        // malformed payload only prints its stack trace, and the packet is lost.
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



    /**
     * Only blanks gameCode and playerID; each caller decides whether getCoreInfo refills them.
     */
    private void init() {
        initCoreInfo();
    }


    private int disconnect(int errorCode) {
        // Returns 2 without sending when talk is not fully signed in. Otherwise it records a
        // TalkSession request, which has no timeout, sends sign-out and returns 1; the reply
        // arrives in signOutRes as session type 3. The errorCode parameter carries the session API
        // type, 3, and is stored as the action number.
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
        // Returns null when the map or key is missing or the value is not a List. Because of
        // erasure the element type is not checked here; a wrong element type shows up later as a
        // ClassCastException where elements are used.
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
        // Loads the persisted policy array under key "spamPolicies" into spamPolicySparseArray.
        // The load runs through the data helper's callback. A JSON error stops parsing but keeps
        // the policies read before it, and non-object entries are skipped.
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

                            // A later entry with the same policy number replaces an earlier one.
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
        // Loads which policy applies where, from key "spamPolicyToRoom". The three defaults use
        // optInt, so a missing one becomes 0, meaning no policy. Each map is stored as an array of
        // one-key objects; a missing array throws JSONException and stops loading of the maps that
        // follow it.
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
                                // Room type keys come back from JSON as strings and are turned
                                // into integers here; non-numeric keys are skipped with a warning.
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


    private void saveApplySpamPolicyToRoom() {
        // Writes the same shape the loader reads: three default numbers plus three arrays holding
        // one single-key object per map entry. Example: room type 2 mapped to policy 5 becomes
        // {"2":5} inside talkRoomTypeSpamPolicyMap.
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

        // The stored value is read first: null means insert, anything else means update.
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
        // Serialises the policies in ascending policy-number order, since SparseArray keeps its
        // keys sorted, and stores them under "spamPolicies" with the same insert-or-update choice.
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
        // Returns -1 at once when no list was given, otherwise 1 while the work runs on the worker
        // thread. There, null entries and policies with number, seconds or count below 1 are
        // collected as invalid, and the rest are stored. Everything is then saved, and
        // TalkConfiguration type 1 reports the invalid ones.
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
                            // append adds at the end when the number is the largest so far and
                            // otherwise behaves like put, so a repeated policy number overwrites
                            // the stored policy.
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
        // Null when the key is missing, the value is null or the value is not a List; element
        // types are not checked here.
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
        // TalkConfiguration type 2. The given policy numbers are removed on the worker thread.
        // Null entries and numbers below 1 are reported as invalid, and removing a number that is
        // not stored does nothing.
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
        // TalkConfiguration type 3. Takes a snapshot of all stored policies in ascending number
        // order. It runs on the worker thread, so it sees every set and remove task submitted
        // before it.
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
        // Applies room-tag policy numbers for channel talk and returns the rejected entries. An
        // empty tag, a null number or a number below 1 is rejected; the rest are stored. Example:
        // {"a":3, "b":0, "":2} stores a to 3 and returns {"b":0, "":2}.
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
        // Same rules as the channel variant, applied to Talk room tags.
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
        // Applies room-type policy numbers. A null or negative type, or a null or negative number,
        // is rejected. A number of 0 removes the type's entry, and a positive number stores it.
        // Example: {1:4, 2:0, -1:3} stores 1 to 4, removes 2 and returns {-1:3}.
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
        // TalkConfiguration type 5. Each of the four lists is optional, but -1 is returned when
        // none could be read. On the worker thread, the names "talk", "channelTalk" and
        // "worldTalk" reset that default to 0, and listed tags and types lose their entries; empty
        // tags and null types are skipped. The result is persisted, and no listener response is
        // sent.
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
        // TalkConfiguration type 6. Copies the defaults and all three maps into plain maps on the
        // worker thread, so the listener gets a snapshot rather than the live concurrent maps.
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
        // TalkConfiguration type 4. The (int) casts unbox from Object, so anything but an Integer
        // throws ClassCastException, is logged and counts as absent. -1 is returned only when
        // nothing usable was given.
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
                // Only positive defaults are applied. Zero or negative ones are returned in the
                // result map instead, together with rejected map entries, so an empty result map
                // means every supplied value was accepted.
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

                // Persisted first, then reported as TalkConfiguration type 4.
                saveApplySpamPolicyToRoom();

                talkResponse.responseTalkConfiguration(4, resultMap);
            }
        };

        executorService.execute(runnable);

        return 1;
    }


    private int blockUser(Map<String, Object> params, int requestId) {
        // TalkConfiguration type 7. Returns -1 without a talkUser, -2 without its playerID and -3
        // when not signed in. Otherwise it sends the block request and returns 1; the reply comes
        // through blockUserRes.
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
        // Recorded under class TalkConfiguration, which has no timeout. The record is stored
        // before the send, so a reply cannot arrive before its record exists.
        insertRequestInfoMap(4, requestId, sequence, params);
        talkSender.blockUserReq(userInfo, sequence);
        return 1;
    }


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

        // Recorded under class 4 (TalkConfiguration), which has no timeout; unblockUserRes answers
        // as TalkConfiguration type 9.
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
        // No rejectAPI check and no new request record. This runs inside sign-in, before state 3,
        // and the reply is matched to the record that connect created under the same sequence.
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

        // A talkUser is optional, but a given one must have a playerID (-2); the method returns -1
        // when not signed in. The local block store answers directly as TalkConfiguration type 11,
        // with no server request.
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

        // Reads blocked users from the local store and answers as TalkConfiguration type 12, with
        // no server request.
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
        // Reply to blockUser, reported as TalkConfiguration type 7. On success the user's key
        // joins blockUserSet before the listener is told, so live messages from that user are
        // marked blocked from then on. The history row is written to the local store afterwards.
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
                // A successful reply without history is still reported as a failure, with code
                // 65538.
                Result result = new Result(65538, "BlockHistory is null");
                Map<String, Object> returnMap = new HashMap<String, Object>();
                returnMap.put("result", result);
                returnMap.put("requestParams", talkReqInfo.getParams());
                talkResponse.responseTalkConfiguration(7, returnMap);
                return;
            }

            // A blocked user without sessions yields a null TalkUser, and its key in blockUserSet
            // is then "".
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

        // A block made from another session, reported as TalkConfiguration type 8. It updates
        // blockUserSet and the local store the same way blockUserRes does.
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

        // Reply to unblockUser, reported as TalkConfiguration type 9. On success it removes the
        // user's key from blockUserSet and updates the stored history row with the unblock time.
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

        // Unblock made from another session, reported as TalkConfiguration type 10 and mirrored
        // into blockUserSet and the local store.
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
        // Second half of sign-in, keyed by the sign-in sequence. Any failure here parks a failure
        // map in signInResMap and sends a sign-out with the same sequence. signOutRes then
        // delivers that map as the sign-in answer.
        GetBlockHistoryRes getBlockHistoryRes = GetBlockHistoryRes.parseFrom(buffer);
        int talkError = getBlockHistoryRes.error;
        Log.v(TAG, "getBlockHistoryRes : " + talkError);

        if (talkError != 0) {
            Result result = new Result(65538, talkError, getErrorMessage(talkError));
            Map<String, Object> returnMap = new HashMap<String, Object>();
            returnMap.put("result", result);
            // Other parked sign-in results are discarded, so only this failure remains.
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
                // The in-memory set is rebuilt only from a non-empty history. Entries with
                // unblockTimestamp 0 are the ones still blocked and become keys, while every entry
                // goes into the local table.
                for (BlockHistory blockHistory : blockHistoryArray) {
                    Talk.TalkUser blockTalkUser = makeTalkUser(blockHistory.blockedUser);
                    blockHistories.add(new TalkConfiguration.BlockHistory(blockTalkUser, blockHistory.blockTimestamp, blockHistory.unblockTimestamp));

                    // add blockUserSet
                    if (blockHistory.unblockTimestamp == 0) {
                        blockUserSet.add(makeTalkUserString(blockTalkUser));
                    }
                }
            }

            // Dropping and recreating the table replaces the local block history with exactly the
            // server's list before that list is inserted.
            talkDataHelper.dropBlockTable();
            talkDataHelper.createBlockTable();
            talkDataHelper.insertBlockHistory(blockHistories, new TalkDataHelper.TalkDataHelperListener() {
                @Override
                public void onResult(Map<String, Object> resultMap) {

                }
            });

            // Without a parked sign-in result the sign-in cannot be answered normally, so the same
            // sign-out path reports a failure.
            if (!signInResMap.containsKey(sequence)) {
                Result result = new Result(65538, "signInResMap is not exist");
                Map<String, Object> returnMap = new HashMap<String, Object>();
                returnMap.put("result", result);
                signInResMap.clear();
                signInResMap.put(sequence, returnMap);
                talkSender.signOutReq(sequence);
                return;
            }

            // The connect record is consumed here; if it is already gone, sign-in ends without a
            // callback.
            final TalkProtoRequestInfo talkReqInfo = requestInfoMap.remove(sequence);
            if (talkReqInfo == null) {
                return;
            }

            // signIn Res
            Map<String, Object> returnMap = (Map<String, Object>) signInResMap.get(sequence);

            // Sign-In success
            requestInfoMap.clear();

            // By this point every pending request record has been cleared. The state moves to 3
            // (notified once), and the parked sign-in result is then delivered as session type 1.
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
        // Reply to requestOnlineUsers (AppSupport type 10), a timeout action. Users without
        // sessions are left out of talkUserList, and failed lookups are paired with their reasons.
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

        // Codes not listed, including 2 and 3, which are used only for server notices, return -999
        // and do nothing.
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
        // AppSupport type 1. Returns -1 without gamePlayerID and -2 when it is empty. There is no
        // sign-in check. The request uses the platform game code, the current characterID,
        // playerID and deviceKey, and passes 0 in the position before forced.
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
        // AppSupport type 4, a timeout action. roomType defaults to 0 and must not be negative
        // (-1); the method returns -2 when not signed in. Otherwise it returns the sequence cast
        // to int, which the reply echoes.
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
        // AppSupport type 5, a timeout action, asking for the summary of one notice type.
        // noticeType is required (-1) and must be 0 or more (-2); -3 when not signed in. Returns
        // the sequence.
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
        // AppSupport type 6, a timeout action. noticeType is required and must be non-negative; -3
        // when not signed in. A missing or non-positive index asks the server; a positive index
        // reads the local notice store first.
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
        // An index of 0 or below goes to the server with index and count unchanged.
        if (index <= 0) {
            talkSender.getNotificationsReq(noticeType, index, count, forwardOrder, sequence);
        } else {
            if (index <= 0) {
                index = 1;
            }

            // Count clamp for the local read: 80 becomes 50, 0 or -3 becomes 10, and 25 stays 25.
            if (count > 50) {
                count = 50;
            } else if (count <= 0) {
                count = 10;
            }

            // Passed true here, while getNotificationsRes passes false when re-reading after a
            // server fallback. A failed read reaches onReadNoticeMessage, which then asks the
            // server.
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
        // AppSupport type 7, which moves the read position of a notice type. Both values are
        // required; noticeType must be 0 or more and lastReadMessageIndex at least 1, and -5 is
        // returned when not signed in. Returns 1 rather than the sequence, and has no timeout.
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


    /**
     * 채팅 푸시 ON/OFF 조회
     * @param params 데이터
     * @param requestCode 호출하는 API 코드
     * @return 에러코드
     */
    private int getChattingPushOnOff(Map<String, Object> params, int requestCode) {
        // AppSupport type 8. The caller's params are not stored; an empty map is recorded instead,
        // so an error reply's requestParams is empty.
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
        // AppSupport type 9. receiveChattingPush must be a Boolean (-1 otherwise), and -2 is
        // returned when not signed in. Returns 1.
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
        // AppSupport type 10, a timeout action. A missing list gives -1, but an empty list is sent
        // as an empty request; -2 when not signed in. Returns the sequence.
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
        // Reply to registerDevice, reported as AppSupport type 1. Success carries no request
        // parameters.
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
        // The payload is parsed only so that a malformed one throws before anything is reported.
        // The listener gets AppSupport type 2 with an empty map. The session then drops to state 2
        // with reason 100 and pending timeouts are discarded; no sign-in check applies here.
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
        // Online state change of a user, reported as AppSupport type 3. It needs a session with a
        // sid and a user with sessions; room ids without a tag are skipped. The sid and gameCode
        // come from the notice's session, not from the rebuilt user.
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
        // Reply to requestSimpleTalkRooms, reported as AppSupport type 4 together with the
        // sequence; null room entries are skipped.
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
        // Reply to requestNoticeRoomInfo, reported as AppSupport type 5. When the summary has no
        // last message an empty TalkMessage is sent, so on success the listener always receives an
        // object for lastNoticeMessage.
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

        // Reply to getNotificationsReq, following the same pattern as getMessagesRes. The saved
        // context is taken first, messages are saved to the notice store on success, and the
        // record is removed only when answering directly.
        GetNotificationsRes result = GetNotificationsRes.parseFrom(data);
        int serverErrCode = result.error;
        com.zalvovan.Log.v(TAG, "getNotificationsRes : " + serverErrCode);

        Map<String, Object> testParam = null;
        // A context exists only when this server request was a fallback from a failed local notice
        // read.
        if(requestTalkMessages.containsKey(reqSequence)) {
    		testParam = requestTalkMessages.remove(reqSequence);
    	}

        // Errors answer AppSupport type 6 directly with the request parameters; any saved context
        // is already discarded.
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

            // Saved together with the current playerID, characterID and notice type, even when the
            // list is empty.
            talkMessageHelper.insertNoticeMessage(playerID, characterID, noticeType, talkMessageList);

	        // No saved context: answer AppSupport type 6 with the server's list.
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
	    		// With a context, the original index, count and direction are read back, with
	    		// defaults 0, 0 and false.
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

	        	// Passed false here; the answer to the caller arrives through onReadNoticeMessage.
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
        // Reply to readNoticeMessage, reported as AppSupport type 7. Success returns the server's
        // read position as lastReadMessageIndex.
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
        // Reply to getChattingPushOnOff, reported as AppSupport type 8 with the server's on/off
        // value.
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
        // Reply to setChattingPushOnOff, reported as AppSupport type 9. Success reports the on/off
        // value the server returned.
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

        // Only type 1, file upload, exists; anything else returns -999.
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
        // TalkContent type 1. Parameters are read leniently: a mistyped one is logged and treated
        // as absent. They are validated in order with codes -1 to -7, then the request is recorded
        // and the upload started. The returned sequence is echoed in the upload result.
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

        // At least one source is needed: a non-empty byte array, a Uri or a path.
        if((fileBinary == null || fileBinary.length <= 0) && fileUri == null && filePath == null) {
            com.zalvovan.Log.w(TAG, "fileUri is null, filePath is null and fileBinary is null or length is 0");
            return -1;
        }

        // The name must have no extension or path part, because the upload task appends the
        // extension chosen from fileType. An empty name is allowed and is later replaced by a
        // timestamp.
        if(fileName.contains(".") || fileName.contains("/")) {
            com.zalvovan.Log.w(TAG, "fileName is not available value");
            return -2;
        }

        // 1, 2 and 3 are the types the upload task knows: png, jpeg and mp4.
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

        // The game token is sent as an upload header, so an upload without one is refused (-6).
        if(TextUtils.isEmpty(SessionImpl.getInstance().getGameToken()) == true) {
            com.zalvovan.Log.w(TAG, "'GameToken' not found");
            return -6;
        }

        // 최대 파일 크기(MB 단위 설정값), 기본값 50MB
        String talkFileUploadMaxSize = SessionImpl.getInstance().getUrl("talkFileUploadMaxSize");
        // The configured limit is in megabytes. Example: "20" gives 20 x 1024 x 1024 = 20971520
        // bytes. A missing or non-numeric value gives the default 52428800, which is 50 MB.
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

        // This catches int overflow of the product: "4096" gives 4294967296, which wraps to 0, and
        // "3000" wraps to a negative number. Both fall back to the default.
        if(maxFileSize <= 0) {
            maxFileSize = 52428800;
        }

        // A bare path is turned into a file Uri only when there is neither a Uri nor a byte array.
        if(fileUri == null && filePath != null && (fileBinary == null || fileBinary.length <= 0)) {
            fileUri = Uri.fromFile(new File(filePath));
        }

        // Each size starts at limit + 1, so a source that is absent or cannot be measured counts
        // as too large. The request fails only when both sources are too large. Example with a 50
        // MB limit: a 60 MB Uri plus a 1 MB byte array passes.
        int fileUriSize = maxFileSize + 1;
        if(fileUri != null) {
            if (fileUri.getScheme() != null && fileUri.getScheme().equalsIgnoreCase("content")) {
                // content: Uris are measured through the content resolver's size column, other
                // schemes through File.length cast to int. If the query returns no cursor, the Uri
                // keeps the too-large value.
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

        // The stored parameters, later echoed as requestParams, leave out the byte array and keep
        // everything else. TalkContent requests have no timeout, so the record waits for the
        // upload callback.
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


    private int uploadFile(final byte[] thumbnailData, final Uri fileUri, String imageExtension, int fileType, String roomTag, String gpid, String extraData, final long sequence) {
        // Uploads to fileServerUrl + "/file/talk/" + game code + "/" + room tag, using a built-in
        // default when the session has no fileServerUrl. The task calls back on completion or
        // cancellation, and the listener answers TalkContent type 1.
        String fileServerUrl = SessionImpl.getInstance().getUrl("fileServerUrl");
        if (TextUtils.isEmpty(fileServerUrl)) {
            fileServerUrl = "http://fileserver.example";
        }

        String requestUrl = fileServerUrl + "/file/talk/" + com.zalvovan.Configuration.getGameCode() + "/" + roomTag;

        UploadFileTask uploadTask = new UploadFileTask(ActivityManager.getInstance().getApplicationContext(), requestUrl, fileType, gpid, thumbnailData, fileUri, extraData, sequence, new UploadFileTask.UploadListener() {
            @Override
            public void onReceive(com.zalvovan.Result result, String response, long latency) {
                // Removal decides ownership: if the record is already gone, the result is dropped.
                TalkProtoRequestInfo requestInfo = requestInfoMap.remove(sequence);

                if (requestInfo == null) {
                    return;
                }

                com.zalvovan.Log.d(TAG, "UploadFileTask onReceive" + result + ", " + response);

                Map<String, Object> response_result = new HashMap<String, Object>();
                // Transport failures and task failures, including cancellation, are passed on with
                // the task's own Result.
                if (!result.isSuccess()) {
                    response_result.put("result", result);
                    response_result.put("sequence", (int) sequence);
                    response_result.put("requestParams", requestInfo.getParams());
                    talkResponse.responseTalkContent(1, response_result);
                    return;
                }

                // The body must be JSON with errorCode. 0 means success, and the first entry of
                // resultData.files supplies downloadUrl, type and fileSize, plus thumbnailUrl from
                // its first thumbnail when present. A non-zero errorCode becomes a 65538 Result
                // with the server's message, and a missing field or bad JSON becomes 196613.
                try {
                    JSONObject responseObj = new JSONObject(response);
                    int errorCode = responseObj.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject resultData = responseObj.getJSONObject("resultData");
                        JSONArray jsonArray = resultData.getJSONArray("files");
                        // An empty files array counts as a failure even though errorCode was 0.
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

                            // When resultData carries this optional boolean flag, a platform log
                            // records the game code, latency in milliseconds, file size and type,
                            // with the flag stored as 1 or 0.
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

                        // extraData is echoed from the request on success only; the error paths
                        // send requestParams instead.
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
        // Dispatches TalkConfiguration types 1-7, 9, 11 and 12. Types 8 and 10 are used only for
        // server notices, and every other type returns -999.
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
        // Null when absent or not a String; an explicit null value also stays null.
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
        // Dispatches session types 1 (connect), 3 (disconnect), 6 (modifyUser) and 8 (read state);
        // any other type returns -999.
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
        // Session type 1. Returns -1 without a game token, -2 unless the core TCP session is
        // signed in (state 3), -3 when extraData is longer than 1000 characters, and 2 when talk
        // is already signed in. Otherwise it sends sign-in and returns 1; the answer comes later
        // through signInRes and getBlockHistoryRes.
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
        // This is the core session's state, separate from talkSessionState.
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

        // The prohibited-word table is prepared on every new connect attempt, before the first
        // message can be sent.
        talkProhibitedWords.init();

        UserInfo uid = new UserInfo();

        if (!TextUtils.isEmpty(extraData)) {
            uid.extraData = extraData;
        }

        // A caller-supplied gameGameCode replaces gameCode for the rest of the session. That also
        // changes the default used by makeTalkRoomID and makeUserInfo.
        if (!TextUtils.isEmpty(gameGameCode)) {
            gameCode = gameGameCode;
            uid.gameCode = gameCode;
        }

        talkSender.setGameGameCode(gameCode);

        if (!TextUtils.isEmpty(gpid)) {
            uid.gpid = gpid;
        }
        long sequence = getSequence();
        // Recorded as a TalkSession request, which has no timeout. signInRes, getBlockHistoryRes
        // and signOutRes all look this record up by sequence.
        insertRequestInfoMap(0, action_id, sequence, params);
        talkSender.signInReq(uid, sequence);

        return 1;
    }



    /**
     * Session.modifyUser
     * */
    private int modifyUser(Map<String, Object> params, int action_id) {
        // Session type 6. extraData must be present (an empty string is allowed) and at most 1000
        // characters; -3 when not signed in. The answer arrives as session type 6.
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
        // Talk type 13. At least one of roomName, extraData and maxUserCount must be given (-3),
        // and missing ones are passed on as null. A room id with a tag is required.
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
        // Talk type 15. Needs a room with a tag and at least one of receivePush and
        // lastReadMessageIndex. An index below 1 gives -4, and -5 is returned when not signed in.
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
        // Resets both to empty strings; getCoreInfo refills them after core sign-in.
        gameCode = "";
        playerID = "";
    }


    private void getCoreInfo() {
        // Refills gameCode from the platform configuration and playerID from the core session.
        // When there is no core session, both keep their current values.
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
        // Builds the server form of a user with a single session: the user's own gameCode, or else
        // the current one, plus pid and cid when set. The playerID also becomes gpid. extraData is
        // copied only when non-empty and type only when non-zero. A null user gives null.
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
        // Only type 1, send, exists; other types return -999.
        int result = -999;
        if(1 == type){
            result = sendWorldTalkMessage(params, type);
        }
        return result;
    }


    private SessionProperty[] getPropertyArray(Map<String, Object> params) {
        // Converts the caller's property list for the request. Null items and empty keys are
        // skipped. Values are copied only for propertyType 1: valueType 1 int, 2 long, 3 boolean,
        // anything else string. Returns null when the list is missing, mistyped or has no usable
        // entry.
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
        // WorldTalk type 1. Checks run in order: message present (-1), non-empty payload (-2), at
        // most 4000 characters (-3), signed in (-4) and the world-talk spam policy (-5). Returns
        // the sequence; the reply comes through worldChatRes.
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

        // The spam check runs only when a world default is set and stored. add() is called once
        // per attempt that reaches this point, and a false result rejects the send with -5.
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

        // Only plain text, message and content type 0, is filtered. When the converted text
        // differs from the original ignoring case, the caller's TalkMessage is changed in place:
        // the original moves to originPayload and the filtered text becomes the payload.
        if (talkMessage.getMessageType() == 0 && talkMessage.getContentType() == 0 && !TextUtils.isEmpty(payload)) {
            String payload_converted = talkProhibitedWords.convert(payload, talkMessage.getLang());
            if (!payload.equalsIgnoreCase (payload_converted)) {
                talkMessage.setOriginPayload(payload);
                talkMessage.setPayload(payload_converted);
            }
        }
        // Recorded under class WorldTalk, which has no timeout.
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
        // Null when absent or not a TalkMessage; shared by the send, invite and respond paths.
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


    // 채팅 메시지를 보냄
    private int sendChannelTalkMessage(Map<String, Object> optionMap, int messageKind) {
        // ChannelTalk type 5. Needs a channel with a tag (-1, -2), a message whose payload has 1
        // to 4000 characters (-3 to -5) and sign-in (-6). Spam checks return -7 or -8. On success
        // the sequence is returned and the reply comes through channelChatRes.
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

        // A policy mapped to the channel's tag takes precedence over the channel-talk default. If
        // the mapped number has no stored policy, the send goes ahead with a log line.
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
            // Without a tag entry the channel-talk default applies; it is skipped when it is 0 or
            // not stored.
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

        // Same prohibited-word handling as world chat, applied to plain-text messages only.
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
        // Recorded under class ChannelTalk; action 5 has no timeout.
        insertRequestInfoMap(2, messageKind, sequence, optionMap);
        talkSender.channelChatReq(channelTalkRoomID, talkMessage, toChannelSet, propertyArray, sequence);

        return (int) sequence;
    }


    /**
     * Talk type 7. Besides the room and message it reads roomType (optional),
     * isProhibitedWordsFilter (default true), pushHeader (default "") and ttl (default 0).
     * Validation returns -1 to -6, spam checks -7 to -9, and success returns the sequence.
     */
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
                        // (int) on an Object unboxes an Integer; any other type throws
                        // ClassCastException, is logged and leaves the default.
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

        // Policy precedence is room tag, then room type, then the Talk default. Example: tag
        // "lobby" mapped to 5 and roomType 2 mapped to 7 apply only policy 5; without the tag
        // entry, policy 7 applies.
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
            // A roomType is consulted only when the caller supplied one and the tag had no entry.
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
                // Last resort is the Talk default, skipped when it is 0 or not stored.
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
        // With isProhibitedWordsFilter set to false, the payload is sent unfiltered.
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
        // Talk action 7 has no timeout; the reply comes through chatRes.
        insertRequestInfoMap(3, messageKind, sequence, optionMap);
        talkSender.chatReq(talkRoomID, talkMessage, pushHeader, ttl, sequence);
        return  (int)sequence;
    }


    /**
     * Talk type 12, a timeout action. A missing or non-positive index asks the server directly; a
     * positive index reads the local store first. The (long) cast needs a Long, so an Integer
     * index throws, is logged and leaves 0, which sends the request to the server.
     */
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
            // Example of the clamps above: count 80 is read as 50 and count 0 as 10. Passed true
            // here, while getMessagesRes passes false when re-reading after a server fallback; a
            // failed read reaches onReadMessage, which asks the server.
            talkMessageHelper.readMessage(talkRoomID, index, count, forwardOrder, originMessage, true, sequence);
        }

        return (int) sequence;
    }


    /**
     * Talk type 11, a timeout action. Null entries and ids without a tag are dropped: -1 when the
     * list is missing or empty, -2 when nothing valid remains. needMyInfo and needLastMessage stay
     * null when not given. The stored request parameters are the caller's unfiltered map.
     */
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


    /**
     * Null when absent, null or not a TalkRoom.
     */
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
        // Null when absent or not a List. Element types are not checked, so a list holding other
        // objects fails only where an element is used.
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
        // Null when absent or not a TalkRoomID. Most Talk requests use it, and onReadMessage uses
        // it to read the room back from the helper's result map.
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
        // Same lenient read, for a list of room ids.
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
        // Talk API dispatcher; codes not listed, including the notice-only ones, return -999.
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
        // Talk type 10, a timeout action. roomType defaults to 0 and must not be negative. Returns
        // -2 without logging when not signed in, else the sequence.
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
        // Talk type 1. Requires a TalkRoom (-1) and sign-in (-2). Invitees, failUnlessAllSuccess
        // (default false) and pushHeader (default "") are optional. Returns 1 rather than the
        // sequence; the reply comes through createRoomRes.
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
        // Talk type 3. Requires a room with a tag and sign-in. Optional users,
        // failUnlessAllSuccess and pushHeader are passed through as for create. Returns 1; the
        // reply comes through joinRoomRes.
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


    private int leave(Map<String, Object> params, final int type)
    {
        // Talk type 5. Requires a room with a tag and sign-in; an optional user list and
        // pushHeader go with the request. Returns 1, and the reply comes through leaveRoomRes.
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
        // Receives results of local store operations from talkMessageHelper and turns them into
        // listener callbacks. Successful reads are filtered for blocked senders first; failed
        // reads are retried against the server under the same sequence.
        class __DecoratedTalkMessageListener implements TalkMessageHelper.TalkMessageListener {
            @Override
            public void onInsertMessage(long sequence) {
                Log.d(TAG, "onInsertMessage: " + sequence);
            }

            @Override
            public void onReadMessage(final Map<String, Object> params) {
                // The helper's result map is expected to carry a Result and a boxed long sequence;
                // these casts rely on that.
                Result result = (Result) params.get("result");
                long sequence = (long) params.get("sequence");

                Log.d(TAG, "onReadMessage: " + result);
                // The record is consumed here even on the failure path; the fallback below
                // re-inserts it under the same sequence.
                TalkProtoRequestInfo info = requestInfoMap.remove(sequence);
                if( null == info ) return;

                if( result.isSuccess() ) {
                    params.put("result", result);
                    params.put("sequence", (int) sequence);

                    @SuppressWarnings("unchecked")
                    final List<TalkMessage> talkMessageList = (List<TalkMessage>) params.get("talkMessageList");
                    // Marks blocked senders through the data helper. If that check itself fails,
                    // the unfiltered list is sent, so the listener still gets an answer.
                    talkDataHelper.isBlockMessageList(talkMessageList, new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> resultParams) {
                            Result result = (Result) resultParams.get("result");

                            if (result.isSuccess()) {
                                List<TalkMessage> filteredList = (List<TalkMessage>) resultParams.get("talkMessageList");
                                params.put("talkMessageList", filteredList);
                                // The listener gets Talk type 12 with the checked list.
                                talkResponse.responseTalk(12, params);
                            } else {
                                params.put("talkMessageList", talkMessageList);
                                talkResponse.responseTalk(12, params);
                            }
                        }
                    });
                } else {
                    // The local read failed: read the original query back from the helper's map,
                    // remember it in requestTalkMessages and ask the server for the messages.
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

                    // With this context saved, getMessagesRes re-reads the local store after
                    // saving the server's messages instead of answering from the raw list.
                    requestTalkMessages.put(sequence, params);
                    Log.d(TAG, "changeIndex: " + changeIndex + ", changeCount: " + count);
                    // Re-registered as Talk action 12, a timeout action, with the original request
                    // parameters. A new timeout is armed, and errors echo what the caller sent.
                    insertRequestInfoMap(3, 12, sequence, info.getParams());
                    // Example: index 5, count 20, changeIndex 3 and changeCount 30 request index 3
                    // with count 30; index 0 with count 0 requests 0 and 0.
                    talkSender.getMessagesReq(talkRoomID, changeIndex, count, forwardOrder, originMessage, sequence);
                }
            }

            @Override
            public void onSearchMessage(final Map<String, Object> params, final List<TalkMessage> talkMessageList, final long sequence) {
                // Search results from the local store, answered as Talk type 20. Success is
                // checked for blocked senders, and a failure carries the request parameters.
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
                // Local notice reads. Success answers AppSupport type 6 directly, without block
                // filtering. Failure falls back to getNotificationsReq under the same sequence,
                // re-registered as AppSupport action 6 so that a new timeout is armed.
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

                    // Example: index 0, count 20, changeIndex 40 and changeCount 30 request index
                    // 0 with count 30; index 0 with count 0 requests 0 and 0.
                    requestTalkMessages.put(sequence, params);
                    Log.d(TAG, "changeIndex: " + changeIndex + ", changeCount: " + changeCount);
                    insertRequestInfoMap(6, 6, sequence, info.getParams());
                    talkSender.getNotificationsReq(noticeType, changeIndex, changeCount, forwardOrder, sequence);
                }
            }
        };
        talkMessageHelper.setTalkMessageListener(new __DecoratedTalkMessageListener());
    }


    /**
     * True in every state except 3. Most request methods and notice handlers check it. Among those
     * that do not are registerDevice, searchMessage, uploadMediaFile, the spam-policy settings,
     * getBlockHistory and registerDeviceNtf.
     */
    private boolean rejectAPI() {
        // 3: authenticated
        return (talkSessionState != 3);
    }


    /**
     * ChannelTalk dispatcher; unknown types return -1 here, unlike the -999 of the other
     * dispatchers.
     */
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
        // ChannelTalk type 1. Only sign-in is checked (-1), and the channel id is sent as read.
        // Returns 1; the reply comes through joinChannelRes.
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
        // ChannelTalk type 7, a timeout action, for the current gameCode. Records an empty
        // parameter map and returns the sequence.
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
        // ChannelTalk type 3. Requires a channel with a tag and sign-in. Returns 1; the reply
        // comes through leaveChannelRes.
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
        // Null when absent, null or not a TalkUser.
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
        // Null when absent or not a Boolean, which respond reports as -2.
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
        // Talk type 16. Requires a room with a tag (-1, -2), at least one user (-3) and sign-in
        // (-4). Null users are skipped and the initial message is optional. Returns 1.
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
        // Talk type 18. A missing user and a missing playerID both give -1; accept is required
        // (-2). Sign-in is checked before the room id, so an unsigned call with no room gives -3,
        // not -4.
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
        // Talk type 20, answered from the local store through onSearchMessage, with no server
        // request and no sign-in check. keyword is required, and index must be positive; its
        // default of -1 fails when none is given. count defaults to 20 and must be 1 to 50.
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


    /**
     * Class numbers stored in each request record. The timeout task uses them to pick the
     * listener, and only ChannelTalk, Talk and TalkAppSupport records get timeouts.
     */
    private interface TalkClassType {
        int TalkSession = 0;
        int WorldTalk = 1;
        int ChannelTalk = 2;
        int Talk = 3;
        int TalkConfiguration = 4;
        int TalkContent = 5;
        int TalkAppSupport = 6;
    }


    /**
     * Per-request record kept in requestInfoMap from send until a reply, a timeout or a clear
     * removes it. params is what error responses and timeouts echo back as requestParams;
     * timestamp is System.nanoTime at insertion.
     */
    private class TalkProtoRequestInfo {
        long sequence = 0;
        int classType = 0;
        int actionNumber = 0;
        long timestamp = 0;
        Map<String, Object> params = new HashMap<>();

        TalkProtoRequestInfo() {}

        TalkProtoRequestInfo(long sequence, int classType, int actionNumber, long timestamp, Map<String, Object> params) {
            this.sequence = sequence;
            this.classType = classType;
            this.actionNumber = actionNumber;
            this.timestamp = timestamp;
            this.params = params;
        }

        public long getSequence() {
            return sequence;
        }

        public void setSequence(long sequence) {
            this.sequence = sequence;
        }

        public int getClassType() {
            return classType;
        }

        public void setClassType(int classType) {
            this.classType = classType;
        }

        public int getActionNumber() {
            return actionNumber;
        }

        public void setActionNumber(int actionNumber) {
            this.actionNumber = actionNumber;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public void setParams(Map<String, Object> params) {
            this.params = params;
        }

        @Override
        public String toString() {
            return "TalkProtoRequestInfo{" +
                    "sequence=" + sequence +
                    ", classType=" + classType +
                    ", actionNumber=" + actionNumber +
                    ", timestamp=" + timestamp +
                    ", params=" + params +
                    '}';
        }
    }


    private void insertRequestInfoMap(final int classType, final int actionNumber, final long sequence, Map<String, Object> params) {
        // Records the request, then arms a timeout only for the actions isTimeOutAction lists. The
        // delay is Configuration.getHttpTimeOutSec() converted to milliseconds; for example, 10
        // seconds gives 10000. If the task still finds the record, it removes it and reports code
        // 65540 with the parameters and sequence. If a reply came first, remove returns null and
        // nothing happens.
        TalkProtoRequestInfo requestInfo = new TalkProtoRequestInfo(
                (int) sequence, classType, actionNumber, System.nanoTime(), params
        );
        requestInfoMap.put(sequence, requestInfo);

        if (!isTimeOutAction(classType, actionNumber)) {
            return;
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "insertRequestInfoMap TimerTask: " + sequence);

                TalkProtoRequestInfo tcpRequestInfo = requestInfoMap.remove(sequence);
                if (tcpRequestInfo != null) {
                    com.zalvovan.Result result = new com.zalvovan.Result(65540, "Talk Request TimeOut");

                    Map<String, Object> responseInfo = new HashMap<>();
                    responseInfo.put("result", result);
                    responseInfo.put("requestParams", tcpRequestInfo.getParams());
                    responseInfo.put("sequence", (int) sequence);

                    // Only ChannelTalk, Talk and TalkAppSupport are routed, matching the classes
                    // isTimeOutAction accepts.
                    if (tcpRequestInfo.getClassType() == TalkClassType.ChannelTalk) {
                        talkResponse.responseChannelTalk(tcpRequestInfo.getActionNumber(), responseInfo);
                    } else if (tcpRequestInfo.getClassType() == TalkClassType.Talk) {
                        talkResponse.responseTalk(tcpRequestInfo.getActionNumber(), responseInfo);
                    } else if (tcpRequestInfo.getClassType() == TalkClassType.TalkAppSupport) {
                        talkResponse.responseTalkAppSupport(tcpRequestInfo.getActionNumber(), responseInfo);
                    }
                }
            }
        };
        // Scheduled on the shared timer, so initTimeOutTimer cancels it together with all the
        // others.
        requestTimeOutTimer.schedule(timerTask, Configuration.getHttpTimeOutSec()*1000);
    }


    private void initTimeOutTimer() {
        // A cancelled Timer cannot schedule again, hence the new instance. Cancelling drops every
        // pending timeout task, but records already in requestInfoMap stay and can still be
        // answered by a late reply.
        requestTimeOutTimer.cancel();
        requestTimeOutTimer.purge();
        requestTimeOutTimer = new Timer();
    }


    ///////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////
    public boolean setWorldTalkListener(final WorldTalk.WorldTalkListener listener) {
        // Listener registration is delegated to talkResponse, which decides what the boolean
        // result means; the remove methods below follow the same pattern.
        return talkResponse.setWorldTalkListener(listener);
    }


    public boolean removeWorldTalkListener() { return talkResponse.removeWorldTalkListener(); }


    public boolean setTalkListener(final Talk.TalkListener listener) {
        return talkResponse.setTalkListener(listener);
    }


    public boolean removeTalkListener() { return talkResponse.removeTalkListener(); }


    public boolean setTalkSessionListener(final TalkSession.TalkSessionListener listener) {
        return talkResponse.setTalkSessionListener(listener);
    }


    public boolean removeTalkSessionListener() { return talkResponse.removeTalkSessionListener(); }


    public boolean setChannelTalkListener(final ChannelTalk.ChannelTalkListener listener) {
        return talkResponse.setChannelTalkListener(listener);
    }


    public boolean removeChannelTalkListener() { return talkResponse.removeChannelTalkListener(); }


    public boolean setTalkConfigurationListener(final TalkConfiguration.TalkConfigurationListener listener) {
        return talkResponse.setTalkConfigurationListener(listener);
    }


    public boolean removeTalkConfigurationListener() { return talkResponse.removeTalkConfigurationListener(); }


    public boolean setTalkContentListener(final TalkContent.TalkContentListener listener) {
        return talkResponse.setTalkContentListener(listener);
    }


    public boolean removeTalkContentListener() { return talkResponse.removeTalkContentListener(); }


    public boolean setTalkAppSupportListener(final TalkAppSupport.TalkAppSupportListener listener) {
        return talkResponse.setTalkAppSupportListener(listener);
    }


    public boolean removeTalkAppSupportListener() { return talkResponse.removeTalkAppSupportListener(); }


    // Stores the current version and reports whether it differs from the stored one
    private boolean isNewVersion(Context context) {
        if (!TalkDataManager.getVersion(context).equals("2.2.1.4400.1")) {
            TalkDataManager.setVersion(context, "2.2.1.4400.1");
            return true;
        }
        return false;
    }


    ///////////////////////////////////////////////
    // Session Callback
    ///////////////////////////////////////////////
    @Override
    public void onCreatedSession() {
        // First lifecycle callback. It creates both local-store helpers, registers their result
        // listener and creates the timeout timer, all of which the rest of the class needs. A
        // platform log is sent only when the stored version differs from this plug-in's.
        Log.v(TAG, "onCreatedSession");

        Context context = ActivityManager.getInstance().getApplicationContext();
        talkDataHelper = new TalkDataHelper(context);
        talkMessageHelper = new TalkMessageHelper(context);
        // Registered before any local read can start, because local reads answer the caller only
        // through this listener.
        setTalkMessageListener();

        // Created here, so insertRequestInfoMap and initTimeOutTimer depend on this callback
        // having run.
        requestTimeOutTimer = new Timer();

        if(isNewVersion(context)) {
            TalkLog.sendNewVersion("Talk", "2.2.1.4400.1", ConfigurationImpl.getInstance().getGameCode());
        }
    }


    @Override
    public void onInitializedSession() {
        // Only blanks gameCode and playerID.
        Log.v(TAG,  "onInitializedSession");

        init();
    }


    @Override
    public void onSignedSession() {
        // Loads the persisted spam configuration into memory; both loads run through the data
        // helper. It then prunes stored messages older than the storage period. The period
        // defaults to 28; for example, "14" gives 14, while "0", "-3" or "abc" keep 28.
        Log.v(TAG, "onSignedSession");

        getSpamPolicesFromDataHelper();
        getApplySpamPolicyToRoomFromDataHelper();

        String strStoragePeriod = SessionImpl.getInstance().getUrl("talkMsgStoragePeriod");

        int storagePeriod = 28;
        if (!TextUtils.isEmpty(strStoragePeriod) && TextUtils.isDigitsOnly(strStoragePeriod)) {
            try {
                Integer urlStoragePeriod = Integer.valueOf(strStoragePeriod);

                if(urlStoragePeriod > 0) {
                    storagePeriod = Integer.valueOf(strStoragePeriod);
                }
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Old messages are pruned on every signed-session callback, using the period worked out
        // above.
        talkMessageHelper.deleteOldMessages(storagePeriod);

    }


    @Override
    public void onUpdatedSession(int status) {
        // Statuses 3 and 4 blank gameCode and playerID without refilling them; they stay empty
        // until onSessionSignInCompleted runs getCoreInfo again.
        Log.v(TAG,  "onUpdatedSession" + status);

        if (3 == status || 4 == status) {
            init();
        }
    }


    @Override
    public String getServiceCode() {
        // Must match the service code onReceived accepts.
        return "talk";
    }


    /**
     * The Android lifecycle hooks below have no work to do for talk and are left empty.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }


    @Override
    public void onResume() {

    }


    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }


    @Override
    public void onDestroy() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    ///////////////////////////////////////////////
    // private static inner class
    ///////////////////////////////////////////////
    private static class TalkManagerHolder {
        /**
         * Holder idiom: the instance is created when getInstance first touches this class, and
         * class initialisation makes that creation thread-safe.
         */
        static final TalkManager instance = new TalkManager();
    }


    public static TalkManager getInstance() {
        return TalkManagerHolder.instance;
    }


    // Requests of these actions get a timeout response if no answer arrives in time
    private boolean isTimeOutAction(final int classType, final int actionNumber) {
        // ChannelTalk 7, Talk 10, 11 and 12, and AppSupport 4, 5, 6 and 10 are all list or read
        // queries. Sends, joins, settings and uploads wait with no deadline.
        if (classType == TalkClassType.ChannelTalk && actionNumber == 7) {
            return true;
        } else if (classType == TalkClassType.Talk && actionNumber == 10 ||
                classType == TalkClassType.Talk && actionNumber == 11 ||
                classType == TalkClassType.Talk && actionNumber == 12) {
            return true;
        } else if (classType == TalkClassType.TalkAppSupport && actionNumber == 4 ||
                classType == TalkClassType.TalkAppSupport && actionNumber == 5 ||
                classType == TalkClassType.TalkAppSupport && actionNumber == 6 ||
                classType == TalkClassType.TalkAppSupport && actionNumber == 10){
            return true;
        }

        return false;
    }


    /**
     * Background HTTP upload of one file as a hand-built multipart/form-data POST. Parts are
     * written in order: subId, thumbnailInfo, thumbnailType, type and the file. The result reaches
     * the listener on the main thread, or as a cancellation.
     */
    private static class UploadFileTask extends AsyncTask<Void, Integer, UploadFileTask.UploadResult> {

        private final String TAG = UploadFileTask.class.getSimpleName();

        String url;
        String fileName;
        int fileType;
        byte[] fileBinary;
        Uri fileUri;
        String extraData;

        Context context;
        /**
         * Fixed multipart boundary; it must match the Content-Type header and every part delimiter
         * written below.
         */
        private String boundary =  "---BoundarygeZyfYwdYGqLKZ--";
        long sequence;

        UploadListener listener;

        public UploadFileTask(Context context, String serverUrl, int fileType, String fileName, byte[] fileBinary, Uri fileUri, String extraData, long sequence, UploadListener listener) {
            this.context = context;
            this.url = serverUrl;
            this.fileName = fileName;
            this.fileType = fileType;
            this.fileBinary = fileBinary;
            this.fileUri = fileUri;
            this.extraData = extraData;
            this.sequence = sequence;
            this.listener = listener;
        }

        @Override
        protected UploadResult doInBackground(Void... params) {
            // Each exit returns an UploadResult. The listed exceptions are turned into results
            // rather than thrown, so onPostExecute gets a Result to report.
            UploadResult uploadResult = null;

            HttpURLConnection huc;

            Result resultObj;

            try {
                URL _url = new URL(url);

                huc = (HttpURLConnection) _url.openConnection();
                huc.setDoInput(true);
                huc.setDoOutput(true);
                huc.setUseCaches(false);
                // Chunked streaming sends the body in 1024-byte chunks without buffering it first
                // to compute a length, which matters for large videos.
                huc.setChunkedStreamingMode(1024);
                huc.setRequestMethod("POST");
                huc.setRequestProperty("Connection", "Keep-Alive");
                huc.setRequestProperty("Charset", "utf-8");
                huc.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                // The core session's player id and game token authenticate the upload.
                huc.setRequestProperty("PID", SessionImpl.getInstance().getPlayerID());
                huc.setRequestProperty("AuthToken", SessionImpl.getInstance().getGameToken());

                Log.d(TAG, "upload auth: " + SessionImpl.getInstance().getPlayerID());

                String extension;

                String _fileName = fileName;
                // An empty name becomes a timestamp of the form yyyyMMdd_HHmmss.
                if (TextUtils.isEmpty(_fileName)) {
                    _fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                }

                String type;
                // fileType picks the MIME type and extension; for example, name "photo" with type
                // 2 becomes "photo.jpeg" sent as image/jpeg. Any other type ends the task with
                // 65538 before anything is written.
                if (fileType == 1) {
                    type = "image/png";
                    extension = "png";
                    _fileName = _fileName + "." + extension;
                } else if (fileType == 2) {
                    type = "image/jpeg";
                    extension = "jpeg";
                    _fileName = _fileName + "." + extension;
                } else if (fileType == 3) {
                    type = "video/mp4";
                    extension = "mp4";
                    _fileName = _fileName + "." + extension;
                } else {
                    resultObj = new Result(65538, "fileType is not available");
                    uploadResult = new UploadResult(resultObj, null, -1);

                    return uploadResult;
                }

                long requestTime = System.nanoTime();

                DataOutputStream writer = new DataOutputStream(new BufferedOutputStream(huc.getOutputStream()));

                // subId is the current time in milliseconds, sent as its own form field.
                long subId = System.currentTimeMillis();

                writer.writeBytes(getParamString("subId", String.valueOf(subId)));

                Log.d(TAG, "subId: " + String.valueOf(subId));

                try {
                    JSONArray thumbnailInfo = new JSONArray();
                    JSONObject thumbnailFile = new JSONObject();
                    // writeBytes keeps only the low byte of each char. The UTF-8 bytes are
                    // therefore re-decoded as ISO-8859-1, so that each char carries exactly one of
                    // those bytes and the server receives the name as UTF-8.
                    thumbnailFile.put("fileName", new String(_fileName.getBytes("UTF-8"), "ISO-8859-1"));
                    thumbnailFile.put("thumbnailName", "thumbnailName");
                    thumbnailFile.put("typeName", "default");
                    thumbnailInfo.put(thumbnailFile);
                    writer.writeBytes(getParamString("thumbnailInfo", thumbnailInfo.toString()));

                    JSONArray thumbnailType = new JSONArray();
                    JSONObject typeObject = new JSONObject();
                    typeObject.put("width", 480);
                    typeObject.put("typeName", "default");
                    thumbnailType.put(typeObject);
                    writer.writeBytes(getParamString("thumbnailType", thumbnailType.toString()));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Result result = new com.zalvovan.Result(196613, e.getMessage());
                    uploadResult = new UploadResult(result, null, -1);

                    return uploadResult;
                }

                // The type part carries the MIME type as plain text.
                writer.writeBytes(getTypeString(type));

                // binary 가 들어옴..
                writer.writeBytes(getFileString(_fileName, type));

                // getFileString leaves filename=" open. The name is written as raw UTF-8 bytes,
                // then the closing quote, and the blank line ends the part headers before the file
                // content.
                writer.write(_fileName.getBytes("UTF-8"));
                writer.writeBytes("\"\r\n");

                writer.writeBytes("\r\n");

                // A Uri is preferred over the byte array when both are present.
                if (fileUri != null) {
                    // uri
                    FileInputStream inputStream;

                    ParcelFileDescriptor parcelFileDescriptor = null;
                    if (fileUri.getScheme() != null && fileUri.getScheme().equalsIgnoreCase("content")) {
                        parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        inputStream = new FileInputStream(fileDescriptor);
                    } else {
                        File file = new File(fileUri.getPath());
                        inputStream = new FileInputStream(file);
                    }

                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];

                    // Copies in 1024-byte blocks until read returns 0 or -1, checking for
                    // cancellation before each block is written.
                    int length = inputStream.read(buffer, 0, bufferSize);
                    while (length > 0) {
                        if (isCancelled()) {
                            inputStream.close();
                            writer.close();

                            Result result = new Result(131073, "user canceled.");
                            return new UploadResult(result, null, -1);
                        } else {
                            writer.write(buffer, 0, length);

                            length = inputStream.read(buffer, 0, bufferSize);
                        }
                    }

                    inputStream.close();
                    // The descriptor is closed only for content Uris, the only case where one was
                    // opened.
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }

                } else if (fileBinary != null) {
                    // Raw bytes are written in a single call.
                    writer.write(fileBinary, 0, fileBinary.length);
                } else {
                    Result result = new Result(65538, "fileUri and fileBinary is null");
                    uploadResult = new UploadResult(result, null, -1);

                    return uploadResult;
                }

                // Closing delimiter: CRLF, then --boundary-- and CRLF.
                writer.writeBytes("\r\n");
                writer.writeBytes("--");
                writer.writeBytes(boundary);
                writer.writeBytes("--");
                writer.writeBytes("\r\n");

                writer.flush();
                writer.close();

                Log.d(TAG, "uploadTime request: " + System.nanoTime());

                // getResponseCode blocks until the server answers; the two log lines bracket that
                // wait.
                int responseCode = huc.getResponseCode();

                Log.d(TAG, "uploadTime response: " + System.nanoTime());

                // Latency in milliseconds, measured from just before the body was written; for
                // example, 1500000000 ns gives 1500.
                long latency = (System.nanoTime() - requestTime) / 1000000;

                // Any code from 200 up counts as an HTTP answer. 200 reads the normal stream and
                // others the error stream, and the body is returned with a success Result so the
                // listener's JSON parsing decides. Codes below 200 fail with 65538.
                if (responseCode >= HttpURLConnection.HTTP_OK) {
                    BufferedReader br;
                    if (responseCode == HttpURLConnection.HTTP_OK) { /* OK */
                        br = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                    } else {
                        br = new BufferedReader(new InputStreamReader(huc.getErrorStream()));
                    }

                    String line;
                    StringBuilder sb = new StringBuilder();

                    while ((line = br.readLine()) != null) {
                        if (isCancelled()) {
                            br.close();
                            huc.disconnect();

                            Result result = new Result(131073, "user canceled.");
                            return new UploadResult(result, null, -1);
                        } else {
                            sb.append(line);
                        }
                    }

                    br.close();

                    Result result = new Result(0, "Success");
                    uploadResult = new UploadResult(result, sb.toString(), latency);
                } else {
                    Result result = new Result(65538, "responseCode: " + responseCode+ ", responseMessage; " + huc.getResponseMessage());
                    uploadResult = new UploadResult(result, null, -1);
                }

                huc.disconnect();

            } catch (MalformedURLException e) {
                // URL and I/O problems map to 65539, state and memory problems to 65538.
                Result result = new Result(65539, "MalformedURLException");
                uploadResult = new UploadResult(result, null, -1);
                e.printStackTrace();
            } catch (IOException e) {
                Result result = new Result(65539, "IOException");
                uploadResult = new UploadResult(result, null, -1);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Result result = new Result(65538, "IllegalStateException");
                uploadResult = new UploadResult(result, null, -1);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Result result = new Result(65538, "OutOfMemoryError");
                uploadResult = new UploadResult(result, null, -1);
            }

            return uploadResult;
        }

        @Override
        protected void onPostExecute(UploadResult uploadResult) {
            // Runs on the main thread; a null result is not reported.
            if (listener != null && uploadResult != null) {
                Log.d(TAG, uploadResult.toString());

                listener.onReceive(uploadResult.result, uploadResult.response, uploadResult.latency);
            }
        }

        @Override
        protected void onCancelled(UploadResult aVoid) {
            // Delegates so that both cancellation paths report 131073 the same way.
            Log.d(TAG, "onCancelled");

            onCancelled();
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled");

            if (listener != null) {
                Result result = new Result(131073, "user canceled.");
                listener.onReceive(result, null, -1);
            }
        }

        public class UploadResult {
            /**
             * Carries the outcome, the raw response body (null on failure) and the latency (-1
             * when unknown).
             */
            Result result;
            String response;
            long latency;

            public UploadResult(Result result, String response, long latency) {
                this.result = result;
                this.response = response;
                this.latency = latency;
            }
        }

        /**
         * Part named "type" without its own Content-Type. Example: image/png becomes --boundary,
         * the Content-Disposition line, an empty line and then image/png, each ending in CRLF.
         */
        private String getTypeString(String contentType) {
            String result;
            String key = "type";

            result = "--" + boundary + "\r\n";
            result += "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n";
            result += contentType + "\r\n";

            return result;
        }

        /**
         * JSON form part: delimiter, Content-Disposition with the field name, Content-Type
         * application/json, an empty line, then the value and CRLF.
         */
        private String getParamString(String key, String value) {
            String result;

            result = "--" + boundary + "\r\n";
            result += "Content-Disposition: form-data; name=\"" + key + "\"\r\n";
            result += "Content-Type: application/json\r\n\r\n";
            result += value + "\r\n";

            return result;
        }

        /**
         * File part header that ends inside the open filename quote; doInBackground writes the
         * name as raw bytes and closes the quote.
         */
        private String getFileString(String fileName, String fileType) {
            String result;

            String type = "file";
            String contentType = "Content-Type:" + fileType + "\r\n";

            result = "--" + boundary + "\r\n" +
                    contentType +
                    "Content-Disposition: form-data; name=\"" + type + "\"; filename=\"";

            return result;
        }

        public interface UploadListener {
            /**
             * Receives the task's Result, the response body and the latency in milliseconds.
             */
            public void onReceive(Result result, String response, long latency);
        }
    }

}
