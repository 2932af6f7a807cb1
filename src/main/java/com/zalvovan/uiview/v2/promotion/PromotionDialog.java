/*
 * Shows a queue of promotion entries in one dialog, one at a time, sorted by their "priority"
 * value. An entry whose "webViewTypeCd" is "0" is drawn in the shared image layout from a cached
 * HTML file, where each img tag becomes an ImageView that can be tapped when it has a link; any
 * other entry gets its own WebView loading "fileUrl". viewList, viewLoadErrorList and
 * trackingIdList stay index-aligned with promotionList, and currentIndex picks the entry used for
 * display, logs and link handling. Closing advances currentIndex until the last entry, then
 * notifies the listener and dismisses. Page navigation and image taps pass through scheme checks
 * that launch deep links, intents, store pages or page callbacks.
 */
package com.zalvovan.uiview.v2.promotion;

import android.annotation.SuppressLint;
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are found by resource name, and initViews finds them again after a configuration change.
 * Each init step copies visibility and enabled state from the view it replaces, so on-screen state
 * survives re-inflation while the field ends up pointing at the new instance.
 */
@SuppressWarnings("deprecation")
public class PromotionDialog extends Dialog {
    /**
     * Load state per promotion view, stored in viewLoadErrorList at the view's index. None is set
     * when the view is created, Loading on page start or URL override, LoadFail from
     * onReceivedError, and LoadSuccess from onPageFinished when no failure was recorded.
     * LoadSuccess decides the scroll hint in showCurrentView and onPageFinished, and isViewError
     * reads LoadFail.
     */
    private enum ViewState {
        None,
        Loading,
        LoadSuccess,
        LoadFail
    }

    public static final String DEEPLINK_PATH = "/deeplink";
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    public static final String PROMOTION_SCHEME = "promotion";
    public static final String CLICK_HOST = "click";

    private static final String TAG = PromotionDialog.class.getName();
    /**
     * Extra height, as a percentage of the main view, that image content must exceed before the
     * landscape scroll hint appears: with 35 the content must be taller than 135% of the main
     * view. A numeric session value named scrollablePercent replaces it in checkDownUiVisible.
     */
    private final int DEFAULT_DOWN_UI_PERCENT = 35;

    /**
     * Secondary WebView used when a plain link inside image content is tapped. It is created once
     * in createWebView, moved into linkWebViewFrame by initLinkWebView after each re-inflation and
     * set to null in dismiss, which is why its users check for null.
     */
    private WebView linkWebView;

    /**
     * One client pair serves all promotion WebViews and linkWebView, so the callbacks compare the
     * WebView they receive against getCurrentView() or linkWebView before changing the screen.
     */
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    private LinearLayout titlebarLayout;
    private Button closeButton;
    private Button floatingBackButton;
    private View mainView;
    private View errorView;

    /**
     * Container for linkWebView; its visibility, together with isShowLinkWebView, decides whether
     * image content or the link page is on screen.
     */
    private FrameLayout linkWebViewFrame;
    private FrameLayout webViewLayout;
    /**
     * Black overlay that hosts HTML5 full-screen content handed over by onShowCustomView;
     * initWebViewLayout re-attaches it to the newly inflated full frame.
     */
    private FrameLayout fullScreenView;

    /**
     * One layout instance serves all image entries: viewList stores this same object at each image
     * index, so it is emptied and refilled when such an entry is shown.
     */
    private LinearLayout imageViewLayout;
    private ScrollView imageViewScrollView;

    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;

    private ProgressBar progressBar;

    private RelativeLayout checkBoxLayout;
    private CheckBox checkBox;
    private TextView doNotShowTodayTextView;
    private TextView titleTextView;

    private PromotionViewConfiguration configuration;

    /**
     * URLs whose last load finished with an error. showCurrentView checks it to show the error
     * view at once when returning to such a page; an entry is removed on a later successful finish
     * or when the error view is tapped to retry.
     */
    private List<String> errorPromotionUrlList;
    /**
     * Sorted ascending by priority in the constructor. The list passed in is the same object, so
     * the caller's list is reordered too.
     */
    private List<JSONObject> promotionList;
    /**
     * Bitmaps and ImageViews created for the image entry on screen; clearImageViewData recycles
     * the bitmaps and empties both lists before image content is built again.
     */
    private List<Bitmap> currentBitmap;
    private List<ImageView> currentImageView;
    /**
     * Parallel to viewList: initPromotionViews inserts at the front in step with the views, so
     * index i describes viewList.get(i).
     */
    private List<ViewState> viewLoadErrorList = new ArrayList<>();
    /**
     * One view per promotion at the same index as promotionList: a dedicated WebView, or the
     * shared imageViewLayout for image entries.
     */
    private List<View> viewList;
    /**
     * Each id is a random UUID string with its dashes removed and upper-cased, giving 32 hex
     * characters; the open, click and close logs and purchase URIs use the id at currentIndex.
     */
    private List<String> trackingIdList; // Log를 위한 트레킹 아이디 목록

    private Activity activity;
    /**
     * Application context, used for lookups such as the sku list and advertising id.
     * resourceContext is set in modifyResourcesLocale and stays null until onCreate runs;
     * localized string lookups are skipped while it is null.
     */
    private Context context;
    private Context resourceContext;
    private UIView.UIViewListener uiViewListener;

    /**
     * Appended as the userId query parameter to [userIdLink] image links and passed to the
     * impression log.
     */
    private String playerID;

    /**
     * Name of the page function given by the most recent /purchase link's callback parameter;
     * sendPurchaseResult calls it only if Utils.isJavascriptFunctionName accepts it. It is stored
     * before the product code is checked, so a rejected purchase still replaces it.
     */
    private String purchaseCallback;

    /**
     * Location code from the caller, passed unchanged as the first argument of the open, click and
     * close logs.
     */
    private int webViewLocation;
    /**
     * Index of the entry on screen in promotionList, viewList, viewLoadErrorList and
     * trackingIdList. It starts at 0 and only showNextWebView changes it, by incrementing.
     */
    private int currentIndex = 0;
    /**
     * inSampleSize for the next full bitmap decode; checkHeapSize writes it just before each
     * decode and the decode reads it right after.
     */
    private int bitmapSamplingValue;

    /**
     * True while web content (a promotion WebView or the link page) is showing and false for image
     * content; onPageFinished shows the error view only when it is true.
     */
    private boolean isErrorViewEnable = false;
    /**
     * Set when the last entry is closed, so the listener's onClosed and the promotion flag reset
     * run once even if close() is called again.
     */
    private boolean closeCallbackOnceFlag = false;
    /**
     * Marks that image content has been replaced on screen by linkWebView; back, forward, refresh,
     * title and resume logic then act on linkWebView.
     */
    private boolean isShowLinkWebView = false;
    /**
     * Set when a link page is opened and cleared by the first finished load of linkWebView after
     * it.
     */
    private boolean isClearLinkViewHistory = false;

    /**
     * Game info URL from the caller, used only by [run] image links; the /run deep-link paths read
     * their URL from the session instead.
     */
    private String gameUrl;

    // Save Cutout info.
    private boolean savedDisplayCutout = false; // define cutout setting
    /**
     * Last safe insets applied from the display cutout, in pixels. They start at 0 and
     * onApplyWindowInsets skips a pass whose four insets equal the saved ones, so a first pass
     * with all four at 0 leaves savedDisplayCutout false.
     */
    private int savedSafeInsetTop;
    private int savedSafeInsetBottom;
    private int savedSafeInsetLeft;
    private int savedSafeInsetRight;
    /**
     * Configuration orientation when the insets were saved; sent to pages as the rotation value in
     * getJsonString.
     */
    private int savedOrientation;
    /**
     * Cutout bounding rectangles not already covered by the top or bottom safe inset; sent to
     * pages as the area list.
     */
    private List<Rect> savedBoundingRect;

    /**
     * System UI flags copied from the activity's decor view in the constructor; restored on focus
     * when immersive mode is NONE, and tested for LAYOUT_FULLSCREEN before cutout insets are
     * applied.
     */
    private int systemUiVisibility;

    /**
     * linkWebView is not in viewList, so setCurrentViewState cannot record its failures;
     * onReceivedError sets this flag instead and onPageFinished consumes and clears it.
     */
    private boolean isImageLinkWebViewError = false;

    /**
     * window.requestFeature must run before any content is set, which is why the title bar is
     * removed here and setContentView is left to onCreate. The caller's list is sorted in place at
     * the end.
     */
    public PromotionDialog(Activity activity, int location, int style, List<JSONObject> promotionList, String gameUrl, String playerID, PromotionViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        super(activity, style);

        Window window = getWindow();

        if (window != null) {
            // 다이얼 로그 타이틀바 표시 X
            window.requestFeature(Window.FEATURE_NO_TITLE);

            // #rrggbb 또는 #aarrggbb 형태로 바탕 투명 설정
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));

            // 소프트 키보드 표시에 관한 설정
            // 키보드가 표시되어도 레이아웃을 조정하지 않음
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.uiViewListener = uiViewListener;
        this.gameUrl = gameUrl;
        this.webViewLocation = location;
        this.playerID = playerID;
        this.configuration = configuration;

        // protocolPattern is declared with a null initializer further down; field initializers run
        // before this constructor body, so this assignment is the one that stays. The pattern
        // matches "http" or "https".
        protocolPattern = Pattern.compile("https{0,1}");

        this.bitmapSamplingValue = 1;

        this.currentBitmap = new ArrayList<>();
        this.currentImageView = new ArrayList<>();
        this.errorPromotionUrlList = new ArrayList<>();
        this.viewList = new ArrayList<>();
        this.trackingIdList = new ArrayList<>();

        this.promotionList = promotionList;

