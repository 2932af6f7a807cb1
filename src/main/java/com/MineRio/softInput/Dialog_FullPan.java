/*
 * Shows a dialog that docks an edit field and an OK button along the bottom of the screen over a
 * background view, with the soft keyboard forced open and the window resized above it. Each text
 * change goes to the listener as a TextWatcher; OK or the keyboard's Done key calls
 * onTextCompleted(true) and dismisses, while back or cancel calls onTextCompleted(false).
 * UpdateWidth sizes the field to the screen width minus the button, and removeEditTextView hides
 * the keyboard and detaches the field.
 */
package com.MineRio.softInput;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Dialog_FullPan extends Dialog
{
    // Unity's TouchScreenKeyboardType (Default, ASCIICapable, NumbersAndPunctuation, URL, NumberPad, PhonePad,
    // NamePhonePad, EmailAddress, NintendoNetworkAccount, Social, Search, DecimalPad) as Android input types
    private static final int[] inputTypes =
    {
        InputType.TYPE_CLASS_TEXT,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
        InputType.TYPE_CLASS_NUMBER,
        InputType.TYPE_CLASS_PHONE,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        InputType.TYPE_CLASS_TEXT,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
    };

    /**
     * Must be a KebyaordFullPan, since the constructor casts it to read the placeholder; any other
     * type makes construction throw ClassCastException.
     */
    private final KBInputListener listener;
    private final RelativeLayout layout;
    private final DrawingView drawingView;
    private final EditText editText;
    private final Button button;

    public Dialog_FullPan(Activity activity, KBInputListener iListener, int keyboardType, String text)
    {
        super(activity);

        listener = iListener;

        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ALWAYS_VISIBLE raises the keyboard once the dialog takes focus; ADJUST_RESIZE shrinks
        // the window so the bottom-aligned views stay above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        layout = new RelativeLayout(activity);

        // Draws the white bar behind the edit text and the button
        drawingView = new DrawingView(activity);
        // Added first so it sits lowest and the button and field draw on top of it.
        layout.addView(drawingView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        button = new Button(activity);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                complete();
            }
        });

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(button, buttonParams);

        editText = new EditText(activity);
        // keyboardType indexes the table above; for example 4 gives a plain number field, while
        // any value below 0 or from 12 up falls back to plain text.
        editText.setInputType(keyboardType >= 0 && keyboardType < inputTypes.length ? inputTypes[keyboardType] : InputType.TYPE_CLASS_TEXT);
        // Done sets up the action key handled below; NO_EXTRACT_UI stops the keyboard from
        // covering the dialog with its own full-screen editor in landscape.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The watcher is attached before setText, so the initial text also reaches the listener's
        // TextWatcher callbacks.
        editText.addTextChangedListener(listener);
        editText.setText(text);
        editText.setHint(((KebyaordFullPan) listener).textPlaceholder);
        editText.setSelection(editText.length());
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    complete();
                    return true;
                }
                return false;
            }
        });

        // The full width set here is replaced by UpdateWidth with an explicit pixel width that
        // leaves room for the button at the right.
        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        editTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.addView(editText, editTextParams);

        drawingView.SetButton(button);
        drawingView.SetEditText(editText);

        setContentView(layout);
        // Runs only after the field was added with layout params, since UpdateWidth writes into
        // getLayoutParams().
        UpdateWidth(activity.getResources().getConfiguration().orientation);
        editText.requestFocus();

        // Back key
        setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                listener.onTextCompleted(false);
            }
        });
    }

    private void complete()
    {
        listener.onTextCompleted(true);
        dismiss();
    }

    // The edit text takes the screen's width in the new orientation, less the button
    public void UpdateWidth(int orientation)
    {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Using the longer and shorter sides keeps the result independent of whether the metrics
        // already reflect the new orientation; with 1080 by 2340 pixels and a 200-pixel button,
        // landscape gives 2140 and portrait 880.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);

        // Measuring with no limits gives the button's natural width even before the first layout
        // pass.
        button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        editText.getLayoutParams().width = (orientation == Configuration.ORIENTATION_LANDSCAPE ? longSide : shortSide) - button.getMeasuredWidth();
        editText.requestLayout();
        drawingView.invalidate();

        if (KeyboardActivity.loggingEnabled)
        {
            Log.i(KebyaordFullPan.logTag, "UpdateWidth(" + orientation + ") " + editText.getLayoutParams().width);
        }
    }

    public void removeEditTextView()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard while the field is still attached, since its window token is needed
        // for the call.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        layout.removeView(editText);
    }
}
