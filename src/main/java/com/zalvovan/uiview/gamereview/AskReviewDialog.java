/*
 * Shows a review-request dialog over a host activity on a translucent black background, filling a
 * background image, a title, a description and three buttons from a GameReview.ReviewInformation
 * the caller supplies. onCreate inflates the layout by resource name and then runs the init
 * methods in turn; each looks up its views by name and returns early if one is missing. Title,
 * description and buttons each pick a font size from the widest literal-backslash-n segment of
 * their text and from the line count. A tap on one button records that choice in a flag, logs it
 * and dismisses; the later button and the back key both raise a stored status kept per pin id and
 * version, capped at 2. System UI flags copied from the activity, or immersive-sticky flags, are
 * reapplied whenever the dialog regains focus.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.zalvovan.UIView;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewViewConfiguration;
import com.zalvovan.uiview.GameReviewViewConfiguration.ImmersiveMode;
import com.zalvovan.util.Utils;

/**
 * setReviewInformation and setPinId must be called before the dialog is first shown, because
 * onCreate and the click handlers read both fields.
 */
public class AskReviewDialog extends Dialog {

    private static final String TAG = AskReviewDialog.class.getName();

    private Activity activity = null;
    private GameReviewViewConfiguration configuration = null;

    private GameReview.ReviewInformation reviewInfo = null;
    private UIView.UIViewListener listener = null;
    /**
     * Snapshot of the host activity's decor system UI flags, taken in the constructor and restored
     * by onWindowFocusChanged when the mode is NONE.
     */
    private int systemUiVisibility = 0;

    /**
     * The three flags are set by the button handlers. Once any of them is true, every further tap
     * on any button is ignored, so at most one choice is recorded. Callers read the flags through
     * the getters after dismissal.
     */
    private boolean isUserClickMarket = false;
    private boolean isUserClickReview = false;
    private boolean isUserClickLater = false;

    private String pinId = null;

    /**
     * True only when the market intent resolved and was launched. An unresolvable URL still
     * dismisses the dialog, but all three flags stay false.
     */
    public boolean getIsUserClickMarket() {
        return isUserClickMarket;
    }
    public boolean getIsUserClickLater() {
        return isUserClickLater;
    }
    public boolean getIsUserClickReview() {
        return isUserClickReview;
    }

    /**
     * Only the init methods run from onCreate read this for layout, so setting it after the first
     * show does not change the displayed content.
     */
    public void setReviewInformation(GameReview.ReviewInformation reviewInformation) {
        this.reviewInfo = reviewInformation;
    }

    /**
     * Together with reviewInfo.version, this forms the key under which GameReviewDataManager loads
     * and saves the review status.
     */
    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    public AskReviewDialog(Activity activity, int themeResId,
                           GameReviewViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, themeResId);

        Window window = getWindow();
        if(window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // #b3000000 is black with alpha 0xb3 (179 of 255), which dims the activity behind the
            // dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
        }

        this.activity = activity;
        this.configuration = configuration;
        this.listener = listener;

