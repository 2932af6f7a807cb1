/*
 * Shows a notice web page inside a full-window dialog and turns the page's links into app actions.
 * The constructor sets up the window. onCreate builds one WebView, aligns the resource locale with
 * the default locale, inflates the layout through initViews and loads the notice URL. Every
 * navigation passes through checkUrlLoading, which either consumes the URL by starting a deep
 * link, intent, store page, game launcher, reward or clipboard callback, or lets the WebView load
 * it. The two inner clients update the progress bar, error view, controller buttons, title and
 * display-cutout data on each page start and finish. initViews can run again on a configuration
 * change. It re-inflates the layout, moves the same WebView into the new container and copies each
 * old view's visibility and enabled state onto its replacement.
 */
package com.zalvovan.uiview.notice;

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
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.NoticeViewConfiguration;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * The dialog keeps one WebView and one full-screen container for its whole life, while the view
 * fields are replaced on every initViews pass. Each init method compares the new view with the
 * field it replaces and carries the old state over, so a re-inflated layout looks the same as
 * before. Every close path calls close(), which notifies the listener before dismissing.
 */
public class NoticeDialog extends Dialog {
    private static final String TAG = NoticeDialog.class.getName();

    /**
     * checkUrlLoading tests these with startsWith or contains on the whole URL string, not as an
     * exact scheme match, so any URL that begins with these letters takes that branch.
     */
    public static final String NOTICE_SCHEME = "notice";
    public static final String CLICK_HOST = "click";
    public static final String DEEPLINK_PATH = "/deeplink";
    /**
     * checkUrlLoading matches this anywhere in the URL and takes the game code from the characters
     * that follow its length.
     */
    public static final String RUN_URL = "run://";
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    /**
     * Compared against the lower-cased URL, so a reward link matches whatever its letter case.
     */
    private final String REWARD_STRING = "receiverewardok";
    /**
     * In a reward URL, the text after this marker becomes the next URL the WebView loads.
     */
    private final String ACTION_STRING = "action=";

    private Activity activity;
    /**
     * Set by modifyResourcesLocale before the first initViews. It is used to read localized
     * strings, and the init methods skip localization while it is null.
     */
    private Context resourceContext;

    private WebView webView;
    private FrameLayout fullScreenView;
    private Button closeButton;

    private FrameLayout webViewView;
    private View errorView;
    private LinearLayout titlebarLayout;
    private RelativeLayout notShowToday;

    /**
     * Copied from the host activity's decor view in the constructor. It is restored on focus when
     * immersive mode is NONE, and its LAYOUT_FULLSCREEN bit decides whether cutout insets are
     * applied at all.
     */
    private int systemUiVisibility;

    private Button floatingBackButton;
    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;
    private ProgressBar progressBar;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;

    private NoticeWebChromeClient noticeWebChromeClient;
    private NoticeViewConfiguration configuration;
    private String noticeUrl;
    private String gameUrl;
    private UIView.UIViewListener uiViewListener;
    /**
     * A 32-character uppercase hex string with no dashes, made once per dialog and passed into
     * every purchase deep link so those calls share one id.
     */
    private String trackingId;
    /**
     * Set by onReceivedError and cleared on page start, on URL override and on back navigation.
     * onPageFinished reads it to choose between the page and the error layout.
     */
    private boolean isError = false;

    /**
     * Matches "http" with an optional trailing "s". checkValidProtocol keeps only the last match
     * it finds in a URL.
     */
    private Pattern protocolPattern = Pattern.compile("https{0,1}");

    /**
     * Records the last cutout insets that were applied. Because the ints start at zero, a first
     * cutout whose safe insets are all zero counts as unchanged: it is skipped and this flag stays
     * false.
     */
    private boolean savedDisplayCutout = false;
    private int savedSafeInsetTop;
    private int savedSafeInsetBottom;
    private int savedSafeInsetLeft;
    private int savedSafeInsetRight;
    private List<Rect> savedBoundingRect;
    /**
     * Holds the Configuration orientation int at the time the insets were saved. It is sent to the
     * page as a string.
     */
    private int savedOrientation;
    private TextView titleTextView;

    public NoticeDialog(Activity activity, int themeResId, String url, String gameUrl, NoticeViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        // The window feature must be requested before any content view is set, and that happens
        // later in initViews. That is why the window is configured here rather than in onCreate.
        super(activity, themeResId);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            // Gives the dialog window a fixed background color behind the layout.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            // ADJUST_NOTHING keeps the layout from resizing or panning when the soft keyboard
            // opens over the page.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.activity = activity;
        this.noticeUrl = url;
        this.gameUrl = gameUrl;
        this.configuration = configuration;
        this.uiViewListener = uiViewListener;
        // A random UUID such as 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123E4567E89B12D3A456426614174000 once the dashes are removed and letters upper-cased
        // with the English locale.
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Copies the host activity's system UI flags so the dialog starts with the same status
            // and navigation bar state as the screen beneath it.
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (dialogWindow != null) {
                dialogWindow.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }

        Log.d(TAG, "NoticePopUp opened");
    }

    /**
     * Returns the number after the last slash of a URL, or 0 when the URL is empty, has no slash,
     * ends with a slash, or the tail is not a plain integer. For example, ".../notice/123" gives
     * 123, while ".../notice/123?x=1" gives the tail "123?x=1", fails to parse and yields 0.
     */
    private int getSeqFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        String seqString = "0";
        int index = url.lastIndexOf("/");
        // The pre-increment moves index past the slash. The length test then requires at least one
        // character after it, so a trailing slash leaves the default "0".
        if (-1 != index && url.length() > ++index) {
            String diff = url.substring(index);
            seqString = diff;
        }

