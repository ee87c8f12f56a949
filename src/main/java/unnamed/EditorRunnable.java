package unnamed;

import de.welvelia.calctape.editor.Editor;

/**
 * Posted editor work: kind 0 redecorates after the character width changed, kinds 1, 2 and 3
 * bring back keyboard K1, K2 and the navigation keyboard.
 */
public final class EditorRunnable implements Runnable {
    public final Editor editor;
    public final byte kind;

    public EditorRunnable(Editor editor, byte kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                editor.refreshDecorations();
                break;
            case 1:
                editor.showKeyboardK1();
                break;
            case 2:
                editor.showKeyboardK2();
                break;
            default:
                editor.showKeyboardNav();
                break;
        }
    }
}
