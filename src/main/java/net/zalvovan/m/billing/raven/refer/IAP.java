package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.mobile.billing.raven.IIAP;
import net.zalvovan.mobile.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;
import net.zalvovan.m.billing.raven.impl.google.googleplay.IabBroadcast;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.listener.OnStartPurchaseListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.IAPDeepLinkManager;
import net.zalvovan.m.billing.raven.pay.proxy.FraudProxy;
import net.zalvovan.m.billing.raven.sku.SkuManager;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP 플러그인을 사용하기위한 클래스이다.
 */
public class IAP implements IDeepLink, IRequest {

    /**
     * Tag handed to the log calls in this class, both android.util.Log in the constructor and
     * com.zalvovan.Log everywhere else.
     */
    public static final String TAG = "IAP";
    /**
     * Monitor used by get(); it covers both the lazy creation of theInstance and the
     * Utility.initADID step that follows it.
     */
    static final Object lock = new Object();
    /**
     * Shared object that carries the store object, the store type and the listeners used by the
     * static API methods. It is assigned only inside get(), on first use.
     */
    static IAP theInstance = null;
    /**
     * Plug-in version string: logged by the constructor, returned by getVersion and sent by
     * createIAP in its version log.
     */
    private static final String VERSION = "4.3.2.4300.4";

    /**
     * Store-specific implementation assigned by createIAP and null until then; purchase,
     * consumeItems and getRemainTransactions answer INITIALIZE_FAIL while it is null.
     */
    private IIAP iap = null;
    /**
     * Store type string exactly as given to createIAP; registerGooglePromoListener compares it,
     * ignoring case, with the GooglePlay store type.
     */
    private String type = null;
    /**
     * Each listener field is written by its request method and read by the matching static on...
     * callback. Only the latest one of each kind is held, so a second overlapping request of the
     * same kind receives the first one's result as well.
     */
    private OnPurchaseListener purchaseListener = null;
    private OnGetRemainTransactionsListener getRemainTransactionListener = null;
    private OnConsumeItemsListener consumeListener = null;
    private OnReplaceSubscriptionListener replaceSubscriptionListener = null;
    /**
     * Set by setStartPurchaseListener and invoked from onStartPurchase.
     */
    private OnStartPurchaseListener startPurchaseListener = null;
    /**
     * Created on demand by the promo register and unregister methods and then reused, so
     * unregister works on the object that registered.
     */
    private IabBroadcast iabBroadcast = null;
    /**
     * Loading dialog shared by flagStartProgress and flagEndProgress; it is static because the
     * in-progress guard it belongs to is static.
     */
    private static ProgressDialog mLoading = null;

    /**
     * Error codes that showPurchaseFailAlert matches in order to append a second explanatory line;
     * any other code gets only the generic failure text.
     */
    private static int DEEPLINK_PURCHASE_NOT_RECEIVE = 97;
    private static int DEEPLINK_PURCHASE_MAX_NUMBER = 98;
    private static int DEEPLINK_PURCHASE_AMOUNT_LIMIT = 99;
    private static int DEEPLINK_PURCHASE_INSPECTION = 100;
    private static int DEEPLINK_PURCHASE_UNAVAILABLE_TIME = 102;
    private static int DEEPLINK_PURCHASE_MAX_NUMBER_PURCHASE = 103;

    /**
     * True while a deep-link purchase is running; both methods that touch it are static
     * synchronized, so they lock the class object.
     */
    private static boolean mInProgress = false;

    /**
     * Holder class whose static field is built the first time getInstance touches it, which gives
     * lazy creation through class initialization without explicit locking.
     */
    private static class IAPImpl {
        static final IAP instance = new IAP();
    }

    /**
     * Private, so objects come only from the holder or from get(); each construction logs the
     * plug-in version once.
     */
    private IAP() {
        Log.i(TAG, "[Plug-in Version] IAP : " + VERSION);
    }

    /**
     * IAP 클래스 인스턴스를 반환한다.
     *
     * @return IAP IAP 클래스 인스턴스
     */
    public static IAP getInstance() {
        // Returns the holder's object; the static API methods below keep their state on the object
        // that get() returns instead.
        return IAPImpl.instance;
    }

    /**
     * The session and lifecycle callbacks with empty bodies do nothing here; among them, only
     * onSignedSession has work to do.
     */
    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onCreatedSession() {

    }

    @Override
    public void onUpdatedSession(int result) {

    }

    /**
     * After sign-in, queries every product for the current world and character and caches each
     * product code with its display amount in the ZalvovanS.IAP preferences under NM_IAP_SKU_LIST.
     * Nothing is queried when the configured market is empty or no application context exists, and
     * the earlier cache then stays as it was.
     */
    @Override
    public void onSignedSession() {
        String storeType = ConfigurationImpl.getInstance().getMarket();
        String worldId = SessionImpl.getInstance().getWorld();
        String characterId = NetworkExtensionCache.getInstance().get("NMCharacterID");

        if(TextUtils.isEmpty(storeType)) {
            // Logged at warn level, and the method returns before any query object is created.
            com.zalvovan.Log.w(IAP.TAG, "onSignedSession skuList fail. storeType is null or empty");
            return;
        }

        SkuData skuData = new SkuData(storeType);
        // Kind type ALL is sent for this background query, in contrast with callers of skuList,
        // who choose their own SkuData.
        skuData.setKindType("ALL");

        // World and character ids are added only when present, so a session without a character
        // still sends a query.
        if(!TextUtils.isEmpty(worldId)) {
            skuData.setWorldId(worldId);
        }

        if(!TextUtils.isEmpty(characterId)) {
            skuData.setCharacterId(characterId);
        }

        // Kept final because the callback writes the preferences with this context after the query
        // returns.
        final Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) {
            // Without an application context, neither the named query manager nor the preferences
            // can be reached.
            com.zalvovan.Log.i(IAP.TAG, "onSignedSession skuList : Context is null");
            return;
        }

