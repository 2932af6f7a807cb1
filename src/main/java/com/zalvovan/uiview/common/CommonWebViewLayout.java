/*
 * Assembles the controls around a WebView hosted in a dialog. Each init step finds a view in the
 * dialog by its resource name through Utils.getViewId, wires its click handler and sets its
 * visibility or enabled state from the configuration. The supplied WebView and full-screen
 * container are moved out of any current parent into frames of the dialog. A step that cannot find
 * a view logs a warning and returns early, so that view and any looked up after it in the same
 * step stay null. initLayout runs the steps in a fixed order, and the getters hand the views to
 * other code that updates them later.
 */
package com.zalvovan.uiview.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebViewLayout {
    private static final String TAG = CommonWebViewLayout.class.getName();

    /**
     * Every view lookup goes through this dialog, and its close() is called by the close button
     * and both not-show-today controls; its getUrl() value is what gets saved when the user opts
     * out for the day.
     */
    private CommonWebViewDialog dialog;
    private WebView webView;
    private CommonWebViewConfiguration configuration;
    private FrameLayout fullScreenView;
    /**
     * Used only to load replacement strings for the network error message and the not-show-today
     * label; when null, both keep the text from the layout.
     */
    private Context resourceContext;

    private Activity activity;
    private Button closeButton;

    private LinearLayout titlebarLayout;
    private TextView titleTextView;

    private View errorView;
    /**
     * Container into which the supplied WebView is inserted.
     */
    private FrameLayout webViewView;

    /**
     * Made visible during setup only when the floating back option is on and the WebView already
     * has back history.
     */
    private Button floatingBackButton;

    // 사용설정이 되어 있으면 조작창 보여짐
    private LinearLayout controllerLayout;
    // webview 뒤로가기
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;
    private ProgressBar progressBar;

    private RelativeLayout notShowToday;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;

    /**
     * When dialog is null the arguments are kept but no view is looked up, so every view getter
     * returns null, while getWebView and getFullScreenView still return what was passed in.
     */
    public CommonWebViewLayout(Activity activity, Context resourceContext, CommonWebViewDialog dialog, WebView webView, FrameLayout fullScreenView, CommonWebViewConfiguration configuration) {
        this.activity = activity;
        this.resourceContext = resourceContext;
        this.dialog = dialog;
        this.webView = webView;
        this.configuration = configuration;
        this.fullScreenView = fullScreenView;
        if(dialog == null) {
            return;
        }

        initLayout();
    }

    /**
     * Order matters: initTitleBar sets titleTextView before initProgressBar reads its height. A
     * step that returns early does not stop the steps after it.
     */
    public void initLayout() {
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
     * Clicking the close button asks the dialog to close; if the button is absent, no close
     * handler is wired here.
     */
    private void initCloseButton() {
        closeButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_close"));
        if(closeButton == null) {
            Log.w(TAG, "nm_common_webview_close is not found. nm_common_webview.xml is modified?");
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : closeButton");
                dialog.close();
            }
        });
    }

    /**
     * The title bar is shown only when a configuration exists and asks for it; if the title text
     * view is missing, the method returns before visibility is set and the layout default stays.
     */
    private void initTitleBar() {
        titlebarLayout = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_titlebar"));
        if(titlebarLayout == null) {
            Log.w(TAG, "nm_common_webview_titlebar is not found. nm_common_webview.xml is modified?");
            return;
        }

        titleTextView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_title"));
        if(titleTextView == null) {
            Log.w(TAG, "nm_common_webview_title is not found. nm_common_webview.xml is modified?");
            return;
        }

        if(configuration != null && configuration.isUseTitleBar()) {
            titlebarLayout.setVisibility(View.VISIBLE);
        } else {
            titlebarLayout.setVisibility(View.GONE);
        }
    }

    private void initStroke() {
        // A null or empty configured color falls back to #FFCC00, and a value Color.parseColor
        // rejects, such as "abc", falls back to the same color through the catch blocks below.
        String argbColor = configuration == null ? null : configuration.getStrokeColor();
        if(TextUtils.isEmpty(argbColor)) argbColor = "#FFCC00";

        // set title stroke
        if(configuration != null && configuration.isUseTitleBar()) {
            // A missing title stroke view returns from the whole method, so the dimmed border
            // below is not colored either.
            View strokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_title_stroke_view"));
            if(strokeView == null) {
                Log.w(TAG, "nm_common_webview_stroke_view is not found. nm_common_webview.xml is modified?");
                return;
            }

            try {
                strokeView.setBackgroundColor(Color.parseColor(argbColor));
            } catch (NumberFormatException  e) {
                strokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
            } catch (IllegalArgumentException e) {
                strokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
            }
        }

        // set stroke
        if(configuration != null && configuration.isUseDim()) {
            View strokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_dimmed_stroke_view"));
            if(strokeView == null) {
                Log.w(TAG, "nm_common_webview_dimmed_stroke_view is not found. nm_common_webview.xml is modified?");
                return;
            }

            // The dimmed border is 6dp wide, converted to pixels for this dialog's display by
            // Utils.dpToPixel.
            int pixel = Utils.dpToPixel(6f, dialog.getContext());
            // The background must be a GradientDrawable; its stroke is changed in place.
            GradientDrawable drawable = (GradientDrawable) strokeView.getBackground();
            if(drawable != null) {
                try {
                    drawable.setStroke(pixel, Color.parseColor(argbColor));
                } catch (NumberFormatException e) {
                    drawable.setStroke(pixel, Color.parseColor("#FFCC00"));
                } catch (IllegalArgumentException e) {
                    drawable.setStroke(pixel, Color.parseColor("#FFCC00"));
                }
            }
        }
    }

    /**
     * A click steps the WebView back one page only when history allows it; with no history the
     * click does nothing.
     */
    private void initFloatingBack() {
        floatingBackButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_floating_back"));
        if(floatingBackButton == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_common_webview.xml is modified?");
            return;
        }

        floatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : floatingBackButton");
                if(webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        if(configuration != null) {
            if(!configuration.isUseDim() && configuration.isUseNotShowToday()) {
                // use dim 이 아니고, use notshowtoday 인 경우만 16px 만큼 아래 여백을 준다.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)floatingBackButton.getLayoutParams();
                // Layout margins are pixel values, so this is 16 px rather than 16dp; the cast
                // above requires the button to sit in a LinearLayout.
                params.bottomMargin = 16;
                floatingBackButton.setLayoutParams(params);
            }

            // Visibility is decided once, here; with no back history yet the button keeps its
            // layout visibility, and nothing in this class changes it later.
            if (configuration.isUseFloatingBackButton() && webView != null && webView.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Buttons are looked up in a fixed order. A missing one returns at once, so the buttons after
     * it get no handler and the configuration block at the end never runs, leaving the controller
     * bar at its layout visibility.
     */
    private void initController() {
        controllerLayout = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_controller"));
        if(controllerLayout == null) {
            Log.w(TAG, "nm_common_webview_controller is not found. nm_common_webview.xml is modified?");
            return;
        }

        backPressedButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_backpressed"));
        if(backPressedButton == null) {
            Log.w(TAG, "nm_common_webview_backpressed is not found. nm_common_webview.xml is modified?");
            return;
        }

        backPressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : backPressedButton");
                if(webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_forward"));
        if(forwardButton == null) {
            Log.w(TAG, "nm_common_webview_forward is not found. nm_common_webview.xml is modified?");
            return;
        }

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : forwardButton");
                if(webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        refreshButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_refresh"));
        if(refreshButton == null) {
            Log.w(TAG, "nm_common_webview_refresh is not found. nm_common_webview.xml is modified?");
            return;
        }

        // Refresh and stop share one slot: reloading hides refresh and shows stop, and stopping
        // does the reverse. The null checks matter because stopButton is looked up only after this
        // handler is set.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : refreshButton");
                if(webView != null) {
                    webView.reload();
                    // 새로고침 버튼을 클릭하면 새로고침 이미지 대신 멈춤 이미지를 표시한다.
                    if (refreshButton != null)
                        refreshButton.setVisibility(View.GONE);
                    if (stopButton != null)
                        stopButton.setVisibility(View.VISIBLE);
                }
            }
        });

        stopButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_stop"));
        if(stopButton == null) {
            Log.w(TAG, "nm_common_webview_stop is not found. nm_common_webview.xml is modified?");
            return;
        }

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : stopButton");
                if(webView != null) {
                    webView.stopLoading();
                    if (stopButton != null)
                        stopButton.setVisibility(View.GONE);
                    if (refreshButton != null)
                        refreshButton.setVisibility(View.VISIBLE);
                }
            }
        });

        browserButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_browser"));
        if(browserButton == null) {
            Log.w(TAG, "nm_common_webview_browser is not found. nm_common_webview.xml is modified?");
            return;
        }

        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : browserButton");
                if(webView != null) {
                    // The page currently shown, not the dialog's starting URL, is handed to
                    // another app with ACTION_VIEW; when no app can open it, the exception is
                    // printed and nothing else happens.
                    String url = webView.getUrl();
                    if(!TextUtils.isEmpty(url)) {
                        try {
                            // 외부 브라우저 앱 실행
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        shareButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_share"));
        if(shareButton == null) {
            Log.w(TAG, "nm_common_webview_share is not found. nm_common_webview.xml is modified?");
            return;
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : shareButton");
                if(webView != null) {
                    String url = webView.getUrl();
                    if(!TextUtils.isEmpty(url)) {
                        try {
                            // Sends the current URL as plain text with ACTION_SEND; if no app can
                            // receive it, the exception is printed and the dialog stays as it is.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                            intent.setType("text/plain");
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Each option enables or disables a button rather than hiding it.
        // getControllerBarConfiguration must return non-null whenever the controller bar is on.
        if(configuration != null && configuration.isUseControllerBar()) {
            controllerLayout.setVisibility(View.VISIBLE);
            
            if (configuration.getControllerBarConfiguration().isUseBack())
                backPressedButton.setEnabled(true);
            else
                backPressedButton.setEnabled(false);

            if (configuration.getControllerBarConfiguration().isUseForward())
                forwardButton.setEnabled(true);
            else
                forwardButton.setEnabled(false);

            // 새로고침 버튼이나 멈춤 버튼중 하나만 표시되며, 기본 설정은 멈춤 버튼을 표시한다.
            // 새로고침을 사용하지 않을 경우 멈춤버튼이 Disable 상태이다.
            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                // With refresh enabled, the swap in the click handlers works in both directions
                // once stop is pressed; with it disabled, neither button of the pair responds.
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

            if (configuration.getControllerBarConfiguration().isUseBrowser())
                browserButton.setEnabled(true);
            else
                browserButton.setEnabled(false);

            if (configuration.getControllerBarConfiguration().isUseShare())
                shareButton.setEnabled(true);
            else
                shareButton.setEnabled(false);

        } else {
            controllerLayout.setVisibility(View.GONE);
        }
    }

    private void initProgressBar() {
        progressBar = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_progressbar"));
        if(progressBar == null) {
            Log.w(TAG, "nm_common_webview_progressbar is not found. nm_common_webview.xml is modified?");
            return;
        }

        if(configuration != null && configuration.isUseTitleBar()) {
            // 타이틀바가 있을때와 없을때, 프로그레스바의 위치가 올바르게 들어가야 한다.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressBar.getLayoutParams();
            // Adds the title text view's declared layout height to the existing top margin, so the
            // bar sits below the title: a top margin of 0 and a height of 48 px give 48.
            params.topMargin += titleTextView.getLayoutParams().height;
            progressBar.setLayoutParams(params);
        }

        // Always hidden at the end of setup; other code shows it through getProgressBar.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The row is shown only when the option is on. The checkbox and its label are wired
     * identically, so tapping either one records the opt-out and closes the dialog.
     */
    private void initNotShowToday() {
        notShowToday = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_not_show_today"));
        if(notShowToday == null) {
            Log.w(TAG, "nm_common_webview_not_show_today is not found. nm_common_webview.xml is modified?");
            return;
        }

        if(configuration != null && configuration.isUseNotShowToday())
            notShowToday.setVisibility(View.VISIBLE);
        else
            notShowToday.setVisibility(View.GONE);

        notShowTodayCheckBox = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_checkbox"));
        if(notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_common_webview_checkbox is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is written only when the WebView has a URL, and the dialog closes in
                // every case. The stored url comes from dialog.getUrl() rather than the page now
                // shown, so navigating inside the WebView does not change what is saved.
                if(webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    // The date is the device's current day, with year, month and day run together
                    // as the pattern gives, formatted in the default locale; it is saved together
                    // with the url as one JSON object.
                    String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

                    JSONObject target = new JSONObject();
                    try {
                        target.put("date", currentDate);
                        target.put("url", dialog.getUrl());
                    } catch (JSONException e) {
                        // If dialog.getUrl() returns null, org.json's put removes the key instead
                        // of throwing, so the saved object then holds only the date.
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + target);
                    CommonWebViewDataManager.saveTransaction(activity.getApplicationContext(), target);
                }

                dialog.close();
            }
        });

        notShowTodayTextView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_textview"));
        if(notShowTodayTextView == null) {
            Log.w(TAG, "nm_common_webview_textview is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        // A missing resource or an empty string leaves the label with its layout text.
        if(resourceContext != null) {
            try {
                String text = resourceContext.getString(Utils.getStringId(resourceContext, "nm_common_webview_not_show_today"));
                if(!TextUtils.isEmpty(text))
                    notShowTodayTextView.setText(text);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // Tapping the label saves and closes exactly as tapping the checkbox does.
        notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

                    JSONObject target = new JSONObject();
                    try {
                        target.put("date", currentDate);
                        target.put("url", dialog.getUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + target);
                    CommonWebViewDataManager.saveTransaction(activity.getApplicationContext(), target);
                }

                dialog.close();
            }
        });
    }

    /**
     * The error layout is treated as a ViewGroup whose second child, if it is a TextView, gets the
     * network error string; tapping anywhere on the layout reloads the WebView.
     */
    private void initErrorView() {
        errorView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_error_layout"));
        if(errorView == null) {
            Log.w(TAG, "nm_common_webview_error_layout is not found. nm_common_webview.xml is modified?");
            return;
        }

        // With fewer than two children there is no message view at index 1 to relabel.
        if(((ViewGroup)errorView).getChildCount() >= 2) {
            View view = ((ViewGroup) errorView).getChildAt(1);
            if(view != null && view instanceof TextView && resourceContext != null) {
                try {
                    String text = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));
                    if(!TextUtils.isEmpty(text))
                        ((TextView)view).setText(text);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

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

    /**
     * Moves the caller's WebView and full-screen container into this dialog's frames.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webViewView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_webview"));
        if(webViewView == null) {
            Log.w(TAG, "nm_common_webview_webview is not found. nm_common_webview.xml is modified?");
            return;
        }

        // Index 0 makes the WebView the first child to be drawn, so any other children of the
        // container draw on top of it.
        if(webView != null) {
            // A View can have only one parent, and addView throws IllegalStateException when it
            // already has one, so the WebView is detached first; the cast requires its old parent
            // to be a FrameLayout.
            if(webView.getParent() != null)
                ((FrameLayout)webView.getParent()).removeView(webView);

            // 전달받은 webview를 끼워 넣는다.
            webViewView.addView(webView, 0);
        }

        FrameLayout frameLayout = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_Frame"));
        if(frameLayout == null) {
            Log.w(TAG, "nm_common_webview_Frame is not found. nm_common_webview.xml is modified?");
            return;
        }

        // The full-screen container is appended last, so it draws above the frame's other
        // children. If the frame is missing, the method returns before this point and the
        // container is left unattached.
        if(fullScreenView != null) {
            if(fullScreenView.getParent() != null)
                ((FrameLayout)fullScreenView.getParent()).removeView(fullScreenView);

            // 전체화면을 위한 전용 화면
            frameLayout.addView(fullScreenView);
        }
    }

    /**
     * These getters return null for any view that was not found, or for all views when the dialog
     * was null.
     */
    public WebView getWebView() {
        return this.webView;
    }

    public FrameLayout getWebViewFrameLayout() {
        return this.webViewView;
    }

    public FrameLayout getFullScreenView() {
        return this.fullScreenView;
    }

    public ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public LinearLayout getControllerLayout() {
        return this.controllerLayout;
    }

    public ImageButton getBackPressedButton() {
        return this.backPressedButton;
    }

    public ImageButton getForwardButton() {
        return this.forwardButton;
    }

    public ImageButton getRefreshButton() {
        return this.refreshButton;
    }

    public ImageButton getStopButton() {
        return this.stopButton;
    }

    public Button getFloatingBackButton() {
        return this.floatingBackButton;
    }

    public LinearLayout getTitlebarLayout() {
        return this.titlebarLayout;
    }

    public TextView getTitleTextView() {
        return this.titleTextView;
    }

    public View getErrorView() {
        return this.errorView;
    }

    public RelativeLayout getNotShowToday() {
        return this.notShowToday;
    }

    public Button getCloseButton() {
        return this.closeButton;
    }
}
