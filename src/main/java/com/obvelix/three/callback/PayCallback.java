/*
 * Reports each billing step: product query, purchase result and cancellation, carrying the order
 * id so the server order can be matched.
 */
package com.obvelix.three.callback;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PayCallback {

    void paySuccess(List<Purchase> purchases, String orderId);

    void payFail(String msg, String orderId);

    void queryFail(String msg);

    void querySuccess(SkuDetails skuDetails, String productId, String orderId);

    void payCancel(String orderId, SkuDetails skuDetails);
}
