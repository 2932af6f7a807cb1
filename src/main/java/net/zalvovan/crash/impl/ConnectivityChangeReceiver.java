/*
 * On each connectivity broadcast, records the current network type as a system-event breadcrumb
 * and, when the type is neither "disconnected" nor "unknown", asks the uploader to retry a pending
 * report.
 */
package net.zalvovan.crash.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityChangeReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent) 
    {
        String state = NetworkStateHelper.getNetworkType();
        BreadcrumbHub.instance.leaveBreadcrumb((new StringBuilder("Network State Changed : ")).append(state).toString(), BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
        if (!state.equalsIgnoreCase("disconnected") && !state.equalsIgnoreCase("unknown"))
            UploaderHolder.reporter.retryPendingReport();
    }
}
