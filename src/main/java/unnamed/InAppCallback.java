/*
 * Connects the fragment to the Play Billing client. One class serves as the connection listener,
 * as a posted task and as the receiver of both query answers, choosing its role by kind. When
 * setup reports OK, it marks billing ready and runs a kind 3 task, which queries owned in-app
 * purchases and the product's details. Purchases go to the store's purchase-update listener, and
 * details go to an EventLoader. A kind 0 task launches the purchase flow or, without product
 * details, closes the purchase dialog and shows an unavailable alert.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

import de.welvelia.calctape.R;

/**
 * Billing requests of the in-app fragment: kind 0 starts the purchase flow, kind 2 is the
 * connection listener, kind 3 asks Play for the owned purchases and the product's details.
 */
public final class InAppCallback implements Runnable, BillingClientStateListener, PurchasesResponseListener, ProductDetailsResponseListener {
    public final InAppFragment fragment;
    public final byte kind;

    public InAppCallback(InAppFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        CommonUtils.logInfoBilling("Billing setup finished: " + InAppFragment.billingResponseName(result.getResponseCode()));
        // Any other response code leaves billingReady unchanged and queries nothing.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        fragment.billingReady = true;
        BillingStore store = fragment.billingClient;
        // Billing may already be ready while the store is gone; in that case no query is made.
        if (store != null) store.request(new InAppCallback(fragment, (byte) 3));
    }

    @Override
    public void onBillingServiceDisconnected() {
        CommonUtils.logInfoBilling("Billing service disconnected.");
        // Only the flag is cleared; nothing in this class reconnects.
        fragment.billingReady = false;
    }

    @Override
    public void run() {
        BillingStore store = fragment.billingClient;
        // Each entry point reads fragment.billingClient afresh, because it can be null at any
        // call.
        if (store == null) return;
        if (kind == 0) {
            Activity activity = fragment.getActivity();
            // Without the product's details Play can't sell it.
            if (store.productInfo == null || activity == null) {
                // This branch is also reached when the fragment has no activity. The dialog is
                // closed first, and then there is nowhere to show the alert.
                if (fragment.purchaseDialog != null) fragment.purchaseDialog.dismiss();
                if (activity == null) return;
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setTitle(R.string.dialog_alert_title);
                messageDialog.setMessageText(fragment.buildMessage("ITEM_UNAVAILABLE"));
                messageDialog.setPositiveButton(android.R.string.ok, null);
                messageDialog.showAlert();
                return;
            }
            // The outcome arrives at the client's purchases listener.
            store.client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams
                            .newBuilder().setProductDetails(store.productInfo).build()))
                    .build());
            return;
        }
        // Kind 3, and any kind other than 0, arrives here. Both queries pass this object, so their
        // answers come back to the two response methods below, in either order.
        store.client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), this);
        store.client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(BillingStore.PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build()))
                .build(), this);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        BillingStore store = fragment.billingClient;
        // Owned purchases take the same path as a fresh purchase result, so one listener processes
        // both.
        if (store != null) store.updates.onPurchasesUpdated(result, purchases);
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details) {
        BillingStore store = fragment.billingClient;
        // A new kind 0 EventLoader is made for each answer and given the store's purchases list.
        if (store != null) new EventLoader(store, store.purchases, (byte) 0).onProductDetailsLoaded(result, details);
    }
}
