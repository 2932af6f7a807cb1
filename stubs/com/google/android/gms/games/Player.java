// Stand-in for Google Play Games' Player, which can't be had here: the player of the signed-in account.
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null, unlike Play Games.
     */
    public String getIconImageUrl() {
        return null;
    }
}
