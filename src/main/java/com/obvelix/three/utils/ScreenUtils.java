package com.obvelix.three.utils;

import android.content.Context;

/**
 * Screen size in pixels, as the current orientation shows it.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // Read on each call, so a call after a rotation gets the new size.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
