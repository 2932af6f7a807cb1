/*
 * Receives a verify request's result code and the server's raw body.
 */
package net.zalvovan.m.billing.raven.network.callback;

public interface OnVerifyCallback {
	public void onVerify(int result, String resData);
}
