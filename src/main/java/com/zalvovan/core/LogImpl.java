/*
 * Sends game and platform log records and keeps a local trace log. Each send packs the record into
 * a JSON string inside a Bundle and passes it through Transfer to the "Log" receiver. When
 * Transfer.send returns anything but 0, the record gets a game code and is handed to LogManager to
 * keep. Game logs also notify the registered ILogEvent listeners first. Trace lines are
 * timestamped by addTraceLog and appended to a file in the app's files directory, which
 * readTraceLog returns whole and an empty write deletes.
 */
package com.zalvovan.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.log.LogManager;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogImpl {

    private static final String TAG = LogImpl.class.getSimpleName();

    /**
     * File name inside context.getFilesDir(); writeTraceLog, readTraceLog and deletion all use
     * this one file.
     */
    private final String TRACE_LOG_FILE_NAME = "traceLog";

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Listeners called by sendGameLog only; the platform log methods don't notify them.
     */
    private List<ILogEvent> logEvents = new ArrayList<>();

    private LogImpl() {
    }

    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }

    public void addLogEvent(ILogEvent logEvent) {
        this.logEvents.add(logEvent);
    }

    /**
     * A null map becomes an empty one, and an empty pcSeq becomes "0", so the listeners and the
     * JSON always get non-null values.
     */
    public void sendGameLog(int I_LogId, int I_LogDetailId, String I_PCSeq, Map<String, Object> des) {
        if (null == des) {
            des = new HashMap<String, Object>();
        }

        if (TextUtils.isEmpty(I_PCSeq)) {
            I_PCSeq = "0";
            Log.w(TAG, "pcSeq is null or empty string. set '0'");
        }

        // Listeners run before the transfer is attempted, whatever its outcome, and receive the
        // raw map rather than the JSON.
        for (ILogEvent logEvent : logEvents) {
            logEvent.onLog(I_LogId, I_LogDetailId, des);
        }

        JSONObject object = new JSONObject();

        try {
            object.put("I_LogId", I_LogId);
            object.put("I_LogDetailId", I_LogDetailId);
            object.put("I_PCSeq", I_PCSeq);
            object.put("I_LogDes", Utils.toJSON(des));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle params = new Bundle();
        // The payload is serialized here, before I_GameCode could be added, so the transferred
        // message never carries a game code; only the fallback record does.
        params.putString("logDataJSON", object.toString());

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = "Core";
        message.receiver = "Log";
        message.action = "log/send/game";
        message.requestParams = params;

        // A nonzero result from Transfer.send sends the record to LogManager.addGameLogData,
        // tagged with the configured game code as resolved by ConfigurationImpl.
        if(Transfer.send(message) != 0) {

            try {
                object.put("I_GameCode", ConfigurationImpl.getInstance().getGameCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogManager.getInstance().addGameLogData(object);
        }
    }

    /**
     * Same flow as sendGameLog, except that there are no listeners, the pcSeq is always "0", and
     * the fallback record gets a fixed game code literal.
     */
    public void sendPlatformLog(int I_LogId, int I_LogDetailId, Map<String, Object> des) {
        if (null == des) {
            des = new HashMap<String, Object>();
        }

        JSONObject object = new JSONObject();

        try {
            object.put("I_LogId", I_LogId);
            object.put("I_LogDetailId", I_LogDetailId);
            object.put("I_PCSeq", "0");
            object.put("I_LogDes", Utils.toJSON(des));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle params = new Bundle();
        params.putString("logDataJSON", object.toString());

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = "Core";
        message.receiver = "Log";
        message.action = "log/send/platform";
        message.requestParams = params;

        if(Transfer.send(message) != 0) {

            try {
                object.put("I_GameCode", "netmarbles");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogManager.getInstance().addGameLogData(object);
        }
    }

    /**
     * 플랫폼 로그 전송 함수. 전송에 실패하면 LogManager를 통해 로그 데이터를 저장함.
     */
    public void savePlatformLog(Context context, int logId, int logDetailId, Map<String, Object> des) {
        if (null == des) {
            des = new HashMap<>();
        }

        JSONObject object = new JSONObject();

        try {
            object.put("I_LogId", logId);
            object.put("I_LogDetailId", logDetailId);
            object.put("I_PCSeq", "0");
            object.put("I_LogDes", Utils.toJSON(des));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle params = new Bundle();
        params.putString("logDataJSON", object.toString());

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = "Core";
        message.receiver = "Log";
        message.action = "log/send/platform";
        message.requestParams = params;

        if(Transfer.send(message) != 0) {

            try {
                object.put("I_GameCode", "netmarbles");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Differs from sendPlatformLog only in the fallback: the record goes to
            // saveGameLogData with the caller's context.
            LogManager.getInstance().saveGameLogData(context, object);
        }
    }

    /**
     * Synchronized so that the shared SimpleDateFormat, which is not thread-safe, and the appends
     * made through this path run one at a time. Each entry starts with a blank line and an
     * HH:mm:ss time, for example "\n\n14:03:27 message".
     */
    public synchronized void addTraceLog(String traceLog) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context) {
            android.util.Log.w("TraceLog", "context is null");
            return;
        }

        Date date = new Date();
        this.writeTraceLog(context, new StringBuffer().append("\n\n").append(simpleDateFormat.format(date)).append(" ").append(traceLog).toString());
    }

    public void writeTraceLog(Context context, String traceLog) {
        File file = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);

        // An empty or null string clears the trace log by deleting the file instead of writing.
        if (TextUtils.isEmpty(traceLog)) {
            if (file.exists()) {
                file.delete();
            }

            return;
        }

        FileOutputStream fos = null;
        try {
            // Opens in append mode, so entries build up across calls until a clear; the text is
            // written as UTF-8.
            fos = new FileOutputStream(file, true);
            fos.write(traceLog.getBytes("UTF-8"));
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
     }

    /**
     * Returns null when the file doesn't exist or reading fails. Otherwise it returns the whole
     * file, decoded as UTF-8, from a buffer sized to the file's length.
     */
    public String readTraceLog(Context context) {
        String result = null;
        File file = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);

        if (!file.exists()) {
            Log.v(TRACE_LOG_FILE_NAME, "traceLog is not exits");
            return result;
        }

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            fis.close();

            result = new String(data, "UTF-8");
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getCallingClassInfo() {
        // Frame 0 is this method and frame 1 is its caller, so frame 2 is the code that called
        // that caller. The result has the form " [MainActivity.onCreate() : 42]", with the package
        // stripped from the class name.
        final StackTraceElement[] ste = new Throwable().fillInStackTrace().getStackTrace();

        if (3 > ste.length) {
            return " [unknown]";
        }

        String strClassName = ste[2].getClassName();
        return " [" + strClassName.substring(strClassName.lastIndexOf('.') + 1) +
                "." + ste[2].getMethodName() + "() : " + ste[2].getLineNumber() + "]";
    }

}
