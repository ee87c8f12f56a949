/*
 * Checks whether the confirmed file is the open document, deletes its row, then highlights
 * whatever document is open afterwards; any failure is shown in a message dialog.
 */
package unnamed;

import android.content.DialogInterface;

import de.welvelia.calctape.filemanager.FileManagerList;

/**
 * Confirms deleting a drawer document: the file and its row go; when it was the open document,
 * the scratchpad opens instead.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final FileManagerList list;
    public final TapeFileRef file;
    public final int position;

    public DeleteConfirmListener(FileManagerList list, TapeFileRef file, int position) {
        this.list = list;
        this.file = file;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // This is read before the row is removed, so the decision uses the open document as it
            // was at confirmation.
            boolean wasOpen = file.equals(list.editor.getDocumentPath());
            list.adapter.deleteItem(position);
            if (wasOpen) {
                list.editor.openDocument(TapeFileRef.ofScratchPad());
                if (list.onFileOpenedCallback != null) list.onFileOpenedCallback.run();
            }
            // This runs in both cases, so the highlight follows the open document, which is the
            // scratchpad after the open file is deleted.
            list.setSelected(list.editor.getDocumentPath());
        } catch (Exception e) {
            // An exception from the delete or the open ends up here, and no step after the failing
            // one runs.
            MessageDialog.showMessage(list.getContext(), e.getMessage());
        }
    }
}
