/*
 * Shows the customer support page in a dialog and builds all of its chrome here: close button,
 * optional title bar and stroke, error view, controller bar or floating back button, progress bar
 * and a not-show-today row, each set from the optional CustomerSupportViewConfiguration. onCreate
 * builds the web view, its inner clients and a JavaScript file uploader, then initViews inflates
 * the layout and reattaches the same web view before any load. The inner clients update the shared
 * view fields as pages start, progress, finish or fail, and send custom-scheme, intent and market
 * links outside the web view.
 */
package com.zalvovan.uiview.customersupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.CustomerSupportViewConfiguration;
import com.zalvovan.util.Utils;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The help desk web view dialog of CustomerSupport, with the photo upload of CustomerSupportFileUploader.
 */
public class CustomerSupportDialog extends Dialog {
    private static final String TAG = "CustomerSupportDialog";

    /**
     * The uploader object is visible to page JavaScript under this name.
     */
    public static final String FILE_UPLOADER_NAME = "FileUploader";
    /**
     * Given to the uploader for its chooser; onActivityResult ignores every other request code.
     */
    private static final int FILE_UPLOAD_REQUEST_CODE = 40828;

    private Activity activity;
    private String url;
    private CustomerSupportViewConfiguration configuration;
    private UIView.UIViewListener uiViewListener;

    // 시스템 belowBar 를 숨기고 전체화면을 사용하는 경우 hasWindowFocus 에 따라 systemUiVisibility 를 원본 값으로 설정하기 위해 저장함
    private int systemUiVisibility;

    // R , string 등의 id를 얻기 위해 사용함
    private Context resourceContext;

    private WebView webView;
    private FrameLayout fullScreenView;
    private View customView;
    /**
     * Received together with the current custom view and told when that view is hidden, so the
     * page can leave full screen.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private CustomerSupportFileUploader fileUploader;

    /**
     * These view references are assigned again on every initViews, so the inner clients and click
     * listeners always act on the current layout's views.
     */
    private TextView titleTextView;
    private FrameLayout webViewFrame;
    private View errorView;
    private Button floatingBackButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ProgressBar progressBar;

