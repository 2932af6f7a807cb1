package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {
    /**
     * Delivers the link as a VIEW intent, then drains the main looper so listeners and dialogs
     * have run before the asserts.
     */
    private static void open(String link) throws Exception {
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void appEventLinksCallTheRewardAndDeepLinkListeners() throws Exception {
        StandIn.signIn();
        final int[] rewards = new int[1];
        final Uri[] deepLink = new Uri[1];
        AppEvents.setRewardListener(() -> rewards[0]++);
        AppEvents.setDeepLinkListener(uri -> deepLink[0] = uri);

        // resultCode=0 rewards once and is not passed to the deep-link listener.
        open("nmteraorigin://app.event.manager/purchase?resultCode=0");
        assertEquals(1, rewards[0]);
        assertNull(deepLink[0]);

        open("nmteraorigin://app.event.manager/event/open?id=7");
        assertEquals("7", deepLink[0].getQueryParameter("id"));

        // A nonzero resultCode gives no reward and shows a dialog naming the code.
        open("nmteraorigin://app.event.manager/purchase?resultCode=3");
        assertEquals(1, rewards[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Failed to purchase(3)", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }
}
