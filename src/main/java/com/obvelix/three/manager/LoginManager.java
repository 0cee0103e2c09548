/*
 * Wraps Facebook and Google sign-in and sign-out for one Activity and reports each outcome through
 * LoginCallback, which is null-checked before every use. A Facebook login first drops any live
 * token, starts a login with email and public_profile, and on success fetches the profile with a
 * Graph "me" request before reporting it. Google sign-in uses a client built in the constructor;
 * loginByGoogle starts its intent and handleSignInResult turns the returned task into success,
 * cancel or error. onException gets code 211 for Facebook login errors, 212 for Google login
 * errors and 213 for Google sign-out errors.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.obvelix.three.R;
import com.obvelix.three.callback.LoginCallback;
import com.obvelix.three.net.bean.ParamBean;
import com.obvelix.three.utils.HttpUtil;

import java.util.Arrays;
import java.util.List;

public class LoginManager {

    private Activity activity;

    private LoginCallback callback;

    private GoogleSignInClient client;

    public LoginManager(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // requestEmail makes the signed-in account carry the email address on top of the default
        // profile.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        client = GoogleSignIn.getClient(activity, gso);
    }

    public void loginByFacebook(CallbackManager callbackManager) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An unexpired token is logged out first, so each call runs a fresh login instead of
        // reusing the old session.
        if (accessToken != null && !accessToken.isExpired()) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }
        List<String> facebookPermission = Arrays.asList("email", "public_profile");
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, facebookPermission);
        // Results arrive only when the activity passes its onActivityResult to this
        // CallbackManager; the callback is registered again on each call.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getLoginInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                if (callback != null)
                    callback.onCancel(ParamBean.LOGIN_FACEBOOK);
            }

            @Override
            public void onError(FacebookException error) {
                // A null error reports nothing; otherwise the raw text goes out with code 211 and
                // a readable message follows.
                if (callback != null && error != null) {
                    callback.onException(error.toString(), ParamBean.LOGIN_FACEBOOK, 211);
                    callback.onFacebookError(HttpUtil.getErrorMsg(error));
                }
            }
        });
    }

    public void facebookLogout() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logged in means a current token exists and has not expired; otherwise onLogoutFail gets
        // the not-logged-in message.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            com.facebook.login.LoginManager.getInstance().logOut();
            if (callback != null) callback.onFacebookLogout();
        } else {
            if (callback != null) callback.onLogoutFail(ParamBean.LOGOUT_FACEBOOK, activity.getString(R.string.not_logged_in));
        }
    }

    /**
     * The result comes back in the activity's onActivityResult under requestCode and must be
     * handed to handleSignInResult.
     */
    public void loginByGoogle(int requestCode) {
        Intent signInIntent = client.getSignInIntent();
        activity.startActivityForResult(signInIntent, requestCode);
    }

    public void googleSignOut() {
        // Passing the activity ties the listener to it; a failed task with no exception reports
        // nothing.
        client.signOut().addOnCompleteListener(activity, task -> {
            if (callback == null) return;
            if (task.isSuccessful()) {
                callback.onGoogleLogout();
            } else {
                if (task.getException() != null) {
                    callback.onException(task.getException().toString(), ParamBean.LOGOUT_GOOGLE, 213);
                    callback.onLogoutFail(ParamBean.LOGOUT_GOOGLE, HttpUtil.getErrorMsg(task.getException()));
                }
            }
        });
    }

    private void getLoginInfo(AccessToken accessToken) {
        // A null user object means the graph request failed, which is told as a login error.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            if (null != object) {
                String id = object.optString("id");
                String name = object.optString("name");
                String gender = object.optString("gender");
                String email = object.optString("email");
                String picture = object.optJSONObject("picture").optJSONObject("data").optString("url");
                String locale = object.optString("locale");
                if (callback != null) callback.onFacebookLogin(object);
            } else if (callback != null) {
                callback.onFacebookError(activity.getString(R.string.login_error) + HttpUtil.getErrorMsg(null));
            }
        });
        Bundle param = new Bundle();
        // Only the fields listed here are asked for in the Graph response.
        param.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(param);
        // Runs in the background; the lambda above gets the result later.
        request.executeAsync();
    }

    public void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult rethrows a failed sign-in as ApiException, which is handled below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (callback != null) callback.onGoogleLogin(account);
        } catch (ApiException e) {
            if (callback != null) {
                // status 12501: the user cancelled the sign-in
                if (e.getMessage().contains("12501")) {
                    callback.onCancel(ParamBean.LOGIN_GOOGLE);
                } else {
                    // Any other failure goes out as code 212 together with a readable message.
                    callback.onException(e.toString(), ParamBean.LOGIN_GOOGLE, 212);
                    callback.onGoogleError(HttpUtil.getErrorMsg(e));
                }
            }
        }
    }
}
