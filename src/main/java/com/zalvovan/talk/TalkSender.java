/*
 * Builds a nano-protobuf request for each talk operation (chat, channels, rooms, users,
 * notifications, push settings, device registration and blocking) and sends it as a BasePacket
 * through TCPSession. Each request method captures its arguments in a Runnable handed to
 * TalkUtils.run. Inside the Runnable the request object is filled, with optional fields guarded by
 * per-field checks, and then passed to send with a fixed message-type code and the caller's
 * sequence. send serialises the request through convert and wraps the bytes. makeRoomID and
 * makeMessage are the shared converters from the Talk API types. makeRoomID falls back to the
 * gameGameCode field, which the constructor seeds from Configuration and setGameGameCode can
 * replace.
 */
package com.zalvovan.talk;

import android.text.TextUtils;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Configuration;
import com.zalvovan.Talk;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.BlockUserReq;
import com.zalvovan.talk.nano.ChannelChatReq;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatPushOnOffReq;
import com.zalvovan.talk.nano.ChatReq;
import com.zalvovan.talk.nano.CreateRoomReq;
import com.zalvovan.talk.nano.GetBlockHistoryReq;
import com.zalvovan.talk.nano.GetChatPushOnOffReq;
import com.zalvovan.talk.nano.GetJoinedChannelsReq;
import com.zalvovan.talk.nano.GetJoinedRoomIdsReq;
import com.zalvovan.talk.nano.GetMessagesReq;
import com.zalvovan.talk.nano.GetNotificationsReq;
import com.zalvovan.talk.nano.GetRoomInfoReq;
import com.zalvovan.talk.nano.GetSimpleJoinedRoomsReq;
import com.zalvovan.talk.nano.GetUsersReq;
import com.zalvovan.talk.nano.InviteReq;
import com.zalvovan.talk.nano.JoinChannelReq;
import com.zalvovan.talk.nano.JoinRoomReq;
import com.zalvovan.talk.nano.LeaveChannelReq;
import com.zalvovan.talk.nano.LeaveRoomReq;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyJoinInfoReq;
import com.zalvovan.talk.nano.ModifyRoomInfoReq;
import com.zalvovan.talk.nano.ModifyUserReq;
import com.zalvovan.talk.nano.NotificationSummaryReq;
import com.zalvovan.talk.nano.ReadNotificationReq;
import com.zalvovan.talk.nano.RegisterDeviceReq;
import com.zalvovan.talk.nano.RespondInvitationReq;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInReq;
import com.zalvovan.talk.nano.SignOutReq;
import com.zalvovan.talk.nano.UnblockUserReq;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.WorldChatReq;

import java.io.IOException;
import java.util.List;

/**
 * The only state is the fallback game code; every request method builds a fresh request object and
 * packet, so calls share nothing but gameGameCode.
 */
@SuppressWarnings("ConstantConditions")
class TalkSender {
    /**
     * Fallback game code for RoomID values. makeRoomID reads it each time a request's Runnable
     * runs, so a change through setGameGameCode also affects requests whose Runnable has not run
     * yet.
     */
    private String gameGameCode;

    /**
     * Seeds the fallback game code from Configuration, so makeRoomID has a value to fall back on
     * before setGameGameCode is ever called.
     */
    TalkSender() {
        this.gameGameCode = Configuration.getGameCode();
    }

    /**
     * Replaces the fallback used by makeRoomID. It does not affect getJoinedChannelsReq or
     * registerDeviceReq, which take their game code as an argument.
     */
    void setGameGameCode(String gameCode) {
        gameGameCode = gameCode;
    }

