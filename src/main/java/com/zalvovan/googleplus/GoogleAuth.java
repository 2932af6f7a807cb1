/*
 * Signs a user in through Google Sign-In with the default games options and a server auth code
 * request, then looks up the current Play Games player and reports the result to a listener.
 * signIn sets state to CONNECTING and launches the sign-in intent. The host Activity must pass its
 * results to onActivityResult, which goes on to onSignedIn; there the player lookup ends in
 * onConnected, or any failure resets state to INIT and calls onConnectionFailed. A signIn call
 * made while CONNECTING is queued, and each completion of sign-in or sign-out runs one queued
 * call. requestCode, the listener and the three id fields are shared by all attempts and
 * overwritten by each new one.
 */
package com.zalvovan.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalvovan.util.Utils;

import java.util.LinkedList;
import java.util.Queue;

public class GoogleAuth {

    static final String TAG = "GoogleAuth";

    // google api client를 연결하기 위한 requestCode (임의의 값)
    static final int RC_SIGN_IN = 9001;


    /** Google client ID */
    static final String GOOGLE_CLIENT_ID = "google.client.id";

    /**
     * Both callbacks get back the requestCode given to signIn, not the activity request code.
     * googlePlusId can be null when the options did not ask for the account id (addPlusScope
     * false).
     */
    public interface GoogleAuthListener {
        void onConnected(int requestCode, String googleGamesId, String googlePlusAuthCode, @Nullable String googlePlusId);
        void onConnectionFailed(int requestCode, int errorCode, String errorDescription);
    }

    /**
     * Called on every signOut path, including when no account was signed in.
     */
    public interface SignOutListener {
        void onComplete();
    }

    // google sign in client에서 사용할 request code
    int requestCode;

    /**
     * Used as the Context for the sign-in client and the games client, to start the sign-in
     * intent, and as the lifecycle owner of the silent sign-in listeners.
     */
    Activity activity;

    // 구글 플러스 API Client
    GoogleSignInClient signInClient;

    // 인증 상태값
    static final int INIT = 0;  // 초기화 되기 전
    static final int CONNECTING = 1;    // 연결 중
    static final int CONNECTED = 2;     // 연결 됨
    /**
     * Only CONNECTING changes signIn's behaviour (it queues). INIT and CONNECTED both allow a new
     * attempt to start.
     */
    volatile int state = INIT;

    /**
     * Holds deferred signIn calls in arrival order. runQueue removes them one at a time.
     */
    volatile Queue<Runnable> queue;

    // auth key 설정값
    String authCode = "";

    // google user id 설정값
    String googleUserId = "";

    // 유저 id 설정값
    String gamerId = "";

    // listener
    GoogleAuthListener googleAuthListener;



    /**
     * The server auth code is requested for the client id read from manifest meta-data, which is
     * an empty string if that entry is missing. addPlusScope adds requestId so that the account's
     * getId is filled in.
     */
    public GoogleAuth(Activity activity, boolean addPlusScope) {
        this.activity = activity;
        this.state = INIT;
        this.authCode = "";
        this.googleUserId = "";
        this.gamerId = "";
        this.queue = new LinkedList<>();

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(getClientID(activity));

        Log.i("Zalvovan-Google", "addPlusScope " + addPlusScope);
        if (addPlusScope) {
            builder.requestId();
        }

        GoogleSignInOptions googleSignInOptions = builder.build();

        signInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
    }

