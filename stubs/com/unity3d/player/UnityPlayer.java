// Stand-in for Unity's UnityPlayer, which can't be had here: UnitySendMessage prints each message and
// keeps it in `messages`, where the host's side (the example, the tests) reads the replies.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent to Unity, as {gameObject, method, message}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    /**
     * Only recorded; Unity delivers it to the GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        messages.add(new String[] {gameObject, method, message});
    }
}
