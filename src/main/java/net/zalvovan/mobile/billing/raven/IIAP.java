/*
 * Interface for a billing store backend. It covers buying an item, replacing one subscription with
 * another, consuming purchases and fetching remaining transactions, and it reports the store type
 * and SDK version as strings. The four operations return nothing and deliver their outcome through
 * the listener each one receives.
 */
package net.zalvovan.mobile.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;

public interface IIAP {
    public abstract void consumeItems(Context context,
            List<Purchase> list,
            OnConsumeItemsListener onconsumeitemslistener);

    public abstract String getIapSdkVersion();

    public abstract void getRemainTransactions(Context context,
            OnGetRemainTransactionsListener ongetremaintransactionslistener);

    public abstract String getStoreType();

    /**
     * Needs an Activity, presumably to show the store's purchase flow, plus the item id and a long
     * value for that item.
     */
    public abstract void purchase(Activity activity,
            String itemId,
            long itemValue,
            OnPurchaseListener onpurchaselistener);

    /**
     * Takes both the current and the new subscription ids, and the outcome goes to the given
     * listener.
     */
    public abstract void replaceSubscription(Activity activity,
            String oldItemId,
            String newItemId,
            OnReplaceSubscriptionListener onreplacesubscriptionlistener);
}
