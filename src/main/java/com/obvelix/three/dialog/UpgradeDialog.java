/*
 * Shows the dialog_upgrade layout, sized the way BaseDialog sizes it.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class UpgradeDialog extends BaseDialog {

    public UpgradeDialog(Activity activity) {
        super(activity, R.layout.dialog_upgrade);
    }
}
