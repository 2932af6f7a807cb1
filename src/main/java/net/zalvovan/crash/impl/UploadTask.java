/*
 * Timer task that calls uploadNetworkLogs on its uploader each time it fires.
 */
package net.zalvovan.crash.impl;

import java.util.TimerTask;

final class UploadTask extends TimerTask {

	private CrashUploader reporter;

	UploadTask(CrashUploader reporter) {
		this.reporter = reporter;
	}

	@Override
	public final void run() {
		this.reporter.uploadNetworkLogs();
	}

}
