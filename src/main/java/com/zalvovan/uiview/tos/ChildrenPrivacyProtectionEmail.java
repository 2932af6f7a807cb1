/*
 * Shows a web page inside a full-screen dialog and turns the page's navigations into app actions.
 * The dialog builds one WebView in onCreate, puts it into an inflated layout with top and bottom
 * bars and an error overlay, and watches global layout to hide the bars when a keypad appears in
 * landscape. Each navigation goes through checkUrlLoading, which handles deep-link hosts and
 * paths, intent: and market: links, and reports results through Listener. The page's load state
 * flows from the WebViewClient callbacks into isError, which setErrorView shows or hides. The
 * owner must call onResume, onPause and onConfigurationChanged itself, because Dialog does not
 * define them.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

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

    public class ChildrenPrivacyProtectionEmail extends Dialog {
        private static final String TAG = ChildrenPrivacyProtectionEmail.class.getName();
        private Activity activity = null;
        private String url = null;
        private WebView webView = null;
        /**
         * Cleared when a page starts loading or a link is checked, set by onReceivedError, and
         * read by setErrorView when the page finishes.
         */
        private boolean isError = false;
        /**
         * Random per dialog, built in the constructor, and passed along with each /purchase deep
         * link.
         */
        private String trackingId = null;
        /**
         * top, bottom and errorView point into the current content view and are looked up again on
         * every initViews call.
         */
        private View top = null;
        private View bottom = null;
        private View errorView = null;
        private Listener listener = null;
        /**
         * Copied from the activity's decor view so the dialog keeps the same system bar flags;
         * onWindowFocusChanged applies it again.
         */
        private int systemUiVisibility = 0;

        public ChildrenPrivacyProtectionEmail(Activity activity, String url, int themeResId, Listener listener) {
            super(activity, themeResId);
            Window window = getWindow();
            if (window != null) {
                // requestFeature has to run before any content is set, so it runs here, before
                // onCreate inflates the layout.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc000000")));
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
            this.activity = activity;
            this.url = url;
            this.listener = listener;
            // A UUID string has 36 characters, 4 of them hyphens, so this gives 32 upper-case hex
            // characters.
            this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        }

        /**
         * Adds a global layout listener that guesses keypad visibility from the visible frame
         * height. It does this only in landscape: it hides the bars and gives the WebView the
         * visible height, and restores both when the keypad goes away. A null window adds nothing.
         */
        private void calculateSize(Window window) {
            if (null == window)
                return;
            final View decorView = window.getDecorView();
            ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            if (null == viewTreeObserver) {
                Log.e(TAG, "viewTreeObserver is null");
            } else {
                final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (null == activity) {
                            return;
                        }
                        // In portrait the listener returns at once, so the bars and the WebView
                        // keep their last state.
                        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            // portrait 인 경우
                            Log.v(TAG, "Orientation  : " + activity.getResources().getConfiguration().orientation);
                            return;
                        }
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        // screenHeight is the full root view height, and rect.bottom is where the
                        // visible area ends above the keypad.
                        int screenHeight = decorView.getRootView().getHeight();
                        int changedScreenHeight = rect.bottom;

                        boolean showKeypad = false;
                        // A keypad counts as shown when the heights differ by more than 15% of the
                        // screen. Example: screenHeight 1080 and rect.bottom 600 differ by 480,
                        // which is more than 162, so the keypad is on and the WebView gets height
                        // 600. With rect.bottom 1000 the gap of 80 is under 162, so the keypad is
                        // off. If rect.bottom is larger, the height is clamped to screenHeight.
                        if (screenHeight == changedScreenHeight) {
                            showKeypad = false;
                            changedScreenHeight = 0;
                        } else if (screenHeight > changedScreenHeight) {
                            showKeypad = screenHeight - changedScreenHeight > screenHeight * 0.15 ? true : false;
                        } else {
                            if (changedScreenHeight - screenHeight > screenHeight * 0.15) {
                                showKeypad = true;
                                changedScreenHeight = screenHeight;
                            } else {
                                showKeypad = false;
                                changedScreenHeight = screenHeight;
                            }
                        }

                        Log.v(TAG, "screenHeight : " + screenHeight);
                        Log.v(TAG, "changedScreenHeight : " + changedScreenHeight);

                        if (showKeypad) {
                            Log.v(TAG, "Keypad ON");
                            if (null != top && top.getVisibility() != View.GONE) {
                                top.setVisibility(View.GONE);
                            }
                            if (null != bottom && bottom.getVisibility() != View.GONE) {
                                bottom.setVisibility(View.GONE);
                            }
                            // setLayoutParams asks for another layout pass, which calls this
                            // listener again. Comparing the current height first stops the
                            // listener from setting the same size over and over.
                            if (null != webView && webView.getLayoutParams().height != changedScreenHeight) {
                                webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, changedScreenHeight));
                            }
                        } else {
                            Log.v(TAG, "Keypad OFF");
                            if (null != top && top.getVisibility() != View.VISIBLE) {
                                top.setVisibility(View.VISIBLE);
                            }
                            if (null != bottom && bottom.getVisibility() != View.VISIBLE) {
                                bottom.setVisibility(View.VISIBLE);
                            }
                            if (null != webView && webView.getLayoutParams().height != LinearLayout.LayoutParams.MATCH_PARENT) {
                                webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }
                };
                // addOnGlobalLayoutListener throws IllegalStateException when the observer is no
                // longer alive. In that case the listener is simply not added.
                try {
                    viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Inflates the layout again, for example after rotation, and moves the existing WebView
         * into it so the page is not reloaded. initViews must run before setErrorView, because it
         * looks up errorView again.
         */
        public void onConfigurationChanged() {
            initViews();
            setErrorView();
        }

        /**
         * setContentView replaces the whole view tree, so every view reference is looked up again
         * afterwards. The WebView is added only if createWebView has already run.
         */
        private void initViews() {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_tos_cpp_email"));
            RoundLinearLayout roundLinearLayout = (RoundLinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_main"));
            // The software layer is applied only on API levels 11 through 17 (above 10 and below
            // 18).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                roundLinearLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (webView != null) {
                // A view can have only one parent, so the WebView is taken off the old layout
                // before being added to the new one. Without this, addView throws. The cast
                // assumes the old parent is a LinearLayout.
                if (null != webView.getParent()) {
                    ((LinearLayout) webView.getParent()).removeView(webView);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                roundLinearLayout.addView(webView, params);
            }

            top = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_email_top"));
            bottom = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_email_bottom"));
            errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_error_layout"));
            // Tapping the error overlay reloads the page. onPageStarted then clears isError, and
            // onPageFinished hides the overlay if no error came back.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
        }

        /**
         * Creates and sets up the single WebView and starts loading url. It must run before
         * initViews, which attaches the WebView only when it is not null.
         */
        private void createWebView() {
            webView = new WebView(activity);
            webView.setBackgroundColor(Color.WHITE);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Below API 21, window.open goes through onCreateWindow of CoppaWebChromeClient. From
            // API 21 on, multiple windows are turned off, so the WebView does not call
            // onCreateWindow.
            if (Build.VERSION.SDK_INT < 21) {
                webSettings.setSupportMultipleWindows(true);
            }else{
                webSettings.setSupportMultipleWindows(false);
            }

            String webViewVersion = TosDataManager.getCommonWebViewVersion(activity.getApplicationContext());
            // Appends the common web view version and a terms-of-service marker to the default
            // user agent, so the page can recognise this container.
            String userAgent = webSettings.getUserAgentString() + " CommonWebView/" + webViewVersion + " TermsOfService/2.2.0.4200.5";
            Log.i(TAG, "UserAgent: " + userAgent);
            webSettings.setUserAgentString(userAgent);

            webSettings.setDomStorageEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            webView.setWebViewClient(new CoppaWebViewClient());
            webView.setWebChromeClient(new CoppaWebChromeClient());

            webView.loadUrl(url);
        }

        /**
         * Hardware acceleration is turned on for the window first. Then the order of the calls
         * matters: the WebView is created, attached by initViews, and only then is the keypad
         * listener added.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            if (null != window) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            createWebView();
            initViews();
            calculateSize(window);
        }

        /**
         * Only forwards the resume to the WebView. WebView.onResume exists from API 11 on, which
         * is why the version is checked.
         */
        public void onResume() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if(null != webView) {
                    webView.onResume();
                }
            }
        }

        /**
         * Pauses the WebView. The owner has to call this, since Dialog has no onPause of its own.
         */
        public void onPause() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if(null != webView) {
                    webView.onPause();
                }
            }
        }

        /**
         * The system bar flags can change while the dialog is out of focus, so they are applied
         * again each time it gains focus.
         */
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            if (hasFocus) {
                Window window = getWindow();
                if (null != window) {
                    View decorView = window.getDecorView();

                    if (null != decorView) {
                        decorView.setSystemUiVisibility(systemUiVisibility);
                    }
                }
            }
        }

        @Override
        public void dismiss() {
            // Clearing activity before dismissing makes the JavaScript dialog handlers cancel and
            // the layout listener return early from then on.
            activity = null;
            super.dismiss();
        }

        /**
         * Shows the overlay when the last load reported an error and hides it otherwise. It does
         * nothing before initViews has found the overlay.
         */
        private void setErrorView() {
            if (null == errorView) {
                Log.w(TAG, "errorView is null");
                return;
            }
            Log.v(TAG, "isError : " + isError);
            if (isError) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns true when the URL was handled here and the WebView must not load it, and false
         * to let the WebView load it normally. For the deep-link scheme, every host and path
         * returns true, even when a parameter is missing. intent: and market: also always return
         * true, and any other scheme returns false.
         */
        private boolean checkUrlLoading(WebView view, String url) {
            Log.v(TAG, "checkUrlLoading : " + url);
            if (TextUtils.isEmpty(url)) {
                Log.w(TAG, "url is null or empty.");
                return false;
            }
            Uri uri = Uri.parse(url);
            if (null == uri) {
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
            }

            if (scheme.equalsIgnoreCase(TosDeepLinkManager.getScheme())) {
                if (TextUtils.isEmpty(host)) {
                    Log.w(TAG, "host is null or empty");
                } else if (host.equalsIgnoreCase("nmwebview")) {
                    if (TextUtils.isEmpty(path)) {
                        Log.w(TAG, "path is null or empty");
                    } else {
                        switch (path) {
                            case "/show":
                                String popupUrl = uri.getQueryParameter("url");
                                Log.d(TAG, "/show url:" + popupUrl);
                                if (TextUtils.isEmpty(popupUrl)) {
                                    Log.d(TAG, "/show url is null or empty");
                                } else {
                                    TosDeepLinkManager.startDeepLink(Uri.parse(popupUrl));
                                }
                                break;
                            case "/run":
                                String gameCode = uri.getQueryParameter("gamecode");
                                Log.d(TAG, "/run gameCode:" + gameCode);
                                if (TextUtils.isEmpty(gameCode)) {
                                    Log.d(TAG, "/run gameCode is null or empty");
                                } else {
                                    // Looks up the game info URL from the session and lets
                                    // DialogUtility choose between running and installing the game
                                    // named by gamecode.
                                    String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                                    DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                                }
                                break;
                            case "/purchase":
                                String productCode = uri.getQueryParameter("productCode");
                                if (TextUtils.isEmpty(productCode)) {
                                    Log.d(TAG, "/purchase productCode is null or empty");
                                } else {
                                    TosDeepLinkManager.startDeepLink(TosDeepLinkManager.getPurchaseUri(trackingId, productCode));
                                }
                                break;
                            case "/reward":
                                // The listener is told first. The page's callback runs only when
                                // the callback parameter passes the function-name check, and it is
                                // called as callback().
                                if (null != listener) {
                                    listener.onRewarded();
                                }
                                String callbackReward = uri.getQueryParameter("callback");
                                if (Utils.isJavascriptFunctionName(callbackReward)) {
                                    String javaScript = "javascript:" + callbackReward + "()";
                                    view.loadUrl(javaScript);
                                }
                                break;
                            case "/paste":
                                String callbackString = uri.getQueryParameter("callback");
                                // Example: clipboard text ab"c makes the call callback("ab\"c").
                                // Nothing runs when the name check fails or the clipboard text is
                                // empty.
                                String clipData = Utils.getClipData(activity);
                                Log.v("clipData", clipData);
                                if (Utils.isJavascriptFunctionName(callbackString) && !TextUtils.isEmpty(clipData)) {
                                    // clipboard text is passed as an escaped JavaScript string literal
                                    String script = "javascript:" + callbackString + "(" + JSONObject.quote(clipData) + ")";
                                    view.loadUrl(script);
                                } else {
                                    Log.w(TAG, "clipData is null or empty");
                                }
                                break;
                            case "/sendlog":
                                String logId = uri.getQueryParameter("logId");
                                String logDetailId = uri.getQueryParameter("logDetailId");
                                String logDes = uri.getQueryParameter("logDes");
                                // Missing or malformed logId, logDetailId or logDes end up in one
                                // of the three catch blocks and go to the listener instead of
                                // crashing the WebView callback.
                                try {
                                    TosLog.send(Integer.parseInt(logId), Integer.parseInt(logDetailId), Utils.toMap(new JSONObject(logDes)));
                                } catch (NumberFormatException e) {
                                    if (null != listener) {
                                        listener.onReportHandledException(e);
                                    }
                                } catch (JSONException e) {
                                    if (null != listener) {
                                        listener.onReportHandledException(e);
                                    }
                                } catch (NullPointerException e) {
                                    if (null != listener) {
                                        listener.onReportHandledException(e);
                                    }
                                }
                                break;
                            case "/coppa":
                                String coppaStatus = uri.getQueryParameter("status");
                                if (TextUtils.isEmpty(coppaStatus)) {
                                    Log.d(TAG, "[COPPA] DeepLink /coppa status null or empty");
                                    if (null != listener) {
                                        listener.onReportPlatformLog("[COPPA] DeepLink /coppa status null or empty", -5103005);
                                    }
                                    // An empty status is reported with its own code and returns
                                    // true here, which gives the same result as breaking out of
                                    // the switch.
                                    return true;
                                }

                                try {
                                    int status = Integer.parseInt(coppaStatus);
                                    // Only status 4 tells the listener the dialog closed and
                                    // dismisses it. Any other number is reported as a platform
                                    // log, and text that is not a number is reported as a handled
                                    // exception.
                                    if (status == 4) {
                                        if (null != listener) {
                                            listener.onClosed();
                                        }
                                        dismiss();
                                    } else {
                                        Log.d(TAG, "[COPPA] DeepLink /coppa status is not Child And Agreed");
                                        if (null != listener) {
                                            listener.onReportPlatformLog("[COPPA] DeepLink /coppa status is not Child And Agreed", -5103006);
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    if (null != listener) {
                                        listener.onReportHandledException(e);
                                    }
                                }
                                break;
                            default:
                                Log.w(TAG, "undefined path.");
                                break;
                        }
                    }
                } else if (host.equalsIgnoreCase("app.event.manager")) {
                    // Forwards the whole URI as a deep link, then closes the dialog and tells the
                    // listener.
                    TosDeepLinkManager.startDeepLink(uri);
                    if (null != listener) {
                        listener.onClosed();
                    }
                    dismiss();
                } else {
                    //외부 url인 경우 closeCallback 추가 처리.
                    Uri closeUri = TosDeepLinkManager.appendClose(url);
                    String callback = TermsOfService.getInstance().getCallback();
                    Uri callbackUri = TosDeepLinkManager.appendCallback(closeUri.toString(), TextUtils.isEmpty(callback) ? "termsofservice" : callback);
                    TosDeepLinkManager.startDeepLink(callbackUri);
                }
                return true;
            } else if (scheme.equalsIgnoreCase("intent")) {
                Intent intent = null;
                try {
                    // Any category, component and selector in the URI is replaced, so the intent
                    // can reach only activities marked BROWSABLE and cannot name one directly.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();

                    if (null != intent) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (!TextUtils.isEmpty(fallbackUrl)) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                        String packageName = intent.getPackage();
                        if (!TextUtils.isEmpty(packageName)) {
                            Intent view1 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                            try {
                                activity.startActivity(view1);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                            return true;
                        }
                    }
                }
                return true;
            } else if (scheme.equalsIgnoreCase("market")) {
                try {
                    // A market: URI is sent straight to an ACTION_VIEW activity. When none exists,
                    // the exception is only printed.
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Tracks load errors for the overlay and sends every navigation through checkUrlLoading.
         * An error between start and finish leaves isError true when onPageFinished calls
         * setErrorView, so the overlay appears.
         */
        private class CoppaWebViewClient extends WebViewClient {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted : " + url);
                isError = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading : " + url);
                isError = false;
                // The default WebViewClient returns false here, so in effect the result is
                // whatever checkUrlLoading returns.
                return checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError : " + description);
                isError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished : " + url);
                setErrorView();
                super.onPageFinished(view, url);
            }
        }

        /**
         * Shows JavaScript alert() and confirm() as native dialogs. Every path, including a null
         * or finishing activity, ends with confirm or cancel, so the page is never left waiting on
         * its JsResult.
         */
        private class CoppaWebChromeClient extends WebChromeClient {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (null == activity) {
                    Log.w(TAG, "onJsAlert. activity is null");
                    result.cancel();
                    return true;
                }

                if (activity.isFinishing()) {
                    Log.w(TAG, "onJsAlert. activity is finishing");
                    result.cancel();
                    return true;
                }

                // Dismissing the alert with back or an outside tap goes through the cancel
                // listener, so the JsResult is still settled.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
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

                dialog.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (null == activity) {
                    Log.w(TAG, "onJsConfirm. activity is null");
                    result.cancel();
                    return true;
                }

                if (activity.isFinishing()) {
                    Log.w(TAG, "onJsConfirm. activity is finishing");
                    result.cancel();
                    return true;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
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

                dialog.create().show();
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // window.open: the new window's URL is handled or loaded in the current WebView
                Log.v(TAG, "onCreateWindow");
                // The temporary WebView is handed back through WebViewTransport. When it starts
                // its first page, the URL goes to checkUrlLoading against the current view. If
                // that does not handle it, the URL is loaded in the current view, and the
                // temporary view is stopped. Returning true tells the WebView a window was
                // created.
                WebView newWebView = new WebView(activity);
                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        if ((null != currentWebView) && !checkUrlLoading(currentWebView, url)) {
                            currentWebView.loadUrl(url);
                        }

                        if (null != view) {
                            view.stopLoading();
                        }
                    }
                });

                if (null != resultMsg) {
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    if (null != transport) {
                        transport.setWebView(newWebView);
                    }
                    resultMsg.sendToTarget();
                }
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.v(TAG, "onReceivedTitle. title: " + title);
            }
        }

        /**
         * Every call is made from checkUrlLoading, and each is guarded so a null listener only
         * skips the notice.
         */
        public interface Listener {
            void onClosed();
            void onRewarded();
            void onReportHandledException(Exception e);
            void onReportPlatformLog(String log, int code);
        }
    }
