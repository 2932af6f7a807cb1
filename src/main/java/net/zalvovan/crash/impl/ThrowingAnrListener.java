package net.zalvovan.crash.impl;

/**
 * An {@link AnrListener} which handles an ANR by throwing the {@link AnrError}
 */
final class ThrowingAnrListener implements AnrListener {
    @Override
    public final void onAnr(AnrError error)
    {
        throw error;
    }
}
