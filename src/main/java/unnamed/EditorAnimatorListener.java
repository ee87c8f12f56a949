package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import de.welvelia.calctape.editor.Editor;

/**
 * End of the editor's keyboard-show animation (kind 5): the caret is brought back into view.
 */
public final class EditorAnimatorListener extends AnimatorListenerAdapter {
    public final Editor editor;
    public final byte kind;

    public EditorAnimatorListener(Editor editor, byte kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        editor.bringPointIntoView(Math.max(0, editor.getSelectionEnd()));
    }
}
