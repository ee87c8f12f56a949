package unnamed;

import android.view.ActionMode;
import android.view.View;

import de.welvelia.calctape.editor.Editor;

/**
 * Long clicks the activity routes to the editor. Kind 1, on the editor: opens the paste action
 * mode. Kind 0, on the keyboard toolbar's settings button: enters the key edit mode, in which a tap
 * on a key opens its custom key editor.
 */
public final class EditorHost implements View.OnLongClickListener {
    public final Object owner;
    public final byte kind;

    public EditorHost(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        if (kind == 0) {
            ((Editor) owner).getActivity().setEditMode(true);
            return true;
        }
        if (kind != 1) {
            return false;
        }
        Editor editor = (Editor) owner;
        if (editor.actionMode == null) {
            editor.actionMode = editor.startActionMode(new EditorActionCallback(this), ActionMode.TYPE_FLOATING);
        }
        return true;
    }
}
