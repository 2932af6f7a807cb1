/*
 * Static entry points for Google Play Games sign-in, the signed-in player's profile, a friends
 * request, and access to the connection hint and GoogleApiClient, each forwarding to the
 * GooglePlusImpl singleton. The three asynchronous calls first fetch the current Activity from
 * ActivityManager. Without one, they report error 196610 straight to the listener on the calling
 * thread. Otherwise they wrap the listener so the result is logged and then delivered on that
 * Activity's UI thread. Every call except the scope accessors is recorded through Log.APICalled,
 * plus Log.APICallback or Log.APIReturn.
 */
package com.zalvovan;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.googleplus.GooglePlusImpl;

import java.util.ArrayList;
import java.util.List;

public class GooglePlus {
    private static final String TAG = GooglePlus.class.getCanonicalName();

    public static final String CHANNEL_NAME  = "GooglePlus";
    /**
     * Public and mutable, so it can be changed directly as well as through setAddPlusScope; the
     * setter differs only in logging the value before and after the change.
     */
    public static boolean ADD_PLUS_SCOPE = false;

    public static void setAddPlusScope(boolean flag) {
        android.util.Log.i(TAG, "GooglePlus.addPlusScope("+flag+")");

        android.util.Log.i(TAG, "addPlusScope(before) " + ADD_PLUS_SCOPE);
        ADD_PLUS_SCOPE = flag;
        android.util.Log.i(TAG, "addPlusScope(after) " + ADD_PLUS_SCOPE);
    }

    public static boolean getAddPlusScope() {
        return ADD_PLUS_SCOPE;
    }

    public static void authenticate(final AuthenticateListener listener) {
        String parameter = new StringBuilder()
                .append("Parameters").append("\n")
                .append("listener : "+listener)
                .toString();
        Log.APICalled("void GooglePlus.authenticate()", parameter);
        Log.d(TAG, parameter);

        // The Activity is read once here and captured by the wrapper below, so the UI-thread
        // delivery uses this Activity even if ActivityManager later holds another one.
        final Activity activity = ActivityManager.getInstance().getActivity();
        // On this path the listener is called synchronously on the caller's thread, before
        // authenticate returns, rather than being posted to the UI thread.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            Log.d(TAG, "authenticate_callback " + result);
            Log.APICallback("void GooglePlus.authenticate()", result.toString());
            if (listener != null) {
                listener.onAuthenticated(result);
            }
            return;
        }

