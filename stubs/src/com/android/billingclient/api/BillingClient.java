package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing, a billing service that only talks to the Play Store app. Its
 * store sells the products listed in stubs/products.json. The purchase screen answers unpaid
 * (USER_CANCELED, no purchase); only a test's own call may set {@link #purchaseAnswer} to OK, or
 * {@link #connectAnswer} to a failure.
 */
public class BillingClient {

    public static int purchaseAnswer = BillingResponseCode.USER_CANCELED;
    public static int connectAnswer = BillingResponseCode.OK;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(connectAnswer));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/products.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (params.skus.contains(product.getString("productId"))) {
                    found.add(new SkuDetails(product));
                }
            }
        } catch (Exception e) {
            detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR), null);
            return;
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchaseAnswer != BillingResponseCode.OK) {
            listener.onPurchasesUpdated(new BillingResult(purchaseAnswer), null);
        } else {
            try {
                JSONObject purchase = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("productId", params.skuDetails.getSku())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", UUID.randomUUID().toString());
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(new Purchase(purchase.toString())));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }
}
