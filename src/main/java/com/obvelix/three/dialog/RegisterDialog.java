/*
 * Shows the dialog_register layout, sized the way BaseDialog sizes it.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class RegisterDialog extends BaseDialog {

    public RegisterDialog(Activity activity) {
        super(activity, R.layout.dialog_register);
    }
}
