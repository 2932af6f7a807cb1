// Stand-in for Google Play services' GoogleSignInStatusCodes, which can't be had here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    /**
     * Play services defines more codes; only this one here.
     */
    public static final int SIGN_IN_REQUIRED = 4;
}
