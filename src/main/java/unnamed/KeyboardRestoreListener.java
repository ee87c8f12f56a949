package unnamed;

import android.content.DialogInterface;

import de.welvelia.calctape.editor.Editor;

/**
 * Brings back the custom keyboard that was hidden for a dialog, once the dialog is dismissed.
 */
public final class KeyboardRestoreListener implements DialogInterface.OnDismissListener {
    public final Editor editor;
    public final KeyboardState state;

    public KeyboardRestoreListener(Editor editor, KeyboardState state) {
        this.editor = editor;
        this.state = state;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        editor.setLastVisibleKeyboard(state);
        editor.restoreKeyboard();
    }
}
