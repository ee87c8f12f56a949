/*
 * Float property adapter whose byte mode picks the target. Mode 0 is an IndicatorDrawable's end
 * fraction scaled by 10000, mode 1 a ProgressTarget value, and mode 2 goes through
 * MaterialButton.a and MaterialButton.b. Any other mode is a view's width. computeScrollFactor
 * reads the value and setProgress writes it, both switching on the same mode.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.google.android.material.button.MaterialButton;

public final class ViewProperty extends DragCallback {
    public final byte mode;

    public ViewProperty(byte mode){
        this.mode = mode;
    }

    /**
     * Mode 3 hits the default branch, so this form drives a view's width.
     */
    public ViewProperty(PropertyTag tag){
        this.mode = (byte)3;
    }


    @Override
    public final float computeScrollFactor(Object obj){
        switch (mode) {
            case 0:
                // The scaling turns a fraction of 0.25 into 2500.
                return ((IndicatorDrawable )obj).indicator.endFraction * 10000.0F;
            case 1:
                return ((ProgressTarget )obj).value;
            case 2:
                MaterialButton button = (MaterialButton )obj;
                return MaterialButton.a(button);
            default:
                return ((View )obj).getWidth();
        }
    }

        @Override
        public final void setProgress(Object obj, float value) {
            switch (mode) {
                case 0:
                    IndicatorDrawable drawable = (IndicatorDrawable) obj;
                    // Dividing by 10000 turns 2500 back into 0.25 before the redraw.
                    drawable.indicator.endFraction = (value / 10000.0F);
                    drawable.invalidateSelf();
                    // The truncated value is compared below against range bounds that are also
                    // scaled by 10000.
                    int i = (int)value;
                    ValueRange range = drawable.range;
                    if (range.isActive(true)) {
                        Context context = drawable.context;
                        // The animator is built lazily on first use: 500 ms from 0 to 1, with show
                        // and hide interpolators resolved from theme attributes that fall back to
                        // linear and kept on the drawable rather than set on the animator.
                        if (drawable.amplitudeAnimator == null) {
                            LinearInterpolator interpolator = Interpolators.LINEAR;
                            drawable.showInterpolator = ThemeMotion.resolveInterpolator(context, 2130969595, interpolator);
                            drawable.hideInterpolator = ThemeMotion.resolveInterpolator(context, 2130969587, interpolator);
                            drawable.amplitudeAnimator = new ValueAnimator();
                            drawable.amplitudeAnimator.setDuration(500L);
                            drawable.amplitudeAnimator.setFloatValues(0.0F, 1.0F);
                            drawable.amplitudeAnimator.setInterpolator(null);
                            drawable.amplitudeAnimator.addUpdateListener(new AnimatedViewUpdater(drawable, (byte) 0));
                        }
                        float position = i;
                        // The target is 1 inside the range and 0 outside, e.g. a range of 0.2 to
                        // 0.8 covers 2000 through 8000.
                        float amplitudeTarget = position >= range.start * 10000.0F && position <= range.end * 10000.0F ? 1.0F : 0.0F;
                        float currentTarget = drawable.targetAmplitude;
                        ValueAnimator animator = drawable.amplitudeAnimator;
                        // On a target change, a running animation is cancelled, then played
                        // forward to show or reversed to hide with the matching interpolator.
                        if (amplitudeTarget != currentTarget) {
                            if (animator.isRunning()) {
                                drawable.amplitudeAnimator.cancel();
                            }
                            drawable.targetAmplitude = amplitudeTarget;
                            if (amplitudeTarget == 1.0F) {
                                drawable.activeInterpolator = drawable.showInterpolator;
                                drawable.amplitudeAnimator.start();
                                return;
                            }
                            drawable.activeInterpolator = drawable.hideInterpolator;
                            drawable.amplitudeAnimator.reverse();
                            return;
                        }
                        // With an unchanged target and nothing running, the amplitude snaps
                        // straight to it.
                        if (!animator.isRunning()) {
                            drawable.indicator.amplitudeFraction = amplitudeTarget;
                            drawable.invalidateSelf();
                        }
                    }
                    return;
                case 1:
                    ProgressTarget progressTarget = (ProgressTarget) obj;
                    progressTarget.setValue(value);
                    return;
                case 2:
                    MaterialButton button = (MaterialButton) obj;
                    MaterialButton.b(button, value);
                    return;
                default:
                    View view = (View) obj;
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // The width is truncated to int and set again through setLayoutParams so the
                    // view lays out anew.
                    layoutParams.width = ((int) value);
                    view.setLayoutParams(layoutParams);
                    return;
            }
        }
}
