package com.MineRio.softInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.zalvovan.StandIn;
import com.zalvovan.unity.NMGUnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Unity's C# side calls KebyaordFullPan's statics and polls isDone/isCanceled/getText. */
@RunWith(RobolectricTestRunner.class)
public class KebyaordFullPanTest {
    private ActivityController<NMGUnityPlayerActivity> host;
    private Activity activity;

    @Before
    public void launch() throws Exception {
        StandIn.launch();
        host = Robolectric.buildActivity(NMGUnityPlayerActivity.class).setup();
        activity = host.get();
        KeyboardActivity.loggingEnabled = true;
    }

    @After
    public void closeInput() {
        // Closes any open input so the next test's open() is not ignored, since a second open
        // while visible keeps the first dialog.
        KebyaordFullPan.close();
    }

    /**
     * Depth-first search for the first view of the given type, the view itself included; returns
     * null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens with hint PIN and returns the last dialog Robolectric recorded, expected to be the
     * input.
     */
    private static Dialog open(String text) {
        KebyaordFullPan.open(text, 0, false, "PIN");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void isNotDoneWhileTheDialogIsStillOpening() throws Exception {
        // open() runs on a background thread, as Unity calls it; the dialog appears only after the
        // main looper runs, so until then neither done nor canceled may be reported.
        Thread unity = new Thread(() -> KebyaordFullPan.open("hello", 0, false, ""));
        unity.start();
        unity.join();
        assertFalse(KebyaordFullPan.isDone());
        assertFalse(KebyaordFullPan.isCanceled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KebyaordFullPan.isVisible());
        assertFalse(KebyaordFullPan.isDone());
    }

    @Test
    public void opensWithTheTextOnce() {
        Dialog dialog = open("hello");
        assertTrue(KebyaordFullPan.isVisible());
        assertFalse(KebyaordFullPan.isDone());
        assertEquals("hello", find(dialog.getWindow().getDecorView(), EditText.class).getText().toString());
        assertEquals("PIN", find(dialog.getWindow().getDecorView(), EditText.class).getHint().toString());
        assertEquals("hello", KebyaordFullPan.getText());

        // A second open while visible keeps the first dialog and its text.
        KebyaordFullPan.open("other", 0, false, "");
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("hello", KebyaordFullPan.getText());
    }

    @Test
    public void typedTextReachesUnity() {
        EditText editText = find(open("hello").getWindow().getDecorView(), EditText.class);
        // Edits reach getText at once; no submit is needed.
        editText.append(" world");
        assertEquals("hello world", KebyaordFullPan.getText());
    }

    @Test
    public void doneButtonOrKeyAndCancel() {
        // The button submits: done, not canceled, dialog hidden, text kept.
        find(open("by button").getWindow().getDecorView(), Button.class).performClick();
        assertTrue(KebyaordFullPan.isDone());
        assertFalse(KebyaordFullPan.isCanceled());
        assertFalse(KebyaordFullPan.isVisible());
        assertEquals("by button", KebyaordFullPan.getText());

        // The IME done action submits the same way as the button.
        find(open("by key").getWindow().getDecorView(), EditText.class).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(KebyaordFullPan.isDone());
        assertFalse(KebyaordFullPan.isCanceled());

        // Back counts as a cancel but is still reported as done.
        open("backed out").onBackPressed();
        assertTrue(KebyaordFullPan.isDone());
        assertTrue(KebyaordFullPan.isCanceled());
        assertFalse(KebyaordFullPan.isVisible());
    }

    @Test
    public void closeHidesTheInput() {
        Dialog dialog = open("closing");
        // close() counts as a cancel but keeps the text.
        KebyaordFullPan.close();
        assertFalse(dialog.isShowing());
        assertTrue(KebyaordFullPan.isDone());
        assertTrue(KebyaordFullPan.isCanceled());
        assertEquals("closing", KebyaordFullPan.getText());
    }

    @Test
    public void inputTakesTheWidthOfTheNewOrientation() {
        host.configurationChange();
        View decor = open("turn").getWindow().getDecorView();
        EditText editText = find(decor, EditText.class);
        int portrait = editText.getLayoutParams().width;

        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertTrue(metrics.widthPixels > metrics.heightPixels);
        // Field width plus button width must fill the landscape screen width, so the width is
        // recomputed on rotation.
        assertEquals(metrics.widthPixels, editText.getLayoutParams().width + find(decor, Button.class).getMeasuredWidth());
        assertTrue(editText.getLayoutParams().width > portrait);
    }
}
