/*
 * Shows a coupon web page in a full-window dialog built around a single WebView that is created
 * once and moved into each newly inflated layout. onCreate creates the WebView and its full-screen
 * container, aligns resource locale with the default locale, inflates the layout through
 * initViews, and loads couponUrl plus the events path unless the configuration asks for local
 * data. The two nested clients update the toolbar, progress bar, error view, title and JavaScript
 * dialogs as pages load, while checkUrlLoading turns custom schemes, intent and market links and
 * reward URLs into deep links, activity starts or listener calls. On API 28 and later, display
 * cutout insets are cached and handed to the page's setCutout function as JSON. dismiss blanks and
 * drops the WebView, so a dismissed instance has no WebView left.
 */
package com.zalvovan.uiview.coupon;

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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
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
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CouponViewConfiguration;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDialog extends Dialog {
    private static final String TAG = "CouponDialog";

    /**
     * Matched with startsWith against the whole raw URL in checkUrlLoading, case-sensitively. This
     * check only runs after the deep-link scheme, intent and market checks have not matched.
     */
    public static final String COUPON_SCHEME = "coupon";
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    
    /**
     * Compared with host.equals, case-sensitively, for both the coupon and commonwebshop prefixes.
     * DEEPLINK_PATH is checked only under the coupon prefix.
     */
    public static final String CLICK_HOST = "click";
    public static final String DEEPLINK_PATH = "/deeplink";
    public static final String RUN_URL = "run://";

    public static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

    /**
     * Two casings of the same reward marker are needed because contains is case-sensitive. Both
     * checkUrlLoading and, below API 11, onPageStarted test them.
     */
    private final String REWARD_STRING_1 = "http://receiverewardok";
    private final String REWARD_STRING_2 = "http://receiveRewardOk";

    private final String couponLogsUri = "/coupon/logs";
    /**
     * Appended to couponUrl as-is in onCreate, with no separator handling, to form the first URL
     * the WebView loads.
     */
    public static final String couponUri = "/coupon/events";

    /**
     * Reward URLs carry the next URL to load after the first occurrence of this marker. Everything
     * after it is passed to loadUrl.
     */
    private final String ACTION_STRING = "action=";

    /**
     * The host activity supplies the context for views and resource ids, starts external
     * activities, and provides window metrics and orientation for the cutout code.
     */
    private Activity activity;

    /**
     * couponUrl is the base of the initial load and also the "url" value saved by the
     * not-show-today controls. An empty value skips that save.
     */
    private String couponUrl;
    private String gameInfoUrl;

    /**
     * May be null. Most readers check for null and fall back to hiding the optional bars, but some
     * inset code reads it directly.
     */
    private CouponViewConfiguration configuration;
    /**
     * Receives onClosed from close and onRewarded from the reward paths. It may be null, and every
     * call site checks for that.
     */
    private UIView.UIViewListener uiViewListener;

    // 시스템 belowBar 를 숨기고 전체화면을 사용하는 경우 hasWindowFocus 에 따라 systemUiVisibility 를 원본 값으로 설정하기 위해 저장함
    private int systemUiVisibility;

    /**
     * Built in the constructor as a random UUID with dashes removed and upper-cased, giving 32
     * characters. It stays fixed for the dialog's lifetime and is passed to every purchase deep
     * link.
     */
    private String trackingId;

    // R , string 등의 id를 얻기 위해 사용함
    private Context resourceContext;

// region :: LayoutCreate
    private LinearLayout titlebarLayout;
    /**
     * These fields hold the views of the latest inflation. Each initX method looks up the new
     * view, copies visibility and enabled state from the old field value when one exists, and then
     * replaces the field.
     */
    private Button closeButton;
    private TextView titleTextView;
    private LinearLayout controllerLayout;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;
    /**
     * Created once in createWebView and re-parented on every initViews call. It is set to null in
     * dismiss, which is why callbacks and listeners test it for null.
     */
    private WebView webView;
    private FrameLayout webViewFrame;
    /**
     * A black, initially hidden frame that holds HTML5 custom views from the chrome client. Its
     * visibility decides the first branch of onBackPressed.
     */
    private FrameLayout fullScreenView;
    private View errorView;
    private Button floatingBackButton;
    private ProgressBar progressBar;
    /**
     * Assigned straight from findViewById without state carry-over. The inset listener adjusts its
     * left margin.
     */
    private RelativeLayout notShowToday;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;
// endregion


    // region :: API28 이상 safeInset 을 갖고 있는지 판단하기 위한 변수
    private boolean savedDisplayCutout = false;
    /**
     * The last safe insets the inset listener stored. They start at 0 and are compared with the
     * incoming insets so that unchanged insets are ignored.
     */
    private int savedSafeInsetTop;
    private int savedSafeInsetBottom;
    private int savedSafeInsetLeft;
    private int savedSafeInsetRight;
    /**
     * Holds only the cutout rects that lie outside the top and bottom safe-inset bands. It is
     * rebuilt as a new list each time insets change.
     */
    private List<Rect> savedBoundingRect;
    /**
     * A Configuration orientation constant captured when insets were stored. It is sent to the
     * page as the "rotation" string.
     */
    private int savedOrientation;
    // endregion

    public CouponDialog(Activity activity, int resourceId, final String url, final String gameInfoUrl, CouponViewConfiguration configuration, UIView.UIViewListener showViewListener) {
        // resourceId is passed to Dialog as the theme resource.
        super(activity, resourceId);

        // requestFeature must run before any content is set, so it happens here rather than in
        // onCreate, where setContentView is called through initViews.
        Window window = getWindow();
        if(window != null) {
            // 타이틀바 제거
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 다이얼로그 전체 영역 dim 처리
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));

            // SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing or panning when the soft
            // keyboard opens over the page.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.activity = activity;
        this.couponUrl = url;
        this.gameInfoUrl = gameInfoUrl;
        this.configuration = configuration;
        this.uiViewListener = showViewListener;

        // Copies the activity's current system UI flags onto the dialog window so the bars match.
        // The saved value is restored on focus when immersive mode is NONE, and it is tested for
        // LAYOUT_FULLSCREEN by the cutout code.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // 단말의 기본 systemUiVisibility 를 저장함
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        // Locale.ENGLISH keeps the upper-casing independent of the device locale, so hex letters
        // always map to A-F.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

        // String.valueOf renders a null activity or listener as "null" in the log instead of
        // throwing.
        String strActivity = String.valueOf(activity);
        String strShowViewListener = String.valueOf(showViewListener);
        Log.d(TAG, "CouponDialog params\nurl : "+url+"\ngameInfoUrl : " + gameInfoUrl + "\nactivity : "+strActivity+"\nshowViewListener : "+strShowViewListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns on hardware acceleration for this dialog's window only, at API 11 and above.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            Window window = getWindow();
            if(window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        // Order matters here. createWebView must run before initViews because initWebView attaches
        // the existing WebView and fullScreenView. modifyResourcesLocale must run before initViews
        // because the error view and not-show-today text read resourceContext.
        createWebView();
        modifyResourcesLocale();
        initViews();
        // With a null configuration or isUseLocalData true, the dialog loads nothing itself.
        if(webView != null && configuration != null && ! configuration.isUseLocalData()) {
            String url = couponUrl + couponUri;
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // 1. 전체화면 뷰가 표시중인 경우 > 전체화면 뷰 닫기
        // 2. webView에서 history goBack 이 가능한 경우 > goBack
        // 3. 그 외 > 다이얼로그 닫기
        if(fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            // Hiding goes through the chrome client so that the custom view is removed and its
            // callback is notified together. Back never closes the dialog while a custom view is
            // shown.
            if(couponWebChromeClient != null) {
                couponWebChromeClient.onHideCustomView();
            }
        } else if(webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // close rather than dismiss, so the listener hears onClosed on the back key.
            close();
        }
    }

    @Override
    public void dismiss() {
        // 다이얼로그 종료시 웹뷰를 비움
        if(webView != null) {
            // Loading about:blank replaces the current page before the reference is dropped. After
            // this, the click and JavaScript callbacks that check webView for null do nothing.
            // Calling dismiss directly does not fire onClosed; only close does.
            webView.loadUrl("about:blank");
        }
        webView = null;
        fullScreenView = null;
        super.dismiss();
    }

    /**
     * Not a Dialog lifecycle override. The owner must forward the activity's onResume and onPause
     * for the WebView to resume and pause.
     */
    public void onResume()  {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null) {
                webView.onResume();
            }
        }
    }

    public void onPause()  {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    /**
     * Must be called by the owner. Re-inflation creates fresh views, and the init methods move the
     * WebView and copy the previous views' state into them.
     */
    public void onConfigurationChanged() {
        initViews();
    }

    /**
     * Notifies the listener before dismissing, so the listener runs while the WebView still
     * exists.
     */
    public void close() {
        if(uiViewListener != null) {
            uiViewListener.onClosed();
        }
        dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only when focus is gained. NONE restores the flags saved in the constructor. USE on
        // API 19 and above re-applies sticky immersive flags each time, because focus changes can
        // leave the bars shown. Any other mode value does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(hasFocus) {
                CouponViewConfiguration.ImmersiveMode useImmersiveMode = configuration == null? CouponViewConfiguration.ImmersiveMode.NONE : configuration.getUseImmersiveSticky();
                if(useImmersiveMode == CouponViewConfiguration.ImmersiveMode.NONE) {

                    Window window = getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            decorView.setSystemUiVisibility(systemUiVisibility);
                        }
                    }
                } else if(useImmersiveMode == CouponViewConfiguration.ImmersiveMode.USE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    Window window = getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide nav bar
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // hide status bar
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                }
            }
        }
    }

    /**
     * CloseButton을 초기화 한다.
     */
    private void initCloseButton() {
        // Resolves the view id by name through Utils. A missing view is logged and leaves the
        // field at its previous value.
        this.closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_close"));
        if(this.closeButton == null) {
            Log.w(TAG, "nm_coupon_view_close is not found. nm_coupon_view.xml is modified?");
            return;
        }

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                close();
            }
        });
    }

    /**
     * Title Bar를 초기화 한다.
     */
    private void initTitleBar() {
        // The locals shadow the fields, so the fields still point at the previous inflation's
        // views until they are reassigned below. If either view is missing, neither field is
        // updated.
        LinearLayout titlebarLayout = (LinearLayout)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_titlebar"));
        if(titlebarLayout == null) {
            Log.w(TAG, "nm_coupon_view_titlebar is not found. nm_coupon_view.xml is modified?");
            return;
        }

        TextView titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_title"));
        if(titleTextView == null) {
            Log.w(TAG, "nm_coupon_view_title is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // The configured visibility is applied first, but a previous title bar's visibility
        // overrides it. In practice the configuration therefore decides only on the first
        // inflation.
        if(this.configuration != null && this.configuration.isUseTitleBar()) {
            titlebarLayout.setVisibility(View.VISIBLE);
        } else {
            titlebarLayout.setVisibility(View.GONE);
        }

        if(this.titlebarLayout != null) {
            titlebarLayout.setVisibility(this.titlebarLayout.getVisibility());
        }
        this.titlebarLayout = titlebarLayout;

        // Carries the old title text over, so a re-inflated title is not blank until the next
        // onReceivedTitle or onPageFinished.
        if(this.titleTextView != null) {
            titleTextView.setText(this.titleTextView.getText());
        }
        this.titleTextView = titleTextView;
    }

    /**
     * strokeView 대한 색상을 초기화 한다.
     */
    private void initStroke() {
        // Falls back to the fixed color when the configuration is null or its stroke color is
        // empty. The same color is used again below whenever parsing fails.
        String color = configuration == null? null : configuration.getStrokeColor();
        if(TextUtils.isEmpty(color)) {
            // #FFCC00(노란색)
            color = "#FFCC00";
        }

        View strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_title_stroke_view"));
        if(strokeView == null) {
            Log.w(TAG, "nm_coupon_stroke_view is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // Color.parseColor throws IllegalArgumentException for unknown strings.
        // NumberFormatException is a subclass of it and is caught first, so both failures end in
        // the fallback color.
        try {
            strokeView.setBackgroundColor(Color.parseColor(color));
        } catch (NumberFormatException e) {
            // #FFCC00(노란색)
            strokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
        } catch (IllegalArgumentException e2) {
            // #FFCC00(노란색)
            strokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
        }

        // Only the dimmed layout has this outlined view. A missing view logs and ends initStroke.
        if(configuration != null && configuration.isUseDim()) {
            View view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_dimmed_stroke_view"));
            if(view == null) {
                Log.w(TAG, "nm_coupon_dimmed_stroke_view is not found. nm_coupon_view.xml is modified?");
                return;
            }

            // The stroke width is 6dp converted to pixels by Utils, for example 12px at density 2.
            int drawSize = Utils.dpToPixel(6, getContext());

            // The view's background must be a GradientDrawable, or this cast throws
            // ClassCastException.
            GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
            if(gradientDrawable != null) {
                try {
                    gradientDrawable.setStroke(drawSize, Color.parseColor(color));
                } catch(NumberFormatException e) {
                    gradientDrawable.setStroke(drawSize, Color.parseColor("#FFCC00"));
                } catch (IllegalArgumentException e2) {
                    gradientDrawable.setStroke(drawSize, Color.parseColor("#FFCC00"));
                }
            }
        }
    }

    private void initErrorView() {
        // The error layout must be a ViewGroup whose second child is the message TextView.
        View errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_error_layout"));
        if(errorView == null) {
            Log.w(TAG, "nm_coupon_error_layout is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // webview의 컨텐츠의 문자열리소스를 가져오기 위해 리소스를 불러옴
        ViewGroup errorGroup = (ViewGroup)errorView;
        // With fewer than two children, or a non-TextView second child, the layout's own text is
        // kept.
        if(errorGroup.getChildCount() >= 2) {
            View textView = errorGroup.getChildAt(1);
            if(textView != null && textView instanceof TextView) {
                if(resourceContext != null) {
                    try {
                        // Reads the string through resourceContext, so the message follows the
                        // locale chosen in modifyResourcesLocale rather than the activity's
                        // resources. A missing resource is only printed.
                        String errorString = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));
                        if(!TextUtils.isEmpty(errorString)) {
                            ((TextView)textView).setText(errorString);
                        }

                    } catch (Resources.NotFoundException notFound) {
                        notFound.printStackTrace();
                    }
                }
            }
        }

        // A tap reloads the page. onPageFinished then re-evaluates isError and shows either the
        // page or this view again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");
                if(webView != null) {
                    webView.reload();
                }
            }
        });


        // Copies visibility and enabled state from the previous error view, so an error shown
        // before re-inflation stays shown.
        if(this.errorView != null) {
            errorView.setVisibility(this.errorView.getVisibility());
            errorView.setEnabled(this.errorView.isEnabled());
        }
        this.errorView = errorView;
    }

    private void initWebView() {
        // If the frame is missing, neither the WebView nor the full-screen view is attached, and
        // webViewFrame keeps its old value.
        FrameLayout webViewFrame = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_webview"));
        if(webViewFrame == null) {
            Log.w(TAG, "nm_coupon_webview is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // A view can have only one parent, so the WebView is detached from the old layout first;
        // otherwise addView would throw. Index 0 places it beneath any overlay children in the
        // frame.
        if(webView != null) {
            if (webView.getParent() != null) {
                ((FrameLayout)webView.getParent()).removeView(webView);
            }
            webViewFrame.addView(webView, 0);
        }

        // The full-screen view is added last to the outer panel, so it draws above every sibling
        // when it is made visible.
        FrameLayout webViewPanel = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_frame"));
        if(webViewPanel == null) {
            Log.w(TAG, "nm_coupon_frame is not found. nm_coupon_view.xml is modified?");
            return;
        }

        if(fullScreenView != null) {
            if (fullScreenView.getParent() != null) {
                ((FrameLayout)fullScreenView.getParent()).removeView(fullScreenView);
            }
            webViewPanel.addView(fullScreenView);
        }

        // Keeps the hidden state that setErrorView may have set on the old frame.
        if(this.webViewFrame != null) {
            webViewFrame.setVisibility(this.webViewFrame.getVisibility());
            webViewFrame.setEnabled(this.webViewFrame.isEnabled());
        }
        this.webViewFrame = webViewFrame;
    }

    private void initFloatingBack() {
        // A missing button is logged, and its listener and state are skipped.
        Button floatingBackButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_floating_back"));
        if(floatingBackButton == null) {
            Log.w(TAG, "nm_coupon_floating_back is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // Goes back only when history exists. setFloatingBack hides the button otherwise, but the
        // guard covers taps on a stale state.
        floatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : floatingBackButton");
                if(webView != null) {
                    if(webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        });

        // The margin is 16 raw pixels, not dp, and is added when the not-show-today row is shown.
        // The button's parent must be a LinearLayout for this cast.
        if(configuration != null && configuration.isUseNotShowToday()) {
            LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
            buttonParams.bottomMargin = 16;
            floatingBackButton.setLayoutParams(buttonParams);
        }

        // 다이어로그 처음 호출될때만 설정이 가능함
        if(configuration != null && configuration.isUseFloatingBackButton()) {
            if(webView != null && webView.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            } else {
                floatingBackButton.setVisibility(View.GONE);
            }
        }

        // A previous button's state overrides the history-based visibility set just above.
        if(this.floatingBackButton != null) {
            floatingBackButton.setVisibility(this.floatingBackButton.getVisibility());
            floatingBackButton.setEnabled(this.floatingBackButton.isEnabled());
        }
        this.floatingBackButton = floatingBackButton;
    }

    private void initController() {
        // Lookups run in order, and any missing view returns early. Later buttons then get no
        // listener or configuration, and their fields keep older values.
        LinearLayout controllerLayout = (LinearLayout)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_controller"));
        if(controllerLayout == null) {
            Log.w(TAG, "nm_coupon_controller is not found. nm_coupon_view.xml is modified?");
            return;
        }

        ImageButton backButton = (ImageButton)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_backpressed"));
        if(backButton == null) {
            Log.w(TAG, "nm_coupon_backpressed is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // The check against history is repeated at click time because the enabled state only
        // updates on page start and finish.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backPressedButton");
                if(webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        ImageButton forwardButton = (ImageButton)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_forward"));
        if(forwardButton == null) {
            Log.w(TAG, "nm_coupon_forward is not found. nm_coupon_view.xml is modified?");
            return;
        }

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : forwardButton");
                if(webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        ImageButton refreshButton = (ImageButton)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_refresh"));
        if(refreshButton == null) {
            Log.w(TAG, "nm_coupon_refresh is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // Reads the refresh and stop fields at click time, so the swap acts on the views of the
        // latest inflation, not the ones captured when the listener was set.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : refreshButton");
                if(webView != null) {
                    webView.reload();
                    if(CouponDialog.this.refreshButton != null) {
                        CouponDialog.this.refreshButton.setVisibility(View.GONE);
                    }

                    if(CouponDialog.this.stopButton != null) {
                        CouponDialog.this.stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton stopButton = (ImageButton)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_stop"));
        if(stopButton == null) {
            Log.w(TAG, "nm_coupon_stop is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // Stopping a load does not reach onPageFinished in every case, so the buttons are swapped
        // here directly.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : stopButton");
                if(webView != null) {
                    webView.stopLoading();

                    if(CouponDialog.this.stopButton != null) {
                        CouponDialog.this.stopButton.setVisibility(View.GONE);
                    }

                    if(CouponDialog.this.refreshButton != null) {
                        CouponDialog.this.refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton browserButton = (ImageButton)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_browser"));
        if(browserButton == null) {
            Log.w(TAG, "nm_coupon_browser is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // Opens the current page URL in an external app through ACTION_VIEW. If no app handles it,
        // the exception is only printed.
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : browserButton");
                if(webView == null) {
                    return;
                }

                String url = webView.getUrl();
                if(!TextUtils.isEmpty(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ImageButton shareButton = (ImageButton)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_share"));
        if(shareButton == null) {
            Log.w(TAG, "nm_coupon_share is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // Sends the current URL as plain text with ACTION_SEND and no chooser. A missing handler
        // is only printed.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : shareButton");
                if(webView == null) {
                    return;
                }

                String url = webView.getUrl();
                if(!TextUtils.isEmpty(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                        intent.setType("text/plain");
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // getControllerBarConfiguration must be non-null whenever the controller bar is enabled,
        // since it is dereferenced without a check.
        if(this.configuration != null && this.configuration.isUseControllerBar()) {
            controllerLayout.setVisibility(View.VISIBLE);
            if(this.configuration.getControllerBarConfiguration().isUseBack()) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }

            if(this.configuration.getControllerBarConfiguration().isUseForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }

            // Both branches show stop and hide refresh. setRefresh and setStop swap them later
            // only when refresh is enabled, so with refresh disabled the stop button remains
            // visible but disabled.
            if(this.configuration.getControllerBarConfiguration().isUseRefresh()) {
                refreshButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setEnabled(true);
                stopButton.setEnabled(true);
            } else {
                refreshButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setEnabled(false);
                stopButton.setEnabled(false);
            }

            if(this.configuration.getControllerBarConfiguration().isUseBrowser()) {
                browserButton.setEnabled(true);
            } else {
                browserButton.setEnabled(false);
            }

            if(this.configuration.getControllerBarConfiguration().isUseShare()) {
                shareButton.setEnabled(true);
            } else {
                shareButton.setEnabled(false);
            }
        } else {
            controllerLayout.setVisibility(View.GONE);
        }

        // After the first inflation, enabled states set from page history survive re-inflation
        // through this copy instead of being reset to the configured values.
        if(this.controllerLayout != null) {
            controllerLayout.setVisibility(this.controllerLayout.getVisibility());
            controllerLayout.setEnabled(this.controllerLayout.isEnabled());
        }
        this.controllerLayout = controllerLayout;

        if(this.backButton != null) {
            backButton.setVisibility(this.backButton.getVisibility());
            backButton.setEnabled(this.backButton.isEnabled());
        }
        this.backButton = backButton;

        if(this.forwardButton != null) {
            forwardButton.setVisibility(this.forwardButton.getVisibility());
            forwardButton.setEnabled(this.forwardButton.isEnabled());
        }
        this.forwardButton = forwardButton;

        if(this.refreshButton != null) {
            refreshButton.setVisibility(this.refreshButton.getVisibility());
            refreshButton.setEnabled(this.refreshButton.isEnabled());
        }
        this.refreshButton = refreshButton;

        if(this.stopButton != null) {
            stopButton.setVisibility(this.stopButton.getVisibility());
            stopButton.setEnabled(this.stopButton.isEnabled());
        }
        this.stopButton = stopButton;

        if(this.browserButton != null) {
            browserButton.setVisibility(this.browserButton.getVisibility());
            browserButton.setEnabled(this.browserButton.isEnabled());
        }
        this.browserButton = browserButton;

        if(this.shareButton != null) {
            shareButton.setVisibility(this.shareButton.getVisibility());
            shareButton.setEnabled(this.shareButton.isEnabled());
        }
        this.shareButton = shareButton;
    }

    private void initProgressBar() {
        // If the bar is missing, initProgressBar returns before any margin change or field update.
        ProgressBar progressBar = (ProgressBar)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_progressbar"));
        if(progressBar == null) {
            Log.w(TAG, "nm_coupon_view_progressbar is not found. nm_coupon_view.xml is modified?");
            return;
        }

        if(this.configuration != null && this.configuration.isUseProgressBar()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // Pushes the bar below the title by the title view's layout height. That height must be a
        // fixed size, and titleTextView must have been set by initTitleBar, which initViews calls
        // earlier.
        if(this.configuration != null && this.configuration.isUseTitleBar()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressBar.getLayoutParams();
            params.topMargin += titleTextView.getLayoutParams().height;
            progressBar.setLayoutParams(params);
        }

        // A previous bar's visibility wins over the configuration, as with the other views.
        if(this.progressBar != null) {
            progressBar.setVisibility(this.progressBar.getVisibility());
            progressBar.setEnabled(this.progressBar.isEnabled());
        }
        this.progressBar = progressBar;
    }


    private void initNotShowToday() {
        // Assigns the fields directly, with no state carried over from the previous inflation.
        notShowToday = (RelativeLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_not_show_today"));
        if(notShowToday == null) {
            Log.w(TAG, "nm_coupon_not_show_today is not found. nm_coupon_view.xml is modified?");
            return;
        }

        if(this.configuration != null && this.configuration.isUseNotShowToday()) {
            notShowToday.setVisibility(View.VISIBLE);
        } else {
            notShowToday.setVisibility(View.GONE);
        }

        notShowTodayCheckBox = (CheckBox)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_checkbox"));
        if(notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_coupon_checkbox is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // Stores a transaction whose "date" is today as eight digits (year, month, day) in the
        // default locale and whose "url" is couponUrl, then closes. Nothing is saved when
        // couponUrl is empty, but the dialog still closes.
        notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(couponUrl)) {
                    // get date
                    Date now = new Date();
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(now);

                    // make transaction
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("date", date);
                        jsonObject.put("url", couponUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // save transaction
                    Log.v(TAG, "User clicked checkbox. save info.\n"+jsonObject);
                    // The transaction's format and its later use belong to CouponDataManager,
                    // which is not shown here.
                    CouponDataManager.saveTransaction(activity.getApplicationContext(), jsonObject);
                }

                close();
            }
        });

        notShowTodayTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_textview"));
        if(notShowTodayTextView == null) {
            Log.w(TAG, "nm_coupon_textview is not found. nm_coupon_view.xml is modified?");
            return;
        }

        // webview의 컨텐츠의 문자열리소스를 가져오기 위해 리소스를 불러옴
        if(resourceContext != null) {
            try {
                String todayString = resourceContext.getString(Utils.getStringId(resourceContext, "nm_coupon_not_show_today"));
                if(!TextUtils.isEmpty(todayString)) {
                    notShowTodayTextView.setText(todayString);
                }

            } catch (Resources.NotFoundException notFound) {
                notFound.printStackTrace();
            }
        }
        // The label repeats the checkbox action, so tapping the text saves and closes in the same
        // way.
        notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(couponUrl)){
                    // get date
                    Date now = new Date();
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(now);

                    // make transaction
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("date", date);
                        jsonObject.put("url", couponUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // save transaction
                    Log.v(TAG, "User clicked checkbox. save info.\n"+jsonObject);
                    CouponDataManager.saveTransaction(activity.getApplicationContext(), jsonObject);
                }

                close();
            }
        });
    }

    private void checkWindowInsets() {
        // Called from onPageFinished to replay cached cutout data to a newly loaded page, since
        // the inset listener may fire before the page defines setCutout. It needs API 28 or above,
        // a non-dim layout, LAYOUT_FULLSCREEN in the flags saved in the constructor, and insets
        // stored by the listener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if ((configuration != null && configuration.isUseDim())) {
                Log.d(TAG, "checkWindowInsets : useDim true");
                return;
            }

            // 전체화면 여부 리턴
            boolean isFullScreenMode = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
            if (!isFullScreenMode) {
                Log.d(TAG, "checkWindowInsets : not FullScreenMode");
                return;
            }

            if (!savedDisplayCutout) {
                Log.d(TAG, "checkWindowInsets : savedDisplayCutout is null");
                return;
            }

            // 바깥쪽 cutout js function 호출
            callJSCutout();
        }
    }

    private void setOnApplyWindowInsetsListener() {
        // Must run after webView is created; createWebView calls it right after the clients are
        // set. On API levels below 28 no listener is installed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "setOnApplyWindowInsetsListener");
            webView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // The same gates as checkWindowInsets: dim layouts and non-fullscreen flags
                    // return the insets untouched.
                    if ((configuration != null && configuration.isUseDim())) {
                        Log.d(TAG, "onApplyWindowInsets : useDim true");
                        return insets;
                    }

                    // 전체화면 여부 리턴
                    boolean isFullScreenMode = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
                    if (!isFullScreenMode) {
                        Log.d(TAG, "onApplyWindowInsets : not FullScreenMode");
                        return insets;
                    }

                    if (insets != null) {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        if (displayCutout != null) {
                            int top = displayCutout.getSafeInsetTop();
                            int bottom = displayCutout.getSafeInsetBottom();
                            int left = displayCutout.getSafeInsetLeft();
                            int right = displayCutout.getSafeInsetRight();
                            Log.d(TAG, "safeInsets(original): " + left + ", " + top + ", " + right + ", " + bottom);

                            // All saved insets start at 0, so a cutout whose four insets are all 0
                            // returns here and never sets savedDisplayCutout.
                            if(top == savedSafeInsetTop
                                    && bottom == savedSafeInsetBottom
                                    && left == savedSafeInsetLeft
                                    && right == savedSafeInsetRight) {

                                Log.d(TAG, "onApplyWindowInsets : not changes safeInsets");
                                return insets;
                            }

                            // Deprecated - safeInset을 설정하는 안드로이드 노치키 대응시 웹 쪽에서 js function을 통해 대응하도록 함.
                            FrameLayout frameLayout = (FrameLayout)CouponDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_safe_area"));
                            if(frameLayout != null) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
                                layoutParams.topMargin = top;
                                layoutParams.bottomMargin = bottom;
                                frameLayout.setLayoutParams(layoutParams);
                            }

                            // The close button moves in from the right by the right inset. Its
                            // layout params must be FrameLayout ones.
                            if (closeButton != null) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
                                layoutParams.rightMargin = right;
                                closeButton.setLayoutParams(layoutParams);
                            }

                            if(configuration.isUseTitleBar()) {
                                if(titleTextView != null) {
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
                                    // For example, a left inset of 80px with 50dp at density 2
                                    // gives 80 + 100 = 180px of left margin.
                                    layoutParams.leftMargin = left + Utils.dpToPixel(50, getContext());
                                    layoutParams.rightMargin = right + Utils.dpToPixel(50, getContext());
                                    titleTextView.setLayoutParams(layoutParams);
                                }
                            }

                            if(configuration.isUseFloatingBackButton()) {
                                if(floatingBackButton != null) {
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                                    // The inset is added to 18dp. At density 3 with a left inset
                                    // of 90px, that gives 90 + 54 = 144px.
                                    layoutParams.leftMargin = left + Utils.dpToPixel(18, getContext());
                                    floatingBackButton.setLayoutParams(layoutParams);
                                }
                            }

                            if(configuration.isUseNotShowToday()) {
                                if(notShowToday != null) {
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) notShowToday.getLayoutParams();
                                    // The left inset plus 5dp. The row's parent must be a
                                    // LinearLayout for this cast.
                                    layoutParams.leftMargin = left + Utils.dpToPixel(5, getContext());
                                    notShowToday.setLayoutParams(layoutParams);
                                }
                            }

                            if(configuration.isUseControllerBar()) {
                                if(controllerLayout != null) {
                                    // Pads the controller bar horizontally by the side insets and
                                    // leaves vertical padding unchanged.
                                    controllerLayout.setPadding(left, 0, right, 0);
                                }
                            }

                            /***** js function cutout 설정을 위한 초기화
                             * 변경을 감지해야하므로 초기화를 위한 코드는 최상단에 위치
                             * 향후 위의 관련 코드가 전부 제거된다면 변경감지 로직을 개선해서 최상단에 올려야함.
                             */
                            savedSafeInsetTop = top;
                            savedSafeInsetBottom = bottom;
                            savedSafeInsetLeft = left;
                            savedSafeInsetRight = right;
                            // Once true, checkWindowInsets can replay these values after each page
                            // finishes.
                            savedDisplayCutout = true;
                            savedBoundingRect = new ArrayList<>();
                            List<Rect> listRects = displayCutout.getBoundingRects();
                            if(listRects != null && listRects.size() > 0) {
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                                for (Rect rect : listRects) {
                                    // Skips rects inside the top safe band. With a top inset of
                                    // 100, a rect whose bottom is 90 or 100 is dropped. A top
                                    // inset of 0 skips nothing here.
                                    if (top != 0 && top >= rect.bottom) {
                                        Log.d(TAG, "skip top bounding rect");
                                        continue;
                                    }

                                    // Uses the full real display height. With a height of 2400 and
                                    // a bottom inset of 120 the threshold is 2280, so a rect whose
                                    // top is 2290 is dropped.
                                    if (bottom != 0 && (displayMetrics.heightPixels - bottom) <= rect.top) {
                                        Log.d(TAG, "skip bottom bounding rect");
                                        continue;
                                    }

                                    savedBoundingRect.add(rect);
                                }
                            }
                            // The orientation is captured together with the insets and sent
                            // unchanged until insets change again.
                            savedOrientation = activity.getResources().getConfiguration().orientation;

                            // 바깥쪽 cutout js function 호출
                            callJSCutout();
                        } else {
                            Log.d(TAG, "onApplyWindowInsets : displayCutout is null");
                        }
                    } else {
                        Log.d(TAG, "onApplyWindowInsets : WindowInsets is null");
                    }

                    // Once a listener is set, the WebView's own onApplyWindowInsets is not
                    // invoked. The insets are returned unchanged to the caller.
                    return insets;
                }
            });
        }
    }

    /**
     * Runs in two steps. "typeof setCutout" is evaluated first, and its JSON-encoded result is a
     * quoted string, so a defined function yields "\"function\"". Only then is setCutout called
     * with the JSON. The callback runs later, so webView is checked for null again. Below API 19
     * nothing happens.
     */
    private void callJSCutout() {
        /***** 바깥쪽 js function cutout 처리를 위한 코드 ******/
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if(webView != null) {
                String checkFunction = "typeof setCutout";

                // 바깥쪽 함수가 정의되어 있는 확인
                webView.evaluateJavascript(checkFunction, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if(!TextUtils.isEmpty(s) && (s.equalsIgnoreCase("\"function\""))) {
                            // 호출
                            if(webView != null) {
                                String jsFunction = "setCutout(" + getJsonString() + ")";
                                webView.evaluateJavascript(jsFunction, null);
                            }
                        } else {
                            Log.d(TAG, "not defined Cutout function");
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the system display density and truncates toward zero. At density 2.75, 75px becomes 27.
     */
    private int pixelToDp(int pixels) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((float) pixels / density);
    }

    /**
     * Produces JSON of the form {"rotation":"1","margin":"0px R 0px L","area":[...]}. The margin
     * lists top, right, bottom and left, with top and bottom fixed at 0px. Values are dp counts
     * with a "px" suffix.
     */
    private String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rotation", String.valueOf(savedOrientation));

            String left = pixelToDp(savedSafeInsetLeft) + "px";
            String top = "0px";
            String right = pixelToDp(savedSafeInsetRight) + "px";
            String bottom = "0px";
            jsonObject.put("margin", top + " " + right + " " + bottom + " " + left);

            JSONArray jsonArray = new JSONArray();
            if(savedBoundingRect != null && savedBoundingRect.size() > 0) {
                // Each area string lists the rect's top, right, bottom and left in dp; the local
                // names are reused and do not match the fields. At density 2, a rect with left
                // 400, top 0, right 680 and bottom 80 becomes "0px 340px 40px 200px".
                for(Rect r : savedBoundingRect) {
                    left = pixelToDp(r.top) + "px";
                    top = pixelToDp(r.right) + "px";
                    right = pixelToDp(r.bottom) + "px";
                    bottom = pixelToDp(r.left) + "px";
                    String area = left + " " + top + " " + right + " " + bottom;
                    jsonArray.put(area);
                }
            }
            jsonObject.put("area", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String rtnValue = jsonObject.toString();
        Log.d(TAG, "Cutout JsonString : " + rtnValue);

        return rtnValue;
    }

    //region :: WebView
    private CouponWebViewClient couponWebViewClient;
    private CouponWebChromeClient couponWebChromeClient;
    /**
     * Tracks at most one HTML5 custom view, such as full-screen video, and the callback that must
     * be told when it is hidden.
     */
    private class CouponWebChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Every path returns true, so the WebView shows no dialog of its own. Each path must
            // resolve the JsResult once, or the page's script stays blocked. A missing or
            // finishing activity cancels at once, since no dialog can be shown on it.
            if(activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
                return true;
            }

            if(activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            // There is only an OK button. Back or an outside tap goes through onCancel, which
            // cancels the result.
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The same contract as onJsAlert. Cancel, back and the early exits all resolve the
            // confirm as false; only OK confirms.
            if(activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
                return true;
            }

            if(activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress values run from 0 to 100. They are shown only when the bar is visible,
            // which setProgressBar controls per load.
            if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView");
            // 풀스크린 중일때
            if((customView != null) && (callback != null)) {
                callback.onCustomViewHidden();
                return;
            }

            // fullScreenView에 customView를 addView
            // 즉, fullScreenView가 모든 뷰를 가리도록 한다.
            if(fullScreenView != null) {
                fullScreenView.setVisibility(View.VISIBLE);
                fullScreenView.addView(view);
            }

            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; the request is handled like the two-argument
            // form.
            this.onShowCustomView(view,callback);
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView");
            // Does nothing when no custom view is shown, which lets onBackPressed call it without
            // checks.
            if (customView == null) {
                return;
            }

            // hide fullScreenView.
            if(fullScreenView != null) {
                fullScreenView.setVisibility(View.GONE);
                fullScreenView.removeView(customView);
            }

            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }

            customView = null;
        }

        @Override
        public boolean onCreateWindow(final WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.v(TAG, "onCreateWindow");
            WebView newWebView = new WebView(activity);
            WebViewClient newWebViewClient = new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if(currentWebView != null && !checkUrlLoading(currentWebView, url)) {
                        // CHECK :: 아래 loadUrl 에 대한 처리 방식이 변경 가능성있어보임
                        currentWebView.loadUrl(url);
                    }

                    if(view != null) {
                        view.stopLoading();
                    }
                }
            };
            newWebView.setWebViewClient(newWebViewClient);


            // The new view must be placed in the transport before the message is sent back, or the
            // WebView has no window for the popup.
            if(resultMsg != null) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                if(transport != null) {
                    transport.setWebView(newWebView);
                }
                resultMsg.sendToTarget();
            }

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.v(TAG, "onReceivedTitle. title: " + title);
            setTitleText(title);
        }
    }

    /**
     * isError tracks one navigation: it is cleared on page start and on URL override, set by
     * onReceivedError, and read in onPageFinished.
     */
    private class CouponWebViewClient extends WebViewClient {
        private boolean isError = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;

            setProgressBar(View.VISIBLE);
            setFloatingBack(view);
            setBackForward(view);
            setStop();

            // API 11 미만에서는 보상처리를 위해 추가
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
                    Log.d(TAG, "showViewListener. onRewarded");
                    if (uiViewListener != null) {
                        Log.d(TAG, "showViewListener. onRewarded");
                        uiViewListener.onRewarded();
                    }

                    int idx = url.indexOf(ACTION_STRING);
                    if (idx > -1) {
                        String substring = url.substring(idx + ACTION_STRING.length());
                        Log.d("shouldOverrideUrlLoading - substring", substring);
                        view.loadUrl(substring);
                        return;
                    }
                }
            }


            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            isError = false;

            boolean rtnValue = checkUrlLoading(view, url);
            if(!rtnValue) {
                rtnValue = super.shouldOverrideUrlLoading(view, url);
            }

            return rtnValue;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            setProgressBar(View.GONE);
            setErrorView(view);
            setFloatingBack(view);
            setBackForward(view);
            setRefresh();

            /***** js function cutout 처리를 위한 코드 ******/
            // onApplyWindowInsets 에서 js 호출시 페이지 로딩 전에 호출되기 때문에 무효화 처리 됨
            checkWindowInsets();

            setTitleText(view.getTitle());
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * ProgressBar 설정을 변경한다.
         * @param visible {@link View#VISIBLE}, {@link View#INVISIBLE}, {@link View#GONE}
         */
        private void setProgressBar(int visible) {
            // %를 표시하는 progressBar 설정
            if((configuration != null) && configuration.isUseProgressBar()) {
                if(progressBar != null) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(visible);
                }
            }
        }

        private void setFloatingBack(WebView view) {
            // The floating back button is managed only when the controller bar is off and the
            // floating button is configured. Otherwise its visibility is left alone.
            if((configuration != null) && (!configuration.isUseControllerBar())) {
                if(configuration.isUseFloatingBackButton()) {
                    if(floatingBackButton != null) {
                        if(view != null && view.canGoBack()) {
                            floatingBackButton.setVisibility(View.VISIBLE);
                        } else {
                            floatingBackButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * Back / Forward 버튼의 활성 상태를 변경한다.
         */
        private void setBackForward(WebView view) {
            // webView의 Back / Forward 이동 가능 여부에 따라 버튼 활성 상태 설정
            if((configuration != null) && configuration.isUseControllerBar()) {
                if(configuration.getControllerBarConfiguration().isUseBack()) {
                    if(backButton != null) {
                        if(view != null && view.canGoBack()) {
                            backButton.setEnabled(true);
                        } else {
                            backButton.setEnabled(false);
                        }
                    }
                }

                if(configuration.getControllerBarConfiguration().isUseForward()) {
                    if(forwardButton != null) {
                        if(view != null && view.canGoForward()) {
                            forwardButton.setEnabled(true);
                        } else {
                            forwardButton.setEnabled(false);
                        }
                    }
                }
            }
        }

        /**
         * Stop 버튼을 Refresh 버튼으로 바꾼다.
         */
        private void setRefresh() {
            // Runs only when the controller bar and refresh are both enabled and both buttons
            // exist.
            if((configuration != null) && configuration.isUseControllerBar() && configuration.getControllerBarConfiguration().isUseRefresh()) {
                if(refreshButton != null && stopButton != null) {
                    refreshButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Refresh 버튼을 Stop 버튼으로 바꾼다.
         */
        private void setStop() {
            // The mirror of setRefresh, called on page start so stop is offered while loading.
            if((configuration != null) && configuration.isUseControllerBar() && configuration.getControllerBarConfiguration().isUseRefresh()) {
                if(refreshButton != null && stopButton != null) {
                    stopButton.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                }
            }
        }


        /**
         * error view 상태를 변경한다.
         * @param view webView, webViewPanel, titleTextView, errorView의 상태를 변경 할 수 있다.
         */
        private void setErrorView(WebView view) {
            // WebView, ErrorView 표시상태 설정
            if(view == null) {
                Log.w(TAG, "webView is null");
                return;
            }
            if(errorView == null) {
                Log.w(TAG, "errorView is null");
                return;
            }
            if(titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }
            if(webViewFrame == null) {
                Log.w(TAG, "webViewFame is null");
                return;
            }

            // error 일때
            if(isError) {
                webViewFrame.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                titleTextView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);

            // 정상일때
            } else {
                webViewFrame.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        }
    }
    //endregion

    private void createWebView() {
        // The WebView uses the activity as its context and fills its parent.
        webView = new WebView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        WebSettings webSettings = webView.getSettings();
        // javascript enable
        webSettings.setJavaScriptEnabled(true);
        // enable flush plugin
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // enable flush javascript open windows automatically
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // API 21 미만에서만 multiple windows 를 지원함
        webSettings.setSupportMultipleWindows(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        // Text zoom is pinned at 100 so the system font size does not rescale the page.
        if(Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 디폴트값 100으로 강제 설정
            webSettings.setTextZoom(100);
        }

        /*
         * GetUserAgent(Default userAgent + CMP user agent)
         */
        String userAgentFormat = " CommonWebView/%s Coupon/%s";
        // The user agent is the default string plus " CommonWebView/<version> Coupon/<version>".
        // The first version comes from CouponDataManager, and the second is a fixed value.
        String commonWebViewVersion = CouponDataManager.getCommonWebViewVersion(activity.getApplicationContext());
        String userAgent = webSettings.getUserAgentString() +
                                                        String.format(Locale.ENGLISH,
                                                                      userAgentFormat,
                                                                      commonWebViewVersion,
                                                                      "1.4.2.4002.1");
        Log.i(TAG, "UserAgent: " + userAgent);
        webSettings.setUserAgentString(userAgent);

        webSettings.setDomStorageEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // The clients are kept in fields so onBackPressed can reach onHideCustomView on the same
        // chrome client.
        couponWebViewClient = new CouponWebViewClient();
        couponWebChromeClient = new CouponWebChromeClient();
        webView.setWebViewClient(couponWebViewClient);
        webView.setWebChromeClient(couponWebChromeClient);

        // Registered after the WebView exists, because the listener is set on it directly.
        setOnApplyWindowInsetsListener();

        // Created hidden. initWebView attaches it to the panel on each inflation, and the chrome
        // client fills it.
        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams fullScreenViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(fullScreenViewParams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
    }

    private void modifyResourcesLocale() {
        // Makes string resources follow Locale.getDefault() when it differs from the application
        // configuration's first locale by toString. For example, "ko_KR" against "en_US" triggers
        // the update.
        Locale defaultLocale = Locale.getDefault();
        if(defaultLocale == null) {
            Log.w(TAG, "Locale.getDefault() is null");
            return;
        }

        // 단말의 리소스(Locale)을 웹뷰의 디폴트언어(통신망 정보 국가)와 일치시켜서 웹뷰 내부의 정적 문자열리소스 값을 가져옴
        Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        if(configuration == null) {
            Log.w(TAG, "android.content.res.Configuration is null");
            return;
        }

        // default locale의 국가정보가 사용자설정값과 다르다면 재설정한다.
        Locale configurationLocale = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            if(localeList.size() > 0) {
                configurationLocale = localeList.get(0);
            }
        } else {
            configurationLocale = configuration.locale;
        }
        // A missing configuration locale becomes "", which never equals a default locale's string,
        // so the update runs.
        String localeStr = configurationLocale == null? "" : configurationLocale.toString();
        Log.d(TAG, "Locale.getDefault(): " + defaultLocale.toString() + ", Configuration.locale: " + localeStr);
        if(!defaultLocale.toString().equals(localeStr)) {
            Log.d(TAG, "Set Default Locale.");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList newLocaleList = new LocaleList(defaultLocale);
                configuration.setLocales(newLocaleList);
            } else {
                configuration.locale = defaultLocale;
            }

            activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }

        // resourceContext is the base context, or on API 25 and later a configuration context
        // built from the adjusted configuration. Either way, it is what the string lookups use.
        resourceContext = activity.getBaseContext();
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            resourceContext = activity.getBaseContext().createConfigurationContext(configuration);
        }
    }



    /**
     * 레이아웃을 초기화한다.
     */
    private void initViews() {
        // Each call inflates a fresh layout, dimmed or plain. Every lookup below must exist in
        // both layouts, and missing views are logged and skipped.
        if(this.configuration != null && this.configuration.isUseDim()) {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_coupon_dimmed_view"));
        } else {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_coupon_view"));
        }

        // Order matters: initTitleBar must precede initProgressBar, which reads titleTextView, and
        // initWebView re-parents the WebView before the button state is set.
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

    private void setTitleText(String titleText) {
        if(titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        // URL 문자열을 타이틀에 설정하지 않도록 함.
        if(TextUtils.isEmpty(titleText) || titleText.contains("://") || titleText.length() > 50) {
            titleText = "";
        }

        titleTextView.setText(titleText);
    }

    /**
     * url을 검사하여 필요한 경우 직접 처리한다.
     * @param view loading할 webView
     * @param url loading할 url
     * @return url load 처리 여부를 반환한다.
     */
    public boolean checkUrlLoading(WebView view, String url) {
        // Returns true when the URL was handled or consumed here, so the WebView must not load it,
        // and false to let it load. The checks run in a fixed order, and the first match wins.
        Log.v(TAG, "checkUrlLoading : "+ url);
        if(TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is null");
            return false;
        }

        Uri uri = Uri.parse(url);
        if(uri == null) {
            Log.w(TAG, "Uri.parse(url) is null.");
            return false;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

        // URLs without a scheme return false and are loaded by the WebView.
        if(TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            return false;
        }

        // Every URL with the deep-link scheme returns true, even with an unknown host or path, so
        // it is never loaded as a page.
        if(scheme.equalsIgnoreCase(CouponDeepLinkManager.getScheme())) {
            if(!TextUtils.isEmpty(host)) {
                if(host.equalsIgnoreCase("nmwebview")) {
                    if(!TextUtils.isEmpty(path)) {
                        // Path matching is exact and case-sensitive.
                        switch (path) {
                            case "/paste": {
                                // The callback name must pass Utils.isJavascriptFunctionName
                                // before it is placed in a javascript: URL. The clip text is
                                // quoted as a JS string, so He said "hi" becomes "He said \"hi\"".
                                String callback = uri.getQueryParameter("callback");
                                String clipData = Utils.getClipData(activity);
                                Log.v("clipData", clipData);

                                if(Utils.isJavascriptFunctionName(callback)) {
                                    if(!TextUtils.isEmpty(clipData)) {
                                        // 클립보드 내용은 JS 문자열 리터럴로 이스케이프하여 전달
                                        String url_js = "javascript:" + callback + "(" + JSONObject.quote(clipData) + ")";
                                        view.loadUrl(url_js);
                                    } else {
                                        Log.w(TAG, "clipData is null or empty");
                                    }
                                } else {
                                    Log.d(TAG, "callback is null or empty");
                                }
                            }
                            break;
                            case "/show": {
                                // The "url" query value is parsed as a new Uri and handed to the
                                // deep link manager. An empty value is only logged.
                                String strUrl = uri.getQueryParameter("url");
                                Log.d(TAG, "/show url:" + strUrl);
                                if(!TextUtils.isEmpty(strUrl)) {
                                    CouponDeepLinkManager.startDeepLink(Uri.parse(strUrl));
                                } else {
                                    Log.d(TAG, "/show url is null or empty");
                                }
                            }

                            break;
                            case "/run": {
                                // This path takes the game info URL from SessionImpl, not the one
                                // passed to the constructor.
                                String gameCode = uri.getQueryParameter("gamecode");
                                Log.d(TAG, "/run gameCode:" + gameCode);
                                if (!TextUtils.isEmpty(gameCode)) {
                                    String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                                    DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                                } else {
                                    Log.d(TAG, "/run gameCode is null or empty");
                                }
                            }
                            break;
                            case "/purchase": {
                                String productCode = uri.getQueryParameter("productCode");
                                if(!TextUtils.isEmpty(productCode)) {
                                    // The purchase deep link carries this dialog's trackingId
                                    // together with the product code.
                                    Uri uri_purchase = CouponDeepLinkManager.getPurchaseUri(trackingId, productCode);
                                    CouponDeepLinkManager.startDeepLink(uri_purchase);
                                } else {
                                    Log.d(TAG, "/purchase productCode is null or empty");
                                }
                            }
                            break;
                            case "/reward": {
                                // The listener fires before the optional page callback, which is
                                // called with no arguments only when its name is valid.
                                if(uiViewListener != null) {
                                    uiViewListener.onRewarded();
                                }
                                String callback = uri.getQueryParameter("callback");
                                if(Utils.isJavascriptFunctionName(callback)) {
                                    String url_js = "javascript:" + callback + "()";
                                    view.loadUrl(url_js);
                                }
                            }

                            break;
                            default: {
                                Log.w(TAG, "undefined path.");
                            }
                        }
                    } else {
                        Log.w(TAG, "path is null or empty");
                    }
                } else if(host.equalsIgnoreCase("app.event.manager")) {
                    // The whole URI is forwarded, and the dialog closes right after.
                    CouponDeepLinkManager.startDeepLink(uri);
                    close();
                } else {
                    // Other hosts get a close parameter and a callback parameter appended before
                    // launch. The callback is the Coupon callback, or "coupon" when that is empty.
                    Uri deepLink = CouponDeepLinkManager.appendClose(url);
                    String callback = Coupon.getInstance().getCallback();
                    deepLink = CouponDeepLinkManager.appendCallback(deepLink.toString(), TextUtils.isEmpty(callback) ? "coupon" : callback);
                    CouponDeepLinkManager.startDeepLink(deepLink);
                }
            } else {
                Log.w(TAG, "host is null or empty");
            }

            return true;

        } else if(scheme.equalsIgnoreCase("intent")) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (URISyntaxException use) {
                use.printStackTrace();
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                if(intent != null) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }

                    String pkgName = intent.getPackage();
                    if(!TextUtils.isEmpty(pkgName)) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_MARKET_BASE_URL + pkgName));
                        try {
                            activity.startActivity(marketIntent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    }
                }
            }

            // A URL that cannot be parsed is only printed but still counts as handled.
            return true;

        } else if(scheme.equalsIgnoreCase("market")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }

            return true;

        } else if(url.startsWith(COUPON_SCHEME)) {
            if(host.equals(CLICK_HOST)) {
                if(path.equals(DEEPLINK_PATH)) {
                    String deepLink = uri.getQueryParameter("url");
                    if(!TextUtils.isEmpty(deepLink)) {
                        uri = Uri.parse(deepLink);
                        CouponDeepLinkManager.startDeepLink(uri);
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }
            }

            return true;

        } else if(url.startsWith(COMMONWEBSHOP_SCHEME)) {
            if(host.equals(CLICK_HOST)) {
                purchase(uri);
            }

            return true;

        } else if(url.contains(RUN_URL)) {
            Log.d(TAG, "RUN WINDOW");
            String gameCode = url.substring(RUN_URL.length());
            DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
            return true;

        } else if(url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
            Log.d(TAG, "showViewListener. onRewarded");
            if(uiViewListener != null) {
                uiViewListener.onRewarded();
            }

            int idx = url.indexOf(ACTION_STRING);
            if(idx > -1) {
                String substring = url.substring(idx + ACTION_STRING.length());
                Log.d("shouldOverrideUrlLoading - substring", substring);
                view.loadUrl(substring);
                return true;
            }

        } else if(url.contains("couponInput") || url.contains("couponinput")){
            String clipData = Utils.getClipData(activity);
            Log.v("clipData", clipData);

            if(!TextUtils.isEmpty(clipData)) {
                // 클립보드 내용은 JS 문자열 리터럴로 이스케이프하여 전달
                String url_js = "javascript:inputApply(" + JSONObject.quote(clipData) + ")";
                view.loadUrl(url_js);
            } else {
                Log.w(TAG, "clipData is null or empty");
            }

            return true;
        }

        return false;
    }

    private void purchase(Uri uri) {
        // Unlike the nmwebview "/purchase" path, a null or empty productCode is passed on
        // unchecked.
        String productCode = uri.getQueryParameter("productCode");

        Uri uri_purchase = CouponDeepLinkManager.getPurchaseUri(trackingId, productCode);
        CouponDeepLinkManager.startDeepLink(uri_purchase);
    }
}
