package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in (see com.facebook.AccessToken): posting straight to Facebook's server, which cannot be
 * had here, so it always fails.
 */
public class ShareApi {

    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        callback.onError(new FacebookException("no Facebook server here"));
    }
}
