/*
 * Hosts a web page inside the app's own views: it answers JavaScript alert and confirm calls with
 * native dialogs, moves a progress bar, sets a title label and shows full-screen custom views in a
 * frame taken from a layout. Requests to open a new window are caught by a popup WebView that is
 * never shown. On its first page start, that WebView routes the target URL through
 * checkUrlLoading. That method either handles the URL itself (deep links, intent and market links,
 * run, shop and reward links) or hands it back to the original WebView to load. The views can be
 * swapped later by setLayout, and one random tracking id per instance is reused in every purchase
 * link it builds.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.UUID;

public class CommonWebChromeClient extends WebChromeClient {
    private static final String TAG = CommonWebChromeClient.class.getName();

    public final static String RUN_URL="run://";
    /**
     * Both spellings are listed because contains is case-sensitive, so the lowercase and
     * mixed-case forms each need their own test.
     */
    private final static String REWARD_STRING_1 = "http://receiverewardok";
    private final static String REWARD_STRING_2 = "http://receiveRewardOk";
    /**
     * In a reward link, everything after this marker is loaded as the next URL.
     */
    private final static String ACTION_STRING = "action=";

    /**
     * Also used as the default callback scheme when the shared CommonWebView has no callback of
     * its own.
     */
    public static final String COMMONWEBVIEW_SCHEME = "commonwebview";
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    public static final String DEEPLINK_PATH = "/deeplink";
    public static final String CLICK_HOST = "click";

    /**
     * Titles longer than this are blanked by setTitleText, not cut short.
     */
    private static final int TITLE_MAX_LENGTH = 50;

    /**
     * Used for dialogs, for starting external intents and as the context of the popup WebView made
     * in onCreateWindow.
     */
    private Activity activity;

    private ProgressBar progressBar;
    private FrameLayout fullScreenView;
    private TextView titleTextView;

    /**
     * Non-null while a full-screen custom view is showing; onShowCustomView uses it to refuse a
     * second one and onHideCustomView to know there is something to remove.
     */
    private View customView;
    private CustomViewCallback customViewCallback;

    private UIView.UIViewListener uiViewListener = null;

    /**
     * Made once per instance and passed to every purchase URI this client builds, so all purchases
     * from one client share it.
     */
    private String trackingId;


    /**
     * The layout may be null; the views then stay null and every later use checks for null first.
     */
    public CommonWebChromeClient(Activity activity, CommonWebViewLayout layout, UIView.UIViewListener listener) {
        this.activity = activity;

        if (layout != null) {
            this.progressBar = layout.getProgressBar();
            this.fullScreenView = layout.getFullScreenView();
            this.titleTextView = layout.getTitleTextView();
        }

        this.uiViewListener = listener;
        // A UUID such as 1b4e28ba-2fa1-11d2-883f-0016d3cca427 becomes the 32-character string
        // 1B4E28BA2FA111D2883F0016D3CCA427.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * Copies the visibility and enabled state of the old progress bar and title onto the new
     * layout's views before replacing the references, so the page keeps its current look. Progress
     * values and title text are not carried over. A null view from the new layout still replaces
     * the old one.
     */
    public void setLayout(CommonWebViewLayout layout) {
        if (layout != null) {
            ProgressBar layoutProgressBar = layout.getProgressBar();

            if (layoutProgressBar != null && progressBar != null) {
                layoutProgressBar.setVisibility(progressBar.getVisibility());
                layoutProgressBar.setEnabled(progressBar.isEnabled());
            }

            progressBar = layoutProgressBar;

            TextView layoutTitleTextView = layout.getTitleTextView();

            if (layoutTitleTextView != null && titleTextView != null) {
                layoutTitleTextView.setVisibility(titleTextView.getVisibility());
                layoutTitleTextView.setEnabled(titleTextView.isEnabled());
            }

            titleTextView = layoutTitleTextView;
        }
    }

    /**
     * CommonWebView 의 urlLoading 처리
     */
    private boolean checkUrlLoading(final WebView view, String url) {
        Log.v(TAG, "checkUrlLoading : " + url);

        // url null check
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
            return false;
        }

        // uri null check
        final Uri uri = Uri.parse(url);

        if (uri == null) {
            Log.w(TAG, "Uri.parse(url) is null.");
            return false;
        }

        final String scheme = uri.getScheme();
        final String scheme_host = uri.getHost();
        final String scheme_path = uri.getPath();

        Log.d(TAG, "scheme: " + scheme + ", host: " + scheme_host + ", path: " + scheme_path);

        // Relative or schemeless URLs are left to the WebView.
        if (TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            return false;
        }

        // for deep link
        if(scheme.equalsIgnoreCase(CommonWebViewDeepLinkManager.getScheme()))
        {
            // host check
            if(TextUtils.isEmpty(scheme_host))
            {
                Log.w(TAG, "host is null or empty");
                // Deep-link URLs are consumed even when malformed, so they are never loaded as
                // ordinary pages.
                return true;
            }

            // /show check
            // /run check
            if(scheme_host.equalsIgnoreCase("nmwebview"))
            {
                // path check
                if(TextUtils.isEmpty(scheme_path))
                {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }

                // Paths match exactly and case-sensitively, unlike the host test above, so /Show
                // falls to the default branch.
                switch(scheme_path)
                {
                    case "/show":
                    {
                        // The nested target comes from the url query parameter, so .../show?url=X
                        // starts X as its own deep link.
                        String showUrl = uri.getQueryParameter("url");
                        Log.d(TAG, "/show url:" + showUrl);
                        if (TextUtils.isEmpty(showUrl)) {
                            Log.d(TAG, "/show url is null or empty");
                            return true;
                        }
                        CommonWebViewDeepLinkManager.startDeepLink(Uri.parse(showUrl));
                    } break;

                    case "/run": {
                        String gameCode = uri.getQueryParameter("gamecode");
                        Log.d(TAG, "/run gameCode:" + gameCode);
                        if (TextUtils.isEmpty(gameCode)) {
                            Log.d(TAG, "/run gameCode is null or empty");
                            return true;
                        }
                        // The game info address comes from the session, and the run-or-install
                        // dialog is shown over the activity.
                        String url_gameInfo = SessionImpl.getInstance().getUrl("gameInfoUrl");
                        DialogUtility.showRunorInstallGame(activity, url_gameInfo, gameCode, 0, null);
                    } break;

                    case "/purchase": {
                        String productCode = uri.getQueryParameter("productCode");
                        if(TextUtils.isEmpty(productCode)) {
                            Log.d(TAG, "/purchase productCode is null or empty");
                            return true;
                        }

                        // The purchase URI combines this instance's trackingId with the product
                        // code from the query.
                        Uri purchaseUri = CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode);
                        CommonWebViewDeepLinkManager.startDeepLink(purchaseUri);
                    } break;

                    case "/reward": {
                        // The listener is told first. The page callback then runs only if its name
                        // passes the function-name check, and it is called with no arguments.
                        if (uiViewListener != null) {
                            uiViewListener.onRewarded();
                        }

                        String jsCallback = uri.getQueryParameter("callback");
                        if (Utils.isJavascriptFunctionName(jsCallback)) {
                            view.loadUrl("javascript:" + jsCallback + "()");
                        }
                    } break;

                    case "/paste": {
                        String jsCallback = uri.getQueryParameter("callback");
                        // The clipboard text reaches the page only when the callback name is valid
                        // and the text is non-empty. JSONObject.quote escapes it into a JavaScript
                        // string literal, so quotes or newlines in the text cannot end the call
                        // early.
                        String clipData = Utils.getClipData(activity);

                        // Only whether the clipboard is empty is logged, never its contents.
                        Log.v("clipData", TextUtils.isEmpty(clipData) ? "empty" : "present");

                        if (!Utils.isJavascriptFunctionName(jsCallback) || TextUtils.isEmpty(clipData)) {
                            Log.w(TAG, "clipData is null or empty");
                        }
                        else {
                            // pass the clipboard text as a quoted JS string literal
                            view.loadUrl("javascript:" + jsCallback + "(" + JSONObject.quote(clipData) + ")");
                        }
                    } break;

                    default:
                    {
                        Log.w(TAG, "undefined path.");
                    }
                    break;
                }

            }
            // close event
            else if(scheme_host.equalsIgnoreCase("app.event.manager"))
            {
                // /app.event.manager?close
                CommonWebViewDeepLinkManager.startDeepLink(uri);
                // The deep link is started before the shared CommonWebView is closed, so the close
                // does not cut off the deep link.
                CommonWebView.getInstance().close();
            }
            else
            {
                // For any other host, the URL gets a close marker and a callback scheme added,
                // then goes out as a deep link. The scheme is the shared view's callback, or
                // commonwebview when that is empty.
                String closeUrl = CommonWebViewDeepLinkManager.appendClose(url).toString();
                String callback = CommonWebView.getInstance().getCallback();
                String callbackScheme = // scheme
                        TextUtils.isEmpty(callback)
                        ? COMMONWEBVIEW_SCHEME // default scheme
                        : callback; // specific scheme
                Uri callbackUri = CommonWebViewDeepLinkManager.appendCallback(closeUrl, callbackScheme);
                CommonWebViewDeepLinkManager.startDeepLink(callbackUri);
            }

            // consumed
            return true;
        }
        // for intent scheme
        else if (scheme.equalsIgnoreCase("intent")) {
            // Declared outside the try so the ActivityNotFoundException handler can still read its
            // extras and package.
            Intent intent = null;

            try {
                // Adding BROWSABLE and clearing the component and selector makes the system
                // resolve the intent by its action, data and category, not by an explicit target
                // named in the link.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                this.activity.startActivity(intent);
            } catch (URISyntaxException e) {
                // A malformed intent URL is logged and still consumed by the return true below.
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                /*
                 * fallbackUrl 값이 있는 경우 loadUrl
                 *  없는 경우
                 *      - Package 값이 있는 경우 Play Store 로 이동
                 *      - Package 값이 없는 경우 처리하지 않음
                 */
                if (intent != null) {
                    // When no app handles the intent, the browser_fallback_url extra is loaded in
                    // this view. Failing that, the package's store page is opened; with neither,
                    // the link is dropped silently.
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }

                    String packageName = intent.getPackage();

                    if (!TextUtils.isEmpty(packageName)) {
                        Uri marketUri = Uri.parse("market://details?id=" + packageName);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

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
        }
        // for MARKET
        else if (scheme.equalsIgnoreCase("market")) {
            try {
                // Market links always go to an external handler; if no store app is installed the
                // error is only logged and the link is consumed.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        }
        else if (url.startsWith(COMMONWEBVIEW_SCHEME)) {
            if (scheme_host.equals(CLICK_HOST)) {
                if (scheme_path.equals(DEEPLINK_PATH)) {
                    String deeplinkUrl = uri.getQueryParameter("url");

                    if (!TextUtils.isEmpty(deeplinkUrl)) {
                        CommonWebViewDeepLinkManager.startDeepLink(Uri.parse(deeplinkUrl));
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }
            }

            return true;
        }
        else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
            // Any click on this scheme starts a purchase. Unlike the /purchase deep link, an empty
            // productCode is not checked here.
            if (scheme_host.equals(CLICK_HOST)) {
                String productCode = uri.getQueryParameter("productCode");
                Uri purchaseUri = CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode);

                CommonWebViewDeepLinkManager.startDeepLink(purchaseUri);
            }
            return true;
        }
        /*
         * RUN
         */
        else if(url.contains(RUN_URL)) {
            Log.d(TAG, "RUN WINDOW");
            String gameCode = url.substring(RUN_URL.length());
            String url_gameInfo = SessionImpl.getInstance().getUrl("gameInfoUrl");
            DialogUtility.showRunorInstallGame(activity, url_gameInfo, gameCode, 0, null);
            return true;
        }
        /*
         * RewardOK
         */
        else if(url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)){
            Log.d(TAG,"showViewListener. onRewarded");
            if(uiViewListener != null)
                uiViewListener.onRewarded();

            int actionIndex = url.indexOf(ACTION_STRING);

            if(actionIndex > -1)
            {
                url = url.substring(actionIndex+ACTION_STRING.length());
                Log.d("shouldOverrideUrlLoading - substring", url);
                view.loadUrl(url);
                return true;
            }
        }

        // not supported urls
        return false;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        // The page's script waits until the result is confirmed or cancelled. With no activity, or
        // one that is finishing, it is cancelled at once, so the page does not hang and no dialog
        // opens on a closing window. Returning true tells the WebView the alert was handled here.
        if (activity == null) {
            Log.w(TAG, "onJsAlert. activity is null");
            result.cancel();
            return true;
        }
        else if (activity.isFinishing()) {
            Log.w(TAG, "onJsAlert. activity is finishing");
            result.cancel();
            return true;
        }

        // Dismissing with back or an outside touch cancels the result, so every path ends the
        // wait.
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
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
        if (activity == null) {
            Log.w(TAG, "onJsConfirm. activity is null");
            result.cancel();
            return true;
        }
        else if (activity.isFinishing()) {
            Log.w(TAG, "onJsConfirm. activity is finishing");
            result.cancel();
            return true;
        }

        // OK confirms, so confirm() returns true in the page. Cancel, back or an outside touch
        // cancels it, so it returns false.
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
        // A hidden bar gets no updates, so a bar shown later keeps its old value until the next
        // progress callback.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.d(TAG, "onShowCustomView");

        // While a custom view is showing, a second request is refused at once through its own
        // callback, and the current view stays.
        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        if (fullScreenView != null) {
            fullScreenView.setVisibility(View.VISIBLE);
            fullScreenView.addView(view);
        }

        // Stored even when there is no frame, so onHideCustomView can still notify the callback.
        this.customView = view;
        this.customViewCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored; this behaves like the two-argument form.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        Log.d(TAG, "onHideCustomView");

        // Doing nothing when no view is showing keeps the callback from being notified twice.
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

        this.customView = null;
    }

    @Override
    public boolean onCreateWindow(final WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.v(TAG, "onCreateWindow");

        // The popup WebView is never added to a layout and exists only to learn the new window's
        // URL. At its first page start, that URL is checked against the original WebView: if
        // checkUrlLoading does not consume it, the original view loads it. The popup then stops
        // loading, so new windows open in place.
        WebView newWebView = new WebView(this.activity);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (currentWebView != null) {
                    // checkUrlLoading return false이면 webView가 load한다.
                    if (!checkUrlLoading(currentWebView, url)) {
                        currentWebView.loadUrl(url);
                    }
                }

                if (view != null) {
                    view.stopLoading();
                }
            }
        });

        if (resultMsg != null) {
            // Handing the new WebView back through the transport and sending the message completes
            // window creation. Returning true tells the WebView a window was supplied.
            WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;

            if (webViewTransport != null) {
                webViewTransport.setWebView(newWebView);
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

    public void setTitleText(String title) {
        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        // A title is blanked when it is empty, contains :// or is longer than 50 characters. A
        // 51-character title shows as empty, while a 50-character one is kept.
        if (TextUtils.isEmpty(title) || title.contains("://") || title.length() > CommonWebChromeClient.TITLE_MAX_LENGTH) {
            title = "";
        }

        titleTextView.setText(title);
    }

}
