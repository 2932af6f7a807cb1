/*
 * Extends Unity's player activity so that the Session singleton receives Android lifecycle,
 * intent, configuration, permission and activity-result events. Each override forwards the event
 * to Session when an instance exists and then calls super, so Session handles it before Unity's
 * own activity does. Configuration changes are also passed to KebyaordFullPan.
 */
package com.zalvovan.unity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.MineRio.softInput.KebyaordFullPan;
import com.zalvovan.Session;
import com.unity3d.player.UnityPlayerActivity;

public class NMGUnityPlayerActivity extends UnityPlayerActivity {

    private static final String TAG = NMGUnityPlayerActivity.class.getSimpleName();

    private static final String NMUnityPlayerActivity_VERSION = "1.0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "NMUnityPlayerActivity Version : " + NMUnityPlayerActivity_VERSION);

        // Clears the window background drawable, so the window itself draws no background behind
        // the Unity view.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        Session nmSession = Session.getInstance();
        // A null instance means only Unity receives the event; the same check guards every
        // override below.
        if (nmSession != null) {
            nmSession.onNewIntent(intent);
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        Session nmSession = Session.getInstance();
        if (nmSession != null) {
            nmSession.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        Session nmSession = Session.getInstance();
        if (nmSession != null) {
            nmSession.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        Session nmSession = Session.getInstance();
        if (nmSession != null) {
            nmSession.onStop();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        Session nmSession = Session.getInstance();
        if (nmSession != null) {
            nmSession.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        Session nmSession = Session.getInstance();
        if (nmSession != null) {
            nmSession.onConfigurationChanged(newConfig);
        }
        // Called whether or not a Session exists, and before super.
        KebyaordFullPan.onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * TargetApi marks this as an API 23 callback for lint; runtime permission results are
     * forwarded to Session the same way as the other events.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Session nmSession = Session.getInstance();
        if (nmSession != null) {
            nmSession.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        Session nmSession = Session.getInstance();
        if (nmSession != null) {
            nmSession.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
