package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in (see GoogleSignIn): the account the sign-in screen answered.
 */
public class GoogleSignInAccount {

    private final Bundle extras;

    GoogleSignInAccount(Bundle extras) {
        this.extras = extras;
    }

    public String getId() {
        return extras.getString("id");
    }

    public String getServerAuthCode() {
        return extras.getString("serverAuthCode");
    }

    /**
     * The account as JSON, without the server auth code.
     */
    public String zac() {
        JSONObject json = new JSONObject();
        for (String key : extras.keySet()) {
            if (!key.equals("serverAuthCode")) {
                try {
                    json.put(key, extras.get(key));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return json.toString();
    }
}
