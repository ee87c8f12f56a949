/*
 * Eases out on a quintic curve, mapping t to (t-1)^5 + 1, so 0 gives 0, 1 gives 1 and 0.5 gives
 * 0.96875.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator
implements Interpolator {

    public final byte mode;

    public EaseOutQuintInterpolator(byte mode) {
        this.mode = mode;
    }

    @Override
    public final float getInterpolation(float v) {
        switch (this.mode) {
            default: {
                v -= 1.0f;
                return v * v * v * v * v + 1.0f;
            }
        }
    }
}
