/*
 * Bridges the session part of the talk library to a Unity-side caller. The listener turns each
 * TalkSession response map into JSON, converting Result, session ID lists, talk room ID lists and
 * TalkUser values. It forwards the JSON with the response type and the registered handler number
 * through NMGUnityPlayer. The execute path does no typed conversion: every request key is copied
 * with the raw value org.json parsed.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGTalkSessionUnity {
	private static final String TAG = NMGTalkSessionUnity.class.getSimpleName();

	public static final String VERSION                                = "2.1.0.4400.1";

	public static void nmg_talkSession_setTalkSessionListener(final int handlerNum) {
		Log.i(TAG, "nmg_talkSession_setTalkSessionListener " + handlerNum);

		// Zero means no handler, so the call only logs a warning and registers nothing.
		if(0 == handlerNum) {
			Log.w(TAG, "handlerNum is '0'");
			return;
		}

		TalkSession.setTalkSessionListener(new TalkSession.TalkSessionListener() {
			@Override
			public void onReceived(int responseType, Map<String, Object> responseDictionary) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("responseType", responseType);

				JSONObject jsonObject = new JSONObject();

				Iterator<String> iter = responseDictionary.keySet().iterator();
				while(iter.hasNext()) {
					String key = iter.next();
					Object value = responseDictionary.get(key);
					// Casts that fail are caught per key, so a mismatched value leaves just that
					// key out while the loop continues.
					try {
						if(key.equalsIgnoreCase("result")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeResult((Result) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if(key.equalsIgnoreCase("sessionIDList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeSessionIDList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkRoomIDList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeTalkRoomIDList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkUser")) {
							try {
								jsonObject.put(key, ((Talk.TalkUser) value).toJSONObject());
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else {
							jsonObject.put(key, value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				message.put("responseDictionary", jsonObject);
				
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	public static boolean nmg_talkSession_removeTalkSessionListener() {
		Log.i(TAG, "nmg_talkSession_removeTalkSessionListener");
		return TalkSession.removeTalkSessionListener();
	}

	/**
	 * No key gets a typed object here, so nested objects arrive as JSONObject or JSONArray; an
	 * unparsable request string still reaches TalkSession.execute, with an empty map.
	 */
	public static int nmg_talksession_execute(int fn, String requestDictionary) {
		Log.i(TAG, "nmg_talksession_execute");

		Map<String, Object> map = new HashMap<String, Object>();

		try {
			JSONObject jsonObject = new JSONObject(requestDictionary);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, jsonObject.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return TalkSession.execute(fn, map);
	}
}
