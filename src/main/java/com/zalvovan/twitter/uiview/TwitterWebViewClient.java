/*
 * Drives the controls around an in-app Twitter sign-in web view and catches the custom-scheme
 * callback that ends the sign-in. The constructor or setLayout take the widgets from a
 * TwitterWebViewLayout. The page-start, page-finish and error callbacks share the isError flag to
 * show or hide the progress bar, the floating back button and the error view.
 * shouldOverrideUrlLoading intercepts URLs whose scheme is "nm" plus the configured game code. It
 * checks the callback's query parameters, reports a Result to the listener and asks TwitterImpl to
 * close the dialog. The error view appears only when onReceivedError runs before onPageFinished
 * for the same load, because the flag is set in one and read in the other.
 */
package com.zalvovan.twitter.uiview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.twitter.TwitterImpl;

public class TwitterWebViewClient extends WebViewClient {
    private static final String TAG = TwitterWebViewClient.class.getName();

    /**
     * Widget references taken from the layout; any of them may be null, and each use in this class
     * checks for null before touching it.
     */
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ProgressBar progressBar;
    private LinearLayout titlebarLayout;
    private TextView titleTextView;
    private FrameLayout webViewFrame;
    private View errorView;
    private Button floatingBackButton;

    /**
     * Receives the Result of the sign-in callback, together with the raw query string on success
     * or null on failure.
     */
    private TwitterImpl.TwitterWebViewListener twitterWebViewListener;
    /**
     * Set by onReceivedError, cleared on each page start and each URL check, and read by
     * setErrorView at page finish to choose between the error view and the web view.
     */
    private boolean isError = false;

    /**
     * twitter web view client
     * @param activity activity
     * @param facebookWebViewLayout twitter web view layout
     * @param twitterWebViewListener twitter web view listener
     */
    public TwitterWebViewClient(Activity activity, TwitterWebViewLayout facebookWebViewLayout,
                                TwitterImpl.TwitterWebViewListener twitterWebViewListener) {

        // With a null layout every widget field stays null, so the UI helpers below do nothing
        // until setLayout supplies widgets.
        if (facebookWebViewLayout != null) {
            backButton = facebookWebViewLayout.getBackPressedButton();
            forwardButton = facebookWebViewLayout.getForwardButton();
            refreshButton = facebookWebViewLayout.getRefreshButton();
            stopButton = facebookWebViewLayout.getStopButton();
            progressBar = facebookWebViewLayout.getProgressBar();
            titlebarLayout = facebookWebViewLayout.getTitlebarLayout();
            titleTextView = facebookWebViewLayout.getTitleTextView();
            webViewFrame = facebookWebViewLayout.getWebViewFrameLayout();
            errorView = facebookWebViewLayout.getErrorView();
            floatingBackButton = facebookWebViewLayout.getFloatingBackButton();
        }

        this.twitterWebViewListener = twitterWebViewListener;
    }

