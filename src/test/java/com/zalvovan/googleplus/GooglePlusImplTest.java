package com.zalvovan.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalvovan.GooglePlus;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManagerTest;
import com.zalvovan.standin.ChannelStandIn;
import com.zalvovan.standin.StandInServer;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Google Play Games through the GooglePlus façade and as a channel; Google's sign-in screen is answered by the test. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusImplTest {
    /**
     * An array so the anonymous listener can write to it. awaitResult waits for non-null, so it
     * must be cleared before it is reused.
     */
    private final Result[] result = new Result[1];

    private final GooglePlus.AuthenticateListener authenticated = new GooglePlus.AuthenticateListener() {
        @Override
        public void onAuthenticated(Result r) {
            result[0] = r;
        }
    };

    /** The player leaves Google's sign-in screen, having picked this account (or none). */
    static void answerSignIn(GoogleSignInAccount account) {
        Activity activity = ActivityManager.getInstance().getActivity();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : GoogleSignIn.signInResult(account));
    }

    Result awaitResult() throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    @Test
    public void authenticateFailsUnsignedAndMapsTheSignedInAccount() throws Exception {
        Session session = ChannelManagerTest.newPlayer();
        GooglePlus.authenticate(authenticated);
        answerSignIn(null);
        // A cancelled sign-in reports detail code 4.
        assertEquals(4, awaitResult().getDetailCode());

        String id = UUID.randomUUID().toString();
        // Cleared so awaitResult waits for the second authenticate rather than returning the first
        // result.
        result[0] = null;
        GooglePlus.authenticate(authenticated);
        answerSignIn(new GoogleSignInAccount(id, "Alice", "code-" + id));
        assertTrue(awaitResult().toString(), result[0].isSuccess());
        // ChannelStandIn maps Google ids with a "g" prefix, so "g" + id must point to this player.
        assertEquals(session.getPlayerID(), ChannelStandIn.googleMappings.get("g" + id));

        final GooglePlus.GooglePlusProfile[] profile = new GooglePlus.GooglePlusProfile[1];
        GooglePlus.requestMyProfile(new GooglePlus.RequestMyProfileListener() {
            @Override
            public void onReceived(Result r, GooglePlus.GooglePlusProfile p) {
                assertTrue(r.isSuccess());
                profile[0] = p;
            }
        });
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile[0] != null;
            }
        });
        assertEquals("g" + id, profile[0].getGooglePlusID());
        assertEquals("Alice", profile[0].getNickname());
        assertEquals(session.getPlayerID(), profile[0].getPlayerID());

        GooglePlus.requestFriends(new GooglePlus.RequestFriendsListener() {
            @Override
            public void onReceived(Result r, List<GooglePlus.GooglePlusProfile> app, List<GooglePlus.GooglePlusProfile> all) {
                result[0] = r;
            }
        });
        assertEquals(196611, awaitResult().getCode());
        assertNull(GooglePlus.getConnectionHint());
    }

    @Test
    public void connectsAsAChannelAndDisconnects() throws Exception {
        StandInServer server = StandIn.server();
        Session session = ChannelManagerTest.newPlayer();
        String id = UUID.randomUUID().toString();
        // The code has to be mapped before the sign-in is answered, since the connect checks it
        // then.
        ChannelStandIn.tokens.put("code-" + id, "g" + id); // Google's check of the server auth code

        ChannelManagerTest.Reply connect = new ChannelManagerTest.Reply();
        session.connectToChannel(GooglePlus.CHANNEL_NAME, connect);
        answerSignIn(new GoogleSignInAccount(id, "Bob", "code-" + id));
        assertTrue(connect.await().toString(), connect.result.isSuccess());
        assertEquals("g" + id, server.players.get(session.getPlayerID()).getString("googleKey"));

        ChannelManagerTest.Reply disconnect = new ChannelManagerTest.Reply();
        session.disconnectFromChannel(GooglePlus.CHANNEL_NAME, disconnect);
        assertTrue(disconnect.await().isSuccess());
        assertNull(session.getChannelID(GooglePlus.CHANNEL_NAME));
        // Disconnecting also signs out of Google, leaving no last signed-in account.
        assertNull(GoogleSignIn.getLastSignedInAccount(null));
    }
}
