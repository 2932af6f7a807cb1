package net.zalvovan.m.billing.raven.network;

/**
 * Receives a network request's result code and response data.
 */
public interface NetworkCallback {
	public void onReceive(int result, String data);
}
