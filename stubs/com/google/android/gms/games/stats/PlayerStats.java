// Stand-in for Google Play Games' PlayerStats, which can't be had here.
package com.google.android.gms.games.stats;

public interface PlayerStats {
    float UNSET_VALUE = -1.0f;

    float getAverageSessionLength();

    int getDaysSinceLastPlayed();

    float getChurnProbability();

    int getNumberOfPurchases();

    int getNumberOfSessions();

    float getSessionPercentile();

    float getSpendPercentile();

    float getSpendProbability();

    float getHighSpenderProbability();

    float getTotalSpendNext28Days();
}
