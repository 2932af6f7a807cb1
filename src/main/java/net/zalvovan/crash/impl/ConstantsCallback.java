/*
 * Turns the response to a constants request into a listener result. On success the constants come
 * from the response body, and on failure they come from values cached in CrashPrefs.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import java.util.Map;

final class ConstantsCallback implements ResponseCallback {

	private final Context context;
	private final String namespace;
	private final String keyName;
	private final SessionGmc2Listener listener;

	ConstantsCallback(Context context, String namespace, String keyName, SessionGmc2Listener listener) {
		this.context = context;
		this.namespace = namespace;
		this.keyName = keyName;
		this.listener = listener;
	}

	@Override
	public final void onResponse(ErrorResult result, Map headers, String body) {
		if(result.isSuccess()) {
			Map constants = ReportFiles.fetchConstants(this.context, this.namespace, this.keyName, body);
			if(constants == null) {
				// The result is replaced by this error code, and the listener then gets null
				// constants.
				result = new ErrorResult(196610, "No constants, Error is occured.");
			}

			if(this.listener != null) {
				this.listener.onGmc2Result(result, constants);
			}
		} else {
			// On failure the cached constants are used when available
			Map cached = CrashPrefs.readMap(this.context, this.namespace, this.keyName);
			if(cached.size() > 0) {
				// A non-empty cache is reported as success with code 0, so in this case the
				// listener never sees the original failure.
				ErrorResult success = new ErrorResult(0, (String)null);
				if(this.listener != null) {
					this.listener.onGmc2Result(success, cached);
				}
			} else if(this.listener != null) {
				this.listener.onGmc2Result(result, (Map)null);
			}
		}

	}

}
