package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalvovan.AppEvents;
import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.standin.BillingStandIn;
import com.zalvovan.standin.StandInServer;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.impl.google.googleplay.GooglePlayIAP;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.proxy.DeepLinkProxy;
import net.zalvovan.m.billing.raven.sku.SkuEnvironment;
import net.zalvovan.mobile.billing.raven.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Billing runs against StandIn's servers: the gateway at server.url() and an HTTPS SKU host from
 * BillingStandIn.
 */
@RunWith(RobolectricTestRunner.class)
// The SKU stand-in serves TLS with the JDK's own provider, which Robolectric's Conscrypt provider breaks.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IAPTest {
    /**
     * The store's code for a user cancel; deep-link replies pass it through unchanged.
     */
    private static final String CANCELLED = "-1005";

    private StandInServer server;
    private BillingStandIn billing;
    private Context app;
    /**
     * Tests poll this list while the deep-link listener appends. Copy-on-write keeps a read from
     * failing if an append lands mid-iteration.
     */
    private final List<Uri> replies = new CopyOnWriteArrayList<>();

    /** Points the billing settings (manifest meta-data) at the stand-ins and trusts the SKU server's certificate. */
    @Before
    public void pointAtStandIn() throws Exception {
        server = StandIn.server();
        billing = BillingStandIn.get();
        app = RuntimeEnvironment.getApplication();
        // The settings come from manifest meta-data, so the package's own ApplicationInfo is
        // changed. A Bundle is made when the manifest has none.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("net.zalvovan.m.billing.raven.proxy.host", server.url());
        info.metaData.putString("net.zalvovan.m.billing.raven.sku.host", billing.skuHost());
        // Called here too so SkuEnvironment, which reads the hosts once, is rebuilt from the
        // values just set.
        leaveNoStateBehind();

        // load(null, null) starts the keystore empty, so it holds only the SKU server's
        // certificate.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("billing", billing.certificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        // Every HttpsURLConnection made afterwards uses this factory. The setting is static and
        // outlasts the test.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // Transactions from earlier tests are dropped on both sides, so counts and remain() start
        // at zero.
        billing.transactions.clear();
        DataManager.saveTransactions(app, new ArrayList<Purchase>());
        // Below ToS version 2 a purchase goes straight on; TermsOfServiceTest takes the buy-limit detour.
        PreferencesManager.update(app, "ZalvovanS.Tos", "ZalvovanS.TosVersion", "1.0.0");
    }

    /** SkuEnvironment reads its setting once a process, so it is made again from this test's setting. */
    @After
    public void leaveNoStateBehind() throws Exception {
        Field instance = SkuEnvironment.class.getDeclaredField("theInstance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next use build it again from the meta-data.
        instance.set(null, null);
        // The paying switch is static; left on, the next test's purchases would succeed.
        GooglePlayIAP.setPaying(false);
        billing.verifyFailStatus = 0;
        AppEvents.setDeepLinkListener(null);
        // Only one test adds vip_month. Without it, the other tests see the two base products.
        billing.products.remove("vip_month");
    }

    @Test
    public void signInCachesTheSkuList() throws Exception {
        // The cache is emptied first, so the wait below can only end on the list this sign-in
        // writes.
        PreferencesManager.update(app, "ZalvovanS.IAP", "NM_IAP_SKU_LIST", "");
        StandIn.signIn();
        StandIn.await(() -> !PreferencesManager.read(app, "ZalvovanS.IAP", "NM_IAP_SKU_LIST").isEmpty());
        String cached = PreferencesManager.read(app, "ZalvovanS.IAP", "NM_IAP_SKU_LIST");
        assertTrue(cached, cached.contains("{\"productCode\":\"gem_100\",\"dispAmount\":\"\u20a91200\"}"));
    }

    @Test
    public void createIAPTakesOnlyAKnownStore() throws Exception {
        StandIn.signIn();
        assertTrue(IAP.createIAP("googleplay"));
        assertEquals("googleplay", IAP.getStoreType());

        // An unknown store fails and also drops the store created before. The type becomes null
        // and the next call reports INITIALIZE_FAIL.
        assertFalse(IAP.createIAP("onestore"));
        assertNull(IAP.getStoreType());
        AtomicReference<IAPResult> result = new AtomicReference<>();
        IAP.getRemainTransactions((r, purchases) -> result.set(r));
        // The result is read without waiting, so the callback ran before getRemainTransactions
        // returned.
        assertEquals(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), result.get().getResponse());
    }

    @Test
    public void skuListAndSkuListCustomComeFromTheProductServer() throws Exception {
        StandIn.signIn();
        billing.addProduct("vip_month", "com.zalvovan.teraorigin.vipmonth", "VIP", 3300, null);
        // SSP makes vip_month a subscription, which skuListCustom reports as item type "subs"; the
        // others are "inapp".
        billing.products.get("vip_month").put("productTypeCd", "SSP");
        AtomicReference<List<IAPSku>> skus = new AtomicReference<>();
        // 0 means the request was accepted; the list comes later through the callback.
        assertEquals(0, IAP.skuList(new SkuData("googleplay"), (result, list) -> {
            assertTrue(result.toString(), result.isSuccess());
            skus.set(list);
        }));
        AtomicReference<List<IAPSkuCustom>> custom = new AtomicReference<>();
        IAP.skuListCustom(null, new SkuData("googleplay"), (result, list) -> {
            assertTrue(result.toString(), result.isSuccess());
            custom.set(list);
        });
        StandIn.await(() -> skus.get() != null && custom.get() != null);

        assertEquals(3, skus.get().size());
        IAPSku gem = skus.get().stream().filter(sku -> sku.getItemId().equals("gem_100")).findFirst().get();
        assertEquals("com.zalvovan.teraorigin.gem100", gem.getProductId());
        assertEquals("\u20a91200", gem.getDispAmount());
        assertEquals(3, custom.get().size());
        for (IAPSkuCustom sku : custom.get()) {
            assertEquals(sku.getItemId(), sku.getItemId().equals("vip_month") ? "subs" : "inapp", sku.getItemType());
        }
    }

    @Test
    public void purchaseIsCancelledUnlessTheStorePays() throws Exception {
        StandIn.signIn();
        assertTrue(IAP.createIAP("googleplay"));
        AtomicReference<IAPResult> result = new AtomicReference<>();
        AtomicReference<Purchase> purchase = new AtomicReference<>();
        // The gateway's raw regist answer is what PurchaseData is built from.
        assertEquals(0, IAP.purchase(new PurchaseData(regist("gem_100")), (r, p) -> {
            result.set(r);
            purchase.set(p);
        }));
        StandIn.await(() -> result.get() != null);
        // Without paying, the store cancels and nothing is left pending.
        assertEquals(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse(), result.get().getResponse());
        assertNull(purchase.get());
        assertTrue(remain().isEmpty());
    }

    @Test
    public void paidPurchaseIsKeptUntilConsumed() throws Exception {
        StandIn.signIn();
        assertTrue(IAP.createIAP("googleplay"));
        GooglePlayIAP.setPaying(true);
        PurchaseData data = new PurchaseData(regist("gem_100"));
        AtomicReference<Purchase> bought = new AtomicReference<>();
        IAP.purchase(data, (r, p) -> {
            assertTrue(r.toString(), r.isSuccess());
            bought.set(p);
        });
        StandIn.await(() -> bought.get() != null);
        assertEquals(data.getTransactionId(), bought.get().getTransactionId());
        assertEquals("com.zalvovan.teraorigin.gem100", bought.get().getProductId());

        // A paid purchase stays in the remaining transactions until it is consumed.
        List<Purchase> remain = remain();
        assertEquals(1, remain.size());
        assertEquals(data.getTransactionId(), remain.get(0).getTransactionId());

        AtomicReference<IAPResult> consumed = new AtomicReference<>();
        // ConsumeData takes the gateway's verify answer for the remaining purchase.
        assertEquals(0, IAP.consumeItems(new ConsumeData(true, verify(remain.get(0))), consumed::set));
        StandIn.await(() -> consumed.get() != null);
        assertTrue(consumed.get().isSuccess());
        assertTrue(remain().isEmpty());
    }

    @Test
    public void replaceSubscriptionAsksTheStore() throws Exception {
        StandIn.signIn();
        assertTrue(IAP.createIAP("googleplay"));
        AtomicReference<IAPResult> result = new AtomicReference<>();
        AtomicReference<Purchase> purchase = new AtomicReference<>();
        // An empty current SKU is refused at once. The return value and the callback both carry
        // PARAMETER_INVALIDATE.
        assertEquals(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                IAP.replaceSubscription("", "vip_year", (r, p) -> result.set(r)));
        assertEquals(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), result.get().getResponse());

        IAP.replaceSubscription("vip_month", "vip_year", (r, p) -> result.set(r));
        // Read without waiting, so the callback runs before replaceSubscription returns.
        assertEquals(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse(), result.get().getResponse());

        GooglePlayIAP.setPaying(true);
        IAP.replaceSubscription("vip_month", "vip_year", (r, p) -> {
            result.set(r);
            purchase.set(p);
        });
        assertTrue(result.get().isSuccess());
        assertEquals("vip_year", purchase.get().getProductId());
    }

    @Test
    public void iapDeepLinkRegistersPaysVerifiesConsumesAndReplies() throws Exception {
        StandIn.signIn();
        GooglePlayIAP.setPaying(true);
        AtomicReference<PurchaseStartData> started = new AtomicReference<>();
        assertTrue(IAP.setStartPurchaseListener(started::set));
        // Two replies come back: a /purchaseResult link with the result code, then the
        // app.event.manager/reward link.
        deepLink("nmteraorigin://iap/purchase?productCode=gem_100&type=DL&purchaseResult=app.event.manager");
        StandIn.await(() -> replies.size() == 2);
        assertEquals("gem_100", started.get().getItemId());

        Uri result = replies.get(0);
        assertEquals("/purchaseResult", result.getPath());
        assertEquals("0", result.getQueryParameter("resultCode"));
        assertEquals("gem_100", result.getQueryParameter("productCode"));
        assertEquals("nmteraorigin://app.event.manager/reward", replies.get(1).toString());

        assertEquals(1, billing.transactions.size());
        JSONObject transaction = billing.transactions.values().iterator().next();
        assertTrue(transaction.getBoolean("verified"));
        // Deep-link purchases get transaction ids starting with "6"; the anti-fraud purchase below
        // gets "5".
        assertTrue(transaction.getString("transactionId").startsWith("6"));
        assertEquals(SessionImpl.getInstance().getPlayerID(), transaction.getString("userKey"));
        // reserved holds the deep link's product code as a JSON string.
        assertEquals("gem_100", new JSONObject(transaction.getString("reserved")).getString("productCode"));
        assertTrue(remain().isEmpty());
    }

    @Test
    public void iapDeepLinkRepliesWithWhatWentWrong() throws Exception {
        StandIn.signIn();
        // The user cancels in the store: no alert, the store's code goes back.
        deepLink("nmteraorigin://iap/purchase?productCode=gem_100&type=DL&purchaseResult=app.event.manager");
        StandIn.await(() -> replies.size() == 1);
        assertEquals(CANCELLED, replies.get(0).getQueryParameter("resultCode"));
        assertTrue(alerts().isEmpty());

        // No product code.
        deepLink("nmteraorigin://iap/purchase?type=DL&purchaseResult=app.event.manager");
        StandIn.await(() -> replies.size() == 2);
        assertEquals(Integer.toString(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse()),
                replies.get(1).getQueryParameter("resultCode"));

        // gem_500 sells once a player: the gateway refuses to register the second and the user is told why.
        GooglePlayIAP.setPaying(true);
        deepLink("nmteraorigin://iap/purchase?productCode=gem_500&type=DL&purchaseResult=app.event.manager");
        // A paid purchase gives two replies (result and reward), hence 4.
        StandIn.await(() -> replies.size() == 4);
        assertEquals("0", replies.get(2).getQueryParameter("resultCode"));
        deepLink("nmteraorigin://iap/purchase?productCode=gem_500&type=DL&purchaseResult=app.event.manager");
        // The refused purchase gives only the result reply, hence 5. The alert ends with the code
        // and the reason.
        StandIn.await(() -> replies.size() == 5);
        assertEquals("98", replies.get(4).getQueryParameter("resultCode"));
        assertTrue(alerts().toString(), alerts().get(alerts().size() - 1).endsWith(
                "(98)\nYou have reached the maximum number of purchases for this item."));
    }

    @Test
    public void iapDeepLinkPurchaseLeftByAVerifyFailureIsDeliveredByTheNext() throws Exception {
        StandIn.signIn();
        GooglePlayIAP.setPaying(true);
        billing.verifyFailStatus = 500;
        // Paid but unverified: the reply carries 65539 and the purchase stays pending.
        deepLink("nmteraorigin://iap/purchase?productCode=gem_100&type=DL&purchaseResult=app.event.manager");
        StandIn.await(() -> replies.size() == 1);
        assertEquals("65539", replies.get(0).getQueryParameter("resultCode"));
        assertEquals(1, remain().size());

        billing.verifyFailStatus = 0;
        // The next purchase also verifies and consumes the one left over. Both transactions end up
        // verified and nothing stays pending.
        deepLink("nmteraorigin://iap/purchase?productCode=gem_100&type=DL&purchaseResult=app.event.manager");
        StandIn.await(() -> replies.size() == 3);
        assertEquals("0", replies.get(1).getQueryParameter("resultCode"));
        assertTrue(remain().isEmpty());
        assertEquals(2, billing.transactions.size());
        for (JSONObject transaction : billing.transactions.values()) {
            assertTrue(transaction.toString(), transaction.getBoolean("verified"));
        }
    }

    @Test
    public void deepLinkProxyPurchasesAndRepliesToTheCallbackUri() throws Exception {
        StandIn.signIn();
        GooglePlayIAP.setPaying(true);
        proxy("purchase", "&productCode=gem_100&callbackUri=app.event.manager/purchase");
        Intent reply = awaitStartedLink();
        // callbackUri gives the host and path of the reply link; the result comes as its query.
        assertEquals("nmteraorigin://app.event.manager/purchase?resultCode=0&resultMsg=Success", reply.getDataString());
        assertEquals(Intent.ACTION_VIEW, reply.getAction());
        assertTrue(billing.transactions.values().iterator().next().getString("transactionId").startsWith("6"));
        assertTrue(remain().isEmpty());
    }

    @Test
    public void deepLinkProxyAnswersSkuIdsAndCopiesTheSkuList() throws Exception {
        StandIn.signIn();
        // skulist copies this cached list, so it must be filled first.
        StandIn.await(() -> !PreferencesManager.read(app, "ZalvovanS.IAP", "NM_IAP_SKU_LIST").isEmpty());

        proxy("skuids", "&callbackUri=game/skus");
        Uri reply = awaitStartedLink().getData();
        assertEquals("game", reply.getHost());
        assertEquals("0", reply.getQueryParameter("resultCode"));
        List<String> ids = Arrays.asList(reply.getQueryParameter("ids").split(","));
        // vip_month was removed before the test, so exactly the two base products are listed.
        assertTrue(ids.toString(), ids.contains("gem_100") && ids.contains("gem_500") && ids.size() == 2);

        // storedKey names the default-preferences key that receives a copy of the cached list.
        proxy("skulist", "&storedKey=shopSkus");
        StandIn.await(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("shopSkus"));
        assertEquals(PreferencesManager.read(app, "ZalvovanS.IAP", "NM_IAP_SKU_LIST"),
                PreferenceManager.getDefaultSharedPreferences(app).getString("shopSkus", null));

        // Without storeType and playerId the request is refused. It is built directly, skipping
        // proxy()'s resolve check.
        Robolectric.buildActivity(DeepLinkProxy.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("nmiapteraorigin://skuids?gameCode=teraorigin&callbackUri=game/skus"))).setup();
        assertEquals(Integer.toString(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse()),
                awaitStartedLink().getData().getQueryParameter("resultCode"));
    }

    @Test
    public void antiFraudOpensPayViewThatPaysAndClosesThroughItsPage() throws Exception {
        StandIn.signIn();
        AtomicReference<IAPResult> fraud = new AtomicReference<>();
        assertEquals(0, IAP.antiFraud(new TransactionData("googleplay"), fraud::set));
        // antiFraud opens PayView instead of answering. Its result arrives only when the page
        // closes the view.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayView.class.getName(), intent.getComponent().getClassName());
        PayView view = Robolectric.buildActivity(PayView.class, intent).setup().get();

        // mHelper is private; reflection gives the page whose shadow holds loads and bridges.
        Field field = PayView.class.getDeclaredField("mHelper");
        field.setAccessible(true);
        WvHelper page = (WvHelper) field.get(view);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // Compared without the query, whose parameters are checked one by one below.
        assertEquals(server.url("fraudFrontUrl"), url.buildUpon().clearQuery().build().toString());
        assertEquals("teraorigin", url.getQueryParameter("gameCd"));
        assertEquals(SessionImpl.getInstance().getPlayerID(), url.getQueryParameter("userAccount"));

        // What the page's buttons call.
        PayView.PaymentBridge bridge = (PayView.PaymentBridge) shadowOf(page).getJavascriptInterface("IAP");
        GooglePlayIAP.setPaying(true);
        // 4242 goes back as responsePay's second argument and is stored on the transaction as
        // fraudTid.
        bridge.requestPay("gem_100", "4242");
        // The answer is a javascript: URL loaded into the page, so the wait ends once the last
        // load is one.
        StandIn.await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:responsePay(\"SDK.PS\",\"4242\")", shadowOf(page).getLastLoadedUrl());
        JSONObject transaction = billing.transactions.values().iterator().next();
        assertEquals("4242", transaction.getString("fraudTid"));
        assertTrue(transaction.getString("transactionId").startsWith("5"));

        bridge.closeView();
        StandIn.await(() -> fraud.get() != null);
        assertTrue(fraud.get().isSuccess());
        assertTrue(view.isFinishing());
    }

    @Test
    public void googlePromoListenerReceivesThePlayStoreBroadcast() throws Exception {
        StandIn.signIn();
        assertTrue(IAP.createIAP("googleplay"));
        AtomicInteger received = new AtomicInteger();
        assertTrue(IAP.registerGooglePromoListener(received::incrementAndGet));
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        StandIn.await(() -> received.get() == 1);

        assertTrue(IAP.unregisterGooglePromoListener());
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // Idling the main looper delivers the broadcast. The count stays 1 because the listener is
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.get());
    }

    @Test
    public void callsWithoutWhatTheyNeedAreRefused() throws Exception {
        StandIn.signIn();
        assertTrue(IAP.createIAP("googleplay"));
        int invalid = IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        AtomicReference<IAPResult> result = new AtomicReference<>();
        // A refusal returns the code and, where there is a callback, reports it there too.
        assertEquals(invalid, IAP.purchase(null, (r, p) -> result.set(r)));
        assertEquals(invalid, result.get().getResponse());
        // A regist answer that failed: nothing to buy.
        assertEquals(invalid, IAP.purchase(new PurchaseData("{\"resCode\":98}"), (r, p) -> result.set(r)));
        assertEquals(invalid, IAP.consumeItems(new ConsumeData(true, null), result::set));
        assertEquals(invalid, IAP.skuList(null, (r, list) -> result.set(r)));
        // Also refused with no callback at all.
        assertEquals(invalid, IAP.getRemainTransactions(null));
        assertEquals(invalid, IAP.antiFraud(new TransactionData("googleplay"), null));
    }

    private void deepLink(String link) {
        // Set again on each call because @After clears the listener.
        AppEvents.setDeepLinkListener(replies::add);
        // Delivered as the session's new intent, as the app's activity would pass it on.
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Opens an nmiap<gameCode>:// link as the browser would: the manifest sends it to DeepLinkProxy. */
    private void proxy(String host, String query) {
        // storeType, gameCode and playerId come first; the caller's query starts with "&" to
        // append.
        String link = "nmiapteraorigin://" + host + "?storeType=googleplay&gameCode=teraorigin&playerId="
                + SessionImpl.getInstance().getPlayerID() + query;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Fails if the manifest no longer routes this scheme to DeepLinkProxy.
        assertEquals(DeepLinkProxy.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(DeepLinkProxy.class, intent).setup();
    }

    /** The next nm<gameCode>:// link started as an activity (DeepLinkProxy's reply). */
    private Intent awaitStartedLink() throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        StandIn.await(() -> {
            // getNextStartedActivity consumes started activities in order. Ones with another
            // scheme are skipped and not seen again.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getData() != null && "nmteraorigin".equals(intent.getData().getScheme())) {
                started.set(intent);
            }
            return started.get() != null;
        });
        return started.get();
    }

    private String regist(String itemId) throws Exception {
        TransactionData data = new TransactionData("googleplay");
        data.setItemId(itemId);
        AtomicReference<String> response = new AtomicReference<>();
        new Network().sendRegist(data, (code, body) -> response.set(body));
        StandIn.await(() -> response.get() != null);
        return response.get();
    }

    private String verify(Purchase purchase) throws Exception {
        AtomicReference<String> response = new AtomicReference<>();
        // The purchase is sent as a one-element JSON array.
        new Network().sendVerify(purchase.getApplicationId(), new TransactionData("googleplay"),
                "[" + purchase.toJSONString() + "]", (code, body) -> response.set(body));
        StandIn.await(() -> response.get() != null);
        return response.get();
    }

    private List<Purchase> remain() throws Exception {
        AtomicReference<List<Purchase>> remain = new AtomicReference<>();
        IAP.getRemainTransactions((r, purchases) -> remain.set(purchases));
        StandIn.await(() -> remain.get() != null);
        return remain.get();
    }

    /** The messages of the alert dialogs shown so far (not the progress dialogs). */
    private List<String> alerts() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        return messages;
    }
}
