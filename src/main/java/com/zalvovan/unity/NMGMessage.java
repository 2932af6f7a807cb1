/*
 * Builds one JSON object for a Unity reply. The constructors set handlerNum and, when a Result is
 * given, the result object made by NMGTCPSessionUnity.makeResult; put adds more keys, and toString
 * serializes the whole object.
 */
package com.zalvovan.unity;

import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply to Unity's C# side: {"handlerNum":n, "result":{...}, other keys}.
 */
public class NMGMessage {
    private final JSONObject json = new JSONObject();

    public NMGMessage(int handlerNum) {
        put("handlerNum", handlerNum);
    }

    public NMGMessage(int handlerNum, Result result) {
        this(handlerNum);
        put("result", NMGTCPSessionUnity.makeResult(result));
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
