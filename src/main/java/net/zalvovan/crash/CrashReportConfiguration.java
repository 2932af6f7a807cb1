/*
 * Exposes crash-reporting settings as getters and setters that read and write the shared
 * CrashPreferences singleton, so every instance sees the same stored values. Constructing an
 * instance hands the Context to that singleton's initialize before any accessor on the instance
 * can run. The retired options return fixed values and ignore writes.
 */
package net.zalvovan.crash;

import android.content.Context;

import net.zalvovan.crash.impl.CrashPreferences;

/**
 * @brief CrashReport를 위한 구성 클래스
 */
public final class CrashReportConfiguration {

    /**
     * Each construction calls initialize again on the one shared singleton; the instance itself
     * holds no fields.
     */
    public CrashReportConfiguration(Context context) {
        CrashPreferences.getInstance().initialize(context);
    }

    /**
     * The user key is kept in the preferences' user-name entry, which setUserKey also writes.
     */
    public final String getUserKey() {
        return CrashPreferences.getInstance().getUserName();
    }

    public final void setUserKey(String userKey) {
        CrashPreferences.getInstance().setUserName(userKey);
    }

    /**
     * Fixed at false; the matching setter discards its argument.
     */
    @Deprecated
    public final boolean isLastCrashReportPopup() {
        return false;
    }
    @Deprecated
    public final void setLastCrashReportPopup(boolean lastCrashReportPopup) {
        // No Operation
    }

    /**
     * Always true; setCrashReportImmediately ignores its argument, so this cannot be changed.
     */
    @Deprecated
    public final boolean isCrashReportImmediately() {
        return true;
    }

    @Deprecated
    public final void setCrashReportImmediately(boolean crashReportImmediately) {
        // No Operation
    }

    /**
     * installAndLoadCrashReportNDK reads this flag and skips native setup when it is false.
     */
    public final boolean isNDKSupport() {
        return CrashPreferences.getInstance().getNdkSupport();
    }

    public final void setNDKSupport(boolean support) {
        CrashPreferences.getInstance().setNdkSupport(support);
    }

    /**
     * Returns false whatever was passed to setLogging, which does nothing.
     */
    public final boolean isLogging() {
        return false;
    }
    @Deprecated
    public final void setLogging(boolean loggable) {
        // No Operation
    }

    public final void setUnityVersion(String version) {
        CrashPreferences.getInstance().setUnityVersion(version);
    }

    public final String getUnityScriptingBackend() {
        return CrashPreferences.getInstance().getUnityScriptingBackend();
    }

    public final void setUnityScriptingBackend(String scriptingBackend) {
        CrashPreferences.getInstance().setUnityScriptingBackend(scriptingBackend);
    }
}