    public CustomerSupportDialog(Activity activity, int themeId, String url, CustomerSupportViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        super(activity, themeId);

        Window window = getWindow();
        if (window != null) {
            // 타이틀바 제거
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 다이얼로그 전체 영역 dim 처리
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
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

        Log.d(TAG, "CustomerSupportDialog params\nurl : " + url + "\nactivity : " + activity + "\nlistener : " + uiViewListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // Set in onCreate, before the web view is built and content is set, so both are
            // created on a hardware-accelerated window.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        resourceContext = activity.getBaseContext();
        createWebView();
        initViews();
        // Nothing is loaded when the configuration is null or useLocalData is true; in those cases
        // the web view stays empty here.
        if (webView != null && configuration != null && !configuration.isUseLocalData()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: leave the custom full-screen view first, then step back in history, and
        // close only when neither applies.
        if (fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            hideCustomView();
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
            // afterwards onResume, onPause and the click handlers do nothing, because webView is
            // null.
            webView.loadUrl("about:blank");
        }
        webView = null;
        fullScreenView = null;
        super.dismiss();
    }

    public void close() {
        if (uiViewListener != null) {
            // The listener hears onClosed before the dismiss; calling dismiss directly skips this
            // notification.
            uiViewListener.onClosed();
        }
        dismiss();
    }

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

    public void onConfigurationChanged() {
        initViews();
    }

    /**
     * The image the user picked for an upload (request code 40828) goes to the file uploader.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The owning activity must forward its results here; before onCreate the uploader does not
        // exist yet, so results are dropped.
        if (requestCode != FILE_UPLOAD_REQUEST_CODE || fileUploader == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            // The picked content URI goes to the uploader; a cancelled or empty result is only
            // logged.
            fileUploader.executeUpload(data.getData());
        } else {
            Log.d(TAG, "file chooser canceled");
        }
    }

    /**
     * Holds the activity's base context from onCreate on; null before that.
     */
    public Context getResourceContext() {
        return resourceContext;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        // Runs each time the dialog regains focus, so the chosen mode is applied again after the
        // system changes the bars; NONE restores the constructor's saved flags, USE sets sticky
        // immersive flags, and NOT_USE changes nothing.
        if (!hasFocus || window == null) {
            return;
        }

        CustomerSupportViewConfiguration.ImmersiveMode mode = configuration == null ? CustomerSupportViewConfiguration.ImmersiveMode.NONE : configuration.getUseImmersiveSticky();
        if (mode == CustomerSupportViewConfiguration.ImmersiveMode.NONE) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else if (mode == CustomerSupportViewConfiguration.ImmersiveMode.USE) {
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
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);

        String commonWebViewVersion = CustomerSupportDataManager.getCommonWebViewVersion(activity.getApplicationContext());
        // The system user agent gets " CommonWebView/x CustomerSupport/y" appended, where x is
        // read through CustomerSupportDataManager and y is the CustomerSupport.VERSION constant.
        String userAgent = webSettings.getUserAgentString()
                + String.format(Locale.ENGLISH, " CommonWebView/%s CustomerSupport/%s", commonWebViewVersion, CustomerSupport.VERSION);
        Log.i(TAG, "UserAgent: " + userAgent);
        webSettings.setUserAgentString(userAgent);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Both clients are inner classes that write straight into this dialog's view fields; they
        // are set once here and survive every relayout.
        webView.setWebViewClient(new CustomerSupportWebViewClient());
        webView.setWebChromeClient(new CustomerSupportWebChromeClient());

        // 웹페이지의 사진 첨부(openFileChooser)를 받는다
        fileUploader = new CustomerSupportFileUploader(activity, this, webView, FILE_UPLOAD_REQUEST_CODE);
        // Registered before any URL is loaded, so the first page can already reach the uploader.
        webView.addJavascriptInterface(fileUploader, FILE_UPLOADER_NAME);

        fullScreenView = new FrameLayout(activity);
        fullScreenView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
    }

    /**
     * Resolves view ids by resource name at run time through Utils and returns whatever
     * findViewById finds for that id.
     */
    private View find(String name) {
        return findViewById(Utils.getViewId(activity.getApplicationContext(), name));
    }

    /**
     * 레이아웃을 초기화한다.
     */
    private void initViews() {
        // The dimmed layout is used only when a configuration exists and asks for dim.
        if (configuration != null && configuration.isUseDim()) {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_customersupport_dimmed_view"));
        } else {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_customersupport_view"));
        }

        find("nm_customersupport_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                close();
            }
        });

        // The title bar shows only when a configuration asks for it; the same flag later pushes
        // the progress bar below the title.
        boolean useTitleBar = configuration != null && configuration.isUseTitleBar();
        LinearLayout titlebarLayout = (LinearLayout) find("nm_customersupport_titlebar");
        titlebarLayout.setVisibility(useTitleBar ? View.VISIBLE : View.GONE);
        titleTextView = (TextView) find("nm_customersupport_title");

        initStroke();
        initErrorView();

        webViewFrame = (FrameLayout) find("nm_customersupport_webview");
        if (webView != null) {
            // The same webView outlives each relayout, so it is detached from the old parent
            // first, because adding a view that still has a parent throws; index 0 puts it beneath
            // any siblings already in that frame.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webViewFrame.addView(webView, 0);
        }

        FrameLayout frame = (FrameLayout) find("nm_customersupport_frame");
        if (fullScreenView != null) {
            if (fullScreenView.getParent() != null) {
                ((ViewGroup) fullScreenView.getParent()).removeView(fullScreenView);
            }
            // Added as the last child, so when it is made visible it draws over everything else in
            // the frame.
            frame.addView(fullScreenView);
        }

        floatingBackButton = (Button) find("nm_customersupport_floating_back");
        floatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : floatingBackButton");
                // Only goes back; on the first page a tap does nothing, and onPageFinished shows
                // the button only when history allows going back.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        initController();

        progressBar = (ProgressBar) find("nm_customersupport_progressbar");
        progressBar.setVisibility(View.GONE);
        if (useTitleBar) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
            // Example: with a title height of 48 px, a top margin of 0 becomes 48, so the bar sits
            // under the title. Each relayout inflates new views with fresh params, so the height
            // is not added twice.
            params.topMargin += titleTextView.getLayoutParams().height;
            progressBar.setLayoutParams(params);
        }

        initNotShowToday();
    }

    private void initStroke() {
        // Example: a missing color and "" both become #FFCC00; "red" parses, and an unparseable
        // value such as "abc" throws and falls back to the same default.
        String color = configuration == null ? null : configuration.getStrokeColor();
        if (TextUtils.isEmpty(color)) {
            // #FFCC00(노란색)
            color = "#FFCC00";
        }

        int parsedColor;
        try {
            parsedColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            parsedColor = Color.parseColor("#FFCC00");
        }

        find("nm_customersupport_title_stroke_view").setBackgroundColor(parsedColor);

        if (configuration != null && configuration.isUseDim()) {
            // The stroke view's background is cast to GradientDrawable and given a 6 dp border in
            // the chosen color; this only happens in the dimmed layout.
            GradientDrawable drawable = (GradientDrawable) find("nm_customersupport_dimmed_stroke_view").getBackground();
            if (drawable != null) {
                drawable.setStroke(Utils.dpToPixel(6, getContext()), parsedColor);
            }
        }
    }

