/*
 * Holds the process-wide sign-in session: player and device identifiers, the game token and key
 * lists returned by the auth server, cached region, world and country values, and the constants
 * map fetched at start-up. initialize() loads or creates the player ID, sets the status to
 * INITIALIZING and requests constants; its callback moves the status to INITIALIZED or back to
 * NONE, then runs every queued runnable. signIn() checks that status and, until constants arrive,
 * queues itself (starting initialize() when nothing has begun); once ready it posts credentials to
 * the authUrl constant and stores the response. The OTP calls need a non-empty game token from a
 * prior sign-in, and registered SessionCallbacks hear when the session is created, initialized,
 * signed and updated.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Session.CopyPlayerIDWithOTPListener;
import com.zalvovan.Session.IssueOTPListener;
import com.zalvovan.Session.OTPAuthenticationHistory;
import com.zalvovan.Session.OTPInfo;
import com.zalvovan.Session.RequestOTPInfoListener;
import com.zalvovan.Session.RestrictOTPInput;
import com.zalvovan.Session.SignInListener;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.log.LogManager;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.AttributionNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.network.SessionNetwork.GetConstantsV2Listener;
import com.zalvovan.network.SessionNetwork.OTPIssueInfos;
import com.zalvovan.network.SessionNetwork.OTPRequestInfos;
import com.zalvovan.network.SessionNetwork.OTPVerifyInfos;
import com.zalvovan.network.SessionNetwork.SignInInfos;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To support Session class feature
 */
public class SessionImpl {

	private static final String TAG = SessionImpl.class.getName();

	/**
	 * Sent as playerId on every auth call; loaded from SessionDataManager, or generated either as
	 * 32 uppercase hex characters from a UUID or, in fixed-ID mode, as a digest of the Android ID
	 * and game code.
	 */
	private String playerID;
	/**
	 * Set only from a sign-in response and cleared by resetSession and by a successful OTP copy;
	 * an empty value is what the OTP methods and setWorld treat as not signed in.
	 */
	private String gameToken;
	private String clientIP;
	private String deviceKey;
	private String trackingID;
	/**
	 * Object from the sign-in resultData whose keyInfos array getCipherDataAtCipherKeyList scans;
	 * null before sign-in and after a reset or OTP copy.
	 */
	private JSONObject cipherKeyList;
	private JSONObject hmacInfoList;
	/**
	 * Player object from the sign-in response; setPlayer rebuilds connectedChannelsByAuthServer
	 * from it each time, so the two always change together.
	 */
	private volatile JSONObject player;
	private volatile JSONObject connectedChannelsByAuthServer;
	/**
	 * These cached values are filled lazily by their getters from SessionDataManager; a null field
	 * means not loaded, so a getter reads storage again on each call while storage also holds
	 * nothing.
	 */
	private String region;
	private String world;
	private String countryCode;
	private String city;
	private String joinedCountryCode;
	/**
	 * Starts as {} in initialize and is rebuilt from the connected channels by onSigned and by
	 * update codes 3 to 5.
	 */
	private String channelUserIDJsonString;
	/**
	 * Runnables deferred while constants load; checkSessionStatus adds them and the constants
	 * onGet callback runs them all in first-in, first-out order whether or not loading succeeded.
	 */
	private volatile Queue<Runnable> queue = new LinkedList<Runnable>();

	/**
	 * Moves from NONE to INITIALIZING in initialize, then to INITIALIZED when valid constants
	 * arrive or back to NONE when they do not.
	 */
	private volatile SessionStatus sessionStatus = SessionStatus.NONE;
	/**
	 * Refuses overlapping direct signIn calls: set when a sign-in starts and cleared on each
	 * response path in doSignIn and when a waiting call finds constants unavailable.
	 */
	private volatile boolean isCalledSignIn = false;
	
	/**
	 * Initialization-on-demand holder: the single instance is created the first time getInstance
	 * touches this class, and class loading makes that creation happen once.
	 */
	private static class SessionImplHolder {
		static final SessionImpl instance = new SessionImpl();
	}

	private SessionImpl() {
	}

	/**
	 * Loads or creates the player ID, initializes channels and calls the advertising ID lookup
	 * before asking for constants. The status becomes INITIALIZING just before getConstants, so a
	 * signIn arriving meanwhile is queued rather than starting a second initialize; the listener
	 * below decides whether the session becomes usable.
	 */
	public void initialize() {
		this.playerID = checkPlayerID();
		ChannelManager.getInstance().initialize();
		initAdvertisingId();
		// Reset to an empty JSON object so device info reports no channels until onSigned rebuilds
		// the string.
		this.channelUserIDJsonString = "{}";

		String market = Configuration.getMarket();
		// Caches the configured market once; an existing cached value is kept and an empty market
		// is never written.
		if (!TextUtils.isEmpty(market) && TextUtils.isEmpty(LogExtensionCache.getInstance().get("I_NMMarket"))) {
			LogExtensionCache.getInstance().put("I_NMMarket", market);
		}
		
		final String gameCode = Configuration.getGameCode();
		final String zone = Configuration.getZone();

		final Context context = ActivityManager.getInstance().getApplicationContext();
		// onGet drives start-up and drains the queue; onRefreshed only swaps in a newer map when
		// the fetch succeeds and still passes the required-URL check, without rerunning start-up.
		GetConstantsV2Listener listener = new GetConstantsV2Listener() {
			
			@Override
			public void onRefreshed(Result result, Map<String, String> data) {
				Log.v(TAG, "get constants refreshed, check required urls");
				if (result.isSuccess() && SessionNetwork.checkConstants(data, "netmarbles")) {
					gmc2Constants = data;
				}
			}
			
			@Override
			public void onGet(Result result, Map<String, String> data) {
				Log.v(TAG, "onGetGMC2" + result);
				if(result.isSuccess()) {
					// The map is stored before the required-URL check, so getUrl can return values
					// from a set that fails the check while the status goes back to NONE.
					gmc2Constants = data;
					Log.v(TAG, "get saved constants, check required urls");
					if(SessionNetwork.checkConstants(gmc2Constants, "netmarbles")) {
						// Game-start log, install and launch reports, the zone toast and the
						// localized level all run before the status turns INITIALIZED, and each
						// reads the new constants through getUrl.
						ZalvovanLog.gameStart();
						sendInstall();
						sendAppLaunch();
						notifySettingInfo();
						setLocalizedLevel();
						
						Log.v(TAG, "initialize succeed");
						// Set before onCreated and doInitialize so callbacks that read getStatus
						// already see INITIALIZED.
						sessionStatus = SessionStatus.INITIALIZED;
						
						onCreated();
						doInitialize();
					}
					else {
						Log.e(TAG, "Initialize fail. Required Url is not contained");
						sessionStatus = SessionStatus.NONE;
					}
				}
				else {
					sessionStatus = SessionStatus.NONE;
					Log.e(TAG, "Fail to get zalvovanS constants");
				}
				// Runs on every outcome, so each queued sign-in re-enters signIn with isWainting
				// true; checkSessionStatus then answers failure instead of queuing again when the
				// status is not INITIALIZED.
				while (queue.peek() != null) {
					Log.d(TAG, "queue poll...");
					Runnable r = queue.poll();
					if (r != null) {
						r.run();
					}
				}
			}
		};

		sessionStatus = SessionStatus.INITIALIZING;
		SessionNetwork.getConstants(context, gameCode, zone, listener, true);
		
		// The log timer starts whether or not constants arrive.
		LogManager.getInstance().makeLogTimer();
	}

	/**
	 * A direct call passes isWainting false, so it is refused while another sign-in is in
	 * progress.
	 */
	public void signIn(SignInListener listener) {
		signIn(listener, false);
	}

	public void signIn(final SignInListener listener, final boolean isWainting) {
		Log.v(TAG, "API called : signIn 1");
		// checkSessionStatus either answers the listener, queues this call until initialization
		// ends, or returns true when the session is ready.
		if(true == checkSessionStatus(listener, isWainting)) {
			doSignIn(listener);
		}
	}
	
