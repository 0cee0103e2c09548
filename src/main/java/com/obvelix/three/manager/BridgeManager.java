/*
 * Sits between the game page and the native SDKs: receiveParam decodes each JSON request and
 * dispatches it to the login, share, pay, network, dialog or analytics manager, and those managers
 * call back into this object through the callback interfaces it implements. Each outcome becomes a
 * fresh NetResultBean with a status code, message and request type, which is sent to the host as
 * JSON through the BridgeCallback. Login state is shared through preferences (token, account,
 * sandbox, server). The heartbeat starts on login and stops on Google and Facebook logout, when
 * the account dialog opens, on switch and on destroy. While an update prompt is open,
 * account-dialog and switch requests are held in message and replayed once the update is
 * cancelled.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.obvelix.three.R;
import com.obvelix.three.callback.BridgeCallback;
import com.obvelix.three.callback.DialogCallback;
import com.obvelix.three.callback.LoginCallback;
import com.obvelix.three.callback.NetCallback;
import com.obvelix.three.callback.PayCallback;
import com.obvelix.three.callback.ShareCallback;
import com.obvelix.three.constant.Constant;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.net.bean.ParamBean;
import com.obvelix.three.utils.GsonUtil;
import com.obvelix.three.utils.LogUtil;
import com.obvelix.three.utils.PreferenceUtil;
import com.obvelix.three.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeManager implements LoginCallback, ShareCallback, PayCallback, NetCallback, DialogCallback {

    /**
     * The request code for the Google sign-in activity; MainActivity hands its result back.
     */
    public static final int GOOGLE_LOGIN = 18;
    private Activity activity;
    /**
     * Must be set through setCallback before any result is reported, because every result path
     * dereferences it.
     */
    private BridgeCallback callback;
    private PayManager payManager;
    private NetManager netManager;
    private ShareManager shareManager;
    private LoginManager loginManager;
    private DialogManager dialogManager;
    /**
     * One Facebook callback manager, shared by login and share; handleFacebookResult feeds it
     * activity results.
     */
    private CallbackManager facebookManager;
    private AnalyticsManager analyticsManager;

    /**
     * Created with the Looper of the constructing thread, so the bridge must be built on a thread
     * that has one; it holds the delayed account-switch task.
     */
    private Handler handler = new Handler();
    /**
     * Set when the server asks for an update and cleared by cancelUpdate; while it is set, dialog
     * and switch requests are deferred.
     */
    private boolean needUpdate = false;
    // 更新提示期间暂存的请求，取消更新后重新处理
    private String message;

    /**
     * url goes only to NetManager; every manager gets this object as its listener.
     */
    public BridgeManager(Activity activity, String url) {
        this.activity = activity;
        facebookManager = CallbackManager.Factory.create();
        loginManager = new LoginManager(activity, this);
        shareManager = new ShareManager(activity, this);
        payManager = new PayManager(activity, this);
        netManager = new NetManager(activity, url, this);
        dialogManager = new DialogManager(activity, this);
        analyticsManager = new AnalyticsManager(activity);
    }

    public void checkUpdate() {
        netManager.checkUpdate();
    }

    /**
     * Drops the pending switch task and stops the heartbeat; call it when the host is torn down.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        netManager.cancelHeart();
    }

    /**
     * Dispatches on the request type, and types not listed are ignored. Only the account-dialog
     * and switch requests check needUpdate, so payments and analytics still run during an update
     * prompt.
     */
    public void receiveParam(String param) {
        LogUtil.logger("receive", param);
        ParamBean paramBean = GsonUtil.getInstance().jsonToBean(param, ParamBean.class);
        ParamBean.DataBean dataBean = paramBean.getData();
        int type = paramBean.getType();
        switch (type) {
            case ParamBean.NEED_DIALOG:
                //弹出账号选择列表
                if (needUpdate) {
                    message = param;
                    return;
                }
                // Uses the same key as Constant.TOKEN: when a token is stored, a logout is
                // reported before the heartbeat stops and the selector opens.
                if (!TextUtils.isEmpty(PreferenceUtil.getString(activity, "token"))) {
                    netManager.loginPoint("logout");
                }
                netManager.cancelHeart();
                dialogManager.showSelectDialog();
                break;
            case ParamBean.LOGGING:
                //切换账号
                if (needUpdate) {
                    message = param;
                    return;
                }
                dialogManager.showIngDialog(dataBean.getName());
                // After a fixed 2000 ms delay, restarts login and heartbeat reporting, logs in
                // silently with the stored token and reports status 200 with type LOGGING;
                // clickChange and destroy remove this task if they run within the delay.
                handler.postDelayed(() -> {
                    netManager.cancelHeart();
                    netManager.loginPoint("login");
                    netManager.heartPoint();
                    netManager.silentLogin(PreferenceUtil.getString(activity, Constant.TOKEN));
                    NetResultBean resultBean = getResultBean();
                    resultBean.setStatus(200);
                    resultBean.setMsg("用户未切换");
                    resultBean.setType(ParamBean.LOGGING);
                    callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
                    dialogManager.dismiss(false);
                }, 2000);
                break;
            case ParamBean.PAY_GOOGLE:
                // The purchase continues through querySuccess, onCreateSuccess, paySuccess and
                // onCheckSuccess, each starting the next step; the loading dialog stays up until
                // order creation ends or a query or pay failure arrives.
                dialogManager.showLoadingDialog();
                analyticsManager.startPurchase(dataBean.getSku_id());
                payManager.connect(dataBean.getSku_id(), dataBean.getOut_trade_no(), dataBean.getTime());
                break;
            case ParamBean.SHARE_FACEBOOK:
                shareManager.facebookShare(facebookManager, dataBean.getShare_type(), dataBean.getShare_content());
                break;
            case ParamBean.LOGOUT_FACEBOOK:
                loginManager.facebookLogout();
                break;
            case ParamBean.LOGOUT_GOOGLE:
                loginManager.googleSignOut();
                break;
            case ParamBean.SERVER:
                // Saves the chosen server before reporting the zone to the server.
                PreferenceUtil.putInt(activity, Constant.SERVER, dataBean.getServer());
                netManager.zonePoint(dataBean.getServer());
                break;
            case ParamBean.ACHIEVE_LEVEL:
                analyticsManager.achievedLevel(dataBean.getThrough());
                break;
            case ParamBean.LEVEL_UP:
                analyticsManager.levelUp(dataBean.getLevel());
                break;
            case ParamBean.SPEND_COIN:
                analyticsManager.spendCoin(dataBean.getItem_name(),dataBean.getCoin(),dataBean.getDiamond());
                break;
            case ParamBean.EARN_COIN:
                analyticsManager.earnCoin(dataBean.getCoin(),dataBean.getDiamond());
                break;
            case ParamBean.LOGOUT:
                // Only clears the token; unlike the provider logouts, it sends no logout point and
                // leaves the heartbeat running.
                showToast(activity.getString(R.string.logout_success));
                PreferenceUtil.remove(activity, Constant.TOKEN);
                break;
        }
    }

    /**
     * LoginManager handles the resulting task and reports back through this object's login
     * callbacks.
     */
    public void handleGoogleLoginResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        loginManager.handleSignInResult(task);
    }

    public void handleFacebookResult(int requestCode, int resultCode, Intent data) {
        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    private void showToast(String msg) {
        ToastUtils.showToast(activity, msg);
    }

    @Override
    public void onFacebookLogin(JSONObject jsonObject) {
        // Closes the account dialog and logs in with the Facebook id as the account and the whole
        // profile JSON as extra data.
        dialogManager.dismiss(true);
        netManager.doLogin(Constant.LOGIN_FACEBOOK, jsonObject.optString("id"), null, jsonObject, false);
    }

    @Override
    public void onFacebookError(String msg) {
        showToast(msg);
    }

    @Override
    public void onFacebookLogout() {
        // Reports the logout while the token still exists, then stops the heartbeat and clears the
        // token; the Google logout follows the same order.
        netManager.loginPoint("logout");
        netManager.cancelHeart();
        PreferenceUtil.remove(activity, Constant.TOKEN);
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("退出成功");
        resultBean.setType(ParamBean.LOGOUT_FACEBOOK);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
    }

    @Override
    public void onCancel(int type) {
        showToast(activity.getString(R.string.cancel_login));
    }

    @Override
    public void onGoogleLogin(GoogleSignInAccount signInAccount) {
        try {
            // The account JSON is built from the string returned by zac(), with the server auth
            // code added when present; a JSONException is only printed, so no login request is
            // sent and the dialog stays open.
            JSONObject jsonObject = new JSONObject(signInAccount.zac());
            if (signInAccount.getServerAuthCode() != null)
                jsonObject.put("serverAuthCode", signInAccount.getServerAuthCode());
            dialogManager.dismiss(true);
            netManager.doLogin(Constant.LOGIN_GOOGLE, signInAccount.getId(), null, jsonObject, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGoogleError(String msg) {
        showToast(msg);
    }

    @Override
    public void onGoogleLogout() {
        netManager.loginPoint("logout");
        netManager.cancelHeart();
        PreferenceUtil.remove(activity, Constant.TOKEN);
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("退出成功");
        resultBean.setType(ParamBean.LOGOUT_GOOGLE);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
    }

    @Override
    public void onLogoutFail(int type, String msg) {
        NetResultBean resultBean = getResultBean();
        // Logout failure uses status 213 with the type supplied by LoginManager.
        resultBean.setStatus(213);
        resultBean.setMsg(msg);
        resultBean.setType(type);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(msg);
    }

    @Override
    public void onException(String msg, int type, int result) {
        // Exceptions from the managers are uploaded to the server rather than shown.
        netManager.uploadError(msg, type, result);
    }

    @Override
    public void shareSuccess() {
        // All share results use type SHARE_FACEBOOK: 200 on success, 209 on failure and 208 on
        // cancel.
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("分享成功");
        resultBean.setType(ParamBean.SHARE_FACEBOOK);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(activity.getString(R.string.share_success));
    }

    @Override
    public void shareFail(String msg) {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(209);
        resultBean.setMsg(msg);
        resultBean.setType(ParamBean.SHARE_FACEBOOK);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(msg);
    }

    @Override
    public void needInstall(String msg) {
        showToast(msg);
    }

    @Override
    public void cancel() {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(208);
        resultBean.setMsg("取消分享");
        resultBean.setType(ParamBean.SHARE_FACEBOOK);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(activity.getString(R.string.share_cancel));
    }

    @Override
    public void paySuccess(List<Purchase> purchases, String orderId) {
        // Only the first purchase in the list is sent for server verification, together with the
        // order id.
        netManager.orderCheck(purchases.get(0), orderId);
    }

    @Override
    public void payFail(String msg, String orderId) {
        dialogManager.dismissLoading();
        // payError gets code 2 for a failure and code 1 for a cancel; a failure reports status
        // 206.
        netManager.payError(orderId, 2);
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(206);
        resultBean.setMsg(msg);
        resultBean.setType(ParamBean.PAY_GOOGLE);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(msg);
    }

    @Override
    public void queryFail(String msg) {
        // A failed product query reports status 205 and never creates a server order.
        dialogManager.dismissLoading();
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(205);
        resultBean.setMsg(msg);
        resultBean.setType(ParamBean.PAY_GOOGLE);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(msg);
    }

    @Override
    public void querySuccess(SkuDetails skuDetails, String productId, String orderId) {
        netManager.createOrder(skuDetails, productId, orderId);
    }

    @Override
    public void payCancel(String orderId, SkuDetails skuDetails) {
        // The cancel is logged to analytics and reported with status 207, without a toast.
        analyticsManager.purchaseCanceled(skuDetails);
        netManager.payError(orderId, 1);
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(207);
        resultBean.setMsg("取消支付");
        resultBean.setType(ParamBean.PAY_GOOGLE);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
    }

    @Override
    public void registerSuccess(String account, String device) {
        // Registration counts as an email sign-up, then the new account logs in with the device
        // value in the password slot.
        analyticsManager.registrationComplete("email");
        netManager.doLogin(Constant.LOGIN_USER, account, device, null, false);
    }

    @Override
    public void registerFail(String msg) {
        showToast(msg);
    }

    @Override
    public void onLoginSuccess(int loginType, NetResultBean resultBean, String userName) {
        dialogManager.dismiss(true);
        dialogManager.dismissLoading();
        // Stores the token, the account and the sandbox flag (which AnalyticsManager.purchase
        // reads later), then starts login and heartbeat reporting.
        String token = resultBean.getToken();
        String account = resultBean.getAccount();
        dialogManager.dismiss(true);
        PreferenceUtil.putString(activity, Constant.TOKEN, token);
        PreferenceUtil.putString(activity, Constant.ACCOUNT, account);
        PreferenceUtil.putString(activity, Constant.SANDBOX, resultBean.getSandbox());
        netManager.loginPoint("login");
        netManager.heartPoint();
        NetResultBean resultBean1 = getResultBean();
        resultBean1.setStatus(200);
        resultBean1.setMsg("登录成功");
        resultBean1.setAccount(account);
        resultBean1.setName(userName);
        // loginMethod stays "email" for user logins and for unknown types, and unknown types also
        // leave the result type unset; for example, LOGIN_FACEBOOK gives "facebook" and
        // ParamBean.LOGIN_FACEBOOK.
        String loginMethod = "email";
        switch (loginType) {
            case Constant.LOGIN_GOOGLE:
                loginMethod = "google";
                resultBean1.setType(ParamBean.LOGIN_GOOGLE);
                break;
            case Constant.LOGIN_FACEBOOK:
                loginMethod = "facebook";
                resultBean1.setType(ParamBean.LOGIN_FACEBOOK);
                break;
            case Constant.LOGIN_VISITOR:
                loginMethod = "visitor";
                resultBean1.setType(ParamBean.LOGIN_VISITOR);
                break;
            case Constant.LOGIN_USER:
                resultBean1.setType(ParamBean.LOGIN_USER);
                break;
        }
        // An is_register of 1 also logs a registration for the method chosen above.
        if (resultBean.getIs_register() == 1)
            analyticsManager.registrationComplete(loginMethod);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean1));
    }

    @Override
    public void onLoginFail(int loginType, String msg) {
        // A login failure is only shown as a toast; no result is sent to the host.
        dialogManager.dismissLoading();
        ToastUtils.showToast(activity, msg);
    }

    @Override
    public void onBan() {
        dialogManager.showBanDialog();
    }

    @Override
    public void onCreateSuccess(SkuDetails skuDetails, String orderId) {
        dialogManager.dismissLoading();
        // The server order is ready, so the billing flow starts with the same order id.
        payManager.doPay(skuDetails, orderId);
    }

    @Override
    public void onCreateFail(String msg) {
        dialogManager.dismissLoading();
        NetResultBean resultBean = getResultBean();
        // A failure to create the order reports status 203.
        resultBean.setStatus(203);
        resultBean.setMsg(msg);
        resultBean.setType(ParamBean.PAY_GOOGLE);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(msg);
    }

    @Override
    public void onCheckSuccess(NetResultBean.DataBean dataBean) {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("支付成功");
        resultBean.setType(ParamBean.PAY_GOOGLE);
        // The verified order data is sent to the host before revenue is reported; price micros
        // must parse as a long.
        resultBean.setData(dataBean);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));

        netManager.payPoint(Long.parseLong(dataBean.getPrice_amount_micros()), dataBean.getPrice_currency_code());
        analyticsManager.purchase(dataBean);
    }

    @Override
    public void onCheckFail(String msg, String orderId) {
        // A verification failure sends payError code 2 and reports status 204.
        netManager.payError(orderId, 2);
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(204);
        resultBean.setMsg(msg);
        resultBean.setType(ParamBean.PAY_GOOGLE);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(msg);
    }

    @Override
    public void needUpdate(boolean noUi, boolean mustUpdate, String url) {
        // Blocks dialog and switch requests until cancelUpdate; noUi is ignored.
        needUpdate = true;
        dialogManager.showUpgradeDialog(mustUpdate, url);
    }

    @Override
    public void cancelUpdate() {
        needUpdate = false;
        // Sends the saved request again once, then forgets it.
        if (TextUtils.isEmpty(message)) return;
        receiveParam(message);
        message = null;
    }

    private NetResultBean getResultBean() {
        // Each result starts from a new bean, so no fields carry over between reports.
        return new NetResultBean();
    }

    public void setCallback(BridgeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void clickGGLogin() {
        // Uses GOOGLE_LOGIN as the request code, so the host must route that result to
        // handleGoogleLoginResult.
        loginManager.loginByGoogle(GOOGLE_LOGIN);
    }

    @Override
    public void clickFBLogin() {
        loginManager.loginByFacebook(facebookManager);
    }

    @Override
    public void clickVTLogin() {
        // Visitor login closes the dialog first and sends no account or password.
        dialogManager.dismiss(true);
        netManager.doLogin(Constant.LOGIN_VISITOR, null, null, null, false);
    }

    @Override
    public void clickUserLogin(String account, String password) {
        // User login keeps the dialog and shows loading, which onLoginSuccess or onLoginFail
        // dismisses.
        dialogManager.showLoadingDialog();
        netManager.doLogin(Constant.LOGIN_USER, account, password, null, false);
    }

    @Override
    public void clickRegister(String account, String password) {
        netManager.doRegister(account, password);
    }

    @Override
    public void clickChange() {
        // Removes the pending delayed switch task and cancels the login in progress.
        handler.removeCallbacksAndMessages(null);
        netManager.cancelLogin();
    }

}
