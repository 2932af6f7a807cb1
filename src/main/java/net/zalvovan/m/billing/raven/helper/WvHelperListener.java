package net.zalvovan.m.billing.raven.helper;

public interface WvHelperListener
{
	/** WvHelper is ready. */
	public void onInitialize(WvHelperResponse response, String message);

	public void onPaymentComplete(WvHelperResponse response, String url);

	/** A page failed to load. */
	public void onPaymentError(WvHelperResponse response, String url);

	/** A page finished loading. */
	public void onPaymentFinish(WvHelperResponse response, String url);
}
