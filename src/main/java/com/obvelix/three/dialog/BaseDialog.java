/*
 * Each subclass passes only a layout id. The constructor builds the whole dialog from it and keeps
 * the inflated root reachable through getContentView.
 */
package com.obvelix.three.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.obvelix.three.utils.DialogSize;

/**
 * A dialog showing one layout, its window sized by DialogSize for the current orientation.
 */
class BaseDialog extends Dialog {

    private final View contentView;

    BaseDialog(Activity activity, int layout) {
        super(activity);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(activity).inflate(layout, null);
        setContentView(contentView);
        DialogSize size = new DialogSize(activity).invoke();
        // The size is read once, when the dialog is built.
        getWindow().setLayout(size.getWidth(), size.getHeight());
    }

    public View getContentView() {
        return contentView;
    }
}
