package unnamed;

import android.content.DialogInterface;

/**
 * Buttons of the in-app fragment's dialogs: 0 OK after the purchase (runs the action parked until
 * the purchase), 1 buy, 2 keep the free version, 3 the 10-day trial for users of the old version.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final InAppFragment fragment;
    public final byte kind;

    public DialogClickListener(InAppFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                Runnable afterPurchase;
                synchronized (ColorUtilsBase.class) {
                    afterPurchase = ColorUtilsBase.pendingRunnable;
                    ColorUtilsBase.pendingRunnable = null;
                }
                if (afterPurchase != null) afterPurchase.run();
                break;
            }
            case 1:
                fragment.startPurchase();
                break;
            case 3:
                if (fragment.getActivity() != null) MessageDialog.showTrialStarted(fragment.getActivity(), null);
                break;
            default:
                break;
        }
    }
}
