/*
 * Implements the Twitter channel as a lazily created singleton. signIn gets a request token and
 * shows the authorize page in a TwitterDialog on the UI thread. The dialog's callback query drives
 * requestAccessToken, which exchanges the verifier, stores the session and channel id and token,
 * then asks ChannelManager for the player info. The pending listener and requestTokenSecret are
 * instance state shared across these asynchronous steps, and a second signIn before the first
 * finishes replaces them. autoSignIn and requestMyProfile reuse the stored token through
 * verifyCredentials, and request signs each Twitter call.
 */
package com.zalvovan.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Twitter;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.twitter.uiview.TwitterDialog;
import com.zalvovan.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter channel: signs the player in to Twitter with OAuth 1.0a in a web view dialog
 * (request token, authorize page, access token) and links the Twitter account to the player.
 */
public class TwitterImpl implements IChannel {

    private static final String TAG = TwitterImpl.class.getCanonicalName();

    /**
     * isNewVersion compares this with the stored version, so changing it triggers one new-version
     * log on the next signIn.
     */
    public static final String VERSION = "2.0.0.4300.1";

    // Twitter API, unless the SDK's settings name another base (GMC2 constant "twitterUrl")
    private static final String TWITTER_URL = "https://api.twitter.com";
    /**
     * These paths are appended to getTwitterUrl(), so a configured base applies to all four
     * endpoints.
     */
    private static final String REQUEST_TOKEN = "/oauth/request_token";
    private static final String AUTHORIZE = "/oauth/authorize";
    private static final String ACCESS_TOKEN = "/oauth/access_token";
    private static final String VERIFY_CREDENTIALS = "/1.1/account/verify_credentials.json";

    public interface TwitterWebViewListener {
        void onResponse(Result result, String query);
    }

    /**
     * Set by signIn and cleared once a result is delivered via responseOnConnect or handed to
     * ChannelManager, so each sign-in answers its listener at most once.
     */
    private Session.ConnectToChannelListener connectToChannelListener;
    /**
     * The secret from the request-token step; it is the token half of the signing key for the
     * access-token request, so it must survive until the dialog returns.
     */
    private String requestTokenSecret;
    private TwitterDialog twitterDialog;

    // The web view dialog's answer: the query of the OAuth callback (oauth_token, oauth_verifier), or why it failed.
    private final TwitterWebViewListener twitterWebViewListener = new TwitterWebViewListener() {
        @Override
        public void onResponse(Result result, String query) {
            // Every dialog outcome, success or failure, goes to requestAccessToken, which reports
            // failures to the pending listener.
            requestAccessToken(result, query);
        }
    };

