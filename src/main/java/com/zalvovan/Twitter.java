/*
 * Gives game code two Twitter-related calls: fetching the signed-in player's Twitter profile and
 * reading stored values by key. requestMyProfile first needs a current Activity from
 * ActivityManager and then a non-empty game token from SessionImpl. If either is missing, it
 * answers at once on the calling thread with an error Result and an empty TwitterProfile. When
 * both are present, it wraps the caller's listener so the result from TwitterImpl is logged and
 * then handed to the caller on the activity's UI thread. getValues reads each requested key
 * through TwitterImpl or TwitterDataManager and gives every requested key an entry.
 */
package com.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.twitter.TwitterDataManager;
import com.zalvovan.twitter.TwitterImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Twitter {
    public static final String CHANNEL_NAME = "Twitter";
    private static final String TAG = Twitter.class.getSimpleName();

    /**
     * 트위터 프로필 정보 요청 리스너
     */
    public interface RequestMyProfileListener {
        /**
         * 트위터 프로필 정보 요청 결과
         *
         * @param result  요청결과
         * @param profile 프로필 정보
         */
        void onReceived(Result result, TwitterProfile profile);
    }

    /**
     * 트위터 프로필 정보
     */
    public static class TwitterProfile {
        /**
         * Every field starts as null with the no-argument constructor and is set only by the
         * five-argument constructor or the setters; no field is checked.
         */
        private String playerID;
        private String twitterID;
        private String nickname;
        private String profileImageURL;
        private String formattedScreenName;

        public TwitterProfile() {
        }

        /**
         * Stores the arguments as given, nulls included; the nickName argument ends up in the
         * nickname field.
         */
        public TwitterProfile(String playerID, String twitterID, String nickName, String profileImageURL, String formattedScreenName) {
            this.playerID = playerID;
            this.twitterID = twitterID;
            this.nickname = nickName;
            this.profileImageURL = profileImageURL;
            this.formattedScreenName = formattedScreenName;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getTwitterID() {
            return twitterID;
        }

        public void setTwitterID(String twitterID) {
            this.twitterID = twitterID;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getFormattedScreenName() {
            return formattedScreenName;
        }

        public void setFormattedScreenName(String formattedScreenName) {
            this.formattedScreenName = formattedScreenName;
        }

        @Override
        public String toString() {
            // Unset fields print as the text "null"; for example, a profile from the no-argument
            // constructor renders as
            // TwitterProfile{playerID=null,twitterID=null,nickname=null,profileImageURL=null,formattedScreenName=null}.
            StringBuffer s = new StringBuffer();
            s.append("TwitterProfile{").append("playerID=").append(playerID).append(",").append("twitterID=").append(twitterID)
                    .append(",").append("nickname=").append(nickname).append(",").append("profileImageURL=").append(profileImageURL)
                    .append(",").append("formattedScreenName=").append(formattedScreenName).append("}");
            return s.toString();
        }
    }

    /**
     * 게임 유저의 트위터 계정을 조회한다.
     * 세션이 생성되지 않았거나 게임 유저가 로그인하지 않은 상태면 빈 프로필로 알린다.
     *
     * @param listener 요청 결과 콜백
     */
    public static void requestMyProfile(RequestMyProfileListener listener) {
        String debugStr = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void Twitter.requestMyProfile()", debugStr);
        Log.d(TAG, debugStr);

        // The Activity check must come first: the wrapper below needs it to reach the UI thread,
        // and TwitterImpl receives it for the request.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result requestMyProfileResult = new Result(196610, "Activity is null");
            TwitterProfile profile = new TwitterProfile();
            String result = requestMyProfileResult + "\nprofile: " + profile;
            Log.d(TAG, "requestMyProfile_callback " + result);
            Log.APICallback("void Twitter.requestMyProfile()", result);
            // Error paths call the listener synchronously on whatever thread called
            // requestMyProfile, not through runOnUiThread as the success path does.
            if (listener != null) {
                listener.onReceived(requestMyProfileResult, new TwitterProfile());
            }
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        String gameToken = session.getGameToken();
        // A null or empty token counts as not signed in; this check runs only after an Activity
        // was found, so a caller missing both gets the Activity error.
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Session.signIn(Activity activity) not called");
            Result requestMyProfileResult = new Result(196609, -903001, "Do sign in first.");
            TwitterProfile profile = new TwitterProfile();
            String result = requestMyProfileResult + "\nprofile: " + profile;
            Log.d(TAG, "requestMyProfile_callback " + result);
            Log.APICallback("void Twitter.requestMyProfile()", result);
            if (listener != null) {
                listener.onReceived(requestMyProfileResult, new TwitterProfile());
            }
            return;
        }

        // A null caller listener is still wrapped, so TwitterImpl's answer is logged even though
        // nobody receives it.
        final RequestMyProfileListener finalListener = listener;
        RequestMyProfileListener callbackListener = new RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final TwitterProfile profile) {
                String debugStr = "" + result + "\n" + "profile: " + profile;
                Log.d(TAG, "requestMyProfile_callback " + debugStr);
                Log.APICallback("void Twitter.requestMyProfile()", debugStr);
                if (finalListener == null) {
                    return;
                }

                // runOnUiThread runs the delivery immediately when already on the UI thread and
                // queues it otherwise, so in this path the caller's listener always runs on the
                // main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalListener.onReceived(result, profile);
                    }
                });
            }
        };

        TwitterImpl.getInstance().requestMyProfile(activity, callbackListener);
    }

    /**
     * Returns one entry per element of set; iterating a null set throws NullPointerException, and
     * an empty set yields an empty map.
     */
    public static Map<String, Object> getValues(Set<String> set) {
        Map<String, Object> map = new HashMap<String, Object>();

        Activity activity = ActivityManager.getInstance().getActivity();
        for (String key : set) {
            // The two credential keys are matched ignoring case, but the entry keeps the caller's
            // spelling: "CONSUMERKEY" maps under "CONSUMERKEY", and "consumerKey" plus
            // "ConsumerKey" in one set produce two entries.
            if (key.equalsIgnoreCase("consumerKey")) {
                String consumerKey = TwitterImpl.getInstance().getConsumerKey(activity);
                if (TextUtils.isEmpty(consumerKey)) {
                    // A null or empty value becomes the literal string "NotFound", so callers
                    // cannot tell a missing value from a stored value whose text is NotFound.
                    map.put(key, "NotFound");
                } else {
                    map.put(key, consumerKey);
                }
                continue;
            }

            if (key.equalsIgnoreCase("consumerSecret")) {
                String consumerSecret = TwitterImpl.getInstance().getConsumerSecret(activity);
                if (TextUtils.isEmpty(consumerSecret)) {
                    map.put(key, "NotFound");
                } else {
                    map.put(key, consumerSecret);
                }
                continue;
            }

            // Any other key is passed unchanged to TwitterDataManager.getSessionValue, along with
            // the Activity even when it is null.
            String value = TwitterDataManager.getSessionValue(activity, key);
            if (TextUtils.isEmpty(value)) {
                map.put(key, "NotFound");
            } else {
                map.put(key, value);
            }
        }

        return map;
    }
}