        int i = 0;
        try {
            i = Integer.parseInt(seqString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return i;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. createWebView must run before initViews because initWebView
        // attaches the WebView to the layout. modifyResourcesLocale must also come first because
        // the error view and not-show-today label read resourceContext.
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window window = getWindow();
            if (window != null) {
                // Setting the hardware acceleration flag on the window lets the WebView render
                // video and other accelerated content inside the dialog.
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        createWebView();
        modifyResourcesLocale();
        initViews();

        /** For less than Android 3.0 */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // On these older versions, the session's promotion cookies are written for the notice
            // URL before the first load so that the page request carries them.
            Map<String, String> cookieMap = SessionImpl.getInstance().getCookieForPromotionView();
            CookieHelper.setCookies(activity.getApplicationContext(), noticeUrl, cookieMap);
        }

        // The URL is loaded only when a configuration exists and does not ask for local data. With
        // a null configuration, nothing is loaded here.
        if (webView != null && configuration != null && !configuration.isUseLocalData()) {
            webView.loadUrl(noticeUrl);
        }

        // Logs a show event on each onCreate, so a dialog whose onCreate runs again would log
        // again.
        NoticeLog.showNoticeView();
    }

    /**
     * These are plain methods, not Dialog lifecycle overrides. The owner must call them from its
     * own onResume and onPause to resume or pause the WebView.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null) {
                webView.onResume();
            }
        }
    }

    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    /**
     * Not a framework override. The owner calls it after a configuration change. It re-inflates
     * the layout for the new configuration, and the same WebView is reattached, so the loaded page
     * and its history survive.
     */
    public void onConfigurationChanged() {
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (hasFocus) {
                // A null configuration is treated as NONE, so the dialog falls back to the host
                // activity's saved flags.
                NoticeViewConfiguration.ImmersiveMode immersiveMode = (configuration == null) ? NoticeViewConfiguration.ImmersiveMode.NONE : configuration.getUseImmersiveSticky();

                // NONE restores the flags copied from the activity. USE on KitKat and above hides
                // both the status and navigation bars in sticky immersive mode. Any other mode
                // leaves the flags untouched. The flags are re-applied every time the window
                // regains focus.
                if (immersiveMode == NoticeViewConfiguration.ImmersiveMode.NONE) {
                    Window window = getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            decorView.setSystemUiVisibility(systemUiVisibility);
                        }
                    }
                } else if (immersiveMode == NoticeViewConfiguration.ImmersiveMode.USE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Window window = getWindow();
                        if (window != null) {
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                );
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in three cases. First it closes a full-screen video, then it walks the
        // page history, and finally it closes the dialog. A back press from the notice URL itself
        // closes the dialog even when history exists behind it.
        if (fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            if (noticeWebChromeClient != null) {
                noticeWebChromeClient.onHideCustomView();
            }
        } else if (webView != null && webView.canGoBack()) {
            if (webView.getUrl() != null && webView.getUrl().equals(noticeUrl)) {
                Log.d(TAG, "NoticePopUp closed");
                NoticeLog.closeNoticeView();

                Notice.getInstance().setIsCalledNotice(false);
                close();
            } else {
                // The error flag is cleared before going back, matching onPageStarted, so the
                // previous page is not shown as an error.
                isError = false;
                webView.goBack();
            }
        } else {
            Log.d(TAG, "NoticePopUp closed");
            NoticeLog.closeNoticeView();

            Notice.getInstance().setIsCalledNotice(false);
            close();
        }
    }

    @Override
    public void dismiss() {
        // Loading about:blank stops the current page's scripts, media and timers before the window
        // goes away. The WebView object itself is kept.
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        super.dismiss();
    }

    /**
     * The listener is told first, then the dialog is dismissed. Code that calls dismiss() directly
     * skips onClosed.
     */
    public void close() {
        if (uiViewListener != null) {
            uiViewListener.onClosed();
        }
        dismiss();
    }

    /**
     * Runs after every page finish. The insets listener skips unchanged insets, so a newly loaded
     * page would never receive them. This re-sends the saved cutout data so each page gets
     * setCutout.
     */
    private void checkWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (configuration != null && configuration.isUseDim()) {
                Log.d(TAG, "checkWindowInsets : useDim true");
                return;
            }

            // This checks the flags captured from the activity in the constructor, not the
            // dialog's current flags, so immersive changes made on focus do not affect it.
            boolean fullscreen = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
            if (!fullscreen) {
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
     * Applies cutout safe insets as native margins and paddings on the dialog's views, then stores
     * them and forwards them to the page. Work is done only when the layout is full-screen, not
     * dimmed, and the insets differ from the saved ones.
     */
    private void setOnApplyWindowInsetsListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "setOnApplyWindowInsetsListener");
            webView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    if (configuration != null && configuration.isUseDim()) {
                        Log.d(TAG, "onApplyWindowInsets : useDim true");
                        return insets;
                    }

                    boolean fullscreen = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
                    if (!fullscreen) {
                        Log.d(TAG, "onApplyWindowInsets : not FullScreenMode");
                        return insets;
                    }

                    if (insets != null) {
                        DisplayCutout cutout = insets.getDisplayCutout();

                        if (cutout != null) {
                            int safeInsetTop = cutout.getSafeInsetTop();
                            int safeInsetBottom = cutout.getSafeInsetBottom();
                            int safeInsetLeft = cutout.getSafeInsetLeft();
                            int safeInsetRight = cutout.getSafeInsetRight();

                            Log.d(TAG, "safeInsets(original): " + safeInsetLeft + ", " + safeInsetTop + ", " + safeInsetRight + ", " + safeInsetBottom);

                            // Returning early when all four insets match the saved values avoids
                            // re-laying out views and calling into JavaScript for repeated inset
                            // dispatches.
                            if (safeInsetTop == savedSafeInsetTop && safeInsetBottom == savedSafeInsetBottom
                                    && safeInsetLeft == savedSafeInsetLeft && safeInsetRight == savedSafeInsetRight) {
                                Log.d(TAG, "onApplyWindowInsets : not changes safeInsets");
                                return insets;
                            }

                            // The safe-area container takes the top and bottom insets as margins.
                            // The left and right insets go to the individual views below and to
                            // the page's CSS margin.
                            FrameLayout safeArea = NoticeDialog.this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_safe_area"));
                            if (safeArea != null) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) safeArea.getLayoutParams();
                                layoutParams.topMargin = safeInsetTop;
                                layoutParams.bottomMargin = safeInsetBottom;
                                safeArea.setLayoutParams(layoutParams);
                            }

                            // Only the right inset moves the close button, so the button stays
                            // clear of a cutout on that side.
                            if (closeButton != null) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
                                layoutParams.rightMargin = safeInsetRight;
                                closeButton.setLayoutParams(layoutParams);
                            }

