package com.zalvovan.core;

/**
 * Session events that SessionImpl hands to each registered part.
 */
public interface SessionCallback {
    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int resultCode);
}
