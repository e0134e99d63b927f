package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/*
 * Plain stand-in for Google Play Billing, a store service that is not rebuilt here. It answers
 * unpaid: nothing is ever bought unless a test marks a product bought (BillingClient.setProductBought).
 */
public class Purchase {
    private final String productId;
    private final String purchaseToken;

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** Only a completed flow makes a Purchase here, so it is always PURCHASED. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /** A purchase comes out of the flow unacknowledged; acknowledgePurchase answers for it. */
    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
