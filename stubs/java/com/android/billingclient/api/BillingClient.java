package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in replacement for the Play Billing library's client (the Play billing service can't be
 * had here; see README). It connects and answers unpaid: no purchases and no product
 * details, so the purchase flow can't be bought. Only a test's own call to
 * {@link #setPurchasesForTest} puts purchases into its answers.
 */
public class BillingClient {
    /** Response codes the app reads. */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    /** Product types the app asks for. */
    public interface ProductType {
        String INAPP = "inapp";
    }

    private static List<Purchase> testPurchases = Collections.emptyList();

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchases every later query answers with (none by default). */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        testPurchases = purchases == null ? Collections.emptyList() : new ArrayList<>(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connects; the result comes later on the main thread, as from the service. */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() ->
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!connected) {
            responseListener.onQueryPurchasesResponse(new BillingResult(-1, "not connected"), Collections.emptyList());
            return;
        }
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            if (params.productType.equals(ProductType.INAPP)) {
                found.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /** There is no product catalogue here: every asked product comes back unfetched. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            unfetched.add(new UnfetchedProduct(product.productId, 0));
        }
        responseListener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no Play billing service"),
                new QueryProductDetailsResult(Collections.emptyList(), unfetched));
    }

    /**
     * No payment can be made here: without a purchase set by a test the flow ends as cancelled.
     * A test's purchases are reported to the purchases listener as bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (testPurchases.isEmpty()) {
            BillingResult cancelled = new BillingResult(BillingResponseCode.USER_CANCELED, "no payment possible");
            listener.onPurchasesUpdated(cancelled, null);
            return cancelled;
        }
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        listener.onPurchasesUpdated(ok, new ArrayList<>(testPurchases));
        return ok;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(8, "item not owned"));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
