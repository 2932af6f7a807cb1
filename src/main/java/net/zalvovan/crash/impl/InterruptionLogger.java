package net.zalvovan.crash.impl;

import android.util.Log;

/**
 * An {@link InterruptionLogger} which logs an ANR check interruption to {@link Log#WARN}
 */
class InterruptionLogger {

    /**
     * @param anrError The interruption that was caught.
     */
    public void onInterrupted(InterruptedException anrError)
    {
        Log.w("ANRWatchdog", (new StringBuilder("Interrupted: ")).append(anrError.getMessage()).toString());
    }
}
