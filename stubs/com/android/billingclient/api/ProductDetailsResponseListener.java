package com.android.billingclient.api;

import java.util.List;

/*
 * Plain stand-in for Google Play Billing, a store service that is not rebuilt here. It answers
 * unpaid: nothing is ever bought unless a test marks a product bought (BillingClient.setProductBought).
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
