/*
 * Routes messages to a Unity GameObject. setGameObject stores the receiver name in shared static
 * state, and both sendMessage overloads deliver text to that object's Callback method; the String
 * overload drops messages until setGameObject has been called.
 */
package com.zalvovan.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NMGUnityPlayer {

    private static String TAG = NMGUnityPlayer.class.getName();

    private static String gameObject;

    /**
     * Callback GameObject
     * @param gameObject GameObject that callback receiver
     */
    public static void setGameObject(String gameObject)
    {
        Log.i(TAG, "setGameObject: " + gameObject);
        NMGUnityPlayer.gameObject = gameObject;
    }

    public static Activity getCurrentActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * Send a JSON string message to Unity side
     */
    public static void sendMessage(String message) {
        // Drops the message silently when there is no receiver yet or nothing to send.
        if (TextUtils.isEmpty(gameObject) || TextUtils.isEmpty(message)) {
            return;
        }
        com.zalvovan.Log.d(TAG, message);
        UnityPlayer.UnitySendMessage(gameObject, "Callback", message);
    }

    /**
     * Send a Json message to Unity side
     */
    public static void sendMessage(NMGMessage message) {
        if (message == null) {
            com.zalvovan.Log.w(TAG, "message is null");
            return;
        }

        com.zalvovan.Log.d(TAG, message.toString());

        // Only the message is checked here, not gameObject.
        UnityPlayer.UnitySendMessage(gameObject, "Callback", message.toString());
    }

    /**
     * Reports whether a class with this fully qualified name can be loaded; Class.forName also
     * initializes the class when it is found.
     */
    public static boolean containsKit(String kitName) {
        try {
            Class.forName(kitName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
