package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * This interface defines an interface to be invoked when an asynchronous operation completes.
 */
public interface OnFraudListener {
    /**
     * Called to notify that the Anti-Fraud view closed.
     * @param result The result of the Anti-Fraud view.
     */
    void onFraud(IAPResult result);
}
