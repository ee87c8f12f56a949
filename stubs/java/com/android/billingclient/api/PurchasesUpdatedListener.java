package com.android.billingclient.api;

import java.util.List;

/** Stand-in replacement for the Play Billing library's purchase-update listener (see README). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