        // Uses the manager registered under the name NM_IAP_SKU_LIST; the callback releases that
        // name once the result is handled.
        SkuManager skuManager = SkuManagerFactory.getInstance(context, "NM_IAP_SKU_LIST");
        skuManager.querySkuList(skuData.toJSONString(), new OnSkuListener() {
            @Override
            public void onSkuList(IAPResult iapResult, List<IAPSku> iapSkus) {
                com.zalvovan.Log.d(TAG, "onSkuList-" + iapResult.getResponse());
                // The list may be null on failure, so its size is logged only when one exists.
                if (iapSkus != null) {
                    com.zalvovan.Log.d(TAG, "skulist count-" + iapSkus.size());
                }

                // A successful, non-empty list replaces the cache. For example, two products give
                // a two-element JSON array, each element holding productCode and dispAmount.
                if(iapResult.isSuccess() && iapSkus != null && iapSkus.size() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for(IAPSku sku : iapSkus) {
                            JSONObject jsonObject = new JSONObject();
                            // The item id is stored under productCode and the SKU's dispAmount
                            // under dispAmount, the two fields the cache keeps.
                            jsonObject.put("productCode", sku.getItemId());
                            jsonObject.put("dispAmount", sku.getDispAmount());
                            jsonArray.put(jsonObject);
                            com.zalvovan.Log.d(TAG, sku.getItemId() + " : " + sku.getDispAmount());
                        }

                        if(jsonArray.length() > 0) {
                            // Writes into the ZalvovanS.IAP preferences under NM_IAP_SKU_LIST; the
                            // log that follows reads the value back to show what was stored.
                            PreferencesManager.update(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST", jsonArray.toString());
                            com.zalvovan.Log.d(TAG, "new >> skulist stored > NM_IAP_SKU_LIST : "
                                    + PreferencesManager.read(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST"));
                        }

                    } catch (JSONException e) {
                        // A JSON failure happens before the update call, so the previously stored
                        // list stays in place.
                        e.printStackTrace();
                        SkuManagerFactory.release("NM_IAP_SKU_LIST");
                    }
                } else if(iapResult.getResponse() == 1000
                        || (iapResult.isSuccess() && (iapSkus == null || iapSkus.size() == 0))) {
                    // Response 1000, or a success with a null or empty list, clears the cache to
                    // an empty string; any other failure keeps the last stored list.
                    PreferencesManager.update(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST", "");
                    com.zalvovan.Log.d(TAG, "new >> skulist stored > NM_IAP_SKU_LIST : "
                            + PreferencesManager.read(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST"));
                }

                // Runs after every branch, so the named manager is released whether the query
                // succeeded, failed or hit the JSON error.
                SkuManagerFactory.release("NM_IAP_SKU_LIST");
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration config) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {


    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * 더 이상 사용하지 않으며 항상 true를 반환한다.
     *
     * @param zone Zone (사용하지 않음)
     * @return 항상 <b>true</b>
     */
    @Deprecated
    public static boolean setZone(String zone) {
        return true;
    }

    /**
     * Deeplink 활성화 Zone을 반환한다.
     *
     * @return Deeplink 활성화 Zone
     */
    public static String getZone() {
        // The zone comes from ConfigurationImpl and is not stored on this class, so setZone has
        // nothing to change.
        return ConfigurationImpl.getInstance().getZone();
    }

    /**
     * IAP 플러그인 버전을 반환한다.
     *
     * @return string IAP 플러그인 버전
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Routes deep links by URI path. /purchase starts deeplinkPurchase directly unless the stored
     * terms-of-service major version is 2 or more, in which case it hands off to termsofservice
     * buylimit/isshow. The /buylimit/isshow, /buylimit/level and /showResult cases each take a
     * result from that detour, then either start the next terms-of-service step or call
     * deeplinkPurchase. Most failure branches show an alert and report an IAPResult through the
     * caller's purchaseResult deep link.
     */
    @Override
    public void onDeepLink(Uri uri) {
        com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);

        // A null URI, an empty path or a missing application context ends handling with only a
        // warning log: no alert and no result deep link.
        if (null == uri) {
            com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            com.zalvovan.Log.w(TAG, "path is null or empty.");
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            com.zalvovan.Log.w(TAG, "context is null");
            return;
        }

        // Paths are matched exactly, including the leading slash and the case; for example
        // /purchase/ or /Purchase falls into the default branch.
        switch (path) {
            case "/purchase":
                final String productCode = uri.getQueryParameter("productCode");
                final String purchaseResult = uri.getQueryParameter("purchaseResult");
                final Activity activity = ActivityManager.getInstance().getActivity();

                String type = uri.getQueryParameter("type");

                // Without a current activity the link is dropped with only a log;
                // showPurchaseFailAlert would have no activity to show on either.
                if (activity == null) {
                    com.zalvovan.Log.w(TAG, "deeplink purfchase fail. activity is null");
                    return;
                }

                // Both productCode and type are required. The failure is echoed whenever
                // purchaseResult is present, so the result URI can carry a null productCode.
                if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(type)) {
                    showPurchaseFailAlert(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
                    if (!TextUtils.isEmpty(purchaseResult)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult,
                                new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), productCode));
                    }
                    return;
                }

                // The stored terms-of-service version picks the route. For example, 2.1.0 splits
                // into 2, 1 and 0, and major 2 goes to the buy-limit check, while 1.9 gives major
                // 1 and falls through to a direct purchase. No stored version also goes direct.
                String tosVersionStr = PreferencesManager.read(context, "ZalvovanS.Tos", "ZalvovanS.TosVersion");

                if (!TextUtils.isEmpty(tosVersionStr)) {
                    com.zalvovan.Log.d(TAG, "TosVersion : " + tosVersionStr);
                    // The dot is escaped because split takes a regular expression, and an
                    // unescaped dot would match every character.
                    String[] tosVersionSplit = tosVersionStr.split("\\.");

                    if (tosVersionSplit != null) {
                        // Only the first segment is parsed; if it is not an integer, parseInt
                        // throws NumberFormatException, and this method has no catch for it.
                        int tosVersion = Integer.parseInt(tosVersionSplit[0]);
                        if (tosVersion >= 2) {
                            // The original query is forwarded with host=iap appended, so
                            // productCode=a&type=b becomes productCode=a&type=b&host=iap and the
                            // purchase parameters travel with the request.
                            IAPDeepLinkManager.startDeepLink("termsofservice", "buylimit/isshow",
                                    uri.getQuery() + "&host=iap" ,null);
                            return;
                        } else {
                            com.zalvovan.Log.i(TAG, "TosVersion is less than 2.0.0.");
                        }
                    }
                }

                // Reached when no version is stored or its major part is below 2.
                deeplinkPurchase(context, uri);

                break;
            case "/buylimit/isshow":
                // Handles the answer of the isshow step; a missing result is logged, sent to the
                // crash report and fails with -8630001.
                String isshowResult = uri.getQueryParameter("result");

                if(TextUtils.isEmpty(isshowResult)) {
                    String errDesc = "[/buylimit/isshow] result is null or empty.";
                    com.zalvovan.Log.i(TAG, errDesc);
                    // Each detour failure uses one code for the crash report, the alert and the
                    // result deep link, so the three records of a failure can be matched.
                    LogManager.sendCrashreportPlatformLog("deeplink", -8630001, errDesc);
                    showPurchaseFailAlert(-8630001);

                    // The purchase parameters are re-read for this path, and the failure is echoed
                    // only when both productCode and purchaseResult are present.
                    final String productCode2 = uri.getQueryParameter("productCode");
                    final String purchaseResult2 = uri.getQueryParameter("purchaseResult");

                    if (!TextUtils.isEmpty(productCode2) && !TextUtils.isEmpty(purchaseResult2)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult2,
                                new IAPResult(-8630001, errDesc), productCode2));
                    }
                    return;
                }

                // Only true, in any letter case, moves on to buylimit/level; any other value, such
                // as false, goes straight to deeplinkPurchase.
                if(isshowResult.equalsIgnoreCase("true")) {
                    String query = uri.getQuery();
                    Set<String> params = new HashSet<>();
                    params.add("result");

                    // The query is forwarded again with host=iap, together with a set that names
                    // the result parameter.
                    IAPDeepLinkManager.startDeepLink("termsofservice", "buylimit/level",
                            query + "&host=iap", params);
                } else {
                    com.zalvovan.Log.i(TAG, "[/buylimit/isshow] start deeplinkPurchase");
                    deeplinkPurchase(context, uri);
                }

                break;
            case "/buylimit/level":
                // The level result must be an integer: -1 opens termsofservice show, 0 or more
                // continues to the purchase with that level, and anything below -1 fails with
                // -8631002.
                String levelResult = uri.getQueryParameter("result");

                if(TextUtils.isEmpty(levelResult)) {
                    String errDesc = "[/buylimit/level] result is null or empty.";
                    com.zalvovan.Log.i(TAG, errDesc);
                    LogManager.sendCrashreportPlatformLog("deeplink", -8631001, errDesc);
                    showPurchaseFailAlert(-8631001);

                    final String productCode2 = uri.getQueryParameter("productCode");
                    final String purchaseResult2 = uri.getQueryParameter("purchaseResult");

                    if (!TextUtils.isEmpty(productCode2) && !TextUtils.isEmpty(purchaseResult2)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult2,
                                new IAPResult(-8631001, errDesc), productCode2));
                    }
                    return;
                }

                // Text that is not an integer makes parseInt throw NumberFormatException here,
                // outside any catch.
                int level = Integer.parseInt(levelResult);

                if(level == -1) {
                    String query = uri.getQuery();
                    Set<String> params = new HashSet<>();
                    params.add("result");

                    // location=11004 is the same literal that the /showResult case checks;
                    // showResult=iap is appended alongside it.
                    IAPDeepLinkManager.startDeepLink("termsofservice", "show",
                            query + "&location=11004&showResult=iap", params);
                } else if (level >= 0) {
                    // The level is appended so deeplinkPurchase can read it. For example, result=3
                    // adds level=3, which becomes the userLevel transaction parameter.
                    Uri.Builder builder = uri.buildUpon();
                    builder.appendQueryParameter("level", levelResult);

                    com.zalvovan.Log.i(TAG, "[/buylimit/level] start deeplinkPurchase");
                    deeplinkPurchase(context, builder.build());
                } else {
                    String errDesc = "[/buylimit/level] result is invalid.";
                    com.zalvovan.Log.i(TAG, errDesc);
                    LogManager.sendCrashreportPlatformLog("deeplink", -8631002, errDesc);
                    showPurchaseFailAlert(-8631002);

                    final String productCode2 = uri.getQueryParameter("productCode");
                    final String purchaseResult2 = uri.getQueryParameter("purchaseResult");

                    if (!TextUtils.isEmpty(productCode2) && !TextUtils.isEmpty(purchaseResult2)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult2,
                                new IAPResult(-8631002, errDesc), productCode2));
                    }
                }

