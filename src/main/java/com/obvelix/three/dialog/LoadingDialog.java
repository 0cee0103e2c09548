/*
 * Shows the dialog_loading layout, sized the way BaseDialog sizes it.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Activity activity) {
        super(activity, R.layout.dialog_loading);
    }
}