    /**
     * Example: A calls signIn(1, a) and B calls signIn(2, b) before A finishes. B is queued; when
     * A's attempt completes, runQueue runs B, which then sets requestCode to 2 and listener to b.
     */
    public void signIn(final int requestCode, final GoogleAuthListener listener) {

        com.zalvovan.Log.d(TAG, "current google auth state : " + state);
        if(state == CONNECTING) {
            // 연결 중이면 끝난 뒤 다시 시도
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    signIn(requestCode, listener);
                }
            };
            queue.add(r);
        } else {
            // The async callbacks read these fields later, so they must be set before the intent
            // starts.
            this.requestCode = requestCode;
            this.googleAuthListener = listener;
            this.state = CONNECTING;

            // initial
            this.authCode = "";
            this.googleUserId = "";
            this.gamerId = "";

            startSignInIntent();

        }
    }


    /**
     * With a stored account, it first refreshes it with silentSignIn and signs out only if that
     * succeeds; a silent failure is treated as already signed out. Every path clears the state and
     * ids, calls the listener and runs one queued signIn.
     */
    public void signOut(final SignOutListener signOutListener) {
        if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
            signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        // Unlike the outer listener, this one is not scoped to the activity, so it
                        // is not removed when the activity stops.
                        signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                state = INIT;

                                authCode = "";
                                googleUserId = "";
                                gamerId = "";

                                if (signOutListener != null) {
                                    signOutListener.onComplete();
                                }

                                // queue 처리
                                runQueue();
                            }
                        });
                    } else {
                        com.zalvovan.Log.d(TAG, "already signOut");
                        state = INIT;

                        authCode = "";
                        googleUserId = "";
                        gamerId = "";

                        if (signOutListener != null) {
                            signOutListener.onComplete();
                        }

                        // queue 처리
                        runQueue();
                    }
                }
            });
        } else {
            com.zalvovan.Log.d(TAG, "signOut: not authenticated");

            state = INIT;

            authCode = "";
            googleUserId = "";
            gamerId = "";

            if (signOutListener != null) {
                signOutListener.onComplete();
            }

            // queue 처리
            runQueue();
        }
    }

    /**
     * Tries sign-in without UI. SIGN_IN_REQUIRED falls back to the interactive intent and keeps
     * state CONNECTING; any other failure ends the attempt.
     */
    private void signInSilently() {
        signInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            GoogleSignInAccount signedInAccount = task.getResult();
                            onSignedIn(signedInAccount);
                        } else {
                            Exception e = task.getException();
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                int status = apiException.getStatusCode();

                                if (status == GoogleSignInStatusCodes.SIGN_IN_REQUIRED ) {
                                    startSignInIntent();
                                } else {
                                    state = INIT;
                                    if (googleAuthListener != null) {
                                        googleAuthListener.onConnectionFailed(requestCode, status, apiException.getMessage());
                                    }

                                    // queue 처리
                                    runQueue();
                                }
                            } else {
                                state = INIT;
                                if (googleAuthListener != null) {
                                    // A failure that is not an ApiException has no status code, so
                                    // the fixed code 65538 is reported together with the exception
                                    // message.
                                    googleAuthListener.onConnectionFailed(requestCode, 65538, e.getMessage());
                                }

                                // queue 처리
                                runQueue();
                            }
                        }
                    }
                });
    }

    /**
     * The result arrives only through the host's onActivityResult with RC_SIGN_IN. If the host
     * never forwards it, state stays CONNECTING and every later signIn just queues.
     */
    private void startSignInIntent() {
        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Results with other request codes are ignored, so the host can forward all of its results.
     * Failures are reported with the signIn caller's requestCode, not with RC_SIGN_IN.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            com.zalvovan.Log.d(TAG, "onActivityResult, requestCode = " + requestCode + ", responseCode = " + responseCode + ", intent=" + intent);
            // This returns an already-completed task, so its success can be checked right away
            // without a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            if (task.isSuccessful()) {
                // The signed in account is stored in the task's result.
                GoogleSignInAccount signedInAccount = task.getResult();
                onSignedIn(signedInAccount);
            } else {
                Exception e = task.getException();
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    int status = apiException.getStatusCode();
                    state = INIT;

                    if (googleAuthListener != null) {
                        googleAuthListener.onConnectionFailed(this.requestCode, status, apiException.getMessage());
                    }

                    // queue 처리
                    runQueue();
                } else {
                    state = INIT;
                    if (googleAuthListener != null) {
                        googleAuthListener.onConnectionFailed(this.requestCode, 65538, e.getMessage());
                    }

                    // queue 처리
                    runQueue();
                }
            }
        }
    }


    /**
     * authCode and googleUserId are stored at once, but state becomes CONNECTED only after the
     * player id arrives, so onConnected always gets all three values. If the player lookup fails,
     * state returns to INIT while those two fields stay set until the next signIn.
     */
    private void onSignedIn(GoogleSignInAccount signedInAccount) {
        com.zalvovan.Log.d(TAG, "onConnected() called. Sign in successful!");
        authCode = signedInAccount.getServerAuthCode();
        googleUserId = signedInAccount.getId();
        Games.getPlayersClient(activity, signedInAccount).getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        try{
                            // Rethrows an ApiException failure so that it reaches the catch block
                            // with its status code.
                            Player player = task.getResult(ApiException.class);
                            gamerId = player.getPlayerId();

                            state = CONNECTED;

                            if (googleAuthListener != null) {
                                com.zalvovan.Log.i(TAG, "google gamerId: " + gamerId);
                                com.zalvovan.Log.i(TAG, "google googleUserId: " + googleUserId);
                                googleAuthListener.onConnected(requestCode, gamerId, authCode, googleUserId);
                            }

                            // queue 처리
                            runQueue();

                        } catch(ApiException e){
                            int status = e.getStatusCode();
                            state = INIT;

                            if (googleAuthListener != null) {
                                googleAuthListener.onConnectionFailed(requestCode, status, e.getMessage());
                            }

                            // queue 처리
                            runQueue();
                        }
                    }
                });
    }


    /**
     * Runs at most one entry, on the calling thread. That entry calls signIn, which starts a new
     * attempt because state is no longer CONNECTING, and that attempt's completion runs the next
     * entry.
     */
    private void runQueue() {
        // 다음 처리할 queue가 있으면 처리.
        if(queue.peek() != null) {
            Runnable r = queue.poll();
            if(r != null) {
                r.run();
            }
        }
    }

    /**
     * Never returns null: a null context or a missing meta-data value gives an empty string.
     */
    String getClientID(Context context) {
        if(context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return "";
        }
        String clientId = Utils.getMetaDataString(context, GOOGLE_CLIENT_ID);
        return clientId == null ? "" : clientId;
    }
}
