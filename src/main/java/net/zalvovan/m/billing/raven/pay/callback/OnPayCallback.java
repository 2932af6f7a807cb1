package net.zalvovan.m.billing.raven.pay.callback;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Receives a payment's IAPResult together with an extra code and value.
 */
public interface OnPayCallback {
	public void onPay(IAPResult result, int code, String value);
}
