/*
 * Shows a modal consent screen with two required checkboxes and one optional checkbox. The layout
 * is inflated by resource name and rebuilt on onCreate and onConfigurationChanged, and the check
 * state lives in boolean fields so each rebuild restores it. Agreeing records the consent for the
 * current session player, sets isAgree, shows a toast if the optional box was ticked, and
 * dismisses the dialog. Callers read isAgree after dismissal to learn the outcome. The host
 * activity's system UI visibility flags are copied into the dialog so it matches the host.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 한국 이용자용 통합 동의 화면 : 이용약관(필수), 개인정보 수집 및 이용(필수), 게임 소식 및 광고성 정보 수신(선택)
 */
public class TermsOfServiceKrDialog extends Dialog {
    private static final String TAG = TermsOfServiceKrDialog.class.getName();

    private Activity activity;
    private String termsURL;
    private String personalURL;
    /**
     * Captured from the host activity when the dialog is constructed, and reapplied whenever the
     * dialog window regains focus.
     */
    private int systemUiVisibility;

    private CheckBox termsCheckBox;
    private CheckBox personalCheckBox;
    private CheckBox pushCheckBox;
    private ImageView selectAllImageView;
    private Button agreeButton;

    // 화면 회전시 선택 상태 유지
    private boolean isCheckedTerms;
    private boolean isCheckedPersonal;
    private boolean isCheckedPush;

    /**
     * Set only by a successful agree click, so any other way of dismissing the dialog leaves it
     * false.
     */
    private boolean isAgree;

    public TermsOfServiceKrDialog(Activity activity, String termsURL, String personalURL, int theme) {
        super(activity, theme);

        Window window = getWindow();
        if (window != null) {
            // requestFeature has to run before any content is set, which is why it is here in the
            // constructor rather than in onCreate.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc000000")));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.activity = activity;
        this.termsURL = termsURL;
        this.personalURL = personalURL;

        // The activity is dereferenced here, so it must be non-null.
        systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        adjustLayout();
    }

    /**
     * Not a framework override: the host must call this on a configuration change so that the
     * layout is rebuilt with the current state.
     */
    public void onConfigurationChanged() {
        adjustLayout();
    }

    public boolean isAgree() {
        return isAgree;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The dialog can lose its copied flags, so they are restored on every gain of focus.
        if (hasFocus) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }
    }

    private View find(String name) {
        return findViewById(Utils.getViewId(activity.getApplicationContext(), name));
    }

    private void adjustLayout() {
        // setContentView replaces the whole view tree, so every view reference and listener below
        // is fetched and attached again on each rebuild.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_tos_kr"));

        termsCheckBox = (CheckBox) find("nm_toskr_select_terms_checkbox");
        personalCheckBox = (CheckBox) find("nm_toskr_select_personal_checkbox");
        pushCheckBox = (CheckBox) find("nm_toskr_select_push_checkbox");
        selectAllImageView = (ImageView) find("nm_toskr_select_all_checkbox_image");
        agreeButton = (Button) find("nm_toskr_agree_button");

        // The saved state is restored before the listener is attached, so these calls do not run
        // it; the updateState call at the end syncs the image and the button instead.
        termsCheckBox.setChecked(isCheckedTerms);
        personalCheckBox.setChecked(isCheckedPersonal);
        pushCheckBox.setChecked(isCheckedPush);

        CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // All three boxes are read, not only buttonView, so one listener can serve every
                // checkbox.
                isCheckedTerms = termsCheckBox.isChecked();
                isCheckedPersonal = personalCheckBox.isChecked();
                isCheckedPush = pushCheckBox.isChecked();
                updateState();
            }
        };
        termsCheckBox.setOnCheckedChangeListener(onChecked);
        personalCheckBox.setOnCheckedChangeListener(onChecked);
        pushCheckBox.setOnCheckedChangeListener(onChecked);

        // 전체 동의 : 모두 선택되어 있으면 모두 해제, 아니면 모두 선택
        find("nm_toskr_select_all_checkbox").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: terms and personal checked but push not gives checked = true, so all
                // three are set; each box that changes fires the listener, which updates the
                // fields and the UI.
                boolean checked = !(isCheckedTerms && isCheckedPersonal && isCheckedPush);
                termsCheckBox.setChecked(checked);
                personalCheckBox.setChecked(checked);
                pushCheckBox.setChecked(checked);
            }
        });

        // 약관 전문 보기
        find("nm_toskr_terms_detail_button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebView.show(termsURL, null);
            }
        });
        find("nm_toskr_personal_detail_button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebView.show(personalURL, null);
            }
        });
        // The detail buttons are hidden when their URL is null or empty.
        find("nm_toskr_terms_detail_button").setVisibility(TextUtils.isEmpty(termsURL) ? View.GONE : View.VISIBLE);
        find("nm_toskr_personal_detail_button").setVisibility(TextUtils.isEmpty(personalURL) ? View.GONE : View.VISIBLE);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two required boxes are checked here; push stays optional.
                if (!isCheckedTerms || !isCheckedPersonal) {
                    return;
                }

                Log.v(TAG, "agree, push : " + isCheckedPush);
                SessionDataManager.setAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID());
                isAgree = true;

                if (isCheckedPush) {
                    // The app's label resource and today's date, formatted as year. month. day, go
                    // into the confirmation toast.
                    int stringId = activity.getApplicationInfo().labelRes;
                    String appName = activity.getString(stringId);
                    String date = new SimpleDateFormat("yyyy. MM. dd").format(new Date());
                    Toast.makeText(activity, "[ " + appName + " ] " + date + " 게임 소식 및 광고성 정보 수신 동의가 처리되었습니다.", Toast.LENGTH_LONG).show();
                }

                dismiss();
            }
        });

        updateState();
    }

    private void updateState() {
        // The select-all image needs all three boxes, but enabling the agree button needs only the
        // two required ones.
        boolean all = isCheckedTerms && isCheckedPersonal && isCheckedPush;
        String image = all ? "nm_toskr_all_check_pressed" : "nm_toskr_all_check";
        selectAllImageView.setImageResource(Utils.getResourceId(activity, "drawable", image));

        agreeButton.setEnabled(isCheckedTerms && isCheckedPersonal);
    }
}
