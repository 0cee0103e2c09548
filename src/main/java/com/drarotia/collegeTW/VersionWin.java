/*
 * Full-screen dialog shown while the game version is checked and assets are downloaded. It
 * inflates activity_launch, plays the loading drawable as an animated GIF in iv_loading through
 * Glide, and sizes its window to fill the screen. MainActivity creates and shows it in onCreate
 * and dismisses it in runGame.
 */
package com.drarotia.collegeTW;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 版本校验页面
 */
public class VersionWin extends Dialog {

    private final View contentView;

    public VersionWin(MainActivity activity) {
        // Theme_welcom is the style shared with the welcome dialog.
        super(activity, R.style.Theme_welcom);
        LayoutInflater inflater = LayoutInflater.from(activity);
        this.contentView = inflater.inflate(R.layout.activity_launch, null);
        setContentView(contentView);
        // 有关activity_launch内控件可由contentView.findViewById获取
        ImageView welcomeImageView = findViewById(R.id.iv_loading);
        Glide.with(contentView)
                .asGif()
                .load(R.drawable.loading)
                .into(welcomeImageView);
        // 设置当前Dialog为全屏
        Window window = getWindow();
        // Window size is set after setContentView so the match-parent width and height apply to
        // the inflated layout.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP;
            window.setAttributes(layoutParams);
        }
    }
}
