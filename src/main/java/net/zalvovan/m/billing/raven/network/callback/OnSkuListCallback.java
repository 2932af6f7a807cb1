/*
 * Receives a sku list request's result code and its message text.
 */
package net.zalvovan.m.billing.raven.network.callback;

public interface OnSkuListCallback {
	public void onSkuList(int responseCode, String message);
}
