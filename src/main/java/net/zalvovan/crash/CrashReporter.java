package net.zalvovan.crash;

import android.content.Context;
import android.location.Location;

import java.net.URL;

import net.zalvovan.crash.impl.CrashReporterImpl;

import org.json.JSONObject;

/**
 * @brief Crash Report SDK: reports the game's crashes, handled exceptions and ANRs with its breadcrumbs
 */
public final class CrashReporter {

    /**
     * @brief Called when the game crashes, after the crash report is written
     */
    public interface OnCrashListener {
        void onCrash();
    }

    private CrashReporter() {
    }

    public static CrashReportConfiguration getConfiguration(Context context) {
        return CrashReporterImpl.getInstance().getConfiguration(context);
    }

    public static void initialize(Context context, String gameCode) {
        initialize(context, gameCode, null);
    }

    public static void initialize(Context context, String gameCode, String crittercismAppId) {
        // the report reads the preferences the configuration opens
        getConfiguration(context);
        CrashReporterImpl.getInstance().initialize(context, gameCode, crittercismAppId, null);
    }

    public static void setOnCrashListener(OnCrashListener listener) {
        CrashReporterImpl.getInstance().setOnCrashListener(listener);
    }

    public static boolean hasPendingCrash() {
        return CrashReporterImpl.getInstance().hasPendingCrash();
    }

    public static boolean getOptOutStatus() {
        return CrashReporterImpl.getInstance().isOptedOut();
    }

    public static void setOptOutStatus(boolean optOut) {
        CrashReporterImpl.getInstance().setOptOut(optOut);
    }

    public static void setMetadata(JSONObject metadata) {
        CrashReporterImpl.getInstance().sendJsonEvent(metadata);
    }

    public static void setUserKey(String userKey) {
        CrashReporterImpl.getInstance().setUserKey2(userKey);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        CrashReporterImpl.getInstance().leaveBreadcrumb(breadcrumb);
    }

    public static void logHandledException(Throwable throwable) {
        CrashReporterImpl.getInstance().recordHandledException(throwable);
    }

    // The impl's transaction calls are one Crittercism method behind their names:
    // logMessage begins, beginTransaction ends and endTransaction fails a transaction.
    public static void beginTransaction(String name) {
        CrashReporterImpl.getInstance().logMessage(name);
    }

    public static void endTransaction(String name) {
        CrashReporterImpl.getInstance().beginTransaction(name);
    }

    public static void failTransaction(String name) {
        CrashReporterImpl.getInstance().endTransaction(name);
    }

    public static int getTransactionValue(String name) {
        return CrashReporterImpl.getInstance().getTransactionValue(name);
    }

    public static void setTransactionValue(String name, int value) {
        CrashReporterImpl.getInstance().setTransactionValue(name, value);
    }

    /**
     * @brief Logs a network call the game made itself (latency in milliseconds)
     */
    public static void logNetworkRequest(String method, URL url, long latency, long bytesRead, long bytesSent, int responseCode, Exception error) {
        CrashReporterImpl.getInstance().recordNetworkRequest(method, url, latency, bytesRead, bytesSent, responseCode, error);
    }

    public static void updateLocation(Location location) {
        CrashReporterImpl.getInstance().setLocation(location);
    }

    /**
     * @brief Leaves an error of another SDK module (billing, promotion, terms of service) as a breadcrumb
     */
    public static void reportPlatformLog(String function, String domain, int errorCode, String message) {
        CrashReporterImpl.getInstance().leaveBreadcrumb(domain + " " + function + " : " + errorCode + " : " + message);
    }
}
