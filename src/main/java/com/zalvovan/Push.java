/*
 * Exposes static calls for server push settings and device-local notifications, each a thin layer
 * over PushImpl. Every method logs its call and reads the current Activity from ActivityManager.
 * With no Activity, async methods call the listener at once on the calling thread with
 * activityNullResult and default data, and sync methods return ACTIVITY_IS_NULL or false without
 * touching PushImpl. Otherwise the listener is wrapped in a callback that logs the reply and
 * reposts it to the UI thread through that Activity, and the request goes to PushImpl with the
 * application context.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.push.impl.PushImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Push {
    /**
     * Log tag: the class's canonical name, com.zalvovan.Push.
     */
    private static final String TAG = Push.class.getCanonicalName();

    // PushImpl.ACTIVITY_IS_NULL (an instance field): returned without creating PushImpl while no Activity is set
    private static final int ACTIVITY_IS_NULL = -2;

    /**
     * Tri-state setting; getAllowPushNotification reports OFF for all three when no Activity is
     * set.
     */
    public enum AllowPushNotification {
        NONE, ON, OFF
    }

    /**
     * Immutable on/off state for one local notification id, as delivered by
     * getUseLocalPushNotificationList.
     */
    public static class UsePush {
        private final int notificationID;
        private final boolean isUse;

        public UsePush(int notificationID, boolean isUse) {
            this.notificationID = notificationID;
            this.isUse = isUse;
        }

        public int getNotificationID() {
            return notificationID;
        }

        public boolean isUse() {
            return isUse;
        }

        @Override
        public String toString() {
            return "{notificationID=" + notificationID + ", isUse=" + isUse + "}";
        }
    }

    /**
     * Immutable per-world settings, sent by setWorldsAllowPushNotification and returned by
     * getWorldsAllowPushNotification.
     */
    public static class WorldAllowPushNotification {
        private final String worldID;
        private final AllowPushNotification notice;
        private final AllowPushNotification game;
        private final AllowPushNotification nightNotice;

        public WorldAllowPushNotification(String worldID, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
            this.worldID = worldID;
            this.notice = notice;
            this.game = game;
            this.nightNotice = nightNotice;
        }

        public String getWorldID() {
            return worldID;
        }

        public AllowPushNotification getNotice() {
            return notice;
        }

        public AllowPushNotification getGame() {
            return game;
        }

        public AllowPushNotification getNightNotice() {
            return nightNotice;
        }

        @Override
        public String toString() {
            return "{worldID=" + worldID + ", notice=" + notice + ", game=" + game + ", nightNotice=" + nightNotice + "}";
        }
    }

    /**
     * Listeners for the async calls below; when an Activity exists they run on its UI thread,
     * otherwise synchronously on the caller's thread before the call returns.
     */
    public interface SendPushNotificationListener {
        void onSend(Result result);
    }

    public interface SetUsePushNotificationListener {
        void onSet(Result result);
    }

    public interface GetUsePushNotificationListListener {
        void onGet(Result result, List<UsePush> usePushList);
    }

    public interface SetAllowPushNotificationListener {
        void onSet(Result result);
    }

    public interface GetAllowPushNotificationListener {
        void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice);
    }

    public interface SetWorldsAllowPushNotificationListener {
        void onSet(Result result);
    }

    public interface GetWorldsAllowPushNotificationListener {
        void onGet(Result result, List<WorldAllowPushNotification> worldAllowPushNotificationList);
    }

    /**
     * Builds the fixed failure result for the missing-Activity case and logs it as the API
     * callback, so the log reads the same as a normal reply.
     */
    private static Result activityNullResult(String apiName) {
        Log.e(TAG, "Session.createSession(Activity activity) not called");
        Result result = new Result(196610, "Activity is null");
        Log.APICallback(apiName, result.toString());
        return result;
    }

    /**
     * Sends with no extra parameters, so the play-param map is null.
     */
    public static void sendPushNotification(String message, List<String> playerIDList, final SendPushNotificationListener listener) {
        sendPush(message, playerIDList, null, listener);
    }

    /**
     * Carries the id to PushImpl under the key notificationId in a fresh map.
     */
    public static void sendPushNotification(String message, int notificationID, List<String> playerIDList, final SendPushNotificationListener listener) {
        Map<String, Object> playParam = new HashMap<>();
        playParam.put("notificationId", notificationID);
        sendPush(message, playerIDList, playParam, listener);
    }

    /**
     * Both public overloads meet here and share one API name, so their log lines look alike.
     */
    private static void sendPush(String message, List<String> playerIDList, Map<String, Object> playParam, final SendPushNotificationListener listener) {
        final String apiName = "void Push.sendPushNotification()";
        // Built once and written to both the API log and the debug log.
        String parameter = "Parameters\nmessage : " + message + ", playerIDList : " + playerIDList + ", playParam : " + playParam + ", listener : " + listener;

        Log.APICalled(apiName, parameter);
        Log.d(TAG, parameter);

        // The Activity is captured here, so replies post to this Activity even if ActivityManager
        // later holds another.
        final Activity a = ActivityManager.getInstance().getActivity();
        if (a == null) {
            Result result = activityNullResult(apiName);
            // Same early exit as every async method here: the listener, if any, gets the failure
            // on the calling thread and PushImpl is not called.
            if (listener != null) {
                listener.onSend(result);
            }
            return;
        }

        // PushImpl may call this from any thread; logging happens there and only the listener's
        // call moves to the UI thread, so a null listener still gets the reply logged.
        final SendPushNotificationListener callback = new SendPushNotificationListener() {
            @Override
            public void onSend(final Result result) {
                Log.d(TAG, "sendPushNotification_callback " + result);
                Log.APICallback(apiName, result.toString());

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onSend(result);
                        }
                    });
                }
            }
        };
        PushImpl.getInstance().sendPush(a.getApplicationContext(), message, playerIDList, playParam, callback);
    }

    /**
     * Returns the id PushImpl assigns, or ACTIVITY_IS_NULL (-2) when no Activity is set; keep it
     * for cancelLocalNotification.
     */
    public static int setLocalNotification(int sec, String message, int notificationID, String soundFileName, Map<String, Object> extras) {
        final String apiName = "int Push.setLocalNotification()";
        String parameter = "Parameters\nsec : " + sec + ", message : " + message + ", notificationID : " + notificationID
                + ", soundFileName : " + soundFileName + ", extras : " + extras;

        Log.APICalled(apiName, parameter);
        Log.d(TAG, parameter);

        // Read only to get the application context; not captured, since this call returns
        // synchronously.
        Activity activity = ActivityManager.getInstance().getActivity();
        int localNotificationID;
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            localNotificationID = ACTIVITY_IS_NULL;
        } else {
            Context context = activity.getApplicationContext();
            // From Android O (API 26) the JobScheduler variant is used, and it takes no sound
            // file, so soundFileName is ignored on those devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localNotificationID = PushImpl.getInstance().setLocalNotificationWithJobScheduler(context, sec, message, notificationID, extras);
            } else {
                localNotificationID = PushImpl.getInstance().setLocalNotification(context, sec, message, notificationID, soundFileName, extras);
            }
        }

        Log.APIReturn(apiName, "result : " + localNotificationID);
        return localNotificationID;
    }

    /**
     * Picks the cancel path with the same SDK check as setLocalNotification, so an id is cancelled
     * through the mechanism that scheduled it on the same device; returns false when no Activity
     * is set.
     */
    public static boolean cancelLocalNotification(int localNotificationID) {
        final String apiName = "boolean Push.cancelLocalNotification()";
        String parameter = "Parameters\nlocalNotificationID : " + localNotificationID;

        Log.APICalled(apiName, parameter);
        Log.d(TAG, parameter);

        Activity activity = ActivityManager.getInstance().getActivity();
        boolean result;
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            result = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This variant needs only the id, no context.
            result = PushImpl.getInstance().cancelLocalNotificationWithJobScheduler(localNotificationID);
        } else {
            result = PushImpl.getInstance().cancelLocalNotification(activity.getApplicationContext(), localNotificationID);
        }

        Log.APIReturn(apiName, "result : " + result);
        return result;
    }

    /**
     * Turns one local notification id on or off through PushImpl.
     */
    public static void setUseLocalPushNotification(boolean isUse, int notificationID, final SetUsePushNotificationListener listener) {
        final String apiName = "void Push.setUseLocalPushNotification()";
        String parameter = "Parameters\nisUse : " + isUse + ", notificationID : " + notificationID + ", listener : " + listener;

        Log.APICalled(apiName, parameter);
        Log.d(TAG, parameter);

        final Activity a = ActivityManager.getInstance().getActivity();
        if (a == null) {
            Result result = activityNullResult(apiName);
            if (listener != null) {
                listener.onSet(result);
            }
            return;
        }

        final SetUsePushNotificationListener callback = new SetUsePushNotificationListener() {
            @Override
            public void onSet(final Result result) {
                Log.d(TAG, "setUseLocalPushNotification_callback " + result);
                Log.APICallback(apiName, result.toString());

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onSet(result);
                        }
                    });
                }
            }
        };
        PushImpl.getInstance().setUseLocalPushNotification(a.getApplicationContext(), isUse, notificationID, callback);
    }

    /**
     * Reads the on/off state of local notifications; PushImpl gets only the application context.
     */
    public static void getUseLocalPushNotificationList(final GetUsePushNotificationListListener listener) {
        final String apiName = "void Push.getUseLocalPushNotificationList()";
        String parameter = "Parameters\nlistener : " + listener;

        Log.APICalled(apiName, parameter);
        Log.d(TAG, parameter);

        final Activity a = ActivityManager.getInstance().getActivity();
        if (a == null) {
            Result result = activityNullResult(apiName);
            if (listener != null) {
                // The missing-Activity reply gives an empty list, never null, unlike
                // getWorldsAllowPushNotification.
                listener.onGet(result, new ArrayList<UsePush>());
            }
            return;
        }

        final GetUsePushNotificationListListener callback = new GetUsePushNotificationListListener() {
            @Override
            public void onGet(final Result result, final List<UsePush> usePushList) {
                // The list is added to the logged text so both the debug and API logs show what
                // came back.
                String resultString = result + "\nusePushList : " + usePushList;
                Log.d(TAG, "getUseLocalPushNotificationList_callback " + resultString);
                Log.APICallback(apiName, resultString);

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onGet(result, usePushList);
                        }
                    });
                }
            }
        };
        PushImpl.getInstance().getUseLocalPushNotificationList(a.getApplicationContext(), callback);
    }

    /**
     * Sends all three switches in one request; each is passed on as is, NONE included.
     */
    public static void setAllowPushNotification(AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice, final SetAllowPushNotificationListener listener) {
        final String apiName = "void Push.setAllowPushNotification()";
        String parameter = "Parameters\nnotice : " + notice + ", game : " + game + ", nightNotice : " + nightNotice + ", listener : " + listener;

        Log.APICalled(apiName, parameter);
        Log.d(TAG, parameter);

        final Activity a = ActivityManager.getInstance().getActivity();
        if (a == null) {
            Result result = activityNullResult(apiName);
            if (listener != null) {
                listener.onSet(result);
            }
            return;
        }

        final SetAllowPushNotificationListener callback = new SetAllowPushNotificationListener() {
            @Override
            public void onSet(final Result result) {
                Log.d(TAG, "setAllowPushNotification_callback " + result);
                Log.APICallback(apiName, result.toString());

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onSet(result);
                        }
                    });
                }
            }
        };
        // Player ID and game token are read from SessionImpl when this runs and sent with the
        // request.
        SessionImpl session = SessionImpl.getInstance();
        PushImpl.getInstance().requestUpdateAllowPush(a.getApplicationContext(), session.getPlayerID(), notice, game, nightNotice, session.getGameToken(), callback);
    }

    /**
     * Reads the player's three switches; the reply carries notice, game and nightNotice in that
     * order.
     */
    public static void getAllowPushNotification(final GetAllowPushNotificationListener listener) {
        final String apiName = "void Push.getAllowPushNotification()";
        String parameter = "Parameters\nlistener : " + listener;

        Log.APICalled(apiName, parameter);
        Log.d(TAG, parameter);

        final Activity a = ActivityManager.getInstance().getActivity();
        if (a == null) {
            Result result = activityNullResult(apiName);
            if (listener != null) {
                // Without an Activity all three settings are reported as OFF.
                listener.onGet(result, AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
            }
            return;
        }

        final GetAllowPushNotificationListener callback = new GetAllowPushNotificationListener() {
            @Override
            public void onGet(final Result result, final AllowPushNotification notice, final AllowPushNotification game, final AllowPushNotification nightNotice) {
                String resultString = result + "\nnotice : " + notice + ", game : " + game + ", nightNotice : " + nightNotice;
                Log.d(TAG, "getAllowPushNotification_callback " + resultString);
                Log.APICallback(apiName, resultString);

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onGet(result, notice, game, nightNotice);
                        }
                    });
                }
            }
        };
        // Only the player ID goes with this request, without the game token used by
        // setAllowPushNotification.
        PushImpl.getInstance().requestAllowPush(a.getApplicationContext(), SessionImpl.getInstance().getPlayerID(), callback);
    }

    /**
     * Updates settings for several worlds in one request.
     */
    public static void setWorldsAllowPushNotification(List<WorldAllowPushNotification> worldAllowPushNotificationList, final SetWorldsAllowPushNotificationListener listener) {
        final String apiName = "void Push.setWorldsAllowPushNotification()";
        String parameter = "Parameters\nworldAllowPushNotificationList : " + worldAllowPushNotificationList + ", listener : " + listener;

        Log.APICalled(apiName, parameter);
        Log.d(TAG, parameter);

        final Activity a = ActivityManager.getInstance().getActivity();
        if (a == null) {
            Result result = activityNullResult(apiName);
            if (listener != null) {
                listener.onSet(result);
            }
            return;
        }

        final SetWorldsAllowPushNotificationListener callback = new SetWorldsAllowPushNotificationListener() {
            @Override
            public void onSet(final Result result) {
                Log.d(TAG, "setWorldsAllowPushNotification_callback " + result);
                Log.APICallback(apiName, result.toString());

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onSet(result);
                        }
                    });
                }
            }
        };
        // The list is passed to PushImpl as given.
        PushImpl.getInstance().requestUpdateWorldsAllowPush(a.getApplicationContext(), worldAllowPushNotificationList, callback);
    }

    /**
     * Reads per-world settings; only the application context and callback are passed from here.
     */
    public static void getWorldsAllowPushNotification(final GetWorldsAllowPushNotificationListener listener) {
        final String apiName = "void Push.getWorldsAllowPushNotification()";
        String parameter = "Parameters\nlistener : " + listener;

        Log.APICalled(apiName, parameter);
        Log.d(TAG, parameter);

        final Activity a = ActivityManager.getInstance().getActivity();
        if (a == null) {
            Result result = activityNullResult(apiName);
            if (listener != null) {
                // Here the list is null rather than empty, so listeners must check for null.
                listener.onGet(result, null);
            }
            return;
        }

        final GetWorldsAllowPushNotificationListener callback = new GetWorldsAllowPushNotificationListener() {
            @Override
            public void onGet(final Result result, final List<WorldAllowPushNotification> worldAllowPushNotificationList) {
                String resultString = result + "\nworldAllowPushNotificationList : " + worldAllowPushNotificationList;
                Log.d(TAG, "getWorldsAllowPushNotification_callback " + resultString);
                Log.APICallback(apiName, resultString);

                if (listener != null) {
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onGet(result, worldAllowPushNotificationList);
                        }
                    });
                }
            }
        };
        PushImpl.getInstance().requestWorldsAllowPush(a.getApplicationContext(), callback);
    }
}
