package unnamed;

import android.content.DialogInterface;

/**
 * Dialog button that runs an action: kind 0 (buy in the feature gate) parks the action until the
 * purchase is done and starts the purchase; other kinds run it at once.
 */
public final class OnClickRunnable implements DialogInterface.OnClickListener {
    public final Runnable action;
    public final byte kind;

    public OnClickRunnable(Runnable action, byte kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            synchronized (ColorUtilsBase.class) {
                ColorUtilsBase.pendingRunnable = action;
            }
            InAppFragment fragment = InAppFragment.instance;
            if (fragment != null) fragment.startPurchase();
            return;
        }
        if (action != null) action.run();
    }
}
