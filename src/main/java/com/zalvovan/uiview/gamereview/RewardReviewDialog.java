/*
 * Shows a full-screen reward review dialog over a host activity, copying that activity's system UI
 * visibility flags in the constructor and reapplying them whenever the dialog window regains
 * focus. onCreate inflates a layout looked up by name, then fills it from the ReviewInformation
 * with an optional background bitmap, a title, a description and a single confirm button. Each
 * text is split on literal backslash-n sequences, measured with its view's paint, and sized
 * against a width from a dimension resource, with right alignment for Arabic locales. A missing
 * view or empty text is logged and skipped. Dismissing drops the activity reference.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.util.Utils;

public class RewardReviewDialog extends Dialog {

    private static final String TAG = RewardReviewDialog.class.getName();
    /**
     * Holds the texts, locale and background bitmap read by the init methods in onCreate; it must
     * be non-null by then.
     */
    GameReview.ReviewInformation reviewInfo;
    /**
     * Used for its application context in every resource lookup and for its decor flags; dismiss
     * sets it to null, so no init method may run after dismissal.
     */
    private Activity activity;

// FULL-SCREEN LAYOUT
    private int systemUiVisibility;

    public RewardReviewDialog(Activity activity, int theme, GameReview.ReviewInformation reviewInformation) {
        super(activity, theme);

        Window window = getWindow();
        if(window != null) {
            // Title removal must be requested before setContentView in onCreate, which is why it
            // happens here in the constructor.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Translucent black ARGB colour, so the host activity shows dimmed behind the dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
        }

        this.activity = activity;
        this.reviewInfo = reviewInformation;

// FULL-SCREEN LAYOUT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Copies the host's current flags so the dialog keeps whatever full-screen state the
            // activity is in; onWindowFocusChanged reapplies this saved value.
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility
                    ( systemUiVisibility
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window window = getWindow();
            if (window != null) {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        // The layout and every view id below are resolved by name at runtime, so the content view
        // must be set first; each init method then finds its views inside it.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_gamereview_view"));
        initRoundLayout();
        initImageView();
        initTitleView();
        initDescriptionView();
        initButtons();
    }

    private void initRoundLayout() {
        // API Level 11 ~ 17 에서는 software layer 로 설정
        View view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_gamereview_round_layout"));
        // A renamed or removed view is only logged, leaving the dialog usable without that part.
        if (null == view){
            Log.w(TAG, "nm_gamereview_round_layout is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 18) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initImageView() {
        ImageView imgView = (ImageView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_gamereview_background"));
        if(imgView == null) {
            Log.w(TAG, "nm_gamereview_background is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        // A null bitmap keeps whatever image the layout supplies.
        if(this.reviewInfo.bgImgBitmap != null) {
            imgView.setImageBitmap(this.reviewInfo.bgImgBitmap);
        }
    }

    private void initTitleView(){
        Context context = activity.getApplicationContext();
        TextView view = (TextView) findViewById(Utils.getResourceId(context, "id", "nm_gamereview_title"));
        if (null == view){
            Log.w(TAG, "nm_gamereview_title is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        if (TextUtils.isEmpty(reviewInfo.rewardTitle)) {
            Log.d(TAG,"rewardTitle is null");
            return;
        }
        // The regex matches a literal backslash followed by n, so a title holding the two
        // characters backslash and n, as in "Great\nReward", yields two lines; a real newline
        // character does not split it.
        String[] msg = reviewInfo.rewardTitle.split("\\\\n");
        TextPaint paint = view.getPaint();
        float max_width = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_title_width"));
        float target_width = 0;
        // The widest line decides the scale, since every line shares one text size.
        for(int i=0; i<msg.length; i++) {
            float width = paint.measureText(msg[i]);
            if(target_width < width) {
                target_width = width;
            }
        }

        float text_size;
        if(target_width <= max_width) { //사이즈 내
            // One or two lines get 28dp, three or more get 18dp, as long as the widest line fits.
            if(msg.length < 3) { //2줄
                text_size = Utils.dpToPixel(28f, context);
            } else { //3줄
                text_size = Utils.dpToPixel(18f, context);
            }
        } else { //사이즈 밖
            // Scales the layout's current size by the overflow ratio, for example a 60px size with
            // a 300px limit and a 400px line gives 45px; this branch ignores the 28dp default.
            text_size = view.getTextSize() * max_width / target_width;

            if(msg.length != 3) { //3줄 아닐때
                // do nothing;
            } else { //3줄
                // Only exactly three overflowing lines are capped at 18dp; other counts keep the
                // scaled size even if larger.
                if(Utils.dpToPixel(18f, context) < text_size) {
                    text_size = Utils.dpToPixel(18f, context);
                }
            }
        }

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

    //rtl처리
        String locale = reviewInfo.locale;
        if(TextUtils.isEmpty(locale) == false) {
            // Underscores are normalised so "ar_SA" and "ar-SA" both yield the language "ar".
            String split[] = locale.replace("_","-").split("-");
            String language = split[0];

            if(TextUtils.isEmpty(language) == false && language.equalsIgnoreCase("ar")) { // 아랍일때만
                float padding_right = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_title_margin_right"));

                // The cast requires the title's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)view.getLayoutParams();
                p.leftMargin = 0;
                p.rightMargin = (int)padding_right;
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                view.setLayoutParams(p);

                view.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            }
        }


        // Turns the literal backslash-n markers into real line breaks after sizing, so the
        // measured lines match the displayed ones.
        String buttonOk = reviewInfo.rewardTitle.replace("\\n",System.getProperty("line.separator")).trim();
        view.setText(buttonOk);
    }

    private void initDescriptionView() {
        Context context = activity.getApplicationContext();
        TextView view = (TextView) findViewById(Utils.getResourceId(context, "id", "nm_gamereview_description"));
        if (null == view) {
            Log.w(TAG, "nm_gamereview_description is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        if (TextUtils.isEmpty(reviewInfo.rewardDesc)) {
            Log.d(TAG,"rewardDesc is null");
            return;
        }
        // Same literal backslash-n split as the title, with thresholds tuned for a longer text.
        String[] msg = reviewInfo.rewardDesc.split("\\\\n");
        TextPaint paint = view.getPaint();
        float max_width = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_description_width"));
        float target_width = 0;
        for(int i=0; i<msg.length; i++) {
            float width = paint.measureText(msg[i]);
            if(target_width < width) {
                target_width = width;
            }
        }

        float text_size;
        if(target_width <= max_width) {  //사이즈 내
            // Up to three fitting lines get 18dp, four or more get 12dp.
            if(msg.length < 4) { //3줄 이하일때
                text_size = Utils.dpToPixel(18f, context);
            } else { //4줄
                text_size = Utils.dpToPixel(12f, context);
            }
        } else { //사이즈 밖
            // For example a 40px size, a 250px limit and a 500px line give 20px, then only exactly
            // four lines are capped at 12dp.
            text_size = view.getTextSize() * max_width / target_width;

            if(msg.length != 4) { //4줄 아닐때
                //do nothing;
            } else { //4줄
                if(Utils.dpToPixel(12f, context) < text_size) {
                    text_size = Utils.dpToPixel(12f, context);
                }
            }
        }

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

    //rtl처리
        String locale = reviewInfo.locale;
        if(TextUtils.isEmpty(locale) == false) {
            String split[] = locale.replace("_","-").split("-");
            String language = split[0];

            // Unlike the title, the description is only pushed right, with no bottom alignment.
            if(TextUtils.isEmpty(language) == false && language.equalsIgnoreCase("ar")) { // 아랍일때만
                float padding_right = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_description_margin_right"));

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)view.getLayoutParams();
                p.leftMargin = 0;
                p.rightMargin = (int)padding_right;
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                view.setLayoutParams(p);

                view.setGravity(Gravity.RIGHT);
            }
        }

        String buttonOk = reviewInfo.rewardDesc.replace("\\n",System.getProperty("line.separator")).trim();
        view.setText(buttonOk);
    }

    private void initButtons(){
        Context context = activity.getApplicationContext();
        LinearLayout layoutAsk = (LinearLayout) findViewById(Utils.getViewId(context, "nm_gamereview_ask"));
        if (null == layoutAsk){
            Log.w(TAG, "nm_gamereview_ask is not found. nm_gamereview_view.xml is modified?");
            return;
        }
        // Hides the ask layout so only the single confirm button is offered.
        layoutAsk.setVisibility(View.GONE);

        final Button btnConfirm = (Button) findViewById(Utils.getResourceId(context, "id", "nm_gamereview_confirm"));
        if (null == btnConfirm){
            Log.w(TAG, "nm_gamereview_confirm is not found. nm_gamereview_view.xml is modified?");
            return;
        }
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel notifies any cancel listener and dismisses the dialog; the following
                // dismiss reaches the override again with the activity already null.
                RewardReviewDialog.this.cancel();
                RewardReviewDialog.this.dismiss();
            }
        });

        // The click handler is attached before this check, so an empty close text still leaves a
        // working button with the layout's own label.
        if(TextUtils.isEmpty(reviewInfo.buttonClose)) {
            Log.d(TAG,"buttonClose is null");
            return;
        }
        String[] msg = reviewInfo.buttonClose.split("\\\\n");
        TextPaint paint = btnConfirm.getPaint();
        // The button is limited by the overall dialog width dimension rather than a
        // button-specific one.
        float max_width = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_width"));
        float target_width = 0f;
        for(int i=0; i<msg.length; i++) {
            float width = paint.measureText(msg[i]);
            if(target_width < width) {
                target_width = width;
            }
        }

        float text_size;
        if(target_width <= max_width) { //사이즈 내
            // One fitting line gets 21dp; two or more get 18dp.
            if(msg.length < 2) { //1줄
                text_size = Utils.dpToPixel(21f, context);
            } else if(msg.length < 3) { //2줄
                text_size = Utils.dpToPixel(18f, context);
            } else { //3줄
                text_size = Utils.dpToPixel(18f, context);
            }
        } else { //사이즈 밖
            text_size = btnConfirm.getTextSize() * max_width / target_width;

            // Here the 18dp cap applies only when there are exactly four lines; three overflowing
            // lines keep the scaled size.
            if(msg.length != 4) { //버튼 4줄 아닐때
                //do nothing;
            } else { //버튼 4줄
                if(Utils.dpToPixel(18f, context) < text_size) {
                    text_size = Utils.dpToPixel(18f, context);
                }
            }
        }

        String buttonOk = reviewInfo.buttonClose.replace("\\n",System.getProperty("line.separator")).trim();
        // Size is set before text so the new label is laid out once at its final size.
        btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        btnConfirm.setText(buttonOk);
    }

// FULL-SCREEN LAYOUT
    /**
     * Sets the requested flags.
     * @param hasFocus Whether the window of this Dialog is
     *            on top and focused.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Focus returning, for example after a system bar or another window appears, can reset
            // the flags, so the saved host value is applied again; losing focus changes nothing.
            if (hasFocus)
            {
                Window window = getWindow();
                if(window != null) {
                    View decorView = window.getDecorView();
                    if(decorView != null) {
                        decorView.setSystemUiVisibility(systemUiVisibility);
                    }
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Drops the activity reference so the dismissed dialog no longer holds on to the host.
        activity = null;
        super.dismiss();
    }

}