    /**
     * Sends a chat message to one room. The room id and message go through makeRoomID and
     * makeMessage, so talkMessage must be non-null when the Runnable runs; pushHeader is copied as
     * given, with no emptiness check.
     */
    @SuppressWarnings("NullableProblems")
    void chatReq(final Talk.TalkRoomID talkRoomID,
                 final Talk.TalkMessage talkMessage,
                 final String pushHeader,
                 final int ttl,
                 final long sequence) {

        // The Runnable captures the final arguments, and the request is only built and sent when
        // TalkUtils.run invokes it; list or array arguments are therefore read at that moment, not
        // at call time.
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ChatReq chatReq = new ChatReq();
                chatReq.roomId = makeRoomID(talkRoomID);
                chatReq.message = makeMessage(talkMessage);
                chatReq.pushHeader = pushHeader;

                // A ttl of 0 means not given and leaves the value set by the ChatReq constructor;
                // any other value, negative included, is sent as is.
                if (ttl != 0) {
                    chatReq.ttl = ttl;
                }
                send(chatReq, 4000, sequence);
            }
        });
    }

    /**
     * Lists joined channels for the given game code. The code is copied without an emptiness check
     * and without falling back to gameGameCode.
     */
    @SuppressWarnings("NullableProblems")
    void getJoinedChannelsReq(final String gameCode, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetJoinedChannelsReq getJoinedChannelsReq = new GetJoinedChannelsReq();
                getJoinedChannelsReq.gameCode = gameCode;
                send(getJoinedChannelsReq, 5030, sequence);
            }
        });
    }

    /**
     * Joins one channel. With a null channelTalkRoomID the request goes out without a channel id;
     * otherwise each part of the ChannelID is filled only when present.
     */
    @SuppressWarnings("NullableProblems")
    void joinChannelReq(final ChannelTalk.ChannelTalkRoomID channelTalkRoomID,
                        final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                JoinChannelReq joinChannelReq = new JoinChannelReq();
                // channelID
                if (channelTalkRoomID != null) {
                    ChannelID channelID = new ChannelID();

                    String worldId = channelTalkRoomID.getWorldID();
                    if (!TextUtils.isEmpty(worldId))
                        channelID.worldId = worldId;

                    String channelName = channelTalkRoomID.getRoomTag();
                    if (!TextUtils.isEmpty(channelName))
                        channelID.channelName = channelName;

                    // Channel number 0 counts as unset here, as do an empty world id and an empty
                    // tag. For example, tag guild with number 0 and an empty world id sends a
                    // ChannelID holding only channelName.
                    int channelNo = channelTalkRoomID.getChannelNumber();
                    if (channelNo != 0)
                        channelID.channelNo = channelNo;

                    joinChannelReq.channelId = channelID;
                }

                send(joinChannelReq, 5000, sequence);
            }
        });
    }

    /**
     * Sends a message to one channel. Unlike joinChannelReq, the room tag and channel number are
     * copied unconditionally, so a 0 channel number is written into the ChannelID; only the world
     * id is checked for emptiness.
     */
    @SuppressWarnings("NullableProblems")
    void channelChatReq(final ChannelTalk.ChannelTalkRoomID channelTalkRoomID,
                        final Talk.TalkMessage talkMessage,
                        final Boolean toChannelSet,
                        final SessionProperty[] targetFilters,
                        final long sequence) {

        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                Message message = makeMessage(talkMessage);
                ChannelChatReq channelChatReq = new ChannelChatReq();

                if (channelTalkRoomID != null) {
                    ChannelID channelID = new ChannelID();

                    String worldId = channelTalkRoomID.getWorldID();
                    if (!TextUtils.isEmpty(worldId))
                        channelID.worldId = worldId;

                    channelID.channelName = channelTalkRoomID.getRoomTag();
                    channelID.channelNo = channelTalkRoomID.getChannelNumber();
                    channelChatReq.channelId = channelID;
                }

                channelChatReq.message = message;

                // toChannelSet is a Boolean so that null can mean not given; Boolean.FALSE is
                // unboxed and written as false.
                if (toChannelSet != null)
                    channelChatReq.toChannelSet = toChannelSet;

                // A null filter array leaves targetFilter as constructed. A non-null array is
                // assigned by reference, so changes made to it before the Runnable runs end up in
                // the request.
                if (targetFilters != null)
                    channelChatReq.targetFilter = targetFilters;

                send(channelChatReq, 5020, sequence);
            }
        });
    }

    /**
     * Leaves one channel. Its ChannelID is built like channelChatReq's, with only the world id
     * checked for emptiness, and a null channelTalkRoomID sends no channel id.
     */
    @SuppressWarnings("NullableProblems")
    void leaveChannelReq(final ChannelTalk.ChannelTalkRoomID channelTalkRoomID,
                         final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                LeaveChannelReq leaveChannelReq = new LeaveChannelReq();
                if (channelTalkRoomID != null) {
                    ChannelID channelID = new ChannelID();
                    String worldId = channelTalkRoomID.getWorldID();
                    if (!TextUtils.isEmpty(worldId))
                        channelID.worldId = channelTalkRoomID.getWorldID();
                    channelID.channelName = channelTalkRoomID.getRoomTag();
                    channelID.channelNo = channelTalkRoomID.getChannelNumber();
                    leaveChannelReq.channelId = channelID;
                }
                send(leaveChannelReq, 5010, sequence);
            }
        });
    }

    /**
     * Sends a message world-wide with no room or channel id. The target filters follow the same
     * null rule as in channelChatReq.
     */
    @SuppressWarnings("NullableProblems")
    void worldChatReq(final Talk.TalkMessage talkMessage,
                      final SessionProperty[] targetFilters,
                      final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                Message message = makeMessage(talkMessage);
                WorldChatReq worldChatReq = new WorldChatReq();
                worldChatReq.message = message;
                if (targetFilters != null)
                    worldChatReq.targetFilter = targetFilters;
                send(worldChatReq, 8010, sequence);
            }
        });
    }

    /**
     * Signs in with the given UserInfo, attached as is. Neither this nor signOutReq carries a room
     * id, so neither consults gameGameCode.
     */
    @SuppressWarnings("NullableProblems")
    void signInReq(final UserInfo userInfo, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                SignInReq signInReq = new SignInReq();
                signInReq.userInfo = userInfo;
                send(signInReq, 1000, sequence);
            }
        });
    }

    /**
     * Sends an empty sign-out request; only the message type and the sequence distinguish it.
     */
    @SuppressWarnings("NullableProblems")
    void signOutReq(final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                SignOutReq signOutReq = new SignOutReq();
                send(signOutReq, 1011, sequence);
            }
        });
    }

    /**
     * Updates user extra data through a fresh UserInfo. A null extraData sends a UserInfo with
     * nothing set, while an empty string is still copied.
     */
    @SuppressWarnings("NullableProblems")
    void modifyUserReq(final String extraData, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ModifyUserReq modifyUserReq = new ModifyUserReq();
                UserInfo userInfo = new UserInfo();

                if (extraData != null)
                    userInfo.extraData = extraData;

                modifyUserReq.userInfo = userInfo;
                send(modifyUserReq, 1020, sequence);
            }
        });
    }

    /**
     * Pages through one room's messages. The start index, page size and the two flags are each
     * optional and are only written when given.
     */
    @SuppressWarnings("NullableProblems")
    void getMessagesReq(final Talk.TalkRoomID talkRoomID,
                        final long index,
                        final int count,
                        final Boolean forwardOrder,
                        final Boolean originMessage,
                        final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetMessagesReq getMessagesReq = new GetMessagesReq();

                getMessagesReq.roomId = makeRoomID(talkRoomID);

                // An index of 0 or below is treated as not given, and so is a count of 0 or below.
                // For example, index 0, count 20 and forwardOrder null send only the room id and
                // count 20.
                if (index > 0)
                    getMessagesReq.firstIndex = index;

                if (count > 0)
                    getMessagesReq.count = count;

                // The Boolean flags use null for not given, so an explicit false is still written.
                if (forwardOrder != null)
                    getMessagesReq.forwardOrder = forwardOrder;

                if (originMessage != null)
                    getMessagesReq.originMessage = originMessage;

                send(getMessagesReq, 4010, sequence);
            }
        });
    }

    /**
     * Invites users into a room with an optional message. Unlike chatReq, a null talkMessage is
     * allowed and simply leaves message unset.
     */
    @SuppressWarnings("NullableProblems")
    void inviteReq(final Talk.TalkRoomID talkRoomID,
                   final List<UserInfo> userInfoList,
                   final Talk.TalkMessage talkMessage,
                   final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                InviteReq inviteReq = new InviteReq();
                inviteReq.roomId = makeRoomID(talkRoomID);

                if (talkMessage != null)
                    inviteReq.message = makeMessage(talkMessage);

                // A null or empty list leaves invitee as constructed. toArray fills the pre-sized
                // array, so invitee holds the same UserInfo objects as the list, in list order.
                if (userInfoList != null && userInfoList.size() > 0) {
                    UserInfo[] userInfo = new UserInfo[userInfoList.size()];
                    inviteReq.invitee = userInfoList.toArray(userInfo);
                }

                send(inviteReq, 7000, sequence);
            }
        });
    }

    /**
     * Answers an invitation from inviter. accept is a primitive and always written, the message is
     * optional, and the room id always goes through makeRoomID.
     */
    @SuppressWarnings("NullableProblems")
    void respondInvitationReq(final UserInfo userInfo,
                              final boolean accept,
                              final Talk.TalkMessage talkMessage,
                              final Talk.TalkRoomID talkRoomID,
                              final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                RespondInvitationReq respondInvitationReq = new RespondInvitationReq();
                respondInvitationReq.inviter = userInfo;
                respondInvitationReq.accept = accept;

                if(talkMessage != null)
                    respondInvitationReq.message = makeMessage(talkMessage);

                respondInvitationReq.roomId = makeRoomID(talkRoomID);
                send(respondInvitationReq, 7010, sequence);
            }
        });
    }

    /**
     * Creates a room from talkRoom's settings plus initial users; talkRoom must be non-null
     * because its getters are called directly. Each RoomInfo field is copied only if it passes its
     * own check, and the finished RoomInfo is wrapped in a CreateRoomReq together with the user
     * list and flags.
     */
    @SuppressWarnings("NullableProblems")
    void createRoomReq(final List<UserInfo> userInfoList,
                       final Talk.TalkRoom talkRoom,
                       final boolean failUnlessAllSuccess,
                       final String pushHeader,
                       final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                RoomInfo roomInfo = new RoomInfo();

                // roomID
                roomInfo.roomId = makeRoomID(talkRoom.getTalkRoomID());

                // maxUserCount
                int maxUserCount = talkRoom.getMaxUserCount();
                // Negative counts and types mean not given, while 0 passes the check. For example,
                // maxUserCount -1 leaves the field as constructed, whereas 0 writes 0.
                if (maxUserCount >= 0)
                    roomInfo.maxUserCount = maxUserCount;

                // roomType
                int roomType = talkRoom.getRoomType();
                if (roomType >= 0)
                    roomInfo.roomType = roomType;

                // roomName
                String roomName = talkRoom.getRoomName();
                if (!TextUtils.isEmpty(roomName))
                    roomInfo.roomName = roomName;

                // worldId
                String worldId = talkRoom.getWorldID();
                if (!TextUtils.isEmpty(worldId))
                    roomInfo.worldId = worldId;

                // extraData
                String extraData = talkRoom.getExtraData();
                if (!TextUtils.isEmpty(extraData))
                    roomInfo.extraData = extraData;

                // transmitType
                int transmitType = talkRoom.getTransmitType();
                // For an int, the test against -1 is the same as testing for 0 or above, matching
                // the checks on maxUserCount and roomType.
                if (transmitType > -1)
                    roomInfo.transmitType = transmitType;

                // option
                Talk.TalkRoom.TalkRoomOption talkRoomOption = talkRoom.getTalkRoomOption();
                // The option block is built only when talkRoom has one. When it does, all five
                // flags are written, so any flag left false on talkRoomOption is sent as false.
                if (talkRoomOption != null) {
                    RoomInfo.Option option = new RoomInfo.Option();
                    option.saveJoinInfo = talkRoomOption.isSaveJoinInfo();
                    option.saveMessages = talkRoomOption.isSaveMessage();
                    option.useNotification = talkRoomOption.isUseNotification();
                    option.canJoin = talkRoomOption.isCanJoin();
                    option.usePush = talkRoomOption.isUsePush();
                    roomInfo.option = option;
                }

                CreateRoomReq createRoomReq = new CreateRoomReq();
                createRoomReq.roomInfo = roomInfo;
                // userInfoList
                if (userInfoList != null && userInfoList.size() > 0) {
                    UserInfo[] userInfo = new UserInfo[userInfoList.size()];
                    createRoomReq.user = userInfoList.toArray(userInfo);
                }

                // Written unconditionally because it is a primitive boolean.
                createRoomReq.failUnlessAllSuccess = failUnlessAllSuccess;

                // An empty pushHeader is skipped here, whereas chatReq copies its pushHeader
                // without this check.
                if (!TextUtils.isEmpty(pushHeader))
                    createRoomReq.pushHeader = pushHeader;

                send(createRoomReq, 2000, sequence);
            }
        });
    }

    /**
     * Adds one or more users to an existing room. The list, failUnlessAllSuccess and pushHeader
     * follow the same rules as in createRoomReq, but only a RoomID is sent, no RoomInfo.
     */
    @SuppressWarnings("NullableProblems")
    void joinRoomReq(final List<UserInfo> userInfoList,
                     final Talk.TalkRoomID talkRoomID,
                     final boolean failUnlessAllSuccess,
                     final String pushHeader,
                     final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                JoinRoomReq joinRoomReq = new JoinRoomReq();

                joinRoomReq.roomId = makeRoomID(talkRoomID);
                if (userInfoList != null && userInfoList.size() > 0) {
                    UserInfo[] userInfo = new UserInfo[userInfoList.size()];
                    joinRoomReq.user = userInfoList.toArray(userInfo);
                }

                joinRoomReq.failUnlessAllSuccess = failUnlessAllSuccess;

                if (!TextUtils.isEmpty(pushHeader))
                    joinRoomReq.pushHeader = pushHeader;

                send(joinRoomReq, 2010, sequence);
            }
        });
    }

    /**
     * Removes users from a room. A null or empty list sends no user entries, and an empty
     * pushHeader is skipped.
     */
    @SuppressWarnings("NullableProblems")
    void leaveRoomReq(final Talk.TalkRoomID talkRoomID,
                      final List<UserInfo> userInfoList,
                      final String pushHeader,
                      final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                LeaveRoomReq leaveRoomReq = new LeaveRoomReq();
                leaveRoomReq.roomId = makeRoomID(talkRoomID);

                if(userInfoList != null && userInfoList.size() > 0) {
                    UserInfo[] users = new UserInfo[userInfoList.size()];
                    leaveRoomReq.user = userInfoList.toArray(users);
                }

                if (!TextUtils.isEmpty(pushHeader))
                    leaveRoomReq.pushHeader = pushHeader;

                send(leaveRoomReq, 2020, sequence);
            }
        });
    }

    /**
     * Changes only the room settings whose argument is non-null. Each value travels as a
     * one-element array, so a present value is distinct from an absent one even when it is 0 or an
     * empty string. For example, roomName set to an empty string with the others null sends a
     * single empty roomName and leaves maxUserCount and extraData as constructed.
     */
    @SuppressWarnings("NullableProblems")
    void modifyRoomInfoReq(final Talk.TalkRoomID talkRoomID,
                           final String roomName,
                           final String extraData,
                           final Integer maxUserCount,
                           final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ModifyRoomInfoReq modifyRoomInfoReq = new ModifyRoomInfoReq();
                modifyRoomInfoReq.roomId = makeRoomID(talkRoomID);

                // maxUserCount is an Integer so that null means leave as is; a non-null value is
                // unboxed into the array.
                if (maxUserCount != null) {
                    modifyRoomInfoReq.maxUserCount = new int[1];
                    modifyRoomInfoReq.maxUserCount[0] = maxUserCount;
                }

                if (roomName != null) {
                    modifyRoomInfoReq.roomName = new String[1];
                    modifyRoomInfoReq.roomName[0] = roomName;
                }

                if (extraData != null) {
                    modifyRoomInfoReq.extraData = new String[1];
                    modifyRoomInfoReq.extraData[0] = extraData;
                }

                send(modifyRoomInfoReq, 3020, sequence);
            }
        });
    }

    /**
     * Updates join settings for a room using the same one-element-array convention as
     * modifyRoomInfoReq. A null recvPush or lastReadMessageIndex leaves that field as constructed,
     * while Boolean.FALSE or 0L is sent as a single false or 0.
     */
    @SuppressWarnings("NullableProblems")
    void modifyJoinInfoReq(final Talk.TalkRoomID talkRoomID,
                           final Boolean recvPush,
                           final Long lastReadMessageIndex,
                           final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ModifyJoinInfoReq modifyJoinInfoReq = new ModifyJoinInfoReq();

                modifyJoinInfoReq.roomId = makeRoomID(talkRoomID);

                if (recvPush != null) {
                    modifyJoinInfoReq.recvPush = new boolean[1];
                    modifyJoinInfoReq.recvPush[0] = recvPush;
                }

                if (lastReadMessageIndex != null) {
                    modifyJoinInfoReq.lastReadMessageIndex = new long[1];
                    modifyJoinInfoReq.lastReadMessageIndex[0] = lastReadMessageIndex;
                }

                send(modifyJoinInfoReq, 3030, sequence);
            }
        });
    }

    /**
     * Lists the ids of joined rooms of one roomType. roomType is always written, even when it is 0
     * or negative, and byPid only when byPlayerID is non-null.
     */
    void getJoinedRoomIdsReq(final int roomType,
                             final Boolean byPlayerID,
                             final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetJoinedRoomIdsReq getJoinedRoomIdsReq = new GetJoinedRoomIdsReq();
                getJoinedRoomIdsReq.roomType = roomType;

                if (byPlayerID != null) {
                    getJoinedRoomIdsReq.byPid = byPlayerID;
                }

                send(getJoinedRoomIdsReq, 3000, sequence);
            }
        });
    }

    /**
     * Fetches info for several rooms. Each TalkRoomID is converted with makeRoomID in list order,
     * so roomId[i] matches talkRoomIDList.get(i), and any entry without a game code gets
     * gameGameCode. An empty list yields an empty roomId array.
     */
    @SuppressWarnings("NullableProblems")
    void getRoomInfoReq(final List<Talk.TalkRoomID> talkRoomIDList,
                        final Boolean needMyInfo,
                        final Boolean needLastMessage,
                        final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetRoomInfoReq getRoomInfoReq = new GetRoomInfoReq();

                RoomID[] roomIds = new RoomID[talkRoomIDList.size()];

                for (int i=0; i < talkRoomIDList.size(); ++i) {
                    roomIds[i] = makeRoomID(talkRoomIDList.get(i));
                }

                getRoomInfoReq.roomId = roomIds;

                if (needLastMessage != null) {
                    getRoomInfoReq.needLastMessage = needLastMessage;
                }

                if (needMyInfo != null) {
                    getRoomInfoReq.needMyInfo = needMyInfo;
                }

                send(getRoomInfoReq, 3010, sequence);
            }
        });
    }



    /**
     * Looks up users. A null or empty list sends a request with no users.
     */
    @SuppressWarnings("NullableProblems")
    void getUsersReq(final List<UserInfo> userInfoList, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetUsersReq getUsersReq = new GetUsersReq();
                if (userInfoList != null && userInfoList.size() > 0) {
                    UserInfo[] UserInfo = new UserInfo[userInfoList.size()];
                    getUsersReq.users = userInfoList.toArray(UserInfo);
                }
                send(getUsersReq, 1030, sequence);
            }
        });
    }

    /**
     * Turns chat push on or off; the primitive flag is always written, false included.
     */
    void chatPushOnOffReq(final boolean receiveChattingPush,
                          final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ChatPushOnOffReq chatPushOnOffReq = new ChatPushOnOffReq();
                chatPushOnOffReq.onOff = receiveChattingPush;
                send(chatPushOnOffReq, 11000, sequence);
            }
        });
    }

    /**
     * Asks for the current chat-push setting with an empty request body.
     */
    @SuppressWarnings("NullableProblems")
    void getChatPushOnOffReq(final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetChatPushOnOffReq getChatPushOnOffReq = new GetChatPushOnOffReq();
                send(getChatPushOnOffReq, 12000, sequence);
            }
        });
    }

    /**
     * Marks notifications of one type as read up to lastReadMessageIndex. Both values are written
     * without checks, so 0 is sent as 0.
     */
    @SuppressWarnings("NullableProblems")
    void readNotificationReq(final int noticeType, final long lastReadMessageIndex, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ReadNotificationReq readNotificationReq = new ReadNotificationReq();
                readNotificationReq.type = noticeType;
                readNotificationReq.messageIndex = lastReadMessageIndex;
                send(readNotificationReq, 4050, sequence);
            }
        });
    }

    /**
     * Pages through notifications of one type by the same rules as getMessagesReq: firstIndex and
     * count only when positive, forwardOrder only when isOrder is non-null. For example,
     * messageIndex 0, count 0 and isOrder null send the type alone.
     */
    @SuppressWarnings("NullableProblems")
    void getNotificationsReq(final int noticeType,
                             final long messageIndex,
                             final int count,
                             final Boolean isOrder,
                             final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetNotificationsReq getNotificationsReq = new GetNotificationsReq();
                getNotificationsReq.type = noticeType;

                if (messageIndex > 0)
                    getNotificationsReq.firstIndex = messageIndex;

                if (count > 0)
                    getNotificationsReq.count = count;

                if (isOrder != null)
                    getNotificationsReq.forwardOrder = isOrder;

                send(getNotificationsReq, 4040, sequence);
            }
        });
    }

    /**
     * Asks for a summary of one notification type; the type is written as given.
     */
    @SuppressWarnings("NullableProblems")
    void notificationSummaryReq(final int noticeType, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                NotificationSummaryReq notificationSummaryReq = new NotificationSummaryReq();
                notificationSummaryReq.type = noticeType;
                send(notificationSummaryReq, 4030, sequence);
            }
        });
    }

    /**
     * Takes the same inputs as getJoinedRoomIdsReq, but byPlayerID is a primitive here, so byPid
     * is always written, false included, and a different message type is used.
     */
    @SuppressWarnings("NullableProblems")
    void getSimpleJoinedRoomsReq(final int roomType, final boolean byPlayerID, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetSimpleJoinedRoomsReq getSimpleJoinedRoomsReq = new GetSimpleJoinedRoomsReq();

                getSimpleJoinedRoomsReq.roomType = roomType;
                getSimpleJoinedRoomsReq.byPid = byPlayerID;
                send(getSimpleJoinedRoomsReq, 3004, sequence);
            }
        });
    }

    /**
     * Registers the device. Every string is copied only when non-empty, while osType and forced
     * are always written; for example, an empty lang leaves lang as constructed. gameCode comes
     * from the argument, not from gameGameCode.
     */
    @SuppressWarnings("NullableProblems")
    void registerDeviceReq(final String gameCode,
                           final String cid,
                           final String cpid,
                           final String gpid,
                           final String deviceKey,
                           final String lang,
                           final int osType,
                           final boolean forced,
                           final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                RegisterDeviceReq registerDeviceReq = new RegisterDeviceReq();

                if (!TextUtils.isEmpty(gameCode))
                    registerDeviceReq.gameCode = gameCode;

                if (!TextUtils.isEmpty(cid))
                    registerDeviceReq.cid = cid;

                if (!TextUtils.isEmpty(cpid))
                    registerDeviceReq.cpid = cpid;

                if (!TextUtils.isEmpty(gpid))
                    registerDeviceReq.gpid = gpid;

                if (!TextUtils.isEmpty(deviceKey))
                    registerDeviceReq.deviceKey = deviceKey;

                if (!TextUtils.isEmpty(lang))
                    registerDeviceReq.lang = lang;

                registerDeviceReq.osType = osType;
                registerDeviceReq.forced = forced;

                send(registerDeviceReq, 10000, sequence);
            }
        });
    }

    /**
     * Blocks the given user, attached as is; unblockUserReq mirrors it with its own message type.
     */
    @SuppressWarnings("NullableProblems")
    void blockUserReq(final UserInfo userInfo, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                BlockUserReq blockUserReq = new BlockUserReq();
                blockUserReq.user = userInfo;
                send(blockUserReq, 9000, sequence);
            }
        });
    }

    @SuppressWarnings("NullableProblems")
    void unblockUserReq(final UserInfo userInfo, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                UnblockUserReq unblockUserReq = new UnblockUserReq();
                unblockUserReq.user = userInfo;
                send(unblockUserReq, 9003, sequence);
            }
        });
    }

    /**
     * Requests the block history with an empty body; as with signOutReq, only msgType and the
     * sequence carry information.
     */
    @SuppressWarnings("NullableProblems")
    void getBlockHistoryReq(final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetBlockHistoryReq getBlockHistoryReq = new GetBlockHistoryReq();
                send(getBlockHistoryReq, 9006, sequence);
            }
        });
    }


    /*
    Common
     */

    private RoomID makeRoomID(Talk.TalkRoomID talkRoomID) {
        // Converts a TalkRoomID, falling back to gameGameCode when the id is null or carries an
        // empty game code. The room tag is set only when non-empty, but gameCode is always
        // written. For example, tag lobby with an empty game code gives roomTag lobby and gameCode
        // from gameGameCode, and a null id gives only gameGameCode.
        RoomID roomID = new RoomID();
        // Start from the fallback; it is overwritten only by a non-empty game code taken from the
        // id.
        String gameCode = gameGameCode;
        if(talkRoomID != null) {
            String roomTag = talkRoomID.getRoomTag();
            if (!TextUtils.isEmpty(roomTag))
                roomID.roomTag = roomTag;

            String gameCodeInRoomID = talkRoomID.getGameCode();
            if(!TextUtils.isEmpty(gameCodeInRoomID))
                gameCode = gameCodeInRoomID;
        }

        roomID.gameCode = gameCode;

        return roomID;
    }

    /**
     * Copies a TalkMessage into a nano Message; talkMessage must be non-null since its getters are
     * called directly. Strings are copied only when non-empty and index and timestamp only when
     * non-zero, while messageType and contentType are always written.
     */
    private Message makeMessage(Talk.TalkMessage talkMessage) {
        Message message = new Message();

        // index
        long index = talkMessage.getIndex(); // 0 is not valid
        // For example, index 0 and timestamp 0 produce a Message with neither field set, leaving
        // both as constructed.
        if (index != 0)
            message.index = index;

        // payload
        String payload = talkMessage.getPayload();
        if (!TextUtils.isEmpty(payload))
            message.payload = payload;

        // extraData
        String extraData = talkMessage.getExtraData();
        if (!TextUtils.isEmpty(extraData))
            message.extraData = extraData;

        // messageType
        message.messageType = talkMessage.getMessageType();

        // contentType
        message.contentType = talkMessage.getContentType();

        // lang
        String lang = talkMessage.getLang();
        if (!TextUtils.isEmpty(lang))
            message.lang = lang;

        // timestamp
        long timestamp = talkMessage.getTimestamp();
        if (timestamp != 0)
            message.timestamp = timestamp;

        // originPayload
        String originPayload = talkMessage.getOriginPayload();
        if (!TextUtils.isEmpty(originPayload))
            message.originPayload = originPayload;

        return message;
    }

    /**
     * Serialises a nano message into a byte array sized by getSerializedSize, which
     * CodedOutputByteBufferNano then fills in place through writeTo.
     */
    @SuppressWarnings("NullableProblems")
    private byte[] convert(MessageNano messageNano) {
        byte[] payload = new byte[messageNano.getSerializedSize()];
        CodedOutputByteBufferNano cos = CodedOutputByteBufferNano.newInstance(payload);
        try {
            messageNano.writeTo(cos);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return payload;
    }

    /**
     * Every request in the class leaves through here. The serialised request is wrapped in a
     * BasePacket with the message-type code, the fixed service code talk and the caller's
     * sequence, passed through unchanged, and then handed to TCPSession.send.
     */
    @SuppressWarnings("NullableProblems")
    private void send(MessageNano messageNano, int msgType, long sequence) {
        BasePacket basePacket = new BasePacket();
        basePacket.msgType = msgType;
        basePacket.serviceCode = "talk";
        basePacket.payload = convert(messageNano);
        basePacket.sequence = sequence;
        TCPSession.send(basePacket);
    }
}
