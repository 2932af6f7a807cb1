package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UIViewScreensTest {
    /** A UIViewListener that keeps what it was told. */
    public static class Events implements UIView.UIViewListener {
        public final List<String> list = new CopyOnWriteArrayList<>();

        public void onOpened() { list.add("opened"); }
        public void onClosed() { list.add("closed"); }
        public void onFailed() { list.add("failed"); }
        public void onRewarded() { list.add("rewarded"); }

        /** Waits for the first event and returns it. */
        public String first() throws Exception {
            StandIn.await(() -> !list.isEmpty());
            return list.get(0);
        }

        public void await(String event) throws Exception {
            StandIn.await(() -> list.contains(event));
        }
    }

    public static Events show(int location) throws Exception {
        Events events = new Events();
        UIView.show(location, events);
        events.first();
        return events;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String name) {
        return (T) dialog.findViewById(Utils.getViewId(dialog.getContext(), name));
    }

    /** The web view a dialog put into its frame, and the URL it was told to load. */
    public static String loadedUrl(Dialog dialog, String frame) {
        WebView webView = (WebView) ((ViewGroup) view(dialog, frame)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Clicks a view of the latest dialog, which must then close and tell its listener. */
    public static void closeWith(Dialog dialog, String button, Events events) throws Exception {
        view(dialog, button).performClick();
        events.await("closed");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void locationsRouteToTheirScreensAndAnUnheldOneFails() throws Exception {
        StandIn.signIn();
        assertEquals("failed", show(999999).first());
        // CommonWebView holds a location but needs a URL to show
        assertEquals("failed", show(CommonWebView.COMMON_WEBVIEW).first());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noticeShowsItsListInGameAndClosesWithItsButton() throws Exception {
        StandIn.signIn();
        Events events = show(Notice.INGAME);
        assertEquals("opened", events.first());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog && dialog.isShowing());
        assertEquals(StandIn.server().url("noticeUrl") + "/teraorigin/list", loadedUrl(dialog, "nm_notice_webview"));
        closeWith(dialog, "nm_notice_close", events);
    }

    @Test
    public void noticeIntroWaitsOutItsSkipCountAndNotShowToday() throws Exception {
        Activity activity = StandIn.signIn();
        String playerId = SessionImpl.getInstance().getPlayerID();
        String noticeUrl = StandIn.server().url("noticeUrl");
        NoticeDataManager.setSkipCount(activity, playerId, 3);
        assertEquals("closed", show(Notice.INTRO).first());
        assertNull(ShadowDialog.getLatestDialog());

        NoticeDataManager.setSkipCount(activity, playerId, 4);
        Events events = show(Notice.INTRO);
        assertEquals("opened", events.first());
        Dialog dialog = ShadowDialog.getLatestDialog();
        try {
            closeWith(dialog, "nm_notice_checkbox", events);
            assertEquals("closed", show(Notice.INTRO).first());
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            NoticeDataManager.saveTransaction(activity, new JSONObject().put("url", noticeUrl).put("date", "20000101"));
        }
    }

    @Test
    public void couponShowsItsPageAndItsConfiguration() throws Exception {
        StandIn.signIn();
        Events events = show(Coupon.COUPON);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CouponDialog && dialog.isShowing());
        assertEquals(StandIn.server().url("couponUrl") + "/coupon/events", loadedUrl(dialog, "nm_coupon_webview"));
        assertNull(view(dialog, "nm_coupon_dimmed_stroke_view"));
        closeWith(dialog, "nm_coupon_view_close", events);

        Coupon.setViewConfiguration(new CouponViewConfiguration.Builder().setUseDim(true).setUseTitleBar(false).build());
        try {
            events = show(Coupon.COUPON);
            dialog = ShadowDialog.getLatestDialog();
            assertNotNull(view(dialog, "nm_coupon_dimmed_stroke_view"));
            assertEquals(View.GONE, view(dialog, "nm_coupon_view_titlebar").getVisibility());
            closeWith(dialog, "nm_coupon_view_close", events);
        } finally {
            Coupon.setViewConfiguration(null);
        }
    }

    @Test
    public void commonWebViewShowsAnyUrlWithOrWithoutAConfiguration() throws Exception {
        StandIn.signIn();
        String url = StandIn.server().url() + "/uiview/page/common-" + System.nanoTime();
        Events events = new Events();
        CommonWebView.show(url, events);
        assertEquals("opened", events.first());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonWebViewDialog && dialog.isShowing());
        assertEquals(url, loadedUrl(dialog, "nm_common_webview_webview"));
        assertEquals(View.GONE, view(dialog, "nm_common_webview_not_show_today").getVisibility());
        closeWith(dialog, "nm_common_webview_close", events);

        // with "not show today": once ticked, the same URL stays closed for the day
        CommonWebViewConfiguration configuration = new CommonWebViewConfiguration.Builder().setUseDim(true)
                .setUseNotShowToday(true).build();
        events = new Events();
        CommonWebView.show(url, configuration, events);
        assertEquals("opened", events.first());
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull(view(dialog, "nm_common_webview_dimmed_stroke_view"));
        closeWith(dialog, "nm_common_webview_checkbox", events);
        events = new Events();
        CommonWebView.show(url, configuration, events);
        assertEquals("closed", events.first());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void screensFailWhenThePlayerIsNotSignedIn() throws Exception {
        StandIn.signIn();
        Session.getInstance().resetSession();
        for (int location : new int[] {Notice.INGAME, Coupon.COUPON, CustomerSupport.HOME}) {
            assertEquals("failed", show(location).first());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
