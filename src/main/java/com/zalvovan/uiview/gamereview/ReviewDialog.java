package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewViewConfiguration;
import com.zalvovan.util.Utils;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 의견 보내기(고객센터 리뷰 작성) 웹 페이지 다이얼로그.
 * 페이지가 리뷰 작성을 알리면(nm<gameCode>://nmwebview/reward) 보상을 등록하고 닫는다.
 */
public class ReviewDialog extends Dialog {
    private static final String TAG = ReviewDialog.class.getName();

    private Activity activity;
    private String url;
    private GameReviewViewConfiguration configuration;
    private UIView.UIViewListener listener;
    private int systemUiVisibility;

    private WebView webView;
    private FrameLayout webViewFrame;
    private TextView titleTextView;
    private View errorView;
    private ProgressBar progressBar;
    private boolean isError = false;

    private boolean isSendReview = false;
    private boolean isClickDeepLink = false;

    public ReviewDialog(Activity activity, int themeId, String url, GameReviewViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, themeId);

        Window window = getWindow();
        if (window != null) {
            // Features must be requested before any content is set; onCreate's setContentView
            // comes later, so this has to stay in the constructor.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            // Copies the activity's system UI flags so the dialog does not bring back bars the
            // game has hidden.
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
        this.listener = listener;
    }

    /**
     * Read by the owner to learn whether the reward was registered.
     */
    public boolean getIsSendReview() {
        return isSendReview;
    }

    public boolean getIsClickDeepLink() {
        return isClickDeepLink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        createWebView();
        initViews();
        // The URL is loaded after initViews, once the WebView has been placed in the layout.
        webView.loadUrl(url);
    }

    /**
     * Dialog gets no lifecycle callbacks, so the owner must forward resume and pause.
     */
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Rebuilds the layout, for example after rotation, keeping the same WebView.
     */
    public void onConfigurationChanged() {
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first and closes the dialog only when there is no
        // history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        if (webView != null) {
            // Navigates to a blank page so the current page stops running after the dialog closes.
            webView.loadUrl("about:blank");
        }
        super.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        if (!hasFocus || window == null) {
            return;
        }

        // A null configuration counts as NONE, which restores the flags captured in the
        // constructor. These are applied again on every focus gain.
        GameReviewViewConfiguration.ImmersiveMode mode = configuration == null ? GameReviewViewConfiguration.ImmersiveMode.NONE : configuration.getUseImmersiveSticky();
        if (mode == GameReviewViewConfiguration.ImmersiveMode.NONE) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else if (mode == GameReviewViewConfiguration.ImmersiveMode.USE) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void createWebView() {
        webView = new WebView(activity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The suffix lets the page tell that it is running inside this dialog.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " GameReview/" + GameReview.VERSION);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new ReviewWebViewClient());
        webView.setWebChromeClient(new ReviewWebChromeClient());
    }

    private View find(String name) {
        return findViewById(Utils.getViewId(activity.getApplicationContext(), name));
    }

    private void initViews() {
        boolean useDim = configuration != null && configuration.isUseDim();
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), useDim ? "nm_gamereview_opinion_dimmed_view" : "nm_gamereview_opinion_view"));

        find("nm_gamereview_opinion_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                dismiss();
            }
        });

        find("nm_gamereview_opinion_titlebar").setVisibility(configuration == null || configuration.isUseTitleBar() ? View.VISIBLE : View.GONE);
        titleTextView = (TextView) find("nm_gamereview_opinion_title");

        int strokeColor;
        try {
            // An unparseable color string makes parseColor throw, so the default yellow is used
            // instead.
            strokeColor = Color.parseColor(configuration == null ? "#FFCC00" : configuration.getStrokeColor());
        } catch (IllegalArgumentException e) {
            strokeColor = Color.parseColor("#FFCC00");
        }
        find("nm_gamereview_opinion_title_stroke_view").setBackgroundColor(strokeColor);
        if (useDim) {
            // The dimmed layout's stroke view must have a GradientDrawable background. The border
            // is 6 dp wide.
            GradientDrawable drawable = (GradientDrawable) find("nm_gamereview_opinion_dimmed_stroke_view").getBackground();
            if (drawable != null) {
                drawable.setStroke(Utils.dpToPixel(6, getContext()), strokeColor);
            }
        }

        errorView = find("nm_gamereview_opinion_error_layout");
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        // isError is kept across layout rebuilds, so a rebuilt layout still shows the error state.
        errorView.setVisibility(isError ? View.VISIBLE : View.GONE);

        webViewFrame = (FrameLayout) find("nm_gamereview_opinion_webview");
        // initViews runs again on configuration change and replaces the content view, so the same
        // WebView is moved to the new frame and keeps its page. addView throws if the view still
        // has a parent.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // Index 0 keeps the page underneath any other children of the frame.
        webViewFrame.addView(webView, 0);

        progressBar = (ProgressBar) find("nm_gamereview_opinion_progressbar");
        // A rebuilt layout hides the bar until the next onPageStarted shows it.
        progressBar.setVisibility(View.GONE);
    }

    // 리뷰 작성 완료 : 보상을 등록하고 닫는다
    private void sendReview() {
        SessionImpl session = SessionImpl.getInstance();
        GameReviewNetwork.requestRewardGoodReview(session.getUrl("reviewInfoUrl"), session.getPlayerID(), session.getGameToken(),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String body) {
                        Log.d(TAG, "requestRewardGoodReview response : " + body);
                        // Stays -1 on HTTP failure, a non-JSON body or a missing field. Only 0
                        // counts as a reward.
                        int errorCode = -1;
                        if (result.isSuccess()) {
                            try {
                                errorCode = new JSONObject(body).optInt("errorCode", -1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (errorCode == 0) {
                            // Set before dismiss() so code run on dismiss sees the reward through
                            // getIsSendReview().
                            isSendReview = true;
                            if (listener != null) {
                                listener.onRewarded();
                            }
                        } else {
                            Log.w(TAG, "reward fail : " + result + ", " + body);
                        }
                        // The dialog closes whether or not the reward succeeded.
                        dismiss();
                    }
                });
    }

    /**
     * Returns true when the URL is handled here and the WebView must not load it. Returns false to
     * let the WebView load it. Any URL with the review deep link scheme is handled here, even with
     * an empty host or an unknown path.
     */
    private boolean checkUrlLoading(WebView view, String url) {
        Log.v(TAG, "checkUrlLoading : " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }

        if (scheme.equalsIgnoreCase(GameReviewDeepLinkManager.getScheme())) {
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
            } else if (host.equalsIgnoreCase("nmwebview")) {
                if ("/reward".equals(uri.getPath())) {
                    sendReview();
                } else {
                    Log.w(TAG, "undefined path.");
                }
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                GameReviewDeepLinkManager.startDeepLink(uri);
                dismiss();
            } else {
                // 다른 화면을 여는 딥링크 : 그 화면이 리뷰 화면을 닫고(close) 닫힐 때 호출(callback)한다
                isClickDeepLink = true;
                Uri deepLink = GameReviewDeepLinkManager.appendClose(url);
                String callback = GameReview.getInstance().getCallback();
                // When no callback is set, the deep link gets "review" as its callback.
                deepLink = GameReviewDeepLinkManager.appendCallback(deepLink.toString(), TextUtils.isEmpty(callback) ? "review" : callback);
                GameReviewDeepLinkManager.startDeepLink(deepLink);
            }
            return true;
        }

        if (scheme.equalsIgnoreCase("intent") || scheme.equalsIgnoreCase("market")) {
            try {
                Intent intent = scheme.equalsIgnoreCase("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clear any explicit component or selector named in the page's intent: URI, so the
                // intent resolves only by action, data and the BROWSABLE category.
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // intent and market URLs are handled here even when parsing or launching fails, so the
            // WebView never loads them as a page.
            return true;
        }

        return false;
    }

    private class ReviewWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            // The error flag is reset for each new load. onReceivedError sets it, and
            // onPageFinished then swaps the frame for the error view.
            isError = false;
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            return checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            webViewFrame.setVisibility(isError ? View.GONE : View.VISIBLE);
            errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
            super.onPageFinished(view, url);
        }
    }

    private class ReviewWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is updated only while the bar is visible, so late callbacks after
            // onPageFinished are ignored.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.v(TAG, "onReceivedTitle. title: " + title);
            // URL 문자열을 타이틀에 설정하지 않도록 함.
            if (TextUtils.isEmpty(title) || title.contains("://") || title.length() > 50) {
                title = "";
            }
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }
    }
}
