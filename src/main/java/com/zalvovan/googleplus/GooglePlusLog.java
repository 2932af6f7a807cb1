/*
 * Turns game events into parameter maps and sends each one through LogImpl.sendPlatformLog
 * together with a pair of integer codes. Most methods add the configured game code under a
 * "GameCode" or "gameCode" key. The named constants supply some of the codes, and others are
 * written as literals. The exact key spellings are what the receiving side gets.
 */
package com.zalvovan.googleplus;

import com.google.android.gms.games.stats.PlayerStats;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class GooglePlusLog {

    /**
     * These codes are passed in different argument positions: ACCOUNT is the second code for
     * player stats and version logs but the first code for the sign-in failure log.
     */
    public static final int ACCOUNT = 1;
    public static final int COMMUNITY = 101;

    public static final int GOOGLE_PLUS = 1000;
    public static final int SDK_VERSION = 6;

    /**
     * Copies each player statistic into the map under its own name. The getters' primitive results
     * are boxed into the Object values.
     */
    public static void playerStats(PlayerStats playerStats) {
        Map<String, Object> jsonParameter = new HashMap<String, Object>();

        jsonParameter.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        jsonParameter.put("AverageSessionLength", playerStats.getAverageSessionLength());
        jsonParameter.put("DaysSinceLastPlayed", playerStats.getDaysSinceLastPlayed());
        jsonParameter.put("ChurnProbability", playerStats.getChurnProbability());
        jsonParameter.put("NumberOfPurchases", playerStats.getNumberOfPurchases());
        jsonParameter.put("NumberOfSessions", playerStats.getNumberOfSessions());
        jsonParameter.put("SessionPercentile", playerStats.getSessionPercentile());
        jsonParameter.put("SpendPercentile", playerStats.getSpendPercentile());
        jsonParameter.put("SpendProbability", playerStats.getSpendProbability());
        jsonParameter.put("HighSpenderProbability", playerStats.getHighSpenderProbability());
        jsonParameter.put("TotalSpendNext28Days", playerStats.getTotalSpendNext28Days());

        LogImpl.getInstance().sendPlatformLog(GOOGLE_PLUS, ACCOUNT, jsonParameter);
    }

    /**
     * Unlike the other methods, this one takes the game code from its argument instead of the
     * configuration.
     */
    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> jsonParameter = new HashMap<String, Object>();

        jsonParameter.put("kitName", kitName);
        jsonParameter.put("version", version);
        jsonParameter.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, ACCOUNT, jsonParameter);
    }

    /**
     * Keys here start with a capital letter, unlike the "gameCode" key in the two methods above.
     */
    public static void sendGooglePlusSignInFailLog(int failureCount, String googleGamesID) {
        Map<String, Object> jsonParameter = new HashMap<String, Object>();

        jsonParameter.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        jsonParameter.put("FailureCount", failureCount);
        jsonParameter.put("GoogleGamesID", googleGamesID);

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 444, jsonParameter);
    }

    public static void getMyProfile(String channelCode) {
        Map<String, Object> jsonParameter = new HashMap<String, Object>();

        jsonParameter.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        jsonParameter.put("ChannelCode", channelCode);

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, jsonParameter);
    }

    /**
     * The play and non-play buddy counts are sent as two separate values; no total is computed.
     */
    public static void getBuddyList(int playBuddyCount, int unPlayBuddyCount, String channelCode) {
        Map<String, Object> jsonParameter = new HashMap<String, Object>();

        jsonParameter.put("PlayBuddy_CNT", playBuddyCount);
        jsonParameter.put("UnplayBuddy_CNT", unPlayBuddyCount);
        jsonParameter.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        jsonParameter.put("ChannelCode", channelCode);

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, jsonParameter);
    }
}
