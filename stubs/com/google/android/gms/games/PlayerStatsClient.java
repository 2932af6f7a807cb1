// Stand-in for Google Play Games' PlayerStatsClient, which can't be had here: Google has no stats for
// the player, so every value is unset.
package com.google.android.gms.games;

import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayerStatsClient {
    PlayerStatsClient() {
    }

    /**
     * Ignores forceReload and fetches nothing: it returns an already complete task with all stats
     * unset, whereas Play Games loads them from Google.
     */
    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        PlayerStats unset = new PlayerStats() {
            public float getAverageSessionLength() { return UNSET_VALUE; }
            public int getDaysSinceLastPlayed() { return (int) UNSET_VALUE; }
            public float getChurnProbability() { return UNSET_VALUE; }
            public int getNumberOfPurchases() { return (int) UNSET_VALUE; }
            public int getNumberOfSessions() { return (int) UNSET_VALUE; }
            public float getSessionPercentile() { return UNSET_VALUE; }
            public float getSpendPercentile() { return UNSET_VALUE; }
            public float getSpendProbability() { return UNSET_VALUE; }
            public float getHighSpenderProbability() { return UNSET_VALUE; }
            public float getTotalSpendNext28Days() { return UNSET_VALUE; }
        };
        return Tasks.forResult(new AnnotatedData<PlayerStats>(unset));
    }
}
