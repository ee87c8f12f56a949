package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import de.welvelia.calctape.filemanager.FileManagerList;

/**
 * Dialog buttons by kind. 1: OK on the file-error dialog (target the FileManagerList): the list is
 * read again and the scratchpad opens, as the last-document preference now names it. 2: the
 * feature gate (target a Context) starts the 10-day trial for users of the old version; the trial
 * dialog's OK then runs the action the gate parked.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Runnable action;
    public final byte kind;

    public ButtonClickListener(Object target, byte kind) {
        this(target, null, kind);
    }

    public ButtonClickListener(Object target, Runnable action, byte kind) {
        this.target = target;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            FileManagerList list = (FileManagerList) target;
            list.adapter.reload();
            list.editor.openDocument(TapeFileRef.ofScratchPad());
            if (list.onFileOpenedCallback != null) list.onFileOpenedCallback.run();
        } else if (kind == 2) {
            MessageDialog.showTrialStarted((Context) target, action);
        }
    }
}
