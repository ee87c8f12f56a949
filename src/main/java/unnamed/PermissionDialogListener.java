package unnamed;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import de.welvelia.calctape.activities.buttons.CustomKeyActivity;

/**
 * Positive button of the custom key editor's storage hint: asks for the write permission the
 * keyboard and user button files need.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final CustomKeyActivity activity;
    public final byte kind;

    public PermissionDialogListener(CustomKeyActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
}
