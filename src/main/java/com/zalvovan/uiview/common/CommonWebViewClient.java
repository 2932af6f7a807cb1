/*
 * Keeps a web view's surrounding controls in step with page loads and intercepts custom-scheme
 * URLs. The controls are the progress bar, back/forward buttons, refresh/stop pair, floating back
 * button and error view. onPageStarted and shouldOverrideUrlLoading both pass each URL to
 * checkUrlLoading, which dispatches by scheme, host and path to deep links, the game run dialog,
 * reward and clipboard callbacks, or external intents. The isError flag is cleared when a load
 * starts or a URL is overridden, set by onReceivedError, and read in onPageFinished to choose
 * between showing the page and showing the error view. Widget references come from a
 * CommonWebViewLayout at construction and can be swapped later by setLayout, which carries the old
 * widgets' state over.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.UUID;

/**
 * Every widget field may be null when the layout lacks that widget, so each UI helper below checks
 * for null before touching it.
 */
public class CommonWebViewClient extends WebViewClient {

    static private final String TAG = "com.zalvovan.uiview.common.CommonWebViewClient";

    /**
     * These two schemes are matched with url.startsWith, which is case-sensitive, unlike the
     * equalsIgnoreCase checks used for the deep link, intent and market schemes.
     */
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    /**
     * Also used as the default callback appended to outgoing deep links when CommonWebView has no
     * callback set.
     */
    public static final String COMMONWEBVIEW_SCHEME = "commonwebview";
    public static final String CLICK_HOST           = "click";
    public static final String DEEPLINK_PATH        = "/deeplink";
    /**
     * Matched with String.contains, which is case-sensitive, so both spellings of the reward URL
     * are listed.
     */
    private static final String REWARD_STRING_1 = "http://receiverewardok";
    private static final String REWARD_STRING_2 = "http://receiveRewardOk";
    /**
     * Everything after the first occurrence of this marker in a reward URL is loaded as the next
     * page.
     */
    private static final String ACTION_STRING = "action=";
    public static final String RUN_URL = "run://";

    private Activity      activity;
    private LinearLayout  controllerLayout;
    private ImageButton   backButton;
    private ImageButton   forwardButton;
    private ImageButton   refreshButton;
    private ImageButton   stopButton;
    private ProgressBar   progressBar;
    private LinearLayout  titlebarLayout;
    private TextView      titleTextView;
    private FrameLayout   webViewFrame;
    private View          errorView;
    private Button        floatingBackButton;

    /**
     * Decides which widgets the helpers update; when it is null, none of the progress, controller
     * or floating back helpers change anything.
     */
    private CommonWebViewConfiguration configuration;
    private UIView.UIViewListener uiViewListener;
    /**
     * Sent with every purchase deep link built by this client, so purchases started from one
     * instance share one id.
     */
    private String trackingId;

    /**
     * Written by onPageStarted, shouldOverrideUrlLoading and onReceivedError, and read only by
     * setErrorView after a page finishes.
     */
    private boolean isError = false;

    /**
     * A null layout leaves every widget field null until setLayout supplies one; the listener may
     * also be null and is checked before each use.
     */
    public CommonWebViewClient(Activity activity, CommonWebViewLayout layout,
                               CommonWebViewConfiguration configuration,
                               UIView.UIViewListener uiViewListener) {
        this.activity = activity;
        this.configuration = configuration;

        if (layout != null) {
            this.controllerLayout = layout.getControllerLayout();
            this.backButton = layout.getBackPressedButton();
            this.forwardButton = layout.getForwardButton();
            this.refreshButton = layout.getRefreshButton();
            this.stopButton = layout.getStopButton();
            this.progressBar = layout.getProgressBar();
            this.titlebarLayout = layout.getTitlebarLayout();
            this.titleTextView = layout.getTitleTextView();
            this.webViewFrame = layout.getWebViewFrameLayout();
            this.errorView = layout.getErrorView();
            this.floatingBackButton = layout.getFloatingBackButton();
        }
        this.uiViewListener = uiViewListener;

        // A random UUID with dashes removed and letters uppercased gives 32 hex characters, for
        // example 123e4567-e89b-... becomes 123E4567E89B....
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(java.util.Locale.ENGLISH);
    }

