/*
 * Contract for a view plug-in that receives application and session callbacks and can be shown,
 * closed and positioned.
 */
package com.zalvovan.plugin;

import android.support.annotation.Nullable;

import com.zalvovan.UIView;
import com.zalvovan.core.ApplicationCallback;
import com.zalvovan.core.SessionCallback;

public interface IUIView extends ApplicationCallback, SessionCallback {
    void show(int status, @Nullable UIView.UIViewListener listener);
    void close();
    void setLocation(int gravity, int index);
}
