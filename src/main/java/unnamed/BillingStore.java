package unnamed;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

/**
 * The billing client of the in-app fragment: purchase updates go to TaskDispatcher, which checks
 * them and hands the outcome to {@link #purchases}.
 */
public final class BillingStore implements AcknowledgePurchaseResponseListener {
    public static final String PRODUCT_ID = "calctapepro";

    public final PurchaseListener purchases;
    public final TaskDispatcher updates;
    public final BillingClient client;
    /** Details of the Pro product with its price, once loaded (EventLoader). */
    public ProductDetails productInfo;

    public BillingStore(InAppFragment fragment) {
        purchases = new PurchaseListener(fragment);
        updates = new TaskDispatcher(purchases, (byte) 0);
        client = BillingClient.newBuilder(fragment.requireActivity()).setListener(updates).build();
    }

    /** Runs a billing request on the connected client. */
    public void request(InAppCallback callback) {
        callback.run();
    }

    /** Acknowledges a verified purchase Play has not seen acknowledged yet. */
    public void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), this);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        CommonUtils.logInfoBilling("Acknowledge purchase: " + InAppFragment.billingResponseName(result.getResponseCode()));
    }
}
