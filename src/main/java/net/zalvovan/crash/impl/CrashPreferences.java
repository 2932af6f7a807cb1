/*
 * Persists crash-reporting settings in an app-private SharedPreferences file: user name, NDK
 * support flag, Unity version and scripting backend. Callers reach it through one shared instance.
 * initialize must run with a Context before any getter or setter, because every accessor uses
 * prefs directly. Each setter commits synchronously.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class CrashPreferences {
   private SharedPreferences prefs;


    public static CrashPreferences getInstance() {
        return CrashPreferencesHolder.instance;
    }

    public final void initialize(Context context) {
        // Only the first call opens the file, so a later initialize with another Context changes
        // nothing.
        if(prefs == null) {
            prefs = context.getSharedPreferences("ZalvovanS.CrashReport", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // These three keys are cleared on every first initialization, so their values never
            // carry over between process starts.
            editor.remove("CrashReport.LastCrashPopup");
            editor.remove("CrashReport.Logging");
            editor.remove("CrashReport.Immediately");
            editor.commit();
        }

    }

    public final String getUserName() {
        // Calling this before initialize fails on a null prefs. A name that was never set reads as
        // an empty string.
        return prefs.getString("CrashReport.UserName", "");
    }

    public final void setUserName(String userName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CrashReport.UserName", userName);
        editor.commit();
        // The name is saved first. When the reporter says the extra integration is enabled, the
        // name is also forwarded by reflection with action code 5.
        if(CrashReporterImpl.getInstance().isCrittercismEnabled()) {
            int action = 5;
            Object args[] = { userName };

            CrittercismReflector.invokeCrittercism(action, args, CrittercismType.CRITTERCISM);
        }
    }

    public final boolean getNdkSupport() {
        // NDK support defaults to true until it is explicitly set to false.
        return prefs.getBoolean("CrashReport.NDKSupport", true);
    }

    public final void setNdkSupport(boolean ndkSupport) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("CrashReport.NDKSupport", ndkSupport);
        editor.commit();
    }

    public final String getUnityVersion() {
        return prefs.getString("CrashReport.UnityVersion", "");
    }

    public final void setUnityVersion(String unityVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CrashReport.UnityVersion", unityVersion);
        editor.commit();
    }

    public final String getUnityScriptingBackend() {
        String backend = prefs.getString("CrashReport.UnityScriptingBackend", "");
        // A missing or empty stored value reads as "mono".
        return TextUtils.isEmpty(backend) ? "mono" : backend;
    }

    public final void setUnityScriptingBackend(String unityScriptingBackend) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CrashReport.UnityScriptingBackend", unityScriptingBackend);
        editor.commit();
    }
}
