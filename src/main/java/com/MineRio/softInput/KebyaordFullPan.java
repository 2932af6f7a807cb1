package com.MineRio.softInput;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

/**
 * Singleton bridge between Unity callers and a full-screen input dialog. The public statics are
 * synchronized on the class, and dialog creation and dismissal are posted to the UI thread, so
 * callers poll isDone() instead of blocking.
 */
public class KebyaordFullPan implements KBInputListener
{
    static final String logTag = "FullPanKeyboard";

    private Dialog_FullPan inputDialog = null;
    private String lastKnownInputText = "";
    private boolean wasActionButtonPressed = false;
    /**
     * Set before the UI-thread runnable is posted and cleared when it runs, so isDone() cannot
     * report true in the gap before the dialog is shown.
     */
    private volatile boolean openPending = false;
    int keyboardType;
    String text;
    String textPlaceholder;
    boolean alert;

    // ---- Implement as native android keyboard ----

    public static synchronized void open(String iInputText, int keyboardType, boolean alert, String textPlaceholder) { instance.doOpen(iInputText, keyboardType, alert, textPlaceholder); }
    public static synchronized void close() { instance.doClose(); }
    public static synchronized boolean isDone() { return instance.doIsDone(); }
    public static synchronized boolean isCanceled() { return instance.doIsCanceled(); }
    public static synchronized boolean isVisible() { return instance.doIsVisible(); }
    public static synchronized String getText() { return instance.doGetText(); }

    // ---- Immediately reacts to screen orientation changes to adapt the width of the input window ----

    public static synchronized void onConfigurationChanged(Configuration iNewConfig)
    {
        if (instance != null && instance.inputDialog != null) // Use only if dialog is open. Otherwise don't bother.
        {
            instance.inputDialog.UpdateWidth(iNewConfig.orientation);
        }
    }

    // ---- implementation ----

    private static final KebyaordFullPan instance = new KebyaordFullPan();

    private KebyaordFullPan() {} // To prevent outside instantiating, make it private!

    private Activity getActivity()
    {
        return UnityPlayer.currentActivity;
    }

    private void doOpen(final String iInputText, int keyboardType, boolean alert, String textPlaceholder)
    {
        // Visibility is checked again on the UI thread because a second open() can arrive while
        // the first is still queued and not yet showing.
        if ( doIsVisible() )
        {
            if (KeyboardActivity.loggingEnabled)
            {
                Log.e(logTag, "open() Already visible. Ignore.");
            }
            return;
        }

        // Clear results from any earlier session so isDone(), isCanceled() and getText() describe
        // only this one.
        wasActionButtonPressed  = false;
        lastKnownInputText      = "";
        openPending             = true;

        this.keyboardType = keyboardType;
        this.text = iInputText;
        this.alert = alert;
        this.textPlaceholder = textPlaceholder;

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if ( doIsVisible() )
                {
                    if (KeyboardActivity.loggingEnabled)
                    {
                        Log.e(logTag, "open() Already visible. Ignore.");
                    }
                    // Clear the flag on this early return too, otherwise isDone() would keep
                    // returning false.
                    openPending = false;
                    return;
                }

                inputDialog = new Dialog_FullPan(getActivity(), KebyaordFullPan.this, KebyaordFullPan.this.keyboardType, text);

                Window window = inputDialog.getWindow();

                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);

                inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                WindowManager.LayoutParams wmlp = window.getAttributes();

                inputDialog.getWindow().setAttributes(wmlp);
                inputDialog.show();
                openPending = false;
            }
        });
    }

    private void doClose()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (inputDialog == null)
                {
                    if (KeyboardActivity.loggingEnabled)
                    {
                        Log.e(logTag, "close() Already closed. Ignore.");
                    }
                    return;

                }

                // The reference is nulled after dismiss so doIsVisible() and
                // onConfigurationChanged() treat the dialog as gone, and a repeated close() only
                // logs.
                inputDialog.removeEditTextView();
                inputDialog.dismiss();
                inputDialog = null;
            }
        });
    }

    private boolean doIsVisible()
    {
        return ( inputDialog != null && inputDialog.isShowing() );
    }

    public boolean doIsDone()
    {
        // Done once no open is pending and the dialog is either gone, however it was dismissed, or
        // the action button was pressed. This is true before any open().
        return !openPending && ( !doIsVisible() || wasActionButtonPressed );
    }

    public boolean doIsCanceled()
    {
        // Canceled means finished without the action button, for example after close() dismissed
        // the dialog.
        return doIsDone() && !wasActionButtonPressed;
    }

    public String doGetText()
    {
        // Text from the last onTextChanged; it stays empty after open() until the first change.
        return lastKnownInputText;
    }

    // -------- InputListener --------

    @Override
    public void afterTextChanged(Editable iNewText)
    {
        if (KeyboardActivity.loggingEnabled)
        {
            Log.i("afterTextChanged", iNewText.toString() );
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        if (KeyboardActivity.loggingEnabled)
        {
            Log.i("beforeTextChanged", s.toString() );
        }
    }

    @Override
    public void onTextChanged(CharSequence iNewText, int start, int before, int count)
    {
        lastKnownInputText = iNewText.toString();

        if (KeyboardActivity.loggingEnabled)
        {
            Log.i("onTextChanged", iNewText.toString() );
        }
    }

    @Override
    public void onTextCompleted(boolean iWasActionButtonPressed)
    {
        if (KeyboardActivity.loggingEnabled)
        {
            Log.d("onTextCompleted", "onTextCompleted(" + iWasActionButtonPressed + ")");
        }

        wasActionButtonPressed = iWasActionButtonPressed;
    }
}