    private void initErrorView() {
        errorView = find("nm_customersupport_error_layout");

        // webview의 컨텐츠의 문자열리소스를 가져오기 위해 리소스를 불러옴
        View textView = ((ViewGroup) errorView).getChildAt(1);
        if (textView instanceof TextView && resourceContext != null) {
            try {
                ((TextView) textView).setText(resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error")));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // A tap reloads the page; onPageStarted then clears isError so the page can show again
        // once it finishes.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    private void initController() {
        LinearLayout controllerLayout = (LinearLayout) find("nm_customersupport_controller");
        backButton = (ImageButton) find("nm_customersupport_backpressed");
        forwardButton = (ImageButton) find("nm_customersupport_forward");
        refreshButton = (ImageButton) find("nm_customersupport_refresh");
        stopButton = (ImageButton) find("nm_customersupport_stop");
        final ImageButton browserButton = (ImageButton) find("nm_customersupport_browser");
        ImageButton shareButton = (ImageButton) find("nm_customersupport_share");

        // One shared listener tells the buttons apart by identity. Refresh and stop swap which of
        // the two is visible, and the last branch, which needs a non-empty current URL, builds an
        // ACTION_VIEW intent for the browser button and an ACTION_SEND plain-text intent
        // otherwise.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) {
                    return;
                }

                if (v == backButton && webView.canGoBack()) {
                    webView.goBack();
                } else if (v == forwardButton && webView.canGoForward()) {
                    webView.goForward();
                } else if (v == refreshButton) {
                    webView.reload();
                    refreshButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                } else if (v == stopButton) {
                    webView.stopLoading();
                    stopButton.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(webView.getUrl())) {
                    Intent intent;
                    if (v == browserButton) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                    } else {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                        intent.setType("text/plain");
                    }

                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        ImageButton[] buttons = {backButton, forwardButton, refreshButton, stopButton, browserButton, shareButton};
        for (ImageButton button : buttons) {
            button.setOnClickListener(onClick);
        }

        // Buttons turned off in the configuration stay disabled; with no configuration or no
        // controller bar, the whole row is hidden.
        if (configuration != null && configuration.isUseControllerBar()) {
            CustomerSupportViewConfiguration.ControllerBarConfiguration bar = configuration.getControllerBarConfiguration();
            controllerLayout.setVisibility(View.VISIBLE);
            backButton.setEnabled(bar.isUseBack());
            forwardButton.setEnabled(bar.isUseForward());
            // 새로고침 버튼이나 멈춤 버튼중 하나만 표시되며, 기본 설정은 멈춤 버튼을 표시한다.
            refreshButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            // Refresh and stop share the one isUseRefresh flag because only one of them shows at a
            // time.
            refreshButton.setEnabled(bar.isUseRefresh());
            stopButton.setEnabled(bar.isUseRefresh());
            browserButton.setEnabled(bar.isUseBrowser());
            shareButton.setEnabled(bar.isUseShare());
        } else {
            controllerLayout.setVisibility(View.GONE);
        }
    }

    private void initNotShowToday() {
        RelativeLayout notShowToday = (RelativeLayout) find("nm_customersupport_not_show_today");
        // The row shows only when a configuration asks for it.
        notShowToday.setVisibility(configuration != null && configuration.isUseNotShowToday() ? View.VISIBLE : View.GONE);

        // Shared by the checkbox and its label. With a URL, it saves the current day as yyyyMMdd
        // in the default locale together with that URL, then closes; with an empty URL it only
        // closes.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("date", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
                        jsonObject.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + jsonObject);
                    CustomerSupportDataManager.saveTransaction(activity.getApplicationContext(), jsonObject);
                }

                close();
            }
        };

        CheckBox checkBox = (CheckBox) find("nm_customersupport_checkbox");
        checkBox.setOnClickListener(onClick);

        TextView textView = (TextView) find("nm_customersupport_textview");
        textView.setOnClickListener(onClick);
        if (resourceContext != null) {
            try {
                textView.setText(resourceContext.getString(Utils.getStringId(resourceContext, "nm_customersupport_not_show_today")));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void setTitleText(String titleText) {
        // URL 문자열을 타이틀에 설정하지 않도록 함.
        if (TextUtils.isEmpty(titleText) || titleText.contains("://") || titleText.length() > 50) {
            titleText = "";
        }

        if (titleTextView != null) {
            titleTextView.setText(titleText);
        }
    }

    private void hideCustomView() {
        // Does nothing unless a custom view is showing. The frame is hidden and emptied before the
        // page's callback runs, and customView is cleared last so onShowCustomView will accept a
        // new one.
        if (customView == null) {
            return;
        }

        if (fullScreenView != null) {
            fullScreenView.setVisibility(View.GONE);
            fullScreenView.removeView(customView);
        }

        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }

        customView = null;
    }

    /**
     * url을 검사하여 필요한 경우 직접 처리한다.
     * @return url load 처리 여부를 반환한다.
     */
    private boolean checkUrlLoading(WebView view, String url) {
        Log.v(TAG, "checkUrlLoading : " + url);
        // A false result lets the web view load the URL itself; empty URLs and URLs with no
        // scheme, such as relative paths, always fall through.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }

        // For the deep link scheme, an empty host is only logged. Host app.event.manager starts
        // the link as given and closes the dialog. Any other host is passed through appendClose
        // and then appendCallback, with the callback defaulting to "customersupport", and the
        // dialog stays open. In all three cases the web view does not load the URL.
        if (scheme.equalsIgnoreCase(CustomerSupportDeepLinkManager.getScheme())) {
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                CustomerSupportDeepLinkManager.startDeepLink(uri);
                close();
            } else {
                Uri deepLink = CustomerSupportDeepLinkManager.appendClose(url);
                String callback = CustomerSupport.getInstance().getCallback();
                deepLink = CustomerSupportDeepLinkManager.appendCallback(deepLink.toString(), TextUtils.isEmpty(callback) ? "customersupport" : callback);
                CustomerSupportDeepLinkManager.startDeepLink(deepLink);
            }
            return true;
        }

        if (scheme.equalsIgnoreCase("intent") || scheme.equalsIgnoreCase("market")) {
            try {
                // intent: URLs are parsed into an Intent and market: URLs become a VIEW intent.
                // Adding BROWSABLE and clearing the component and selector lets the intent resolve
                // only to activities that accept browsable links, not to a component named in the
                // URL.
                Intent intent = scheme.equalsIgnoreCase("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Returns true even when parsing or starting failed, so intent and market URLs never
            // load inside the web view.
            return true;
        }

        return false;
    }

    private class CustomerSupportWebViewClient extends WebViewClient {
        /**
         * Set only by onReceivedError and read in onPageFinished to choose between the page and
         * the error view; it is reset whenever a new page starts or a URL is checked.
         */
        private boolean isError = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;
            // The bar resets to 0 on each start, and only when a configuration enables it.
            if (configuration != null && configuration.isUseProgressBar() && progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
            // While loading, stop replaces refresh; onPageFinished swaps them back. This reads
            // getControllerBarConfiguration whenever the controller bar is on.
            if (configuration != null && configuration.isUseControllerBar() && configuration.getControllerBarConfiguration().isUseRefresh()) {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            isError = false;
            // When checkUrlLoading did not handle the URL, the default WebViewClient decision
            // applies.
            return checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // WebView, ErrorView 표시상태 설정
            webViewFrame.setVisibility(isError ? View.GONE : View.VISIBLE);
            view.setVisibility(isError ? View.GONE : View.VISIBLE);
            // On error the title becomes INVISIBLE rather than GONE, so it keeps its space in the
            // title bar.
            titleTextView.setVisibility(isError ? View.INVISIBLE : View.VISIBLE);
            errorView.setVisibility(isError ? View.VISIBLE : View.GONE);

            // With a controller bar, back and forward follow history only if they are enabled in
            // the configuration, and refresh comes back in place of stop; otherwise a configured
            // floating back button shows only when history allows going back.
            boolean canGoBack = view.canGoBack();
            if (configuration != null && configuration.isUseControllerBar()) {
                CustomerSupportViewConfiguration.ControllerBarConfiguration bar = configuration.getControllerBarConfiguration();
                if (bar.isUseBack()) {
                    backButton.setEnabled(canGoBack);
                }
                if (bar.isUseForward()) {
                    forwardButton.setEnabled(view.canGoForward());
                }
                if (bar.isUseRefresh()) {
                    refreshButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            } else if (configuration != null && configuration.isUseFloatingBackButton()) {
                floatingBackButton.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
            }

            // The page title is applied again here, through the same filter as in onReceivedTitle.
            setTitleText(view.getTitle());
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);
            // Marks the load as failed; onPageFinished for that load then shows the error view
            // instead of the page.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class CustomerSupportWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Updates apply only while onPageStarted has the bar visible, so with the progress bar
            // off they are ignored.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.v(TAG, "onReceivedTitle. title: " + title);
            setTitleText(title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView");
            // 풀스크린 중일때
            if (customView != null && callback != null) {
                // A new custom view that arrives while one is already showing is refused at once
                // by telling its callback it was hidden.
                callback.onCustomViewHidden();
                return;
            }

            if (fullScreenView != null) {
                fullScreenView.setVisibility(View.VISIBLE);
                fullScreenView.addView(view);
            }

            // Kept so hideCustomView can later remove this view and notify the page through the
            // callback.
            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView");
            hideCustomView();
        }
    }
}
