package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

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
            case 1: {
                // Breadcrumb rows: create (request 5) or restore (request 6) a backup ZIP.
                Intent intent = new Intent(kind == 0 ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/zip");
                if (kind == 0) intent.putExtra(Intent.EXTRA_TITLE, "CalcTape-Backup.zip");
                activity.startActivityForResult(intent, kind == 0 ? 5 : 6);
                break;
            }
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
