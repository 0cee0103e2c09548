/*
 * Drives the dialogs of a login flow for one Activity: a selection screen that leads to an email
 * login form, a registration form, an in-progress notice, a ban notice, an upgrade prompt and a
 * loading spinner. Each dialog is built on its first show and then reused, so its listeners and
 * its looked-up views are set up only once. User choices go out through DialogCallback, and the
 * login and register forms check their input before the callback is called. dismiss(boolean)
 * always closes the register and in-progress dialogs, and closes the selection and login dialogs
 * only when passed true.
 */
package com.obvelix.three.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.obvelix.three.R;
import com.obvelix.three.callback.DialogCallback;
import com.obvelix.three.dialog.BanDialog;
import com.obvelix.three.dialog.IngDialog;
import com.obvelix.three.dialog.LoadingDialog;
import com.obvelix.three.dialog.LoginDialog;
import com.obvelix.three.dialog.RegisterDialog;
import com.obvelix.three.dialog.SelectDialog;
import com.obvelix.three.dialog.UpgradeDialog;
import com.obvelix.three.utils.RegexUtils;
import com.obvelix.three.utils.SystemUtils;
import com.obvelix.three.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

/**
 * The Disposables returned by the RxView subscribe calls are not kept, which lint's CheckResult
 * check would otherwise report.
 */
@SuppressLint("CheckResult")
public class DialogManager implements View.OnClickListener {

    private DialogCallback callback;

    private Activity activity;

    private SelectDialog selectDialog;

    private LoginDialog loginDialog;

    private RegisterDialog registerDialog;

    private BanDialog banDialog;

    private UpgradeDialog upgradeDialog;

    private LoadingDialog loadingDialog;

    private IngDialog ingDialog;

    /**
     * Set only when the login dialog is first built, so they stay null until showLoginDialog has
     * run; userLogin reads them.
     */
    private EditText etAccount, etPassword;

    /**
     * Set only when the register dialog is first built; register reads them, so it is only
     * reachable after showRegisterDialog.
     */
    private EditText etRegisterAccount, etRegisterPassword, etRegisterConfirm;

    public DialogManager(Activity context, DialogCallback callback) {
        this.callback = callback;
        activity = context;
    }

    public void showSelectDialog() {
        if (selectDialog == null) {
            selectDialog = new SelectDialog(activity);
            View view = selectDialog.getContentView();
            // throttleFirst lets the first click through and drops the rest for the window, so two
            // taps one second apart call the handler once.
            RxView.clicks(view.findViewById(R.id.ll_user)).throttleFirst(3000, TimeUnit.MILLISECONDS).subscribe(o -> {
                showLoginDialog();
            });

            RxView.clicks(view.findViewById(R.id.rl_fb_login)).throttleFirst(3000, TimeUnit.MILLISECONDS)
                    .subscribe(object -> {
                        callback.clickFBLogin();
                    });

            RxView.clicks(view.findViewById(R.id.rl_gg_login)).throttleFirst(3000, TimeUnit.MILLISECONDS)
                    .subscribe(object -> {
                        callback.clickGGLogin();
                    });

            // The visitor button uses a 2000 ms window, while the other three buttons here use
            // 3000 ms.
            RxView.clicks(view.findViewById(R.id.ll_visitor)).throttleFirst(2000, TimeUnit.MILLISECONDS)
                    .subscribe(object -> {
                        callback.clickVTLogin();
                    });
        }
        // The guard keeps a repeat call from showing an already visible dialog a second time.
        if (!selectDialog.isShowing()) {
            selectDialog.show();
        }
    }

    public void showIngDialog(String method) {
        // An empty or null method becomes "", so the label shows just the logging text instead of
        // starting with "null".
        if (TextUtils.isEmpty(method)) method = "";
        if (ingDialog == null) {
            ingDialog = new IngDialog(activity);
            View view = ingDialog.getContentView();
            TextView tvLogging = view.findViewById(R.id.tv_logging);
            // The label is set only on the first build, so a later call with a different method
            // keeps the first text.
            tvLogging.setText(method + activity.getString(R.string.logging));
            RxView.clicks(view.findViewById(R.id.tv_change)).throttleFirst(2000, TimeUnit.MILLISECONDS).subscribe(object -> {
                // Closes every dialog first so the selection dialog comes back alone, and only
                // then tells the callback.
                dismiss(true);
                showSelectDialog();
                callback.clickChange();
            });
        }
        if (!ingDialog.isShowing()) ingDialog.show();
    }

    public void showBanDialog() {
        // dismiss(true) clears the selection, login, register and in-progress dialogs before the
        // ban notice shows; the loading dialog is left as it is.
        dismiss(true);
        if (banDialog == null) {
            banDialog = new BanDialog(activity);
            View view = banDialog.getContentView();
            view.findViewById(R.id.tv_sure).setOnClickListener(this);
        }
        if (!banDialog.isShowing()) banDialog.show();
    }

