package unnamed;

import android.view.View;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeLib;

/**
 * Toolbar buttons: 0 the check-mark button that ends the key edit mode, 1 undo, 2 redo,
 * 3 arms or disarms the literal operator.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final Editor editor;
    public final byte kind;

    public ToolbarClickListener(Editor editor, byte kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                editor.getActivity().setEditMode(false);
                return;
            case 1:
            case 2: {
                // As the undo/redo keys: the library changes its text and the editor reloads it.
                CalcTapeLib lib = editor.getCalcPad();
                if (kind == 1) {
                    lib.undo();
                } else {
                    lib.redo();
                }
                lib.setExternalEditorNeedsSync(false);
                editor.syncFromLib();
                editor.getActivity().updateUndoRedoButtons();
                return;
            }
            default:
                editor.setLiteralOperatorArmed(!editor.literalOperatorArmed);
        }
    }
}
