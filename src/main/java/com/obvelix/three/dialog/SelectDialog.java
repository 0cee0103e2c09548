/*
 * Shows the dialog_select layout, sized the way BaseDialog sizes it.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class SelectDialog extends BaseDialog {

    public SelectDialog(Activity activity) {
        super(activity, R.layout.dialog_select);
    }
}
