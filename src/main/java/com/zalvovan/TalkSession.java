/*
 * Static facade over the TalkManager singleton for the talk session lifecycle. A caller registers
 * a TalkSessionListener, then sends connect, disconnect, user-modify or state-query requests
 * through execute. Calls are logged around delegation and return TalkManager's values unchanged.
 */
package com.zalvovan;

import android.support.annotation.NonNull;

import com.zalvovan.talk.TalkManager;

import java.util.Map;

public class TalkSession {
    private static final String TAG = TalkSession.class.getCanonicalName();

    public interface TalkSessionListener {
        int CONNECTED = 1;
        int CONNECTED_FROM_ANOTHER_SESSION = 2;
        int DISCONNECTED = 3;
        int DISCONNECTED_FROM_ANOTHER_SESSION = 4;
        int CHANGED_STATE = 5;
        int MODIFIED_USER = 6;
        int MODIFIED_USER_BY_ANOTHER_SESSION = 7;

        void onReceived(int action, Map<String, Object> map);
    }

    public interface Action {
        int CONNECT = 1;
        int DISCONNECT = 3;
        int MODIFY_USER = 6;
        int GET_TALK_SESSION_STATE = 8;
    }

    /**
     * State values run from 1 to 4, with no 0 entry.
     */
    public interface TalkSessionState {
        int NONE = 1;
        int SESSION_CONNECTED = 2;
        int TALK_CONNECTED = 3;
        int SESSION_DISCONNECTED = 4;
    }

    /**
     * Reason codes are not contiguous: 0, 1 and 100.
     */
    public interface ChangedStateReason {
        int NORMAL = 0;
        int BANNED_BY_PACKET_RATE = 1;
        int RECEIVED_REGISTER_DEVICE = 100;
    }

    public static boolean setTalkSessionListener(@NonNull TalkSessionListener listener) {
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled("void TalkSession.setTalkSessionListener()", parameter);

        Log.d(TAG, parameter);

        boolean result = TalkManager.getInstance().setTalkSessionListener(listener);

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("void TalkSession.setTalkSessionListener()", resultString);

        return result;
    }

    public static boolean removeTalkSessionListener() {
        Log.APICalled("void TalkSession.removeTalkSessionListener()", null);
        boolean result = TalkManager.getInstance().removeTalkSessionListener();

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("void TalkSession.removeTalkSessionListener()", resultString);

        return result;
    }

    public static int execute(int action, @NonNull Map<String, Object> map) {
        Log.APICalled("int TalkSession.execute", "Parameters\naction : " + action + ", map : " + map);

        int result = TalkManager.getInstance().executeTalkSession(action, map);

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("int TalkSession.execute", resultString);

        return result;
    }
}
