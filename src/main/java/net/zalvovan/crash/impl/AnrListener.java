package net.zalvovan.crash.impl;

/**
 * An interface for when an ANR has been detected
 */
interface AnrListener {
    void onAnr(AnrError anrError);
}
