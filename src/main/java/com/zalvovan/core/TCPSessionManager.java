package com.zalvovan.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.TCPSession;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.core.nano.SessionPropertyReq;
import com.zalvovan.core.nano.SessionPropertyRes;
import com.zalvovan.core.nano.SessionSignInReq;
import com.zalvovan.core.nano.SessionSignInRes;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.TCPSessionNetwork;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TCP session: after sign-in it asks "{tcpSessionUrl}/sessions" for the session server's address,
 * connects, signs the session in, and hands every packet to the kit whose service code it carries.
 * Each packet travels as a 4-byte big-endian length and a BasePacket.
 */
public class TCPSessionManager implements IRequest {
    private static final String TAG = TCPSessionManager.class.getName();

    private static final String SERVICE_CODE = "session";
    private static final String URL_KEY = "tcpSessionUrl";
    private static final int MSG_SIGN_IN_REQ = 1;
    private static final int MSG_SIGN_IN_RES = 2;
    private static final int MSG_SET_PROPERTY_REQ = 3;
    private static final int MSG_SET_PROPERTY_RES = 4;
    private static final int MSG_GET_PROPERTY_REQ = 5;
    private static final int MSG_GET_PROPERTY_RES = 6;
    private static final int MAX_PACKET_LENGTH = 4 * 1024 * 1024;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_SIGNED_IN = 3;

    private final Map<String, ITCPSession> tcpSessions = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong sequence = new AtomicLong();

    private volatile int sessionState = STATE_DISCONNECTED;
    private volatile long connectSequence;
    private volatile Socket socket;
    private DataOutputStream outputStream;
    private volatile SessionInfo sessionInfo;
    private Map<String, Object> userData;
    private TCPSession.TCPSessionListener tcpSessionListener;
    private TCPSession.TCPSessionExecuteListener executeListener;

    private TCPSessionManager() {
    }

    public static TCPSessionManager getInstance() {
        return TCPSessionManagerHolder.instance;
    }

    private static class TCPSessionManagerHolder {
        static final TCPSessionManager instance = new TCPSessionManager();
    }

    void addTCPSession(ITCPSession session) {
        tcpSessions.put(session.getServiceCode(), session);
    }

    public SessionInfo getSessionInfoFromServer() {
        return sessionInfo;
    }

    public int getSessionState() {
        return sessionState;
    }

    public boolean setTCPSessionListener(TCPSession.TCPSessionListener listener) {
        tcpSessionListener = listener;
        return true;
    }

    public boolean setTCPSessionExecuteListener(TCPSession.TCPSessionExecuteListener listener) {
        executeListener = listener;
        return true;
    }

    /**
     * Looks up the session server and connects to it.
     * @return the request's sequence number, -1 if it could not start
     */
    public synchronized int connect(Map<String, Object> userData) {
        if (STATE_DISCONNECTED != sessionState) {
            Log.w(TAG, "TCP session is already connecting or connected : " + sessionState);
            return -1;
        }

        final SessionImpl session = SessionImpl.getInstance();
        String url = session.getUrl(URL_KEY);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(session.getGameToken())) {
            Log.w(TAG, "Not signed in or " + URL_KEY + " is empty");
            return -1;
        }

