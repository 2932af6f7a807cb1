/*
 * Keeps one shared JSON object of common log fields: device, OS, locale, session IDs, region,
 * channel, game code and any log-extension-cache entries. The private constructor of a lazily
 * created singleton fills it first. Session lifecycle callbacks from IRequest, and put, update and
 * remove events from LogExtensionCache, each queue a Runnable on LogThread. That Runnable compares
 * fresh values with the stored ones, writes only those that differ and, if anything changed, posts
 * onUpdated to the main thread. Readers get either the serialized object or a per-request copy
 * stamped with the current time and a random log key.
 */
package com.zalvovan.log.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.CommonLog;
import com.zalvovan.log.LogManager.LogThread;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonLogManager implements IRequest, LogExtensionCache.CacheEventListener {

	/**
	 * Logged by the constructor and compared by isNewVersion with the version stored through
	 * LogDataManager, so that the version log is sent once after each change of this constant.
	 */
	private static final String VERSION = "1.0.0.4100";
	private static final String TAG = CommonLogManager.class.getSimpleName();

	/**
	 * Holder-class idiom: the JVM initializes CommonLogHolder, and so runs the constructor exactly
	 * once, on the first getInstance call, without explicit locking.
	 */
	private static class CommonLogHolder {
		static final CommonLogManager instance = new CommonLogManager();
	}

	/**
	 * Created in the constructor and never reassigned, so it is non-null afterwards. Holds the
	 * "I_" keys plus any keys copied from LogExtensionCache. After construction it is changed only
	 * by Runnables queued on LogThread, and by the advertising-ID callback through the same
	 * thread.
	 */
	private JSONObject commonLogJSON;
	/**
	 * May be set from any thread. It is read only when a posted main-thread Runnable runs, and
	 * null means update events are dropped.
	 */
	private CommonLog.CommonLogEventListener commonLogEventListener;

	public void setCommonLogEventListener(final CommonLog.CommonLogEventListener commonLogEventListener) {
		this.commonLogEventListener = commonLogEventListener;
	}

	/**
	 * Serializes on LogThread, so the snapshot reflects every change queued before this request,
	 * then hands the string to the listener on the main thread.
	 */
	public void getElements(final CommonLog.ElementListener elementListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String commonLog = getCommonLog();
				// Guarantees the listener receives valid JSON text rather than an empty or null
				// string.
				if (TextUtils.isEmpty(commonLog)) {
					commonLog = "{}";
				}

				responseElementsOnMainThread(elementListener, commonLog);
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);
	}

	/**
	 * Synchronized on the singleton, the same monitor the lifecycle methods hold while they
	 * enqueue work.
	 */
	synchronized String getCommonLog() {
		return commonLogJSON.toString();
	}

	/**
	 * Builds a fresh object from the serialized string, so the per-request fields added here never
	 * leak into the shared commonLogJSON.
	 */
	JSONObject getCommonLogJSONCopy() {
		JSONObject i_requestLogJSON = null;
		try {
			// Locale.US keeps the digits ASCII on any device. Note that the milliseconds follow a
			// colon, not a dot, as in "HH:mm:ss:SSS".
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
			String I_Now = simpleDateFormat.format(Calendar.getInstance().getTime());
			// A UUID's 36 characters minus its 4 hyphens give a 32-character uppercase hex key for
			// each copy.
			String I_LogKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			i_requestLogJSON = new JSONObject(getCommonLog());
			i_requestLogJSON.put("I_Now", I_Now);
			i_requestLogJSON.put("I_NMTimestamp", Utils.getCurrentTimeMillis());
			i_requestLogJSON.put("I_LogKey", I_LogKey);

		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse or put failure the caller gets an empty object, with neither the common
			// fields nor I_Now, I_NMTimestamp or I_LogKey.
			i_requestLogJSON = new JSONObject();
		}
		return i_requestLogJSON;
	}

	/**
	 * Called from LogThread Runnables after a change. The listener field is read when the posted
	 * Runnable runs, not when it is posted.
	 */
	private void responseUpdateEventOnMainThread() {
		Looper looper = Looper.getMainLooper();
		Handler handler = new Handler(looper);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (commonLogEventListener != null) {
					commonLogEventListener.onUpdated();
				}
			}
		};
		handler.post(runnable);
	}

	/**
	 * The string is captured before posting, so later changes to commonLogJSON do not alter what
	 * this listener receives.
	 */
	private void responseElementsOnMainThread(final CommonLog.ElementListener elementListener,
	                                           final String commonLog) {
		Looper looper = Looper.getMainLooper();
		Handler handler = new Handler(looper);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (elementListener != null) {
					elementListener.onGetElements(commonLog);
				}
			}
		};
		handler.post(runnable);
	}

	/**
	 * Rewrites every common field from the current session and device state, copies the
	 * extension-cache entries (skipping null values), and only then registers for cache events.
	 * From that point on, put, update and remove notifications keep commonLogJSON in step with the
	 * cache. No onUpdated event is posted for this refresh.
	 */
	@Override
	public synchronized void onCreatedSession() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Context context = ActivityManager
						.getInstance().getApplicationContext();
				try {
					commonLogJSON.put("I_CountryCD", SessionImpl
							.getInstance().getCountryCode());
					commonLogJSON.put("I_OS", "1");
					commonLogJSON.put("I_DeviceOSVersion",
							android.os.Build.VERSION.RELEASE);
					commonLogJSON.put("I_DeviceModel",
							Utils.getDeviceModelName());
					commonLogJSON.put("I_PID", SessionImpl
							.getInstance().getPlayerID());
					commonLogJSON
							.put("I_TimeZone", Utils.getTimeZoneOnLog());
					commonLogJSON.put("I_LanguageCD", Locale.getDefault()
							.toString());
					commonLogJSON.put("I_SDKVersion",
							Configuration.getSDKVersion());
					// "100" is the same value getChannelTypeData returns when no channel is
					// connected.
					commonLogJSON.put("I_ChannelType", "100");
					commonLogJSON.put("I_ConnectIP",
							getClientIP());
					commonLogJSON.put("I_TID",
							SessionImpl
									.getInstance()
									.getTrackingID());
					commonLogJSON.put("I_GameVersion",
							Utils.getAppVersion(context));
					commonLogJSON.put("I_Region",
							getRegion());
					commonLogJSON.put("I_UDID",
							getAndroidID(context));
					commonLogJSON.put("I_PlatformADID",
							getAdvertisingID(context));
					commonLogJSON.put("I_JoinedCountryCode",
							getJoinedCountryCode());
					commonLogJSON.put("I_World", getWorld());
					commonLogJSON.put("I_City", getCity());
					commonLogJSON.put("I_GameCode",
							Configuration.getGameCode());

					// Put Extension Cache Data
					Set<String> keys = LogExtensionCache.getInstance().keySet();
					Iterator<String> iterator = keys.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = LogExtensionCache.getInstance().get(key);
						if (value != null) {
							commonLogJSON.put(key, value);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogExtensionCache.getInstance().registerListener(CommonLogManager.this);
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);
	}

	@Override
	public synchronized void onInitializedSession() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = false;
				try {
					String PID = commonLogJSON.optString("I_PID", "");
					String copyPID = SessionImpl.getInstance().getPlayerID();
					if (!PID.equals(copyPID)) {
						commonLogJSON.put("I_PID", copyPID);
						isUpdate = true;
					}

					String I_ChannelType = commonLogJSON.optString("I_ChannelType", "100");
					if (!I_ChannelType.equals("100")) {
						commonLogJSON.put("I_ChannelType", "100");
						isUpdate = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (isUpdate) {
					responseUpdateEventOnMainThread();
				}
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);


		// Runs on the calling thread, not on LogThread, so the version log may be sent before the
		// queued refresh has run.
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (isNewVersion(context)) {
			String apiKey = ConfigurationImpl.getInstance().getGameCode();
			ZalvovanLog.sendNewVersion("Log", VERSION, apiKey);
		}
	}

	/**
	 * Compares the stored plug-in version with VERSION and stores VERSION when they differ. For
	 * example, a stored "1.0.0.4000" returns true and becomes "1.0.0.4100", so the next call
	 * returns false.
	 */
	boolean isNewVersion(Context context) {
		String curVersion = LogDataManager.getVersion(context);
		if (!curVersion.equals(VERSION)) {
			LogDataManager.setVersion(context, VERSION);
			return true;
		}
		return false;
	}

	@Override
	public synchronized void onSignedSession() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = false;
				try {
					String region = commonLogJSON.optString("I_Region", "");

					String copyRegion = getRegion();
					if (!region.equals(copyRegion)) {
						commonLogJSON.put("I_Region", copyRegion);
						isUpdate = true;
					}

					String joinedCountryCode = commonLogJSON.optString("I_JoinedCountryCode", "");
					String copyJoinedCountryCode = getJoinedCountryCode();
					if (!joinedCountryCode.equals(copyJoinedCountryCode)) {
						commonLogJSON.put("I_JoinedCountryCode", copyJoinedCountryCode);
						isUpdate = true;
					}

					String I_ChannelType = commonLogJSON.optString("I_ChannelType", "100");
					String copyI_Channel = getChannelTypeData();
					if (!I_ChannelType.equals(copyI_Channel)) {
						commonLogJSON.put("I_ChannelType", copyI_Channel);
						isUpdate = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (isUpdate) {
					responseUpdateEventOnMainThread();
				}
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);
	}

	@Override
	public synchronized void onUpdatedSession(final int actionCode) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = false;
				switch (actionCode) {
					case 1:
					case 2: {
						try {
							String world = commonLogJSON.optString("I_World", "");

							String copyWold = getWorld();
							if (!world.equals(copyWold)) {
								commonLogJSON.put("I_World", copyWold);
								isUpdate = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					case 3:
					case 4: {
						try {
							String region = commonLogJSON.optString("I_Region", "");

							String copyRegion = getRegion();
							if (!region.equals(copyRegion)) {
								commonLogJSON.put("I_Region", copyRegion);
								isUpdate = true;
							}

							String joinedCountryCode = commonLogJSON.optString("I_JoinedCountryCode", "");
							String copyJoinedCountryCode = getJoinedCountryCode();
							if (!joinedCountryCode.equals(copyJoinedCountryCode)) {
								commonLogJSON.put("I_JoinedCountryCode", copyJoinedCountryCode);
								isUpdate = true;
							}

							String I_ChannelType = commonLogJSON.optString("I_ChannelType", "100");
							String copyI_Channel = getChannelTypeData();
							if (!I_ChannelType.equals(copyI_Channel)) {
								commonLogJSON.put("I_ChannelType", copyI_Channel);
								isUpdate = true;
							}

							String PID = commonLogJSON.optString("I_PID", "");
							String copyPID = SessionImpl.getInstance().getPlayerID();
							if (!PID.equals(copyPID)) {
								commonLogJSON.put("I_PID", copyPID);
								isUpdate = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					case 5: {
						try {
							String I_ChannelType = commonLogJSON.optString("I_ChannelType", "100");
							String copyI_Channel = getChannelTypeData();
							if (!I_ChannelType.equals(copyI_Channel)) {
								commonLogJSON.put("I_ChannelType", copyI_Channel);
								isUpdate = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}

				if (isUpdate) {
					responseUpdateEventOnMainThread();
				}
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);
	}

	@Override
	public synchronized void onResume() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = false;
				try {
					String I_TimeZone = commonLogJSON.optString(
							"I_TimeZone", "");
					String copyTimezone = Utils.getTimeZoneOnLog();
					if (!I_TimeZone.equals(copyTimezone)) {
						commonLogJSON.put("I_TimeZone", copyTimezone);
						isUpdate = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (isUpdate) {
					responseUpdateEventOnMainThread();
				}
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);
	}

	@Override
	public synchronized void onConfigurationChanged(
			android.content.res.Configuration newConfig) {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = false;
				try {
					String I_LanguageCD = commonLogJSON.optString(
							"I_LanguageCD", "");
					String copyLocale = Locale.getDefault().toString();
					if (!I_LanguageCD.equals(copyLocale)) {
						commonLogJSON.put("I_LanguageCD", copyLocale);
						isUpdate = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (isUpdate) {
					responseUpdateEventOnMainThread();
				}
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);
	}

	@Override
	public synchronized void notifyElementRemoved(Map<String, Object> cache,
	                                              final String key) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = false;
				if (commonLogJSON.has(key)) {
					commonLogJSON.remove(key);
					isUpdate = true;
				}

				if (isUpdate) {
					responseUpdateEventOnMainThread();
				}
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);
	}

	@Override
	public synchronized void notifyElementPut(Map<String, Object> cache,
	                                         final String key) {
		final Map<String, Object> cacheCopy = cache;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = false;
				try {
					if (commonLogJSON.has(key)) {
						// getString also turns a non-string stored value into text before the
						// comparison.
						String Value = commonLogJSON.getString(key);
						String copyValue = (String) cacheCopy.get(key);

						if (!Value.equals(copyValue)) {
							commonLogJSON.put(key, copyValue);
							isUpdate = true;
						}

					} else {
						String copyValue = (String) cacheCopy.get(key);
						commonLogJSON.put(key, copyValue);
						isUpdate = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (isUpdate) {
					responseUpdateEventOnMainThread();
				}
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);
	}

	@Override
	public synchronized void notifyElementUpdated(Map<String, Object> cache,
	                                             final String key) {
		final Map<String, Object> cacheCopy = cache;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = false;
				try {
					if (commonLogJSON.has(key)) {
						String Value = commonLogJSON.getString(key);
						String copyValue = (String) cacheCopy.get(key);

						if (!Value.equals(copyValue)) {
							commonLogJSON.put(key, copyValue);
							isUpdate = true;
						}

					} else {
						String copyValue = (String) cacheCopy.get(key);
						commonLogJSON.put(key, copyValue);
						isUpdate = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (isUpdate) {
					responseUpdateEventOnMainThread();
				}
			}
		};

		LogThread thread = LogThread.getInstance();
		thread.put(runnable);
	}

	/**
	 * This helper and the similar ones below turn null or empty session values into "". That
	 * matches the "" default the refresh methods pass to optString, so a missing value never
	 * counts as a change.
	 */
	private String getClientIP() {
		String clientIP = SessionImpl.getInstance().getClientIP();
		if (TextUtils.isEmpty(clientIP)) {
			clientIP = new String();
		}
		return clientIP;
	}

	private String getRegion() {
		String region = SessionImpl.getInstance().getRegion();
		if (TextUtils.isEmpty(region)) {
			region = new String();
		}
		return region;
	}

	/**
	 * Also logs an error when the ID is unavailable, since I_UDID would otherwise be silently
	 * empty.
	 */
	private String getAndroidID(Context context) {

		String udid = Utils.getAndroidID(context);
		if (TextUtils.isEmpty(udid)) {
			Log.e(TAG, "ANDROID_ID is null or empty");
			udid = new String();
		}

		return udid;
	}

	/**
	 * Returns whatever Utils has right now, or "", and registers a callback for later delivery.
	 * When the ID arrives, the callback queues a write of I_PlatformADID on LogThread, without
	 * posting onUpdated.
	 */
	private String getAdvertisingID(Context context) {
		// Lazy-loading
		String adid = Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
			@Override
			public void onReceived(final String advertisingId) {
				// Inside the anonymous callback, this is the callback object, not the
				// CommonLogManager.
				synchronized (this) {

					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try {
								if (TextUtils.isEmpty(advertisingId)) {
									commonLogJSON.put("I_PlatformADID", new String());
								}
								else {
									commonLogJSON.put("I_PlatformADID", advertisingId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};

					LogThread thread = LogThread.getInstance();
					thread.put(runnable);
				}
			}
		});
		if (TextUtils.isEmpty(adid)) {
			adid = new String();
		}
		return adid;
	}

	private String getJoinedCountryCode() {
		String joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
		if (TextUtils.isEmpty(joinedCountryCode)) {
			joinedCountryCode = new String();
		}
		return joinedCountryCode;
	}

	private String getWorld() {
		String world = SessionImpl.getInstance().getWorld();
		if (TextUtils.isEmpty(world)) {
			world = new String();
		}
		return world;
	}

	private String getCity() {
		String city = SessionImpl.getInstance().getCity();
		if (TextUtils.isEmpty(city)) {
			city = new String();
		}
		return city;
	}

	/**
	 * Joins, with commas, the codes of every channel that has a non-empty connected ID, in key-set
	 * iteration order; if none is connected it returns "100". For example, connected channels with
	 * codes 3 and 7 give "3,7", and comparing that with a stored "100" flags an update.
	 */
	private String getChannelTypeData() {
		StringBuffer buffer = new StringBuffer();
		Context context = ActivityManager.getInstance()
				.getApplicationContext();

		boolean isNoChannel = true;

		ChannelManager channelManager = ChannelManager.getInstance();
		Set<String> channelKeySet = channelManager.getChannelKeys();
		Iterator<String> iterator = channelKeySet.iterator();

		while (iterator.hasNext()) {
			String channelKey = iterator.next();

			String loginId = ChannelDataManager
					.getConnectedChannelID(context, channelKey);
			if (!TextUtils.isEmpty(loginId)) {
				isNoChannel = false;
				if (buffer.length() > 0) {
					buffer.append(",");
				}

				buffer.append(channelManager.getChannel(channelKey).getCode());
			}
		}

		if (isNoChannel) {
			buffer.append("100");
		}

		return buffer.toString();
	}

	/**
	 * With no application context yet, the session and app fields start as "", and
	 * onCreatedSession fills them in later. Device, locale, SDK, game code and extension-cache
	 * fields are set in both cases. The cache listener is not registered here; that happens in
	 * onCreatedSession.
	 */
	private CommonLogManager() {
		// Version Log
		android.util.Log.i(TAG, "[Plug-in Version] Log : " + VERSION);

		commonLogJSON = new JSONObject();

		Context context = ActivityManager.getInstance()
				.getApplicationContext();

		try {
			if (context == null) {
				commonLogJSON.put("I_CountryCD", new String());
				commonLogJSON.put("I_PID", new String());
				commonLogJSON.put("I_TID", new String());
				commonLogJSON.put("I_GameVersion", new String());
				commonLogJSON.put("I_UDID", new String());
				commonLogJSON.put("I_PlatformADID", new String());
				commonLogJSON.put("I_City", new String());
				commonLogJSON.put("I_World", new String());
				commonLogJSON.put("I_Region", new String());
				commonLogJSON.put("I_JoinedCountryCode", new String());
			}
			else {
				commonLogJSON.put("I_CountryCD", SessionImpl
						.getInstance().getCountryCode());
				commonLogJSON.put("I_PID", SessionImpl
						.getInstance().getPlayerID());
				commonLogJSON.put("I_TID", SessionImpl.getInstance()
						.getTrackingID());
				commonLogJSON.put("I_GameVersion",
						Utils.getAppVersion(context));
				commonLogJSON.put("I_UDID", getAndroidID(context));
				commonLogJSON.put("I_PlatformADID", getAdvertisingID(context));
				commonLogJSON.put("I_City", getCity());
				commonLogJSON.put("I_World", getWorld());
				commonLogJSON.put("I_Region", getRegion());
				commonLogJSON.put("I_JoinedCountryCode", getJoinedCountryCode());
			}

			commonLogJSON.put("I_OS", "1");
			commonLogJSON.put("I_DeviceOSVersion",
					android.os.Build.VERSION.RELEASE);
			commonLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());

			commonLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
			commonLogJSON.put("I_LanguageCD", Locale.getDefault()
					.toString());
			commonLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
			// The channel type always starts as the no-channel value until a sign-in or session
			// update recomputes it.
			commonLogJSON.put("I_ChannelType", "100");
			commonLogJSON.put("I_ConnectIP", getClientIP());
			commonLogJSON.put("I_GameCode", Configuration.getGameCode());

			Set<String> keys = LogExtensionCache.getInstance().keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = LogExtensionCache.getInstance().get(key);
				if (value != null) {
					commonLogJSON.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call constructs the instance, which reads ActivityManager, SessionImpl and
	 * LogExtensionCache at that moment.
	 */
	public static CommonLogManager getInstance() {
		return CommonLogHolder.instance;
	}

	/**
	 * These remaining IRequest callbacks leave the common fields unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onStop() {

	}

}
