package com.zalvovan.uiview;

import static com.zalvovan.uiview.UIViewScreensTest.loadedUrl;
import static com.zalvovan.uiview.UIViewScreensTest.show;
import static com.zalvovan.uiview.UIViewScreensTest.view;
import static com.zalvovan.uiview.UIViewScreensTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovan.AppEvents;
import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.standin.UIViewStandIn;
import com.zalvovan.uiview.UIViewScreensTest.Events;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.ReviewDialog;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game review pop-ups: asking, the store and opinion paths, the reward, and when the kit stops
 * asking.
 */
@RunWith(RobolectricTestRunner.class)
public class GameReviewTest {
    /** A new player (the kit keeps its counts by player) on a device where the store app opens market links. */
    public static Activity signInAsNewPlayer() throws Exception {
        Activity activity = TermsOfServiceTest.signInAsNewPlayer();
        // Registers an activity for the market link, so the intent resolves on the test package
        // manager.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalvovan.teraorigin")), store);
        return activity;
    }

    /** Asks for the review; the ask pop-up must open. */
    private static Dialog ask(Events events) throws Exception {
        UIView.show(GameReview.GAME_REVIEW, events);
        events.await("opened");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AskReviewDialog && dialog.isShowing());
        return dialog;
    }

    /**
     * Status, view configuration and deep link listener are static and outlive a test, so each is
     * reset here.
     */
    @After
    public void serverAnswers() {
        UIViewStandIn.reviewFailStatus = 0;
        GameReview.setViewConfiguration(null);
        AppEvents.setDeepLinkListener(null);
    }

    @Test
    public void aReviewInTheStoreIsRewarded() throws Exception {
        Activity activity = signInAsNewPlayer();
        Events events = new Events();
        Dialog dialog = ask(events);
        assertEquals("Enjoying Tera Origin?", ((TextView) view(dialog, "nm_gamereview_title")).getText().toString());
        assertEquals("Rate us", ((TextView) view(dialog, "nm_gamereview_market")).getText().toString());
        assertTrue(((ImageView) view(dialog, "nm_gamereview_background")).getDrawable() instanceof BitmapDrawable);

        view(dialog, "nm_gamereview_market").performClick();
        // The ask pop-up closes as soon as the store is opened.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameReview.GAME_REVIEW_REQUEST_CODE, store.requestCode);
        assertEquals("market://details?id=com.zalvovan.teraorigin", store.intent.getDataString());

        // back from the store: the reward pop-up, and the game rewards the player
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        events.await("rewarded");
        // The reward pop-up opens asynchronously, after the reward event.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof RewardReviewDialog);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("Thank you!", ((TextView) view(reward, "nm_gamereview_title")).getText().toString());
        view(reward, "nm_gamereview_confirm").performClick();
        events.await("closed");

        // rewarded: not asked again
        assertEquals("failed", show(GameReview.GAME_REVIEW).first());
        // No new dialog opened, so the latest is still the reward pop-up.
        assertSame(reward, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOpinionSentFromTheReviewPageIsRewarded() throws Exception {
        signInAsNewPlayer();
        // useDim adds the dimmed stroke view checked below.
        GameReview.setViewConfiguration(new GameReviewViewConfiguration.Builder()
                .setJSONObject(new JSONObject("{\"useDim\":true}")).build());
        Events events = new Events();
        view(ask(events), "nm_gamereview_opinion").performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ReviewDialog);
        Dialog page = ShadowDialog.getLatestDialog();
        assertNotNull(view(page, "nm_gamereview_opinion_dimmed_stroke_view"));
        Uri url = Uri.parse(loadedUrl(page, "nm_gamereview_opinion_webview"));
        // The query is cleared so only the page address is compared. The player ID travels as
        // pinId.
        assertEquals(StandIn.server().url("reviewConsultUrl") + "/game/teraorigin/reply", url.buildUpon().clearQuery().build().toString());
        assertEquals(SessionImpl.getInstance().getPlayerID(), url.getQueryParameter("pinId"));

        // the page tells the kit the review was sent: the server rewards the player
        assertTrue(shadowOf(webView(page, "nm_gamereview_opinion_webview")).getWebViewClient()
                .shouldOverrideUrlLoading(webView(page, "nm_gamereview_opinion_webview"), "nmteraorigin://nmwebview/reward"));
        events.await("rewarded");
        // The server keeps rewards by player ID.
        assertTrue(UIViewStandIn.reviewRewards.contains(SessionImpl.getInstance().getPlayerID()));
        assertFalse(page.isShowing());
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof RewardReviewDialog);
        view(ShadowDialog.getLatestDialog(), "nm_gamereview_confirm").performClick();
        events.await("closed");
        assertEquals("failed", show(GameReview.GAME_REVIEW).first());
    }

    @Test
    public void laterAsksAgainEveryAccessCountUntilTwice() throws Exception {
        signInAsNewPlayer();
        Events events = new Events();
        view(ask(events), "nm_gamereview_later").performClick();
        events.await("closed");

        // the campaign asks on every third open; without an access count, on the first open only
        UIViewStandIn.review.put("accessCount", 0);
        // With the count at 0 after the first ask, the player is not asked again.
        assertEquals("failed", show(GameReview.GAME_REVIEW).first());
        // With the count at 3 this open still fails, and the next open asks.
        UIViewStandIn.review.put("accessCount", 3);
        assertEquals("failed", show(GameReview.GAME_REVIEW).first());
        events = new Events();
        view(ask(events), "nm_gamereview_later").performClick();
        events.await("closed");

        // later twice: not asked again
        assertEquals("failed", show(GameReview.GAME_REVIEW).first());
    }

    @Test
    public void aDeepLinkAsksAndCallsTheCallerBackWhenClosed() throws Exception {
        signInAsNewPlayer();
        // Copy-on-write because the listener may add from another thread while the poll reads.
        List<Uri> appEvents = new CopyOnWriteArrayList<>();
        AppEvents.setDeepLinkListener(appEvents::add);
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("nmteraorigin://review/show?location=" + GameReview.GAME_REVIEW + "&callback=app.event.manager")));
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AskReviewDialog);
        view(ShadowDialog.getLatestDialog(), "nm_gamereview_later").performClick();
        StandIn.await(() -> !appEvents.isEmpty());
        // The callback parameter becomes the host of the answer, with path /callback.
        assertEquals("nmteraorigin://app.event.manager/callback", appEvents.get(0).toString());
    }

    @Test
    public void failedLookupsAndAFailedStoreReturnAreReported() throws Exception {
        Activity activity = signInAsNewPlayer();
        // 500 makes the review lookups fail. The show reports failed, and the deep link shows an
        // alert ending in the bracketed detail code.
        UIViewStandIn.reviewFailStatus = 500;
        assertEquals("failed", show(GameReview.GAME_REVIEW).first());
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("nmteraorigin://review/show?location=" + GameReview.GAME_REVIEW)));
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("[-5611103]"));
        // Reset so the ask pop-up can open again.
        UIViewStandIn.reviewFailStatus = 0;

        // the store did not come back as expected: the error pop-up, then closed
        Events events = new Events();
        view(ask(events), "nm_gamereview_market").performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK gives the error pop-up and no reward, unlike the cancel in the reward test.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, null);
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ErrorReviewDialog);
        view(ShadowDialog.getLatestDialog(), "nm_gamereview_error_confirm").performClick();
        events.await("closed");
        assertFalse(events.list.contains("rewarded"));

        // signed out: nothing is asked
        Session.getInstance().resetSession();
        assertEquals("failed", show(GameReview.GAME_REVIEW).first());
    }
}
