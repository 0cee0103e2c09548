/*
 * Reports the outcomes of server calls (login, ban, order creation and verification, update
 * checks, errors and registration), with most successes paired with a failure method.
 */
package com.obvelix.three.callback;

import com.android.billingclient.api.SkuDetails;
import com.obvelix.three.net.bean.NetResultBean;

public interface NetCallback {

    void onLoginSuccess(int loginType, NetResultBean resultBean, String userName);

    void onLoginFail(int loginType, String msg);

    void onBan();

    void onCreateSuccess(SkuDetails skuDetails, String orderId);

    void onCreateFail(String msg);

    void onCheckSuccess(NetResultBean.DataBean dataBean);

    void onCheckFail(String msg, String orderId);

    /**
     * mustUpdate is passed on to the upgrade dialog; the bridge does not read noUi.
     */
    void needUpdate(boolean noUi, boolean mustUpdate, String url);

    void onException(String msg, int type, int code);

    void registerSuccess(String account, String device);

    void registerFail(String msg);
}
