/*
 * Inflates the editor paste menu into an action mode. Picking the call item pastes the clipboard
 * into the Editor held as the host's owner and closes the mode. Destroying the mode clears the
 * editor's actionMode so it no longer points at a finished mode.
 */
package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.Editor;

public final class EditorActionCallback implements ActionMode.Callback {
    public final EditorHost host;
    public EditorActionCallback(EditorHost host){
        this.host = host;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem){
        if (menuItem.getItemId() == R.id.call_menu_call) {
            Editor editor = (Editor)this.host.owner;
            editor.pasteFromClipboard();
            actionMode.finish();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu){
        actionMode.getMenuInflater().inflate(R.menu.editor_paste, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        ((Editor) this.host.owner).actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Nothing changes after creation, so false reports that the menu needs no update.
        return false;
    }
}
