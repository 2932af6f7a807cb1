/*
 * Static entry points register reward and deep-link callbacks with the AppEventManager singleton.
 * Each setter logs its argument and wraps the caller's listener in an adapter. The adapter logs
 * each callback and then posts delivery to the main looper. The adapter is then registered with
 * the manager. The adapter is registered even when the listener is null; the null check runs only
 * at delivery on the main thread.
 */
package com.zalvovan;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.core.AppEventManager;

public class AppEvents
{
    /**
     * Tag is the fully qualified class name, shared by both setters' log lines.
     */
    private static final String TAG = AppEvents.class.getName();

    public interface RewardListener
    {
        /**
         * 보상 콜백
         */
        void onRewarded();
    }

    /**
     * 보상 콜백을 설정합니다. 콜백은 메인 스레드에서 호출됩니다.
     *
     * @param listener 보상 콜백
     */
    public static void setRewardListener(final RewardListener listener)
    {
        // The listener is turned into text through string concatenation, which prints "null" when
        // it is absent.
        String param = "Parameters" + "\n" +
                "listener : " + listener;

        Log.APICalled("void AppEvents.setRewardListener()", param);
        Log.d(TAG, param);

        RewardListener tempListener = new RewardListener()
        {
            @Override
            public void onRewarded()
            {
                Log.d(TAG, "setRewardListener_callback onRewarded");
                Log.APICallback("void AppEvents.setRewardListener()", "onRewarded");

                // A fresh main-looper handler per callback lets the manager fire from any thread.
                // The user listener then runs later, asynchronously, on the main thread.
                Handler uiThreadHandler = new Handler(Looper.getMainLooper());
                uiThreadHandler.post(new Runnable()
                {
                        @Override
                        public void run()
                        {
                            // With a null listener the callback is still logged but not forwarded.
                            if (listener != null)
                            {
                                listener.onRewarded();
                            }
                        }
                });
            }
        };

        AppEventManager.getInstance().setRewardListener(tempListener);
    }

    /**
     * APP Link를 처리하는 콜백을 제공합니다.
     */
    public interface DeepLinkListener
    {
        /**
         * 딥링크 콜백
         *
         * @param uri APP Link 프로토콜 URL을 반환합니다.
         */
        void onDeepLink(Uri uri);
    }

    /**
     * APP Link를 처리하는 콜백 함수를 설정합니다.
     * 콜백은 메인 스레드에서 호출됩니다.
     *
     * @param listener 딥링크 콜백
     */
    public static void setDeepLinkListener(final DeepLinkListener listener)
    {
        String param = "Parameters" + "\n" +
                "listener : " + listener;

        Log.APICalled("void AppEvents.setDeepLinkListener()", param);
        Log.d(TAG, param);

        DeepLinkListener tempListener = new DeepLinkListener()
        {
            @Override
            public void onDeepLink(final Uri uri)
            {
                Log.d(TAG, "setDeepLinkListener_callback onDeepLink");
                Log.APICallback("void AppEvents.setDeepLinkListener()", "onDeepLink: " + uri);

                Handler uiThreadHandler = new Handler(Looper.getMainLooper());
                uiThreadHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // As with rewards, a null listener means the deep link is logged and then
                        // dropped.
                        if (listener != null)
                        {
                            listener.onDeepLink(uri);
                        }
                    }
                });
            }
        };

        AppEventManager.getInstance().setDeepLinkListener(tempListener);
    }
}
