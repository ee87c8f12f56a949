package unnamed;

import android.animation.ValueAnimator;

/**
 * Moves the keyboard snapshot with the animated offset; kind 0 finishes a segment switch, kind 1
 * snaps back.
 */
public final class SwipeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnimatedSnapshotView view;
    public final byte kind;

    public SwipeUpdateListener(AnimatedSnapshotView view, byte kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.offset = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
