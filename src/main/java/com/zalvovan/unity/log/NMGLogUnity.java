/*
 * Bridges CommonLog callbacks to Unity. Each method takes a handler number from the Unity side
 * and, when it is non-zero, registers a listener that posts an NMGMessage tagged with that number
 * through NMGUnityPlayer. A handler number of 0 passes null to CommonLog instead, so no message is
 * sent.
 */
package com.zalvovan.unity.log;

import com.zalvovan.Log;
import com.zalvovan.log.CommonLog;
import com.zalvovan.unity.NMGMessage;
import com.zalvovan.unity.NMGUnityPlayer;

public class NMGLogUnity {
    private static final String TAG = NMGLogUnity.class.getSimpleName();
    public static final String VERSION = "1.0.0.4000";


    /**
     * Each update sends an NMGMessage with no payload, so the Unity side can tell these events
     * apart only by handlerNum.
     */
    public static void nmg_commonLog_setCommonLogUpdateEventDelegate(final int handlerNum) {
        Log.i(TAG, "nmg_commonLog_setCommonLogUpdateEventDelegate");
        if (0 == handlerNum) {
            CommonLog.setCommonLogEventListener(null);
        } else {
            CommonLog.setCommonLogEventListener(
                    new CommonLog.CommonLogEventListener() {
                        @Override
                        public void onUpdated() {
                            NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum));
                        }
                    }
            );
        }
    }

    public static void nmg_commonLog_getElements(final int handlerNum) {
        Log.i(TAG, "nmg_commonLog_getElements");
        if (0 == handlerNum) {
            CommonLog.getElements(null);
        } else {
            CommonLog.getElements(
                    new CommonLog.ElementListener() {
                        @Override
                        public void onGetElements(String elements) {
                            NMGMessage message = new NMGMessage(handlerNum);
                            // The elements string is forwarded unchanged under the key "elements".
                            message.put("elements", elements);
                            NMGUnityPlayer.sendMessage(message);
                        }
                    }
            );
        }
    }
}
