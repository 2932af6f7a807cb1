package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.StandIn;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NMGFeaturesUnityTest {
    /** Waits for the reply Unity gets for a handler number. */
    private static JSONObject reply(final int handlerNum) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        StandIn.await(() -> {
            for (String[] message : UnityPlayer.messages) {
                JSONObject json = new JSONObject(message[2]);
                if (json.optInt("handlerNum") == handlerNum) {
                    found[0] = json;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void profileAndPushBridgesAnswerUnity() throws Exception {
        StandIn.signIn();
        String tag = "unity-" + UUID.randomUUID();
        NMGProfileUnity.nmg_profile_setPlayerIDTag(tag, 9101);
        assertEquals(0, reply(9101).getJSONObject("result").getInt("code"));
        NMGProfileUnity.nmg_profile_requestMyPlayerIDTag(9102);
        assertTrue(reply(9102).getJSONArray("tagList").toString().contains(tag));

        NMGPushUnity.nmg_push_setUseLocalPushNotification(false, 42, 9103);
        reply(9103);
        NMGPushUnity.nmg_push_getUseLocalPushNotificationList(9104);
        JSONObject use = reply(9104).getJSONArray("usePushList").getJSONObject(0);
        assertEquals(42, use.getInt("notificationId"));
        assertEquals(false, use.getBoolean("isUse"));
    }
}
