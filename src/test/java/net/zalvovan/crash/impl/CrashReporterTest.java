package net.zalvovan.crash.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalvovan.StandIn;
import com.zalvovan.standin.CrashStandIn;
import com.zalvovan.standin.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test runs the reporter as one game process. restart() and stop() reset the singletons it
 * keeps between processes, so test order does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private Activity activity;

    @Test
    public void initializeFetchesTheSettingsAndSendsTheAppLoadReport() throws Exception {
        restart();
        // A fresh user key makes this run's appload report findable among reports left by other
        // tests.
        String userKey = "player-" + System.nanoTime();
        CrashReporter.getConfiguration(activity).setUserKey(userKey);
        CrashReporter.initialize(activity, "teraorigin");
        awaitLog("CrashReport SDK Initialize Success!");
        JSONObject appLoad = await("/crash/appload", "userKey", userKey, false);
        assertEquals("teraorigin", appLoad.getString("gameCd"));
        assertEquals("KR", appLoad.getString("geoLocation"));
        // Initialization creates the folder where crash dumps wait to be sent.
        assertTrue(new File(activity.getFilesDir(), "nmscrash/dump_current").isDirectory());
    }

    @Test
    public void handledExceptionIsSentAtOnceWithTheBreadcrumbsAndARepeatIsDropped() throws Exception {
        start();
        CrashReporter.setUserKey("player-1");
        CrashReporter.leaveBreadcrumb("opened the shop");
        CrashReporter.reportPlatformLog("show", "PROMOTION_DOMAIN", 3, "no banner");
        // Pausing an activity leaves the "onPause State" breadcrumb checked below.
        Robolectric.buildActivity(Activity.class).setup().pause();
        String message = "handled 100% " + System.nanoTime();
        CrashReporter.logHandledException(new IllegalStateException(message));
        // The same message twice: the repeat is not sent but counted. The next report's
        // breadcrumbs say "occurred 2 times".
        CrashReporter.logHandledException(new IllegalStateException(message));
        CrashReporter.logHandledException(new IllegalStateException(message + " again"));

        JSONObject report = await("/crash/report", "STACK_TRACE", message, true);
        assertEquals("2", report.getString("type"));
        assertEquals("player-1", report.getString("DEVICE_ID"));
        String breadcrumbs = report.getString("BREADCRUMB");
        assertTrue(breadcrumbs, breadcrumbs.contains("opened the shop") && breadcrumbs.contains("no banner")
                && breadcrumbs.contains("onPause State") && breadcrumbs.contains(message));
        JSONObject again = await("/crash/report", "STACK_TRACE", message + " again", true);
        assertTrue(again.getString("BREADCRUMB").contains(message + " : occurred 2 times"));
        // Counting only stack traces with the message followed by a newline leaves out the "
        // again" report, whose text continues past it.
        int sent = 0;
        for (JSONObject each : CrashStandIn.reports.get("/crash/report")) {
            sent += each.getString("STACK_TRACE").contains(message + "\n") ? 1 : 0;
        }
        assertEquals(1, sent);
    }

    @Test
    public void uncaughtExceptionIsWrittenAndSentAtTheNextStartKeptWhileTheUploadFails() throws Exception {
        start();
        // An array holds the flag because an anonymous class can only capture final locals.
        final boolean[] crashed = new boolean[1];
        CrashReporter.setOnCrashListener(new CrashReporter.OnCrashListener() {
            @Override
            public void onCrash() {
                crashed[0] = true;
            }
        });
        final String message = "crash " + System.nanoTime();
        // A throw on a plain thread reaches the default uncaught-exception handler, which is the
        // reporter after start().
        Thread thread = new Thread() {
            @Override
            public void run() {
                throw new IllegalArgumentException(message);
            }
        };
        thread.start();
        thread.join();
        assertTrue(crashed[0]);
        final File pending = new File(activity.getFilesDir(), "nmscrash/dump_current");
        // Exactly one dump waits in dump_current until a later start sends it.
        assertEquals(1, pending.list().length);

        final List<String> requests = StandIn.server().requests;
        // Only a report request after this index counts as the retry.
        final int sent = requests.lastIndexOf("/crash/report");
        CrashStandIn.failStatus = 500;
        try {
            start();
            assertTrue(CrashReporter.hasPendingCrash());
            StandIn.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return requests.lastIndexOf("/crash/report") > sent;
                }
            });
            // This gives any deletion after the failed upload time to happen. Without it, the
            // check could pass before the file is gone.
            Thread.sleep(200);
            assertEquals(1, pending.list().length);
        } finally {
            CrashStandIn.failStatus = 0;
        }
        start();
        // Uncaught crashes are sent as type "1", handled exceptions as "2".
        assertEquals("1", await("/crash/report", "STACK_TRACE", message, true).getString("type"));
        // The dump is deleted after the upload, which can finish after the report is already seen.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pending.list().length == 0;
            }
        });
    }

    @Test
    public void anrWatchdogReportsABlockedMainThread() throws Exception {
        start();
        // This sets a 30-second ceiling, since the watchdog needs its own interval to notice the
        // block.
        long end = System.currentTimeMillis() + 30000;
        // the main looper is not run: the watchdog's tick stays unanswered
        while (find("/crash/report", "STACK_TRACE", "anrWatchdogReportsABlockedMainThread", true) == null) {
            assertTrue("no ANR report", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        JSONObject report = find("/crash/report", "STACK_TRACE", "anrWatchdogReportsABlockedMainThread", true);
        assertEquals("6", report.getString("type"));
        assertTrue(report.getString("STACK_TRACE").startsWith("Application Not Responding"));
        assertTrue(report.getString("BREADCRUMB").contains("ANR_OCCURRED"));
    }

    @Test
    public void nativeCrashDumpOfTheLastRunIsReportedAndTheNativeLibraryInstalled() throws Exception {
        // Only restart, so the dump is in dump_last before initialization reads it.
        restart();
        File dump = new File(activity.getFilesDir(), "nmscrash/dump_last/native.stacktrace");
        dump.getParentFile().mkdirs();
        String reason = "SIGSEGV " + System.nanoTime();
        ReportFiles.writeText(dump, "Native Crash Reason : " + reason + "\n#00 pc 0001 libgame.so");
        // With NDK support on, initialization installs the native library checked below.
        CrashReporter.getConfiguration(activity).setNDKSupport(true);
        CrashReporter.initialize(activity, "teraorigin");
        awaitLog("CrashReport SDK Initialize Success!");

        JSONObject report = await("/crash/report", "STACK_TRACE", reason, true);
        assertEquals("3", report.getString("type"));
        assertFalse(dump.exists());
        assertTrue(new File(activity.getFilesDir(), "nmscrash/lib/libnmscrash64-v2.so").exists());
    }

    @Test
    public void unityPluginReportsUnityExceptions() throws Exception {
        restart();
        CrashReportUnityPlugin.setUnityVersion(activity, "2019.4.1f1");
        CrashReportUnityPlugin.initialize(activity, "teraorigin");
        awaitLog("CrashReport SDK Initialize Success!");
        assertEquals(1, CrashReportUnityPlugin.checkAPI());
        // The Unity plugin's initialization leaves NDK support off.
        assertFalse(CrashReporter.getConfiguration(activity).isNDKSupport());

        String message = "unity " + System.nanoTime();
        // The class and method arrays pair up into frames, as "Shop.Open" in the trace shows.
        CrashReportUnityPlugin._logHandledException("NullReferenceException", message, new String[] {"Shop", "Game"},
                new String[] {"Open", "Update"}, null, null);
        CrashReportUnityPlugin._logCrashException("DivideByZeroException", message + " crash", "Score.Add () (at Score.cs:12)");
        JSONObject handled = await("/crash/report", "STACK_TRACE", "NullReferenceException: " + message, true);
        assertEquals("5", handled.getString("type"));
        assertTrue(handled.getString("STACK_TRACE").contains("Shop.Open"));
        assertEquals("2019.4.1f1", handled.getString("UNITY_VERSION"));
        JSONObject crash = await("/crash/report", "STACK_TRACE", "DivideByZeroException: " + message, true);
        assertTrue(crash.getString("STACK_TRACE").contains("Score.cs:12"));
    }

    @Test
    public void settingsOtherThanApiOneDismissAndAFailedCallFallsBackToTheSavedOnes() throws Exception {
        // A successful first start saves the settings later starts can fall back to.
        start();
        StandInServer server = StandIn.server();
        server.gmc2FailStatus = 500;
        try {
            // The settings call fails, yet this start still succeeds from the settings saved
            // above.
            start();
            // With the saved value blanked there is nothing to fall back to, so initialization
            // fails.
            CrashPrefs.writeValue(activity, "crashReport", "real", "");
            restart();
            CrashReporter.initialize(activity, "teraorigin");
            awaitLog("CrashReport SDK initialize Failed, result = Result{Domain=null, Code=10001, Message=unknown error occurred}");
            assertFalse(CrashReporterImpl.getInstance().initialized.get());
        } finally {
            server.gmc2FailStatus = 0;
        }

        // Any API value other than "1" makes initialization dismiss itself and leaves the reporter
        // disabled.
        CrashStandIn.constants.put("API", "0");
        try {
            restart();
            CrashReporter.initialize(activity, "teraorigin");
            awaitLog("CrashReport SDK initialize dissmissed");
        } finally {
            CrashStandIn.constants.put("API", "1");
        }
        assertFalse(CrashReporterImpl.getInstance().isEnabled());
    }

    @Test
    public void appLoadReportFailingIsSavedAndResentOnReconnect() throws Exception {
        restart();
        String userKey = "reconnect-" + System.nanoTime();
        CrashReporter.getConfiguration(activity).setUserKey(userKey);
        // The appload upload fails. The uploader marks the failure and keeps the report for a
        // resend.
        CrashStandIn.failStatus = 500;
        try {
            CrashReporter.initialize(activity, "teraorigin");
            StandIn.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return UploaderHolder.reporter.uploadFailed;
                }
            });
        } finally {
            CrashStandIn.failStatus = 0;
        }
        // A connectivity broadcast triggers the resend of the saved report.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("/crash/appload", "userKey", userKey, false);
    }

    @Test
    public void networkRequestIsLoggedAsABreadcrumbAndSentInABatch() throws Exception {
        start();
        String id = String.valueOf(System.nanoTime());
        // The nanoTime id in the URL path is what finds this request's batch.
        CrashReporter.logNetworkRequest("GET", new URL("http://cdn.example.com/shop/" + id), 120, 2048, 64, 200, null);
        JSONObject batch = await("/crash/latency", "data", id, true);
        assertTrue(batch.getString("data").contains("cdn.example.com"));

    }

    /** Resets what a new process of the game starts without, and points the app's native library folder at the build's. */
    private void restart() throws Exception {
        // Stops first so a watchdog and crash handler from the previous start don't carry over.
        stop();
        StandIn.server();
        // One activity serves all restarts of a test, so files written by one "process" are seen
        // by the next.
        if (activity == null) {
            activity = StandIn.launch();
        }
        activity.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // awaitLog matches any earlier line, so the logs of the previous start must go.
        ShadowLog.clear();
        set(CrashReporterImpl.getInstance(), "handlingException", new AtomicBoolean());
        set(BreadcrumbHub.instance, "enabled", new AtomicBoolean(true));
        set(ReportInfoHolder.reportInfo, "reportEnabled", new AtomicBoolean(true));
        ReportInfoHolder.reportInfo.setContext(activity);
        UploaderHolder.reporter.uploadFailed = false;
        UploaderHolder.reporter.uploadScheduled.set(false);
        // Retries run without delay, which keeps the failing-upload tests short.
        UploaderHolder.reporter.retryDelay = 0;
        set(UploaderHolder.reporter, "baseDir", activity.getFilesDir());
    }

    /** Starts the reporter as the game does and waits until its initialization completed. */
    private void start() throws Exception {
        restart();
        CrashReporter.initialize(activity, "teraorigin");
        awaitLog("CrashReport SDK Initialize Success!");
    }

    /** Ends this test's "process": its watchdog stops, the reporter is off and no longer the crash handler. */
    @After
    public void stop() {
        // Clearing the flag makes the next start initialize anew.
        CrashReporterImpl.getInstance().initialized.set(false);
        // The previous handler is restored only while the reporter is still the installed one, so
        // a handler set since then is kept.
        if (Thread.getDefaultUncaughtExceptionHandler() == CrashReporterImpl.getInstance()) {
            Thread.setDefaultUncaughtExceptionHandler(CrashReporterImpl.getInstance().defaultHandler);
        }
        // The watchdog is found by thread name. Left running, it would keep reporting the blocked
        // main thread in later tests.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|")) {
                thread.interrupt();
            }
        }
    }

    /**
     * getDeclaredField searches only the owner's own class; fields of a superclass are not found.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static void awaitLog(final String message) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the "CrashReporter" tag is searched, and the text must match exactly.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReporter")) {
                    if (item.msg.equals(message)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The first report at the path whose field holds (or, contains false, equals) the text. */
    static JSONObject await(final String path, final String field, final String text, final boolean contains) throws Exception {
        // The array carries the match out of the anonymous class.
        final JSONObject[] found = new JSONObject[1];
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(path, field, text, contains);
                return found[0] != null;
            }
        });
        return found[0];
    }

    static JSONObject find(String path, String field, String text, boolean contains) {
        // Reports are searched in list order, so the first match is returned.
        for (JSONObject report : CrashStandIn.reports.get(path)) {
            String value = report.optString(field);
            if (contains ? value.contains(text) : value.equals(text)) {
                return report;
            }
        }
        return null;
    }
}
