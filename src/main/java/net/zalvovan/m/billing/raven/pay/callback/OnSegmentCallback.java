/*
 * Callback that receives a segment's result together with a string map.
 */
package net.zalvovan.m.billing.raven.pay.callback;

import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnSegmentCallback {
	public void onSegment(IAPResult result, Map<String, String> map);
}
