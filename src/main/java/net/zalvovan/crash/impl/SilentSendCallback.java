/*
 * A send callback that ignores every response, so no result deletes files or sends more reports.
 */
package net.zalvovan.crash.impl;

import java.util.Map;

final class SilentSendCallback implements ResponseCallback
{
	SilentSendCallback(CrashReporterImpl crashReporterImpl)
	{	
	}
	
	@Override
	public final void onResponse(ErrorResult errorResult, Map errorReportMap, String reportInfo)
	{
	}
}
