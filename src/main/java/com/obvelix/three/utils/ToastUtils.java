/*
 * Shows toasts through one shared static Toast, so a new message replaces the one on screen
 * instead of queuing. A static Handler runs hideRunnable to cancel it after a custom delay. Each
 * show method first removes any pending hide, so an older delay cannot cut short a newer message.
 * Null or empty messages are ignored.
 */
package com.obvelix.three.utils;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

@SuppressLint("ShowToast")
public class ToastUtils {

    private static Toast mToast;
    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so that
     * thread must have one, normally the main thread.
     */
    private static Handler mHandler = new Handler();
    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // mToast is never null here, because the only call that posts this runnable assigns
            // mToast first.
            mToast.cancel();
        }
    };

    public static void showToast(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            mHandler.removeCallbacks(hideRunnable);
            if (mToast == null) {
                mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            } else {
                // Later calls cancel the old toast and build a fresh one carrying its view;
                // setText works because that view came from makeText. The fresh toast has default
                // gravity.
                View view = mToast.getView();
                mToast.cancel();
                mToast = new Toast(context);
                mToast.setView(view);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.setText(message);
            }
            mToast.show();
        }
    }

    /**
     * delay is in milliseconds and overrides LENGTH_SHORT, so 1000 hides the toast after one
     * second.
     */
    public static void showToast(Context context, String message, int delay) {
        if (!TextUtils.isEmpty(message)) {
            mHandler.removeCallbacks(hideRunnable);
            if (mToast != null) {
                mToast.setText(message);
            } else {
                mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            mHandler.postDelayed(hideRunnable, delay);
            mToast.show();
        }
    }

    /**
     * Posts to the main looper so an IntentService worker thread can show a toast. It makes a
     * separate Toast and leaves the shared one alone.
     */
    public static void showToastByRunnable(final IntentService context, final CharSequence text) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastCenter(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            mHandler.removeCallbacks(hideRunnable);
            if (mToast != null) {
                mToast.setText(message.trim());
            } else {
                mToast = Toast.makeText(context, message.trim(), Toast.LENGTH_SHORT);
            }
            // Centre gravity stays on the shared toast, so later calls to the delayed showToast
            // that reuse it also appear centred.
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

}
