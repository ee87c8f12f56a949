package com.android.billingclient.api;

/** Stand-in replacement for the Play Billing library's acknowledge listener (see README). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
