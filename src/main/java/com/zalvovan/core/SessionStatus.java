package com.zalvovan.core;

/**
 * Session states, in the order a session passes through them.
 */
public enum SessionStatus {
    NONE(0),
    INITIALIZING(1),
    INITIALIZED(2),
    SIGNIN_COMPLETE(3);

    private final int value;

    SessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int compare(SessionStatus other) {
        return value - other.value;
    }
}
