// Stand-in for Google Play services' GoogleApiClient, which can't be had here (the SDK's sign-in client makes none).
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
    public abstract boolean isConnected();
}
