/*
 * Builds platform log records as key-value maps and passes each to LogImpl with a category code
 * from the constants below and an event number within that category. Most methods stamp the
 * configured game code and send at once; receivedPushExecute instead saves through LogImpl with a
 * context and game code from the caller. The popup methods share popupTime, so closing a popup can
 * report how long it stayed open. The attribution methods wait for an advertising-ID callback
 * before building their record in makeAttributionLog.
 */
package com.zalvovan.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ZalvovanLog {
	public final static String TAG = "ZalvovanLog";

	/**
	 * Category codes passed as the first argument of sendPlatformLog; the second argument picks
	 * the event within the category, e.g. connectToChannel sends ACCOUNT with 8 and
	 * disconnecToChannel sends ACCOUNT with 9.
	 */
	public final static int		ACCOUNT = 1;				/**< 플랫폼 계정 */
	public final static int		GAME_START = 3;			/**< 게임 시작 */
	public final static int		APP_STATUS = 4;			/**< 앱 status */
	public final static int		SDK_VERSION = 6;			/**< SDK VERSION */
	public final static int		COMMUNITY = 101;		/**< 커뮤니티 */
	public final static int		PROMOTION = 102;		/**< 프로모션 */
	public final static int		PUSH = 103;				/**< PUSH */
	public final static int		ATTRIBUTION = 104;		/**< ATTRIBUTION */
	public final static int 	Latency = 201;			/**< Latency */
	public final static int 	FACEBOOK_DEEP_LINK = 7777; /**< FACEBOOK DEEP LINK */

	/**
	 * Start time in epoch milliseconds, set by showPopupView and read by closePopupView; it holds
	 * 0 until a popup is first shown and is shared by all callers.
	 */
	private static long popupTime;

	/**
	 * The game code comes from ConfigurationImpl, unlike the other methods, which use
	 * Configuration, and ChannelCode is the fixed integer 100.
	 */
	public static void signIn(Context context) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ChannelCode", 100);
		map.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		LogImpl.getInstance().sendPlatformLog(ZalvovanLog.ACCOUNT, 2, map);
	}

	public static void connectToChannel(String channelTypeStr, String channelUserIdStr) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ActionChannelType", channelTypeStr);
		map.put("ActionChannelUserId", channelUserIdStr);
		map.put("GameCode", Configuration.getGameCode());
		LogImpl.getInstance().sendPlatformLog(ACCOUNT, 8, map);

	}

	public static void disconnecToChannel(String channelTypeStr, String channelUserIdStr) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ActionChannelType", channelTypeStr);
		map.put("ActionChannelUserId", channelUserIdStr);
		map.put("GameCode", Configuration.getGameCode());
		LogImpl.getInstance().sendPlatformLog(ACCOUNT, 9, map);

	}

	public static void gameStart() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());    // 게임코드
		map.put("ChannelCode", 100);
		LogImpl.getInstance().sendPlatformLog(ZalvovanLog.GAME_START, 1, map);
	}
	public static void backGround() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());    // 게임코드
		LogImpl.getInstance().sendPlatformLog(ZalvovanLog.APP_STATUS, 1, map);
	}
	public static void foreGround() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());    // 게임코드
		LogImpl.getInstance().sendPlatformLog(ZalvovanLog.APP_STATUS, 2, map);
	}

	/**
	 * Keys here are lower-case kitName, version and gameCode, and the game code is the argument
	 * rather than the configured one.
	 */
	public static void sendNewVersion(String kitName, String kitVersion, String gameCode) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("kitName", kitName);							 	
		map.put("version", kitVersion);
		map.put("gameCode", gameCode);
		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, map);
	}

	/**
	 * ChannelCode is passed as a string here, while signIn and gameStart put the integer 100.
	 */
	public static void getBuddyList(int playBuddy_CNT, int unplayBuddy_CNT, String channelCode) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PlayBuddy_CNT", playBuddy_CNT);
		map.put("UnplayBuddy_CNT", unplayBuddy_CNT);
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("ChannelCode", channelCode);									// 채널코드
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, map);
	}

	public static void postStory(String channelCode) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("ChannelCode", channelCode);									// 채널코드
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 3, map);
	}

	public static void getInviteList(String channelCode, int invite_CNT) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Invite_CNT", invite_CNT);
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("ChannelCode", channelCode);									// 채널코드
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 6, map);
	}

	public static void getMyProfile(String channelCode) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("ChannelCode", channelCode);									// 채널코드
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, map);
	}	

	public static void getInviterList(String channelCode) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("ChannelCode", channelCode);									// 채널코드
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 8, map);
	}	

	public static void deleteInviters(String channelCode) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("ChannelCode", channelCode);									// 채널코드
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 9, map);
	}

	/**
	 * Only records the time; nothing is logged until closePopupView.
	 */
	public static void showPopupView() {
		popupTime = System.currentTimeMillis();
	}

	@SuppressLint("SimpleDateFormat")
	public static void closePopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId) {
		// Elapsed time since showPopupView, e.g. a popup shown at 1000 and closed at 4500 gives
		// RemainTime 3500; without a prior show it is the full current epoch time, and a second
		// close reuses the same start.
		long diffTime = System.currentTimeMillis() - popupTime;
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("RemainTime", diffTime);
		map.put("Location", location);
		map.put("PopupKey", popupKey);
		map.put("CrossSegmentId", crossSegmentId);
		map.put("HistoryId", historyId);
		map.put("SegmentId", segmentId);
		
		LogImpl.getInstance().sendPlatformLog(PROMOTION, 15, map);
	}

	public static void clickPopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("Location", location);
		map.put("PopupKey", popupKey);
		map.put("CrossSegmentId", crossSegmentId);
		map.put("HistoryId", historyId);
		map.put("SegmentId", segmentId);

		LogImpl.getInstance().sendPlatformLog(PROMOTION, 16, map);
	}

	public static void updatePush() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		LogImpl.getInstance().sendPlatformLog(PUSH, 1, map);
	}

	/**
	 * ReceiverId is logged as given, while receivePush converts numeric sender IDs to long.
	 */
	public static void sendPush(String receiverId) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode()); 	// 게임코드
		map.put("ReceiverId", receiverId);
		LogImpl.getInstance().sendPlatformLog(PUSH, 2, map);
	}

	public static void receivePush(String senderId, int pushType, int crossSegmentId, long historyId, long segmentId) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode()); 	// 게임코드
		// A sender ID of digits only is logged as a number, so "12345" becomes 12345L, while null,
		// empty or mixed text such as "ab12" is stored as given; a digit string beyond the long
		// range makes Long.valueOf throw NumberFormatException.
		if(senderId != null && !senderId.isEmpty() && TextUtils.isDigitsOnly(senderId))
			map.put("SenderId", (long)Long.valueOf(senderId));
		else
			map.put("SenderId", senderId);
		map.put("PushType", pushType);
		map.put("CrossSegmentId", crossSegmentId);
		map.put("HistoryId", historyId);
		map.put("SegmentId", segmentId);

		LogImpl.getInstance().sendPlatformLog(PUSH, 3, map);
	}

	/**
	 * Unlike the other push events, this one is saved through LogImpl with the given context, and
	 * the game code comes from the caller; crossSegmentId is a long here but an int in
	 * receivePush.
	 */
	public static void receivedPushExecute(Context context, String gameCode, String senderId, long crossSegmentId, long historyId, long segmentId) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", gameCode);
		if(senderId != null && !senderId.isEmpty() && TextUtils.isDigitsOnly(senderId))
			map.put("SenderId", (long)Long.valueOf(senderId));
		else
			map.put("SenderId", senderId);
		map.put("CrossSegmentId", crossSegmentId);
		map.put("HistoryId", historyId);
		map.put("SegmentId", segmentId);
		LogImpl.getInstance().savePlatformLog(context, PUSH, 4, map);
	}
	/**
	 * Removes any Type entry from the caller's own map before sending, so the map is changed in
	 * place; a null map throws NullPointerException.
	 */
	public static void sendLatency(int eventId, Map<String, Object> map) {
		if(map.containsKey("Type"))
			map.remove("Type");

		LogImpl.getInstance().sendPlatformLog(Latency, eventId, map);
	}
	
	/**
	 * The map is passed through unchanged, with no game code added.
	 */
	public static void sendFacebookDeepLinkLog(Map<String, Object> map) {
		LogImpl.getInstance().sendPlatformLog(FACEBOOK_DEEP_LINK, 1, map);
	}
	
	/**
	 * Setting and removing a world both use ACCOUNT, with events 20 and 21.
	 */
	public static void sendSetWorldLog(String worldId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("WorldId", worldId);
		LogImpl.getInstance().sendPlatformLog(ACCOUNT, 20, map);
	}
	
	public static void sendRemoveWorldLog(String worldId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());	// 게임코드
		map.put("WorldId", worldId);
		LogImpl.getInstance().sendPlatformLog(ACCOUNT, 21, map);
	}
	
	/**
	 * ADKey is left out when adKey is 0, which is how launch builds its record; DeviceKey and
	 * PlatformADID come from Utils for the given context.
	 */
	private static Map<String, Object> makeAttributionLog(Context context, int adKey, String targetGameCode, String playerID) {
		Map<String, Object> map = new HashMap<>();
		map.put("GameCode", Configuration.getGameCode());
		if(adKey != 0)
			map.put("ADKey", adKey);
		map.put("TargetGameCode", targetGameCode);
		map.put("UserID", playerID);
		map.put("DeviceKey", Utils.getAndroidID(context));
		map.put("PlatformADID", Utils.getAdvertisingId(context, null));
		
		return map;
	}
	
	/**
	 * The record is built and sent only inside the advertising-ID callback, so nothing is logged
	 * until Utils calls onReceived.
	 */
	public static synchronized void impression(final Context finalContext, final int finalAdKey, final String finalTargetGameCode, final String finalPlayerID) {
		Utils.getAdvertisingId(finalContext, new Utils.AdvertisingIdCallback() {

			@Override
			public void onReceived(String advertisingId) {
				Map<String, Object> map = makeAttributionLog(finalContext, finalAdKey, finalTargetGameCode, finalPlayerID);
				LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 1, map);
			}
		});
	}
	
	/**
	 * Same flow as impression but with event 3 and without synchronized.
	 */
	public static void install(final Context finalContext, final int finalAdKey, final String finalTargetGameCode, final String finalPlayerID) {
		Utils.getAdvertisingId(finalContext, new Utils.AdvertisingIdCallback() {

			@Override
			public void onReceived(String advertisingId) {
				Map<String, Object> map = makeAttributionLog(finalContext, finalAdKey, finalTargetGameCode, finalPlayerID);
				LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 3, map);
			}
		});
	}

	/**
	 * Passes adKey 0, so the ATTRIBUTION event 4 record carries no ADKey.
	 */
	public static void launch(final Context finalContext, final String finalTargetGameCode, final String finalPlayerID) {
		Utils.getAdvertisingId(finalContext, new Utils.AdvertisingIdCallback() {

			@Override
			public void onReceived(String advertisingId) {
				Map<String, Object> map = makeAttributionLog(finalContext, 0, finalTargetGameCode, finalPlayerID);
				LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 4, map);
			}
		});
	}
}
