package unnamed;

import android.view.ViewTreeObserver;

import de.welvelia.calctape.editor.Editor;

/**
 * Places the editor's markers again after each layout while markers are shown.
 */
public final class SelectionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Editor editor;

    public SelectionLayoutListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onGlobalLayout() {
        editor.updateMarkers();
    }
}