    /**
     * set twitter web view layout.
     * @param twitterWebViewLayout twitter web view layout
     */
    public void setLayout(TwitterWebViewLayout twitterWebViewLayout) {
        // A null layout leaves all current fields untouched; otherwise each field is replaced by
        // the new layout's widget after its state is copied over.
        if (twitterWebViewLayout != null) {
            // BackPressedButton
            ImageButton newBackButton = twitterWebViewLayout.getBackPressedButton();
            // State is copied only when both old and new widgets exist, but the field is
            // reassigned regardless, so a layout lacking this widget sets the field to null.
            if (newBackButton != null && backButton != null) {
                newBackButton.setVisibility(backButton.getVisibility());
                newBackButton.setEnabled(backButton.isEnabled());
            }
            backButton = newBackButton;

            // ForwardButton
            ImageButton newForwardButton = twitterWebViewLayout.getForwardButton();
            if (newForwardButton != null && forwardButton != null) {
                newForwardButton.setVisibility(forwardButton.getVisibility());
                newForwardButton.setEnabled(forwardButton.isEnabled());
            }
            forwardButton = newForwardButton;

            // RefreshButton
            ImageButton newRefreshButton = twitterWebViewLayout.getRefreshButton();
            if (newRefreshButton != null && refreshButton != null) {
                newRefreshButton.setVisibility(refreshButton.getVisibility());
                newRefreshButton.setEnabled(refreshButton.isEnabled());
            }
            refreshButton = newRefreshButton;

            // StopButton
            ImageButton newStopButton = twitterWebViewLayout.getStopButton();
            if (newStopButton != null && stopButton != null) {
                newStopButton.setVisibility(stopButton.getVisibility());
                newStopButton.setEnabled(stopButton.isEnabled());
            }
            stopButton = newStopButton;

            // ProgressBar
            ProgressBar newProgressBar = twitterWebViewLayout.getProgressBar();
            if (newProgressBar != null && progressBar != null) {
                newProgressBar.setVisibility(progressBar.getVisibility());
                newProgressBar.setEnabled(progressBar.isEnabled());
            }
            progressBar = newProgressBar;

            // titlebar
            LinearLayout newTitlebarLayout = twitterWebViewLayout.getTitlebarLayout();
            if (newTitlebarLayout != null && titlebarLayout != null) {
                newTitlebarLayout.setVisibility(titlebarLayout.getVisibility());
                newTitlebarLayout.setEnabled(titlebarLayout.isEnabled());
            }
            titlebarLayout = newTitlebarLayout;

            // Title TextView
            TextView newTitleTextView = twitterWebViewLayout.getTitleTextView();
            if (newTitleTextView != null && titleTextView != null) {
                newTitleTextView.setVisibility(titleTextView.getVisibility());
                newTitleTextView.setEnabled(titleTextView.isEnabled());
                // The title is the only widget whose content is carried over as well as its
                // visibility and enabled state.
                newTitleTextView.setText(titleTextView.getText());
            }
            titleTextView = newTitleTextView;

            // floating back button
            Button newFloatingBackButton = twitterWebViewLayout.getFloatingBackButton();
            if (newFloatingBackButton != null && floatingBackButton != null) {
                newFloatingBackButton.setVisibility(floatingBackButton.getVisibility());
                newFloatingBackButton.setEnabled(floatingBackButton.isEnabled());
            }
            floatingBackButton = newFloatingBackButton;

            // WebViewFrame
            FrameLayout newWebViewFrame = twitterWebViewLayout.getWebViewFrameLayout();
            if (newWebViewFrame != null && webViewFrame != null) {
                newWebViewFrame.setVisibility(webViewFrame.getVisibility());
                newWebViewFrame.setEnabled(webViewFrame.isEnabled());
            }
            webViewFrame = newWebViewFrame;

            // ErrorView
            View newErrorView = twitterWebViewLayout.getErrorView();
            if (newErrorView != null && errorView != null) {
                newErrorView.setVisibility(errorView.getVisibility());
                newErrorView.setEnabled(errorView.isEnabled());
            }
            errorView = newErrorView;
        }
    }

