package com.facebook;

/**
 * Stand-in (see AccessToken).
 */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
