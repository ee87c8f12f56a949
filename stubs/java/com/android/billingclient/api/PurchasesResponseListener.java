package com.android.billingclient.api;

import java.util.List;

/** Stand-in replacement for the Play Billing library's purchase-query listener (see README). */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
