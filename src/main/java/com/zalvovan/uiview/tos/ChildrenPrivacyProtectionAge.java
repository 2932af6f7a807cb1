/*
 * Shows a full-window dialog that asks for a birth date and reports whether the resulting age
 * reaches a given adult age. Tapping the date text opens a DatePickerDialog capped at today. Its
 * callback stores the age and date and repaints the line, text and button in the highlight color.
 * The confirm button does nothing until a date is chosen; then it calls Listener.onClosed and
 * dismisses, which drops the activity and listener references. onConfigurationChanged rebuilds the
 * layout and restores the chosen date.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalvovan.util.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChildrenPrivacyProtectionAge extends Dialog {
    private final static String TAG = ChildrenPrivacyProtectionAge.class.getCanonicalName();

    private Activity activity;
    private Listener listener;
    /**
     * System UI flags copied from the activity in the constructor, so the dialog keeps the same
     * bars hidden or shown.
     */
    private int systemUiVisibility;
    private int adultAge;

    /**
     * Holds -1 until a date is picked; the confirm button treats -1 as no choice.
     */
    private int selectedAge;
    private Date selectedDate;

    public interface Listener {
        void onClosed(boolean adult);
    }

    /**
     * Window features are requested here because requestFeature must come before content is set,
     * which happens in onCreate.
     */
    public ChildrenPrivacyProtectionAge(Activity activity, int adultAge, int theme, Listener listener) {
        super(activity, theme);
        selectedAge = -1;
        selectedDate = null;

        Window window = getWindow();
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc000000")));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (null != window) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        this.activity = activity;
        this.adultAge = adultAge;
        this.listener = listener;
    }

    /**
     * Must be called by the owner on configuration changes. Re-inflating resets the colors to
     * gray, so selectAfter repaints them if a date was chosen.
     */
    public void onConfigurationChanged() {
        initViews();
        selectAfter();
    }

    /**
     * Applies the selected look: the line and button take the highlight color, the date is shown
     * in the locale's short format, and the small helper text is made visible. Does nothing before
     * a date is chosen.
     */
    private void selectAfter() {
        if (null == selectedDate) {
            return;
        }

        int color = Color.parseColor("#fd5338");
        View view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_line"));
        view.setBackgroundColor(color);

        TextView textView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_text"));
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        String text = format.format(selectedDate);
        textView.setText(text);

        Button btn = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_button"));
        btn.setBackgroundColor(color);

        textView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_text_small"));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the layout by resource name and wires both listeners; each call replaces the
     * previous views, so the listeners are attached again.
     */
    private void initViews() {
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_tos_cpp_age"));

        int color = Color.parseColor("#d7d6d6");
        View view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_line"));
        view.setBackgroundColor(color);

        Button btn = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_button"));
        btn.setBackgroundColor(color);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedAge == -1) {

                    return;
                }

                // For example, with adultAge 14 a picked age of 14 counts as adult and 13 does
                // not.
                boolean adult = selectedAge >= adultAge ? true : false;
                Log.v(TAG, String.format(Locale.US, "selectedAge(%d) adultAge(%d), adult(%b)", selectedAge, adultAge, adult));

                listener.onClosed(adult);
                dismiss();
            }
        });

        TextView textView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_text"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's date is both the picker's starting date and, through setMaxDate, its
                // upper bound, so a future birth date cannot be chosen.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        selectedAge = getAge(year, month, dayOfMonth);
                        Log.v(TAG, "selectedAge : " + selectedAge);

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        selectedDate = calendar.getTime();
                        Log.v(TAG, "selectedDate : " + String.valueOf(selectedDate));

                        selectAfter();
                    }
                }, year, month, day);

                // On Lollipop and later the picker's year header is clicked so the picker opens in
                // year selection. The header's id name differs above Lollipop MR1, and if the
                // lookup finds no view the picker opens normally.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int id;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        id = Resources.getSystem().getIdentifier("date_picker_header_year", "id", "android");
                    } else {
                        id = Resources.getSystem().getIdentifier("date_picker_year", "id", "android");
                    }

                    View viewYear = datePickerDialog.getDatePicker().findViewById(id);
                    if (null != viewYear) {
                        viewYear.performClick();
                    }
                }

                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (null != window) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the dialog gains focus, so the flags copied from the activity are
        // restored, for example after the date picker closes.
        if (hasFocus) {
            Window window = getWindow();
            if (null != window) {
                View decorView = window.getDecorView();
                if (decorView != null)
                    decorView.setSystemUiVisibility(systemUiVisibility);
            }
        }
    }

    /**
     * 해당 일의 나이를 구함.
     */
    private int getAge(int year, int month, int day){
        // Counts whole years: the year difference drops by one when the birthday has not yet come
        // this year. Months are zero-based, and month*100+day orders dates within a year. For
        // example, today March 5 (205) with a birth date of March 10 (210), 2010, in 2024 gives 14
        // - 1 = 13.
        Calendar today = Calendar.getInstance();

        int curYear = today.get(Calendar.YEAR);
        int curMonth = today.get(Calendar.MONTH);
        int curDay = today.get(Calendar.DATE);

        int age = curYear - year;
        if (month * 100 + day > curMonth * 100 + curDay) {
            age--;
        }
        return age;
    }

    @Override
    public void dismiss() {
        activity = null;
        listener = null;

        adultAge = 0;
        selectedAge = 0;

        super.dismiss();
    }
}
