/*
 * Posts game logs to the session's "logUrl" after merging in the required log fields, and keeps
 * any log that cannot go out in the QueueFile. Building and sending run as tasks on the single
 * LogThread, one at a time in the order queued. Once makeLogTimer has run, a timer queues a pass
 * every 30 seconds that resends saved logs whenever logUrl is set.
 */
package com.zalvovan.log;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends game and platform logs to the log server ("logUrl"); a log that can't be sent is kept in
 * the QueueFile and sent again by the log timer.
 */
public class LogManager {
    private static final String TAG = LogManager.class.getSimpleName();
    /**
     * 30 * 1000 = 30000 ms, used as both the first delay and the period.
     */
    private static final long LOG_TIMER_PERIOD_MILLIS = 30 * 1000;

    private Timer logTimer;

    private LogManager() {
    }

    public static LogManager getInstance() {
        return LogManagerHolder.instance;
    }

    private static class LogManagerHolder {
        static final LogManager instance = new LogManager();
    }

    /**
     * Starts the timer that sends the saved logs again.
     */
    public synchronized void makeLogTimer() {
        // The synchronized null check means repeated calls start only one timer.
        if (logTimer != null) {
            return;
        }

        // The true flag makes the timer thread a daemon, so it does not hold the JVM open by
        // itself.
        logTimer = new Timer("ZalvovanS.LogTimer", true);
        logTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only queues the resend, which keeps it in order with new logs
                // on LogThread.
                LogThread.getInstance().put(new Runnable() {
                    @Override
                    public void run() {
                        sendSavedGameLogData();
                    }
                });
            }
        }, LOG_TIMER_PERIOD_MILLIS, LOG_TIMER_PERIOD_MILLIS);
    }

    public void addGameLogData(final JSONObject logData) {
        LogThread.getInstance().put(new Runnable() {
            @Override
            public void run() {
                // The required fields are merged when the task runs on LogThread, not when
                // addGameLogData is called.
                sendGameLogData(withRequiredLog(logData));
            }
        });
    }

    public void saveGameLogData(Context context, JSONObject logData) {
        try {
            // Any failure while adding to the QueueFile is only printed, so that log is dropped.
            QueueFile.getInstance().add(withRequiredLog(logData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendGameLogData(final JSONObject logData) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        String logUrl = SessionImpl.getInstance().getUrl("logUrl");
        // An empty or null logUrl means there is no log server yet, so the log is saved for the
        // timer instead of sent.
        if (TextUtils.isEmpty(logUrl)) {
            Log.v(TAG, "logUrl is not ready. save log");
            saveGameLogData(context, logData);
            return;
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(logUrl, "POST");
        // The callback can run after this method returns, which is why context is captured as
        // final. On failure the already-merged log is saved again.
        httpAsyncTask.execute(logData, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (!result.isSuccess()) {
                    Log.w(TAG, "send log fail. save log : " + result);
                    saveGameLogData(context, logData);
                }
            }
        });
    }

    /**
     * The required log's elements (player, device, time, log key) as they are now, with the log's own fields kept.
     */
    private JSONObject withRequiredLog(JSONObject logData) {
        // Starts from a fresh copy of the required fields and puts the log's keys over it, so a
        // key present in both keeps the log's value. A log merged twice, as on a re-save,
        // therefore keeps its first values.
        JSONObject log = RequiredLog.getInstance().getRequiredLogJSONCopy();
        try {
            for (Iterator<String> keys = logData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                log.put(key, logData.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return log;
    }

    private void sendSavedGameLogData() {
        // Without logUrl every send would only save again, so the whole pass is skipped.
        if (TextUtils.isEmpty(SessionImpl.getInstance().getUrl("logUrl"))) {
            return;
        }

        QueueFile queueFile = QueueFile.getInstance();
        int count = queueFile.size();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject logData = queueFile.peek();
                if (logData != null) {
                    sendGameLogData(logData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The one thread that builds and queues logs, in order.
     */
    public static class LogThread {
        /**
         * A single-thread executor runs the tasks one at a time, in the order put was called.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        private LogThread() {
        }

        public static LogThread getInstance() {
            return LogThreadHolder.instance;
        }

        private static class LogThreadHolder {
            static final LogThread instance = new LogThread();
        }

        public void put(Runnable task) {
            executor.execute(task);
        }
    }
}
