package com.zalvovan.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Local notification scheduled by JobScheduler (API 26 and up).
 * Extras (PersistableBundle): "message", "notificationId", plus the game's own extras.
 */
public class LocalPushJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        if (extras != null) {
            LocalPushService.showNotification(this, extras.getString("message"), extras.getInt("notificationId", 0),
                    null, new Bundle(extras));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
