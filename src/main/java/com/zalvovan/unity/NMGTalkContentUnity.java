/*
 * Bridges the content part of the talk library to a Unity-side caller. Its listener converts each
 * TalkContent response map to JSON, serializing Result and TalkRoomID values, and sends it tagged
 * with the registered handler number. The execute method turns a JSON request plus a separate byte
 * array into the map that TalkContent.execute expects.
 */
package com.zalvovan.unity;

import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGTalkContentUnity {
	private static final String TAG = NMGTalkContentUnity.class.getSimpleName();

	public static void nmg_talkcontent_setTalkContentListener(final int handlerNum) {
		Log.i(TAG, "nmg_talkcontent_setTalkContentListener " + handlerNum);

		if(0 == handlerNum) {
			Log.w(TAG, "handlerNum is '0'");
			return;
		}

		TalkContent.setTalkContentListener(new TalkContent.TalkContentListener() {
			@Override
			public void onReceived(int responseType, Map<String, Object> responseDictionary) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("responseType", responseType);

				JSONObject jsonObject = new JSONObject();

				Iterator<String> iter = responseDictionary.keySet().iterator();
				while(iter.hasNext()) {
					String key = iter.next();
					Object value = responseDictionary.get(key);
					// A failed cast or JSONException drops only the current key after a printed
					// stack trace; the remaining keys still convert.
					try {
						if(key.equalsIgnoreCase("result")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeResult((Result) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if(key.equalsIgnoreCase("talkRoomID")) {
							try {
								jsonObject.put(key, ((Talk.TalkRoomID) value).toJSONObject());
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

	public static boolean nmg_talkcontent_removeTalkContentListener() {
		Log.i(TAG, "nmg_talkcontent_removeTalkContentListener");
		return TalkContent.removeTalkContentListener();
	}

	/**
	 * The file bytes travel beside the JSON string rather than inside it and are added to the map
	 * under the fixed key "fileBinary".
	 */
	public static int nmg_talkcontent_execute(int fn, String requestDictionary, byte[] fileBinary) {
		Log.i(TAG, "nmg_talkcontent_execute");

		Map<String, Object> map = new HashMap<String, Object>();

		try {
			JSONObject jsonObject = new JSONObject(requestDictionary);
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				if(key.equalsIgnoreCase("talkRoomID")) {
					try {
						map.put(key, new Talk.TalkRoomID(jsonObject.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("fileUri")) {
					Uri uri = Uri.parse(jsonObject.getString(key));
					map.put(key, uri);
				} else {
					map.put(key, jsonObject.get(key));
				}
			}
			// Because it is added after the loop, it replaces any fileBinary key sent in the JSON;
			// it is skipped when the request string fails to parse.
			map.put("fileBinary", fileBinary);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return TalkContent.execute(fn, map);
	}
}
