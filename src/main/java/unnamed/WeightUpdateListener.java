package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Animates the layout weight of the keyboard frame (or the editor sidebar): kind 0 while showing
 * (the view becomes visible), kind 1 while hiding.
 */
public final class WeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LinearLayout.LayoutParams layoutParams;
    public final View frame;
    public final byte kind;

    public WeightUpdateListener(LinearLayout.LayoutParams layoutParams, View frame, byte kind) {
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