    /**
     * on page started
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted : " + url);
        // A new load clears any earlier error, so a later successful finish shows the page again
        // instead of the error view.
        isError = false;
        setProgressBar(View.VISIBLE);
        // The floating back button is visible only while the web view has history to go back to.
        setFloatingBack(view);
    }

    /**
     * should overrideUrl loading
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading : " + url);
        // Also cleared here, so an error from a page the user navigates away from does not carry
        // into the next load.
        isError = false;

        Log.v(TAG, "checkUrlLoading : " + url);
        // Returning false lets the WebView load the URL itself; that happens for empty URLs,
        // unparsable ones and ones without a scheme.
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            Log.w(TAG, "Uri.parse(url) is null.");
            return false;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path );

        if (TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            return false;
        }

        // The scheme is compared case-insensitively with "nm" followed by the game code, so for a
        // game code "abc" both "nmabc" and "NMABC" match. Every URL with this scheme is consumed
        // by returning true, even when the host or path is not recognized, so the WebView does not
        // try to load it.
        if (scheme.equalsIgnoreCase("nm" + ConfigurationImpl.getInstance().getGameCode())) {
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
                return true;
            }

            if (host.equalsIgnoreCase("nmwebview")) {
                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }

                // Unlike the scheme and host, the path is matched exactly and case-sensitively, so
                // "/TwitterCallback" falls to the default branch.
                switch (path) {
                    case "/twittercallback" :
                        Result result = new Result(0, "Success");

                        // Denial is checked first, so a cancelled sign-in is reported as a cancel
                        // even if token parameters are also present.
                        String denied = uri.getQueryParameter("denied");
                        if (!TextUtils.isEmpty(denied)) {
                            Log.d(TAG, "user canceled - denied");
                            // Each failure branch reports its own Result with a null query, closes
                            // the dialog and returns at once, so at most one response reaches the
                            // listener per callback.
                            Result result1 = new Result(131073, -901106, "user canceled signIn");
                            twitterWebViewListener.onResponse(result1, null);
                            TwitterImpl.getInstance().twitterDialogClose();
                            return true;
                        }

                        String oauthToken = uri.getQueryParameter("oauth_token");
                        if (TextUtils.isEmpty(oauthToken)) {
                            Log.d(TAG, "oauthToken is null or empty");
                            Result result1 = new Result(65537, -901105, "oauth_token is empty " + uri.getQuery());
                            twitterWebViewListener.onResponse(result1, null);
                            TwitterImpl.getInstance().twitterDialogClose();
                            return true;
                        }

                        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                        if (TextUtils.isEmpty(oauthVerifier)) {
                            Log.d(TAG, "oauthVerifier is null or empty");
                            Result result1 = new Result(65537, -901113, "oauth_verifier is empty " + uri.getQuery());
                            twitterWebViewListener.onResponse(result1, null);
                            TwitterImpl.getInstance().twitterDialogClose();
                            return true;
                        }

                        // On success the whole query string, which holds oauth_token and
                        // oauth_verifier, is passed on for the listener to use.
                        twitterWebViewListener.onResponse(result, uri.getQuery());
                        TwitterImpl.getInstance().twitterDialogClose();
                        break;

                    default:
                        Log.w(TAG, "undefined path.");
                        break;
                }
            }

            return true;
        }

        // URLs with any other scheme get the default WebViewClient handling.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * on page finished
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished : " + url);

        setProgressBar(View.GONE);
        // This reads the isError value left by onReceivedError during the load that just finished.
        setErrorView(view);
        // Rechecked after the load because the history, and so canGoBack, may have changed.
        setFloatingBack(view);

        super.onPageFinished(view, url);
    }

    /**
     * on received error
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError : " + failingUrl);
        // Only the flag is set here; the visible swap to the error view waits until onPageFinished
        // calls setErrorView.
        isError = true;

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private void setProgressBar(int visibility) {
        if (progressBar != null) {
            // Progress is reset to 0 whenever the bar is shown or hidden, so each load starts from
            // an empty bar.
            progressBar.setProgress(0);
            progressBar.setVisibility(visibility);
        }
    }

    private void setFloatingBack(WebView view) {
        if (floatingBackButton != null) {
            if (view != null && view.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            } else {
                floatingBackButton.setVisibility(View.GONE);
            }
        }
    }

    private void setErrorView(WebView view) {
        // If any of the four views is missing, the swap is skipped entirely and every visibility
        // stays as it was.
        if (webViewFrame == null) {
            Log.w(TAG, "webViewFrame is null");
            return;
        }

        if (view == null) {
            Log.w(TAG, "webView is null");
            return;
        }

        if (errorView == null) {
            Log.w(TAG, "errorView is null");
            return;
        }

        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        if (isError) {
            webViewFrame.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the title's space in the title bar while the error
            // view is shown.
            titleTextView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
            // Stops any further loading of the failed page once it has been hidden.
            view.stopLoading();
        } else {
            webViewFrame.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }
}
