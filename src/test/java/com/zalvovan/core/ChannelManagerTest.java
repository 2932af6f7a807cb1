package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.standin.ChannelStandIn;
import com.zalvovan.standin.StandInServer;
import com.zalvovan.unity.NMGSessionUnity;
import com.zalvovan.unity.facebook.FacebookImpl;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel jobs of Session over Facebook, whose sign-in Unity's C# side does (the test answers it). */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    /**
     * Left unclosed: callers append fields such as userID and token, or a lone "}" to close it.
     */
    private static final String OK = "{\"result\":{\"domain\":\"Facebook\",\"code\":0,\"message\":\"Success\"}";

    /** What a listener got: the result, and the options of a connect. */
    public static class Reply implements Session.ConnectToChannelListener, Session.DisconnectFromChannelListener,
            Session.SelectChannelConnectOptionListener, Session.ChannelSignInListener, Session.SignInListener {
        /**
         * Volatile because await polls it from the test thread while listeners may be called on
         * another thread.
         */
        public volatile Result result;
        List<Session.ChannelConnectOption> options;
        public String channelName;

        @Override
        public void onConnect(Result result, List<Session.ChannelConnectOption> options) {
            // Options are written before result, so once await sees a result, the options are
            // already there.
            this.options = options;
            this.result = result;
        }

        @Override
        public void onDisconnect(Result result) {
            this.result = result;
        }

        @Override
        public void onSelect(Result result) {
            this.result = result;
        }

        @Override
        public void onChannelSignIn(Result result, String channelName) {
            this.channelName = channelName;
            this.result = result;
        }

        @Override
        public void onSignIn(Result result) {
            this.result = result;
        }

        /**
         * Waits until any listener has set result. A Reply holds one answer: result is never
         * cleared, so a second await returns the first result at once. Tests therefore make a new
         * Reply per call.
         */
        public Result await() throws Exception {
            StandIn.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return result != null;
                }
            });
            return result;
        }
    }

    /** A signed-in session of a new player. */
    public static Session newPlayer() throws Exception {
        StandIn.signIn();
        // Reset before signIn so the sign-in does not reuse the previous test's player.
        Session.getInstance().resetSession();
        signIn();
        return Session.getInstance();
    }

    public static void signIn() throws Exception {
        Reply reply = new Reply();
        Session.getInstance().signIn(reply);
        assertTrue(reply.await().toString(), reply.result.isSuccess());
    }

    /** Waits for the SDK's request to Facebook's C# side (sent after `sent` messages), then answers it as that side would. */
    static void answerFacebook(final String method, final int sent, String json) throws Exception {
        // Only messages after index sent are searched, so a request left over from an earlier call
        // to the same method does not count.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String[] message : UnityPlayer.messages.subList(sent, UnityPlayer.messages.size())) {
                    if ("NMFBGameObject".equals(message[0]) && method.equals(message[1])) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Answers by calling FacebookImpl's callback directly; any method other than SignIn and
        // AutoSignIn is answered as SignOut.
        FacebookImpl facebook = FacebookImpl.getInstance();
        if ("SignIn".equals(method)) {
            facebook.onSignIn(json);
        } else if ("AutoSignIn".equals(method)) {
            facebook.onAutoSignIn(json);
        } else {
            facebook.onSignOut(json);
        }
    }

    /** Connects the session's player to Facebook as the Facebook user userId. */
    static Reply connect(String userId) throws Exception {
        Reply reply = new Reply();
        // Counted before connecting, so answerFacebook only looks at messages this connect sends.
        int sent = UnityPlayer.messages.size();
        Session.getInstance().connectToChannel("Facebook", reply);
        // The token is the one ChannelStandIn gives for this userId.
        answerFacebook("SignIn", sent, OK + ",\"userID\":\"" + userId + "\",\"token\":\""
                + ChannelStandIn.facebookToken(userId) + "\"}");
        reply.await();
        return reply;
    }

    @Test
    public void connectLinksANewChannelIdFindsItsPlayerThenDisconnects() throws Exception {
        StandInServer server = StandIn.server();
        Session session = newPlayer();
        String userId = "fb" + UUID.randomUUID();

        Reply connect = connect(userId);
        assertTrue(connect.result.toString(), connect.result.isSuccess());
        assertEquals(userId, server.players.get(session.getPlayerID()).getString("facebookKey"));
        assertEquals(userId, session.getChannelID("Facebook"));
        assertTrue(session.getConnectedChannelsByAuthServer().contains(userId));

        // C# asks which players its Facebook friends are
        int handler = 2000 + UnityPlayer.messages.size();
        // Offsetting the handler by the message count keeps it apart from earlier callbacks.
        // "fb-nobody" is linked to no player, so only userId comes back, mapped to this player.
        FacebookImpl.getInstance().requestProfiles("[\"" + userId + "\",\"fb-nobody\"]", handler);
        JSONObject profiles = unityReply(handler).getJSONObject("profiles");
        assertEquals(1, profiles.length());
        assertEquals(session.getPlayerID(), profiles.getString(userId));

        Reply disconnect = new Reply();
        int sent = UnityPlayer.messages.size();
        session.disconnectFromChannel("Facebook", disconnect);
        answerFacebook("SignOut", sent, OK + "}");
        assertTrue(disconnect.await().isSuccess());
        assertNull(session.getChannelID("Facebook"));
    }

    /** The reply of the Unity bridge to the C# call numbered handlerNum. */
    static JSONObject unityReply(final int handlerNum) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Keeps the last Callback carrying handlerNum; message[2] is the JSON reply.
                for (String[] message : UnityPlayer.messages) {
                    if ("Callback".equals(message[1]) && new JSONObject(message[2]).getInt("handlerNum") == handlerNum) {
                        reply[0] = new JSONObject(message[2]);
                    }
                }
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    @Test
    public void loadThroughTheUnityBridgeSwitchesToThePlayerOfTheChannelId() throws Exception {
        Session session = newPlayer();
        String owner = session.getPlayerID();
        String userId = "fb" + UUID.randomUUID();
        assertTrue(connect(userId).result.isSuccess());

        // The new player signs in, so connecting the same userId finds it owned by owner. The test
        // expects -102101, with options Cancel and then LoadChannelConnection.
        session.resetSession();
        signIn();
        // select uses handler + 1, so the two callbacks are told apart by handlerNum. Channel code
        // 1 is the Facebook channel here, as the final assertion shows.
        int handler = 1000 + UnityPlayer.messages.size();
        int sent = UnityPlayer.messages.size();
        NMGSessionUnity.nmg_session_connectToChannel(1, handler);
        answerFacebook("SignIn", sent, OK + ",\"userID\":\"" + userId + "\",\"token\":\""
                + ChannelStandIn.facebookToken(userId) + "\"}");
        JSONObject connect = unityReply(handler);
        assertEquals(-102101, connect.getJSONObject("result").getInt("detailCode"));
        JSONArray options = connect.getJSONArray("channelConnectOptionList");
        assertEquals(2, options.length());
        assertEquals(Session.ChannelConnectOptionType.Cancel.getValue(), options.getJSONObject(0).getInt("type"));
        JSONObject load = options.getJSONObject(1);
        assertEquals(Session.ChannelConnectOptionType.LoadChannelConnection.getValue(), load.getInt("type"));
        assertEquals(owner, load.getString("playerId"));

        // Passing back the load option's own fields switches the session to owner.
        NMGSessionUnity.nmg_session_selectChannelConnectOption(load.getInt("type"), load.getInt("channelCode"),
                load.getString("playerId"), load.getString("channelId"), load.getString("region"), handler + 1);
        assertEquals(0, unityReply(handler + 1).getJSONObject("result").getInt("code"));
        assertEquals(owner, session.getPlayerID());
        assertEquals(userId, NMGSessionUnity.nmg_session_getChannelId(1));
    }

    @Test
    public void createMakesANewPlayerForTheChannelIdAndCancelKeepsThePlayer() throws Exception {
        StandInServer server = StandIn.server();
        Session session = newPlayer();
        String player = session.getPlayerID();
        assertTrue(connect("fb" + UUID.randomUUID()).result.isSuccess());

        // another Facebook user on a player already linked to Facebook: cancel or create
        String userId = "fb" + UUID.randomUUID();
        Reply connect = connect(userId);
        // The test expects -102102, with Cancel offered first.
        assertEquals(-102102, connect.result.getDetailCode());
        assertEquals(Session.ChannelConnectOptionType.Cancel, connect.options.get(0).getType());
        Reply cancel = new Reply();
        // Counted before cancelling, because cancelling makes the SDK send a SignOut, which is
        // answered only after the cancel has already reported success.
        int sent = UnityPlayer.messages.size();
        session.selectChannelConnectOption(connect.options.get(0), cancel);
        assertTrue(cancel.await().isSuccess());
        answerFacebook("SignOut", sent, OK + "}");
        assertEquals(player, session.getPlayerID());

        // Cancel kept the player, so the same userId gets the same choice again; option 1 creates
        // a new player.
        connect = connect(userId);
        Session.ChannelConnectOption create = connect.options.get(1);
        assertEquals(Session.ChannelConnectOptionType.CreateChannelConnection, create.getType());
        Reply select = new Reply();
        session.selectChannelConnectOption(create, select);
        assertTrue(select.await().toString(), select.result.isSuccess());
        assertFalse(player.equals(session.getPlayerID()));
        assertEquals(userId, server.players.get(session.getPlayerID()).getString("facebookKey"));
    }

    @Test
    public void autoSignInAfterTheNextSignInReportsToTheListener() throws Exception {
        Session session = newPlayer();
        assertTrue(connect("fb" + UUID.randomUUID()).result.isSuccess());
        Reply channelSignIn = new Reply();
        // Set after connecting, so only the auto sign-in that follows the next signIn reports to
        // it.
        session.setChannelSignInListener(channelSignIn);

        int sent = UnityPlayer.messages.size();
        signIn();
        answerFacebook("AutoSignIn", sent, OK + ",\"userID\":\"" + session.getChannelID("Facebook") + "\",\"token\":\"t\"}");
        assertTrue(channelSignIn.await().isSuccess());
        assertEquals("Facebook", channelSignIn.channelName);
        // Session is a singleton, so the listener would otherwise outlive this test.
        session.setChannelSignInListener(null);
    }

    @Test
    public void channelJobsCheckTheirArguments() throws Exception {
        Session session = newPlayer();
        Reply reply = new Reply();
        // Unknown channel, null channel, disconnecting an unknown channel, and selecting an option
        // for an unknown channel each fail with their own detail code.
        session.connectToChannel("Kakao", reply);
        assertEquals(-102100, reply.await().getDetailCode());
        reply = new Reply();
        session.connectToChannel(null, reply);
        assertEquals(-102103, reply.await().getDetailCode());
        reply = new Reply();
        session.disconnectFromChannel("Kakao", reply);
        assertEquals(-104100, reply.await().getDetailCode());
        reply = new Reply();
        session.selectChannelConnectOption(new Session.ChannelConnectOption(
                Session.ChannelConnectOptionType.LoadChannelConnection, "P", "Kakao", "id", "KR"), reply);
        assertEquals(-103102, reply.await().getDetailCode());

        // one connect at a time; Facebook's own failure comes back as it is
        Reply first = new Reply();
        int sent = UnityPlayer.messages.size();
        session.connectToChannel("Facebook", first);
        reply = new Reply();
        // A second connect while the first still waits for Facebook gets -102104. Facebook's own
        // code 131073 then reaches the first reply unchanged.
        session.connectToChannel("Facebook", reply);
        assertEquals(-102104, reply.await().getDetailCode());
        answerFacebook("SignIn", sent, "{\"result\":{\"domain\":\"Facebook\",\"code\":131073,\"message\":\"cancel\"}}");
        assertEquals(131073, first.await().getCode());

        // not signed in
        session.resetSession();
        // After a reset no channel id is kept.
        assertNull(session.getChannelID("Facebook"));
        reply = new Reply();
        session.connectToChannel("Facebook", reply);
        assertEquals(-102001, reply.await().getDetailCode());
    }
}
