/*
 * Installs or clears the AppEvents deep-link and reward listeners for a caller that identifies
 * itself by an integer handler number. Each callback is wrapped in an NMGMessage that carries that
 * number and is passed to NMGUnityPlayer.sendMessage.
 */
package com.zalvovan.unity;

import android.net.Uri;

import com.zalvovan.AppEvents;
import com.zalvovan.Log;

public class NMGAppEventsUnity {
    private static final String TAG = NMGAppEventsUnity.class.getSimpleName();
    public static void nmg_appEvents_setDeepLinkDelegate(final int handlerNum) {
        Log.i(TAG, "nmg_appEvents_setDeepLinkDelegate");
        // A handler number of 0 clears the listener instead of installing one, so 0 cannot serve
        // as a real handler.
        if (handlerNum == 0) {
            AppEvents.setDeepLinkListener(null);
            return;
        }

        AppEvents.setDeepLinkListener(new AppEvents.DeepLinkListener() {
            @Override
            public void onDeepLink(Uri uri) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("uri", uri.toString());
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    public static void nmg_appEvents_setRewardDelegate(final int handlerNum) {
        Log.i(TAG, "nmg_appEvents_setRewardDelegate");
        if (handlerNum == 0) {
            AppEvents.setRewardListener(null);
            return;
        }
        AppEvents.setRewardListener(new AppEvents.RewardListener() {
            @Override
            public void onRewarded() {
                // The reward message carries only the handler number and adds no payload keys.
                NMGMessage message = new NMGMessage(handlerNum);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }
}
