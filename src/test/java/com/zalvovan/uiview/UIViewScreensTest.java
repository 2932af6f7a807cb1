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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.standin.UIViewStandIn;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportFileUploader;
import com.zalvovan.uiview.exit.ExitDialog;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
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

    /**
     * Signs in afresh. The pop-up kits fetch their lists at sign-in and wait for the answer before asking again; an
     * earlier test that ended with that answer in flight took it with its main looper, so their wait starts over.
     */
    public static Activity signIn() throws Exception {
        Promotion.getInstance().onInitializedSession();
        com.zalvovan.uiview.v2.Promotion.getInstance().onInitializedSession();
        return StandIn.signIn();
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

    /** The web view a dialog put into its frame. */
    public static WebView webView(Dialog dialog, String frame) {
        return (WebView) ((ViewGroup) view(dialog, frame)).getChildAt(0);
    }

    /** The URL the web view in a dialog's frame was told to load. */
    public static String loadedUrl(Dialog dialog, String frame) {
        return shadowOf(webView(dialog, frame)).getLastLoadedUrl();
    }

    /** Clicks a view of the latest dialog, which must then close and tell its listener. */
    public static void closeWith(Dialog dialog, String button, Events events) throws Exception {
        view(dialog, button).performClick();
        events.await("closed");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void locationsRouteToTheirScreensAndAnUnheldOneFails() throws Exception {
        signIn();
        assertEquals("failed", show(999999).first());
        // CommonWebView holds a location but needs a URL to show
        assertEquals("failed", show(CommonWebView.COMMON_WEBVIEW).first());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noticeShowsItsListInGameAndClosesWithItsButton() throws Exception {
        signIn();
        Events events = show(Notice.INGAME);
        assertEquals("opened", events.first());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog && dialog.isShowing());
        assertEquals(StandIn.server().url("noticeUrl") + "/teraorigin/list", loadedUrl(dialog, "nm_notice_webview"));
        closeWith(dialog, "nm_notice_close", events);
    }

    @Test
    public void noticeIntroWaitsOutItsSkipCountAndNotShowToday() throws Exception {
        Activity activity = signIn();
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
        signIn();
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
        signIn();
        String url = StandIn.server().url() + "/uiview/page/common-" + System.nanoTime();
        Events events = new Events();
        CommonWebView.show(url, events);
        assertEquals("opened", events.first());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonWebViewDialog && dialog.isShowing());
        assertEquals(url, loadedUrl(dialog, "nm_common_webview_webview"));
        assertEquals(View.GONE, view(dialog, "nm_common_webview_not_show_today").getVisibility());
        // the page loads with the progress bar and, failing, leaves the error view in its place
        WebView webView = webView(dialog, "nm_common_webview_webview");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, view(dialog, "nm_common_webview_progressbar").getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, view(dialog, "nm_common_webview_progressbar").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "nm_common_webview_error_layout").getVisibility());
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
    public void customerSupportShowsItsPagesAndUploadsAPickedPhoto() throws Exception {
        Activity activity = signIn();
        Events events = show(CustomerSupport.FAQ);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomerSupportDialog && dialog.isShowing());
        Uri page = Uri.parse(loadedUrl(dialog, "nm_customersupport_webview"));
        assertTrue(page.toString().startsWith(StandIn.server().url("consultUrl") + "?"));
        assertEquals("faq", page.getQueryParameter("urlparam"));
        assertEquals(SessionImpl.getInstance().getPlayerID(), page.getQueryParameter("pinId"));

        WebView webView = webView(dialog, "nm_customersupport_webview");
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", page.toString());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.toString());
        assertEquals(View.VISIBLE, view(dialog, "nm_customersupport_error_layout").getVisibility());

        // the page's "attach a photo": the picker opens, the picked file goes up, the page's callback gets the answer
        CustomerSupportFileUploader uploader = (CustomerSupportFileUploader) shadowOf(webView).getJavascriptInterface("FileUploader");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        Robolectric.setupContentProvider(Photos.class, "com.zalvovan.test.photos");
        String options = "{\"extensions\":[\"png\"],\"maxSize\":1048576,\"maxCount\":1}";
        for (String name : new String[] {"photo.gif", "photo.png"}) {
            uploader.openFileChooser(StandIn.server().url() + "/consult/upload", "{\"pinId\":\"p1\"}", options, "onUploaded");
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(40828, picker.requestCode);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.zalvovan.test.photos/" + name)));
        }
        StandIn.await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onUploaded('200'"));
        assertEquals("[photo.png:" + Photos.BYTES.length + "]", UIViewStandIn.uploads.toString());

        // the upload server can't be reached: the page's callback still gets an answer
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        uploader.openFileChooser("http://localhost:" + closedPort + "/consult/upload", "{\"pinId\":\"p1\"}", options, "onUploaded");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.zalvovan.test.photos/photo.png")));
        StandIn.await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onUploaded('-1'"));
        closeWith(dialog, "nm_customersupport_close", events);
    }

    /** The documents provider the photo picker would answer with. */
    public static class Photos extends ContentProvider {
        static final byte[] BYTES = "not really a png".getBytes();

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            String name = uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {name, BYTES.length, name.endsWith(".png") ? "image/png" : "image/gif"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            try {
                Files.write(file.toPath(), BYTES);
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void promotionShowsThePopUpsFetchedAtSignInUntilNotShownToday() throws Exception {
        Activity activity = signIn();
        String pageUrl = StandIn.server().url() + "/uiview/page/promotion-101";
        Events events = show(1);
        assertEquals("opened", events.first());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.zalvovan.uiview.promotion.PromotionDialog && dialog.isShowing());
        assertEquals(pageUrl, loadedUrl(dialog, "nm_promotion_framelayout"));
        closeWith(dialog, "nm_promotion_closebutton", events);

        // the image pop-up, its page and images downloaded at sign-in
        StandIn.await(() -> new File(activity.getFilesDir(), "promotion-102.html").exists());
        events = show(2);
        assertEquals("opened", events.first());
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, view(dialog, "nm_promotion_scrollview").getVisibility());
        assertEquals(1, ((ViewGroup) view(dialog, "nm_promotion_imageview_layout")).getChildCount());
        closeWith(dialog, "nm_promotion_closebutton", events);

        events = show(1);
        try {
            closeWith(ShadowDialog.getLatestDialog(), "nm_promotion_checkbox", events);
            assertEquals("failed", show(1).first());
        } finally {
            com.zalvovan.uiview.promotion.PromotionDataManager.saveTransaction(activity,
                    new JSONObject().put("noticeUrl", pageUrl).put("date", "20000101"));
        }
    }

    @Test
    public void exitPopUpShowsTheFetchedGameAndItsExitButtonTellsTheGame() throws Exception {
        Activity activity = signIn();
        StandIn.await(() -> new File(activity.getFilesDir(), "exit-301.png").exists());
        Events events = new Events();
        UIView.show(Exit.EXIT, events);
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        assertEquals(View.INVISIBLE, view(dialog, "marblepop_exitview_default_text").getVisibility());
        assertTrue(((ImageView) view(dialog, "marblepop_exitview_gamebutton")).getDrawable() instanceof BitmapDrawable);
        view(dialog, "marblepop_exitview_cancelbutton").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(events.list.isEmpty());

        UIView.show(Exit.EXIT, events);
        StandIn.await(() -> ShadowDialog.getLatestDialog() != dialog);
        closeWith(ShadowDialog.getLatestDialog(), "marblepop_exitview_exitbutton", events);
    }

    @Test
    public void screensFailWhenThePlayerIsNotSignedIn() throws Exception {
        signIn();
        Session.getInstance().resetSession();
        for (int location : new int[] {Notice.INGAME, Coupon.COUPON, CustomerSupport.HOME}) {
            assertEquals("failed", show(location).first());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
