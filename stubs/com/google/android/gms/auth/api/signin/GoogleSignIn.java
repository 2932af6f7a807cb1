// Stand-in for Google Play services' GoogleSignIn, which can't be had here. No Google account is signed in:
// the sign-in screen's answer is "sign-in required" unless a test's own call returns an account from it
// (signInResult, the stand-in's own member).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "Sign in required"));
        }
        lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                data.getStringExtra("serverAuthCode"));
        return Tasks.forResult(lastSignedInAccount);
    }

    /** Stand-in only: what Google's sign-in screen returns when its user picks this account. */
    public static Intent signInResult(GoogleSignInAccount account) {
        return new Intent().putExtra("id", account.getId()).putExtra("displayName", account.getDisplayName())
                .putExtra("serverAuthCode", account.getServerAuthCode());
    }
}
