/*
 * Shows one or more promotion pages for a single screen location in a dialog, either as live
 * WebViews or as a scrolling list of locally stored images described by cached HTML. The
 * constructor filters and orders the candidate entries, onCreate builds a view for each one, and
 * open() checks that something can be shown before calling show(). Each close() either advances
 * currentrlOrder to the next entry or, after the last one, cancels the dialog and fires onClosed
 * once. Special link markers in page URLs or image hrefs are turned into game launches, external
 * intents, reloads, reward callbacks or click and attribution logs.
 */
package com.zalvovan.uiview.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.AttributionNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.Promotion;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog holding an ordered list of promotion entries (showUrls) and the views built for them
 * (views, same indexes); currentUrl is always the entry on screen. Entries are shown from the end
 * of showUrls toward index 0, and the fields below carry state shared by the WebView client, the
 * image click listeners and close().
 */
public class PromotionDialog extends ZalvovanDialog {
    private final static String TAG = PromotionDialog.class.getName();

    private View mainView;
    private Activity activity;
    private Context context;
    private UIView.UIViewListener uiViewListener;
    private String gameUrl;

    /**
     * Screen location this dialog serves; only entries whose webViewLoc equals it are kept, and it
     * is passed to the close and click logs.
     */
    private int webViewLocation = 0;			// 웹뷰 위치
    /**
     * Number of entries already closed; the entry on screen is showUrls.size() - 1 -
     * currentrlOrder, so with three entries the values 0, 1, 2 show indexes 2, 1, 0.
     */
    private int currentrlOrder = 0;				// 현재 보여주는 윈도우 우선순위(대용용도)
    private String playerID;

    private View errorView;
    private View bottomView;
    private FrameLayout webViewFrameLayout;
    private View[] views;
    /**
     * Entries kept by the constructor, sorted by descending priority; removing or reordering them
     * after onCreate desynchronises them from views.
     */
    private ArrayList<JSONObject> showUrls = new ArrayList<JSONObject>();			// 디스플레이에 필요한 위치에 따른 데이터들
    /**
     * Replaced by the last entry in onCreate and by showNextWebView; every log, link and close
     * helper reads its keys.
     */
    private JSONObject currentUrl = new JSONObject();			// 현재 웹뷰 state가 가져야하는 데이터(urls 중 지금 오픈 상태의 url 정보)
    /**
     * Bitmaps decoded for the current image list, parallel to currentImageView by index;
     * clearImageViewData recycles them, so they must not be reused after close().
     */
    private ArrayList<Bitmap> currentBitmap = new ArrayList<Bitmap>();		// 이미지뷰 비트맵 데이터들
    private ArrayList<ImageView> currentImageView = new ArrayList<ImageView>();	// 이미지뷰 정보
    /**
     * URLs whose page finished after an error; moveWebViewFirst reloads a WebView whose URL is
     * listed here when it is shown again.
     */
    private List<String> errorUrls = new ArrayList<String>();		// 웹뷰때문에 로드가 실패한 url들만 모아놓음

    private CheckBox checkBox;
    private TextView doNotShowTodayTextView;
    private Button closeWebViewButton;

    private LinearLayout loadingLayout;

    private WebView linkWebView;
    private FrameLayout linkWebViewFrameLayout;

    /**
     * Margins are 5% of the display size and stay 0 in full-screen mode; resizeImageView subtracts
     * twice the width margin from the display width.
     */
    private int widthMargin = 0;
    private int heightMargin = 0;
    private boolean isFullScreen = true;
    /**
     * Set by onReceivedError, cleared by shouldOverrideUrlLoading and close(), and read by
     * onPageFinished to choose between the error view and the page.
     */
    private boolean isError = false;				// 에러시 에러페이지를 보여주기위한 플래그
    /**
     * Becomes true after the final close so onClosed and the close log are not sent again when
     * close() is called once more.
     */
    private boolean closeCallbackFlag = false;		// close콜백을 한번만 호출하기 위한 플래그
    private LinearLayout imageViewLayout;			// 이미지 리스트 담는 컨테이너
    private ScrollView imageViewScrollView;			// 이미지리스트 스크롤처리를 위한 스크롤뷰
    /**
     * Written by checkHeapSize and read right after it as BitmapFactory.Options.inSampleSize, so
     * the two calls must stay adjacent.
     */
    private int bitmapSamplingValue = 1;			// 비트맵 사이즈조절

    /**
     * Matches "http", or "https" when an s follows, at the first place either appears;
     * checkValidProtocol uses it to repair a missing colon.
     */
    private Pattern protocolPattern = Pattern.compile("https{0,1}");
    /**
     * Allows the error view only for WebView content; onCreate, moveWebViewFirst and the image
     * link handlers set it.
     */
    private boolean isErrorViewEnable = false;		// 에러페이지 오픈 허용 플래그

    private int displayWidth = 0;					// 화면의 width사이즈
    private int displayHeight = 0;					// 화면의 height사이즈

    /**
     *
     * @param activity			activity
     * @param location			웹뷰 위치
     * @param theme				테마 리소스 아이디
     * @param urls				프로모션 데이터
     * @param gameUrl			게임 url(게임치기관련)
     * @param playerID			사용자 ID
     * @param uiViewListener	콜백 리스너
     */
    public PromotionDialog(Activity activity, int location, int theme, ArrayList<JSONObject> urls, String gameUrl, String playerID, UIView.UIViewListener uiViewListener) {
        // The application context is kept for file and cookie access, while activity is still
        // needed for resources, views and starting intents.
        super(activity, theme);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.uiViewListener = uiViewListener;
        this.gameUrl = gameUrl;

        this.webViewLocation = location;
        this.showUrls.clear();
        this.playerID = playerID;

        // An entry is kept only if it was not dismissed today, belongs to this location, and, when
        // it is an image entry ("webViewTypeCd" "0") with cached HTML, every referenced image file
        // exists.
        for (JSONObject jObj : urls) {
            boolean canShowImage = true;
            // The stored date is written by processDoNotShowToday when the user ticks the
            // checkbox; if it equals today's yyyyMMdd string, for example "20240105" against
            // "20240105", the entry is skipped for the day.
            String dateString = PromotionDataManager.loadTransactions(context, jObj.optString("fileUrl"));
            String todayStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

            if (false == dateString.equals(todayStr)) {
                if (location == jObj.optInt("webViewLoc", 0)) {
                    // The cache file name is the last path segment of fileUrl; empty data means
                    // nothing is cached for it and it is treated as a remote page.
                    String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(jObj));
                    if (false == TextUtils.isEmpty(fileData)) {
                        if (true == jObj.optString("webViewTypeCd").equals("0")) {
                            canShowImage = checkImageViewData(fileData);
                        }

                        // When an image is missing, both the cached HTML and its temp copy are
                        // deleted so the entry no longer looks cached, and the entry is dropped.
                        if (false == canShowImage) {
                            File htmlFile = new File(context.getFilesDir(), getFileNameFromUrl(jObj));
                            htmlFile.delete();

                            File tempFile = new File(context.getFilesDir(), getTempFileNameFromUrl(jObj));
                            tempFile.delete();
                        }
                    }

                    if (true == canShowImage) {
                        this.showUrls.add(jObj);
                    }
                }
            }
        }

