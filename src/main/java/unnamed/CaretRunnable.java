package unnamed;

import de.welvelia.calctape.editor.Editor;

/**
 * Sets the editor caret after layout, clamped to the text length. Kind 0 is the only kind.
 */
public final class CaretRunnable implements Runnable {
    public final Editor editor;
    public final int caretPos;
    public final byte kind;

    public CaretRunnable(Editor editor, int caretPos, byte kind) {
        this.editor = editor;
        this.caretPos = caretPos;
        this.kind = kind;
    }

    @Override
    public void run() {
        editor.setCaretQuietly(Math.min(caretPos, editor.getText().length()));
    }
}
