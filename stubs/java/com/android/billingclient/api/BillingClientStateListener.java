package com.android.billingclient.api;

/** Stand-in replacement for the Play Billing library's connection listener (see README). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
