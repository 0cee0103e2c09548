package com.obvelix.three.callback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;

/**
 * Facebook and Google sign-in results that LoginManager reports to BridgeManager.
 */
public interface LoginCallback {

    void onFacebookLogin(JSONObject jsonObject);

    void onFacebookError(String msg);

    void onFacebookLogout();

    /**
     * type is ParamBean.LOGIN_FACEBOOK or ParamBean.LOGIN_GOOGLE.
     */
    void onCancel(int type);

    /**
     * Google success hands over the account itself, while Facebook success hands over the JSON of
     * its answer.
     */
    void onGoogleLogin(GoogleSignInAccount signInAccount);

    void onGoogleError(String msg);

    void onGoogleLogout();

    void onLogoutFail(int type, String msg);

    /**
     * Message first, then provider type, then code; ShareCallback.onException keeps the same
     * order.
     */
    void onException(String msg, int type, int code);
}
