package unnamed;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/** Connection listener of the billing client; hands the set-up result to the fragment's callback. */
public final class BillingStateListener implements BillingClientStateListener {
    public final InAppCallback callback;

    public BillingStateListener(InAppCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        callback.onSetupFinished(result);
    }

    @Override
    public void onBillingServiceDisconnected() {
        CommonUtils.logInfoBilling("Billing service disconnected.");
        callback.fragment.billingReady = false;
    }
}
