package unnamed;

import android.content.DialogInterface;

/**
 * Negative button of the storage-permission rationale: only closes the dialog.
 */
public final class PermissionListener implements DialogInterface.OnClickListener {
    public final byte kind;

    public PermissionListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
