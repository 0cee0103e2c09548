/*
 * Builds the request headers from stored preferences and turns request failures into short
 * messages for the user. getHeader feeds the header-map parameters of the API calls.
 */
package com.obvelix.three.utils;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class HttpUtil {

    public static HashMap<String, String> getHeader(Context context, String productCode) {
        HashMap<String, String> header = new HashMap<>();
        // The token header is added only when a non-empty token is stored, so a signed-out device
        // sends no token key.
        String token = PreferenceUtil.getString(context, "token");
        if (!TextUtils.isEmpty(token)) {
            header.put("token", token);
        }
        header.put("productcode", productCode);
        // device is always put, holding whatever PreferenceUtil returns for that key.
        header.put("device", PreferenceUtil.getString(context, "device"));
        return header;
    }

    /**
     * Checked from the most specific group down. A null argument fails every instanceof test and
     * reaches the unknown-error branch, and a SocketTimeoutException, for example, maps to the
     * network-error text.
     */
    public static String getErrorMsg(Throwable e) {
        if (e instanceof HttpException) {
            return "服务端错误";
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            return "解析错误";
        } else if (e instanceof SocketTimeoutException
                || e instanceof ConnectTimeoutException
                || e instanceof SocketException
                || e instanceof UnknownHostException) {
            return "网络错误";
        } else if (e == null) {
            return "未知错误";
        } else {
            // Passes the exception's own message through, which is null when it was created
            // without one.
            return e.getMessage();
        }
    }
}
