/*
 * Handles the response to a crash-report upload by reading two control headers and then recording
 * whether the report must be kept for a retry. A Retry-When value of "never" turns reporting off,
 * and Console-Tracking can start a console log tracker.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

final class ReportUploadCallback implements ResponseCallback {

	private CrashUploader reporter;
	private final JSONObject crashReport;
	private final JSONObject generatedReport;

	ReportUploadCallback(CrashUploader reporter, JSONObject crashReport, JSONObject generatedReport) {
		this.reporter = reporter;
		this.crashReport = crashReport;
		this.generatedReport = generatedReport;
	}

	@Override
	public final void onResponse(ErrorResult result, Map headers, String body) {
		String value;
		List values;
		if(headers != null && headers.get("Retry-When") != null) {
			values = (List)headers.get("Retry-When");
			// Only the first value is read, and unlike the network-log callback, numeric delays
			// are ignored here.
			value = (String)values.get(0);
			if(!TextUtils.isEmpty(value) && value.toLowerCase(Locale.getDefault()).equals("never")) {
				ReportInfoHolder.reportInfo.disableReports(false);
			}
		}

		if(headers != null && headers.get("Console-Tracking") != null) {
			values = (List)headers.get("Console-Tracking");
			value = (String)values.get(0);
			if(!TextUtils.isEmpty(value)) {
				// Matching is exact and case-sensitive; each mode starts a tracker only when its
				// config key is non-empty, and the file mode passes no address.
				if(value.equals("realtime")) {
					String consoleUdp = CrashReporterImpl.getInstance().getConfigValue("console_udp", (String)null);
					if(!TextUtils.isEmpty(consoleUdp)) {
						CrashReporterImpl.getInstance().startUploader(new ConsoleLogTracker(ConsoleLogMode.REALTIME, consoleUdp));
					}
				}

				if(value.equals("file")) {
					String consoleFile = CrashReporterImpl.getInstance().getConfigValue("console_file", (String)null);
					if(!TextUtils.isEmpty(consoleFile)) {
						CrashReporterImpl.getInstance().startUploader(new ConsoleLogTracker(ConsoleLogMode.FILE, (String)null));
					}
				}
			}
		}

		// A failed upload of a freshly built report is stored for a later retry
		if(result.getCode() == 0 || crashReport != null) {
			reporter.uploadFailed = false;
		} else {
			// Reached only when the code is nonzero and no existing report was given, so the
			// generated report is saved and the failure flag is set.
			reporter.saveCrashReport(this.generatedReport);
			reporter.uploadFailed = true;
		}
	}

}
