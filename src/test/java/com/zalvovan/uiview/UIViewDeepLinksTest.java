package com.zalvovan.uiview;

import static com.zalvovan.uiview.UIViewScreensTest.view;
import static com.zalvovan.uiview.UIViewScreensTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.uiview.UIViewScreensTest.Events;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.exit.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UIViewDeepLinksTest {
    private static Dialog deepLink(String link) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmteraorigin://" + link)));
        if (link.contains("/show")) {
            StandIn.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachScreenOpensAndClosesThroughItsDeepLinks() throws Exception {
        UIViewScreensTest.signIn();
        String page = Uri.encode(StandIn.server().url() + "/uiview/page/linked");
        String[][] links = {
                {"notice", "location=" + Notice.INGAME},
                {"coupon", "location=" + Coupon.COUPON},
                {"customersupport", "location=" + CustomerSupport.GUIDE},
                {"commonwebview", "url=" + page},
                {"promotion", "location=" + com.zalvovan.uiview.v2.Promotion.EVENT},
        };
        for (String[] link : links) {
            Dialog dialog = deepLink(link[0] + "/show?" + link[1]);
            deepLink(link[0] + "/close");
            assertFalse(link[0], dialog.isShowing());
        }

        Dialog exit = deepLink("exit/show?location=" + Exit.EXIT);
        assertTrue(exit instanceof ExitDialog);
        view(exit, "marblepop_exitview_cancelbutton").performClick();

        // a path the screen does not know is reported with its error code
        deepLink("coupon/nowhere");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("[-6310102]"));
    }

    @Test
    public void aScreenOpenedFromAnotherClosesItAndCallsItBackWhenClosed() throws Exception {
        UIViewScreensTest.signIn();
        Events events = new Events();
        CommonWebView.show(StandIn.server().url() + "/uiview/page/help", events);
        assertEquals("opened", events.first());
        Dialog web = ShadowDialog.getLatestDialog();
        WebView webView = webView(web, "nm_common_webview_webview");

        // the page's paste button: the clipboard goes to the function the page names, and no script runs in its place
        ((ClipboardManager) web.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("coupon", "GIFT-7"));
        for (String callback : new String[] {"onPaste", "alert(document.title);onPaste"}) {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                    "nmteraorigin://nmwebview/paste?callback=" + Uri.encode(callback)));
        }
        assertEquals("javascript:onPaste(\"GIFT-7\")", shadowOf(webView).getLastLoadedUrl());

        // the page links to the customer support screen
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "nmteraorigin://customersupport/show?location=" + CustomerSupport.INQUIRY));
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof CustomerSupportDialog);
        Dialog support = ShadowDialog.getLatestDialog();
        assertTrue(support.isShowing());
        assertFalse(web.isShowing());
        assertEquals("[opened]", events.list.toString());

        // closing customer support calls the web view's caller back
        UIViewScreensTest.closeWith(support, "nm_customersupport_close", events);
        assertEquals("[opened, closed]", events.list.toString());
    }
}
