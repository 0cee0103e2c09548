package com.obvelix.three.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (token, account, device, server, game versions) in one preferences file.
 * A missing string reads as "" and a missing int as 0.
 */
public class PreferenceUtil {

    private static SharedPreferences preferences(Context context) {
        // Every call names the same file, so all keys share one namespace.
        return context.getSharedPreferences("obvelix", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right after in this process already
        // sees the value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A key stored as 0 and a missing key read the same.
        return preferences(context).getInt(key, 0);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
