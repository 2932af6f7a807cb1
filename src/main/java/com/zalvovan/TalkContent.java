/*
 * Static facade over the TalkManager singleton for media content. A TalkContentListener is
 * registered, uploads are requested through execute with an action and a map, and results reach
 * the listener as an action code and a map. Each call logs its return value around the delegation.
 */
package com.zalvovan;

import com.zalvovan.talk.TalkManager;

import java.util.Map;

public class TalkContent {

    private static final String TAG = TalkContent.class.getCanonicalName();

    public interface TalkContentListener {
        int UPLOADED_MEDIA_FILE = 1;
        void onReceived(int action, Map<String, Object> map);
    }

    public interface Action {
        int UPLOAD_MEDIA_FILE = 1;
    }

    /**
     * Plain int codes; nothing in this class validates them.
     */
    public interface FileType {
        int IMAGE_PNG = 1;
        int IMAGE_JPEG = 2;
        int VIDEO_MP4 = 3;
    }

    public static boolean setTalkContentListener(TalkContentListener listener) {
        Log.APICalled("boolean TalkContent.setTalkContentListener()", "Parameters\nlistener : " + listener);

        boolean result = TalkManager.getInstance().setTalkContentListener(listener);

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("boolean TalkContent.setTalkContentListener()", resultString);

        return result;
    }

    public static boolean removeTalkContentListener() {
        Log.APICalled("boolean TalkConfiguration.removeTalkConfigurationListener()", null);

        boolean result = TalkManager.getInstance().removeTalkContentListener();

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("boolean TalkConfiguration.removeTalkConfigurationListener()", resultString);

        return result;
    }

    /**
     * The returned int is TalkManager.executeTalkContent's result, passed back unchanged; the map
     * is neither copied nor checked here.
     */
    public static int execute(int action, Map<String,Object> map) {
        Log.APICalled("int TalkContent.execute", "Parameters\naction : " + action + ", map : " + map);

        int result = TalkManager.getInstance().executeTalkContent(action, map);

        String resultString = "result : " + result;
        Log.d(TAG, resultString);
        Log.APIReturn("int TalkContent.execute", resultString);

        return result;
    }

}
