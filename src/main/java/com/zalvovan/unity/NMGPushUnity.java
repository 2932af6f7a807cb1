/*
 * Bridges Unity calls to the Push API for remote and local notifications and for account-wide and
 * per-world permission settings. Arguments that arrive as JSON strings are parsed into lists or
 * maps, and parse failures are printed and passed on as null. Each asynchronous method takes a
 * handlerNum: 0 means no listener, and any other value wraps the Result, plus any converted data,
 * in an NMGMessage posted through NMGUnityPlayer.sendMessage. Permission values cross the boundary
 * as ints, converted by the two private helpers at the end: 1 is ON, 2 is OFF, anything else NONE.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGPushUnity {
    private static final String TAG = "NMGPushUnity";

    /**
     * The player list arrives as a JSON array string and is converted with Utils.toList, and that
     * untyped List is what Push.sendPushNotification receives.
     */
    public static void nmg_push_sendPushNotification(String message, String playerIDListAtJson, int handlerNum) {
        Log.i(TAG, "nmg_push_sendPushNotification (message: " + message
                + ", playerIdJson: " + playerIDListAtJson + ")");

        List playerIDList = null;

        // An empty or null string, or one that is not a JSON array, leaves playerIDList null, and
        // the notification is still sent with that null list.
        if (!TextUtils.isEmpty(playerIDListAtJson)) {
            try {
                playerIDList = Utils.toList(new JSONArray(playerIDListAtJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // handlerNum 0 passes no listener, so the send result is never reported back to Unity.
        if (handlerNum == 0) {
            Push.sendPushNotification(message, playerIDList, null);
        } else  {
            Push.sendPushNotification(message, playerIDList, new Push.SendPushNotificationListener() {
                @Override
                public void onSend(Result result) {
                    NMGMessage nmgMessage = new NMGMessage(handlerNum, result);

                    NMGUnityPlayer.sendMessage(nmgMessage);
                }
            });
        }
    }

    /**
     * Works like nmg_push_sendPushNotification, with notificationID passed through to Push
     * unchanged.
     */
    public static void nmg_push_sendPushNotificationWithNotificationId(String message,
                                                                       int notificationID,
                                                                       String playerIDListAtJson,
                                                                       int handlerNum) {
        Log.i(TAG, "nmg_push_sendPushNotificationWithNotificationId (message: " + message
                + ", notificationId: " + notificationID
                + ", playerIdJson: " + playerIDListAtJson + ")");

        List playerIDList = null;

        if (!TextUtils.isEmpty(playerIDListAtJson)) {
            try {
                playerIDList = Utils.toList(new JSONArray(playerIDListAtJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (handlerNum == 0) {
            Push.sendPushNotification(message, notificationID, playerIDList, null);
        } else {
            Push.sendPushNotification(message, notificationID, playerIDList, new Push.SendPushNotificationListener() {
                @Override
                public void onSend(Result result) {
                    NMGMessage nmgMessage = new NMGMessage(handlerNum, result);

                    NMGUnityPlayer.sendMessage(nmgMessage);
                }
            });
        }
    }

    /**
     * Passes the time, message, ID and sound name through unchanged and returns
     * Push.setLocalNotification's int directly, with no handler involved.
     */
    public static int nmg_push_setLocalNotification(int timeSeconds, String message,
                                                    int notificationID, String soundFileName,
                                                    String userData) {
        Log.i(TAG, "nmg_push_setLocalNotification" +
                "(sec: " + timeSeconds + ", message: " + message + ", notificationId: " + notificationID
                + ", soundFileName: " + soundFileName +", extrasJson: " + userData + ")");

        Map<String, Object> data = null;

        // userData must be a JSON object string, converted to a Map by Utils.toMap. Empty or
        // malformed input leaves data null, and the notification is still set without extras.
        if (!TextUtils.isEmpty(userData)) {
            try {
                data = Utils.toMap(new JSONObject(userData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return Push.setLocalNotification(timeSeconds, message, notificationID, soundFileName, data);
    }

    /**
     * Returns Push.cancelLocalNotification's boolean directly to the caller.
     */
    public static boolean nmg_push_cancelLocalNotification(int localPushId) {
        Log.i(TAG, "nmg_push_cancleLocalNotification (localPushId: " + localPushId + ")");

        return Push.cancelLocalNotification(localPushId);
    }

    /**
     * isUsed and notificationID go straight to Push, and the listener reports only the Result,
     * with no extra data.
     */
    public static void nmg_push_setUseLocalPushNotification(boolean isUsed, int notificationID, int handlerNum) {
        Log.i(TAG, "nmg_push_cancleLocalNotification (use: " + isUsed + ", notificationId: " + notificationID + ")");

        if (handlerNum == 0) {
            Push.setUseLocalPushNotification(isUsed, notificationID, null);
        } else {
            Push.setUseLocalPushNotification(isUsed, notificationID, new Push.SetUsePushNotificationListener() {
                @Override
                public void onSet(Result result) {
                    NMGMessage nmgMessage = new NMGMessage(handlerNum, result);

                    NMGUnityPlayer.sendMessage(nmgMessage);
                }
            });
        }
    }

    public static void nmg_push_getUseLocalPushNotificationList(int handlerNum) {
        Log.i(TAG, "nmg_push_getUseLocalPushNotificationList");

        if (handlerNum == 0) {
            Push.getUseLocalPushNotificationList(null);
        } else {
            Push.getUseLocalPushNotificationList(new Push.GetUsePushNotificationListListener() {
                @Override
                public void onGet(Result result, List<Push.UsePush> usePushList) {
                    NMGMessage nmgMessage = new NMGMessage(handlerNum, result);

                    List<Map<String, Object>> usePushInfoList = null;

                    // A null list from Push is forwarded as null rather than as an empty list.
                    // Each UsePush becomes a map with notificationId and isUse, so Unity reads
                    // plain keys instead of Java objects.
                    if (usePushList != null) {
                        usePushInfoList = new ArrayList<>();
                        for (Push.UsePush usePush : usePushList) {
                            Map<String, Object> usePushInfo = new HashMap<>();
                            usePushInfo.put("notificationId", usePush.getNotificationID());
                            usePushInfo.put("isUse", usePush.isUse());
                            usePushInfoList.add(usePushInfo);
                        }
                    }

                    nmgMessage.put("usePushList", usePushInfoList);

                    NMGUnityPlayer.sendMessage(nmgMessage);
                }
            });
        }
    }

    /**
     * Each of the three ints is converted separately, so (1, 2, 7) becomes ON, OFF and NONE.
     */
    public static void nmg_push_setAllowPushNotification(int noticeNum, int gameNum, int nightNoticeNum, int handlerNum) {
        Log.i(TAG, "nmg_push_setAllowPushNotification (noticeNum: " + noticeNum
                + ", gameNum: " + gameNum + ", nightNotice: " + nightNoticeNum + ")");

        if (handlerNum == 0) {
            Push.setAllowPushNotification(getAllowPushNotification(noticeNum),
                    getAllowPushNotification(gameNum),
                    getAllowPushNotification(nightNoticeNum), null);
        } else {
            Push.setAllowPushNotification(getAllowPushNotification(noticeNum),
                    getAllowPushNotification(gameNum),
                    getAllowPushNotification(nightNoticeNum), new Push.SetAllowPushNotificationListener() {
                @Override
                public void onSet(Result result) {
                    NMGMessage nmgMessage = new NMGMessage(handlerNum, result);

                    NMGUnityPlayer.sendMessage(nmgMessage);
                }
            });
        }
    }

    public static void nmg_push_getAllowPushNotification(int handlerNum) {
        Log.i(TAG, "nmg_push_getAllowPushNotification");

        if (handlerNum == 0) {
            Push.getAllowPushNotification(null);
        } else {
            Push.getAllowPushNotification(new Push.GetAllowPushNotificationListener() {
                @Override
                public void onGet(Result result, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice) {
                    NMGMessage nmgMessage = new NMGMessage(handlerNum, result);

                    // The three enum values are turned back into ints by
                    // getAllowPushNotificationNum: ON becomes 1, OFF becomes 2, and NONE or null
                    // becomes 0.
                    nmgMessage.put("notice", getAllowPushNotificationNum(notice));
                    nmgMessage.put("game", getAllowPushNotificationNum(game));
                    nmgMessage.put("nightNotice", getAllowPushNotificationNum(nightNotice));

                    NMGUnityPlayer.sendMessage(nmgMessage);
                }
            });
        }
    }

    /**
     * Each array element must be a JSON object with a string WorldID and int Notice, Game and
     * NightNotice fields, mapped as in getAllowPushNotification.
     */
    public static void nmg_push_setWorldsAllowPushNotification(String worldAllowPushNotificationListAtJson,
                                                               int handlerNum) {
        Log.i(TAG, "nmg_push_setWorldsAllowPushNotification (worldAllowsJson: "
                + worldAllowPushNotificationListAtJson + ")");

        List<Push.WorldAllowPushNotification> worldAllowPushNotificationList = null;

        if (!TextUtils.isEmpty(worldAllowPushNotificationListAtJson)) {
            try {
                JSONArray jsonArray = new JSONArray(worldAllowPushNotificationListAtJson);

                // The list is created before the loop. If the third element lacks a key, the
                // JSONException is caught after two entries were added, and those two are still
                // sent. An empty or null input string sends null instead.
                worldAllowPushNotificationList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every element must be a JSON object for this cast to succeed, and
                    // ClassCastException is not among the exceptions caught here.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                    String worldID = jsonObject.getString("WorldID");

                    Push.AllowPushNotification notice = getAllowPushNotification(jsonObject.getInt("Notice"));
                    Push.AllowPushNotification game = getAllowPushNotification(jsonObject.getInt("Game"));
                    Push.AllowPushNotification nightNotice =
                            getAllowPushNotification(jsonObject.getInt("NightNotice"));

                    Push.WorldAllowPushNotification worldAllowPushNotification =
                            new Push.WorldAllowPushNotification(worldID, notice, game, nightNotice);

                    worldAllowPushNotificationList.add(worldAllowPushNotification);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (handlerNum == 0) {
            Push.setWorldsAllowPushNotification(worldAllowPushNotificationList, null);
        } else {
            Push.setWorldsAllowPushNotification(worldAllowPushNotificationList,
                    new Push.SetWorldsAllowPushNotificationListener() {
                        @Override
                        public void onSet(Result result) {
                            NMGMessage nmgMessage = new NMGMessage(handlerNum, result);

                            NMGUnityPlayer.sendMessage(nmgMessage);
                        }
                    });
        }
    }

    public static void nmg_push_getWorldsAllowPushNotification(int handlerNum) {
        Log.i(TAG, "nmg_push_getWorldsAllowPushNotification");

        if (handlerNum == 0) {
            Push.getWorldsAllowPushNotification(null);
        } else {
            Push.getWorldsAllowPushNotification(new Push.GetWorldsAllowPushNotificationListener() {
                @Override
                public void onGet(Result result, List<Push.WorldAllowPushNotification> worldAllowPushNotificationList) {
                    NMGMessage nmgMessage = new NMGMessage(handlerNum, result);

                    List<Map<String, Object>> worldAllowPushNotificationInfoList = null;

                    // A null list is passed on as null. Each entry becomes a map keyed worldId,
                    // notice, game and nightNotice, with the three permissions as ints.
                    if (worldAllowPushNotificationList != null) {
                        worldAllowPushNotificationInfoList = new ArrayList<>();
                        for (Push.WorldAllowPushNotification worldAllowPushNotification : worldAllowPushNotificationList) {
                            Map<String, Object> worldAllowPushNotificationInfo = new HashMap<>();
                            worldAllowPushNotificationInfo.put("worldId", worldAllowPushNotification.getWorldID());
                            worldAllowPushNotificationInfo.put("notice",
                                    getAllowPushNotificationNum(worldAllowPushNotification.getNotice()));
                            worldAllowPushNotificationInfo.put("game",
                                    getAllowPushNotificationNum(worldAllowPushNotification.getGame()));
                            worldAllowPushNotificationInfo.put("nightNotice",
                                    getAllowPushNotificationNum(worldAllowPushNotification.getNightNotice()));
                            worldAllowPushNotificationInfoList.add(worldAllowPushNotificationInfo);
                        }
                    }

                    nmgMessage.put("worldAllowPushNotificationList", worldAllowPushNotificationInfoList);

                    NMGUnityPlayer.sendMessage(nmgMessage);
                }
            });
        }
    }

    /**
     * Reverses getAllowPushNotification: ON maps to 1, OFF to 2, and NONE, null or anything else
     * to 0. So an input of 7 becomes NONE on the way in and comes back as 0.
     */
    private static int getAllowPushNotificationNum(Push.AllowPushNotification allowPushNotification) {
        if (allowPushNotification == Push.AllowPushNotification.ON) {
            return 1;
        } else if (allowPushNotification == Push.AllowPushNotification.OFF) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Starts at NONE and overrides only for exactly 1 or 2, so 0, negative numbers and values such
     * as 3 all mean NONE.
     */
    private static Push.AllowPushNotification getAllowPushNotification(int allowPushNotification) {
        Push.AllowPushNotification allow = Push.AllowPushNotification.NONE;
        if (allowPushNotification == 1) {
            allow = Push.AllowPushNotification.ON;
        } else if (allowPushNotification == 2) {
            allow = Push.AllowPushNotification.OFF;
        }

        return allow;
    }
}
