/*
 * Handles a tap on a main-screen dialog button by picking one action from the kind given at
 * construction. The pressed button index and the dialog are not read, so each instance stands for
 * one button.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Dialog buttons of the main screen: 0 closes after the native-library error, 1 asks for the
 * storage permission again, 2 and 4 start the trial, 3, 5 and 6 open the buy dialog.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final CalcTapeActivity activity;
    public final byte kind;

    public DialogClickListener2(CalcTapeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                // The array names a single permission, and request code 1 comes back with the
                // permission result.
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                break;
            case 2:
            case 4:
                MessageDialog.showTrialStarted(activity, null);
                break;
            case 3:
                activity.inAppFragment.showBuyDialog("eval_reminder");
                break;
            case 5:
                activity.inAppFragment.showBuyDialog("eval_expired");
                break;
            // Kind 6, and any kind not matched above, opens the buy dialog with the status source.
            default:
                activity.inAppFragment.showBuyDialog("eval_status");
                break;
        }
    }
}
