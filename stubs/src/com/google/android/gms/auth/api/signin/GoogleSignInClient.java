package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in (see GoogleSignIn): starts the sign-in screen; signing out ends at once.
 */
public class GoogleSignInClient {

    public static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN).putExtra("requestEmail", options.requestEmail);
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
