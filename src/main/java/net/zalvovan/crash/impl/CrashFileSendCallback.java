/*
 * Handles the upload result for one saved crash file. On success, or on error code 196613, it
 * deletes the file from dump_current and calls sendPendingReports again. Any other failure leaves
 * the file in place.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

final class CrashFileSendCallback implements ResponseCallback
{
	CrashFileSendCallback(CrashReporterImpl crashReporterImpl, String fileName)
	{
		reporter = crashReporterImpl;
		this.fileName = fileName;
	}
	
	@Override
	public final void onResponse(ErrorResult errorResult, Map reportMap, String reportInfo)
	{
		if (errorResult.isSuccess())
		{
			Logger.info(fileName + " file Send Success!\n");
			ReportFiles.deleteFile(reporter.context, "/dump_current", fileName);
			reporter.sendPendingReports();
		}
		else
		{
			if(errorResult.getCode() == 196613) {
			
				ReportFiles.deleteFile(reporter.context, "/dump_current", fileName);
			
				reporter.sendPendingReports();
			}
		}
	}

	private final String fileName;
	private CrashReporterImpl reporter;
}
