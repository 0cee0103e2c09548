/*
 * Works out a dialog's pixel size as fractions of the screen size, picked by the current
 * orientation. Call invoke() first; until then both getters return 0.
 */
package com.obvelix.three.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DialogSize {

    private Context context;
    private int width;
    private int height;

    public DialogSize(Context context) {
        this.context = context;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Integer math multiplies before dividing: in portrait at 1080x1920 the size is 972x768, and
     * in landscape at 1920x1080 it is 960x648.
     */
    public DialogSize invoke() {
        int orientation = context.getResources().getConfiguration().orientation;
        switch (orientation) {
            // Any orientation other than landscape, including undefined, uses the portrait
            // fractions.
            default:
                width = ScreenUtils.getScreenWidth(context) * 9 / 10;
                height = ScreenUtils.getScreenHeight(context) * 2 / 5;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                width = ScreenUtils.getScreenWidth(context) * 1 / 2;
                height = ScreenUtils.getScreenHeight(context) * 3 / 5;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                width = ScreenUtils.getScreenWidth(context) * 9 / 10;
                height = ScreenUtils.getScreenHeight(context) * 2 / 5;
                break;
        }
        return this;
    }
}
