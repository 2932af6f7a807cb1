/*
 * Opens the common web view for a URL and reports its lifecycle back to the caller. Each listener
 * callback becomes an NMGMessage tagged with the handler number, whose "uiviewState" is 0 for
 * opened, 1 for closed, 2 for failed and 3 for rewarded. The overload without a configuration
 * posts to the current activity's UI thread. The overload that takes a JSON configuration calls
 * CommonWebView.show directly on the calling thread. Helpers expose the location constant, the
 * default configuration as JSON, and a rotation flag read from the session's URL table.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.CommonWebViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGCommonWebViewUnity {
    private static final String TAG = NMGCommonWebViewUnity.class.getSimpleName();
    public static final String VERSION = "1.4.1.4000.1";

    public static int nmg_commonWebView_getLocation() {
        return CommonWebView.COMMON_WEBVIEW;
    }

    public static void nmg_commonWebView_show(final String url, final int handlerNum) {
        Log.i(TAG, "nmg_commonWebView_show (url:" + url + ")");
        // Handler number 0 means no callbacks are wanted, so the view is shown with a null
        // listener and nothing is sent back.
        if (handlerNum == 0) {
            // CommonWebView.show runs inside runOnUiThread, so this method returns before the view
            // appears. getCurrentActivity must return an activity at the moment of the call.
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebView.show(url, null);
                }
            });
        } else{
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebView.show(url, new UIView.UIViewListener() {
                        @Override
                        public void onOpened() {
                            NMGMessage message = new NMGMessage(handlerNum);
                            message.put("uiviewState", 0);
                            NMGUnityPlayer.sendMessage(message);
                        }

                        @Override
                        public void onClosed() {
                            NMGMessage message = new NMGMessage(handlerNum);
                            message.put("uiviewState", 1);
                            NMGUnityPlayer.sendMessage(message);
                        }

                        @Override
                        public void onFailed() {
                            NMGMessage message = new NMGMessage(handlerNum);
                            message.put("uiviewState", 2);
                            NMGUnityPlayer.sendMessage(message);
                        }

                        @Override
                        public void onRewarded() {
                            NMGMessage message = new NMGMessage(handlerNum);
                            message.put("uiviewState", 3);
                            NMGUnityPlayer.sendMessage(message);
                        }
                    });
                }
            });
        }
    }

    /**
     * Unlike the two-argument overload, this one does not treat handler 0 as special, so messages
     * are sent even for handler 0.
     */
    public static void nmg_commonWebView_show(final String url, String configurationJson, final int handlerNum) {
        Log.i(TAG, "nmg_commonWebView_show (url:" + url + " , configuration: " + configurationJson + ")");
        JSONObject object = null;
        try {
            object = new JSONObject(configurationJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonWebView.show(url, new CommonWebViewConfiguration.Builder().setJSONObject(object).build(), new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("uiviewState", 0);
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onClosed() {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("uiviewState", 1);
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onFailed() {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("uiviewState", 2);
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onRewarded() {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("uiviewState", 3);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    public static String nmg_commonWebView_getDefaultValue() {
        // Serialising a freshly built configuration gives callers the full set of default keys and
        // values, which they can edit and pass back to show.
        CommonWebViewConfiguration configuration = (new CommonWebViewConfiguration.Builder()).build();
        String result = configuration.toJSONObject().toString();
        Log.i(TAG, "nmg_commonWebView_getDefaultValue  (configuration: " + result + ")");
        return result;
    }

    public static boolean nmg_commonWebView_getGmc2Rotation() {
        // true when the server provides a boolean rotation value
        String rotation = SessionImpl.getInstance().getUrl("commonWebViewRotation");
        // A missing or empty "commonWebViewRotation" entry gives false. Any other string gives
        // true only if it reads "true" or "false" in any case: "FALSE" gives true, and "1" gives
        // false.
        if (TextUtils.isEmpty(rotation)) {
            return false;
        } else {
            return rotation.equalsIgnoreCase("true") || rotation.equalsIgnoreCase("false");
        }
    }
}
