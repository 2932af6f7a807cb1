package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.protobuf.nano.MessageNano;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionSignInReq;
import com.zalvovan.core.nano.SessionSignInRes;
import com.zalvovan.standin.StandInServer;
import com.zalvovan.standin.TcpSessionServer;
import com.zalvovan.talk.TalkDataManager;
import com.zalvovan.talk.nano.ChatNtf;
import com.zalvovan.talk.nano.ChatReq;
import com.zalvovan.talk.nano.CreateRoomReq;
import com.zalvovan.talk.nano.InviteNtf;
import com.zalvovan.talk.nano.InviteReq;
import com.zalvovan.talk.nano.JoinRoomNtf;
import com.zalvovan.talk.nano.JoinRoomReq;
import com.zalvovan.talk.nano.LeaveRoomNtf;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyRoomInfoNtf;
import com.zalvovan.talk.nano.RespondInvitationNtf;
import com.zalvovan.talk.nano.RespondInvitationReq;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInReq;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.unity.NMGTalkSessionUnity;
import com.zalvovan.unity.NMGTalkUnity;
import com.zalvovan.unity.NMGUnityPlayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalkTest {
    /**
     * Session and talk events go to separate recorders, so waiting on one never consumes an event
     * of the other.
     */
    final Events session = new Events();
    final Events talk = new Events();
    private final List<Socket> peers = new CopyOnWriteArrayList<>();

    @After
    public void closePeers() throws IOException {
        // Closing each socket makes its reader's blocking read throw IOException, which ends that
        // reader thread.
        for (Socket peer : peers) {
            peer.close();
        }
    }

    /** What a listener received, in order. */
    static class Events implements TalkSession.TalkSessionListener, Talk.TalkListener, ChannelTalk.ChannelTalkListener,
            WorldTalk.WorldTalkListener, TalkConfiguration.TalkConfigurationListener, TalkContent.TalkContentListener,
            TalkAppSupport.TalkAppSupportListener, TCPSession.TCPSessionExecuteListener {
        /**
         * Listener callbacks may add while take iterates; a copy-on-write list lets that iteration
         * run without a ConcurrentModificationException.
         */
        final List<Object[]> received = new CopyOnWriteArrayList<>();

        @Override
        public void onReceived(int action, Map<String, Object> map) {
            received.add(new Object[] {action, map});
        }

        /** Waits for the first event of that action and takes it. */
        @SuppressWarnings("unchecked")
        Map<String, Object> take(final int action) throws Exception {
            // The lambda can only capture effectively final locals, so the match is passed out
            // through this one-slot array.
            final Object[][] found = new Object[1][];
            StandIn.await(() -> {
                for (Object[] event : received) {
                    if ((int) event[0] == action) {
                        found[0] = event;
                        return true;
                    }
                }
                return false;
            });
            // Removing the taken event makes a later take of the same action wait for the next one
            // instead of returning this one again.
            received.remove(found[0]);
            return (Map<String, Object>) found[0][1];
        }
    }

    /** A second talk user on its own TCP session: a plain socket client of the stand-in. */
    class Peer {
        final SessionInfo info = new SessionInfo();
        /**
         * The reader thread adds while take iterates and removes on the test thread, hence the
         * copy-on-write list.
         */
        private final List<BasePacket> packets = new CopyOnWriteArrayList<>();
        private final DataOutputStream out;
        private long sequence;

        Peer() throws Exception {
            this(null);
        }

        /** Another talk session of that player (of a new player when pid is null). */
        Peer(String pid) throws Exception {
            StandInServer server = StandIn.server();
            info.pid = pid != null ? pid : "peer" + server.randomText(8);
            info.gameCode = Configuration.getGameCode();
            // A second session of an existing player must present that player's token; a new
            // player gets a random 32-character one.
            String token = pid != null ? server.players.get(pid).getString("gameToken") : server.randomText(32);
            server.players.put(info.pid, new JSONObject().put("playerId", info.pid).put("gameToken", token));
            Socket socket = new Socket("127.0.0.1", server.tcp.getPort());
            peers.add(socket);
            out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        // Each frame is a 4-byte big-endian length followed by that many bytes of
                        // BasePacket, the same framing request writes.
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        packets.add(BasePacket.parseFrom(data));
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            // A daemon reader, blocked in readInt, never keeps the JVM alive after the tests end.
            reader.setDaemon(true);
            reader.start();

            SessionSignInReq signIn = new SessionSignInReq();
            signIn.session = info;
            signIn.gameToken = token;
            // Session sign-in (1, answered by 2) must finish before any talk request; the server's
            // reply carries the session ID.
            info.sid = SessionSignInRes.parseFrom(request("session", 1, signIn, 2)).session.sid;
            // Talk sign-in (1000, answered by 1001) comes before any room or chat request of this
            // peer.
            request("talk", 1000, new SignInReq(), 1001);
        }

        /** Sends a request and returns the payload of its answer. */
        byte[] request(String serviceCode, int msgType, MessageNano message, int answer) throws Exception {
            // The sequence is pre-incremented, so the first request goes out as 1.
            byte[] data = MessageNano.toByteArray(TcpSessionServer.packet(serviceCode, msgType, ++sequence, message));
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            return take(answer);
        }

        /** Waits for the next packet of that type (running the SDK's main looper meanwhile); returns its payload. */
        byte[] take(int msgType) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                for (BasePacket packet : packets) {
                    if (packet.msgType == msgType) {
                        // Taking a packet removes it, so each answer or notification is returned
                        // only once.
                        packets.remove(packet);
                        return packet.payload;
                    }
                }
                // After 10 seconds the wait fails the test rather than hanging.
                assertTrue("timed out waiting for " + msgType, System.currentTimeMillis() < end);
                // Robolectric's main looper runs queued tasks only when idled; without this the
                // SDK's side of the exchange might never move.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }

        Talk.TalkUser talkUser() {
            Talk.TalkUser user = new Talk.TalkUser();
            user.setPlayerID(info.pid);
            return user;
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value: an odd count throws ArrayIndexOutOfBoundsException, a
        // non-String key throws ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Result result(Map<String, Object> map) {
        return (Result) map.get("result");
    }

    static Talk.TalkMessage message(String payload, String lang) {
        Talk.TalkMessage message = new Talk.TalkMessage();
        message.setPayload(payload);
        message.setLang(lang);
        return message;
    }

    static RoomID roomId(Talk.TalkRoomID id) {
        RoomID roomId = new RoomID();
        roomId.gameCode = Configuration.getGameCode();
        roomId.roomTag = id.getRoomTag();
        return roomId;
    }

    static Talk.TalkRoomID newRoomID() {
        Talk.TalkRoomID id = new Talk.TalkRoomID();
        id.setRoomTag("room-" + UUID.randomUUID());
        return id;
    }

    /** Signs in, waits for the TCP session and connects talk, unless an earlier test left it connected. */
    void connect() throws Exception {
        StandIn.signIn();
        TalkSession.setTalkSessionListener(session);
        Talk.setTalkListener(talk);
        // Talk rides on the TCP session, so connecting talk waits until that session is up.
        StandIn.await(() -> TCPSession.isConnected());
        // 3 is the state reported once connected, as the first test asserts, so a session left
        // connected by an earlier test is reused.
        if (TalkSession.execute(TalkSession.Action.GET_TALK_SESSION_STATE, map()) != 3) {
            assertEquals(1, TalkSession.execute(TalkSession.Action.CONNECT, map()));
            assertTrue(result(session.take(TalkSession.TalkSessionListener.CONNECTED)).isSuccess());
        }
        // The state changes of this start were delivered before CONNECTED; the tests look at later ones.
        session.received.clear();
    }

    Talk.TalkRoomID createRoom() throws Exception {
        Talk.TalkRoom room = new Talk.TalkRoom();
        room.setTalkRoomID(newRoomID());
        room.setRoomName("Guild");
        // Two members allow one peer to join after the creator.
        room.setMaxUserCount(2);
        assertEquals(1, Talk.execute(Talk.Action.CREATE, map("talkRoom", room)));
        Map<String, Object> created = talk.take(Talk.TalkListener.CREATED);
        assertTrue(result(created).isSuccess());
        return ((Talk.TalkRoom) created.get("talkRoom")).getTalkRoomID();
    }

    Talk.TalkMessage send(Talk.TalkRoomID id, Talk.TalkMessage message) throws Exception {
        assertTrue(Talk.execute(Talk.Action.SEND_MESSAGE, map("talkRoomID", id, "talkMessage", message)) > 0);
        Map<String, Object> sent = talk.take(Talk.TalkListener.SENT);
        assertTrue(result(sent).isSuccess());
        return (Talk.TalkMessage) sent.get("talkMessage");
    }

    @Test
    public void sessionConnectsModifiesItsUserAndDisconnects() throws Exception {
        connect();
        assertEquals(3, TalkSession.execute(TalkSession.Action.GET_TALK_SESSION_STATE, map()));
        // CONNECT while already connected returns 2 instead of starting again.
        assertEquals(2, TalkSession.execute(TalkSession.Action.CONNECT, map()));

        assertEquals(1, TalkSession.execute(TalkSession.Action.MODIFY_USER, map("extraData", "{\"level\":7}")));
        Map<String, Object> modified = session.take(TalkSession.TalkSessionListener.MODIFIED_USER);
        Talk.TalkUser me = (Talk.TalkUser) modified.get("talkUser");
        assertEquals("{\"level\":7}", me.getExtraData());
        assertEquals(Session.getInstance().getPlayerID(), me.getPlayerID());

        assertEquals(1, TalkSession.execute(TalkSession.Action.DISCONNECT, map()));
        assertTrue(result(session.take(TalkSession.TalkSessionListener.DISCONNECTED)).isSuccess());
        // After a disconnect the state is 2.
        assertEquals(2, session.take(TalkSession.TalkSessionListener.CHANGED_STATE).get("state"));
        assertEquals(2, TalkSession.execute(TalkSession.Action.GET_TALK_SESSION_STATE, map()));

        // Connecting again signs in and fetches the block history before it reports the new state.
        assertEquals(1, TalkSession.execute(TalkSession.Action.CONNECT, map()));
        assertEquals(3, session.take(TalkSession.TalkSessionListener.CHANGED_STATE).get("state"));
        assertTrue(result(session.take(TalkSession.TalkSessionListener.CONNECTED)).isSuccess());
    }

    @Test
    public void joinsARoomChatsWithTheOtherMemberAndLeaves() throws Exception {
        connect();
        Peer peer = new Peer();
        Talk.TalkRoomID id = newRoomID();
        CreateRoomReq create = new CreateRoomReq();
        create.roomInfo = new RoomInfo();
        create.roomInfo.roomId = roomId(id);
        // The peer creates the room (2000, answered by 2001), so the SDK's user joins as the
        // second member.
        peer.request("talk", 2000, create, 2001);

        assertEquals(1, Talk.execute(Talk.Action.JOIN, map("talkRoomID", id)));
        Map<String, Object> joined = talk.take(Talk.TalkListener.JOINED);
        assertTrue(result(joined).isSuccess());
        assertEquals(2, ((Talk.TalkRoom) joined.get("talkRoom")).getJoinedMemberList().size());
        // 2012 is the join notification other members receive.
        JoinRoomNtf joinNtf = JoinRoomNtf.parseFrom(peer.take(2012));
        assertEquals(Session.getInstance().getPlayerID(), joinNtf.actor.gpid);

        Talk.TalkMessage sent = send(id, message("hello", "en"));
        // Message indexes in a room start at 1; the peer's reply below gets 2.
        assertEquals(1, sent.getIndex());
        ChatNtf chatNtf = ChatNtf.parseFrom(peer.take(4002));
        assertEquals("hello", chatNtf.message.payload);
        assertEquals(id.getRoomTag(), chatNtf.roomId.roomTag);

        ChatReq chat = new ChatReq();
        chat.roomId = roomId(id);
        chat.message = new Message();
        chat.message.payload = "hi there";
        peer.request("talk", 4000, chat, 4001);
        Map<String, Object> received = talk.take(Talk.TalkListener.RECEIVED_TALK_MESSAGE);
        Talk.TalkMessage message = (Talk.TalkMessage) received.get("talkMessage");
        assertEquals("hi there", message.getPayload());
        assertEquals(2, message.getIndex());
        assertEquals(peer.info.pid, message.getUser().getPlayerID());

        assertEquals(1, Talk.execute(Talk.Action.LEAVE, map("talkRoomID", id)));
        Map<String, Object> left = talk.take(Talk.TalkListener.LEAVED);
        assertTrue(result(left).isSuccess());
        assertEquals(id.getRoomTag(), ((Talk.TalkRoomID) left.get("talkRoomID")).getRoomTag());
        assertEquals(Session.getInstance().getPlayerID(), LeaveRoomNtf.parseFrom(peer.take(2022)).actor.gpid);
    }

    @Test
    public void createdRoomIsListedDescribedAndItsMessagesReadAndSearched() throws Exception {
        connect();
        Talk.TalkRoomID id = createRoom();
        send(id, message("first words", "en"));
        send(id, message("second words", "en"));

        Talk.execute(Talk.Action.REQUEST_JOINED_TALK_ROOM_IDS, map());
        List<?> ids = (List<?>) talk.take(Talk.TalkListener.RESPONSE_JOINED_TALK_ROOM_IDS).get("talkRoomIDList");
        boolean listed = false;
        for (Object joined : ids) {
            listed |= id.getRoomTag().equals(((Talk.TalkRoomID) joined).getRoomTag());
        }
        assertTrue(listed);

        Talk.execute(Talk.Action.REQUEST_TALK_ROOMS, map("talkRoomIDList", Arrays.asList(id), "needMyInfo", true,
                "needLastMessage", true));
        Talk.TalkRoom room = (Talk.TalkRoom) ((List<?>) talk.take(Talk.TalkListener.RESPONSE_TALK_ROOMS)
                .get("talkRoomList")).get(0);
        assertEquals("Guild", room.getRoomName());
        assertEquals("second words", room.getLastTalkMessage().getPayload());
        // Both messages count as unread, even though this user sent them.
        assertEquals(2, room.getMyInfo().getUnreadMessageCount());

        Talk.execute(Talk.Action.REQUEST_TALK_MESSAGES, map("talkRoomID", id, "count", 10));
        List<?> messages = (List<?>) talk.take(Talk.TalkListener.RESPONSE_TALK_MESSAGES).get("talkMessageList");
        assertEquals(2, messages.size());
        // The newest message comes first.
        assertEquals("second words", ((Talk.TalkMessage) messages.get(0)).getPayload());

        // The messages the SDK saw are kept on the device and searched there.
        assertEquals(1, Talk.execute(Talk.Action.SEARCH_MESSAGES, map("talkRoomID", id, "keyword", "first", "index", 10L)));
        Map<String, Object> found = talk.take(Talk.TalkListener.SEARCHED_MESSAGES);
        assertTrue(result(found).isSuccess());
        List<?> hits = (List<?>) found.get("talkMessageList");
        assertEquals(1, hits.size());
        // Only the earlier message, index 1, contains the keyword.
        assertEquals(1, ((Talk.TalkMessage) hits.get(0)).getIndex());
    }

    @Test
    public void roomDetailsAndMyInfoAreModified() throws Exception {
        connect();
        Talk.TalkRoomID id = createRoom();
        Peer peer = new Peer();
        JoinRoomReq join = new JoinRoomReq();
        join.roomId = roomId(id);
        // The peer joins so that it receives the room-change notification 3022.
        peer.request("talk", 2010, join, 2011);

        assertEquals(1, Talk.execute(Talk.Action.MODIFY_TALK_ROOM, map("talkRoomID", id, "roomName", "Raid")));
        Map<String, Object> modified = talk.take(Talk.TalkListener.MODIFIED_TALK_ROOM);
        assertEquals("Raid", ((Talk.TalkRoom) modified.get("talkRoom")).getRoomName());
        assertEquals("Raid", ModifyRoomInfoNtf.parseFrom(peer.take(3022)).roomInfo.roomName);

        send(id, message("read me", "en"));
        // Marking index 1 read covers the room's only message, so the unread count falls to 0.
        assertEquals(1, Talk.execute(Talk.Action.MODIFY_TALK_ROOM_MY_INFO,
                map("talkRoomID", id, "lastReadMessageIndex", 1L, "receivePush", false)));
        Talk.TalkRoom.MyInfo myInfo = ((Talk.TalkRoom) talk.take(Talk.TalkListener.MODIFIED_TALK_ROOM_MY_INFO)
                .get("talkRoom")).getMyInfo();
        assertEquals(1, myInfo.getLastReadMessageIndex());
        assertEquals(0, myInfo.getUnreadMessageCount());
        assertFalse(myInfo.isReceivePush());
    }

    @Test
    public void invitationsAreSentAndAnswered() throws Exception {
        connect();
        Talk.TalkRoomID id = createRoom();
        Peer peer = new Peer();

        Talk.execute(Talk.Action.INVITE, map("talkRoomID", id, "talkUserList", Arrays.asList(peer.talkUser()),
                "talkMessage", message("come in", "en")));
        Map<String, Object> invited = talk.take(Talk.TalkListener.INVITED);
        assertTrue(result(invited).isSuccess());
        assertTrue(((List<?>) invited.get("talkUserList")).isEmpty());
        InviteNtf inviteNtf = InviteNtf.parseFrom(peer.take(7002));
        assertEquals("come in", inviteNtf.message.payload);

        RespondInvitationReq respond = new RespondInvitationReq();
        respond.roomId = roomId(id);
        // The answer names its inviter by the user carried in the invite notification.
        respond.inviter = inviteNtf.message.user;
        respond.accept = true;
        peer.request("talk", 7010, respond, 7011);
        assertEquals(true, talk.take(Talk.TalkListener.RECEIVED_INVITE_RESPOND).get("accept"));

        // The other way round: the peer, now a member, invites the SDK's user, who declines.
        JoinRoomReq join = new JoinRoomReq();
        join.roomId = roomId(id);
        // The peer must be a member before it can invite anyone.
        peer.request("talk", 2010, join, 2011);
        InviteReq invite = new InviteReq();
        invite.roomId = roomId(id);
        invite.invitee = new UserInfo[] {new UserInfo()};
        // The SDK's user is addressed by the session info the server gave it.
        invite.invitee[0].session = new SessionInfo[] {TCPSessionManager.getInstance().getSessionInfoFromServer()};
        peer.request("talk", 7000, invite, 7001);
        Talk.TalkMessage invitation = (Talk.TalkMessage) talk.take(Talk.TalkListener.RECEIVED_INVITE).get("talkMessage");
        assertEquals(peer.info.pid, invitation.getUser().getPlayerID());

        assertEquals(1, Talk.execute(Talk.Action.INVITE_RESPOND, map("talkRoomID", id, "talkUser", invitation.getUser(),
                "accept", false)));
        assertTrue(result(talk.take(Talk.TalkListener.INVITE_RESPONDED)).isSuccess());
        assertFalse(RespondInvitationNtf.parseFrom(peer.take(7012)).accept);
    }

    @Test
    public void prohibitedWordsAreMaskedBeforeSending() throws Exception {
        connect();
        Talk.TalkRoomID id = createRoom();
        // The list is the device language's (English here: whole words only). TalkProhibitedWords reloads it when a
        // message's language differs from it: the first reload fetches the list, the next one loads it.
        send(id, message("hello", "ja"));
        StandIn.await(() -> !TalkDataManager.getProhibitedFileName(RuntimeEnvironment.getApplication()).isEmpty());
        Talk.TalkMessage sent = send(id, message("Darn it, darnit", "ja"));
        // Only the whole word, matched regardless of case, is masked; "darnit" is left as it is.
        assertEquals("**** it, darnit", sent.getPayload());
        // The unmasked text stays available as the origin payload.
        assertEquals("Darn it, darnit", sent.getOriginPayload());

        Talk.TalkMessage unfiltered = message("darn", "ja");
        Talk.execute(Talk.Action.SEND_MESSAGE, map("talkRoomID", id, "talkMessage", unfiltered,
                "isProhibitedWordsFilter", false));
        assertEquals("darn", ((Talk.TalkMessage) talk.take(Talk.TalkListener.SENT).get("talkMessage")).getPayload());
    }

    @Test
    public void badParametersAndCallsWhileDisconnectedAreRefused() throws Exception {
        connect();
        Talk.TalkRoomID id = newRoomID();
        // 4001 characters: too long for a message (-5 below); its first 1001 are too long for the
        // connect extra data (-3).
        char[] tooLong = new char[4001];
        Arrays.fill(tooLong, 'a');
        // -1: no room ID; -4: empty payload; -5: overlong payload.
        assertEquals(-1, Talk.execute(Talk.Action.SEND_MESSAGE, map("talkMessage", message("hi", "en"))));
        assertEquals(-4, Talk.execute(Talk.Action.SEND_MESSAGE, map("talkRoomID", id, "talkMessage", message("", "en"))));
        assertEquals(-5, Talk.execute(Talk.Action.SEND_MESSAGE, map("talkRoomID", id,
                "talkMessage", message(new String(tooLong), "en"))));
        assertEquals(-3, Talk.execute(Talk.Action.MODIFY_TALK_ROOM, map("talkRoomID", id)));
        // -4 refuses a last-read index of 0.
        assertEquals(-4, Talk.execute(Talk.Action.MODIFY_TALK_ROOM_MY_INFO, map("talkRoomID", id, "lastReadMessageIndex", 0L)));
        assertEquals(-3, Talk.execute(Talk.Action.INVITE, map("talkRoomID", id, "talkUserList", Arrays.asList())));
        // -4 without an index, -5 with a count of 51.
        assertEquals(-4, Talk.execute(Talk.Action.SEARCH_MESSAGES, map("talkRoomID", id, "keyword", "hi")));
        assertEquals(-5, Talk.execute(Talk.Action.SEARCH_MESSAGES, map("talkRoomID", id, "keyword", "hi", "index", 1L,
                "count", 51)));
        // An unknown action number gets -999.
        assertEquals(-999, Talk.execute(99, map()));
        assertEquals(-3, TalkSession.execute(TalkSession.Action.CONNECT, map("extraData", new String(tooLong, 0, 1001))));

        assertEquals(1, TalkSession.execute(TalkSession.Action.DISCONNECT, map()));
        session.take(TalkSession.TalkSessionListener.DISCONNECTED);
        // DISCONNECT while disconnected returns 2.
        assertEquals(2, TalkSession.execute(TalkSession.Action.DISCONNECT, map()));
        // While disconnected, calls are refused up front with these codes, and no listener event
        // follows.
        assertEquals(-2, Talk.execute(Talk.Action.CREATE, map("talkRoom", new Talk.TalkRoom())));
        assertEquals(-3, Talk.execute(Talk.Action.JOIN, map("talkRoomID", id)));
        assertEquals(-6, Talk.execute(Talk.Action.SEND_MESSAGE, map("talkRoomID", id, "talkMessage", message("hi", "en"))));
        assertEquals(-3, TalkSession.execute(TalkSession.Action.MODIFY_USER, map("extraData", "{}")));
    }

    @Test
    public void serverErrorsReachTheListenerWithTheirCodes() throws Exception {
        connect();
        Talk.TalkRoomID id = createRoom();
        Peer peer = new Peer();

        Talk.execute(Talk.Action.JOIN, map("talkRoomID", newRoomID()));
        Map<String, Object> joined = talk.take(Talk.TalkListener.JOINED);
        Result notFound = result(joined);
        assertEquals(65538, notFound.getCode());
        assertEquals(10208, notFound.getDetailCode());
        assertEquals("ROOM_NOT_FOUND", notFound.getMessage());
        // A failed result comes back with the parameters of the request that caused it.
        assertTrue(joined.containsKey("requestParams"));

        Talk.TalkRoom taken = new Talk.TalkRoom();
        taken.setTalkRoomID(id);
        Talk.execute(Talk.Action.CREATE, map("talkRoom", taken));
        assertEquals("ROOM_ALREADY_EXISTS", result(talk.take(Talk.TalkListener.CREATED)).getMessage());

        // The peer never invited this user, so there is no invitation to answer.
        Talk.execute(Talk.Action.INVITE_RESPOND, map("talkRoomID", id, "talkUser", peer.talkUser(), "accept", true));
        assertEquals("INVITER_NOT_FOUND", result(talk.take(Talk.TalkListener.INVITE_RESPONDED)).getMessage());

        // The peer's room takes one member: the SDK's user can neither join it nor, not being in it, talk there.
        Talk.TalkRoomID full = newRoomID();
        CreateRoomReq create = new CreateRoomReq();
        create.roomInfo = new RoomInfo();
        create.roomInfo.roomId = roomId(full);
        // One member: the peer fills the room itself.
        create.roomInfo.maxUserCount = 1;
        peer.request("talk", 2000, create, 2001);
        Talk.execute(Talk.Action.JOIN, map("talkRoomID", full));
        assertEquals("LIMIT_MAX_USERS", result(talk.take(Talk.TalkListener.JOINED)).getMessage());
        Talk.execute(Talk.Action.SEND_MESSAGE, map("talkRoomID", full, "talkMessage", message("hi", "en")));
        assertEquals("NOT_JOINED", result(talk.take(Talk.TalkListener.SENT)).getMessage());
    }

    @Test
    public void unityBridgeCreatesARoomAndRepliesWithIt() throws Exception {
        connect();
        NMGUnityPlayer.setGameObject("TalkTest");
        // This handler number comes back as handlerNum in every reply to the listener.
        NMGTalkUnity.nmg_talk_setTalkListener(8);
        assertEquals(3, NMGTalkSessionUnity.nmg_talksession_execute(TalkSession.Action.GET_TALK_SESSION_STATE, "{}"));

        final String tag = newRoomID().getRoomTag();
        assertEquals(1, NMGTalkUnity.nmg_talk_execute(Talk.Action.CREATE,
                "{\"talkRoom\":{\"TalkRoomID\":{\"RoomTag\":\"" + tag + "\"},\"RoomName\":\"Unity\"}}"));
        final String[] reply = new String[1];
        StandIn.await(() -> {
            for (String[] message : UnityPlayer.messages) {
                // The third field of each message is the JSON reply; the last one that names the
                // room wins.
                reply[0] = message[2].contains(tag) ? message[2] : reply[0];
            }
            return reply[0] != null;
        });
        JSONObject json = new JSONObject(reply[0]);
        assertEquals(8, json.getInt("handlerNum"));
        assertEquals(Talk.TalkListener.CREATED, json.getInt("responseType"));
        JSONObject room = json.getJSONObject("responseDictionary").getJSONObject("talkRoom");
        assertEquals("Unity", room.getString("RoomName"));
        // Right after creation the creator is the only member.
        assertEquals(1, room.getJSONArray("JoinedMemberList").length());
    }
}
