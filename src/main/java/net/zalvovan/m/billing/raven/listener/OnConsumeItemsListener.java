package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * This interface defines an interface to be invoked when an asynchronous operation completes.
 */
public interface OnConsumeItemsListener {
    /**
     * Called to notify that a consume operation completed.
     * @param result The result of the consume operation.
     */
    void onConsumeItems(IAPResult result);
}
