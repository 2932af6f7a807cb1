/*
 * Provides the public entry point of a chat SDK module and the data types it exchanges. execute,
 * setTalkListener and removeTalkListener each log the call, hand the work to the TalkManager
 * singleton, log its result and return it unchanged. The nested classes hold messages, users,
 * sessions, rooms, room IDs, room options, per-user room state and failure reports. Each of them
 * can be built from a JSONObject and written back with toJSONObject, and nested members are parsed
 * and serialized through the matching nested class. The integer constant interfaces give the codes
 * for actions, listener events, notice, message, content, transmit and room types.
 * getISO2LanguageCode supplies the language tag that every new TalkMessage starts with.
 */
package com.zalvovan;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.talk.TalkData;
import com.zalvovan.talk.TalkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 채팅 SDK module API
 */
public class Talk {

    /**
     * The full class name is the tag for every Log.d call in this class, so these lines can be
     * filtered by that name.
     */
    private static final String TAG = Talk.class.getName();

    /**
     * for NoticeMessage
     */
    public interface NoticeType {
        /**
         * 게임 모든 사용자에게 전송
         */
        int GAME = 0;
        /**
         * 월드 모든 사용자에게 전송
         */
        int WORLD = 1;
        /**
         * 방 사용자에게 전송
         */
        int ROOM = 2;
        /**
         * 채널셋 사용자에게 전송
         */
        int CHANNEL_SET = 3;
        /**
         * 채널 사용자에게 전송
         */
        int CHANNEL = 4;
        /**
         * 플레이어 ID 사용자에게 전송
         */
        int PLAYER_IDS = 5;
        /**
         * 캐릭터 ID 사용자에게 전송
         */
        int CHARACTER_IDS = 6;
    }

    /**
     * for Talk.execute(int action, Map<String, Object> params)
     */
    public interface Action {
        /**
         * 채팅방 생성
         */
        int CREATE = 1;
        /**
         * 채팅방 입장
         */
        int JOIN = 3;
        /**
         * 채팅방 퇴장
         */
        int LEAVE = 5;
        /**
         * 채팅 메시지 전송
         */
        int SEND_MESSAGE = 7;
        /**
         * 가입된 채팅방의 아이디 목록 리스팅
         */
        int REQUEST_JOINED_TALK_ROOM_IDS = 10;
        /**
         * 채팅방 리스팅
         */
        int REQUEST_TALK_ROOMS = 11;
        /**
         * 채팅 메시지 리스팅
         */
        int REQUEST_TALK_MESSAGES = 12;
        /**
         * 채팅방 속성 변경(방제 및 extra_data)
         */
        int MODIFY_TALK_ROOM = 13;
        /**
         * 나의 채팅방 정보 변경
         */
        int MODIFY_TALK_ROOM_MY_INFO = 15;
        /**
         * 플레이어/캐릭터 초대
         */
        int INVITE = 16;
        /**
         * 초대에 대한 응답
         */
        int INVITE_RESPOND = 18;
        /**
         * 채팅 메시지 검색
         */
        int SEARCH_MESSAGES = 20;
    }

    /**
     * Run the Talk functions
     * @param action Function type
     * @param params Parameters of Function
     */
    public static int execute(final int action, final Map<String, Object> params) {
        // Both log lines build their text by string concatenation, which renders the map through
        // its toString. Every key and value in params therefore shows up in the logs, and a null
        // map shows up as the word null.
        Log.APICalled("int Talk.execute", "Parameters\n" + "action : " + action + ", " + "map : " + params);
        Log.d(TAG, "Parameters\n" + "action : " + action + ", " + "map : " + params);
        // The action code and map go through untouched. The returned int comes from
        // TalkManager.executeTalk, and this method gives it back as is, so its meaning is set by
        // TalkManager and not here.
        int result = TalkManager.getInstance().executeTalk(action, params);
        Log.d(TAG, "result : " + result);
        // The result is logged twice, like the parameters: once through Log.d under TAG and once
        // through Log.APIReturn with the same signature label that APICalled used.
        Log.APIReturn("int Talk.execute", "result : " + result);
        return result;
    }

    /**
     * 채팅 메시지 정보 object
     */
    public static class TalkMessage implements TalkData {

        /**
         * for messageType of TalkMessage
         */
        public interface MessageType {
            /**
             * 일반 채팅 메시지
             */
            int CHATTING = 0;
            /**
             * 채팅 입장 알림 메시지
             */
            int JOIN = 1;
            /**
             * 채팅 퇴장 알림 메시지
             */
            int LEAVE = 2;
            /**
             * 대화 초대 알림 메시지
             */
            int INVITATION = 3;
            /**
             * 일반 공지 알림 메시지
             */
            int NOTICE = 4;
        }

        /**
         * for contentType of TalkMessage
         */
        public interface ContentType {
            /**
             * 일반 텍스트 메시지
             */
            int TEXT = 0;
            /**
             * 사진 메시지
             */
            int PHOTO = 1;
            /**
             * 동영상 메시지
             */
            int VIDEO = 2;
            /**
             * 음원 메시지
             */
            int AUDIO = 3;
            /**
             * 일반 파일/문서 메시지
             */
            int FILE = 4;
            /**
             * 딥링크 메시지
             */
            int DEEP_LINK = 5;
            /**
             * 이모지 메시지
             */
            int EMOJI = 6;
            /**
             * 웹링크 메시지
             */
            int WEB_LINK = 7;
            /**
             * 스티커 메시지
             */
            int STICKER = 8;
            /**
             * 임의로 정의된 JSON 형태의 메시지
             */
            int JSON = 99;
        }

