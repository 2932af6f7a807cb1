/*
 * Contract for a deep-link segment: execute with a context, content and parameters reporting
 * through a callback, read URI queries into maps, and turn maps into an object.
 */
package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;

import java.util.Map;

import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;

public interface ISegment {

	public void execute(Object context, Object content, Map<String, String> param, OnSegmentCallback callback);
	public Map<String, String> getQueryParameters(Uri uri);
	public Object convertQueryToObject(Map<String, String> param);
	
}
