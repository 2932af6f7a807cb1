/*
 * Shows a dialog holding a WebView that loads one URL, lets that page drive the app through
 * custom-scheme URLs, and reports the results to a Listener, such as a purchase limit level and
 * expiry. The constructor stores the activity, URL and a default view configuration, and onCreate
 * then builds the WebView, aligns the resource locale, inflates the layout and loads the URL, in
 * that order. Each init method finds one part of the layout by name, and when run again through
 * onConfigurationChanged it copies visibility and enabled state from the view it replaces. The two
 * inner clients share the isError flag and the stored views: page start and finish drive the
 * progress bar, navigation buttons and error view. Every navigation the WebView asks about, and
 * every popup window, is first offered to checkUrlLoading, which returns true when the WebView
 * must not load the URL itself.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyLimitDialog extends Dialog {
    private static final String TAG = BuyLimitDialog.class.getName();

    /**
     * Host activity; it is the context for the WebView and alert dialogs, the source of resources
     * and locale, and the starter of every external intent.
     */
    private Activity activity;
    private String buyLimitUrl;
    private Listener listener;
    private WebView webView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private BuyLimitViewConfiguration configuration;
    /**
     * Cleared by onPageStarted and shouldOverrideUrlLoading and set by onReceivedError;
     * onPageFinished reads it to choose between the WebView and the error view, and
     * onReceivedTitle reads it to show the error title.
     */
    private boolean isError = false;
    /**
     * Context used only for string lookups; it stays null when modifyResourcesLocale returns
     * early, and the error and not-show-today texts then keep what the layout defines.
     */
    private Context resourceContext;
    /**
     * The activity's system UI flags as read in the constructor; they are applied to the dialog's
     * decor view at construction and again each time the dialog regains focus.
     */
    private int systemUiVisibility;
    /**
     * Random UUID without hyphens, upper-cased with an English locale so the result does not
     * depend on the device language: "123e4567-e89b-12d3-a456-426614174000" becomes
     * "123E4567E89B12D3A456426614174000". It is passed with every /purchase deep link from this
     * dialog instance.
     */
    private String trackingId;

    /**
     * Views from the most recently inflated layout. Each init method reads the old reference to
     * carry its state into the new view before replacing it, and the web clients update these
     * references during loading.
     */
    private TextView titleTextView;
    private ProgressBar progressBar;
    private Button floatingBackButton;
    private FrameLayout fullScreenView;
    private FrameLayout webViewView;
    private View errorView;
    private Button closeButton;
    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;
    private RelativeLayout notShowToday;
    private LinearLayout titlebarLayout;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;

    /**
     * The theme is handed straight to Dialog; the URL is not loaded here, only in onCreate.
     */
    public BuyLimitDialog(Activity activity, String url,
                          int theme, Listener listener) {
        super(activity, theme);

        // Window features must be requested before any content is set, so this runs in the
        // constructor rather than in onCreate.
        Window window = this.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The window background is a ColorDrawable parsed from a fixed string; the dimmed
            // layout variant draws on top of it.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));

            // The window is neither resized nor panned when the soft keyboard appears, so the
            // WebView layout keeps its size while a page input has focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.activity = activity;
        this.buyLimitUrl = url;
        this.listener = listener;
        // Default configuration from the builder; nothing else in this class replaces it, so each
        // configuration check below uses these builder defaults.
        this.configuration = new BuyLimitViewConfiguration.Builder().build();

        // Activity의 systemUiVisibility 값을 다이얼로그에도 적용
        this.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Applying the activity's flags at once keeps the dialog from showing system bars that the
        // activity has hidden.
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(this.systemUiVisibility);
        }
        // '-' 제거한 대문자 UUID 사용
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * Order matters: the WebView must exist before initViews attaches it, the locale and
     * resourceContext must be ready before initErrorView and initNotShowToday read strings, and
     * the URL is loaded last, after the progress bar and buttons are found, so the first page
     * callbacks can update them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        if (window != null) {
            // Hardware acceleration is set on the window before any view is inflated into it.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        createWebView();

        modifyResourcesLocale();

        initViews();

        // createWebView always assigns webView, so this check matters only if creation throws.
        if (webView != null) {
            webView.loadUrl(buyLimitUrl);
        }
    }

    /**
     * Not a framework callback, so the owner must call it. It re-inflates the layout and rebuilds
     * every view reference; the existing WebView is moved into the new layout, so the page is kept
     * and not reloaded.
     */
    public void onConfigurationChanged() {
        initViews();
    }

    /**
     * Dialog has no onResume, so the owner must forward its own lifecycle here; the WebView then
     * resumes the work that onPause stopped.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (this.webView != null) {
                this.webView.onResume();
            }
        }
    }

    /**
     * Called by the owner as well; WebView.onPause pauses the page's processing while the dialog
     * is in the background.
     */
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (this.webView != null) {
                this.webView.onPause();
            }
        }
    }

    /**
     * Overrides the Window callback. Each time focus returns, the flags read in the constructor
     * are applied again, so the UI state stays the same after an alert or the keyboard has taken
     * focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(this.systemUiVisibility);
                }
            }
        }
    }

    /**
     * Back is handled in three steps: a fullscreen custom view is closed first, then the WebView
     * goes back one history entry, and only with no history left does the dialog itself close.
     */
    @Override
    public void onBackPressed() {
        if (this.fullScreenView != null && this.fullScreenView.getVisibility() == View.VISIBLE) {
            if (this.webChromeClient != null) {
                this.webChromeClient.onHideCustomView();
            }
        } else {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                // 백버튼 혹은 닫기 버튼에 상관없이 사용자가 WebView를 닫았다는 의미이다
                Log.d(TAG, "View closed");

                // Base Dialog back handling closes the dialog; the listener is not notified on
                // this path.
                super.onBackPressed();
            }
        }
    }

    // WebView에 대한 기본적인 설정들을 진행하고 WebVieClient와 WebChromeClient도 저장해둔다.
    // (onPageStarted, shouldOverrideUrlLoading, onReceivedError, onPageFinished, onProgressChanged... 등 처리)
    private void createWebView() {
        // Built with the activity context, not the application context, so popups and JavaScript
        // dialogs can attach to the activity.
        this.webView = new WebView(this.activity);

        LinearLayout.LayoutParams webViewParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(webViewParams);

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Below Lollipop the page may open windows through onCreateWindow; from Lollipop on,
        // multiple windows are turned off, and onCreateWindow is then not consulted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setSupportMultipleWindows(true);
        } else {
            webSettings.setSupportMultipleWindows(false);
        }
        // A fixed zoom of 100 percent keeps page text from scaling with the system font size
        // setting.
        webSettings.setTextZoom(100);

        // The user agent becomes the default string followed by " CommonWebView/" plus the version
        // from TosDataManager and " TermsOfService/2.2.0.4200.5", so the served page can tell this
        // dialog apart from a plain browser.
        String cwvVersion = TosDataManager.getCommonWebViewVersion(this.activity.
                                                    getApplicationContext());
        String userAgent = webSettings.getUserAgentString() +
                " CommonWebView/" + cwvVersion +
                " TermsOfService/2.2.0.4200.5";
        Log.i(TAG, "UserAgent: " + userAgent);
        webSettings.setUserAgentString(userAgent);

        webSettings.setDomStorageEnabled(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Both clients are kept in fields so that onBackPressed can call onHideCustomView on the
        // same chrome client that holds the custom view state.
        this.webViewClient = new BuyLimitWebViewClient();
        this.webChromeClient = new BuyLimitWebChromeClient();

        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.webChromeClient);

        // Holder for HTML5 fullscreen content; it starts hidden and is attached to the layout only
        // in initWebView.
        this.fullScreenView = new FrameLayout(this.activity);
        FrameLayout.LayoutParams frameParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        this.fullScreenView.setLayoutParams(frameParams);
        this.fullScreenView.setBackgroundColor(Color.BLACK);
        this.fullScreenView.setVisibility(View.GONE);
    }

    // 기본 Locale과 Configuration의 Locale이 다르면 Resources를 갱신하고
    // 문자열 조회에 사용할 Context를 준비한다.
    @SuppressWarnings("deprecation")
    private void modifyResourcesLocale() {
        // Compares the JVM default locale with the first locale of the application resources, and
        // when they differ writes the default locale into that configuration. Either way it
        // prepares resourceContext for string lookups.
        Locale locale = Locale.getDefault();
        if (locale == null) {
            Log.w(TAG, "Locale.getDefault() is null");
            return ;
        }

        // This local configuration is the Android resource Configuration and shadows the
        // view-configuration field of the same name for the rest of the method.
        Resources appResources = this.activity.getApplicationContext().getResources();
        Configuration configuration = appResources.getConfiguration();
        if (configuration == null) {
            Log.w(TAG, "android.content.res.Configuration is null");
            return ;
        }

        // From API 24 the first entry of the locale list counts as the system locale, and an empty
        // list leaves it null; older versions read the single deprecated locale field.
        Locale systemLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            if (localeList.size() > 0) {
                systemLocale = localeList.get(0);
            }
        } else {
            systemLocale = configuration.locale;
        }

        String systemLocaleString = "";
        if (systemLocale != null) {
            systemLocaleString = systemLocale.toString();
        }
        Log.d(TAG, "Locale.getDefault(): " + locale.toString() +
                ", Configuration.locale: " + systemLocaleString);

        // Compared by string form: a default of "ko_KR" against a configuration of "en_US"
        // differs, so "ko_KR" is written in; when both are "ko_KR", nothing is updated.
        if (!locale.toString().equals(systemLocaleString)) {
            Log.d(TAG, "Set Default Locale.");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(locale));
            } else {
                configuration.locale = locale;
            }

            // The Configuration object was read from the application resources and is changed in
            // place; updateConfiguration then pushes it into the base context's resources using
            // the activity's display metrics.
            this.activity.getBaseContext().getResources().updateConfiguration(configuration,
                                                    this.activity.getResources().getDisplayMetrics());
        }
        // From API 25 a separate context is built from the configuration, so strings resolve in
        // the chosen locale even when updateConfiguration has no visible effect; on older versions
        // the base context is used directly.
        this.resourceContext = this.activity.getBaseContext();
        if (Build.VERSION.SDK_INT >= 25) {
            this.resourceContext =
                    this.activity.getBaseContext().createConfigurationContext(configuration);
        }
    }

    /**
     * setContentView replaces the whole view tree, so every init method below must look up its
     * views again. When a lookup fails, an init method logs and returns, and only that method's
     * remaining work is skipped.
     */
    private void initViews() {
        if (this.configuration != null && this.configuration.isUseDim()) {
            this.setContentView(Utils.getResourceId(this.activity.getApplicationContext(),
                    "layout", "nm_tos_buy_limit_dimmed"));
        } else {
            this.setContentView(Utils.getResourceId(this.activity.getApplicationContext(),
                    "layout", "nm_tos_buy_limit"));
        }

        // The calls are independent of each other, but they read the state left by earlier runs in
        // the view fields, so each must store its new view after copying the old one's state.
        initCloseButton();
        initTitleBar();
        initStroke();
        initErrorView();
        initWebView();
        initFloatingBack();
        initController();
        initProgressBar();
        initNotShowToday();
    }

    /**
     * Only a click listener is attached here; the close button's state is not carried across
     * re-inflation.
     */
    private void initCloseButton() {
        this.closeButton = (Button) this.findViewById(Utils.getResourceId(
                this.activity.getApplicationContext(), "id", "nm_tos_close"));
        if (this.closeButton == null) {
            Log.w(TAG, "nm_tos_close is not found.");
            return;
        }

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // Loading a blank page first stops any script or media still running in the
                    // page before the dialog goes away.
                    webView.loadUrl("about:blank");
                }

                // 백버튼 혹은 닫기 버튼에 상관없이 사용자가 WebView를 닫았다는 의미이다
                Log.d(TAG, "View closed");

                // Calls Dialog's own back handling directly, skipping this class's override, so a
                // click always closes the dialog even when the WebView has history.
                BuyLimitDialog.super.onBackPressed();
            }
        });
    }

    /**
     * The title bar is shown or hidden according to the configuration. After re-inflation, the
     * previous bar's visibility and the previous title text take priority over the configuration.
     */
    private void initTitleBar() {
        LinearLayout titleBar = (LinearLayout) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_titlebar"));
        if (titleBar == null) {
            Log.w(TAG, "nm_tos_titlebar is not found.");
            return;
        }

        TextView title = (TextView) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_title"));
        if (title == null) {
            Log.w(TAG, "nm_tos_title is not found.");
            return;
        }

        // Both lookups above must succeed before any visibility is set, so a layout without a
        // title TextView leaves the bar as the layout defines it.
        if (this.configuration != null && this.configuration.isUseTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        if (this.titlebarLayout != null) {
            titleBar.setVisibility(this.titlebarLayout.getVisibility());
        }
        this.titlebarLayout = titleBar;

        // The page title arrives only through onReceivedTitle, so without this copy a re-inflated
        // title bar would show the layout's default text until the next page load.
        if (this.titleTextView != null) {
            title.setText(this.titleTextView.getText());
        }
        this.titleTextView = title;
    }

    /**
     * Colors the line under the title from the configured stroke color. An empty, unparsable or
     * unknown color falls back to the built-in default string.
     */
    private void initStroke() {
        String strokeColor = null;
        if (this.configuration != null) {
            strokeColor = this.configuration.getStrokeColor();
        }

        // config 값이 없으면 페이지타이틀바 선 색상에 기본값을 넣어준다
        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        View titleStroke = this.findViewById(Utils.getViewId(this.activity.getApplicationContext(),
                "nm_tos_title_stroke_view"));
        if (titleStroke == null) {
            Log.w(TAG, "nm_tos_stroke_view is not found.");
            return;
        }
        // Color.parseColor throws IllegalArgumentException for input it cannot read, and
        // NumberFormatException is a subclass of it; both branches apply the same fallback.
        try {
            titleStroke.setBackgroundColor(Color.parseColor(strokeColor));
        } catch (NumberFormatException nfe) {
            titleStroke.setBackgroundColor(Color.parseColor("#FFCC00"));
        } catch (IllegalArgumentException ie) {
            titleStroke.setBackgroundColor(Color.parseColor("#FFCC00"));
        }

        // In the dimmed layout the outer frame also gets a 6 dp border, converted to pixels by
        // Utils.dpToPixel, in the same color.
        if (this.configuration != null && this.configuration.isUseDim()) {
            View dimmedStrokeView = this.findViewById(
                    Utils.getViewId(this.activity.getApplicationContext(),
                            "nm_tos_dimmed_stroke_view"));
            if (dimmedStrokeView == null) {
                Log.w(TAG, "nm_tos_dimmed_stroke_view is not found.");
                return;
            }

            int dpValue = Utils.dpToPixel(6f, this.getContext());
            // The frame's background must be a GradientDrawable for setStroke; changing it in
            // place alters the drawable that the view already shows.
            GradientDrawable drawable = (GradientDrawable) dimmedStrokeView.getBackground();
            if (drawable != null) {
                try {
                    drawable.setStroke(dpValue, Color.parseColor(strokeColor));
                } catch (NumberFormatException nfe) {
                    drawable.setStroke(dpValue, Color.parseColor("#FFCC00"));
                } catch (IllegalArgumentException ie) {
                    drawable.setStroke(dpValue, Color.parseColor("#FFCC00"));
                }
            }
        }
    }

    /**
     * The error layout's text is localized, and a tap on the layout reloads the page. After
     * re-inflation it takes over the previous error view's visibility and enabled state, so an
     * error screen stays up.
     */
    private void initErrorView() {
        View errorView = this.findViewById(Utils.getViewId(this.activity.getApplicationContext(),
                "nm_tos_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_tos_error_layout is not found.");
            return;
        }

        ViewGroup linearViewGroup = (ViewGroup) errorView;
        // The retry text is taken to be the second child (index 1) and is replaced only when that
        // child is a TextView and the localized string is non-empty.
        if (linearViewGroup.getChildCount() >= 2) {
            View retryView = linearViewGroup.getChildAt(1);
            if (retryView != null && retryView instanceof TextView && this.resourceContext != null) {
                try {
                    String retryTitle = this.resourceContext.getString(
                            Utils.getStringId(this.resourceContext,
                                    "nm_uiview_network_error"));
                    if (!TextUtils.isEmpty(retryTitle)) {
                        ((TextView) retryView).setText(retryTitle);
                    }
                } catch (Resources.NotFoundException rnfe) {
                    rnfe.printStackTrace();
                }
            }
        }

        // reload runs onPageStarted, which clears isError; if the load succeeds, onPageFinished
        // then hides this view and shows the WebView again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");

                if (webView != null) {
                    webView.reload();
                }
            }
        });

        if (this.errorView != null) {
            errorView.setVisibility(this.errorView.getVisibility());
            errorView.setEnabled(this.errorView.isEnabled());
        }
        this.errorView = errorView;
    }

    /**
     * Moves the single long-lived WebView and the fullscreen holder into the newly inflated
     * containers, so the page and its history survive re-inflation.
     */
    private void initWebView() {
        FrameLayout webViewFrameLayout = (FrameLayout) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_webview"));
        if (webViewFrameLayout == null) {
            Log.w(TAG, "nm_tos_webview is not found.");
            return;
        }
        if (this.webView != null) {
            // A view can have only one parent, so it is detached from the container of the
            // previous layout first; adding it while still attached would throw
            // IllegalStateException.
            if (this.webView.getParent() != null) {
                ((FrameLayout)this.webView.getParent()).removeView(this.webView);
            }
            // Inserted at index 0, so anything the layout already placed in this frame is drawn
            // above the WebView.
            webViewFrameLayout.addView(this.webView, 0);
        }

        FrameLayout fullScreenFrameLayout = (FrameLayout) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_frame"));
        if (fullScreenFrameLayout == null) {
            Log.w(TAG, "nm_tos_frame is not found.");
            return;
        }
        if (this.fullScreenView != null) {
            if (this.fullScreenView.getParent() != null) {
                ((FrameLayout)this.fullScreenView.getParent()).removeView(this.fullScreenView);
            }
            // Appended last to nm_tos_frame, so when visible the fullscreen holder covers the
            // other children of that frame.
            fullScreenFrameLayout.addView(this.fullScreenView);
        }

        // Carries over hidden or disabled state that setErrorView set on the previous container,
        // for example during a network error.
        if (this.webViewView != null) {
            webViewFrameLayout.setVisibility(this.webViewView.getVisibility());
            webViewFrameLayout.setEnabled(this.webViewView.isEnabled());
        }
        this.webViewView = webViewFrameLayout;
    }

    /**
     * The floating back button walks back through the WebView history. It is shown only while
     * there is history and the configuration enables it, unless an earlier layout's button state
     * overrides that.
     */
    private void initFloatingBack() {
        Button floatingBackButton = (Button) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_floating_back"));
        if (floatingBackButton == null) {
            Log.w(TAG, "floatingBackButton is not found.");
            return;
        }
        floatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"User Click : floatingBackButton");

                if (BuyLimitDialog.this.webView != null &&
                        BuyLimitDialog.this.webView.canGoBack()) {
                    BuyLimitDialog.this.webView.goBack();
                }
            }
        });

        // 오늘 그만 보기 영역이 있으면 뒤로가기 버튼 하단 여백 조정
        if (this.configuration != null && !this.configuration.isUseDim() &&
                this.configuration.isUseNotShowToday()) {
            // The cast requires the button's parent to be a LinearLayout. The margin is in raw
            // pixels, not dp, and is applied only in the non-dimmed layout with the not-show-today
            // row.
            LinearLayout.LayoutParams param =
                    (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
            param.bottomMargin = 16;
            floatingBackButton.setLayoutParams(param);
        }


        // canGoBack is read here once; afterwards setFloatingBack in the web client keeps the
        // visibility current on each page start and finish.
        if (this.configuration != null && this.configuration.isUseFloatingBackButton()) {
            if (this.webView != null && this.webView.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            } else {
                floatingBackButton.setVisibility(View.GONE);
            }
        }

        // The previous button's state wins over the configuration check above, so after a
        // configuration change the button stays as the user last saw it.
        if (this.floatingBackButton != null) {
            floatingBackButton.setVisibility(this.floatingBackButton.getVisibility());
            floatingBackButton.setEnabled(this.floatingBackButton.isEnabled());
        }
        this.floatingBackButton = floatingBackButton;
    }

    /**
     * Wires the controller bar buttons and enables them according to the controller bar
     * configuration. The method returns at the first missing view, which leaves the later buttons
     * unwired and every stored controller field unchanged.
     */
    private void initController() {
        LinearLayout controllerLayout = (LinearLayout) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_controller"));
        if (controllerLayout == null) {
            Log.w(TAG, "nm_tos_controller is not found.");
            return;
        }

        ImageButton backPressedButton = (ImageButton) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_backpressed"));
        if (backPressedButton == null) {
            Log.w(TAG, "nm_tos_backpressed is not found.");
            return;
        }
        // Back and forward only act when the WebView has history in that direction; their enabled
        // state is kept current by setBackForward.
        backPressedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"User Click : backPressedButton");

                if (BuyLimitDialog.this.webView != null &&
                        BuyLimitDialog.this.webView.canGoBack()) {
                    BuyLimitDialog.this.webView.goBack();
                }
            }
        });

        ImageButton forwardButton = (ImageButton) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_forward"));
        if (forwardButton == null) {
            Log.w(TAG, "nm_tos_forward is not found.");
            return;
        }
        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"User Click : forwardButton");

                if (BuyLimitDialog.this.webView != null &&
                        BuyLimitDialog.this.webView.canGoForward()) {
                    BuyLimitDialog.this.webView.goForward();
                }
            }
        });

        ImageButton refreshButton = (ImageButton) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_refresh"));
        if (refreshButton == null) {
            Log.w(TAG, "nm_tos_refresh is not found.");
            return;
        }
        // Refresh and stop share one slot: reloading swaps in the stop button, and setRefresh
        // swaps them back when the page finishes.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"User Click : refreshButton");

                if (BuyLimitDialog.this.webView != null) {
                    BuyLimitDialog.this.webView.reload();

                    if (BuyLimitDialog.this.refreshButton != null) {
                        BuyLimitDialog.this.refreshButton.setVisibility(View.GONE);
                    }

                    if (BuyLimitDialog.this.stopButton != null) {
                        BuyLimitDialog.this.stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton stopButton = (ImageButton) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_stop"));
        if (stopButton == null) {
            Log.w(TAG, "nm_tos_stop is not found.");
            return;
        }
        // Stopping restores the refresh button at once, since onPageFinished may not follow a
        // stopped load.
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"User Click : stopButton");

                if (BuyLimitDialog.this.webView != null) {
                    BuyLimitDialog.this.webView.stopLoading();
                    if (BuyLimitDialog.this.stopButton != null) {
                        BuyLimitDialog.this.stopButton.setVisibility(View.GONE);
                    }

                    if (BuyLimitDialog.this.refreshButton != null) {
                        BuyLimitDialog.this.refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton browserButton = (ImageButton) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_browser"));
        if (browserButton == null) {
            Log.w(TAG, "nm_tos_browser is not found.");
            return;
        }
        // Opens the current URL in an external app chosen by the system; with no app that can view
        // it, the exception is only printed.
        browserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"User Click : browserButton");

                if (BuyLimitDialog.this.webView != null) {
                    String currentUrl = BuyLimitDialog.this.webView.getUrl();
                    if (!TextUtils.isEmpty(currentUrl)) {
                        try {
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                            BuyLimitDialog.this.activity.startActivity(viewIntent);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                }
            }
        });

        ImageButton shareButton = (ImageButton) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_share"));
        if (shareButton == null) {
            Log.w(TAG, "nm_tos_share is not found.");
            return;
        }
        // Shares the current URL as plain text through the system share sheet; nothing happens
        // while the URL is empty.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG,"User Click : shareButton");

                if (BuyLimitDialog.this.webView != null) {
                    String currentUrl = BuyLimitDialog.this.webView.getUrl();
                    if (!TextUtils.isEmpty(currentUrl)) {
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, currentUrl);
                            sendIntent.setType("text/plain");
                            BuyLimitDialog.this.activity.startActivity(sendIntent);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                }
            }
        });

        // Back, forward, browser and share are enabled or disabled directly by their flags; with
        // the bar turned off, only the layout is hidden and the button states are left alone.
        if (this.configuration != null && this.configuration.isUseControllerBar()) {
            controllerLayout.setVisibility(View.VISIBLE);

            if (this.configuration.getControllerBarConfiguration().isUseBack()) {
                backPressedButton.setEnabled(true);
            } else {
                backPressedButton.setEnabled(false);
            }

            if (this.configuration.getControllerBarConfiguration().isUseForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }

            // In both branches stop starts visible and refresh hidden, because a page load starts
            // right after onCreate; the refresh flag controls only whether the pair is enabled.
            if (this.configuration.getControllerBarConfiguration().isUseRefresh()) {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                refreshButton.setEnabled(true);
            } else {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                stopButton.setEnabled(false);
                refreshButton.setEnabled(false);
            }

            if (this.configuration.getControllerBarConfiguration().isUseBrowser()) {
                browserButton.setEnabled(true);
            } else {
                browserButton.setEnabled(false);
            }

            if (this.configuration.getControllerBarConfiguration().isUseShare()) {
                shareButton.setEnabled(true);
            } else {
                shareButton.setEnabled(false);
            }
        } else {
            controllerLayout.setVisibility(View.GONE);
        }

        // As in the other init methods, the previous layout's state wins, so navigation enablement
        // and the refresh/stop slot survive re-inflation.
        if (this.controllerLayout != null) {
            controllerLayout.setVisibility(this.controllerLayout.getVisibility());
            controllerLayout.setEnabled(this.controllerLayout.isEnabled());
        }
        this.controllerLayout = controllerLayout;

        if (this.backPressedButton != null) {
            backPressedButton.setVisibility(this.backPressedButton.getVisibility());
            backPressedButton.setEnabled(this.backPressedButton.isEnabled());
        }
        this.backPressedButton = backPressedButton;

        if (this.forwardButton != null) {
            forwardButton.setVisibility(this.forwardButton.getVisibility());
            forwardButton.setEnabled(this.forwardButton.isEnabled());
        }
        this.forwardButton = forwardButton;

        if (this.refreshButton != null) {
            refreshButton.setVisibility(this.refreshButton.getVisibility());
            refreshButton.setEnabled(this.refreshButton.isEnabled());
        }
        this.refreshButton = refreshButton;

        if (this.stopButton != null) {
            stopButton.setVisibility(this.stopButton.getVisibility());
            stopButton.setEnabled(this.stopButton.isEnabled());
        }
        this.stopButton = stopButton;

        if (this.browserButton != null) {
            browserButton.setVisibility(this.browserButton.getVisibility());
            browserButton.setEnabled(this.browserButton.isEnabled());
        }
        this.browserButton = browserButton;

        if (this.shareButton != null) {
            shareButton.setVisibility(this.shareButton.getVisibility());
            shareButton.setEnabled(this.shareButton.isEnabled());
        }
        this.shareButton = shareButton;
    }

    /**
     * The progress bar's visibility comes from the configuration, and onPageStarted,
     * onPageFinished and onProgressChanged keep it up to date.
     */
    private void initProgressBar() {
        ProgressBar progressBar = (ProgressBar) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_tos_progressbar is not found.");
            return;
        }

        if (this.configuration != null && this.configuration.isUseProgressBar()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // A bar that was visible mid-load stays visible in the new layout; the next
        // onProgressChanged or onPageFinished then updates it.
        if (this.progressBar != null) {
            progressBar.setVisibility(this.progressBar.getVisibility());
            progressBar.setEnabled(this.progressBar.isEnabled());
        }
        this.progressBar = progressBar;
    }

    // 오늘 하루동안 그만 열기
    private void initNotShowToday() {
        // Shows the row only when the configuration asks for it, then finds the checkbox and its
        // label and localizes the label. Unlike the other init methods, nothing is carried over
        // from the previous views, so the layout's own checked state applies after re-inflation.
        this.notShowToday = (RelativeLayout) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_not_show_today"));
        if (this.notShowToday == null) {
            Log.w(TAG, "nm_tos_not_show_today is not found.");
            return;
        }

        if (this.configuration != null && this.configuration.isUseNotShowToday()) {
            this.notShowToday.setVisibility(View.VISIBLE);
        } else {
            this.notShowToday.setVisibility(View.GONE);
        }

        this.notShowTodayCheckBox = (CheckBox) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_checkbox"));
        if (this.notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_tos_checkbox is not found.");
            return;
        }

        this.notShowTodayTextView = (TextView) this.findViewById(Utils.getViewId(
                this.activity.getApplicationContext(), "nm_tos_textview"));
        if (this.notShowTodayTextView == null) {
            Log.w(TAG, "nm_tos_textview is not found.");
            return;
        }

        // When resourceContext is null, or the string is missing or empty, the label keeps the
        // text from the layout.
        if (this.resourceContext != null) {
            try {
                String notShowTodayTitle = this.resourceContext.getString(
                        Utils.getStringId(this.resourceContext,
                                "nm_tos_not_show_today"));

                // 빈 문자열이면 기존의 값을 그대로 사용한다.
                if (!TextUtils.isEmpty(notShowTodayTitle)) {
                    this.notShowTodayTextView.setText(notShowTodayTitle);
                }
            } catch (Resources.NotFoundException rnfe) {
                rnfe.printStackTrace();
            }
        }
    }

    /**
     * Called from onPageFinished. It shows either the WebView or the error view according to
     * isError, and does nothing unless all four views involved are present, titleTextView
     * included.
     */
    private void setErrorView(WebView view) {
        if (this.webViewView == null) {
            Log.w(TAG, "webViewView is null");
            return;
        }

        if (view == null) {
            Log.w(TAG, "webView is null");
            return;
        }

        if (this.errorView == null) {
            Log.w(TAG, "errorView is null");
            return;
        }

        if (this.titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        // A failed load sets isError, so at finish the WebView and its container are hidden and
        // the error view is shown; a later successful reload reverses this.
        if (this.isError) {
            this.webViewView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);

            this.errorView.setVisibility(View.VISIBLE);
        } else {
            this.webViewView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);

            this.errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it, false when the
     * WebView should load it normally. Within the custom scheme, every host and path returns true,
     * including malformed and unknown ones.
     */
    public boolean checkUrlLoading(WebView view, String url) {
        Log.v(TAG, "checkUrlLoading : " + url);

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

        // With no scheme the URL is left to the WebView, which resolves it as usual.
        if (TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            return false;
        }

        // The deep-link scheme comes from TosDeepLinkManager and is compared case-insensitively,
        // as are the hosts below.
        if (scheme.equalsIgnoreCase(TosDeepLinkManager.getScheme())) {
            // A custom-scheme URL with no host is consumed without action, so the WebView never
            // tries to load it.
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
                return true;
            }

            if (host.equalsIgnoreCase("nmwebview")) {
                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }

                // Switching on a String compares with equals, so paths are case-sensitive, unlike
                // the scheme and host.
                switch (path) {
                    // url 파라미터를 딥링크로 실행
                    case "/show":
                        // The url query parameter is itself treated as a deep link, for example a
                        // show URL with url set to another custom-scheme link.
                        String showUrl = uri.getQueryParameter("url");
                        Log.d(TAG, "/show url:" + showUrl);
                        if (TextUtils.isEmpty(showUrl)) {
                            Log.d(TAG, "/show url is null or empty");
                            return true;
                        }

                        Uri showUri = Uri.parse(showUrl);
                        TosDeepLinkManager.startDeepLink(showUri);
                        break;

                    // 게임 설치 및 실행
                    case "/run":
                        // Passes the game code to DialogUtility along with the session's
                        // "gameInfoUrl" value; this dialog stays open.
                        String gameCode = uri.getQueryParameter("gamecode");
                        Log.d(TAG, "/run gameCode:" + gameCode);
                        if (TextUtils.isEmpty(gameCode)) {
                            Log.d(TAG, "/run gameCode is null or empty");
                            return true;
                        }

                        SessionImpl session = SessionImpl.getInstance();
                        String gameInfoUrl = session.getUrl("gameInfoUrl");
                        DialogUtility.showRunorInstallGame(this.activity, gameInfoUrl,
                                                    gameCode, 0, null);
                        break;

                    // 상품 결제 딥링크 처리
                    case "/purchase":
                        // Builds the purchase deep link from this dialog's trackingId and the
                        // product code, so purchases from one dialog share one tracking id.
                        String productCode = uri.getQueryParameter("productCode");
                        if (TextUtils.isEmpty(productCode)) {
                            Log.d(TAG, "/purchase productCode is null or empty");
                            return true;
                        }

                        TosDeepLinkManager.startDeepLink(TosDeepLinkManager.getPurchaseUri(
                                this.trackingId, productCode));
                        break;

                    // 리워드 실행
                    case "/reward":
                        // The listener is told about the reward before the page's callback runs.
                        // The callback runs with no arguments, and only if
                        // Utils.isJavascriptFunctionName accepts it.
                        if( this.listener != null ) {
                            this.listener.onRewarded();
                        }

                        String callback = uri.getQueryParameter("callback");
                        if (Utils.isJavascriptFunctionName(callback)) {
                            view.loadUrl("javascript:" + callback + "()");
                        }
                        break;

                    // 클립보드 내용을 웹으로 전달하는 딥링크
                    case "/paste":
                        // Sends the clipboard text to a page function. Both the callback name
                        // check and non-empty clipboard text are required, and otherwise the link
                        // is consumed without calling the page.
                        callback = uri.getQueryParameter("callback");
                        String clipData = Utils.getClipData(this.activity);

                        Log.v("clipData", clipData);

                        if (!Utils.isJavascriptFunctionName(callback) || TextUtils.isEmpty(clipData)) {
                            Log.w(TAG, "clipData is null or empty");
                            return true;
                        }

                        // 클립보드 내용은 JavaScript 문자열 리터럴로 이스케이프해서 전달
                        view.loadUrl("javascript:" + callback + "(" + JSONObject.quote(clipData) + ")");
                        break;

                    // 구매제한 딥링크
                    case "/buylimit":
                        // Delivers the purchase limit and closes the dialog. A missing level is
                        // reported as a platform log with its error code and leaves the dialog
                        // open.
                        String levelStr = uri.getQueryParameter("level");
                        String expireStr = uri.getQueryParameter("expire");

                        if (TextUtils.isEmpty(levelStr)) {
                            Log.d(TAG, "/buylimit level is null or empty");
                            if (this.listener != null) {
                                this.listener.onReportPlatformLog("[BUYLIMIT] DeepLink /buylimit level null or empty",
                                        -5104005);
                            }
                            return true;
                        }

                        // With level=2 and expire=3600, the listener gets onReceived(2, 3600) and
                        // then onClosed, and the dialog is dismissed. A non-numeric level, or an
                        // expire that is missing or non-numeric, throws NumberFormatException;
                        // that is reported to the listener, and the dialog stays open without
                        // onClosed.
                        try {
                            int level = Integer.parseInt(levelStr);
                            long expire = Long.parseLong(expireStr);
                            if (this.listener != null) {
                                this.listener.onReceived(level, expire);
                                this.listener.onClosed();
                            }

                            this.dismiss();
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();

                            if (this.listener != null) {
                                this.listener.onReportHandledException(nfe);
                            }
                        }
                        break;

                    case "/sendlog":
                        // logId and logDetailId must parse as ints and logDes must be a JSON
                        // object, which Utils.toMap turns into a map for TosLog. Every failure
                        // caught here is passed to the listener, and nothing is sent.
                        String logId = uri.getQueryParameter("logId");
                        String logDetailId = uri.getQueryParameter("logDetailId");
                        String logDes = uri.getQueryParameter("logDes");

                        try {
                            TosLog.send(Integer.parseInt(logId),
                                    Integer.parseInt(logDetailId),
                                     Utils.toMap(new JSONObject(logDes)));
                        } catch (NumberFormatException nfe) {
                            if (this.listener != null) {
                                this.listener.onReportHandledException(nfe);
                            }
                        } catch (JSONException je) {
                            if (this.listener != null) {
                                this.listener.onReportHandledException(je);
                            }
                        } catch (NullPointerException npe) {
                            if (this.listener != null) {
                                this.listener.onReportHandledException(npe);
                            }
                        }
                        break;

                    // Unknown paths are logged only, but the URL is still consumed by the return
                    // below.
                    default:

                        Log.w(TAG, "undefined path.");
                        break;
                }
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                // Forwarded unchanged as a deep link, after which the listener is told the dialog
                // closed and the dialog is dismissed.
                TosDeepLinkManager.startDeepLink(uri);

                if (this.listener != null) {
                    this.listener.onClosed();
                }

                this.dismiss();
            } else {
                // Any other host gets a close marker and a callback appended by
                // TosDeepLinkManager; the callback comes from TermsOfService, or "termsofservice"
                // when none is set.
                Uri uriClose = TosDeepLinkManager.appendClose(url);
                String callbackUrl = TermsOfService.getInstance().getCallback();
                if (TextUtils.isEmpty(callbackUrl)) {
                    callbackUrl = "termsofservice";
                }

                Uri uriCallback = TosDeepLinkManager.appendCallback(uriClose.toString(), callbackUrl);
                TosDeepLinkManager.startDeepLink(uriCallback);
            }

            return true;
        } else if (scheme.equalsIgnoreCase("intent")) {
            // Turns an intent: URI into an Intent and starts it. Component and selector are
            // cleared and the browsable category is added, so the target is resolved from the
            // action, data and category rather than from a named component.
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                this.activity.startActivity(intent);
            } catch (URISyntaxException urise) {
                urise.printStackTrace();
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();

                // When no activity can handle the intent, its browser_fallback_url is loaded in
                // this WebView first; failing that, the store page for its package is opened.
                if (intent != null) {
                    // FallBack
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }

                    // Market
                    String packageName = intent.getPackage();
                    // If the store app is also missing, the failure is only printed. The intent
                    // URL is never loaded by the WebView in any of these cases.
                    if (!TextUtils.isEmpty(packageName)) {
                        try {
                            this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException marketAnfe) {
                            marketAnfe.printStackTrace();
                        }
                        return true;
                    }
                }
            }
            return true;
        } else if (scheme.equalsIgnoreCase("market")) {
            // market: links go straight to an ACTION_VIEW intent; if nothing handles them they are
            // dropped, and the WebView does not load them either.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
            return true;
        }

        // Every other scheme, http and https included, is left to the WebView.
        return false;
    }

    /**
     * Keeps the dialog's UI in step with loading: start shows progress and the stop button, finish
     * hides progress, applies the error state and shows refresh. Both update the navigation
     * buttons.
     */
    private class BuyLimitWebViewClient extends WebViewClient {
        /**
         * isError is cleared at each start, so an error view reflects only the most recent load.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;

            setProgressBar(View.VISIBLE);
            setBackForward(view);
            setFloatingBack(view);
            setStop();

            super.onPageStarted(view, url, favicon);
        }
        /**
         * The handled result from checkUrlLoading is combined with the default decision, so a URL
         * not handled there is loaded as usual.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            isError = false;

            return checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Only records the failure; the views are switched later, in onPageFinished through
         * setErrorView.
         */
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Log.v(TAG, "onReceivedError : " + description);
            isError = true;

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * setErrorView must run after onReceivedError has had its chance to set isError during the
         * same load.
         */
        public void onPageFinished (WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            setProgressBar(View.GONE);
            setErrorView(view);
            setBackForward(view);
            setFloatingBack(view);
            setRefresh();

            super.onPageFinished(view, url);
        }

        /**
         * Progress is reset to 0 on both start and finish, so a new load never shows the previous
         * page's value; nothing happens when the configuration turns the bar off.
         */
        private void setProgressBar(int visibility) {
            if (configuration != null && configuration.isUseProgressBar() &&
                    progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(visibility);
            }
        }

        /**
         * Runs only while the controller bar is off and the floating button is enabled, so the two
         * back controls do not both follow history.
         */
        private void setFloatingBack(WebView webView) {
            if (configuration != null && !configuration.isUseControllerBar()) {
                if (configuration.isUseFloatingBackButton()) {
                    if (floatingBackButton != null) {
                        if (webView != null && webView.canGoBack()) {
                            floatingBackButton.setVisibility(View.VISIBLE);
                        } else {
                            floatingBackButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * Tracks history only for the buttons the configuration enables; disabled ones stay as
         * initController left them.
         */
        private void setBackForward(WebView webView) {
            if (configuration != null && configuration.isUseControllerBar()) {
                if (configuration.getControllerBarConfiguration().isUseBack() &&
                        backPressedButton != null) {
                    if (webView != null && webView.canGoBack()) {
                        backPressedButton.setEnabled(true);
                    } else {
                        backPressedButton.setEnabled(false);
                    }
                }

                if (configuration.getControllerBarConfiguration().isUseForward() &&
                        forwardButton != null) {
                    if (webView != null && webView.canGoForward()) {
                        forwardButton.setEnabled(true);
                    } else {
                        forwardButton.setEnabled(false);
                    }
                }
            }
        }

        /**
         * setRefresh and setStop swap the shared slot only when the controller bar and refresh are
         * enabled and both buttons exist.
         */
        private void setRefresh() {
            if (configuration != null && configuration.isUseControllerBar() &&
                    configuration.getControllerBarConfiguration().isUseRefresh()) {
                if (refreshButton != null && stopButton != null) {
                    refreshButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            }
        }

        private void setStop() {
            if (configuration != null && configuration.isUseControllerBar() &&
                    configuration.getControllerBarConfiguration().isUseRefresh()) {
                if (refreshButton != null && stopButton != null) {
                    stopButton.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows JavaScript dialogs natively, feeds load progress, hosts fullscreen video, routes popup
     * windows back into the main WebView and filters page titles.
     */
    private class BuyLimitWebChromeClient extends WebChromeClient {
        /**
         * State of the one fullscreen custom view that may be shown at a time; customView is null
         * when none is shown.
         */
        private WebChromeClient.CustomViewCallback customViewCallback;
        private View customView;

        /**
         * Returning true means the JsResult is handled here; it must get confirm or cancel, or the
         * page's script stays blocked. It is cancelled at once when the activity is missing or
         * finishing, because no dialog can be shown then.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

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

            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }

        /**
         * Same rules as onJsAlert, with a cancel button; OK, cancel and dismissing the dialog map
         * to confirm, cancel and cancel.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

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

            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }

        /**
         * Updates only while the bar is visible, so a bar hidden by the configuration is never
         * shown by progress alone.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(newProgress);
            }
        }

        /**
         * Only one custom view is allowed: a second request is refused at once through its own
         * callback. The view is hosted in fullScreenView, which onBackPressed checks first.
         */
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView");

            if (this.customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            if (fullScreenView != null) {
                fullScreenView.setVisibility(View.VISIBLE);
                fullScreenView.addView(view);
            }
            this.customView = view;
            this.customViewCallback = callback;
        }

        /**
         * The older overload with an orientation ignores the orientation and uses the same
         * handling.
         */
        public void onShowCustomView(View view, int requestedOrientation,
                                     WebChromeClient.CustomViewCallback callback) {
            this.onShowCustomView(view, callback);
        }

        /**
         * Hides the holder, removes the view and tells the WebView through the saved callback;
         * with no custom view shown, it returns without action.
         */
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView");

            if (this.customView == null) {
                return;
            }

            if (fullScreenView != null) {
                fullScreenView.setVisibility(View.GONE);
                fullScreenView.removeView(customView);
            }

            if (this.customViewCallback != null) {
                this.customViewCallback.onCustomViewHidden();
            }

            this.customView = null;
        }

        /**
         * Hands the WebView a detached throwaway WebView for the popup. When that view starts its
         * first load, the URL is offered to checkUrlLoading on the current WebView or else loaded
         * there, and the throwaway view stops, so popups open inside the main page.
         */
        @Override
        public boolean onCreateWindow(final WebView currentWebView, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            Log.v(TAG,"onCreateWindow");

            final WebView newWebView = new WebView(activity);
            newWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String startUrl, Bitmap favicon) {
                    if (currentWebView != null) {
                        if (!checkUrlLoading(currentWebView, startUrl)) {
                            currentWebView.loadUrl(startUrl);
                        }
                    }

                    if(view != null) {
                        view.stopLoading();
                    }
                }
            });

            // The transport must receive the new view before the message is sent, since sending it
            // is what hands the popup view back to the WebView.
            if (resultMsg != null) {
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
                if (webViewTransport != null) {
                    webViewTransport.setWebView(newWebView);
                }
                resultMsg.sendToTarget();
            }
            return true;
        }

        /**
         * Shows ERROR_TITLE while the last load failed. Otherwise the page title is shown only
         * when it is non-empty, has no "://" and is at most 50 characters, and any other title
         * clears the text.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.v(TAG, "onReceivedTitle. title: " + title);

            // 예외처리
            if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            // error 발생시에는 error title로 변경
            if (isError) {
                titleTextView.setText(TermsOfService.ERROR_TITLE);
            } else {
                // 타이틀바는 문자열로 반영되지 않도록 처리함
                // 1. "://" 문자가 있거나 50자를 초과하는 경우
                String strTitle = "";
                do{
                    if (TextUtils.isEmpty(title)) {
                        break;
                    }
                    if (title.contains("://")) {
                        break;
                    }
                    if (title.length() > 50) {
                        break;
                    }
                    strTitle = title;
                } while(false);
                // 2. 문제 없는 경우
                titleTextView.setText(strTitle);
            }
        }
    }

    /**
     * Callbacks to the dialog's owner; every call comes from checkUrlLoading on the main thread.
     */
    public interface Listener {
        /**
         * Called for a /buylimit link whose level and expire both parse, just before onClosed and
         * the dismissal.
         */
        void onReceived(int buyLimitLv, long buyLimitTime);
        /**
         * Called when a deep link closes the dialog, through /buylimit or the app.event.manager
         * host; closing by back or the close button does not call it.
         */
        void onClosed();
        /**
         * Called for each /reward link, before any page callback runs.
         */
        void onRewarded();
        /**
         * Receives number and JSON parse failures from /buylimit and /sendlog.
         */
        void onReportHandledException(Exception exception);
        /**
         * Receives a message and a negative error code, for a /buylimit link without a level.
         */
        void onReportPlatformLog(String logMessage, int errorCode);
    }
}
