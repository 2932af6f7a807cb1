/*
 * Opens a UI view at the given location on request from Unity, always on the current activity's UI
 * thread. With a handler number, each view event is reported back to Unity as a message whose
 * uiviewState identifies the event.
 */
package com.zalvovan.unity;

public class NMGUIViewUnity {
    private static final String TAG = NMGUIViewUnity.class.getSimpleName();

    public static void nmg_uiview_show(final int location, final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_uiview_show (location: " + location + ")");

        // Zero means no handler, so the view opens without a listener.
        if (handlerNum == 0) {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.zalvovan.UIView.show(location, null);
                }
            });
        } else {
            // runOnUiThread runs the call at once when already on the UI thread and queues it
            // otherwise, so show always executes there.
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.zalvovan.UIView.show(location, new com.zalvovan.UIView.UIViewListener() {
                        // uiviewState: 0 opened, 1 closed, 2 failed, 3 rewarded
                        @Override
                        public void onOpened() {
                            // Each callback builds a fresh message with the same handler number,
                            // so Unity receives one message per event.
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
}
