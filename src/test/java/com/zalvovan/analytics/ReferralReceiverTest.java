package com.zalvovan.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.zalvovan.StandIn;
import com.zalvovan.standin.StandInServer;
import com.zalvovan.storage.SessionDataManager;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {
    /**
     * The referrer goes out URL-encoded, so the receiver has to decode it. Idling the main looper
     * delivers the broadcast before this returns, which lets the caller assert straight away.
     */
    private static void broadcast(String referrer) throws Exception {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", URLEncoder.encode(referrer, "UTF-8"));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerStoresTheAdKeyAndSendsTheInstall() throws Exception {
        final StandInServer server = StandIn.server();
        StandIn.signIn();
        Context context = RuntimeEnvironment.getApplication();

        // A referrer for another service name must leave the ad key unset.
        broadcast("serviceName=other&adKey=99");
        assertNull(SessionDataManager.getAdKey(context));
        // Sent unencoded on purpose: "100%" is not a valid percent escape, so this checks that a
        // referrer that cannot be decoded also stores nothing.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "netmarbles 100%"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(SessionDataManager.getAdKey(context));

        broadcast("serviceName=netmarbles&adKey=4321");
        assertEquals("4321", SessionDataManager.getAdKey(context));
        // The install log reaches the server asynchronously, so poll its logs for log 104, detail
        // 3, carrying ADKey 4321.
        StandIn.await(() -> {
            for (JSONObject log : server.logs) {
                if (log.getInt("I_LogId") == 104 && log.getInt("I_LogDetailId") == 3
                        && log.getJSONObject("I_LogDes").optInt("ADKey") == 4321) {
                    return true;
                }
            }
            return false;
        });
    }
}
