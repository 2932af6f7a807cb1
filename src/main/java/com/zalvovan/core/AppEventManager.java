/*
 * Routes incoming deep links through one shared instance. A link whose path is exactly /purchase
 * is treated as a purchase result, and any other link goes to the deep-link listener. A purchase
 * result with resultCode "0" fires the reward listener. Any other code, including a missing one,
 * shows an alert on the current activity with that code appended. Each listener field holds at
 * most one listener, replaced by its setter, and while it is null the matching event is dropped.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.AppEvents;
import com.zalvovan.Log;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.util.Utils;

/**
 * Handles an application's event
 */
public class AppEventManager implements IDeepLink {
    private static final String TAG = AppEventManager.class.getName();

    /**
     * RewardListener
     */
    private AppEvents.RewardListener rewardListener = null;

    /**
     * DeepLinkListener
     */
    private AppEvents.DeepLinkListener deepLinkListener = null;

    /**
     * Returns singleton(instance).
     * @return AppEventManager
     */
    public static AppEventManager getInstance() {
        return AppEventManagerHolder.instance;
    }

    /**
     * AppEventManager Constructor
     */
    private AppEventManager() {

    }

    @Override
    public void onDeepLink(Uri uri) {
        Log.i(TAG, "deeplink received: " + uri);

        String path = uri.getPath();
        if (!TextUtils.isEmpty(path) && path.equals("/purchase")) {
            String resultCode = uri.getQueryParameter("resultCode");

            if (!TextUtils.isEmpty(resultCode) && resultCode.equals("0")) {
                if (rewardListener != null) {
                    rewardListener.onRewarded();
                }
            } else {
                // Also reached when resultCode is absent, so the dialog message then ends with
                // "(null)".
                showAlertDialog(resultCode);
            }
        } else if (deepLinkListener != null) {
            deepLinkListener.onDeepLink(uri);
        }
    }

    /**
     * set RewardListener
     * @param listener RewardListener
     */
    public void setRewardListener(AppEvents.RewardListener listener) {
        rewardListener = listener;
    }

    /**
     * set DeepLinkListener
     * @param listener DeepLinkListener
     */
    public void setDeepLinkListener(AppEvents.DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /**
     * show alert dialog
     * @param resultCode result code
     */
    private void showAlertDialog(final String resultCode) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // With no activity from ActivityManager, a failed purchase is dropped with no dialog and
        // no callback.
        if (activity == null) {
            return;
        }

        // AlertDialog must be built and shown on the UI thread; runOnUiThread runs the block at
        // once if already there, otherwise posts it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both strings are looked up by resource name at run time, so the host app must
                // define them.
                String message = activity.getString(Utils.getStringId(activity, "nm_failed_to_purchase"));
                String ok = activity.getString(Utils.getStringId(activity, "nm_uiview_ok"));
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                builder.setMessage(message + "(" + resultCode + ")");
                builder.show();
            }
        });
    }

    /**
     * Holder
     */
    private static class AppEventManagerHolder {
        /**
         * Created on the first getInstance call; JVM class initialization makes that creation
         * happen once even across threads.
         */
        static final AppEventManager instance = new AppEventManager();
    }
}
