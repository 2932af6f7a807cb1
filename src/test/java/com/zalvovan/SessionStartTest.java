package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.standin.StandInServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionStartTest {
    @Test
    public void createSessionReadsConfigurationLoadsPluginsAndInitializes() throws Exception {
        final StandInServer server = StandIn.server();
        Activity activity = StandIn.launch();

        assertTrue(Session.createSession(activity));
        // createSession has already read the configuration, so game code and zone are set.
        assertEquals("teraorigin", Configuration.getGameCode());
        assertEquals("real", Configuration.getZone());
        // Status leaves NONE at once; INITIALIZED is checked only after the log arrives.
        assertNotEquals(SessionStatus.NONE, SessionImpl.getInstance().getStatus());

        // CommonLogManager, a Request of nmplugin.xml, logs its version once the session is created.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (JSONObject log : server.logs) {
                    if ("Log".equals(log.getJSONObject("I_LogDes").optString("kitName"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        // After the log has arrived, status is INITIALIZED or later.
        assertTrue(SessionImpl.getInstance().getStatus().compare(SessionStatus.INITIALIZED) >= 0);
    }

    @Test
    public void createSessionFailsItsConfigurationCheck() throws Exception {
        Activity activity = StandIn.launch();
        // An unknown zone makes createSession fail; the finally restores real for other tests.
        Configuration.setZone("moon");
        try {
            assertFalse(Session.createSession(activity));
        } finally {
            Configuration.setZone("real");
        }
        // A null activity also fails.
        assertFalse(Session.createSession(null));
    }
}
