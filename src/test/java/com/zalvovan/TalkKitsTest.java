package com.zalvovan;

import static com.zalvovan.TalkTest.map;
import static com.zalvovan.TalkTest.message;
import static com.zalvovan.TalkTest.result;
import static com.zalvovan.TalkTest.roomId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.core.nano.SessionPropertyReq;
import com.zalvovan.standin.TalkStandIn;
import com.zalvovan.talk.nano.ChannelChatNtf;
import com.zalvovan.talk.nano.ChannelChatReq;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatReq;
import com.zalvovan.talk.nano.JoinChannelReq;
import com.zalvovan.talk.nano.JoinRoomReq;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.RegisterDeviceReq;
import com.zalvovan.talk.nano.SignInReq;
import com.zalvovan.talk.nano.SignOutReq;
import com.zalvovan.talk.nano.WorldChatNtf;
import com.zalvovan.talk.nano.WorldChatReq;
import com.zalvovan.unity.NMGChannelTalkUnity;
import com.zalvovan.unity.NMGTalkAppSupportUnity;
import com.zalvovan.unity.NMGTalkConfigurationUnity;
import com.zalvovan.unity.NMGTalkContentUnity;
import com.zalvovan.unity.NMGUnityPlayer;
import com.zalvovan.unity.NMGWorldTalkUnity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Talk part 2: channel and world talk, talk configuration, content and app support, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TalkKitsTest {
    /**
     * The part-one test class is used as a helper for the talk connection, peers and its own event
     * queues. Its tests are not run from here.
     */
    private final TalkTest part1 = new TalkTest();
    /**
     * One event queue per kit listener, so take() on one kit never consumes another kit's events.
     */
    private final TalkTest.Events channel = new TalkTest.Events();
    private final TalkTest.Events world = new TalkTest.Events();
    private final TalkTest.Events config = new TalkTest.Events();
    private final TalkTest.Events content = new TalkTest.Events();
    private final TalkTest.Events app = new TalkTest.Events();

    /**
     * Peers opened through part1 are closed after every test, including failed ones.
     */
    @After
    public void closePeers() throws Exception {
        part1.closePeers();
    }

    /**
     * The talk session connects first, and then the five kit listeners are bound to this test's
     * queues.
     */
    private void connect() throws Exception {
        part1.connect();
        ChannelTalk.setChannelTalkListener(channel);
        WorldTalk.setWorldTalkListener(world);
        TalkConfiguration.setTalkConfigurationListener(config);
        TalkContent.setTalkContentListener(content);
        TalkAppSupport.setTalkAppSupportListener(app);
    }

    /**
     * World "w1" is fixed. The same tag with different channel numbers names channels of one set.
     */
    private static ChannelTalk.ChannelTalkRoomID channelID(String name, int number) {
        ChannelTalk.ChannelTalkRoomID id = new ChannelTalk.ChannelTalkRoomID();
        id.setWorldID("w1");
        id.setRoomTag(name);
        id.setChannelNumber(number);
        return id;
    }

    /**
     * Copies the SDK's room ID into the protocol ChannelID field by field, so a peer can join the
     * same channel.
     */
    private static ChannelID channelId(ChannelTalk.ChannelTalkRoomID id) {
        ChannelID channelId = new ChannelID();
        channelId.worldId = id.getWorldID();
        channelId.channelName = id.getRoomTag();
        channelId.channelNo = id.getChannelNumber();
        return channelId;
    }

    private static Message nano(String payload) {
        Message message = new Message();
        message.payload = payload;
        return message;
    }

    /**
     * A protocol session property of type 1 carrying a string value, which the filters below
     * compare with.
     */
    private static SessionProperty property(String key, String value) {
        SessionProperty property = new SessionProperty();
        property.key = key;
        property.propertyType = 1;
        property.stringValue = value;
        return property;
    }

    /**
     * Sends a room chat as a peer would, so the SDK receives it as another user's message.
     */
    private void chat(TalkTest.Peer peer, Talk.TalkRoomID id, String payload) throws Exception {
        ChatReq chat = new ChatReq();
        chat.roomId = roomId(id);
        chat.message = nano(payload);
        peer.request("talk", 4000, chat, 4001);
    }

    @Test
    public void channelTalkJoinsTalksToTheChannelOrItsSetListsAndLeaves() throws Exception {
        connect();
        // A random tag keeps this channel apart from others on the shared server.
        String name = "channel-" + UUID.randomUUID();
        ChannelTalk.ChannelTalkRoomID one = channelID(name, 1);
        // JOIN returns 1 when the request goes out. Its outcome arrives later through JOINED.
        assertEquals(1, ChannelTalk.execute(ChannelTalk.Action.JOIN, map("channelTalkRoomID", one)));
        Map<String, Object> joined = channel.take(ChannelTalk.ChannelTalkListener.JOINED);
        assertTrue(result(joined).isSuccess());
        assertEquals(name, ((ChannelTalk.ChannelTalkRoomID) joined.get("channelTalkRoomID")).getRoomTag());

        // A peer in channel number 2 of the same set hears what is sent to the set, not to channel 1 alone.
        TalkTest.Peer peer = part1.new Peer();
        JoinChannelReq join = new JoinChannelReq();
        join.channelId = channelId(channelID(name, 2));
        // The peer joins channel 2 of the same set, not channel 1.
        peer.request("talk", 5000, join, 5001);
        ChannelTalk.execute(ChannelTalk.Action.SEND_MESSAGE, map("channelTalkRoomID", one, "talkMessage",
                message("to channel 1", "en")));
        // The plain send to channel 1 must not reach the peer, so the first chat the peer takes
        // below is the set message.
        assertTrue(result(channel.take(ChannelTalk.ChannelTalkListener.SENT)).isSuccess());
        ChannelTalk.execute(ChannelTalk.Action.SEND_MESSAGE, map("channelTalkRoomID", one, "toChannelSet", true,
                "talkMessage", message("to the set", "en")));
        // The toChannelSet flag is echoed back in SENT.
        assertEquals(true, channel.take(ChannelTalk.ChannelTalkListener.SENT).get("toChannelSet"));
        assertEquals("to the set", ChannelChatNtf.parseFrom(peer.take(5022)).message.payload);

        ChannelChatReq chat = new ChannelChatReq();
        chat.channelId = join.channelId;
        chat.message = nano("hello set");
        chat.toChannelSet = true;
        // The peer sends to the set from channel 2, and the SDK reports the sender's channel
        // number, 2.
        peer.request("talk", 5020, chat, 5021);
        Map<String, Object> received = channel.take(ChannelTalk.ChannelTalkListener.RECEIVED_CHANNEL_TALK_MESSAGE);
        assertEquals("hello set", ((Talk.TalkMessage) received.get("talkMessage")).getPayload());
        assertEquals(2, ((ChannelTalk.ChannelTalkRoomID) received.get("channelTalkRoomID")).getChannelNumber());

        // Only the SDK's own channel 1 is listed, not the peer's channel.
        assertTrue(ChannelTalk.execute(ChannelTalk.Action.REQUEST_JOINED_CHANNEL_TALK_ROOMS, map()) > 0);
        List<?> channels = (List<?>) channel.take(ChannelTalk.ChannelTalkListener.RESPONSE_JOINED_CHANNEL_TALK_ROOMS)
                .get("channelTalkRoomIDList");
        assertEquals(1, channels.size());
        assertEquals(1, ((ChannelTalk.ChannelTalkRoomID) channels.get(0)).getChannelNumber());

        assertEquals(1, ChannelTalk.execute(ChannelTalk.Action.LEAVE, map("channelTalkRoomID", one)));
        assertTrue(result(channel.take(ChannelTalk.ChannelTalkListener.LEAVED)).isSuccess());
        // After LEAVE, a send to the channel is still attempted, and the refusal comes through
        // SENT.
        ChannelTalk.execute(ChannelTalk.Action.SEND_MESSAGE, map("channelTalkRoomID", one, "talkMessage",
                message("gone", "en")));
        assertEquals("NOT_JOINED", result(channel.take(ChannelTalk.ChannelTalkListener.SENT)).getMessage());
    }

    @Test
    public void worldTalkReachesOnlyTheSessionsWhosePropertiesMatchTheFilter() throws Exception {
        connect();
        TalkTest.Peer gold = part1.new Peer();
        TalkTest.Peer other = part1.new Peer();
        SessionPropertyReq properties = new SessionPropertyReq();
        properties.property = new SessionProperty[] {property("rank", "gold")};
        // Only the gold peer sets rank=gold. The other peer has no properties.
        gold.request("session", 3, properties, 4);

        List<TCPSession.Property> goldOnly = Arrays.<TCPSession.Property>asList(new TCPSession.StringProperty("rank", "gold"));
        // With a StringProperty filter, only sessions holding a matching property get the message.
        assertTrue(WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE, map("talkMessage", message("gold only", "en"),
                "propertyList", goldOnly)) > 0);
        assertTrue(result(world.take(WorldTalk.WorldTalkListener.SENT)).isSuccess());
        assertEquals("gold only", WorldChatNtf.parseFrom(gold.take(8012)).message.payload);
        // Without a filter, the message reaches the peer that has no properties too.
        WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE, map("talkMessage", message("everyone", "en")));
        assertEquals("everyone", WorldChatNtf.parseFrom(other.take(8012)).message.payload);

        // The SDK's own session gets what the peers send to the properties it set through TCPSession.
        TalkTest.Events executed = new TalkTest.Events();
        TCPSession.setTCPSessionExecuteListener(executed);
        // The SDK's own session sets rank=gold. Waiting for SET_PROPERTY's reply makes sure the
        // server has it before the peer sends.
        TCPSession.execute(TCPSession.SET_PROPERTY, map("propertyList", goldOnly));
        executed.take(TCPSession.SET_PROPERTY + 1);
        WorldChatReq chat = new WorldChatReq();
        chat.message = nano("silver only");
        chat.targetFilter = new SessionProperty[] {property("rank", "silver")};
        // The silver-filtered message goes first and must not arrive, so the first message
        // received is "gold too".
        other.request("talk", 8010, chat, 8011);
        chat.message = nano("gold too");
        chat.targetFilter = new SessionProperty[] {property("rank", "gold")};
        other.request("talk", 8010, chat, 8011);
        Map<String, Object> received = world.take(WorldTalk.WorldTalkListener.RECEIVED_WORLD_TALK_MESSAGE);
        assertEquals("gold too", ((Talk.TalkMessage) received.get("talkMessage")).getPayload());
        // The received message carries the filter it matched, as TCPSession properties.
        assertEquals("gold", ((TCPSession.Property) ((List<?>) received.get("propertyList")).get(0)).stringValue);
    }

    @Test
    public void spamPoliciesAreKeptAppliedToWorldTalkAndReleased() throws Exception {
        connect();
        TalkConfiguration.execute(TalkConfiguration.Action.SET_SPAM_POLICIES, map("spamPolicyList",
                Arrays.asList(new TalkConfiguration.SpamPolicy(7, 60, 2), new TalkConfiguration.SpamPolicy(0, 1, 1))));
        List<?> refused = (List<?>) config.take(TalkConfiguration.TalkConfigurationListener.SET_SPAM_POLICIES)
                .get("spamPolicyList");
        assertEquals(0, ((TalkConfiguration.SpamPolicy) refused.get(0)).getPolicyNumber());
        TalkConfiguration.execute(TalkConfiguration.Action.GET_SPAM_POLICIES, map());
        List<?> policies = (List<?>) config.take(TalkConfiguration.TalkConfigurationListener.GET_SPAM_POLICIES)
                .get("spamPolicyList");
        // The last policy listed is policy 7, with count 2.
        assertEquals(2, ((TalkConfiguration.SpamPolicy) policies.get(policies.size() - 1)).getCount());

        TalkConfiguration.execute(TalkConfiguration.Action.APPLY_SPAM_POLICY_TO_ROOM, map("worldTalk", 7,
                "roomTagMapOfChannelTalk", map("lobby", 7, "", 7)));
        Map<String, Object> invalid = config.take(TalkConfiguration.TalkConfigurationListener.APPLIED_SPAM_POLICY_TO_ROOM);
        assertEquals(map("", 7), invalid.get("roomTagMapOfChannelTalk"));
        TalkConfiguration.execute(TalkConfiguration.Action.GET_SPAM_POLICY_TO_ROOM, map());
        Map<String, Object> applied = config.take(TalkConfiguration.TalkConfigurationListener.GET_ROOMS_WITH_APPLIED_SPAM_POLICY);
        assertEquals(7, applied.get("worldTalk"));
        assertEquals(map("lobby", 7), applied.get("roomTagMapOfChannelTalk"));

        // The policy lets two world messages through in 60 seconds and refuses the third before sending it.
        assertTrue(WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE, map("talkMessage", message("one", "en"))) > 0);
        assertTrue(WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE, map("talkMessage", message("two", "en"))) > 0);
        // The third send within the window is refused with -5 before any request is made.
        assertEquals(-5, WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE, map("talkMessage", message("three", "en"))));

        // After release, the world-talk policy reads 0, the tag map is empty, and the third
        // message goes through.
        TalkConfiguration.execute(TalkConfiguration.Action.RELEASE_SPAM_POLICY_TO_ROOM, map("talkTypeList",
                Arrays.asList("worldTalk"), "channelTalkRoomTagList", Arrays.asList("lobby")));
        TalkConfiguration.execute(TalkConfiguration.Action.GET_SPAM_POLICY_TO_ROOM, map());
        applied = config.take(TalkConfiguration.TalkConfigurationListener.GET_ROOMS_WITH_APPLIED_SPAM_POLICY);
        assertEquals(0, applied.get("worldTalk"));
        assertEquals(map(), applied.get("roomTagMapOfChannelTalk"));
        assertTrue(WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE, map("talkMessage", message("three", "en"))) > 0);

        // After policy 7 is removed the list is empty, which shows the refused policy 0 was never
        // stored.
        TalkConfiguration.execute(TalkConfiguration.Action.REMOVE_SPAM_POLICIES, map("policyNumberList", Arrays.asList(7)));
        config.take(TalkConfiguration.TalkConfigurationListener.REMOVED_SPAM_POLICIES);
        TalkConfiguration.execute(TalkConfiguration.Action.GET_SPAM_POLICIES, map());
        assertEquals(Arrays.asList(), config.take(TalkConfiguration.TalkConfigurationListener.GET_SPAM_POLICIES)
                .get("spamPolicyList"));
    }

    @Test
    public void blockedUsersMessagesAreMarkedUntilTheyAreUnblocked() throws Exception {
        connect();
        Talk.TalkRoomID id = part1.createRoom();
        TalkTest.Peer peer = part1.new Peer();
        JoinRoomReq join = new JoinRoomReq();
        join.roomId = roomId(id);
        peer.request("talk", 2010, join, 2011);

        // BLOCK_USER returns 1 when sent. A second block of the same user is refused with
        // ALREADY_BLOCKED.
        assertEquals(1, TalkConfiguration.execute(TalkConfiguration.Action.BLOCK_USER, map("talkUser", peer.talkUser())));
        Map<String, Object> blocked = config.take(TalkConfiguration.TalkConfigurationListener.BLOCKED_USER);
        assertTrue(result(blocked).isSuccess());
        assertEquals(peer.info.pid, ((TalkConfiguration.BlockHistory) blocked.get("blockHistory")).getTalkUser().getPlayerID());
        TalkConfiguration.execute(TalkConfiguration.Action.BLOCK_USER, map("talkUser", peer.talkUser()));
        assertEquals("ALREADY_BLOCKED", result(config.take(TalkConfiguration.TalkConfigurationListener.BLOCKED_USER)).getMessage());
        chat(peer, id, "spam");
        // A blocked user's messages still arrive, marked as blocked.
        assertTrue(((Talk.TalkMessage) part1.talk.take(Talk.TalkListener.RECEIVED_TALK_MESSAGE).get("talkMessage")).isBlocked());
        TalkConfiguration.execute(TalkConfiguration.Action.GET_BLOCK_USERS, map());
        List<?> users = (List<?>) config.take(TalkConfiguration.TalkConfigurationListener.GET_BLOCK_USERS).get("talkUserList");
        assertEquals(peer.info.pid, ((Talk.TalkUser) users.get(0)).getPlayerID());

        assertEquals(1, TalkConfiguration.execute(TalkConfiguration.Action.UNBLOCK_USER, map("talkUser", peer.talkUser())));
        Map<String, Object> unblocked = config.take(TalkConfiguration.TalkConfigurationListener.UNBLOCKED_USER);
        // Unblocking keeps the history record and stamps its unblock time, so the history still
        // holds one entry.
        assertTrue(((TalkConfiguration.BlockHistory) unblocked.get("blockHistory")).getUnblockTimestamp() > 0);
        chat(peer, id, "sorry");
        assertFalse(((Talk.TalkMessage) part1.talk.take(Talk.TalkListener.RECEIVED_TALK_MESSAGE).get("talkMessage")).isBlocked());
        TalkConfiguration.execute(TalkConfiguration.Action.GET_BLOCK_HISTORIES, map("talkUser", peer.talkUser()));
        List<?> histories = (List<?>) config.take(TalkConfiguration.TalkConfigurationListener.GET_BLOCK_HISTORIES)
                .get("blockHistoryList");
        assertEquals(1, histories.size());
        assertTrue(((TalkConfiguration.BlockHistory) histories.get(0)).getUnblockTimestamp() > 0);
        TalkConfiguration.execute(TalkConfiguration.Action.GET_BLOCK_USERS, map());
        assertEquals(Arrays.asList(), config.take(TalkConfiguration.TalkConfigurationListener.GET_BLOCK_USERS).get("talkUserList"));
        // With no active block left, unblocking again is refused with NOT_FOUND_BLOCK_HISTORY.
        TalkConfiguration.execute(TalkConfiguration.Action.UNBLOCK_USER, map("talkUser", peer.talkUser()));
        assertEquals("NOT_FOUND_BLOCK_HISTORY",
                result(config.take(TalkConfiguration.TalkConfigurationListener.UNBLOCKED_USER)).getMessage());
    }

    @Test
    public void mediaUploadIsStoredByTheFileServerAndOversizeFilesAreRefused() throws Exception {
        connect();
        byte[] png = "\u0089PNG\r\n a picture".getBytes("ISO-8859-1");
        Talk.TalkRoomID room = TalkTest.newRoomID();
        assertTrue(TalkContent.execute(TalkContent.Action.UPLOAD_MEDIA_FILE, map("fileBinary", png, "fileType",
                TalkContent.FileType.IMAGE_PNG, "talkRoomID", room, "fileName", "photo")) > 0);
        Map<String, Object> uploaded = content.take(TalkContent.TalkContentListener.UPLOADED_MEDIA_FILE);
        assertTrue(result(uploaded).isSuccess());
        assertEquals("image/png", uploaded.get("type"));
        assertEquals(room.getRoomTag(), ((Talk.TalkRoomID) uploaded.get("talkRoomID")).getRoomTag());
        String url = (String) uploaded.get("downloadUrl");
        // The URL ends with the given file name plus the extension that follows from the file
        // type.
        assertTrue(url, url.endsWith("/photo.png"));
        // The file is downloaded back and compared byte for byte with what was sent.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            assertArrayEquals(png, out.toByteArray());
        }

        // A file path alone is uploaded too.
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), png);
        assertTrue(TalkContent.execute(TalkContent.Action.UPLOAD_MEDIA_FILE, map("filePath", picture.getPath(),
                "fileType", TalkContent.FileType.IMAGE_PNG, "talkRoomID", room, "fileName", "byPath")) > 0);
        url = (String) content.take(TalkContent.TalkContentListener.UPLOADED_MEDIA_FILE).get("downloadUrl");
        assertTrue(url, url.endsWith("/byPath.png"));

        // The stand-in's talkFileUploadMaxSize is 1 (MB).
        assertEquals(-7, TalkContent.execute(TalkContent.Action.UPLOAD_MEDIA_FILE, map("fileBinary",
                new byte[1024 * 1024 + 1], "fileType", TalkContent.FileType.VIDEO_MP4, "talkRoomID", room)));
    }

    @Test
    public void appSupportRegistersTheDeviceListsRoomsSetsChatPushAndFindsOnlineUsers() throws Exception {
        connect();
        // Returns 1 when sent. Success arrives through REGISTERD_DEVICE.
        assertEquals(1, TalkAppSupport.execute(TalkAppSupport.Action.REGISTER_DEVICE, map("gamePlayerID", "gp-1")));
        assertTrue(result(app.take(TalkAppSupport.TalkAppSupportListener.REGISTERD_DEVICE)).isSuccess());

        Talk.TalkRoomID id = part1.createRoom();
        assertTrue(TalkAppSupport.execute(TalkAppSupport.Action.REQUEST_SIMPLE_TALK_ROOMS, map()) > 0);
        boolean listed = false;
        for (Object room : (List<?>) app.take(TalkAppSupport.TalkAppSupportListener.RESPONSE_SIMPLE_TALK_ROOMS)
                .get("simpleTalkRoomList")) {
            TalkAppSupport.SimpleTalkRoom simple = (TalkAppSupport.SimpleTalkRoom) room;
            // The list can hold rooms from other tests. Only the room created here counts, and it
            // must have a join timestamp.
            listed |= id.getRoomTag().equals(simple.getTalkRoomID().getRoomTag()) && simple.getJoinTimestamp() > 0;
        }
        assertTrue(listed);

        assertEquals(1, TalkAppSupport.execute(TalkAppSupport.Action.SET_CHATTING_PUSH_ON_OFF,
                map("receiveChattingPush", false)));
        assertEquals(false, app.take(TalkAppSupport.TalkAppSupportListener.SET_CHATTING_PUSH_ON_OFF).get("receiveChattingPush"));
        TalkAppSupport.execute(TalkAppSupport.Action.GET_CHATTING_PUSH_ON_OFF, map());
        assertEquals(false, app.take(TalkAppSupport.TalkAppSupportListener.GET_CHATTING_PUSH_ON_OFF).get("receiveChattingPush"));

        TalkTest.Peer peer = part1.new Peer();
        Talk.TalkUser nobody = new Talk.TalkUser();
        nobody.setPlayerID("nobody");
        TalkAppSupport.execute(TalkAppSupport.Action.REQUEST_ONLINE_USERS, map("talkUserList",
                Arrays.asList(peer.talkUser(), nobody)));
        Map<String, Object> online = app.take(TalkAppSupport.TalkAppSupportListener.RESPONSE_ONLINE_USERS);
        Talk.TalkUser found = (Talk.TalkUser) ((List<?>) online.get("talkUserList")).get(0);
        assertEquals(Arrays.asList(peer.info.sid), found.getSessionIDList());
        // The peer is found with its one session ID. "nobody" has no session and is reported in
        // failedTalkUserList.
        assertEquals(1, ((List<?>) online.get("failedTalkUserList")).size());

        // A room-mate's talk session going offline and coming online again.
        JoinRoomReq join = new JoinRoomReq();
        join.roomId = roomId(id);
        peer.request("talk", 2010, join, 2011);
        // Sign-out comes first, then sign-in. Each one raises RECEIVED_USER_ONLINE with online
        // false and then true, naming the shared room.
        for (boolean signIn : new boolean[] {false, true}) {
            if (signIn) {
                peer.request("talk", 1000, new SignInReq(), 1001);
            } else {
                peer.request("talk", 1011, new SignOutReq(), 1012);
            }
            Map<String, Object> mate = app.take(TalkAppSupport.TalkAppSupportListener.RECEIVED_USER_ONLINE);
            assertEquals(signIn, mate.get("online"));
            assertEquals(peer.info.sid, mate.get("sessionID"));
            assertEquals(peer.info.pid, ((Talk.TalkUser) mate.get("talkUser")).getPlayerID());
            assertEquals(id.getRoomTag(), ((Talk.TalkRoomID) ((List<?>) mate.get("talkRoomIDList")).get(0)).getRoomTag());
        }

        // The player's second session takes the device by force: the first is told and leaves the authenticated state.
        RegisterDeviceReq forced = new RegisterDeviceReq();
        forced.forced = true;
        // This peer uses the SDK's own player ID, so it is a second session of the same player.
        part1.new Peer(Session.getInstance().getPlayerID()).request("talk", 10000, forced, 10001);
        app.take(TalkAppSupport.TalkAppSupportListener.RECEIVED_REGISTER_DEVICE);
        // RECEIVED_REGISTER_DEVICE is only drained. The state change of the SDK's talk session is
        // what gets checked.
        Map<String, Object> state = part1.session.take(TalkSession.TalkSessionListener.CHANGED_STATE);
        assertEquals(2, state.get("state"));
        assertEquals(100, state.get("reason"));
    }

    @Test
    public void noticesArriveAndAreSummarisedListedAndRead() throws Exception {
        connect();
        String me = Session.getInstance().getPlayerID();
        // Both notices are addressed to this player's ID. They are drained from the talk listener
        // before room info is requested.
        TalkStandIn.notice(StandIn.server(), Talk.NoticeType.PLAYER_IDS, "maintenance at nine", me);
        TalkStandIn.notice(StandIn.server(), Talk.NoticeType.PLAYER_IDS, "maintenance done", me);
        part1.talk.take(Talk.TalkListener.RECEIVED_NOTICE_MESSAGE);
        part1.talk.take(Talk.TalkListener.RECEIVED_NOTICE_MESSAGE);

        TalkAppSupport.execute(TalkAppSupport.Action.REQUEST_NOTICE_ROOM_INFO, map("noticeType", Talk.NoticeType.PLAYER_IDS));
        Map<String, Object> info = app.take(TalkAppSupport.TalkAppSupportListener.RESPONSE_NOTICE_ROOM_INFO);
        // Notice counts and indices are Long, so they are compared with long literals.
        assertEquals(2L, info.get("unreadMessageCount"));
        assertEquals("maintenance done", ((Talk.TalkMessage) info.get("lastNoticeMessage")).getPayload());

        TalkAppSupport.execute(TalkAppSupport.Action.REQUEST_NOTICE_MESSAGES, map("noticeType", Talk.NoticeType.PLAYER_IDS));
        List<?> notices = (List<?>) app.take(TalkAppSupport.TalkAppSupportListener.RESPONSE_NOTICE_MESSAGES).get("talkMessageList");
        assertEquals(2, notices.size());
        // From an index on, the notices come from the device's store.
        TalkAppSupport.execute(TalkAppSupport.Action.REQUEST_NOTICE_MESSAGES, map("noticeType", Talk.NoticeType.PLAYER_IDS,
                "index", 1L, "count", 1, "forwardOrder", true));
        notices = (List<?>) app.take(TalkAppSupport.TalkAppSupportListener.RESPONSE_NOTICE_MESSAGES).get("talkMessageList");
        assertEquals("maintenance at nine", ((Talk.TalkMessage) notices.get(0)).getPayload());

        // Marking index 2 as read covers both notices, so the unread count drops to 0.
        assertEquals(1, TalkAppSupport.execute(TalkAppSupport.Action.READ_NOTICE_MESSAGE, map("noticeType",
                Talk.NoticeType.PLAYER_IDS, "lastReadMessageIndex", 2L)));
        assertEquals(2L, app.take(TalkAppSupport.TalkAppSupportListener.READ_NOTICE_MESSAGE).get("lastReadMessageIndex"));
        TalkAppSupport.execute(TalkAppSupport.Action.REQUEST_NOTICE_ROOM_INFO, map("noticeType", Talk.NoticeType.PLAYER_IDS));
        assertEquals(0L, app.take(TalkAppSupport.TalkAppSupportListener.RESPONSE_NOTICE_ROOM_INFO).get("unreadMessageCount"));
    }

    @Test
    public void callsWhileTalkIsNotConnectedAreRefused() throws Exception {
        connect();
        // DISCONNECT returns 1. The wait for DISCONNECTED makes sure the calls below see the talk
        // session disconnected.
        assertEquals(1, TalkSession.execute(TalkSession.Action.DISCONNECT, map()));
        part1.session.take(TalkSession.TalkSessionListener.DISCONNECTED);
        ChannelTalk.ChannelTalkRoomID id = channelID("lobby", 1);
        // While disconnected, each kit and action returns its own negative code instead of
        // sending, so each one is checked separately.
        assertEquals(-1, ChannelTalk.execute(ChannelTalk.Action.JOIN, map("channelTalkRoomID", id)));
        assertEquals(-6, ChannelTalk.execute(ChannelTalk.Action.SEND_MESSAGE, map("channelTalkRoomID", id,
                "talkMessage", message("hi", "en"))));
        assertEquals(-4, WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE, map("talkMessage", message("hi", "en"))));
        Talk.TalkUser someone = new Talk.TalkUser();
        someone.setPlayerID("someone");
        assertEquals(-3, TalkConfiguration.execute(TalkConfiguration.Action.BLOCK_USER, map("talkUser", someone)));
        assertEquals(-1, TalkConfiguration.execute(TalkConfiguration.Action.GET_BLOCK_USERS, map()));
        assertEquals(-2, TalkAppSupport.execute(TalkAppSupport.Action.SET_CHATTING_PUSH_ON_OFF, map("receiveChattingPush", true)));
        assertEquals(-3, TalkAppSupport.execute(TalkAppSupport.Action.REQUEST_NOTICE_ROOM_INFO, map("noticeType", 0)));
    }

    @Test
    public void unityBridgesOfTheKitsReplyToUnity() throws Exception {
        connect();
        // Replies are addressed to this game object. Handler numbers 21 to 25 keep the five kits'
        // replies apart in StandIn.unityReply.
        NMGUnityPlayer.setGameObject("TalkKitsTest");
        NMGChannelTalkUnity.nmg_channeltalk_setChannelTalkListener(21);
        NMGWorldTalkUnity.nmg_worldtalk_setWorldTalkListener(22);
        NMGTalkConfigurationUnity.nmg_talkconfiguration_setTalkConfigurationListener(23);
        NMGTalkContentUnity.nmg_talkcontent_setTalkContentListener(24);
        NMGTalkAppSupportUnity.nmg_talkappsupport_setTalkAppSupportListener(25);

        // The bridges take JSON using the field names shown here, capitalised inside nested
        // objects.
        NMGChannelTalkUnity.nmg_channeltalk_execute(ChannelTalk.Action.JOIN,
                "{\"channelTalkRoomID\":{\"WorldID\":\"w1\",\"RoomTag\":\"unity-" + UUID.randomUUID() + "\",\"ChannelNumber\":3}}");
        NMGWorldTalkUnity.nmg_worldtalk_execute(WorldTalk.Action.SEND_MESSAGE,
                "{\"talkMessage\":{\"Payload\":\"hi all\",\"Lang\":\"en\"},\"propertyList\":[{\"key\":\"vip\",\"propertyType\":0}]}");
        NMGTalkConfigurationUnity.nmg_talkconfiguration_execute(TalkConfiguration.Action.BLOCK_USER,
                "{\"talkUser\":{\"PlayerID\":\"troll\"}}");
        // The upload bridge takes the file bytes as a separate argument, not inside the JSON.
        NMGTalkContentUnity.nmg_talkcontent_execute(TalkContent.Action.UPLOAD_MEDIA_FILE,
                "{\"talkRoomID\":{\"RoomTag\":\"room\"},\"fileType\":2,\"fileName\":\"shot\"}", new byte[] {1, 2, 3});
        NMGTalkAppSupportUnity.nmg_talkappsupport_execute(TalkAppSupport.Action.REQUEST_ONLINE_USERS,
                "{\"talkUserList\":[{\"PlayerID\":\"" + Session.getInstance().getPlayerID() + "\"}]}");

        assertEquals(3, StandIn.unityReply(21).getJSONObject("responseDictionary").getJSONObject("channelTalkRoomID")
                .getInt("ChannelNumber"));
        assertEquals("hi all", StandIn.unityReply(22).getJSONObject("responseDictionary").getJSONObject("talkMessage")
                .getString("Payload"));
        JSONObject blocked = StandIn.unityReply(23).getJSONObject("responseDictionary");
        assertEquals("troll", blocked.getJSONObject("blockHistory").getJSONObject("TalkUser").getString("PlayerID"));
        // With fileType 2 and name "shot", the download URL is expected to end in shot.jpeg.
        assertTrue(StandIn.unityReply(24).getJSONObject("responseDictionary").getString("downloadUrl").endsWith("/shot.jpeg"));
        JSONObject online = StandIn.unityReply(25).getJSONObject("responseDictionary");
        // The player's own session is online, so the one user asked about comes back with one
        // session ID.
        assertEquals(1, online.getJSONArray("talkUserList").getJSONObject(0).getJSONArray("SessionIDList").length());
    }
}