		// priorityCompare sorts by descending priority, so priorities 1, 3, 2 become 3, 2, 1 and
		// the priority 1 entry, at the end, is shown first.
		Collections.sort(this.showUrls, new priorityCompare());

        // 기기에 맞지 않는 이미지 url 삭제
        if (urls.size() != 0) {
            // A second pass over the unfiltered urls removes every image entry whose images cannot
            // be decoded within the heap budget; an image entry with no cached data also fails
            // this check and is removed.
            List<JSONObject> tempUrl = new ArrayList<JSONObject>();

            for (int i = 0; i < urls.size(); i++) {
                if (true == urls.get(i).optString("webViewTypeCd").equals("0")) {
                    if (false == getFirstHeapSizeCheckResult(PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(urls.get(i))))) {
                        tempUrl.add(urls.get(i));
                    }
                }
            }

            // Removal goes by object identity, so entries already excluded by the first pass are
            // simply not found.
            for (int i = 0; i < tempUrl.size(); i++) {
                this.showUrls.remove(tempUrl.get(i));
            }
        }
    }

    /**
     * Used only when not full screen: it replaces every window flag with FLAG_DIM_BEHIND at 70%
     * dim, then adds hardware acceleration again.
     */
    @SuppressLint("InlinedApi")
    private void setSubScreenWindowParams() {
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.7f;
        window.setAttributes(p);

        // Hardware acceleration
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * Opens a URL through an ACTION_VIEW intent, adding referral data when the current entry
     * carries a non-zero adKey; any failure, such as no app able to handle the URI, is printed and
     * ignored.
     */
    private void startActivityFromUrl(String url) {
        try {
            int adKey = getAdKey();

            if (adKey != 0) {
                url = ReferralReceiver.makeReferralUrl(url, adKey);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An entry with priority 0 counts as a cross promotion and triggers sendAppClick on clicks; a
     * missing priority reads as -1 here, not 0.
     */
    private boolean isCrossPromotionView() {
        if (currentUrl == null) {
            return false;
        }

        return currentUrl.optInt("priority", -1) == 0;
    }

    /**
     * Returns the current entry's adKey, or 0 when it is missing or there is no current entry; 0
     * means no referral data and no impression log.
     */
    private int getAdKey() {
        Log.v(TAG, "getAdKey.");

        if (currentUrl == null) {
            Log.v(TAG, "getAdKey. currentUrl is null.");
            return 0;
        }

        int adKey = currentUrl.optInt("adKey", 0);
        Log.v(TAG, "adKey : " + adKey);

        return adKey;
    }

    /**
     * Returns null both when there is no current entry and when the key is absent, since optString
     * is given a null fallback.
     */
    private String getTargetGameCode() {
        Log.v(TAG, "getTargetGameCode.");

        if (currentUrl == null) {
            Log.v(TAG, "getTargetGameCode. currentUrl is null.");
            return null;
        }

        String targetGameCode = currentUrl.optString("targetGameCode", null);
        Log.v(TAG, "targetGameCode : " + targetGameCode);

        return targetGameCode;
    }

    /**
     * Sends an attribution click once the advertising id lookup calls back; the data is assembled
     * inside the callback, so getAdKey and getTargetGameCode read whatever entry is current at
     * that moment.
     */
    private void sendAppClick() {
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                SessionImpl session = SessionImpl.getInstance();

                AttributionNetwork.AttributionData data = new AttributionNetwork.AttributionData();
                data.adKey = getAdKey();
                data.deviceKey = Utils.getAndroidID(context);
                data.gameCode = getTargetGameCode();
                data.platformAdId = Utils.getAdvertisingId(context, null);
                data.channelUserId = session.getPlayerID();

                HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        Log.d(TAG, "appClick onReceived result : " + result + ", response : " + response);
                    }
                };

                // The attribution endpoint comes from the session's URL table under
                // "attributionUrl"; the response is only logged.
                String attributionUrl = session.getUrl("attributionUrl");

                AttributionNetwork.appClick(context, attributionUrl, data, listener);
            }
        });
    }

    // 웹뷰, 이미지뷰 생성
    @SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the base setup, the last entry of showUrls becomes currentUrl; it requires at
        // least one entry, which open() checks before calling show().
        super.onCreate(savedInstanceState);

        // 웹뷰에 뿌려주는 데이터 중 가장 우선순위가 낮은 녀석부터 로드가 되어야하므로...
        currentUrl = showUrls.get(showUrls.size() - 1);

        // Hardware acceleration
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        if (false == isFullScreen) {
            setSubScreenWindowParams();
        }

        // Layout and ids are looked up by name through Utils.getResourceId, so renaming them in
        // the layout XML breaks this lookup at run time.
        this.setContentView(Utils.getResourceId(activity, "layout", "nm_promotion_view"));
        this.mainView = findViewById(Utils.getResourceId(activity, "id", "nm_promotion_layout"));
        this.bottomView = findViewById(Utils.getResourceId(activity, "id", "nm_promotion_bottom_layout"));

        FrameLayout.LayoutParams mainViewLp = (FrameLayout.LayoutParams) this.mainView.getLayoutParams();

        // The display size is read again here; getFirstHeapSizeCheckResult also sets it and
        // getImageViewData divides by it, so it must not be zero.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.displayWidth = display.getWidth();
        this.displayHeight = display.getHeight();

        if (false == this.isFullScreen) {
            // For a 1080 by 1920 display this gives margins of 54 and 96 pixels.
            this.widthMargin = (int) (this.displayWidth * 0.05);
            this.heightMargin = (int) (this.displayHeight * 0.05);

            mainViewLp.setMargins(this.widthMargin, this.heightMargin, this.widthMargin, this.heightMargin);
        }

        this.mainView.setLayoutParams(mainViewLp);

        this.imageViewLayout = (LinearLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_imageview_layout"));
        this.imageViewScrollView = (ScrollView) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_scrollview"));

        this.loadingLayout = (LinearLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_loading"));

        // Clicking the checkbox toggles it before this listener runs, so close() sees it checked
        // and processDoNotShowToday stores today's date for the entry.
        this.checkBox = (CheckBox) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_checkbox"));
        this.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        this.doNotShowTodayTextView = (TextView) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_textview"));

        // In full-screen portrait the "do not show today" label is set to 15sp.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (true == this.isFullScreen && Configuration.ORIENTATION_PORTRAIT == orientation) {
            this.doNotShowTodayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        this.closeWebViewButton = (Button) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_closebutton"));

        this.closeWebViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // 오늘 하루 보지 않기 비활성화 처리
        if (currentUrl.optString("todayEnableFlag", "Y").equals("N")) {
            // Entries with todayEnableFlag "N" hide the bottom bar (checkbox and label) but keep
            // its space, because INVISIBLE is used rather than GONE.
            bottomView.setVisibility(View.INVISIBLE);
        }

        // 에러페이지 불러오기.
        this.errorView = (View) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_error_layout"));

        // One client is shared by the link WebView and every entry WebView, so each branch acts on
        // the entry at webviewOrder, not necessarily on the view that fired.
        final WebViewClient wvc = new WebViewClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading " + url);
                // A new navigation starts with no error; onReceivedError sets the flag again if
                // this load fails.
                isError = false;

                if (isCrossPromotionView()) {
                    sendAppClick();
                }

                // Index in views of the entry on screen, for example 3 entries and currentrlOrder
                // 1 give index 1.
                int webviewOrder = showUrls.size() - 1 - currentrlOrder;

                // 보상형 타입
                if (true == url.startsWith("http://receiveRewardOk") || true == url.startsWith("http://receiverewardok")) {
                    if (uiViewListener != null) {
                        uiViewListener.onRewarded();
                    }

                    // action 파라미터 이후의 url로 웹뷰 리로드
                    int index = url.indexOf("action=");

                    if (index > -1) {
                        String reloadUrl = url.substring(index + "action=".length());
                        Log.v(TAG, "reload url : " + reloadUrl);

                        view.loadUrl(reloadUrl);
                    }

                    // Returning true stops the WebView from loading the marker URL itself; every
                    // marker branch below does the same.
                    return true;
                }
                // 게임실행
                else if (true == url.toLowerCase().contains("http://[run]".toLowerCase())) {
                    // Markers are matched case-insensitively anywhere in the URL, but the target
                    // is taken after the marker's length, which assumes the URL starts with the
                    // marker.
                    Log.d(TAG, "RUN WINDOW");

                    sendClickLog();

                    String goToUrl = url.substring("http://[run]".length());

                    // The dialog helper decides whether to run or install the game using gameUrl
                    // and the target; its callback closes this entry.
                    DialogUtility.showRunorInstallGame(activity, gameUrl, goToUrl, getAdKey(), new Runnable() {

                        @Override
                        public void run() {
                            close();
                        }
                    });

                    return true;
                }
                // 새창
                else if (true == url.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                    Log.d(TAG, "NEW WINDOW");

                    sendClickLog();

                    String goToUrl = url.substring("http://[blankLink]".length());
                    goToUrl = checkValidProtocol(goToUrl);

                    startActivityFromUrl(goToUrl);

                    return true;
                }
                // userid파라미터
                else if (true == url.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
                    Log.d(TAG, "USERID WINDOW");

                    sendClickLog();

                    String goToUrl = null;
                    String userUrl = url.substring("http://[userIdLink]".length());
                    userUrl = checkValidProtocol(userUrl);

                    if (true == userUrl.contains("?")) {
                        goToUrl = userUrl + "&userId=" + playerID;
                    } else {
                        goToUrl = userUrl + "?userId=" + playerID;
                    }

                    // views holds null for image entries, so the current slot is checked before
                    // loading into it.
                    if (views[webviewOrder] != null) {
                        ((WebView) views[webviewOrder]).loadUrl(goToUrl);
                    }

                    return true;
                }
                // 현재 윈도우
                else if (true == url.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
                    Log.d(TAG, "CURRENT WINDOW");

                    sendClickLog();

                    String goToUrl = url.substring("http://[selfLink]".length());
                    goToUrl = checkValidProtocol(goToUrl);

                    if (views[webviewOrder] != null) {
                        if (views[webviewOrder] instanceof WebView) {
                            ((WebView) views[webviewOrder]).loadUrl(goToUrl);
                        }
                    }

                    return true;
                }
                else if (true == url.contains("couponInput") || true == url.contains("couponinput")) {
                    // The clipboard text is passed to the page's inputApply function;
                    // JSONObject.quote wraps it in quotes and escapes it so it forms a JavaScript
                    // string literal.
                    String clipData = Utils.getClipData(activity);
                    Log.v("clipData", clipData);

                    if (false == TextUtils.isEmpty(clipData)) {
                        // 클립보드 내용은 자바스크립트 문자열로 이스케이프해서 전달
                        view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
                    } else {
                        Log.w(TAG, "clipData is null or empty");
                    }

                    return true;
                }

                // Any navigation away from the entry's own URL (compared ignoring case) counts as
                // a click, including the market links handled just below.
                if (false == currentUrl.optString("fileUrl", "").equalsIgnoreCase(url)) {
                    Log.d(TAG, "DEFAULT WINDOW");

                    sendClickLog();
                }

                // Store links are handed to an external app instead of loading inside the WebView.
                if (true == url.contains("market://details?id=")) {
                    startActivityFromUrl(url);

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            // On a load error the spinner is hidden and the main view shown, so the error is not
            // covered; onPageFinished then decides what to display.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError " + failingUrl);
                if (loadingLayout.getVisibility() != View.GONE) {
                    loadingLayout.setVisibility(View.GONE);
                }

                if (mainView.getVisibility() != View.VISIBLE) {
                    mainView.setVisibility(View.VISIBLE);
                }

                isError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished " + url);
                if (loadingLayout.getVisibility() != View.GONE) {
                    loadingLayout.setVisibility(View.GONE);
                }

                // A failed page is hidden, replaced by the error view when allowed, and its URL
                // remembered for a retry in moveWebViewFirst.
                if (true == isError) {
                    Log.v(TAG, "isErrorViewEnable " + isErrorViewEnable);
                    if (true == isErrorViewEnable) {
                        if (errorView.getVisibility() != View.VISIBLE) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    errorUrls.add(url);
                } else {
                    // On success the main view and the page are made visible and the error view is
                    // removed from the layout.
                    if (mainView.getVisibility() == View.INVISIBLE) {
                        mainView.setVisibility(View.VISIBLE);
                    }

                    if (view.getVisibility() == View.INVISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (errorView.getVisibility() != View.GONE) {
                        errorView.setVisibility(View.GONE);
                    }
                }

                super.onPageFinished(view, url);
            }

        };

        // link webview
        this.linkWebViewFrameLayout = (FrameLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_link_webview_framelayout"));

        // A separate WebView shown over the image list for links tapped on images; close() blanks
        // and hides it.
        this.linkWebView = new WebView(activity);
        // FILL_PARENT is the older name of MATCH_PARENT; the height wraps the page content.
        ViewGroup.LayoutParams webViewVp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.linkWebView.setLayoutParams(webViewVp);
        this.linkWebView.getSettings().setJavaScriptEnabled(true);
        this.linkWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.linkWebView.setWebViewClient(wvc);

        this.linkWebViewFrameLayout.addView(this.linkWebView);

        // 여기서 쿠키 set해주고
        this.webViewFrameLayout = (FrameLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_framelayout"));

        // Before API 11 the session's promotion cookies are set for every entry URL up front;
        // entries without a fileUrl are skipped.
        if (Build.VERSION.SDK_INT < 11) {
            for (int i = 0; i < this.showUrls.size(); i++) {
                JSONObject data = showUrls.get(i);

                String url = data.optString("fileUrl", "");
                if (TextUtils.isEmpty(url)) {
                    continue;
                }

                Map<String, String> cookies = SessionImpl.getInstance().getCookieForPromotionView();

                CookieHelper.setCookies(activity.getApplicationContext(), url, cookies);
            }
        }

        // views has one slot per entry; only remote pages get a WebView, image entries keep null.
        this.views = new View[showUrls.size()];

        // Shows the WebView frame only when the current entry has no cached file data.
        setMainViewLayoutParams();

        for (int i = 0; i < this.showUrls.size(); i++) {
            JSONObject data = showUrls.get(i);
            String filePath = PromotionDataManager.getFileData(activity, getFileNameFromUrl(data));
            String type = data.optString("webViewTypeCd");

            // An entry gets a WebView only when nothing is cached for it and it is not an image
            // entry.
            if (true == TextUtils.isEmpty(filePath) && false == type.equals("0")) {
                this.views[i] = new WebView(activity);
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.views[i].setLayoutParams(params);
                ((WebView) this.views[i]).getSettings().setJavaScriptEnabled(true);
                ((WebView) this.views[i]).setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                ((WebView) this.views[i]).setWebViewClient(wvc);

                this.webViewFrameLayout.addView(this.views[i]);

                String url = data.optString("fileUrl");

                SessionImpl session = SessionImpl.getInstance();
                // Device info from the session plus the game token under "NMGameToken" are stored
                // as cookies on the page's domain before the load, so the first request already
                // carries them.
                Map<String, String> deviceInfo = session.getZalvovanSDeviceInfo();
                deviceInfo.put("NMGameToken", session.getGameToken());

                Context context = ActivityManager.getInstance().getApplicationContext();

                // getDomain can return null for a URL without "://"; the result is passed to
                // CookieHelper unchanged.
                String domain = getDomain(url);
                Log.v(TAG, "set cookie " + domain);

                CookieHelper.setCookies(context, domain, deviceInfo);

                // 여기서 로드
                ((WebView) this.views[i]).loadUrl(url);
                Log.v(TAG, "i " + i);
                Log.v(TAG, "(showUrls.size() -1) " + (showUrls.size() - 1));
                Log.v(TAG, "url " + url);
                // Only the last entry, the one shown first, starts visible; the others load in the
                // background and are hidden with GONE.
                if (i == showUrls.size() - 1) {
                    Log.v(TAG, "VISIBLE");
                    ((WebView) this.views[i]).setVisibility(View.VISIBLE);
                } else {
                    Log.v(TAG, "GONE");
                    ((WebView) this.views[i]).setVisibility(View.GONE);
                }

                // The image list is hidden as soon as any WebView entry exists; the block below
                // shows it again if the first entry shown is an image entry.
                if (imageViewScrollView.getVisibility() != View.GONE) {
                    imageViewScrollView.setVisibility(View.GONE);
                }
            }
        }

        // The first entry shown is the last one; if it is an image entry the error view is
        // disallowed and the image list is built from its cached HTML.
        int lastIndex = showUrls.size() - 1;
        JSONObject lastData = showUrls.get(lastIndex);

        if (true == lastData.optString("webViewTypeCd").equals("0")) {
            this.isErrorViewEnable = false;

            String imgData = PromotionDataManager.getFileData(activity, getFileNameFromUrl(lastData));

            if (imageViewScrollView.getVisibility() != View.VISIBLE) {
                imageViewScrollView.setVisibility(View.VISIBLE);
            }

            // 이미지리스트 추가.
            getImageViewData(imgData, imageViewLayout);
        } else {
            this.isErrorViewEnable = true;
        }

        // The loading indicator is hidden here without waiting for page loads; the WebView client
        // hides it again on finish or error.
        if (loadingLayout.getVisibility() != View.GONE) {
            loadingLayout.setVisibility(View.GONE);
        }

        if (mainView.getVisibility() != View.VISIBLE) {
            mainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 쿠키처리에 필요한 도메인 정보를 획득하기위한 메소드
     * @param urlString
     * @return 도메인
     */
    protected String getDomain(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }

        int slashIndex = urlString.indexOf("://");
        if (-1 == slashIndex) {
            return null;
        }

        urlString = urlString.substring(slashIndex + "://".length());

        slashIndex = urlString.indexOf("/");

        // With no path slash, the host ends at the query mark if there is one, otherwise at the
        // end of the string.
        if (-1 == slashIndex) {
            int queryIndex = urlString.indexOf("?");
            if (-1 == queryIndex) {
                return urlString;
            } else {
                return urlString.substring(0, queryIndex);
            }
        }

        return urlString.substring(0 , slashIndex);
    }

    /**
     * 프로토콜 오류 수정.
     * @param url url
     * @return 정상처리된 url데이터
     */
    private String checkValidProtocol(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return url;
        }

        String protocol = null;
        Matcher m = protocolPattern.matcher(url);
        if (m.find())
        {
            protocol = m.group();
        }

        if (TextUtils.isEmpty(protocol))
        {
            return url;
        }

        // Because the pattern is greedy, protocol is "https" whenever the first match is followed
        // by an s, so only one branch applies.
        if (protocol.equals("http"))
        {
            if (false == url.startsWith("http:"))
            {
                url = url.replaceFirst("http", "http:");
            }
        }
        else if (protocol.equals("https"))
        {
            if (false == url.startsWith("https:"))
            {
                url = url.replaceFirst("https", "https:");
            }
        }

        return url;
    }

    /**
     * 노출될 URL중 제대로 로드되지 않는 경우가 있는지 검사
     * @return true - 정상로드가능, false - 비정상로드(팝업닫기)
     */
    private boolean checkShowUrls() {
        // Decides whether open() may show the dialog: a lone image entry needs cached HTML,
        // present images and enough heap, while with several entries one usable entry is enough.
        boolean canShowWebView = false;
        // 전달할 이미지 데이터도 없다면 팝업이 있을필요가 없음.
        if (1 == showUrls.size()) {
            JSONObject jObj = showUrls.get(showUrls.size() - 1);

            if (true == jObj.optString("webViewTypeCd", "").equals("0")) {
                String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(jObj));

                if (true == TextUtils.isEmpty(fileData)) {
                    Log.v(TAG, "fileData is null");
                    return false;
                } else if (false == checkImageViewData(fileData)) {
                    Log.v(TAG, "imageViewData is null");
                    return false;
                } else if (false == checkImageHeapData(fileData)) {
                    Log.v(TAG, "heapSize is overflow");
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            // With several entries the first WebView entry, or image entry whose cached HTML has
            // all its images, allows showing; heap is not checked on this path.
            Iterator<JSONObject> iter = showUrls.iterator();
            while (iter.hasNext()) {
                JSONObject jObj = iter.next();

                if (true == jObj.optString("webViewTypeCd", "").equals("0")) {
                    String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(jObj));

                    if (false == TextUtils.isEmpty(fileData) && true == checkImageViewData(fileData)) {
                        canShowWebView = true;
                        break;
                    }
                } else {
                    canShowWebView = true;
                    break;
                }
            }
        }

        if (false == canShowWebView)
        {
            Log.v(TAG, "fileData is null or imageViewData is null");
        }

        return canShowWebView;
    }

    /**
     *
     * Attribution Open(impression) 로그 전송
     */
    private void sendAttributionOpenLog() {
        // Sends an impression only for cross promotion entries, meaning a non-zero adKey and a
        // non-empty targetGameCode; it runs on open and each time showNextWebView moves on.
        Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + currentUrl);

        if (activity == null) {
            Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
            return;
        }

        int adKey = getAdKey();

        if (adKey == 0) {
            Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
            return;
        }

        String targetGameCode = getTargetGameCode();

        if (TextUtils.isEmpty(targetGameCode)) {
            Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
            return;
        }

        ZalvovanLog.impression(activity.getApplicationContext(), adKey, targetGameCode, playerID);
        Log.v(TAG, "sendAttributionOpenLog sent.");
    }

    // open/close handling
    public String open() {
        // Returns a status message and reports the outcome through uiViewListener; onOpened is
        // sent before show(), which triggers onCreate on first display.
        Log.v(TAG, "open. showUrls size : " + showUrls.size());

        // With no entries, or none passing checkShowUrls, the dialog is not shown and onFailed is
        // called.
        if (showUrls.size() > 0) {
            if (false == checkShowUrls()) {
                String message = "There is no data to show WebView";

                Log.d(TAG, "WebViewPopup failed");
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }

                return message;
            }

            Log.d(TAG, "WebViewPopup opened");
            if (uiViewListener != null) {
                uiViewListener.onOpened();
            }

            show();

            // The popup view log is sent once per entry shown: here for the first one, and in
            // close() for each following one.
            ZalvovanLog.showPopupView();

            sendAttributionOpenLog();

            return "WebView has been opened successfully";
        } else {
            Log.v(TAG, "open. showUrls size is 0");

            String message = "There is no data to show WebView";

            Log.d(TAG, "WebViewPopup failed");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }

            return message;
        }
    }

    /**
     * Recycles every bitmap of the current image list and forgets both lists; an ImageView still
     * showing one of them must not be drawn again.
     */
    private void clearImageViewData() {
        for (Bitmap b : currentBitmap) {
            b.recycle();
        }

        currentBitmap.clear();
        currentImageView.clear();
    }

    /**
     * Closes the entry on screen. Returns false when another entry follows and is now shown, true
     * when the dialog itself was cancelled, including repeated calls after that.
     */
    public boolean close() {
        isError = false;

        // An open image link page is blanked and hidden first so the next entry does not appear
        // under it.
        if (linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
            linkWebView.loadUrl("about:blank");
            linkWebViewFrameLayout.setVisibility(View.GONE);
            linkWebView.setVisibility(View.GONE);
        }

        // The image list scrolls back to the top and its bitmaps are released before the next
        // entry is built.
        this.imageViewScrollView.smoothScrollTo(0, 0);

        clearImageViewData();

        int webviewOrder = showUrls.size() - 1 - currentrlOrder;

        // Any entry before the last gets the full close path: save "do not show today", log the
        // close, log the next popup view, then advance.
        if (currentrlOrder < showUrls.size() - 1) {
            // views holds null for image entries, so only a WebView is blanked.
            if (views[webviewOrder] != null) {
                ((WebView) views[webviewOrder]).loadUrl("about:blank");
            }

            processDoNotShowToday();

            sendWebViewCloseLog();

            ZalvovanLog.showPopupView();

            showNextWebView();
            return false;
        } else {
            // After the final close the flag set below makes further calls return true without
            // repeating callbacks or logs.
            if (true == closeCallbackFlag) {
                return true;
            }

            if (views[webviewOrder] != null) {
                ((WebView) views[webviewOrder]).loadUrl("about:blank");
            }

            processDoNotShowToday();

            // The final entry stores its checkbox state first, because cancel() ends the dialog.
            cancel();

            // The close log carries the entry's seq and, when present, csId, hId and sId from
            // segmentInfo; absent values are sent as 0 and -1.
            int creativeSetId = currentUrl.optInt("seq", 0);
            JSONObject segmentObj = currentUrl.optJSONObject("segmentInfo");

            int cs_id = -1;
            long h_id = -1;
            long s_id = -1;

            if (null != segmentObj) {
                cs_id = segmentObj.optInt("csId", -1);
                h_id = segmentObj.optLong("hId", -1);
                s_id = segmentObj.optLong("sId", -1);
            }

            // iamlog popupview web close send
            ZalvovanLog.closePopupView(webViewLocation, creativeSetId, cs_id, h_id, s_id);

            Log.d(TAG, "WebViewPopup closed");
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }

            closeCallbackFlag = true;

            // Clears the promotion singleton's in-progress flag after the last entry.
            Promotion.getInstance().setIsCalledPromotion(false);

            return true;
        }
    }

    // handling WebView
    private void sendWebViewCloseLog() {
        // Sends the same close log as the final close() path for an intermediate entry, reading
        // the entry still in currentUrl before showNextWebView replaces it.
        int creativeSetId = currentUrl.optInt("seq", 0);
        JSONObject segmentObj = currentUrl.optJSONObject("segmentInfo");
        int cs_id = -1;
        long h_id = -1;
        long s_id = -1;

        if (null != segmentObj) {
            cs_id = segmentObj.optInt("csId", -1);
            h_id = segmentObj.optLong("hId", -1);
            s_id = segmentObj.optLong("sId", -1);
        }

        // iamlog popupview web close send
        ZalvovanLog.closePopupView(webViewLocation, creativeSetId, cs_id, h_id, s_id);
    }

    /**
     * 최신순으로 노출되야하는 프로모션을 위해 LIFO순으로 웹뷰 뷰 노출.
     * 이미지의 경우 별도의 스크롤뷰에서 노출.
     */
    private void moveWebViewFirst() {
        // Switches the display to the new currentUrl; index is the slot just closed (size -
        // currentrlOrder) and index - 1 the new one, for example 3 entries and currentrlOrder 1
        // give index 2 and slot 1.
        setMainViewLayoutParams();

        String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentUrl));
        int index = showUrls.size() - currentrlOrder;

        Log.v(TAG, "index " + index);

        // No cached data means a WebView entry; an image entry without data closes at once.
        if (TextUtils.isEmpty(fileData)) {
            this.isErrorViewEnable = true;

            if (currentUrl.optString("webViewTypeCd").equals("0")) {
                close();
            } else {
                if (imageViewScrollView.getVisibility() != View.GONE) {
                    imageViewScrollView.setVisibility(View.GONE);
                }

                if (this.views[index] != null) {
                    this.views[index].setVisibility(View.GONE);
                }

                if (this.views[index - 1] != null) {
                    this.views[index - 1].setVisibility(View.VISIBLE);
                }

                // A page that failed earlier is loaded again now that it is on screen, so its
                // error state is rebuilt.
                String errorUrl = currentUrl.optString("fileUrl", "");
                if (true == errorUrls.contains(errorUrl)) {
                    if (this.views[index - 1] != null) {
                        ((WebView) views[index - 1]).setVisibility(View.VISIBLE);
                        ((WebView) views[index - 1]).loadUrl(errorUrl);
                    }
                }
            }
        } else {
            // Cached data means an image entry: the previous WebView is hidden and the image list
            // rebuilt from the cached HTML.
            this.isErrorViewEnable = false;

            if (currentUrl.optString("webViewTypeCd").equals("0")) {
                if (this.views[index] != null) {
                    this.views[index].setVisibility(View.GONE);
                }

                if (imageViewScrollView.getVisibility() != View.VISIBLE) {
                    imageViewScrollView.setVisibility(View.VISIBLE);
                }

                // 이미지리스트 추가.
                getImageViewData(fileData, imageViewLayout);
            }
        }
    }

    /**
     * Shows the WebView frame when the current entry has no cached data and hides it otherwise; it
     * returns early until onCreate has set the views.
     */
    private void setMainViewLayoutParams() {
        if (activity == null) {
            return;
        }

        if (currentUrl == null) {
            return;
        }

        if (mainView == null) {
            return;
        }

        if (webViewFrameLayout == null) {
            return;
        }

        // 현재 값의 파일 데이터가 없으면 웹뷰 영역을 보여준다.
        String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentUrl));

        if (TextUtils.isEmpty(fileData)) {
            webViewFrameLayout.setVisibility(View.VISIBLE);
        } else {
            webViewFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds each image's size for the current display width, pairing currentImageView and
     * currentBitmap by index.
     */
    private void resizeImageView() {
        setMainViewLayoutParams();

        if (currentBitmap == null) {
            return;
        }

        if (currentImageView == null) {
            return;
        }

        for (int i = 0; i < currentImageView.size(); i++) {
            ImageView imgView = currentImageView.get(i);
            if (imgView != null) {
                Bitmap bm = currentBitmap.get(i);

                if (bm != null) {
                    // Width is the display width minus both margins, and height keeps the aspect
                    // ratio with integer math; a 540 by 960 bitmap on a 1080 wide full-screen
                    // display gets 1080 by 1920.
                    int w = activity.getWindowManager().getDefaultDisplay().getWidth() - widthMargin * 2;
                    int h = bm.getHeight() * w/bm.getWidth();
                    imgView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                    imgView.setImageBitmap(bm);
                }
            }
        }
    }

    /**
     * Advances to the next entry toward index 0, logs its impression, moves the views and resets
     * the bottom bar for it.
     */
    private void showNextWebView() {
        this.currentrlOrder++;
        Log.d(TAG, "WebViewPopup " + currentrlOrder +"'s popUp closed");
        currentUrl = showUrls.get(showUrls.size() - 1 - currentrlOrder);
        sendAttributionOpenLog();
        moveWebViewFirst();

        // The guard after moveWebViewFirst only skips the checkbox reset; the index was already
        // used above.
        if (showUrls.size() - currentrlOrder - 1 < 0) {
            return;
        } else {
            // The checkbox is cleared so the next entry is not saved as "do not show today" by
            // accident.
            checkBox.setChecked(false);

            // 오늘 하루 보지 않기 비활성화 처리
            if (currentUrl.optString("todayEnableFlag").equals("N")) {
                bottomView.setVisibility(View.INVISIBLE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When the checkbox is ticked, stores today's date for the current fileUrl; the constructor
     * then skips that entry until the date changes.
     */
    private void processDoNotShowToday() {
        if (true == checkBox.isChecked()) {
            // user clicked the data
            String dateString = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            JSONObject jObj = new JSONObject();

            try {
                jObj.put("date", dateString);
                jObj.put("noticeUrl", currentUrl.optString("fileUrl", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.v(TAG, "User clicked checkbox. save info.\n" + jObj);
            PromotionDataManager.saveTransaction(activity.getApplicationContext(), jObj);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press counts as closing the current entry, so with several entries it advances
        // instead of leaving.
        close();
    }

    // file 가져오기 위한 처리
    // JSONObject dataObject's key - fileUrl
    public String getFileNameFromUrl(JSONObject dataObject) {
        String urlSrc = dataObject.optString("fileUrl", "");
        String[] tokens = urlSrc.split("/");

        return tokens[tokens.length - 1];
    }

    private String getTempFileNameFromUrl(JSONObject dataObject) {
        String urlSrc = dataObject.optString("fileUrl", "");
        String[] tokens = urlSrc.split("/");

        // Same segment with "temp" appended, so "a.html" gives "a.htmltemp".
        return tokens[tokens.length - 1] + "temp";
    }

    // 다운로드 확인용
    // img src 파일이 전부 존재하는지 확인함
    private boolean checkImageViewData(String data) {
        // Returns true when the HTML has no images or every referenced image file exists locally
        // under its last path segment, and false at the first missing one.
        List<String> imgSrcList = new ArrayList<String>();
        List<String> linkSrcList = new ArrayList<String>();

        // The lookbehind only matches the exact text <img src=" followed by a double-quoted value;
        // other attribute orders or single quotes are not found.
        Matcher imgSrcMatcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);
        while (imgSrcMatcher.find()) {
            imgSrcList.add(imgSrcMatcher.group());
        }

        Matcher linkSrcMatcher = Pattern.compile("(?<=<a href=\")[^\"]*").matcher(data);
        while (linkSrcMatcher.find()) {
            linkSrcList.add(linkSrcMatcher.group());
        }

        if (0 == imgSrcList.size()) {
            return true;
        }

        for (int i = 0; i < imgSrcList.size(); i++) {
            String imgSrcStr = imgSrcList.get(i);
            String[] imgSrcArr = imgSrcStr.split("/");

            String fileName = imgSrcArr[imgSrcArr.length - 1];
            if (false == Utils.isExistFile(activity, fileName)) {
                return false;
            }
        }

        return true;
    }

    // 이미지 메모리 사용량을 재서 메모리부족 throw를 대응하기위한 메소드
    private boolean checkImageHeapData(String data) {
        // Estimates the memory of every image by opening each src as a URL and decoding only its
        // bounds; returns false if the sum would reach 90% of the maximum heap or if any image
        // could not be read.
        List<String> imgSrcList = new ArrayList<String>();
        List<String> linkSrcList = new ArrayList<String>();

        Matcher imgSrcMatcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);
        while (imgSrcMatcher.find()) {
            imgSrcList.add(imgSrcMatcher.group());
        }

        Matcher linkSrcMatcher = Pattern.compile("(?<=<a href=\")[^\"]*").matcher(data);
        while (linkSrcMatcher.find()) {
            linkSrcList.add(linkSrcMatcher.group());
        }

        if (0 == imgSrcList.size()) {
            return true;
        }

        // 모든 이미지들의 싸이즈 계산해야함.
        BitmapFactory.Options options = null;
        long imageHeapSizeSum = 0;
        boolean exceptionFlag = false;

        for (int i = 0; i < imgSrcList.size(); i++) {
            String imgSrcStr = imgSrcList.get(i);

            URL imgUrl;
            try {
                imgUrl = new URL(imgSrcStr);

                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
                // returns no bitmap.
                BitmapFactory.decodeStream(imgUrl.openConnection().getInputStream(), null, options);

                // Megabytes are truncated per image at 4 bytes per pixel; a 1080 by 1920 image
                // gives 8,294,400 bytes, counted as 7.
                imageHeapSizeSum += options.outWidth * options.outHeight * 4 / (1024*1024);
            } catch (Exception e) {
                exceptionFlag = true;
            }
        }

        // Current use is totalMemory in whole megabytes, and the limit is 90% of maxMemory; with
        // 256 MB max the limit is 230.
        long currentHeapSize = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        long maxHeapSize = (long) (Runtime.getRuntime().maxMemory() / (1024 * 1024) * 0.9f);

        Log.v(TAG, "currentHeapSize : " + currentHeapSize);
        Log.v(TAG, "maxHeapSize : " + maxHeapSize);
        Log.v(TAG, "imageHeapSizeSum : " + imageHeapSizeSum);
        Log.v(TAG, "exceptionFlag : " + exceptionFlag);

        if (currentHeapSize + imageHeapSizeSum >= maxHeapSize) {
            return false;
        }

        if (true == exceptionFlag) {
            return false;
        }

        return true;
    }

    // 이미지 디코딩에 필요한 힙 사이즈를 확인하고 샘플링 값을 결정한다.
    private boolean checkHeapSize(int outWidth, int outHeight, int inSampleSize) {
        // Tests whether an image decoded at inSampleSize fits in the heap and stores the sampling
        // to use in bitmapSamplingValue; a sample of 0 from the integer ratio is treated as 1.
        inSampleSize = (0 == inSampleSize) ? 1 : inSampleSize;
        boolean canDecode = true;

        long currentHeapSize = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        long maxHeapSize = (long) (Runtime.getRuntime().maxMemory() / (1024 * 1024) * 0.9f);
        // Divisions by the sample happen before multiplying, so a 2160 by 3840 image at sample 2
        // counts 1080 x 1920 x 4 bytes, truncated to 7 MB.
        long imageHeapSize = ((outWidth / inSampleSize) * (outHeight / inSampleSize) * 4) / (1024*1024); // 4byte는 비트맵 디코딩 기본상수

        // 2.3이하는 nativeheapsize를 구해야함.
        if (Build.VERSION.SDK_INT < 11) {
            // Before API 11 the native heap's allocated size replaces totalMemory as current use.
            long nativeHeapSize = Debug.getNativeHeapAllocatedSize() / (1024*1024);
            currentHeapSize = nativeHeapSize;
        }

        Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + imageHeapSize + " / Current Heap Size : " + currentHeapSize + " / Max Heap Size : " + maxHeapSize);

        if (currentHeapSize + imageHeapSize >= maxHeapSize) {
            // At full size a fit at half size is tried: if it fits, the sampling becomes 2 and
            // decoding is allowed.
            if (1 == inSampleSize) { // 이미지가 최대수준일 경우 2분의 1수준으로 스케일링되도록 true를 리턴하고 그에 따른 플래그 처리해줌.
                long tempHeapSize = ((outWidth / 2) * (outHeight / 2) * 4) / (1024*1024); // 4byte는 비트맵 디코딩 기본상수

                if (currentHeapSize + tempHeapSize >= maxHeapSize) {
                }
                else {
                    bitmapSamplingValue = 2;
                    return canDecode;
                }
            }
            // Otherwise decoding is refused and the sampling resets to 1.
            canDecode = false;
            bitmapSamplingValue = 1;
            return canDecode;
        }

        // When the image fits, the given sample is kept unchanged.
        bitmapSamplingValue = inSampleSize;
        return canDecode;
    }

    // 이미지 데이터의 이미지들이 현재 힙 사이즈로 로딩 가능한지 확인한다.
    private boolean getFirstHeapSizeCheckResult(String data) {
        // Checks, when the dialog is built, that each image of an image entry can be decoded
        // within the heap budget; empty data returns false.
        Log.v(TAG, "getFirstHeapSizeCheckResult : " + data);
        if (true == TextUtils.isEmpty(data)) {
            Log.v(TAG, "fileData is null");
            return false;
        }

        boolean canShowImage = true;

        if (false == checkImageViewData(data)) {
            canShowImage = false;
        }

        List<String> imgSrcList = new ArrayList<String>();

        Matcher imgSrcMatcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);
        while (imgSrcMatcher.find()) {
            imgSrcList.add(imgSrcMatcher.group());
        }

        // The display size is read here because this runs from the constructor, before onCreate
        // sets it, and it is the divisor below.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.displayWidth = display.getWidth();
        this.displayHeight = display.getHeight();

        for (int i = 0; i < imgSrcList.size(); i++) {
            String imgSrcStr = imgSrcList.get(i);
            String[] imgSrcArr = imgSrcStr.split("/");

            String fName = imgSrcArr[imgSrcArr.length - 1];

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(activity.getFilesDir() + "/" + fName, options);

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            // Sample is the smaller whole ratio of image to display size; a 2160 by 3840 image on
            // a 1080 by 1920 display gives 2, and any image smaller than the display gives 0.
            int inSampleSize = Math.min(imageWidth / displayWidth, imageHeight/ displayHeight);

            // Each image's heap check becomes the result; the loop stops at the first image that
            // does not fit.
            boolean result = checkHeapSize(imageWidth, imageHeight, inSampleSize);
            canShowImage = result;

            if (false == result) {
                break;
            }
        }

        return canShowImage;
    }

    // 스크롤뷰안의 레이아웃에 이미지 리스트를 담도록한다.
    private void getImageViewData(String data, View view) {
        ((ViewGroup)view).removeAllViews();

        // 픽셀사이즈 조절을 위한 빈텀
        imageViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Building waits for the first layout pass of imageViewLayout, and the listener
                // removes itself first so it runs only once.
                if (Build.VERSION.SDK_INT >= 16) {
                    imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Missing HTML or any missing image file closes the entry instead of showing a
                // partial list.
                boolean isError = true;

                // 이미지 없으면 노출 실패해야함.
                if (false == TextUtils.isEmpty(data)) {
                    isError = !checkImageViewData(data);
                }

                if (true == isError) {
                    Log.w(TAG, "CLOSE WEBVIEW, CAUSE : IMAGE NOT FOUND");
                    close();

                    return;
                }

                // The i-th link is paired with the i-th image by position in the HTML, not by
                // nesting.
                List<String> imgSrcList = new ArrayList<String>();
                List<String> linkSrcList = new ArrayList<String>();

                Matcher imgSrcMatcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(data);
                while (imgSrcMatcher.find()) {
                    imgSrcList.add(imgSrcMatcher.group());
                }

                Matcher linkSrcMatcher = Pattern.compile("(?<=<a href=\")[^\"]*").matcher(data);
                while (linkSrcMatcher.find()) {
                    linkSrcList.add(linkSrcMatcher.group());
                }

                if (0 == imgSrcList.size()) {
                    close();
                    return;
                }

                for (int i = 0; i < imgSrcList.size(); i++) {
                    String imgSrcStr = imgSrcList.get(i);
                    String imgHref = null;

                    // imgHref가 존재하지 않을 수 있다.
                    try {
                        // Fewer links than images leave imgHref null for the extra images, which
                        // then get no click handler.
                        imgHref = linkSrcList.get(i);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    String[] imgSrcArr = imgSrcStr.split("/");

                    String fName = imgSrcArr[imgSrcArr.length - 1];

                    // Only the bounds are read first, to size the sample and check the heap before
                    // any pixels are decoded.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fName, options);

                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    int inSampleSize = Math.min(imageWidth / displayWidth, imageHeight/ displayHeight);

                    // A refused heap check closes the entry and stops adding images, keeping those
                    // already added.
                    boolean result = checkHeapSize(imageWidth, imageHeight, inSampleSize);

                    if (false == result) {
                        Log.w(TAG, "CLOSE WEBVIEW, CAUSE : LOW MEMORY");
                        close();
                        break;
                    }

                    // 리소스 로딩(스케일링 적용)
                    options.inJustDecodeBounds = false;
                    // The sampling chosen by checkHeapSize is applied to the real decode, so a
                    // value of 2 halves both dimensions.
                    options.inSampleSize = bitmapSamplingValue;
                    // Purgeable and no-dither decoding are used to reduce the bitmap's memory
                    // footprint.
                    options.inPurgeable = true;
                    options.inDither = false;

                    Bitmap bm = BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fName, options);

                    // 이미지가 없거나 이전에 쓰레기가 있다면 예외처리
                    if (null == bm) {
                        // When decoding fails, the image file and the entry's cached HTML are
                        // deleted so later checks no longer find them, and the entry is closed.
                        Log.w(TAG, "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");

                        File file = new File(activity.getFilesDir() + "/" + fName);
                        if (true == file.exists()) {
                            boolean result2 = file.delete();
                            Log.v(TAG, "file is deleted : " + result2);
                        }

                        File file2 = new File(context.getFilesDir(), getFileNameFromUrl(currentUrl));
                        if (true == file2.exists()) {
                            boolean result2 = file2.delete();
                            Log.v(TAG, "html file is deleted : " + result2);
                        }

                        close();
                        return;
                    }

                    // The bitmap is kept so clearImageViewData can recycle it and resizeImageView
                    // can rescale it.
                    currentBitmap.add(bm);

                    // Image width is the display width minus both margins and height scales by the
                    // same factor; FIT_XY then stretches the bitmap to exactly that box.
                    int w = activity.getWindowManager().getDefaultDisplay().getWidth() - widthMargin * 2;
                    int h = bm.getHeight() * w/bm.getWidth();

                    ImageView imgView = new ImageView(activity);
                    imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgView.setLayoutParams(new LinearLayout.LayoutParams(w, h));

                    imgView.setImageBitmap(bm);

                    currentImageView.add(imgView);

                    if (false == TextUtils.isEmpty(imgHref)) {
                        // 링크 리스너 달기
                        final String link = imgHref;
                        // The link markers match the WebView client's rules, but userIdLink,
                        // selfLink and plain links open in linkWebView over the hidden image list,
                        // while links that are empty or contain "#" do nothing.
                        imgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cross promotion entries send an attribution click before the
                                // link itself is handled.
                                if (isCrossPromotionView()) {
                                    sendAppClick();
                                }

                                // Matching ignores case, and the target is cut after the marker's
                                // length, assuming the link starts with it.
                                if (link.toLowerCase().contains("http://[run]".toLowerCase())) {
                                    Log.d(TAG, "RUN WINDOW");

                                    sendClickLog();

                                    String goToUrl = link.substring("http://[run]".length());

                                    DialogUtility.showRunorInstallGame(activity, gameUrl, goToUrl, getAdKey(),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    close();
                                                }
                                            });
                                } else if (link.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                                    Log.d(TAG, "NEW WINDOW");

                                    sendClickLog();

                                    String goToUrl = link.substring("http://[blankLink]".length());
                                    goToUrl = checkValidProtocol(goToUrl);

                                    startActivityFromUrl(goToUrl);
                                } else if (link.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
                                    Log.d(TAG, "USERID WINDOW");

                                    sendClickLog();

                                    String goToUrl = null;
                                    String userLink = link.substring("http://[userIdLink]".length());
                                    userLink = checkValidProtocol(userLink);

                                    // Pages opened from an image can show the error view, unlike
                                    // the image list itself.
                                    isErrorViewEnable = true;

                                    imageViewScrollView.setVisibility(View.GONE);
                                    linkWebViewFrameLayout.setVisibility(View.VISIBLE);
                                    linkWebView.setVisibility(View.VISIBLE);

                                    // "?" or "&" is chosen by whether the target already has a
                                    // query.
                                    if (true == userLink.contains("?")) {
                                        goToUrl = userLink + "&userId=" + playerID;
                                        linkWebView.loadUrl(goToUrl);
                                    } else {
                                        goToUrl = userLink + "?userId=" + playerID;
                                        linkWebView.loadUrl(goToUrl);
                                    }

                                } else if (link.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
                                    Log.d(TAG, "CURRENT WINDOW");

                                    sendClickLog();

                                    String goToUrl = link.substring("http://[selfLink]".length());
                                    goToUrl = checkValidProtocol(goToUrl);

                                    isErrorViewEnable = true;

                                    imageViewScrollView.setVisibility(View.GONE);
                                    linkWebViewFrameLayout.setVisibility(View.VISIBLE);
                                    linkWebView.setVisibility(View.VISIBLE);
                                    linkWebView.loadUrl(goToUrl);
                                } else if (link.contains("market://details?id=")) {
                                    // Store links leave the app through an external intent.
                                    Log.d(TAG, "DEFAULT WINDOW");

                                    sendClickLog();

                                    startActivityFromUrl(link);
                                } else if (TextUtils.isEmpty(link) || link.contains("#")) {
                                } else {
                                    // Any other non-empty link without "#" loads in the link
                                    // WebView after logging the click.
                                    Log.d(TAG, "DEFAULT WINDOW");

                                    sendClickLog();

                                    isErrorViewEnable = true;

                                    imageViewScrollView.setVisibility(View.GONE);
                                    linkWebViewFrameLayout.setVisibility(View.VISIBLE);
                                    linkWebView.setVisibility(View.VISIBLE);
                                    linkWebView.loadUrl(link);
                                }
                            }
                        });
                    }

                    ((ViewGroup)view).addView(imgView);
                }

                // The listener is removed a second time at the end; the earlier removal already
                // made this run the only one.
                if (Build.VERSION.SDK_INT >= 16) {
                    imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    // iamlog click events
    private void sendClickLog() {
        // Sends a click log for the entry on screen with its seq and segment ids, using -1 for ids
        // absent from segmentInfo.
        if (currentUrl == null) {
            return;
        }

        int creativeSetId = currentUrl.optInt("seq", 0);
        JSONObject segmentObj = currentUrl.optJSONObject("segmentInfo");
        int cs_id = -1;
        long h_id = -1;
        long s_id = -1;

        if (null != segmentObj) {
            cs_id = segmentObj.optInt("csId", -1);
            h_id = segmentObj.optLong("hId", -1);
            s_id = segmentObj.optLong("sId", -1);
        }

        // iamlog popupview click send
        ZalvovanLog.clickPopupView(webViewLocation, creativeSetId, cs_id, h_id, s_id);
    }

    /**
     * Removes every child view of the main layout before the dialog is dismissed.
     */
    @Override
    public void dismiss() {
        if (this.mainView != null) {
            ((ViewGroup)this.mainView).removeAllViews();
        }

        super.dismiss();
    }

    /**
     * Resize hooks from the dialog base class; both rescale the image list to the current display
     * width before delegating.
     */
    @Override
    public void onResume() {
        resizeImageView();
        super.onResume();
    }

    @Override
    public void onConfigurationChanged() {
        resizeImageView();
        super.onConfigurationChanged();
    }

    /**
     * Orders entries by descending priority, with a missing priority read as 0; equal priorities
     * compare as 0.
     */
    private class priorityCompare implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {

            int ret = 0;
            int nLeft = lhs.optInt("priority", 0);
            int nRight = rhs.optInt("priority", 0);
            // A larger left priority returns -1, so it sorts first; for priorities 5 and 2 the 5
            // entry comes before the 2 entry.
            if (nLeft > nRight) {
                ret = -1;
            } else if (nLeft < nRight) {
                ret = 1;
            }
            return ret;
        }
    }
}
