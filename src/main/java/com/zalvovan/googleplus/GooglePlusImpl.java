/*
 * Singleton Google Play Games plug-in that runs its flows over one GoogleAuth. authenticate maps
 * the Google games id to the signed-in player, signIn and autoSignIn connect Google as a sign-in
 * channel, and signOut clears that channel. Each sign-in flow stores its caller's listener in a
 * field and starts a Google sign-in tagged with a request code. The shared googleAuthListener uses
 * that code to choose which flow to finish, answers the stored listener and then nulls it. The
 * game's activity must forward onActivityResult here so GoogleAuth can complete the sign-in, and
 * setChannel sends the stored auth code to the auth server.
 */
package com.zalvovan.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalvovan.Configuration;
import com.zalvovan.GooglePlus;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play Games: signs the player in to Google (GoogleAuth), maps the Google games id to the game's player
 * ({authUrl}/google/mapping) and, as the channel "GooglePlus", links the Google account to the player.
 */
public class GooglePlusImpl implements IChannel {

    private static final String TAG = GooglePlusImpl.class.getCanonicalName();

    public static final String VERSION = "1.3.0.4300.1";

    // GoogleAuth request codes: what the Google sign-in was for
    private static final int REQUEST_AUTHENTICATE = 1;
    private static final int REQUEST_SIGN_IN = 2;
    private static final int REQUEST_AUTO_SIGN_IN = 3;

    /**
     * Created lazily by getGoogleAuth and replaced when the activity changes. It stays null until
     * the first Google sign-in or sign-out.
     */
    private GoogleAuth googleAuth;

    /**
     * One pending listener is kept per flow. A second call of the same flow before Google answers
     * replaces the stored listener, so only the later caller is answered.
     */
    private GooglePlus.AuthenticateListener authenticateListener;
    private Session.ConnectToChannelListener connectToChannelListener;
    private Session.ChannelSignInListener channelSignInListener;

