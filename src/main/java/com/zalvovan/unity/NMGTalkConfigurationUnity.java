/*
 * Bridges the configuration part of the talk library to a Unity-side caller in both directions. A
 * listener registered with a handler number turns each configuration response map into a JSON
 * object and sends it, with the response type, as an NMGMessage through NMGUnityPlayer. Known
 * typed values are converted through NMGTalkUtilsUnity along the way. In the other direction,
 * execute parses a JSON request string into a Java map, rebuilding known keys as list, map or
 * TalkUser objects, and passes it with the function number to TalkConfiguration.execute. Keys are
 * matched regardless of case but stored with the spelling they arrived with, and a value that
 * fails to convert is skipped after a printed stack trace rather than failing the call.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGTalkConfigurationUnity {
	private static final String TAG = NMGTalkConfigurationUnity.class.getSimpleName();

	/**
	 * Every callback of the registered listener carries handlerNum, so the receiving side can
	 * route it to the caller that registered it; zero counts as no handler, and nothing is
	 * registered.
	 */
	public static void nmg_talkconfiguration_setTalkConfigurationListener(final int handlerNum) {
		Log.i(TAG, "nmg_talkconfiguration_setTalkConfigurationListener " + handlerNum);

		if(0 == handlerNum) {
			Log.w(TAG, "handlerNum is '0'");
			return;
		}

		TalkConfiguration.setTalkConfigurationListener(new TalkConfiguration.TalkConfigurationListener() {
			@Override
			public void onReceived(int responseType, Map<String, Object> responseDictionary) {
				// Each response builds a fresh message, and the converted dictionary is added only
				// after the whole loop.
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("responseType", responseType);

				JSONObject jsonObject = new JSONObject();

				Iterator<String> iter = responseDictionary.keySet().iterator();
				while(iter.hasNext()) {
					String key = iter.next();
					Object value = responseDictionary.get(key);
					try {
						// A value whose runtime type does not match its key's branch throws
						// ClassCastException inside that branch, so only that key is missing from
						// the JSON while the other keys still convert.
						if(key.equalsIgnoreCase("result")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeResult((Result) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("spamPolicyList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeSpamPolicyList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("policyNumberList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makePolicyNumberList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("roomTagMapOfChannelTalk")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeRoomTagMapOfChannelTalk((Map) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("roomTagMapOfTalk")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeRoomTagMapOfTalk((Map) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("roomTypeMapOfTalk")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeRoomTypeMapOfTalk((Map) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("blockHistory")) {
							try {
								// BlockHistory and TalkUser serialize themselves, unlike the list
								// and map keys, which go through NMGTalkUtilsUnity.
								jsonObject.put(key, ((TalkConfiguration.BlockHistory) value).toJSONObject());
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("blockHistoryList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeBlockHistoryList((List) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("talkUserList")) {
							try {
								jsonObject.put(key, NMGTalkUtilsUnity.makeTalkUserList((List) value));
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
							// Keys with no special branch are stored unchanged, so a typed object
							// sent under an unknown key gets no conversion here.
							jsonObject.put(key, value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// For an empty response map a message is still sent, with an empty
				// responseDictionary object.
				message.put("responseDictionary", jsonObject);
				
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	public static boolean nmg_talkconfiguration_removeTalkConfigurationListener() {
		Log.i(TAG, "nmg_talkconfiguration_removeTalkConfigurationListener");
		return TalkConfiguration.removeTalkConfigurationListener();
	}

	/**
	 * Returns the int from TalkConfiguration.execute unchanged.
	 */
	public static int nmg_talkconfiguration_execute(int fn, String requestDictionary) {
		Log.i(TAG, "nmg_talkconfiguration_execute");

		Map<String, Object> map = new HashMap<String, Object>();

		try {
			JSONObject jsonObject = new JSONObject(requestDictionary);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each typed key is rebuilt from its JSON array or object; if the value has the
				// wrong JSON shape the getter throws, the inner catch drops only that key, and the
				// loop moves on.
				if (key.equalsIgnoreCase("spamPolicyList")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeSpamPolicyList(jsonObject.getJSONArray(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("policyNumberList")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makePolicyNumberList(jsonObject.getJSONArray(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("roomTagMapOfChannelTalk")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeRoomTagMapOfChannelTalk(jsonObject.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("roomTagMapOfTalk")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeRoomTagMapOfTalk(jsonObject.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("roomTypeMapOfTalk")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeRoomTypeMapOfTalk(jsonObject.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("talkTypeList")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeTalkTypeList(jsonObject.getJSONArray(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("channelTalkRoomTagList")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeChannelTalkRoomTagList(jsonObject.getJSONArray(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("talkRoomTagList")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeTalkRoomTagList(jsonObject.getJSONArray(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("talkRoomTypeList")) {
					try {
						map.put(key, NMGTalkUtilsUnity.makeTalkRoomTypeList(jsonObject.getJSONArray(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (key.equalsIgnoreCase("talkUser")) {
					try {
						map.put(key, new Talk.TalkUser(jsonObject.getJSONObject(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Other keys keep the raw value org.json parsed; for example, a nested object
					// stays a JSONObject.
					map.put(key, jsonObject.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return TalkConfiguration.execute(fn, map);
	}
}
