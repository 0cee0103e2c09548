/*
 * Shows the dialog_login layout, sized the way BaseDialog sizes it.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class LoginDialog extends BaseDialog {

    public LoginDialog(Activity activity) {
        super(activity, R.layout.dialog_login);
    }
}
