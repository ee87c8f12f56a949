/*
 * Holds the found product details and the unfetched products, returning both lists as given.
 */
package com.android.billingclient.api;

import java.util.List;

/** Stand-in replacement for the Play Billing library's product-details answer (see README). */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> details;
    private final List<UnfetchedProduct> unfetched;

    QueryProductDetailsResult(List<ProductDetails> details, List<UnfetchedProduct> unfetched) {
        this.details = details;
        this.unfetched = unfetched;
    }

    public List<ProductDetails> getProductDetailsList() {
        return details;
    }

    public List<UnfetchedProduct> getUnfetchedProductList() {
        return unfetched;
    }
}
