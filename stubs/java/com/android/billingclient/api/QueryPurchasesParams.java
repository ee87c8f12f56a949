/*
 * An unset product type builds here; Play Billing's build throws instead.
 */
package com.android.billingclient.api;

/** Stand-in replacement for the Play Billing library's purchase-query parameters (see README). */
public final class QueryPurchasesParams {
    final String productType;

    QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType = "";

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
