/*
 * Waits for the keyboard-hide animation to end, then hands the stored frame and its layout
 * parameters to the editor. The frame therefore keeps its size for the whole animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.welvelia.calctape.editor.Editor;

/**
 * End of the keyboard-hide animation: the keyboard frame collapses.
 */
public final class KeyboardCollapseListener extends AnimatorListenerAdapter {
    public final Editor editor;
    public final FrameLayout frame;
    public final LinearLayout.LayoutParams layoutParams;

    public KeyboardCollapseListener(Editor editor, FrameLayout frame, LinearLayout.LayoutParams layoutParams) {
        this.editor = editor;
        this.frame = frame;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The collapse runs here and not when the animation starts, so the keyboard is not cut off
        // while it still slides out.
        editor.collapseKeyboardFrame(frame, layoutParams, false);
    }
}
