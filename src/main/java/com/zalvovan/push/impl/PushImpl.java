/*
 * Manages push notification settings and local notifications for the signed-in player through one
 * process-wide instance. Session callbacks (onCreatedSession, onSignedSession, onUpdatedSession,
 * onUpdateSession, onConfigurationChanged) feed updatePush. updatePush refreshes the registration
 * ID, runs migratePush, and then calls updatePushInfo to register the device with the push server,
 * skipping the call when nothing has changed. The request methods validate their inputs, send
 * through PushNetwork and report through listeners. Server-confirmed allow codes are stored
 * through PushDataManager as 1000000 plus three on/off digits. Local notifications are scheduled
 * either with AlarmManager or, on Android O and above, with JobScheduler, using IDs drawn from a
 * persisted counter.
 */
package com.zalvovan.push.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Push.AllowPushNotification;
import com.zalvovan.Push.GetAllowPushNotificationListener;
import com.zalvovan.Push.GetUsePushNotificationListListener;
import com.zalvovan.Push.GetWorldsAllowPushNotificationListener;
import com.zalvovan.Push.SendPushNotificationListener;
import com.zalvovan.Push.SetAllowPushNotificationListener;
import com.zalvovan.Push.SetUsePushNotificationListener;
import com.zalvovan.Push.SetWorldsAllowPushNotificationListener;
import com.zalvovan.Push.UsePush;
import com.zalvovan.Push.WorldAllowPushNotification;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.push.LocalPushJobService;
import com.zalvovan.push.LocalPushService;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the IRequest session and activity callbacks. Most lifecycle hooks are empty; only the
 * session hooks and onConfigurationChanged start push work.
 */
public class PushImpl implements IRequest {
	public final static String TAG = "ZalvovanS.Push";
	/**
	 * isCanUseNotification compares the stored flag against this exact value, so 1000100 or any
	 * other code still counts as usable.
	 */
	private final static int PUSH_CONFIG_OFF = 1000000; // allow code with notice, game and night notice all off
	/**
	 * Operation codes sent to the server by postDevicesV3. updatePushInfo compares them
	 * case-insensitively to decide whether a world's stored flag must be absent (U) or present (D)
	 * before the call is skipped.
	 */
	static final String NM_PUSH_OPERATE_TYPE_UPDATE = "U";
	static final String NM_PUSH_OPERATE_TYPE_DELETE = "D";

	/**
	 * Base URL for the player and device push requests, copied from the session in
	 * onCreatedSession. While it is empty, isExistPushUrl fails and most requests end with a Not
	 * initialized result.
	 */
	private String pushUrl;
	/**
	 * Shared by every server call here, each of which needs it non-empty. It is refreshed from
	 * stored token data by the two-argument updatePush, or set directly through setRegistrationId.
	 */
	private String registrationId;
	private String senderId;
	private InitializeListener initializeListener;

	/**
	 * Initialization-on-demand holder: the JVM builds the single instance the first time
	 * getInstance touches this class, without explicit locking.
	 */
	private static class PushImplHolder {
		static final PushImpl instance = new PushImpl();
	}

	public static PushImpl getInstance() {
		return PushImplHolder.instance;
	}