        this.userData = userData;
        sessionState = STATE_CONNECTING;
        final long seq = sequence.incrementAndGet();
        connectSequence = seq;
        TCPSessionNetwork.sessions(url, session.getPlayerID(), session.getGameToken(), Configuration.getGameCode(),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (seq != connectSequence) {
                            return;
                        }
                        if (!result.isSuccess()) {
                            Log.w(TAG, "sessions lookup failed : " + result);
                            closeSocket(true);
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(response);
                            final String host = json.getString("host");
                            final int port = json.getInt("port");
                            ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    openSocket(host, port, seq);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeSocket(true);
                        }
                    }
                });
        return (int) seq;
    }

    private void openSocket(String host, int port, long seq) {
        try {
            Socket newSocket = new Socket(host, port);
            synchronized (this) {
                socket = newSocket;
                outputStream = new DataOutputStream(newSocket.getOutputStream());
                sessionState = STATE_CONNECTED;
            }
        } catch (IOException e) {
            Log.w(TAG, "connect failed : " + e);
            closeSocket(true);
            return;
        }

        final Socket readSocket = socket;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readPackets(readSocket);
            }
        }, "ZalvovanS.TCPSession");
        reader.setDaemon(true);
        reader.start();

        SessionImpl session = SessionImpl.getInstance();
        SessionInfo info = new SessionInfo();
        info.pid = text(session.getPlayerID());
        info.gameCode = text(Configuration.getGameCode());
        info.deviceKey = text(Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext()));
        info.cid = text(NetworkExtensionCache.getInstance().get("NMCharacterID"));
        info.wid = text(session.getWorld());

        SessionSignInReq req = new SessionSignInReq();
        req.session = info;
        req.gameToken = text(session.getGameToken());
        req.userData = userData != null ? new JSONObject(userData).toString() : "";
        send(makePacket(MSG_SIGN_IN_REQ, seq, req));
    }

    private static String text(String value) {
        return value != null ? value : "";
    }

    private void readPackets(Socket readSocket) {
        try {
            DataInputStream in = new DataInputStream(readSocket.getInputStream());
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > MAX_PACKET_LENGTH) {
                    throw new IOException("bad packet length " + length);
                }
                byte[] data = new byte[length];
                in.readFully(data);
                final BasePacket packet = BasePacket.parseFrom(data);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPacket(packet);
                    }
                });
            }
        } catch (IOException e) {
            if (readSocket == socket) {
                Log.w(TAG, "TCP session lost : " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reconnect();
                    }
                });
            }
        }
    }

    private void onPacket(BasePacket packet) {
        if (!SERVICE_CODE.equals(packet.serviceCode)) {
            ITCPSession session = tcpSessions.get(packet.serviceCode);
            if (session == null) {
                Log.w(TAG, "no kit for service code " + packet.serviceCode);
                return;
            }
            session.onReceived(packet);
            return;
        }

        try {
            switch (packet.msgType) {
                case MSG_SIGN_IN_RES:
                    onSignInRes(SessionSignInRes.parseFrom(packet.payload));
                    break;
                case MSG_SET_PROPERTY_RES:
                case MSG_GET_PROPERTY_RES:
                    onPropertyRes(packet.msgType - 2, SessionPropertyRes.parseFrom(packet.payload));
                    break;
                default:
                    Log.w(TAG, "unknown session message " + packet.msgType);
                    break;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
    }

    private void onSignInRes(SessionSignInRes res) {
        if (0 != res.error || res.session == null) {
            Log.w(TAG, "TCP session sign-in failed : " + res.error);
            disconnect();
            return;
        }

        sessionInfo = res.session;
        sessionState = STATE_SIGNED_IN;
        Log.d(TAG, "TCP session signed in : " + sessionInfo.sid);

        if (tcpSessionListener != null) {
            tcpSessionListener.onConnected(sessionInfo.sid);
        }
        for (ITCPSession session : tcpSessions.values()) {
            session.onSessionSignInCompleted();
        }
    }

    private void onPropertyRes(int responseType, SessionPropertyRes res) {
        if (executeListener == null) {
            return;
        }

        Map<String, Object> response = new HashMap<>();
        if (0 == res.error) {
            response.put("result", new Result(0, "Success"));
        } else {
            response.put("result", new Result(65538, res.error, "TCP session server error : " + res.error));
        }

        List<TCPSession.Property> propertyList = new ArrayList<>();
        for (SessionProperty property : res.property) {
            TCPSession.Property item;
            switch (property.propertyType == 0 ? -1 : property.valueType) {
                case -1: item = new TCPSession.KeyOnlyProperty(property.key); break;
                case 1: item = new TCPSession.IntProperty(property.key, property.intValue); break;
                case 2: item = new TCPSession.LongProperty(property.key, property.longValue); break;
                case 3: item = new TCPSession.BooleanProperty(property.key, property.boolenValue); break;
                default: item = new TCPSession.StringProperty(property.key, property.stringValue); break;
            }
            propertyList.add(item);
        }
        response.put("propertyList", propertyList);
        executeListener.onReceived(responseType, response);
    }

    /**
     * Sends a session request: SET_PROPERTY with "propertyList", or GET_PROPERTY.
     * @return the request's sequence number, -1 if it was not sent
     */
    @SuppressWarnings("unchecked")
    public int execute(int type, Map<String, Object> params) {
        if (STATE_SIGNED_IN != sessionState) {
            Log.w(TAG, "TCP session is not signed in");
            return -1;
        }

        SessionPropertyReq req = new SessionPropertyReq();
        int msgType;
        if (TCPSession.SET_PROPERTY == type) {
            msgType = MSG_SET_PROPERTY_REQ;
            Object value = params != null ? params.get("propertyList") : null;
            if (!(value instanceof List)) {
                Log.w(TAG, "propertyList is not a List");
                return -1;
            }
            List<SessionProperty> properties = new ArrayList<>();
            for (TCPSession.Property item : (List<TCPSession.Property>) value) {
                SessionProperty property = new SessionProperty();
                property.key = item.key;
                property.propertyType = item.propertyType;
                property.valueType = item.valueType;
                property.stringValue = item.stringValue != null ? item.stringValue : "";
                property.intValue = item.intValue;
                property.longValue = item.longValue;
                property.boolenValue = item.booleanValue;
                properties.add(property);
            }
            req.property = properties.toArray(new SessionProperty[properties.size()]);
        } else if (TCPSession.GET_PROPERTY == type) {
            msgType = MSG_GET_PROPERTY_REQ;
        } else {
            Log.w(TAG, "unknown execute type " + type);
            return -1;
        }

        long seq = sequence.incrementAndGet();
        return send(makePacket(msgType, seq, req)) ? (int) seq : -1;
    }

    private BasePacket makePacket(int msgType, long seq, MessageNano payload) {
        BasePacket packet = new BasePacket();
        packet.serviceCode = SERVICE_CODE;
        packet.msgType = msgType;
        packet.sequence = seq;
        packet.payload = MessageNano.toByteArray(payload);
        return packet;
    }

    /**
     * Writes a packet on the TCP session.
     * @return true if it was written
     */
    public boolean send(BasePacket packet) {
        byte[] data = MessageNano.toByteArray(packet);
        synchronized (this) {
            if (outputStream == null) {
                Log.w(TAG, "TCP session is not connected");
                return false;
            }
            try {
                outputStream.writeInt(data.length);
                outputStream.write(data);
                outputStream.flush();
                return true;
            } catch (IOException e) {
                Log.w(TAG, "send failed : " + e);
                return false;
            }
        }
    }

    /**
     * Closes the TCP session.
     * @return false if it was not connected
     */
    public boolean disconnect() {
        if (STATE_DISCONNECTED == sessionState) {
            return false;
        }
        connectSequence = sequence.incrementAndGet();
        closeSocket(true);
        return true;
    }

    private void reconnect() {
        closeSocket(false);
        for (ITCPSession session : tcpSessions.values()) {
            session.onDisconnected();
        }
        if (tcpSessionListener != null) {
            tcpSessionListener.onReconnect(1);
        }
        if (-1 == connect(userData) && tcpSessionListener != null) {
            tcpSessionListener.onDisconnected();
        }
    }

    private void closeSocket(boolean notify) {
        Socket oldSocket;
        synchronized (this) {
            oldSocket = socket;
            socket = null;
            outputStream = null;
            sessionInfo = null;
            sessionState = STATE_DISCONNECTED;
        }
        if (oldSocket != null) {
            try {
                oldSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!notify) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ITCPSession session : tcpSessions.values()) {
                    session.onDisconnected();
                }
                if (tcpSessionListener != null) {
                    tcpSessionListener.onDisconnected();
                }
            }
        });
    }

    /**
     * A (new) sign-in signs the TCP session in again with the player's new token.
     */
    @Override
    public void onSignedSession() {
        if (STATE_DISCONNECTED != sessionState) {
            closeSocket(true);
        }
        connect(userData);
    }

    @Override
    public void onUpdatedSession(int resultCode) {
    }

    @Override
    public void onCreatedSession() {
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
