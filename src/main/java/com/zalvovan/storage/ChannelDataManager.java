/*
 * Persists, per channel name, the connected account id and the channel token in one private
 * SharedPreferences file. Each public accessor builds its key from a fixed prefix plus the channel
 * name and goes through setValue or getValue. With a null context, setValue does nothing and
 * getValue returns null.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the id and token of each connected channel.
 */
public class ChannelDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Channel";
    private static final String KEY_CHANNEL_ID = "ZalvovanS.ChannelID.";
    private static final String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken.";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Commits synchronously, so a read right after sees the new value; a null or empty value
     * removes the key instead of storing "", so getValue then returns null.
     */
    private static void setValue(Context context, String key, String value) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    private static String getValue(Context context, String key) {
        if (context == null) {
            return null;
        }
        return getPreferences(context).getString(key, null);
    }

    /**
     * Keys are prefix plus channelName, so each channel gets its own entry; a null channelName is
     * concatenated as the text "null".
     */
    public static void setConnectedChannelID(Context context, String channelName, String channelID) {
        setValue(context, KEY_CHANNEL_ID + channelName, channelID);
    }

    public static String getConnectedChannelID(Context context, String channelName) {
        return getValue(context, KEY_CHANNEL_ID + channelName);
    }

    public static void setChannelToken(Context context, String channelName, String token) {
        setValue(context, KEY_CHANNEL_TOKEN + channelName, token);
    }

    public static String getChannelToken(Context context, String channelName) {
        return getValue(context, KEY_CHANNEL_TOKEN + channelName);
    }
}
