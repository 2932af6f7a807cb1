/*
 * Bridges calls from a Unity game's scripts into the Android crash reporter: each public static
 * method logs the call, then forwards it to CrashReporter or to the CrashReporterImpl singleton.
 * The two initialize overloads decide on native (NDK) crash support from the configured Unity
 * scripting backend and only then start the reporter, so setUnityScriptingBackend must run before
 * initialize for its value to count. The underscore-prefixed methods turn exception data sent from
 * Unity into ThrowableUnity objects, as either parallel stack arrays or one stack-trace string.
 * They record these as unchecked (crash) or checked (handled) reports, and the array and Throwable
 * forms also go to a reflected secondary reporter when that is enabled.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.location.Location;

import java.lang.reflect.Array;

import net.zalvovan.crash.CrashReportConfiguration;
import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;

/**
 * Holds no state; every method is static, and both initialize overloads are synchronized on the
 * class, so concurrent initialize calls run one after the other.
 */
public class CrashReportUnityPlugin {

//**************************************************************************************************
//
// public static functions
//
//**************************************************************************************************

    public static synchronized void initialize(Context context, String publicKey) {
        // Tag and debug level are set first so that the info line below, and anything logged
        // during start-up, uses them.
        Logger.setTag("CrashReporter");
        Logger.setLevel(LogLevel.D);
        Logger.info("CrashReportUnityPlugin.initialize(context, gameCode) called: " + " " + publicKey + " ");

        CrashReportConfiguration config = CrashReporter.getConfiguration(context);
        // Only an exact, case-sensitive "mono" backend turns NDK support off; any other value,
        // such as an IL2CPP build's, turns it on, and this must be stored before
        // CrashReporter.initialize reads the configuration.
        if(config.getUnityScriptingBackend().equals("mono")) {
            config.setNDKSupport(false);
        }
        else{
            config.setNDKSupport(true);
        }
        CrashReporter.initialize(context, publicKey);
    }

    /**
     * Same sequence as the two-argument overload, but also hands appId to
     * CrashReporter.initialize.
     */
    public static synchronized void initialize(Context context, String publicKey, String appId) {
        Logger.setTag("CrashReporter");
        Logger.setLevel(LogLevel.D);
        Logger.info("CrashReportUnityPlugin.initialize(context, gameCode, crittercismAppId) called: " + " " + publicKey + " " + appId);

        CrashReportConfiguration config = CrashReporter.getConfiguration(context);
        if(config.getUnityScriptingBackend().equals("mono")) {
            config.setNDKSupport(false);
        }
        else{
            config.setNDKSupport(true);
        }
        CrashReporter.initialize(context, publicKey, appId);
    }

    /**
     * Writes into the shared configuration only; nothing here starts or restarts the reporter.
     */
    public static void setUnityVersion(Context context, String version) {
        CrashReporter.getConfiguration(context).setUnityVersion(version);
    }

    /**
     * Whatever value is stored here is what initialize later compares with "mono" to choose NDK
     * support.
     */
    public static void setUnityScriptingBackend(Context context, String version) {
        CrashReporter.getConfiguration(context).setUnityScriptingBackend(version);
    }

    /**
     * Kept so existing Unity callers still link; the arguments are ignored.
     */
    @Deprecated
    public static void setPopup(Context context, boolean popupEnabled) {
        // No Operation
    }

    @Deprecated
    public static void setLogging(Context context, boolean loggingEnabled) {
        // No Operation
    }

    /**
     * Reads the current opt-out flag straight from CrashReporter; this wrapper caches nothing.
     */
    public static boolean getOptOutStatus() {
        Logger.info("CrashReportUnityPlugin.getOptOutStatus called: ");
        return CrashReporter.getOptOutStatus();
    }

    public static void setOptOutStatus(boolean status) {
        Logger.info("CrashReportUnityPlugin.setOptOutStatus called: " + status);
        CrashReporter.setOptOutStatus(status);
    }

    public static void setMetadata(JSONObject userDefinedValues) {
        // userDefinedValues must be non-null, since toString is called on it before it is
        // forwarded.
        Logger.info("CrashReportUnityPlugin.setMetadata called: " + userDefinedValues.toString());
        CrashReporter.setMetadata(userDefinedValues);

    }

    public static void setUserKey(String userIdentifier) {
        Logger.info("CrashReportUnityPlugin.setUserKey called: " + userIdentifier);
        CrashReporter.setUserKey(userIdentifier);

    }

    public static void leaveBreadcrumb(String action) {
        Logger.info("CrashReportUnityPlugin.leaveBreadcrumb called: " + action);
        CrashReporter.leaveBreadcrumb(action);

    }

