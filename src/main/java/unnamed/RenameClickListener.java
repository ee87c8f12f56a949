package unnamed;

import android.view.View;
import android.widget.EditText;

import de.welvelia.calctape.filemanager.FileManagerList;

/**
 * OK in the name dialog of a drawer document: kind 0 renames it, kind 1 saves it under the new
 * name and opens the copy. A refused name keeps the dialog open with the reason.
 */
public final class RenameClickListener implements View.OnClickListener {
    public final FileManagerList list;
    public final EditText input;
    public final TapeFileRef file;
    public final MessageDialog dialog;
    public final byte kind;

    public RenameClickListener(FileManagerList list, EditText input, TapeFileRef file, MessageDialog dialog, byte kind) {
        this.list = list;
        this.input = input;
        this.file = file;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        String name = input.getText().toString().trim();
        String refused = ColorUtilsBase.validateFileName(list.getContext(), name);
        if (refused != null) {
            input.setError(refused);
            return;
        }
        try {
            // The open document is written first, so the renamed file or the copy holds its text.
            list.editor.saveDocument();
            boolean wasOpen = file.equals(list.editor.getDocumentPath());
            TapeFileRef target = kind == 0 ? list.adapter.renameFile(file, name) : list.adapter.duplicateFile(file, name);
            list.adapter.reload();
            if (wasOpen || kind == 1) {
                list.editor.openDocument(target);
                if (list.onFileOpenedCallback != null) list.onFileOpenedCallback.run();
            }
            list.setSelected(list.editor.getDocumentPath());
            dialog.dismiss();
        } catch (Exception e) {
            input.setError(e.getMessage());
        }
    }
}
