package com.facebook.share;

/**
 * Stand-in (see com.facebook.AccessToken).
 */
public interface Sharer {

    class Result {
    }
}
