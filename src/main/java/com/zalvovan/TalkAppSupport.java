/*
 * Static facade over the TalkManager singleton for app-support requests. Callers register a
 * TalkAppSupportListener, then issue numbered requests through execute with a parameter map, and
 * each call is logged before and after delegation. The boolean and int returns are whatever
 * TalkManager reports; results sent later reach the listener as an action code plus a map.
 * SimpleTalkRoom is a record implementing TalkData that converts to and from JSON.
 */
package com.zalvovan;

import com.zalvovan.talk.TalkData;
import com.zalvovan.talk.TalkManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkAppSupport {
    private final static String TAG = TalkAppSupport.class.getCanonicalName();

    /**
     * Request codes for execute. There are no codes 2 or 3, and values 4 through 10 coincide with
     * the same-numbered constants in TalkAppSupportListener.
     */
    public interface Action {
        int REGISTER_DEVICE = 1;
        int REQUEST_SIMPLE_TALK_ROOMS = 4;
        int REQUEST_NOTICE_ROOM_INFO = 5;
        int REQUEST_NOTICE_MESSAGES = 6;
        int READ_NOTICE_MESSAGE = 7;
        int GET_CHATTING_PUSH_ON_OFF = 8;
        int SET_CHATTING_PUSH_ON_OFF = 9;
        int REQUEST_ONLINE_USERS = 10;
    }

    public interface TalkAppSupportListener {
        int REGISTERD_DEVICE = 1;
        int RECEIVED_REGISTER_DEVICE = 2;
        int RECEIVED_USER_ONLINE = 3;
        int RESPONSE_SIMPLE_TALK_ROOMS = 4;
        int RESPONSE_NOTICE_ROOM_INFO = 5;
        int RESPONSE_NOTICE_MESSAGES = 6;
        int READ_NOTICE_MESSAGE = 7;
        int GET_CHATTING_PUSH_ON_OFF = 8;
        int SET_CHATTING_PUSH_ON_OFF = 9;
        int RESPONSE_ONLINE_USERS = 10;

        void onReceived(int action, Map<String, Object> map);
    }

    /**
     * Returns TalkManager's own success flag unchanged; listener is not checked for null here.
     */
    public static boolean setTalkAppSupportListener(TalkAppSupportListener listener) {
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled("boolean TalkAppSupport.setTalkAppSupportListener()", parameter);

        boolean result = TalkManager.getInstance().setTalkAppSupportListener(listener);

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("boolean TalkAppSupport.setTalkAppSupportListener()", resultString);

        return result;

    }

    /**
     * Takes no argument; the boolean is TalkManager's removal result passed back as-is.
     */
    public static boolean removeTalkAppSupportListener() {
        Log.APICalled("boolean TalkAppSupport.removeTalkAppSupportListener()", null);

        boolean result = TalkManager.getInstance().removeTalkAppSupportListener();

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("boolean TalkAppSupport.removeTalkAppSupportListener()", resultString);

        return result;

    }

    /**
     * action is expected to be one of the Action constants. The map is passed as-is, and the
     * returned int comes straight from TalkManager.executeTalkAppSupport.
     */
    public static int execute(int action, Map<String, Object> map) {
        String parameter = "Parameters" + "\n" + "action : " + action + ", map : " + map;

        Log.APICalled("int TalkAppSupport.execute", parameter);
        Log.d(TAG, parameter);

        int result = TalkManager.getInstance().executeTalkAppSupport(action, map);

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("int TalkAppSupport.execute", resultString);

        return result;
    }

    /**
     * Holds a room ID and two long times, which default to null and 0 until set or read from JSON.
     */
    public static class SimpleTalkRoom implements TalkData {
        private Talk.TalkRoomID talkRoomID = null;
        private long latestUpdateTime = 0;
        private long joinTimestamp = 0;

        public SimpleTalkRoom() {
        }

        /**
         * Missing numeric keys read as 0 through optLong, and a missing or non-object TalkRoomID
         * leaves talkRoomID null. A null jsonObj gives the same state as the no-argument
         * constructor.
         */
        public SimpleTalkRoom(JSONObject jsonObj) {
            if (jsonObj != null) {
                JSONObject talkRoomIDObj = jsonObj.optJSONObject("TalkRoomID");
                if (talkRoomIDObj != null) {
                    this.talkRoomID = new Talk.TalkRoomID(talkRoomIDObj);
                }
                this.latestUpdateTime = jsonObj.optLong("LatestUpdateTime");
                this.joinTimestamp = jsonObj.optLong("JoinTimestamp");
            }
        }

        public Talk.TalkRoomID getTalkRoomID() {
            return this.talkRoomID;
        }

        public void setTalkRoomID(Talk.TalkRoomID talkRoomID) {
            this.talkRoomID = talkRoomID;
        }

        public long getLatestUpdateTime() {
            return this.latestUpdateTime;
        }

        public void setLatestUpdateTime(long time) {
            this.latestUpdateTime = time;
        }

        public long getJoinTimestamp() {
            return this.joinTimestamp;
        }

        public void setJoinTimestamp(long timestamp) {
            this.joinTimestamp = timestamp;
        }

        /**
         * Omits the TalkRoomID key when talkRoomID is null, so a round trip through the JSON
         * constructor restores null. A JSONException is printed and the partly filled object is
         * still returned.
         */
        public JSONObject toJSONObject() {
            JSONObject jObjects = new JSONObject();

            try {
                if (talkRoomID != null)
                    jObjects.put("TalkRoomID", this.talkRoomID.toJSONObject());
                jObjects.put("LatestUpdateTime", this.latestUpdateTime);
                jObjects.put("JoinTimestamp", this.joinTimestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jObjects;
        }


        @Override
        public String toString() {
            return "SimpleTalkRoom{" +
                    "talkRoomID=" + talkRoomID +
                    ", latestUpdateTime=" + latestUpdateTime +
                    ", joinTimestamp=" + joinTimestamp +
                    '}';
        }
    }

}
