package net.zalvovan.m.billing.raven.listener;

/**
 * This interface defines an interface to be invoked when an asynchronous operation completes.
 */
public interface OnIabBroadcastListener {
    /**
     * Called to notify that broadcast message has received.
     */
    void receivedBroadcast();
}
