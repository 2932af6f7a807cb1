/*
 * Provides the SDK's public session object and its start-up. createSession records the Activity
 * and loads and checks configuration on every call, then, under a class lock and only while no
 * instance exists, loads plug-ins, checks channel configuration, creates the singleton and
 * initializes SessionImpl. Instance methods hold no state: sign-in, OTP, world and player data go
 * to SessionImpl, channel work to ChannelManager, and Activity lifecycle callbacks to
 * ActivityManager. getInstance stays null until a createSession call passes every check, so the
 * instance methods are reachable only after that.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ClassLoader;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's session: createSession starts the SDK, signIn signs the player in to the game server.
 */
public class Session {
    private static final String TAG = Session.class.getCanonicalName();

    /**
     * Public and non-final, so any code can change these; 8, 600 and 30 are their starting values.
     */
    public static int OTP_LENGTH = 8;
    public static int OTP_LIFE_CYCLE = 600;
    public static int OTP_HISTORY_PERIOD = 30;

    /**
     * Volatile so getInstance, which takes no lock, sees the object written inside the
     * synchronized block.
     */
    private static volatile Session instance;

    /**
     * Listener types for the async session and channel calls; the shown code hands them to
     * SessionImpl or ChannelManager without wrapping, so the calling thread is decided there.
     */
    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    public interface IssueOTPListener {
        void onIssue(Result result, String otp, List<OTPAuthenticationHistory> otpAuthenticationHistoryList);
    }

    public interface RequestOTPInfoListener {
        void onReceived(Result result, OTPInfo otpInfo, RestrictOTPInput restrictOTPInput);
    }

    public interface CopyPlayerIDWithOTPListener {
        void onCopy(Result result, RestrictOTPInput restrictOTPInput);
    }

    /**
     * Each option carries an explicit value with 1 unused, so getValue differs from ordinal():
     * CreateChannelConnection has ordinal 2 but value 3.
     */
    public enum ChannelConnectOptionType {
        Cancel(0),
        LoadChannelConnection(2),
        CreateChannelConnection(3);

        private final int value;

        ChannelConnectOptionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Immutable; selectChannelConnectOption routes by its channelName.
     */
    public static class ChannelConnectOption {
        private final ChannelConnectOptionType type;
        private final String playerID;
        private final String channelName;
        private final String channelID;
        private final String region;

        public ChannelConnectOption(ChannelConnectOptionType type, String playerID, String channelName, String channelID, String region) {
            this.type = type;
            this.playerID = playerID;
            this.channelName = channelName;
            this.channelID = channelID;
            this.region = region;
        }

        public ChannelConnectOptionType getType() {
            return type;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getChannelID() {
            return channelID;
        }

        public String getRegion() {
            return region;
        }

        @Override
        public String toString() {
            return "ChannelConnectOption{Type=" + type + ", PlayerID=" + playerID + ", ChannelName=" + channelName
                    + ", ChannelID=" + channelID + ", Region=" + region + "}";
        }
    }

    /**
     * Immutable record of one OTP authentication; creationDate is kept as a string.
     */
    public static class OTPAuthenticationHistory {
        private final String gameCode;
        private final String playerID;
        private final String creationDate;

        public OTPAuthenticationHistory(String gameCode, String playerID, String creationDate) {
            this.gameCode = gameCode;
            this.playerID = playerID;
            this.creationDate = creationDate;
        }

        public String getGameCode() {
            return gameCode;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getCreationDate() {
            return creationDate;
        }
    }

    /**
     * Bundles an issued OTP with its player, region and authentication history.
     */
    public static class OTPInfo {
        private final String otp;
        private final String playerID;
        private final String region;
        private final List<OTPAuthenticationHistory> otpAuthenticationHistoryList;

        /**
         * Defaults are empty strings and an empty list, so the getters return non-null values.
         */
        public OTPInfo() {
            this("", "", "", new ArrayList<OTPAuthenticationHistory>());
        }

        public OTPInfo(String otp, String playerID, String region, List<OTPAuthenticationHistory> otpAuthenticationHistoryList) {
            this.otp = otp;
            this.playerID = playerID;
            this.region = region;
            this.otpAuthenticationHistoryList = otpAuthenticationHistoryList;
        }

        public String getOTP() {
            return otp;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getRegion() {
            return region;
        }

        public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() {
            return otpAuthenticationHistoryList;
        }
    }

    public static class RestrictOTPInput {
        private final int failCount;
        private final String retryDateTime;

        /**
         * Default: zero failures and an empty retry time.
         */
        public RestrictOTPInput() {
            this(0, "");
        }

        public RestrictOTPInput(int failCount, String retryDateTime) {
            this.failCount = failCount;
            this.retryDateTime = retryDateTime;
        }

        public int getFailCount() {
            return failCount;
        }

        public String getRetryDateTime() {
            return retryDateTime;
        }
    }

    /**
     * Private, so instances come only from createSession.
     */
    private Session() {
    }

