// Stand-in for Google Play services' GoogleSignInClient, which can't be had here: silent sign-in answers
// "sign-in required" until an interactive sign-in returned an account (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastSignedInAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "Sign in required"));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Tasks.forResult(null);
    }

    /** Google's sign-in screen. */
    public Intent getSignInIntent() {
        // Unlike Play services' intent, this one opens no Google activity.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
