/*
 * Deletes the given file once a request completes, whatever the result, headers or body.
 */
package net.zalvovan.crash.impl;

import java.io.File;
import java.util.Map;

final class FileDeleteCallback implements ResponseCallback {

	private final File file;

	FileDeleteCallback(File file) {
		this.file = file;
	}

	@Override
	public final void onResponse(ErrorResult result, Map headers, String body) {
		ReportFiles.deleteFile(this.file);
	}

}