    private TwitterImpl() {
        android.util.Log.i(TAG, "[Plug-in Version] Twitter : " + VERSION);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * builds it exactly once even with concurrent callers.
     */
    public static TwitterImpl getInstance() {
        return TwitterImplHolder.instance;
    }

    private static class TwitterImplHolder {
        static final TwitterImpl instance = new TwitterImpl();
    }

    @Override
    public void initialize() {
        //do nothing
    }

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

    /**
     * Dismisses any open dialog so its window does not outlive the destroyed activity.
     */
    @Override
    public void onDestroy() {
        twitterDialogClose();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
        // Only a dialog that is currently showing is told about the change.
        if (twitterDialog != null && twitterDialog.isShowing()) {
            twitterDialog.onConfigurationChanged();
        }
    }

    @Override
    public void signIn(Session.ConnectToChannelListener listener) {
        // Without an activity there is nowhere to show the dialog, so the listener is answered
        // directly; connectToChannelListener is not yet set at this point.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            listener.onConnect(new Result(196610, "Activity is null"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }

        // isNewVersion also saves VERSION, so the log goes out once per plugin version.
        if (isNewVersion(activity.getApplicationContext())) {
            ZalvovanLog.sendNewVersion("Twitter", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        this.connectToChannelListener = listener;

        Map<String, String> oauth = new HashMap<>();
        oauth.put("oauth_callback", "nm" + ConfigurationImpl.getInstance().getGameCode() + "://nmwebview/twittercallback");
        // There is no token secret yet, so the signing key is the encoded consumer secret followed
        // by "&" and nothing else.
        request(HttpAsyncTask.POST, REQUEST_TOKEN, oauth, null, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Map<String, String> values = parseQuery(response);
                // A transport success whose body lacks oauth_token also fails; it is reported as
                // 65538 with the body appended, while a transport failure's Result is passed on
                // unchanged.
                if (!result.isSuccess() || TextUtils.isEmpty(values.get("oauth_token"))) {
                    Log.e(TAG, "request token failed : " + result + ", " + response);
                    responseOnConnect(result.isSuccess() ? new Result(65538, "request token failed : " + response) : result);
                    return;
                }

                requestTokenSecret = values.get("oauth_token_secret");
                final String url = getTwitterUrl() + AUTHORIZE + "?oauth_token=" + Uri.encode(values.get("oauth_token"));
                // Android only allows windows to be shown from the UI thread, so dialog creation
                // is posted with runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // API 21 and later get the Material no-action-bar theme, older devices a
                        // translucent no-title theme.
                        int theme = Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_NoActionBar
                                : android.R.style.Theme_Translucent_NoTitleBar;
                        twitterDialog = new TwitterDialog(activity, theme, url, twitterWebViewListener);
                        twitterDialog.show();
                    }
                });
            }
        });
    }

    private void requestAccessToken(Result result, String query) {
        if (!result.isSuccess()) {
            responseOnConnect(result);
            return;
        }

        // The callback query should carry oauth_token and oauth_verifier; a missing one is put as
        // null, and encode turns it into an empty value in the signature and header.
        Map<String, String> callback = parseQuery(query);
        Map<String, String> oauth = new HashMap<>();
        oauth.put("oauth_token", callback.get("oauth_token"));
        oauth.put("oauth_verifier", callback.get("oauth_verifier"));
        // Signed with requestTokenSecret as the token secret, as the OAuth 1.0a access-token step
        // requires.
        request(HttpAsyncTask.POST, ACCESS_TOKEN, oauth, requestTokenSecret, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Map<String, String> values = parseQuery(response);
                String userID = values.get("user_id");
                // An empty user_id counts as failure even when the HTTP call succeeded.
                if (!result.isSuccess() || TextUtils.isEmpty(userID)) {
                    Log.e(TAG, "access token failed : " + result + ", " + response);
                    responseOnConnect(result.isSuccess() ? new Result(65538, "access token failed : " + response) : result);
                    return;
                }

                Context context = ActivityManager.getInstance().getApplicationContext();
                // All response values are stored before the player lookup, and the id and token
                // are saved under this channel's name for ChannelDataManager readers.
                TwitterDataManager.setSessionValues(context, values);
                ChannelDataManager.setConnectedChannelID(context, getName(), userID);
                ChannelDataManager.setChannelToken(context, getName(), values.get("oauth_token"));

                if (connectToChannelListener != null) {
                    // ChannelManager receives the same listener and delivers the final connect
                    // result; clearing the field afterwards keeps responseOnConnect from answering
                    // it again.
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userID, connectToChannelListener);
                    connectToChannelListener = null;
                } else {
                    Log.e(TAG, "connectToChannelListener is null");
                }
            }
        });
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener listener) {
        // A successful verify call becomes Result(0, "Success"); failures, including the
        // not-connected result from verifyCredentials, pass through unchanged.
        verifyCredentials(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    result = new Result(0, "Success");
                }
                listener.onChannelSignIn(result, getName());
            }
        });
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener listener) {
        // Sign-out is purely local: the session values and channel id and token are cleared, and
        // no request goes to Twitter; null makes ChannelDataManager remove the keys.
        Context context = ActivityManager.getInstance().getApplicationContext();
        TwitterDataManager.clearSessionValue(context);
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);

        if (listener != null) {
            listener.onDisconnect(new Result(0, "Success"));
        }
    }

    @Override
    public void setChannel(final String playerID, final String targetPlayerID, final String gameToken, final Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        Map<String, String> setting = new HashMap<>();
        // The stored OAuth access token and secret go to the auth server under these setting
        // names.
        setting.put("channelAccessToken", TwitterDataManager.getSessionValue(context, "authToken"));
        setting.put("channelAccessTokenSecret", TwitterDataManager.getSessionValue(context, "authTokenSecret"));

        HttpAsyncTask.HttpAsyncTaskListener mobileauthListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String dataReceived) {
                // Only a transport success is parsed; the body needs resultCode, resultMessage and
                // errorCode, and only resultCode 200 means success, so 401 becomes 65538 with all
                // three values in the message.
                if (result.isSuccess()) {
                    try {
                        JSONObject jObj = new JSONObject(dataReceived);
                        int resultCode = jObj.getInt("resultCode");
                        String resultMessage = jObj.getString("resultMessage");
                        int errorCode = jObj.getInt("errorCode");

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
                listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
            }
        };

        // Linking goes through the auth server at the session's "authUrl" with this channel's
        // code, game token, device key and Android ID, not through Twitter.
        ChannelNetwork.setChannel(setting, SessionImpl.getInstance().getUrl("authUrl"), getCode(),
                gameToken, Configuration.getGameCode(), playerID, SessionImpl.getInstance().getDeviceKey(),
                targetPlayerID, Utils.getAndroidID(context), mobileauthListener);
    }

    public void requestMyProfile(Activity activity, final Twitter.RequestMyProfileListener listener) {
        // The profile log is sent before the credentials check, so it is recorded even when that
        // check fails.
        ZalvovanLog.getMyProfile(getCode());

        verifyCredentials(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (!result.isSuccess()) {
                    // Failures still carry an empty TwitterProfile, so listeners never get a null
                    // profile.
                    listener.onReceived(result, new Twitter.TwitterProfile());
                    return;
                }

                try {
                    JSONObject user = new JSONObject(response);
                    // id_str is required and throws if absent, while the other fields default to
                    // "" via optString; screen_name foo becomes "@foo", and a missing one gives
                    // just "@".
                    Twitter.TwitterProfile profile = new Twitter.TwitterProfile(SessionImpl.getInstance().getPlayerID(),
                            user.getString("id_str"), user.optString("name"), user.optString("profile_image_url_https"),
                            "@" + user.optString("screen_name"));
                    listener.onReceived(new Result(0, "Success"), profile);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onReceived(new Result(196613, e.getMessage()), new Twitter.TwitterProfile());
                }
            }
        });
    }

    /**
     * Consumer key and secret come from the app's string resources by name, or null when no such
     * resource exists.
     */
    public String getConsumerKey(Context context) {
        return getString(context, "twitter_consumer_key");
    }

    public String getConsumerSecret(Context context) {
        return getString(context, "twitter_consumer_secret");
    }

    public void twitterDialogClose() {
        if (twitterDialog != null && twitterDialog.isShowing()) {
            twitterDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so onConfigurationChanged never reaches a
        // stale dialog.
        twitterDialog = null;
    }

    @Override
    public boolean checkConfiguration() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Both resources must be non-empty because request signs every call with them.
        if (TextUtils.isEmpty(getConsumerKey(context)) || TextUtils.isEmpty(getConsumerSecret(context))) {
            Log.e(TAG, "twitter_consumer_key or twitter_consumer_secret is not in the string resources");
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return Twitter.CHANNEL_NAME;
    }

    @Override
    public String getCode() {
        // This code goes to the auth server in setChannel and to the profile log.
        return "7";
    }

    @Override
    public String getIdKey() {
        return "twitterKey";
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
        Log.i(TAG, "[Twitter] " + VERSION + ", twitterUrl : " + getTwitterUrl());
    }

    /**
     * Returns true once per change of VERSION: on a mismatch it saves the current value right
     * away, so an older stored value gives true and the next call false.
     */
    boolean isNewVersion(Context context) {
        String preVersion = TwitterDataManager.getVersion(context);
        if (!preVersion.equals(VERSION)) {
            TwitterDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }

    /**
     * Delivers the result at most once and drops the listener; when none is pending, the result is
     * discarded.
     */
    private void responseOnConnect(Result result) {
        if (connectToChannelListener != null) {
            connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
            connectToChannelListener = null;
        }
    }

    private void verifyCredentials(HttpAsyncTask.HttpAsyncTaskListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String token = TwitterDataManager.getSessionValue(context, "authToken");
        // Without a stored token there is no network call: the listener gets 196609 immediately,
        // on the caller's thread, with a null response.
        if (TextUtils.isEmpty(token)) {
            listener.onReceive(new Result(196609, "Not connected to Twitter"), null);
            return;
        }

        Map<String, String> oauth = new HashMap<>();
        oauth.put("oauth_token", token);
        request(HttpAsyncTask.GET, VERIFY_CREDENTIALS, oauth,
                TwitterDataManager.getSessionValue(context, "authTokenSecret"), listener);
    }

    /**
     * Sends a request to Twitter signed with OAuth 1.0a (HMAC-SHA1) in its Authorization header.
     */
    private void request(String method, String path, Map<String, String> oauth, String tokenSecret, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String url = getTwitterUrl() + path;

        // Adds the OAuth fields to the caller's map, changing it; the nonce is a UUID with its
        // dashes removed and the timestamp is in seconds.
        oauth.put("oauth_consumer_key", getConsumerKey(context));
        oauth.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_version", "1.0");

        // OAuth signing needs the parameters percent-encoded, then sorted by key; the TreeMap of
        // encoded pairs gives that order and is reused for the header.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            sorted.put(encode(entry.getKey()), encode(entry.getValue()));
        }
        StringBuilder parameters = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (parameters.length() > 0) {
                parameters.append("&");
            }
            parameters.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // The base string joins the method, the encoded URL and the encoded parameter string, so
        // separators inside it are encoded again, e.g. "a=b&c=d" becomes "a%3Db%26c%3Dd".
        String base = method + "&" + encode(url) + "&" + encode(parameters.toString());
        // The key is the encoded consumer secret, "&", then the encoded token secret; a null token
        // secret becomes "".
        String key = encode(getConsumerSecret(context)) + "&" + encode(tokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            // The signature is added only after it is computed, so it is not part of its own base
            // string, and it is percent-encoded because Base64 may contain +, / and =.
            sorted.put("oauth_signature", encode(Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP)));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onReceive(new Result(196613, e.getMessage()), null);
            return;
        }

        StringBuilder authorization = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // Length 6 is the "OAuth " prefix, so a separator goes before every entry except the
            // first.
            if (authorization.length() > 6) {
                authorization.append(", ");
            }
            authorization.append(entry.getKey()).append("=\"").append(entry.getValue()).append("\"");
        }

        HttpAsyncTask task = new HttpAsyncTask(url, method);
        task.addHeader("Authorization", authorization.toString());
        task.execute(listener);
    }

    private String getTwitterUrl() {
        String url = SessionImpl.getInstance().getUrl("twitterUrl");
        if (TextUtils.isEmpty(url)) {
            return TWITTER_URL;
        }
        return url;
    }

    private static String getString(Context context, String name) {
        if (context == null) {
            return null;
        }
        int id = Utils.getStringId(context, name);
        // The resource is looked up by name; id 0 means it does not exist and yields null.
        return id == 0 ? null : context.getString(id);
    }

    // RFC 3986 percent encoding, as OAuth 1.0a signs with
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes spaces as + and leaves * raw, so the replacements turn "a b*~"
            // into "a%20b%2A~"; null becomes "" so absent values still take part in signing.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return values;
        }
        // Pairs without '=' or with an empty name are skipped, and names and values are
        // URI-decoded, so "a=1&=2&b" yields only a=1; a repeated name keeps its last value.
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                values.put(Uri.decode(pair.substring(0, index)), Uri.decode(pair.substring(index + 1)));
            }
        }
        return values;
    }
}
