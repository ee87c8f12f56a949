/*
 * Reports the outcome of a purchase that grants no entitlement: code 0 means the purchase is
 * pending, and any other code means it failed the signature check. Both paths dismiss the
 * fragment's purchase dialog if one is open, log the outcome, and clear
 * ColorUtilsBase.pendingRunnable while holding the ColorUtilsBase class monitor. Both then show a
 * message dialog with an OK button on a usable activity. The pending path uses showConfirm with
 * one message, and the rejection path uses showAlert with another.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import de.welvelia.calctape.CalcTapeApp;

public final class PurchaseResultRunnable implements Runnable {
    public final byte resultCode;
    public final PurchaseListener owner;

    @Override
    public final void run() {
        switch (resultCode) {
            case 0: {
                InAppFragment f = owner.fragment;
                //Dismiss purchase dialog
                AlertDialog dlg = f.purchaseDialog;
                if(dlg != null)
                    dlg.dismiss();
                CommonUtils.logInfoBilling("Purchase pending - no entitlement yet.");
                synchronized (ColorUtilsBase.class) {
                    //set runnable to null again
                    ColorUtilsBase.pendingRunnable = null;
                }
                //Show info dialog
                Activity act = CalcTapeApp.currentActivity;
                // The app's current activity is preferred; if it is null or finishing, the
                // fragment's own activity is used.
                if(act == null || act.isFinishing())
                    act = f.getActivity();
                // If neither activity is usable, the dialog is skipped, although the pending
                // runnable has already been cleared.
                if(act != null && !act.isFinishing()) {
                    MessageDialog msgDlg = new MessageDialog(act);
                    msgDlg.title = f.getString(2131951893);
                    msgDlg.setMessageText(f.getString(2131951679));
                    msgDlg.setPositiveButton(android.R.string.ok, null);
                    msgDlg.showConfirm();
                }
                break;
            }
            // Every code except 0 takes this path.
            default: {
                InAppFragment f = owner.fragment;
                //Dismiss purchase dialog
                AlertDialog dlg = f.purchaseDialog;
                if(dlg != null)
                    dlg.dismiss();
                CommonUtils.logInfoBilling("Purchase rejected by signature check - no entitlement.");
                //Display alert dialog because verification failed!
                synchronized (ColorUtilsBase.class) {
                    //set runnable to null again
                    ColorUtilsBase.pendingRunnable = null;
                }
                Activity act = CalcTapeApp.currentActivity;
                if(act == null || act.isFinishing())
                    act = f.getActivity();
                if(act != null && !act.isFinishing()) {
                    MessageDialog msgDlg = new MessageDialog(act);
                    msgDlg.title = f.getString(2131951893);
                    msgDlg.setMessageText(f.getString(2131951681));
                    msgDlg.setPositiveButton(android.R.string.ok, null);
                    msgDlg.showAlert();
                }
                break;
            }
        }
    }

    public PurchaseResultRunnable(PurchaseListener o, byte res) {
        resultCode = res;
        owner = o;
    }
}