	/**
	 * Replaces the player ID and device key and clears every sign-in result both in memory and in
	 * SessionDataManager, then notifies onInitialized if constants are loaded. In fixed-ID mode
	 * the new values are digests of the Android ID and game code, so a reset gives back the same
	 * IDs; otherwise each reset gives new random ones.
	 */
	public void resetSession() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		// init playerID
		if(Configuration.getUseFixedPlayerID()) {
			String fixedPlayerID = getFixedPlayerID(context);
			SessionDataManager.setPlayerID(context, fixedPlayerID);
			Log.d(TAG, "generate fixedPlayerID : " + fixedPlayerID);
			setPlayerID(fixedPlayerID);
			// also generate fixed deviceKey
			String fixedDeviceKey = getFixedDeviceKey(context);
			SessionDataManager.setDeviceKey(context, fixedDeviceKey);
			Log.d(TAG, "generate fixedDeviceKey : " + fixedDeviceKey);
			setDeviceKey(fixedDeviceKey);
		}
		else {
			// 36-character UUID text minus its 4 dashes leaves 32 hex characters, e.g.
			// 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567E89B12D3A456426614174000;
			// Locale.ENGLISH keeps the uppercasing independent of the device locale.
			String playerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			SessionDataManager.setPlayerID(context, playerID);
			Log.d(TAG, "generate new PlayerID : " + playerID);
			setPlayerID(playerID);
			
			String deviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			SessionDataManager.setDeviceKey(context, deviceKey);
			setDeviceKey(deviceKey);
			Log.d(TAG, "generate new DeviceKey : " + deviceKey);
		}
		
		ChannelManager.getInstance().resetChannel();
		
		// After this the OTP methods report not authenticated and getCipherData returns null until
		// the next sign-in; setPlayer(null) also empties the connected-channel map.
		setGameToken(null);
		setCipherKeyList(null);
		setHmacInfoList(null);
		setPlayer(null);
		SessionDataManager.setRegion(context, null);
		this.region = null;
		SessionDataManager.setWorld(context, null);
		this.world = null;
		
