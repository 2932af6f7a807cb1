package com.zalvovan;

import android.support.annotation.NonNull;

import com.zalvovan.talk.TalkData;
import com.zalvovan.talk.TalkManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChannelTalk 클래스는 채널 임의의 토피에 메시지를 보내고, 받을 수 있도록 합니다.
 * class 정의
 *
 * Name : ChannelTalk
 *
 */
public class ChannelTalk {

    private static final String TAG = ChannelTalk.class.getName();

    /**
     * ChannelTalk ChannelRoomID
     * ChannelTalk에서 대화 채널을 나타내기위해 사용하는 ChannelID.
     *
     */
    public static class ChannelTalkRoomID implements TalkData
    {
        // 월드 ID
        private @NonNull String worldID = "";

        // 월드 태그
        private @NonNull String roomTag = "";

        // 월드 채널 번호
        private int channelNumber = 0;

        public ChannelTalkRoomID()
        {
        }

        public ChannelTalkRoomID(JSONObject json)
        {
            if (json != null)
            {
                this.worldID = json.optString("WorldID");
                this.roomTag = json.optString("RoomTag");
                this.channelNumber = json.optInt("ChannelNumber");
            }
        }

        @NonNull
        public String getWorldID()
        {
            return this.worldID;
        }

        public void setWorldID(@NonNull String worldID)
        {
            this.worldID = worldID;
        }

        @NonNull
        public String getRoomTag()
        {
            return this.roomTag;
        }

        public void setRoomTag(@NonNull String roomTag)
        {
            this.roomTag = roomTag;
        }

        public int getChannelNumber()
        {
            return this.channelNumber;
        }

        public void setChannelNumber(int channelNumber)
        {
            this.channelNumber = channelNumber;
        }

        @Override
        public String toString()
        {
            return "ChannelTalkRoomID{" +
                    "worldID='" + worldID + '\'' +
                    ", roomTag='" + roomTag + '\'' +
                    ", channelNumber=" + channelNumber +
                    '}';
        }

        @Override
        public JSONObject toJSONObject()
        {
            JSONObject jsonValue = new JSONObject();
            try
            {
                jsonValue.put("WorldID", this.worldID);
                jsonValue.put("RoomTag", this.roomTag);
                jsonValue.put("ChannelNumber", this.channelNumber);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return jsonValue;
        }
    }

    /// <summary>
    /// ChannelTalk 액션
    /// 어떠한 액션을 행할지 요청<br>
    /// </summary>
    public interface Action
    {
        // 유저가 특정 대화 채널에 입장을 요청
        int JOIN = 1;
        // 유저가 특정 대화 채널에서 퇴장을 요청
        int LEAVE = 3;
        // 전송할 메시지
        int SEND_MESSAGE = 5;
        // 입장가능한 대화 채널 목록을 요청
        int REQUEST_JOINED_CHANNEL_TALK_ROOMS = 7;
    }

    /// <summary>
    /// ChannelTalk 핸들러
    /// 콜백을 받을 핸들러<br>
    /// </summary>
    public interface ChannelTalkListener
    {
        // 유저가 특정 대화 채널에 입장<br>
        int JOINED = Action.JOIN;
        // 대화 채널에 입장한 유저의 정보 제공<br>
        int RECEIVED_JOINED = 2;
        // 유저가 특정 대화 채널에서 퇴장<br>
        int LEAVED = Action.LEAVE;
        // 대화 채널에서 퇴장한 유저의 정보 제공<br>
        int RECEIVED_LEAVED = 4;
        // 메시지 또는 커맨드 전송
        int SENT = Action.SEND_MESSAGE;
        // 대화 채널 메시지 또는 커맨드
        int RECEIVED_CHANNEL_TALK_MESSAGE = 6;
        // 유저가 입장할 수 있는 월드 ID, 태그, 채널 번호 제공.<br>
        int RESPONSE_JOINED_CHANNEL_TALK_ROOMS = Action.REQUEST_JOINED_CHANNEL_TALK_ROOMS;

        /**
         * ChannelTalk의 콜백을 받습니다.
         *
         * @param type 콜백에 대한 타입
         * @param param 콜백에 대한 파라미터(타입에 따라 서로 다른 값)
         * @see ChannelTalk#setChannelTalkListener(ChannelTalkListener)
         */
        void onReceived(int type, Map<String, Object> param);
    }

    /**
     * ChannelTalk 콜백을 받을 핸들러를 설정합니다.
     *
     * @param handler {@link ChannelTalkListener} Interface
     *
     * @see ChannelTalk#removeChannelTalkListener()
     */
    public static boolean setChannelTalkListener(ChannelTalkListener handler)
    {
        Log.APICalled("boolean ChannelTalk.setChannelTalkListener()", "Parameters" + "\n" +
                     "listener : " + handler);

        boolean result = TalkManager.getInstance().setChannelTalkListener(handler);

        Log.d(TAG, "result : " + result);

        Log.APIReturn("boolean ChannelTalk.setChannelTalkListener()", "result : " + result);

        return result;
    }

    /**
     * 핸들러를 삭제합니다.
     *
     * @see ChannelTalk#setChannelTalkListener(ChannelTalkListener)
     */
    public static boolean removeChannelTalkListener()
    {
        Log.APICalled("boolean ChannelTalk.removeChannelTalkListener()", null);

        boolean result = TalkManager.getInstance().removeChannelTalkListener();

        Log.d(TAG, "result : " + result);

        Log.APIReturn("boolean ChannelTalk.removeChannelTalkListener()", "result : " + result);

        return result;
    }

    /**
     * ChannelTalk API를 호출합니다.
     *
     * @param action ChannelTalk.Action에 대한 int값 정의한 변수
     * {@link Action#JOIN}<br>
     * {@link Action#LEAVE}<br>
     * {@link Action#SEND_MESSAGE}<br>
     * {@link Action#REQUEST_JOINED_CHANNEL_TALK_ROOMS}<br>
     * @param param 파라미터로 전달할 값
     * @return ReturnCode
     *
     * @see Action
     */
    public static int execute(int action, Map<String, Object> param)
    {
        String log = "Parameters" + "\n" +
                "action : " + action + ", map : " + param;

        Log.APICalled("int ChannelTalk.execute", log);
        Log.d(TAG, log);

        int result = TalkManager.getInstance().executeChannelTalk(action, param);

        log = "result : " + result;
        Log.d(TAG, log);

        Log.APIReturn("int ChannelTalk.execute", log);

        return result;
    }
}
