/*
 * Singleton dispatcher that keeps screen plug-ins with the inclusive location range each one
 * handles. show passes a location and its listener to the first registered plug-in whose range
 * contains it, and reports failure to the listener when none does.
 */
package com.zalvovan.core;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.plugin.IUIView;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes UIView.show(location) to the registered screen whose location range holds it.
 */
public class UIViewManager {
    private static final String TAG = UIViewManager.class.getName();

    private static class UIViewRange {
        final int start;
        final int end;
        final IUIView uiView;

        UIViewRange(int start, int end, IUIView uiView) {
            this.start = start;
            this.end = end;
            this.uiView = uiView;
        }
    }

    /**
     * Kept in registration order, and show scans it from the start.
     */
    private final List<UIViewRange> uiViews = new ArrayList<>();

    private UIViewManager() {
    }

    public static UIViewManager getInstance() {
        return UIViewManagerHolder.instance;
    }

    private static class UIViewManagerHolder {
        static final UIViewManager instance = new UIViewManager();
    }

    void addUIView(int start, int end, IUIView uiView) {
        uiViews.add(new UIViewRange(start, end, uiView));
    }

    public void show(int location, UIView.UIViewListener listener) {
        for (UIViewRange range : uiViews) {
            // Both ends are inclusive and the first matching range wins. With [100, 199]
            // registered before [150, 250], location 160 goes to the first view and 200 goes to
            // the second.
            if (range.start <= location && location <= range.end) {
                range.uiView.show(location, listener);
                return;
            }
        }

        Log.w(TAG, "No UIView for location " + location);
        // With no matching range the caller still receives onFailed, unless it passed no listener.
        if (listener != null) {
            listener.onFailed();
        }
    }
}
