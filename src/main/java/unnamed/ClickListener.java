package unnamed;

import android.content.DialogInterface;
import android.view.View;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Clicks on the main screen's title rows (kind 0..5) and the folder-access confirmation (kind 3
 * with a pending start-up task).
 */
public final class ClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final CalcTapeActivity activity;
    public final PendingDialog pending;
    public final byte kind;

    public ClickListener(CalcTapeActivity activity, byte kind) {
        this(activity, null, kind);
    }

    public ClickListener(CalcTapeActivity activity, PendingDialog pending, byte kind) {
        this.activity = activity;
        this.pending = pending;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
            case 1:
                // Breadcrumb rows: the overflow's backup (selection dialog, then request 5) and restore
                // (request 6), behind the same pro licence gate.
                if (!CalcTapeApp.checkLicense(true, R.string.lic_functionality_pro)) break;
                if (kind == 0) PreferencesBackup.showBackupDialog(activity, activity.editor, activity);
                else new MenuListener(activity).run();
                break;
            case 4:
                activity.printDocument(view);
                break;
            default:
                // Title, subtitle and info title open or close the document drawer.
                if (activity.inAppFragment != null) activity.inAppFragment.toggleDrawer();
                break;
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (pending != null) pending.run();
    }
}
