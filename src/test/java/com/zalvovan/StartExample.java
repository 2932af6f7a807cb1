package com.zalvovan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.standin.StandInServer;
import com.zalvovan.unity.NMGCouponUnity;
import com.zalvovan.unity.NMGSessionUnity;
import com.zalvovan.unity.NMGTalkSessionUnity;
import com.zalvovan.unity.NMGTCPSessionUnity;
import com.zalvovan.unity.NMGUIViewUnity;
import com.zalvovan.unity.NMGUnityPlayerActivity;
import com.zalvovan.unity.log.NMGLogUnity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the host's part only. It starts the stand-in server, launches the Unity host
 * activity as Android would, and calls the Unity bridge as Unity's C# side would; UnityPlayer prints
 * every reply. Run by name: mvn -B -q test -Dtest=StartExample -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // This server is its own, not StandIn's shared one, and it is stopped at the end of the
        // test.
        StandInServer server = new StandInServer().start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.VIBRATE", "android.permission.WAKE_LOCK");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Firebase messaging, which can't be had here, would have stored the device's push registration id.
        app.getSharedPreferences("FcmRefreshedToken", Context.MODE_PRIVATE).edit()
                .putString("fcmRegistrationId", "example-registration-id").commit();
        Robolectric.buildActivity(NMGUnityPlayerActivity.class).setup();

        // Unity's C# side: point the SDK at the server, create the session, sign in, then use a few kits.
        Configuration.setGMC2Url(server.gmc2Url());
        System.out.println("createSession: " + NMGSessionUnity.nmg_session_createSession("NMGameObject"));
        // The TCP listener is set before sign-in, because sign-in connects the TCP session by
        // itself and that reply arrives as handler 2.
        NMGTCPSessionUnity.nmg_tcpsession_setTCPSessionListener(2);
        // Handler numbers are chosen by the caller. Every reply Unity gets carries its handlerNum,
        // which is what waitForReplies counts.
        NMGSessionUnity.nmg_session_signIn(1);
        waitForReplies(1, 1);
        waitForReplies(2, 1);
        System.out.println("playerId: " + NMGSessionUnity.nmg_session_getPlayerId());
        NMGLogUnity.nmg_commonLog_getElements(3);
        waitForReplies(3, 1);
        NMGUIViewUnity.nmg_uiview_show(NMGCouponUnity.nmg_coupon_get_location(), 4);
        waitForReplies(4, 1);
        NMGTalkSessionUnity.nmg_talkSession_setTalkSessionListener(5);
        NMGTalkSessionUnity.nmg_talksession_execute(TalkSession.Action.CONNECT, "{}");
        // After CONNECT, the test waits for two replies on talk-session handler 5.
        waitForReplies(5, 2);
        server.stop();
    }

    /** Runs the main looper until Unity got `count` replies for the handler number (10 s at most). */
    private static void waitForReplies(int handlerNum, int count) throws Exception {
        // Unlike StandIn.await, this returns quietly on timeout, so the example keeps going and
        // prints what did arrive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            int replies = 0;
            for (String[] message : UnityPlayer.messages) {
                if ("Callback".equals(message[1]) && new JSONObject(message[2]).optInt("handlerNum") == handlerNum) {
                    replies++;
                }
            }
            if (replies >= count) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