                break;
            case "/showResult":
                // Only location 11004 is handled. There, viewState 1 with a level of 0 or more
                // leads to deeplinkPurchase; any other viewState is reported as a cancel.
                String location = uri.getQueryParameter("location");

                if(TextUtils.isEmpty(location)) {
                    String errDesc = "[/showResult] location is null or empty.";
                    com.zalvovan.Log.i(TAG, errDesc);
                    LogManager.sendCrashreportPlatformLog("deeplink", -8632001, errDesc);
                    showPurchaseFailAlert(-8632001);

                    final String productCode2 = uri.getQueryParameter("productCode");
                    final String purchaseResult2 = uri.getQueryParameter("purchaseResult");

                    if (!TextUtils.isEmpty(productCode2) && !TextUtils.isEmpty(purchaseResult2)) {
                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult2,
                                new IAPResult(-8632001, errDesc), productCode2));
                    }
                    return;
                }

                // Inner switch on the location text; 11004 is the only value with handling.
                switch (location) {
                    case "11004":
                        String viewState = uri.getQueryParameter("viewState");

                        if(TextUtils.isEmpty(viewState)) {
                            String errDesc = "[/showResult] viewState is null or empty.";
                            com.zalvovan.Log.i(TAG, errDesc);
                            LogManager.sendCrashreportPlatformLog("deeplink", -8632002, errDesc);
                            showPurchaseFailAlert(-8632002);

                            final String productCode2 = uri.getQueryParameter("productCode");
                            final String purchaseResult2 = uri.getQueryParameter("purchaseResult");

                            if (!TextUtils.isEmpty(productCode2) && !TextUtils.isEmpty(purchaseResult2)) {
                                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult2,
                                        new IAPResult(-8632002, errDesc), productCode2));
                            }
                            return;
                        }

                        // viewState is compared as text, so only 1 continues; values such as 01 or
                        // 2 take the cancel branch.
                        if(viewState.equalsIgnoreCase("1")) {
                            String levelStr = uri.getQueryParameter("level");

                            if(TextUtils.isEmpty(levelStr)) {
                                String errDesc = "[/showResult] level is null or empty.";
                                com.zalvovan.Log.i(TAG, errDesc);
                                LogManager.sendCrashreportPlatformLog("deeplink", -8632003, errDesc);
                                showPurchaseFailAlert(-8632003);

                                final String productCode2 = uri.getQueryParameter("productCode");
                                final String purchaseResult2 = uri.getQueryParameter("purchaseResult");

                                if (!TextUtils.isEmpty(productCode2) && !TextUtils.isEmpty(purchaseResult2)) {
                                    IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult2,
                                            new IAPResult(-8632003, errDesc), productCode2));
                                }
                                return;
                            }

                            // The level here is already in the URI, so the unchanged URI goes to
                            // deeplinkPurchase. Non-numeric text makes parseInt throw
                            // NumberFormatException.
                            int levelInt = Integer.parseInt(levelStr);
                            if(levelInt >= 0) {
                                com.zalvovan.Log.i(TAG, "[/showResult] start deeplinkPurchase");
                                deeplinkPurchase(context, uri);
                            } else {
                                String errDesc = "[/showResult] level is invalid.";
                                com.zalvovan.Log.i(TAG, errDesc);
                                LogManager.sendCrashreportPlatformLog("deeplink", -8632004, errDesc);
                                showPurchaseFailAlert(-8632004);

                                final String productCode2 = uri.getQueryParameter("productCode");
                                final String purchaseResult2 = uri.getQueryParameter("purchaseResult");

                                if (!TextUtils.isEmpty(productCode2) && !TextUtils.isEmpty(purchaseResult2)) {
                                    IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult2,
                                            new IAPResult(-8632004, errDesc), productCode2));
                                }
                            }
                        } else {
                            // Any viewState other than 1 is treated as a user cancel: no alert and
                            // no crash report, only the result deep link with code -8632100.
                            final String productCode2 = uri.getQueryParameter("productCode");
                            final String purchaseResult2 = uri.getQueryParameter("purchaseResult");

                            if (!TextUtils.isEmpty(productCode2) && !TextUtils.isEmpty(purchaseResult2)) {
                                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult2,
                                        new IAPResult(-8632100, "User cancelled buylimit."), productCode2));
                            }
                        }
                        break;
                    default:
                        // An unknown location is logged and sent to the crash report but shows no
                        // alert, unlike the other /showResult failures.
                        String errDesc = "[showResult] location is invalid.";
                        com.zalvovan.Log.i(TAG, errDesc);
                        LogManager.sendCrashreportPlatformLog("deeplink", -8632005, errDesc);

                        final String productCode2 = uri.getQueryParameter("productCode");
                        final String purchaseResult2 = uri.getQueryParameter("purchaseResult");

                        if (!TextUtils.isEmpty(productCode2) && !TextUtils.isEmpty(purchaseResult2)) {
                            IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult2,
                                    new IAPResult(-8632005, errDesc), productCode2));
                        }
                        break;
                }

                break;
            default:
                // Unknown paths produce only this warning; no result deep link is sent.
                com.zalvovan.Log.w(TAG, "undefined path.");
                break;
        }
    }

    /**
     * Runs one deep-link purchase. It checks productCode and type, takes the in-progress guard,
     * builds a TransactionData from the URI and the session, runs a remaining-transaction pass and
     * then starts the payment. Each finishing branch clears the guard and reports through
     * purchaseResult when one was given; a successful payment also opens the reward deep link.
     */
    private void deeplinkPurchase(final Context context, Uri uri) {
        final String productCode = uri.getQueryParameter("productCode");
        String type = uri.getQueryParameter("type");
        final String purchaseResult = uri.getQueryParameter("purchaseResult");

        // Collected so that every query parameter can be copied into the reserved field below.
        Set<String> queryParamNames = uri.getQueryParameterNames();

        final Activity activity = ActivityManager.getInstance().getActivity();
        // Read before the checks so that the googleplay default further down can replace an empty
        // value.
        String iapStoreType = getStoreType();
        String level = uri.getQueryParameter("level");

        // Checked again because the /buylimit and /showResult routes reach this method without the
        // checks done in /purchase.
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(type)) {
            showPurchaseFailAlert(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
            if (!TextUtils.isEmpty(purchaseResult)) {
                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult,
                        new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), productCode));
            }
            return;
        }

        // A second deep-link purchase while one is running is refused with INITIALIZE_FAIL instead
        // of waiting; the running purchase keeps the guard.
        if (!flagStartProgress(activity)) {
            com.zalvovan.Log.w(TAG, "deeplink purfchase fail. still in progress some purchase request.");
            showPurchaseFailAlert(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse());
            if (!TextUtils.isEmpty(purchaseResult) && !TextUtils.isEmpty(productCode)) {
                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult,
                        new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), productCode));
            }
            return;
        }

        // World and character come from the current session and cache rather than from the link.
        String worldId = SessionImpl.getInstance().getWorld();
        String characterId = NetworkExtensionCache.getInstance().get("NMCharacterID");

        // The store type is empty until createIAP succeeds, so the transaction then defaults to
        // googleplay.
        iapStoreType = TextUtils.isEmpty(iapStoreType) ? "googleplay" : iapStoreType;

        final TransactionData transactionData = new TransactionData(iapStoreType);
        transactionData.setItemId(productCode);
        // The link's type parameter becomes the transaction's mode flag.
        transactionData.setModeFlag(type);

        if (!TextUtils.isEmpty(worldId))
            transactionData.setWorldId(worldId);
        // userLevel is sent only when the URI has a level parameter, which the /buylimit/level
        // route appends and /showResult already carries.
        if (!TextUtils.isEmpty(level)) {
            transactionData.addParam("userLevel", level);
        }

        // reserved holds the character id plus every query parameter of the link, JSON-encoded. A
        // query key named NMCharacterID overwrites the session value because the loop runs
        // afterwards. Since productCode is required above, the query is never empty here, so
        // reserved is always added.
        Map<String, String> reservedMap = new HashMap<>();

        if (!TextUtils.isEmpty(characterId)) {
            reservedMap.put("NMCharacterID", characterId);
        }

        if(queryParamNames != null && !queryParamNames.isEmpty()) {
            for(String queryParamName : queryParamNames) {
                // For a repeated key, getQueryParameter returns only the first value, so later
                // duplicates are lost.
                reservedMap.put(queryParamName, uri.getQueryParameter(queryParamName));
            }

            transactionData.addParam("reserved", Utility.mapToJsonString(reservedMap));
        }

        // One PayTransaction per request; the nested callbacks reuse this same object for the
        // payment and for the retry pass.
        final PayTransaction payTransaction = PayTransaction.newInstance(new PayEnvironment.Builder().build(context));

        try {
            // The remaining-transaction pass runs first; whatever it returns, the payment starts
            // from inside its callback.
            payTransaction.startRemainFlow(activity, transactionData, '6',
                    true, new OnPayCallback() {
                        @Override
                        public void onPay(IAPResult iapResult, int errorCode, String message) {
                            // Only logged; a failed remaining pass does not stop the payment that
                            // follows.
                            com.zalvovan.Log.d(TAG, "previous remain : " + iapResult.getResponse() + ", " + iapResult.getMessage());

                            payTransaction.startPayFlow(activity, transactionData, new OnPayCallback() {
                                @Override
                                public void onPay(final IAPResult iapResult, int errorCode, String message) {
                                    // On success the guard is cleared first, then the result goes
                                    // to purchaseResult and the reward deep link is opened.
                                    if (errorCode == IAPResult.IAPResponse.RESPONSE_OK.getResponse()) {
                                        flagEndProgress();
                                        if (!TextUtils.isEmpty(purchaseResult)) {
                                            IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult, iapResult, productCode));
                                        }

                                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getRewardUri());
                                    } else if (errorCode == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
                                        // A bill-verification error starts a second
                                        // remaining-transaction pass with the same transaction
                                        // data, and its outcome decides what is reported.
                                        payTransaction.startRemainFlow(activity, transactionData, '6', true, new OnPayCallback() {
                                            @Override
                                            public void onPay(IAPResult remainResult, int remainCode, String remainMessage) {
                                                // The guard is cleared before either outcome is
                                                // reported, so a follow-up deep link can start a new
                                                // purchase.
                                                flagEndProgress();

                                                // If the retry succeeds, its own result is reported
                                                // as the purchase result and the reward deep link is
                                                // opened.
                                                if (remainResult.isSuccess()) {
                                                    if (!TextUtils.isEmpty(purchaseResult)) {
                                                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult, remainResult, productCode));
                                                    }

                                                    IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getRewardUri());
                                                } else {
                                                    // failure is reported with the result of the payment attempt
                                                    showPurchaseFailAlert(iapResult.getResponse());
                                                    if (!TextUtils.isEmpty(purchaseResult)) {
                                                        IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult, iapResult, productCode));
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        flagEndProgress();
                                        // For -1005 no alert is shown, but the result deep link is
                                        // still sent; every other failure code also shows the
                                        // alert.
                                        if (errorCode != -1005) {
                                            showPurchaseFailAlert(errorCode);
                                        }

                                        if (!TextUtils.isEmpty(purchaseResult)) {
                                            IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult, iapResult, productCode));
                                        }
                                    }
                                }
                            });
                        }
                    });
        } catch(Exception e) {
            // An exception while starting the flows lands here. The guard is cleared so later
            // deep-link purchases are not refused, and EXCEPTION_OCCURE is reported.
            e.printStackTrace();
            flagEndProgress();
            showPurchaseFailAlert(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
            if (!TextUtils.isEmpty(purchaseResult)) {
                IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult,
                        new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), productCode));
            }
        }
    }

    /**
     * Shows one OK dialog on the current activity: the generic failure text followed by the code
     * in parentheses, plus a second line for the six DEEPLINK_ codes. For example, code 99 gives
     * the failure text with (99), a newline, then the amount-limit string. Without an activity
     * nothing is shown.
     */
    private void showPurchaseFailAlert(int errorCode) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null)
            return;

        // String resources are looked up by name through Utils.getStringId each time the alert is
        // built.
        String failedToPurchase = activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_failed_to_purchase")) + "(" + errorCode + ")";

        StringBuilder sb = new StringBuilder(failedToPurchase);

        // The codes are checked in sequence and are distinct, so at most one extra line is
        // appended.
        if(errorCode == DEEPLINK_PURCHASE_NOT_RECEIVE) {
            sb.append("\n");
            sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_not_receive")));
        }
        else if(errorCode == DEEPLINK_PURCHASE_MAX_NUMBER) {
            sb.append("\n");
            sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_max_number")));
        }
        else if(errorCode == DEEPLINK_PURCHASE_AMOUNT_LIMIT) {
            sb.append("\n");
            sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_amount_limit")));
        }
        else if(errorCode == DEEPLINK_PURCHASE_INSPECTION) {
            sb.append("\n");
            sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_inspection")));
        }
        else if(errorCode == DEEPLINK_PURCHASE_UNAVAILABLE_TIME) {
            sb.append("\n");
            sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_unavailable_time")));
        }
        else if(errorCode == DEEPLINK_PURCHASE_MAX_NUMBER_PURCHASE) {
            sb.append("\n");
            sb.append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_max_number_purchase")));
        }

        final String resultMessage = sb.toString();

        // The message is composed on the calling thread and the dialog is posted with
        // runOnUiThread, so callers on any thread can use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ok = activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_ok"));

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // OK only dismisses the dialog; closing it starts no retry and sends no result.
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                builder.setMessage(resultMessage);

                builder.show();
            }
        });
    }

    /**
     * Claims the single deep-link purchase slot: returns false if it is taken, otherwise sets the
     * flag and tries to show a non-cancelable loading dialog. The flag is set before the dialog,
     * so a dialog exception is only printed and the slot stays held; the caller must later call
     * flagEndProgress.
     */
    private synchronized static boolean flagStartProgress(Activity activity) {
        if (mInProgress) {
            return false;
        }

        mInProgress = true;

        try {
            mLoading = new ProgressDialog(activity);
            mLoading.setTitle(null);
            mLoading.setMessage("Loading...");
            mLoading.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while the payment flow is still
            // running.
            mLoading.setCancelable(false);
            mLoading.show();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Clears the flag and dismisses the dialog if it is showing; called with no dialog, it only
     * clears the flag.
     */
    private synchronized static void flagEndProgress() {
        mInProgress = false;

        // mLoading keeps the last dialog object; the isShowing check skips one that is already
        // gone.
        if (null != mLoading && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }


    /**
     * Anti-Fraud View를 호출한다.
     *
     * @param activity        사용하지 않음
     * @param transactionData 거래 시 전송되는 데이터를 설정한다.
     * @param listener        Anti-Fraud View 처리 완료 시 전송되는 결과를 받을 리스너
     */
    @Deprecated
    public static void antiFraud(Activity activity, TransactionData transactionData, OnFraudListener listener) {
        // Deprecated wrapper: the activity argument is dropped because the newer overload takes
        // the current activity from ActivityManager, and its return code is discarded.
        antiFraud(transactionData, listener);
    }

    /**
     * Opens the anti-fraud view through FraudProxy on the current activity. A null listener
     * returns PARAMETER_INVALIDATE without a callback, and the other failures call the listener as
     * well. RESPONSE_OK only means the view was launched; its outcome arrives through the
     * listener.
     */
    public static int antiFraud(TransactionData transactionData, OnFraudListener listener) {
        String param = "Parameters\nlistener : " + listener;
        com.zalvovan.Log.APICalled("int antiFraud(TransactionData transactionData, OnFraudListener listener)", param);

        Activity activity = ActivityManager.getInstance().getActivity();

        if (null == listener) {
            com.zalvovan.Log.e(TAG, "int antiFraud(TransactionData transactionData, OnFraudListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", result.toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (null == activity) {
            com.zalvovan.Log.e(TAG, "int antiFraud(TransactionData transactionData, OnFraudListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - Activity is null.");
            com.zalvovan.Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", result.toString());
            listener.onFraud(result);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        // Fails only when both are missing; getStoreType is non-null only after createIAP has
        // produced a store object.
        if (getStoreType() == null && transactionData == null) {
            com.zalvovan.Log.e(TAG, "int antiFraud(TransactionData transactionData, OnFraudListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - TransactionData is null.");
            com.zalvovan.Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", result.toString());
            listener.onFraud(result);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        // A null transactionData is replaced from the store type; for example, after
        // createIAP("googleplay") it becomes new TransactionData("googleplay").
        if (getStoreType() != null && transactionData == null)
            transactionData = new TransactionData(getStoreType());

        com.zalvovan.Log.d(TAG, "antiFraud :" + transactionData.toJSONString());

        FraudProxy.newInstance().launchFraudView(activity, transactionData, listener);

        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * 물품 소비를 실행한다.
     *
     * @param context     사용하지 않음
     * @param consumeData 소비할 아이템을 설정한다.
     * @param listener    물품 소비 완료 시 전송되는 결과를 받을 리스너
     */
    @Deprecated
    public static void consumeItems(Context context, ConsumeData consumeData, OnConsumeItemsListener listener) {
        // Deprecated wrapper: the context argument is dropped, the application context from
        // ActivityManager is used, and the return code is discarded.
        consumeItems(consumeData, listener);
    }

    /**
     * Checks run in this order: listener, store object, context, consumeData, then the parsed
     * server result, and the first failure wins. For example, with no createIAP and no context the
     * listener receives INITIALIZE_FAIL, not the context message. On success the listener is
     * stored for onConsumeItems and the store object performs the consumption.
     */
    public static int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener) {
        String param = "Parameters\nlistener : " + listener;
        com.zalvovan.Log.APICalled("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", param);

        Context context = ActivityManager.getInstance().getApplicationContext();
        IAP instance = get(context);
        // Default for the switch below: a non-zero code it does not list is reported with the
        // plain PARAMETER_INVALIDATE message.
        IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage());

        if (null == listener) {
            com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", result.toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (null == instance || null == instance.iap) {
            com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");
            result = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize failed");
            com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", result.toString());
            listener.onConsumeItems(result);
            return IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
        }

        if (null == context) {
            com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
            com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", result.toString());
            listener.onConsumeItems(result);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (null == consumeData) {
            com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - ConsumeData is null.");
            com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", result.toString());
            listener.onConsumeItems(result);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        // serverResponse를 파싱하지 못한 경우
        if (consumeData.isPurchase()) {
            // Checked only when isPurchase() is true; -9999, -9000 and -8/-7 get specific
            // messages, and every non-zero code stops the call.
            if (consumeData.getResult() != 0) {
                com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");
                switch (consumeData.getResult()) {
                    case -9999:
                        result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - JSON Exception has occured (ConsumeData.serverResponse).");
                        break;
                    case -9000:
                        result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - ConsumeData.serverResponse is null.");
                        break;
                    case -8:
                    case -7:
                        result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Nothing to consume");
                        break;
                }
                com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", result.toString());
                listener.onConsumeItems(result);
                return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
            }
        }

        // Stored before the store call so that onConsumeItems finds the listener even if the store
        // reports back during the call.
        instance.consumeListener = listener;

        com.zalvovan.Log.d(TAG, "consumeItems");
        // The store receives the result of getConsumeData() rather than the wrapper object.
        instance.iap.consumeItems(context, consumeData.getConsumeData(), listener);
        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * 이전 거래에 대해 결제 처리가 완료되지 않은 구매건을 조회한다.
     *
     * @param context  사용하지 않음
     * @param listener 조회 결과를 받을 리스너
     */
    @Deprecated
    public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        // Deprecated wrapper: the context argument is dropped and the return code is discarded.
        getRemainTransactions(listener);
    }

    /**
     * Asks the store object for purchases whose billing was not completed. Listener, context and
     * store object are checked in that order; on success the listener is stored for
     * onGetRemainTransactions and also passed to the store call.
     */
    public static int getRemainTransactions(OnGetRemainTransactionsListener listener) {
        String param = "Parameters\nlistener : " + listener;
        com.zalvovan.Log.APICalled("int getRemainTransactions(OnGetRemainTransactionsListener listener)", param);

        if (null == listener) {
            com.zalvovan.Log.e(TAG, "int getRemainTransactions(OnGetRemainTransactionsListener listener)" + " not called");
            com.zalvovan.Log.APICallback("int getRemainTransactions(OnGetRemainTransactionsListener listener)",
                    new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage()
                            + " - Listener is null.").toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            com.zalvovan.Log.e(TAG, "int getRemainTransactions(OnGetRemainTransactionsListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
            com.zalvovan.Log.APICallback("int getRemainTransactions(OnGetRemainTransactionsListener listener)", result.toString());
            // Failure callbacks pass a null purchase list, so listeners must handle null as well
            // as an empty list.
            listener.onGetRemainTransactions(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        IAP instance = get(context);
        if (null == instance || null == instance.iap) {
            com.zalvovan.Log.e(TAG, "int getRemainTransactions(OnGetRemainTransactionsListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize failed");
            com.zalvovan.Log.APICallback("int getRemainTransactions(OnGetRemainTransactionsListener listener)", result.toString());
            listener.onGetRemainTransactions(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        instance.getRemainTransactionListener = listener;
        instance.iap.getRemainTransactions(context, listener);
        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * 구매 처리를 요청한다.
     *
     * @param activity     사용하지 않음
     * @param purchaseData 구매 시 전송되는 PurchaseData 설정
     * @param listener     구매 요청한 결과를 받을 리스너
     */
    @Deprecated
    public static void purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener) {
        // Deprecated wrapper: the activity argument is dropped in favour of ActivityManager's
        // current activity, and the return code is discarded.
        purchase(purchaseData, listener);
    }

    /**
     * Starts a store purchase for PurchaseData whose server response has already been parsed.
     * Checks run in order: listener, store object, activity, purchaseData, parse result. A failing
     * check calls the listener with a null Purchase, except when the listener itself is missing.
     * On success, a request log is sent, the listener is stored for onPurchase, and the store
     * receives the JSON form and the transaction id.
     */
    public static int purchase(PurchaseData purchaseData, OnPurchaseListener listener) {
        String param = "Parameters\nlistener : " + listener;
        // Default for the result switch: a non-zero parse code that the switch does not list is
        // reported with the plain PARAMETER_INVALIDATE message.
        IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);

        com.zalvovan.Log.APICalled("int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)", param);

        Activity activity = ActivityManager.getInstance().getActivity();
        // The activity is passed only so that get() has a context; the shared instance returned is
        // the same either way.
        IAP instance = get(activity);

        if (null == listener) {
            com.zalvovan.Log.e(TAG, "int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)" + " not called");
            com.zalvovan.Log.APICallback("int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)",
                    new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.").toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (null == instance || null == instance.iap) {
            com.zalvovan.Log.e(TAG, "int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)" + " not called");
            result = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize failed");
            com.zalvovan.Log.APICallback("int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
            listener.onPurchase(result, null);
            return IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
        }

        if (null == activity) {
            com.zalvovan.Log.e(TAG, "int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)" + " not called");
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Activity is null.");
            com.zalvovan.Log.APICallback("int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
            listener.onPurchase(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (null == purchaseData) {
            com.zalvovan.Log.e(TAG, "int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)" + " not called");
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage()
                    + " - PurchaseData is null.");
            com.zalvovan.Log.APICallback("int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
            listener.onPurchase(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        // Any non-zero parse code stops the purchase before the store is contacted.
        if (purchaseData.getResult() != 0) {
            com.zalvovan.Log.e(TAG, "int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)" + " not called");
            switch (purchaseData.getResult()) {
                case -9999:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - JSON Exception has occured (PurchaseData.serverResponse).");
                    break;
                case -9000:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - PurchaseData.serverResponse is null.");
                    break;
                case -9006:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - productTypeCd is invalid.");
                    break;
                case -9005:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - productId is invalid.");
                    break;
                case -9003:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - applicationId is invalid.");
                    break;
                case -9001:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - resCode is null.");
                    break;
            }
            com.zalvovan.Log.APICallback("int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
            listener.onPurchase(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        // The request log uses the application context and is sent before the store call.
        LogManager.sendPurchaseRequestLog(ActivityManager.getInstance().getApplicationContext(), purchaseData);

        com.zalvovan.Log.d(TAG, "purchase : " + purchaseData.toJSONString());
        instance.purchaseListener = listener;
        // The transaction id is passed separately from the JSON so that the store implementation
        // receives it directly.
        instance.iap.purchase(activity, purchaseData.toJSONString(), purchaseData.getTransactionId(), listener);
        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * IAP Billing 대상 물품 정보를 반환한다.
     *
     * @param context  사용하지 않음
     * @param skuData  조회할 물품 정보
     * @param listener 결과를 받을 리스너
     */
    @Deprecated
    public static void skuList(Context context, SkuData skuData, OnSkuListener listener) {
        // Deprecated wrapper: the context argument is dropped and the return code is discarded.
        skuList(skuData, listener);
    }

    /**
     * Queries products with a new SkuManager on every call and hands the listener straight to it;
     * unlike the request methods, nothing is stored on the shared instance.
     */
    public static int skuList(SkuData skuData, OnSkuListener listener) {
        String param = "Parameters\nlistener : " + listener;
        com.zalvovan.Log.APICalled("int skuList(SkuData skuData, OnSkuListener listener)", param);

        // This method does not check for a store object from createIAP; only the listener, the
        // context and skuData are required.
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == listener) {
            com.zalvovan.Log.e(TAG, "int skuList(SkuData skuData, OnSkuListener listener)" + " not called");
            com.zalvovan.Log.APICallback("int skuList(SkuData skuData, OnSkuListener listener)",
                    new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.").toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (null == context) {
            com.zalvovan.Log.e(TAG, "int skuList(SkuData skuData, OnSkuListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
            com.zalvovan.Log.APICallback("int skuList(SkuData skuData, OnSkuListener listener)", result.toString());
            listener.onSkuList(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (null == skuData) {
            com.zalvovan.Log.e(TAG, "int skuList(SkuData skuData, OnSkuListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - SkuData is null.");
            com.zalvovan.Log.APICallback("int skuList(SkuData skuData, OnSkuListener listener)", result.toString());
            listener.onSkuList(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        com.zalvovan.Log.d(TAG, "skuList :" + skuData.toJSONString());
        // A fresh manager per call, unlike onSignedSession, which uses the named manager and
        // releases it afterwards.
        SkuManagerFactory.newInstance(context).querySkuList(skuData.toJSONString(), listener);
        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * 상품의 정보 중 custom 데이터를 Callback으로 받는다.
     *
     * @param context  Context (null이면 Application Context 사용)
     * @param skuData  조회할 물품 정보
     * @param listener 결과를 받을 리스너
     */
    @Deprecated
    public static void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener) {
        // Same checks as skuList, but a caller's context is kept and is replaced only when null.
        // The method returns nothing, so failures are visible only through the listener or the
        // logs.
        String param = "Parameters\nlistener : " + listener;
        com.zalvovan.Log.APICalled("void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener)", param);

        if (null == listener) {
            com.zalvovan.Log.e(TAG, "void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener)" + " not called");
            com.zalvovan.Log.APICallback("void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener)",
                    new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.")
                            .toString());
            return;
        }

        if (null == context)
            context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            com.zalvovan.Log.e(TAG, "void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
            com.zalvovan.Log.APICallback("void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener)", result.toString());
            listener.onSkuListCustom(result, null);
            return;
        }

        if (null == skuData) {
            com.zalvovan.Log.e(TAG, "void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - SkuData is null.");
            com.zalvovan.Log.APICallback("void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener)", result.toString());
            listener.onSkuListCustom(result, null);
            return;
        }

        com.zalvovan.Log.d(TAG, "skuListCustom :" + skuData.toJSONString());
        SkuManagerFactory.newInstance(context).querySkuListCustom(skuData.toJSONString(), listener);
    }

    /**
     * 구독 아이템을 업그레이드/다운그레이드한다.
     *
     * @param activity                    사용하지 않음
     * @param oldSubsItem                 구독 업그레이드/다운그레이드시 기존 아이템
     * @param newSubsItem                 구독 업그레이드/다운그레이드시 새로운 아이템
     * @param replaceSubscriptionListener 구독 업그레이드/다운그레이드시 완료 결과를 수신하는 리스너
     */
    @Deprecated
    public static void replaceSubscription(Activity activity, String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener replaceSubscriptionListener) {
        // Deprecated wrapper: the activity argument is dropped and the return code is discarded.
        replaceSubscription(oldSubsItem, newSubsItem, replaceSubscriptionListener);
    }

    /**
     * Swaps one subscription item for another through the store object. Listener, activity and
     * both item ids are checked, and null and empty ids fail alike. The listener is stored for
     * onReplaceSubscription before the store call.
     */
    public static int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener replaceSubscriptionListener) {
        String param = "Parameters\noldSubItems : " + oldSubsItem + "\nnewSubItem : " + newSubsItem + "\nlistener : " + replaceSubscriptionListener;
        com.zalvovan.Log.APICalled("int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)", param);

        Activity activity = ActivityManager.getInstance().getActivity();

        if (null == replaceSubscriptionListener) {
            com.zalvovan.Log.e(TAG, "int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)" + " not called");
            com.zalvovan.Log.APICallback("int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)",
                    new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.").toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (activity == null) {
            com.zalvovan.Log.e(TAG, "int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Activity is null.");
            com.zalvovan.Log.APICallback("int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)", result.toString());
            replaceSubscriptionListener.onReplaceSubscription(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (TextUtils.isEmpty(oldSubsItem)) {
            com.zalvovan.Log.e(TAG, "int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - oldSubsItem is Empty.");
            com.zalvovan.Log.APICallback("int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)", result.toString());
            replaceSubscriptionListener.onReplaceSubscription(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        if (TextUtils.isEmpty(newSubsItem)) {
            com.zalvovan.Log.e(TAG, "int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)" + " not called");
            IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - newSubsItem is Empty.");
            com.zalvovan.Log.APICallback("int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)", result.toString());
            replaceSubscriptionListener.onReplaceSubscription(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        // Precondition: createIAP has already set the store object on the shared instance.
        IAP instance = get(activity);
        instance.replaceSubscriptionListener = replaceSubscriptionListener;
        instance.iap.replaceSubscription(activity, oldSubsItem, newSubsItem, replaceSubscriptionListener);

        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * {@link #purchase(Activity, PurchaseData, OnPurchaseListener)}의 시작 시점을 알수 있는 {@link OnStartPurchaseListener} 콜백 등록
     *
     * @param startPurchaseListener {@link OnStartPurchaseListener} 콜백
     * @return boolean startPurchaseListener 설정 성공시 true / startPurchaseListener가 null 이거나 인스턴스가 null이면 false
     */
    @Deprecated
    public static boolean setStartPurchaseListener(OnStartPurchaseListener startPurchaseListener) {
        // get() never returns null, so this returns false only for a null listener.
        Context context = ActivityManager.getInstance().getApplicationContext();
        IAP instance = get(context);

        if (null == startPurchaseListener || instance == null)
            return false;

        instance.startPurchaseListener = startPurchaseListener;
        return true;
    }

    @Deprecated
    public static boolean registerGooglePromoListener(Context context, OnIabBroadcastListener listener) {
        // Deprecated wrapper: the context argument is dropped in favour of the application context
        // from ActivityManager.
        return registerGooglePromoListener(listener);
    }

    /**
     * Registers only when a listener is given and the type passed to createIAP matches the
     * GooglePlay store type, ignoring case; any other store returns false without registering.
     */
    public static boolean registerGooglePromoListener(OnIabBroadcastListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        IAP instance = get(context);
        if (null == listener || null == instance || TextUtils.isEmpty(instance.type)
                || !instance.type.equalsIgnoreCase(StoreType.GooglePlay.getType()))
            return false;

        // One IabBroadcast is kept and reused, so unregister reaches the object that registered.
        if (instance.iabBroadcast == null) {
            instance.iabBroadcast = new IabBroadcast();
        }

        return instance.iabBroadcast.registerGooglePromoListener(context, listener);
    }

    @Deprecated
    public static void unregisterGooglePromoListener(Context context) {
        // Deprecated wrapper: the context argument is dropped and the boolean result is discarded.
        unregisterGooglePromoListener();
    }

    /**
     * If nothing was registered, a new IabBroadcast is created just to make the unregister call.
     */
    public static boolean unregisterGooglePromoListener() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        IAP instance = get(context);
        if (instance.iabBroadcast == null) {
            instance.iabBroadcast = new IabBroadcast();
        }

        return instance.iabBroadcast.unregisterGooglePromoListener(context);
    }

    /**
     * IAP Plugin에서 purchase Callback을 처리한다.
     *
     * @param iapResult 결과 값
     * @param purchase  구매 결과 객체
     */
    public static void onPurchase(IAPResult iapResult, Purchase purchase) {
        // A null result is logged as an empty string; the response log follows, then the listener
        // saved by purchase is called if one exists.
        com.zalvovan.Log.APICallback("int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)", iapResult != null ? iapResult.toString() : "");

        Context context = ActivityManager.getInstance().getApplicationContext();
        IAP instance = get(context);

        // The response log is sent even when no listener is stored.
        LogManager.sendPurchaseResponseLog(context, iapResult, purchase);

        if (null != instance && null != instance.purchaseListener) {
            instance.purchaseListener.onPurchase(iapResult, purchase);
        }
    }

    /**
     * IAP Plugin에서 getRemainTransactions Callback을 처리한다.
     *
     * @param iapResult 결과 값
     * @param purchases 구매 조회 결과 객체
     */
    public static void onGetRemainTransactions(IAPResult iapResult, List<Purchase> purchases) {
        // Logs the result, sends the remaining-transaction log, then forwards the same list, which
        // may be null, to the listener saved by getRemainTransactions.
        com.zalvovan.Log.APICallback("int getRemainTransactions(OnGetRemainTransactionsListener listener)", iapResult != null ? iapResult.toString() : "");

        Context context = ActivityManager.getInstance().getApplicationContext();
        IAP instance = get(context);

        LogManager.sendGetRemainLog(context, iapResult, purchases);

        if (null != instance && null != instance.getRemainTransactionListener) {
            instance.getRemainTransactionListener.onGetRemainTransactions(iapResult, purchases);
        }
    }

    /**
     * IAP Plugin에서 consumeItems Callback을 처리한다.
     *
     * @param iapResult 결과 값
     * @param purchases consumeItems 시 결과 값
     */
    public static void onConsumeItems(IAPResult iapResult, Object purchases) {
        com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", iapResult != null ? iapResult.toString() : "");

        Context context = ActivityManager.getInstance().getApplicationContext();
        IAP instance = get(context);

        // The store may report one Purchase or an ArrayList; either is copied into a list for the
        // consume log, and any other type is logged as an empty list.
        if (purchases != null) {
            List<Purchase> tempPurchases = new ArrayList<>();

            if (purchases instanceof Purchase) {
                tempPurchases.add((Purchase) purchases);
            } else if (purchases instanceof ArrayList) {
                try {
                    ArrayList<Purchase> list = (ArrayList<Purchase>) purchases;
                    if (!list.isEmpty()) {
                        tempPurchases.addAll(list);
                    }
                } catch (Exception e) {
                    com.zalvovan.Log.d(TAG, "Exception : " + e.toString());
                    com.zalvovan.Log.d(TAG, "Parse Error : " + purchases.toString());
                    if (null != instance && null != instance.consumeListener) {
                        instance.consumeListener.onConsumeItems(iapResult);
                    }
                }
            }

            LogManager.sendConsumeLog(context, iapResult, tempPurchases);
        }

        // The result, without the purchases, is then forwarded to the listener saved by
        // consumeItems.
        if (null != instance && null != instance.consumeListener) {
            instance.consumeListener.onConsumeItems(iapResult);
        }
    }

    /**
     * IAP Plugin에서 replaceSubscription Callback을 처리한다.
     *
     * @param iapResult 결과 값
     * @param purchase replaceSubscription 결과 값
     */
    public static void onReplaceSubscription(IAPResult iapResult, Purchase purchase) {
        com.zalvovan.Log.APICallback("int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)",
                iapResult != null ? iapResult.toString() : "");

        Context context = ActivityManager.getInstance().getApplicationContext();
        IAP instance = get(context);

        // Without a stored listener the result is only logged.
        if (null != instance && null != instance.replaceSubscriptionListener) {
            instance.replaceSubscriptionListener.onReplaceSubscription(iapResult, purchase);
        }
    }

    /**
     * 결제 시작 결과를 수신한다.
     *
     * @param data {@link PurchaseStartData}
     */
    public static void onStartPurchase(PurchaseStartData data) {
        // Forwards to the listener from setStartPurchaseListener when one was set; no log is sent
        // for this event.
        Context context = ActivityManager.getInstance().getApplicationContext();
        IAP instance = get(context);

        if (null != instance && null != instance.startPurchaseListener) {
            com.zalvovan.Log.d(TAG, "start purchase listener");
            instance.startPurchaseListener.onStartPurchase(data);
        }
    }

    /**
     * 스토어 종류를 변경하고, 해당 스토어에 대한 초기화를 진행한다.
     *
     * @param storeType 스토어 종류
     * @param hide      사용하지 않음
     * @return 성공여부 (<b>true</b> : 성공)
     * @deprecated {@link #createIAP(String)} 사용
     */
    @Deprecated
    public static boolean createIAP(String storeType, boolean hide) {
        // Deprecated wrapper: the hide flag has no effect.
        return createIAP(storeType);
    }

    /**
     * 스토어 종류를 변경하고, 해당 스토어에 대한 초기화를 진행한다.
     *
     * @param storeType 스토어 종류
     * @return 성공여부 (<b>true</b> : 성공)
     */
    public static boolean createIAP(String storeType) {
        // Switches the shared instance to a new store object. It fails when there is no
        // application context or the type is empty. The type is stored before IAPFactory runs, so
        // a type the factory rejects leaves the type set but the store object null, and
        // getStoreType then returns null. Version logs for the plug-in and the store SDK are sent
        // only when an activity exists.
        String param = "Parameters\nstoreType : " + storeType;
        com.zalvovan.Log.APICalled("boolean createIAP(String storeType)", param);

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context)
            return false;

        IAP instance = get(context);

        // get() never returns null, so this check does not fail in practice.
        if (null == instance)
            return false;

        if (TextUtils.isEmpty(storeType))
            return false;

        instance.type = storeType;
        // Each call replaces the previous store object; listeners already stored on the instance
        // are kept.
        instance.iap = IAPFactory.create(instance.type);
        if (null == instance.iap)
            return false;

        Activity activity = ActivityManager.getInstance().getActivity();

        if (activity != null) {
            // Two version logs: one for the plug-in, one for the store named by the new store
            // object together with its SDK version.
            LogManager.sendVersionLog(activity, "IAP", IAP.getVersion(), ConfigurationImpl.getInstance().getGameCode());
            LogManager.sendVersionLog(activity, "IAP_" + instance.iap.getStoreType(), instance.iap.getIapSdkVersion(), ConfigurationImpl.getInstance().getGameCode());
        }

        return true;
    }

    /**
     * 등록된 스토어 종류를 반환한다.
     * <br/>
     * {@link #createIAP(String)}을 수행해야 한다.
     *
     * @return 스토어 종류
     */
    public static String getStoreType() {
        // Returns null until createIAP has produced a store object, even when a type string is
        // already stored.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context)
            return null;

        IAP instance = get(context);
        if (null == instance || null == instance.iap) {
            return null;
        }

        return instance.type != null ? instance.type : null;
    }

    /**
     * Returns the shared instance, creating it on first use under lock, and never returns null.
     * Each call with a non-null context also runs Utility.initADID, so most static API calls
     * repeat that step.
     */
    private static IAP get(Context context) {
        synchronized (lock) {
            if (theInstance == null)
                theInstance = new IAP();

            if(context != null) {
                Utility.initADID(context);
            }
        }
        return theInstance;
    }

    /**
     * 로그 전송 여부를 설정한다.
     *
     * @param used <code>true</code> : 전송 <code>false</code> : 전송X
     */
    public static void setUseNmsLog(boolean used) {
        // The flag is kept by LogManager, not by this class.
        LogManager.setUsed(used);
    }

    /**
     * sku alert 사용 여부를 설정한다.
     */
    public static void setUseSkuAlert(boolean useAlert) {
        // The setting is kept statically by SkuManager rather than on this class.
        SkuManager.setUseAlert(useAlert);
    }
}
