package com.zalvovan;

import android.support.annotation.NonNull;

import com.zalvovan.talk.TalkManager;

import java.util.Map;

public class WorldTalk {
    private static final String TAG = WorldTalk.class.getCanonicalName();

    public interface Action {
        /**
         * action 값: 메세지 전송
         */
        int SEND_MESSAGE = 1;
    }

    public interface WorldTalkListener {
        /**
         * WorldTalk 이벤트: 메세지가 전송되었다
         */
        int SENT = 1;

        /**
         * WorldTalk 이벤트: 대화를 수신했다
         */
        int RECEIVED_WORLD_TALK_MESSAGE = 2;

        /**
         * WorldTalk 메세지 콜백
         *
         * @param action 이벤트 값
         * @param param  이벤트 데이터
         */
        void onReceived(int action, Map<String, Object> param);
    }

    /**
     * WorldTalk 콜백 Listener 설정
     *
     * @param listener
     * @return 등록 성공 여부
     */
    public static boolean setWorldTalkListener(WorldTalkListener listener) {
        String debugMsg = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("boolean WorldTalk.setWorldTalkListener()", debugMsg);
        boolean result = TalkManager.getInstance().setWorldTalkListener(listener);
        String resultDebugMsg = "result : " + result;
        Log.d(TAG, resultDebugMsg);
        Log.APIReturn("boolean WorldTalk.setWorldTalkListener()", resultDebugMsg);
        return result;
    }

    /**
     * WorldTalk 콜백 Listener 삭제
     *
     * @return 삭제 성공 여부
     */
    public static boolean removeWorldTalkListener() {
        Log.APICalled("boolean WorldTalk.removeWorldTalkListener()", null);
        boolean result = TalkManager.getInstance().removeWorldTalkListener();
        String resultDebugMsg = "result : " + result;
        Log.d(TAG, resultDebugMsg);
        Log.APIReturn("boolean WorldTalk.removeWorldTalkListener()", resultDebugMsg);
        return result;
    }

    /**
     * WorldTalk action 실행
     *
     * @param action 실행하고자 하는 action
     * @param param  action 에 필요한 데이터
     * @return 실행 결과
     */
    @SuppressWarnings("WeakerAccess")
    public static int execute(int action, @NonNull Map<String, Object> param) {
        String debugMsg = "Parameters\n"
                + "action : " + action + ", "
                + "map : " + param;
        Log.APICalled("int WorldTalk.execute", debugMsg);
        Log.d(TAG, debugMsg);
        int result = TalkManager.getInstance().executeWorldTalk(action, param);
        String resultDebugMsg = "result : " + result;
        Log.d(TAG, resultDebugMsg);
        Log.APIReturn("int WorldTalk.execute", resultDebugMsg);
        return result;
    }

}
