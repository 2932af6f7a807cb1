/*
 * Static front end over the JA1Impl singleton for a code-and-password scheme: fetching the
 * registered code, registering a code, generating one, verifying one and loading a player id. Each
 * asynchronous call wraps the caller's listener so the result is first logged through Log and then
 * posted to the main Looper, where a null listener is skipped. Unlike GooglePlus, no Activity is
 * needed, because delivery goes through the main Looper.
 */
package com.zalvovan;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.ja1.JA1Impl;

import org.json.JSONObject;

public class JA1 {
    private static final String TAG = JA1.class.getSimpleName();

    public static final int NOT_FOUND_CODE = 524289;
    public static final int INVALID_CODE_LENGTH = 524291;
    public static final int INVALID_CODE_PARAM = 524290;
    public static final int INVALID_CODE_UNUSABLE_CHAR = 524292;
    public static final int INVALID_PASSWORD_PARAM = 524293;
    public static final int INVALID_PASSWORD_LENGTH = 524294;

    public static final int MOVED_OTHER_DEVICE = 524295;
    public static final int DUPLICATE_CODE = 524296;

    /**
     * Distinct bit values 1 and 2; the shown code passes actionType through to the implementation
     * unchanged without checking it.
     */
    public static final int LOAD_TYPE_MOVE = 0x1;
    public static final int LOAD_TYPE_COPY = 0x2;

    public interface OnGetCodeListener {
        void onGetCode(Result result, String code);
    }

    public static void requestRegisteredCode(final OnGetCodeListener onGetCodeListener) {
        String parameter = new StringBuilder()
                .append("Parameters").append("\n")
                .append("listener : "+onGetCodeListener)
                .toString();
        Log.APICalled("void JA1.requestRegisteredCode()", parameter);
        Log.d(TAG, parameter);

        OnGetCodeListener callback = new OnGetCodeListener() {
            @Override
            public void onGetCode(Result result, String code) {
                String returnStr = new StringBuilder()
                        .append(result).append("\n")
                        .append("code : "+code)
                        .toString();

                Log.d(TAG, "requestRegisteredCode_callback " + returnStr);
                Log.APICallback("void JA1.requestRegisteredCode()", returnStr);

                // A Handler on the main Looper is built per callback, so the listener runs on the
                // main thread later, whatever thread the implementation calls back on.
                final Handler callbackHandler = new Handler(Looper.getMainLooper());

                final Result resultFinal = result;
                final String codeFinal = code;

                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check sits inside the posted Runnable, so the result is logged
                        // even when no listener was supplied.
                        if (onGetCodeListener == null) {
                            return;
                        }

                        onGetCodeListener.onGetCode(resultFinal, codeFinal);
                    }
                });
            }
        };
        JA1Impl.getInstance().requestRegisteredCode(callback);
    }

    public interface OnSetCodeListener {
        void onSetCode(Result result);
    }

    public static void registCode(final String code, final String password, final OnSetCodeListener onSetCodeListener) {
        // Only the listener goes into the logged parameters, so the code and password passed in
        // are not written to the log.
        String parameter = new StringBuilder()
                .append("Parameters").append("\n")
                .append("listener : "+onSetCodeListener)
                .toString();
        Log.APICalled("void JA1.registCode()", parameter);
        Log.d(TAG, parameter);

        OnSetCodeListener callback = new OnSetCodeListener() {
            @Override
            public void onSetCode(Result result) {
                // result.toString() is called directly, so this wrapper needs a non-null result;
                // requestRegisteredCode instead appends through StringBuilder, where null prints
                // as null.
                String returnStr = result.toString();

                Log.d(TAG, "registCode_callback " + returnStr);
                Log.APICallback("void JA1.registCode()", returnStr);

                final Handler callbackHandler = new Handler(Looper.getMainLooper());

                final Result resultFinal = result;

                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onSetCodeListener == null) {
                            return;
                        }

                        onSetCodeListener.onSetCode(resultFinal);
                    }
                });
            }
        };
        JA1Impl.getInstance().registCode(code, password, callback);
    }

    /**
     * Synchronous and unlogged, unlike the other calls; the implementation's value is returned
     * directly on the calling thread.
     */
    public static String generateCode() {
        return JA1Impl.getInstance().generateCode();
    }

    public interface OnVerifyListener {
        void onVerify(Result result, JSONObject jsonObject);
    }

    public static void verifyCode(final String code, final String password, final OnVerifyListener onVerifyListener) {
        String parameter = new StringBuilder()
                .append("Parameters").append("\n")
                .append("listener : "+onVerifyListener)
                .toString();
        Log.APICalled("void JA1.verifyCode()", parameter);
        Log.d(TAG, parameter);

        OnVerifyListener callback = new OnVerifyListener() {
            @Override
            public void onVerify(Result result, JSONObject verifyData) {
                // Only the result is logged; the verify JSON reaches the listener but is never
                // written to the log.
                String returnStr = result.toString();

                Log.d(TAG, "verifyCode_callback " + returnStr);
                Log.APICallback("void JA1.verifyCode()", returnStr);

                final Handler callbackHandler = new Handler(Looper.getMainLooper());

                final Result resultFinal = result;
                final JSONObject verifyDataFinal = verifyData;

                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onVerifyListener == null) {
                            return;
                        }

                        onVerifyListener.onVerify(resultFinal, verifyDataFinal);
                    }
                });
            }
        };
        JA1Impl.getInstance().verifyCode(code, password, callback);
    }

    public interface OnLoadListener {
        void onLoad(Result result);
    }

    /**
     * actionType, code and playerID are forwarded unchanged, and none of them is logged.
     */
    public static void loadPlayerID(final int actionType, final String code, final long playerID, final OnLoadListener onLoadListener) {
        String parameter = new StringBuilder()
                .append("Parameters").append("\n")
                .append("listener : "+onLoadListener)
                .toString();
        Log.APICalled("void JA1.loadPlayerID()", parameter);
        Log.d(TAG, parameter);

        OnLoadListener callback = new OnLoadListener() {
            @Override
            public void onLoad(Result result) {
                String returnStr = result.toString();

                Log.d(TAG, "loadPlayerID_callback " + returnStr);
                Log.APICallback("void JA1.loadPlayerID()", returnStr);

                final Handler callbackHandler = new Handler(Looper.getMainLooper());

                final Result resultFinal = result;

                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onLoadListener == null) {
                            return;
                        }

                        onLoadListener.onLoad(resultFinal);
                    }
                });
            }
        };
        JA1Impl.getInstance().loadPlayerID(actionType, code, playerID, callback);
    }
}
