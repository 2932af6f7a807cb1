/*
 * Bridges the core talk library to a Unity-side caller. A listener registered under a handler
 * number converts each Talk response map to JSON and sends it as an NMGMessage through
 * NMGUnityPlayer. Single rooms, room IDs, messages and users use their own toJSONObject, while
 * lists and results go through NMGTalkUtilsUnity. The execute method reverses this for requests:
 * it rebuilds rooms, room IDs, messages, users and their lists from JSON and forces index values
 * to long before calling Talk.execute with the function number. A conversion failure drops only
 * the key involved, after a printed stack trace.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGTalkUnity {
	private static final String TAG = NMGTalkUnity.class.getSimpleName();

	/**
	 * The anonymous listener keeps handlerNum, so each response it forwards is addressed to the
	 * handler given here; zero registers nothing.
	 */
	public static void nmg_talk_setTalkListener(final int handlerNum) {
		Log.i(TAG, "nmg_talk_setTalkListener " + handlerNum);

		if(0 == handlerNum) {
			Log.w(TAG, "handlerNum is '0'");
			return;
		}

		Talk.setTalkListener(new Talk.TalkListener() {
			@Override
			public void onReceived(int responseType, Map<String, Object> responseDictionary) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("responseType", responseType);

				JSONObject jsonObject = new JSONObject();

				Iterator<String> iter = responseDictionary.keySet().iterator();
				while(iter.hasNext()) {
					String key = iter.next();
					Object value = responseDictionary.get(key);
					try {
						// Key tests ignore case and run in order, so the first matching branch
						// decides how a value is converted, while the key keeps its original
						// spelling in the output.
						if(key.equalsIgnoreCase("result")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeResult((Result) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkRoom")) {
							try {
								jsonObject.put(key, ((Talk.TalkRoom) value).toJSONObject());
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("failedTalkUserList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeFailedTalkUserList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkRoomID")) {
							try {
								jsonObject.put(key, ((Talk.TalkRoomID) value).toJSONObject());
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkMessage")) {
							try {
								jsonObject.put(key, ((Talk.TalkMessage) value).toJSONObject());
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkRoomIDList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeTalkRoomIDList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkRoomList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeTalkRoomList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkMessageList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeTalkMessageList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkUserList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeTalkUserList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("propertyList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makePropertyList((List) value));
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
				// This runs after the loop whatever happened to the entries, so a response whose
				// entries all failed still reaches the handler with an empty dictionary.
				message.put("responseDictionary", jsonObject);
				
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	public static boolean nmg_talk_removeTalkListener() {
		Log.i(TAG, "nmg_talk_removeTalkListener");
		return Talk.removeTalkListener();
	}

	public static String nmg_talk_getISO2LanguageCode() {
		Log.i(TAG, "nmg_talk_getISO2LanguageCode");
		return Talk.getISO2LanguageCode();
	}

	/**
	 * Returns the int from Talk.execute unchanged; the map passed there holds only the keys that
	 * survived conversion.
	 */
	public static int nmg_talk_execute(int fn, String requestDictionary) {
		Log.i(TAG, "nmg_talk_execute");

		Map<String, Object> map = new HashMap<String, Object>();

		try {
			JSONObject jsonObject = new JSONObject(requestDictionary);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.equalsIgnoreCase("talkRoom")) {
					try {
						map.put(key, new Talk.TalkRoom(jsonObject.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("talkUserList")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeTalkUserList(jsonObject.getJSONArray(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("talkRoomID")) {
					try {
						map.put(key, new Talk.TalkRoomID(jsonObject.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("talkMessage")) {
					try {
						map.put(key, new Talk.TalkMessage(jsonObject.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("talkRoomIDList")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeTalkRoomIDList(jsonObject.getJSONArray(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("talkUser")) {
					try {
						map.put(key, new Talk.TalkUser(jsonObject.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("lastReadMessageIndex")) {
					try {
						map.put(key, jsonObject.getLong(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("index")) {
					try {
						map.put(key, jsonObject.getLong(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					map.put(key, jsonObject.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return Talk.execute(fn, map);
	}
}
