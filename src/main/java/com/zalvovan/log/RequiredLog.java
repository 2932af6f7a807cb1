/*
 * Keeps one shared JSON object of common log fields (device, OS, session, player, region, channel
 * and extension-cache entries) that `getRequiredLogJSONCopy` hands out as a fresh copy for each
 * log record. The private constructor fills it once, when `getInstance` is first called. Session
 * callbacks, resume, configuration changes and cache events each queue a Runnable on
 * `LogManager.LogThread` that re-reads a few fields. Each of those Runnables calls the listener's
 * `onUpdated` only when a stored value actually changed. `onCreatedSession` refills every field
 * and only then registers this object with `LogExtensionCache`, so cache events reach it only
 * after that call's task has run.
 */
package com.zalvovan.log;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequiredLog implements IRequest, LogExtensionCache.CacheEventListener {
    /**
     * Tag passed to `Log.e` when the Android ID comes back empty.
     */
    private static final String TAG = RequiredLog.class.getSimpleName();

    /**
     * Holder idiom: the JVM initializes this nested class once, on the first `getInstance` call,
     * so concurrent first calls still build only one `RequiredLog`.
     */
    private static class CRequiredLogHolder {
        static final RequiredLog instance = new RequiredLog();
    }

    /**
     * Called from inside a queued task's `run`, right after that task changed at least one stored
     * field.
     */
    public interface RequiredLogEventListener {
        void onUpdated();
    }

    // region class members
    private RequiredLogEventListener requiredLogEventListener;
    // endregion

    // region member variables
    private JSONObject requiredLogJSON;
    // endregion

    // region public methods
    public void setRequiredLogEventListener(RequiredLogEventListener eventListener) {
        // Holds a single listener, so a later call replaces the earlier one; passing null turns
        // notifications off, because every task checks for null before calling it.
        this.requiredLogEventListener = eventListener;
    }

    /**
     * Locked on this instance; serializing to a string is what lets `getRequiredLogJSONCopy` build
     * an object that shares nothing with the stored one.
     */
    synchronized String getRequiredLogElements() {
        return requiredLogJSON.toString();
    }

    /**
     * Parses the serialized snapshot into a new object, then stamps it with a formatted local
     * time, `Utils.getCurrentTimeMillis()` and a random key; the key is a 36-character UUID with
     * its four hyphens removed, giving 32 uppercase hex characters.
     */
    JSONObject getRequiredLogJSONCopy() {
        JSONObject copy;

        try {
            // A local formatter per call, since `SimpleDateFormat` keeps mutable state;
            // milliseconds follow the seconds after a colon, not a dot.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
            String now = dateFormat.format(Calendar.getInstance().getTime());
            String logKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

            // Callers may add or change fields on the copy without touching the shared object.
            copy = new JSONObject(getRequiredLogElements());
            copy.put("I_Now", now);
            copy.put("I_NMTimestamp", Utils.getCurrentTimeMillis());
            copy.put("I_LogKey", logKey);
        } catch (JSONException e) {
            e.printStackTrace();
            // If parsing or stamping fails, the caller gets an empty object with none of the
            // fields, not a partly filled one.
            copy = new JSONObject();
        }

        return copy;
    }

    @Override
    public synchronized void onCreatedSession() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Context context = ActivityManager.getInstance().getApplicationContext();
                try {
                    requiredLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
                    requiredLogJSON.put("I_OS", "1");
                    requiredLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
                    requiredLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
                    requiredLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                    requiredLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
                    requiredLogJSON.put("I_LanguageCD", Locale.getDefault().toString());
                    requiredLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
                    // Reset to the default here; `onSignedSession` and `onUpdatedSession` later
                    // store the real connected-channel list.
                    requiredLogJSON.put("I_ChannelType", "100"); // default channel type
                    requiredLogJSON.put("I_ConnectIP", getClientIP());
                    requiredLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
                    requiredLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
                    requiredLogJSON.put("I_Region", getRegion());
                    requiredLogJSON.put("I_UDID", getAndroidID(context));              // Android ID
                    // `getAdvertisingID` may also queue a later task that overwrites this field
                    // once its callback receives the ID.
                    requiredLogJSON.put("I_PlatformADID", getAdvertisingID(context));  // GAID
                    requiredLogJSON.put("I_JoinedCountryCode", getJoinedCountryCode());
                    requiredLogJSON.put("I_World", getWorld());
                    requiredLogJSON.put("I_City", getCity());
                    requiredLogJSON.put("I_GameCode", Configuration.getGameCode());

                    // Extension entries are copied after the fixed fields, so a cache key with the
                    // same name as a fixed field replaces it; null values are skipped.
                    for (String key : LogExtensionCache.getInstance().keySet()) {
                        String value = LogExtensionCache.getInstance().get(key);
                        if (value != null) {
                            requiredLogJSON.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // register listener
                LogExtensionCache.getInstance().registerListener(RequiredLog.this);
            }
        };

        // The lock covers only the enqueue: the method returns before any field changes, and the
        // task runs later in queue order with the other tasks.
        LogManager.LogThread.getInstance().put(task);
    }

    @Override
    public synchronized void onInitializedSession() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                try {
                    // `optString` yields "" for a missing key, so an absent field compared with a
                    // non-empty ID counts as a change.
                    String pid = requiredLogJSON.optString("I_PID", "");
                    String currentPID = SessionImpl.getInstance().getPlayerID();
                    if (!pid.equals(currentPID)) {
                        requiredLogJSON.put("I_PID", currentPID);
                        updated = true;
                    }

                    String channelType = requiredLogJSON.optString("I_ChannelType", "100");
                    // Any other value, such as a comma-joined list from `getChannelTypeData`, is
                    // replaced and counts as an update.
                    if (!channelType.equals("100")) {
                        requiredLogJSON.put("I_ChannelType", "100");
                        updated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Listener fires only when something changed, so repeated calls with the same data
                // stay silent.
                if (updated == true && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };

        LogManager.LogThread.getInstance().put(task);
    }

    @Override
    public synchronized void onSignedSession() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean updated = false;

                try {
                    String region = requiredLogJSON.optString("I_Region", "");
                    String regionData = getRegion();
                    if (!region.equals(regionData)) {
                        requiredLogJSON.put("I_Region", regionData);
                        updated = true;
                    }

                    String joinedCC = requiredLogJSON.optString("I_JoinedCountryCode", "");
                    String joinedCCData = getJoinedCountryCode();
                    if (!joinedCC.equals(joinedCCData)) {
                        requiredLogJSON.put("I_JoinedCountryCode", joinedCCData);
                        updated = true;
                    }

                    String channelType = requiredLogJSON.optString("I_ChannelType", "100");
                    // Recomputed from the currently connected channels, e.g. "100" when none are
                    // connected.
                    String channelTypeData = getChannelTypeData();
                    if (!channelType.equals(channelTypeData)) {
                        requiredLogJSON.put("I_ChannelType", channelTypeData);
                        updated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (updated == true && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };

        LogManager.LogThread.getInstance().put(task);
    }

    @Override
    public synchronized void onUpdatedSession(final int ActionCode) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                // `ActionCode` is final so the anonymous Runnable can read it when it runs later.
                switch (ActionCode) {
                    case 1:
                    case 2: {
                        try {
                            String worldData = getWorld();
                            String world = requiredLogJSON.optString("I_World", "");
                            if (!world.equals(worldData)) {
                                requiredLogJSON.put("I_World", worldData);
                                updated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    case 3:
                    case 4: {
                        try {
                            String region = requiredLogJSON.optString("I_Region", "");
                            String regionData = getRegion();
                            if (!region.equals(regionData)) {
                                requiredLogJSON.put("I_Region", regionData);
                                updated = true;
                            }

                            String joinedCC = requiredLogJSON.optString("I_JoinedCountryCode", "");
                            String joinedCCData = getJoinedCountryCode();
                            if (!joinedCC.equals(joinedCCData)) {
                                requiredLogJSON.put("I_JoinedCountryCode", joinedCCData);
                                updated = true;
                            }

                            String channelType = requiredLogJSON.optString("I_ChannelType", "100");
                            String channelTypeData = getChannelTypeData();
                            if (!channelType.equals(channelTypeData)) {
                                requiredLogJSON.put("I_ChannelType", channelTypeData);
                                updated = true;
                            }

                            // Player ID is checked only for codes 3 and 4, not for world changes
                            // or code 5.
                            String pid = requiredLogJSON.optString("I_PID", "");
                            String currentPID = SessionImpl.getInstance().getPlayerID();
                            if (!pid.equals(currentPID)) {
                                requiredLogJSON.put("I_PID", currentPID);
                                updated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 5: {
                        try {
                            String channelType = requiredLogJSON.optString("I_ChannelType", "100");
                            String channelTypeData = getChannelTypeData();
                            if (!channelType.equals(channelTypeData)) {
                                requiredLogJSON.put("I_ChannelType", channelTypeData);
                                updated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }

                if (updated == true && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };

        LogManager.LogThread.getInstance().put(task);
    }
    // endregion

    // region IRequest implementation
    @Override
    public synchronized void onResume() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                try {
                    String timeZoneData = Utils.getTimeZoneOnLog();
                    String timeZone = requiredLogJSON.optString("I_TimeZone", "");
                    if (!timeZone.equals(timeZoneData)) {
                        requiredLogJSON.put("I_TimeZone", timeZoneData);
                        updated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (updated == true && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };

        LogManager.LogThread.getInstance().put(task);
    }

    @Override
    public synchronized void onConfigurationChanged(android.content.res.Configuration newConfig) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean updated = false;

                try {
                    String languageCD = requiredLogJSON.optString("I_LanguageCD", "");
                    String currentLanguageCD = Locale.getDefault().toString();
                    if (!languageCD.equals(currentLanguageCD)) {
                        requiredLogJSON.put("I_LanguageCD", currentLanguageCD);
                        updated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (updated == true && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };

        LogManager.LogThread.getInstance().put(task);
    }

    /**
     * This and the following `IRequest` callbacks are empty: pausing, stopping, destroying,
     * permission results and activity results change no stored field.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
    // endregion

    // region LogExtensionCache.CacheEventListener implementation
    @Override
    public synchronized void notifyElementRemoved(final Map<String, Object> cache, final String key) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                if (requiredLogJSON.has(key)) {
                    requiredLogJSON.remove(key);
                    updated = true;
                }

                if (updated == true && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        LogManager.LogThread.getInstance().put(task);
    }

    @Override
    public synchronized void notifyElementPut(final Map<String, Object> cache, final String key) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                try {
                    if (requiredLogJSON.has(key)) {
                        // `getString` here works only on an existing key, which the `has` check
                        // guarantees.
                        String savedData = requiredLogJSON.getString(key);
                        String currentData = (String) cache.get(key);
                        if (!savedData.equals(currentData)) {
                            requiredLogJSON.put(key, currentData);
                            updated = true;
                        }
                    } else {
                        String currentData = (String) cache.get(key);
                        requiredLogJSON.put(key, currentData);
                        updated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (updated == true && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        LogManager.LogThread.getInstance().put(task);
    }

    @Override
    public synchronized void notifyElementUpdated(final Map<String, Object> cache, final String key) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                try {
                    if (requiredLogJSON.has(key)) {
                        String savedData = requiredLogJSON.getString(key);
                        String currentData = (String) cache.get(key);
                        if (!savedData.equals(currentData)) {
                            requiredLogJSON.put(key, currentData);
                            updated = true;
                        }
                    } else {
                        String currentData = (String) cache.get(key);
                        requiredLogJSON.put(key, currentData);
                        updated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (updated == true && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        LogManager.LogThread.getInstance().put(task);
    }
    // endregion

    // region private methods
    private String getClientIP() {
        // Null or empty becomes an empty string, so the field is always a string and never absent.
        String connectedIP = SessionImpl.getInstance().getClientIP();
        if (TextUtils.isEmpty(connectedIP)) {
            connectedIP = new String();
        }
        return connectedIP;
    }

    /**
     * Normalizing null to "" matters for the comparisons above: `optString` returns "" for a
     * missing key, and "" compared with an empty result stays equal, so no false update is
     * reported.
     */
    private String getRegion() {
        String regionData = SessionImpl.getInstance().getRegion();
        if (TextUtils.isEmpty(regionData)) {
            regionData = new String();
        }
        return regionData;
    }

    /**
     * Logs an error when the ID is missing, then stores an empty string so the field is always
     * present.
     */
    private String getAndroidID(Context context) {
        String androidID = Utils.getAndroidID(context);
        if (TextUtils.isEmpty(androidID)) {
            Log.e(TAG, "ANDROID_ID is null or empty");
            androidID = new String();
        }
        return androidID;
    }

    /**
     * Returns whatever `Utils.getAdvertisingId` gives right away (empty becomes ""), and also
     * passes a callback; when that callback fires, it queues a task that overwrites
     * `I_PlatformADID`.
     */
    private String getAdvertisingID(Context context) {
        String googleAdId = Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(final String advertisingId) {
                // `this` here is the anonymous callback object, not the `RequiredLog` instance.
                synchronized (this) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An empty or null ID is stored as an empty string; this later
                                // write does not call the listener.
                                if (TextUtils.isEmpty(advertisingId)) {
                                    requiredLogJSON.put("I_PlatformADID", new String());
                                }
                                else {
                                    requiredLogJSON.put("I_PlatformADID", advertisingId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    LogManager.LogThread.getInstance().put(task);
                }
            }
        });

        if (TextUtils.isEmpty(googleAdId)) {
            googleAdId = new String();
        }

        return googleAdId;
    }

    /**
     * Same null-or-empty normalization as `getRegion`, for the joined country code.
     */
    private String getJoinedCountryCode() {
        String joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
        if (TextUtils.isEmpty(joinedCountryCode)) {
            joinedCountryCode = new String();
        }
        return joinedCountryCode;
    }

    /**
     * Normalized the same way so the `I_World` comparison in `onUpdatedSession` sees "" rather
     * than null.
     */
    private String getWorld() {
        String world = SessionImpl.getInstance().getWorld();
        if (TextUtils.isEmpty(world)) {
            world = new String();
        }
        return world;
    }

    /**
     * Normalized the same way; used only when the constructor and `onCreatedSession` fill fields.
     */
    private String getCity() {
        String city = SessionImpl.getInstance().getCity();
        if (TextUtils.isEmpty(city)) {
            city = new String();
        }
        return city;
    }

    /**
     * Walks every channel key and collects the code of each channel that has a non-empty connected
     * member ID, joining the codes with commas in key-iteration order. For example, connected
     * channels with codes 101 and 102 give "101,102"; with none connected the result is "100".
     */
    private String getChannelTypeData() {
        boolean emptyChannelType = true;
        StringBuffer channelTypeBuffer = new StringBuffer();

        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelManager channelManager = ChannelManager.getInstance();

        for (String channelID : channelManager.getChannelKeys()) {
            String memberID = ChannelDataManager.getConnectedChannelID(context, channelID);
            if (!TextUtils.isEmpty(memberID)) {
                emptyChannelType = false;

                // A comma goes in only before the second and later codes, so there is no leading
                // or trailing separator.
                if (channelTypeBuffer.length() > 0) {
                    channelTypeBuffer.append(",");
                }
                channelTypeBuffer.append(channelManager.getChannel(channelID).getCode());
            }
        }

        // Default channel type when no channel is connected
        if (emptyChannelType) {
            // Keeps the field in step with the "100" default used by the constructor and
            // `onInitializedSession`.
            channelTypeBuffer.append("100");
        }

        return channelTypeBuffer.toString();
    }
    // endregion

    // region constructor
    private RequiredLog() {
        // Runs once through the holder. With no application context, session-dependent fields get
        // empty strings so every key still exists until `onCreatedSession` refills them.
        requiredLogJSON = new JSONObject();
        Context context = ActivityManager.getInstance().getApplicationContext();

        try {
            if (null == context) {
                requiredLogJSON.put("I_CountryCD", new String());
                requiredLogJSON.put("I_PID", new String());
                requiredLogJSON.put("I_TID", new String());
                requiredLogJSON.put("I_GameVersion", new String());
                requiredLogJSON.put("I_UDID", new String());                 // Android ID
                requiredLogJSON.put("I_PlatformADID", new String());          // GAID
                requiredLogJSON.put("I_City", new String());
                requiredLogJSON.put("I_World", new String());
                requiredLogJSON.put("I_Region", new String());
                requiredLogJSON.put("I_JoinedCountryCode", new String());
            }
            else {
                requiredLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
                requiredLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                requiredLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
                requiredLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
                requiredLogJSON.put("I_UDID", getAndroidID(context));                             // Android ID
                // May also queue a later overwrite of this field through the advertising-ID
                // callback.
                requiredLogJSON.put("I_PlatformADID", getAdvertisingID(context));                 // GAID
                requiredLogJSON.put("I_City", getCity());
                requiredLogJSON.put("I_World", getWorld());
                requiredLogJSON.put("I_Region", getRegion());
                requiredLogJSON.put("I_JoinedCountryCode", getJoinedCountryCode());
            }

            requiredLogJSON.put("I_OS", "1");
            requiredLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
            requiredLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
            requiredLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
            requiredLogJSON.put("I_LanguageCD", Locale.getDefault().toString());
            requiredLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
            requiredLogJSON.put("I_ChannelType", "100"); // default channel type
            requiredLogJSON.put("I_ConnectIP", getClientIP());
            requiredLogJSON.put("I_GameCode", Configuration.getGameCode());
            // Extension entries are merged last, so they override any fixed field with the same
            // key, as in `onCreatedSession`.
            for (String key : LogExtensionCache.getInstance().keySet()) {
                String value = LogExtensionCache.getInstance().get(key);
                if (value != null) {
                    requiredLogJSON.put(key, value);
                }
            }
        } catch (JSONException e) {
            // A failure leaves every field that was put before the exception in place; the object
            // is never null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the single shared instance; the first call triggers construction.
     */
    public static RequiredLog getInstance() {
        return CRequiredLogHolder.instance;
    }
    // endregion
}
