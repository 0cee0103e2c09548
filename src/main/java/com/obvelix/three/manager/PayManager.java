/*
 * Drives a Google Play Billing in-app purchase. connect opens the billing service and queries one
 * in-app SKU, callers then pass an order number to doPay, and the PurchasesUpdatedListener set up
 * in the constructor reports the outcome. The order number (orderSn) and the last queried SKU are
 * kept as fields because the listener receives neither and must pass them to PayCallback. Success,
 * cancellation and failure reset orderSn to an empty string. Purchases are consumed before
 * paySuccess fires, and a consumed item can be bought again.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvelix.three.R;
import com.obvelix.three.callback.PayCallback;
import com.obvelix.three.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PayManager {
    private Activity activity;
    private final BillingClient mBillingClient;
    private PayCallback callback;

    private String orderSn;
    private SkuDetails sku;


    public PayManager(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // Response codes follow BillingResponseCode: 0 is OK, 1 is USER_CANCELED and 7 is
        // ITEM_ALREADY_OWNED. Code 7 is only logged, leaves orderSn unchanged and fires no
        // callback.
        mBillingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable final List<Purchase> purchases) {
                switch (billingResult.getResponseCode()) {
                    case 0:
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult consumeResult, String outToken) {
                                        // Fires from the consume response whatever its code, with
                                        // the full purchases list and the order number stored by
                                        // doPay.
                                        callback.paySuccess(purchases, orderSn);
                                        orderSn = "";
                                    }
                                });
                            }
                        }
                        break;
                    case 1:
                        callback.payCancel(orderSn, sku);
                        orderSn = "";
                        break;
                    case 7:
                        LogUtil.logger("Doc-status", billingResult.getResponseCode() + "");
                        break;
                    default:
                        // Appends the numeric code and a closing parenthesis to the localized
                        // pay_fail text; for example, code 6 gives pay_fail followed by "6)".
                        callback.payFail(activity.getString(R.string.pay_fail) + billingResult.getResponseCode() + ")", orderSn);
                        orderSn = "";
                }
            }
        }).enablePendingPurchases().build();
    }

    /**
     * Starts the billing connection and, once setup reports OK, queries sku. mark and time pass
     * through unchanged to querySuccess as out_trade_no and time. A later disconnect is reported
     * as payFail, with no reconnect.
     */
    public void connect(String sku, String mark, String time) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    doQuery(sku, mark, time);
                } else {
                    callback.payFail(activity.getString(R.string.google_fail), orderSn);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                callback.payFail(activity.getString(R.string.google_disconnect), orderSn);
            }
        });
    }

    /**
     * Queries a single in-app SKU. The first result is stored in sku, which payCancel later
     * returns, and is handed to querySuccess; an empty list is reported as queryFail.
     */
    private void doQuery(String sourceID, String out_trade_no, String time) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sourceID);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == 0) {
                    if (skuDetailsList.size() == 0) {
                        callback.queryFail(activity.getString(R.string.not_inquired));
                    } else {
                        sku = skuDetailsList.get(0);
                        callback.querySuccess(skuDetailsList.get(0), out_trade_no, time);
                        for (SkuDetails skuDetails : skuDetailsList) {
                            LogUtil.logger("detail", skuDetails.toString());
                        }
                    }
                } else {
                    callback.queryFail(activity.getString(R.string.query_fail) + billingResult.getResponseCode() + ")");
                }
            }
        });
    }

    /**
     * orderSn must be set before the flow launches, because the purchase listener reads it when
     * the result arrives.
     */
    public void doPay(SkuDetails skuDetails, String orderSn){
        this.orderSn = orderSn;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        mBillingClient.launchBillingFlow(activity, flowParams);
    }
}
