// Stand-in for the SDK's talk (chat) server, which can't be had here: the "talk" service of the TCP session
// server and the prohibited words files that the GMC2 constants "prohibitedWordsStates_<lang>" point at.
// It keeps users, rooms, members, messages, invitations, channels, block histories, devices, push settings
// and notices, answers each request from them with the request's sequence, and notifies the other members'
// connections (channel and world chat only those whose session properties match the target filter), the
// room-mates of a session that signs in or out, and the session whose device a forced registration takes. Its
// file server (the GMC2 constant "fileServerUrl") stores uploaded media and serves them at the URL it answers.
package com.zalvovan.standin;

import com.google.protobuf.nano.MessageNano;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.talk.nano.BlockHistory;
import com.zalvovan.talk.nano.BlockUserNtf;
import com.zalvovan.talk.nano.BlockUserReq;
import com.zalvovan.talk.nano.BlockUserRes;
import com.zalvovan.talk.nano.ChannelChatNtf;
import com.zalvovan.talk.nano.ChannelChatReq;
import com.zalvovan.talk.nano.ChannelChatRes;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatPushOnOffReq;
import com.zalvovan.talk.nano.ChatPushOnOffRes;
import com.zalvovan.talk.nano.ChatNtf;
import com.zalvovan.talk.nano.ChatReq;
import com.zalvovan.talk.nano.ChatRes;
import com.zalvovan.talk.nano.CreateRoomNtf;
import com.zalvovan.talk.nano.CreateRoomReq;
import com.zalvovan.talk.nano.CreateRoomRes;
import com.zalvovan.talk.nano.GetBlockHistoryRes;
import com.zalvovan.talk.nano.GetChatPushOnOffRes;
import com.zalvovan.talk.nano.GetJoinedChannelsRes;
import com.zalvovan.talk.nano.GetJoinedRoomIdsReq;
import com.zalvovan.talk.nano.GetJoinedRoomIdsRes;
import com.zalvovan.talk.nano.GetMessagesReq;
import com.zalvovan.talk.nano.GetMessagesRes;
import com.zalvovan.talk.nano.GetNotificationsReq;
import com.zalvovan.talk.nano.GetNotificationsRes;
import com.zalvovan.talk.nano.GetRoomInfoReq;
import com.zalvovan.talk.nano.GetRoomInfoRes;
import com.zalvovan.talk.nano.GetSimpleJoinedRoomsReq;
import com.zalvovan.talk.nano.GetSimpleJoinedRoomsRes;
import com.zalvovan.talk.nano.GetUsersReq;
import com.zalvovan.talk.nano.GetUsersRes;
import com.zalvovan.talk.nano.InviteNtf;
import com.zalvovan.talk.nano.InviteReq;
import com.zalvovan.talk.nano.InviteRes;
import com.zalvovan.talk.nano.JoinChannelNtf;
import com.zalvovan.talk.nano.JoinChannelReq;
import com.zalvovan.talk.nano.JoinChannelRes;
import com.zalvovan.talk.nano.JoinRoomNtf;
import com.zalvovan.talk.nano.JoinRoomReq;
import com.zalvovan.talk.nano.JoinRoomRes;
import com.zalvovan.talk.nano.LeaveChannelNtf;
import com.zalvovan.talk.nano.LeaveChannelReq;
import com.zalvovan.talk.nano.LeaveChannelRes;
import com.zalvovan.talk.nano.LeaveRoomNtf;
import com.zalvovan.talk.nano.LeaveRoomReq;
import com.zalvovan.talk.nano.LeaveRoomRes;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyJoinInfoReq;
import com.zalvovan.talk.nano.ModifyJoinInfoRes;
import com.zalvovan.talk.nano.ModifyRoomInfoNtf;
import com.zalvovan.talk.nano.ModifyRoomInfoReq;
import com.zalvovan.talk.nano.ModifyRoomInfoRes;
import com.zalvovan.talk.nano.ModifyUserNtf;
import com.zalvovan.talk.nano.ModifyUserReq;
import com.zalvovan.talk.nano.ModifyUserRes;
import com.zalvovan.talk.nano.NotificationInfo;
import com.zalvovan.talk.nano.NotificationNtf;
import com.zalvovan.talk.nano.NotificationSummaryReq;
import com.zalvovan.talk.nano.NotificationSummaryRes;
import com.zalvovan.talk.nano.ReadNotificationReq;
import com.zalvovan.talk.nano.ReadNotificationRes;
import com.zalvovan.talk.nano.RegisterDeviceNtf;
import com.zalvovan.talk.nano.RegisterDeviceReq;
import com.zalvovan.talk.nano.RegisterDeviceRes;
import com.zalvovan.talk.nano.RespondInvitationNtf;
import com.zalvovan.talk.nano.RespondInvitationReq;
import com.zalvovan.talk.nano.RespondInvitationRes;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInNtf;
import com.zalvovan.talk.nano.SignInReq;
import com.zalvovan.talk.nano.SignInRes;
import com.zalvovan.talk.nano.SignOutNtf;
import com.zalvovan.talk.nano.SignOutRes;
import com.zalvovan.talk.nano.SimpleRoomInfo;
import com.zalvovan.talk.nano.UnblockUserNtf;
import com.zalvovan.talk.nano.UnblockUserReq;
import com.zalvovan.talk.nano.UnblockUserRes;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.UserOnlineNtf;
import com.zalvovan.talk.nano.WorldChatNtf;
import com.zalvovan.talk.nano.WorldChatReq;
import com.zalvovan.talk.nano.WorldChatRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalkStandIn implements TcpSessionServer.Service {
    // Server error codes, as TalkManager.getErrorMessage names them.
    static final int ROOM_NOT_FOUND = 10208;
    static final int ALREADY_JOINED = 10209;
    static final int NOT_JOINED = 10210;
    static final int LIMIT_MAX_USERS = 10211;
    static final int ROOM_ALREADY_EXISTS = 10213;
    static final int USER_NOT_FOUND = 10207;
    static final int INVITER_NOT_FOUND = 10303;
    static final int INVALID_CHANNEL_NAME = 10104;
    static final int MESSAGE_NOT_FOUND = 10216;
    static final int ALREADY_BLOCKED = 10500;
    static final int NOT_FOUND_BLOCK_HISTORY = 10501;

    /** The prohibited words served for each language: UTF-8, one word a line (the format libtalk reads). */
    private static final Map<String, String> PROHIBITED_WORDS = new ConcurrentHashMap<>();

    static {
        PROHIBITED_WORDS.put("en", "darn\nheck\n");
        PROHIBITED_WORDS.put("ko", "바보\n멍청이\n");
    }

    /** A talk user: a player's character, and the sessions signed in to talk with it. */
    static class User {
        String pid;
        String cid;
        final UserInfo info = new UserInfo();
        final List<BlockHistory> blocks = new ArrayList<>();
        RegisterDeviceReq device;
        /** The talk connection that registered the device. */
        TcpSessionServer.Connection deviceHolder;
        boolean chatPush = true;
        /** The notices the user got, by notice type (Talk.NoticeType), and the index read in each. */
        final Map<Integer, List<Message>> notices = new HashMap<>();
        final Map<Integer, Long> noticesRead = new HashMap<>();
    }

    static class Room {
        RoomInfo info;
        final Map<String, RoomInfo.MyInfo> members = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
    }

    /** A channel: one channel number of a channel set (world ID and channel name), and the users in it. */
    static class Channel {
        ChannelID id;
        final Set<String> members = new LinkedHashSet<>();
    }

    /** The talk stand-in of each stand-in server, for the operator's notices. */
    private static final Map<TcpSessionServer, TalkStandIn> INSTANCES = new ConcurrentHashMap<>();

    private final TcpSessionServer tcp;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    /** Talk-signed-in connections and the user each one is. */
    private final Map<TcpSessionServer.Connection, String> signedIn = new ConcurrentHashMap<>();
    /** Pending invitations: "room key|inviter key|invitee key". */
    private final Set<String> invitations = ConcurrentHashMap.newKeySet();
    private int roomTags;

    TalkStandIn(TcpSessionServer tcp) {
        this.tcp = tcp;
        INSTANCES.put(tcp, this);
    }

    static void register(StandInServer server) {
        server.tcp.service("talk", new TalkStandIn(server.tcp));
        server.constants.put("talkProhibitedMark", "*");
        server.constants.put("talkMsgStoragePeriod", "28");
        server.constants.put("talkFileUploadMaxSize", "1");
        server.serve("fileServerUrl", "/talkfile");
        server.route("/talkfile/", new FileServer(server));
        for (String lang : PROHIBITED_WORDS.keySet()) {
            // TalkProhibitedWords takes the language from the file name: "..._<lang>.bin".
            server.serve("prohibitedWordsStates_" + lang, "/talk/prohibited_words_" + lang + ".bin");
        }
        server.route("/talk/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String path = request.exchange.getRequestURI().getPath();
                String lang = path.substring(path.lastIndexOf('_') + 1, path.length() - 4);
                String words = PROHIBITED_WORDS.get(lang);
                if (words == null) {
                    request.send(404, "{}");
                } else {
                    request.send(200, "application/octet-stream", words.getBytes("UTF-8"));
                }
            }
        });
    }

    /**
     * The talk file server: a multipart POST to .../file/talk/<gameCode>/<roomTag> with the signed-in player's
     * PID and AuthToken headers stores the "file" part and answers its download URL, where a GET serves it.
     */
    static class FileServer implements StandInServer.Route {
        private final StandInServer server;
        private final Map<String, byte[]> files = new ConcurrentHashMap<>();

        FileServer(StandInServer server) {
            this.server = server;
        }

        @Override
        public void handle(StandInServer.Request request) throws Exception {
            String path = request.exchange.getRequestURI().getPath();
            if ("GET".equals(request.exchange.getRequestMethod())) {
                byte[] file = files.get(path);
                if (file == null) {
                    request.send(404, "{}");
                } else {
                    request.send(200, "application/octet-stream", file);
                }
                return;
            }
            JSONObject player = server.players.get(String.valueOf(request.get("PID")));
            if (player == null || !player.optString("gameToken").equals(request.get("AuthToken"))) {
                request.send(200, "{\"errorCode\":401,\"message\":\"UNAUTHORIZED\"}");
                return;
            }
            // Each part: its headers, a blank line, then its content up to the next boundary.
            String contentType = request.exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            String body = new String(request.bytes, "ISO-8859-1");
            int typeStart = body.indexOf("name=\"type\"\r\n\r\n") + 15;
            int file = body.indexOf("name=\"file\"");
            if (typeStart < 15 || file < 0) {
                request.send(200, "{\"errorCode\":400,\"message\":\"MISSING_FILE\"}");
                return;
            }
            int start = body.indexOf("\r\n\r\n", file) + 4;
            byte[] data = java.util.Arrays.copyOfRange(request.bytes, start, body.indexOf(boundary, start));
            String name = body.substring(body.indexOf("filename=\"", file) + 10, start - 5);
            String url = server.url() + "/talkfile/files/" + (files.size() + 1) + "/" + name;
            files.put(new java.net.URL(url).getPath(), data);

            JSONObject stored = new JSONObject().put("fileDownloadUrl", url)
                    .put("type", body.substring(typeStart, body.indexOf("\r\n", typeStart))).put("fileSize", data.length);
            request.send(200, new JSONObject().put("errorCode", 0)
                    .put("resultData", new JSONObject().put("files", new JSONArray().put(stored))).toString());
        }
    }

    @Override
    public synchronized void onPacket(TcpSessionServer.Connection c, BasePacket p) throws Exception {
        if (p.msgType != 1000 && !signedIn.containsKey(c)) {
            return;
        }
        User me = user(c.info.pid, c.info.cid);
        switch (p.msgType) {
            case 1000: {
                UserInfo req = SignInReq.parseFrom(p.payload).userInfo;
                me.info.gpid = req != null && !req.gpid.isEmpty() ? req.gpid : c.info.pid;
                me.info.gameCode = req != null && !req.gameCode.isEmpty() ? req.gameCode : c.info.gameCode;
                if (req != null && !req.extraData.isEmpty()) {
                    me.info.extraData = req.extraData;
                }
                signedIn.put(c, key(c.info.pid, c.info.cid));
                SignInRes res = new SignInRes();
                res.userInfo = userInfo(me);
                List<RoomID> roomIds = new ArrayList<>();
                for (Room room : rooms.values()) {
                    if (room.members.containsKey(key(c.info.pid, c.info.cid))) {
                        roomIds.add(room.info.roomId);
                    }
                }
                res.roomIds = roomIds.toArray(new RoomID[0]);
                c.reply(p, 1001, res);
                SignInNtf ntf = new SignInNtf();
                ntf.others = c.info;
                notify(me, c, 1002, ntf);
                notifyOnline(me, c, true);
                break;
            }
            case 9006: {
                GetBlockHistoryRes res = new GetBlockHistoryRes();
                res.history = me.blocks.toArray(new BlockHistory[0]);
                c.reply(p, 9007, res);
                break;
            }
            case 1011: {
                signedIn.remove(c);
                c.reply(p, 1012, new SignOutRes());
                SignOutNtf ntf = new SignOutNtf();
                ntf.others = c.info;
                notify(me, c, 1013, ntf);
                notifyOnline(me, c, false);
                break;
            }
            case 1020: {
                UserInfo req = ModifyUserReq.parseFrom(p.payload).userInfo;
                me.info.extraData = req != null ? req.extraData : "";
                ModifyUserRes res = new ModifyUserRes();
                res.userInfo = userInfo(me);
                c.reply(p, 1021, res);
                ModifyUserNtf ntf = new ModifyUserNtf();
                ntf.userInfo = res.userInfo;
                notify(me, c, 1022, ntf);
                break;
            }
            case 1030: {
                GetUsersRes res = new GetUsersRes();
                List<UserInfo> found = new ArrayList<>();
                List<UserInfo> failed = new ArrayList<>();
                for (UserInfo wanted : GetUsersReq.parseFrom(p.payload).users) {
                    User user = wanted.session.length > 0 ? users.get(key(wanted.session[0].pid, wanted.session[0].cid)) : null;
                    if (user != null) {
                        found.add(userInfo(user));
                    } else {
                        failed.add(wanted);
                    }
                }
                res.users = found.toArray(new UserInfo[0]);
                res.failedUsers = failed.toArray(new UserInfo[0]);
                res.failedReasons = codes(failed.size(), USER_NOT_FOUND);
                c.reply(p, 1031, res);
                break;
            }
            case 2000:
                createRoom(c, p, me);
                break;
            case 2010:
                joinRoom(c, p, me);
                break;
            case 2020:
                leaveRoom(c, p, me);
                break;
            case 3000: {
                GetJoinedRoomIdsReq req = GetJoinedRoomIdsReq.parseFrom(p.payload);
                List<RoomID> roomIds = new ArrayList<>();
                for (Room room : rooms.values()) {
                    if ((req.roomType == 0 || req.roomType == room.info.roomType) && isMember(room, c.info, req.byPid)) {
                        roomIds.add(room.info.roomId);
                    }
                }
                GetJoinedRoomIdsRes res = new GetJoinedRoomIdsRes();
                res.roomIds = roomIds.toArray(new RoomID[0]);
                c.reply(p, 3001, res);
                break;
            }
            case 3010: {
                GetRoomInfoReq req = GetRoomInfoReq.parseFrom(p.payload);
                List<RoomInfo> found = new ArrayList<>();
                List<RoomID> failed = new ArrayList<>();
                for (RoomID roomId : req.roomId) {
                    Room room = rooms.get(key(roomId));
                    if (room != null) {
                        found.add(roomInfo(room, c.info, req.needMyInfo, req.needLastMessage));
                    } else {
                        failed.add(roomId);
                    }
                }
                GetRoomInfoRes res = new GetRoomInfoRes();
                res.roomInfo = found.toArray(new RoomInfo[0]);
                res.failedRoomId = failed.toArray(new RoomID[0]);
                res.failedReason = codes(failed.size(), ROOM_NOT_FOUND);
                c.reply(p, 3011, res);
                break;
            }
            case 3020: {
                ModifyRoomInfoReq req = ModifyRoomInfoReq.parseFrom(p.payload);
                ModifyRoomInfoRes res = new ModifyRoomInfoRes();
                Room room = rooms.get(key(req.roomId));
                res.error = memberError(room, c.info);
                if (res.error == 0) {
                    if (req.roomName.length > 0) {
                        room.info.roomName = req.roomName[0];
                    }
                    if (req.extraData.length > 0) {
                        room.info.extraData = req.extraData[0];
                    }
                    if (req.maxUserCount.length > 0) {
                        room.info.maxUserCount = req.maxUserCount[0];
                    }
                    res.roomInfo = roomInfo(room, c.info, false, false);
                }
                c.reply(p, 3021, res);
                if (res.error == 0) {
                    ModifyRoomInfoNtf ntf = new ModifyRoomInfoNtf();
                    ntf.roomInfo = res.roomInfo;
                    ntf.actor = userInfo(me);
                    notifyMembers(room, c, 3022, ntf);
                }
                break;
            }
            case 3030: {
                ModifyJoinInfoReq req = ModifyJoinInfoReq.parseFrom(p.payload);
                ModifyJoinInfoRes res = new ModifyJoinInfoRes();
                Room room = rooms.get(key(req.roomId));
                res.error = memberError(room, c.info);
                if (res.error == 0) {
                    RoomInfo.MyInfo myInfo = room.members.get(key(c.info.pid, c.info.cid));
                    if (req.recvPush.length > 0) {
                        myInfo.recvPush = req.recvPush[0];
                    }
                    if (req.lastReadMessageIndex.length > 0) {
                        myInfo.lastReadMessageIndex = req.lastReadMessageIndex[0];
                    }
                    res.roomInfo = roomInfo(room, c.info, true, false);
                }
                c.reply(p, 3031, res);
                break;
            }
            case 4000: {
                ChatReq req = ChatReq.parseFrom(p.payload);
                ChatRes res = new ChatRes();
                Room room = rooms.get(key(req.roomId));
                res.error = req.message == null ? 10004 : memberError(room, c.info);
                if (res.error == 0) {
                    res.roomId = room.info.roomId;
                    res.message = message(req.message, c, me);
                    res.message.index = room.messages.size() + 1;
                    room.messages.add(res.message);
                }
                c.reply(p, 4001, res);
                if (res.error == 0) {
                    ChatNtf ntf = new ChatNtf();
                    ntf.roomId = res.roomId;
                    ntf.message = res.message;
                    notifyMembers(room, c, 4002, ntf);
                }
                break;
            }
            case 4010: {
                GetMessagesReq req = GetMessagesReq.parseFrom(p.payload);
                GetMessagesRes res = new GetMessagesRes();
                Room room = rooms.get(key(req.roomId));
                res.error = memberError(room, c.info);
                if (res.error == 0) {
                    res.roomId = room.info.roomId;
                    res.messages = messages(room.messages, req.firstIndex, req.count, req.forwardOrder);
                }
                c.reply(p, 4011, res);
                break;
            }
            case 7000:
                invite(c, p, me);
                break;
            case 7010: {
                RespondInvitationReq req = RespondInvitationReq.parseFrom(p.payload);
                RespondInvitationRes res = new RespondInvitationRes();
                SessionInfo inviter = req.inviter != null && req.inviter.session.length > 0 ? req.inviter.session[0] : null;
                String invitation = key(req.roomId) + "|" + (inviter != null ? key(inviter.pid, inviter.cid) : "")
                        + "|" + key(c.info.pid, c.info.cid);
                res.error = invitations.remove(invitation) ? 0 : INVITER_NOT_FOUND;
                c.reply(p, 7011, res);
                if (res.error == 0) {
                    RespondInvitationNtf ntf = new RespondInvitationNtf();
                    ntf.roomId = req.roomId;
                    ntf.accept = req.accept;
                    ntf.message = message(req.message, c, me);
                    notify(user(inviter.pid, inviter.cid), null, 7012, ntf);
                }
                break;
            }
            case 3004: {
                GetSimpleJoinedRoomsReq req = GetSimpleJoinedRoomsReq.parseFrom(p.payload);
                List<SimpleRoomInfo> found = new ArrayList<>();
                for (Room room : rooms.values()) {
                    RoomInfo.MyInfo mine = room.members.get(key(c.info.pid, c.info.cid));
                    if ((req.roomType == 0 || req.roomType == room.info.roomType) && isMember(room, c.info, req.byPid)) {
                        SimpleRoomInfo simple = new SimpleRoomInfo();
                        simple.roomId = room.info.roomId;
                        simple.updateTime = room.messages.isEmpty() ? room.info.creationTimestamp
                                : room.messages.get(room.messages.size() - 1).timestamp;
                        simple.joinTime = mine != null ? mine.joinTimestamp : 0;
                        found.add(simple);
                    }
                }
                GetSimpleJoinedRoomsRes res = new GetSimpleJoinedRoomsRes();
                res.rooms = found.toArray(new SimpleRoomInfo[0]);
                c.reply(p, 3005, res);
                break;
            }
            case 4030: {
                int type = NotificationSummaryReq.parseFrom(p.payload).type;
                List<Message> notices = notices(me, type);
                NotificationSummaryRes res = new NotificationSummaryRes();
                res.notificationInfo = new NotificationInfo();
                res.notificationInfo.type = type;
                res.notificationInfo.newMessageCount = notices.size() - noticesRead(me, type);
                res.notificationInfo.lastMessage = notices.isEmpty() ? null : notices.get(notices.size() - 1);
                c.reply(p, 4031, res);
                break;
            }
            case 4040: {
                GetNotificationsReq req = GetNotificationsReq.parseFrom(p.payload);
                GetNotificationsRes res = new GetNotificationsRes();
                res.type = req.type;
                res.messages = messages(notices(me, req.type), req.firstIndex, req.count, req.forwardOrder);
                c.reply(p, 4041, res);
                break;
            }
            case 4050: {
                ReadNotificationReq req = ReadNotificationReq.parseFrom(p.payload);
                ReadNotificationRes res = new ReadNotificationRes();
                res.error = req.messageIndex > notices(me, req.type).size() ? MESSAGE_NOT_FOUND : 0;
                if (res.error == 0) {
                    me.noticesRead.put(req.type, req.messageIndex);
                    res.messageIndex = req.messageIndex;
                }
                c.reply(p, 4051, res);
                break;
            }
            case 5000: {
                ChannelID id = JoinChannelReq.parseFrom(p.payload).channelId;
                JoinChannelRes res = new JoinChannelRes();
                if (id == null || id.channelName.isEmpty()) {
                    res.error = INVALID_CHANNEL_NAME;
                } else {
                    Channel channel = channels.get(key(id));
                    if (channel == null) {
                        channel = new Channel();
                        channel.id = id;
                        channels.put(key(id), channel);
                    }
                    res.error = channel.members.add(key(c.info.pid, c.info.cid)) ? 0 : ALREADY_JOINED;
                    res.channelId = id;
                }
                c.reply(p, 5001, res);
                if (res.error == 0) {
                    JoinChannelNtf ntf = new JoinChannelNtf();
                    ntf.channelId = id;
                    notify(me, c, 5002, ntf);
                }
                break;
            }
            case 5010: {
                ChannelID id = LeaveChannelReq.parseFrom(p.payload).channelId;
                Channel channel = channels.get(key(id));
                LeaveChannelRes res = new LeaveChannelRes();
                res.error = channel != null && channel.members.remove(key(c.info.pid, c.info.cid)) ? 0 : NOT_JOINED;
                res.channelId = id;
                c.reply(p, 5011, res);
                if (res.error == 0) {
                    LeaveChannelNtf ntf = new LeaveChannelNtf();
                    ntf.channelId = id;
                    notify(me, c, 5012, ntf);
                }
                break;
            }
            case 5020: {
                ChannelChatReq req = ChannelChatReq.parseFrom(p.payload);
                Channel channel = channels.get(key(req.channelId));
                ChannelChatRes res = new ChannelChatRes();
                res.error = req.message == null ? 10004
                        : channel != null && channel.members.contains(key(c.info.pid, c.info.cid)) ? 0 : NOT_JOINED;
                if (res.error == 0) {
                    res.channelId = req.channelId;
                    res.message = message(req.message, c, me);
                    res.toChannelSet = req.toChannelSet;
                }
                c.reply(p, 5021, res);
                if (res.error == 0) {
                    // To the channel, or to every channel number of its channel set.
                    Set<String> listeners = new LinkedHashSet<>();
                    for (Channel other : channels.values()) {
                        if (other == channel || (req.toChannelSet && other.id.worldId.equals(channel.id.worldId)
                                && other.id.channelName.equals(channel.id.channelName))) {
                            listeners.addAll(other.members);
                        }
                    }
                    ChannelChatNtf ntf = new ChannelChatNtf();
                    ntf.channelId = req.channelId;
                    ntf.message = res.message;
                    ntf.toChannelSet = req.toChannelSet;
                    ntf.targetFilter = req.targetFilter;
                    notifyMatching(listeners, c, req.targetFilter, 5022, ntf);
                }
                break;
            }
            case 5030: {
                List<ChannelID> joined = new ArrayList<>();
                for (Channel channel : channels.values()) {
                    if (channel.members.contains(key(c.info.pid, c.info.cid))) {
                        joined.add(channel.id);
                    }
                }
                GetJoinedChannelsRes res = new GetJoinedChannelsRes();
                res.channels = joined.toArray(new ChannelID[0]);
                c.reply(p, 5031, res);
                break;
            }
            case 8010: {
                WorldChatReq req = WorldChatReq.parseFrom(p.payload);
                WorldChatRes res = new WorldChatRes();
                res.error = req.message == null ? 10004 : 0;
                if (res.error == 0) {
                    res.message = message(req.message, c, me);
                }
                c.reply(p, 8011, res);
                if (res.error == 0) {
                    WorldChatNtf ntf = new WorldChatNtf();
                    ntf.message = res.message;
                    ntf.targetFilter = req.targetFilter;
                    notifyMatching(null, c, req.targetFilter, 8012, ntf);
                }
                break;
            }
            case 9000: {
                UserInfo req = BlockUserReq.parseFrom(p.payload).user;
                BlockUserRes res = new BlockUserRes();
                User blocked = req != null && req.session.length > 0 ? user(req.session[0].pid, req.session[0].cid) : null;
                res.error = blocked == null ? 10001 : block(me, blocked) != null ? ALREADY_BLOCKED : 0;
                if (res.error == 0) {
                    res.history = new BlockHistory();
                    res.history.blockedUser = userInfo(blocked);
                    res.history.blockTimestamp = System.currentTimeMillis();
                    me.blocks.add(res.history);
                }
                c.reply(p, 9001, res);
                if (res.error == 0) {
                    BlockUserNtf ntf = new BlockUserNtf();
                    ntf.history = res.history;
                    notify(me, c, 9002, ntf);
                }
                break;
            }
            case 9003: {
                UserInfo req = UnblockUserReq.parseFrom(p.payload).user;
                UnblockUserRes res = new UnblockUserRes();
                res.history = req != null && req.session.length > 0
                        ? block(me, user(req.session[0].pid, req.session[0].cid)) : null;
                res.error = res.history == null ? NOT_FOUND_BLOCK_HISTORY : 0;
                if (res.error == 0) {
                    res.history.unblockTimestamp = System.currentTimeMillis();
                }
                c.reply(p, 9004, res);
                if (res.error == 0) {
                    UnblockUserNtf ntf = new UnblockUserNtf();
                    ntf.history = res.history;
                    notify(me, c, 9005, ntf);
                }
                break;
            }
            case 10000:
                me.device = RegisterDeviceReq.parseFrom(p.payload);
                if (me.device.forced && me.deviceHolder != null && me.deviceHolder != c
                        && tcp.connections.contains(me.deviceHolder)) {
                    me.deviceHolder.send(TcpSessionServer.packet("talk", 10002, 0, new RegisterDeviceNtf()));
                }
                me.deviceHolder = c;
                c.reply(p, 10001, new RegisterDeviceRes());
                break;
            case 11000: {
                me.chatPush = ChatPushOnOffReq.parseFrom(p.payload).onOff;
                ChatPushOnOffRes res = new ChatPushOnOffRes();
                res.onOff = me.chatPush;
                c.reply(p, 11001, res);
                break;
            }
            case 12000: {
                GetChatPushOnOffRes res = new GetChatPushOnOffRes();
                res.onOff = me.chatPush;
                c.reply(p, 12001, res);
                break;
            }
            default:
                break;
        }
    }

    /** The operator's side: sends a notice of a type (Talk.NoticeType) to the talk users of the players. */
    public static void notice(StandInServer server, int type, String payload, String... pids) {
        TalkStandIn talk = INSTANCES.get(server.tcp);
        synchronized (talk) {
            for (User user : new ArrayList<>(talk.users.values())) {
                if (!java.util.Arrays.asList(pids).contains(user.pid)) {
                    continue;
                }
                List<Message> notices = talk.notices(user, type);
                Message message = new Message();
                message.index = notices.size() + 1;
                message.messageType = 4;
                message.payload = payload;
                message.timestamp = System.currentTimeMillis();
                message.user = new UserInfo();
                message.user.gpid = "operator";
                message.user.type = 1;
                notices.add(message);
                NotificationNtf ntf = new NotificationNtf();
                ntf.notificationType = type;
                ntf.message = message;
                talk.notify(user, null, 8002, ntf);
            }
        }
    }

    private void createRoom(TcpSessionServer.Connection c, BasePacket p, User me) throws IOException {
        CreateRoomReq req = CreateRoomReq.parseFrom(p.payload);
        CreateRoomRes res = new CreateRoomRes();
        Room room = new Room();
        room.info = req.roomInfo != null ? req.roomInfo : new RoomInfo();
        if (room.info.roomId == null) {
            room.info.roomId = new RoomID();
        }
        if (room.info.roomId.gameCode.isEmpty()) {
            room.info.roomId.gameCode = c.info.gameCode;
        }
        if (room.info.roomId.roomTag.isEmpty()) {
            room.info.roomId.roomTag = "room" + (++roomTags);
        }
        room.info.members = new UserInfo[0];
        room.info.myInfo = null;
        room.info.lastMessage = null;
        room.info.creationTimestamp = System.currentTimeMillis();

        if (rooms.containsKey(key(room.info.roomId))) {
            res.error = ROOM_ALREADY_EXISTS;
        } else {
            List<SessionInfo> joiners = new ArrayList<>();
            joiners.add(c.info);
            for (UserInfo user : req.user) {
                if (user.session.length > 0) {
                    joiners.add(user.session[0]);
                }
            }
            res.error = addMembers(room, joiners, req.failUnlessAllSuccess, res);
            if (res.error == 0) {
                rooms.put(key(room.info.roomId), room);
                res.roomInfo = roomInfo(room, c.info, true, false);
            }
        }
        c.reply(p, 2001, res);
        if (res.error == 0) {
            CreateRoomNtf ntf = new CreateRoomNtf();
            ntf.roomInfo = roomInfo(room, null, false, false);
            ntf.actor = userInfo(me);
            notifyMembers(room, c, 2002, ntf);
        }
    }

    private void joinRoom(TcpSessionServer.Connection c, BasePacket p, User me) throws IOException {
        JoinRoomReq req = JoinRoomReq.parseFrom(p.payload);
        JoinRoomRes res = new JoinRoomRes();
        Room room = rooms.get(key(req.roomId));
        List<SessionInfo> joiners = new ArrayList<>();
        if (room == null) {
            res.error = ROOM_NOT_FOUND;
        } else {
            if (!room.members.containsKey(key(c.info.pid, c.info.cid))) {
                joiners.add(c.info);
            }
            for (UserInfo user : req.user) {
                if (user.session.length > 0 && !room.members.containsKey(key(user.session[0].pid, user.session[0].cid))) {
                    joiners.add(user.session[0]);
                }
            }
            res.error = joiners.isEmpty() ? ALREADY_JOINED : addMembers(room, joiners, req.failUnlessAllSuccess, res);
        }
        if (res.error == 0) {
            res.roomInfo = roomInfo(room, c.info, true, false);
        }
        c.reply(p, 2011, res);
        if (res.error == 0) {
            for (SessionInfo joiner : joiners) {
                JoinRoomNtf ntf = new JoinRoomNtf();
                ntf.roomInfo = roomInfo(room, null, false, false);
                ntf.actor = userInfo(me);
                Message message = new Message();
                message.messageType = 1;
                ntf.message = message(message, null, user(joiner.pid, joiner.cid));
                notifyMembers(room, c, 2012, ntf);
            }
        }
    }

    /** Adds the users that fit under maxUserCount; fails them all with failUnlessAllSuccess. */
    private int addMembers(Room room, List<SessionInfo> joiners, boolean failUnlessAllSuccess, MessageNano res) {
        int roomLeft = room.info.maxUserCount > 0 ? room.info.maxUserCount - room.members.size() : Integer.MAX_VALUE;
        List<UserInfo> failed = new ArrayList<>();
        for (int i = Math.max(roomLeft, 0); i < joiners.size(); i++) {
            failed.add(userInfo(user(joiners.get(i).pid, joiners.get(i).cid)));
        }
        if (failed.size() == joiners.size() || (failUnlessAllSuccess && !failed.isEmpty())) {
            return LIMIT_MAX_USERS;
        }
        long lastIndex = room.messages.size();
        for (int i = 0; i < joiners.size() - failed.size(); i++) {
            RoomInfo.MyInfo myInfo = new RoomInfo.MyInfo();
            myInfo.recvPush = true;
            myInfo.joinMessageIndex = lastIndex;
            myInfo.lastReadMessageIndex = lastIndex;
            myInfo.joinTimestamp = System.currentTimeMillis();
            room.members.put(key(joiners.get(i).pid, joiners.get(i).cid), myInfo);
        }
        UserInfo[] failedUsers = failed.toArray(new UserInfo[0]);
        if (res instanceof CreateRoomRes) {
            ((CreateRoomRes) res).failedUser = failedUsers;
            ((CreateRoomRes) res).failedReason = codes(failed.size(), LIMIT_MAX_USERS);
        } else {
            ((JoinRoomRes) res).failedUser = failedUsers;
            ((JoinRoomRes) res).failedReason = codes(failed.size(), LIMIT_MAX_USERS);
        }
        return 0;
    }

    private void leaveRoom(TcpSessionServer.Connection c, BasePacket p, User me) throws IOException {
        LeaveRoomReq req = LeaveRoomReq.parseFrom(p.payload);
        LeaveRoomRes res = new LeaveRoomRes();
        Room room = rooms.get(key(req.roomId));
        List<SessionInfo> leavers = new ArrayList<>();
        List<UserInfo> failed = new ArrayList<>();
        res.error = memberError(room, c.info);
        if (res.error == 0) {
            if (req.user.length == 0) {
                leavers.add(c.info);
            }
            for (UserInfo user : req.user) {
                if (user.session.length > 0 && room.members.containsKey(key(user.session[0].pid, user.session[0].cid))) {
                    leavers.add(user.session[0]);
                } else {
                    failed.add(user);
                }
            }
            res.roomId = room.info.roomId;
            res.failedUser = failed.toArray(new UserInfo[0]);
            res.failedReason = codes(failed.size(), NOT_JOINED);
        }
        c.reply(p, 2021, res);
        for (SessionInfo leaver : leavers) {
            LeaveRoomNtf ntf = new LeaveRoomNtf();
            ntf.roomId = room.info.roomId;
            ntf.actor = userInfo(me);
            Message message = new Message();
            message.messageType = 2;
            ntf.message = message(message, null, user(leaver.pid, leaver.cid));
            notifyMembers(room, c, 2022, ntf);
            room.members.remove(key(leaver.pid, leaver.cid));
        }
    }

    private void invite(TcpSessionServer.Connection c, BasePacket p, User me) throws IOException {
        InviteReq req = InviteReq.parseFrom(p.payload);
        InviteRes res = new InviteRes();
        Room room = rooms.get(key(req.roomId));
        res.error = memberError(room, c.info);
        List<UserInfo> unsent = new ArrayList<>();
        if (res.error == 0) {
            Message message = req.message != null ? req.message : new Message();
            message.messageType = 3;
            InviteNtf ntf = new InviteNtf();
            ntf.roomId = room.info.roomId;
            ntf.message = message(message, c, me);
            for (UserInfo invitee : req.invitee) {
                SessionInfo session = invitee.session.length > 0 ? invitee.session[0] : null;
                if (session == null || notify(user(session.pid, session.cid), null, 7002, ntf) == 0) {
                    unsent.add(invitee);
                } else {
                    invitations.add(key(req.roomId) + "|" + key(c.info.pid, c.info.cid) + "|" + key(session.pid, session.cid));
                }
            }
        }
        res.unsent = unsent.toArray(new UserInfo[0]);
        c.reply(p, 7001, res);
    }

    /** A copy of the message as the server stores and sends it: its sender and a timestamp set. */
    private Message message(Message sent, TcpSessionServer.Connection c, User sender) throws IOException {
        Message message = sent != null ? Message.parseFrom(MessageNano.toByteArray(sent)) : new Message();
        message.index = 0;
        message.timestamp = System.currentTimeMillis();
        message.user = userInfo(sender);
        if (c != null) {
            // Only the sending session: the sender's other sessions receive it as a notification.
            message.user.session = new SessionInfo[] {c.info};
        }
        return message;
    }

    private static Message[] messages(List<Message> held, long firstIndex, int wanted, boolean forwardOrder) {
        int count = wanted > 0 ? wanted : 10;
        long last = held.size();
        long index = firstIndex > 0 ? firstIndex : (forwardOrder ? 1 : last);
        List<Message> messages = new ArrayList<>();
        for (; index >= 1 && index <= last && messages.size() < count; index += forwardOrder ? 1 : -1) {
            messages.add(held.get((int) index - 1));
        }
        return messages.toArray(new Message[0]);
    }

    private List<Message> notices(User user, int type) {
        if (!user.notices.containsKey(type)) {
            user.notices.put(type, new ArrayList<Message>());
        }
        return user.notices.get(type);
    }

    private static long noticesRead(User user, int type) {
        Long read = user.noticesRead.get(type);
        return read != null ? read : 0;
    }

    /** The user's block of another user that is in force, null when there is none. */
    private BlockHistory block(User user, User blocked) {
        for (BlockHistory history : user.blocks) {
            SessionInfo session = history.blockedUser.session[0];
            if (history.unblockTimestamp == 0 && users.get(key(session.pid, session.cid)) == blocked) {
                return history;
            }
        }
        return null;
    }

    private RoomInfo roomInfo(Room room, SessionInfo me, boolean myInfo, boolean lastMessage) throws IOException {
        RoomInfo info = RoomInfo.parseFrom(MessageNano.toByteArray(room.info));
        List<UserInfo> members = new ArrayList<>();
        for (String member : room.members.keySet()) {
            members.add(userInfo(users.get(member)));
        }
        info.members = members.toArray(new UserInfo[0]);
        if (lastMessage && !room.messages.isEmpty()) {
            info.lastMessage = room.messages.get(room.messages.size() - 1);
        }
        RoomInfo.MyInfo mine = me != null ? room.members.get(key(me.pid, me.cid)) : null;
        if (myInfo && mine != null) {
            info.myInfo = RoomInfo.MyInfo.parseFrom(MessageNano.toByteArray(mine));
            info.myInfo.newMessageCount = room.messages.size() - mine.lastReadMessageIndex;
        }
        return info;
    }

    private int memberError(Room room, SessionInfo session) {
        if (room == null) {
            return ROOM_NOT_FOUND;
        }
        return room.members.containsKey(key(session.pid, session.cid)) ? 0 : NOT_JOINED;
    }

    private boolean isMember(Room room, SessionInfo session, boolean byPid) {
        for (String member : room.members.keySet()) {
            if (member.equals(key(session.pid, session.cid)) || (byPid && users.get(member).pid.equals(session.pid))) {
                return true;
            }
        }
        return false;
    }

    private User user(String pid, String cid) {
        User user = users.get(key(pid, cid));
        if (user == null) {
            user = new User();
            user.pid = pid;
            user.cid = cid;
            user.info.gpid = pid;
            users.put(key(pid, cid), user);
        }
        return user;
    }

    /** The user's info with the sessions signed in to talk (one offline session when there is none). */
    private UserInfo userInfo(User user) {
        UserInfo info = new UserInfo();
        info.gpid = user.info.gpid;
        info.gameCode = user.info.gameCode;
        info.type = user.info.type;
        info.extraData = user.info.extraData;
        List<SessionInfo> sessions = new ArrayList<>();
        for (TcpSessionServer.Connection connection : connections(user)) {
            sessions.add(connection.info);
        }
        if (sessions.isEmpty()) {
            SessionInfo offline = new SessionInfo();
            offline.pid = user.pid;
            offline.cid = user.cid;
            offline.gameCode = user.info.gameCode;
            sessions.add(offline);
        }
        info.session = sessions.toArray(new SessionInfo[0]);
        return info;
    }

    /** The user's live connections that are signed in to talk. */
    private List<TcpSessionServer.Connection> connections(User user) {
        List<TcpSessionServer.Connection> connections = new ArrayList<>();
        for (Map.Entry<TcpSessionServer.Connection, String> entry : signedIn.entrySet()) {
            if (users.get(entry.getValue()) == user && tcp.connections.contains(entry.getKey())) {
                connections.add(entry.getKey());
            }
        }
        return connections;
    }

    /** Sends a notification to the user's talk connections but one; returns how many got it. */
    private int notify(User user, TcpSessionServer.Connection except, int msgType, MessageNano payload) {
        int sent = 0;
        for (TcpSessionServer.Connection connection : connections(user)) {
            try {
                if (connection != except) {
                    connection.send(TcpSessionServer.packet("talk", msgType, 0, payload));
                    sent++;
                }
            } catch (IOException e) {
                // a closed connection: its reader drops it
            }
        }
        return sent;
    }

    /** Tells the other members of the user's rooms that the session came online or went offline, with the rooms they share. */
    private void notifyOnline(User me, TcpSessionServer.Connection c, boolean online) {
        Map<String, List<RoomID>> shared = new LinkedHashMap<>();
        for (Room room : rooms.values()) {
            if (!room.members.containsKey(key(me.pid, me.cid))) {
                continue;
            }
            for (String member : room.members.keySet()) {
                if (users.get(member) != me) {
                    if (!shared.containsKey(member)) {
                        shared.put(member, new ArrayList<RoomID>());
                    }
                    shared.get(member).add(room.info.roomId);
                }
            }
        }
        for (Map.Entry<String, List<RoomID>> entry : shared.entrySet()) {
            UserOnlineNtf ntf = new UserOnlineNtf();
            ntf.online = online;
            ntf.session = c.info;
            ntf.user = userInfo(me);
            ntf.roomId = entry.getValue().toArray(new RoomID[0]);
            notify(users.get(entry.getKey()), null, 1032, ntf);
        }
    }

    private void notifyMembers(Room room, TcpSessionServer.Connection except, int msgType, MessageNano payload) {
        for (String member : room.members.keySet()) {
            notify(users.get(member), except, msgType, payload);
        }
    }

    /**
     * Sends a notification to the talk connections but one of the users (of everyone in the sender's world when
     * users is null) whose session properties match the filter: each property of the filter, by its key alone
     * or, for a custom one, with its value.
     */
    private void notifyMatching(Set<String> users, TcpSessionServer.Connection from, SessionProperty[] filter,
            int msgType, MessageNano payload) {
        for (Map.Entry<TcpSessionServer.Connection, String> entry : signedIn.entrySet()) {
            TcpSessionServer.Connection to = entry.getKey();
            boolean listens = users != null ? users.contains(entry.getValue())
                    : to.info.gameCode.equals(from.info.gameCode) && to.info.wid.equals(from.info.wid);
            boolean matches = listens && to != from && tcp.connections.contains(to);
            for (SessionProperty wanted : filter) {
                boolean found = false;
                for (SessionProperty held : to.properties) {
                    found |= held.key.equals(wanted.key)
                            && (wanted.propertyType == 0 || MessageNano.messageNanoEquals(held, wanted));
                }
                matches &= found;
            }
            try {
                if (matches) {
                    to.send(TcpSessionServer.packet("talk", msgType, 0, payload));
                }
            } catch (IOException e) {
                // a closed connection: its reader drops it
            }
        }
    }

    private static int[] codes(int count, int code) {
        int[] codes = new int[count];
        java.util.Arrays.fill(codes, code);
        return codes;
    }

    private static String key(String pid, String cid) {
        return pid + "_" + cid;
    }

    private static String key(RoomID roomId) {
        return roomId == null ? "" : roomId.gameCode + "/" + roomId.roomTag;
    }

    private static String key(ChannelID channelId) {
        return channelId == null ? "" : channelId.worldId + "/" + channelId.channelName + "/" + channelId.channelNo;
    }
}
