/*
 * Performs one step of a held key each time it runs, reading the editor's current selection as
 * anchor and caret. Deletions and moves to line start or line end work on the editor text
 * directly. Up, down, left and right hand the caret to the native library, let it move there, and
 * read the new position back.
 */
package unnamed;

import android.text.Editable;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.keyboard.Keyboard;

/**
 * The action of a hold-to-repeat key: 0 backspace, 1 delete, 2 line up, 3 line down, 4 left,
 * 5 right, 6 line start, 7 line end. Caret moves keep the selection anchor (Editor.setSelectionRange).
 */
public final class KeyActionListener implements Runnable {
    public final Keyboard keyboard;
    public final byte kind;

    public KeyActionListener(Keyboard keyboard, byte kind) {
        this.keyboard = keyboard;
        this.kind = kind;
    }

    @Override
    public void run() {
        Editor editor = keyboard.editor;
        if (editor == null) return;
        CalcTapeLib lib = editor.calcLib;
        Editable text = editor.getText();
        int anchor = editor.getSelectionStart();
        int caret = editor.getSelectionEnd();
        switch (kind) {
            case 0:
                editor.deleteBackward();
                return;
            case 1:
                // With a selection, the whole range is removed whatever its direction. Otherwise
                // one character after the caret is removed, and nothing at the end of the text.
                if (anchor != caret) {
                    text.delete(Math.min(anchor, caret), Math.max(anchor, caret));
                } else if (caret < text.length()) {
                    text.delete(caret, caret + 1);
                }
                return;
            case 6:
                // Searching backward from caret - 1 finds the newline before the caret, and -1
                // when there is none gives 0. Example: in "ab\ncd" with caret 4, the newline is at
                // 2, so the line starts at 3.
                editor.setSelectionRange(anchor, text.toString().lastIndexOf('\n', caret - 1) + 1);
                return;
            case 7: {
                int end = text.toString().indexOf('\n', caret);
                // With no newline after the caret, the caret is on the last line, which ends at
                // the text length.
                editor.setSelectionRange(anchor, end < 0 ? text.length() : end);
                return;
            }
            default:
                break;
        }
        // The native caret is set from the editor first, so the move starts from where the editor
        // caret is now.
        lib.setCaretPos(caret);
        if (kind == 2) {
            lib.caretMoveUp();
        } else if (kind == 3) {
            lib.caretMoveDown();
        } else if (kind == 4) {
            lib.caretMoveLeft();
        } else {
            lib.caretMoveRight();
        }
        editor.setSelectionRange(anchor, lib.getCaretPos());
    }
}