    /**
     * 레이아웃 설정하기
     * 
     * @param layout
     */
    public void setLayout(CommonWebViewLayout layout) {
        // A null layout is ignored and the current widgets are kept. For each widget, when both
        // the old and the new one exist, the new one inherits the old visibility and enabled
        // state. A widget missing from the new layout sets its field to null, so later helpers
        // skip it.
        if (layout != null) {
            LinearLayout controllerLayout = layout.getControllerLayout();
            if (controllerLayout != null && this.controllerLayout != null) {
                controllerLayout.setVisibility(this.controllerLayout.getVisibility());
                controllerLayout.setEnabled(this.controllerLayout.isEnabled());
            }
            this.controllerLayout = controllerLayout;

            ImageButton backButton = layout.getBackPressedButton();
            if (backButton != null && this.backButton != null) {
                backButton.setVisibility(this.backButton.getVisibility());
                backButton.setEnabled(this.backButton.isEnabled());
            }
            this.backButton = backButton;

            ImageButton forwardButton = layout.getForwardButton();
            if (forwardButton != null && this.forwardButton != null) {
                forwardButton.setVisibility(this.forwardButton.getVisibility());
                forwardButton.setEnabled(this.forwardButton.isEnabled());
            }
            this.forwardButton = forwardButton;

            ImageButton refreshButton = layout.getRefreshButton();
            if (refreshButton != null && this.refreshButton != null) {
                refreshButton.setVisibility(this.refreshButton.getVisibility());
                refreshButton.setEnabled(this.refreshButton.isEnabled());
            }
            this.refreshButton = refreshButton;

            ImageButton stopButton = layout.getStopButton();
            if (stopButton != null && this.stopButton != null) {
                stopButton.setVisibility(this.stopButton.getVisibility());
                stopButton.setEnabled(this.stopButton.isEnabled());
            }
            this.stopButton = stopButton;

            ProgressBar progressBar = layout.getProgressBar();
            if (progressBar != null && this.progressBar != null) {
                progressBar.setVisibility(this.progressBar.getVisibility());
                progressBar.setEnabled(this.progressBar.isEnabled());
            }
            this.progressBar = progressBar;

            LinearLayout titlebarLayout = layout.getTitlebarLayout();
            if (titlebarLayout != null && this.titlebarLayout != null) {
                titlebarLayout.setVisibility(this.titlebarLayout.getVisibility());
                titlebarLayout.setEnabled(this.titlebarLayout.isEnabled());
            }
            this.titlebarLayout = titlebarLayout;

            TextView titleTextView = layout.getTitleTextView();
            if (titleTextView != null && this.titleTextView != null) {
                titleTextView.setVisibility(this.titleTextView.getVisibility());
                titleTextView.setEnabled(this.titleTextView.isEnabled());
                // The title text is carried over as well, so a swapped layout keeps the current
                // page title.
                titleTextView.setText(this.titleTextView.getText());
            }
            this.titleTextView = titleTextView;

            Button floatingBackButton = layout.getFloatingBackButton();
            if (floatingBackButton != null && this.floatingBackButton != null) {
                floatingBackButton.setVisibility(this.floatingBackButton.getVisibility());
                floatingBackButton.setEnabled(this.floatingBackButton.isEnabled());
            }
            this.floatingBackButton = floatingBackButton;

            FrameLayout webViewFrameLayout = layout.getWebViewFrameLayout();
            if (webViewFrameLayout != null && this.webViewFrame != null) {
                webViewFrameLayout.setVisibility(this.webViewFrame.getVisibility());
                webViewFrameLayout.setEnabled(this.webViewFrame.isEnabled());
            }
            this.webViewFrame = webViewFrameLayout;

            View errorView = layout.getErrorView();
            if (errorView != null && this.errorView != null) {
                errorView.setVisibility(this.errorView.getVisibility());
                errorView.setEnabled(this.errorView.isEnabled());
            }
            this.errorView = errorView;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted : " + url);
        // Clearing the flag at each start means an error from a previous page does not leave the
        // error view showing for a new load.
        isError = false;
        setProgressBar(View.VISIBLE);
        setFloatingBack(webView);
        setBackForward(webView);
        // Shows the stop button in place of refresh while loading; setRefresh swaps them back in
        // onPageFinished.
        setStop();

        // 페이지 로드 시작 시에도 URL 스킴 처리
        checkUrlLoading(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.v(TAG,"shouldOverrideUrlLoading : " + url);
        isError = false;
        // Returning true tells the WebView not to load the URL itself, because checkUrlLoading has
        // already acted on it.
        if (checkUrlLoading(webView, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.v(TAG,"onPageFinished : " + url);

        // Order matters: setErrorView reads isError as left by onReceivedError during this load,
        // then the navigation buttons are refreshed from the final history.
        setProgressBar(View.GONE);
        setErrorView(webView);
        setFloatingBack(webView);
        setBackForward(webView);
        setRefresh();

        super.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError : " + failingUrl);

        // Only recorded here; the views are switched to the error state later, when onPageFinished
        // calls setErrorView.
        isError = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private boolean checkUrlLoading(WebView webView, String url) {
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

        Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);
        if (TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
        } else if (scheme.equalsIgnoreCase(CommonWebViewDeepLinkManager.getScheme())) {
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
            } else if (host.equalsIgnoreCase("nmwebview")) {
                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                } else {
                    // The switch compares the path exactly, so /Show or /show/ reaches the default
                    // branch.
                    switch (path) {
                        case "/show": {
                            String targetUrl = uri.getQueryParameter("url");
                            Log.d(TAG, "/show url:" + targetUrl);
                            if (TextUtils.isEmpty(targetUrl)) {
                                Log.d(TAG, "/show url is null or empty");
                            } else {
                                CommonWebViewDeepLinkManager.startDeepLink(Uri.parse(targetUrl));
                            }
                        }
                        break;

                        case "/run": {
                            String gameCode = uri.getQueryParameter("gamecode");
                            Log.d(TAG, "/run gameCode:" + gameCode);
                            if(TextUtils.isEmpty(gameCode)) {
                                Log.d(TAG, "/run gameCode is null or empty");
                            } else {
                                // Looks up the game info endpoint from the session and passes it
                                // to the run-or-install dialog with the game code.
                                String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                                DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                            }
                        }
                        break;

                        // 상품구매
                        case "/purchase": {
                            String productCode = uri.getQueryParameter("productCode");
                            if (TextUtils.isEmpty(productCode)) {
                                Log.d(TAG, "/purchase productCode is null or empty");
                            } else {
                                // The purchase deep link is built from this instance's trackingId
                                // plus the product code.
                                Uri deeplinkUri = CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode);
                                CommonWebViewDeepLinkManager.startDeepLink(deeplinkUri);
                            }
                        }
                        break;

                        // 아이템 제공 처리
                        case "/reward": {
                            // The listener is told about the reward before the page callback runs,
                            // and even when no valid callback is given.
                            if (null != uiViewListener) {
                                uiViewListener.onRewarded();
                            }

                            String callback = uri.getQueryParameter("callback");
                            // Only a value accepted as a JavaScript function name is spliced into
                            // the javascript: URL, for example callback=done loads
                            // javascript:done().
                            if(Utils.isJavascriptFunctionName(callback)) {
                                webView.loadUrl("javascript:" + callback + "()");
                            }
                        }
                        break;


                        // 클립보드 처리
                        case "/paste": {
                            String callback = uri.getQueryParameter("callback");

                            String clipBoardData = Utils.getClipData(activity);


                        	// Only whether the clipboard has content is logged, not the content
                        	// itself.
                        	Log.v("clipData", TextUtils.isEmpty(clipBoardData) ? "empty" : "present");
                            if (!Utils.isJavascriptFunctionName(callback)) {
                                Log.d(TAG, "callback is null or empty");
                            } else if (TextUtils.isEmpty(clipBoardData)) {
                                Log.w(TAG, "clipData is null or empty");
                            } else {
                                // 클립보드 내용은 JS 문자열 리터럴로 이스케이프하여 전달
                                webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(clipBoardData) + ")");
                            }

                        }
                        break;

                        default:
                            Log.w(TAG, "undefined path.");
                            break;
                    }
                }
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                CommonWebViewDeepLinkManager.startDeepLink(uri);
                CommonWebView.getInstance().close();
            } else {
                // For any other host, the original URL gets a close marker and a callback added
                // before being launched. The callback is CommonWebView's current one, or
                // commonwebview when that is empty.
                Uri targetUrl = CommonWebViewDeepLinkManager.appendClose(url);

                String callbackUrl = CommonWebView.getInstance().getCallback();

                targetUrl = CommonWebViewDeepLinkManager.appendCallback(targetUrl.toString(),
                        TextUtils.isEmpty(callbackUrl) ? COMMONWEBVIEW_SCHEME : callbackUrl);

                CommonWebViewDeepLinkManager.startDeepLink(targetUrl);
            }
            return true;
        } else if (scheme.equalsIgnoreCase("intent")) {
            Intent intent = null;
            try {
                // URI_INTENT_SCHEME parses the intent: form, including extras such as
                // browser_fallback_url and the target package.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding the browsable category and clearing component and selector restricts the
                // launch to activities that accept browsable intents, rather than a target the URL
                // names directly.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                if (intent != null) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        webView.loadUrl(fallbackUrl);
                        return true;
                    }

                    String packageName = intent.getPackage();
                    if (!TextUtils.isEmpty(packageName)) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        try {
                            activity.startActivity(marketIntent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    }
                }
            }
            // The URL is consumed even when nothing could be launched, so the WebView never tries
            // to load an intent: URL as a page.
            return true;
        } else if (scheme.equalsIgnoreCase("market")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith(COMMONWEBVIEW_SCHEME)) {
            // Only the click host with the /deeplink path starts anything; every other
            // commonwebview URL is consumed without effect.
            if (host.equals(CLICK_HOST)) {
                if (path.equals(DEEPLINK_PATH)) {
                    String deeplinkUrl = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(deeplinkUrl)) {
                        CommonWebViewDeepLinkManager.startDeepLink(Uri.parse(deeplinkUrl));
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }
            }
            return true;
        } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
            // A shop click starts a purchase deep link with the productCode query value and this
            // instance's trackingId.
            if (host.equals(CLICK_HOST)) {
                String productCode = uri.getQueryParameter("productCode");
                Uri deeplinkUri = CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode);
                CommonWebViewDeepLinkManager.startDeepLink(deeplinkUri);
            }
            return true;
        }
        else if(url.contains(RUN_URL)) {
            Log.d(TAG, "RUN WINDOW");

            String gameCode = url.substring(RUN_URL.length(), url.length());

            String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
            DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
            return true;
        }
        else if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
            Log.d(TAG, "showViewListener. onRewarded");

            if (uiViewListener != null) {
                uiViewListener.onRewarded();
            }

            int findIndex = url.indexOf(ACTION_STRING);
            if (findIndex > -1) {
                url = url.substring(findIndex + ACTION_STRING.length());
                Log.d("shouldOverrideUrlLoading - substring", url);
                webView.loadUrl(url);
            }
            return true;
        }
        // No branch matched, so the WebView loads the URL normally.
        return false;
    }

    /**
     * The progress value is reset to 0 on both show and hide, so each load starts the bar from
     * empty.
     */
    private void setProgressBar(int visibility) {
        if (configuration != null && configuration.isUseProgressBar()) {
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(visibility);
            }
        }
    }

    /**
     * Each button is enabled exactly when the history allows that move, so a null webView disables
     * both. Buttons turned off in the controller bar configuration are left untouched.
     */
    private void setBackForward(WebView webView) {
        if (configuration != null && configuration.isUseControllerBar()) {
            if (configuration.getControllerBarConfiguration().isUseBack() &&
                    backButton != null) {
                if(webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }
            }
            if (configuration.getControllerBarConfiguration().isUseForward() &&
                    forwardButton != null) {
                if(webView != null && webView.canGoForward()) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * The floating back button is used only when the controller bar is off, and shows only while
     * there is history to go back to.
     */
    private void setFloatingBack(WebView webView) {
        if (configuration != null && !configuration.isUseControllerBar()) {
            if (configuration.isUseFloatingBackButton() && floatingBackButton != null) {
                if(webView != null && webView.canGoBack()) {
                    floatingBackButton.setVisibility(View.VISIBLE);
                } else {
                    floatingBackButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Refresh and stop share one slot: after a load, refresh shows and stop hides. Both buttons
     * must exist or neither changes.
     */
    private void setRefresh() {
        if (configuration != null && configuration.isUseControllerBar() &&
                configuration.getControllerBarConfiguration().isUseRefresh() &&
                refreshButton != null &&
                stopButton != null) {
            refreshButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
    }

    /**
     * The reverse of setRefresh, called when a load starts.
     */
    private void setStop() {
        if (configuration != null && configuration.isUseControllerBar()) {
            if (configuration.getControllerBarConfiguration().isUseRefresh() &&
                    refreshButton != null &&
                    stopButton != null) {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All four views must be present; otherwise it only logs, and the screen keeps whatever
     * visibility it had.
     */
    private void setErrorView(WebView webView) {
        if (webViewFrame == null) {
            Log.w(TAG, "webViewFrame is null");
        } else if (webView == null) {
            Log.w(TAG, "webView is null");
        } else if (errorView == null) {
            Log.w(TAG, "errorView is null");
        } else if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
        } else {
            // On error the frame, web view and title are hidden, the error view is shown, and any
            // further loading is stopped. A later successful load restores all four views.
            if (isError) {
                webViewFrame.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                webView.stopLoading();
            } else {
                webViewFrame.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        }
    }

}