    public static void logHandledException(Throwable exception) {
        Logger.info("CrashReportUnityPlugin.logHandledException(throwable) called: ");
        CrashReporter.logHandledException(exception);

    }

    public static void beginTransaction(String transactionName) {
        Logger.info("CrashReportUnityPlugin.beginTransaction called: " + transactionName);
        CrashReporter.beginTransaction(transactionName);

    }

    public static void endTransaction(String transactionName) {
        Logger.info("CrashReportUnityPlugin.endTransaction called: " + transactionName);
        CrashReporter.endTransaction(transactionName);

    }

    public static void failTransaction(String transactionName) {
        Logger.info("CrashReportUnityPlugin.failTransaction called: " + transactionName);
        CrashReporter.failTransaction(transactionName);

    }

    public static int getTransactionValue(String transactionName) {
        Logger.info("CrashReportUnityPlugin.getTransactionValue called: " + transactionName);
        return CrashReporter.getTransactionValue(transactionName);
    }

    /**
     * Forwards the integer unchanged; any range check is left to CrashReporter.
     */
    public static void setTransactionValue(String transactionName, int value) {
        Logger.info("CrashReportUnityPlugin.getTransactionValue called: " + transactionName + " " + value);
        CrashReporter.setTransactionValue(transactionName, value);
    }

    public static void updateLocation(Location location) {
        Logger.info("CrashReportUnityPlugin.updateLocation called: " + location);
        CrashReporter.updateLocation(location);

    }

    /**
     * Returns the API level reported by the CrashReporterImpl singleton, so Unity code can branch
     * on it.
     */
    public static int checkAPI() {
        Logger.info("CrashReportUnityPlugin.checkAPI called: ");
        return CrashReporterImpl.getInstance().getApiLevel();
    }

    /**
     * Records a Java Throwable that Unity caught as a crash (UNITY_UNCHECKED).
     */
    public static void _logCrashException (Throwable exception)
    {
        try {
            // A null exception makes getMessage throw here; the outer catch swallows that, so
            // nothing is recorded or forwarded.
            Logger.info("CrashReportUnityPlugin._logCrashException(throwable) called with throwable: " + exception.getMessage());
            // The local recorder and the secondary reporter are checked separately, so either,
            // both or neither may receive the exception.
            if(CrashReporterImpl.getInstance().isEnabled()){
                CrashReporterImpl.getInstance().recordException(exception, CrashType.UNITY_UNCHECKED);
            }
            // Unlike the array overloads, this passes the Throwable object itself in a one-element
            // array.
            if(CrashReporterImpl.getInstance().isCrittercismEnabled()) {
                CrittercismReflector.invokeCrittercism(2,
                        new Object[]{exception}, CrittercismType.CRITTERCISM);
            }
        }catch (ThreadDeath d)
        {
            //Catch and leave alone thread death errors, but catch other throwables to not affect the user application.
            throw d;
        }catch (Throwable t)
        {

        }
    }
    

    /**
     * Crash report built from parallel per-frame arrays; index i of classNames, methodNames,
     * lineNumbers and lineNumbers2 together describe one stack frame.
     */
    public static void _logCrashException(String exceptionName, String exceptionMessage, String[] classNames, String[] methodNames, String[] lineNumbers, int[] lineNumbers2) {
        try {
            Logger.info("CrashReportUnityPlugin._logCrashException(String, String, String[], String[], String[], int[]) called: " + exceptionName + " " + exceptionMessage);
            // All six arguments must be non-null; otherwise the call only logs and returns.
            if(exceptionName != null && exceptionMessage != null && classNames != null && methodNames != null &&
                    lineNumbers != null && lineNumbers2 != null){
                // Frames are matched by index, so arrays of different lengths are rejected before
                // anything is built.
                if(!hasEqualArrayLengths(new Object[] {classNames, methodNames, lineNumbers, lineNumbers2}))
                {
                    Logger.info("Unable to handle application crash. Missing stack elements");
                    return;
                }
                // The same ThrowableUnity built from the arrays is recorded as a crash only when
                // the local reporter is enabled.
                if(CrashReporterImpl.getInstance().isEnabled()){
                    CrashReporterImpl.getInstance().recordException(new ThrowableUnity(exceptionName, exceptionMessage, classNames, methodNames, lineNumbers, lineNumbers2), CrashType.UNITY_UNCHECKED);
                }
                if(CrashReporterImpl.getInstance().isCrittercismEnabled()) {
                    // The raw arrays, not the ThrowableUnity, are passed on, in the same order as
                    // this method's parameters.
                    Object[] fields = new Object[]{exceptionName, exceptionMessage, classNames, methodNames, lineNumbers, lineNumbers2};
                    CrittercismReflector.invokeCrittercism(0, fields, CrittercismType.CRITTERCISM_UNITY);
                }
            }
            else{
                Logger.info("Unable to handle application crash. Missing parameters");
            }
        }catch (Throwable th)
        {

        }

    }
    

