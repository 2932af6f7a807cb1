package com.zalvovan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.standin.StandInServer;
import com.zalvovan.unity.NMGUnityPlayerActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: one stand-in server for the whole run, the SDK pointed at it, and a signed-in session.
 */
public final class StandIn {
    /**
     * Started on first use and shared by all tests in the JVM. Nothing here stops it.
     */
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() throws Exception {
        // Sends Robolectric's log output to stdout, so SDK logs appear in the test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        if (server == null) {
            server = new StandInServer().start();
        }
        // Set on every call, not only at start, so each test points Configuration at the running
        // server again.
        Configuration.setGMC2Url(server.gmc2Url());
        return server;
    }

    /** Launches the Unity host activity, as Android would, with the manifest's permissions granted. */
    public static Activity launch() throws Exception {
        server();
        // Permissions are granted before the activity is built, so the SDK sees them from the
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.VIBRATE", "android.permission.WAKE_LOCK");
        // A fixed ANDROID_ID, which SessionTest compares with Util.getNMDeviceKey.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60718");
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(NMGUnityPlayerActivity.class).setup().get();
    }

    /** Starts the SDK on a new activity and signs the player in. */
    public static Activity signIn() throws Exception {
        Activity activity = launch();
        assertTrue(Session.createSession(activity));
        // A one-element array lets the anonymous listener hand its result out.
        final Result[] result = new Result[1];
        Session.getInstance().signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result r) {
                result[0] = r;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        // If sign-in fails, the Result's text becomes the assertion message.
        assertTrue(result[0].toString(), result[0].isSuccess());
        return activity;
    }

    /** Waits for the reply that Unity's C# side gets for a handler number. */
    public static JSONObject unityReply(final int handlerNum) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // All messages are rescanned on each poll. If several match the handler number,
                // the last one is kept.
                for (String[] message : UnityPlayer.messages) {
                    if ("Callback".equals(message[1]) && new JSONObject(message[2]).optInt("handlerNum") == handlerNum) {
                        found[0] = new JSONObject(message[2]);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed once. Each round runs every due main-looper task, then sleeps 10
        // ms so worker threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
