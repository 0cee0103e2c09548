package com.facebook;

import android.os.Bundle;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK (login, Graph, share and app events), which cannot be had here.
 * The token of the signed-in user: what the login screen answered, and the permissions asked for.
 * Tokens from this stand-in do not expire; logging out clears the current one.
 */
public class AccessToken {

    private static AccessToken current;
    final Bundle user;
    private final Set<String> permissions;

    public AccessToken(Bundle user, Set<String> permissions) {
        this.user = user;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public static boolean isCurrentAccessTokenActive() {
        return current != null && !current.isExpired();
    }

    public boolean isExpired() {
        return false;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
