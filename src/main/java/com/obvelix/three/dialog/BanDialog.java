/*
 * Shows the dialog_ban layout, sized the way BaseDialog sizes it.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class BanDialog extends BaseDialog {

    public BanDialog(Activity activity) {
        super(activity, R.layout.dialog_ban);
    }
}
