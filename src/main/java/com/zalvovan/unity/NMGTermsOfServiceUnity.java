/*
 * Exposes the TermsOfService module to Unity as flat static calls. Four getters return its type
 * constants, execute turns a JSON string into a parameter map and runs a request, and the listener
 * pair registers or removes a callback that relays each response. A response arrives as a
 * responseType plus a dictionary, which is converted to JSON and sent through NMGUnityPlayer,
 * tagged with the caller's handler number.
 */
package com.zalvovan.unity;

import com.zalvovan.Result;
import com.zalvovan.uiview.TermsOfService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGTermsOfServiceUnity {
    public static final String VERSION = "2.0.0.4300.1";
    private static final String TAG = NMGTermsOfServiceUnity.class.getCanonicalName();

    public static int nmg_terms_of_service_get_terms_of_service() {
        return TermsOfService.TERMS_OF_SERVICE;
    }

    public static int nmg_terms_of_service_get_location_info() {
        return TermsOfService.LOCATION_INFO;
    }

    public static int nmg_terms_of_service_get_coppa() {
        return TermsOfService.COPPA;
    }

    public static int nmg_terms_of_service_get_buy_limit() {
        return TermsOfService.BUY_LIMIT;
    }

    public static void nmg_terms_of_service_setTermsOfServiceListener(final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_terms_of_service_setTermsOfServiceListener " + handlerNum);
        // Zero means no handler, so no listener is registered and no response is relayed.
        if (handlerNum == 0) {
            com.zalvovan.Log.w(TAG, "handlerNum is '0'");
            return;
        }
        TermsOfService.setTermsOfServiceListener(new TermsOfService.TermsOfServiceListener() {
            @Override
            public void onReceived(int responseType, Map<String, Object> responseDictionary) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("responseType", responseType);
                JSONObject jsonResponseDictionary = new JSONObject();
                Set<String> keySet = responseDictionary.keySet();
                Object value;
                for (String key : keySet) {
                    value = responseDictionary.get(key);
                    try {
                        // The result entry, matched case-insensitively, is flattened into a JSON
                        // object by makeResult; if the value is not a Result, the cast fails and
                        // that key is left out.
                        if (key.equalsIgnoreCase("result")) {
                            try {
                                Result result = (Result) value;
                                jsonResponseDictionary.put(key, makeResult(result));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Other values are stored as they are; a value rejected with
                            // JSONException drops only its own key.
                            jsonResponseDictionary.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                message.put("responseDictionary", jsonResponseDictionary);

                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    private static JSONObject makeResult(Result result) {
        JSONObject json = new JSONObject();

        try {
            json.put("domain", result.getDomain());
            json.put("code", result.getCode());
            json.put("detailCode", result.getDetailCode());
            json.put("message", result.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static boolean nmg_terms_of_service_removeTermsOfServiceListener() {
        com.zalvovan.Log.i(TAG, "nmg_terms_of_service_removeTermsOfServiceListener");
        return TermsOfService.removeTermsOfServiceListener();
    }

    /**
     * dictionary is a JSON object string, so {"a":1} becomes a map from a to 1. A null dictionary,
     * or text that fails to parse, leaves the map empty, and execute still runs with it; its int
     * result is passed straight back.
     */
    public static int nmg_terms_of_service_execute(int type, String dictionary) {
        com.zalvovan.Log.i(TAG, "nmg_terms_of_service_execute");

        Map<String, Object> parameter = new HashMap<>();

        if (dictionary != null) {
            try {
                JSONObject json = new JSONObject(dictionary);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    parameter.put(key, json.get(key));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return TermsOfService.execute(type, parameter);
    }
}
