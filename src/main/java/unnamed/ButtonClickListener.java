package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import de.welvelia.calctape.filemanager.FileManagerList;

/**
 * Dialog button with a context: kind 2 (feature gate) starts the 10-day trial for users of the old
 * version; the trial dialog's OK then runs the action the gate parked. Kind 1 is OK on the drawer's
 * file-error dialog: the list is read again and the scratchpad opens, as the last-document
 * preference now names it.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final Runnable action;
    public final FileManagerList list;
    public final byte kind;

    public ButtonClickListener(Context context, Runnable action, byte kind) {
        this.context = context;
        this.action = action;
        this.list = null;
        this.kind = kind;
    }

    public ButtonClickListener(FileManagerList list, byte kind) {
        this.context = list.getContext();
        this.action = null;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 2) MessageDialog.showTrialStarted(context, action);
        if (kind == 1) {
            list.adapter.reload();
            list.editor.openDocument(TapeFileRef.ofScratchPad());
            if (list.onFileOpenedCallback != null) list.onFileOpenedCallback.run();
        }
    }
}
