// Stand-in for the Google Play store (Play Billing), which can't be had here: the IIAP that IAPFactory makes
// for "googleplay". It answers unpaid (the user cancelled) unless a test's own call to setPaying(true) makes it
// pay; a paid purchase is kept (internal.DataManager) until it is consumed.
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPConsts;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.StoreType;
import net.zalvovan.mobile.billing.raven.IIAP;
import net.zalvovan.mobile.billing.raven.Purchase;

import org.json.JSONObject;

public class GooglePlayIAP implements IIAP {
    private static boolean paying = false;

    /** For tests only: true makes the store pay for what it is asked to buy, false makes the user cancel. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    @Override
    public String getStoreType() {
        return StoreType.GooglePlay.getType();
    }

    @Override
    public String getIapSdkVersion() {
        return "standin";
    }

    /** purchaseData: the JSON of the registered purchase (PurchaseData.toJSONString), transactionId: its id. */
    @Override
    public void purchase(Activity activity, String purchaseData, long transactionId, OnPurchaseListener listener) {
        if (!paying) {
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);
            return;
        }
        try {
            JSONObject data = new JSONObject(purchaseData);
            JSONObject json = new JSONObject()
                    .put(IAPConsts.KEY_STORE_TYPE, getStoreType())
                    .put(IAPConsts.KEY_APPID, data.getString("applicationId"))
                    .put(IAPConsts.KEY_PRODUCTID, data.getString("productId"))
                    .put(IAPConsts.KEY_TRANACTIONID, transactionId)
                    .put(IAPConsts.KEY_RECEIPT, UUID.randomUUID().toString())
                    .put(IAPConsts.KEY_TRANACTIONID_ONMARKET, "GPA." + transactionId)
                    .put(IAPConsts.KEY_CURRENCY_CODE_ONMARKET, data.optString("currencyUnit"))
                    .put(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET, data.optLong("amount") * 1000000L);
            PurchaseImpl purchase = new PurchaseImpl(json);
            DataManager.saveTransaction(activity, purchase);
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), purchase);
        } catch (Exception e) {
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), e.toString()), null);
        }
    }

    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        List<Purchase> purchases = DataManager.loadTransactions(context);
        IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK),
                purchases != null ? purchases : new ArrayList<Purchase>());
    }

    @Override
    public void consumeItems(Context context, List<Purchase> list, OnConsumeItemsListener listener) {
        DataManager.removeTransactions(context, list);
        IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), list);
    }

    @Override
    public void replaceSubscription(Activity activity, String oldItemId, String newItemId, OnReplaceSubscriptionListener listener) {
        if (!paying) {
            IAP.onReplaceSubscription(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);
            return;
        }
        PurchaseImpl purchase = new PurchaseImpl(getStoreType(), newItemId, 0L, UUID.randomUUID().toString(), "");
        IAP.onReplaceSubscription(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), purchase);
    }
}
