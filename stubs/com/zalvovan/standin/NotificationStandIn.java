// Stand-in for the notification service of the SDK's TCP session server (service code "notification"), which
// can't be had here. It holds the notifications added for each player of a game, answers GetNotificationsReq
// (msgType 1 -> 2) with the ones after the sequence the client holds, and pushes a NotificationNtf (msgType 3)
// to the player's signed-in connections when one is added.
package com.zalvovan.standin;

import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.notification.nano.GetNotificationsReq;
import com.zalvovan.notification.nano.GetNotificationsRes;
import com.zalvovan.notification.nano.NotificationItem;
import com.zalvovan.notification.nano.NotificationNtf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class NotificationStandIn {
    private static final String SERVICE_CODE = "notification";
    /** Notifications by "gameCode/pid", in the order of their sequence. */
    private static final Map<String, List<NotificationItem>> notifications = new ConcurrentHashMap<>();
    private static final AtomicLong sequences = new AtomicLong();

    static void register(StandInServer server) {
        server.tcp.service(SERVICE_CODE, new TcpSessionServer.Service() {
            @Override
            public void onPacket(TcpSessionServer.Connection connection, BasePacket packet) throws Exception {
                if (packet.msgType != 1) {
                    return;
                }
                GetNotificationsReq req = GetNotificationsReq.parseFrom(packet.payload);
                GetNotificationsRes res = new GetNotificationsRes();
                if (req.user == null || !req.user.pid.equals(connection.info.pid)) {
                    res.errorCode = 403;
                    res.errorMessage = "not the session's player";
                } else {
                    List<NotificationItem> items = new ArrayList<>();
                    for (NotificationItem item : held(req.user.gameCode, req.user.pid)) {
                        if (item.sequence > req.sequence) {
                            items.add(item);
                        }
                    }
                    res.notification = items.toArray(new NotificationItem[items.size()]);
                }
                connection.reply(packet, 2, res);
            }
        });
    }

    /** Adds a notification for a player of a game (it gets the next sequence) and pushes it to the player. */
    public static void add(StandInServer server, String gameCode, String pid, NotificationItem item) {
        item.sequence = sequences.incrementAndGet();
        held(gameCode, pid).add(item);

        NotificationNtf ntf = new NotificationNtf();
        ntf.notification = new NotificationItem[] {item};
        for (TcpSessionServer.Connection connection : server.tcp.connections) {
            if (connection.info != null && pid.equals(connection.info.pid) && gameCode.equals(connection.info.gameCode)) {
                try {
                    connection.send(TcpSessionServer.packet(SERVICE_CODE, 3, 0, ntf));
                } catch (IOException e) {
                    // the client has gone; it asks for what it missed when it signs in again
                }
            }
        }
    }

    private static List<NotificationItem> held(String gameCode, String pid) {
        String key = gameCode + "/" + pid;
        notifications.putIfAbsent(key, new CopyOnWriteArrayList<NotificationItem>());
        return notifications.get(key);
    }
}
