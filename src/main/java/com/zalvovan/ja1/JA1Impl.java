/*
 * Singleton request plug-in that hands a player's account over through a transfer code and a
 * password. generateCode makes a random code, and registCode stores it with a password for the
 * current player, while requestRegisteredCode reads back the code already stored. verifyCode
 * checks a code and password and returns the server's resultData, and loadPlayerID takes over the
 * player that the code names and resets the session to it. Every request checks its inputs locally
 * in a fixed order and answers the listener at once on the first failure, without any network
 * call. makeResult turns server answers into Results, and onCreatedSession reports a new plug-in
 * version once.
 */
package com.zalvovan.ja1;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.JA1;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.JA1SessionBinder;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.util.Utils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 계정정보 이전 (moving an account to another device by a code and a password)
 * */
public class JA1Impl implements IRequest {
    private static final String TAG = JA1Impl.class.getName();
    private static final String VERSION = "1.0.0.4000";

    // characters a code may hold; generateCode draws from them
    private static final String CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    // auth server resultCode
    private static final int SERVER_SUCCESS = 200;
    /**
     * 404, 409 and 410 get their own JA1 result codes in makeResult. Every other value except 200
     * becomes a generic server error.
     */
    private static final int SERVER_NOT_FOUND = 404;
    private static final int SERVER_DUPLICATE = 409;
    private static final int SERVER_MOVED = 410;

    /**
     * A cryptographically strong generator, and one instance serves every generateCode call.
     */
    private final SecureRandom random = new SecureRandom();

    private JA1Impl() {
        android.util.Log.i(TAG, String.format("[Plug-in Version] JA1 : %s", VERSION));
    }

    public static JA1Impl getInstance() {
        return JA1ImplHolder.instance;
    }

    private static class JA1ImplHolder {
        static final JA1Impl instance = new JA1Impl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onCreatedSession() {
        // Runs on each session creation, but the version log is sent only when the stored version
        // differs.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            JA1Log.sendNewVersion("JA1", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int state) {
    }

    public String generateCode() {
        // Each position is drawn uniformly from the 36 characters, so a generated code passes
        // checkCode while the configured length stays the same. With a length of 8 there are 36^8,
        // about 2.8 trillion, possible codes, and a length of 0 or less gives an empty string.
        int codeLength = JA1Configuration.getCodeLength();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
        }
        return code.toString();
    }

