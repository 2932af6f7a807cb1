/*
 * Posts the local notification for a service started by an alarm. Through the static
 * showNotification, it does the same for the job service. showNotification runs its checks in a
 * fixed order: empty message, the PushImpl notification flag, the per-id local flag, then the
 * PushImpl ignore hours against the device's current hour. A failed check logs and returns without
 * posting. The notification shows the app label as its title and opens the launcher activity with
 * the caller's extras.
 */
package com.zalvovan.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.util.Utils;

import java.util.Calendar;

/**
 * Local notification started by AlarmManager (below API 26) through PendingIntent.getService.
 * Extras: "message", "notificationId", "soundFileName", plus the game's own extras, which are passed on to the launch intent.
 */
public class LocalPushService extends Service {
    private static final String TAG = "ZalvovanS.LocalPushService";
    /**
     * Notification channel id, used on API 26 and up.
     */
    static final String CHANNEL_ID = "zalvovan_local_push";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no message, so nothing is posted, but the service still stops.
        if (intent != null) {
            showNotification(this, intent.getStringExtra("message"), intent.getIntExtra("notificationId", 0),
                    intent.getStringExtra("soundFileName"), intent.getExtras());
        }
        // Stopping with startId ends the service only if no newer start has arrived.
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Posts the local notification unless the player turned it off (PushImpl use/allow flags) or the current hour is an ignore hour.
     * Shared by LocalPushService and LocalPushJobService.
     */
    static void showNotification(Context context, String message, int notificationID, String soundFileName, Bundle extras) {
        if (TextUtils.isEmpty(message)) {
            Log.w(TAG, "message is empty. notificationId : " + notificationID);
            return;
        }

        // Started by the system, the process may not have run Session.createSession yet
        if (ActivityManager.getInstance().getApplicationContext() == null) {
            // The context is set only when empty, so a context the app set earlier is not
            // replaced.
            ActivityManager.getInstance().setApplicationContext(context.getApplicationContext());
        }

        if (!PushImpl.isCanUseNotification(context)) {
            Log.d(TAG, "Notification is not allowed. notificationId : " + notificationID);
            return;
        }

        if (!PushImpl.isCanUseLocalNotification(context, notificationID)) {
            Log.d(TAG, "Local notification is not used. notificationId : " + notificationID);
            return;
        }

        PushImpl pushImpl = PushImpl.getInstance();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (isIgnoreHour(pushImpl.getIgnoreStartHour(), pushImpl.getIgnoreEndHour(), hour)) {
            Log.d(TAG, "Ignore time. hour : " + hour + ", notificationId : " + notificationID);
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.e(TAG, "NotificationManager is null");
            return;
        }

        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        int icon = Utils.getDrawableId(context, "push_icon");
        // A value of 0 means there is no "push_icon" drawable, so the app's own icon is used.
        if (icon == 0) {
            icon = Utils.getIconResourceID(context);
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This is called on every post; for an id that already exists, the system keeps the
            // channel's user settings.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
            // Below API 26 the sound is set on the notification itself. The extension is stripped
            // to get the raw resource name: "bell.mp3" becomes "bell" and "a.b.ogg" becomes "a.b".
            int soundID = TextUtils.isEmpty(soundFileName) ? 0
                    : Utils.getResourceId(context, "raw", soundFileName.replaceFirst("\\.[^.]*$", ""));
            if (soundID != 0) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundID));
            } else {
                // An empty name or a missing raw resource (id 0) falls back to the default sound.
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }

        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            if (extras != null) {
                // The extras go onto the launch intent so the game can read them when it is opened
                // from the notification.
                launchIntent.putExtras(extras);
            }
            // notificationID is also the request code, so each id gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, notificationID, launchIntent, flags));
        }

        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(notificationID, builder.build());
        Log.d(TAG, "Local notification posted. notificationId : " + notificationID);
    }

    // start == end means no ignore hours; start > end wraps past midnight (e.g. 22 to 7)
    static boolean isIgnoreHour(int startHour, int endHour, int hour) {
        if (startHour == endHour) {
            return false;
        }
        if (startHour < endHour) {
            // The end hour is excluded: with a range of 9 to 18, hour 9 is ignored and hour 18 is
            // not.
            return startHour <= hour && hour < endHour;
        }
        // Wrapped range, for example 22 to 7: hour 23 passes hour >= 22, hour 3 passes hour < 7,
        // and hour 7 fails both, so it is shown.
        return hour >= startHour || hour < endHour;
    }
}
