package com.android.billingclient.api;

/**
 * Stand-in (see BillingClient).
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
