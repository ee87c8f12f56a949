package com.android.billingclient.api;

/** Stand-in replacement for the Play Billing library's product-details listener (see README). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
}
