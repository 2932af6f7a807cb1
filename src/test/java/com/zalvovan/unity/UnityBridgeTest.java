package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.StandIn;
import com.zalvovan.unity.log.NMGLogUnity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the session, cipher, configuration, log and app-event bridges the way Unity does, with
 * NMGUnityPlayerActivity as host.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    @Test
    public void unityStartsTheSessionSignsInAndCallsTheKits() throws Exception {
        StandIn.launch();
        // The controller is kept so the deep link can later be delivered to this activity with
        // newIntent.
        ActivityController<NMGUnityPlayerActivity> host = Robolectric.buildActivity(NMGUnityPlayerActivity.class).setup();
        assertTrue(NMGSessionUnity.nmg_session_createSession("NMGameObject"));
        NMGSessionUnity.nmg_session_signIn(1);
        JSONObject signIn = StandIn.unityReply(1);
        assertEquals(0, signIn.getJSONObject("result").getInt("code"));
        boolean toGameObject = false;
        // The sign-in reply must go to the GameObject named at createSession. message[0] is the
        // receiver and message[2] the payload.
        for (String[] message : UnityPlayer.messages) {
            toGameObject |= "NMGameObject".equals(message[0]) && message[2].equals(signIn.toString());
        }
        assertTrue(toGameObject);

        String playerId = NMGSessionUnity.nmg_session_getPlayerId();
        assertTrue(StandIn.server().players.containsKey(playerId));
        // Decrypting with the same second argument must give the text back. Differing output shows
        // it was actually changed.
        String encrypted = NMGCipherUnity.nmg_cipher_encrypt("hello unity", 1);
        assertNotEquals("hello unity", encrypted);
        assertEquals("hello unity", NMGCipherUnity.nmg_cipher_decrypt(encrypted, 1));
        assertTrue(new JSONObject(NMGSessionUnity.nmg_session_getCipherData(0)).has("secretKey"));
        assertEquals("teraorigin", NMGConfigurationUnity.nmg_configuration_getGameCode());

        NMGLogUnity.nmg_commonLog_getElements(2);
        assertTrue(StandIn.unityReply(2).has("elements"));

        NMGAppEventsUnity.nmg_appEvents_setDeepLinkDelegate(3);
        // The reply to listener 3 carries the whole URI as it was received.
        host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmteraorigin://app.event.manager/open")));
        assertEquals("nmteraorigin://app.event.manager/open", StandIn.unityReply(3).getString("uri"));
    }
}
