package com.zalvovan.talk;

import org.json.JSONObject;

/**
 * A Talk value object that the Unity bridges hand over as JSON.
 */
public interface TalkData {
    JSONObject toJSONObject();
}
