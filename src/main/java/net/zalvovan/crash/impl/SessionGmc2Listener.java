/*
 * Handles the GMC2 result during crash-reporter setup and picks the next initialization step. On
 * success it stores the returned map on the session. At API level 1 it then completes
 * initialization; otherwise, when Crittercism is enabled, it starts Crittercism with the name and
 * argument captured at construction. Any other case is only logged. On failure the session's
 * initialized flag is cleared.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

class SessionGmc2Listener {
	private final String pendingName;
	private final Object pendingArg;
	final CrashReporterImpl session;
	
	SessionGmc2Listener(CrashReporterImpl s, String name, Object arg) {
		session = s;
		pendingName = name;
		pendingArg = arg;
	}
	
	public void onGmc2Result(ErrorResult result, Map paramMap) {
		Logger.info(new StringBuilder().append("SessionNetwork.GetGMC2Listener.onGetGMC2() Called : ").append(result.toString()).toString());
		if(result.isSuccess()) {
			session.customData = paramMap;
			if(1 == session.getApiLevel()) {
				CrashReporterImpl.completeInitialize(session);
				return;
			}
			
			if(session.isCrittercismEnabled()) {
				// An empty pending name skips Crittercism setup but still returns early, before
				// the dismissal log.
				if(TextUtils.isEmpty(pendingName)) {
					Log.i("CrashReporter", "Crittercism SDK Not Supported.");
				} else {
					CrashReporterImpl.initializeCrittercism(session, pendingName, pendingArg);
				}
				
				return;
			}
			
			Log.i("CrashReporter", "CrashReport SDK initialize dissmissed");
		} else {
			Log.i("CrashReporter", new StringBuilder().append("CrashReport SDK initialize Failed, result = ").append(result.toString()).toString());
			session.initialized.set(false);
		}
		
	}
}
