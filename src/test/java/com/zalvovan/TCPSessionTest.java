package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCPSessionTest {
    @Test
    public void tcpSessionConnectsExecutesAndDisconnects() throws Exception {
        StandIn.signIn();
        // Synchronized because listener events can be added from connection threads while the test
        // thread reads the list.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        TCPSession.setTCPSessionListener(new TCPSession.TCPSessionListener() {
            @Override
            public void onConnected(String sessionID) {
                events.add("connected " + sessionID);
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onReconnect(int cause) {
                events.add("reconnect");
            }
        });

        // Sign-in connects the TCP session by itself.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TCPSession.isConnected();
            }
        });
        assertTrue(TCPSession.disconnect());
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("disconnected");
            }
        });
        assertFalse(TCPSession.isConnected());

        // The return value is positive once the connect is under way. Connection is confirmed only
        // by the listener and isConnected.
        assertTrue(TCPSession.connectWithUserData(Collections.<String, Object>singletonMap("level", 3)) > 0);
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TCPSession.isConnected();
            }
        });
        // The newest event must be the reconnect's "connected" event, whose session ID starts with
        // S.
        assertTrue(events.get(events.size() - 1).startsWith("connected S"));

        final SessionTest.Reply<Map<String, Object>> executed = new SessionTest.Reply<>();
        TCPSession.setTCPSessionExecuteListener(new TCPSession.TCPSessionExecuteListener() {
            @Override
            public void onReceived(int responseType, Map<String, Object> response) {
                // The reply to an execute arrives with the request type plus one, and only
                // GET_PROPERTY's reply is kept.
                if (responseType == TCPSession.GET_PROPERTY + 1) {
                    executed.set(response);
                }
            }
        });
        List<TCPSession.Property> properties = new ArrayList<>();
        properties.add(new TCPSession.IntProperty("level", 30));
        // A key-only property comes back with propertyType 0. The int property keeps its value 30,
        // and the order is kept.
        properties.add(new TCPSession.KeyOnlyProperty("vip"));
        assertTrue(TCPSession.execute(TCPSession.SET_PROPERTY, Collections.<String, Object>singletonMap("propertyList", properties)) > 0);
        // GET follows SET, and its reply must already show the values set just before.
        assertTrue(TCPSession.execute(TCPSession.GET_PROPERTY, null) > 0);
        @SuppressWarnings("unchecked")
        List<TCPSession.Property> got = (List<TCPSession.Property>) executed.await().get("propertyList");
        assertEquals(2, got.size());
        assertEquals(30, got.get(0).intValue);
        assertEquals(0, got.get(1).propertyType);
        assertTrue(((Result) executed.value.get("result")).isSuccess());

        // A dropped connection is reported as a reconnect and connected again.
        StandIn.server().tcp.connections.get(0).close();
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("reconnect") && TCPSession.isConnected();
            }
        });

        // The game token is no longer good: the session server's lookup fails, and the listener hears it.
        events.clear();
        assertTrue(TCPSession.disconnect());
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("disconnected");
            }
        });
        // The server's copy of the token is changed only after the disconnect, so the next connect
        // uses a token the server no longer accepts.
        StandIn.server().players.get(Session.getInstance().getPlayerID()).put("gameToken", "expired");
        // Cleared again so the wait below sees only the disconnect caused by the failed lookup.
        events.clear();
        assertTrue(TCPSession.connectWithUserData(null) > 0);
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("disconnected");
            }
        });
        assertFalse(TCPSession.isConnected());
    }

}
