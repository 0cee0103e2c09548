package com.google.android.gms.common.api;

/**
 * Stand-in (see GoogleSignIn): a failed call; the message starts with the status code.
 */
public class ApiException extends Exception {

    public ApiException(int statusCode) {
        super(statusCode + ": " + (statusCode == 12501 ? "sign-in cancelled" : "sign-in failed"));
    }
}
