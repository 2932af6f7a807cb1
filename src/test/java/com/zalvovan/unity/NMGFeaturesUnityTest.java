package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvovan.StandIn;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NMGFeaturesUnityTest {
    @Test
    public void profileAndPushBridgesAnswerUnity() throws Exception {
        // The tag calls below need a signed-in player. The random suffix keeps the tag from
        // matching one left by an earlier run.
        StandIn.signIn();
        String tag = "unity-" + UUID.randomUUID();
        NMGProfileUnity.nmg_profile_setPlayerIDTag(tag, 9101);
        assertEquals(0, StandIn.unityReply(9101).getJSONObject("result").getInt("code"));
        NMGProfileUnity.nmg_profile_requestMyPlayerIDTag(9102);
        assertTrue(StandIn.unityReply(9102).getJSONArray("tagList").toString().contains(tag));

        // Reading reply 9103 before asking for the list makes the list hold notification 42's new
        // setting.
        NMGPushUnity.nmg_push_setUseLocalPushNotification(false, 42, 9103);
        StandIn.unityReply(9103);
        NMGPushUnity.nmg_push_getUseLocalPushNotificationList(9104);
        JSONObject use = StandIn.unityReply(9104).getJSONArray("usePushList").getJSONObject(0);
        assertEquals(42, use.getInt("notificationId"));
        assertEquals(false, use.getBoolean("isUse"));
    }
}