        // The wrapper logs every result even when listener is null, then hops to the UI thread so
        // the listener always runs there, whatever thread the implementation calls back on.
        AuthenticateListener callback = new AuthenticateListener() {
            @Override
            public void onAuthenticated(final Result result) {
                Log.d(TAG, "authenticate_callback " + result);
                Log.APICallback("void GooglePlus.authenticate()", result.toString());
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAuthenticated(result);
                        }
                    });
                }
            }
        };
        GooglePlusImpl.getInstance().authenticate(activity, callback);
    }

    public static void requestMyProfile(final RequestMyProfileListener listener) {
        String parameter = new StringBuilder()
                .append("Parameters").append("\n")
                .append("listener : "+listener)
                .toString();
        Log.APICalled("void GooglePlus.requestMyProfile()", parameter);
        Log.d(TAG, parameter);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            // This profile only feeds the log line; the listener receives a separate new
            // GooglePlusProfile, and both have every field null.
            final GooglePlusProfile profile = new GooglePlusProfile();

            String returnStr = new StringBuilder()
                    .append(result).append("\n")
                    .append("profile : "+profile)
                    .toString();
            Log.d(TAG, "requestMyProfile_callback " + returnStr);
            Log.APICallback("void GooglePlus.requestMyProfile()", returnStr);
            if (listener != null) {
                listener.onReceived(result, new GooglePlusProfile());
            }
            return;
        }

        RequestMyProfileListener callback = new RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final GooglePlusProfile profile) {
                String returnStr = new StringBuilder()
                        .append(result).append("\n")
                        .append("profile : "+profile)
                        .toString();
                Log.d(TAG, "requestMyProfile_callback " + returnStr);
                Log.APICallback("void GooglePlus.requestMyProfile()", returnStr);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, profile);
                        }
                    });
                }
            }
        };
        // Only the application context is handed on; the Activity is kept solely for runOnUiThread
        // in the wrapper.
        GooglePlusImpl.getInstance().requestMyProfile(activity.getApplicationContext(), callback);
    }

    @Deprecated
    public static void requestFriends(final RequestFriendsListener listener) {
        String parameter = new StringBuilder()
                .append("Parameters").append("\n")
                .append("listener : "+listener)
                .toString();
        Log.APICalled("void GooglePlus.requestFriends()", parameter);
        Log.d(TAG, parameter);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            // Empty, non-null lists, so on this error path the listener can iterate without null
            // checks.
            final List<GooglePlusProfile> appBuddyList = new ArrayList<GooglePlusProfile>();
            final List<GooglePlusProfile> buddyList = new ArrayList<GooglePlusProfile>();

            String returnStr = new StringBuilder()
                    .append(result).append("\n")
                    .append("appBuddyList : "+appBuddyList).append("\n")
                    .append("buddyList : "+buddyList)
                    .toString();
            Log.d(TAG, "requestFriends_callback " + returnStr);
            Log.APICallback("void GooglePlus.requestFriends()", returnStr);
            if (listener != null) {
                listener.onReceived(result, appBuddyList, buddyList);
            }
            return;
        }

        RequestFriendsListener callback = new RequestFriendsListener() {
            @Override
            public void onReceived(final Result result, final List<GooglePlusProfile> appBuddyList, final List<GooglePlusProfile> buddyList) {
                String returnStr = new StringBuilder()
                        .append(result).append("\n")
                        .append("appBuddyList : "+appBuddyList).append("\n")
                        .append("buddyList : "+buddyList)
                        .toString();
                Log.d(TAG, "requestFriends_callback " + returnStr);
                Log.APICallback("void GooglePlus.requestFriends()", returnStr);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, appBuddyList, buddyList);
                        }
                    });
                }
            }
        };
        GooglePlusImpl.getInstance().requestFriends(activity.getApplicationContext(), callback);
    }

    /**
     * Synchronous pass-through of the implementation's Bundle, logged through APIReturn rather
     * than APICallback.
     */
    public static Bundle getConnectionHint() {
        Log.APICalled("Bundle GooglePlus.getConnectionHint()", null);

        Bundle connectionHint = GooglePlusImpl.getInstance().getConnectionHint();

        String returnStr = new StringBuilder()
                .append("connectionHint : "+connectionHint)
                .toString();
        Log.d(TAG, returnStr);
        Log.APIReturn("Bundle GooglePlus.getConnectionHint()", returnStr);
        return connectionHint;
    }

    /**
     * The isConnected value below is read only for verbose logging and has no effect on the
     * returned client, which is null-checked first because it may be null.
     */
    @Nullable
    public static GoogleApiClient getGoogleAPIClient() {
        Log.APICalled("GoogleApiClient GooglePlus.getGoogleAPIClient()", null);

        GoogleApiClient googleApiClient = GooglePlusImpl.getInstance().getGooglePlusClient();

        if(null != googleApiClient)
        {
            boolean isConnected = googleApiClient.isConnected();
            Log.v(TAG,  "googleApiClient.isConnected() : " + isConnected);
        }

        String returnStr = new StringBuilder()
                .append("googleApiClient : "+googleApiClient)
                .toString();

        Log.d(TAG, returnStr);
        Log.APIReturn("GoogleApiClient GooglePlus.getGoogleAPIClient()", returnStr);

        return googleApiClient;
    }

    /**
     * Receives the outcome of authenticate, on the UI thread unless no Activity was available.
     */
    public interface AuthenticateListener {
        void onAuthenticated(Result result);
    }

    /**
     * On the no-Activity path the profile passed in is empty, not null.
     */
    public interface RequestMyProfileListener {
        void onReceived(Result result, GooglePlusProfile profile);
    }

    /**
     * Friends arrive as two separate lists, both empty on the no-Activity path.
     */
    public interface RequestFriendsListener {
        void onReceived(Result result, List<GooglePlusProfile> appBuddyList, List<GooglePlusProfile> buddyList);
    }

    /**
     * Mutable holder for one player's profile; the no-arg constructor leaves all four fields null.
     */
    public static class GooglePlusProfile {

        private String playerID;
        private String googlePlusID;
        private String nickname;
        private String profileImageURL;

        public GooglePlusProfile()
        {
        }

        public GooglePlusProfile(Player player)
        {
            // The Player's id goes into googlePlusID; playerID stays null until setPlayerID is
            // called.
            googlePlusID = player.getPlayerId();
            nickname = player.getDisplayName();
            profileImageURL = player.getIconImageUrl();
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setGooglePlusID(String googlePlusID) {
            this.googlePlusID = googlePlusID;
        }

        public String getGooglePlusID() {
            return googlePlusID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        /**
         * Null fields print as the text null, e.g. an empty profile gives
         * GooglePlusProfile{playerID=null,googlePlusID=null,nickname=null,profileImageURL=null}.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("GooglePlusProfile{");
            buffer.append("playerID=" ).append(playerID).append(",");
            buffer.append("googlePlusID=").append(this.googlePlusID).append(",");
            buffer.append("nickname=").append(nickname).append(",");
            buffer.append("profileImageURL=").append(profileImageURL);
            buffer.append("}");
            return buffer.toString();
        }
    }
}
