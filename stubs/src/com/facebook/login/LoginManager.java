package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in (see AccessToken): starts the Facebook login screen; its answer's extras ("id",
 * "name", "email", "picture", ...) become the signed-in user.
 */
public class LoginManager {

    public static final String LOGIN_SCREEN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 1001;
    private static final LoginManager instance = new LoginManager();
    private Set<String> permissions = new HashSet<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent(LOGIN_SCREEN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /**
     * The same login screen, asked for permissions to publish.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logInWithReadPermissions(activity, permissions);
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        manager.register(REQUEST_CODE, callback, data -> {
            AccessToken token = new AccessToken(data.getExtras(), permissions);
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token);
        });
    }
}