    public void requestRegisteredCode(final JA1.OnGetCodeListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        // Only the game token is checked, because reading the registered code involves no code or
        // password.
        if (TextUtils.isEmpty(session.getGameToken())) {
            Log.e(TAG, "'gameToken' is null or empty");
            listener.onGetCode(new Result(196609, "'gameToken' is null or empty"), null);
            return;
        }

        JA1Network.getCode(JA1Configuration.getAuthUrl(), session.getGameToken(), session.getDeviceKey(),
                session.getPlayerID(), Configuration.getGameCode(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.v(TAG, "getCode response : " + response);
                JSONObject resultData = null;
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // makeResult turns the server's resultCode into the SDK result. resultData
                        // is read even on failure but used only on success.
                        result = makeResult(jsonResponse);
                        resultData = jsonResponse.optJSONObject("resultData");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                String code = null;
                if (result.isSuccess() && resultData != null) {
                    // A missing transferCode leaves code null, and null is then logged and
                    // returned as it is.
                    code = resultData.optString("transferCode", null);
                    JA1Log.getCode(code);
                }
                listener.onGetCode(result, code);
            }
        });
    }

    public void registCode(final String code, String password, final JA1.OnSetCodeListener listener) {
        // Validation checks the code, then the password, then the game token, and the listener
        // gets the first failure synchronously.
        Result checkResult = checkCodeAndPassword(code, password);
        if (checkResult != null) {
            listener.onSetCode(checkResult);
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        JA1Network.setCode(JA1Configuration.getAuthUrl(), session.getGameToken(), session.getDeviceKey(),
                session.getPlayerID(), Configuration.getGameCode(), code, password, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.v(TAG, "setCode response : " + response);
                if (result.isSuccess()) {
                    try {
                        result = makeResult(new JSONObject(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                // The code is logged only after the server has accepted it.
                if (result.isSuccess()) {
                    JA1Log.setCode(code);
                }
                listener.onSetCode(result);
            }
        });
    }

    public void verifyCode(final String code, String password, final JA1.OnVerifyListener listener) {
        Result checkResult = checkCodeAndPassword(code, password);
        if (checkResult != null) {
            listener.onVerify(checkResult, null);
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        JA1Network.verifyCode(JA1Configuration.getAuthUrl(), session.getGameToken(), session.getDeviceKey(),
                session.getPlayerID(), Configuration.getGameCode(), code, password, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.v(TAG, "verifyCode response : " + response);
                JSONObject resultData = null;
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        result = makeResult(jsonResponse);
                        resultData = jsonResponse.optJSONObject("resultData");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                // resultData reaches the listener only on success, and on any failure it is
                // dropped so callers get null. A missing targetPID or targetRegion is logged as an
                // empty string, and a missing seq as 0.
                if (result.isSuccess() && resultData != null) {
                    JA1Log.verifyCode(code, resultData.optString("targetPID"), resultData.optLong("seq"),
                            resultData.optString("targetRegion"));
                } else {
                    resultData = null;
                }
                listener.onVerify(result, resultData);
            }
        });
    }

    public void loadPlayerID(final int actionType, String code, final long seq, final JA1.OnLoadListener listener) {
        // Loading needs no password. Only the code is checked, and then the game token.
        Result checkResult = checkCode(code);
        if (checkResult == null) {
            checkResult = checkGameToken();
        }
        if (checkResult != null) {
            listener.onLoad(checkResult);
            return;
        }

        final Context context = ActivityManager.getInstance().getApplicationContext();
        SessionImpl session = SessionImpl.getInstance();
        // actionType is sent as its decimal string, together with the caller's seq and the
        // device's Android ID.
        JA1Network.loadPlayerId(JA1Configuration.getAuthUrl(), session.getGameToken(), session.getDeviceKey(),
                session.getPlayerID(), Configuration.getGameCode(), String.valueOf(actionType), seq, code,
                Utils.getAndroidID(context), JA1Configuration.getCodeType(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.v(TAG, "loadPlayerId response : " + response);
                String playerId = null;
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        result = makeResult(jsonResponse);
                        JSONObject resultData = jsonResponse.optJSONObject("resultData");
                        // A missing resultData or playerId leaves playerId null, and the success
                        // branch below turns that into a failure.
                        playerId = resultData != null ? resultData.optString("playerId", null) : null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                if (result.isSuccess()) {
                    if (TextUtils.isEmpty(playerId)) {
                        result = new Result(65538, "playerId is null or empty");
                    } else {
                        JA1Log.loadPlayerID(actionType, playerId, seq);
                        // The session is reset to the loaded player before the listener hears of
                        // the success.
                        JA1SessionBinder.resetSession(context, playerId);
                    }
                }
                listener.onLoad(result);
            }
        });
    }

    private Result checkCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return error(JA1.INVALID_CODE_PARAM, "'code' is null or empty");
        }

        // Length is checked before the characters, so a code of the wrong length reports
        // INVALID_CODE_LENGTH even if it also holds unusable characters.
        if (code.length() != JA1Configuration.getCodeLength()) {
            return error(JA1.INVALID_CODE_LENGTH, "'code' length must be " + JA1Configuration.getCodeLength());
        }

        for (int i = 0; i < code.length(); i++) {
            // Only uppercase letters and digits are allowed, so a code with a lowercase letter
            // fails at the first such character.
            if (CODE_CHARACTERS.indexOf(code.charAt(i)) < 0) {
                return error(JA1.INVALID_CODE_UNUSABLE_CHAR, "'code' has an unusable character : " + code.charAt(i));
            }
        }
        return null;
    }

    private Result checkCodeAndPassword(String code, String password) {
        Result result = checkCode(code);
        if (result != null) {
            return result;
        }

        if (TextUtils.isEmpty(password)) {
            return error(JA1.INVALID_PASSWORD_PARAM, "'password' is null or empty");
        }

        // Only a minimum length is enforced, and the password's characters are not restricted.
        if (password.length() < JA1Configuration.getPasswordMinLength()) {
            return error(JA1.INVALID_PASSWORD_LENGTH, "'password' must be at least " + JA1Configuration.getPasswordMinLength() + " characters");
        }
        // The game token is checked last, so input errors are reported even when no session is
        // signed in.
        return checkGameToken();
    }

    private Result checkGameToken() {
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.e(TAG, "'gameToken' is null or empty");
            return new Result(196609, "'gameToken' is null or empty");
        }
        return null;
    }

    private Result error(int code, String message) {
        Log.e(TAG, message);
        return new Result(code, message);
    }

    // auth server answer {"resultCode":200,"resultMessage":"...","resultData":{...}}
    private Result makeResult(JSONObject jsonResponse) {
        // A missing or non-numeric resultCode reads as -1. It then falls to the default branch as
        // a generic server error that carries -1.
        int resultCode = jsonResponse.optInt("resultCode", -1);
        String resultMessage = jsonResponse.optString("resultMessage");
        switch (resultCode) {
            case SERVER_SUCCESS:
                return new Result(0, "Success");
            case SERVER_NOT_FOUND:
                return new Result(JA1.NOT_FOUND_CODE, resultCode, resultMessage);
            case SERVER_DUPLICATE:
                return new Result(JA1.DUPLICATE_CODE, resultCode, resultMessage);
            case SERVER_MOVED:
                return new Result(JA1.MOVED_OTHER_DEVICE, resultCode, resultMessage);
            default:
                Log.w(TAG, "JA1 server error(" + resultCode + ") : " + resultMessage);
                return new Result(65538, resultCode, resultMessage);
        }
    }

    boolean isNewVersion(Context context) {
        String currentVersion = JA1DataManager.getVersion(context);

        // This is true once per version change, because the new version is stored at the same
        // moment.
        if (!currentVersion.equals(VERSION)) {
            JA1DataManager.setVersion(context, VERSION);
            return true;
        } else {
            return false;
        }
    }
}
