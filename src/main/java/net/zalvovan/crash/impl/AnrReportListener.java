/*
 * Builds an ANR report as plain text and passes it to the reporter's recordAnr as CrashType.ANR.
 * The main thread's captured stack comes first, then each other captured thread. Each thread gets
 * a number counting from 1, plus its name and state. Nothing is recorded before the reporter is
 * initialized, or when the error carries no trace map.
 */
package net.zalvovan.crash.impl;

import android.os.Looper;

import java.util.Map;

final class AnrReportListener implements AnrListener {
	private CrashReporterImpl reporter;
	
	AnrReportListener(CrashReporterImpl crashReporterImpl)
	{
		reporter = crashReporterImpl;
	}
	
	@Override
	public final void onAnr(AnrError error) {
		Map<Thread, StackTraceElement[]> traces = error.getStackTraces();
		if ( !reporter.initialized.get() )
			return;
		
		if ( traces != null ) {
			int threadID = 1;
			
			StringBuilder builder = new StringBuilder();
			builder.append("Application Not Responding\n\n");
			
			final Thread mainThread = Looper.getMainLooper().getThread();
			final StackTraceElement[] traceArray = traces.get(mainThread);

			builder.append("Thread " + threadID++ + ":\n");
			builder.append("Thread Name : " + mainThread.getName() + " / Thread state : " + mainThread.getState().name() + "\n");
			
			if ( traceArray != null ) {
				for(StackTraceElement element : traceArray) {
					builder.append(element.toString() + "\n");
				}
			}
			
			// Removing the main thread stops the loop below from printing it a second time.
			traces.remove(mainThread);
			
			builder.append("\n");
			for(Map.Entry<Thread, StackTraceElement[]> entry : traces.entrySet()) {
				Thread thread = entry.getKey();
				
				builder.append("Thread " + threadID++ + ":\n");
				builder.append("Thread Name : " + thread.getName() + " / Thread state : " + thread.getState().name() + "\n");
				
				// Other threads print their live stack from getStackTrace, not the array stored in
				// the map entry.
				final StackTraceElement[] elementArray = thread.getStackTrace();
				for(StackTraceElement element : elementArray) {
					builder.append(element.toString() + "\n");
				}
				builder.append("\n");
			}
			
			reporter.recordAnr(builder.toString(), CrashType.ANR);
		}
	}
}
