// Stand-in for Unity's UnityPlayerActivity, which can't be had here: an Activity that makes itself
// UnityPlayer.currentActivity when it is created, as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No UnityPlayer view, unlike Unity's.
        UnityPlayer.currentActivity = this;
    }
}
