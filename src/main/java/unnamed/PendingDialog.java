package unnamed;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * The start-up step that runs after the optional storage migration (or at once without it).
 */
public final class PendingDialog implements Runnable {
    public final CalcTapeActivity activity;
    public final String title;
    public final String message;
    public final byte kind;

    public PendingDialog(CalcTapeActivity activity, String title, String message, byte kind) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.awaitingStorageMigration = false;
        // After a migration the documents folder may hold new files.
        if (activity.fileList != null && activity.fileList.adapter != null) {
            activity.fileList.adapter.reload();
        }
    }
}