		// Callbacks are told only when constants are already loaded; in NONE or INITIALIZING no
		// onInitialized is sent from here.
		if (SessionStatus.INITIALIZED == sessionStatus || SessionStatus.SIGNIN_COMPLETE == sessionStatus) {
			onInitialized();
		}
	}

	/**
	 * Validates the OTP settings and sign-in state before any network call, answering each failure
	 * through onIssue with an empty code and empty history, then asks the authUrl endpoint to
	 * issue a code. Limits: OTP_LENGTH 8 to 16, OTP_LIFE_CYCLE 180 to 86400, OTP_HISTORY_PERIOD at
	 * least 1; e.g. a length of 6 fails the first check and nothing is sent. The settings are
	 * checked before the token.
	 */
	public void issueOTP(final IssueOTPListener listener) {
		if ( 8 > Session.OTP_LENGTH	|| 16 < Session.OTP_LENGTH) {
			listener.onIssue(
					new Result(196610, -106100, "Session.OTP_LENGTH is invalid(8~16) : " + Session.OTP_LENGTH),
					new String(),
					new ArrayList<OTPAuthenticationHistory>());
			return;
		}
		
		if ( 180 > Session.OTP_LIFE_CYCLE	|| 86400 < Session.OTP_LIFE_CYCLE) {
			listener.onIssue(
					new Result(196610, -106101, "Session.OTP_LIFE_CYCLE is invalid(180 ~ 86400) : " + Session.OTP_LIFE_CYCLE),
					new String(),
					new ArrayList<OTPAuthenticationHistory>());
			return;
		}
		
		if ( 1 > Session.OTP_HISTORY_PERIOD) {
			listener.onIssue(
					new Result(196610, -106102, "Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + Session.OTP_HISTORY_PERIOD),
					new String(),
					new ArrayList<OTPAuthenticationHistory>());
			return;
		}
		
		if( TextUtils.isEmpty(this.gameToken) ) {
			Log.e(TAG, "Not authenticated");
			listener.onIssue(
					new Result(196609, -106001, "Not authenticated"),
					new String(),
					new ArrayList<OTPAuthenticationHistory>());
			return;
		}
		
		// Transport failures go to the listener unchanged; a body is accepted only when its
		// resultCode is 200, a missing resultCode reads as -1, and any other code is wrapped with
		// the server code and message.
		HttpAsyncTaskListener receiveListener = new HttpAsyncTaskListener() {
			
			@Override
			public void onReceive(Result result, String response) {
				// the response carries the issued OTP code, so it is not logged
				Log.d(TAG, "OTPIssue onReceived" + result);
				if (false == result.isSuccess()) {
					listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
					return;
				}
				try {
					JSONObject obj = new JSONObject(response);
					int resultCode = obj.optInt("resultCode", -1);
					String resultMessage = obj.optString("resultMessage");
					if (200 != resultCode) {
						String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
						Result failResult = new Result(65538, resultCode, errorMessage);
						listener.onIssue(failResult, new String(), new ArrayList<OTPAuthenticationHistory>());
						return;
					}
					// getJSONObject throws when resultData is absent, which lands in the
					// JSONException branch below as a parse failure.
					JSONObject resultData  = obj.getJSONObject("resultData");
					String otpCode  = resultData.optString("otpCode");
					JSONArray otpAuthenticationHistories = resultData.optJSONArray("otpAuthenticationHistories");
					
					List<OTPAuthenticationHistory> otpHistories = new ArrayList<Session.OTPAuthenticationHistory>();
					// Each history entry becomes an OTPAuthenticationHistory; fields absent from
					// an entry read as empty strings through optString.
					for (int i = 0; i < otpAuthenticationHistories.length(); i++) {
						JSONObject otpHistoryObj = otpAuthenticationHistories.getJSONObject(i);
						String gameCode = otpHistoryObj.optString("gameCode");
						String otpAuthPlayerId = otpHistoryObj.optString("otpAuthPlayerId");
						String creationDate = otpHistoryObj.optString("creationDate");
						otpHistories.add(new OTPAuthenticationHistory(gameCode, otpAuthPlayerId, creationDate));
					}
					
					listener.onIssue(result, otpCode, otpHistories);
				} catch (JSONException e) {
					e.printStackTrace();
					Result failResult = new Result(196613, -106004, e.getMessage());
					listener.onIssue(failResult, new String(), new ArrayList<OTPAuthenticationHistory>());
				}
				
			}
		};
		
		Context context = ActivityManager.getInstance().getApplicationContext();
		// getUrl returns null when the constants lack authUrl, and the value is passed on as it
		// is.
		String authUrl = this.getUrl("authUrl");
		
		String playerId = this.playerID;
		String deviceKey = this.getDeviceKey();
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		OTPIssueInfos otpIssueInfo = new OTPIssueInfos();
		otpIssueInfo.playerId = playerId;
		otpIssueInfo.deviceKey = deviceKey;
		otpIssueInfo.gameCode = gameCode;
		otpIssueInfo.gameToken = this.gameToken;
		otpIssueInfo.otpLength = Session.OTP_LENGTH;
		otpIssueInfo.otpLifeCycle = Session.OTP_LIFE_CYCLE;
		otpIssueInfo.period = Session.OTP_HISTORY_PERIOD;
		// nmDeviceKey carries the Android ID, which is separate from the session deviceKey sent
		// just above.
		otpIssueInfo.nmDeviceKey = Utils.getAndroidID(context);
		SessionNetwork.otpIssue(authUrl, otpIssueInfo, receiveListener);
	}
	
	/**
	 * Looks up what an OTP code refers to (player ID, region, history) without changing this
	 * session. Checks run in order: history period, game token, then the code must be non-empty, 8
	 * to 16 characters and only ASCII letters and digits; e.g. ab12-cd34 passes the length check
	 * but fails the pattern.
	 */
	public void requestOTPInfo(final String otpCode, final RequestOTPInfoListener listener) {
		if ( 1 > Session.OTP_HISTORY_PERIOD) {
			listener.onReceived(
					new Result(196610, -107103, "Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + Session.OTP_HISTORY_PERIOD),
					new OTPInfo(),
					new RestrictOTPInput());
			return;
		}
		
		if( TextUtils.isEmpty(this.gameToken) ) {
			Log.e(TAG, "Not authenticated");
			listener.onReceived(
					new Result(196609, -107001, "Not authenticated"),
					new OTPInfo(),
					new RestrictOTPInput());
			return;
		}
		
		if( TextUtils.isEmpty(otpCode) ) {
			listener.onReceived(
					new Result(393217, -107100, "wrong OTP(null or empty)"),
					new OTPInfo(),
					new RestrictOTPInput());
			return;
		}
		
		int otpLength = otpCode.length();
		// Length is tested before the pattern so the two failures get separate detail codes.
		if ( 8 > otpLength | 16 < otpLength ) {
			listener.onReceived(
					new Result(393217, -107101, "wrong OTP(length)"),
					new OTPInfo(),
					new RestrictOTPInput());
			return;
		}
		
		// Pattern.matches needs the whole string to match, so the {8,16} bound repeats the length
		// rule and any symbol or non-ASCII letter fails.
		String timePattern = "^[a-zA-Z0-9]{8,16}";
		if( ! Pattern.matches(timePattern, otpCode) ) {
			listener.onReceived(
					new Result(393217, -107102, "wrong OTP(not maches)"),
					new OTPInfo(),
					new RestrictOTPInput());
			return;
		}
		
		
		HttpAsyncTaskListener receiveListener = new HttpAsyncTaskListener() {
			
			@Override
			public void onReceive(Result result, String response) {
				Log.d(TAG, "OTPIssue onReceived" + result + ", response : " + response);
				if (false == result.isSuccess()) {
					listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
					return;
				}
				try {
					JSONObject obj = new JSONObject(response);
					int resultCode = obj.optInt("resultCode", -1);
					String resultMessage = obj.optString("resultMessage");
					if (200 != resultCode) {
						String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
						Result failResult;
						// Code 2001 carries resultData with the failure count and retry time,
						// returned in RestrictOTPInput; a missing count reads as -1 and a missing
						// resultData throws into the parse-failure branch.
						if (2001 == resultCode) {
							failResult = new Result(393219, -105101, errorMessage);
							JSONObject resultData = obj.getJSONObject("resultData");
							int otpAuthenticationFailCount = resultData.optInt("otpAuthenticationFailCount", -1);
							String retryDatetime = resultData.optString("retryDatetime");
							RestrictOTPInput restrictOTPInput = new RestrictOTPInput(otpAuthenticationFailCount, retryDatetime);
							listener.onReceived(failResult, new OTPInfo(), restrictOTPInput);
						} else if (404 == resultCode || 1001 == resultCode ) {
							failResult = new Result(393217, -105102, errorMessage);
							listener.onReceived(failResult, new OTPInfo(), new RestrictOTPInput());
						} else if (1002 == resultCode ) {
							failResult = new Result(393218, -105100, errorMessage);
							listener.onReceived(failResult, new OTPInfo(), new RestrictOTPInput());
						} else {
							failResult = new Result(65538, resultCode, errorMessage);
							listener.onReceived(failResult, new OTPInfo(), new RestrictOTPInput());
						}
						return;
					}
					JSONObject resultData  = obj.getJSONObject("resultData");
					String playerId  = resultData.optString("playerId");
					String gameRegion  = resultData.optString("gameRegion");
					JSONArray otpAuthenticationHistories = resultData.optJSONArray("otpAuthenticationHistories");
					
					List<OTPAuthenticationHistory> otpHistories = new ArrayList<Session.OTPAuthenticationHistory>();
					for (int i = 0; i < otpAuthenticationHistories.length(); i++) {
						JSONObject otpHistoryObj = otpAuthenticationHistories.getJSONObject(i);
						String gameCode = otpHistoryObj.optString("gameCode");
						String otpAuthPlayerId = otpHistoryObj.optString("otpAuthPlayerId");
						String creationDate = otpHistoryObj.optString("creationDate");
						otpHistories.add(new OTPAuthenticationHistory(gameCode, otpAuthPlayerId, creationDate));
					}
					
					// The OTPInfo echoes the caller's code alongside the player and region the
					// server returned.
					OTPInfo otpInfo = new OTPInfo(otpCode, playerId, gameRegion, otpHistories);
					listener.onReceived(result, otpInfo, new RestrictOTPInput());
				} catch (JSONException e) {
					e.printStackTrace();
					Result failResult = new Result(196613, -107004, e.getMessage());
					listener.onReceived(failResult, new OTPInfo(), new RestrictOTPInput());
				}
				
			}
		};
		
		Context context = ActivityManager.getInstance().getApplicationContext();
		
		String authUrl = this.getUrl("authUrl");
		String playerId = this.playerID;
		String deviceKey = this.getDeviceKey();
		String gameCode = Configuration.getGameCode();
		OTPRequestInfos otpRequestInfos = new OTPRequestInfos();
		otpRequestInfos.playerId = playerId;
		otpRequestInfos.deviceKey = deviceKey;
		otpRequestInfos.gameCode = gameCode;
		otpRequestInfos.gameToken = this.gameToken;
		otpRequestInfos.otpCode = otpCode;
		otpRequestInfos.period = Session.OTP_HISTORY_PERIOD;
		otpRequestInfos.nmDeviceKey = Utils.getAndroidID(context);
		SessionNetwork.requestOTPInfo(authUrl, otpRequestInfos, receiveListener);
	}
	
	
	/**
	 * Verifies an OTP code and, on success, adopts the player ID it belongs to: the new ID and any
	 * non-empty region are saved, the token, key lists and player are cleared, and the listener
	 * hears success before onInitialized runs. Input checks match requestOTPInfo except the
	 * history period, which this request does not send.
	 */
	public void copyPlayerIDWithOTP(final String otpCode, final CopyPlayerIDWithOTPListener listener) {
		if( TextUtils.isEmpty(this.gameToken) ) {
			Log.e(TAG, "Not authenticated");
			listener.onCopy(
					new Result(196609, -108001, "Not authenticated"), 
					new RestrictOTPInput());
			return;
		}
		
		if( TextUtils.isEmpty(otpCode) ) {
			listener.onCopy(
					new Result(393217, -108100, "wrong OTP(null or empty)"),
					new RestrictOTPInput());
			return;
		}
		
		int otpLength = otpCode.length();
		if ( 8 > otpLength | 16 < otpLength ) {
			listener.onCopy(
					new Result(393217, -108101, "wrong OTP(length)"),
					new RestrictOTPInput());
			return;
		}
		
		String timePattern = "^[a-zA-Z0-9]{8,16}";
		if( ! Pattern.matches(timePattern, otpCode) ) {
			listener.onCopy(
					new Result(393217, -108102, "wrong OTP(not maches)"),
					new RestrictOTPInput());
			return;
		}
		
		HttpAsyncTaskListener receiveListener = new HttpAsyncTaskListener() {
			
			@Override
			public void onReceive(Result result, String response) {
				Log.d(TAG, "OTPVerify onReceived" + result + ", response : " + response);
				if (false == result.isSuccess()) {
					listener.onCopy(result, new RestrictOTPInput());
					return;
				}
				
				try {
					JSONObject obj = new JSONObject(response);
					int resultCode = obj.optInt("resultCode", -1);
					String resultMessage = obj.optString("resultMessage");
					if (200 != resultCode) {
						String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
						Result failResult;
						if (2001 == resultCode) {
							// As in requestOTPInfo, 2001 returns the failure count and retry time
							// so the caller can show when input is allowed again.
							failResult = new Result(393219, 105101, errorMessage);
							JSONObject resultData = obj.getJSONObject("resultData");
							int otpAuthenticationFailCount = resultData.optInt("otpAuthenticationFailCount", -1);
							String retryDatetime = resultData.optString("retryDatetime");
							RestrictOTPInput restrictOTPInput = new RestrictOTPInput(otpAuthenticationFailCount, retryDatetime);
							listener.onCopy(failResult, restrictOTPInput);
						} else if (404 == resultCode || 1001 == resultCode ) {
							failResult = new Result(393217, -105102, errorMessage);
							listener.onCopy(failResult, new RestrictOTPInput());
						} else if (1002 == resultCode ) {
							failResult = new Result(393218, -105100, errorMessage);
							listener.onCopy(failResult, new RestrictOTPInput());
						} else {
							failResult = new Result(65538, resultCode, errorMessage);
							listener.onCopy(failResult, new RestrictOTPInput());
						}
						return;
					}
					
					// Get playerID at OTPVerify result
					JSONObject resultData  = obj.getJSONObject("resultData");
					String playerId  = resultData.optString("playerId");
					// An accepted response without a player ID is refused before any state
					// changes, so the current player stays in place.
					if( TextUtils.isEmpty(playerId) ) {
						Result failResult = new Result(65538, -108103, "response OTPVerify. but playerID is null");
						listener.onCopy(failResult, new RestrictOTPInput());
						return;
					}
					
					String gameRegion = resultData.optString("gameRegion");
					Context context = ActivityManager.getInstance().getApplicationContext();
					// An empty region leaves the saved region as it was; only a non-empty one
					// replaces it.
					if(! TextUtils.isEmpty(gameRegion)) {
						Log.d(TAG, "update region");
						SessionDataManager.setRegion(context , gameRegion);
						setRegion(gameRegion);
					}
					SessionDataManager.setPlayerID(context, playerId);
					setPlayerID(playerId);
					
					// With these cleared, getCipherData returns null and the OTP methods report
					// not authenticated until sign-in runs for the copied player.
					setGameToken(null);
					setCipherKeyList(null);
					setHmacInfoList(null);
					setPlayer(null);
					
					// The listener hears success first, then session callbacks get onInitialized
					// for the new player.
					listener.onCopy(result, new RestrictOTPInput());
					onInitialized();
					
				} catch (JSONException e) {
					e.printStackTrace();
					Result failResult = new Result(196613, 108004, e.getMessage());
					listener.onCopy(failResult, new RestrictOTPInput());
				}
			}
		};
		
		String authUrl = this.getUrl("authUrl");
		Context context = ActivityManager.getInstance().getApplicationContext();
		
		OTPVerifyInfos otpVerifyInfos = new OTPVerifyInfos();
		otpVerifyInfos.deviceKey = this.getDeviceKey();
		otpVerifyInfos.gameCode = Configuration.getGameCode();
		otpVerifyInfos.gameToken = this.gameToken;
		otpVerifyInfos.otpCode = otpCode;
		otpVerifyInfos.playerId = this.playerID;
		otpVerifyInfos.nmDeviceKey = Utils.getAndroidID(context);
		SessionNetwork.otpVerify(authUrl, otpVerifyInfos, receiveListener);
	}
	

	
	/**
	 * Sends the install log only when a stored ad key exists and is all digits, since it is parsed
	 * with Integer.valueOf; e.g. 1024 is sent as the number 1024, while 12a or an empty key
	 * returns without sending. synchronized keeps concurrent callers from running it at the same
	 * time.
	 */
	public synchronized void sendInstall(){
		Log.v(TAG, "sendInstall. start");
		Context context = ActivityManager.getInstance().getApplicationContext();
		final String adKey = SessionDataManager.getAdKey(context);
		if(TextUtils.isEmpty(adKey)) {
			Log.v(TAG, "try to sendInstall. but adKey is null. return");
			return;
		}
		
		if(! TextUtils.isDigitsOnly(adKey)) {
			Log.w(TAG, "try to sendInstall. but adKey is not digit. return");
			return;
		}
		ZalvovanLog.install(context, Integer.valueOf(adKey), Configuration.getGameCode(), this.playerID);
	}
	
	/**
	 * Reports the app launch to the attributionUrl endpoint until the stored flag is set; the flag
	 * is written only after a successful response, so a failed attempt runs again on the next
	 * initialization. The advertising ID callback only orders the request; the payload's ad ID is
	 * read again with a null callback.
	 */
	private synchronized void sendAppLaunch() {
		Log.v(TAG, "sendAppLaunch. start");
		final Context context = ActivityManager.getInstance().getApplicationContext();
		
		if(SessionDataManager.getSendLaunch(context)) {
			Log.v(TAG, "try to sendAppLaunch. but alreay sent");
			return;
		}
		
		final String gameCode = Configuration.getGameCode();
		
		Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
			
			@Override
			public void onReceived(String adID) {
				AttributionNetwork.AttributionData launchInfo = new AttributionNetwork.AttributionData();
				launchInfo.deviceKey = Utils.getAndroidID(context);
				launchInfo.gameCode = gameCode;
				launchInfo.platformAdId = Utils.getAdvertisingId(context, null);
				// playerID is read when the callback fires, not when sendAppLaunch was called.
				launchInfo.channelUserId = playerID;
				HttpAsyncTaskListener listener = new HttpAsyncTaskListener() {
					
					@Override
					public void onReceive(Result result, String response) {
						Log.d(TAG, "launch onReceived result : " + result + ", response : " + response);
						if(result.isSuccess()) {
							SessionDataManager.setSendLaunch(context, true);
							ZalvovanLog.launch(context, gameCode, playerID);
						}
					}
				};
				
				String launchUrl = getUrl("attributionUrl");
				AttributionNetwork.launch(context, launchUrl, launchInfo, listener);
			}
		});
	}

	/**
	 * Shows a short toast on the UI thread when the zone is dev, or when it is real and logging is
	 * on; the zone match ignores case, and any other zone, an empty zone or no current activity
	 * shows nothing.
	 */
	private void notifySettingInfo(){
		final Activity context = ActivityManager.getInstance().getActivity();
        if(context == null){
        	Log.e(TAG, "activity is null");
            return;
        }

        String zone = Configuration.getZone();
        if(TextUtils.isEmpty(zone)){
        	Log.e(TAG, "zone is null or empty");
            return;
        }

        if(zone.equalsIgnoreCase("dev")){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Configuration{zone=dev}", Toast.LENGTH_SHORT).show();
                }
            });

        }
        else if(zone.equalsIgnoreCase("real")) {
            // notify only if UseLog is true
            if (Configuration.getUseLog()) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Configuration{UseLog=true}", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
	}
	
	/**
	 * Copies the localizedLevel constant into the configuration when present; a missing key leaves
	 * the configured level as it was.
	 */
	private void setLocalizedLevel() {
		String test = this.getUrl("localizedLevel");
		if(test != null) {
			ConfigurationImpl.getInstance().setLocalizedLevel(test);	
		}
	}
	
	/**
	 * Applies the locale change and then notifies onInitialized. On SDK 10 and below this happens
	 * on a pool thread after a 1000 ms sleep, so callbacks arrive later and off the calling
	 * thread; on newer versions it runs inline inside the constants callback.
	 */
	private void doInitialize() {
		if (Build.VERSION.SDK_INT <= 10) {
			ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.v(TAG, "Android sdk version : " + Build.VERSION.SDK_INT);
					ConfigurationImpl.getInstance().changeApplicationLocale();
					onInitialized();
				}
			});
		} else {
			ConfigurationImpl.getInstance().changeApplicationLocale();
			onInitialized();
		}
	}

	/**
	 * Returns the live queue, not a copy; anything added runs at the next drain in the constants
	 * onGet callback.
	 */
	public Queue<Runnable> getQueue() {
		return this.queue;
	}
	
	/**
	 * Starts from a fresh getZalvovanSDeviceInfo map, adds the game token under NMGameToken, then
	 * copies non-empty NetworkExtensionCache entries; a cache key equal to a device-info key
	 * overrides it because it is put last.
	 */
	public Map<String, String> getCommonCookies() {
		
		Map<String, String> result = getZalvovanSDeviceInfo();
		result.put("NMGameToken", this.getGameToken());

		Set<String> cacheKeys = NetworkExtensionCache.getInstance().keySet();
		if(cacheKeys != null) {
			for(String key : cacheKeys) {
				String tmp = NetworkExtensionCache.getInstance().get(key);
				if(! TextUtils.isEmpty(tmp)) {
					result.put(key, tmp);
				}
			}
		}
		return result;
	}
	
	/**
	 * The player ID is sent under three key spellings; an empty region or token is sent as an
	 * empty string, while the other values are put as returned.
	 */
	public Map<String, String> getCookieForPromotionView() {
		String gameCode = Configuration.getGameCode();
		String marketType = Configuration.getMarket();
		String timeZone = Utils.getTimeZone();

		Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("gameCode", gameCode);
		cookie.put("channelingCode", "100");
		cookie.put("timeZone", timeZone);
		cookie.put("marketType", marketType);
		cookie.put("NS_Lang", Locale.getDefault().toString());
		String region = this.getRegion();
		if(TextUtils.isEmpty(region)){
			cookie.put("NS_Region", new String());
		}
		else{
			cookie.put("NS_Region", region);
		}
		String playerID = this.getPlayerID();
		cookie.put("userId", playerID);
		cookie.put("playerID", playerID);
		cookie.put("playerId", playerID);
		
		String gameToken = this.getGameToken();
		if(TextUtils.isEmpty(gameToken)){
			cookie.put("gameToken", new String());
		}
		else{
			cookie.put("gameToken", gameToken);
		}
		// only the keys are logged, the values include the game token
		Log.v(TAG, "cookie keys : " + cookie.keySet());
		return cookie;
	}

	/**
	 * Derives a stable ID by joining the Android ID, _fixedPlayerID_ and the game code and passing
	 * the result to Utils.getMD5Digest; e.g. Android ID abc and game g1 digest
	 * abc_fixedPlayerID_g1. The same device and game always give the same ID, and a missing
	 * context, Android ID or game code gives null.
	 */
	private String getFixedPlayerID(Context context) {
		if(context == null) {
			Log.e(TAG, "context is null");
			return null;
		}
		String androidID = Utils.getAndroidID(context);
		if(TextUtils.isEmpty(androidID)) {
			Log.e(TAG, "androidID is null or empty");
			return null;
		}
		
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		if(TextUtils.isEmpty(gameCode)) {
			Log.e(TAG, "gameCode is null or empty");
			return null;
		}
		
		String src = androidID + "_fixedPlayerID_" + gameCode;
		return Utils.getMD5Digest(src);
	}
	
	/**
	 * Same derivation with _fixedDeviceKey_ in the middle, so the fixed device key differs from
	 * the fixed player ID for the same device and game.
	 */
	private String getFixedDeviceKey(Context context) {
		if(context == null) {
			Log.e(TAG, "context is null");
			return null;
		}
		String androidID = Utils.getAndroidID(context);
		if(TextUtils.isEmpty(androidID)) {
			Log.e(TAG, "androidID is null or empty");
			return null;
		}
		
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		if(TextUtils.isEmpty(gameCode)) {
			Log.e(TAG, "gameCode is null or empty");
			return null;
		}
		
		String src = androidID + "_fixedDeviceKey_" + gameCode;
		return Utils.getMD5Digest(src);
	}
	
	/**
	 * Returns the stored player ID and creates and stores one only when storage holds none; a
	 * stored ID always wins, so changing the fixed-ID setting later does not replace an existing
	 * player.
	 */
	private String checkPlayerID() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		
		String playerID = SessionDataManager.getPlayerID(context);
		if(TextUtils.isEmpty(playerID)){
			if(Configuration.getUseFixedPlayerID()) {
				playerID = getFixedPlayerID(context);
				SessionDataManager.setPlayerID(context, playerID);
				Log.d(TAG, "not saved. generate fixedPlayerID : " + playerID);
			}
			else {
				playerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
				SessionDataManager.setPlayerID(context, playerID);
				Log.d(TAG, "not saved. generate playerID : " + playerID);
			}
			return playerID;
		}
		else {
			return playerID;
		}
	}
	/**
	 * The result is discarded; the call only triggers Utils.getAdvertisingId once during
	 * initialize.
	 */
	private void initAdvertisingId(){
		Context context = ActivityManager.getInstance().getApplicationContext();
		Utils.getAdvertisingId(context, null);
	}
	
	/**
	 * Decides whether a sign-in may proceed now. A waiting call from the queue fails and clears
	 * the in-progress flag when constants are not loaded; a direct call fails while another
	 * sign-in is in progress. Otherwise the flag is set and the call is queued plus initialize
	 * started in NONE, only queued in INITIALIZING, and allowed in any other status.
	 */
	private boolean checkSessionStatus(final SignInListener listener, final boolean isWainting){
		if(true == isWainting
				&& this.sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
			responseOnSignIn(listener, new Result(65538, -101101, "Fail to get Zalvovan constants"));
			isCalledSignIn = false;
			return false;
		}

		if(false == isWainting && true == isCalledSignIn) {
			responseOnSignIn(listener, new Result(196614, -101100, "Already API called : signIn"));
			return false;
		}
		// Set before queuing so a second direct call during initialization is refused rather than
		// queued twice.
		isCalledSignIn = true;
		
		if(SessionStatus.NONE == this.sessionStatus) {
			Log.d(TAG, "not initialized. waiting...");
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					signIn(listener, true);
				}
			};
			// The queued runnable calls signIn with isWainting true, which skips the in-progress
			// check this call just armed.
			this.queue.add(run);
			
			// initialize sets INITIALIZING before its request, so later calls take the branch
			// below instead of starting another.
			initialize();
			return false;
		}
		else if (SessionStatus.INITIALIZING == this.sessionStatus) {
			Log.d(TAG, "session initialing.. waiting...");
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					signIn(listener, true);
				}
			};
			this.queue.add(run);
			
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Waits for the advertising ID callback, then posts game code, device keys, player ID, saved
	 * country code and ad ID to authUrl. The handler stores the token, key lists, player, region
	 * and joined country, fires onSigned, answers the listener, starts channel auto sign-in and
	 * logs the sign-in on a pool thread. Success and transport failure end with
	 * checkGlobalLatency; the early error returns skip it.
	 */
	private void doSignIn(final SignInListener listener) {

		Log.v(TAG, "API called : signIn 2");
		HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {

			@Override
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
					final JSONObject resultJson;
					try {
						resultJson = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
						Result failResult = new Result(196613, -101004, e.getMessage());
						responseOnSignIn(listener, failResult);
						isCalledSignIn = false;
						return;
					}

					int resultCode = resultJson.optInt("resultCode", -1);
					String resultMessage = resultJson.optString("resultMessage");
					if(200 != resultCode) {
						
						// A 401 with a non-zero player statusCode shows the sanctionReason in a
						// dialog whose button ends the process, and the listener is not called; a
						// zero statusCode reaches the listener as a failure.
						if (401 == resultCode) {
							JSONObject playerJson = resultJson.optJSONObject("player");
							int statusCode = playerJson.optInt("statusCode");
							
							if(statusCode != 0) {
								final Activity activity = ActivityManager.getInstance().getActivity();
								String sanctionReason = playerJson.optString("sanctionReason");
								final String buttonText = activity.getString(Utils.getStringId(activity, "nm_uiview_ok"));
								final String msg = sanctionReason;
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
										builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
								                // Killing the app's own pid ends the app at once, so
								                // nothing after the dialog runs.
								                android.os.Process.killProcess(android.os.Process.myPid());
											}
										});
										builder.setMessage(msg);
										builder.show();
									}
								});
							}
							else {
								// 401 returned but statusCode is 0. error
								Log.e(TAG, "expected not 0. but statusCode 0");

								Result failResult = new Result(65538, resultCode, "expected not 0. but statusCode 0");
								responseOnSignIn(listener, failResult);
							}
							isCalledSignIn = false;
							return;
						}
						// 1006 passes the server message through unchanged, whereas the generic
						// branch prefixes it with the code.
						if (1006 == resultCode) {
							Result failResult = new Result(-101104, -101104, resultMessage);
							responseOnSignIn(listener, failResult);
							isCalledSignIn = false;
							return;
						} else {
							String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
							Result failResult = new Result(65538, resultCode, errorMessage);
							responseOnSignIn(listener, failResult);
							isCalledSignIn = false;
							return;
						}
					}
					// A 200 without resultData counts as failure with the whole response in the
					// message, and nothing is stored.
					JSONObject resultDataObj = resultJson.optJSONObject("resultData");
					if (resultDataObj == null) {
						Result failResult = new Result(65538, resultCode, "resultData is null : " + resultJson.toString());
						responseOnSignIn(listener, failResult);
						isCalledSignIn = false;
						return;
					}

					// A missing token becomes an empty string, which the OTP checks still treat as
					// not authenticated.
					String gameToken = resultDataObj.optString("gameToken", "");
					setGameToken(gameToken);
					Log.d(TAG, "gameToken received : " + !TextUtils.isEmpty(SessionImpl.this.gameToken));
					
					JSONObject cipherKeyListJson = resultDataObj.optJSONObject("cipherKeyList");
					setCipherKeyList(cipherKeyListJson);
					Log.d(TAG, "cipherKeyList received : " + (SessionImpl.this.cipherKeyList != null));

					JSONObject hmacInfoListJson = resultDataObj.optJSONObject("hmacInfoList");
					setHmacInfoList(hmacInfoListJson);
					Log.d(TAG, "hmacInfoList received : " + (SessionImpl.this.hmacInfoList != null));

					// player is read from the top level of the response, not from resultData.
					JSONObject playerJson = resultJson.optJSONObject("player");
					setPlayer(playerJson);
					Log.d(TAG, "player : " + SessionImpl.this.player);
					
					Context context = ActivityManager.getInstance().getApplicationContext();
					// Region and joined country are saved only when a player object came back;
					// otherwise the previous values stay.
					if(SessionImpl.this.player != null){
						String region = SessionImpl.this.player.optString("gameRegion");
						Log.d(TAG, "set region : " + region);
						SessionDataManager.setRegion(context , region);
						setRegion(region);
						
						String joinedCountryCode = SessionImpl.this.player.optString("joinedCountryCode");
						Log.d(TAG, "set joinedCountryCode : " + joinedCountryCode);
						SessionDataManager.setJoinedCountryCode(context , joinedCountryCode);
						setJoinedCountryCode(joinedCountryCode);
					}
					
					// onSigned runs before the listener is answered, so callbacks and
					// channelUserIDJsonString are current when the game hears success.
					onSigned();
					responseOnSignIn(listener, result);
					ChannelManager.getInstance().channelAutoSignIn();
					
					isCalledSignIn = false;
					
					ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							ZalvovanLog.signIn(ActivityManager.getInstance().getApplicationContext());
						}
					});
				}
				else {
					responseOnSignIn(listener, result);
					isCalledSignIn = false;
				}
				
				checkGlobalLatency();
			}
		};
		Context context = ActivityManager.getInstance().getApplicationContext();
		Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {

			@Override
			public void onReceived(String adID) {
				// Read from the map when the ad ID arrives, so the request uses whichever
				// constants are stored at that moment.
				String authUrl = gmc2Constants.get("authUrl");

				SignInInfos signInInfos = new SignInInfos();
				signInInfos.gameCode = Configuration.getGameCode();
				signInInfos.deviceKey = getDeviceKey();
				signInInfos.playerId = playerID;
				signInInfos.nmDeviceKey = Utils.getAndroidID(context);
				signInInfos.countryCode = SessionDataManager.getCountryCode(context);
				signInInfos.adId = adID;
				SessionNetwork.signIn(authUrl, signInInfos, httpAsyncTaskListener);
			}
		});
	}
	
	/**
	 * Pings latencyUrl with a GET on a percentage chance taken from latencyUrlChance. The roll is
	 * 1 to 100 and fires when it is at most the chance: 25 fires for 25 of the 100 values, 100 or
	 * more always fires, and 0, an empty value or non-digits never do.
	 */
	private void checkGlobalLatency() {
		if(gmc2Constants == null) { // check fail
			return;
		}
		
		String latencyUrl = gmc2Constants.get("latencyUrl");
		String latencyUrlChance = gmc2Constants.get("latencyUrlChance");
		if(TextUtils.isEmpty(latencyUrl)) {
			return;
		}
		
		
		if(TextUtils.isEmpty(latencyUrlChance) || ! TextUtils.isDigitsOnly(latencyUrlChance) || Integer.valueOf(latencyUrlChance) == 0 ) {
			return;
		}
		
		Random rand = new Random();

        // Obtain a number between [0 - 99].
        int n = rand.nextInt(100);
        // Shifted to 1..100 so a chance of N covers exactly N of the 100 values.
        n++;
        
        if(n <= Integer.valueOf(latencyUrlChance)) {
        	HttpAsyncTask httpAsyncTask = new HttpAsyncTask(latencyUrl, "GET");
        	httpAsyncTask.execute(null);
        }
	}
	
	/**
	 * Delivers the result on the current activity's UI thread; with no activity the listener is
	 * called directly on the current thread, and a null listener drops the result.
	 */
	private void responseOnSignIn(final SignInListener listener, final Result result) {
		if(listener == null) {
			Log.v(TAG, "responseOnSignIn. listener is null");
			return;
		}
		
		Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.w(TAG, "responseOnSignIn. activity is null");
			listener.onSignIn(result);
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				listener.onSignIn(result);			}
		});
	}
	
	/**
	 * A null field is filled from storage or a new ID through checkPlayerID, so callers never see
	 * null after a successful load.
	 */
	public String getPlayerID() {
		if(this.playerID == null){
			this.playerID = checkPlayerID();
		}
		return this.playerID;
	}

	public void setPlayerID(final String playerID) {
		this.playerID = playerID;
	}

	public JSONObject getPlayer() {
		return this.player;
	}

	/**
	 * Keeps connectedChannelsByAuthServer derived from whatever player is stored, including an
	 * empty map for null.
	 */
	void setPlayer(JSONObject player) {
		this.player = player;
		setConnectedChannelsByAuthServer(makeConnectedChannelsByAuthServer(player));
	}

	public void setConnectedChannelsByAuthServer(JSONObject connectedChannelsByAuthServer) {
		this.connectedChannelsByAuthServer = connectedChannelsByAuthServer;
	}

	/**
	 * Builds a channel map from the player object: each key containing Key with a non-empty value
	 * is copied with every Key removed from its name. For example {fooKey: 123, name: x} gives
	 * {foo: 123}; a null player gives {}.
	 */
	private JSONObject makeConnectedChannelsByAuthServer(JSONObject playerJson) {
		JSONObject connectedChannelsByAuthServer = new JSONObject();
		if(playerJson == null) {
			return connectedChannelsByAuthServer;
		}

		Iterator<String> iter = playerJson.keys();
		while(iter.hasNext()) {
			String key = iter.next();
			if(TextUtils.isEmpty(key)) {
				continue;
			}
			
			if(! key.contains("Key")) {
				continue;
			}
			
			String id = playerJson.optString(key);
			if(TextUtils.isEmpty(id)) {
				continue;
			}
			
			try {
				connectedChannelsByAuthServer.put(key.replace("Key", ""), id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return connectedChannelsByAuthServer;
	}

	/**
	 * Returns a copy of the current map, parsed from its string form, with code added under the
	 * same Key-stripping rule; the stored field is left as it was, so keeping the change means
	 * passing the result to setConnectedChannelsByAuthServer. An empty code or id, or a code
	 * without Key, returns the copy unchanged.
	 */
	public JSONObject addConnectedChannelsByAuthServer(String code, String id){
		JSONObject connectedChannelsByAuthServer;
		try {
			connectedChannelsByAuthServer = new JSONObject(this.getConnectedChannelsByAuthServer());	
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
		// modify connectedChannelsByAuthServer
		if(TextUtils.isEmpty(code)) {
			return connectedChannelsByAuthServer;
		}
		
		if(! code.contains("Key")) {
			return connectedChannelsByAuthServer;
		}
		
		if(TextUtils.isEmpty(id)) {
			return connectedChannelsByAuthServer;
		}
		
		try {
			connectedChannelsByAuthServer.put(code.replace("Key", ""), id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return connectedChannelsByAuthServer;
	}

	/**
	 * Loads from storage when the field is null; setClientIP replaces only the in-memory value.
	 */
	public String getClientIP() {
		if(this.clientIP != null){
			return this.clientIP;
		}
		else{
			Context context = ActivityManager.getInstance().getApplicationContext();
			this.clientIP = SessionDataManager.getClientIP(context);
			return this.clientIP;
		}
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
	
	/**
	 * Resolves in three steps: the field, then storage, then a new key (fixed digest or random
	 * hex) that is saved; once the field is set, storage is not read again.
	 */
	public String getDeviceKey() {
		if(deviceKey != null){
			return this.deviceKey;
		}
		else{
			Context context = ActivityManager.getInstance().getApplicationContext();
			this.deviceKey = SessionDataManager.getDeviceKey(context);
			if(TextUtils.isEmpty(this.deviceKey)){
				ConfigurationImpl config = ConfigurationImpl.getInstance();
				if(config.getUseFixedPlayerID()){
					this.deviceKey = getFixedDeviceKey(context);
					Log.d(TAG, "fixedDeviceKey generate : " + this.deviceKey);
				}
				else{
					this.deviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
					Log.d(TAG, "deviceKey generate: " + this.deviceKey);					
				}
				SessionDataManager.setDeviceKey(context, deviceKey);
				Log.d(TAG, "fixedDeviceKey generate : " + this.deviceKey);
			}
			return this.deviceKey;
		}
	}

	void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	/**
	 * Same field, storage, generate order but always random, whatever the fixed-ID setting;
	 * resetSession leaves it untouched.
	 */
	public String getTrackingID() {
		if(trackingID != null){
			return this.trackingID;
		}
		else{
			Context context = ActivityManager.getInstance().getApplicationContext();
			this.trackingID = SessionDataManager.getTrackingID(context);
			if(TextUtils.isEmpty(this.trackingID)){
				this.trackingID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
				SessionDataManager.setTrackingID(context, trackingID);
			}
			return this.trackingID;
		}
	}

	public String getGameToken() {
		return this.gameToken;
	}

	void setGameToken(String gameToken) {
		this.gameToken = gameToken;
	}

	void setCipherKeyList(JSONObject cipherKeyList) {
		this.cipherKeyList = cipherKeyList;
	}

	void setHmacInfoList(JSONObject hmacInfoList) {
		this.hmacInfoList = hmacInfoList;
	}
	
	/**
	 * Country, city, region and world getters share one pattern: the field if set, else the stored
	 * value, which may be null.
	 */
	public String getJoinedCountryCode(){
		if(this.joinedCountryCode != null){
			return this.joinedCountryCode;
		}
		else{
			Context context = ActivityManager.getInstance().getApplicationContext();
			this.joinedCountryCode = SessionDataManager.getJoinedCountryCode(context);
			return this.joinedCountryCode;
		}
	}

	void setJoinedCountryCode(String joinedCountryCode) {
		this.joinedCountryCode = joinedCountryCode;
	}

	public String getCountryCode(){
		if(this.countryCode != null){
			return this.countryCode;
		}
		else{
			Context context = ActivityManager.getInstance().getApplicationContext();
			this.countryCode = SessionDataManager.getCountryCode(context);
			return this.countryCode;
		}
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public String getCity(){
		if(this.city != null){
			return this.city;
		}
		else{
			Context context = ActivityManager.getInstance().getApplicationContext();
			this.city = SessionDataManager.getCity(context);
			return this.city;
		}
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		if(this.region != null) {
			return this.region;
		} else {
			Context context = ActivityManager.getInstance().getApplicationContext();
			this.region = SessionDataManager.getRegion(context);
			return this.region;
		}
	}

	void setRegion(String region) {
		this.region = region;
	}

	public String getWorld() {
		if(this.world != null) {
			return this.world;
		} else {
			Context context = ActivityManager.getInstance().getApplicationContext();
			this.world = SessionDataManager.getWorld(context);
			return this.world;
		}
	}

	/**
	 * Stores the world ID and sends update code 1 when the session is signed. An empty ID clears
	 * the world, notifies only if a token exists and returns without a log; an ID over 10
	 * characters is refused with nothing changed; otherwise it is lowercased, e.g. World01 becomes
	 * world01, and stored only when it differs from the current world.
	 */
	public void setWorld(String worldID) {
		Context context = ActivityManager.getInstance().getApplicationContext();

		if (TextUtils.isEmpty(worldID)) {
			Log.i(TAG, "worldID is null");
			SessionDataManager.setWorld(context, null);
			this.world = null;
			if (TextUtils.isEmpty(this.gameToken)) {
				Log.v(TAG, "gameToken is null or empty");
				return;
			}
			onUpdated(1);
			return;
		} else if (worldID.length() > 10) {
			Log.e(TAG, "worldID's length can not be over 10");
			return;
		} else {
			worldID = worldID.toLowerCase();
			// getWorld may load from storage, so the comparison is against the saved world even
			// when the field was still null.
			if (!worldID.equals(this.getWorld())) {
				SessionDataManager.setWorld(context, worldID);
				this.world = worldID;

				if (TextUtils.isEmpty(this.playerID)) {
					Log.v(TAG, "playerID is null or empty");
					return;
				}

				if (TextUtils.isEmpty(this.gameToken)) {
					Log.v(TAG, "gameToken is null or empty");
					return;
				}

				onUpdated(1);
			}
		}

		// Reached after an unchanged ID, or after a change when player ID and token are present;
		// the log task reads the world field when it runs.
		ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
			public void run() {
				ZalvovanLog.sendSetWorldLog(world);
			}
		});
	}

	/**
	 * Clears the world without callbacks or a log, unlike setWorld and removeWorld.
	 */
	void resetWorld() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		SessionDataManager.setWorld(context, null);
		this.world = null;
	}

	/**
	 * Reads the world from storage rather than the field and does nothing when none is saved;
	 * otherwise it logs the removal on a pool thread, clears the world and sends update code 2 to
	 * session callbacks and, with the removed worldID, to the push module.
	 */
	public void removeWorld() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		final String worldID = SessionDataManager.getWorld(context);
		if (TextUtils.isEmpty(worldID)) {
			Log.v(TAG, "worldID is null");
			return;
		} else {
			ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
				public void run() {
					ZalvovanLog.sendRemoveWorldLog(worldID);
				}
			});
		}
		SessionDataManager.setWorld(context, null);
		this.world = null;

		Map<String, Object> uparams = new HashMap<String, Object>();
		uparams.put("worldID", worldID);
		onUpdated(2);
		onUpdated(2, uparams);
	}

	public SessionStatus getStatus() {
		return this.sessionStatus;
	}

	/**
	 * Returns null both when the key is absent and before any constants have been stored.
	 */
	public String getUrl(String key) {
		if(gmc2Constants == null) {
			return null;
		}
		
		if(gmc2Constants.containsKey(key)) {
			return gmc2Constants.get(key);
		}
		else {
			return null;
		}
	}

	/**
	 * A null type is refused here so the lookup below can call getValue on it.
	 */
	public Cipher getCipherData(CipherType cipherType) {
		if(cipherType == null){
			Log.e(TAG, "cipherType is null");
			return null;
		}
		
		return getCipherDataAtCipherKeyList(cipherType);
	}
	
	/**
	 * Returns the first keyInfos entry whose cipherType text contains the requested type's value,
	 * so array order decides between entries that both match; a missing keyInfos array or
	 * malformed entry is printed and gives null.
	 */
	private Cipher getCipherDataAtCipherKeyList(CipherType cipherType){
		Log.v(TAG, "getCipherDataAtCipherKeyList. cipherType : " + cipherType);
		if(this.cipherKeyList == null){
			Log.v(TAG, "cipherKeyList is null");
			return null;
		}
		
		try {
			JSONArray cipherKeyInfos = this.cipherKeyList.getJSONArray("keyInfos");
			Log.v(TAG, "getCipherDataAtCipherKeyList. keyInfos count : " + cipherKeyInfos.length());
			
			for(int idx = 0 ; idx < cipherKeyInfos.length() ; idx++){
				JSONObject object = cipherKeyInfos.getJSONObject(idx);
				String type = object.optString("cipherType", null);
				String secretKey = object.optString("secretKey", null);
				String aesIV = object.optString("aesInitVec", null);
				
				if(type.contains(cipherType.getValue())){
					return new Cipher(cipherType, secretKey, aesIV);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();	
		}
		
		return null;
	}

	public String getChannelUserIDJsonString() {
		return this.channelUserIDJsonString;
	}

	/**
	 * Maps each channel's code to its saved connected ID, with an empty string for channels not
	 * connected; e.g. two channels with one connected give one entry holding its ID and one
	 * holding an empty string. The result is returned, not stored; callers assign it.
	 */
	public String reloadChannelUserIDJsonString() {
		JSONObject channelUserIDJson = new JSONObject();

		Set<String> channelKeys = ChannelManager.getInstance().getChannelKeys();
		for(String key : channelKeys) {
			makeChannelUserIDJsonObject(channelUserIDJson, key);
		}
		
		Log.v(TAG, "getChanneluserIDJsonString : " + channelUserIDJson);
		return channelUserIDJson.toString();
	}
	
	private void makeChannelUserIDJsonObject(JSONObject channelUserIDJson, String channelKey) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		String channelID = ChannelDataManager.getConnectedChannelID(context, channelKey);
		
		try {
			ChannelManager cmapi = ChannelManager.getInstance();
			if(TextUtils.isEmpty(channelID)){
				channelUserIDJson.put(cmapi.getChannel(channelKey).getCode(), new String());
			}
			else{
				channelUserIDJson.put(cmapi.getChannel(channelKey).getCode(), channelID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new map on each call, so callers such as getCommonCookies can add to it; values
	 * come from the lazy getters, configuration and device state and can be null where nothing is
	 * stored.
	 */
	public Map<String, String> getZalvovanSDeviceInfo() {
		Map<String, String> spaceInfo = new HashMap<String, String>();
		String lang = Locale.getDefault().toString();
		String region = this.getRegion();
		
		spaceInfo.put("NS_Lang", lang);
		spaceInfo.put("NS_Region", region);
		
		spaceInfo.put("NMLanguage", lang); // 디바이스의 locale
		spaceInfo.put("NMDeviceLanguage", ConfigurationImpl.getInstance().getDefaultLanguage()); // 프로젝트의 default 언어
		spaceInfo.put("NMRegion", region); // 서버 간 연동을 위해 연장된 정보이며, 게임이 직접 getRegion API 를 사용해서 Region 정보 얻어야 함
		spaceInfo.put("NMOSVersion", Build.VERSION.RELEASE);
		spaceInfo.put("NMPlatform", "Android");
		spaceInfo.put("NMSDKVersion", Configuration.getSDKVersion());
		spaceInfo.put("NMPlayerID", this.getPlayerID());
		spaceInfo.put("NMCountryCode", this.getCountryCode());
		spaceInfo.put("NMJoinedCountryCode", this.getJoinedCountryCode());
		spaceInfo.put("NMTimeZone", Utils.getTimeZoneOnLog());
		spaceInfo.put("NMMarketType", Configuration.getMarket());
		spaceInfo.put("NMGameCode", Configuration.getGameCode());
		spaceInfo.put("NMChannelUserID", this.getChannelUserIDJsonString());
		spaceInfo.put("NMDeviceModel", Utils.getDeviceModelName());
		spaceInfo.put("NMWorld", this.getWorld());
		spaceInfo.put("NMLocalizedLevel", Configuration.getLocalizedLevel());
		spaceInfo.put("NMCity", this.getCity());
		spaceInfo.put("NMModel", android.os.Build.MODEL);
		spaceInfo.put("NMManufacturer", android.os.Build.MANUFACTURER);
		// extensible info by scalable area

		Context context = ActivityManager.getInstance().getApplicationContext();
		// NMDeviceKey carries the Android ID, not the session deviceKey.
		spaceInfo.put("NMDeviceKey", Utils.getAndroidID(context));
		spaceInfo.put("NMScreenSize", Utils.getScreenSize(context));
		spaceInfo.put("NMNetworkStatus", Utils.getNetwork(context));

		return spaceInfo;
	}

	/**
	 * Registration order is notification order, and duplicates are not filtered, so a callback
	 * added twice is notified twice.
	 */
	private List<SessionCallback> sessionCallbacks = new ArrayList<SessionCallback>();

	void addSessionCallback(SessionCallback callback) {
		this.sessionCallbacks.add(callback);
	}

	void removeSessionCallback(SessionCallback callback) {
		this.sessionCallbacks.remove(callback);
	}

	/**
	 * Saves the running SDK version as soon as it differs from the stored one, so true is returned
	 * once per version change.
	 */
	boolean isNewVersion(Context context) {
		String savedVersion = SessionDataManager.getCoreVersion(context);
		String currentVersion = Configuration.getSDKVersion();
		if (!savedVersion.equals(currentVersion)) {
			SessionDataManager.setCoreVersion(context, currentVersion);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the new-version log at most once per version, then tells each callback the session was
	 * created.
	 */
	void onCreated() {
		Log.d(TAG, "Session onCreated");

		Context context = ActivityManager.getInstance().getApplicationContext();
		if (isNewVersion(context)) {
			String sdkVersion = Configuration.getSDKVersion();
			String gameCode = Configuration.getGameCode();
			ZalvovanLog.sendNewVersion("Core", sdkVersion, gameCode);
		}

		for (SessionCallback callback : this.sessionCallbacks) {
			callback.onCreatedSession();
		}
	}

	void onInitialized() {
		Log.d(TAG, "Session onInitialized");

		for(SessionCallback callback : this.sessionCallbacks) {
			callback.onInitializedSession();
		}
	}

	void onSigned() {
		Log.d(TAG, "Session onSigned");

		this.channelUserIDJsonString = reloadChannelUserIDJsonString();

		for(SessionCallback callback : this.sessionCallbacks) {
			callback.onSignedSession();
		}
	}

	/**
	 * Codes 3, 4 and 5 rebuild the channel user JSON before callbacks run; every code is then
	 * passed to each session callback.
	 */
	void onUpdated(int resultCode) {
		Log.d(TAG, "Session onUpdated: " + resultCode);

		switch (resultCode) {
		case 3:
		case 4:
		case 5:
			this.channelUserIDJsonString = reloadChannelUserIDJsonString();
			break;
		default:
			break;
		}
		for (SessionCallback callback : this.sessionCallbacks) {
			callback.onUpdatedSession(resultCode);
		}
	}

	/**
	 * This overload reaches only the push module, so removeWorld calls both overloads to tell both
	 * sides.
	 */
	void onUpdated(int resultCode, Map<String, Object> params) {
		PushImpl pushAPI = PushImpl.getInstance();
		pushAPI.onUpdateSession(resultCode, params);
	}

	/**
	 * Returns {} when no map is stored, so addConnectedChannelsByAuthServer can always parse the
	 * result.
	 */
	public String getConnectedChannelsByAuthServer() {
		if (connectedChannelsByAuthServer == null) {
			return (new JSONObject()).toString();
		} else {
			return connectedChannelsByAuthServer.toString();
		}
	}

	public static SessionImpl getInstance() {
		return SessionImplHolder.instance;
	}

	/**
	 * Constants from getConstants, replaced whole by the callbacks; it starts empty, so getUrl
	 * gives null for every key before the first response, and volatile lets other threads see a
	 * replacement.
	 */
	private volatile Map<String, String> gmc2Constants = new  HashMap<String, String>();
}
