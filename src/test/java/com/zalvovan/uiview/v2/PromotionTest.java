package com.zalvovan.uiview.v2;

import static com.zalvovan.uiview.UIViewScreensTest.closeWith;
import static com.zalvovan.uiview.UIViewScreensTest.loadedUrl;
import static com.zalvovan.uiview.UIViewScreensTest.show;
import static com.zalvovan.uiview.UIViewScreensTest.view;
import static com.zalvovan.uiview.UIViewScreensTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.standin.UIViewStandIn;
import com.zalvovan.uiview.UIViewScreensTest;
import com.zalvovan.uiview.UIViewScreensTest.Events;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shows the v2 promotion pop-ups and checks their configuration, skip count, server failure and
 * deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    @Test
    public void eventPopUpShowsItsPageAsConfiguredAndClosesWithItsButton() throws Exception {
        UIViewScreensTest.signIn();
        Events events = show(Promotion.EVENT);
        assertEquals("opened", events.first());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PromotionDialog && dialog.isShowing());
        assertEquals(StandIn.server().url() + "/uiview/page/promotion-201",
                loadedUrl(dialog, "nm_promotion_v2_webview_framelayout"));
        // The default configuration dims.
        assertNotNull(view(dialog, "nm_promotion_v2_dimmed_stroke_view"));
        closeWith(dialog, "nm_promotion_v2_view_close", events);

        // Static configuration, reset to null in finally so other tests get the default.
        Promotion.setViewConfiguration(new PromotionViewConfiguration.Builder().setUseDim(false).build());
        try {
            events = show(Promotion.EVENT);
            dialog = ShadowDialog.getLatestDialog();
            assertNull(view(dialog, "nm_promotion_v2_dimmed_stroke_view"));
            closeWith(dialog, "nm_promotion_v2_view_close", events);
        } finally {
            Promotion.setViewConfiguration(null);
        }
    }

    @Test
    public void mainWaitsOutItsSkipCountAndAServerErrorFails() throws Exception {
        Activity activity = UIViewScreensTest.signIn();
        // With a skip count of 3 the main pop-up reports "failed", not "closed".
        PromotionDataManager.setSkipCount(activity, SessionImpl.getInstance().getPlayerID(), 3);
        assertEquals("failed", show(Promotion.MAIN).first());

        // Static; reset to 0 in finally so other tests' pop-up requests succeed.
        UIViewStandIn.popupFailStatus = 500;
        try {
            assertEquals("failed", show(Promotion.EVENT).first());
        } finally {
            UIViewStandIn.popupFailStatus = 0;
        }
        // Neither failure leaves a dialog behind.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void crossPromotionReportsItsClickAndPurchasesGoThroughDeepLinks() throws Exception {
        UIViewScreensTest.signIn();
        Events events = show(Promotion.ETC);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = webView(dialog, "nm_promotion_v2_webview_framelayout");

        // the page's buy button: the purchase leaves for the billing kit, whose result comes back to the page
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "nmteraorigin://nmwebview/purchase?productCode=gem100&callback=onPurchased");
        // The purchase result comes back as its own deep link; resultCode, resultMessage and
        // productCode become the callback's arguments in that order.
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("nmteraorigin://promotion/purchaseResult?resultCode=0&resultMessage=OK&productCode=gem100")));
        // Checked without waiting, so the callback must be loaded before onNewIntent returns.
        assertEquals("javascript:onPurchased('0', 'OK', 'gem100')", shadowOf(webView).getLastLoadedUrl());

        // a click in another game's promotion is reported to the attribution server
        StandIn.await(() -> StandIn.server().requests.contains("/attribution/ver1/app/click"));
        closeWith(dialog, "nm_promotion_v2_view_close", events);
    }
}
