package com.android.billingclient.api;

/*
 * Plain stand-in for Google Play Billing, a store service that is not rebuilt here. It answers
 * unpaid: nothing is ever bought unless a test marks a product bought (BillingClient.setProductBought).
 */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
