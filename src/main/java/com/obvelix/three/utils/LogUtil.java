/*
 * Logs each message at info level under the given tag.
 */
package com.obvelix.three.utils;

import android.util.Log;

public class LogUtil {

    public static void logger(String tag, String msg) {
        Log.i(tag, msg);
    }
}
