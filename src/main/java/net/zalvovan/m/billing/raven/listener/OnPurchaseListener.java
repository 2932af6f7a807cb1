package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.mobile.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * This interface defines an interface to be invoked when an asynchronous operation completes.
 */
public interface OnPurchaseListener {
    /**
     * Called to notify that an in-app purchase operation completed.
     * @param result The result of the purchase operation.
     * @param purchase The purchase information, or null when it failed.
     */
    void onPurchase(IAPResult result, Purchase purchase);
}
