/*
 * Provides the Facebook sign-in channel as an IChannel, with the actual Facebook work done by a
 * Unity game object. signIn, autoSignIn and signOut store the caller's listener in a field and
 * send a message to that object. Unity then calls back onSignIn, onAutoSignIn or onSignOut with a
 * JSON string; these save or clear the stored channel user ID and token, complete the pending
 * listener and set it to null. setChannel and requestProfiles instead call the auth server through
 * ChannelNetwork, and requestProfiles returns its result to Unity by handler number.
 */
package com.zalvovan.unity.facebook;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.unity.NMGMessage;
import com.zalvovan.unity.NMGUnityPlayer;
import com.zalvovan.util.Utils;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl implements IChannel {

    private static final String TAG = FacebookImpl.class.getCanonicalName();
    /**
     * Name of the Unity GameObject that UnitySendMessage targets for initialize, sign-in and
     * sign-out requests.
     */
    private static final String OBJECT_NAME = "NMFBGameObject";

    /**
     * Logged by the constructor and compared with the stored version in isNewVersion to decide
     * whether a version report is sent.
     */
    public static final String VERSION = "1.2.0.4000.1";

    /**
     * Each pending-request listener is set by its request method and used once by the matching
     * Unity callback; only one request of each kind can be pending, so a second call replaces the
     * first listener.
     */
    private Session.ConnectToChannelListener connectToChannelListener;
    private Session.DisconnectFromChannelListener disconnectFromChannelListener;
    private Session.ChannelSignInListener channelSignInListener;

    private FacebookImpl() {
        android.util.Log.i(TAG, "[Plug-in Version] FacebookUnity : " + VERSION);
    }

    public static FacebookImpl getInstance() {
        return FacebookImplHolder.instance;
    }

    /**
     * Holder idiom: the single instance is created by class initialization on the first
     * getInstance call.
     */
    private static class FacebookImplHolder {
        static final FacebookImpl instance = new FacebookImpl();
    }

    @Override
    public void initialize() {
        // Setup is left entirely to the Unity object; no Java-side state is prepared here.
        UnityPlayer.UnitySendMessage(OBJECT_NAME, "Initialize", "");
    }

    /**
     * None of the lifecycle hooks below do anything, since this class keeps no Activity or intent
     * state of its own.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        //do nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //do nothing
    }

    @Override
    public void onResume() {
        //do nothing
    }

    @Override
    public void onPause() {
        //do nothing
    }

    @Override
    public void onStop() {
        //do nothing
    }

    @Override
    public void onDestroy() {
        //do nothing
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
        //do nothing
    }

    /**
     * Expects a JSON object with "result" holding domain, code and message, plus "userID" and
     * "token" when code is 0. Any missing field throws JSONException and fails the pending
     * listener with error 196613.
     */
    public void onSignIn(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject jsonResult = root.getJSONObject("result");
            String domain = jsonResult.getString("domain");
            int code = jsonResult.getInt("code");
            String message = jsonResult.getString("message");

            if (code == 0) {
                String userID = root.getString("userID");
                String token = root.getString("token");

                // The ID and token are stored before the player lookup; setChannel later reads
                // this token back as channelAccessToken.
                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), userID);
                ChannelDataManager.setChannelToken(context, getName(), token);

                if (connectToChannelListener != null) {
                    ChannelManager cm = ChannelManager.getInstance();
                    // On success the listener is not called here: ChannelManager finishes it after
                    // looking up players for this channel ID.
                    cm.requestPlayerInfoByChannelID(getName(), userID, connectToChannelListener);
                    connectToChannelListener = null;
                } else {
                    // If no request is pending, the ID and token are still stored but nobody is
                    // notified.
                    Log.e(TAG, "connectToChannelListener is null");
                }
            } else {
                if (connectToChannelListener != null) {
                    Result result = new Result(domain, code, message);
                    // A failure reported by Unity is passed on with Unity's own domain, code and
                    // message and an empty player list.
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                    connectToChannelListener = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (connectToChannelListener != null) {
                // This also covers a success reply that lacks userID or token, because getString
                // throws before the listener is used.
                Result result = new Result(196613, e.getMessage());
                connectToChannelListener.onConnect(result, new ArrayList<>());
                connectToChannelListener = null;
            }
        }
    }

    @Override
    public void signIn(Session.ConnectToChannelListener listener) {
        // isNewVersion also writes the stored version, so the report goes out once per version
        // change. When there is no Activity, short-circuiting skips that write, and the report
        // waits for a later signIn.
        if (ActivityManager.getInstance().getActivity() != null
                && isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            ConfigurationImpl configuration = ConfigurationImpl.getInstance();
            FacebookLog.sendNewVersion("FacebookUnity", VERSION, configuration.getGameCode());
        }

        // A listener that is still pending here is overwritten and is never called.
        this.connectToChannelListener = listener;

        UnityPlayer.UnitySendMessage(OBJECT_NAME, "SignIn", "");
    }

    /**
     * Unlike onSignIn, there is no player lookup: on both success and failure the listener gets
     * Unity's result directly, together with this channel's name.
     */
    public void onAutoSignIn(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject jsonResult = root.getJSONObject("result");
            String domain = jsonResult.getString("domain");
            int code = jsonResult.getInt("code");
            String message = jsonResult.getString("message");

            if (code == 0) {
                String userID = root.getString("userID");
                String token = root.getString("token");

                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), userID);
                ChannelDataManager.setChannelToken(context, getName(), token);
            }

            if (channelSignInListener != null) {
                Result result = new Result(domain, code, message);
                channelSignInListener.onChannelSignIn(result, getName());
                channelSignInListener = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (channelSignInListener != null) {
                Result result = new Result(196613, e.getMessage());
                channelSignInListener.onChannelSignIn(result, getName());
                channelSignInListener = null;
            }
        }
    }

    @Override
    public void autoSignIn(Session.ChannelSignInListener listener) {
        this.channelSignInListener = listener;

        UnityPlayer.UnitySendMessage(OBJECT_NAME, "AutoSignIn", "");
    }

    public void onSignOut(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject resultJSON = root.getJSONObject("result");
            String domain = resultJSON.getString("domain");
            int code = resultJSON.getInt("code");
            String message = resultJSON.getString("message");

            // The stored ID and token are cleared only on code 0; after a failed sign-out they
            // stay in place.
            if (code == 0) {
                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);
            }

            if (disconnectFromChannelListener != null) {
                Result result = new Result(domain, code, message);
                disconnectFromChannelListener.onDisconnect(result);
                disconnectFromChannelListener = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (disconnectFromChannelListener != null) {
                Result result = new Result(196613, e.getMessage());
                disconnectFromChannelListener.onDisconnect(result);
                disconnectFromChannelListener = null;
            }
        }
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener listener) {
        this.disconnectFromChannelListener = listener;

        UnityPlayer.UnitySendMessage(OBJECT_NAME, "SignOut", "");
    }

    @Override
    public void setChannel(final String nickname, final String characterID, final String option, final Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        // The token saved by onSignIn or onAutoSignIn is sent as channelAccessToken.
        String channelAccessToken = ChannelDataManager.getChannelToken(context, getName());

        Map<String, String> setting = new HashMap<>();
        setting.put("channelAccessToken", channelAccessToken);

        HttpAsyncTask.HttpAsyncTaskListener mobileauthListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String dataReceived) {
                // A transport failure reaches the listener unchanged. After a successful
                // transport, the body decides the outcome: resultCode 200 gives Result(0,
                // "Success"); any other value gives 65538, with the server's codes in the message;
                // a body that cannot be parsed gives 196613. The listener is called once in each
                // case, always with an empty list.
                if (result.isSuccess()) {
                    try {
                        JSONObject jObj = new JSONObject(dataReceived);
                        int resultCode = jObj.getInt("resultCode");
                        String resultMessage = jObj.getString("resultMessage");
                        int errorCode = jObj.getInt("errorCode");

                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            result = new Result(65538, "Acme Auth Server" +
                                    " errorCode : " + errorCode +
                                    ", resultCode : " + resultCode +
                                    ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }
                listener.onConnect(result, new ArrayList<>());
            }
        };

        // This URL has no fallback, unlike the one in requestProfiles.
        String mobileauthUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();

        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String udid = Utils.getAndroidID(context);
        String channelCode = getCode();

        ChannelNetwork.setChannel(setting, mobileauthUrl, channelCode,
                option, gameCode, nickname, deviceKey, characterID, udid,
                mobileauthListener);
    }

    /**
     * Resolves the player IDs for this channel and reports a profile-ID-to-player-ID JSON object
     * to Unity under handlerNum. An empty or unparsable profilesJson leaves profiles null, and
     * that null is passed to ChannelNetwork.
     */
    public void requestProfiles(String profilesJson, final int handlerNum) {
        Log.i(TAG, "requestProfiless (profilesJson: " + profilesJson + ")");

        List profiles = null;
        if (!TextUtils.isEmpty(profilesJson)) {
            try {
                profiles = Utils.toList(new JSONArray(profilesJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SessionImpl session = SessionImpl.getInstance();

        String mobileauthUrl = session.getUrl("authUrl");
        // A missing auth URL in the session is replaced by a built-in default instead of failing.
        if (TextUtils.isEmpty(mobileauthUrl)) {
            Log.w(TAG, "authUrl is null or empty. set https://mobileauth.example");
            mobileauthUrl = "https://mobileauth.example";
        }

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String dataReceived) {
                // handlerNum 0 suppresses every reply below, so the outcome is then discarded.
                if (result.isSuccess()) {
                    JSONArray jPlayers = null;
                    try {
                        JSONObject jobj = new JSONObject(dataReceived);

                        int resultCode = jobj.getInt("resultCode");
                        // resultCode comes from the response body, not from the HTTP status, and
                        // is checked against 200.
                        if (HttpURLConnection.HTTP_OK != resultCode) {
                            if (handlerNum != 0) {
                                Result errorResult = new Result(65538,
                                        "Result code : " + resultCode);
                                NMGMessage message = new NMGMessage(handlerNum, errorResult);
                                message.put("profiles", new JSONObject());
                                NMGUnityPlayer.sendMessage(message);
                            }

                            return;
                        }

                        JSONObject jData = jobj.getJSONObject("resultData");
                        jPlayers = jData.getJSONArray("players");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (handlerNum != 0) {
                            // This is reached by an unparsable body or by a missing resultData or
                            // players entry.
                            Result errorResult = new Result(196613, "No players data");
                            NMGMessage message = new NMGMessage(handlerNum, errorResult);
                            message.put("profiles", new JSONObject());
                            NMGUnityPlayer.sendMessage(message);
                        }

                        return;
                    }

                    // Non-object entries and players lacking either ID are skipped, and a repeated
                    // profile ID keeps the last player ID. For example,
                    // [{"playerId":"p1","facebookKey":"f1"},{"playerId":"p2"}] yields {"f1":"p1"}.
                    JSONObject jProfiles = new JSONObject();
                    for (int i = 0; i < jPlayers.length(); i++) {
                        JSONObject jPlayer = jPlayers.optJSONObject(i);
                        if (jPlayer == null) {
                            continue;
                        }

                        String playerID = jPlayer.optString("playerId", null);
                        String profileID = jPlayer.optString(getIdKey(), null);
                        if ((TextUtils.isEmpty(playerID)) || (TextUtils.isEmpty(profileID))) {
                            continue;
                        }

                        try {
                            jProfiles.put(profileID, playerID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (handlerNum != 0) {
                        Result result2 = new Result(0, "Success");
                        NMGMessage message = new NMGMessage(handlerNum, result2);
                        message.put("profiles", jProfiles);
                        NMGUnityPlayer.sendMessage(message);
                    }
                } else {
                    // A transport failure is forwarded with its own Result and an empty profiles
                    // object.
                    if (handlerNum != 0) {
                        NMGMessage message = new NMGMessage(handlerNum, result);
                        message.put("profiles", new JSONObject());
                        NMGUnityPlayer.sendMessage(message);
                    }
                }
            }
        };

        // The request is authorized with the session's current player ID and game token, so it
        // relies on an earlier game sign-in.
        ChannelNetwork.profiles(
                mobileauthUrl,
                session.getPlayerID(),
                getCode(),
                Configuration.getGameCode(),
                profiles,
                session.getGameToken(),
                httpAsyncTaskListener
        );
    }

    @Override
    public boolean checkConfiguration() {
        return true;
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public String getCode() {
        // Sent as the channel code in setChannel and requestProfiles.
        return "1";
    }

    @Override
    public String getIdKey() {
        // The player field that requestProfiles reads the profile ID from.
        return "facebookKey";
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public void print() {
    }

    /**
     * Returns true only when the stored version differs from VERSION, and stores VERSION at the
     * same time, so the next call returns false until VERSION changes again.
     */
    boolean isNewVersion(Context context) {
        String preVersion = FacebookDataManager.getVersion(context);
        if (!preVersion.equals(VERSION)) {
            FacebookDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }
}
