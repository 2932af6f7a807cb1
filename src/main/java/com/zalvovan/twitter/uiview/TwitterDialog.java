/*
 * Shows a dimmed, title-less dialog with a JavaScript-enabled web view that loads the given URL,
 * plus a hidden black frame kept for full-screen custom views. onCreate must build the web view
 * before initViews, because the layout object receives that web view and frame; the two clients
 * created next share that layout and the listener. A configuration change inflates the content
 * again and hands the new layout to the same clients. Back leaves the full-screen view first, then
 * walks web history, and finally closes, which dismisses the dialog and reports a cancel result to
 * the listener.
 */
package com.zalvovan.twitter.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.twitter.TwitterImpl;
import com.zalvovan.util.Utils;

/**
 * The web view dialog in which the player signs in to Twitter and authorizes the game (layout nm_twitter_webview_dimmed).
 * The OAuth callback is caught by TwitterWebViewClient; closing the dialog cancels the sign-in.
 */
public class TwitterDialog extends Dialog {
    private static final String TAG = TwitterDialog.class.getCanonicalName();

    private Activity activity;
    private String url;
    private TwitterImpl.TwitterWebViewListener twitterWebViewListener;

    private WebView webView;
    private FrameLayout fullScreenView;
    private TwitterWebViewClient webViewClient;
    private TwitterWebChromeClient webChromeClient;

    /**
     * Window features are requested here, before any content is set, because requestFeature must
     * come before setContentView; with no window the styling is skipped but the fields are still
     * stored.
     */
    public TwitterDialog(Activity activity, int theme, String url, TwitterImpl.TwitterWebViewListener twitterWebViewListener) {
        super(activity, theme);

        Window window = this.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        this.activity = activity;
        this.url = url;
        this.twitterWebViewListener = twitterWebViewListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createWebView();
        TwitterWebViewLayout layout = initViews();

        webViewClient = new TwitterWebViewClient(activity, layout, twitterWebViewListener);
        webChromeClient = new TwitterWebChromeClient(activity, layout, twitterWebViewListener);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        Log.d(TAG, "loadUrl : " + url);
        webView.loadUrl(url);
    }

    /**
     * Needs onCreate to have run first, since both clients are null before it; the web view and
     * its page are reused, and only the layout around them is rebuilt.
     */
    public void onConfigurationChanged() {
        TwitterWebViewLayout layout = initViews();
        webViewClient.setLayout(layout);
        webChromeClient.setLayout(layout);
    }

    @Override
    public void onBackPressed() {
        if (fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            webChromeClient.onHideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    /**
     * The player closed the dialog: the Twitter sign-in is cancelled.
     */
    public void close() {
        Log.d(TAG, "View closed");
        dismiss();
        // The listener is told after the dismiss, with a null second argument, and each call to
        // close reports the cancel again.
        twitterWebViewListener.onResponse(new Result(131073, -901106, "user canceled signIn"), null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        webView = new WebView(activity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A fixed 100 percent zoom keeps page text from following the system font-scale setting.
        webSettings.setTextZoom(100);

        fullScreenView = new FrameLayout(activity);
        fullScreenView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        fullScreenView.setBackgroundColor(Color.BLACK);
        // Starts hidden; onBackPressed reads VISIBLE as the sign that a custom view is on screen.
        fullScreenView.setVisibility(View.GONE);
    }

    private TwitterWebViewLayout initViews() {
        // Each call replaces the whole content view, so a new TwitterWebViewLayout wraps the same
        // webView and fullScreenView instances.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_twitter_webview_dimmed"));
        return new TwitterWebViewLayout(activity, activity, this, webView, fullScreenView);
    }
}
