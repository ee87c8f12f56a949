package unnamed;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

/**
 * Outcome of a purchase check (TaskDispatcher.onPurchasesUpdated): 1 a verified purchase, 2 none,
 * 3 unknown (query failed or the purchase failed verification).
 */
public final class PurchaseListener {
    public final InAppFragment fragment;

    public PurchaseListener(InAppFragment fragment) {
        this.fragment = fragment;
    }

    public void dispatch(int state, Purchase purchase) {
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        if (state == 1) {
            activity.runOnUiThread(new DeferredAction(fragment, purchase, (byte) 10));
            return;
        }
        // While the purchase progress dialog is up, the flow ended without an entitlement:
        // 2 pending, 3 not confirmed.
        if (fragment.purchaseDialog != null && fragment.purchaseDialog.isShowing()) {
            activity.runOnUiThread(new PurchaseResultRunnable(this, state == 2 ? (byte) 0 : (byte) 1));
        }
    }
}
