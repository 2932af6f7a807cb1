/*
 * Shows a dialog with the game review error layout, found by resource name through Utils, over a
 * translucent black background, with a single confirm button that closes it. At construction it
 * copies the host activity's system UI visibility flags onto its own window, and it sets them
 * again each time the dialog regains focus, so the dialog keeps the activity's bar state. The
 * activity reference is used for every resource lookup in onCreate and the init methods, and
 * dismiss clears it.
 */
package com.zalvovan.uiview.gamereview;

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
import android.widget.Button;

import com.zalvovan.Log;
import com.zalvovan.util.Utils;

public class ErrorReviewDialog extends Dialog {

    private static final String TAG = ErrorReviewDialog.class.getName();

    private Activity activity = null;
    /**
     * Copied from the activity's decor view on API 11 and above; it stays 0 otherwise, and the
     * focus handler skips it then as well.
     */
    private int systemUiVisibility = 0;

    public ErrorReviewDialog(Activity activity, int themeResId) {
        super(activity, themeResId);

        Window window = getWindow();
        if(window != null) {
            // requestFeature must run before content is added, which holds because setContentView
            // runs later in onCreate.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The colour is ARGB: alpha 0xb3 (179 of 255, about 70%) over black.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
        }

        this.activity = activity;

        if(Build.VERSION.SDK_INT >= 11) {
            this.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= 11) {
            Window window = getWindow();
            if(window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        // The content view must be set before the two init calls, because they look up views
        // inside it.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_gamereview_error"));

        initRoundLayout();
        initCloseButton();
    }

    private void initRoundLayout() {

        Context context = activity.getApplicationContext();
        View roundLayout = findViewById(Utils.getViewId(context, "nm_gamereview_error_round_layout"));
        // A missing view only logs a warning and leaves the dialog usable.
        if(roundLayout == null) {
            Log.w(TAG, "nm_gamereview_error_round_layout is not found. nm_gamereview_error.xml is modified?");
            return;
        }

        // API 11 ~ 17 버전 round 처리
        if(Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 18) {
            roundLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initCloseButton() {
        Button confirmButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_gamereview_error_confirm"));
        if(confirmButton == null) {
            Log.w(TAG, "nm_gamereview_error_confirm is not found. nm_gamereview_error.xml is modified?");
            return;
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call cancel() to do calls to OnCancelListener
                // and to send a Message to the DialogInterface.OnCancelListener if one was set.
                // Then the dismiss() method is invoked.
                ErrorReviewDialog.this.cancel();
                ErrorReviewDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only focus gains restore the saved flags, so any change made to them while the dialog
        // was unfocused is overwritten when it comes back.
        if (Build.VERSION.SDK_INT >= 11 && hasFocus) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(this.systemUiVisibility);
                }
            }
        }
    }
    @Override
    public void dismiss() {

        // Clearing the field lets the dialog stop referring to the activity once closed; the
        // confirm button reaches here twice (through cancel, then directly), which just sets null
        // again.
        activity = null;
        super.dismiss();
    }
}