        // The dialog window takes the same system UI flags as the activity so its bars match the
        // activity's state; the saved value is reused in onWindowFocusChanged and the cutout
        // checks.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        // Stable ascending sort on priority, with a missing value read as 0: priorities [2, 0, 1]
        // become [0, 1, 2], and entries with equal priority keep their incoming order.
        Collections.sort(this.promotionList, new PromotionPriorityCompare());
    }

    /**
     * Step order matters: the clients must exist before createWebView attaches them; createWebView
     * must precede initViews, which re-parents linkWebView and fullScreenView;
     * modifyResourcesLocale must precede initViews, whose error and checkbox texts read
     * resourceContext; initViews provides webViewLayout and imageViewLayout to initPromotionViews;
     * and loadWebViews needs the views initPromotionViews created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware acceleration is set on the dialog window itself, apart from the activity's
        // setting; the flag needs API 11.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            Window window = getWindow();

            if (window != null) {

                // 하드웨어 가속 사용
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        // 일단 Listener를 초기화
        initWebViewClient();
        initWebChromeClient();

        //LinkWebView 초기화
        this.createWebView();

        //resources의 locale을 기본 locale로 세팅
        this.modifyResourcesLocale();

        // view 초기화
        initViews();

        // Gingerbread 이하에서 쿠키 설정
        this.setCookiesForGingerbread();

        // Builds one view per promotion and shows the entry at currentIndex, which is 0 here.
        initPromotionViews();

        // Starts loading the promotion WebViews together, so later entries load in the background
        // while the first is on screen; image entries need no load here.
        loadWebViews();

        // 화면에 해당 팝업이 펼쳐졌을때 호출
        PromotionLog.showPopupView();
        //현재의 객체가 CrossPromotion 뷰라면 BI 로그 전송
        sendAttributionOpenLog(this.getCurrentPromotion());
    }

    /**
     * Not a Dialog override: the host forwards its lifecycle here. Resumes the WebView for the
     * entry on screen, or the visible link page when image content has been replaced by it; other
     * promotion WebViews are not touched.
     */
    public void onResume() {
        if (android.os.Build.VERSION.SDK_INT < 11) {
            return;
        }

        View currentView = getCurrentView();
        if (currentView == null) {
            return;
        }

        if (currentView instanceof WebView) {
            Log.d(TAG, "webview onResume");

            ((WebView)currentView).onResume();
        } else if (this.isShowLinkWebView) {

            if ( linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                Log.d(TAG, "linkWebView onResume");

                linkWebView.onResume();
            }
        }
    }

    /**
     * Mirror of onResume for the same single WebView, through WebView.onPause.
     */
    public void onPause() {
        if (android.os.Build.VERSION.SDK_INT < 11) {
            return;
        }

        View currentView = getCurrentView();
        if (currentView == null) {
            return;
        }

        if (currentView instanceof WebView) {
            Log.d(TAG, "webview onPause");

            ((WebView)currentView).onPause();
        } else if (this.isShowLinkWebView) {

            if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                Log.d(TAG, "linkWebView onPause");

                linkWebView.onPause();
            }
        }
    }

    /**
     * Called by the host after a configuration change. initViews re-inflates the layout and
     * rebinds the view fields, clearImageViewData drops the bitmaps decoded for the old width, and
     * showCurrentView moves the current WebView into the new webViewLayout or rebuilds image
     * content at the new size.
     */
    public void onConfigurationChanged() {
        initViews();
        clearImageViewData();
        showCurrentView();
    }

    /**
     * When focus returns, the system UI state is reapplied: NONE restores the activity's saved
     * flags, USE re-enters sticky immersive mode on API 19 and later, and any other mode leaves
     * the window as it is.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (android.os.Build.VERSION.SDK_INT < 11) {
            return;
        }

        if (hasFocus) {
            // 포커스를 다시 얻으면 몰입 모드 설정에 따라 System UI 상태를 복원한다.
            PromotionViewConfiguration.ImmersiveMode mode = (this.configuration == null)
                    ? PromotionViewConfiguration.ImmersiveMode.NONE
                    : this.configuration.getUseImmersiveSticky();

            if (mode == PromotionViewConfiguration.ImmersiveMode.NONE) {
                Window window = getWindow();

                if (window != null) {
                    View view = window.getDecorView();

                    if (view != null) {
                        view.setSystemUiVisibility(systemUiVisibility);
                    }
                }
            } else if (mode == PromotionViewConfiguration.ImmersiveMode.USE) {

                if (Build.VERSION.SDK_INT >= 19) {
                    Window window = getWindow();

                    if (window != null) {
                        View view = window.getDecorView();

                        if (view != null) {
                            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Blank pages are loaded into the current WebView and the link page before teardown so their
     * pages stop. The other promotion WebViews are detached along with mainView's children.
     * Nulling linkWebView and fullScreenView makes later callbacks skip them through their null
     * checks.
     */
    @Override
    public void dismiss() {
        if (linkWebView != null) {
            linkWebView.loadUrl("about:blank");
        }

        View view = getCurrentView();

        if (view != null && view instanceof WebView) {
            ((WebView)view).loadUrl("about:blank");
        }

        if (mainView != null) {
            ((ViewGroup)mainView).removeAllViews();
        }

        linkWebView = null;
        fullScreenView = null;

        super.dismiss();
    }

    /**
     * Back behaves like the close button: it logs close type 1 and moves to the next entry,
     * dismissing the dialog only after the last entry.
     */
    @Override
    public void onBackPressed() {
        //백버튼을 눌렀을 때 Log 전송
        this.sendWebViewCloseLog(1);
        this.close();
    }

    /**
     * The listener is told before dismiss runs, so it is called while the dialog and its WebViews
     * still exist.
     */
    public void closeAll() {
        if (uiViewListener != null) {
            uiViewListener.onClosed();
        }

        this.dismiss();
    }

    /**
     * 현재 WebView를 닫고, promotionList에 다른 WebView가 없으면 onClosed() call back이 호출되고 팝업을 내림
     * 현재 WebView 다음 Index의 WebView가 있으면 WebView를 교체함
     * return : true면 promotionList의 모든 WebView가 닫혔음, false면 promotionList의 WebView가 아직 남았음
     */
    public boolean close() {
        // The link page is hidden, its flags reset and its page blanked first, so the next entry
        // starts from its own content rather than a link page opened from this one.
        if (linkWebViewFrame != null) {
            linkWebViewFrame.setVisibility(View.GONE);

            isShowLinkWebView = false;
            isClearLinkViewHistory = false;

            if (linkWebView != null) {
                linkWebView.loadUrl("about:blank");
            }
        }

        if (imageViewScrollView != null) {
            // ImageView 스크롤 정상적으로 동작하게 하기 위해
            imageViewScrollView.smoothScrollTo(0, 0);
        }

        // Releases the bitmaps of the image entry being left; they are decoded again if image
        // content is shown later.
        clearImageViewData();

        // Both are read before any index change, so the do-not-show choice and the blanked page
        // belong to the entry being closed.
        JSONObject currentPromotion = this.getCurrentPromotion();

        View currentView = this.getCurrentView();

        if (currentView != null && currentView instanceof WebView) {
            WebView currentWeb = (WebView)currentView;

            currentWeb.loadUrl("about:blank");
        }

        // Hides the landscape scroll hint; the next entry decides on its own whether to show it.
        setDownUiVisibility(View.GONE);

        // Close 버튼을 눌렀을 시점에 다음 프로모션 응답 데이터가 있는지 확인
        if (promotionList == null || currentIndex >= (promotionList.size() - 1)) {
            // Reached on the last entry: with three entries, currentIndex 2 satisfies 2 >= 3 - 1.
            // A null or empty list also lands here, since 0 >= -1. The flag makes a second call
            // return true without notifying or dismissing again.
            if (closeCallbackOnceFlag) {
                return true;
            } else {
                processDoNotShowToday(currentPromotion);

                closeAll();

                Log.d(TAG, "WebViewPopup closed");

                closeCallbackOnceFlag = true;

                // Resets the shared promotion object's called flag after the final close.
                Promotion.getInstance().setIsCalledPromotion(false);
                return true;
            }
        } else {
            // The do-not-show choice is saved for the entry being left before showNextWebView
            // moves the index.
            processDoNotShowToday(currentPromotion);

            // 현재 View 닫고 다음 View 로 이동
            showNextWebView();
            return false;
        }
    }

    /**
     * Returns null for a null list or when currentIndex is past the end.
     */
    private JSONObject getCurrentPromotion() {
        if (promotionList != null && promotionList.size() > currentIndex) {
            return promotionList.get(currentIndex);
        } else {
            return null;
        }
    }

    /**
     * Returns null when viewList is null or has no slot at currentIndex, for example when
     * initPromotionViews saw a null promotion list.
     */
    private View getCurrentView() {
        if (viewList != null && viewList.size() > currentIndex) {
            return viewList.get(currentIndex);
        } else {
            return null;
        }
    }

    /**
     * Creates the views for the promotions and then shows the first; it must run after initViews,
     * since new WebViews are added to webViewLayout and image entries point at imageViewLayout.
     */
    private void initPromotionViews() {
        // 첫 초기화
        viewList = new ArrayList<>();

        // 목록의 끝에서부터 순회하며 맨 앞에 넣어 promotionList 와 index 를 맞춘다.
        // index - view 를 잘못 넣으면 onPageFinished 에서 문제가 발생한다.
        if (promotionList != null) {

            // For three entries, i = 2 is inserted first and pushed right by i = 1 and i = 0,
            // ending at index 2, so viewList, viewLoadErrorList and trackingIdList line up with
            // promotionList.
            for (int i = promotionList.size() - 1; i >= 0; i--) {
                JSONObject jsonObject = promotionList.get(i);

                String webViewTypeCd = jsonObject.optString("webViewTypeCd");

                // Only the exact string "0" means image content; a missing webViewTypeCd reads as
                // an empty string and gets a WebView.
                if (!webViewTypeCd.equals("0")) {
                    WebView webView = new WebView(activity);
                    webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    WebSettings settings = webView.getSettings();

                    // 자바스크립트 활성
                    settings.setJavaScriptEnabled(true);

                    // With multiple windows supported, window-open requests reach onCreateWindow
                    // in the shared chrome client, which redirects them into this WebView; from
                    // API 21 the setting is off and onCreateWindow is not used.
                    if (android.os.Build.VERSION.SDK_INT < 21) {
                        // 이 viewType 에서 새 창 생성기능 예외 처리
                        settings.setSupportMultipleWindows(true);
                    } else {
                        settings.setSupportMultipleWindows(false);
                    }

                    if (Build.VERSION.SDK_INT > 14) {
                        // 글자의 확대, 축소를 없앤다.
                        settings.setTextZoom(100);
                    }

                    // The user agent gets a view-version token read from PromotionDataManager plus
                    // a fixed promotion version token appended to the default string.
                    String version = PromotionDataManager.getCommonWebViewVersion(activity.getApplicationContext());

                    String userAgent = settings.getUserAgentString();
                    // 프로모션 뷰 UserAgent
                    userAgent += (" CommonWebView/" + version + " Promotion/2.1.2.4007.3");
                    Log.i(TAG, "UserAgent: " + userAgent);

                    settings.setUserAgentString(userAgent);

                    settings.setDomStorageEnabled(true);

                    // Scrollbar 를 WebView overlay 형태로 표시
                    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

                    // WebView shouldOverrideUrlLoading 콜백 등록
                    webView.setWebViewClient(webViewClient);

                    // JavaScript WebChromeClient set
                    webView.setWebChromeClient(webChromeClient);

                    // Added now, though hidden, so loadWebViews can load the page in the
                    // background; showing the entry later makes it visible.
                    this.webViewLayout.addView(webView);

                    viewList.add(0, webView);

                    // State None and a new tracking id are inserted at the front in step with the
                    // view.
                    viewLoadErrorList.add(0, ViewState.None);
                    this.trackingIdList.add(0, UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH));

                    // Cookies built from the session's device info plus the game token are set for
                    // the host of fileUrl before the page loads.
                    String url = jsonObject.optString("fileUrl");

                    SessionImpl session = SessionImpl.getInstance();

                    Map<String, String> zalvovanSDeviceInfo = session.getZalvovanSDeviceInfo();
                    zalvovanSDeviceInfo.put("NMGameToken", session.getGameToken()); // 게임 토큰

                    Context context = ActivityManager.getInstance().getApplicationContext();

                    String cookieUrl = getDomain(url);

                    Log.v(TAG, "set cookie " + cookieUrl);

                    //쿠키 설정
                    CookieHelper.setCookies(context, cookieUrl, zalvovanSDeviceInfo);

                    webView.setVisibility(View.GONE);
                } else {
                    // Image entries share imageViewLayout; its content is built from the cached
                    // file when the entry is shown.
                    viewList.add(0, imageViewLayout);

                    viewLoadErrorList.add(0, ViewState.None);
                    this.trackingIdList.add(0, UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH));

                }
            }
        }

        // Shows the entry at currentIndex. No load has run yet, so unlike showCurrentView there is
        // no error-URL check here.
        View view = getCurrentView();

        if (view == null) {
            return;
        }

        // Web entry: error view enabled, web layout shown, image scroll view hidden and controls
        // refreshed from this WebView's history.
        if (view instanceof WebView) {
            isErrorViewEnable = true;

            view.setVisibility(View.VISIBLE);

            if (this.webViewLayout != null && this.webViewLayout.getVisibility() != View.VISIBLE) {
                this.webViewLayout.setVisibility(View.VISIBLE);
            }
            if (imageViewScrollView != null && imageViewScrollView.getVisibility() != View.GONE) {
                imageViewScrollView.setVisibility(View.GONE);
            }

            this.setControllerBar(true);
            this.setBackForward((WebView)view);
            this.setFloatingBack((WebView)view);
            this.setRefresh();

            // The open log for a web entry is sent here; image entries send theirs from
            // setImageViewData as images are added.
            this.sendWebViewOpenLog();
        } else {
            isErrorViewEnable = false;

            // Image entry: the cached HTML is read by the last path segment of fileUrl; an empty
            // result is handled inside setImageViewData, which closes the entry.
            JSONObject jsonObject = getCurrentPromotion();
            String fileName = getFileNameFromUrl(jsonObject);
            String data = PromotionDataManager.getFileData(activity, fileName);

            setImageViewData(data, imageViewLayout);

            if (webViewLayout != null && webViewLayout.getVisibility() != View.GONE) {
                webViewLayout.setVisibility(View.GONE);
            }
            if (imageViewScrollView != null && imageViewScrollView.getVisibility() != View.VISIBLE) {
                imageViewScrollView.setVisibility(View.VISIBLE);
            }

            // Title text and controller buttons are set for image content unless the link page has
            // taken over the screen.
            if (!this.isShowLinkWebView) {
                this.setTitleZalvovanText();
                this.setControllerBar(false);
            }
        }

        // Progress stays hidden until onPageStarted reports a load on the current WebView.
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }

        if (mainView != null && mainView.getVisibility() != View.VISIBLE) {
            mainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: closeCurrentView must act on the old index, while showCurrentView, the
     * attribution log and the checkbox update must see the new one.
     */
    private void showNextWebView() {

        Log.d(TAG, "WebViewPopup " + currentIndex + "'s popUp closed");

        closeCurrentView();
        // Next Tab View 이동
        currentIndex++;
        showCurrentView();

        sendAttributionOpenLog(this.getCurrentPromotion());

        // Unchecked so the next entry does not inherit the previous entry's do-not-show choice.
        if (checkBox != null) {
            checkBox.setChecked(false);
        }

        // 새로운 view 의 "오늘하루 그만 보기" 여부에 따라 체크박스 노출 여부 갱신
        JSONObject jsonObject = getCurrentPromotion();

        if (jsonObject != null) {
            if (checkBoxLayout != null) {
                // The checkbox row shows only when todayEnableFlag is exactly "Y"; a missing flag
                // counts as "N".
                if (jsonObject.optString("todayEnableFlag", "N").equals("Y")) {
                    checkBoxLayout.setVisibility(View.VISIBLE);
                } else {
                    checkBoxLayout.setVisibility(View.GONE);
                }
            }

            if (floatingBackButton != null) {
                floatingBackButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A WebView is hidden and detached from its parent; the shared image layout is only emptied,
     * since other image entries reuse the same object.
     */
    private void closeCurrentView() {
        View view = getCurrentView();

        if (view == null) {
            return;
        }

        if (view instanceof WebView) {
            view.setVisibility(View.GONE);

            if (view.getParent() != null) {
                ((FrameLayout)view.getParent()).removeView(view);
            }
        } else {
            ((ViewGroup)view).removeAllViews();
        }
    }

    /**
     * Brings the entry at currentIndex on screen, both when advancing and after re-inflation. For
     * a WebView it re-parents into the current webViewLayout, picks error or page display from
     * errorPromotionUrlList, replays load-success UI for a page that finished in the background
     * and refreshes title and controls; for image content it rebuilds the images or restores the
     * link page.
     */
    private void showCurrentView() {
        View view = getCurrentView();

        if (view == null) {
            return;
        }

        if (view instanceof WebView) {
            isErrorViewEnable = true;

            if (imageViewScrollView != null && imageViewScrollView.getVisibility() != View.GONE) {
                imageViewScrollView.setVisibility(View.GONE);
            }

            WebView webView = (WebView)view;
            // getUrl may be null before any load starts; the loop requires a non-empty URL, so
            // such a view is never treated as failed.
            String url = webView.getUrl();
            boolean isError = false;

            // 이미 에러 난 url인지 확인
            if (errorPromotionUrlList != null) {
                for (String errorUrl : errorPromotionUrlList) {
                    Log.v(TAG, "errorUrl : " + errorUrl);
                    Log.v(TAG, "url : " + url);

                    if (!TextUtils.isEmpty(url) && url.equals(errorUrl)) {
                        isError = true;
                        break;
                    }
                }
            }

            Log.v(TAG, "isError : " + isError);

            // Known failing URL: the error view replaces mainView and the title becomes INVISIBLE,
            // which keeps its space.
            if (isError) {
                if (mainView != null && mainView.getVisibility() != View.GONE) {
                    mainView.setVisibility(View.GONE);
                }
                if ( webViewLayout != null && webViewLayout.getVisibility() != View.GONE) {
                    webViewLayout.setVisibility(View.GONE);
                }
                if (errorView != null && errorView.getVisibility() != View.VISIBLE) {
                    errorView.setVisibility(View.VISIBLE);
                }

                if (titleTextView != null && titleTextView.getVisibility() != View.INVISIBLE) {
                    titleTextView.setVisibility(View.INVISIBLE);
                }

                // After onConfigurationChanged the WebView still sits in the old, detached layout,
                // so it is moved into the newly inflated webViewLayout; a view can have one
                // parent, so it is removed first.
                if (view.getParent() != null && this.webViewLayout != null && view.getParent() != this.webViewLayout) {
                    ((FrameLayout)view.getParent()).removeView(view);
                    this.webViewLayout.addView(view);
                }
            } else {
                if (mainView != null && mainView.getVisibility() != View.VISIBLE) {
                    mainView.setVisibility(View.VISIBLE);
                }
                if ( webViewLayout != null && webViewLayout.getVisibility() != View.VISIBLE) {
                    webViewLayout.setVisibility(View.VISIBLE);
                }
                if (errorView != null && errorView.getVisibility() != View.GONE) {
                    errorView.setVisibility(View.GONE);
                }

                if (titleTextView != null && titleTextView.getVisibility() != View.VISIBLE) {
                    titleTextView.setVisibility(View.VISIBLE);
                }

                if (view.getParent() != null && this.webViewLayout != null && view.getParent() != this.webViewLayout) {
                    ((FrameLayout)view.getParent()).removeView(view);
                    this.webViewLayout.addView(view);
                }
            }

            // Made visible on both paths; on the error path it sits in webViewLayout, which that
            // path has hidden.
            view.setVisibility(View.VISIBLE);

            // A page that finished while another entry was on screen did not get its success UI,
            // because onPageFinished applies it only to the current view; it is applied here
            // instead.
            if (viewLoadErrorList != null) {
                ViewState state = viewLoadErrorList.get(currentIndex);

                if ( ViewState.LoadSuccess == state) {
                    JSONObject jsonObject = getCurrentPromotion();
                    // Type code 3 gets no scroll hint; for it, on API 19 only, the page's
                    // callLoadDeeplink function is called when the loaded URL equals fileUrl
                    // ignoring case.
                    int typeCode = jsonObject.optInt("webViewTypeCd", -1);

                    if (typeCode != 3) {
                        setDownUiVisibility(View.VISIBLE);
                    }

                    if ( android.os.Build.VERSION.SDK_INT == 19 && typeCode == 3) {
                        // KitKat은 History back 실행 시 onPageFinish 호출이 되지 않으므로, deeplink가 load 되었을 때만 onLoadDeeplink()를 호출해주도록 한다.
                        if (jsonObject.optString("fileUrl").equalsIgnoreCase(url)) {
                            Log.d(TAG, "call callLoadDeeplink() for KITKAT");

                            webView.loadUrl("javascript:callLoadDeeplink()");
                        }
                    }
                }
            }

            if (titleTextView != null) {
                String title = webView.getTitle();

                if (TextUtils.isEmpty(title) ||
                        title.contains("://") ||
                        title.length() > 50) {
                    title = "";
                }

                titleTextView.setText(title);
            }

            setControllerBar(true);
            setBackForward((WebView)view);
            setFloatingBack((WebView)view);
            setRefresh();

            sendWebViewOpenLog();
        } else {
            // Image content: scroll view shown, web layout and error view hidden, then the images
            // are rebuilt from the cached file.
            if (imageViewScrollView != null && imageViewScrollView.getVisibility() != View.VISIBLE) {
                imageViewScrollView.setVisibility(View.VISIBLE);
            }
            if (webViewLayout != null && webViewLayout.getVisibility() != View.GONE) {
                webViewLayout.setVisibility(View.GONE);
            }
            if (errorView != null && errorView.getVisibility() != View.GONE) {
                errorView.setVisibility(View.GONE);
            }
            if (titleTextView != null && titleTextView.getVisibility() != View.VISIBLE) {
                titleTextView.setVisibility(View.VISIBLE);
            }

            // setImageLayout re-checks the entry type and cached file and may call close(), which
            // advances to the next entry.
            this.setImageLayout();

            if (!this.isShowLinkWebView) {
                this.setTitleZalvovanText();
                this.setControllerBar(false);
            }
            // 웹이미지 팝업의 하단링크로 인한 웹뷰가 화면에 보이고 있는지 체크
            else {

                // When the link page is on screen and its URL is known to have failed, the error
                // view is shown again in place of mainView.
                if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                    isErrorViewEnable = true;

                    String url = linkWebView.getUrl();
                    boolean isError = false;

                    // 이미 에러 난 url인지 확인
                    if (errorPromotionUrlList != null) {
                        for (String errorUrl : errorPromotionUrlList) {
                            Log.v(TAG, "errorUrl : " + errorUrl);
                            Log.v(TAG, "linkWebView url : " + url);

                            if (!TextUtils.isEmpty(url) && url.equals(errorUrl)) {
                                isError = true;
                                break;
                            }
                        }
                    }

                    if (isError) {
                        if (mainView != null && mainView.getVisibility() != View.GONE) {
                            mainView.setVisibility(View.GONE);
                        }

                        if (errorView != null && errorView.getVisibility() != View.VISIBLE) {
                            errorView.setVisibility(View.VISIBLE);
                        }

                        if (titleTextView != null && titleTextView.getVisibility() != View.INVISIBLE) {
                            titleTextView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds image content for the current entry. A non-image entry or a missing or empty cached
     * file closes it, which moves on to the next entry or dismisses after the last.
     */
    private void setImageLayout() {
        JSONObject currentPromotion = getCurrentPromotion();

        if (currentPromotion == null) {
            return ;
        }

        String type = currentPromotion.optString("webViewTypeCd");

        if (!type.equals("0")) {
            // 종료처리
            close();
            return ;
        }

        // 파일이 삭제 되었을때가 있어서 체크 처리
        String fileName = getFileNameFromUrl(currentPromotion);
        String data = PromotionDataManager.getFileData(activity, fileName);

        if (TextUtils.isEmpty(data)) {
            close();
            return ;
        }

        isErrorViewEnable = false;

        setImageViewData(data, imageViewLayout);
    }

    /**
     * Enables or disables the back, forward, refresh and stop buttons whose feature is configured;
     * browser and share keep their state. No-op when the controller bar is off.
     */
    private void setControllerBar(boolean enable) {
        if (configuration == null || !configuration.isUseControllerBar()) {
            return;
        }

        if (configuration.getControllerBarConfiguration().isUseBack() && backPressedButton != null) {
            backPressedButton.setEnabled(enable);
        }
        if (configuration.getControllerBarConfiguration().isUseForward() && forwardButton != null) {
            forwardButton.setEnabled(enable);
        }
        if (configuration.getControllerBarConfiguration().isUseRefresh()) {
            if (refreshButton != null) {
                refreshButton.setEnabled(enable);
            }
            if (stopButton != null) {
                stopButton.setEnabled(enable);
            }
        }
    }

    /**
     * For image content: the title bar shows a fixed title string when configured, otherwise both
     * bar and text are hidden.
     */
    private void setTitleZalvovanText() {
        if (configuration == null || !configuration.isUseTitleBar()) {
            if (titlebarLayout != null && titleTextView != null) {
                titlebarLayout.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
            }
        } else {
            if (titlebarLayout != null && titleTextView != null) {
                titlebarLayout.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText("Zalvovan");
            }
        }
    }

    /**
     * Re-sends saved cutout data to pages after a load finishes (API 28 and later), so a page
     * loaded after the insets arrived still gets them. It does nothing when dimming is on, when
     * the saved activity flags lack LAYOUT_FULLSCREEN, or before insets were saved.
     */
    private void checkWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            if (this.configuration != null && this.configuration.isUseDim()) {
                Log.d(TAG, "checkWindowInsets : useDim true");
                return;
            }

            boolean isFullScreenMode = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;

            if (!isFullScreenMode) {
                Log.d(TAG, "checkWindowInsets : not FullScreenMode");
                return;
            }

            if (!savedDisplayCutout) {
                Log.d(TAG, "checkWindowInsets : savedDisplayCutout is null");
                return;
            }

            callJSCutout();
        }
    }

    /**
     * Registered on linkWebView alone, but the insets it receives are applied to the whole dialog
     * layout: safe-area margins, close button, title, floating back button, checkbox row and
     * controller padding, then pushed to the pages. DisplayCutout needs API 28.
     */
    private void setOnApplyWindowInsetsListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "setOnApplyWindowInsetsListener");
            linkWebView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Dimmed layouts and windows not laid out full screen leave the insets
                    // untouched.
                    if (configuration != null && configuration.isUseDim()) {
                        Log.d(TAG, "onApplyWindowInsets : useDim true");
                        return insets;
                    }

                    boolean isFullScreenMode = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;

                    if (!isFullScreenMode) {
                        Log.d(TAG, "onApplyWindowInsets : not FullScreenMode");
                        return insets;
                    }

                    if (insets != null) {
                        final DisplayCutout displayCutout = insets.getDisplayCutout();

                        if (displayCutout != null) {
                            int top = displayCutout.getSafeInsetTop();
                            int bottom = displayCutout.getSafeInsetBottom();
                            int left = displayCutout.getSafeInsetLeft();
                            int right = displayCutout.getSafeInsetRight();

                            Log.d(TAG, "safeInsets(original): " + left + ", " + top + ", " + right + ", " + bottom);

                            // Unchanged insets skip the relayout and the page update.
                            if (top == savedSafeInsetTop && bottom == savedSafeInsetBottom
                                && left == savedSafeInsetLeft && right == savedSafeInsetRight) {
                                
                                Log.d(TAG, "onApplyWindowInsets : not changes safeInsets");
                                return insets;
                            }

                            // Top and bottom insets go to the safe-area container; left and right
                            // are added to individual controls below.
                            FrameLayout safeArea = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_safe_area"));

                            if (safeArea != null) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)safeArea.getLayoutParams();
                                layoutParams.topMargin = top;
                                layoutParams.bottomMargin = bottom;
                                safeArea.setLayoutParams(layoutParams);
                            }

                            if (closeButton != null) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
                                layoutParams.rightMargin = right;
                                closeButton.setLayoutParams(layoutParams);
                            }

                            if (configuration.isUseTitleBar() && titleTextView != null) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleTextView.getLayoutParams();
                                // Margins are 50 dp plus the side inset: at density 2 with an 80
                                // px left inset the left margin is 100 + 80 = 180 px.
                                layoutParams.leftMargin = Utils.dpToPixel(50, getContext()) + left;
                                layoutParams.rightMargin = Utils.dpToPixel(50, getContext()) + right;
                                titleTextView.setLayoutParams(layoutParams);
                            }

                            // 18 dp plus the left inset for the floating back button; the checkbox
                            // row below uses 5 dp plus the left inset.
                            if (configuration.isUseFloatingBackButton() && floatingBackButton != null) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)floatingBackButton.getLayoutParams();
                                layoutParams.leftMargin = Utils.dpToPixel(18, getContext()) + left;
                                floatingBackButton.setLayoutParams(layoutParams);
                            }

                            if (checkBoxLayout != null) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)checkBoxLayout.getLayoutParams();
                                layoutParams.leftMargin = Utils.dpToPixel(5, getContext()) + left;
                                checkBoxLayout.setLayoutParams(layoutParams);
                            }

                            // Controller buttons are kept clear of side cutouts by horizontal
                            // padding only.
                            if (configuration.isUseControllerBar() && controllerLayout != null) {
                                controllerLayout.setPadding(left, 0, right, 0);
                            }

                            savedSafeInsetTop = top;
                            savedSafeInsetBottom = bottom;
                            savedSafeInsetLeft = left;
                            savedSafeInsetRight = right;
                            savedDisplayCutout = true;

                            // Rebuilt on each changed pass so rectangles from an earlier pass are
                            // not sent.
                            savedBoundingRect = new ArrayList<>();

                            List<Rect> rects = displayCutout.getBoundingRects();

                            // Rectangles already inside the top or bottom safe band are dropped:
                            // with top = 96, a rect whose bottom is 90 is skipped; with a real
                            // screen height of 2400 and bottom = 80, a rect starting at 2330 is
                            // skipped. The rest go to pages.
                            if (rects != null && rects.size() > 0) {
                                DisplayMetrics displayMetrics = new DisplayMetrics();

                                // Real display height, system bars included, is used for the
                                // bottom band test.
                                activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

                                for (Rect rect : rects) {
                                    if (top != 0 && top >= rect.bottom) {
                                        Log.d(TAG, "skip top bounding rect");
                                        continue;
                                    }

                                    if (bottom != 0 && displayMetrics.heightPixels - bottom <= rect.top) {
                                        Log.d(TAG, "skip bottom bounding rect");
                                        continue;
                                    }

                                    savedBoundingRect.add(rect);
                                }

                            }

                            // Orientation is saved with the insets and sent to pages as rotation.
                            savedOrientation = activity.getResources().getConfiguration().orientation;

                            callJSCutout();
                        } else {
                            Log.d(TAG, "onApplyWindowInsets : displayCutout is null");
                        }
                    } else {
                        Log.d(TAG, "onApplyWindowInsets : WindowInsets is null");
                    }
                    return insets;
                }
            });
        }
    }

    /**
     * Passes saved cutout data to the current promotion WebView and the visible link page. Each
     * page is first asked for typeof setCutout; evaluateJavascript returns that result
     * JSON-encoded, so a defined function arrives as the quoted string "function", and only then
     * is setCutout called with getJsonString(). evaluateJavascript needs API 19.
     */
    private void callJSCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View currentView = getCurrentView();

            if (currentView == null) {
                Log.w(TAG, "callJSCutout : current view is null");
                return;
            }

            if (currentView instanceof WebView) {
                final WebView webView = (WebView)currentView;

                webView.evaluateJavascript("typeof setCutout", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase("\"function\"")) {
                            if (webView != null) {
                                webView.evaluateJavascript("setCutout(" + getJsonString() + ")", null);
                            }
                        } else {
                            Log.d(TAG, "not defined Cutout function");
                        }
                    }
                });
            }

            // The link page is checked separately because it overlays image content, whose entry
            // view is not a WebView.
            if (isShowLinkWebView) {
                if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {

                    linkWebView.evaluateJavascript("typeof setCutout", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase("\"function\"")) {
                                if (linkWebView != null) {
                                    linkWebView.evaluateJavascript("setCutout(" + getJsonString() + ")", null);
                                }
                            } else {
                                Log.d(TAG, "not defined Cutout function");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Pixels to dp with the system display density, truncated: 80 px at density 3.0 gives 26.
     */
    private int pixelToDp(int pixel) {
        float dp = pixel / Resources.getSystem().getDisplayMetrics().density;
        return (int) dp;
    }

    /**
     * Builds the cutout message: rotation as the orientation number in text, margin as "0px Rpx
     * 0px Lpx" (top right bottom left, side insets only) and area as one "top right bottom left"
     * string per saved rectangle. A 132 px left inset at density 2.75 gives margin "0px 0px 0px
     * 48px".
     */
    private String getJsonString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("rotation", String.valueOf(savedOrientation));
            jsonObject.put("margin", "0px " + pixelToDp(savedSafeInsetRight) + "px 0px " + pixelToDp(savedSafeInsetLeft) + "px"); // top right bottom left

            JSONArray areaArray = new JSONArray();

            if (savedBoundingRect != null && savedBoundingRect.size() > 0) {
                for (Rect rect : savedBoundingRect) {
                    // int top, int right, int bottom, int left
                    areaArray.put(pixelToDp(rect.top) + "px " + pixelToDp(rect.right) + "px " + pixelToDp(rect.bottom) + "px " + pixelToDp(rect.left) + "px");
                }
            }

            jsonObject.put("area", areaArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s = jsonObject.toString();
        Log.d(TAG, "Cutout JsonString : " + s);
        return s;
    }

    /**
     * Sets up linkWebView with the same settings and shared clients as promotion WebViews, and
     * creates the full-screen overlay; initLinkWebView and initWebViewLayout attach both to the
     * layout later.
     */
    @SuppressWarnings("deprecation")
    private void createWebView() {
        linkWebView = new WebView(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linkWebView.setLayoutParams(params);

        WebSettings webSettings = linkWebView.getSettings();

        // 자바스크립트 활성
        webSettings.setJavaScriptEnabled(true);

        if (android.os.Build.VERSION.SDK_INT < 21) {
            // 이 viewType에서 새 창 생성기능 예외 처리
            webSettings.setSupportMultipleWindows(true);
        } else {
            webSettings.setSupportMultipleWindows(false);
        }

        String version = PromotionDataManager.getCommonWebViewVersion(activity.getApplicationContext());

        String userAgent = webSettings.getUserAgentString();
        userAgent += (" CommonWebView/" + version + " Promotion/2.1.2.4007.3");
        Log.i(TAG, "UserAgent: " + userAgent);
        webSettings.setUserAgentString(userAgent);

        webSettings.setDomStorageEnabled(true);

        // Scrollbar 를 WebView overlay 형태로 표시
        linkWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // WebView shouldOverrideUrlLoading 콜백 등록
        linkWebView.setWebViewClient(webViewClient);

        // JavaScript WebChromeClient set
        linkWebView.setWebChromeClient(webChromeClient);

        // The insets listener is attached to linkWebView, so it must be set after the view exists.
        setOnApplyWindowInsetsListener();

        fullScreenView = new FrameLayout(activity);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(params1);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
        // Clickable so that while full-screen content is shown, touches stop at the overlay
        // instead of reaching the views under it.
        fullScreenView.setClickable(true);
        fullScreenView.setFocusable(true);
    }

    /**
     * Aligns resource strings with Locale.getDefault(): when the first configuration locale
     * differs in string form (for example ko_KR against en_US), the base context's resources are
     * updated to the default locale. resourceContext is then the base context, or on API 25 and
     * later a context created from the adjusted configuration, and serves the localized error,
     * checkbox and purchase texts.
     */
    @SuppressWarnings("deprecation")
    private void modifyResourcesLocale() {
        Locale defaultLocale = Locale.getDefault();

        if (null == defaultLocale) {
            Log.w(TAG, "Locale.getDefault() is null");
            return;
        }

        Configuration config = activity.getApplicationContext().getResources().getConfiguration();

        if (null == config) {
            Log.w(TAG, "android.content.res.Configuration is null");
            return;
        }

        Locale configLocale = null;

        // API 24 added locale lists; their first entry plays the role of the single locale used on
        // older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { // Android SDK 24
            LocaleList locales = config.getLocales();

            if (locales.size() > 0) {
                configLocale = locales.get(0);
            }
        } else {
            configLocale = config.locale;
        }

        // A missing configuration locale compares as an empty string.
        String configLocaleString = (null == configLocale) ? "" : configLocale.toString();

        Log.d(TAG, "Locale.getDefault(): " + defaultLocale.toString() + ", Configuration.locale: " + configLocaleString);

        if (!defaultLocale.toString().equals(configLocaleString)) {
            Log.d(TAG, "Set Default Locale.");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { // Android SDK 24
                config.setLocales(new LocaleList(defaultLocale));
            } else {
                config.locale = defaultLocale;
            }

            Context context = activity.getBaseContext();
            Resources resource = context.getResources();

            resource.updateConfiguration(config, activity.getResources().getDisplayMetrics());
        }

        resourceContext = activity.getBaseContext();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) { // Android SDK 25
            resourceContext = activity.getBaseContext().createConfigurationContext(config);
        }
    }

    /**
     * Inflates the dimmed or plain layout and binds the view fields. Order matters: the title bar
     * is bound before the progress bar, which reads its height, and linkWebView must already exist
     * for initLinkWebView. Running again after a configuration change works because each step
     * copies state from the previous view.
     */
    private void initViews() {
        if (this.configuration != null && this.configuration.isUseDim()) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_dimmed_view"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_view"));
        }

        initMainView();

        initCloseButton();

        initTitleBar();

        initStorkeView();

        initFloatingBack();

        initErrorView();

        initWebViewLayout();

        initImageViewScrollView();

        initImageViewLayout();

        initLinkWebView();

        initController();

        initProgressBar();

        initCheckBoxLayout();

        initCheckBox();

        initDoNotShowTodayTextView();
    }

    /**
     * mainView is the page area hidden for error states and watched for scrolling by the hint.
     */
    private void initMainView() {
        mainView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_layout"));

        if (mainView == null) {
            Log.w(TAG, "nm_promotion_v2_layout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    /**
     * Visibility follows the title-bar setting, but on re-inflation the previous bar's visibility
     * and the previous title text and visibility win.
     */
    private void initTitleBar() {
        LinearLayout titleBarLayout = (LinearLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_titlebar"));
        if (titleBarLayout == null) {
            Log.w(TAG, "nm_promotion_v2_titlebar is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        TextView titleTv = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_title"));
        if (titleTv == null) {
            Log.w(TAG, "nm_promotion_v2_title is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        // "구성" 설정 적용 및 설정이 안되어 있으면 기본 값으로 적용
        if (configuration == null || !configuration.isUseTitleBar()) {
            titleBarLayout.setVisibility(View.GONE);
        } else {
            titleBarLayout.setVisibility(View.VISIBLE);
        }

        // 이전 뷰의 상태 유지
        if (this.titlebarLayout != null) {
            titleBarLayout.setVisibility(this.titlebarLayout.getVisibility());
        }

        this.titlebarLayout = titleBarLayout;

        if (titleTextView != null) {
            titleTv.setText(titleTextView.getText());
            titleTv.setVisibility(titleTextView.getVisibility());
        }

        titleTextView = titleTv;
    }

    /**
     * Applies the frame color from configuration, defaulting to #FFCC00. Color.parseColor throws
     * IllegalArgumentException for unknown text; NumberFormatException, its subclass, is caught
     * first for bad hex. In the dimmed layout the same color and a 6 dp width are set on the
     * border view's background.
     */
    private void initStorkeView() {
        String strokeColor = (configuration == null) ? null : configuration.getStrokeColor();

        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        View strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_title_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_promotion_v2_title_stroke_view is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        try {
            strokeView.setBackgroundColor(Color.parseColor(strokeColor));
        } catch (NumberFormatException e) {
            strokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
        } catch (IllegalArgumentException e) {
            strokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
        }

        if (this.configuration != null && this.configuration.isUseDim()) {
            View dimmedStrokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_dimmed_stroke_view"));

            if (dimmedStrokeView == null) {
                Log.w(TAG, "nm_promotion_v2_dimmed_stroke_view is not found. nm_promotion_v2_view.xml is modified?");
                return;
            }

            int strokeWidth = Utils.dpToPixel(6, getContext());

            // The border view's background must be a GradientDrawable for this cast to succeed.
            GradientDrawable shape = (GradientDrawable)dimmedStrokeView.getBackground();

            if (shape != null) {
                try {
                    shape.setStroke(strokeWidth, Color.parseColor(strokeColor));
                } catch (NumberFormatException e) {
                    shape.setStroke(strokeWidth, Color.parseColor("#FFCC00"));
                } catch (IllegalArgumentException e) {
                    shape.setStroke(strokeWidth, Color.parseColor("#FFCC00"));
                }
            }
        }
    }

    /**
     * The full-screen overlay is moved into the newly inflated frame, detached from the old one
     * first since a view can have one parent.
     */
    private void initWebViewLayout() {
        this.webViewLayout = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_webview_framelayout"));

        if (this.webViewLayout == null) {
            Log.w(TAG, "nm_promotion_v2_webview_framelayout is not found. nm_promotion_v2_view.xml is modified?");
        }

        FrameLayout fullLayout = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_Frame"));
        if (fullLayout == null) {
            Log.w(TAG, "nm_promotion_v2_Frame is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (fullScreenView != null) {

            if (fullScreenView.getParent() != null) {

                ((FrameLayout)fullScreenView.getParent()).removeView(fullScreenView);
            }

            fullLayout.addView(fullScreenView);
        }
    }

    private void initImageViewScrollView() {
        this.imageViewScrollView = (ScrollView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_scrollview"));

        if (this.imageViewScrollView == null) {
            Log.w(TAG, "nm_promotion_v2_imageview_scrollview is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    private void initImageViewLayout() {
        this.imageViewLayout = (LinearLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_layout"));

        if (this.imageViewLayout == null) {
            Log.w(TAG, "nm_promotion_v2_imageview_layout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    /**
     * Same re-parenting for linkWebView; the frame's visibility follows isShowLinkWebView, so a
     * link page stays on screen after rotation.
     */
    private void initLinkWebView() {
        this.linkWebViewFrame = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_link_webview"));

        if (this.linkWebViewFrame == null) {
            Log.w(TAG, "nm_promotion_v2_view_link_webview is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (linkWebView != null) {

            if (linkWebView.getParent() != null) {

                ((FrameLayout)linkWebView.getParent()).removeView(linkWebView);
            }

            this.linkWebViewFrame.addView(linkWebView);
        }

        if (isShowLinkWebView) {
            this.linkWebViewFrame.setVisibility(View.VISIBLE);
        } else {
            this.linkWebViewFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Back button drawn over the content when the controller bar is off. A tap goes back in the
     * current WebView or, when image content has been replaced by the link page, in linkWebView.
     */
    private void initFloatingBack() {
        Button floatingBack = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_floating_back"));
        if (floatingBack == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        floatingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentView();

                if (view == null) {
                    return;
                }

                if (view instanceof WebView) {
                    Log.d(TAG, "User Click : floatingBackButton");

                    WebView webView = (WebView)view;

                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                } else if (isShowLinkWebView) {

                    if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : floatingBackButton");

                        if (linkWebView.canGoBack()) {
                            linkWebView.goBack();
                        }
                    }
                }
            }
        });

        // Initial visibility: shown when floating back is configured and the visible WebView has
        // history; hidden when there is no current view.
        if (configuration != null && configuration.isUseFloatingBackButton()) {
            View view = getCurrentView();

            if (view != null) {
                if (view instanceof WebView) {
                    if (((WebView) view).canGoBack()) {
                        floatingBack.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isShowLinkWebView) {

                        if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {

                            if (linkWebView.canGoBack()) {
                                floatingBack.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } else {
                floatingBack.setVisibility(View.GONE);
            }
        }

        // "오늘하루 그만 보기" 사용 시 FloatingBack 버튼 하단 여백 조정
        if (configuration != null) {
            // When the do-not-show row is used the bottom margin becomes 16, in raw pixels, since
            // LayoutParams margins are in px.
            JSONObject jsonObject = this.getCurrentPromotion();

            if (jsonObject != null && jsonObject.optString("todayEnableFlag", "N").equals("Y")) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)floatingBack.getLayoutParams();
                param.bottomMargin = 16;
                floatingBack.setLayoutParams(param);
            }
        }

        // 이전 뷰의 상태 유지
        if (this.floatingBackButton != null) {
            floatingBack.setVisibility(this.floatingBackButton.getVisibility());
            floatingBack.setEnabled(this.floatingBackButton.isEnabled());
        }

        this.floatingBackButton = floatingBack;
    }

    /**
     * Error view: its second child, when it is a TextView, gets the localized network-error text.
     * A tap retries the failed page: the URL leaves errorPromotionUrlList so showCurrentView will
     * not show the error again before the reload finishes, click type 6 is logged and the page
     * reloads.
     */
    private void initErrorView() {
        View view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_error_layout"));

        if (view == null ) {
            Log.w(TAG, "nm_promotion_v2_view_error_layout is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        ViewGroup viewGroup = (ViewGroup)view;

        if (viewGroup.getChildCount() >= 2) {
            View childView = viewGroup.getChildAt(1);

            if (childView != null && childView instanceof TextView) {

                if (this.resourceContext != null) {

                    try {
                        String errorString = this.resourceContext.getString(Utils.getStringId(this.resourceContext, "nm_uiview_network_error"));

                        if (!TextUtils.isEmpty(errorString)) {
                            ((TextView) childView).setText(errorString);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");

                View view = getCurrentView();

                if (view == null) {
                    return;
                }

                if (view instanceof WebView) {
                    Log.d(TAG, "User Click : refreshButton");

                    WebView webView = (WebView)view;
                    String url = webView.getUrl();

                    sendClickLog(6, "");
                    // remove does nothing when the URL is not in the list.
                    errorPromotionUrlList.remove(url);

                    webView.reload();
                } else if (isShowLinkWebView) {

                    if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : refreshButton");

                        String url = linkWebView.getUrl();

                        sendClickLog(6, "");
                        errorPromotionUrlList.remove(url);

                        linkWebView.reload();
                    }
                }
            }
        });

        // 이전 뷰의 상태 유지
        if (this.errorView != null) {
            view.setVisibility(this.errorView.getVisibility());
            view.setEnabled(this.errorView.isEnabled());
        }

        this.errorView = view;
    }

    /**
     * Close button: logs close type 1, then advances or dismisses through close().
     */
    private void initCloseButton() {
        this.closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_close"));

        if (closeButton == null) {
            Log.w(TAG, "nm_promotion_v2_view_close is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 닫기 전송
                sendWebViewCloseLog(1);

                close();
            }
        });
    }

    /**
     * Binds the controller bar and its six buttons. A missing view returns early, before any
     * controller field is updated, so the previous field values stay.
     */
    private void initController() {
        LinearLayout layout = (LinearLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_controller"));
        if (layout == null) {
            Log.w(TAG, "nm_promotion_v2_controller is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        ImageButton backPressed = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_backpressed"));
        if (backPressed == null) {
            Log.w(TAG, "nm_promotion_v2_backpressed is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        // Back and forward act on the current WebView, or on the link page when image content has
        // been replaced by it.
        backPressed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentView();

                if (view == null) {
                    return;
                }

                if (view instanceof WebView) {
                    Log.d(TAG, "User Click : backPressedButton");

                    WebView webView = (WebView)view;

                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                } else if (isShowLinkWebView) {

                    if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : backPressedButton");

                        if (linkWebView.canGoBack()) {
                            linkWebView.goBack();
                        }
                    }
                }
            }
        });

        ImageButton forward = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_forward"));
        if (forward == null) {
            Log.w(TAG, "nm_promotion_v2_forward is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentView();

                if (view == null) {
                    return;
                }

                if (view instanceof WebView) {
                    Log.d(TAG, "User Click : forwardButton");

                    WebView webView = (WebView)view;

                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                } else if (isShowLinkWebView) {

                    if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : forwardButton");

                        if (linkWebView.canGoForward()) {
                            linkWebView.goForward();
                        }
                    }
                }
            }
        });

        ImageButton refresh = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_refresh"));
        if (refresh == null) {
            Log.w(TAG, "nm_promotion_v2_refresh is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        // Refresh and stop share one slot: refresh reloads and swaps in stop, stop halts the load
        // and swaps refresh back. onPageStarted and onPageFinished make the same swap through
        // setStop and setRefresh.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentView();

                if (view == null) {
                    return;
                }

                if (view instanceof WebView) {
                    Log.d(TAG, "User Click : refreshButton");

                    WebView webView = (WebView)view;
                    webView.reload();

                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.GONE);
                    }
                    if (stopButton != null) {
                        stopButton.setVisibility(View.VISIBLE);
                    }
                } else if (isShowLinkWebView) {

                    if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : refreshButton");

                        linkWebView.reload();

                        if (refreshButton != null) {
                            refreshButton.setVisibility(View.GONE);
                        }
                        if (stopButton != null) {
                            stopButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        ImageButton stop = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_stop"));
        if (stop == null) {
            Log.w(TAG, "nm_promotion_v2_stop is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentView();

                if (view == null) {
                    return;
                }

                if (view instanceof WebView) {
                    Log.d(TAG, "User Click : stopButton");

                    WebView webView = (WebView)view;
                    webView.stopLoading();

                    if (stopButton != null) {
                        stopButton.setVisibility(View.GONE);
                    }
                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                } else if (isShowLinkWebView) {

                    if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : stopButton");

                        linkWebView.stopLoading();

                        if (stopButton != null) {
                            stopButton.setVisibility(View.GONE);
                        }
                        if (refreshButton != null) {
                            refreshButton.setVisibility(View.VISIBLE);
                        }
                    }
                }


            }
        });

        // Opens a URL in an external app through ACTION_VIEW: the current WebView's URL, the link
        // page's URL, or for image content the entry's fileUrl. Nothing happens for an empty URL
        // or when no app can handle it.
        ImageButton browser = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_browser"));
        if (browser == null) {
            Log.w(TAG, "nm_promotion_v2_browser is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentView();

                if (view == null) {
                    return;
                }

                Log.d(TAG, "User Click : browserButton");

                String url = null;

                if (view instanceof WebView) {
                    WebView webView = (WebView)view;
                    url = webView.getUrl();
                } else if (isShowLinkWebView) {
                    url = linkWebView.getUrl();
                } else {
                    JSONObject jsonObject = getCurrentPromotion();

                    if (jsonObject != null) {
                        url = jsonObject.optString("fileUrl", "");
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    try {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same URL choice as the browser button, shared as plain text through ACTION_SEND.
        ImageButton share = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_share"));
        if (share == null) {
            Log.w(TAG, "nm_promotion_v2_share is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentView();

                if (view == null) {
                    return;
                }

                Log.d(TAG, "User Click : shareButton");

                String url = "";

                if (view instanceof WebView) {
                    url = ((WebView)getCurrentView()).getUrl();
                } else if (isShowLinkWebView) {
                    url = linkWebView.getUrl();
                } else {
                    JSONObject jsonObject = getCurrentPromotion();

                    if (jsonObject != null) {
                        url = jsonObject.optString("fileUrl", "");
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    try {
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                        sharingIntent.setType("text/plain");

                        activity.startActivity(sharingIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Initial state when the bar is on: back, forward, browser and share enabled by feature;
        // stop shows and refresh hides in both refresh cases, with their enabled state set by the
        // refresh feature. On re-inflation the previous buttons' visibility and enabled state then
        // override these.
        if (configuration != null && configuration.isUseControllerBar()) {
            layout.setVisibility(View.VISIBLE);

            if (configuration.getControllerBarConfiguration().isUseBack()) {
                backPressed.setEnabled(true);
            } else {
                backPressed.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseForward()) {
                forward.setEnabled(true);
            } else {
                forward.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                stop.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.GONE);
                stop.setEnabled(true);
                refresh.setEnabled(true);
            } else {
                stop.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.GONE);
                stop.setEnabled(false);
                refresh.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseBrowser()) {
                browser.setEnabled(true);
            } else {
                browser.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseShare()) {
                share.setEnabled(true);
            } else {
                share.setEnabled(false);
            }
        } else {
            layout.setVisibility(View.GONE);
        }

        // 이전 뷰의 상태 유지
        if (this.controllerLayout != null) {
            layout.setVisibility(this.controllerLayout.getVisibility());
            layout.setEnabled(this.controllerLayout.isEnabled());
        }

        this.controllerLayout = layout;

        // 이전 뷰의 상태 유지
        if (this.backPressedButton != null) {
            backPressed.setVisibility(this.backPressedButton.getVisibility());
            backPressed.setEnabled(this.backPressedButton.isEnabled());
        }

        this.backPressedButton = backPressed;

        // 이전 뷰의 상태 유지
        if (this.forwardButton != null) {
            forward.setVisibility(this.forwardButton.getVisibility());
            forward.setEnabled(this.forwardButton.isEnabled());
        }

        this.forwardButton = forward;

        // 이전 뷰의 상태 유지
        if (this.refreshButton != null) {
            refresh.setVisibility(this.refreshButton.getVisibility());
            refresh.setEnabled(this.refreshButton.isEnabled());
        }

        this.refreshButton = refresh;

        // 이전 뷰의 상태 유지
        if (this.stopButton != null) {
            stop.setVisibility(this.stopButton.getVisibility());
            stop.setEnabled(this.stopButton.isEnabled());
        }

        this.stopButton = stop;


        // 이전 뷰의 상태 유지
        if (this.browserButton != null) {
            browser.setVisibility(this.browserButton.getVisibility());
            browser.setEnabled(this.browserButton.isEnabled());
        }

        this.browserButton = browser;

        // 이전 뷰의 상태 유지
        if (this.shareButton != null) {
            share.setVisibility(this.shareButton.getVisibility());
            share.setEnabled(this.shareButton.isEnabled());
        }

        this.shareButton = share;
    }

    /**
     * Visibility follows configuration, then the previous bar's state on re-inflation. With a
     * title bar the top margin is pushed down by the title text height, which initTitleBar has
     * bound just before.
     */
    private void initProgressBar() {
        ProgressBar progressbar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_progressbar"));
        if (progressbar == null) {
            Log.w(TAG, "nm_promotion_v2_progressbar is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (configuration != null && configuration.isUseProgressBar()) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.GONE);
        }

        if (configuration != null && configuration.isUseTitleBar()){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressbar.getLayoutParams();
            // Adds to the inflated margin; each re-inflation starts from fresh params, so the
            // offset is added once per layout.
            params.topMargin += this.titleTextView.getLayoutParams().height;
            progressbar.setLayoutParams(params);
        }

        // 이전 뷰의 상태 유지
        if (this.progressBar != null) {
            progressbar.setVisibility(this.progressBar.getVisibility());
            progressbar.setEnabled(this.progressBar.isEnabled());
        }

        this.progressBar = progressbar;
    }

    /**
     * The do-not-show row shows only for entries whose todayEnableFlag is exactly "Y"; with no
     * current entry its visibility stays as inflated.
     */
    private void initCheckBoxLayout() {
        this.checkBoxLayout = (RelativeLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox_layout"));

        if (this.checkBoxLayout == null) {
            Log.w(TAG, "nm_promotion_v2_checkbox_layout is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        // "오늘하루 그만 보기" 여부에 따라 체크박스 노출 여부 설정
        JSONObject jsonObject = getCurrentPromotion();

        if (jsonObject == null) {
            return ;
        }

        if (jsonObject.optString("todayEnableFlag", "N").equals("Y")) {
            checkBoxLayout.setVisibility(View.VISIBLE);
        } else {
            checkBoxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on the checkbox counts as a do-not-show close: the click has already toggled the box,
     * so close() saves the choice through processDoNotShowToday when the box ends up checked,
     * after close type 2 is logged.
     */
    private void initCheckBox() {
        this.checkBox = (CheckBox)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox"));

        if (this.checkBox == null) {
            Log.w(TAG, "nm_promotion_v2_checkbox is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 오늘하루 그만보기 체크 전송
                sendWebViewCloseLog(2);

                close();
            }
        });
    }

    /**
     * The label text comes from resourceContext when present. Tapping it checks the box explicitly
     * and then closes the same way, so the choice is saved.
     */
    private void initDoNotShowTodayTextView() {
        this.doNotShowTodayTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_textview"));

        if (this.doNotShowTodayTextView == null) {
            Log.w(TAG, "nm_promotion_v2_textview is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (this.resourceContext != null) {

            try {
                String noShowString = this.resourceContext.getString(Utils.getStringId(this.resourceContext, "nm_promotion_v2_not_show_today"));

                if (!TextUtils.isEmpty(noShowString)) {
                    this.doNotShowTodayTextView.setText(noShowString);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        this.doNotShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkBox != null) {
                    checkBox.setChecked(true);
                }

                // 오늘하루 그만보기 체크 전송
                sendWebViewCloseLog(2);

                close();
            }
        });
    }

    /**
     * Sets the title for the WebView on screen only: the current promotion WebView, or linkWebView
     * while it covers image content. Titles from background WebViews are dropped, and empty,
     * URL-like or over-50-character titles become empty.
     */
    private void setTitleText(WebView webView, String title) {
        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        if (TextUtils.isEmpty(title) ||
                title.contains("://") ||
                title.length() > 50) {
            title = "";
        }

        View currentView = getCurrentView();

        if (currentView != null) {

            if (currentView instanceof WebView) {

                if (currentView == webView) {
                    titleTextView.setText(title);
                }
            } else if ( isShowLinkWebView && linkWebView == webView ) {
                titleTextView.setText(title);
            }
        }
    }

    /**
     * Decides how a URL from a page is handled: true means it was handled here and the WebView
     * must not load it, false lets the WebView load it. Checks run in order: the deep-link scheme
     * (by host, then path), intent, the messenger scheme, market, promotion, commonwebshop, the
     * reward URL, coupon input, and finally a URL different from fileUrl, which is logged as a
     * click.
     */
    public boolean checkUrlLoading(WebView webView, String url) {
        Log.v(TAG, "checkUrlLoading " + url);

        JSONObject currentPromotion = this.getCurrentPromotion();

        // A cross-promotion entry reports an app click for each URL routed here, before the URL is
        // examined, including empty ones.
        if (isCrossPromotionView(currentPromotion)) {
            sendAppClick();
        }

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


        // A URL without a scheme is left to the WebView.
        if (TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            return false;
        } else if (scheme.equalsIgnoreCase(PromotionDeepLinkManager.getScheme())) {

            // On the deep-link scheme an empty host is consumed without action.
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
                return true;
            }

            // nmwebview paths are commands from the page; each path, known or not, is consumed.
            if (host.equalsIgnoreCase("nmwebview")) {

                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }

                switch (path) {
                    case "/show" :
                    {
                        // /show opens the url parameter externally, with referral data added when
                        // the entry has a non-zero adKey; an empty url is reported and consumed.
                        String targetUrl = uri.getQueryParameter("url");

                        Log.d(TAG, "/show url:" + targetUrl);

                        if (TextUtils.isEmpty(targetUrl)) {
                            Log.d(TAG, "/show url is null or empty");

                            reportResult("DEEPLINK", -5211201, "url is null or empey");
                            return true;
                        }

                        sendClickLog(2, "");

                        int adKey = this.getAdKey();
                        Uri targetUri = (adKey == 0) ? Uri.parse(targetUrl) : Uri.parse(ReferralReceiver.makeReferralUrl(targetUrl, adKey));

                        PromotionDeepLinkManager.startDeepLink(targetUri);
                    }

                        break;
                    case "/run" :
                    {
                        // /run asks to run or install the game named by gamecode; closing from
                        // that dialog logs close type 4 and advances.
                        String gameCode = uri.getQueryParameter("gamecode");

                        Log.d(TAG, "/run gameCode:" + gameCode);

                        if (TextUtils.isEmpty(gameCode)) {
                            Log.d(TAG, "/run gameCode is null or empty");

                            reportResult("DEEPLINK", -5211200, "gameCode is null or empty");
                            return true;
                        }

                        sendClickLog(3, "");

                        String gameUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");

                        DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, this.getAdKey(), new Runnable() {
                            @Override
                            public void run() {
                                sendWebViewCloseLog(4);

                                close();
                            }
                        });
                    }

                        break;
                    case "/purchase" :
                    {
                        // /purchase starts a purchase deep link for productCode; the callback name
                        // is kept for sendPurchaseResult.
                        String productCode = uri.getQueryParameter("productCode");
                        this.purchaseCallback = uri.getQueryParameter("callback");

                        if (TextUtils.isEmpty(productCode)) {
                            Log.d(TAG, "/purchase productCode is null or empty");

                            // An empty product code shows a failure alert with localized text on
                            // the UI thread, skipped when resourceContext is null or the activity
                            // is finishing.
                            this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (resourceContext != null) {

                                        try {
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

                                            String dialogMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_promotion_v2_purchase_fail"));
                                            String confirmMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_promotion_v2_confirm"));

                                            alertDialog.setMessage(dialogMessage);
                                            alertDialog.setPositiveButton(confirmMessage, null);

                                            if (!activity.isFinishing()) {
                                                alertDialog.create().show();
                                            }
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            reportResult("DEEPLINK", -5211202, "productCode is null or empty");
                            return true;
                        }

                        // The purchase URI carries the entry's tracking id (empty if absent), the
                        // product code, the entry's seq (0 if absent) and the targeting token
                        // stored for that seq and product.
                        int seq = (currentPromotion != null) ? currentPromotion.optInt("seq", 0) : 0;
                        PromotionDeepLinkManager.startDeepLink(
                                PromotionDeepLinkManager.getPurchaseUri(
                                        (trackingIdList == null || trackingIdList.size() <= currentIndex) ? "" : trackingIdList.get(currentIndex),
                                        productCode,
                                        seq,
                                        Promotion.getInstance().getTargetingToken(seq, productCode)));

                        sendClickLog(5, productCode);
                    }

                        break;
                    case "/reward" :
                    {

                        // /reward tells the listener first, then calls the page's callback with no
                        // arguments if its name passes the function-name check.
                        if (uiViewListener != null) {
                            uiViewListener.onRewarded();
                        }

                        String reward = uri.getQueryParameter("callback");

                        // provideReward 함수 호출해준다.
                        if (Utils.isJavascriptFunctionName(reward)) {
                            String format = "javascript:" + reward + "()";
                            webView.loadUrl(format);
                        }
                    }

                        break;
                    case "/paste" :
                    {
                        // /paste hands clipboard text to the callback. JSONObject.quote turns it
                        // into a JavaScript string literal with quotes and backslashes escaped: a
                        // clip of ab"c becomes "ab\"c".
                        String callbackString = uri.getQueryParameter("callback");

                        String clipData = Utils.getClipData(this.activity);
                        Log.v("clipData", TextUtils.isEmpty(clipData) ? "empty" : "present");

                        // 클립보드 내용을 callback 함수로 전달한다.
                        if (Utils.isJavascriptFunctionName(callbackString)) {

                            if (!TextUtils.isEmpty(clipData)) {
                                String format = "javascript:" + callbackString + "(" + JSONObject.quote(clipData) + ")";

                                webView.loadUrl(format);
                            } else {
                                Log.w(TAG, "clipData is null or empty");

                                reportResult("DEEPLINK", -5211203, "clipData is null or empty");
                            }
                        } else {
                            Log.w(TAG, "callback is null or empty");

                            reportResult("DEEPLINK", -5211204, "callbackString is null or empty");
                        }

                    }

                        break;
                    case "/skulist":
                    {
                        // /skulist stores the sku list from PromotionDataManager in the page's
                        // sessionStorage under SkuList, then calls the callback if its name is
                        // valid, whether or not a list existed.
                        String skuList = PromotionDataManager.getSkuList(context);
                        Log.d(TAG, "skuList: " + skuList);

                        if (!TextUtils.isEmpty(skuList)) {
                            String format = "javascript:(function(){" +
                                    "window.sessionStorage.setItem(\'SkuList\',\'" + skuList + "\');" +
                                    "})()";

                            webView.loadUrl(format);
                        }

                        String callback = uri.getQueryParameter("callback");

                        if (Utils.isJavascriptFunctionName(callback)) {
                            String format = "javascript:" + callback + "()";
                            webView.loadUrl(format);
                        }
                    }

                        break;
                    default :
                    {
                        Log.w(TAG, "undefined path.");
                    }

                        break;
                }

                return true;
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                // app.event.manager hosts go to the app, then the promotion flag is reset, click
                // type 4 and close type 3 are logged, and the whole dialog closes instead of
                // moving to the next entry.
                PromotionDeepLinkManager.startDeepLink(uri);

                Promotion.getInstance().setIsCalledPromotion(false);

                sendClickLog(4, "");
                sendWebViewCloseLog(3);

                closeAll();
            } else {
                // Other hosts on the deep-link scheme get a close marker and a callback parameter,
                // the stored callback or "promotion" when none, and then start as a deep link.
                Uri result = PromotionDeepLinkManager.appendClose(url);
                String callback = Promotion.getInstance().getCallback();
                PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.appendCallback(result.toString(), (TextUtils.isEmpty(callback)) ? "promotion" : callback));

                sendClickLog(4, "");
            }

            return true;
        } else if(scheme.equalsIgnoreCase("intent")) {
            // intent URLs are parsed into an Intent limited to browsable activities, with
            // component and selector cleared, so it resolves by action, data and category like a
            // browser link.
            Intent intent = null;

            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                activity.startActivity(intent);

                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                if (intent != null) {
                    // When no app handles it, browser_fallback_url loads in the same WebView;
                    // otherwise, with a package name, its store page opens. A parse error or a
                    // missing fallback still returns true, so the raw intent URL is not loaded.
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

            return true;
        } else if (scheme.equalsIgnoreCase("kakaotalk")) {

            // The messenger scheme is launched directly; if no app handles it, its store page
            // opens instead.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }

            return true;
        } else if (scheme.equalsIgnoreCase("market")) {
            // market links gain referral data when the entry has a non-zero adKey.
            String targetUri = url;

            int adKey = this.getAdKey();

            if (adKey != 0) {
                targetUri = ReferralReceiver.makeReferralUrl(url, adKey);
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri));
                activity.startActivity(intent);
            }  catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        } else if (url.startsWith(PROMOTION_SCHEME)) {

            // promotion://click/deeplink?url=myapp://
            if ((host.equals(CLICK_HOST)) && path.equals(DEEPLINK_PATH)) {
                String deeplink = uri.getQueryParameter("url");

                if (!TextUtils.isEmpty(deeplink)) {
                    PromotionDeepLinkManager.startDeepLink(Uri.parse(deeplink));
                } else {
                    Log.e(TAG, "click event: deeplink url is null");
                }
            }

            return true;
        } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {

            // commonwebshop URLs are consumed without action.
            return true;
        } else if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {

            if (uiViewListener != null) {
                uiViewListener.onRewarded();
            }

            int webvi = url.indexOf("action=");

            if (webvi > -1) {
                url = url.substring(webvi + "action=".length());

                Log.v(TAG, "reload url : " + url);

                webView.loadUrl(url);
            }

            return true;
        } else if (url.contains("couponInput") || url.contains("couponinput")) {

            // couponInput URLs pass clipboard text to the page's inputApply function; with an
            // empty clipboard the URL is still consumed.
            String clipData = Utils.getClipData(this.activity);
            Log.v("clipData", TextUtils.isEmpty(clipData) ? "empty" : "present");

            if (!TextUtils.isEmpty(clipData)) {
                webView.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
            } else {
                Log.w(TAG, "clipData is null or empty");
            }

            return true;
        } else if (null != currentPromotion && !currentPromotion.optString("fileUrl", "").equalsIgnoreCase(url))  {
            // A URL unlike fileUrl (compared ignoring case) is logged as click type 1 and loaded
            // by the WebView itself; the promotion's own fileUrl loads without a log.
            Log.d(TAG, "DEFAULT WINDOW");

            sendClickLog(1, "");

            return false;
        }

        return false;
    }

    /**
     * Shared chrome client: JavaScript alert and confirm become native dialogs, progress feeds the
     * progress bar, full-screen content goes to fullScreenView, new-window requests are redirected
     * and received titles update the title bar.
     */
    private void initWebChromeClient() {
        webChromeClient = new WebChromeClient() {

            private View customView = null;
            private CustomViewCallback customViewCallback = null;

            // Returning true tells the WebView the dialog is handled here, so each path resolves
            // the JsResult: cancel when no activity is usable, otherwise confirm or cancel from
            // the dialog.
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {

                if (activity == null) {
                    Log.w(TAG, "onJsAlert. activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.w(TAG, "onJsAlert. activity is finishing");
                    result.cancel();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message)
                            .setPositiveButton(android.R.string.ok
                                    , new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
                    builder.create().show();
                }

                return true;
            }

            // Same rules as alert, with Cancel and dismissal both resolving to cancel.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                if (activity == null) {
                    Log.w(TAG, "onJsConfirm. activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.w(TAG, "onJsConfirm. activity is finishing");
                    result.cancel();
                } else {
                    new AlertDialog.Builder(activity).setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    }).create().show();
                }

                return true;
            }


            // Progress from each WebView sharing this client reaches the one bar while it is
            // visible.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                ProgressBar progressbar = progressBar;

                if (progressbar != null && progressbar.getVisibility() == View.VISIBLE) {
                    progressbar.setProgress(newProgress);
                }
            }

            // 전체 화면 요청
            public void onShowCustomView(View view, CustomViewCallback callback) {

                Log.d(TAG, "onShowCustomView");

                // A second request while content is already shown is refused by telling the new
                // callback it is hidden.
                if (customView != null && callback != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                if (fullScreenView != null) {
                    fullScreenView.setVisibility(View.VISIBLE);
                    fullScreenView.addView(view);
                }

                // Kept so onHideCustomView can remove the view and notify the player.
                this.customView = view;
                this.customViewCallback = callback;
            }

            // Overload with a requested orientation; the orientation is ignored.
            public void onShowCustomView(View view, int requestOrientation, CustomViewCallback callback) {
                onShowCustomView(view, callback);
            }

            // 전체 화면 끄기 요청
            public void onHideCustomView() {

                Log.d(TAG,"onHideCustomView");

                // Nothing to hide unless a view was shown and the overlay still exists after
                // dismiss.
                if (customView == null) {
                    return;
                }

                if (fullScreenView == null) {
                    return;
                }

                // The overlay is hidden and emptied before the player is told, and customView is
                // cleared so a new request is accepted.
                fullScreenView.setVisibility(View.GONE);
                fullScreenView.removeView(customView);

                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }

                customView = null;
            }

            // New-window requests get a throw-away WebView. Its first page start carries the
            // popup's URL, which goes through checkUrlLoading against the opener and, if not
            // handled, loads in the opener; the throw-away then stops loading. Returning true
            // tells the WebView the window was created.
            @Override
            public boolean onCreateWindow(final WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                Log.v(TAG, "onCreateWindow");

                WebView historyWebView = new WebView(activity);

                historyWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

                        if (currentWebView != null) {

                            // promotion랑 관련 없는 url이면 여기서 브라우저나 딥링크를 진행한다.
                            boolean isCheck = checkUrlLoading(currentWebView, url);

                            // 정상적인 url은 정상적으로 로드한다.
                            if (!isCheck) {
                                currentWebView.loadUrl(url);
                            }
                        }

                        if (webView != null) {
                            webView.stopLoading();
                        }
                    }
                });

                // Hands the throw-away view over through the transport in resultMsg; sendToTarget
                // completes the request.
                if (resultMsg != null) {
                    WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;

                    if (transport != null) {
                        transport.setWebView(historyWebView);
                    }

                    resultMsg.sendToTarget();
                }

                return true;
            }

            //WebView가 호출되었을 때 WebView에서 오는 Title을 받아 TitleTextView에 적용
            public void onReceivedTitle(WebView webView, String str) {

                // Titles arrive from background WebViews too; setTitleText keeps only the one on
                // screen.
                Log.v(TAG, "onReceivedTitle. title: " + str);

                setTitleText(webView, str);
            }
        };
    }

    /**
     * Shared view client that tracks per-view load state, keeps progress, navigation buttons and
     * error view in step with the WebView on screen, and routes URLs through checkUrlLoading.
     */
    private void initWebViewClient() {
        webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted " + url);

                // State is recorded for any promotion WebView, on screen or not; the UI updates
                // below apply to the current one only.
                setCurrentViewState(view, ViewState.Loading);

                View currentView = getCurrentView();

                if (currentView != null && currentView instanceof WebView && currentView == view) {
                    setProgressBar(View.VISIBLE);
                    setBackForward(view);
                    setFloatingBack(view);
                    setStop();
                }

                super.onPageStarted(view, url, favicon);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading " + url);

                // A handled URL returns true, so the WebView does not load it, though the state
                // stays Loading.
                setCurrentViewState(view, ViewState.Loading);

                return checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
            }

            // Records the failure only: the promotion view's state becomes LoadFail, and
            // linkWebView, which has no state slot, gets the flag instead. The error UI itself is
            // chosen in onPageFinished.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError " + failingUrl);

                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                if ( mainView.getVisibility() != View.VISIBLE) {
                    mainView.setVisibility(View.VISIBLE);
                }
                if (isShowLinkWebView && linkWebView == view) {
                    isImageLinkWebViewError = true;
                }

                setCurrentViewState(view, ViewState.LoadFail);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView webView, String urlParam) {
                Log.v(TAG, "onPageFinished " + urlParam);

                // Failure comes from the LoadFail state or, for the link page, from the flag set
                // by onReceivedError, which is consumed here.
                boolean isError = isViewError(webView);

                // ImageView팝업의 하단 링크를 웹뷰로 띄울 때 에러가 난 경우에 처리
                if (isShowLinkWebView) {

                    if (linkWebView == webView) {

                        if (isImageLinkWebViewError) {
                            isImageLinkWebViewError = false;

                            isError = true;
                        }
                    }
                }

                // Success is recorded only without a failure, so a failed view keeps LoadFail
                // until its next page start.
                if (!isError) {
                    setCurrentViewState(webView, ViewState.LoadSuccess);
                }

                boolean isCurrentPage = false;

                View currentView = getCurrentView();

                if (currentView != null) {

                    if (currentView instanceof WebView) {

                        if (currentView == webView) {
                            isCurrentPage = true;

                            // Set to GONE first because setDownUiVisibility acts only on a change;
                            // showing it again then restarts its animation.
                            setDownUiVisibility(View.GONE);

                            if (ViewState.LoadSuccess == getCurrentViewState()) {
                                JSONObject jsonObject = getCurrentPromotion();
                                int typeCode = jsonObject.optInt("webViewTypeCd", -1);

                                // Same type-3 rules as in showCurrentView, applied to the page on
                                // screen.
                                if (typeCode != 3) {
                                    setDownUiVisibility(View.VISIBLE);
                                }

                                if ( android.os.Build.VERSION.SDK_INT == 19 && typeCode == 3) {
                                    // KitKat은 History back 실행 시 onPageFinish 호출이 되지 않으므로, deeplink가 load 되었을 때만 onLoadDeeplink()를 호출해주도록 한다.
                                    if (jsonObject.optString("fileUrl").equalsIgnoreCase(urlParam)) {
                                        Log.d(TAG, "call callLoadDeeplink() for KITKAT");

                                        webView.loadUrl("javascript:callLoadDeeplink()");
                                    }
                                }
                            }

                            // Load finished: progress hidden, back and forward availability read
                            // from history, and stop swapped back to refresh.
                            setProgressBar(View.GONE);

                            setBackForward(webView);

                            setFloatingBack(webView);

                            setRefresh();
                        }
                    } else if (isShowLinkWebView) {
                        if (linkWebView == webView) {
                            isCurrentPage = true;

                            // For the link page the hint shows after a successful load.
                            setDownUiVisibility(View.GONE);

                            if ( !isError ) {
                                setDownUiVisibility(View.VISIBLE);
                            }

                            // 로컬 이미지를 로드할 때 하단 링크로 외부 url을 웹뷰로 사용할 경우
                            // 왼쪽방향 버튼(뒤로 버튼) 클릭시 첫 웹뷰뿐 아니라 전에 살펴본 웹뷰가 다시 나오지 않도록
                            // 히스토리를 clear 한다.
                            if (isClearLinkViewHistory) {
                                if (linkWebView != null) {
                                    linkWebView.clearHistory();
                                }

                                isClearLinkViewHistory = false;
                            }

                            setProgressBar(View.GONE);

                            setBackForward(webView);

                            setFloatingBack(webView);

                            setRefresh();
                        }
                    }
                }

                // The error view replaces the page only while web content is showing and the
                // failing view is the one on screen; for a background page the URL is still
                // recorded so showCurrentView shows the error on arrival.
                if (isError) {
                    Log.v(TAG, "isErrorViewEnable " + isErrorViewEnable);

                    if (isErrorViewEnable && isCurrentPage) {
                        if (mainView != null && mainView.getVisibility() != View.GONE) {
                            mainView.setVisibility(View.GONE);
                        }
                        if (errorView != null && errorView.getVisibility() != View.VISIBLE) {
                            errorView.setVisibility(View.VISIBLE);
                        }

                        if (titleTextView != null && titleTextView.getVisibility() != View.INVISIBLE) {
                            titleTextView.setVisibility(View.INVISIBLE);
                        }

                    }

                    // Skipped while the link page covers image content.
                    if (webView != null && webView.getVisibility() == View.VISIBLE && !isShowLinkWebView) {
                        webView.setVisibility(View.INVISIBLE); // 보이지는 않지만 JavaScript 콜은 이루어 질 수 있도록
                    }
                    if (webViewLayout != null && webViewLayout.getVisibility() != View.GONE) {
                        webViewLayout.setVisibility(View.GONE);
                    }

                    // 에러가 난 url 추가
                    errorPromotionUrlList.add(urlParam);
                } else {
                    // Success restores mainView, the page and the title, shows webViewLayout only
                    // when the entry on screen is a WebView, and drops the URL from the error
                    // list.
                    if (mainView != null && mainView.getVisibility() != View.VISIBLE) {
                        mainView.setVisibility(View.VISIBLE);
                    }
                    if (webView != null && webView.getVisibility() != View.VISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    if (errorView != null && errorView.getVisibility() != View.GONE) {
                        errorView.setVisibility(View.GONE);
                    }

                    if (titleTextView != null && titleTextView.getVisibility() != View.VISIBLE) {
                        titleTextView.setVisibility(View.VISIBLE);
                    }

                    if (currentView != null && currentView instanceof WebView && webViewLayout != null && webViewLayout.getVisibility() != View.VISIBLE) {
                        webViewLayout.setVisibility(View.VISIBLE);
                    }

                    errorPromotionUrlList.remove(urlParam);
                }

                // Re-sends cutout data after each load, then refreshes the title from the finished
                // page.
                checkWindowInsets();

                if (webView != null) {
                    setTitleText(webView, webView.getTitle());
                }

                super.onPageFinished(webView, urlParam);
            }
        };
    }

    /**
     * Progress restarts at 0 whether the bar is shown or hidden; nothing changes when the progress
     * bar is not configured.
     */
    private void setProgressBar(int visible) {
        if (configuration != null && configuration.isUseProgressBar()) {

            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(visible);
            }
        }
    }

    /**
     * The floating button is the alternative to the controller bar, so it is managed only when the
     * bar is off and the button is configured; it shows while the WebView has back history.
     */
    private void setFloatingBack(WebView webView) {

        if (configuration != null && !configuration.isUseControllerBar() && configuration.isUseFloatingBackButton()) {

            if (floatingBackButton == null) {
                return;
            }

            if (webView != null && webView.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            } else {
                floatingBackButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back and forward mirror canGoBack and canGoForward of the given WebView; a null WebView
     * disables both.
     */
    private void setBackForward(WebView webView) {
        if (configuration != null && this.configuration.isUseControllerBar()) {

            if (controllerLayout == null) {
                return;
            }

            if (configuration.getControllerBarConfiguration().isUseBack() && this.backPressedButton != null) {

                if (webView != null && webView.canGoBack()) {
                    this.backPressedButton.setEnabled(true);
                } else {
                    this.backPressedButton.setEnabled(false);
                }
            }

            if (configuration.getControllerBarConfiguration().isUseForward() && this.forwardButton != null) {

                if (webView != null && webView.canGoForward()) {
                    this.forwardButton.setEnabled(true);
                } else {
                    this.forwardButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Shows refresh and hides stop when a load ends; setStop does the opposite when one starts.
     * Both need the controller bar and the refresh feature.
     */
    private void setRefresh() {
        if (configuration != null && this.configuration.isUseControllerBar()) {

            if (controllerLayout == null) {
                return;
            }

            if (configuration.getControllerBarConfiguration().isUseRefresh()) {

                if (this.refreshButton == null) {
                    return;
                }

                if (this.stopButton == null) {
                    return;
                }

                this.refreshButton.setVisibility(View.VISIBLE);
                this.stopButton.setVisibility(View.GONE);
            }
        }
    }

    private void setStop() {
        if (configuration != null && this.configuration.isUseControllerBar()) {

            if (controllerLayout == null) {
                return;
            }

            if (configuration.getControllerBarConfiguration().isUseRefresh()) {

                if (this.refreshButton == null) {
                    return;
                }

                if (this.stopButton == null) {
                    return;
                }

                this.stopButton.setVisibility(View.VISIBLE);
                this.refreshButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 소스에서 문자열 부분을 꺼내서 ImageView로 만든다.
     */
    private void setImageViewData(final String data, View v) {
        ((ViewGroup)v).removeAllViews();

        // Builds image content once the layout has a size. The listener removes itself first so it
        // runs once, then checks that each referenced image file exists, pairs the i-th img src
        // with the i-th anchor href, decodes each image with a sample size from checkHeapSize,
        // adds an ImageView sized to the layout width and wires its link. A missing file, no
        // images, low memory or an undecodable image closes the entry.
        imageViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {

                // API 16 renamed the removal method; the old name is used below it.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if ( TextUtils.isEmpty(data) || !checkImageViewData(data) ) {
                    Log.w(TAG, "CLOSE WEBVIEW, CAUSE : IMAGE NOT FOUND");
                    close();
                    return;
                }

                final JSONObject currentPromotion = getCurrentPromotion();

                if (currentPromotion == null) {
                    Log.w(TAG, "CLOSE WEBVIEW, CAUSE : currentPromotion is null");

                    close();;
                    return;
                }

                List<String> imageMatchList = new ArrayList<>();
                List<String> linkMatchList = new ArrayList<>();

                // Regex pairing: for <a href="L1"><img src="d/p1.png"></a><img src="d/p2.png">,
                // the images are d/p1.png and d/p2.png and the links are L1 only, so p2 gets no
                // link.
                Matcher imageM = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);

                while (imageM.find()) {
                    imageMatchList.add(imageM.group());
                }

                Matcher linkM = Pattern.compile("(?<=<a href=\")[^\"]*").matcher(data);

                while (linkM.find()) {
                    linkMatchList.add(linkM.group());
                }

                if (imageMatchList.size() == 0) {
                    close();
                    return;
                }

                // Display size from the deprecated Display getters, used for the sampling ratio.
                Context context = activity.getApplicationContext();
                WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();

                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                int maxHeap;

                for (int i = 0; i < imageMatchList.size(); i++) {
                    String imageMatch = imageMatchList.get(i);
                    int inSampleSize;
                    String linkMatch;

                    // With fewer links than images, the later images have no link.
                    try {
                        linkMatch = linkMatchList.get(i);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        linkMatch = null;
                    }

                    // Only the last path segment is used; images are read from the app's files
                    // directory under that name.
                    String[] urlArray = imageMatch.split("/");
                    String fileName = urlArray[urlArray.length - 1];
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    //file은 private 모드로 내부에 저장된 데이터를 읽어옴.
                    BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName, options);
                    // The first decode ran with inJustDecodeBounds, so only the size was read and
                    // no pixels were allocated.
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    // Integer ratio of image to screen, smaller side: 2160x3840 on a 1080x1920
                    // screen gives min(2, 2) = 2; an image smaller than the screen gives 0, which
                    // checkHeapSize treats as 1.
                    inSampleSize = Math.min(imageWidth / screenWidth, imageHeight / screenHeight);

                    // 메모리 여유를 체크한다.
                    if (!checkHeapSize(imageWidth, imageHeight, inSampleSize)) {
                        // close() moves on to the next entry and the loop stops adding images.
                        Log.w(TAG, "CLOSE WEBVIEW, CAUSE : LOW MEMORY");

                        // 메모리 여분이 부족할 경우 webview 닫기
                        close();

                        break;
                    }

                    // Second pass decodes pixels with the sample size checkHeapSize just stored; a
                    // value of 2 halves each side.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = bitmapSamplingValue;
                    options.inPurgeable = true;
                    options.inDither = false;

                    //file은 private 모드로 내부에 저장된 데이터를 읽어옴.
                    Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName, options);

                    // A file that exists but cannot be decoded is removed together with the cached
                    // HTML, then the entry is closed.
                    if (null == bitmap) {
                        Log.w(TAG, "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");

                        //image file 삭제
                        File file = new File(activity.getFilesDir() + "/" + fileName);

                        if(file.exists()) {
                            boolean isFileDeleted = file.delete();
                            Log.v(TAG, "file is deleted : " + isFileDeleted);
                        }

                        //html file 삭제
                        String mHtmlName = getFileNameFromUrl(currentPromotion);

                        File htmlfile = new File(context.getFilesDir(), mHtmlName);

                        if(htmlfile.exists()) {
                            boolean isHtmlFileDeleted = htmlfile.delete();
                            Log.v(TAG, "html file is deleted : " + isHtmlFileDeleted);
                        }

                        close();

                        return;
                    }

                    // Tracked so clearImageViewData can recycle it.
                    currentBitmap.add(bitmap);

                    // scaledHeight is the image height at the layout width: a 720x1280 bitmap in a
                    // 1000 px wide layout gives 1000 * 1280 / 720 = 1777 with integer division. It
                    // feeds the scroll-hint check.
                    maxHeap = imageViewLayout.getWidth();

                    final int bitmapWidth = bitmap.getWidth();
                    final int bitmapHeight = bitmap.getHeight();
                    final int scaledHeight = maxHeap * bitmapHeight / bitmapWidth;
                    final ImageView imageView = new ImageView(activity);

                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imageParams);
                    // Once laid out, the ImageView's height is set to keep the bitmap's aspect at
                    // the layout width, then the bitmap is attached.
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                            if (android.os.Build.VERSION.SDK_INT >= 16) {
                                imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            int scaledImageHeight = bitmapHeight * imageViewLayout.getWidth() / bitmapWidth;
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            layoutParams.height = scaledImageHeight;
                            imageView.setLayoutParams(layoutParams);

                            imageView.setImageBitmap(bitmap);
                        }
                    });

                    currentImageView.add(imageView);

                    // Only images with a non-empty link become clickable.
                    if (!TextUtils.isEmpty(linkMatch)) {
                        final String link = linkMatch;

                        // Mirrors checkUrlLoading, but page callbacks run in linkWebView, plain
                        // links open there, and bracket markers ([run], [blankLink], [userIdLink],
                        // [selfLink]) select image-specific actions.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Cross-promotion entries report an app click before the link is
                                // examined.
                                if (isCrossPromotionView(currentPromotion)) {
                                    sendAppClick();
                                }

                                Uri uri = Uri.parse(link);

                                if (uri == null) {
                                    Log.w(TAG, "Uri.parse(url) is null.");
                                    return;
                                }

                                String scheme = uri.getScheme();
                                String host = uri.getHost();
                                String path = uri.getPath();

                                Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

                                if (TextUtils.isEmpty(scheme)) {
                                    Log.d(TAG, "scheme is null of empty.");
                                    return;
                                } else if (scheme.equalsIgnoreCase(PromotionDeepLinkManager.getScheme())) {

                                    if (TextUtils.isEmpty(host)) {
                                        Log.w(TAG, "host is null or empty");
                                        return;
                                    }

                                    if (host.equalsIgnoreCase("nmwebview")) {

                                        if (TextUtils.isEmpty(path)) {
                                            Log.w(TAG, "path is null or empty");
                                            return;
                                        }

                                        switch (path) {
                                            case "/show" :
                                            {
                                                String targetUrl = uri.getQueryParameter("url");

                                                Log.d(TAG, "/show url:" + targetUrl);

                                                if (TextUtils.isEmpty(targetUrl)) {
                                                    Log.d(TAG, "/show url is null or empty");

                                                    reportResult("DEEPLINK", -5211201, "url is null or empey");
                                                    return;
                                                }

                                                sendClickLog(2, "");

                                                int adKey = getAdKey();
                                                // Referral data is added when adKey is non-zero.
                                                String url = (adKey == 0) ? targetUrl : ReferralReceiver.makeReferralUrl(targetUrl, adKey);

                                                PromotionDeepLinkManager.startDeepLink(Uri.parse(url));
                                            }

                                                break;
                                            case "/run" :
                                            {
                                                String gameCode = uri.getQueryParameter("gamecode");

                                                Log.d(TAG, "/run gameCode:" + gameCode);

                                                if (TextUtils.isEmpty(gameCode)) {
                                                    Log.d(TAG, "/run gameCode is null or empty");

                                                    reportResult("DEEPLINK", -5211200, "gameCode is null or empty");
                                                    return;
                                                }

                                                sendClickLog(3, "");

                                                String gameUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");

                                                DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, getAdKey(), new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendWebViewCloseLog(4);

                                                        close();
                                                    }
                                                });
                                            }

                                                break;
                                            case "/purchase" :
                                            {
                                                String productCode = uri.getQueryParameter("productCode");
                                                purchaseCallback = uri.getQueryParameter("callback");

                                                if (TextUtils.isEmpty(productCode)) {
                                                    Log.d(TAG, "/purchase productCode is null or empty");

                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            if (resourceContext != null) {

                                                                try {
                                                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

                                                                    String dialogMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_promotion_v2_purchase_fail"));
                                                                    String confirmMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_promotion_v2_confirm"));

                                                                    alertDialog.setMessage(dialogMessage);
                                                                    alertDialog.setPositiveButton(confirmMessage, null);

                                                                    if (!activity.isFinishing()) {
                                                                        alertDialog.create().show();
                                                                    }
                                                                } catch (Resources.NotFoundException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    });

                                                    reportResult("DEEPLINK", -5211202, "productCode is null or empty");
                                                    return;
                                                }

                                                int seq = (currentPromotion != null) ? currentPromotion.optInt("seq", 0) : 0;
                                                PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.getPurchaseUri(
                                                    (trackingIdList == null || trackingIdList.size() <= currentIndex) ? "" : trackingIdList.get(currentIndex),
                                                    productCode,
                                                    seq,
                                                    Promotion.getInstance().getTargetingToken(seq, productCode)));

                                                sendClickLog(5, productCode);
                                            }

                                                break;
                                            case "/reward" :
                                            {
                                                if (uiViewListener != null) {
                                                    uiViewListener.onRewarded();
                                                }

                                                String callback = uri.getQueryParameter("callback");

                                                // provideReward 함수 호출해준다.
                                                if (Utils.isJavascriptFunctionName(callback)) {
                                                    String format = "javascript:" + callback + "()";

                                                    // Callbacks from image links run in linkWebView, the
                                                    // page that image content opens.
                                                    linkWebView.loadUrl(format);
                                                }
                                            }

                                                break;
                                            case "/paste" :
                                            {
                                                String callback = uri.getQueryParameter("callback");

                                                String clipData = Utils.getClipData(activity);
                                                Log.v("clipData", TextUtils.isEmpty(clipData) ? "empty" : "present");

                                                // 클립보드 내용을 callback 함수로 전달한다.
                                                if (Utils.isJavascriptFunctionName(callback)) {

                                                    if (!TextUtils.isEmpty(clipData)) {
                                                        String format = "javascript:" + callback + "(" + JSONObject.quote(clipData) + ")";

                                                        linkWebView.loadUrl(format);
                                                    } else {
                                                        Log.w(TAG, "clipData is null or empty");

                                                        reportResult("DEEPLINK", -5211203, "clipData is null or empty");
                                                    }
                                                } else {
                                                    reportResult("DEEPLINK", -5211204, "callbackString is null or empty");
                                                }
                                            }

                                                break;
                                            case "/skulist":
                                            {
                                                String skuList = PromotionDataManager.getSkuList(context);
                                                Log.d(TAG, "skuList: " + skuList);

                                                if (!TextUtils.isEmpty(skuList)) {

                                                    String format = "javascript:(function(){" +
                                                            "window.sessionStorage.setItem(\'SkuList\',\'" + skuList + "\');" +
                                                            "})()";

                                                    linkWebView.loadUrl(format);
                                                }

                                                String callback = uri.getQueryParameter("callback");

                                                if (Utils.isJavascriptFunctionName(callback)) {
                                                    String format = "javascript:" + callback + "()";
                                                    linkWebView.loadUrl(format);
                                                }
                                            }

                                                break;
                                            default :
                                            {
                                                Log.w(TAG, "undefined path.");
                                            }

                                                break;
                                        }
                                    } else if (host.equalsIgnoreCase("app.event.manager")) {
                                        // Here the dialog is closed through the shared promotion
                                        // object rather than closeAll.
                                        sendClickLog(4, "");

                                        sendWebViewCloseLog(3);

                                        PromotionDeepLinkManager.startDeepLink(uri);

                                        Promotion.getInstance().close();
                                        Promotion.getInstance().setIsCalledPromotion(false);
                                    } else {

                                        Uri result = PromotionDeepLinkManager.appendClose(link);
                                        String callback = Promotion.getInstance().getCallback();
                                        PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.appendCallback(result.toString(), (TextUtils.isEmpty(callback)) ? "promotion" : callback));

                                        sendClickLog(4, "");
                                    }
                                } else if (scheme.equalsIgnoreCase("intent")) {
                                    Intent intent = null;

                                    try {
                                        // The parsed intent is started as given; on failure the
                                        // fallback URL loads in linkWebView, or the store page of
                                        // its package opens.
                                        intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);

                                        activity.startActivity(intent);
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();

                                        if (intent != null) {
                                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                                            if (!TextUtils.isEmpty(fallbackUrl)) {
                                                linkWebView.loadUrl(fallbackUrl);
                                                return;
                                            }

                                            String packageName = intent.getPackage();

                                            if (!TextUtils.isEmpty(packageName)) {
                                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

                                                try {
                                                    activity.startActivity(marketIntent);
                                                } catch (ActivityNotFoundException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } else if (scheme.equalsIgnoreCase("kakaotalk")) {

                                    // Messenger links open directly, falling back to the store
                                    // page.
                                    try {
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));

                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        try {
                                            activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                                        } catch (ActivityNotFoundException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                } else if (scheme.equalsIgnoreCase("market")) {
                                    // market links gain referral data when adKey is non-zero.
                                    String url = link;

                                    int adKey = getAdKey();

                                    if (adKey != 0) {
                                        url = ReferralReceiver.makeReferralUrl(link, adKey);
                                    }

                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        activity.startActivity(intent);
                                    }  catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else if (link.startsWith(PROMOTION_SCHEME)) {

                                    // promotion://click/deeplink?url=myapp://
                                    if ((host.equals(CLICK_HOST)) && path.equals(DEEPLINK_PATH)) {
                                        String deeplink = uri.getQueryParameter("url");

                                        if (!TextUtils.isEmpty(deeplink)) {
                                            PromotionDeepLinkManager.startDeepLink(Uri.parse(deeplink));
                                        } else {
                                            Log.e(TAG, "click event: deeplink url is null");
                                        }
                                    }
                                } else if (link.startsWith(COMMONWEBSHOP_SCHEME)) {

                                    if (host.equals(CLICK_HOST)) {
                                    }
                                } else if (link.toLowerCase().contains("http://[run]".toLowerCase())) {
                                    Log.d(TAG, "RUN WINDOW");

                                    sendClickLog(3, "");

                                    String gameCode = link.substring("http://[run]".length());
                                    DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, getAdKey(), new Runnable() {
                                        @Override
                                        public void run() {
                                            sendWebViewCloseLog(4);

                                            close();
                                        }
                                    });
                                } else if (link.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                                    // [blankLink] opens the rest externally after restoring its
                                    // protocol colon, with referral data when adKey is non-zero; a
                                    // failure is only printed.
                                    Log.d(TAG, "NEW WINDOW");

                                    sendClickLog(2, "");

                                    String matchLink = link.substring("http://[blankLink]".length());

                                    matchLink = checkValidProtocol(matchLink);

                                    try {
                                        int adKey = getAdKey();
                                        String url = (adKey == 0) ? matchLink : ReferralReceiver.makeReferralUrl(matchLink, adKey);

                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (link.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
                                    Log.d(TAG, "USERID WINDOW");

                                    sendClickLog(1, "");

                                    // Sets the link-page flags that onPageFinished checks for this
                                    // load.
                                    setLinkWebViewUI();

                                    String matchLink = link.substring("http://[userIdLink]".length());

                                    matchLink = checkValidProtocol(matchLink);

                                    if (matchLink.contains("?")) {
                                        matchLink += "&userId=" + playerID;
                                        linkWebView.loadUrl(matchLink);
                                    } else{
                                        matchLink += "?userId=" + playerID;
                                        linkWebView.loadUrl(matchLink);
                                    }
                                } else if (link.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
                                    // [selfLink] opens the rest in the link page without a user
                                    // id.
                                    Log.d(TAG, "CURRENT WINDOW");

                                    sendClickLog(1, "");

                                    setLinkWebViewUI();

                                    String matchLink = link.substring("http://[selfLink]".length());

                                    matchLink = checkValidProtocol(matchLink);

                                    linkWebView.loadUrl(matchLink);
                                } else if (!TextUtils.isEmpty(link) && !link.startsWith("#")) {
                                    // Any other non-empty link except an in-page anchor starting
                                    // with "#" opens in the link page.
                                    Log.d(TAG, "DEFAULT WINDOW");

                                    sendClickLog(1, "");

                                    setLinkWebViewUI();

                                    linkWebView.loadUrl(link);
                                }
                            }
                        });
                    }

                    ((ViewGroup)v).addView(imageView);

                    // The hint check uses this image's own scaled height, not the running total;
                    // the open log that follows is sent once per added image.
                    checkDownUiVisible(scaledHeight);

                    // 진입 후 웹오픈 로그 전송
                    sendWebViewOpenLog();
                }
            }
        });
    }

    /**
     * Switches image content to the link page: error view enabled, image scroll view hidden, link
     * frame shown, controller buttons enabled and progress shown. isClearLinkViewHistory makes the
     * next finished link load clear earlier history.
     */
    private void setLinkWebViewUI() {
        this.isErrorViewEnable = true;

        this.imageViewScrollView.setVisibility(View.GONE);
        this.linkWebViewFrame.setVisibility(View.VISIBLE);

        this.isShowLinkWebView = true;
        this.isClearLinkViewHistory = true;

        setControllerBar(true);

        setProgressBar(View.VISIBLE);
    }

    private String getFileNameFromUrl(JSONObject jsonObject) {
        String fileUrl = jsonObject.optString("fileUrl", "");
        String[] urlArray = fileUrl.split("/");
        String fileName = urlArray[urlArray.length - 1];

        return fileName;
    }

    /**
     * True when there are no img tags or each referenced file exists in app storage; false at the
     * first missing file.
     */
    private boolean checkImageViewData(String data) {
        List<String> imageMatchList = new ArrayList<>();
        List<String> linkMatchList = new ArrayList<>();

        Matcher imageMatcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);

        while (imageMatcher.find()) {
            imageMatchList.add(imageMatcher.group());
        }

        Matcher linkMatcher = Pattern.compile("(?<=<a href=\")[^\"]*").matcher(data);

        while (linkMatcher.find()) {
            linkMatchList.add(linkMatcher.group());
        }

        // Returning true lets setImageViewData continue, where an empty image list then closes the
        // entry.
        if (imageMatchList.size() == 0) {
            //data에 이미지가 없는 경우
            return true;
        }

        for (int i = 0; i < imageMatchList.size(); i++) {
            String imageMatch = imageMatchList.get(i);
            String[] urlArray = imageMatch.split("/");
            String fileName = urlArray[urlArray.length - 1];

            if (!Utils.isExistFile(activity, fileName)) {
                return false;
            }
        }

        return true;
    }

    // 이미지 실제 사용 메모리가 가용메모리보다 작은 경우 true로 넘어간다.
    private boolean checkHeapSize(int imageWidth, int imageHeight, int inSampleSize) {
        // A sample size of 0, meaning an image smaller than the screen, is treated as 1.
        if (inSampleSize == 0) {
            inSampleSize = 1;
        }

        // Sizes are whole megabytes. totalMemory is the heap the VM has claimed, used as the
        // in-use figure, and 90% of maxMemory is the ceiling: 256 MB gives 230 (256 * 0.9,
        // truncated).
        long heapUsage = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        long heapAvailable = (long)(Runtime.getRuntime().maxMemory() / (1024 * 1024) * 0.9f);
        // 픽셀당 4바이트 기준 이미지 크기(MB)
        long pixelPerMb = (imageWidth / inSampleSize * (imageHeight / inSampleSize) * 4) / (1024L * 1024L);

        // Below API 11 the native heap size is used as the in-use figure.
        if (android.os.Build.VERSION.SDK_INT < 11 ) {
            heapUsage = Debug.getNativeHeapAllocatedSize() / (1024 * 1024);
        }

        Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + pixelPerMb
                + " / Current Heap Size : " + heapUsage
                + " / Max Heap Size : " + heapAvailable);

        // 현재까지 사용된 메모리 + 이미지 크기로 체크한다.
        if (pixelPerMb + heapUsage >= heapAvailable) {

            if (inSampleSize == 1) {
                // Retry at half size: with 230 MB available and 200 MB in use, a 4000x3000 image
                // needs 45 MB (245 >= 230 fails), while 2000x1500 needs 11 MB (211 < 230), so
                // sample 2 is stored and true returned.
                long step1 = (imageWidth / 2 * (imageHeight / 2) * 4) / (1024L * 1024L);
                if (heapUsage + step1 >= heapAvailable) {
                    bitmapSamplingValue = 1;

                    return false;
                }

                bitmapSamplingValue = 2;

                return true;
            } else {
                // A sample size already above 1 that does not fit is not retried at a smaller
                // size.
                bitmapSamplingValue = 1;

                return false;
            }
        } else {
            // Enough room: the computed ratio is stored, so a large image is still downsampled.
            bitmapSamplingValue = inSampleSize;
        }

        return true;
    }

    /**
     * Cross-promotion entries are those with priority exactly 0; a missing priority reads as -1
     * here, while the sort reads it as 0.
     */
    private boolean isCrossPromotionView(JSONObject promotionItem) {

        if (promotionItem == null) {
            return false;
        }

        int priority = promotionItem.optInt("priority", -1);

        if ( priority != 0) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * 현재 프로모션의 adKey 값을 리턴한다.
     */
    private int getAdKey() {
        // adKey of the entry on screen, 0 when absent or when there is no current entry; 0 means
        // no referral data is added.
        Log.v(TAG, "getAdKey.");

        JSONObject currentUrl = this.getCurrentPromotion();
        if (currentUrl == null) {
            Log.v(TAG, "getAdKey. currentUrl is null.");
            return 0;
        }

        int adKey = currentUrl.optInt("adKey", 0);
        Log.v(TAG, "adKey : " + adKey);

        return adKey;
    }

    /**
     * 현재 프로모션의 targetGameCode를 문자열로 가져온다.
     */
    private String getTargetGameCode() {
        // targetGameCode of the entry on screen, or null when absent.
        Log.v(TAG, "getTargetGameCode.");

        JSONObject currentUrl = this.getCurrentPromotion();
        if (currentUrl == null) {
            Log.v(TAG, "getTargetGameCode. currentUrl is null.");
            return null;
        }

        String targetGameCode = currentUrl.optString("targetGameCode", null);
        Log.v(TAG, "targetGameCode : " + targetGameCode);

        return targetGameCode;
    }

    //크로스프로모션 앱 클릭 전송
    private void sendAppClick() {
        // Reports an app click once the advertising id is available. Fields are read when the
        // callback runs, so adKey and target game code come from the entry current at that moment.
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            public void onReceived(String advertisingId) {

                final SessionImpl session = SessionImpl.getInstance();

                String url = session.getUrl("attributionUrl");

                PromotionNetwork.AttributionData data = new PromotionNetwork.AttributionData();

                data.adKey = getAdKey();
                data.deviceKey = Utils.getAndroidID(context);
                data.gameCode = getTargetGameCode();
                data.platformAdId = Utils.getAdvertisingId(context, null);
                data.channelUserId = session.getPlayerID();

                HttpAsyncTask.HttpAsyncTaskListener taskCallback = new HttpAsyncTask.HttpAsyncTaskListener() {

                    @Override
                    public void onReceive(Result result, String response) {
                        Log.d(TAG, "appClick onReceived result : " + result + ", response : " + response);
                    }
                };

                // The response is only logged.
                PromotionNetwork.appClick(url, data, taskCallback);
            }
        });
    }

    //웹뷰가 열리기 직전의 time에 로그 전송
    private void sendWebViewOpenLog() {
        // Open log for the entry on screen: seq (0 if absent), type code (-1 if absent), todayFlag
        // 1 when todayEnableFlag is exactly "Y" and 2 otherwise, the 1-based position currentIndex
        // + 1, segment ids (-1 if absent) and the tracking id.
        JSONObject jsonObject = getCurrentPromotion();

        if (jsonObject == null) {
            return;
        }

        // get Json data
        // seq : 프로모션 seq
        int seq = jsonObject.optInt("seq", 0);

        // webViewTypeCode : 0 - imageView
        int webViewTypeCd = jsonObject.optInt("webViewTypeCd", -1);

        // todayFlag : 1 - 오늘하루 보지않기 기능 있음, 2 - 오늘하루 보지않기 기능 없음
        int todayFlag;
        String todayEnableFlag = jsonObject.optString("todayEnableFlag", "N");

        if (TextUtils.isEmpty(todayEnableFlag) || !todayEnableFlag.equals("Y")) {
            todayFlag = 2;
        } else {
            todayFlag = 1;
        }

        String trackingId = (this.trackingIdList == null || this.trackingIdList.size() <= this.currentIndex) ? "" : this.trackingIdList.get(this.currentIndex);

        long hId = -1;
        int csId = -1;
        long sId = -1;

        JSONObject segmentInfo = jsonObject.optJSONObject("segmentInfo");

        if (segmentInfo != null) {

            csId = segmentInfo.optInt("csId", -1);
            hId = segmentInfo.optLong("hId", -1);
            sId = segmentInfo.optLong("sId", -1);
        }

        // showPopupView runs once without arguments and then with the entry details.
        PromotionLog.showPopupView();
        // WebView가 Open 되었음을 BI 서버로 전송
        PromotionLog.showPopupView(this.webViewLocation, seq, csId, hId, sId, todayFlag, this.currentIndex + 1, webViewTypeCd, trackingId);
    }

    //클릭 로그 전송
    private void sendClickLog(int clickType, String clickValue) {
        // Same fields as the open log plus click type and value. Types used here: 1 page or link
        // opened, 2 external /show or blankLink, 3 run, 4 app deep link, 5 purchase with
        // productCode as value, 6 error retry.
        JSONObject jsonObject = getCurrentPromotion();

        if (jsonObject == null) {
            return;
        }

        // get Json data
        // seq : 프로모션 seq
        int seq = jsonObject.optInt("seq", 0);

        // webViewTypeCode : 0 - imageView
        int webViewTypeCd = jsonObject.optInt("webViewTypeCd", -1);

        // todayFlag : 1 - 오늘하루 보지않기 기능 있음, 2 - 오늘하루 보지않기 기능 없음
        int todayFlag;
        String todayEnableFlag = jsonObject.optString("todayEnableFlag", "N");

        if (TextUtils.isEmpty(todayEnableFlag) || !todayEnableFlag.equals("Y")) {
            todayFlag = 2;
        } else {
            todayFlag = 1;
        }

        String trackingId = (this.trackingIdList == null || this.trackingIdList.size() <= this.currentIndex) ? "" : this.trackingIdList.get(this.currentIndex);

        long hId = -1;
        int csId = -1;
        long sId = -1;

        JSONObject segmentInfo = jsonObject.optJSONObject("segmentInfo");

        if (segmentInfo != null) {

            csId = segmentInfo.optInt("csId", -1);
            hId = segmentInfo.optLong("hId", -1);
            sId = segmentInfo.optLong("sId", -1);
        }

        // WebView의 click Log를 BI 서버로 전송
        PromotionLog.clickPopupView(this.webViewLocation, seq, csId, hId, sId, todayFlag, this.currentIndex + 1, webViewTypeCd, clickType, clickValue, trackingId);
    }

    //닫기 로그 전송
    public void sendWebViewCloseLog(int closeType) {
        // Public so the host can log a close too. Close types used here: 1 close button or Back, 2
        // do-not-show, 3 app.event.manager deep link, 4 closing from the run-or-install dialog.
        JSONObject jsonObject = getCurrentPromotion();

        if (jsonObject == null) {
            return;
        }

        // get Json data
        // seq : 프로모션 seq
        int seq = jsonObject.optInt("seq", 0);

        // webViewTypeCode : 0 - imageView
        int webViewTypeCd = jsonObject.optInt("webViewTypeCd", -1);

        // todayFlag : 1 - 오늘하루 보지않기 기능 있음, 2 - 오늘하루 보지않기 기능 없음
        int todayFlag;
        String todayEnableFlag = jsonObject.optString("todayEnableFlag", "N");

        if (TextUtils.isEmpty(todayEnableFlag) || !todayEnableFlag.equals("Y")) {
            todayFlag = 2;
        } else {
            todayFlag = 1;
        }

        String trackingId = (this.trackingIdList == null || this.trackingIdList.size() <= this.currentIndex) ? "" : this.trackingIdList.get(this.currentIndex);

        long hId = -1;
        int csId = -1;
        long sId = -1;

        JSONObject segmentInfo = jsonObject.optJSONObject("segmentInfo");

        if (segmentInfo != null) {

            csId = segmentInfo.optInt("csId", -1);
            hId = segmentInfo.optLong("hId", -1);
            sId = segmentInfo.optLong("sId", -1);
        }

        // WebView가 Close 되었음을 BI 서버로 전송
        PromotionLog.closePopupView(this.webViewLocation, seq, csId, hId, sId, todayFlag, this.currentIndex + 1, webViewTypeCd, closeType, trackingId);
    }

    /**
     * Impression log for cross-promotion entries. promotionItem is only checked for null; adKey
     * and target game code are read from the current entry, and both must be present (adKey
     * non-zero, code non-empty).
     */
    private void sendAttributionOpenLog(JSONObject promotionItem) {
        Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + promotionItem);

        //현재 오픈할 웹뷰가 없음
        if (promotionItem == null) {
            return;
        }

        if (activity == null) {
            Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
            return;
        }

        int adKey = this.getAdKey();
        if (adKey == 0) {
            Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
            return;
        }

        String targetGameCode = this.getTargetGameCode();
        if (TextUtils.isEmpty(targetGameCode)) {
            Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
            return;
        }

        PromotionLog.impression(activity.getApplicationContext(), adKey, targetGameCode, this.playerID);
        Log.v(TAG, "sendAttributionOpenLog sent.");
    }

    /**
     * When the box is checked, saves the entry's fileUrl with today's date as yyyyMMdd in the
     * default locale through PromotionDataManager.saveTransaction.
     */
    private void processDoNotShowToday(final JSONObject promotionItem) {
        if (promotionItem == null) {
            return;
        }

        if (this.checkBox.isChecked()) {
            String todayString = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("date", todayString);
                jsonObject.put("promotionUrl", promotionItem.optString("fileUrl", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.v(TAG, "User clicked checkbox. save info.\n" + jsonObject);

            //save data to file
            PromotionDataManager.saveTransaction(activity.getApplicationContext(), jsonObject);
        }
    }

    /**
     * Assigned in the constructor, which runs after this initializer.
     */
    private Pattern protocolPattern = null; // protocol 추출

    private String checkValidProtocol(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String protocol = null;
        Matcher protocolMatcher = protocolPattern.matcher(url);

        while (protocolMatcher.find()) {
            protocol = protocolMatcher.group();
        }

        if (TextUtils.isEmpty(protocol)) {
            return url;
        }

        if (protocol.equals("http") && !url.startsWith("http:")) {
            return url.replace("http", "http:");
        }
        else if (protocol.equals("https") && !url.startsWith("https:")) {
            return url.replace("https", "https:");
        }

        return url;
    }

    protected String getDomain(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        final String prefix = "://";
        final int prefixLen = prefix.length();

        int beginIndex = url.indexOf(prefix);

        if (-1 == beginIndex) {
            return null; // : 로컬 url 등
        }

        // Cuts at the first "/" after the scheme; "?" ends the host only when there is no path.
        url = url.substring(beginIndex + prefixLen);
        int endIndex = url.indexOf("/");

        if (-1 != endIndex) { // has path
            url = url.substring(0, endIndex);
        }
        else { // no path
            endIndex = url.indexOf("?"); // has param

            if (-1 != endIndex) {
                url = url.substring(0, endIndex);
            }
        }

        return url;
    }

    // 현재 메모리에 올라와 있는 이미지를 릴리즈한다.
    private void clearImageViewData() {

        // Recycling frees the pixel memory at once; the ImageViews are dropped from the list but
        // not from the layout.
        for (Bitmap bitmap : currentBitmap) {
            bitmap.recycle();
        }

        currentBitmap.clear();

        currentImageView.clear();
    }

    /**
     * Below API 11, cookies from the session's promotion cookie map are set for each promotion's
     * full fileUrl rather than its host.
     */
    private void setCookiesForGingerbread() {
        // 쿠키 세팅하는 코드
        if (android.os.Build.VERSION.SDK_INT < 11) {
            for (int i = 0; i < promotionList.size(); i++) {
                JSONObject jsonObject = promotionList.get(i);
                final String url = jsonObject.optString("fileUrl", "");

                if (!TextUtils.isEmpty(url)) {
                    Map<String, String> cookieMap = SessionImpl.getInstance().getCookieForPromotionView();

                    CookieHelper.setCookies(activity.getApplicationContext(), url, cookieMap);
                }
            }
        }
    }

    /**
     * Starts loading promotion WebViews from currentIndex on; image entries and null items are
     * skipped. Indexes are shared between viewList and promotionList.
     */
    private void loadWebViews() {

        for (int i = this.currentIndex; i < viewList.size(); i++) {
            JSONObject jsonObject = promotionList.get(i);
            View view = viewList.get(i);

            if (jsonObject == null || view == null) {
                continue;
            }

            if (view instanceof WebView) {
                String url = jsonObject.optString("fileUrl");

                if (!TextUtils.isEmpty(url)) {
                    ((WebView)view).loadUrl(url);
                }
            }
        }
    }

    /**
     * Arms, in landscape only, a one-shot scroll listener that hides the scroll hint on the first
     * scroll of mainView. It is added from a posted runnable, so it is registered after the
     * current message.
     */
    private void setMainViewScrollChangedListener() {
        if (activity == null) {
            return;
        }

        if (android.content.res.Configuration.ORIENTATION_LANDSCAPE != activity.getResources().getConfiguration().orientation) {
            //이 UI는 Landscape일 때만 사용한다.
            return;
        }

        if (mainView == null) {
            return;
        }

        final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Log.v(TAG, "Scroll changed");
                // The listener removes itself while the tree is alive, so later scrolls do nothing
                // more.
                final ViewTreeObserver viewTreeObserver = mainView.getViewTreeObserver();

                if (null != viewTreeObserver) {
                    if (viewTreeObserver.isAlive()) {
                        Log.v(TAG, "Scroll removed");

                        viewTreeObserver.removeOnScrollChangedListener(this);
                    }
                }

                setDownUiVisibility(View.GONE);
            }
        };


        mainView.post(new Runnable() {
            @Override
            public void run() {
                mainView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
            }
        });
    }

    /**
     * Shows or hides the scroll hint in landscape only, acting only when the visibility changes.
     * Showing starts the bounce animation and arms the scroll listener; hiding clears the
     * animation.
     */
    private void setDownUiVisibility(int visibility) {
        int orientation;

        if (this.activity == null) {
            return;
        }

        orientation = this.activity.getResources().getConfiguration().orientation;

        if (android.content.res.Configuration.ORIENTATION_LANDSCAPE != orientation) {
            //이 UI는 Landscape일 때만 사용한다.
            return;
        }

        View downUi = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_down"));

        if (downUi == null) {
            Log.w(TAG, "nm_promotion_v2_down is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if ( visibility != downUi.getVisibility() ) {
            downUi.setVisibility(visibility);

            if ( View.GONE == visibility) {
                downUi.clearAnimation();
            } else if ( View.VISIBLE == visibility) {
                startDownUiAnimation(downUi);

                setMainViewScrollChangedListener();
            }
        }
    }

    private void startDownUiAnimation(View view) {
        // Slides from 30 px above into place over 500 ms; a repeat count of 1 plays it twice.
        TranslateAnimation ani = new TranslateAnimation(0, 0, -30, 0);

        ani.setRepeatCount(0x00000001);
        ani.setDuration(500);

        view.startAnimation(ani);
    }

    /**
     * Shows the hint when content is taller than mainView plus the configured percentage: mainView
     * 600 px with 35 gives 600 * 135 / 100 = 810, so a 900 px image shows it. A non-numeric
     * scrollablePercent keeps 35.
     */
    private void checkDownUiVisible(int contentViewHeight) {
        View scrollView = mainView;

        if (scrollView == null) {
            Log.e(TAG, "mainView is null");
            return;
        }

        int mainViewHeight = scrollView.getHeight();

        Log.i(TAG, "contentViewHeight : " + contentViewHeight + "\nmainViewHeight : " + mainViewHeight);

        int percent = DEFAULT_DOWN_UI_PERCENT;
        String percentString = SessionImpl.getInstance().getUrl("scrollablePercent");

        if (!TextUtils.isEmpty(percentString)) {
            try {
                percent = Integer.parseInt(percentString);
                Log.v(TAG, "scrollablePercent from GMC2 : " + percent);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        percent += 100;
        int adjustMainViewSize = mainViewHeight * percent / 100; // 기준치 증가하게 함
        Log.i(TAG, "adjustMainViewSize : " + adjustMainViewSize);

        // 컨텐츠 높이가 기준치보다 크면 하단 UI 노출
        if (contentViewHeight > adjustMainViewSize) {
            setDownUiVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the state at the view's index; views not in viewList, such as linkWebView or the
     * throw-away popup WebView, are ignored.
     */
    private void setCurrentViewState(View currentView, ViewState loadState) {
        int index = getIndex(currentView);

        if (index < 0) {
            return;
        }

        try {
            viewLoadErrorList.set(index, loadState);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * State of the entry on screen, None when the index is out of range.
     */
    private ViewState getCurrentViewState() {
        try {
            return viewLoadErrorList.get(currentIndex);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return ViewState.None;
    }

    /**
     * True only when the view's state is LoadFail; unknown views read as no error.
     */
    private boolean isViewError(View currentView) {
        int index = getIndex(currentView);

        if (index >= 0) {
            try {
                ViewState state = viewLoadErrorList.get(index);

                if ( ViewState.LoadFail == state) {

                    return true;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Identity search; image entries share imageViewLayout, so for it the first image index is
     * returned.
     */
    private int getIndex(View view) {

        if (view == null) {
            return -1;
        }

        if (viewList == null) {
            return -1;
        }

        for (int i = 0; i < viewList.size(); i++) {

            if (viewList.get(i) == view) {

                Log.v(TAG, "view index : " + i + "view : " + view);

                return i;
            }
        }

        return -1;
    }

    /**
     * Called by the host when a purchase ends: the stored callback receives productCode, price and
     * result as three quoted string arguments in the current WebView or the visible link page.
     * Nothing happens without a valid callback name.
     */
    public void sendPurchaseResult(String productCode, String price, String purChaseResult) {

        if (!Utils.isJavascriptFunctionName(purchaseCallback)) {
            Log.d(TAG, "purchaseCallback is null or empty.");
            return;
        }

        View view = getCurrentView();

        if (view == null) {
            return;
        }

        if (view instanceof WebView) {
            Log.d(TAG, "webview sendPurchaseResult");

            ((WebView)view).loadUrl("javascript:" + purchaseCallback + "('" + productCode + "', '" + price + "', '" + purChaseResult + "')");

        } else if (isShowLinkWebView) {

            if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                Log.d(TAG, "linkWebView sendPurchaseResult");

                linkWebView.loadUrl("javascript:" + purchaseCallback + "('" + productCode + "', '" + price + "', '" + purChaseResult + "')");
            }
        }
    }

    /**
     * Reports to a crash reporter found by class name, if present, through its static
     * reportPlatformLog method invoked with a null receiver; a missing class or failed call is
     * ignored. An empty tag or code 0 is not reported.
     */
    private void reportResult(String tag, int errCode, String errMsg) {
        if (TextUtils.isEmpty(tag) || errCode == 0) {
            return;
        }

        try {
            Class roothubClazz = Class.forName("net.zalvovan.crash.CrashReporter");

            if ( roothubClazz != null ) {
                Method method = roothubClazz.getDeclaredMethod("reportPlatformLog", String.class, String.class, int.class, String.class);
                method.invoke(null, tag, "PROMOTION_DOMAIN", errCode, errMsg);
            }
        } catch (Exception e) {
            // 예외는 무시한다.
        }
    }

    /**
     * Ascending by priority with a missing value read as 0; equal priorities compare as 0.
     */
    private class PromotionPriorityCompare implements Comparator<JSONObject> {

        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int lPriority = lhs.optInt("priority", 0);
            int rPriority = rhs.optInt("priority", 0);
            int result = 0;

            if (lPriority > rPriority) {
                result = 1;
            } else if (lPriority < rPriority) {
                result = -1;
            }

            return result;
        }
    }
}
