/*
 * Handles the billing client's product-details answer. On a nonzero response code or an empty
 * list, it logs the debug message and each unfetched product with its status. Otherwise it stores
 * the first product in the BillingStore and logs its id. In both cases, if the PurchaseListener's
 * fragment still has an activity, a DeferredAction of kind 11 is posted on that activity's UI
 * thread, carrying the product details on success and null on failure.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.List;

/**
 * Product-details answer of the billing client: first is the BillingStore, second the
 * PurchaseListener.
 */
public final class EventLoader {
    public final byte kind;
    public final Object first;
    public final Object second;

    public EventLoader(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public void onProductDetailsLoaded(BillingResult result, QueryProductDetailsResult response) {
        BillingStore appStorage = (BillingStore) this.first;
        Fragment baseFragment = ((PurchaseListener) this.second).fragment;
        List<ProductDetails> list = response.getProductDetailsList();
        // Any nonzero response code counts as failure, even when products were returned.
        if (result.getResponseCode() != 0 || list.isEmpty()) {
            CommonUtils.logInfoBilling("Failed to load product details: " + result.getDebugMessage());
            for (UnfetchedProduct item : response.getUnfetchedProductList()) {
                CommonUtils.logInfoBilling("Unfetched product " + item.getProductId() + " (status " + item.getStatusCode() + ")");
            }
            // A null activity means nothing is posted, and no code runs on the UI thread for this
            // answer.
            Activity activity = baseFragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new DeferredAction(baseFragment, null, (byte) 11));
                return;
            }
            return;
        }
        // Only the first product in the list is used; any others are ignored.
        appStorage.productInfo = list.get(0);
        CommonUtils.logInfoBilling("Product details loaded: " + appStorage.productInfo.getProductId());
        ProductDetails productDetails = appStorage.productInfo;
        Activity activity = baseFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new DeferredAction(baseFragment, productDetails, (byte) 11));
        }
    }
}
