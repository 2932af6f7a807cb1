package net.zalvovan.m.billing.raven.network.callback;

/**
 * Receives the result code and response passed to onRegist.
 */
public interface OnRegistCallback {
	public void onRegist(int resultCode, String response);
}
