/*
 * Static entry point that passes listener registration and element requests straight to the
 * CommonLogManager singleton; results come back through the two listener callbacks, not as return
 * values.
 */
package com.zalvovan.log;

import com.zalvovan.log.impl.CommonLogManager;

/**
 * The common log's elements and their updates.
 */
public class CommonLog {
    public interface CommonLogEventListener {
        void onUpdated();
    }

    public interface ElementListener {
        void onGetElements(String elements);
    }

    public static void setCommonLogEventListener(CommonLogEventListener listener) {
        CommonLogManager.getInstance().setCommonLogEventListener(listener);
    }

    public static void getElements(ElementListener listener) {
        CommonLogManager.getInstance().getElements(listener);
    }
}
