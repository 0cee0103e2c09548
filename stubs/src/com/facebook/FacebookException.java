package com.facebook;

/**
 * Stand-in (see AccessToken).
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
