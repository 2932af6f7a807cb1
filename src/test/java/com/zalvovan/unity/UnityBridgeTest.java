package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.StandIn;
import com.zalvovan.unity.log.NMGLogUnity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /** Waits for Unity's reply to handlerNum and returns it. */
    static JSONObject reply(final int handlerNum) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (String[] message : UnityPlayer.messages) {
                    JSONObject json = new JSONObject(message[2]);
                    if (json.getInt("handlerNum") == handlerNum) {
                        found[0] = json;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    @Test
    public void unityStartsTheSessionSignsInAndCallsTheKits() throws Exception {
        StandIn.launch();
        ActivityController<NMGUnityPlayerActivity> host = Robolectric.buildActivity(NMGUnityPlayerActivity.class).setup();
        assertTrue(NMGSessionUnity.nmg_session_createSession("NMGameObject"));
        NMGSessionUnity.nmg_session_signIn(1);
        JSONObject signIn = reply(1);
        assertEquals(0, signIn.getJSONObject("result").getInt("code"));
        assertEquals("NMGameObject", UnityPlayer.messages.get(0)[0]);
        assertEquals("Callback", UnityPlayer.messages.get(0)[1]);

        String playerId = NMGSessionUnity.nmg_session_getPlayerId();
        assertTrue(StandIn.server().players.containsKey(playerId));
        String encrypted = NMGCipherUnity.nmg_cipher_encrypt("hello unity", 1);
        assertNotEquals("hello unity", encrypted);
        assertEquals("hello unity", NMGCipherUnity.nmg_cipher_decrypt(encrypted, 1));
        assertTrue(new JSONObject(NMGSessionUnity.nmg_session_getCipherData(0)).has("secretKey"));
        assertEquals("teraorigin", NMGConfigurationUnity.nmg_configuration_getGameCode());

        NMGLogUnity.nmg_commonLog_getElements(2);
        assertTrue(reply(2).has("elements"));

        NMGAppEventsUnity.nmg_appEvents_setDeepLinkDelegate(3);
        host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmteraorigin://app.event.manager/open")));
        assertEquals("nmteraorigin://app.event.manager/open", reply(3).getString("uri"));
    }
}
