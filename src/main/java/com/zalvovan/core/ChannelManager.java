/*
 * Routes connecting and disconnecting sign-in channels, and the choice made after a channel
 * conflict, through the channel plugins registered under their names in channelMap. Connect and
 * disconnect requests check their arguments and the session, then hand off to the plugin.
 * requestPlayerInfoByChannelID asks the auth server which player the channel ID is bound to, and
 * either binds it or returns the options the caller may pick. A picked option goes back through
 * selectChannelConnectOption, which creates a new player or loads an existing one and updates the
 * session and stored data. Every listener reply goes through the response helpers, which run it on
 * the UI thread whenever an Activity is available.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManager {
    private static final String TAG = ChannelManager.class.getName();

    /**
     * Allows one connectToChannel call at a time. It is set once the channel is resolved and
     * cleared at the start of responseOnConnect, so any reply sent through that helper lets a new
     * connect call through.
     */
    private volatile boolean  isCalledConnectToChannel = false;

	/**
	 * Keyed by the name each plugin returns from getName, so adding a second plugin with the same
	 * name replaces the first. Iteration follows HashMap order, not the order the plugins were
	 * added.
	 */
	Map<String, IChannel> channelMap = new HashMap();
	/**
	 * Volatile because responseChannelSignIn may read it from plugin callback threads while the
	 * setter writes it from the caller's thread.
	 */
	private volatile Session.ChannelSignInListener channelSignInListener;

	public Set<String> getChannelKeys() {
		return this.channelMap.keySet();
	}

	public IChannel getChannel(String name) {
		return (IChannel)this.channelMap.get(name);
	}

	/**
	 * Stops at the first plugin whose own check fails, so later plugins are not checked. An empty
	 * map returns true.
	 */
	public boolean checkConfiguration() {
		Iterator localIterator = this.channelMap.keySet().iterator();
		while (localIterator.hasNext()) {
			String key = (String)localIterator.next();
			if (!this.channelMap.get(key).checkConfiguration()) {
				return false;
			}
		}
		return true;
	}

	public void print() {
		Iterator localIterator = this.channelMap.keySet().iterator();
		while (localIterator.hasNext()) {
			String key = (String)localIterator.next();
			this.channelMap.get(key).print();
		}
	}

	/**
	 * Calls initialize on each registered plugin once, in map iteration order. It is
	 * package-private, so only code in this package triggers it.
	 */
	void initialize() {

		Iterator localIterator = this.channelMap.keySet().iterator();
		while (localIterator.hasNext()) {
			String key = (String)localIterator.next();
			this.channelMap.get(key).initialize();
		}
	}

	/**
	 * A null argument clears the stored listener. Either way, the value applies to auto sign-in
	 * results delivered afterwards.
	 */
	public void setChannelSignInListener(Session.ChannelSignInListener channelSignInListener) {

		Log.v(TAG, "setChannelSignInListener. channelSignInListener : " + channelSignInListener );

		if( null == channelSignInListener ) {
			Log.v(TAG, "channelSignInListener is null. try to delete previous channelSingInListenr");
			if(null == this.channelSignInListener) {
				Log.v(TAG, "saved channelSignInListener is null");
			} else {
				this.channelSignInListener = null;
				Log.v(TAG, "saved channelSignInListener is removed");
			}

			return;
		}

		Log.v(TAG, "previous channelSignInListener : " + channelSignInListener );
		this.channelSignInListener = channelSignInListener;

		Log.v(TAG, "after channelSignInListener : " + this.channelSignInListener );
		Log.v(TAG, "setChannelSignInListener was set");
	}

	/**
	 * Returns null when there is no game token, even if an ID is still stored locally. Otherwise
	 * it reads the stored connected ID for the named channel.
	 */
	public String getChannelID(String channelName) {

		SessionImpl session = SessionImpl.getInstance();
		if( null == session.getGameToken() ) {
			Log.v(TAG, "getChannelID. Not SignIn . return null : " + channelName );
			return null;
		}

		Context context = ActivityManager.getInstance().getApplicationContext();
		return ChannelDataManager.getConnectedChannelID(context, channelName);
	}

	/**
	 * With a null listener it returns without any reply, and the busy flag is left untouched.
	 * Every other early exit replies through responseOnConnect, which also clears the flag.
	 */
	public void connectToChannel(final String channelName, final Session.ConnectToChannelListener connectToChannelListener) {

		Log.v(TAG, "API called : connectToChannel");

		if( null == connectToChannelListener ) {
			Log.e(TAG, "ChannelLoginListener is null");
			return;
		}

		if( null == channelName ) {
			Log.e(TAG, "ChannelName is null");
			// No channel exists here, so the null name itself is passed as the channel code. The
			// success-only event log inside responseOnConnect is not reached because this result
			// is a failure.
			responseOnConnect(channelName, null, connectToChannelListener, new Result(196610,
					-102103, "ChannelName is null"), new ArrayList<Session.ChannelConnectOption>());
			return;
		}

		final IChannel channel = getChannel(channelName);
		if (channel == null) {
			String log = "Channel is null: " + channelName;
			Log.e(TAG, log);
			responseOnConnect(channelName, null, connectToChannelListener, new Result(196611, -102100, "Not supported API"), new ArrayList<Session.ChannelConnectOption>());
			return;
		}

		// A second call made while one is pending gets an immediate error reply. That reply also
		// goes through responseOnConnect and clears the flag.
		if ( (true == isCalledConnectToChannel) ) {
			Result result = new Result(196614, -102104, "Already API called : connectToChannel");
			responseOnConnect(channel.getCode(), null, connectToChannelListener, result, new ArrayList<Session.ChannelConnectOption>());
			return;
		}
		isCalledConnectToChannel = true;

		SessionImpl session = SessionImpl.getInstance();
		// The flag is already set at this point. Replying through responseOnConnect clears it
		// again before the caller hears of the failure.
		if( null == session.getGameToken() ) {
			Log.e(TAG, "Not authenticated");
			Result result = new Result(196609, -102001, "Not authenticated");
			responseOnConnect(channel.getCode(), null, connectToChannelListener, result, new ArrayList<Session.ChannelConnectOption>());
			return;
		}

		// 넷마블에 로그인 한 이후 체널로그인을 시도함
		channel.signIn(new Session.ConnectToChannelListener(){
			@Override
			public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
				// On success the plugin's result goes straight to the caller's listener, on the
				// plugin's callback thread and without the connect event log. On failure it goes
				// through responseOnConnect.
				if (result.isSuccess() == true) {
					connectToChannelListener.onConnect(result, channelConnectOptionList);
				} else {
					responseOnConnect(channel.getCode(), null, connectToChannelListener, result, channelConnectOptionList);
				}
			}
		});

	}

	/**
	 * Unlike connect, this method has no busy flag, and it does not require a game token.
	 */
	public void disconnectFromChannel(final String channelName, final Session.DisconnectFromChannelListener disconnectFromChannelListener) {
		Log.v(TAG, "API called : disconnectFromChannel");

		if( null == disconnectFromChannelListener ) {
			Log.e(TAG, "ChannelLogoutListener is null");
			return;
		}

		if( null == channelName ) {
			Log.e(TAG, "Channel is null");
			if(null != disconnectFromChannelListener) {
				responseOnDisconenct(disconnectFromChannelListener, new Result(196610, -104101, "Channel is null"));
			}
			return;
		}

		final IChannel channel = getChannel(channelName);
		if (channel == null) {
			String log = "Channel is null: " + channelName;
			Log.e(TAG, log);
			responseOnDisconenct(disconnectFromChannelListener, new Result(196611, -104100, "Not supported API"));
			return;
		}

		// The connected ID is read before signOut is called, so the logged value is the one stored
		// when this call began.
		final String disconnectChannelID = ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channelName);
		channel.signOut(new Session.DisconnectFromChannelListener(){
			@Override
			public void onDisconnect(Result result) {

				// 체널로그아웃 성공이고 연결된 체널ID가 있는 경우 로깅처리
				if( (result.getCode() == 0) && (!TextUtils.isEmpty(disconnectChannelID)) ) {
					ZalvovanLog.disconnecToChannel(channel.getCode(), disconnectChannelID );
				}

				if( null != disconnectFromChannelListener ) {
					disconnectFromChannelListener.onDisconnect(result);
				}
			}
		});
	}

	/**
	 * The checks run in this order. A null name is reported only when a listener exists. A null
	 * option is reported through responseOnSelect, which drops it if the listener is null. A null
	 * listener otherwise returns silently. An unregistered name is reported as unsupported.
	 */
	public void selectChannelConnectOption(final String channelName, final Session.ChannelConnectOption channelConnectOption, final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener) {

		if( null == channelName ) {
			Log.e(TAG, "Channel is null");
			if( null != selectChannelConnectOptionListener ) {
				responseOnSelect(channelName, selectChannelConnectOptionListener, new Result(196610, -103103, "Channel is null"));
			}
			return;
		}

		if (channelConnectOption == null) {
			responseOnSelect(channelName, selectChannelConnectOptionListener, new Result(196610, -103100, "channelConnectOption is null"));
			return;
		}

		if( null == selectChannelConnectOptionListener ) {
			Log.e(TAG, "ChannelLoginListener is null");
			return;
		}

		if (channelMap.containsKey(channelName)) {
			doSelectChannelConnectOption(channelName, channelConnectOption, selectChannelConnectOptionListener);
		} else {
			responseOnSelect(channelName, selectChannelConnectOptionListener, new Result(196611, -103102, "Not supported API"));
		}
	}

	/**
	 * Runs only when the session holds player JSON. For each channel that has a locally stored
	 * connected ID, it compares that ID with the ID the player JSON holds under the channel's
	 * idKey.
	 */
	void channelAutoSignIn() {

		// 넷마블 게임로그인이 완료된 상태에서 체널로그인정보에 대한 auto login 진행
		JSONObject zalvovanGame = SessionImpl.getInstance().getPlayer();
		if(null == zalvovanGame)
			return;

		Context context = ActivityManager.getInstance().getApplicationContext();
		Set<String> channelKeys = getChannelKeys();

		for (String name : channelKeys) {
			IChannel channel = getChannel(name);
			// 체널 로그인정보는 넷마블 플레이어 영역에 존재함
			String channelID = zalvovanGame.optString(channel.getIdKey(), new String());
			// 현재 연결된 체널정보가 있는지 확인함
			String savedChannelID = ChannelDataManager.getConnectedChannelID(context, name);
			// Channels with no stored connected ID are skipped entirely: they are neither
			// auto-signed-in nor signed out.
			if( TextUtils.isEmpty(savedChannelID) )
				continue;

			// A match needs both IDs present and equal. Example: stored "X" with player value "X"
			// auto-signs-in. Stored "X" with player value "" or "Y" signs the channel out, and
			// that result is ignored.
			if (!TextUtils.isEmpty(channelID) && savedChannelID.equals(channelID)) {
				Log.v(TAG, "try to channelSignIn " + name);
				channel.autoSignIn(new Session.ChannelSignInListener() {
					@Override
					public void onChannelSignIn(Result result, String tempChannelName) {
						// Auto sign-in results reach the caller only through the listener stored
						// by setChannelSignInListener. Nothing is delivered when none is set.
						responseChannelSignIn(result, tempChannelName);
					}
				});
			} else {
				Log.v(TAG, "not matched channel: " + name);
				// 플레이어 정보와 일치하지 않는 체널은 로그아웃 처리함
				channel.signOut(new Session.DisconnectFromChannelListener() {
					@Override
					public void onDisconnect(Result result) {
					}
				});
			}
		}
	}

	/**
	 * Signs every registered channel out and ignores each result, so this method does not wait for
	 * any sign-out to finish.
	 */
	void resetChannel() {
		Set<String> channelKeys = getChannelKeys();

		for (String name : channelKeys) {
			IChannel channel = getChannel(name);
			Log.v(TAG, "try to channelSignIn " + name);
			channel.signOut(new Session.DisconnectFromChannelListener() {
				@Override
				public void onDisconnect(Result result) {
				}
			});
		}
	}

	/**
	 * The channel is looked up again because the map may have changed since
	 * selectChannelConnectOption checked containsKey.
	 */
	private void doSelectChannelConnectOption(final String channelName, final Session.ChannelConnectOption channelConnectOption, final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
		IChannel channel = getChannel(channelName);
		if (channel == null) {
			String error = channelName + " SDK not found";
			Log.e(TAG, error);
			responseOnSelect(channelName, selectChannelConnectOptionListener, new Result(196611, -103102, error));
			return;
		}
		if (channelConnectOption.getType() == Session.ChannelConnectOptionType.Cancel) {
			// The sign-out is given no listener, and success is reported at once without waiting
			// for it.
			channel.signOut(null);
			responseOnSelect(channelName, selectChannelConnectOptionListener, new Result(0, "Success"));
		} else if (channelConnectOption.getType() == Session.ChannelConnectOptionType.CreateChannelConnection) {
			Log.d(TAG, "Select set channel at new playerID");
			createChannelConnection(channelName, channelConnectOption, selectChannelConnectOptionListener);
		} else if (channelConnectOption.getType() == Session.ChannelConnectOptionType.LoadChannelConnection) {
			Log.d(TAG, "Select existing player ID");
			loadChannelConnection(channelName, channelConnectOption, selectChannelConnectOptionListener);
		} else {
			Log.e(TAG, "Not Supported Option");
			responseOnSelect(channelName, selectChannelConnectOptionListener, new Result(196611, -103101, channelConnectOption.getType() + ""));
		}
	}

	/**
	 * Creates a brand-new player for this channel. It signs in to the auth server with fresh IDs,
	 * binds the channel to the new player, and only after that binding succeeds switches the
	 * session and stored data over to the new player.
	 */
	private void createChannelConnection(final String channelName, final Session.ChannelConnectOption channelConnectOption, final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
		
		// Removing the four hyphens from a UUID string leaves 32 hex characters, which are
		// upper-cased with a fixed locale so the result does not depend on the device language.
		final String newPlayerID = UUID.randomUUID().toString().replace("-","").toUpperCase(Locale.ENGLISH);
		final String newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("newPlayerID : " ).append(newPlayerID)
			  .append("\nnewDeviceKey : " ).append(newDeviceKey)
		;
		Log.d(TAG, strBuf.toString() );

		final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String jsonStr) {
				if (result.isSuccess() == false) {
					responseOnSelect(channelName, selectChannelConnectOptionListener, result);
					return;
				}
				try {
					final JSONObject jsonObject = new JSONObject(jsonStr);
					
					// A missing resultCode becomes -1, which fails the 200 check. A missing
					// resultMessage throws instead and is reported by the catch below.
					int resultCode = jsonObject.optInt("resultCode", -1);
					String resultMessage = jsonObject.getString("resultMessage");

					if (200 != resultCode) {
						Result errResult = new Result(65538, resultCode, "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage);
						responseOnSelect(channelName, selectChannelConnectOptionListener, errResult);
						return;
					}

					// The token, cipher keys and HMAC info are read from resultData, while player
					// is read from the top level of the response.
					final JSONObject resultData = jsonObject.getJSONObject("resultData");

					final String gameToken = resultData.getString("gameToken");
					Log.d(TAG, "gameToken received");

					final JSONObject cipherKeyList = resultData.getJSONObject("cipherKeyList");
					Log.d(TAG, "cipherKeyList received");
					final JSONObject hmacInfoList = resultData.getJSONObject("hmacInfoList");
					Log.d(TAG, "hmacInfoList received");
					final JSONObject player = jsonObject.getJSONObject("player");
					Log.d(TAG, "player : " + player);

					// Binding happens before the session switches, so inside setChannelId the
					// session still holds the previous player ID.
					setChannelId(channelName, newPlayerID, gameToken, new Session.ConnectToChannelListener() {
						@Override
						public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
							if( result.isSuccess() ) {

								Context context = ActivityManager.getInstance().getApplicationContext();

								// Each value is written both to persistent storage and to the
								// in-memory session, so the two stay in step.
								SessionDataManager.setPlayerID(context, newPlayerID);
								SessionImpl.getInstance().setPlayerID(newPlayerID);

								SessionDataManager.setDeviceKey(context, newDeviceKey);
								SessionImpl.getInstance().setDeviceKey(newDeviceKey);

								if (null != player) {
									String region = player.optString("gameRegion");
									Log.d(TAG, "set region : " + region);
									SessionDataManager.setRegion(context, region);
									SessionImpl.getInstance().setRegion(region);

									String joinedCountryCode = player.optString("joinedCountryCode");
									Log.d(TAG, "set joinedCountryCode : " + joinedCountryCode);
									SessionDataManager.setJoinedCountryCode(context, joinedCountryCode);
									SessionImpl.getInstance().setJoinedCountryCode(joinedCountryCode);
								}

								// The world is reset before the new token, keys and player are
								// installed, so the new player's state is not mixed with the
								// previous player's world.
								SessionImpl session = SessionImpl.getInstance();
								session.resetWorld();

								session.setGameToken(gameToken);
								session.setCipherKeyList(cipherKeyList);
								session.setHmacInfoList(hmacInfoList);
								session.setPlayer(player);

								// Only the channel that was just bound stays signed in. Every
								// other plugin is signed out without waiting for the result.
								channelLogoutWithoutCurrentChannel(channelName);
								// The sign-in event log runs on the shared thread pool, so this
								// callback does not wait for it.
								ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
									@Override
									public void run() {
										ZalvovanLog.signIn(ActivityManager.getInstance().getApplicationContext());
									}
								});

								// Notifies session observers with update code 3 for a new player.
								// The load path uses 4, and setChannelId uses 5.
								SessionImpl.getInstance().onUpdated(3);
								ZalvovanLog.connectToChannel(channelMap.get(channelName).getCode(), ChannelDataManager.getConnectedChannelID(context, channelName));
							}

							// Runs on both success and failure, so the listener always receives
							// the binding result.
							responseOnSelect(channelName, selectChannelConnectOptionListener, result);
						}
					});
				} catch (JSONException e) {
					// Any missing required JSON field ends up here and is reported to the listener
					// with the exception message.
					e.printStackTrace();
					Result errResult = new Result(196613, -103004, e.getMessage());
					responseOnSelect(channelName, selectChannelConnectOptionListener, errResult);
				}
			}
		};

		final Context context = ActivityManager.getInstance().getApplicationContext();
		// The auth request is sent only after the advertising ID lookup calls back. The HTTP
		// listener above then handles the response.
		Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
			@Override
			public void onReceived(String adId) {
				String authUrl = SessionImpl.getInstance().getUrl("authUrl");

				SessionNetwork.SignInInfos client = new SessionNetwork.SignInInfos();
				client.gameCode = Configuration.getGameCode();
				client.deviceKey = newDeviceKey;
				client.playerId = newPlayerID;
				client.nmDeviceKey = Utils.getAndroidID(context);
				client.countryCode = SessionDataManager.getCountryCode(context);
				client.adId = adId;

				SessionNetwork.signIn(authUrl, client, httpAsyncTaskListener);
			}
		});

	}

	/**
	 * Switches the session to an existing player that is already bound to this channel, taking the
	 * player ID and region from the option.
	 */
	private void loadChannelConnection(final String channelName, final Session.ChannelConnectOption channelConnectOption, final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
		final String channelConnectOptionPlayerID = channelConnectOption.getPlayerID();
		String currentPlayerID = SessionImpl.getInstance().getPlayerID();
		String gameToken = SessionImpl.getInstance().getGameToken();
		
		// ZalvovanCore sets the status to a previously selected user at the time of the newly set user 
		final Context context = ActivityManager.getInstance().getApplicationContext();
		// Terms agreement is recorded for the target player before the channel is re-bound, as the
		// existing comment describes.
		SessionDataManager.setAgreeTermsOfService(context, channelConnectOptionPlayerID);

		final IChannel iChannel = getChannel(channelName);
		// Passes the current player, the target player and the current token, so the plugin can
		// move the binding from one player to the other.
		iChannel.setChannel(currentPlayerID, channelConnectOptionPlayerID, gameToken, new Session.ConnectToChannelListener() {
			@Override
			public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
				if( result.isSuccess() ) {
					Log.d(TAG, "channelConnectOptionPlayerID : " + channelConnectOptionPlayerID);

					SessionDataManager.setPlayerID(context, channelConnectOptionPlayerID);
					SessionImpl.getInstance().setPlayerID(channelConnectOptionPlayerID);

					String region = channelConnectOption.getRegion();
					// An empty region leaves the stored and in-memory region unchanged, and the
					// switch still continues.
					if (TextUtils.isEmpty(region)) {
						Log.e(TAG, "region is null or empty");
					} else {
						Log.v(TAG, "region was set " + region );
						SessionDataManager.setRegion(context, region);
						SessionImpl.getInstance().setRegion(region);
					}

					SessionImpl.getInstance().resetWorld();

					channelLogoutWithoutCurrentChannel(channelName);
					// A full sign-in runs as the new player after the world reset. Its result, not
					// the binding result, is what the select listener receives.
					SessionImpl.getInstance().signIn(new Session.SignInListener(){
						@Override
						public void onSignIn(Result result) {
							// This update and the connect log run even when the sign-in fails.
							SessionImpl.getInstance().onUpdated(4);

							ZalvovanLog.connectToChannel(iChannel.getCode(), ChannelDataManager.getConnectedChannelID(context, channelName));

							responseOnSelect(channelName, selectChannelConnectOptionListener, result);
						}
					});
				} else {
					responseOnSelect(channelName, selectChannelConnectOptionListener, result);
				}
			}
		});
	}

	/**
	 * Binds the channel to playerID, passing it as both the old and new player. It replies through
	 * responseOnConnect, which also clears the connect busy flag.
	 */
	private void setChannelId(final String channelName, final String playerID, final String gameToken, final Session.ConnectToChannelListener connectToChannelListener) {
		final IChannel iChannel = getChannel(channelName);
		iChannel.setChannel(playerID, playerID, gameToken, new Session.ConnectToChannelListener() {
			@Override
			public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
				String channelCode = null;
				String channelID = null;
				if (result.isSuccess()) {
					Context context = ActivityManager.getInstance().getApplicationContext();
					channelCode = iChannel.getCode();
					channelID = ChannelDataManager.getConnectedChannelID(context, channelName);
					// The auth-server channel list in the session is updated only when the bound
					// player is the session's current player.
					if( playerID.equals(SessionImpl.getInstance().getPlayerID()) )
					{
						String idKey = iChannel.getIdKey();
						JSONObject connectedChannelsByAuthServer = SessionImpl.getInstance().addConnectedChannelsByAuthServer(idKey, channelID);
						SessionImpl.getInstance().setConnectedChannelsByAuthServer(connectedChannelsByAuthServer);
						SessionImpl.getInstance().onUpdated(5);
					}
				}
				// On failure the code and ID stay null, so responseOnConnect logs nothing and only
				// forwards the failure.
				responseOnConnect(channelCode, channelID, connectToChannelListener, result, channelConnectOptionList);
			}
		});
	}

	/**
	 * Asks the auth server which player owns channelID and which channel ID the current player
	 * holds. It then binds directly, reports that the binding already exists, returns options, or
	 * auto-selects an option, depending on the flags computed below.
	 */
	public void requestPlayerInfoByChannelID(final String channelName, final String channelID, final Session.ConnectToChannelListener connectToChannelListener) {
		String gameCode = Configuration.getGameCode();
		final IChannel channel = getChannel(channelName);

		final String channelCode = channel.getCode();
		final String channelIDKey = channel.getIdKey();
		String authUrl = SessionImpl.getInstance().getUrl("authUrl");
		String gameToken = SessionImpl.getInstance().getGameToken();
		String playerID = SessionImpl.getInstance().getPlayerID();
		
		String deviceKey = SessionImpl.getInstance().getDeviceKey();

		final String finalChannelKey = channelIDKey;
		final String finalPlayerID = playerID;
		final String finalGameToken = gameToken;
		ChannelNetwork.requestPlayerInfoByChannelID(authUrl, gameToken, gameCode, playerID, channelCode, channelID, deviceKey,
			new HttpAsyncTask.HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String jsonStr) {
					if (result.isSuccess()) {
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							// Unlike createChannelConnection, a missing resultCode or errorCode
							// here throws and is reported through the catch as a parse error.
							int resultCode = jsonObject.getInt("resultCode");
							String resultMsg = jsonObject.getString("resultMessage");
							int errorCode = jsonObject.getInt("errorCode");
							
							if (200 != resultCode) {
								String msg ="Zalvovan Auth Server errorCode : "+ errorCode +", resultCode : " + resultCode + ", resultMessage : " + resultMsg;
								Result errResult = new Result(65538, resultCode, msg);
								responseOnConnect(channelCode, channelID, connectToChannelListener, errResult, new ArrayList<Session.ChannelConnectOption>());
								return;
							}

							JSONArray channelList = jsonObject.getJSONArray("resultData");
							String channelKeyIDAtPlayerID = new String();
							String channelKeyIDAtChannel = new String();
							String gameRegionAtPlayerID = new String();
							String gameRegionAtChannel = new String();
							boolean isSamePlayer = false;
							boolean isSameChannel = false;
							boolean isExistPlayer = false;
							boolean isExistChannel = false;
							for (int i = 0; i < channelList.length(); ++i) {
								JSONObject object = channelList.getJSONObject(i);
								String type = object.getString("type");
								// The entry with type "playerId" describes the current player. Its
								// value under the channel's idKey is what the current player is
								// bound to.
								if (type.equalsIgnoreCase("playerId")) {
									JSONObject playerObject = object.getJSONObject("player");
									Log.d(TAG, "player: " + playerObject.toString());
									if( true == playerObject.has("gameRegion") ) {
										gameRegionAtPlayerID = playerObject.optString("gameRegion");
										Log.v( TAG, "gameRegionAtPlayerID: " + gameRegionAtPlayerID );
									}
									if( true == playerObject.has(finalChannelKey) ) {
										channelKeyIDAtPlayerID = playerObject.optString(finalChannelKey);
										isExistPlayer = true;
										if (channelKeyIDAtPlayerID.equals(channelID)) {
											isSamePlayer = true;
										} else {
											isSamePlayer = false;
										}
									}


								} else {
									// Any other entry type is treated as the player that owns the
									// channel ID. Its presence alone sets both channel flags.
									JSONObject channelObject = object.getJSONObject("player");
									if( true == channelObject.has("gameRegion") ) {
										gameRegionAtChannel = channelObject.optString("gameRegion");
										Log.v( TAG, "gameRegionAtChannel: " + gameRegionAtChannel );
									}
									if( true == channelObject.has("playerId") ) {
										channelKeyIDAtChannel = channelObject.optString("playerId");
									}
									// isSameChannel is only ever set together with isExistChannel,
									// so the two flags always hold the same value.
									isExistChannel = true;
									isSameChannel = true;
								}
							}

							// The Cancel option keeps the current player. Create carries no player
							// ID, so a new one is generated. Load carries the player that owns the
							// channel and that player's region.
							List<Session.ChannelConnectOption> channelConnectOptions = new ArrayList<Session.ChannelConnectOption>();
							// Cancel Option
							final Session.ChannelConnectOption cancel = new Session.ChannelConnectOption(Session.ChannelConnectOptionType.Cancel, finalPlayerID, channelName, channelKeyIDAtPlayerID, gameRegionAtPlayerID);
							// CreateChannelConnection option
							final Session.ChannelConnectOption createChannelConnection = new Session.ChannelConnectOption(Session.ChannelConnectOptionType.CreateChannelConnection, null, channelName, channelID, gameRegionAtPlayerID);
							// LoadChannelConnection option
							final Session.ChannelConnectOption loadChannelConnection = new Session.ChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection, channelKeyIDAtChannel, channelName, channelID, gameRegionAtChannel);

							// Neither side knows this channel ID, so it is bound to the current
							// player directly.
							if (isExistPlayer == false && isExistChannel == false) {
								Log.d(TAG, "ZalvovanS.Auth server info : channelID not exist");
								setChannelId(channelName, finalPlayerID, finalGameToken, connectToChannelListener);
								return;
							}

							// The current player already holds this channel ID, and the ID is
							// owned, so the binding already exists and no options are returned.
							if (isSamePlayer == true && isSameChannel == true) {
								Log.d(TAG, "ZalvovanS.Auth server info : already channelID saved");
								responseOnConnect(channelCode, channelID, connectToChannelListener, result, new ArrayList<Session.ChannelConnectOption>());

								return;
							}

							// Example: the current player holds "A", channelID is "B", and no
							// owner entry exists. isExistPlayer is true while both same-flags are
							// false, so creating a new player is offered.
							if (isSamePlayer == false && isSameChannel == false) {
								if (channel.provideOption() == true) {
									if (channel.provideCancelOption() == true) {
										channelConnectOptions.add(cancel);
									}

									channelConnectOptions.add(createChannelConnection);

									Result errResult = new Result(327683, -102102, channelConnectOptions.toString());
									responseOnConnect(channelCode, channelID, connectToChannelListener, errResult, channelConnectOptions);
								} else {
									// When the plugin offers no options, the create path runs at
									// once, and its result is forwarded to the connect listener
									// together with the still-empty option list.
									createChannelConnection(channelName, createChannelConnection, new Session.SelectChannelConnectOptionListener() {
										@Override
										public void onSelect(Result result) {
											responseOnConnect(channelCode, channelID, connectToChannelListener, result, channelConnectOptions);
										}
									});
								}
								return;
							}

							// The channel ID is owned by a different player, or the current player
							// holds no ID for this channel, so loading the owner is offered or
							// performed.
							if (isSamePlayer == false && isSameChannel == true) {
								if (channel.provideOption() == true) {
									if (channel.provideCancelOption()) {
										channelConnectOptions.add(cancel);
									}

									channelConnectOptions.add(loadChannelConnection);

									Result errResult = new Result(327682, -102101, channelConnectOptions.toString());
									responseOnConnect(channelCode, channelID, connectToChannelListener, errResult, channelConnectOptions);
								} else {
									loadChannelConnection(channelName, loadChannelConnection, new Session.SelectChannelConnectOptionListener() {
										@Override
										public void onSelect(Result result) {
											responseOnConnect(channelCode, channelID, connectToChannelListener, result, channelConnectOptions);
										}
									});
								}

								return;
							}

							// Reached only when the current player holds this exact channel ID but
							// no owner entry was returned.
							Log.e(TAG, "Exception ouccure.");
							Result errResult = new Result(65537, -102000, "Current playerID has mapped the authenticated channelID, but this channelID has no mapped playerID. Check authenticate server.");
							responseOnConnect(channelName, channelID, connectToChannelListener, errResult, new ArrayList<Session.ChannelConnectOption>());

						} catch (JSONException e) {
							e.printStackTrace();
							Result errResult = new Result(196613, -102004, e.getMessage());
							// Parse failures report no channel ID, so no connect event is logged.
							responseOnConnect(channelCode, null, connectToChannelListener, errResult, new ArrayList<Session.ChannelConnectOption>());
						}
					} else {
						responseOnConnect(channelCode, null, connectToChannelListener, result, new ArrayList<Session.ChannelConnectOption>());
					}
				}
			});
	}

	/**
	 * Delivers auto sign-in results on the UI thread when an Activity exists, and otherwise on the
	 * calling thread.
	 */
	private void responseChannelSignIn(final Result result, final String channelName) {
		Log.d(TAG, "responseChannelSignInConnnected" + result + ", channel : " + channelName);

		final Activity activity = ActivityManager.getInstance().getActivity();

		if( null != channelSignInListener ) {
			if (null == activity) {
				channelSignInListener.onChannelSignIn(result, channelName );
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						channelSignInListener.onChannelSignIn(result, channelName );
					}
				});
			}
		}
	}

	/**
	 * A null listener drops the result. Without an Activity the listener runs on the current
	 * thread, and with one it is posted to the UI thread.
	 */
	private void responseOnSelect(final String channelName, final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener, final Result result) {
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (selectChannelConnectOptionListener == null) {
			Log.v(TAG, "responseOnSelect. listener is null");
			return;
		} else if (activity == null) {
			Log.w(TAG, "responseOnSelect. activity is null");
			selectChannelConnectOptionListener.onSelect(result);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					selectChannelConnectOptionListener.onSelect(result);
				}
			});
		}
	}

	/**
	 * The single exit for connect replies. It clears the busy flag, logs successful connections,
	 * then delivers the reply by the same thread rule as responseOnSelect.
	 */
	private void responseOnConnect(final String channelCode, final String channelID, final Session.ConnectToChannelListener connectToChannelListener, final Result result, final List<Session.ChannelConnectOption> channelConnectOptionList) {
        // Cleared before the null-listener check, so even a dropped reply releases the flag.
        isCalledConnectToChannel = false;

		final Activity activity = ActivityManager.getInstance().getActivity();

		if( true == result.isSuccess() ) {
			ZalvovanLog.connectToChannel(channelCode, channelID);
		}

		if (connectToChannelListener == null) {
			Log.v(TAG, "responseOnConnect. listener is null");
			return;
		} else if (activity == null) {
			Log.w(TAG, "responseOnConnect. activity is null");
			connectToChannelListener.onConnect(result, channelConnectOptionList);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connectToChannelListener.onConnect(result, channelConnectOptionList);
				}
			});
		}
	}

	/**
	 * Same delivery rule as responseOnSelect, for disconnect results.
	 */
	private void responseOnDisconenct(final Session.DisconnectFromChannelListener disconnectFromChannelListener, final Result result) {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (disconnectFromChannelListener == null) {
			Log.v(TAG, "responseOnDisconenct. listener is null");
			return;
		} else if (activity == null) {
			Log.w(TAG, "responseOnDisconenct. activity is null");
			disconnectFromChannelListener.onDisconnect(result);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					disconnectFromChannelListener.onDisconnect(result);
				}
			});
		}
	}

	/**
	 * Signs out every channel except channelName, passing no listener, so failures are not
	 * reported.
	 */
	private void channelLogoutWithoutCurrentChannel(String channelName) {
		Set<String> channelKeys = getChannelKeys();		
		for (String name : channelKeys) {
			if (!name.equals(channelName)) {
				IChannel channel = this.getChannel(name);
				channel.signOut(null);
			}
		}
	}


    /**
     * Uses the plugin's getName as the key, so a later plugin with the same name replaces an
     * earlier one.
     */
    void addChannel(IChannel channel) {
		this.channelMap.put(channel.getName(), channel);
	}

	private ChannelManager() {
	}

	/**
	 * The single instance is created when getInstance first loads the holder class. The JVM
	 * initializes a class only once, so every caller gets the same object.
	 */
	public static ChannelManager getInstance() {
		return ChannelManagerHolder.instance;
	}

	private static class ChannelManagerHolder {
		static final ChannelManager instance = new ChannelManager();
	}

}
