/*
 * Starts a fresh session for the given player id. It stores the id in memory and in
 * SessionDataManager, resets the channel, and clears the token, cipher keys, HMAC info, player,
 * stored and in-memory region, and world. onInitialized is called only after everything is
 * cleared.
 */
package com.zalvovan.core;

import android.content.Context;

import com.zalvovan.storage.SessionDataManager;

public class JA1SessionBinder {

    public static void resetSession(Context context, String playerId) {
        // Clean
        SessionImpl.getInstance().setPlayerID(playerId);
        SessionDataManager.setPlayerID(context, playerId);

        ChannelManager.getInstance().resetChannel();

        SessionImpl.getInstance().setGameToken(null);
        SessionImpl.getInstance().setCipherKeyList(null);
        SessionImpl.getInstance().setHmacInfoList(null);
        SessionImpl.getInstance().setPlayer(null);

        SessionDataManager.setRegion(context, null);
        SessionImpl.getInstance().setRegion(null);
        SessionImpl.getInstance().setWorld(null);

        SessionImpl.getInstance().onInitialized();
    }

}
