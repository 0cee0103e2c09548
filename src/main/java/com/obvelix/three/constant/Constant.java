/*
 * Shared preference keys and login type codes.
 */
package com.obvelix.three.constant;

public class Constant {

    public static final String TOKEN = "token";
    public static final String DEVICE = "device";
    public static final String SERVER = "server";
    public static final String ACCOUNT = "account";
    public static final String SANDBOX = "sandbox";

    /**
     * Login type codes, passed to doLogin and mapped to result types in onLoginSuccess.
     */
    public static final int LOGIN_USER = 1;
    public static final int LOGIN_GOOGLE = 2;
    public static final int LOGIN_FACEBOOK = 3;
    public static final int LOGIN_VISITOR = 4;

}
