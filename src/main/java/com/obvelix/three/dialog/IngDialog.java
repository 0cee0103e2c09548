/*
 * Shows the dialog_ing layout, sized the way BaseDialog sizes it.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class IngDialog extends BaseDialog {

    public IngDialog(Activity activity) {
        super(activity, R.layout.dialog_ing);
    }
}
