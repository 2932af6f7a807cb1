/*
 * Process-wide singleton that keeps the current Activity and application context and forwards
 * Android activity lifecycle events to registered ApplicationCallback listeners. The host activity
 * is expected to pass its lifecycle calls here. Resume and configuration changes reapply the
 * configured language through ConfigurationImpl. Pause asks SessionNetwork to refresh the game
 * token. Stop inspects this process's importance to set the background flag, and the next resume
 * reads that flag to report a return to the foreground.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.SessionNetwork;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private static final String TAG = ActivityManager.class.getName();

    /**
     * Activity
     */
    private Activity activity;

    /**
     * Application Context
     */
    private Context applicationContext;

    /**
     * If application is on background, this variable is true.
     * If application is on foreground, this variable is false.
     */
    private volatile boolean isBackGround = false;

    /**
     * ApplicationCallback List
     */
    private List<ApplicationCallback> applicationCallbacks = new ArrayList<>();

    /**
     * Constructor
     */
    private ActivityManager() {

    }

    /**
     * Returns a Activity.
     * @return {@link Activity} the activity is set
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * set a Activity
     * @param activity the activity is set
     */
    public void setActivity(Activity activity) {
        // Passing null clears only the activity; the previously stored application context is
        // kept, so getApplicationContext can still return it.
        this.activity = activity;

        if (this.activity != null) {
            setApplicationContext(activity.getApplicationContext());
        }
    }

    /**
     * set a application context
     * @param context the applicationContext is set
     */
    public void setApplicationContext(Context context) {
        applicationContext = context;
    }

    /**
     * get a application context
     * @return Application Context is returned
     */
    public Context getApplicationContext() {
        // The explicitly stored context wins, the activity's context is the fallback, and null
        // comes back only when neither has been set.
        if (applicationContext != null)
            return applicationContext;
        else if (activity == null)
            return null;

        return activity.getApplicationContext();
    }

    /**
     * onResume
     */
    public void onResume() {
        String language = ConfigurationImpl.getInstance().getLanguage();
        ConfigurationImpl.getInstance().changeApplicationLocale(language);

        // The flag is set only in onStop, so ZalvovanLog.foreGround() fires once per
        // background-to-foreground transition rather than on every resume.
        if (isBackGround) {
            ZalvovanLog.foreGround();
            isBackGround = false;
        }

        // Callbacks run after the locale has been reapplied, so they already see the new language.
        for (ApplicationCallback cb : applicationCallbacks) {
            cb.onResume();
        }
    }

    /**
     * onPause
     */
    public void onPause() {
        // Callbacks are notified first and regardless of whether the token refresh below happens.
        for (ApplicationCallback cb : applicationCallbacks) {
            cb.onPause();
        }

        // The refresh is skipped when there is no game token or no "authUrl" entry in the session;
        // either being null or empty returns early.
        String token = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String refreshURL = SessionImpl.getInstance().getUrl("authUrl");
        if (TextUtils.isEmpty(refreshURL)) {
            return;
        }

        String secretKey = SessionImpl.getInstance().getDeviceKey();
        String clientId = Configuration.getGameCode();

        // The refresh is asynchronous, so onPause returns without waiting. Only a successful
        // result is logged, and a failed refresh leaves no trace here.
        SessionNetwork.refresh(refreshURL, secretKey, SessionImpl.getInstance().getPlayerID(), clientId, token, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    Log.d(TAG, "refresh gameToken is succeed");
                }
            }
        });
    }

    /**
     * onStop
     */
    public void onStop() {
        for (ApplicationCallback cb : applicationCallbacks) {
            cb.onStop();
        }

        // This looks up this app's own entry in the running-process list by matching its pid, to
        // learn whether it is still in the foreground after the stop.
        android.app.ActivityManager am = (android.app.ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null && 0 != processes.size()) {
            int myPid = android.os.Process.myPid();
            for (android.app.ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid != myPid) {
                    continue;
                }

                Log.d(TAG, "onStop. importance : " + processInfo.importance);
                // Any importance other than IMPORTANCE_FOREGROUND counts as background, for
                // example a visible or cached process. The loop breaks after the own process is
                // found, whichever way the check goes.
                if (processInfo.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isBackGround = true;
                    ZalvovanLog.backGround();
                }
                break;
            }
        } else {
            // When the list is null or empty, the background flag keeps its previous value.
            Log.d(TAG, "onStop. processInfo is null or empty");
        }
    }

    /**
     * onDestroy
     */
    public void onDestroy() {
        for (ApplicationCallback cb : applicationCallbacks) {
            cb.onDestroy();
        }
    }

    /**
     * onConfigurationChanged
     * @param newConfig new configuration is passed
     */
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        String language = ConfigurationImpl.getInstance().getLanguage();
        ConfigurationImpl.getInstance().changeApplicationLocale(language);

        for (ApplicationCallback cb : applicationCallbacks) {
            cb.onConfigurationChanged(newConfig);
        }
    }

    /**
     * onRequestPermissionsResult
     * @param requestCode request code
     * @param permissions permissions for check
     * @param grantResults results of check
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ApplicationCallback cb : applicationCallbacks) {
            cb.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onActivityResult
     * @param requestCode request code
     * @param resultCode result code
     * @param data result intent(Bundle)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);
        for (ApplicationCallback cb : applicationCallbacks) {
            cb.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onNewIntent
     * @param intent intent passed from system
     */
    public void onNewIntent(Intent intent) {
        // New intents go only to DeepLinkDispatcher; registered callbacks never see them.
        DeepLinkDispatcher.getInstance().onNewIntent(intent);
    }

    /**
     * onConfigurationChanged
     */
    public void onConfigurationChanged() {
        // This overload reads the current configuration from the activity, so an activity must
        // have been set. Unlike the other overload, it does not reapply the locale.
        android.content.res.Configuration newConfig = activity.getResources().getConfiguration();
        for (ApplicationCallback cb : applicationCallbacks) {
            cb.onConfigurationChanged(newConfig);
        }
    }

    /**
     * add {ApplicationCallback}
     * @param applicationCallback ApplicationCallback implementation
     */
    void addApplicationCallback(ApplicationCallback applicationCallback) {
        // Duplicates are not checked, so a callback added twice receives each event twice.
        applicationCallbacks.add(applicationCallback);
    }

    /**
     * remove {ApplicationCallback}
     * @param applicationCallback ApplicationCallback implementation
     */
    void removeApplicationCallback(ApplicationCallback applicationCallback) {
        // List.remove(Object) removes only the first matching entry; after a double add, one copy
        // stays registered.
        applicationCallbacks.remove(applicationCallback);
    }

    /**
     * Returns singleton(instance).
     * @return ActivityManager instance
     */
    public static ActivityManager getInstance() {
        // The holder class is initialized on the first getInstance call, and JVM class
        // initialization creates exactly one instance even under concurrent first calls.
        return ActivityManagerHolder.instance;
    }

    /**
     * ActivityManagerHolder
     */
    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }
}
