package unnamed;

import de.welvelia.calctape.editor.Editor;

/**
 * Holds the editor for the swipe gestures on the keyboard and on the toolbar.
 */
public final class KeyboardSwipeHost implements OnKeyboardSwipeListener, VerticalSwipeListener {
    public final Editor editor;

    public KeyboardSwipeHost(Editor editor) {
        this.editor = editor;
    }
}