	/**
	 * Runs once, on the first getInstance call, so on Android O and above the application context
	 * from ActivityManager must already be set by then. The job service used by
	 * setLocalNotificationWithJobScheduler comes from the manifest meta-data entry when it names a
	 * loadable class, and otherwise is the bundled LocalPushJobService.
	 */
	private PushImpl() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Context context = ActivityManager.getInstance().getApplicationContext();
			String customPushCustom = Utils.getMetaDataString(context, "net.zalvovan.local.push.custom.jobservice");
			if (TextUtils.isEmpty(customPushCustom)) {
				mServiceComponent = new ComponentName(context, LocalPushJobService.class);
			} else {
				try {
					mServiceComponent = new ComponentName(context, Class.forName(customPushCustom));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					Log.e(TAG, "set Zalvovan LocalPushService");
					mServiceComponent = new ComponentName(context, LocalPushJobService.class);
				}
			}
		}
	}

	public void setDefaultInitializeListener() {
		this.initializeListener = null;
	}

	public InitializeListener getInitializeListener() {
		return this.initializeListener;
	}



	/**
	 * Must run before most request methods, because they check isExistPushUrl. The per-world
	 * requests read their own URL instead.
	 */
	@Override
	public void onCreatedSession() {
		pushUrl = SessionImpl.getInstance().getUrl("pushUrl");
	}

	/**
	 * Clearing the locale makes onConfigurationChanged do nothing until the next updatePushInfo
	 * records the current locale again.
	 */
	@Override
	public void onInitializedSession() {
		this.language = null;
	}

	/**
	 * After sign-in the device registration is refreshed with an update operation. Then the
	 * session's customizedPush value is written to the NM_PUSH_CUSTOM preferences.
	 */
	@Override
	public void onSignedSession() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);

		savePushCustomized();
	}

	/**
	 * commit writes synchronously, so the value is on disk when onSignedSession returns. Mode 0 is
	 * Context.MODE_PRIVATE.
	 */
	private void savePushCustomized() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		String customizedPush = SessionImpl.getInstance().getUrl("customizedPush");
		SharedPreferences sPref = context.getSharedPreferences("NM_PUSH_CUSTOM", 0);
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString("customizedPush", customizedPush);
		editor.commit();
	}

	/**
	 * Update types 1, 3 and 4 all trigger the same update registration; any other type is ignored.
	 */
	@Override
	public void onUpdatedSession(int updateType) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (updateType == 3) {
			updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
		} else if (updateType == 4) {
			updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
		} else if (updateType == 1) {
			updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
		}
	}

	/**
	 * Acts only on update type 2 carrying a worldID, and sends a delete for that world. The
	 * worldID value is cast, so it must be a String.
	 */
	public void onUpdateSession(int updateType, Map<String, Object> updatedSession) {
		if (updateType == 2) {
			if (updatedSession.containsKey("worldID")) {
				String selectedWorld = (String) updatedSession.get("worldID");
				Context context = ActivityManager.getInstance().getApplicationContext();
				updatePush(context, NM_PUSH_OPERATE_TYPE_DELETE, selectedWorld);
			}
		}
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

	}

	private String language = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// language stays null until updatePushInfo has run, so nothing is sent before the first
		// registration. After that a locale change re-registers, and the new locale makes the
		// pushInfo string differ, so the skip check in updatePushInfo does not stop the call.
		if (language != null) {
			if (language.equals(Locale.getDefault().toString()) == false) {
				Context context = ActivityManager.getInstance().getApplicationContext();
				updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
			}
		}
	}

	/**
	 * Entry point from the session hooks. It picks the device key and refreshes registrationId
	 * from the token stored under FcmRefreshedToken. It then waits for migratePush before sending,
	 * so the allow flag it reads is the migrated one.
	 */
	private void updatePush(Context context, String operateType) {
		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.v(TAG, "try to updatePush. but usePush is false");
			return;
		}

		final String deviceKey;
		// The Android ID is preferred. When it is empty the session's device key is used instead,
		// and if both are empty updatePushInfo rejects the call.
		String tempDeviceKey = Utils.getAndroidID(context);
		if ( TextUtils.isEmpty(tempDeviceKey) ) {
			Log.w(TAG, "updatePush. AndroidID is null");
			tempDeviceKey = SessionImpl.getInstance().getDeviceKey();
		}
		deviceKey = tempDeviceKey;
		final String playerId = SessionImpl.getInstance().getPlayerID();
		final String gameToken = SessionImpl.getInstance().getGameToken();
		SharedPreferences prefs = context.getSharedPreferences("FcmRefreshedToken", Context.MODE_PRIVATE);

		Log.d(TAG, "loadRegistrationId");
		// The token saved under FcmRefreshedToken is copied into PushDataManager and read back, so
		// registrationId follows the latest stored token. getString returns null when no token was
		// stored, and that null is what gets saved.
		String deleteToken = prefs.getString("fcmRegistrationId", null);
		PushDataManager pushDataManager = new PushDataManager(context);
		pushDataManager.saveRegistrationId(deleteToken);
		registrationId = pushDataManager.loadRegistrationId();

		// The result is only logged; session-triggered registrations report nowhere else.
		final UpdatePushListener updatePushListener = new UpdatePushListener() {
			@Override
			public void onUpdated(Result result) {
				Log.v(TAG, "updatePushInfo " + result);
			}
		};

		final PushDataManager pushDataManager2 = new PushDataManager(context);
		final String updatePushDeviceKey = deviceKey;
		migratePush(new MigratePushListener() {
			@Override
			public void onMigrated() {
				// The flag is read inside the callback, after migration may have just saved the
				// server's settings for this player.
				int allowFlag = pushDataManager2.loadPushAllowFlag(playerId);
				updatePushInfo(context, playerId, allowFlag, updatePushDeviceKey, gameToken, operateType, updatePushListener);
			}
		});
	}

	/**
	 * Same flow as the two-argument overload but for one world; onUpdateSession uses it for world
	 * deletes. It does not refresh registrationId from stored token data, so it uses whatever
	 * value the field holds.
	 */
	private void updatePush(Context context, String operateType, String worldID) {
		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.v(TAG, "try to updatePush. but usePush is false");
			return;
		}

		final String deviceKey;
		String tempDeviceKey = Utils.getAndroidID(context);
		if ( TextUtils.isEmpty(tempDeviceKey) ) {
			Log.w(TAG, "updatePush. AndroidID is null");
			tempDeviceKey = SessionImpl.getInstance().getDeviceKey();
		}
		deviceKey = tempDeviceKey;
		final String playerId = SessionImpl.getInstance().getPlayerID();
		final String gameToken = SessionImpl.getInstance().getGameToken();

		final UpdatePushListener updatePushListener = new UpdatePushListener() {
			@Override
			public void onUpdated(Result result) {
				Log.v(TAG, "updatePushInfo " + result);
			}
		};

		final PushDataManager pushDataManager = new PushDataManager(context);
		final String updatePushDeviceKey = deviceKey;
		migratePush(new MigratePushListener() {
			@Override
			public void onMigrated() {
				int allowFlag = pushDataManager.loadPushAllowFlag(playerId);
				updatePushInfo(context, playerId, allowFlag, updatePushDeviceKey, gameToken, operateType, worldID, updatePushListener);
			}
		});
	}

	/**
	 * A null listener is dropped. When an activity is available the listener runs on the UI
	 * thread; with no activity it runs directly on the current thread.
	 */
	private void responseOnUpdate(final UpdatePushListener listener, final Result result) {
		if (listener == null) {
			return;
		}

		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "activity is null");
			listener.onUpdated(result);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onUpdated(result);
				}
			});
		}
	}

	/**
	 * Sets the player-wide notice, game and night-notice switches on the server. Checks run in the
	 * order shown and only the first failure is reported. The listener must be non-null, because
	 * it is called without a check.
	 */
	public void requestUpdateAllowPush(final Context context, final String userKey, final AllowPushNotification notice, final AllowPushNotification game, final AllowPushNotification nightNotice, final String gameToken, final SetAllowPushNotificationListener listener) {

		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			listener.onSet(new Result(196611, -110102, "usePush is false. If you use this API, set usePush true first"));
			return;
		}

		if ( isExistPushUrl() == false ) {
			Log.e(TAG, "Not initialized");
			listener.onSet(new Result(65537, -110002, "Not initialized"));
			return;
		}

		if ( context == null ) {
			Log.e(TAG, "Context is null");
			listener.onSet(new Result(196610, -110003, "Context is null"));
			return;
		}

		if (TextUtils.isEmpty(pushUrl)) {
			Log.w(TAG, "pushUrl is null");
			listener.onSet(new Result(196609, -110002, "pushUrl is null"));
			return;
		}

		if (TextUtils.isEmpty(userKey)) {
			Log.w(TAG, "userKey is null");
			listener.onSet(new Result(196609, -110103, "userKey is null"));
			return;
		}

		if (TextUtils.isEmpty(gameToken)) {
			Log.w(TAG, "gameToken is null");
			listener.onSet(new Result(196609, -110001, "gameToken is null"));
			return;
		}

		if (TextUtils.isEmpty(registrationId)) {
			Log.e(TAG, "registrationId is null");
			listener.onSet(new Result(65538, -110100, "registrationId is null"));
			return;
		}

		// generateAllowCode treats NONE as keeping the stored digit, so all three NONE would leave
		// the flag unchanged; such a request is refused.
		if (AllowPushNotification.NONE == notice && AllowPushNotification.NONE == game && AllowPushNotification.NONE == nightNotice) {
			Log.e(TAG, "Notice push, game push, night notice push is none");
			listener.onSet(new Result(65538, -110101, "Notice push, game push, night notice push is none"));
			return;
		}

		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String message) {
				// Transport success is not enough: the JSON body's success field must also be
				// true, and a missing field counts as false.
				if (result.isSuccess()) {
					try {
						JSONObject resultJSONObject = new JSONObject(message);

						boolean isSuccess = resultJSONObject.optBoolean("success");
						if (true == isSuccess) {
							// The local flag is saved only after the server confirms. NONE digits
							// are filled from the flag stored for the session's current player,
							// while the result is saved under userKey.
							int allowFlag = generateAllowCode(notice, game, nightNotice);
							PushDataManager pushDataManager = new PushDataManager(context.getApplicationContext());
							pushDataManager.savePushAllowFlag(userKey, allowFlag);

							listener.onSet(result);
						} else {
							// A missing errorCode is reported as -1.
							int errorCode = resultJSONObject.optInt("errorCode", -1);
							Result errorResult = new Result(65538, errorCode, "Push update error code : " + errorCode);
							listener.onSet(errorResult);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result errorResult = new Result(196613, -110004, e.getMessage());
						listener.onSet(errorResult);
					}
				} else {
					Result errorResult = new Result(65538, -110000, "Push update error " + result);
					listener.onSet(errorResult);
				}
			}
		};

		PushNetwork.postAllowPush(pushUrl, registrationId, notice, game, nightNotice, userKey, gameToken, Utils.getAppVersion(context), httpAsyncTaskListener);
	}

	/**
	 * Player-wide variant: the null worldID makes the four-argument form use the player's own
	 * stored flag.
	 */
	public int generateAllowCode(AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
		String worldID = null;
		return generateAllowCode(worldID, notice, game, nightNotice);
	}

	// Allow code is 1000000 + notice * 100 + game * 10 + nightNotice; NONE keeps the stored digit
	public int generateAllowCode(String worldID, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
		int allowCode;
		int oldAllowCodeWithMask;
		int oldAllowCode;
		SessionImpl sessionImpl = SessionImpl.getInstance();

		Context context = ActivityManager.getInstance().getApplicationContext();
		PushDataManager pushDataManager = new PushDataManager(context);

		// The previous code is the stored flag minus 1000000, read either per player or per player
		// and world. With nothing stored it defaults to 111, so NONE then means ON for each
		// switch.
		if (TextUtils.isEmpty(worldID)) {
			if (true == pushDataManager.isContainPushAllowFlag(sessionImpl.getPlayerID())) {
				oldAllowCodeWithMask = pushDataManager.loadPushAllowFlag(sessionImpl.getPlayerID());
				oldAllowCode = oldAllowCodeWithMask - 1000000;
			} else {
				oldAllowCode = 111;
			}
		} else {
			if (true == pushDataManager.isContainPushAllowFlag(sessionImpl.getPlayerID(), worldID)) {
				oldAllowCodeWithMask = pushDataManager.loadPushAllowFlag(sessionImpl.getPlayerID(), worldID);
				oldAllowCode = oldAllowCodeWithMask - 1000000;
			} else {
				oldAllowCode = 111;
			}
		}

		// Example: a stored 1000101 gives oldAllowCode 101. notice NONE keeps (101/10)/10 = 1,
		// which gives 100; game ON adds 10; nightNotice OFF adds nothing. That gives 110 and a
		// returned code of 1000110. A value that is neither NONE nor ON contributes 0 for its
		// digit.
		allowCode = 0;
		if( AllowPushNotification.NONE == notice ) {
			allowCode = ((oldAllowCode / 10) / 10 ) * 100;
		} else if( AllowPushNotification.ON == notice ) {
			allowCode = 100;
		}

		if( AllowPushNotification.NONE == game ) {
			allowCode = allowCode + ((oldAllowCode / 10) % 10 ) * 10;
		} else if( AllowPushNotification.ON == game ) {
			allowCode = allowCode + 10;
		}

		if( AllowPushNotification.NONE == nightNotice ) {
			allowCode = allowCode + (oldAllowCode % 10 );
		} else if( AllowPushNotification.ON == nightNotice ) {
			allowCode = allowCode + 1;
		}

		// The mask is added back, so every return value is in the 1000000-based form that storage
		// and isCanUseNotification compare against.
		allowCode = allowCode + 1000000;

		return allowCode;
	}

	/**
	 * Fetches the player's three switches from the server. Unlike the setter, it tolerates a null
	 * listener, and every failure path reports OFF for all three switches.
	 */
	public void requestAllowPush(final Context context, final String userKey, final GetAllowPushNotificationListener listener) {
		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			if(listener!=null) {
				listener.onGet(new Result(196611, -111102, "usePush is false. If you use this API, set usePush true first"), AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
			}
			return;
		}

		if ( isExistPushUrl() == false ) {
			Log.e(TAG, "Not initialized");
			if(listener!=null) {
				listener.onGet(new Result(65537, -111002, "Not initialized"), AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
			}
			return;
		}

		if ( context == null ) {
			Log.e(TAG, "Context is null");
			if(listener!=null) {
				listener.onGet(new Result(196610, -111003, "Context is null"), AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
			}
			return;
		}

		if (TextUtils.isEmpty(pushUrl)) {
			Log.e(TAG, "push url is null");
			if(listener!=null) {
				listener.onGet(new Result(196610, -111002, "push url is null"), AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
			}
			return;
		}

		// registrationId is checked before userKey here, so when both are missing the
		// registrationId error is reported.
		if (TextUtils.isEmpty(registrationId)) {
			Log.e(TAG, "registrationId is null");
			if(listener!=null) {
				listener.onGet(new Result(196610, -111100, "registrationId is null"), AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
			}
			return;
		}

		if (TextUtils.isEmpty(userKey)) {
			Log.e(TAG, "userKey is null");
			if(listener!=null) {
				listener.onGet(new Result(196610, -111103, "userKey is null"), AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
			}
			return;
		}

		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {

			@Override
			public void onReceive(Result result, String message) {
				if (listener == null) {
					return;
				}
				if (result.isSuccess()) {
					try {
						JSONObject resultJSONObject = new JSONObject(message);

						boolean isSuccess = resultJSONObject.optBoolean("success", false);
						if (true == isSuccess) {
							// getJSONObject throws when resultData is absent, and the call then
							// ends in the JSONException branch with its -111004 result.
							JSONObject resultData = resultJSONObject.getJSONObject("resultData");

							AllowPushNotification resultDataNotice = AllowPushNotification.OFF;
							// Each switch is ON only when its boolean field is present and true; a
							// missing field reads as OFF.
							boolean resultDataAllowNoticePush = resultData.optBoolean("allowNoticePush", false);

							if (true == resultDataAllowNoticePush) {
								resultDataNotice = AllowPushNotification.ON;
							} else {
								resultDataNotice = AllowPushNotification.OFF;
							}

							AllowPushNotification resultDataGame = AllowPushNotification.OFF;
							boolean resultDataAllowGamePush = resultData.optBoolean("allowGamePush", false);

							if (true == resultDataAllowGamePush) {
								resultDataGame = AllowPushNotification.ON;
							} else {
								resultDataGame = AllowPushNotification.OFF;
							}

							AllowPushNotification resultDataNightNotice = AllowPushNotification.OFF;
							boolean resultDataAllowNightNoticePush = resultData.optBoolean("allowNightNoticePush", false);

							if (true == resultDataAllowNightNoticePush) {
								resultDataNightNotice = AllowPushNotification.ON;
							} else {
								resultDataNightNotice = AllowPushNotification.OFF;
							}

							listener.onGet(result, resultDataNotice, resultDataGame, resultDataNightNotice);

						} else {
							// optInt without a default gives 0 when errorCode is missing.
							int errorCode = resultJSONObject.optInt("errorCode");
							Result errorResult = new Result(65538, errorCode, "get allow push server error. errorCode : " + errorCode);
							listener.onGet(errorResult, AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result errorResult = new Result(196613, -111004, e.getMessage());
						listener.onGet(errorResult, AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
					}
				} else {
					listener.onGet(result, AllowPushNotification.OFF, AllowPushNotification.OFF, AllowPushNotification.OFF);
				}
			}
		};

		PushNetwork.getAllowPush(pushUrl, registrationId, userKey, httpAsyncTaskListener);
	}

	/**
	 * Fetches per-world allow codes from the URL stored under columbusPushUrl, which shadows the
	 * pushUrl field here. It caches each world's code locally before reporting the list.
	 */
	public void requestWorldsAllowPush(Context context, final GetWorldsAllowPushNotificationListener listener) {
		final String pushUrl = SessionImpl.getInstance().getUrl("columbusPushUrl");
		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			if(listener != null) {
				listener.onGet(new Result(196611, -113101, "usePush is false. If you use this API, set usePush true first"), null);
			}
			return;
		}

		if ( TextUtils.isEmpty(pushUrl) ) {
			Log.e(TAG, "Not initialized");
			if(listener != null) {
				listener.onGet(new Result(65537, -113002, "Not initialized"), null);
			}
			return;
		}

		if ( TextUtils.isEmpty(registrationId) ) {
			Log.e(TAG, "registrationId is null");
			if(listener != null) {
				listener.onGet(new Result(196610, -113100, "registrationId is null"), null);
			}
			return;
		}

		if (context == null) {
			Log.e(TAG, "Context is null");
			if(listener != null) {
				listener.onGet(new Result(196610, -113003, "Context is null"), null);
			}
			return;
		}

		final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String message) {
				if (listener == null) {
					return;
				}
				if (result.isSuccess()) {
					try {
						JSONObject jsonResult = new JSONObject(message);

						boolean success = jsonResult.optBoolean("success");
						if (true == success) {
							JSONObject resultJSONObject = jsonResult.getJSONObject("resultData");

							Map<String, Object> pushAllowMaps = Utils.toMap(resultJSONObject);
							List<WorldAllowPushNotification> worldAllowPushList = new ArrayList<WorldAllowPushNotification>();
							for( String worldID : pushAllowMaps.keySet() ) {

								// Each world starts from the player-wide stored flag, and the
								// server's value replaces it only when that value is present and
								// non-zero. Example: with a stored player flag of 1000111 and
								// resultData {w1: 1000011, w2: 0}, w1 keeps 1000011 (notice off,
								// game and night on) and w2 falls back to 1000111 (all on).
								int allowValueWithMask = sharedPreferencesStorage.loadPushAllowFlag(SessionImpl.getInstance().getPlayerID());

								if ( (pushAllowMaps.get(worldID) != null) && ((Integer) pushAllowMaps.get(worldID) != 0) ) {
									allowValueWithMask = ((Integer) pushAllowMaps.get(worldID));
								}

								WorldAllowPushNotification worldAllowPush = createWorldAllowPushNotification(worldID, allowValueWithMask);

								worldAllowPushList.add(worldAllowPush);

								// The chosen code is cached per world even when it came from the
								// fallback, so later generateAllowCode calls for that world have a
								// stored base.
								sharedPreferencesStorage.savePushAllowFlag(SessionImpl.getInstance().getPlayerID(), worldID, allowValueWithMask);
							}

							listener.onGet(result, worldAllowPushList);
						} else {
							// On a server failure, resultData is read as the error message text.
							String errorMessage = jsonResult.optString("resultData");
							int errorCode = jsonResult.optInt("errorCode");
							Result errorResult = new Result(65538, errorCode, errorMessage);
							listener.onGet(errorResult, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result errorResult = new Result(196613, -113004, e.getMessage());
						listener.onGet(errorResult, null);
					}
				} else {
					Result errorResult = new Result(65538, -113000, "Push request error " + result);
					listener.onGet(errorResult, null);
				}
			}
		};

		PushNetwork.getWorldAllowPush(pushUrl, registrationId, httpAsyncTaskListener);
	}

	/**
	 * Splits a masked code into its three digits: hundreds for notice, tens for game and units for
	 * night notice, with any non-zero digit meaning ON. Example: 1000101 gives 101. notice is
	 * 101/10/10 = 1 (ON), game is (101/10)%10 = 0 (OFF), and night notice is 101%10 = 1 (ON).
	 */
	private WorldAllowPushNotification createWorldAllowPushNotification(String worldID, int allowValueWithMask) {

		int allowValue = allowValueWithMask - 1000000;

		int allowNotice = allowValue/10;
		int allowGame = allowValue/10;
		int allowNightNotice = allowValue;

		AllowPushNotification notice = ( (allowNotice / 10) == 0 ) ? AllowPushNotification.OFF : AllowPushNotification.ON;
		AllowPushNotification game = ( (allowGame % 10) == 0 ) ? AllowPushNotification.OFF : AllowPushNotification.ON;
		AllowPushNotification nightNotice = ( (allowNightNotice % 10) == 0 ) ? AllowPushNotification.OFF : AllowPushNotification.ON;

		return new WorldAllowPushNotification(worldID, notice, game, nightNotice);
	}

	/**
	 * Sends new per-world switches to the columbusPushUrl endpoint. Each world's code is built
	 * with generateAllowCode, so NONE keeps that world's stored digit. The codes are cached
	 * locally only after the server reports success. The listener is called without a null check
	 * on most paths, so it must be non-null.
	 */
	public void requestUpdateWorldsAllowPush(final Context context, final List<WorldAllowPushNotification> worldAllowPushNotifications, final SetWorldsAllowPushNotificationListener listener) {
		final String pushUrl = SessionImpl.getInstance().getUrl("columbusPushUrl");
		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			listener.onSet(new Result(196611, -112102, "usePush is false. If you use this API, set usePush true first"));
			return;
		}

		if ( TextUtils.isEmpty(pushUrl) ) {
			Log.e(TAG, "Not initialized");
			if (listener != null) {
				listener.onSet(new Result(65537, -112002, "Not initialized"));
			}
			return;
		}

		if (context == null) {
			Log.e(TAG, "Context is null");
			listener.onSet(new Result(196610, -112003, "Context is null"));
			return;
		}

		if ( TextUtils.isEmpty(registrationId) ) {
			Log.e(TAG, "registrationId is null");
			listener.onSet(new Result(65538, -112100, "registrationId is null"));
			return;
		}

		if ( worldAllowPushNotifications == null || worldAllowPushNotifications.size() == 0 ) {
			Log.e(TAG, "worldAllowPushNotifications is null or empty");
			listener.onSet(new Result(196610, -112101, "worldAllowPushNotifications is null or empty"));
			return;
		}

		final Map<String, Object> allowMap = new HashMap<String, Object>();

		for(WorldAllowPushNotification worldAllowPushNotification : worldAllowPushNotifications) {
			String worldID = worldAllowPushNotification.getWorldID();

			// Entries without a world ID are skipped rather than failing the call. If every entry
			// is skipped, an empty map is still posted.
			if ( TextUtils.isEmpty(worldID) ) {
				Log.e(TAG, "worldID is null or empty. skip...");
				continue;
			}

			// Duplicate world IDs in the list collapse to the last entry, because the map keeps
			// one value per key.
			int allowCode = generateAllowCode(worldID, worldAllowPushNotification.getNotice(), worldAllowPushNotification.getGame(), worldAllowPushNotification.getNightNotice());

			allowMap.put(worldID, allowCode);
		}

		final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {

			@Override
			public void onReceive(Result result, String message) {
				if (result.isSuccess()) {
					try {
						JSONObject jsonResult = new JSONObject(message);

						boolean success = jsonResult.optBoolean("success", false);
						if (true == success) {
							// The whole map is saved in one call, under the session's current
							// player.
							sharedPreferencesStorage.savePushAllowFlag(SessionImpl.getInstance().getPlayerID(), allowMap);

							listener.onSet(result);
						} else {
							String errorMessage = jsonResult.optString("resultData");
							int errorCode = jsonResult.optInt("errorCode");
							Result errorResult = new Result(65538, errorCode, errorMessage);
							listener.onSet(errorResult);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Result errorResult = new Result(196613, -112004, e.getMessage());
						listener.onSet(errorResult);
					}
				} else {
					Result errorResult = new Result(65538, -112000, "Push update error " + result);
					listener.onSet(errorResult);
				}
			}
		};

		PushNetwork.postWorldsAllowPush(pushUrl, registrationId, allowMap, httpAsyncTaskListener);
	}

	/**
	 * Convenience overload that registers with the update operation.
	 */
	public void updatePushInfo(Context context, final String userKey, int activeServerFlag, final String deviceKey, final String gameToken, final UpdatePushListener updatePushListener) {
		updatePushInfo(context, userKey, activeServerFlag, deviceKey, gameToken, NM_PUSH_OPERATE_TYPE_UPDATE, updatePushListener);
	}

	/**
	 * Registers this device with the push server for the session's current world. The call is
	 * skipped with a Success result when two things hold: the pushInfo string matches the last one
	 * sent, and the world's stored flag already reflects the operation. setIsForceUpdate(true)
	 * disables the skip. Validation failures and server results all go through responseOnUpdate.
	 */
	public void updatePushInfo(Context context, final String userKey, int activeServerFlag, final String deviceKey, final String gameToken, final String operateType, final UpdatePushListener updatePushListener) {
		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			responseOnUpdate(updatePushListener, new Result(196611, "usePush is false. If you use this API, set usePush true first"));
			return;
		}

		if ( isExistPushUrl() == false ) {
			Log.e(TAG, "Not initialized");
			responseOnUpdate(updatePushListener, new Result(65537, "Not initialized"));
			return;
		}

		if ( context == null ) {
			Log.e(TAG, "Context is null");
			responseOnUpdate(updatePushListener, new Result(196610, "Context is null"));
			return;
		}

		if (TextUtils.isEmpty(gameToken)) {
			Log.e(TAG, "gameToken is null");
			responseOnUpdate(updatePushListener, new Result(196609, "gameToken is null"));
			return;
		}

		if (TextUtils.isEmpty(userKey)) {
			Log.e(TAG, "userKey is null");
			responseOnUpdate(updatePushListener, new Result(65538, "userKey is null"));
			return;
		}

		if (TextUtils.isEmpty(deviceKey)) {
			Log.e(TAG, "deviceKey is null");
			responseOnUpdate(updatePushListener, new Result(65538, "deviceKey is null"));
			return;
		}

		if (TextUtils.isEmpty(registrationId)) {
			Log.e(TAG, "registrationId is null");
			responseOnUpdate(updatePushListener, new Result(65538, "registrationId is null"));
			return;
		}

		if (TextUtils.isEmpty(operateType)) {
			Log.e(TAG, "operateType is null");
			responseOnUpdate(updatePushListener, new Result(65538, "operateType is null"));
			return;
		}

		// Recording the locale here arms onConfigurationChanged, which compares the current locale
		// against it.
		this.language = Locale.getDefault().toString();
		SessionImpl sessionImpl = SessionImpl.getInstance();
		// Any change in these fields, such as a new app version or time zone, makes the string
		// differ from the stored copy and forces a resend.
		final String pushInfo = "SDKVersion=" + com.zalvovan.Configuration.getSDKVersion() + ","
				+ "PlayerID=" + userKey + ","
				+ "RegistrationID=" + registrationId + ","
				+ "AppVersion=" + Utils.getAppVersion(context) + ","
				+ "Locale=" + this.language + ","
				+ "CountryCode=" + sessionImpl.getCountryCode() + ","
				+ "JoinedCountryCode=" + sessionImpl.getJoinedCountryCode() + ","
				+ "Region=" + sessionImpl.getRegion() + ","
				+ "TimeZone=" + Utils.getTimeZoneOnLog();

		final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
		String loadedPushInfo = sharedPreferencesStorage.loadPushInfo();
		boolean sendedPushInfo = false;
		if (TextUtils.isEmpty(loadedPushInfo) == false) {
			if (pushInfo.equals(loadedPushInfo) == true) {
				sendedPushInfo = true;
			}
		}
		// For an update, a world with no stored flag still needs registering. For a delete, a
		// world that still has a stored flag still needs removing. With no current world, or an
		// operation that is neither U nor D, only the pushInfo comparison matters.
		boolean worldPushInfo = true;
		final String worldID = sessionImpl.getWorld();
		if (worldID != null) {
			if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
				if (sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID) == false) {
					worldPushInfo = false;
				} else {
					worldPushInfo = true;
				}
			} else if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)){
				if (sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID) == true) {
					worldPushInfo = false;
				} else {
					worldPushInfo = true;
				}
			}
		} else {
			worldPushInfo = true;
		}
		// Example: the same pushInfo as last time, operation U, and world w1 already flagged give
		// a skip. The same inputs with w1 not yet flagged send the request.
		if (isForceUpdate == false && sendedPushInfo == true && worldPushInfo == true) {
			Log.v(TAG, pushInfo + "\n" + "all data is equals. not updated");
			responseOnUpdate(updatePushListener, new Result(0, "Success"));
			return;
		}

		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String message) {
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(message);
						// Success here means errorCode equals 0. A missing errorCode defaults to
						// -1 and counts as failure.
						int errorCode = jsonObject.optInt("errorCode", -1);
						if (errorCode == 0) {
							// The registration ID and pushInfo are stored only after success, so a
							// failed call is sent again on the next trigger instead of being
							// skipped.
							sharedPreferencesStorage.saveRegistrationId(registrationId);
							sharedPreferencesStorage.savePushInfo(pushInfo);

							if (worldID != null) {
								if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
									if (sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID) == false) {
										// A newly registered world gets 1000110: notice and game
										// on, night notice off, following the digit layout of
										// generateAllowCode.
										sharedPreferencesStorage.savePushAllowFlag(userKey, worldID, 1000110);
									}
								} else if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)) {
									if (sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID) == true) {
										// After a delete, the world's flag is set to -1 rather
										// than removed.
										sharedPreferencesStorage.savePushAllowFlag(userKey, worldID, -1);
									}
								}
							}
							responseOnUpdate(updatePushListener, result);
							ZalvovanLog.updatePush();
						} else {
							Result errorResult = new Result(65538, "Push update error code : " + errorCode);
							responseOnUpdate(updatePushListener, errorResult);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Result errorResult = new Result(196613, e.getMessage());
						responseOnUpdate(updatePushListener, errorResult);
					}
				} else {
					Result errorResult = new Result(65538, "Push update error " + result);
					responseOnUpdate(updatePushListener, errorResult);
				}
			}
		};

		PushNetwork.postDevicesV3(pushUrl, registrationId, deviceKey, activeServerFlag, userKey, gameToken, Utils.getAppVersion(context), operateType, worldID, httpAsyncTaskListener);
	}

	/**
	 * Same as the previous overload, except that the world comes from the caller instead of the
	 * session. updatePush uses it for the world delete path.
	 */
	public void updatePushInfo(Context context, final String userKey, int activeServerFlag, final String deviceKey, final String gameToken, final String operateType, final String worldID, final UpdatePushListener updatePushListener) {
		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			responseOnUpdate(updatePushListener, new Result(196611, "usePush is false. If you use this API, set usePush true first"));
			return;
		}

		if ( isExistPushUrl() == false ) {
			Log.e(TAG, "Not initialized");
			responseOnUpdate(updatePushListener, new Result(65537, "Not initialized"));
			return;
		}

		if ( context == null ) {
			Log.e(TAG, "Context is null");
			responseOnUpdate(updatePushListener, new Result(196610, "Context is null"));
			return;
		}

		if (TextUtils.isEmpty(gameToken)) {
			Log.e(TAG, "gameToken is null");
			responseOnUpdate(updatePushListener, new Result(196609, "gameToken is null"));
			return;
		}

		if (TextUtils.isEmpty(userKey)) {
			Log.e(TAG, "userKey is null");
			responseOnUpdate(updatePushListener, new Result(65538, "userKey is null"));
			return;
		}

		if (TextUtils.isEmpty(deviceKey)) {
			Log.e(TAG, "deviceKey is null");
			responseOnUpdate(updatePushListener, new Result(65538, "deviceKey is null"));
			return;
		}

		if (TextUtils.isEmpty(registrationId)) {
			Log.e(TAG, "registrationId is null");
			responseOnUpdate(updatePushListener, new Result(65538, "registrationId is null"));
			return;
		}

		if (TextUtils.isEmpty(operateType)) {
			Log.e(TAG, "operateType is null");
			responseOnUpdate(updatePushListener, new Result(65538, "operateType is null"));
			return;
		}

		this.language = Locale.getDefault().toString();
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final String pushInfo = "SDKVersion=" + com.zalvovan.Configuration.getSDKVersion() + ","
				+ "PlayerID=" + userKey + ","
				+ "RegistrationID=" + registrationId + ","
				+ "AppVersion=" + Utils.getAppVersion(context) + ","
				+ "Locale=" + this.language + ","
				+ "CountryCode=" + sessionImpl.getCountryCode() + ","
				+ "JoinedCountryCode=" + sessionImpl.getJoinedCountryCode() + ","
				+ "Region=" + sessionImpl.getRegion() + ","
				+ "TimeZone=" + Utils.getTimeZoneOnLog();

		final PushDataManager pushDataManager = new PushDataManager(context.getApplicationContext());
		String loadedPushInfo = pushDataManager.loadPushInfo();
		boolean sendedPushInfo = false;
		if(TextUtils.isEmpty(loadedPushInfo) == false) {
			if(pushInfo.equals(loadedPushInfo) == true) {
				sendedPushInfo = true;
			}
		}
		boolean worldPushInfo = true;
		if (worldID != null) {
			if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
				if (pushDataManager.isContainPushAllowFlag(userKey, worldID) == false) {
					worldPushInfo = false;
				} else {
					worldPushInfo = true;
				}
			} else if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)){
				if (pushDataManager.isContainPushAllowFlag(userKey, worldID) == true) {
					worldPushInfo = false;
				} else {
					worldPushInfo = true;
				}
			}
		} else {
			worldPushInfo = true;
		}
		if(isForceUpdate == false && sendedPushInfo == true && worldPushInfo == true) {
			Log.v(TAG, pushInfo + "\n" + "all data is equals. not updated");
			responseOnUpdate(updatePushListener, new Result(0, "Success"));
			return;
		}

		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String message) {
				if(result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(message);
						int errorCode = jsonObject.optInt("errorCode", -1);
						if(errorCode == 0) {
							pushDataManager.saveRegistrationId(registrationId);
							pushDataManager.savePushInfo(pushInfo);

							if (worldID != null) {
								if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
									if (pushDataManager.isContainPushAllowFlag(userKey, worldID) == false) {
										pushDataManager.savePushAllowFlag(userKey, worldID, 1000110);
									}
								} else if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)) {
									if (pushDataManager.isContainPushAllowFlag(userKey, worldID) == true) {
										pushDataManager.savePushAllowFlag(userKey, worldID, -1);
									}
								}
							}
							responseOnUpdate(updatePushListener, result);
							ZalvovanLog.updatePush();
						} else {
							Result errorResult = new Result(65538, "Push update error code : " + errorCode);
							responseOnUpdate(updatePushListener, errorResult);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Result errorResult = new Result(196613, e.getMessage());
						responseOnUpdate(updatePushListener, errorResult);
					}
				} else {
					Result errorResult = new Result(65538, "Push update error " + result);
					responseOnUpdate(updatePushListener, errorResult);
				}
			}
		};

		PushNetwork.postDevicesV3(pushUrl, registrationId, deviceKey, activeServerFlag, userKey, gameToken, Utils.getAppVersion(context), operateType, worldID, httpAsyncTaskListener);
	}

	/**
	 * Reads back this device's registration from the push server. The device is keyed by the
	 * Android ID or, when that is empty, by the session's device key. The listener may be null; on
	 * success it receives the device object from the response.
	 */
	public void getPushInfo(Context context, final GetRegistedDataListener getRegistedDataListener) {
		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			if (getRegistedDataListener != null) {
				getRegistedDataListener.onReceived(new Result(196611, "usePush is false. If you use this API, set usePush true first"), null);
			}
			return;
		}

		if ( isExistPushUrl() == false ) {
			Log.e(TAG, "Not initialized");
			if (getRegistedDataListener != null) {
				getRegistedDataListener.onReceived(new Result(65537, "Not initialized"), null);
			}
			return;
		}

		if (context == null) {
			Log.e(TAG, "Context is null");
			if (getRegistedDataListener != null) {
				getRegistedDataListener.onReceived(new Result(196610, "Context is null"), null);
			}
			return;
		}

		if (TextUtils.isEmpty(pushUrl)) {
			Log.e(TAG, "pushUrl is null");
			if (getRegistedDataListener != null) {
				getRegistedDataListener.onReceived(new Result(196610, "pushUrl is null"), null);
			}
			return;
		}

		final String deviceKey;
		SessionImpl sessionImpl = SessionImpl.getInstance();
		String androidID = Utils.getAndroidID(context);
		if ( TextUtils.isEmpty(androidID) ) {
			Log.w(TAG, "getPushInfo. AndroidID is null");
			androidID = sessionImpl.getDeviceKey();
		}
		deviceKey = androidID;
		// If both key sources are empty, the request is refused before it reaches the network.
		if (TextUtils.isEmpty(deviceKey)) {
			Log.e(TAG, "deviceKey is null");
			if (getRegistedDataListener != null) {
				getRegistedDataListener.onReceived(new Result(196610, "deviceKey is null"), null);
			}
			return;
		}

		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String message) {
				if (getRegistedDataListener == null) {
					return;
				}
				if(result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(message);
						int errorCode = jsonObject.optInt("errorCode", -1);
						if(errorCode == 0) {
							// getJSONObject throws if device is absent, and that case is reported
							// through the JSONException branch.
							JSONObject pushInfoJSONObject = jsonObject.getJSONObject("device");
							Log.i(TAG, "pushInfo : " + pushInfoJSONObject);
							getRegistedDataListener.onReceived(result, pushInfoJSONObject);
						} else {
							Result errorResult = new Result(65538, "get push data server error. errorCode : " + errorCode);
							getRegistedDataListener.onReceived(errorResult, null);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Result errorResult = new Result(196613, e.getMessage());
						getRegistedDataListener.onReceived(errorResult, null);
					}
				} else {
					getRegistedDataListener.onReceived(result, null);
				}
			}
		};

		PushNetwork.getDevicesV3(pushUrl, deviceKey, httpAsyncTaskListener);
	}

	/**
	 * Sends an in-game push to other players. The listener may be null on every path. Validation
	 * stops at the first failure, in the order shown.
	 */
	public void sendPush(Context context, final String pushMessage, final List<String> toPlayerIDList, final Map<String, Object> playParam, final SendPushNotificationListener sendPushNotificationListener) {

		if (com.zalvovan.Configuration.getUsePush() == false) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			if (sendPushNotificationListener != null) {
				sendPushNotificationListener.onSend(new Result(196611, -109103, "usePush is false. If you use this API, set usePush true first"));
			}
			return;
		}

		if ( isExistPushUrl() == false ) {
			Log.e(TAG, "Not initialized");
			if (sendPushNotificationListener != null) {
				sendPushNotificationListener.onSend(new Result(65537, -109002, "Not initialized"));
			}
			return;
		}

		if ( context == null ) {
			Log.e(TAG, "Context is null");
			if (sendPushNotificationListener != null) {
				sendPushNotificationListener.onSend(new Result(196610, -109003, "Context is null"));
			}
			return;
		}

		// The game code comes from configuration and is passed to postMessagesInGame along with
		// the parameters built below.
		final String gameCode = com.zalvovan.Configuration.getGameCode();
		if (TextUtils.isEmpty(gameCode)) {
			Log.e(TAG, "gameCode is null");
			if(sendPushNotificationListener != null) {
				sendPushNotificationListener.onSend(new Result(196609, -109104, "gameCode is null"));
			}
			return;
		}

		if (TextUtils.isEmpty(pushUrl)) {
			Log.e(TAG, "pushUrl is null");
			if(sendPushNotificationListener != null) {
				sendPushNotificationListener.onSend(new Result(196609, -109002, "pushUrl is null"));
			}
			return;
		}

		SessionImpl sessionImpl = SessionImpl.getInstance();
		// The token is taken from the session, not from a parameter, so an empty session token
		// fails the call here.
		final String gameToken = sessionImpl.getGameToken();

		if (TextUtils.isEmpty(gameToken)) {
			Log.e(TAG, "gameToken is null");
			if(sendPushNotificationListener != null) {
				sendPushNotificationListener.onSend(new Result(196609, -109001, "gameToken is null"));
			}
			return;
		}

		if (TextUtils.isEmpty(pushMessage)) {
			Log.e(TAG, "pushMessage is null or size 0");
			if(sendPushNotificationListener != null) {
				sendPushNotificationListener.onSend(new Result(196610, -109100, "pushMessage is null or size 0"));
			}
			return;
		}

		if( toPlayerIDList == null || toPlayerIDList.size() == 0) {
			Log.e(TAG, "toPlayerIDList is null or size 0");
			if(sendPushNotificationListener != null) {
				sendPushNotificationListener.onSend(new Result(196610, -109101, "toPlayerIDList is null or size 0"));
			}
			return;
		}

		Map<String, String> params = new HashMap<>();

		// The message payload is a JSON object whose alert field is pushMessage. playParam entries
		// are put afterwards, so a playParam key named alert replaces the text. A JSONException
		// here is only printed, and the partly built object is still sent.
		JSONObject playParamJSONObject = new JSONObject();
		try {
			playParamJSONObject.put("alert", pushMessage);
			if(playParam != null) {
				for (String playParamKey : playParam.keySet()) {
					playParamJSONObject.put(playParamKey, playParam.get(playParamKey));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Recipients are joined with commas, so [p1, p2] becomes p1,p2. IDs are not checked for
		// commas or blanks.
		StringBuffer toPlayerIDListBuffer = new StringBuffer();
		for( String toPlayerID : toPlayerIDList ) {
			if( toPlayerIDListBuffer.length() != 0 ) {
				toPlayerIDListBuffer.append(",");
			}

			toPlayerIDListBuffer.append(toPlayerID);
		}

		params.put("userKey", sessionImpl.getPlayerID());
		params.put("to", toPlayerIDListBuffer.toString());
		params.put("message", playParamJSONObject.toString());


		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String message) {
				if (result.isSuccess()) {
					try {
						JSONObject resultJSONObject = new JSONObject(message);

						// errorMessage is read before the branch but is only used in the failure
						// text.
						int errCode = resultJSONObject.optInt("errorCode", -1);

						String errMessage = resultJSONObject.optString("errorMessage");
						if (errCode == 0) {
							if (sendPushNotificationListener != null) {
								sendPushNotificationListener.onSend(result);
							}

							// After success each recipient is logged, by removing spaces from the
							// joined string and splitting it again.
							String toPlayerIDs[] = params.get("to").replace(" ", "").split(",");
							for (String toPlayerID : toPlayerIDs) {
								ZalvovanLog.sendPush(toPlayerID);
							}
						} else {
							Result errorResult = new Result(65538, errCode, "send push error. erorrCode : " + errCode + ", erorMessage : " + errMessage);
							if (sendPushNotificationListener != null) {
								sendPushNotificationListener.onSend(errorResult);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result errorResult = new Result(196613, -109004, e.getMessage());
						if (sendPushNotificationListener != null) {
							sendPushNotificationListener.onSend(errorResult);
						}
					}
				} else if (sendPushNotificationListener != null) {
					sendPushNotificationListener.onSend(result);
				}
			}
		};

		PushNetwork.postMessagesInGame(pushUrl, gameCode, params, gameToken, httpAsyncTaskListener);
	}

	/**
	 * Quiet-hours window set by setIgnoreTime; this class only stores and returns it.
	 */
	private int ignoreStartHour = 0;
	private int ignoreEndHour = 0;
	/**
	 * Job service used by setLocalNotificationWithJobScheduler; the constructor sets it only on
	 * Android O and above.
	 */
	private ComponentName mServiceComponent;
	/**
	 * When true, updatePushInfo sends even if nothing has changed since the last successful
	 * registration.
	 */
	private boolean isForceUpdate = false;
	/**
	 * Only stored and returned here.
	 */
	private boolean isUsePushUi = true;

	/**
	 * setLocalNotificationWithJobScheduler refuses to schedule when this many jobs or more are
	 * already pending.
	 */
	public final int JOB_MAX_SIZE = 100;
	/**
	 * Negative status values that the scheduling methods return in place of a notification ID.
	 */
	public final int CAN_NOT_USE_NOTIFICATION_ID = -1;
	public final int ACTIVITY_IS_NULL = -2;
	public final int JOB_SCHEDULER_IS_NULL = -3;
	public final int MORE_THAN_MAX_SIZE = -4;
	public final int SCHEDULE_FAILED = -5;

	public void setIsForceUpdate(boolean value) {
		isForceUpdate = value;
	}

	public void setIsUsePushUi(boolean value) {
		isUsePushUi = value;
	}

	public boolean getIsUsePushUi() {
		return isUsePushUi;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	/**
	 * Hours outside 0 to 24 are replaced by 0 with an error log; 24 itself is accepted. Example:
	 * setIgnoreTime(25, 7) stores 0 and 7.
	 */
	public void setIgnoreTime(int ignoreStartHour, int ignoreEndHour) {
		if (ignoreStartHour < 0 || 24 < ignoreStartHour) {
			Log.e(TAG, "Wrong value ignoreStartHour : "+ignoreStartHour + "\n" + "set ignoreStartHour 0");
			ignoreStartHour = 0;
		}

		if (ignoreEndHour < 0 || 24 < ignoreEndHour) {
			Log.e(TAG, "Wrong value ignoreEndHour : "+ignoreEndHour+"\n"+"set ignoreEndHour 0");
			ignoreEndHour = 0;
		}
		this.ignoreStartHour = ignoreStartHour;
		this.ignoreEndHour = ignoreEndHour;

		Log.i(TAG, new StringBuffer()
				.append("setIgnoreTime Called")
				.append("\nignoreStartHour : ").append(ignoreStartHour)
				.append("\nignoreEndHour : ").append(ignoreEndHour)
				.toString());
	}

	public int getIgnoreStartHour() {
		return ignoreStartHour;
	}

	public int getIgnoreEndHour() {
		return ignoreEndHour;
	}

	private boolean isExistPushUrl() {
		return !TextUtils.isEmpty(pushUrl);
	}

	/**
	 * Returns the next ID from a persisted counter and saves it before returning, so each call
	 * uses up one value. A saved counter of Integer.MAX_VALUE restarts at 0, so the next ID is 1
	 * instead of wrapping to a negative value. When the saved counter equals 20140626, it is
	 * bumped by one before the increment, so that call returns 20140628.
	 */
	private int generateLocalNotificationID(Context context) {
		final int NM_FIXED_NOTIFICATION_ID_FOR_FCM = 20140626;
		final int NM_ADDITIONAL_ID_FOR_FCM = 1;

		PushDataManager pushDataManager = new PushDataManager(context);

		int currentLocalNotificationID = pushDataManager.loadCurrentLocalNotificationID();

		if(Integer.MAX_VALUE <= currentLocalNotificationID) {
			Log.d(TAG, "Saved current Local Notification ID is max value. set default");
			currentLocalNotificationID = 0;
		}

		if( NM_FIXED_NOTIFICATION_ID_FOR_FCM == currentLocalNotificationID ) {

			currentLocalNotificationID += NM_ADDITIONAL_ID_FOR_FCM;

			Log.d(TAG, new StringBuffer()
					.append("Saved current Local Notification ID is already defined value. set another value.")
					.append("\n").append("current value : ").append(currentLocalNotificationID)
					.append("\n").append("changed value : ").append(currentLocalNotificationID).toString());
		}

		currentLocalNotificationID++;

		Log.d(TAG, "Generate localNotificationID : "+ currentLocalNotificationID);

		pushDataManager.saveCurrentLocalNotificationID(currentLocalNotificationID);

		return currentLocalNotificationID;
	}

	/**
	 * Parses the stored JSON array of objects holding isUse and notificationID. No stored data
	 * gives an empty list. A malformed entry stops parsing and keeps the entries read before it.
	 */
	private static List<UsePush> getUsePushList(Context context) {
		PushDataManager pushDataManager = new PushDataManager(context);

		String jsonStrUseLocalNotificaton = pushDataManager.loadUseLocalNotifications();
		List<UsePush> listUsePush = new ArrayList<UsePush>();

		if(TextUtils.isEmpty(jsonStrUseLocalNotificaton) == false) {
			try {
				JSONArray jsonArray = new JSONArray(jsonStrUseLocalNotificaton);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					boolean isUse = jsonObject.getBoolean("isUse");
					int notificationID = jsonObject.getInt("notificationID");

					listUsePush.add(new UsePush(notificationID, isUse));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return listUsePush;
	}

	/**
	 * IDs with no entry are allowed by default. If any entry for the ID has isUse false,
	 * duplicates included, the ID is blocked.
	 */
	public static boolean isCanUseLocalNotification(Context context, int notificationID) {
		List<UsePush> usePushList = getUsePushList(context);

		for(UsePush usePush : usePushList) {
			if( usePush.getNotificationID() == notificationID ) {
				if( usePush.isUse() == false ) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Uses the flag stored for the session's current player; only the exact all-off code blocks
	 * notifications.
	 */
	public static boolean isCanUseNotification(Context context) {
		PushDataManager pushDataManager = new PushDataManager(context);
		String userKey = SessionImpl.getInstance().getPlayerID();
		int allowFlag = pushDataManager.loadPushAllowFlag(userKey);
		if (PUSH_CONFIG_OFF == allowFlag) {
			return false;
		}
		return true;
	}

	/**
	 * Schedules a one-shot alarm that starts the local push service with the message after
	 * secondWhenPushShow seconds. It returns the ID that cancelLocalNotification needs, or
	 * CAN_NOT_USE_NOTIFICATION_ID.
	 */
	public int setLocalNotification(Context context, int secondWhenPushShow, String message, int notificationID, String motionType, Map<String, Object> extras) {

		if( isCanUseLocalNotification(context, notificationID) == false ) {
			Log.d(TAG, new StringBuffer()
					.append("Can not excute setLocalNotification. cause of setting.")
					.append("\n").append("notificationId=").append(notificationID)
					.append(", isUse=false").toString());
			return CAN_NOT_USE_NOTIFICATION_ID;
		}

		Intent intent = null;
		// A manifest meta-data entry can name a replacement service class, and an unloadable name
		// falls back to LocalPushService. cancelLocalNotification resolves the class the same way,
		// which its PendingIntent needs in order to match this one.
		String customPushService = Utils.getMetaDataString(context, "net.zalvovan.local.push.custom");
		if (TextUtils.isEmpty(customPushService)) {
			intent = new Intent(context, LocalPushService.class);
		} else {
			try {
				intent = new Intent(context, Class.forName(customPushService));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, "set Zalvovan LocalPushService");
				intent = new Intent(context, LocalPushService.class);
			}
		}
		intent.putExtra("message", message);
		intent.putExtra("notificationId", notificationID);
		intent.putExtra("soundFileName", motionType);

		if( extras != null ) {
			for (Map.Entry<String, Object> entry : extras.entrySet()) {
				Object object = entry.getValue();
				// Extras keep their String, Integer, Long and Boolean types. Anything else, null
				// included, is stored as its String.valueOf text.
				if( object instanceof String ) {
					intent.putExtra(entry.getKey(), (String)object);
				} else if( object instanceof Integer ) {
					intent.putExtra(entry.getKey(), ((Integer)object).intValue());
				} else if( object instanceof Long ) {
					intent.putExtra(entry.getKey(), ((Long)object).longValue());
				} else if( object instanceof Boolean ) {
					intent.putExtra(entry.getKey(), ((Boolean)object).booleanValue());
				} else {
					intent.putExtra(entry.getKey(), String.valueOf(object));
				}
			}
		}

		int localNotificationID = 0;

		// The ID is drawn before the time check, so a rejected call still advances the counter.
		localNotificationID = generateLocalNotificationID(context);

		// The generated ID is the request code, which makes each alarm's PendingIntent distinct.
		// FLAG_UPDATE_CURRENT replaces the extras if a PendingIntent with the same ID and target
		// already exists.
		PendingIntent pendingIntent = PendingIntent.getService(context, localNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);



		long currentTimeMillis = System.currentTimeMillis();
		// The multiplication is done in long, so large second counts do not overflow. Only a
		// negative secondWhenPushShow puts the trigger before now, and such a call is rejected.
		// Example: 90 seconds gives now + 90000 ms.
		long triggerAtMillis = currentTimeMillis + (secondWhenPushShow * 1000L);

		if( currentTimeMillis > triggerAtMillis ) {
			Log.e(TAG, "Can not excute setLocalNotification. cause of paramter[sec]. sec is too big.");
			return CAN_NOT_USE_NOTIFICATION_ID;
		}


		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		try {
			// RTC_WAKEUP fires at the wall-clock time and can wake the device. A SecurityException
			// from the system is reported as CAN_NOT_USE_NOTIFICATION_ID.
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
		} catch (SecurityException e) {
			e.printStackTrace();
			return CAN_NOT_USE_NOTIFICATION_ID;
		}

		Log.d(TAG, new StringBuffer()
				.append("alarmManager setting.")
				.append("\n").append("currentTimeMillis : ").append(currentTimeMillis)
				.append("\n").append("triggerAtMillis : ").append(triggerAtMillis)
				.append("\n").append("localNotificationID : ").append(localNotificationID).toString());

		return localNotificationID;
	}

	/**
	 * Android O and above variant that schedules a job on mServiceComponent, using the generated
	 * ID as the job ID; cancelLocalNotificationWithJobScheduler takes that ID. It needs a current
	 * activity for the permission check and the scheduler. On failure it returns one of the
	 * negative status values.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	@SuppressLint("MissingPermission")
	public int setLocalNotificationWithJobScheduler(Context context, int seconds, String message, int notificationID, Map<String, Object> extras) {
		if( isCanUseLocalNotification(context, notificationID) == false ) {
			if (com.zalvovan.Configuration.getUseLog()) {
				Log.d(TAG, String.format(Locale.US, "Can not excute setLocalNotification. cause of setting.\n" +
						"notificationId=%d, isUse=false", notificationID));
			}
			return CAN_NOT_USE_NOTIFICATION_ID;
		}

		int localNotificationID = generateLocalNotificationID(context);

		final long ONE_SECOND = 1000L;
		// Despite its name this holds seconds; it is converted to milliseconds below.
		long currentTimeMillis = seconds;
		// Extra window after the minimum delay, in seconds: 60 by default, or the session's
		// deadline value when it parses as a number from 0 to 600. Example: 30 seconds with no
		// deadline value gives a minimum latency of 30000 ms and an override deadline of 90000 ms.
		long additionalTimeMillis = 60L;
		String deadline = SessionImpl.getInstance().getUrl("deadline");
		if (!TextUtils.isEmpty(deadline)) {
			try {
				long temp = Long.parseLong(deadline);
				if (temp >= 0L && temp <= 600L) {
					additionalTimeMillis = temp;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		JobInfo.Builder jobBuilder = new JobInfo.Builder(localNotificationID, mServiceComponent);
		jobBuilder.setMinimumLatency(currentTimeMillis * ONE_SECOND);
		jobBuilder.setOverrideDeadline((currentTimeMillis + additionalTimeMillis) * ONE_SECOND);

		Activity activity = ActivityManager.getInstance().getActivity();
		if(activity != null) {
			// The job survives a reboot only when RECEIVE_BOOT_COMPLETED is granted, since
			// JobScheduler requires that permission for persisted jobs.
			switch (ContextCompat.checkSelfPermission(activity, "android.permission.RECEIVE_BOOT_COMPLETED")) {
				case PackageManager.PERMISSION_GRANTED:
					jobBuilder.setPersisted(true);
					break;
				case PackageManager.PERMISSION_DENIED:
					jobBuilder.setPersisted(false);
					break;
			}

			// Only message, notificationId and the extras reach the job. Unlike the alarm path
			// there is no sound file name, and null extra values are dropped instead of stored as
			// text.
			PersistableBundle bundle = new PersistableBundle();
			bundle.putString("message", message);
			bundle.putInt("notificationId", notificationID);

			if (extras != null) {
				for (Map.Entry<String, Object> entry : extras.entrySet()) {
					final Object object = entry.getValue();
					if (object == null)
						continue;

					if (object instanceof String) {
						bundle.putString(entry.getKey(), (String) object);
					} else if (object instanceof Integer) {
						bundle.putInt(entry.getKey(), (Integer) object);
					} else if (object instanceof Long) {
						bundle.putLong(entry.getKey(), (Long) object);
					} else if (object instanceof Boolean) {
						bundle.putBoolean(entry.getKey(), (Boolean) object);
					} else {
						bundle.putString(entry.getKey(), String.valueOf(object));
					}
				}
			}

			jobBuilder.setExtras(bundle);
			Log.d(TAG, "Scheduling job");
			if(activity != null) {
				JobScheduler tm = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
				if( tm != null ) {
					// getAllPendingJobs counts every pending job of the app against JOB_MAX_SIZE,
					// including jobs scheduled elsewhere.
					if (tm.getAllPendingJobs().size() < JOB_MAX_SIZE) {
						// Scheduling with an ID that is already in use replaces that pending job.
						int result = tm.schedule(jobBuilder.build());
						if(result == JobScheduler.RESULT_SUCCESS) {
							if (com.zalvovan.Configuration.getUseLog()) {
								Log.d(TAG, String.format(Locale.US,
										"JobScheduler setting.\n" +
												"setMinimumLatency : %d \n" +
												"setOverrideDeadline : %d \n" +
												"localNotificationID : ", currentTimeMillis,
										currentTimeMillis + additionalTimeMillis,
										localNotificationID));
							}
							return localNotificationID;
						} else {
							Log.d(TAG, "jobScheduler result is failure.");
							return SCHEDULE_FAILED;
						}
					} else {
						Log.d(TAG, "Apps may not schedule more than " + JOB_MAX_SIZE + " distinct jobs");
						return MORE_THAN_MAX_SIZE;
					}
				} else {
					Log.d(TAG, "jobScheduler is null");
					return JOB_SCHEDULER_IS_NULL;
				}
			} else {
				Log.d(TAG, "activity is null");
				return ACTIVITY_IS_NULL;
			}
		} else {
			Log.d(TAG, "activity is null");
		}

		return ACTIVITY_IS_NULL;
	}

	/**
	 * Builds a PendingIntent that matches the one from setLocalNotification, with the same request
	 * code and target class, and cancels its alarm. Intent matching ignores extras, so they need
	 * not be repeated. Returns true even when no alarm matched.
	 */
	public boolean cancelLocalNotification(Context context, int notificationID) {

		Intent intent = null;
		String customPushService = Utils.getMetaDataString(context, "net.zalvovan.local.push.custom");
		if (TextUtils.isEmpty(customPushService)) {
			intent = new Intent(context, LocalPushService.class);
		} else {
			try {
				intent = new Intent(context, Class.forName(customPushService));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, "set Zalvovan LocalPushService");
				intent = new Intent(context, LocalPushService.class);
			}
		}

		PendingIntent pendingIntent = PendingIntent.getService(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		Log.v(TAG, "Cancel local notification success");
		return true;
	}

	/**
	 * Cancels the job whose ID setLocalNotificationWithJobScheduler returned. Returns false only
	 * when no activity or scheduler is available.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public boolean cancelLocalNotificationWithJobScheduler(int notificationID) {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity != null) {
			JobScheduler jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			if (jobScheduler != null) {
				jobScheduler.cancel(notificationID);
				Log.v(TAG, "Cancel local notification success");
				return true;
			} else {
				Log.v(TAG, "Cancel local notification failed. job scheduler is null");
				return false;
			}

		} else {
			Log.v(TAG, "Cancel local notification failed. activity is null");
			return false;
		}
	}

	/**
	 * Clears every notification this app has posted, not only the ones scheduled here.
	 */
	public void deleteAllNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * Stores whether a notification ID may be scheduled; isCanUseLocalNotification reads this on
	 * later schedule calls. Alarms or jobs already scheduled are not cancelled. The listener is
	 * called synchronously and must be non-null.
	 */
	public void setUseLocalPushNotification(Context context, boolean isUse, int notificationID, SetUsePushNotificationListener listener) {
		PushDataManager pushDataManager = new PushDataManager(context);

		pushDataManager.saveUseLocalNotifications(isUse, notificationID);

		Log.d(TAG, new StringBuffer().append("Saved usePushNotification use : ").append(isUse)
			.append(", notificationID : ").append(notificationID).toString());

		listener.onSet(new Result(0, "Success"));
	}

	/**
	 * Returns the stored list synchronously; the listener must be non-null.
	 */
	public void getUseLocalPushNotificationList(Context context, GetUsePushNotificationListListener listener) {
		List<UsePush> usePushList = getUsePushList(context);
		listener.onGet(new Result(0, "Success"), usePushList);
	}

	/**
	 * Runs before every session-triggered registration. When migration is not yet marked done and
	 * a registration ID exists, it fetches the player's switches from the server and stores them
	 * as an allow code before continuing. A failed fetch still continues but leaves the mark
	 * unset, so the next trigger tries again. With no registration ID, the step is marked done
	 * without fetching.
	 */
	private void migratePush(final MigratePushListener listener) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		final PushDataManager sharedPreferencesStorage = new PushDataManager(context);

		if( true == sharedPreferencesStorage.loadMigrate() ) {
			listener.onMigrated();
		} else if (TextUtils.isEmpty(registrationId)) {
			sharedPreferencesStorage.saveMigrate(true);
			listener.onMigrated();
		} else {
			final String userKey = SessionImpl.getInstance().getPlayerID();
			// requestAllowPush can answer synchronously on a validation failure; in that case
			// onMigrated runs before this method returns.
			requestAllowPush(context, userKey, new GetAllowPushNotificationListener() {
				@Override
				public void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
					if (result.isSuccess()) {
						int allowCodeWithMask = generateAllowCode(notice, game, nightNotice);
						sharedPreferencesStorage.savePushAllowFlag(userKey, allowCodeWithMask);
						sharedPreferencesStorage.saveMigrate(true);
						listener.onMigrated();
					} else {
						listener.onMigrated();
					}
				}
			});
		}
	}

	/**
	 * Continuation that migratePush calls when registration may proceed, whether or not migration
	 * succeeded.
	 */
	public interface MigratePushListener {
		void onMigrated();
	}

	/**
	 * Receives the outcome of updatePushInfo, on the UI thread when an activity exists.
	 */
	public interface UpdatePushListener {
		void onUpdated(Result result);
	}

	/**
	 * Receives the device registration object from getPushInfo, or null together with a failure
	 * result.
	 */
	public interface GetRegistedDataListener {
		void onReceived(Result result, JSONObject deviceJSONObject);
	}

	public interface InitializeListener {
		void onInitialized(Result result);
	}
}
