// Stand-in for the SDK's TCP session server, which can't be had here: loopback only, each packet a 4-byte
// big-endian length and a core BasePacket. It signs sessions in (service code "session") and hands the
// packets of other service codes to the kits' services registered with service().
package com.zalvovan.standin;

import com.google.protobuf.nano.MessageNano;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.core.nano.SessionPropertyReq;
import com.zalvovan.core.nano.SessionPropertyRes;
import com.zalvovan.core.nano.SessionSignInReq;
import com.zalvovan.core.nano.SessionSignInRes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class TcpSessionServer {
    /** A kit's side of the session server: answers the packets of one service code. */
    public interface Service {
        void onPacket(Connection connection, BasePacket packet) throws Exception;
    }

    /** One client's connection; info is set once the session signed in. */
    public class Connection {
        private final Socket socket;
        private final DataOutputStream out;
        public volatile SessionInfo info;
        public volatile SessionProperty[] properties = new SessionProperty[0];

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public synchronized void send(BasePacket packet) throws IOException {
            byte[] data = MessageNano.toByteArray(packet);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }

        /** Sends a message with the service code and sequence of the packet it answers. */
        public void reply(BasePacket request, int msgType, MessageNano payload) throws IOException {
            send(packet(request.serviceCode, msgType, request.sequence, payload));
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private final StandInServer server;
    private final ServerSocket serverSocket;
    private final AtomicLong sessionIds = new AtomicLong();

    TcpSessionServer(StandInServer server) throws IOException {
        this.server = server;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public void service(String serviceCode, Service service) {
        services.put(serviceCode, service);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public static BasePacket packet(String serviceCode, int msgType, long sequence, MessageNano payload) {
        BasePacket packet = new BasePacket();
        packet.serviceCode = serviceCode;
        packet.msgType = msgType;
        packet.sequence = sequence;
        packet.payload = MessageNano.toByteArray(payload);
        return packet;
    }

    void start() {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Connection connection = new Connection(serverSocket.accept());
                        connections.add(connection);
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                read(connection);
                            }
                        }, "StandIn.TcpSession.Connection");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "StandIn.TcpSession");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void stop() {
        try {
            serverSocket.close();
            for (Connection connection : connections) {
                connection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void read(Connection connection) {
        try {
            DataInputStream in = new DataInputStream(connection.socket.getInputStream());
            while (true) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                BasePacket packet = BasePacket.parseFrom(data);
                if ("session".equals(packet.serviceCode)) {
                    onSessionPacket(connection, packet);
                } else if (connection.info != null && services.containsKey(packet.serviceCode)) {
                    services.get(packet.serviceCode).onPacket(connection, packet);
                }
            }
        } catch (Exception e) {
            connections.remove(connection);
        }
    }

    private void onSessionPacket(Connection connection, BasePacket packet) throws Exception {
        if (packet.msgType != 1 && connection.info == null) {
            return;
        }
        switch (packet.msgType) {
            case 1: {
                SessionSignInReq req = SessionSignInReq.parseFrom(packet.payload);
                SessionSignInRes res = new SessionSignInRes();
                JSONObject player = req.session != null ? server.players.get(req.session.pid) : null;
                if (player == null || !player.optString("gameToken").equals(req.gameToken)) {
                    res.error = 401;
                } else {
                    req.session.sid = "S" + sessionIds.incrementAndGet();
                    connection.info = req.session;
                    res.session = req.session;
                }
                connection.reply(packet, 2, res);
                break;
            }
            case 3: {
                connection.properties = SessionPropertyReq.parseFrom(packet.payload).property;
                SessionPropertyRes res = new SessionPropertyRes();
                res.property = connection.properties;
                connection.reply(packet, 4, res);
                break;
            }
            case 5: {
                SessionPropertyRes res = new SessionPropertyRes();
                res.property = connection.properties;
                connection.reply(packet, 6, res);
                break;
            }
            default:
                break;
        }
    }
}
