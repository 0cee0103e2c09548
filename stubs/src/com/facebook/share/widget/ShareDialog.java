package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

/**
 * Stand-in (see com.facebook.AccessToken): starts the share screen with the content; the screen's
 * answer is the share's result.
 */
public class ShareDialog {

    public static final String SHARE_SCREEN = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 1002;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * This share screen shows links and photos alike.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        manager.register(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(Object content) {
        activity.startActivityForResult(new Intent(SHARE_SCREEN).putExtra("content", content.toString()), REQUEST_CODE);
    }
}
