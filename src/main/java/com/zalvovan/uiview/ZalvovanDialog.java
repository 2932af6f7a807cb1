package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;

/**
 * Base of the SDK's dialogs that follow the activity's resume and configuration changes.
 */
public class ZalvovanDialog extends Dialog {
    public ZalvovanDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    public void onResume() {
    }

    public void onConfigurationChanged() {
    }
}