    /**
     * Handled-exception form of the array overload, recorded as UNITY_CHECKED.
     */
    public static void _logHandledException(String exceptionName, String exceptionMessage, String[] classNames, String[] methodNames, String[] lineNumbers, int[] lineNumbers2) {
        try {
            Logger.info("CrashReportUnityPlugin._logHandledException(name, msg, classes, methods, files, lines) called: " + exceptionName);
            // Only the name, message and classNames are null-checked and array lengths are not
            // compared, so methodNames, lineNumbers and lineNumbers2 reach ThrowableUnity as
            // given.
            if(exceptionName != null && exceptionMessage != null && classNames != null){
                if(CrashReporterImpl.getInstance().isEnabled()){
                    CrashReporterImpl.getInstance().recordException( new ThrowableUnity(exceptionName, exceptionMessage, classNames, methodNames, lineNumbers, lineNumbers2), CrashType.UNITY_CHECKED);
                }
                if(CrashReporterImpl.getInstance().isCrittercismEnabled()) {
                    Object[] fields = new Object[]{exceptionName, exceptionMessage, classNames, methodNames, lineNumbers, lineNumbers2};
                    CrittercismReflector.invokeCrittercism(1, fields, CrittercismType.CRITTERCISM_UNITY);
                }
            }
            else
                Logger.info("Calling logHandledException with null parameter(s). Nothing will be report");
        } catch (ThreadDeath d) {
            // ThreadDeath is rethrown so the thread can still stop; every other Throwable is
            // dropped so reporting never throws back into the game.
            throw d;
        }
        catch (Throwable t)
        {

        }
    }
    


    /**
     * Crash report from a single stack-trace string; this form is recorded only locally and is not
     * sent to the secondary reporter.
     */
    public static void _logCrashException(String exceptionName, String exceptionMessage, String stackTrace) {
        try {
            Logger.info("CrashReportUnityPlugin._logCrashException(String, String, String) called: " + exceptionName + exceptionMessage + stackTrace);
            // All three strings must be non-null; an empty string still passes this check.
            if(exceptionName != null && exceptionMessage != null && stackTrace != null) {

                if(CrashReporterImpl.getInstance().isEnabled()){
                    CrashReporterImpl.getInstance().recordException( new ThrowableUnity(exceptionName, exceptionMessage, stackTrace), CrashType.UNITY_UNCHECKED);
                }
            }
            else
                Logger.info("Unable to handle application crash. Missing parameters");
        } catch (ThreadDeath d) {
            throw d;
        }
        catch (Throwable th)
        {

        }
    }

    /**
     * Handled counterpart of the string overload, recorded as UNITY_CHECKED with the same null
     * checks and local-only recording.
     */
    public static void _logHandledException(String exceptionName, String exceptionMessage, String stackTrace) {
        try {
            Logger.info("CrashReportUnityPlugin._logHandledException(String, String, String) called: " + exceptionName + exceptionMessage + stackTrace);
            if(exceptionName != null && exceptionMessage != null && stackTrace != null) {

                if(CrashReporterImpl.getInstance().isEnabled()){
                    CrashReporterImpl.getInstance().recordException(new ThrowableUnity(exceptionName, exceptionMessage, stackTrace), CrashType.UNITY_CHECKED);
                }
            }
            else
                Logger.info("Unable to handle application crash. Missing parameters");
        } catch (ThreadDeath d) {
            throw d;
        }
        catch (Throwable th)
        {

        }
    }



    //**************************************************************************************************
    //
    // private static functions
    //
    //**************************************************************************************************

    /**
     * Check if all given lengths are equal.
     *
     * @param arrays to be checked
     * @return true if lengths are equal, false otherwise (or lengths could not be deducted).
     */
    private static boolean hasEqualArrayLengths(Object[] arrays) {
        // An empty list or a null first entry gives no reference length, so the result is false.
        if(arrays.length > 0 && arrays[0] != null) {
            // Array.getLength works on both String[] and int[], which lets the mixed arrays from
            // _logCrashException be compared in one loop.
            int length = Array.getLength(arrays[0]);
            // Example: lengths 3, 3, 3, 3 run through to true; lengths 3, 3, 3, 2 return false at
            // the last entry, and a null entry at any index also returns false.
            for (int i = 1 ; i < arrays.length; i++) {
                if(arrays[i] == null) {
                    return false;
                } else if(Array.getLength(arrays[i]) != length) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
