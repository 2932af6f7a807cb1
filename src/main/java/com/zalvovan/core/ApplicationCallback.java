package com.zalvovan.core;

import android.content.Intent;

/**
 * Activity lifecycle events that ActivityManager hands to each registered part.
 */
public interface ApplicationCallback {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(android.content.res.Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
