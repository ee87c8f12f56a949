package unnamed;

import android.content.DialogInterface;

import de.welvelia.calctape.editor.Editor;

/**
 * OK button of the editor's error dialogs: kind 1 after a failed open, kind 2 after a failed save.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Editor editor;
    public final byte kind;

    public DialogButtonListener(Editor editor, byte kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
