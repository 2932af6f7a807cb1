/*
 * Applies the server's Retry-When header after a network-log upload and always clears the
 * uploader's scheduled flag.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

final class NetworkLogUploadCallback implements ResponseCallback {

	private CrashUploader reporter;

	NetworkLogUploadCallback(CrashUploader reporter) {
		this.reporter = reporter;
	}

	@Override
	public final void onResponse(ErrorResult result, Map headers, String body) {
		String value;
		List values;
		if(headers != null && headers.get("Retry-When") != null) {
			values = (List)headers.get("Retry-When");
			// Only the first header value is read, and "never" is matched after lowercasing under
			// the default locale.
			value = (String)values.get(0);
			if(!TextUtils.isEmpty(value)) {
				if(value.toLowerCase(Locale.getDefault()).equals("never")) {
					ReportInfoHolder.reportInfo.disableReports(false);
				} else {
					// The header carries the delay in seconds
					try {
						long seconds = Long.parseLong(value);
						// For example "30" gives a delay of 30000 ms, while non-numeric text
						// resets the delay to 0.
						reporter.retryDelay = seconds * 1000L;
					} catch (NumberFormatException e) {
						reporter.retryDelay = 0L;
					}
				}
			}
		}

		reporter.uploadScheduled.set(false);
	}
}
