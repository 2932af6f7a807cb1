/*
 * Opens a UI view at an integer location through UIViewManager and relays its open, close, failure
 * and reward events to the caller. Without a current Activity, it reports onFailed immediately on
 * the calling thread and never contacts UIViewManager. Otherwise, each event reaching the wrapper
 * listener is logged and then posted to the main looper for the caller's listener. A null caller
 * listener skips the wrapper, so UIViewManager gets null and this class logs no events.
 */
package com.zalvovan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.UIViewManager;

public class UIView {
    private static final String TAG = UIView.class.getName();

    /**
     * Callers implement this; when reached through show's wrapper, every method runs on the main
     * thread, while onFailed may also come synchronously from show itself.
     */
    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }

    /**
     * Shows a UI view at the given location
     *
     * @param location UI's location
     * @param listener its call back
     */
    public static void show(final int location, final UIViewListener listener) {
        String debugMsg = "Parameters\n"
                + "location : " + location + "\n"
                + "listener : " + listener;
        Log.APICalled("void UiView.show()", debugMsg);
        Log.d(TAG, debugMsg);

        // Only the presence of an Activity is checked here; the Activity is not passed to
        // UIViewManager.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            Log.d(TAG, "UiView.show_callback onFailed");
            Log.APICallback("void UiView.show()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        /***
         * UI callback
         */
        final UIViewListener callback = new UIViewListener() {
            @Override
            public void onOpened() {
                Log.d(TAG, "UiView.show_callback onOpened");
                Log.APICallback("void UiView.show()", "onOpened");
                // Handler.post always queues, even when called on the main thread, so the caller
                // hears each event after the current main-thread task finishes rather than inside
                // it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onOpened();
                        }
                    }
                });
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "UiView.show_callback onClosed");
                Log.APICallback("void UiView.show()", "onClosed");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onClosed();
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "UiView.show_callback onFailed");
                Log.APICallback("void UiView.show()", "onFailed");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "UiView.show_callback onRewarded");
                Log.APICallback("void UiView.show()", "onRewarded");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRewarded();
                        }
                    }
                });
            }
        };

        if (listener == null) {
            UIViewManager.getInstance().show(location, null);
            return;
        } else {
            // Each call builds and passes its own wrapper, bound to that call's listener.
            UIViewManager.getInstance().show(location, callback);
        }
    }
}