    /**
     * forceUpdate and the cancel setup are applied only when the dialog is first built; later
     * calls reuse that choice. url is not read here.
     */
    public void showUpgradeDialog(boolean forceUpdate, String url) {
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(activity);
            View view = upgradeDialog.getContentView();
            TextView tvCancel = view.findViewById(R.id.tv_cancel);
            TextView tvUpdate = view.findViewById(R.id.tv_upgrade);
            if (forceUpdate) {
                tvCancel.setVisibility(View.GONE);
                upgradeDialog.setCancelable(false);
            } else {
                tvCancel.setVisibility(View.VISIBLE);
                upgradeDialog.setCancelable(true);
            }
            tvCancel.setOnClickListener(this);
            tvUpdate.setOnClickListener(v -> SystemUtils.launchAppDetail(activity, activity.getPackageName()));
        }
        if (!upgradeDialog.isShowing()) upgradeDialog.show();
    }

    public void dismiss(boolean dismissEveryDialog) {
        if (dismissEveryDialog) {
            if (selectDialog != null && selectDialog.isShowing()) selectDialog.dismiss();
            if (loginDialog != null && loginDialog.isShowing()) loginDialog.dismiss();
        }
        if (registerDialog != null && registerDialog.isShowing()) registerDialog.dismiss();
        if (ingDialog != null && ingDialog.isShowing()) ingDialog.dismiss();
    }

    /**
     * Handles the views given this as their listener, told apart by id: the two back buttons, the
     * ban confirm button and the upgrade cancel button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_login_back) {
            if (loginDialog != null && loginDialog.isShowing()) loginDialog.dismiss();
        } else if (v.getId() == R.id.iv_register_back) {
            if (registerDialog != null && registerDialog.isShowing()) registerDialog.dismiss();
        } else if (v.getId() == R.id.tv_sure) {
            if (banDialog != null && banDialog.isShowing()) {
                banDialog.dismiss();
            }
            // After the ban notice closes, everything else is closed too and the flow restarts at
            // the selection dialog.
            dismiss(true);
            showSelectDialog();
        } else if (v.getId() == R.id.tv_cancel) {
            // The callback is told before the dialog closes.
            callback.cancelUpdate();
            if (upgradeDialog != null && upgradeDialog.isShowing()) upgradeDialog.dismiss();
        }
    }

    /**
     * Checks run in order: email format, password filled, confirmation filled, then a match; the
     * first failure shows a toast and stops. For example, a valid email with "abc" and "abd" shows
     * the mismatch toast and clickRegister is not called.
     */
    private void register() {
        String account = etRegisterAccount.getText().toString();
        String password = etRegisterPassword.getText().toString();
        String confirm = etRegisterConfirm.getText().toString();
        if (!RegexUtils.isEmail(account)) {
            ToastUtils.showToast(activity, activity.getString(R.string.check_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(activity, activity.getString(R.string.password_empty));
            return;
        }
        if (TextUtils.isEmpty(confirm)) {
            ToastUtils.showToast(activity, activity.getString(R.string.confirm_password_empty));
            return;
        }
        if (!confirm.equals(password)) {
            ToastUtils.showToast(activity, activity.getString(R.string.disaccord));
            return;
        }
        callback.clickRegister(account, password);
    }

    /**
     * Same first two checks as register; only a well-formed email with a non-empty password
     * reaches clickUserLogin.
     */
    private void userLogin() {
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        if (!RegexUtils.isEmail(account)) {
            ToastUtils.showToast(activity, activity.getString(R.string.check_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(activity, activity.getString(R.string.password_empty));
            return;
        }
        callback.clickUserLogin(account, password);
    }

    private void showRegisterDialog() {
        if (registerDialog == null) {
            registerDialog = new RegisterDialog(activity);
            View view = registerDialog.getContentView();
            RxView.clicks(view.findViewById(R.id.tv_register)).throttleFirst(3, TimeUnit.SECONDS).subscribe(o -> {
                register();
            });
            // The back button only closes this dialog, so the login dialog under it stays open.
            view.findViewById(R.id.iv_register_back).setOnClickListener(this);
            etRegisterAccount = view.findViewById(R.id.et_register_account);
            etRegisterPassword = view.findViewById(R.id.et_register_password);
            etRegisterConfirm = view.findViewById(R.id.et_register_confirm);
        }
        // The fields are cleared each time the dialog opens fresh, so old input does not carry
        // over; a call while it is already showing leaves the input alone.
        if (!registerDialog.isShowing()) {
            etRegisterPassword.setText("");
            etRegisterConfirm.setText("");
            etRegisterAccount.setText("");
            etRegisterAccount.requestFocus();
            registerDialog.show();
        }
    }

    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(activity);
            View view = loginDialog.getContentView();
            // Opening registration leaves the login dialog showing beneath it.
            RxView.clicks(view.findViewById(R.id.ll_register)).throttleFirst(3, TimeUnit.SECONDS).subscribe(o -> showRegisterDialog());
            RxView.clicks(view.findViewById(R.id.tv_login)).throttleFirst(3, TimeUnit.SECONDS).subscribe(o -> userLogin());
            view.findViewById(R.id.iv_login_back).setOnClickListener(this);
            etAccount = view.findViewById(R.id.et_account);
            etPassword = view.findViewById(R.id.et_password);
        }
        if (!loginDialog.isShowing()) {
            etPassword.setText("");
            etAccount.setText("");
            etAccount.requestFocus();
            loginDialog.show();
        }
    }

    public void showLoadingDialog() {
        // Any loading dialog already showing is closed first, so each call shows it again.
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        // Set on every call so the back key cannot close the spinner; only dismissLoading or
        // dismiss on the dialog does.
        loadingDialog.setCancelable(false);
        // An exception from show is printed and not passed to the caller.
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoading() {
        // Exceptions from dismiss are printed, so callers can call this at any time without a try
        // block.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
