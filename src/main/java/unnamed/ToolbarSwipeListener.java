package unnamed;

import de.welvelia.calctape.editor.Editor;

/**
 * Holds the editor for the horizontal toolbar swipe.
 */
public final class ToolbarSwipeListener implements ToolbarSwipeCallback {
    public final Editor editor;

    public ToolbarSwipeListener(Editor editor) {
        this.editor = editor;
    }
}
