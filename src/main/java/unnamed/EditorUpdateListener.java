/*
 * Each animation frame turns the animator's value into one scale factor and applies it to every
 * marker view the editor holds.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import de.welvelia.calctape.editor.Editor;

/**
 * Kind 3: the marker pulse. Each marker view is scaled between 1 and 1.08 over one cycle.
 */
public final class EditorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Editor editor;
    public final byte kind;

    public EditorUpdateListener(Editor editor, byte kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast fails.
        float fraction = (Float) animation.getAnimatedValue();
        // Raised cosine: fraction 0 gives 1.0, fraction 0.5 gives 1 + 0.04 * (1 - (-1)) = 1.08,
        // and fraction 1 returns to 1.0, so the pulse grows and shrinks smoothly with no jump at
        // the ends.
        float scale = 1.0F + 0.04F * (1.0F - (float) Math.cos(fraction * 2.0 * Math.PI));
        for (Object item : editor.markers) {
            View view = ((DropdownItem) item).view;
            // Markers that have no view yet are skipped.
            if (view != null) {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }
}
