/*
 * Full-screen dialog with the same GIF setup as the version dialog, but it inflates
 * activity_welcome. runGame shows it once the runtime view is in place, and it is dismissed when
 * JS sends a message containing closeWelcome.
 */
package com.drarotia.collegeTW;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 启动页面
 */
public class WelcomeWin extends Dialog {
    private final View contentView;

    public WelcomeWin(Context context) {
        // Takes any Context, though MainActivity passes itself.
        super(context, R.style.Theme_welcom);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.contentView = inflater.inflate(R.layout.activity_welcome, null);
        setContentView(contentView);
        // 有关activity_welcome内控件可由contentView.findViewById获取
        ImageView welcomeImageView = findViewById(R.id.iv_loading);
        Glide.with(contentView)
                .asGif()
                .load(R.drawable.loading)
                .into(welcomeImageView);
        // 设置当前Dialog为全屏
        Window window = getWindow();
        // getWindow can return null, in which case the dialog keeps its default size.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP;
            window.setAttributes(layoutParams);
        }
    }
}