    private final GoogleAuth.GoogleAuthListener googleAuthListener = new GoogleAuth.GoogleAuthListener() {
        @Override
        public void onConnected(int requestCode, String googleGamesId, String googlePlusAuthCode, String googlePlusId) {
            Log.d(TAG, "onConnected. requestCode : " + requestCode + ", googleGamesId : " + googleGamesId);

            // Authenticate does not store the id or code as channel data. It only maps the games
            // id on the server.
            if (requestCode == REQUEST_AUTHENTICATE) {
                googleMapping(googleGamesId, googlePlusAuthCode);
                return;
            }

            Context context = ActivityManager.getInstance().getApplicationContext();
            // Stored before any listener runs, so the ChannelManager lookup and a later setChannel
            // can read this channel's games id and auth code.
            ChannelDataManager.setConnectedChannelID(context, getName(), googleGamesId);
            ChannelDataManager.setChannelToken(context, getName(), googlePlusAuthCode);

            if (requestCode == REQUEST_SIGN_IN) {
                if (connectToChannelListener != null) {
                    // The sign-in finishes with a lookup of the player that owns this games id.
                    // That lookup answers connectToChannelListener, so the field is cleared here
                    // instead of being called.
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), googleGamesId, connectToChannelListener);
                    connectToChannelListener = null;
                }
            } else if (channelSignInListener != null) {
                channelSignInListener.onChannelSignIn(new Result(0, "Success"), getName());
                channelSignInListener = null;
            }
        }

        @Override
        public void onConnectionFailed(int requestCode, int errorCode, String errorDescription) {
            Log.w(TAG, "onConnectionFailed. requestCode : " + requestCode + ", errorCode : " + errorCode + ", " + errorDescription);
            // Google's errorCode is carried inside the Result alongside the SDK's own code.
            Result result = new Result(65538, errorCode, "Google sign-in failed : " + errorDescription);

            if (requestCode == REQUEST_AUTHENTICATE) {
                responseOnAuthenticate(result);
            } else if (requestCode == REQUEST_SIGN_IN) {
                if (connectToChannelListener != null) {
                    // Every failed sign-in is answered with an empty option list.
                    connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                    connectToChannelListener = null;
                }
            } else if (channelSignInListener != null) {
                channelSignInListener.onChannelSignIn(result, getName());
                channelSignInListener = null;
            }
        }
    };

    private GooglePlusImpl() {
        // Logged through the platform log directly, once, when the holder creates the singleton.
        android.util.Log.i(TAG, "[Plug-in Version] GooglePlus : " + VERSION);
    }

    public static GooglePlusImpl getInstance() {
        return GooglePlusImplHolder.instance;
    }

    private static class GooglePlusImplHolder {
        static final GooglePlusImpl instance = new GooglePlusImpl();
    }

    public void authenticate(Activity activity, GooglePlus.AuthenticateListener listener) {
        // This is true only on the first run after the stored version changes, so the new-version
        // log is sent once per version.
        if (isNewVersion(activity.getApplicationContext())) {
            GooglePlusLog.sendNewVersion("GooglePlus", VERSION, Configuration.getGameCode());
        }

        // Authenticate needs a game token from Session sign-in. Without one it fails at once, and
        // Google is never asked.
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.e(TAG, "Session.signIn() not called");
            listener.onAuthenticated(new Result(196609, "Do sign in first."));
            return;
        }

        this.authenticateListener = listener;
        // The listener is stored before signIn starts, so the answer can find it even when it
        // arrives later through onActivityResult.
        getGoogleAuth(activity).signIn(REQUEST_AUTHENTICATE, googleAuthListener);
    }

    public void requestMyProfile(Context context, final GooglePlus.RequestMyProfileListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        // Uses the account Google last signed in on this device instead of starting a new sign-in.
        // Without such an account the caller gets an empty GooglePlusProfile.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            listener.onReceived(new Result(196609, "Not signed in to Google"), new GooglePlus.GooglePlusProfile());
            return;
        }

        GooglePlusLog.getMyProfile(getCode());
        // The profile comes from an asynchronous Play Games task. On completion the listener
        // receives either the exception text or the player's profile.
        Games.getPlayersClient(activity, account).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (!task.isSuccessful()) {
                    listener.onReceived(new Result(65538, "" + task.getException()), new GooglePlus.GooglePlusProfile());
                    return;
                }

                GooglePlus.GooglePlusProfile profile = new GooglePlus.GooglePlusProfile(task.getResult());
                // The Google profile is tagged with the SDK's own player ID, so callers get both
                // ids together.
                profile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                listener.onReceived(new Result(0, "Success"), profile);
            }
        });
    }

    /**
     * Google no longer gives the friends of a player.
     */
    public void requestFriends(Context context, GooglePlus.RequestFriendsListener listener) {
        listener.onReceived(new Result(196611, "Not supported API"), new ArrayList<GooglePlus.GooglePlusProfile>(),
                new ArrayList<GooglePlus.GooglePlusProfile>());
    }

    /**
     * The Google sign-in client connects no GoogleApiClient, so there is no connection hint.
     */
    public Bundle getConnectionHint() {
        return null;
    }

    /**
     * The Google sign-in client connects no GoogleApiClient.
     */
    public GoogleApiClient getGooglePlusClient() {
        return null;
    }

    @Override
    public void signIn(Session.ConnectToChannelListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        // Without an activity there is nowhere to show Google's sign-in, so the listener gets an
        // empty option list and is not stored.
        if (activity == null) {
            listener.onConnect(new Result(196610, "Activity is null"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }

        this.connectToChannelListener = listener;
        getGoogleAuth(activity).signIn(REQUEST_SIGN_IN, googleAuthListener);
    }

    @Override
    public void autoSignIn(Session.ChannelSignInListener listener) {
        this.channelSignInListener = listener;
        getGoogleAuth(ActivityManager.getInstance().getActivity()).signIn(REQUEST_AUTO_SIGN_IN, googleAuthListener);
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        GoogleAuth.SignOutListener signOutListener = new GoogleAuth.SignOutListener() {
            @Override
            public void onComplete() {
                // Clears this channel's stored games id and token, then reports success. The
                // disconnect listener may be null.
                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);

                if (listener != null) {
                    listener.onDisconnect(new Result(0, "Success"));
                }
            }
        };

        Activity activity = ActivityManager.getInstance().getActivity();
        // With no activity, Google is not called and the local channel data is cleared right away.
        if (activity == null) {
            signOutListener.onComplete();
        } else {
            getGoogleAuth(activity).signOut(signOutListener);
        }
    }

    @Override
    public void setChannel(final String playerID, final String targetPlayerID, final String gameToken, final Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        Map<String, String> setting = new HashMap<>();
        // The Google auth code saved at sign-in is sent as the channel access token.
        setting.put("channelAccessToken", ChannelDataManager.getChannelToken(context, getName()));

        HttpAsyncTask.HttpAsyncTaskListener mobileauthListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String dataReceived) {
                // A transport failure is passed through unchanged, and only a received body is
                // parsed.
                if (result.isSuccess()) {
                    try {
                        JSONObject jObj = new JSONObject(dataReceived);
                        // getInt and getString throw when a key is missing, so a body without
                        // resultCode, resultMessage or errorCode becomes a parse-error result.
                        int resultCode = jObj.getInt("resultCode");
                        String resultMessage = jObj.getString("resultMessage");
                        int errorCode = jObj.getInt("errorCode");

                        // Only resultCode 200 counts as success. Any other value gives a failure
                        // that quotes the server's three fields.
                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            result = new Result(65538, "Zalvovan Auth Server" +
                                    " errorCode : " + errorCode +
                                    ", resultCode : " + resultCode +
                                    ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }
                // Each path of this callback ends here, and the answer always carries an empty
                // option list.
                listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
            }
        };

        // Every value is read from the session, the configuration and the device at call time.
        ChannelNetwork.setChannel(setting, SessionImpl.getInstance().getUrl("authUrl"), getCode(),
                gameToken, Configuration.getGameCode(), playerID, SessionImpl.getInstance().getDeviceKey(),
                targetPlayerID, Utils.getAndroidID(context), mobileauthListener);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // googleAuth exists only after a sign-in or sign-out has created it, so results that
        // arrive before then are ignored.
        if (googleAuth != null) {
            googleAuth.onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public void initialize() {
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

    @Override
    public boolean checkConfiguration() {
        return true;
    }

    @Override
    public String getName() {
        return GooglePlus.CHANNEL_NAME;
    }

    @Override
    public String getCode() {
        // Sent to the auth server by setChannel and passed to GooglePlusLog.getMyProfile as this
        // channel's code.
        return "5";
    }

    @Override
    public String getIdKey() {
        return "googleKey";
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

    boolean isNewVersion(Context context) {
        String preVersion = GooglePlusDataManager.getVersion(context);
        // The stored value is compared with VERSION and then overwritten, so the check is true
        // once per version change and false on every later call.
        if (!preVersion.equals(VERSION)) {
            GooglePlusDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }

    // one GoogleAuth for the game's activity
    private GoogleAuth getGoogleAuth(Activity activity) {
        // Reused while the activity is the same instance. When the activity is recreated, a new
        // GoogleAuth is built for it, reading the current getAddPlusScope setting.
        if (googleAuth == null || googleAuth.activity != activity) {
            googleAuth = new GoogleAuth(activity, GooglePlus.getAddPlusScope());
        }
        return googleAuth;
    }

    // maps the Google games id to the game's player, once an account
    private void googleMapping(final String googleGamesId, String authCode) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        // A games id already mapped on this device skips the server call and is answered with
        // success directly.
        if (GoogleMappingDataManager.loadMapping(context, googleGamesId)) {
            responseOnAuthenticate(new Result(0, "Success"));
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        GooglePlusNetworkManager.googleMapping(session.getUrl("authUrl"), googleGamesId, Configuration.getGameCode(),
                session.getGameToken(), authCode, authCode, new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        // Only a received body is parsed, and a transport failure reaches
                        // responseOnAuthenticate unchanged.
                        if (result.isSuccess()) {
                            try {
                                int resultCode = new JSONObject(response).getInt("resultCode");
                                if (200 == resultCode) {
                                    // The mapping is saved only after resultCode 200, so a failed
                                    // mapping is tried again on the next authenticate.
                                    GoogleMappingDataManager.saveMapping(context, googleGamesId);
                                    // Starts a stats upload in the background. Authenticate
                                    // neither waits for it nor depends on its outcome.
                                    sendPlayerStats();
                                } else {
                                    // The server's resultCode is kept in the failure result.
                                    result = new Result(65538, resultCode, "google mapping failed : " + response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                result = new Result(196613, e.getMessage());
                            }
                        }
                        responseOnAuthenticate(result);
                    }
                });
    }

    private void sendPlayerStats() {
        Activity activity = ActivityManager.getInstance().getActivity();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (activity == null || account == null) {
            return;
        }

        // false lets the Play Games client return cached stats instead of forcing a reload. Stats
        // are logged only when present, and a failed task is dropped silently.
        Games.getPlayerStatsClient(activity, account).loadPlayerStats(false)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerStats>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<PlayerStats>> task) {
                        if (task.isSuccessful() && task.getResult().get() != null) {
                            GooglePlusLog.playerStats(task.getResult().get());
                        }
                    }
                });
    }

    private void responseOnAuthenticate(Result result) {
        // Answers at most once per authenticate. The listener is cleared after use, so a later
        // answer finds nothing to call.
        if (authenticateListener != null) {
            authenticateListener.onAuthenticated(result);
            authenticateListener = null;
        }
    }
}
