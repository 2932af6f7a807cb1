/*
 * Activity lifecycle callbacks that leave a system-event breadcrumb naming the activity class on
 * resume, pause and stop. They also keep one shared ConnectivityChangeReceiver registered while an
 * activity is in the foreground. Building the object registers the receiver on the given activity
 * or application. Each resume registers it on the resuming activity, and each pause unregisters it
 * from that activity and flushes the crash reporter's pending log. The created, started,
 * save-state and destroyed callbacks do nothing.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

final class ConnectivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks 
{
    private static IntentFilter NETWORK_FILTER;
    /**
     * A single static receiver for all instances, so every register and unregister call here
     * refers to the same object.
     */
    private static BroadcastReceiver receiver;

    static 
    {
        NETWORK_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectivityChangeReceiver();
    }
    
    public ConnectivityLifecycleCallbacks(Activity activity)
    {
        // Registers at once, before any resume callback arrives.
        activity.registerReceiver(receiver, NETWORK_FILTER);
    }
    
    public ConnectivityLifecycleCallbacks(Application application) 
    {
        application.registerReceiver(receiver, NETWORK_FILTER);
    }

    // Activity callbacks stuff follows
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedState) 
    {
    }

    @Override
    public final void onActivityDestroyed(Activity activity)
    {
    }

    @Override
    public final void onActivityResumed(Activity activity) 
    {
        String msg = (new StringBuilder(String.valueOf(activity.getClass().getName()))).append(" > onResume State").toString();
        BreadcrumbHub.instance.leaveBreadcrumb(msg, BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
        // Registered again on each resume, since the pause handler removes it from the activity.
        activity.registerReceiver(receiver, NETWORK_FILTER);
    }
    
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle savedState) 
    {
    }
    
    @Override
    public final void onActivityStarted(Activity activity) 
    {
    }
    
    @Override
    public final void onActivityStopped(Activity activity) 
    {
        String s = (new StringBuilder(String.valueOf(activity.getClass().getName()))).append(" > onStop State").toString();
        BreadcrumbHub.instance.leaveBreadcrumb(s, BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
    }
    
    @Override
    public final void onActivityPaused(Activity activity)
    {
        String s = (new StringBuilder(String.valueOf(activity.getClass().getName()))).append(" > onPause State").toString();
        BreadcrumbHub.instance.leaveBreadcrumb(s, BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
        try
        {
            // Removing a receiver that this activity never registered throws
            // IllegalArgumentException, which is caught below and ignored.
            activity.unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException e)
        {
            // receiver was not registered
        }
        // Pending log output is flushed each time an activity pauses.
        CrashReporterImpl.getInstance().flushPendingLog();
    }
}
