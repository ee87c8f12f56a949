/*
 * Copies each animation frame's value into the drawer arrow's progress, so the arrow turns in step
 * with the sidebar.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/** Moves the drawer arrow along with the sidebar animation. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final DrawerArrowDrawable arrow;
    public final byte kind;

    public ProgressUpdateListener(DrawerArrowDrawable arrow, byte kind) {
        this.arrow = arrow;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator that produces Float values; an int animator would throw
        // ClassCastException here.
        arrow.setProgress((Float) animation.getAnimatedValue());
    }
}
