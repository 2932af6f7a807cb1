/*
 * Public static entry points for the TCP session. Most methods log the call through Log.APICalled
 * and hand the work to the TCPSessionManager singleton, so every call shares that one manager's
 * state. Session events go to the single TCPSessionListener set here, and execute answers go to
 * the single TCPSessionExecuteListener set here. Property and its typed subclasses describe
 * session properties and convert to and from JSON for SET_PROPERTY and GET_PROPERTY requests.
 */
package com.zalvovan;

import com.zalvovan.core.TCPSessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's TCP session: connect, session properties, disconnect.
 */
public class TCPSession {
    private static final String TAG = TCPSession.class.getCanonicalName();

    /** execute: sets the session's properties ("propertyList"); answered with SET_PROPERTY + 1. */
    public static final int SET_PROPERTY = 1;
    /** execute: gets the session's properties; answered with GET_PROPERTY + 1 and "propertyList". */
    public static final int GET_PROPERTY = 3;

    public interface TCPSessionListener {
        void onConnected(String sessionID);

        void onDisconnected();

        void onReconnect(int cause);
    }

    public interface TCPSessionExecuteListener {
        void onReceived(int responseType, Map<String, Object> responseDictionary);
    }

    /**
     * A session property; propertyType 0 key only, 1 custom; valueType 0 string, 1 int, 2 long, 3 boolean.
     */
    public static class Property {
        public String key;
        public int propertyType;
        public int valueType;
        /**
         * toJSONObject writes only the one value field that valueType selects, and only for a
         * custom property (propertyType 1). When a typed subclass builds the property, the other
         * value fields keep their Java defaults.
         */
        public String stringValue;
        public int intValue;
        public long longValue;
        public boolean booleanValue;

        /**
         * Protected so that callers build properties through the typed subclasses. Each subclass
         * pairs propertyType and valueType consistently and then sets its own value field.
         */
        protected Property(String key, int propertyType, int valueType) {
            this.key = key;
            this.propertyType = propertyType;
            this.valueType = valueType;
        }

        /**
         * Parses a property in the form toJSONObject writes. A missing field falls back to the
         * optXxx default: key becomes an empty string, numbers become 0, the boolean becomes false
         * and stringValue becomes null. All four value fields are read whatever valueType says, so
         * a key-only entry parses with zeroed values.
         */
        public Property(JSONObject json) {
            this(json.optString("key"), json.optInt("propertyType"), json.optInt("valueType"));
            stringValue = json.optString("stringValue", null);
            intValue = json.optInt("intValue");
            longValue = json.optLong("longValue");
            booleanValue = json.optBoolean("booleanValue");
        }

        /**
         * Example: new IntProperty("level", 5) yields {key:level, propertyType:1, valueType:1,
         * intValue:5}. A KeyOnlyProperty yields only the key, with both types 0.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("key", key);
                json.put("propertyType", propertyType);
                json.put("valueType", valueType);
                if (1 == propertyType) {
                    switch (valueType) {
                        case 1: json.put("intValue", intValue); break;
                        case 2: json.put("longValue", longValue); break;
                        case 3: json.put("booleanValue", booleanValue); break;
                        // Any valueType other than 1, 2 or 3, including 0, is written as
                        // stringValue. A null stringValue passed to JSONObject.put removes the key
                        // instead of storing null.
                        default: json.put("stringValue", stringValue); break;
                    }
                }
            } catch (JSONException e) {
                // On a JSONException the object built so far is still returned, so a caller may
                // get a property without its later fields.
                e.printStackTrace();
            }
            return json;
        }
    }

    public static class KeyOnlyProperty extends Property {
        public KeyOnlyProperty(String key) {
            super(key, 0, 0);
        }
    }

    public static class StringProperty extends Property {
        public StringProperty(String key, String value) {
            super(key, 1, 0);
            stringValue = value;
        }
    }

    public static class IntProperty extends Property {
        public IntProperty(String key, int value) {
            super(key, 1, 1);
            intValue = value;
        }
    }

    public static class LongProperty extends Property {
        public LongProperty(String key, long value) {
            super(key, 1, 2);
            longValue = value;
        }
    }

    public static class BooleanProperty extends Property {
        public BooleanProperty(String key, boolean value) {
            super(key, 1, 3);
            booleanValue = value;
        }
    }

    public static boolean setTCPSessionListener(TCPSessionListener listener) {
        Log.APICalled("boolean TCPSession.setTCPSessionListener()", "Parameters\nlistener : " + listener);
        return TCPSessionManager.getInstance().setTCPSessionListener(listener);
    }

    public static boolean removeTCPSessionListener(TCPSessionListener listener) {
        Log.APICalled("boolean TCPSession.removeTCPSessionListener()", "Parameters\nlistener : " + listener);
        return TCPSessionManager.getInstance().setTCPSessionListener(null);
    }

    /**
     * Connects the TCP session and signs it in with the user data.
     * @return the request's sequence number, -1 if it could not start
     */
    public static int connectWithUserData(Map<String, Object> userData) {
        Log.APICalled("int TCPSession.connectWithUserData()", "Parameters\nuserData : " + userData);
        return TCPSessionManager.getInstance().connect(userData);
    }

    public static boolean disconnect() {
        Log.APICalled("boolean TCPSession.disconnect()", null);
        return TCPSessionManager.getInstance().disconnect();
    }

    public static boolean isConnected() {
        return TCPSessionManager.getInstance().getSessionState() == 3;
    }

    public static boolean setTCPSessionExecuteListener(TCPSessionExecuteListener listener) {
        return TCPSessionManager.getInstance().setTCPSessionExecuteListener(listener);
    }

    public static boolean removeTCPSessionExecuteListener() {
        return TCPSessionManager.getInstance().setTCPSessionExecuteListener(null);
    }

    /**
     * @param type SET_PROPERTY or GET_PROPERTY
     * @param params "propertyList": List of Property for SET_PROPERTY
     * @return the request's sequence number, -1 if it was not sent
     */
    public static int execute(int type, Map<String, Object> params) {
        Log.APICalled("int TCPSession.execute()", "Parameters\ntype : " + type + ", params : " + params);
        // The type is passed on unchecked. Each answer comes back with type + 1, so SET_PROPERTY
        // (1) is answered as 2 and GET_PROPERTY (3) as 4.
        return TCPSessionManager.getInstance().execute(type, params);
    }
}
