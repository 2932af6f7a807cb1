/*
 * Connects a Twitter WebView to the hosting activity's UI. It shows JavaScript alert and confirm
 * calls as native dialogs, feeds page progress and titles to a progress bar and a title text view,
 * and hosts fullscreen custom views in a frame layout. It also answers new-window requests with a
 * WebView that loads nothing. The views come from a TwitterWebViewLayout at construction, and
 * setLayout can swap them later. customView and customViewCallback track the one fullscreen view
 * shown between onShowCustomView and onHideCustomView.
 */
package com.zalvovan.twitter.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.twitter.TwitterImpl;

public class TwitterWebChromeClient extends WebChromeClient {
    private static final String TAG = TwitterWebChromeClient.class.getName();

    /**
     * Titles longer than this are blanked by setTitleText, not truncated; 50 characters pass and
     * 51 become an empty string.
     */
    private static final int TITLE_MAX_LENGTH = 50;

    private Activity activity;

    /**
     * Container that receives the fullscreen view; it is only set in the constructor, never by
     * setLayout.
     */
    private FrameLayout fullScreenView;
    /**
     * Non-null from onShowCustomView until onHideCustomView, and used to refuse a second show
     * request.
     */
    private View customView;
    private CustomViewCallback customViewCallback;

    private ProgressBar progressBar;
    private TextView titleTextView;

    private TwitterImpl.TwitterWebViewListener twitterWebViewListener;

    /**
     * Twitter web chrome client
     * @param activity activity
     * @param twitterWebViewLayout twitter web view layout
     * @param twitterWebViewListener twitter web view listener
     */
    public TwitterWebChromeClient(Activity activity, TwitterWebViewLayout twitterWebViewLayout,
                                TwitterImpl.TwitterWebViewListener twitterWebViewListener) {
        this.activity = activity;

        // With a null layout, progressBar, fullScreenView and titleTextView stay null. Every
        // method that touches them checks for null first, so the client still handles dialogs and
        // new windows.
        if (twitterWebViewLayout != null) {
            progressBar = twitterWebViewLayout.getProgressBar();
            fullScreenView = twitterWebViewLayout.getFullScreenView();
            titleTextView = twitterWebViewLayout.getTitleTextView();
        }

        this.twitterWebViewListener = twitterWebViewListener;
    }

    /**
     * set twitter web view layout.
     * @param twitterWebViewLayout twitter web view layout
     */
    public void setLayout(TwitterWebViewLayout twitterWebViewLayout) {
        // A null layout changes nothing. Otherwise the progress bar and title view are replaced
        // even when the new layout returns null for them, which disables those updates.
        if (twitterWebViewLayout != null) {
            // Progressbar
            ProgressBar newProgressBar = twitterWebViewLayout.getProgressBar();
            // The old bar's visibility is carried over because onProgressChanged only updates a
            // VISIBLE bar, so a bar the caller hid stays hidden after the swap.
            if (newProgressBar != null && progressBar != null) {
                newProgressBar.setVisibility(progressBar.getVisibility());
                newProgressBar.setEnabled(progressBar.isEnabled());
            }
            progressBar = newProgressBar;

            // Title TextView
            TextView newTitleTextView = twitterWebViewLayout.getTitleTextView();
            if (newTitleTextView != null && titleTextView != null) {
                newTitleTextView.setVisibility(titleTextView.getVisibility());
                newTitleTextView.setEnabled(titleTextView.isEnabled());
            }
            titleTextView = newTitleTextView;
        }
    }

   /**
    *  alert
    */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true with result.cancel() marks the alert as handled, so WebView shows no
        // default dialog and the page's script is released. A missing or finishing activity cannot
        // host a new dialog.
        if (activity == null) {
            Log.w(TAG, "onJsAlert. activity is null");
            result.cancel();
            return true;
        }
        if (activity.isFinishing()) {
            Log.w(TAG, "onJsAlert. activity is finishing");
            result.cancel();
            return true;
        }

        // OK confirms the result, and back or an outside tap goes through the cancel listener, so
        // each way the user leaves the dialog resolves the JsResult.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
        dialog.create().show();

        return true;
    }

    /**
     * confirm
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Same guards as onJsAlert. Cancelling here makes the page's confirm() return false.
        if (activity == null) {
            Log.w(TAG, "onJsConfirm. activity is null");
            result.cancel();
            return true;
        }
        if (activity.isFinishing()) {
            Log.w(TAG, "onJsConfirm. activity is finishing");
            result.cancel();
            return true;
        }

        // OK makes the page's confirm() return true, while the Cancel button and dismissing the
        // dialog both return false.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
        dialog.create().show();

        return true;
    }

    /**
     * on progress changed
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The WebView reports progress as 0 to 100, which is written straight into the bar while
        // it is visible.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * on show custom view
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.d(TAG, "onShowCustomView");

        // While a view is already shown, a new request is refused by reporting its view as hidden
        // at once, so the first view stays. With a null callback this check is skipped and the new
        // view is added as well.
        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        if (fullScreenView != null) {
            fullScreenView.setVisibility(View.VISIBLE);
            fullScreenView.addView(view);
        }
        // Stored even when there is no fullScreenView, so onHideCustomView can still notify the
        // callback.
        customView = view;
        customViewCallback = callback;
    }

    /**
     * on show custom view
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored, and the request is handled like the two-argument
        // form.
        onShowCustomView(view, callback);
    }

    /**
     * on hide custom view
     */
    @Override
    public void onHideCustomView() {
        Log.d(TAG, "onHideCustomView");

        // A hide call without a shown view does nothing.
        if (customView == null) {
            return;
        }

        if (fullScreenView != null) {
            fullScreenView.setVisibility(View.GONE);
            fullScreenView.removeView(customView);
        }

        // Notifying the callback tells WebView the fullscreen view is gone so it can leave
        // fullscreen mode.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        customView = null;
    }

    /**
     * on create window
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.v(TAG, "onCreateWindow");

        // Returns a throwaway WebView to the page that asked for a new window. Its client stops
        // every load as it starts, so popups and links targeting a new window open nothing.
        // Returning true reports that the window was created.
        WebView newWebView = new WebView(activity);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                if (view != null) {
                    view.stopLoading();
                }
            }
        });

        if (resultMsg != null) {
            // resultMsg.obj carries the WebViewTransport. Setting the WebView on it and then
            // sending the message hands the new view back to the opener.
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            if (transport != null) {
                transport.setWebView(newWebView);
            }
            resultMsg.sendToTarget();
        }

        return true;
    }

    /**
     * on received title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.v(TAG, "onReceivedTitle. title: " + title);
        setTitleText(title);
    }

    /**
     * set title text
     */
    public void setTitleText(String titleText) {
        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        // Empty titles, titles containing "://" such as a page URL, and titles over
        // TITLE_MAX_LENGTH are replaced by "". This clears the old title instead of keeping it.
        if (TextUtils.isEmpty(titleText)
                || titleText.contains("://")
                || titleText.length() > TITLE_MAX_LENGTH) {
            titleText = "";
        }

        titleTextView.setText(titleText);
    }



}