        if(Build.VERSION.SDK_INT >= 11) {
            // Copies the activity's current system bar flags onto the dialog's decor, so opening
            // the dialog keeps the same system bar state.
            this.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(this.systemUiVisibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= 11) {
            Window window = getWindow();
            if(window != null) {
                // Turns on hardware acceleration for the whole dialog window; initRoundLayout opts
                // its view out of this on older versions.
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        // The layout is resolved by name at runtime, and every init call below finds its views
        // inside it, so it must come first.
        this.setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_gamereview_view"));

        initRoundLayout();
        initImageView();
        initTitleView();
        initDescriptionView();
        initButtons();
    }

    private void initRoundLayout() {

        Context context = activity.getApplicationContext();
        View roundLayout = findViewById(Utils.getViewId(context, "nm_gamereview_round_layout"));
        if(roundLayout == null) {
            Log.w(TAG, "nm_gamereview_round_layout is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        // API 11 ~ 17 버전 round 처리
        if(Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 18) {
            // Gives this view a software layer, overriding the window-wide hardware acceleration
            // for it alone. From API 18 on, the view keeps its default layer type.
            roundLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initImageView() {

        ImageView imageView = (ImageView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_gamereview_background"));
        if(imageView == null) {
            Log.w(TAG, "nm_gamereview_background is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        // A preloaded bitmap is used only when a URL is present as well. Otherwise the layout's
        // own drawable stays.
        if(this.reviewInfo == null || TextUtils.isEmpty(this.reviewInfo.bgImgUrl)) {
            Log.d(TAG , "reviewInfo or bgImgUrl is null.");
            return;
        }

        // Nothing here fetches bgImgUrl; the bitmap must already be loaded into reviewInfo, or the
        // image is left unchanged.
        if(this.reviewInfo.bgImgBitmap != null) {
            imageView.setImageBitmap(this.reviewInfo.bgImgBitmap);
        }
    }

    private void initTitleView() {
        Context context = activity.getApplicationContext();
        int titleTextId = Utils.getResourceId(context, "id", "nm_gamereview_title");
        TextView titleTextView = (TextView) findViewById(titleTextId);
        if(titleTextView == null) {
            Log.w(TAG, "nm_gamereview_title is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        String title = null;
        if(this.reviewInfo != null) {
            title = this.reviewInfo.title;
        }
        if(TextUtils.isEmpty(title)) {
            Log.d(TAG, "reviewInfo or title is null");
            return;
        }

        // The regex matches a literal backslash followed by n (two characters in the text), not a
        // real newline. For example, the text Rate\nUs splits into Rate and Us, and split drops
        // any trailing empty segments.
        String titles[] = title.split("\\\\n");

        TextPaint paint = titleTextView.getPaint();

        // 텍스트뷰 width - padding
        float maxWidth = context.getResources()
                .getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_title_width"));

        // 텍스트뷰 기본 폰트 사이즈 적용 후 width 값 측정
        float maxMinWidth = 0.0f;
        // Each segment is measured at the text size the view currently has from the layout, before
        // any size is set below.
        for(String text : titles) {
            float width = paint.measureText(text);
            if(maxMinWidth < width) {
                maxMinWidth = width;
            }
        }

        float fontSize;

        // If the widest segment fits, one or two lines get 28dp and three or more get 18dp.
        // Otherwise the size is scaled by how far the widest line overflows.
        if(maxMinWidth <= maxWidth) {
            if(titles.length < 3) {
                fontSize = Utils.dpToPixel(28, context);
            } else {
                fontSize = Utils.dpToPixel(18, context);
            }
        } else {
            // For example, with a current size of 56px, a maxWidth of 400px and a widest segment
            // of 560px, the result is 56 * 400 / 560 = 40px.
            float resizeFontSize = titleTextView.getTextSize() * maxWidth / maxMinWidth ;

            // With exactly three lines the scaled size is capped at 18dp, and the smaller value
            // wins. Two or fewer lines, or four or more, use the scaled size uncapped.
            if(titles.length == 3) {
                float minFontSize = Utils.dpToPixel(18, context);
                if(minFontSize < resizeFontSize) {
                    fontSize = minFontSize;
                } else {
                    fontSize = resizeFontSize;
                }
            } else {
                fontSize = resizeFontSize;
            }
        }

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // reviewInfo cannot be null here, because a null reviewInfo leaves the title empty and the
        // method has already returned.
        String locale = reviewInfo.locale;

        if(!TextUtils.isEmpty(locale)) {

            // Accepts both the ar_SA and ar-SA forms. Only the part before the first separator is
            // compared, ignoring case, so AR also matches.
            locale = locale.replace("_", "-");

            String languages[] = locale.split("-");

            String language = languages[0];

            if(!TextUtils.isEmpty(language) && language.equalsIgnoreCase("ar")) {

                float money = context.getResources()
                        .getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_title_margin_right"));

                // The cast needs a RelativeLayout parent. For Arabic the title is anchored to the
                // bottom right, and the right margin takes the place of the left one.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
                lp.leftMargin = 0;
                lp.rightMargin = (int)money;
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                titleTextView.setLayoutParams(lp);

                titleTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            }
        }

        // The literal \n markers become real line breaks only after measuring, so each measured
        // segment matches a displayed line. trim then drops whitespace and line breaks at both
        // ends.
        title = title.replace("\\n", System.getProperty("line.separator")).trim();
        titleTextView.setText(title);
    }

    private void initDescriptionView() {
        Context context = activity.getApplicationContext();

        int descriptionId = Utils.getResourceId(context, "id", "nm_gamereview_description");
        TextView descriptionView = (TextView) findViewById(descriptionId);
        if(descriptionView == null) {
            Log.w(TAG, "nm_gamereview_description is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        String description = null;
        if(this.reviewInfo != null) {
            description = this.reviewInfo.description;
        }

        if(TextUtils.isEmpty(description)) {
            Log.d(TAG, "reviewInfo or description is null");
            return;
        }

        // Sizing works as for the title but with a four-line threshold. Up to three lines get 18dp
        // when they fit and four or more get 12dp; when too wide, exactly four lines are capped at
        // 12dp.
        String descriptions[] = description.split("\\\\n");

        TextPaint paint = descriptionView.getPaint();

        // 텍스트뷰 width - padding
        float maxWidth = context.getResources()
                .getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_description_width"));

        // 텍스트뷰 기본 폰트 사이즈 적용 후 width 값 측정
        float maxMinWidth = 0.0f;
        for(int i=0;i<descriptions.length;i++) {
            float width = paint.measureText(descriptions[i]);
            if(maxMinWidth < width) {
                maxMinWidth = width;
            }
        }

        float fontSize;
        if(maxMinWidth <= maxWidth) {
            if(descriptions.length < 4) {
                fontSize = Utils.dpToPixel(18, context);
            } else {
                fontSize = Utils.dpToPixel(12, context);
            }
        } else {
            float resizeFontSize = descriptionView.getTextSize() * maxWidth / maxMinWidth ;

            if(descriptions.length == 4) {
                float minFontSize = Utils.dpToPixel(12, context);
                if(minFontSize < resizeFontSize) {
                    fontSize = minFontSize;
                } else {
                    fontSize = resizeFontSize;
                }
            } else {
                fontSize = resizeFontSize;
            }
        }

        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // For Arabic the description is only right-aligned, without the bottom anchoring the title
        // gets.
        String locale = reviewInfo.locale;

        if(!TextUtils.isEmpty(locale)) {

            locale = locale.replace("_", "-");

            String languages[] = locale.split("-");

            String language = languages[0];

            if(!TextUtils.isEmpty(language) && language.equalsIgnoreCase("ar")) {

                float money = context.getResources()
                        .getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_description_margin_right"));

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
                lp.leftMargin = 0;
                lp.rightMargin = (int)money;
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                descriptionView.setLayoutParams(lp);

                descriptionView.setGravity(Gravity.RIGHT);
            }
        }

        description = description.replace("\\n", System.getProperty("line.separator")).trim();
        descriptionView.setText(description);
    }

    private void initButtons() {
        final Context context = activity.getApplicationContext();
        LinearLayout askLayout = (LinearLayout) findViewById(Utils.getViewId(context, "nm_gamereview_ask"));
        // Each missing view causes an early return, so every button looked up after it is left
        // without a listener or sizing.
        if(askLayout == null) {
            Log.w(TAG, "nm_gamereview_ask is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        askLayout.setVisibility(View.VISIBLE);

        Button confirmButtonView = (Button) findViewById(Utils.getResourceId(context, "id", "nm_gamereview_confirm"));
        if(confirmButtonView == null) {
            Log.w(TAG, "nm_gamereview_confirm is not found. nm_gamereview_view.xml is modified?");
            return;
        }
        // The dialog shows only the market, opinion and later buttons, so the confirm button is
        // hidden.
        confirmButtonView.setVisibility(View.GONE);

        Button marketButtonView = (Button) findViewById(Utils.getResourceId(context, "id", "nm_gamereview_market"));
        if(marketButtonView == null) {
            Log.w(TAG, "nm_gamereview_market is not found. nm_gamereview_view.xml is modified?");
            return;
        }
        marketButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "User Clicked : market Button");

                // This guard is shared by all three handlers and blocks a second choice while
                // dismissal is in progress.
                if(isUserClickMarket || isUserClickReview || isUserClickLater) {
                    Log.i(TAG, "Processing now... You already touch the button.");
                    return;
                }

                // The market URL is opened only if some activity can handle it. Request code 40407
                // lets the host's onActivityResult recognise the return.
                if(Utils.isAvailableIntent(context, reviewInfo.marketUrl) == true) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewInfo.marketUrl));
                    activity.startActivityForResult(intent, 40407);
                    isUserClickMarket = true;
                } else {
                    Log.i(TAG, "Market url not supported : " + reviewInfo.marketUrl);
                }

                // The click is logged and the dialog dismissed even when the URL could not be
                // opened. The codes 1, 2 and 3 passed here identify the market, opinion and later
                // buttons.
                GameReviewLog.clickReviewButton(1);
                AskReviewDialog.this.dismiss();
            }
        });

        Button opinionButtonView = (Button) findViewById(Utils.getResourceId(context, "id", "nm_gamereview_opinion"));
        if(opinionButtonView == null) {
            Log.w(TAG, "nm_gamereview_opinion is not found. nm_gamereview_view.xml is modified?");
            return;
        }
        opinionButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "User clicked : opinion Button");

                if(isUserClickMarket || isUserClickReview || isUserClickLater) {
                    Log.i(TAG, "Processing now... You already touch the button.");
                    return;
                }

                // The opinion button only records the choice; acting on it is left to whoever
                // reads getIsUserClickReview.
                isUserClickReview = true;

                GameReviewLog.clickReviewButton(2);
                AskReviewDialog.this.dismiss();
            }
        });

        Button laterButtonView = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_gamereview_later"));
        if(laterButtonView == null) {
            Log.w(TAG, "nm_gamereview_later is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        laterButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "User Clicked : later Button");

                if(isUserClickMarket || isUserClickReview || isUserClickLater) {
                    Log.i(TAG, "Processing now... You already touch the button.");
                    return;
                }

                // dismiss clears activity, so a tap that arrives after dismissal skips the status
                // update instead of dereferencing it.
                if (activity == null) {
                    Log.e(TAG, "activity is null");
                } else {
                    int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);
                    // The status counts postponements per pin id and version, capped at 2: 0
                    // becomes 1, 1 becomes 2, and 2 stays 2.
                    if (status < 2) {
                        GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, ++status);
                    }
                }

                isUserClickLater = true;

                GameReviewLog.clickReviewButton(3);
                AskReviewDialog.this.dismiss();
            }
        });

        // The listeners are attached before this check. Without reviewInfo, the buttons keep the
        // text and size from the layout.
        if(this.reviewInfo == null) {
            Log.d(TAG, "reviewInfo is null");
            return;
        }

        // Each button gets a third of the dialog width, less padding on both sides. For example, a
        // 600px width and 10px padding give 200 - 20 = 180px for the text.
        float buttonWidth = context.getResources()
                .getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_width")) / 3.0f;

        float buttonPadding = context.getResources()
                .getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_ask_button_padding")) * 2.0f;

        // 텍스트뷰 width
        float maxWidth = buttonWidth - buttonPadding;

        // 텍스트뷰 기본 폰트 사이즈 적용 후 width 값 측정
        float maxMinWidth = 0.0f;
        // These two values collect the widest segment and the most lines across all three labels,
        // so one shared font size fits every button.
        int maxLineCount = 0;

        if(!TextUtils.isEmpty(this.reviewInfo.buttonMarket)) {
            String marketTxts[] = this.reviewInfo.buttonMarket.split("\\\\n");
            TextPaint marketPaint = marketButtonView.getPaint();
            for(int i=0;i<marketTxts.length;i++) {
                float size = marketPaint.measureText(marketTxts[i]);
                if(maxMinWidth < size) {
                    maxMinWidth = size;
                }
            }
            if(maxLineCount < marketTxts.length) {
                maxLineCount = marketTxts.length;
            }
        }

        if(!TextUtils.isEmpty(this.reviewInfo.buttonOpinion)) {
            String opinionTxts[] = this.reviewInfo.buttonOpinion.split("\\\\n");
            TextPaint opinionPaint = opinionButtonView.getPaint();
            for(int i=0;i<opinionTxts.length;i++) {
                float size = opinionPaint.measureText(opinionTxts[i]);
                if(maxMinWidth < size) {
                    maxMinWidth = size;
                }

                if(maxLineCount < opinionTxts.length) {
                    maxLineCount = opinionTxts.length;
                }
            }
        }

        if(!TextUtils.isEmpty(this.reviewInfo.buttonLater1)) {
            String laterTxts[] = this.reviewInfo.buttonLater1.split("\\\\n");
            TextPaint laterPaint = laterButtonView.getPaint();
            for(int i=0;i<laterTxts.length;i++) {
                float size = laterPaint.measureText(laterTxts[i]);
                if(maxMinWidth < size) {
                    maxMinWidth = size;
                }
                if(maxLineCount < laterTxts.length) {
                    maxLineCount = laterTxts.length;
                }
            }
        }

        // A null label keeps the button's layout text, while an empty label becomes empty text.
        String marketText = (this.reviewInfo.buttonMarket == null) ? marketButtonView.getText().toString()
                : this.reviewInfo.buttonMarket.replace("\\n", System.getProperty("line.separator")).trim();

        float fontSize;

        // If the widest segment fits, single-line labels get 18dp and multi-line labels get 12dp.
        // Otherwise the market button's size is scaled, for example 36px * 180 / 240 = 27px, and
        // exactly two lines are capped at 12dp.
        if(maxMinWidth <= maxWidth) {
            if(maxLineCount < 2) {
                fontSize = Utils.dpToPixel(18, context);
            } else {
                fontSize = Utils.dpToPixel(12, context);
            }
        } else {
            float resizeFontSize = marketButtonView.getTextSize() * maxWidth / maxMinWidth ;
            if(maxLineCount == 2) {
                float minFontSize = Utils.dpToPixel(12, context);
                if(minFontSize < resizeFontSize) {
                    fontSize = minFontSize;
                } else {
                    fontSize = resizeFontSize;
                }
            } else {
                fontSize = resizeFontSize;
            }
        }

        marketButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        marketButtonView.setText(marketText);

        String opinionText  = (this.reviewInfo.buttonOpinion == null) ? opinionButtonView.getText().toString()
                : this.reviewInfo.buttonOpinion.replace("\\n", System.getProperty("line.separator")).trim();
        // The same fontSize goes to all three buttons so their labels match, even when only one
        // label was too wide.
        opinionButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        opinionButtonView.setText(opinionText);

        String laterText  = (this.reviewInfo.buttonLater1 == null) ? laterButtonView.getText().toString()
                : this.reviewInfo.buttonLater1.replace("\\n", System.getProperty("line.separator")).trim();
        laterButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        laterButtonView.setText(laterText);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on every focus gain, not just once. A null configuration is treated as NONE,
        // which restores the activity's snapshot. USE switches to sticky immersive, and any other
        // mode leaves the flags as they are.
        if (Build.VERSION.SDK_INT >= 11 && hasFocus) {
            ImmersiveMode mode = (this.configuration == null) ?
                    ImmersiveMode.NONE : this.configuration.getUseImmersiveSticky();
            if (mode == ImmersiveMode.NONE) {
                Window window = getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        decorView.setSystemUiVisibility(this.systemUiVisibility);
                    }
                }
            } else if (mode == ImmersiveMode.USE) {
                // The sticky immersive flag needs API 19, so on API 11 to 18 the USE mode changes
                // nothing.
                if (Build.VERSION.SDK_INT >= 19) {
                    Window window = getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }

                }
            }
        }
    }

    @Override
    public void dismiss() {

        // The host reference is cleared before the window closes, so handlers running after
        // dismissal see null.
        activity = null;
        super.dismiss();
    }


    @Override
    public void onBackPressed() {
        // The back key counts as a postponement, like the later button, with the same cap at 2. It
        // sets no click flag and logs no button click, so all three getters stay false.
        int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);

        if (status < 2) {
            GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, ++status);
        }
        // The base Dialog implementation cancels the dialog if it is cancelable, which also
        // dismisses it through the override above.
        super.onBackPressed();
    }

}