        /**
         * Stays null unless setTalkUser is called or the parsed JSON holds a TalkUser object,
         * which is why getUser is marked Nullable.
         */
        private TalkUser talkUser = null;
        /**
         * Read from and written under the Index key. Its value comes from the data source; nothing
         * here assigns or increments it.
         */
        private long index = 0;
        private String payload = "";
        private String extraData = "";
        private int messageType = 0;
        private int contentType = 0;
        /**
         * The initializer runs for both constructors, so a message starts with the device language
         * from getISO2LanguageCode. The JSON constructor then overwrites it with the Lang value.
         */
        private String lang = getISO2LanguageCode();
        private long timestamp = 0;
        /**
         * Kept next to payload as a separate string with its own OriginPayload key, and serialized
         * under the same non-empty rule.
         */
        private String originPayload = "";
        /**
         * Defaults to false, and the JSON constructor also yields false when IsBlocked is missing,
         * because optBoolean falls back to false.
         */
        private boolean isBlocked = false;

        /**
         * Leaves every field at its initializer: empty strings, zero numbers, no user, not
         * blocked, and the current device language tag.
         */
        public TalkMessage() {

        }

        /**
         * A null jsonObject keeps all defaults. Otherwise each field is read with an opt accessor,
         * so a missing key gives 0, an empty string or false instead of throwing a JSONException.
         */
        public TalkMessage(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.index = jsonObject.optLong("Index");
                this.payload = jsonObject.optString("Payload");
                this.originPayload = jsonObject.optString("OriginPayload");
                this.extraData = jsonObject.optString("ExtraData");
                this.messageType = jsonObject.optInt("MessageType");
                this.contentType = jsonObject.optInt("ContentType");
                // A missing Lang key gives an empty string here. That replaces the device language
                // set by the field initializer, so parsed messages never fall back to the local
                // language.
                this.lang = jsonObject.optString("Lang");
                this.timestamp = jsonObject.optLong("Timestamp");

                // The user is parsed only when TalkUser maps to a JSON object. Any other value, or
                // no key, leaves talkUser null.
                JSONObject userJsonObject = jsonObject.optJSONObject("TalkUser");
                if (userJsonObject != null) {
                    this.talkUser = new TalkUser(userJsonObject);
                }
                this.isBlocked = jsonObject.optBoolean("IsBlocked");
            }
        }

        /**
         * 메시지 발신 사용자 정보
         */
        @Nullable
        public TalkUser getUser() {
            return this.talkUser;
        }

        public void setTalkUser(TalkUser user) {
            this.talkUser = user;
        }

        /**
         * 채팅 메시지 인덱스
         */
        public long getIndex() {
            return index;
        }

        public void setIndex(long index) {
            this.index = index;
        }

        /**
         * 다른 사용자에게 전송되는 메시지 내용
         */
        @NonNull
        public String getPayload() {
            return payload;
        }

        /**
         * NonNull is only an annotation and nothing checks it at run time. A null stored here is
         * treated as empty by toJSONObject, which then leaves the Payload key out.
         */
        public void setPayload(@NonNull String payload) {
            this.payload = payload;
        }

        /**
         * 게임에서 전달하고자 하는 추가 데이터
         */
        @NonNull
        public String getExtraData() {
            return extraData;
        }

        public void setExtraData(@NonNull String extraData) {
            this.extraData = extraData;
        }

        /**
         * 메시지 타입
         */
        public int getMessageType() {
            return messageType;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        /**
         * 콘텐츠 타입
         */
        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        /**
         * 메시지 언어 ISO 639-1 code
         */
        @NonNull
        public String getLang() {
            return lang;
        }

        /**
         * Passing an empty string makes toJSONObject omit Lang. A message read back from that JSON
         * then also has an empty lang, not the device language.
         */
        public void setLang(@NonNull String lang) {
            this.lang = lang;
        }

        /**
         * 메시지 전달 시간(utc_timestamp)
         */
        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * 다른 사용자에게 전송되는 원본 메시지 내용
         */
        @NonNull
        public String getOriginPayload() {
            return originPayload;
        }

        public void setOriginPayload(@NonNull String originPayload) {
            this.originPayload = originPayload;
        }

        /**
         * 이 메시지가 차단되었는지 여부
         *
         * 반환 값
         * true : 차단된 메시지
         * false : 정상 메시지
         */
        public boolean isBlocked() {
            return isBlocked;
        }

        public void setBlocked(boolean blocked) {
            isBlocked = blocked;
        }

        /**
         * The nested user is rendered through TalkUser.toString, which includes its session lists.
         * Logging a message therefore prints the full payload and the sender's session data.
         */
        @Override
        public String toString() {
            return "TalkMessage{" +
                    "messageType=" + messageType +
                    ", contentType=" + contentType +
                    ", payload='" + payload + '\'' +
                    ", originPayload='" + originPayload + '\'' +
                    ", extraData='" + extraData + '\'' +
                    ", lang='" + lang + '\'' +
                    ", index=" + index +
                    ", timestamp=" + timestamp +
                    ", talkUser=" + talkUser +
                    ", isBlocked=" + isBlocked +
                    '}';
        }

        /**
         * Index, MessageType, ContentType, Timestamp and IsBlocked are always written. The four
         * strings are written only when non-empty, and the user only when present. A key left out
         * here is read back by the JSON constructor as an empty string or null, which matches what
         * was skipped.
         */
        @Override
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Index", index);
                jsonObject.put("MessageType", messageType);
                jsonObject.put("ContentType", contentType);

                // TextUtils.isEmpty is true for null as well as for a zero-length string, so both
                // cases leave the key out rather than writing an empty or null value.
                if (!TextUtils.isEmpty(payload)) {
                    jsonObject.put("Payload", payload);
                }

                if (!TextUtils.isEmpty(originPayload)) {
                    jsonObject.put("OriginPayload", originPayload);
                }

                if (!TextUtils.isEmpty(extraData)) {
                    jsonObject.put("ExtraData", extraData);
                }

                if (!TextUtils.isEmpty(lang)) {
                    jsonObject.put("Lang", lang);
                }

                jsonObject.put("Timestamp", timestamp);

                if (talkUser != null) {
                    // The user is serialized by TalkUser.toJSONObject, which always writes all of
                    // its keys, including empty session arrays.
                    jsonObject.put("TalkUser", talkUser.toJSONObject());
                }

                jsonObject.put("IsBlocked", isBlocked);
            } catch (JSONException e) {
                // A JSONException stops the remaining puts, and the object built so far is still
                // returned. Callers get a partial object rather than an exception.
                e.printStackTrace();
            }

