package com.zalvovan.unity;

import static com.zalvovan.uiview.UIViewScreensTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.StandIn;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewTest;
import com.zalvovan.uiview.UIViewScreensTest;
import com.zalvovan.uiview.gamereview.ReviewDialog;
import com.zalvovan.uiview.v2.Promotion;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each screen is opened through its Unity bridge with a JSON configuration. The test checks what
 * Unity is told: uiviewState 0 once shown and 1 once closed.
 */
@RunWith(RobolectricTestRunner.class)
public class NMGUIViewScreensUnityTest {
    /** Waits for Unity to be told {"handlerNum":handler,"uiviewState":state}. */
    private static void awaitState(int handler, int state) throws Exception {
        // Messages are compared as whole strings, not parsed, so key order and spacing must match
        // the bridge's output exactly.
        String reply = "{\"handlerNum\":" + handler + ",\"uiviewState\":" + state + "}";
        StandIn.await(() -> {
            // message[2] is the payload. Every message sent so far is searched, so each screen
            // uses its own handler number; otherwise an older reply could end a wait.
            for (String[] message : UnityPlayer.messages) {
                if (message[2].equals(reply)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Waits for the open state, closes the newest dialog with the named button, then waits for the
     * closed state. The dialog is returned so its views can still be inspected after closing.
     */
    private static Dialog openedAndClosedWith(int handler, String closeButton) throws Exception {
        awaitState(handler, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        view(dialog, closeButton).performClick();
        awaitState(handler, 1);
        return dialog;
    }

    @Test
    public void unityShowsTheScreensWithItsConfigurations() throws Exception {
        UIViewScreensTest.signIn();
        try {
            NMGCouponUnity.nmg_coupon_setViewConfiguration("{\"useTitleBar\":false}");
            NMGUIViewUnity.nmg_uiview_show(NMGCouponUnity.nmg_coupon_get_location(), 11);
            assertEquals(View.GONE, view(openedAndClosedWith(11, "nm_coupon_view_close"), "nm_coupon_view_titlebar").getVisibility());

            NMGCustomerSupportUnity.nmg_cs_setViewConfiguration("{\"useDim\":true}");
            NMGUIViewUnity.nmg_uiview_show(NMGCustomerSupportUnity.nmg_cs_get_inquiryHistory(), 12);
            assertNotNull(view(openedAndClosedWith(12, "nm_customersupport_close"), "nm_customersupport_dimmed_stroke_view"));

            NMGPromotionUnity.nmg_promotion_setViewConfiguration("{\"useTitleBar\":false}");
            NMGUIViewUnity.nmg_uiview_show(NMGPromotionUnity.nmg_promotion_get_event(), 13);
            assertEquals(View.GONE, view(openedAndClosedWith(13, "nm_promotion_v2_view_close"), "nm_promotion_v2_titlebar").getVisibility());

            // This bridge takes its configuration with the call, so nothing is left to clear for
            // it below.
            NMGCommonWebViewUnity.nmg_commonWebView_show(StandIn.server().url() + "/uiview/page/unity", "{\"useDim\":true}", 14);
            assertNotNull(view(openedAndClosedWith(14, "nm_common_webview_close"), "nm_common_webview_dimmed_stroke_view"));
        } finally {
            // These configurations are set through static calls and outlive the test, so they are
            // cleared even when an assertion fails.
            Coupon.setViewConfiguration(null);
            CustomerSupport.setViewConfiguration(null);
            Promotion.setViewConfiguration(null);
        }
    }

    @Test
    public void unityAsksForTheReviewAndReadsTheTermsOfServiceState() throws Exception {
        GameReviewTest.signInAsNewPlayer();
        try {
            NMGReviewUnity.nmg_review_setViewConfiguration("{\"useDim\":true}");
            NMGUIViewUnity.nmg_uiview_show(NMGReviewUnity.nmg_review_getLocation(), 21);
            awaitState(21, 0);
            // The first dialog is the review prompt. Choosing the opinion button replaces it with
            // a ReviewDialog, and that dialog is the one closed next.
            view(ShadowDialog.getLatestDialog(), "nm_gamereview_opinion").performClick();
            StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ReviewDialog);
            // The state-0 wait inside matches the reply already received for 21, since past
            // messages stay in the list.
            assertNotNull(view(openedAndClosedWith(21, "nm_gamereview_opinion_close"), "nm_gamereview_opinion_dimmed_stroke_view"));

            NMGTermsOfServiceUnity.nmg_terms_of_service_setTermsOfServiceListener(22);
            // The call answers 1 at once. The terms state itself arrives later as a message to
            // listener 22.
            assertEquals(1, NMGTermsOfServiceUnity.nmg_terms_of_service_execute(2, "{}"));
            JSONObject reply = StandIn.unityReply(22);
            assertEquals(2, reply.getInt("responseType"));
            assertEquals(1, reply.getJSONObject("responseDictionary").getInt("coppaStatus"));
            assertTrue(NMGTermsOfServiceUnity.nmg_terms_of_service_removeTermsOfServiceListener());
        } finally {
            GameReview.setViewConfiguration(null);
        }
    }
}
