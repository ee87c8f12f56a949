package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Animates the keyboard frame's layout weight: kind 0 while showing (the frame becomes visible),
 * kind 1 while hiding.
 */
public final class WeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LinearLayout.LayoutParams layoutParams;
    public final FrameLayout frame;
    public final byte kind;

    public WeightUpdateListener(LinearLayout.LayoutParams layoutParams, FrameLayout frame, byte kind) {
        this.layoutParams = layoutParams;
        this.frame = frame;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.weight = (Float) animation.getAnimatedValue();
        if (kind == 0 && frame.getVisibility() != View.VISIBLE) {
            frame.setVisibility(View.VISIBLE);
        }
        frame.requestLayout();
    }
}
