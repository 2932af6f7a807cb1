package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import com.zalvovan.Push.AllowPushNotification;
import com.zalvovan.Push.WorldAllowPushNotification;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.push.LocalPushJobService;
import com.zalvovan.push.LocalPushService;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.standin.FeaturesStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";

    /** Stores a registration id where Firebase messaging would, then signs in; returns the id. */
    private static String signInWithRegistrationId() throws Exception {
        StandIn.server();
        String registrationId = "fcm-" + UUID.randomUUID();
        RuntimeEnvironment.getApplication().getSharedPreferences("FcmRefreshedToken", Context.MODE_PRIVATE).edit()
                .putString("fcmRegistrationId", registrationId).commit();
        StandIn.signIn();
        return registrationId;
    }

    private static JSONObject awaitDevice(final String registrationId) throws Exception {
        final FeaturesStandIn server = FeaturesStandIn.instance;
        StandIn.await(() -> server.devices.containsKey(ANDROID_ID)
                && registrationId.equals(server.devices.get(ANDROID_ID).optString("registrationId")));
        return server.devices.get(ANDROID_ID);
    }

    @Test
    public void signInRegistersThePushDevice() throws Exception {
        String registrationId = signInWithRegistrationId();
        JSONObject device = awaitDevice(registrationId);
        assertEquals(Session.getInstance().getPlayerID(), device.getString("userKey"));
        assertEquals("U", device.getString("operateType"));
        assertEquals("teraorigin", device.getString("gameCode"));
    }

    @Test
    public void allowPushNotificationRoundTrip() throws Exception {
        awaitDevice(signInWithRegistrationId());
        final Result[] set = new Result[1];
        Push.setAllowPushNotification(AllowPushNotification.OFF, AllowPushNotification.NONE, AllowPushNotification.ON,
                r -> set[0] = r);
        StandIn.await(() -> set[0] != null);
        assertTrue(set[0].toString(), set[0].isSuccess());

        final Object[] got = new Object[4];
        Push.getAllowPushNotification((r, notice, game, night) -> {
            got[1] = notice;
            got[2] = game;
            got[3] = night;
            got[0] = r;
        });
        StandIn.await(() -> got[0] != null);
        assertTrue(got[0].toString(), ((Result) got[0]).isSuccess());
        // game push was NONE: it keeps the registered default (on)
        assertEquals(Arrays.asList(AllowPushNotification.OFF, AllowPushNotification.ON, AllowPushNotification.ON),
                Arrays.asList(got[1], got[2], got[3]));

        // every push turned off: a due local notification is not posted
        set[0] = null;
        Push.setAllowPushNotification(AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF,
                r -> set[0] = r);
        StandIn.await(() -> set[0] != null);
        Context context = RuntimeEnvironment.getApplication();
        int id = Push.setLocalNotification(60, "Come back", 7, null, null);
        runJob(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id));
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void worldsAllowPushNotificationRoundTrip() throws Exception {
        awaitDevice(signInWithRegistrationId());
        final Result[] set = new Result[1];
        Push.setWorldsAllowPushNotification(Collections.singletonList(new WorldAllowPushNotification("world1",
                AllowPushNotification.ON, AllowPushNotification.OFF, AllowPushNotification.ON)), r -> set[0] = r);
        StandIn.await(() -> set[0] != null);
        assertTrue(set[0].toString(), set[0].isSuccess());

        final Object[] got = new Object[2];
        Push.getWorldsAllowPushNotification((r, list) -> {
            got[1] = list;
            got[0] = r;
        });
        StandIn.await(() -> got[0] != null);
        assertTrue(got[0].toString(), ((Result) got[0]).isSuccess());
        @SuppressWarnings("unchecked")
        WorldAllowPushNotification world = ((List<WorldAllowPushNotification>) got[1]).get(0);
        assertEquals("world1", world.getWorldID());
        assertEquals(Arrays.asList(AllowPushNotification.ON, AllowPushNotification.OFF, AllowPushNotification.ON),
                Arrays.asList(world.getNotice(), world.getGame(), world.getNightNotice()));
    }

    @Test
    public void sendPushNotificationReachesTheServer() throws Exception {
        StandIn.signIn();
        final FeaturesStandIn server = FeaturesStandIn.instance;
        String me = Session.getInstance().getPlayerID();
        final Result[] sent = new Result[2];
        Push.sendPushNotification("hello", Collections.singletonList(me), r -> sent[0] = r);
        StandIn.await(() -> sent[0] != null);
        Push.sendPushNotification("again", 7, Collections.singletonList(me), r -> sent[1] = r);
        StandIn.await(() -> sent[1] != null);
        assertTrue(sent[0].toString(), sent[0].isSuccess());
        assertTrue(sent[1].toString(), sent[1].isSuccess());

        JSONObject first = server.messages.get(server.messages.size() - 2);
        JSONObject second = server.messages.get(server.messages.size() - 1);
        assertEquals(me, first.getJSONArray("to").getString(0));
        assertEquals("hello", first.getJSONObject("message").getString("alert"));
        assertEquals(7, second.getJSONObject("message").getInt("notificationId"));

        final Result[] unknown = new Result[1];
        Push.sendPushNotification("hello", Collections.singletonList("NOBODY"), r -> unknown[0] = r);
        StandIn.await(() -> unknown[0] != null);
        assertEquals(65538, unknown[0].getCode());
    }

    /** Runs the job that JobScheduler holds for the id, as the system would when it is due. */
    private static void runJob(JobInfo job) {
        LocalPushJobService service = Robolectric.setupService(LocalPushJobService.class);
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false,
                false, null, null, null));
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() throws Exception {
        StandIn.signIn();
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Object> extras = new HashMap<>();
        extras.put("stage", 3);

        int id = Push.setLocalNotification(60, "Your energy is full", 5, null, extras);
        assertTrue(id > 0);
        JobInfo job = scheduler.getPendingJob(id);
        assertEquals(60000, job.getMinLatencyMillis());
        assertEquals(3, job.getExtras().getInt("stage"));

        runJob(job);
        android.app.Notification posted = shadowOf(notifications).getNotification(5);
        assertEquals("Your energy is full", shadowOf(posted).getContentText().toString());

        assertTrue(Push.cancelLocalNotification(id));
        assertNull(scheduler.getPendingJob(id));
    }

    @Test
    public void belowApi26AnAlarmStartsLocalPushService() throws Exception {
        StandIn.signIn();
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int id = PushImpl.getInstance().setLocalNotification(context, 30, "Harvest is ready", 8, null, null);
        assertTrue(id > 0);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        Robolectric.buildService(LocalPushService.class, shadowOf(alarm).getSavedIntent()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Harvest is ready", shadowOf(shadowOf(notifications).getNotification(8)).getContentText().toString());

        assertTrue(PushImpl.getInstance().cancelLocalNotification(context, id));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void localNotificationTurnedOffIsNeitherScheduledNorPosted() throws Exception {
        StandIn.signIn();
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int id = Push.setLocalNotification(60, "Come back", 6, null, null);
        JobInfo job = scheduler.getPendingJob(id);

        final Object[] got = new Object[2];
        Push.setUseLocalPushNotification(false, 6, r -> got[0] = r);
        Push.getUseLocalPushNotificationList((r, list) -> got[1] = list);
        StandIn.await(() -> got[0] != null && got[1] != null);
        assertEquals("[{notificationID=6, isUse=false}]", got[1].toString());

        assertEquals(-1, Push.setLocalNotification(60, "Come back", 6, null, null));
        runJob(job);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void pushRefusesWithoutUsePushRegistrationIdOrSession() throws Exception {
        StandIn.signIn(); // no registration id stored
        final Result[] r = new Result[3];
        Push.setAllowPushNotification(AllowPushNotification.ON, AllowPushNotification.ON, AllowPushNotification.ON,
                result -> r[0] = result);
        Push.getAllowPushNotification((result, n, g, night) -> r[1] = result);
        Push.getWorldsAllowPushNotification((result, list) -> r[2] = result);
        StandIn.await(() -> r[0] != null && r[1] != null && r[2] != null);
        assertEquals(Arrays.asList(-110100, -111100, -113100),
                Arrays.asList(r[0].getDetailCode(), r[1].getDetailCode(), r[2].getDetailCode()));

        Configuration.setUsePush(false);
        final Result[] off = new Result[1];
        try {
            Push.sendPushNotification("hello", Collections.singletonList("P"), result -> off[0] = result);
            StandIn.await(() -> off[0] != null);
        } finally {
            Configuration.setUsePush(true);
        }
        assertEquals(196611, off[0].getCode());

        ActivityManager.getInstance().setActivity(null); // as before Session.createSession
        final Result[] none = new Result[1];
        Push.setAllowPushNotification(AllowPushNotification.ON, AllowPushNotification.ON, AllowPushNotification.ON,
                result -> none[0] = result);
        assertEquals(196610, none[0].getCode());
        assertEquals(-2, Push.setLocalNotification(60, "m", 1, null, null));
        assertFalse(Push.cancelLocalNotification(1));
    }
}
