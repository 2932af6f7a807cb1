package com.zalvovan.log;

import static org.junit.Assert.assertEquals;

import com.zalvovan.Profile;
import com.zalvovan.Session;
import com.zalvovan.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonLogTest {
    private static JSONObject elements() throws Exception {
        final String[] r = new String[1];
        // getElements answers through a callback with a JSON string, so wait for it.
        CommonLog.getElements(elements -> r[0] = elements);
        StandIn.await(() -> r[0] != null);
        return new JSONObject(r[0]);
    }

    @Test
    public void elementsAndTheirUpdates() throws Exception {
        StandIn.signIn();
        final int[] updates = new int[1];
        // An array because the lambda cannot assign a local; the listener fires when an element
        // changes.
        CommonLog.setCommonLogEventListener(() -> updates[0]++);

        JSONObject elements = elements();
        assertEquals("teraorigin", elements.getString("I_GameCode"));
        assertEquals(Session.getInstance().getPlayerID(), elements.getString("I_PID"));

        Profile.setCharacterID("hero-2");
        // Profile is static, so the finally block clears the character ID for later tests.
        try {
            StandIn.await(() -> updates[0] > 0);
            assertEquals("hero-2", elements().getString("I_NMCharacterID"));
        } finally {
            Profile.setCharacterID(null);
        }
    }
}
