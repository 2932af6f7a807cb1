package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.standin.StandInServer;
import com.zalvovan.unity.NMGUnityPlayerActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionStartFailureTest {
    @Test
    public void signInWaitsForTheConstantsAndFailsWithoutThem() throws Exception {
        StandInServer server = StandIn.server();

        // Before createSession there is no session, and the host activity's lifecycle passes nothing on.
        ActivityController<NMGUnityPlayerActivity> controller = Robolectric.buildActivity(NMGUnityPlayerActivity.class).setup();
        assertNull(Session.getInstance());
        controller.pause().resume();
        // No requests reach the server while no session exists.
        assertTrue(server.requests.isEmpty());

        server.gmc2FailStatus = 500;
        Activity activity = StandIn.launch();
        assertTrue(Session.createSession(activity));
        // With gmc2FailStatus 500, createSession still succeeds but sign-in fails with -101101.
        assertEquals(-101101, signIn().getDetailCode());

        // The next sign-in starts the initialization again.
        server.gmc2FailStatus = 0;
        // Resetting the status to 0 lets a retried sign-in succeed without a new session.
        assertTrue(signIn().isSuccess());
    }

    /**
     * Blocks until the sign-in listener reports and returns its result.
     */
    private static Result signIn() throws Exception {
        final Result[] result = new Result[1];
        Session.getInstance().signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result r) {
                result[0] = r;
            }
        });
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }
}