                            if (configuration.isUseTitleBar() && titleTextView != null) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
                                // The base side margin is 50dp, plus the inset on each side. For
                                // example, a left inset of 80px at density 2 gives 80 + 100 =
                                // 180px.
                                layoutParams.leftMargin = safeInsetLeft + Utils.dpToPixel(50f, getContext());
                                layoutParams.rightMargin = safeInsetRight + Utils.dpToPixel(50f, getContext());
                                titleTextView.setLayoutParams(layoutParams);
                            }

                            if (configuration.isUseFloatingBackButton() && floatingBackButton != null) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                                // The base margin here is 18dp, plus the left inset. The
                                // not-show-today row below uses a 5dp base in the same way.
                                layoutParams.leftMargin = safeInsetLeft + Utils.dpToPixel(18f, getContext());
                                floatingBackButton.setLayoutParams(layoutParams);
                            }

                            if (configuration.isUseNotShowToday() && notShowToday != null) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) notShowToday.getLayoutParams();
                                layoutParams.leftMargin = safeInsetLeft + Utils.dpToPixel(5f, getContext());
                                notShowToday.setLayoutParams(layoutParams);
                            }

                            if (configuration.isUseControllerBar() && controllerLayout != null) {
                                // Padding, not margin, keeps the controller bar background full
                                // width while its buttons move inside the safe area.
                                controllerLayout.setPadding(safeInsetLeft, 0, safeInsetRight, 0);
                            }

                            savedSafeInsetTop = safeInsetTop;
                            savedSafeInsetBottom = safeInsetBottom;
                            savedSafeInsetLeft = safeInsetLeft;
                            savedSafeInsetRight = safeInsetRight;
                            savedDisplayCutout = true;

                            // A new list is built for each dispatch, so rectangles from a previous
                            // orientation are dropped.
                            savedBoundingRect = new ArrayList<>();

                            List<Rect> rects = cutout.getBoundingRects();
                            if (rects != null && rects.size() > 0) {
                                // Real metrics give the full display height, including system
                                // bars. That height is needed to compare against bounding
                                // rectangles, which use whole-screen coordinates.
                                DisplayMetrics metrics = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                                for (Rect r : rects) {
                                    // A top rectangle is skipped when the top inset already covers
                                    // it. For example, with a top inset of 100 and a rectangle
                                    // bottom of 90, the rectangle is skipped. A bottom rectangle
                                    // is skipped when its top lies inside the bottom inset band.
                                    // For example, with height 2400, a bottom inset of 100 and a
                                    // rectangle top of 2320, 2300 <= 2320, so it is skipped.
                                    // Rectangles not covered by the margins, such as side cutouts
                                    // in landscape, are kept for the page.
                                    if (safeInsetTop != 0 && safeInsetTop >= r.bottom) {
                                        Log.d(TAG, "skip top bounding rect");
                                        continue;
                                    }

                                    if (safeInsetBottom != 0 && ((metrics.heightPixels - safeInsetBottom) <= r.top)) {
                                        Log.d(TAG, "skip bottom bounding rect");
                                        continue;
                                    }

                                    savedBoundingRect.add(r);
                                }
                            }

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
     * Works in two asynchronous steps. First it asks the page for "typeof setCutout". Only if that
     * reports a function does it call setCutout with the JSON built from the saved state. Pages
     * without the function are left alone.
     */
    private void callJSCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && webView != null) {
            webView.evaluateJavascript("typeof setCutout", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // evaluateJavascript returns its result JSON-encoded, so a function type
                    // arrives as the quoted text "function", and the comparison includes the
                    // quotes.
                    if (TextUtils.isEmpty(s) || !s.equalsIgnoreCase("\"function\"")) {
                        Log.d(TAG, "not defined Cutout function");
                        return;
                    }

                    // call setCutout JavaScript
                    if (webView != null) {
                        webView.evaluateJavascript("setCutout(" + getJsonString() + ")", null);
                    }
                }
            });
        }
    }

    /**
     * Divides by the system display density and truncates toward zero. For example, 132px at
     * density 2.75 gives 48, and 75px gives 27.
     */
    private int pixelToDp(int pixel) {
        return (int) (pixel / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Builds {"rotation": orientation string, "margin": CSS shorthand, "area": [rects]} from the
     * saved fields. The margin is written as top, right, bottom, left, with top and bottom fixed
     * at 0px because the safe-area view's margins hold those insets. For example, right 0 and left
     * 132px at density 2.75 give "0px 0px 0px 48px".
     */
    private String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rotation", String.valueOf(savedOrientation));
            jsonObject.put("margin", "0px " + pixelToDp(savedSafeInsetRight) + "px 0px " + pixelToDp(savedSafeInsetLeft) + "px");

            JSONArray arr = new JSONArray();
            if (savedBoundingRect != null && savedBoundingRect.size() > 0) {
                for (Rect r : savedBoundingRect) {
                    // Each rectangle becomes one "top right bottom left" string in dp, the same
                    // order as the CSS margin shorthand.
                    arr.put(pixelToDp(r.top) + "px " + pixelToDp(r.right) + "px " + pixelToDp(r.bottom) + "px " + pixelToDp(r.left) + "px");
                }
            }

            jsonObject.put("area", arr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = jsonObject.toString();
        Log.d(TAG, "Cutout JsonString : " + result);
        return result;
    }

    private void createWebView() {
        // The WebView is built with the activity as its context, not taken from the layout. This
        // lets initWebView move the same instance between re-inflated layouts.
        webView = new WebView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Multiple windows are enabled only below Lollipop. Together with automatic window
        // opening, that is the only case in which onCreateWindow receives popup requests.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setSupportMultipleWindows(true);
        } else {
            webSettings.setSupportMultipleWindows(false);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A fixed 100 percent text zoom keeps the system font-size setting from rescaling the
            // notice page.
            webSettings.setTextZoom(100);
        }

        String commonWebViewVersion = NoticeDataManager.getCommonWebViewVersion(activity.getApplicationContext());
        // The WebView's default user agent is extended with the common web view version read from
        // NoticeDataManager and a fixed Notice token, so the server can identify requests from
        // this dialog.
        String userAgent = webSettings.getUserAgentString() + " CommonWebView/" + commonWebViewVersion + " Notice/1.4.2.4100.1";
        Log.i(TAG, "UserAgent: " + userAgent);
        webSettings.setUserAgentString(userAgent);
        webSettings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);

        // The chrome client is kept in a field because onBackPressed calls its onHideCustomView
        // directly.
        webView.setWebViewClient(new NoticeWebViewClient());
        noticeWebChromeClient = new NoticeWebChromeClient();
        webView.setWebChromeClient(noticeWebChromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The listener is registered before the WebView is attached, so the first inset
            // dispatch after attachment already reaches it.
            setOnApplyWindowInsetsListener();
        }

        // A hidden black container for HTML5 full-screen content. initWebView adds it to the
        // layout frame, and the chrome client fills or empties it.
        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(layoutParams2);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
    }

    /**
     * If the JVM default locale differs from the first locale in the application's resource
     * configuration, it writes the default locale into that configuration and applies it to the
     * activity's base resources. For example, a default of ko_KR with a configured en_US updates
     * the configuration to ko_KR. resourceContext is then the base context, or on N_MR1 and above
     * a context created from the updated configuration.
     */
    private void modifyResourcesLocale() {
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale == null) {
            Log.w(TAG, "Locale.getDefault() is null");
            return;
        }

        Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        if (configuration == null) {
            Log.w(TAG, "android.content.res.Configuration is null");
            return;
        }

        Locale configLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            if (localeList.size() > 0) {
                configLocale = localeList.get(0);
            }
        } else {
            configLocale = configuration.locale;
        }

        // A missing configuration locale becomes "", which never equals a locale string, so the
        // update always runs in that case.
        String configLocaleString = (configLocale == null ? "" : configLocale.toString());
        Log.d(TAG, "Locale.getDefault(): " + defaultLocale.toString() + ", Configuration.locale: " + configLocaleString);

        if (!defaultLocale.toString().equals(configLocaleString)) {
            Log.d(TAG, "Set Default Locale.");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(defaultLocale));
            } else {
                configuration.locale = defaultLocale;
            }

            // updateConfiguration is applied to the base context's resources, so activity strings
            // resolved through them follow the new locale. This happens while the updated
            // configuration object also belongs to the application resources.
            activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }

        resourceContext = activity.getBaseContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // On N_MR1 and above, strings are read from a context built for the updated
            // configuration rather than from the base context.
            resourceContext = activity.getBaseContext().createConfigurationContext(configuration);
        }
    }

    private void initViews() {
        // The dimmed layout is chosen when the configuration asks for it. Cutout handling and the
        // fixed stroke are also switched off or changed by the same flag elsewhere.
        if (configuration != null && configuration.isUseDim()) {
            this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_notice_dimmed_view"));
        } else {
            this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_notice_view"));
        }

        // Order matters: initTitleBar must run before initProgressBar because the progress bar's
        // top margin reads the title view's height, and initWebView attaches the persistent
        // WebView and full-screen container to the new layout.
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

    private void initCloseButton() {
        // The field is overwritten even when the view is missing, so a layout without the button
        // leaves closeButton null, and the insets listener then skips it.
        closeButton = this.findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_notice_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_notice_close is not found. nm_notice_view.xml is modified?");
            return;
        }

        // This button follows the same close sequence as back from the notice URL: log the close,
        // clear the notice-called flag, then close().
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "NoticePopUp closed");
                NoticeLog.closeNoticeView();

                Notice.getInstance().setIsCalledNotice(false);
                close();
            }
        });
    }

    private void initTitleBar() {
        LinearLayout view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_titlebar"));
        if (view == null) {
            Log.w(TAG, "nm_notice_titlebar is not found. nm_notice_view.xml is modified?");
            return;
        }

        TextView textView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_title"));
        if (textView == null) {
            Log.w(TAG, "nm_notice_title is not found. nm_notice_view.xml is modified?");
            return;
        }

        // Visibility from the configuration is set first. On a re-initialization it is then
        // replaced by the previous title bar's visibility, so changes made at runtime win.
        if (configuration != null && configuration.isUseTitleBar()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        if (titlebarLayout != null) {
            view.setVisibility(titlebarLayout.getVisibility());
        }
        titlebarLayout = view;

        // The title text is copied from the old view so a re-inflated layout shows the current
        // page title before the next onReceivedTitle.
        if (titleTextView != null) {
            textView.setText(titleTextView.getText());
        }
        titleTextView = textView;
    }

    private void initStroke() {
        // An empty or null configured color falls back to a fixed color, and so does a string that
        // Color.parseColor rejects. NumberFormatException is a subclass of
        // IllegalArgumentException, so both catch branches apply the same fallback.
        String strokeColor = (configuration == null) ? null : configuration.getStrokeColor();
        if(TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        View titleStrokeView = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_title_stroke_view"));
        if(titleStrokeView == null) {
            Log.w(TAG, "nm_notice_stroke_view is not found. nm_notice_view.xml is modified?");
            return;
        }

        try {
            titleStrokeView.setBackgroundColor(Color.parseColor(strokeColor));
        } catch (NumberFormatException e) {
            titleStrokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
        } catch(IllegalArgumentException e) {
            titleStrokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
        }

        // Only the dimmed layout has a framed border. Its background drawable is cast to
        // GradientDrawable and given a 6dp stroke in the same color.
        if (configuration != null && configuration.isUseDim()) {
            View strokeView = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_dimmed_stroke_view"));
            if (strokeView == null) {
                Log.w(TAG, "nm_notice_dimmed_stroke_view is not found. nm_notice_view.xml is modified?");
                return;
            }

            int dp6p = Utils.dpToPixel(6F, getContext());
            GradientDrawable strokeDrawable = (GradientDrawable) strokeView.getBackground();
            if (strokeDrawable != null) {
                try {
                    strokeDrawable.setStroke(dp6p, Color.parseColor(strokeColor));
                } catch (NumberFormatException e) {
                    strokeDrawable.setStroke(dp6p, Color.parseColor("#FFCC00"));
                } catch (IllegalArgumentException e) {
                    strokeDrawable.setStroke(dp6p, Color.parseColor("#FFCC00"));
                }
            }
        }
    }

    private void initErrorView() {
        View view = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_error_layout"));
        if (view == null) {
            Log.w(TAG, "nm_notice_error_layout is not found. nm_notice_view.xml is modified?");
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        // The error message is expected to be the second child of the error layout. It is replaced
        // with the localized network error string only when that child is a TextView and
        // resourceContext is set.
        if (viewGroup.getChildCount() >= 2) {
            View v = viewGroup.getChildAt(1);
            if (v != null && v instanceof TextView && resourceContext != null) {
                try {
                    String strError = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));
                    if (!TextUtils.isEmpty(strError)) {
                        ((TextView) v).setText(strError);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Tapping the error layout reloads the current page. onPageStarted then clears the error
        // flag, and onPageFinished shows the page again if the load succeeds.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        // The old error view's visibility and enabled state are copied over, so an error shown
        // before a configuration change stays shown.
        if (errorView != null) {
            view.setVisibility(errorView.getVisibility());
            view.setEnabled(errorView.isEnabled());
        }
        errorView = view;
    }

    private void initWebView() {
        FrameLayout view = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_webview"));
        if (view == null) {
            Log.w(TAG, "nm_notice_webview is not found. nm_notice_view.xml is modified?");
            return;
        }

        // The WebView is detached from the previous layout's container first, because a view can
        // have only one parent. It is inserted at index 0 so the container's other children draw
        // above it. The parent cast holds because the WebView is only ever added to FrameLayouts
        // here.
        if (webView != null) {
            if (webView.getParent() != null) {
                ((FrameLayout) webView.getParent()).removeView(webView);
            }
            view.addView(webView, 0);
        }

        FrameLayout fullLayout = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_frame"));
        if (fullLayout == null) {
            Log.w(TAG, "nm_notice_frame is not found. nm_notice_view.xml is modified?");
            return;
        }

        if (fullScreenView != null) {
            if (fullScreenView.getParent() != null) {
                ((FrameLayout) fullScreenView.getParent()).removeView(fullScreenView);
            }
            // The full-screen container is appended as the last child of the frame, so it draws on
            // top of everything when it becomes visible.
            fullLayout.addView(fullScreenView);
        }

        if (webViewView != null) {
            view.setVisibility(webViewView.getVisibility());
            view.setEnabled(webViewView.isEnabled());
        }
        webViewView = view;
    }

    /**
     * The floating back button goes back in history when possible and does nothing otherwise.
     */
    private void initFloatingBack() {
        Button button = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_floating_back"));
        if (button == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_notice_view.xml is modified?");
            return;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : floatingBackButton");
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        if(configuration != null && configuration.isUseNotShowToday()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            // When the not-show-today row is used, the button's bottom margin becomes 16 raw
            // pixels (not dp) to leave room for that row.
            layoutParams.bottomMargin = 16;
            button.setLayoutParams(layoutParams);
        }

        // Visibility follows the WebView history only when the floating back button is enabled.
        // Otherwise the layout's own visibility stays, unless the carry-over below replaces it.
        if (configuration != null && configuration.isUseFloatingBackButton()) {
            if (webView != null && webView.canGoBack()) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }

        if (floatingBackButton != null) {
            button.setVisibility(floatingBackButton.getVisibility());
            button.setEnabled(floatingBackButton.isEnabled());
        }
        floatingBackButton = button;
    }

    /**
     * Binds the six controller buttons in order. A missing button returns at once, leaving that
     * button and all later ones unbound and skipping the state carry-over at the end.
     */
    private void initController() {
        LinearLayout view = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_controller"));
        if (view == null) {
            Log.w(TAG, "nm_notice_controller is not found. nm_notice_view.xml is modified?");
            return;
        }

        ImageButton backPressed = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_backpressed"));
        if (backPressed == null) {
            Log.w(TAG, "nm_notice_backpressed is not found. nm_notice_view.xml is modified?");
            return;
        }

        backPressed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backPressedButton");
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        ImageButton forward = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_forward"));
        if (forward == null) {
            Log.w(TAG, "nm_notice_forward is not found. nm_notice_view.xml is modified?");
            return;
        }

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : forwardButton");
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        ImageButton refresh = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_refresh"));
        if (refresh == null) {
            Log.w(TAG, "nm_notice_refresh is not found. nm_notice_view.xml is modified?");
            return;
        }

        // Refresh reloads the page and swaps itself for the stop button. Stop does the reverse.
        // The page callbacks setStop and setRefresh then keep the pair in step with actual
        // loading.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : refreshButton");
                if (webView != null) {
                    webView.reload();
                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.GONE);
                    }

                    if (stopButton != null) {
                        stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        ImageButton stop = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_stop"));
        if (stop == null) {
            Log.w(TAG, "nm_notice_stop is not found. nm_notice_view.xml is modified?");
            return;
        }

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : stopButton");
                if (webView != null) {
                    webView.stopLoading();

                    if (stopButton != null) {
                        stopButton.setVisibility(View.GONE);
                    }

                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton browser = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_browser"));
        if (browser == null) {
            Log.w(TAG, "nm_notice_browser is not found. nm_notice_view.xml is modified?");
            return;
        }

        // Opens the current page URL with an external ACTION_VIEW intent. If no app can handle it,
        // the exception is printed and nothing else happens.
        browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : browserButton");

                if (webView != null) {
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        ImageButton share = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_share"));
        if (share == null) {
            Log.w(TAG, "nm_notice_share is not found. nm_notice_view.xml is modified?");
            return;
        }

        // Shares the current page URL as plain text through ACTION_SEND. If no activity is found,
        // the exception is printed.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : shareButton");

                if (webView != null) {
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                            shareIntent.setType("text/plain");
                            activity.startActivity(shareIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // With the controller bar on, each sub-flag sets a button's enabled state. In both refresh
        // branches the stop button starts visible and refresh hidden, because a page is normally
        // loading at this point. Only their enabled state follows the refresh flag.
        if (configuration != null && configuration.isUseControllerBar()) {
            view.setVisibility(View.VISIBLE);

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
            view.setVisibility(View.GONE);
        }

        // Each block below copies the previous button's visibility and enabled state onto the new
        // button, so history-based enabling survives re-inflation without waiting for the next
        // page event.
        if (controllerLayout != null) {
            view.setVisibility(controllerLayout.getVisibility());
            view.setEnabled(controllerLayout.isEnabled());
        }
        controllerLayout = view;

        if (backPressedButton != null) {
            backPressed.setVisibility(backPressedButton.getVisibility());
            backPressed.setEnabled(backPressedButton.isEnabled());
        }
        backPressedButton = backPressed;

        if (forwardButton != null) {
            forward.setVisibility(forwardButton.getVisibility());
            forward.setEnabled(forwardButton.isEnabled());
        }
        forwardButton = forward;

        if (refreshButton != null) {
            refresh.setVisibility(refreshButton.getVisibility());
            refresh.setEnabled(refreshButton.isEnabled());
        }
        refreshButton = refresh;

        if (stopButton != null) {
            stop.setVisibility(stopButton.getVisibility());
            stop.setEnabled(stopButton.isEnabled());
        }
        stopButton = stop;

        if (browserButton != null) {
            browser.setVisibility(browserButton.getVisibility());
            browser.setEnabled(browserButton.isEnabled());
        }
        browserButton = browser;

        if (shareButton != null) {
            share.setVisibility(shareButton.getVisibility());
            share.setEnabled(shareButton.isEnabled());
        }
        shareButton = share;
    }

    private void initProgressBar() {
        ProgressBar progress = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_progressbar"));
        if (progress == null) {
            Log.w(TAG, "nm_notice_progressbar is not found. nm_notice_view.xml is modified?");
            return;
        }

        if (configuration != null && configuration.isUseProgressBar()) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

        // The progress bar is pushed down by the title view's layout height so it sits under the
        // title bar. Each re-inflation starts again from the new layout's margins, so the offset
        // is not added twice.
        if (configuration != null && configuration.isUseTitleBar()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progress.getLayoutParams();
            layoutParams.topMargin += titleTextView.getLayoutParams().height;
            progress.setLayoutParams(layoutParams);
        }

        if (progressBar != null) {
            progress.setVisibility(progressBar.getVisibility());
            progress.setEnabled(progressBar.isEnabled());
        }
        progressBar = progress;
    }

    private void initNotShowToday() {
        // This row is visible only when the configuration enables it. Both the checkbox and its
        // label close the dialog when tapped.
        notShowToday = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_not_show_today"));
        if (notShowToday == null) {
            Log.w(TAG, "nm_notice_not_show_today is not found. nm_notice_view.xml is modified?");
            return;
        }

        if (configuration != null && configuration.isUseNotShowToday()) {
            notShowToday.setVisibility(View.VISIBLE);
        } else {
            notShowToday.setVisibility(View.GONE);
        }

        notShowTodayCheckBox = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_checkbox"));
        if (notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_notice_checkbox is not found. nm_notice_view.xml is modified?");
            return;
        }

        notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session's notice URL, not the page URL, is stored together with today's date
                // formatted as yyyyMMdd (eight digits, year first). When the session URL is empty,
                // nothing is saved, but the dialog still closes.
                String url = SessionImpl.getInstance().getUrl("noticeUrl");
                if (!TextUtils.isEmpty(url)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String today = simpleDateFormat.format(new Date());

                    JSONObject data = new JSONObject();
                    try {
                        data.put("date", today);
                        data.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + data);
                    NoticeDataManager.saveTransaction(activity.getApplicationContext(), data);
                }
                Notice.getInstance().setIsCalledNotice(false);
                close();
            }
        });

        notShowTodayTextView = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_textview"));
        if (notShowTodayTextView == null) {
            Log.w(TAG, "nm_notice_textview is not found. nm_notice_view.xml is modified?");
            return;
        }

        // The label is localized only when a resource context exists and the string is present.
        // Otherwise the layout's own text stays.
        if (resourceContext != null) {
            try {
                String strNotShowToday = resourceContext.getString(Utils.getStringId(resourceContext, "nm_notice_not_show_today"));
                if (!TextUtils.isEmpty(strNotShowToday)) {
                    notShowTodayTextView.setText(strNotShowToday);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // Tapping the label runs the same save-and-close steps as tapping the checkbox, so the
        // whole row works as one control.
        notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SessionImpl.getInstance().getUrl("noticeUrl");
                if (!TextUtils.isEmpty(url)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String today = simpleDateFormat.format(new Date());

                    JSONObject data = new JSONObject();
                    try {
                        data.put("date", today);
                        data.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + data);
                    NoticeDataManager.saveTransaction(activity.getApplicationContext(), data);
                }
                Notice.getInstance().setIsCalledNotice(false);
                close();
            }
        });
    }

    /**
     * Switches between the page and the error layout from isError. Any missing view stops it
     * without changing anything. The title is made INVISIBLE rather than GONE so the title bar
     * keeps its height.
     */
    private void setErrorView(WebView webView) {
        if (webViewView == null) {
            Log.w(TAG, "webViewView is null");
            return;
        }

        if (webView == null) {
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
            webViewView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.INVISIBLE);
        } else {
            webViewView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
        }
    }

    private String checkValidProtocol(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        Matcher matcher = protocolPattern.matcher(url);
        String protocol = null;
        while (matcher.find()) {
            protocol = matcher.group();
        }
        if(TextUtils.isEmpty(protocol)) {
            return url;
        }

        if (protocol.equals("http")) {
            if (!url.startsWith("http:")) {
                return url.replace("http", "http:");
            }
        } else if (protocol.equals("https")) {
            if (!url.startsWith("https:")) {
                return url.replace("https", "https:");
            }
        }

        return url;
    }

    /**
     * Returns true when the URL has been consumed and the WebView must not load it, and false when
     * a normal load should go ahead. The branches are chosen by scheme: the deep link scheme,
     * intent, market, and everything else. Inside the last branch the checks run in order on the
     * URL text.
     */
    public boolean checkUrlLoading(WebView webView, String url) {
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
        if (TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            return false;

        } else if (scheme.equalsIgnoreCase(NoticeDeepLinkManager.getScheme())) {
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
                return true;
            }

            if (host.equalsIgnoreCase("nmwebview")) {
                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }

                switch (path) {
                    case "/paste": {
                        String callback = uri.getQueryParameter("callback");
                        String clipText = Utils.getClipData(activity);
                        Log.v("clipData", clipText);
                        // The callback must pass the JavaScript function-name check before it is
                        // concatenated into a javascript: URL. A missing or rejected name ends the
                        // paste request.
                        if (!Utils.isJavascriptFunctionName(callback)) {
                            Log.d(TAG, "callback is null or empty");
                            return true;
                        }

                        if (TextUtils.isEmpty(clipText)) {
                            Log.w(TAG, "clipData is null or empty");
                            return true;
                        }

                        // clipboard text is passed as a quoted JavaScript string literal
                        webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(clipText) + ")");
                    }
                    break;
                    // A purchase deep link is built from this dialog's tracking id and the product
                    // code, then started. An empty product code is dropped.
                    case "/purchase": {
                        String productCode = uri.getQueryParameter("productCode");
                        if (TextUtils.isEmpty(productCode)) {
                            Log.d(TAG, "/purchase productCode is null or empty");
                            return true;
                        }
                        Uri purchaseScheme = NoticeDeepLinkManager.getPurchaseUri(trackingId, productCode);
                        NoticeDeepLinkManager.startDeepLink(purchaseScheme);
                    }
                    break;
                    // The listener hears about the reward before the page's optional callback
                    // runs. The callback is called with no arguments.
                    case "/reward": {
                        if (uiViewListener != null) {
                            uiViewListener.onRewarded();
                        }

                        String callback = uri.getQueryParameter("callback");
                        if (Utils.isJavascriptFunctionName(callback)) {
                            webView.loadUrl("javascript:" + callback + "()");
                        }
                    }
                    break;
                    case "/show": {
                        String _url = uri.getQueryParameter("url");
                        Log.d(TAG, "/show url:" + _url);
                        if (TextUtils.isEmpty(_url)) {
                            Log.d(TAG, "/show url is null or empty");
                            return true;
                        }

                        // The click is logged with the sequence number of the inner url parameter,
                        // not of the outer deep link, and then that inner URL is started as a deep
                        // link.
                        NoticeLog.clickNoticeView(this.getSeqFromUrl(_url));

                        Uri showScheme = Uri.parse(_url);
                        NoticeDeepLinkManager.startDeepLink(showScheme);
                    }
                    break;
                    case "/run": {
                        String gameCode = uri.getQueryParameter("gamecode");
                        Log.d(TAG, "/run gameCode:" + gameCode);
                        if (TextUtils.isEmpty(gameCode)) {
                            Log.d(TAG, "/run gameCode is null or empty");
                            return true;
                        }
                        String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                        // The game code goes to the run-or-install dialog with the session's game
                        // info URL. The click is logged using the outer URL's sequence number.
                        DialogUtility.showRunorInstallGame(NoticeDialog.this.activity, gameInfoUrl, gameCode, 0, null);

                        NoticeLog.clickNoticeView(this.getSeqFromUrl(url));
                    }
                    break;
                    default:
                        Log.w(TAG, "undefined path.");
                }
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                // Event manager links are logged with sequence 0 and started unchanged. The dialog
                // then closes, and the notice-called flag is cleared after close() rather than
                // before.
                NoticeLog.clickNoticeView(0);
                NoticeDeepLinkManager.startDeepLink(uri);

                close();
                Notice.getInstance().setIsCalledNotice(false);
            } else {
                // Any other host is forwarded after close and callback parameters are appended.
                // The callback is the one set on Notice, or "notice" when it is empty.
                NoticeLog.clickNoticeView(0);

                Uri uri2 = NoticeDeepLinkManager.appendClose(url);
                String callback = Notice.getInstance().getCallback();
                uri2 = NoticeDeepLinkManager.appendCallback(uri2.toString(),
                        TextUtils.isEmpty(callback) ? "notice" : callback);
                NoticeDeepLinkManager.startDeepLink(uri2);
            }
            return true;

        } else if (scheme.equalsIgnoreCase("intent")) {
            Intent intent = null;
            try {
                // The intent is parsed from the URL, marked BROWSABLE, and has its component and
                // selector cleared. Resolution then depends only on its action, data and
                // categories.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                // When no activity matches, the browser_fallback_url extra is loaded in this
                // WebView first. Otherwise, if the intent names a package, that package's store
                // page opens. A parse error ends with the URL consumed and nothing shown.
                if (intent != null) {
                    String text = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(text)) {
                        webView.loadUrl(text);
                        return true;
                    }

                    text = intent.getPackage();
                    if (!TextUtils.isEmpty(text)) {
                        Uri uri2 = Uri.parse("market://details?id=" + text);
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri2));
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    }
                }
            }

            return true;
        } else if (scheme.equalsIgnoreCase("market")) {
            // Market links are logged with their sequence number and handed to the system. If no
            // store app exists, the exception is printed and the URL is still consumed.
            NoticeLog.clickNoticeView(this.getSeqFromUrl(url));

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            // Everything from here on covers http(s) and any other scheme. Notice and common web
            // shop URLs are always consumed. Only the click/deeplink and click hosts start a deep
            // link.
            if (url.startsWith(NOTICE_SCHEME)) {
                if (host.equals(CLICK_HOST) && path.equals(DEEPLINK_PATH)) {
                    String _url = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(_url)) {
                        Uri showScheme = Uri.parse(_url);
                        NoticeDeepLinkManager.startDeepLink(showScheme);
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }

                return true;
            }

            if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
                if (host.equals(CLICK_HOST)) {
                    String productCode = uri.getQueryParameter("productCode");
                    Uri purchaseScheme = NoticeDeepLinkManager.getPurchaseUri(trackingId, productCode);
                    NoticeDeepLinkManager.startDeepLink(purchaseScheme);
                }

                return true;
            }

            // Links within the notice pages are logged as clicks unless they are the notice URL
            // itself. They then load normally through the false return at the end.
            if (url.contains("mobileNotice")) {
                if (!TextUtils.equals(url, noticeUrl)) {
                    NoticeLog.clickNoticeView(this.getSeqFromUrl(url));
                }
            } else if (url.toLowerCase().contains(REWARD_STRING)) {
                Log.d(TAG, "showViewListener. onRewarded");
                if (uiViewListener != null) {
                    uiViewListener.onRewarded();
                }

                // everything after "action=" is loaded as the next url
                int actionIdx = url.indexOf(ACTION_STRING);
                // Without an action marker, the reward is still reported, and the reward URL
                // itself then loads through the false return.
                if (actionIdx > -1) {
                    String action = url.substring(actionIdx + ACTION_STRING.length());
                    Log.d("shouldOverrideUrlLoading - substring", action);
                    webView.loadUrl(action);
                    return true;
                }
            } else if (url.contains(RUN_URL)) {
                Log.d(TAG, "RUN WINDOW");

                String gameCode = url.split("\\?")[0].substring(RUN_URL.length());

                String packageName = null;
                // getQueryParameter throws UnsupportedOperationException for opaque URIs. In that
                // case packageName stays null and the game-info path is used.
                try {
                    packageName = uri.getQueryParameter("packageName");
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }

                Log.v(TAG, "gameCode : " + gameCode);
                Log.v(TAG, "packageName : " + packageName);
                if (TextUtils.isEmpty(packageName)) {
                    String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                    // With no package name, the game is looked up by code through the session's
                    // game info URL. With a package name, the run-or-install dialog uses the
                    // package directly.
                    DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                } else {
                    DialogUtility.showRunOrInstallGame(activity, packageName, 0);
                }

                NoticeLog.clickShoutCut(gameCode);
                return true;
            } else if (url.contains("couponInput") || url.contains("couponinput")) {
                String clipText = Utils.getClipData(activity);
                Log.v("clipData", clipText);
                if (!TextUtils.isEmpty(clipText)) {
                    // clipboard text is passed as a quoted JavaScript string literal
                    webView.loadUrl("javascript:inputApply(" + JSONObject.quote(clipText) + ")");
                } else {
                    Log.w(TAG, "clipData is null or empty");
                }

                return true;
            } else {
                // Any remaining URL is logged as a click with sequence 0 and then loads in the
                // WebView.
                NoticeLog.clickNoticeView(0);
            }

            return false;
        }
    }

    /**
     * Called from onReceivedTitle and onPageFinished, so the title follows each page. It does
     * nothing until initTitleBar has bound the view.
     */
    public void setTitleText(String title) {
        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        // Titles that contain "://" or are longer than 50 characters are not shown.
        if (TextUtils.isEmpty(title)
                || title.contains("://")
                || title.length() > 50) {
            title = "";
        }

        titleTextView.setText(title);
    }

    /**
     * Page dialogs, full-screen video, popup windows, progress and titles are routed back into
     * this dialog. A JsResult that is neither confirmed nor cancelled leaves the page's script
     * blocked, so every path here settles it.
     */
    private class NoticeWebChromeClient extends WebChromeClient {

        private WebChromeClient.CustomViewCallback customViewCallback;
        private View customView;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The result is cancelled when no activity exists or the activity is finishing,
            // because an AlertDialog cannot be shown on it then.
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

            // OK confirms the result, and cancelling the dialog (for example with back) cancels
            // it, so each way out of the alert settles the page's call.
            new AlertDialog.Builder(activity)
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
                    })
                    .create()
                    .show();

            return true;
        }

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

            // OK maps to confirm() returning true in the page. The cancel button and dismissing
            // the dialog both map to false.
            new AlertDialog.Builder(activity)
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
                    })
                    .create()
                    .show();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is written only while the bar is visible. setProgressBar resets it to 0 at
            // each page start and finish.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView");

            // Only one custom view is shown at a time. A second request is refused by telling its
            // callback that it was hidden at once.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The custom view is shown in the black container that sits above the layout.
            // onBackPressed checks that container's visibility to close it first.
            if (fullScreenView != null) {
                fullScreenView.setVisibility(View.VISIBLE);
                fullScreenView.addView(view);
            }

            this.customView = view;
            this.customViewCallback = callback;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored, and the view is shown as in the two-argument
            // form.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView");

            // Does nothing when no custom view is showing, so the extra call from onBackPressed is
            // harmless.
            if (customView == null) {
                return;
            }

            if (fullScreenView != null) {
                fullScreenView.setVisibility(View.GONE);
                fullScreenView.removeView(customView);
            }

            if (customViewCallback != null) {
                // The callback lets the WebView reclaim its video view. The reference is kept
                // after the call, and customView being null marks that nothing is showing.
                customViewCallback.onCustomViewHidden();
            }

            this.customView = null;
        }

        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.v(TAG, "onCreateWindow");
            // The new WebView exists only to catch the popup's first URL. Its client routes that
            // URL through checkUrlLoading on the opener. If the URL is not consumed, it loads in
            // the opener, so popups stay inside the dialog, and the helper view stops loading.
            WebView newWebView = new WebView(activity);
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView _view, String url, Bitmap favicon) {
                    if (view != null) {
                        if (!NoticeDialog.this.checkUrlLoading(view, url)) {
                            view.loadUrl(url);
                        }
                    }

                    if (_view != null) {
                        _view.stopLoading();
                    }
                }
            });

            if (resultMsg != null) {
                // The transport in the message receives the helper WebView, and sending the
                // message tells the opener to use it for the popup.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                if (transport != null) {
                    transport.setWebView(newWebView);
                }

                resultMsg.sendToTarget();
            }

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.v(TAG, "onReceivedTitle. title: " + title);
            // Each received title goes through setTitleText, which blanks titles that look like
            // URLs or run too long.
            setTitleText(title);
        }

    }

    /**
     * Handles page start, load errors and finish. It shows the progress bar, navigation buttons
     * and stop/refresh pair while a page loads, and applies the error view, title and cutout data
     * once it finishes.
     */
    private class NoticeWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            // A new load clears the error from any earlier page. onReceivedError may set it again
            // before onPageFinished reads it.
            isError = false;

            setProgressBar(View.VISIBLE);
            setBackForward(view);
            setFloatingBack(view);
            setStop();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            isError = false;

            // A true result from checkUrlLoading blocks the load. Otherwise the default
            // WebViewClient answer is used, which lets the WebView load the URL itself.
            return NoticeDialog.this.checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v(TAG, "onReceivedError : " + description);

            // Only the flag is set here. The visible switch to the error layout waits for
            // onPageFinished, which calls setErrorView.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            // The order below hides the progress bar, shows or hides the error layout, updates
            // navigation state and the refresh button, re-sends cutout data to the new page, and
            // finally sets the title.
            setProgressBar(View.GONE);
            setErrorView(view);
            setBackForward(view);
            setFloatingBack(view);
            setRefresh();
            checkWindowInsets();
            setTitleText(view.getTitle());

            super.onPageFinished(view, url);
        }

        /**
         * Does nothing unless the configuration enables the progress bar. The value is reset to 0
         * on both show and hide, so each load starts from empty.
         */
        private void setProgressBar(int flag) {
            if (configuration != null && configuration.isUseProgressBar()) {
                if (progressBar != null) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(flag);
                }
            }
        }

        /**
         * The floating back button is managed only when the controller bar is off. It follows
         * canGoBack, so it appears only once there is history.
         */
        private void setFloatingBack(WebView view) {
            if (configuration != null && !configuration.isUseControllerBar()) {
                if (configuration.isUseFloatingBackButton()) {
                    if (floatingBackButton != null) {
                        if (view != null && view.canGoBack()) {
                            floatingBackButton.setVisibility(View.VISIBLE);
                        } else {
                            floatingBackButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * With the controller bar on, back and forward are enabled from the WebView history.
         * Disabled sub-features keep the state initController gave them.
         */
        private void setBackForward(WebView view) {
            if (configuration != null && configuration.isUseControllerBar()) {
                if (configuration.getControllerBarConfiguration().isUseBack()) {
                    if (backPressedButton != null) {
                        if (view != null && view.canGoBack()) {
                            backPressedButton.setEnabled(true);
                        } else {
                            backPressedButton.setEnabled(false);
                        }
                    }
                }
                if (configuration.getControllerBarConfiguration().isUseForward()) {
                    if (forwardButton != null) {
                        if (view != null && view.canGoForward()) {
                            forwardButton.setEnabled(true);
                        } else {
                            forwardButton.setEnabled(false);
                        }
                    }
                }
            }
        }

        /**
         * After a load finishes, refresh is shown and stop is hidden. setStop does the reverse at
         * page start. Both act only when refresh is enabled and both buttons are bound.
         */
        private void setRefresh() {
            if (configuration != null &&
                    configuration.isUseControllerBar() &&
                    configuration.getControllerBarConfiguration().isUseRefresh()) {
                if (refreshButton != null && stopButton != null) {
                    refreshButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            }
        }

        private void setStop() {
            if (configuration != null &&
                    configuration.isUseControllerBar() &&
                    configuration.getControllerBarConfiguration().isUseRefresh()) {
                if (refreshButton != null && stopButton != null) {
                    stopButton.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                }
            }
        }

    }

}
