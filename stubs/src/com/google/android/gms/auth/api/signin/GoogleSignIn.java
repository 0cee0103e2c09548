package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In, a sign-in service that works only through Google Play services on
 * a device. The sign-in screen answers as an activity result; its extras are the account ("id",
 * "email", "displayName", "serverAuthCode"), or, without an "id", a failure with the "status" code
 * (12501, cancelled, when none is given).
 */
public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data.hasExtra("id")) {
            return new Task<>(new GoogleSignInAccount(data.getExtras()), null);
        }
        String status = data.getStringExtra("status");
        return new Task<>(null, new ApiException(status == null ? 12501 : Integer.parseInt(status)));
    }
}
