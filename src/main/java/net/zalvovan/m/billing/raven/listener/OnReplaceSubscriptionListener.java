package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.mobile.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * This interface defines an interface to be invoked when an asynchronous operation completes.
 */
public interface OnReplaceSubscriptionListener {
    /**
     * Called to notify that an in-app purchase operation completed.
     * @param result The result of the replace-subscription operation.
     * @param purchase The purchase information that is changed by the replace-subscription operation.
     */
    void onReplaceSubscription(IAPResult result, Purchase purchase);
}