            return jsonObject;
        }
    }

    /**
     * 사용자와 그 사용자의 행동에 따라 달라질 수 있는 정보
     */
    public static class TalkUser implements TalkData {

        /**
         * for type of TalkUser
         */
        public interface UserType {
            /**
             * 보통 사용자
             */
            int NORMAL = 0;
            /**
             * 관리자
             */
            int ADMIN = 1;
        }

        /**
         * Part of the equality key, together with characterID.
         */
        private String playerID = "";
        private String characterID = "";
        /**
         * Always replaced by the JSON constructor with a freshly built list. When SessionIDList is
         * missing it becomes an empty list, not the previous contents.
         */
        private List<String> sessionIDList = new ArrayList<>();
        private int type = 0;
        private String extraData = "";
        private String gameCode = "";
        /**
         * Replaced by the JSON constructor only when SessionInfoList is an array. Otherwise this
         * initial empty list stays.
         */
        private List<TalkSessionInfo> sessionInfoList = new ArrayList<>();

        /**
         * All strings start empty, type starts at 0 (UserType.NORMAL), and both lists start empty.
         */
        public TalkUser() {

        }

        /**
         * A null jsonObject keeps the defaults. Missing strings become empty and a missing Type
         * becomes 0.
         */
        public TalkUser(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.playerID = jsonObject.optString("PlayerID");
                this.characterID = jsonObject.optString("CharacterID");

                // A key that is absent or not an array gives null here, and the loop is then
                // skipped.
                JSONArray optJSONArray = jsonObject.optJSONArray("SessionIDList");

                List<String> sessionIDList = new ArrayList<>();
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        String optString = optJSONArray.optString(i);
                        // Empty entries are dropped, so an array of "a", "", "b" produces a list
                        // holding a and b only. A list read from JSON never contains empty IDs.
                        if (!TextUtils.isEmpty(optString)) {
                            sessionIDList.add(optString);
                        }
                    }
                }
                this.sessionIDList = sessionIDList;

                this.type = jsonObject.optInt("Type");
                this.extraData = jsonObject.optString("ExtraData");
                this.gameCode = jsonObject.optString("GameCode");

                // Elements that are not JSON objects are skipped. Each remaining object becomes a
                // TalkSessionInfo through its own JSON constructor.
                JSONArray sessionInfoJSONArray = jsonObject.optJSONArray("SessionInfoList");
                List<TalkSessionInfo> talkSessionInfoList = new ArrayList<>();
                if (sessionInfoJSONArray != null) {
                    for (int i = 0; i < sessionInfoJSONArray.length(); i++) {
                        JSONObject sessionInfoJSONObject = sessionInfoJSONArray.optJSONObject(i);
                        if (sessionInfoJSONObject != null) {
                            talkSessionInfoList.add(new TalkSessionInfo(sessionInfoJSONObject));
                        }
                    }
                    // The assignment sits inside the array check, unlike sessionIDList above. A
                    // missing key therefore keeps the list set by the field initializer.
                    this.sessionInfoList = talkSessionInfoList;
                }

            }
        }

        /**
         * 플레이어명
         */
        public String getPlayerID() {
            return playerID;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        /**
         * 캐릭터명
         */
        public String getCharacterID() {
            return characterID;
        }

        public void setCharacterID(String characterID) {
            this.characterID = characterID;
        }

        /**
         * 게임 client session-id 리스트
         */
        public List<String> getSessionIDList() {
            // Returns the stored list itself, so changes a caller makes to it show up in this user
            // and in later toJSONObject output.
            return sessionIDList;
        }

        /**
         * Stores the reference as given. A null list is allowed and is serialized as an empty
         * array.
         */
        public void setSessionIDList(List<String> sessionIDList) {
            this.sessionIDList = sessionIDList;
        }

        /**
         * 사용자 타입 정보
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * 부가정보
         */
        public String getExtraData() {
            return extraData;
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

        /**
         * 게임코드
         */
        public String getGameCode() {
            return gameCode;
        }

        public void setGameCode(String gameCode) {
            this.gameCode = gameCode;
        }

        /**
         * 세션 정보 리스트
         */
        public List<TalkSessionInfo> getSessionInfoList() {
            return sessionInfoList;
        }

        public void setSessionInfoList(List<TalkSessionInfo> sessionInfoList) {
            this.sessionInfoList = sessionInfoList;
        }

        @Override
        public String toString() {
            return "TalkUser{" +
                    "playerID='" + playerID + '\'' +
                    ", characterID='" + characterID + '\'' +
                    ", sessionIDList=" + sessionIDList +
                    ", type=" + type +
                    ", extraData='" + extraData + '\'' +
                    ", gameCode='" + gameCode + '\'' +
                    ", sessionInfoList=" + sessionInfoList +
                    '}';
        }

        /**
         * Two users are equal when playerID followed by characterID concatenate to the same
         * string. type, extraData, gameCode and both session lists are ignored. Null, or any
         * object that is not a TalkUser, compares unequal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null) {
                if (obj instanceof TalkUser) {
                    TalkUser user = (TalkUser) obj;
                    return (this.playerID + this.characterID).equals(user.getPlayerID() + user.getCharacterID());
                }
            }
            return false;
        }

        /**
         * Unlike TalkMessage, every key is written whether its value is empty or not. Null or
         * empty lists both become empty JSON arrays, so SessionIDList and SessionInfoList are
         * always present.
         */
        @Override
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json's put removes a key when the value is null. A string field set to null
                // through its setter is therefore missing from the output rather than written as
                // null.
                jsonObject.put("PlayerID", playerID);
                jsonObject.put("CharacterID", characterID);

                JSONArray sessionIDListJSONArray = new JSONArray();
                if (sessionIDList != null) {
                    if (sessionIDList.size() > 0) {
                        for (String sessionID : sessionIDList) {
                            sessionIDListJSONArray.put(sessionID);
                        }
                    }
                }
                jsonObject.put("SessionIDList", sessionIDListJSONArray);

                jsonObject.put("Type", type);
                jsonObject.put("ExtraData", extraData);
                jsonObject.put("GameCode", gameCode);

                JSONArray sessionInfoListJSONArray = new JSONArray();
                if (sessionInfoList != null) {
                    if (sessionInfoList.size() > 0) {
                        // Each element is dereferenced to call toJSONObject, so the list must not
                        // contain null entries.
                        for (TalkSessionInfo sessionInfo : sessionInfoList) {
                            sessionInfoListJSONArray.put(sessionInfo.toJSONObject());
                        }
                    }
                }
                jsonObject.put("SessionInfoList", sessionInfoListJSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }

    /**
     * 채팅 사용자 세션 정보
     */
    public static class TalkSessionInfo implements TalkData {

        public TalkSessionInfo() {

        }

        /**
         * A null jsonObject keeps the empty-string defaults. Missing keys also become empty
         * strings through optString.
         */
        public TalkSessionInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.gameCode = jsonObject.optString("GameCode");
                this.playerID = jsonObject.optString("PlayerID");
                this.characterID = jsonObject.optString("CharacterID");
                this.sessionID = jsonObject.optString("SessionID");
                this.worldID = jsonObject.optString("WorldID");
            }
        }

        /**
         * These fields are declared below the constructors, but Java runs field initializers
         * before any constructor body. The parsed values are therefore not reset to empty strings
         * afterwards.
         */
        private String gameCode = "";
        private String playerID = "";
        private String characterID = "";
        private String sessionID = "";
        private String worldID = "";

        /**
         * 게임코드
         */
        public String getGameCode() {
            return gameCode;
        }

        public void setGameCode(String gameCode) {
            this.gameCode = gameCode;
        }

        /**
         * 플레이어 ID
         */
        public String getPlayerID() {
            return playerID;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        /**
         * 캐릭터 ID
         */
        public String getCharacterID() {
            return characterID;
        }

        public void setCharacterID(String characterID) {
            this.characterID = characterID;
        }

        /**
         * 세션 ID
         */
        public String getSessionID() {
            return sessionID;
        }

        public void setSessionID(String sessionID) {
            this.sessionID = sessionID;
        }

        /**
         * 세션의 게임 월드 정보(게임서버 코드와 무관하다.)
         */
        public String getWorldID() {
            return worldID;
        }

        public void setWorldID(String worldID) {
            this.worldID = worldID;
        }

        /**
         * All five keys are always written, with no emptiness check. An empty field round-trips as
         * an empty string.
         */
        @Override
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("GameCode", gameCode);
                jsonObject.put("PlayerID", playerID);
                jsonObject.put("CharacterID", characterID);
                jsonObject.put("SessionID", sessionID);
                jsonObject.put("WorldID", worldID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return "TalkSessionInfo{" +
                    "gameCode='" + gameCode + '\'' +
                    ", playerID='" + playerID + '\'' +
                    ", characterID='" + characterID + '\'' +
                    ", sessionID='" + sessionID + '\'' +
                    ", worldID='" + worldID + '\'' +
                    '}';
        }
    }

    /**
     * 메시지 전달 타입
     *
     * for the transmitType of TalkRoom
     */
    public interface TransmitType {
        /**
         * 게임 클라이언트의 sender, receiver 파라미터를 캐릭터 아이디로 간주한다.
         */
        int CHARACTER_ID = 0;
        /**
         * 게임 클라이언트의 sender, receiver 파라미터를 플레이어 아이디로 간주한다.
         */
        int PLAYER_ID = 1;
    }

    /**
     * 채팅방 타입
     *
     * for type of TalkRoomID
     */
    public interface RoomType {
        /**
         * 전체 유저가 참여할 수 있는 방
         */
        int ALL = 0;
        /**
         * 길드원들이 참여할 수 있는 방
         */
        int GUILD = 1;
        /**
         * 파티원들이 참여할 수 있는 방
         */
        int PARTY = 2;
        /**
         * 대화에 초대된 유저들이 참여할 수 있는 방
         */
        int PRIVATE = 3;
    }

    /**
     * 채팅방 정보
     */
    public static class TalkRoom implements TalkData {

        /**
         * 채팅방 사용 옵션
         */
        public static class TalkRoomOption implements TalkData {

            /**
             * saveJoinInfo, saveMessage, useNotification and usePush start false, and canJoin
             * starts true.
             */
            private boolean saveJoinInfo = false;
            private boolean saveMessage = false;
            private boolean useNotification = false;
            private boolean canJoin = true;
            private boolean usePush = false;

            public TalkRoomOption() {

            }

            /**
             * Every flag is read with optBoolean, which returns false for a missing key or a value
             * it cannot take as a boolean.
             */
            public TalkRoomOption(JSONObject jsonObject) {
                if (jsonObject != null) {
                    this.saveJoinInfo = jsonObject.optBoolean("SaveJoinInfo");
                    this.saveMessage = jsonObject.optBoolean("SaveMessage");
                    this.useNotification = jsonObject.optBoolean("UseNotification");
                    // A missing CanJoin gives false here. An option parsed from JSON without that
                    // key therefore differs from one made with the no-argument constructor, where
                    // canJoin is true.
                    this.canJoin = jsonObject.optBoolean("CanJoin");
                    this.usePush = jsonObject.optBoolean("UsePush");
                }
            }

            /**
             * 채팅방 사용자의 채팅방 입장/퇴장 시각을 기록할 것인지 결정한다.
             */
            public boolean isSaveJoinInfo() {
                return saveJoinInfo;
            }

            public void setSaveJoinInfo(boolean saveJoinInfo) {
                this.saveJoinInfo = saveJoinInfo;
            }

            /**
             * 메시지를 DB에 저장할 것인지를 결정한다.
             */
            public boolean isSaveMessage() {
                return saveMessage;
            }

            public void setSaveMessage(boolean saveMessage) {
                this.saveMessage = saveMessage;
            }

            /**
             * 매크로 감지룰을 사용할 것인지를 결정한다.
             */
            public boolean isUseNotification() {
                return useNotification;
            }

            public void setUseNotification(boolean useNotification) {
                this.useNotification = useNotification;
            }

            /**
             * 새로운 유저가 들어올 수 있는지 결정한다.
             */
            public boolean isCanJoin() {
                return canJoin;
            }

            public void setCanJoin(boolean canJoin) {
                this.canJoin = canJoin;
            }

            /**
             * 푸시 기능을 사용할 것인지를 결정한다.
             */
            public boolean isUsePush() {
                return usePush;
            }

            public void setUsePush(boolean usePush) {
                this.usePush = usePush;
            }

            @Override
            public String toString() {
                return "TalkRoomOption{" +
                        "saveJoinInfo=" + saveJoinInfo +
                        ", saveMessage=" + saveMessage +
                        ", useNotification=" + useNotification +
                        ", canJoin=" + canJoin +
                        ", usePush=" + usePush +
                        '}';
            }

            /**
             * All five flags are always written, so feeding this output to the JSON constructor
             * restores the same values, canJoin included.
             */
            @Override
            public JSONObject toJSONObject() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("SaveJoinInfo", saveJoinInfo);
                    jsonObject.put("SaveMessage", saveMessage);
                    jsonObject.put("UseNotification", useNotification);
                    jsonObject.put("CanJoin", canJoin);
                    jsonObject.put("UsePush", usePush);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }

        /**
         * 유저에 따라 달라지는 정보
         */
        public static class MyInfo implements TalkData {

            /**
             * None of the fields has an initializer, so a MyInfo from the no-argument constructor
             * holds Java defaults: 0 for the longs and false for receivePush.
             */
            private long lastReadMessageIndex;
            private boolean receivePush;
            private long unreadMessageCount;
            private long joinMessageIndex;
            private long joinTimestamp;

            public MyInfo() {

            }

            /**
             * Each value is read with an opt accessor, so missing keys become 0 or false, the same
             * as the defaults.
             */
            public MyInfo(JSONObject jsonObject) {
                if (jsonObject != null) {
                    this.lastReadMessageIndex = jsonObject.optLong("LastReadMessageIndex");
                    this.receivePush = jsonObject.optBoolean("ReceivePush");
                    this.unreadMessageCount = jsonObject.optLong("UnreadMessageCount");
                    this.joinMessageIndex = jsonObject.optLong("JoinMessageIndex");
                    this.joinTimestamp = jsonObject.optLong("JoinTimestamp");
                }
            }

            /**
             * 사용자가 채팅방에서 마지막으로 읽은 메시지 인덱스
             */
            public long getLastReadMessageIndex() {
                return lastReadMessageIndex;
            }

            public void setLastReadMessageIndex(long lastReadMessageIndex) {
                this.lastReadMessageIndex = lastReadMessageIndex;
            }

            /**
             * 채팅방 입장 후 받은 메시지 수신 여부 상태
             */
            public boolean isReceivePush() {
                return receivePush;
            }

            public void setReceivePush(boolean receivePush) {
                this.receivePush = receivePush;
            }

            /**
             * 사용자가 채팅방에 읽지 않은 메시지 갯수
             */
            public long getUnreadMessageCount() {
                return unreadMessageCount;
            }

            public void setUnreadMessageCount(long unreadMessageCount) {
                this.unreadMessageCount = unreadMessageCount;
            }

            /**
             * 사용자가 처음 채팅방에 참여했을 때 방에서 마지막으로 읽은 메시지 인덱스
             */
            public long getJoinMessageIndex() {
                return joinMessageIndex;
            }

            public void setJoinMessageIndex(long joinMessageIndex) {
                this.joinMessageIndex = joinMessageIndex;
            }

            /**
             * 사용자가 처음 채팅방에 참여했을 때 타임스탬프
             */
            public long getJoinTimestamp() {
                return joinTimestamp;
            }

            public void setJoinTimestamp(long joinTimestamp) {
                this.joinTimestamp = joinTimestamp;
            }

            @Override
            public String toString() {
                return "MyInfo{" +
                        "lastReadMessageIndex=" + lastReadMessageIndex +
                        ", receivePush=" + receivePush +
                        ", unreadMessageCount=" + unreadMessageCount +
                        ", joinMessageIndex=" + joinMessageIndex +
                        ", joinTimestamp=" + joinTimestamp +
                        '}';
            }

            /**
             * Every field is always written, so an object read back from this output holds
             * identical values.
             */
            @Override
            public JSONObject toJSONObject() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("LastReadMessageIndex", lastReadMessageIndex);
                    jsonObject.put("ReceivePush", receivePush);
                    jsonObject.put("UnreadMessageCount", unreadMessageCount);
                    jsonObject.put("JoinMessageIndex", joinMessageIndex);
                    jsonObject.put("JoinTimestamp", joinTimestamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }

        /**
         * The nested objects talkRoomID, lastTalkMessage, talkRoomOption and myInfo start null and
         * stay that way until set.
         */
        public TalkRoom() {

        }

        /**
         * A null jsonObject keeps the defaults. Each nested object is built only when its key
         * holds a JSON object; otherwise the matching field stays null, so callers of those
         * getters must be ready for null.
         */
        public TalkRoom(JSONObject jsonObject) {
            if (jsonObject != null) {
                JSONObject talkRoomIDJSONObject = jsonObject.optJSONObject("TalkRoomID");
                if (talkRoomIDJSONObject != null) {
                    this.talkRoomID = new TalkRoomID(talkRoomIDJSONObject);
                }

                this.roomType = jsonObject.optInt("RoomType");
                this.roomName = jsonObject.optString("RoomName");

                // The member list is replaced only when JoinedMemberList is an array, and elements
                // that are not objects are skipped. A missing key keeps the initial empty list.
                JSONArray jsonArray = jsonObject.optJSONArray("JoinedMemberList");
                if (jsonArray != null) {
                    List<TalkUser> talkUsers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject userJSONObject = jsonArray.optJSONObject(i);
                        if (userJSONObject != null) {
                            talkUsers.add(new TalkUser(userJSONObject));
                        }
                    }
                    this.joinedMemberList = talkUsers;
                }

                this.maxUserCount = jsonObject.optInt("MaxUserCount");
                this.worldID = jsonObject.optString("WorldID");
                this.transmitType = jsonObject.optInt("TransmitType");
                this.extraData = jsonObject.optString("ExtraData");

                JSONObject messageJSONObject = jsonObject.optJSONObject("LastTalkMessage");
                if (messageJSONObject != null) {
                    this.lastTalkMessage = new TalkMessage(messageJSONObject);
                }

                // The JSON key is Option, not TalkRoomOption, and toJSONObject writes the same key
                // so that output parses back.
                JSONObject optionObject = jsonObject.optJSONObject("Option");
                if (optionObject != null) {
                    this.talkRoomOption = new TalkRoomOption(optionObject);
                }

                JSONObject myInfoObject = jsonObject.optJSONObject("MyInfo");
                if (myInfoObject != null) {
                    this.myInfo = new MyInfo(myInfoObject);
                }

                this.createTimestamp = jsonObject.optLong("CreateTimestamp");
            }
        }

        /**
         * These fields are declared after the constructors, but their initializers still run
         * before either constructor body, so the parsed values survive.
         */
        private TalkRoomID talkRoomID = null;
        private int roomType = 0;
        private String roomName = "";
        /**
         * Holds the list passed to setJoinedMemberList by reference. It may be set to null, and
         * toJSONObject then leaves JoinedMemberList out.
         */
        private List<TalkUser> joinedMemberList = new ArrayList<>();
        private int maxUserCount = 0;
        private String worldID = "";
        private int transmitType = 0;
        private String extraData = "";
        private TalkMessage lastTalkMessage = null;
        private TalkRoomOption talkRoomOption = null;
        private MyInfo myInfo = null;
        private long createTimestamp = 0;

        /**
         * 생성하고자 하는 채팅방 ID
         */
        public TalkRoomID getTalkRoomID() {
            return this.talkRoomID;
        }

        public void setTalkRoomID(TalkRoomID talkRoomID) {
            this.talkRoomID = talkRoomID;
        }

        /**
         * 채팅방 타입
         */
        public int getRoomType() {
            return roomType;
        }

        public void setRoomType(int roomType) {
            this.roomType = roomType;
        }

        /**
         * 채팅방 이름
         */
        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        /**
         * 참여 멤버 정보 리스트
         */
        public List<TalkUser> getJoinedMemberList() {
            // Returns the live list, so adding or removing members through it changes this room
            // directly.
            return joinedMemberList;
        }

        public void setJoinedMemberList(List<TalkUser> joinedMemberList) {
            this.joinedMemberList = joinedMemberList;
        }

        /**
         * 참여 가능한 최대 인원 수
         */
        public int getMaxUserCount() {
            return maxUserCount;
        }

        public void setMaxUserCount(int maxUserCount) {
            this.maxUserCount = maxUserCount;
        }

        /**
         * 세션의 게임 월드 정보
         */
        public String getWorldID() {
            return worldID;
        }

        public void setWorldID(String worldID) {
            this.worldID = worldID;
        }

        /**
         * (PlayerID, CharacterID)전송 방식 타입
         */
        public int getTransmitType() {
            return transmitType;
        }

        public void setTransmitType(int transmitType) {
            this.transmitType = transmitType;
        }

        /**
         * 부가 정보
         */
        public String getExtraData() {
            return extraData;
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

        /**
         * 마지막 채팅 메시지 정보
         */
        public TalkMessage getLastTalkMessage() {
            return lastTalkMessage;
        }

        public void setLastTalkMessage(TalkMessage lastTalkMessage) {
            this.lastTalkMessage = lastTalkMessage;
        }

        /**
         * 채팅방 옵션
         */
        public TalkRoomOption getTalkRoomOption() {
            return talkRoomOption;
        }

        public void setTalkRoomOption(TalkRoomOption talkRoomOption) {
            this.talkRoomOption = talkRoomOption;
        }

        /**
         * 사용자가 채팅방에서 가지고 있는 정보
         */
        public MyInfo getMyInfo() {
            return myInfo;
        }

        public void setMyInfo(MyInfo myInfo) {
            this.myInfo = myInfo;
        }

        /**
         * 채팅방 생성 타임스탬프
         */
        public long getCreateTimestamp() {
            return createTimestamp;
        }

        public void setCreateTimestamp(long createTimestamp) {
            this.createTimestamp = createTimestamp;
        }

        @Override
        public String toString() {
            return "TalkRoom{" +
                    "talkRoomID=" + talkRoomID +
                    ", roomType=" + roomType +
                    ", roomName='" + roomName + '\'' +
                    ", joinedMemberList=" + joinedMemberList +
                    ", maxUserCount=" + maxUserCount +
                    ", worldID='" + worldID + '\'' +
                    ", transmitType=" + transmitType +
                    ", extraData='" + extraData + '\'' +
                    ", lastTalkMessage=" + lastTalkMessage +
                    ", talkRoomOption=" + talkRoomOption +
                    ", myInfo=" + myInfo +
                    ", createTimestamp=" + createTimestamp +
                    '}';
        }

        /**
         * Plain fields and CreateTimestamp are always written. The four nested objects are written
         * only when non-null, and each one is serialized by its own toJSONObject.
         */
        @Override
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("RoomType", roomType);
                jsonObject.put("RoomName", roomName);

                // A null list leaves the key out, while an empty list writes an empty array. Null
                // entries inside the list are skipped rather than dereferenced.
                if (joinedMemberList != null) {
                    JSONArray talkUserJSONArray = new JSONArray();
                    for (TalkUser talkUser : joinedMemberList) {
                        if (talkUser != null) {
                            talkUserJSONArray.put(talkUser.toJSONObject());
                        }
                    }
                    jsonObject.put("JoinedMemberList", talkUserJSONArray);
                }

                jsonObject.put("MaxUserCount", maxUserCount);
                jsonObject.put("WorldID", worldID);
                jsonObject.put("TransmitType", transmitType);
                jsonObject.put("ExtraData", extraData);

                if (lastTalkMessage != null) {
                    jsonObject.put("LastTalkMessage", lastTalkMessage.toJSONObject());
                }

                if (talkRoomID != null) {
                    // Written under TalkRoomID, which is the key the JSON constructor reads back.
                    jsonObject.put("TalkRoomID", talkRoomID.toJSONObject());
                }

                if (talkRoomOption != null) {
                    jsonObject.put("Option", talkRoomOption.toJSONObject());
                }

                if (myInfo != null) {
                    jsonObject.put("MyInfo", myInfo.toJSONObject());
                }

                jsonObject.put("CreateTimestamp", createTimestamp);

            } catch (JSONException e) {
                // As in the other serializers, an exception stops the remaining puts and the
                // partial object is returned.
                e.printStackTrace();
            }

            return jsonObject;
        }
    }

    /**
     * 채팅방 식별 ID
     */
    public static class TalkRoomID implements TalkData {

        /**
         * Read from RoomTag and written back under RoomTag. gameCode uses GameCode the same way.
         */
        private String roomTag = "";
        private String gameCode = "";

        public TalkRoomID() {

        }

        /**
         * A null jsonObject keeps empty strings, and missing keys also give empty strings.
         */
        public TalkRoomID(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.roomTag = jsonObject.optString("RoomTag");
                this.gameCode = jsonObject.optString("GameCode");
            }
        }

        /**
         * 채팅방을 구분하기 위한 태그 값
         */
        public String getRoomTag() {
            return roomTag;
        }

        public void setRoomTag(String roomTag) {
            this.roomTag = roomTag;
        }

        /**
         * 채팅방이 생성된 게임 코드
         */
        public String getGameCode() {
            return gameCode;
        }

        public void setGameCode(String gameCode) {
            this.gameCode = gameCode;
        }

        /**
         * Both keys are always written, even when empty.
         */
        @Override
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("RoomTag", roomTag);
                jsonObject.put("GameCode", gameCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return "TalkRoomID{" +
                    "roomTag='" + roomTag + '\'' +
                    ", gameCode='" + gameCode + '\'' +
                    '}';
        }
    }

    /**
     * 채팅방 생성 실패 정보
     */
    public static class FailedTalkRoomID implements TalkData {

        /**
         * No initializer, so this stays null until set or parsed from a TalkRoomID object.
         */
        private TalkRoomID talkRoomID;
        /**
         * 실패 원인
         */
        private int reason;

        public FailedTalkRoomID() {

        }

        /**
         * The nested ID is built only when TalkRoomID maps to a JSON object. Reason is read with
         * optInt, which defaults to 0.
         */
        public FailedTalkRoomID(JSONObject jsonObject) {
            if (jsonObject != null) {
                JSONObject talkRoomIDJSONObject = jsonObject.optJSONObject("TalkRoomID");
                if (talkRoomIDJSONObject != null) {
                    this.talkRoomID = new TalkRoomID(talkRoomIDJSONObject);
                }
                this.reason = jsonObject.optInt("Reason");
            }
        }

        /**
         * 방 생성에 실패된 ID
         */
        public TalkRoomID getTalkRoomID() {
            return talkRoomID;
        }

        public void setTalkRoomID(TalkRoomID talkRoomID) {
            this.talkRoomID = talkRoomID;
        }

        public int getReason() {
            return reason;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }

        /**
         * TalkRoomID is nested only when present. Reason is always written, as 0 when it was never
         * set.
         */
        @Override
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (talkRoomID != null) {
                    jsonObject.put("TalkRoomID", talkRoomID.toJSONObject());
                }
                jsonObject.put("Reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return "failedTalkRoomID{" +
                    "talkRoomID=" + talkRoomID +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * 채팅방 초대 실패 정보
     */
    public static class FailedTalkUser implements TalkData {

        /**
         * Null until set or parsed from a TalkUser object.
         */
        private TalkUser talkUser;
        /**
         * 실패 원인
         */
        private int reason;

        public FailedTalkUser() {

        }

        /**
         * Mirrors FailedTalkRoomID: the nested user is built only from a JSON object, and Reason
         * falls back to 0.
         */
        public FailedTalkUser(JSONObject jsonObject) {

            if (jsonObject != null) {
                JSONObject userJsonObject = jsonObject.optJSONObject("TalkUser");
                if (userJsonObject != null) {
                    this.talkUser = new TalkUser(userJsonObject);
                }
                this.reason = jsonObject.optInt("Reason");
            }
        }

        /**
         * 초대가 실패된 사용자 정보
         */
        public TalkUser getTalkUser() {
            return talkUser;
        }

        public void setTalkUser(TalkUser talkUser) {
            this.talkUser = talkUser;
        }

        public int getReason() {
            return reason;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "FailedTalkUser{" +
                    "talkUser=" + talkUser +
                    ", reason=" + reason +
                    '}';
        }

        /**
         * TalkUser is nested only when present, through TalkUser.toJSONObject. Reason is always
         * written.
         */
        @Override
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (talkUser != null) {
                    jsonObject.put("TalkUser", talkUser.toJSONObject());
                }
                jsonObject.put("Reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Builds a language tag from the default Locale each time it is called, so a change of locale
     * affects messages created afterwards. For example, en_US gives en, zh_TW gives zh-Hant, zh_CN
     * or zh_HK give zh-Hans, and Indonesian reported as in gives id.
     */
    public static String getISO2LanguageCode() {

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        String code = language;

        // Locale.CHINESE.getLanguage() is zh, so every Chinese locale takes this branch whatever
        // its country.
        if (Locale.CHINESE.getLanguage().equalsIgnoreCase(language)) {
            String country = locale.getCountry();
            String countryTw = Locale.TRADITIONAL_CHINESE.getCountry();

            // Only a country equal to TRADITIONAL_CHINESE's country, TW, picks the traditional
            // script. Any other country, including none, falls to zh-Hans.
            if (countryTw.equalsIgnoreCase(country)) {
                code = "zh-Hant";
            } else {
                code = "zh-Hans";
            }
        } else if (language.equals("in")) {
            code = "id";
        }

        return code;
    }


    /**
     * TalkListener 등록
     * @param listener TalkListener 등록
     * @return 등록 여부
     */
    public static boolean setTalkListener(TalkListener listener) {

        // The listener is written into the log text through its toString. Registration itself is
        // done by TalkManager, whose boolean is returned unchanged.
        Log.APICalled("boolean Talk.setTalkListener()", "Parameters\n" + "listener : " + listener);
        boolean result = TalkManager.getInstance().setTalkListener(listener);
        Log.d(TAG, "result : " + result);
        Log.APIReturn("boolean Talk.setTalkListener()", "result : " + result);
        return result;
    }

    /**
     * TalkListener 해제
     * @return 해제 성공 여부
     */
    public static boolean removeTalkListener() {
        // No parameters are logged, so null is passed as the parameter text.
        Log.APICalled("boolean Talk.removeTalkListener()", null);
        boolean result = TalkManager.getInstance().removeTalkListener();
        Log.d(TAG, "result : " + result);
        Log.APIReturn("boolean Talk.removeTalkListener()", "result : " + result);
        return result;
    }

    /**
     * Each Action value has a listener code with the same number for the outcome of that request:
     * CREATE and CREATED are 1, SEND_MESSAGE and SENT are 7, SEARCH_MESSAGES and SEARCHED_MESSAGES
     * are 20. The remaining codes 2, 4, 6, 8, 9, 14, 17 and 19 are the RECEIVED_ events.
     */
    public interface TalkListener {

        /**
         * for the TalkListener.onReceived(int eventCode, Map<String, Object> params)
         */
        int CREATED = 1;
        int RECEIVED_CREATED = 2;
        /**
         * Matches Action.JOIN. RECEIVED_JOINED takes the next number, 4, as CREATED 1 and
         * RECEIVED_CREATED 2 do.
         */
        int JOINED = 3;
        int RECEIVED_JOINED = 4;
        int LEAVED = 5;
        int RECEIVED_LEAVED = 6;
        int SENT = 7;
        int RECEIVED_TALK_MESSAGE = 8;
        /**
         * No Action has this number, and NoticeType gives the target scopes a notice can carry.
         */
        int RECEIVED_NOTICE_MESSAGE = 9;
        /**
         * Codes 10 to 12 share their numbers with the three listing actions in Action.
         */
        int RESPONSE_JOINED_TALK_ROOM_IDS = 10;
        int RESPONSE_TALK_ROOMS = 11;
        int RESPONSE_TALK_MESSAGES = 12;
        int MODIFIED_TALK_ROOM = 13;
        int RECEIVED_MODIFIED_TALK_ROOM = 14;
        /**
         * Matches Action.MODIFY_TALK_ROOM_MY_INFO. Unlike MODIFIED_TALK_ROOM at 13, which is
         * followed by RECEIVED_MODIFIED_TALK_ROOM at 14, this code has no RECEIVED_ counterpart.
         */
        int MODIFIED_TALK_ROOM_MY_INFO = 15;
        int INVITED = 16;
        int RECEIVED_INVITE = 17;
        int INVITE_RESPONDED = 18;
        int RECEIVED_INVITE_RESPOND = 19;
        /**
         * The highest code. It pairs with Action.SEARCH_MESSAGES, which is also 20.
         */
        int SEARCHED_MESSAGES = 20;

        /**
         * 채팅 이벤트를 알림
         * @param eventCode 이벤트 코드
         * @param params 이벤트 파라미터
         */
        void onReceived(int eventCode, Map<String, Object> params);
    }

}
