package com.zalvovan.uiview;

import static com.zalvovan.uiview.UIViewScreensTest.loadedUrl;
import static com.zalvovan.uiview.UIViewScreensTest.show;
import static com.zalvovan.uiview.UIViewScreensTest.view;
import static com.zalvovan.uiview.UIViewScreensTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.zalvovan.AppEvents;
import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.standin.UIViewStandIn;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.UIViewScreensTest.Events;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.tos.BuyLimitDialog;
import com.zalvovan.uiview.tos.ChildrenPrivacyProtectionAge;
import com.zalvovan.uiview.tos.ChildrenPrivacyProtectionEmail;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;
import com.zalvovan.uiview.tos.TermsOfServiceKrDialog;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.util.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.m.billing.raven.refer.IAPTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Terms screens: the two-page and Korean consent, location terms, COPPA, the buy limit, and their
 * deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceTest {
    /**
     * Deep links the game receives. Copy-on-write because the listener and the polls may run on
     * different threads.
     */
    private final List<Uri> appEvents = new CopyOnWriteArrayList<>();

    /**
     * Signs a new Korean player in (the kit keeps its answers by player). COPPA and the buy limit are on: the GMC2
     * constants are fetched once, at the first sign-in of the run.
     */
    static Activity signInAsNewPlayer() throws Exception {
        // Set before the first sign-in, since the constants are fetched only once per run. The
        // sign-in after the reset is the new player.
        StandIn.server().constants.put("useCoppa", "true");
        StandIn.server().constants.put("useBuyLimit", "true");
        UIViewScreensTest.signIn();
        Session.getInstance().resetSession();
        Activity activity = UIViewScreensTest.signIn();
        // Korean by default. Tests switch to "US" to see the plain dialog, or to see screens
        // skipped.
        SessionImpl.getInstance().setCountryCode("KR");
        return activity;
    }

    /** The player's account moves to another country (where the buy limit does not apply). */
    private static void joinedIn(String country) throws Exception {
        // joinedCountryCode is read at sign-in, so signing in again applies it.
        StandIn.server().players.get(playerId()).put("joinedCountryCode", country);
        UIViewScreensTest.signIn();
    }

    private static String playerId() {
        return SessionImpl.getInstance().getPlayerID();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static void deepLink(String link) {
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmteraorigin://" + link)));
    }

    /** The game's answer (host app.event.manager) to a deep link. */
    private Uri answer(String link) throws Exception {
        // Cleared and listened to before the link is sent, so the first event is this link's
        // answer.
        appEvents.clear();
        AppEvents.setDeepLinkListener(appEvents::add);
        deepLink(link);
        StandIn.await(() -> !appEvents.isEmpty());
        return appEvents.get(0);
    }

    /** The page's deep link, as the web view would hand it over. */
    private static boolean pageLinks(WebView webView, String link) {
        // True when the dialog's client took the link instead of loading it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nmteraorigin://" + link);
    }

    private static String inADay() {
        // The long 24L keeps the sum in long: now plus 86,400,000 ms, an expiry one day ahead.
        return String.valueOf(System.currentTimeMillis() + 24L * 60 * 60 * 1000);
    }

    @After
    public void serverAnswers() {
        UIViewStandIn.termsFailStatus = 0;
        AppEvents.setDeepLinkListener(null);
        // execute reports through this listener, so it is removed after each test.
        TermsOfService.removeTermsOfServiceListener();
    }

    @Test
    public void termsOfServiceAreShownUntilAgreedToBothPages() throws Exception {
        Activity activity = signInAsNewPlayer();
        // A US player gets the two-page TermsOfServiceDialog rather than the Korean one.
        SessionImpl.getInstance().setCountryCode("US");
        Events events = show(TermsOfService.TERMS_OF_SERVICE);
        assertEquals("opened", events.first());
        Dialog dialog = latest();
        assertTrue(dialog instanceof TermsOfServiceDialog && dialog.isShowing());
        assertEquals(StandIn.server().url("termsOfServiceURL"), loadedUrl(dialog, "nm_tos_terms_webview_layout"));
        assertEquals(StandIn.server().url("privacyPolicyURL"), loadedUrl(dialog, "nm_tos_personal_webview_layout"));

        view(dialog, "nm_tos_terms_button_layout").performClick();
        // One page alone neither closes the dialog nor records agreement. Both pages are needed.
        assertTrue(dialog.isShowing());
        assertFalse(SessionDataManager.getAgreeTermsOfService(activity, playerId()));
        view(dialog, "nm_tos_personal_button_layout").performClick();
        events.await("closed");
        assertFalse(dialog.isShowing());
        assertTrue(SessionDataManager.getAgreeTermsOfService(activity, playerId()));

        // Once agreed, show closes at once and opens no new dialog.
        assertEquals("closed", show(TermsOfService.TERMS_OF_SERVICE).first());
        assertSame(dialog, latest());
    }

    @Test
    public void aKoreanPlayerAgreesOnTheAllInOneConsent() throws Exception {
        Activity activity = signInAsNewPlayer();
        Events events = show(TermsOfService.TERMS_OF_SERVICE);
        Dialog dialog = latest();
        assertTrue(dialog instanceof TermsOfServiceKrDialog && dialog.isShowing());

        // the full terms open in the common web view
        view(dialog, "nm_toskr_terms_detail_button").performClick();
        StandIn.await(() -> latest() instanceof CommonWebViewDialog);
        assertEquals(StandIn.server().url("termsOfServiceURL"), loadedUrl(latest(), "nm_common_webview_webview"));
        // Closes the full terms and returns to the consent dialog.
        latest().dismiss();

        // the required items only: agreed, without the push consent
        view(dialog, "nm_toskr_select_terms_checkbox").performClick();
        // The terms checkbox alone does not enable agreeing, since other required items are still
        // unchecked.
        assertFalse(view(dialog, "nm_toskr_agree_button").isEnabled());
        view(dialog, "nm_toskr_select_all_checkbox").performClick();
        // Select-all also checks push. Unchecking push leaves only the required items.
        assertTrue(((CheckBox) view(dialog, "nm_toskr_select_push_checkbox")).isChecked());
        view(dialog, "nm_toskr_select_push_checkbox").performClick();
        view(dialog, "nm_toskr_agree_button").performClick();
        events.await("closed");
        assertTrue(SessionDataManager.getAgreeTermsOfService(activity, playerId()));
        // Without push consent no toast is shown.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("closed", show(TermsOfService.TERMS_OF_SERVICE).first());

        // another player leaves it: failed; with the push consent the toast says when it was given
        signInAsNewPlayer();
        events = show(TermsOfService.TERMS_OF_SERVICE);
        // Leaving with back agrees to nothing and reports failed.
        latest().onBackPressed();
        events.await("failed");
        events = show(TermsOfService.TERMS_OF_SERVICE);
        view(latest(), "nm_toskr_select_all_checkbox").performClick();
        view(latest(), "nm_toskr_agree_button").performClick();
        events.await("closed");
        // Only the end of the toast is compared, since it begins with when the consent was given.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("수신 동의가 처리되었습니다."));
    }

    @Test
    public void locationTermsAreAgreedAndRegisteredWithTheServer() throws Exception {
        Activity activity = signInAsNewPlayer();
        Events events = show(TermsOfService.LOCATION_INFO);
        assertEquals("opened", events.first());
        Dialog dialog = latest();
        assertTrue(dialog instanceof TermsOfServiceDialog);
        assertEquals(StandIn.server().url("termsOfLBSURL"), loadedUrl(dialog, "nm_tos_terms_webview_layout"));
        view(dialog, "nm_tos_terms_button_layout").performClick();
        events.await("closed");
        assertTrue(TosDataManager.getLocalLBSAgreement(activity, playerId()));
        String playerId = playerId();
        // Server registration is asynchronous and awaited apart from the local flag. The ID is
        // copied into a local for the lambda.
        StandIn.await(() -> UIViewStandIn.lbsAgreements.contains(playerId));

        assertEquals("closed", show(TermsOfService.LOCATION_INFO).first());
        assertSame(dialog, latest());
    }

    @Test
    public void locationTermsFollowTheServerAndAreAskedOnlyOfKoreanPlayers() throws Exception {
        Activity activity = signInAsNewPlayer();
        // agreed on another device: not asked again
        UIViewStandIn.lbsAgreements.add(playerId());
        // An agreement found on the server is stored locally and no dialog opens.
        assertEquals("closed", show(TermsOfService.LOCATION_INFO).first());
        assertNull(latest());
        assertTrue(TosDataManager.getLocalLBSAgreement(activity, playerId()));

        signInAsNewPlayer();
        // With the lookup failing the screen reports failed instead of asking.
        UIViewStandIn.termsFailStatus = 500;
        assertEquals("failed", show(TermsOfService.LOCATION_INFO).first());
        UIViewStandIn.termsFailStatus = 0;

        // disagreeing fails and leaves nothing agreed
        Events events = show(TermsOfService.LOCATION_INFO);
        view(latest(), "nm_tos_terms_cancel_button_layout").performClick();
        events.await("failed");
        assertFalse(TosDataManager.getLocalLBSAgreement(activity, playerId()));
        assertFalse(UIViewStandIn.lbsAgreements.contains(playerId()));

        // Outside Korea the show closes at once, and the latest dialog is the earlier, dismissed
        // one.
        SessionImpl.getInstance().setCountryCode("US");
        assertEquals("closed", show(TermsOfService.LOCATION_INFO).first());
        assertFalse(latest().isShowing());
    }

    /** Enters a date of birth `years` ago on the COPPA age screen and confirms it. */
    private static void enterAge(Dialog age, int years) {
        view(age, "nm_tos_cpp_age_text").performClick();
        // Clicking the age field opens a date picker, whose listener is called directly.
        DatePickerDialog picker = (DatePickerDialog) latest();
        Calendar birth = Calendar.getInstance();
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
                birth.get(Calendar.YEAR) - years, birth.get(Calendar.MONTH), birth.get(Calendar.DATE));
        view(age, "nm_tos_cpp_age_button").performClick();
    }

    @Test
    public void coppaSendsAnUnderAgePlayerToTheParentsEmailPage() throws Exception {
        Activity activity = signInAsNewPlayer();
        Events events = show(TermsOfService.COPPA);
        assertEquals("opened", events.first());
        Dialog age = latest();
        assertTrue(age instanceof ChildrenPrivacyProtectionAge);
        // At 10 the player goes to the parents' e-mail page instead of closing.
        enterAge(age, 10);
        StandIn.await(() -> latest() instanceof ChildrenPrivacyProtectionEmail);
        assertFalse(age.isShowing());
        Dialog email = latest();
        WebView page = (WebView) ((ViewGroup) view(email, "nm_tos_cpp_main")).getChildAt(0);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals(StandIn.server().url("coppaUrl") + "/coppa", url.buildUpon().clearQuery().build().toString());
        assertEquals(playerId(), url.getQueryParameter("playerId"));
        // The page gets coppaAge 14 from the kit, whatever age was entered.
        assertEquals("14", url.getQueryParameter("coppaAge"));

        // the page: the parent got the e-mail and agreed
        assertTrue(pageLinks(page, "nmwebview/coppa?status=4"));
        events.await("closed");
        assertFalse(email.isShowing());
        assertEquals(4, TosDataManager.getCoppaStatus(activity, playerId()));

        // later the parent withdraws: the next check tells the player and the game
        UIViewStandIn.coppaStates.put(playerId(), 5);
        // Listening before the show, so the event sent on closing is caught.
        AppEvents.setDeepLinkListener(appEvents::add);
        events = show(TermsOfService.COPPA);
        events.await("opened");
        AlertDialog canceled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(Utils.getStringId(activity, "nm_tos_cpp_6")), shadowOf(canceled).getTitle().toString());
        canceled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        events.await("closed");
        StandIn.await(() -> !appEvents.isEmpty());
        // The new status is forwarded to the game under app.event.manager/coppa.
        assertEquals("nmteraorigin://app.event.manager/coppa?status=5", appEvents.get(0).toString());
        assertEquals(5, TosDataManager.getCoppaStatus(activity, playerId()));
    }

    @Test
    public void coppaLetsAnAdultThroughAndSkipsOtherCountries() throws Exception {
        Activity activity = signInAsNewPlayer();
        Events events = show(TermsOfService.COPPA);
        enterAge(latest(), 30);
        events.await("closed");
        // An adult closes straight away with status 2 and sees no e-mail page.
        assertEquals(2, TosDataManager.getCoppaStatus(activity, playerId()));
        assertEquals("closed", show(TermsOfService.COPPA).first());

        // Kept to prove that a non-Korean player gets no new dialog.
        Dialog before = latest();
        signInAsNewPlayer();
        SessionImpl.getInstance().setCountryCode("US");
        assertEquals("closed", show(TermsOfService.COPPA).first());
        assertSame(before, latest());
        assertEquals(2, TosDataManager.getCoppaStatus(activity, playerId()));
    }

    @Test
    public void buyLimitPageSetsTheLevelThatExecuteReads() throws Exception {
        Activity activity = signInAsNewPlayer();
        Events events = show(TermsOfService.BUY_LIMIT);
        assertEquals("opened", events.first());
        Dialog dialog = latest();
        assertTrue(dialog instanceof BuyLimitDialog && dialog.isShowing());
        Uri page = Uri.parse(loadedUrl(dialog, "nm_tos_webview"));
        assertEquals(StandIn.server().url("buyLimitUrl") + "/buylimit", page.buildUpon().clearQuery().build().toString());
        // The page gets the session's game token, not the player ID.
        assertEquals(SessionImpl.getInstance().getGameToken(), page.getQueryParameter("gameToken"));

        // the page checks the age with its server and hands the level over
        UIViewStandIn.buyLimitLevels.put(playerId(), 2);
        assertTrue(pageLinks(webView(dialog, "nm_tos_webview"), "nmwebview/buylimit?level=2&expire=" + inADay()));
        events.await("closed");
        assertFalse(dialog.isShowing());
        assertEquals(2, TosDataManager.getBuyLimitLevel(activity, playerId()));

        AtomicReference<Map<String, Object>> received = new AtomicReference<>();
        assertTrue(TermsOfService.setTermsOfServiceListener((api, parameters) -> received.set(parameters)));
        // execute returns 1 and answers later through the listener. Signed out, it returns -1 and
        // asks nothing.
        assertEquals(1, TermsOfService.execute(TermsOfService.Action.BUY_LIMIT_LEVEL, null));
        StandIn.await(() -> received.get() != null);
        assertEquals(2, received.get().get("buyLimitLevel"));
        assertEquals("closed", show(TermsOfService.BUY_LIMIT).first());
        assertSame(dialog, latest());

        // no limit where it does not apply; signed out: nothing to ask
        signInAsNewPlayer();
        // The buy limit does not apply in "JP", so the level reported is 0.
        joinedIn("JP");
        received.set(null);
        TermsOfService.execute(TermsOfService.Action.BUY_LIMIT_LEVEL, null);
        StandIn.await(() -> received.get() != null);
        assertEquals(0, received.get().get("buyLimitLevel"));
        Session.getInstance().resetSession();
        assertEquals(-1, TermsOfService.execute(TermsOfService.Action.BUY_LIMIT_LEVEL, null));
        assertEquals("failed", show(TermsOfService.BUY_LIMIT).first());
    }

    @Test
    public void buyLimitDeepLinksAnswerTheHostThatAsked() throws Exception {
        signInAsNewPlayer();
        // isshow answers the given host and echoes productCode.
        Uri isShow = answer("termsofservice/buylimit/isshow?host=app.event.manager&productCode=gem_100");
        assertEquals("/buylimit/isshow", isShow.getPath());
        assertEquals("true", isShow.getQueryParameter("result"));
        assertEquals("gem_100", isShow.getQueryParameter("productCode"));
        // A new player whose page has set no level gets -1.
        assertEquals("-1", answer("termsofservice/buylimit/level?host=app.event.manager").getQueryParameter("result"));

        // shown through /show, it tells the host how it closed and the level the page set
        appEvents.clear();
        deepLink("termsofservice/show?location=" + TermsOfService.BUY_LIMIT + "&showResult=app.event.manager");
        StandIn.await(() -> latest() instanceof BuyLimitDialog);
        UIViewStandIn.buyLimitLevels.put(playerId(), 1);
        pageLinks(webView(latest(), "nm_tos_webview"), "nmwebview/buylimit?level=1&expire=" + inADay());
        StandIn.await(() -> !appEvents.isEmpty());
        Uri result = appEvents.get(0);
        assertEquals("/showResult", result.getPath());
        // viewState 1 after the page closes the dialog. 2 when it is not shown at all.
        assertEquals("1", result.getQueryParameter("viewState"));
        assertEquals("1", result.getQueryParameter("level"));
        assertEquals(String.valueOf(TermsOfService.BUY_LIMIT), result.getQueryParameter("location"));

        // not shown where it does not apply, and the host is told so
        joinedIn("JP");
        assertEquals("false", answer("termsofservice/buylimit/isshow?host=app.event.manager").getQueryParameter("result"));
        result = answer("termsofservice/show?location=" + TermsOfService.BUY_LIMIT + "&showResult=app.event.manager");
        assertEquals("2", result.getQueryParameter("viewState"));
        // The alert's message ends with the bracketed detail code.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("[-5104003]"));
    }

    @Test
    public void billingPurchaseGoesThroughTheBuyLimitPage() throws Exception {
        // Points billing at the test server. leaveNoStateBehind runs in finally so billing state
        // does not carry over when an assertion fails.
        IAPTest billing = new IAPTest();
        billing.pointAtStandIn();
        try {
            signInAsNewPlayer();
            AppEvents.setDeepLinkListener(appEvents::add);
            deepLink("iap/purchase?productCode=gem_100&type=DL&purchaseResult=app.event.manager");
            StandIn.await(() -> latest() instanceof BuyLimitDialog);
            // Level 0 lets the purchase go on to the store.
            UIViewStandIn.buyLimitLevels.put(playerId(), 0);
            pageLinks(webView(latest(), "nm_tos_webview"), "nmwebview/buylimit?level=0&expire=" + inADay());

            // the purchase goes on to the store, which does not pay unless told to
            StandIn.await(() -> !appEvents.isEmpty());
            assertEquals("/purchaseResult", appEvents.get(0).getPath());
            // The store was not told to pay, so the purchase ends with -1005.
            assertEquals("-1005", appEvents.get(0).getQueryParameter("resultCode"));
            assertEquals("gem_100", appEvents.get(0).getQueryParameter("productCode"));
        } finally {
            billing.leaveNoStateBehind();
        }
    }
}