    /**
     * Starts the SDK for the activity: reads nmconfiguration.xml, checks it, loads the plug-ins of
     * nmplugin.xml and begins initializing the session.
     * @param activity the game's activity
     * @return false when the configuration fails its check
     */
    public static boolean createSession(Activity activity) {
        // Logged before validation so failed calls also appear.
        Log.APICalled("boolean Session.createSession()", "Parameters\nactivity : " + activity);
        // Checked before anything is stored, so a null call leaves ActivityManager unchanged.
        if (activity == null) {
            Log.e(TAG, "activity is null");
            Log.APIReturn("boolean Session.createSession()", "false");
            return false;
        }

        // Stored before any check, so even when createSession later returns false, ActivityManager
        // holds this Activity and Push calls will find it.
        ActivityManager.getInstance().setActivity(activity);

        // These configuration steps run on every call, also after the instance exists;
        // checkConfiguration sees the result of the three steps before it.
        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        configuration.initWithXml();
        configuration.checkDynamicConfiguration();
        configuration.setDefaultLanguage();
        if (!configuration.checkConfiguration()) {
            Log.e(TAG, "Configuration check failed");
            Log.APIReturn("boolean Session.createSession()", "false");
            return false;
        }
        // Printed only after the check passes.
        configuration.print();

        // The class lock keeps concurrent callers from loading plug-ins or initializing twice;
        // later calls skip the block and return true.
        synchronized (Session.class) {
            if (instance == null) {
                ClassLoader.getInstance().loadPlugin(activity);

                ChannelManager channelManager = ChannelManager.getInstance();
                // On failure instance stays null, so a later createSession runs loadPlugin again.
                if (!channelManager.checkConfiguration()) {
                    Log.e(TAG, "Channel configuration check failed");
                    Log.APIReturn("boolean Session.createSession()", "false");
                    return false;
                }
                // Printed only when the channel check passes, inside the one-time block.
                channelManager.print();

                // Set before SessionImpl.initialize runs, within the same locked block.
                instance = new Session();
                SessionImpl.getInstance().initialize();
            }
        }

        Log.APIReturn("boolean Session.createSession()", "true");
        return true;
    }

    /**
     * @return the session, or null before createSession
     */
    public static Session getInstance() {
        // Also null after any createSession call that returned false.
        return instance;
    }

    /**
     * Each of these forwards to SessionImpl with the arguments unchanged.
     */
    public void signIn(SignInListener listener) {
        Log.APICalled("void Session.signIn()", "Parameters\nlistener : " + listener);
        SessionImpl.getInstance().signIn(listener);
    }

    public void resetSession() {
        Log.APICalled("void Session.resetSession()", null);
        SessionImpl.getInstance().resetSession();
    }

    public void issueOTP(IssueOTPListener listener) {
        Log.APICalled("void Session.issueOTP()", "Parameters\nlistener : " + listener);
        SessionImpl.getInstance().issueOTP(listener);
    }

    public void requestOTPInfo(String otp, RequestOTPInfoListener listener) {
        // Only the listener is logged; the otp is left out of the log line.
        Log.APICalled("void Session.requestOTPInfo()", "Parameters\nlistener : " + listener);
        SessionImpl.getInstance().requestOTPInfo(otp, listener);
    }

    public void copyPlayerIDWithOTP(String otp, CopyPlayerIDWithOTPListener listener) {
        // As in requestOTPInfo, the otp is not logged.
        Log.APICalled("void Session.copyPlayerIDWithOTP()", "Parameters\nlistener : " + listener);
        SessionImpl.getInstance().copyPlayerIDWithOTP(otp, listener);
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    public String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    public Cipher getCipherData(CipherType cipherType) {
        return SessionImpl.getInstance().getCipherData(cipherType);
    }

    public String getCountryCode() {
        return SessionImpl.getInstance().getCountryCode();
    }

    public String getJoinedCountryCode() {
        return SessionImpl.getInstance().getJoinedCountryCode();
    }

    /**
     * Backed by SessionImpl.getClientIP.
     */
    public String getIPAddress() {
        return SessionImpl.getInstance().getClientIP();
    }

    public String getRegion() {
        return SessionImpl.getInstance().getRegion();
    }

    /**
     * getWorld and removeWorld below go to the same SessionImpl.
     */
    public void setWorld(String worldID) {
        Log.APICalled("void Session.setWorld()", "Parameters\nworldID : " + worldID);
        SessionImpl.getInstance().setWorld(worldID);
    }

    public String getWorld() {
        return SessionImpl.getInstance().getWorld();
    }

    public void removeWorld() {
        Log.APICalled("void Session.removeWorld()", null);
        SessionImpl.getInstance().removeWorld();
    }

    public String getConnectedChannelsByAuthServer() {
        return SessionImpl.getInstance().getConnectedChannelsByAuthServer();
    }

    /**
     * Not logged as an API call, unlike the channel calls below.
     */
    public void setChannelSignInListener(ChannelSignInListener listener) {
        ChannelManager.getInstance().setChannelSignInListener(listener);
    }

    /**
     * The listener receives ChannelConnectOption values, the type selectChannelConnectOption
     * takes.
     */
    public void connectToChannel(String channelName, ConnectToChannelListener listener) {
        Log.APICalled("void Session.connectToChannel()", "Parameters\nchannelName : " + channelName);
        ChannelManager.getInstance().connectToChannel(channelName, listener);
    }

    public void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener) {
        Log.APICalled("void Session.disconnectFromChannel()", "Parameters\nchannelName : " + channelName);
        ChannelManager.getInstance().disconnectFromChannel(channelName, listener);
    }

    public void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener) {
        Log.APICalled("void Session.selectChannelConnectOption()", "Parameters\noption : " + option);
        // The option supplies the channel name and is also passed whole; a null option throws
        // NullPointerException here.
        ChannelManager.getInstance().selectChannelConnectOption(option.getChannelName(), option, listener);
    }

    public String getChannelID(String channelName) {
        return ChannelManager.getInstance().getChannelID(channelName);
    }

    /**
     * These forward the matching Activity callback to ActivityManager with no logging or checks.
     */
    public void onResume() {
        ActivityManager.getInstance().onResume();
    }

    public void onPause() {
        ActivityManager.getInstance().onPause();
    }

    public void onStop() {
        ActivityManager.getInstance().onStop();
    }

    public void onDestroy() {
        ActivityManager.getInstance().onDestroy();
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        ActivityManager.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        ActivityManager.getInstance().onNewIntent(intent);
    }
}
