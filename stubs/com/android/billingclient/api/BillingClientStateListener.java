package com.android.billingclient.api;

/*
 * Plain stand-in for Google Play Billing, a store service that is not rebuilt here. It answers
 * unpaid: nothing is ever bought unless a test marks a product bought (BillingClient.setProductBought).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
