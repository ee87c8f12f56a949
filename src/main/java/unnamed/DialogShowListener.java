package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Runs when a dialog shows: kinds 0 and 1 (backup and restore dialogs) get the app's dialog
 * style; kind 3 (a MessageDialog) starts its countdown when it has a timeout.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Object target;
    public final byte kind;

    public DialogShowListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (kind != 3) {
            ViewUtils.applyDialogStyle((Dialog) target);
            return;
        }
        MessageDialog messageDialog = (MessageDialog) target;
        if (messageDialog.timeoutSeconds > 0) {
            new DialogCountdownTimer(messageDialog, messageDialog.timeoutSeconds * 1000L,
                    messageDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE)).start();
        }
    }
}
