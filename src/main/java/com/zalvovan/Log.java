/*
 * Wraps android.util.Log and mirrors API and HTTP events into a trace log kept by the LogImpl
 * singleton. The level methods append LogImpl's calling-class info to each message. e always
 * prints, while w, i, d and v print only when Configuration.getUseLog() is true. The three API
 * methods always print at info level under one fixed tag and add a trace entry when useTraceLog is
 * set. The Http methods print and trace only when getUseLog() is true, so HTTP tracing needs both
 * flags.
 */
package com.zalvovan;

import com.zalvovan.core.LogImpl;

import java.util.Map;

public class Log {
    private static final String TAG = Log.class.getCanonicalName();

    private static final String API = "ZalvovanS API";
    /**
     * true이면 API, Http (Request, Response) log를 TraceLog로 쌓아 놓음
     */
    public static boolean useTraceLog = false;

    /**
     * All four arguments are logged before delegating, with logDataMap printed through its
     * toString.
     */
    public static void sendGameLog(final int logID, final int detailID, final String pcSeq, final Map<String, Object> logDataMap) {
        String parameter = new StringBuilder()
                .append("Parameters").append("\n")
                .append("logID : "+logID).append("\n")
                .append("detailID : "+detailID).append("\n")
                .append("pcSeq : "+pcSeq).append("\n")
                .append("logDataMap : "+logDataMap)
                .toString();
        Log.APICalled("Log.sendGameLog()", parameter);
        Log.d(TAG, parameter);

        LogImpl.getInstance().sendGameLog( logID, detailID, pcSeq, logDataMap);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message+LogImpl.getInstance().getCallingClassInfo());
    }

    public static void w(String tag, String message) {
        if(Configuration.getUseLog())
            android.util.Log.w(tag, message+LogImpl.getInstance().getCallingClassInfo());
    }

    public static void i(String tag, String message) {
        if(Configuration.getUseLog())
            android.util.Log.i(tag, message+LogImpl.getInstance().getCallingClassInfo());
    }

    public static void d(String tag, String message) {
        if(Configuration.getUseLog())
            android.util.Log.d(tag, message+LogImpl.getInstance().getCallingClassInfo());
    }

    public static void v(String tag, String message) {
        if(Configuration.getUseLog())
            android.util.Log.v(tag, message+LogImpl.getInstance().getCallingClassInfo());
    }

    private static String getHttpStartString(int requestID, String name, String url, Object header, Object params) {
        String str = String.format("[%d] <Request-%s> %s\n======= Http Headers =======\n%s\n======= Http Params =======\n%s",
                requestID, name, url, header, params);

        return str;
    }

    private static String getHttpEndSuccessString(int requestID, String name, String url, String responseDate) {
        String str = String.format("[%d] <Response-%s> %s\nResponseData : %s",
                requestID, name, url, responseDate);

        return str;
    }

    private static String getHttpEndFailString(int requestID, String name, String url, String error) {
        String str = String.format("[%d] <Response-%s> %s\nerror : %s",
                requestID, name, url, error);

        return str;
    }

    private static String getAPIString(String name, String message) {
        // %-25s pads the name on the right to 25 characters and %10s right-aligns the status in
        // 10, e.g. called gets four leading spaces, so the columns line up across calls.
        String str = String.format("[API] ===  %-25s %10s  ===", name, message);
        return str;
    }

    /**
     * useTraceLog is checked on every call, so changing it takes effect for the next entry.
     */
    private static void addTraceLog(String str) {
        if (useTraceLog == true) {
            LogImpl.getInstance().addTraceLog(str);
        }
    }


    public static void APICalled(String apiName, String msg) {
        String str = getAPIString(apiName, "called");
        android.util.Log.i(Log.API, str);

        // A null or empty msg adds only the header line; otherwise msg follows on a new line
        // within the same trace entry.
        if (msg == null || msg.isEmpty()) {
            addTraceLog(str);
        }
        else {
            addTraceLog(str + "\n" + msg);
        }
    }

    public static void APIReturn(String apiName, String msg) {
        String str = getAPIString(apiName, "return");
        android.util.Log.i(Log.API, str);

        if (msg == null || msg.isEmpty()) {
            addTraceLog(str);
        }
        else {
            addTraceLog(str + "\n" + msg);
        }
    }

    public static void APICallback(String apiName, String msg) {
        String str = getAPIString(apiName, "callback");
        android.util.Log.i(Log.API, str);

        if (msg == null || msg.isEmpty()) {
            addTraceLog(str);
        }
        else {
            addTraceLog(str + "\n" + msg);
        }
    }

    public static void HttpStart(int requestID, String name, String url, Object header, Object params) {
        if(Configuration.getUseLog()) {
            String str = getHttpStartString(requestID, name, url, header, params);
            // The request id appears both in brackets in the text and at the end of the tag, so a
            // request's start and end lines share a tag, e.g. id 7 ends in -Http-7.
            android.util.Log.d("ZalvovanS-Http-" + requestID, str);
            addTraceLog(str);
        }
    }

    public static void HttpEndSuccess(int requestID, String name, String url, String response) {
        if(Configuration.getUseLog()) {
            String str = getHttpEndSuccessString(requestID, name, url, response);
            android.util.Log.d("ZalvovanS-Http-" + requestID, str);
            addTraceLog(str);
        }
    }

    public static void HttpEndFail(int requestID, String name, String url, String error) {
        if(Configuration.getUseLog()) {
            String str = getHttpEndFailString(requestID, name, url, error);
            // Failures print at warn level rather than debug, but still only when getUseLog() is
            // true.
            android.util.Log.w("ZalvovanS-Http-" + requestID, str);
            addTraceLog(str);
        }
    }

}
