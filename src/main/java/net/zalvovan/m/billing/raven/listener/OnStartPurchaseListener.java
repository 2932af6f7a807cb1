package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.PurchaseStartData;

/**
 * This interface defines an interface to be invoked when an asynchronous operation completes.
 */
public interface OnStartPurchaseListener {
    /**
     * Called to notify that purchase start operation completed.
     * @param purchaseStartData Information about application conditions necessary for purchase.
     */
    void onStartPurchase(PurchaseStartData purchaseStartData);
}
