/*
 * Hosts a web page in a dialog whose look comes from an optional CommonWebViewConfiguration:
 * dimmed or plain layout, whether to load the URL, and immersive mode. The constructor styles the
 * window and records the activity's system UI flags; onCreate builds the web view and hidden
 * full-screen frame, lets initViews inflate the layout and attach the clients, and only then loads
 * the URL. The owner forwards resume, pause and configuration changes, which rebuild the layout
 * around the same web view and clients. Closing notifies the listener, and dismiss blanks and
 * drops the web view.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.util.Utils;

import java.util.Locale;

/**
 * The web view dialog of CommonWebView: the layout's title bar, controller, progress bar and close button
 * (CommonWebViewLayout) around a web view driven by CommonWebViewClient and CommonWebChromeClient.
 */
public class CommonWebViewDialog extends Dialog {
    private static final String TAG = CommonWebViewDialog.class.getName();

    private Activity activity;
    private String url;
    private CommonWebViewConfiguration configuration;
    private UIView.UIViewListener uiViewListener;

    // 시스템 belowBar 를 숨기고 전체화면을 사용하는 경우 hasWindowFocus 에 따라 systemUiVisibility 를 원본 값으로 설정하기 위해 저장함
    private int systemUiVisibility;

    // R , string 등의 id를 얻기 위해 사용함
    private Context resourceContext;

    private WebView webView;
    private FrameLayout fullScreenView;
    private CommonWebViewLayout layout;
    private CommonWebViewClient webViewClient;
    private CommonWebChromeClient webChromeClient;

    public CommonWebViewDialog(Activity activity, int theme, String url, CommonWebViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        super(activity, theme);

        Window window = getWindow();
        if (window != null) {
            // 타이틀바 제거
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 다이얼로그 전체 영역 dim 처리
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            // ADJUST_NOTHING keeps the dialog's layout size fixed when the soft keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            // 단말의 기본 systemUiVisibility 를 저장함
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            // Copying the activity's flags onto the dialog window makes the dialog start with the
            // same bars shown or hidden as the activity beneath it.
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
        this.uiViewListener = uiViewListener;

        Log.d(TAG, "CommonWebViewDialog params\nurl : " + url + "\nactivity : " + activity + "\nlistener : " + uiViewListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // Set in onCreate, before any content view or web view exists, so they are created on
            // a hardware-accelerated window.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        resourceContext = activity.getBaseContext();
        createWebView();
        initViews();
        // A null configuration still loads the URL; with useLocalData set, nothing is loaded here
        // and the web view stays empty.
        if (webView != null && (configuration == null || !configuration.isUseLocalData())) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // 1. 전체화면 뷰가 표시중인 경우 > 전체화면 뷰 닫기
        // 2. webView에서 history goBack 이 가능한 경우 > goBack
        // 3. 그 외 > 다이얼로그 닫기
        if (fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            if (webChromeClient != null) {
                webChromeClient.onHideCustomView();
            }
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    @Override
    public void dismiss() {
        // 다이얼로그 종료시 웹뷰를 비움
        if (webView != null) {
            // Loading about:blank stops the current page before the references are dropped;
            // afterwards onResume and onPause do nothing, because webView is null.
            webView.loadUrl("about:blank");
        }
        webView = null;
        fullScreenView = null;
        super.dismiss();
    }

    public void close() {
        if (uiViewListener != null) {
            // The listener hears onClosed before the dialog goes away; calling dismiss directly
            // skips this notification.
            uiViewListener.onClosed();
        }
        dismiss();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Forwarded by the owner; after dismiss this does nothing, because webView has been cleared.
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
     * Only the layout is rebuilt; initViews finds the clients already created and just passes them
     * the new layout.
     */
    public void onConfigurationChanged() {
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        if (!hasFocus || window == null) {
            return;
        }

        // Runs each time the dialog regains focus, so the chosen mode is applied again after the
        // system changes the bars; NONE restores the flags saved in the constructor, USE sets
        // sticky immersive flags again, and NOT_USE leaves the window as it is.
        CommonWebViewConfiguration.ImmersiveMode mode = configuration == null ? CommonWebViewConfiguration.ImmersiveMode.NONE : configuration.getUseImmersiveSticky();
        if (mode == CommonWebViewConfiguration.ImmersiveMode.NONE) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else if (mode == CommonWebViewConfiguration.ImmersiveMode.USE) {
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
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // API 21 미만에서만 multiple windows 를 지원함
        webSettings.setSupportMultipleWindows(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);

        // The system user agent gets " CommonWebView/" plus the VERSION constant appended, and
        // Locale.ENGLISH keeps that formatting independent of the device locale.
        String userAgent = webSettings.getUserAgentString() + String.format(Locale.ENGLISH, " CommonWebView/%s", CommonWebView.VERSION);
        Log.i(TAG, "UserAgent: " + userAgent);
        webSettings.setUserAgentString(userAgent);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        fullScreenView = new FrameLayout(activity);
        fullScreenView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
    }

    /**
     * 레이아웃을 초기화한다. (설정 변경시 다시 불러 클라이언트에 새 레이아웃을 넘긴다)
     */
    private void initViews() {
        // The dimmed layout is used only when a configuration exists and asks for dim; a null
        // configuration gets the plain one.
        if (configuration != null && configuration.isUseDim()) {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_common_webview_dimmed"));
        } else {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_common_webview"));
        }

        // A new layout object wraps the same webView and fullScreenView each time, which is why
        // this method can be called again after a configuration change.
        layout = new CommonWebViewLayout(activity, resourceContext, this, webView, fullScreenView, configuration);

        // The clients are created once, on the first call; later calls only point them at the new
        // layout, so the clients and their listener stay attached to the web view across
        // relayouts.
        if (webViewClient == null) {
            webViewClient = new CommonWebViewClient(activity, layout, configuration, uiViewListener);
            webChromeClient = new CommonWebChromeClient(activity, layout, uiViewListener);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
        } else {
            webViewClient.setLayout(layout);
            webChromeClient.setLayout(layout);
        }
    }
}
