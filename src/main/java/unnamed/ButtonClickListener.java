package unnamed;

import android.content.DialogInterface;

import de.welvelia.calctape.filemanager.FileManagerList;

/**
 * OK on the file-error dialog (kind 1): the list is read again and the scratchpad opens, as the
 * last-document preference now names it.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final FileManagerList list;
    public final byte kind;

    public ButtonClickListener(FileManagerList list, byte kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        list.adapter.reload();
        list.editor.openDocument(TapeFileRef.ofScratchPad());
        if (list.onFileOpenedCallback != null) list.onFileOpenedCallback.run();
    }
}
